/*
 * Estimates the free space on external storage and the expected size of a clip, both in megabytes.
 */
package com.motorola.hlrplayer.core;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.motorola.media.VideoEncoder;

public abstract class FsUtils {

    private static final boolean OLD_API = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;

    /**
     * Get available space on external storage in MB.
     */
    public static long getExternalStorageAvailableSpace()  {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // On the old API the int block size is cast to long before the multiply, so large volumes
        // don't overflow; dividing by 1024*1024 turns bytes into MB.
        long megAvailable = (OLD_API
                ? ((long)stat.getBlockSize() * stat.getAvailableBlocks())
                : (stat.getBlockSizeLong() * stat.getAvailableBlocksLong())
                ) / (1024 * 1024);
        return megAvailable;
    }

    public static long getExtimatedClipSizeInMb(int frameWidth, int frameHeight, int fps, long durationMs, int audioBps) {
        float v_bps = VideoEncoder.calculateVideoBitrate(frameHeight);
        float a_bps = audioBps;
        // Multiplies bits per second by whole seconds and divides by 8*1024*1024. durationMs/1000
        // truncates, so 1999 ms counts as 1 s.
        return (long)(v_bps + a_bps) * (durationMs / 1000) / (8 * 1024 * 1024);
    }
}
