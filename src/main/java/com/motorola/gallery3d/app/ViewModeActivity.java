/*
 * Gallery activity that always reports being in view mode.
 */
package com.motorola.gallery3d.app;

import com.android.gallery3d.app.Gallery;

public final class ViewModeActivity extends Gallery{
	@Override
	public boolean isGalleryInViewMode() {
		return true;
	}
}
