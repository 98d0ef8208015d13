package com.android.gallery3d.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.util.ThreadPool;

/**
 * What the gallery's pieces ask of the activity they run in: the shared data manager and thread
 * pool, and the Context calls that the activity answers.
 */
public interface GalleryContext {
    DataManager getDataManager();

    ThreadPool getThreadPool();

    Context getAndroidContext();

    Context getApplicationContext();

    Resources getResources();

    ContentResolver getContentResolver();

    Looper getMainLooper();

    Object getSystemService(String name);
}
