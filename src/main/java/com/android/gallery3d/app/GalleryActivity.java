package com.android.gallery3d.app;

import com.android.gallery3d.ui.GLRoot;

// GalleryActivity is an interface for all activities of Gallery.
public interface GalleryActivity extends GalleryContext {
    /**
     * Implementations expose the shared app, state stack, GL root and UI helpers through these
     * accessors.
     */
    public GalleryApp getGalleryApplication();
    public StateManager getStateManager();
    public GLRoot getGLRoot();
    public OrientationManager getOrientationManager();
    public TransitionStore getTransitionStore();
    public GalleryActionBar getGalleryActionBar();
}
