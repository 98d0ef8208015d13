/*
 * An activity with no members of its own; all of its behaviour comes from Gallery.
 */
package com.motorola.gallery3d.app;

import com.android.gallery3d.app.Gallery;

public final class PickModeActivity extends Gallery {}
