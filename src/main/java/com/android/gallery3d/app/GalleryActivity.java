package com.android.gallery3d.app;

import android.app.Activity;
import android.os.Bundle;

import com.android.gallery3d.ui.GLRoot;
import com.android.gallery3d.util.GalleryUtils;

// GalleryActivity is the base of all activities of Gallery.
public abstract class GalleryActivity extends Activity implements GalleryContext {
    /**
     * Implementations expose the shared app, state stack, GL root and UI helpers through these
     * accessors.
     */
    public abstract GalleryApp getGalleryApplication();
    public abstract StateManager getStateManager();
    public abstract GLRoot getGLRoot();
    public abstract OrientationManager getOrientationManager();
    public abstract TransitionStore getTransitionStore();
    public abstract GalleryActionBar getGalleryActionBar();

    /** Shows the camera roll's timeline as the only page; data goes to the page. */
    public void launchCameraRoll(Bundle data) {
        Bundle d = data == null ? new Bundle() : data;
        d.putString(AlbumPage.KEY_MEDIA_PATH, FilterUtils.switchClusterPath(
                GalleryUtils.getCameraRollPath(this), FilterUtils.CLUSTER_BY_UNIFIED));
        showOnly(AlbumPage.class, d);
    }

    /** Makes the page the only one on the page stack. */
    void showOnly(Class<? extends ActivityState> page, Bundle data) {
        StateManager sm = getStateManager();
        getGLRoot().lockRenderThread();
        try {
            while (sm.getStateCount() > 1) sm.finishState(sm.getTopState());
            if (sm.getTopState() == null) sm.startState(page, data);
            else sm.switchState(sm.getTopState(), page, data);
        } finally {
            getGLRoot().unlockRenderThread();
        }
    }
}
