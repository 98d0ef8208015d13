package com.motorola.highlightreel.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;

import java.io.File;

/**
 * Helpers of the highlight-reel screens. Only the members that HLRUtils and the face service call
 * are here.
 */
public class Utils {

    /**
     * Returns the folder that reels are saved to on external storage, or null when the storage is
     * not mounted or has less than minSizeMB megabytes free.
     */
    public static String getHLRStoragePath(Context context, int minSizeMB) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File root = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(root.getAbsolutePath());
        if ((stat.getAvailableBytes() >> 20) < minSizeMB) {
            return null;
        }
        return root.getAbsolutePath() + Constants.HIGHLIGHTREEL_FOLDER;
    }

    /** Whether the file lies in the folder that reels are saved to. */
    public static boolean isInHLRFolder(Context context, String path) {
        return path != null && path.startsWith(
                Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.HIGHLIGHTREEL_FOLDER);
    }

    /** Throws when called on the main thread; the caller blocks on the face service. */
    public static void assertNonUIThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("must not be called on the UI thread");
        }
    }
}
