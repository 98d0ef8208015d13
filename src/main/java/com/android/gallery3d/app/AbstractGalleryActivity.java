/*
 * Forwards the activity's lifecycle, back key, menu, activity-result and permission callbacks to
 * one StateManager, which hands them to the pages. The GL root, state manager and action bar are
 * built on first use and kept; the data manager and thread pool are fetched from the application
 * object on each call. Resume, pause, destroy and back release the render lock in a finally block,
 * so a page that throws cannot leave the renderer locked. Activity results, permission results and
 * menu calls go to the pages without that lock.
 */
package com.android.gallery3d.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.ui.GLRoot;
import com.android.gallery3d.util.ThreadPool;
import com.motorola.MotGallery2.R;

/**
 * The gallery's activity: it holds the GL root view (id gl_root_view in its content), the stack of
 * state pages, and hands the pages the application's data manager and thread pool. Activity events
 * go to the page on top, under the render lock.
 */
public class AbstractGalleryActivity extends GalleryActivity {
    /**
     * Cached on the first getGLRoot() call that finds the view; while the content view lacks
     * gl_root_view the lookup returns null, nothing is cached, and the next call tries again.
     */
    private GLRoot mGLRoot;
    /**
     * Built lazily by the synchronized getStateManager(), so it stays null until a page or
     * callback first asks for it.
     */
    private StateManager mStateManager;
    private GalleryActionBar mActionBar;
    private OrientationManager mOrientationManager;
    private final TransitionStore mTransitionStore = new TransitionStore();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created only here, so getOrientationManager() returns null if it is called before
        // onCreate.
        mOrientationManager = new OrientationManager();
    }

    @Override
    public Context getAndroidContext() {
        return this;
    }

    @Override
    public GalleryApp getGalleryApplication() {
        // The application object must be a GalleryApp; any other application class fails this cast
        // at runtime.
        return (GalleryApp) getApplication();
    }

    @Override
    public DataManager getDataManager() {
        return getGalleryApplication().getDataManager();
    }

    @Override
    public ThreadPool getThreadPool() {
        return getGalleryApplication().getThreadPool();
    }

    @Override
    public synchronized StateManager getStateManager() {
        // The method is synchronized, so two threads asking at once still share a single
        // StateManager.
        if (mStateManager == null) mStateManager = new StateManager(this);
        return mStateManager;
    }

    @Override
    public GLRoot getGLRoot() {
        if (mGLRoot == null) mGLRoot = (GLRoot) findViewById(R.id.gl_root_view);
        return mGLRoot;
    }

    @Override
    public OrientationManager getOrientationManager() {
        return mOrientationManager;
    }

    @Override
    public TransitionStore getTransitionStore() {
        return mTransitionStore;
    }

    @Override
    public GalleryActionBar getGalleryActionBar() {
        if (mActionBar == null) mActionBar = new GalleryActionBar(this);
        return mActionBar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        GLRoot root = getGLRoot();
        // The lock is taken before the try, so the finally block only unlocks a lock this call
        // actually holds.
        root.lockRenderThread();
        try {
            getStateManager().resume();
        } finally {
            root.unlockRenderThread();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        GLRoot root = getGLRoot();
        root.lockRenderThread();
        try {
            getStateManager().pause();
        } finally {
            root.unlockRenderThread();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GLRoot root = getGLRoot();
        root.lockRenderThread();
        try {
            getStateManager().destroy();
        } finally {
            root.unlockRenderThread();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getStateManager().notifyActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        getStateManager().notifyRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        GLRoot root = getGLRoot();
        root.lockRenderThread();
        try {
            getStateManager().onBackPressed();
        } finally {
            root.unlockRenderThread();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The platform's menu setup runs first; the pages' answer alone decides whether the menu
        // is shown.
        super.onCreateOptionsMenu(menu);
        return getStateManager().createOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return getStateManager().itemSelected(item);
    }
}
