package com.android.gallery3d.app;

import android.app.ActionBar;
import android.app.Activity;

/** The gallery activity's action bar; the grid keeps its content below the bar's height. */
public class GalleryActionBar {
    private final ActionBar mActionBar;

    public GalleryActionBar(Activity activity) {
        mActionBar = activity.getActionBar();
    }

    public int getHeight() {
        return mActionBar == null ? 0 : mActionBar.getHeight();
    }
}
