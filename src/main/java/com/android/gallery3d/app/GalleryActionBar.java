package com.android.gallery3d.app;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

/**
 * The gallery activity's action bar; the grid keeps its content below the bar's height, and the
 * timeline's scroll moves the bar up out of the window and back (setHideOffset).
 */
public class GalleryActionBar {
    private final Activity mActivity;
    private final ActionBar mActionBar;
    private View mBar; // the system's action bar container, found once

    public GalleryActionBar(Activity activity) {
        mActivity = activity;
        mActionBar = activity.getActionBar();
    }

    public int getHeight() {
        return mActionBar == null ? 0 : mActionBar.getHeight();
    }

    /** Moves the bar up by OFFSET px (0 shows it whole, its height hides it). */
    public void setHideOffset(int offset) {
        if (mBar == null) {
            mBar = mActivity.findViewById(mActivity.getResources().getIdentifier(
                    "action_bar_container", "id", "android"));
        }
        if (mBar != null) mBar.setTranslationY(-offset);
    }
}
