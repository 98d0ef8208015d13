/*
 * Keeps the gallery's process-wide services, the data manager, image cache service and thread
 * pool, each built on its first request. Each getter is synchronized on the application, so
 * threads racing on the first call share a single instance. onCreate starts a one-off
 * configuration read after the superclass's setup.
 */
package com.android.gallery3d.app;

import android.content.Context;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.ImageCacheService;
import com.android.gallery3d.util.ThreadPool;
import com.motorola.Dlna.DLNAApplication;
import com.motorola.utils.ReadRedButtonConfigValuesOperation;

/** The application (named in the manifest): the gallery's GalleryApp and the DLNA application. */
public class GalleryAppImpl extends DLNAApplication implements GalleryApp {
    private DataManager mDataManager;
    private ImageCacheService mImageCacheService;
    private ThreadPool mThreadPool;

    @Override
    public void onCreate() {
        super.onCreate();
        // The red-button service's remote flags, read once on the first start.
        new ReadRedButtonConfigValuesOperation(this).start();
    }

    @Override
    public synchronized DataManager getDataManager() {
        // initializeSourceMap runs before the manager is stored and returned, so no caller gets a
        // manager whose sources are not registered.
        if (mDataManager == null) {
            mDataManager = new DataManager(this);
            mDataManager.initializeSourceMap();
        }
        return mDataManager;
    }

    @Override
    public synchronized ImageCacheService getImageCacheService() {
        if (mImageCacheService == null) mImageCacheService = new ImageCacheService(this);
        return mImageCacheService;
    }

    @Override
    public synchronized ThreadPool getThreadPool() {
        if (mThreadPool == null) mThreadPool = new ThreadPool();
        return mThreadPool;
    }

    @Override
    public Context getAndroidContext() {
        return this;
    }
}
