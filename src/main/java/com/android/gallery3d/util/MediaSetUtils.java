package com.android.gallery3d.util;

import android.content.Context;
import android.os.Environment;

/** Bucket ids of the folders the camera writes to. */
public class MediaSetUtils {
    private static final String CAMERA_FOLDER = "/DCIM/Camera";
    private static final String BESTSHOTS_FOLDER = "/DCIM/BestShots";

    public static int getCameraBucketId(Context context) {
        return GalleryUtils.getBucketId(
                Environment.getExternalStorageDirectory().getAbsolutePath() + CAMERA_FOLDER);
    }

    /** The camera folder on the removable card (a bucket that has no items when none is in). */
    public static int getExternalCameraBucketId(Context context) {
        return GalleryUtils.getBucketId(
                GalleryUtils.getExternalStoragePath(context) + CAMERA_FOLDER);
    }

    public static int getBestshotsBucketId(Context context) {
        return GalleryUtils.getBucketId(
                Environment.getExternalStorageDirectory().getAbsolutePath() + BESTSHOTS_FOLDER);
    }
}
