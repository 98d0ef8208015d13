package com.motorola.highlightreel.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Helpers of the highlight-reel screens. Only the member that HLRUtils calls is here.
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
}
