package com.android.gallery3d.data;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;

/** Hears of the pictures the camera has just taken, so that the open albums show them. */
public class BestShotManager {
    private final GalleryApp mApplication;

    BestShotManager(GalleryApp application) {
        mApplication = application;
    }

    public void onPictureReceived(Uri uri) {
        mApplication.getContentResolver().notifyChange(uri, null);
    }
}
