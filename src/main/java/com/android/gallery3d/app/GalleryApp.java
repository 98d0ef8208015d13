package com.android.gallery3d.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.ImageCacheService;
import com.android.gallery3d.util.ThreadPool;

/** What the gallery asks of its Application: the shared data manager, caches and thread pool. */
public interface GalleryApp {
    DataManager getDataManager();

    ImageCacheService getImageCacheService();

    ThreadPool getThreadPool();

    Context getAndroidContext();

    Resources getResources();

    ContentResolver getContentResolver();
}
