/*
 * Decodes pictures inside thread-pool jobs in two passes: a bounds-only decode reads the size, a
 * sample size is picked from it, and a second pass decodes the pixels. Each decoder first
 * registers the job's cancel listener on the shared Options, so cancelling the job also stops a
 * decode already running. The region-decoder helpers only open a decoder and turn failures into
 * null.
 */
package com.android.gallery3d.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BitmapRegionDecoder;
import android.util.Log;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.util.ThreadPool.CancelListener;
import com.android.gallery3d.util.ThreadPool.JobContext;

import java.io.IOException;

/**
 * Decodes pictures for jobs: sampled down to about the size asked for, and given up when the job
 * is cancelled (the decoder is told to stop).
 */
public class DecodeUtils {
    private static final String TAG = "DecodeUtils";

    /**
     * This replaces any cancel listener the job had before. The Options object is kept by the
     * listener, so the same Options must be used for the whole decode.
     */
    private static void watchCancel(JobContext jc, final Options options) {
        jc.setCancelListener(new CancelListener() {
            @Override
            public void onCancel() {
                options.requestCancelDecode();
            }
        });
    }

    /** The picture sampled so that its shorter side still covers targetSize; null on failure. */
    public static Bitmap requestDecode(JobContext jc, String filePath, Options options,
            int targetSize) {
        if (options == null) options = new Options();
        watchCancel(jc, options);
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // A width of 0 or less means the bounds pass could not read the file, so the full decode
        // is skipped.
        if (jc.isCancelled() || options.outWidth <= 0) return null;
        options.inSampleSize = BitmapUtils.computeSampleSizeLarger(
                options.outWidth, options.outHeight, targetSize);
        // This must be cleared before the second pass, or it would return only bounds again.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /** As requestDecode, for encoded bytes; null when the picture is smaller than targetSize. */
    public static Bitmap requestDecodeIfBigEnough(JobContext jc, byte[] data, Options options,
            int targetSize) {
        if (options == null) options = new Options();
        watchCancel(jc, options);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (jc.isCancelled()) return null;
        // The check is done before any pixels are decoded. A picture with either side below
        // targetSize gives null rather than being scaled up.
        if (options.outWidth < targetSize || options.outHeight < targetSize) return null;
        options.inSampleSize = BitmapUtils.computeSampleSizeLarger(
                options.outWidth, options.outHeight, targetSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * A thumbnail of the picture: for TYPE_MICROTHUMBNAIL its shorter side covers targetSize (it
     * is then cropped), else its longer side is at most about targetSize.
     */
    public static Bitmap decodeThumbnail(JobContext jc, String filePath, Options options,
            int targetSize, int type, String mimeType) {
        if (options == null) options = new Options();
        watchCancel(jc, options);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (jc.isCancelled() || options.outWidth <= 0) return null;
        int w = options.outWidth;
        int h = options.outHeight;
        if (type == MediaItem.TYPE_MICROTHUMBNAIL) {
            options.inSampleSize = BitmapUtils.computeSampleSizeLarger(w, h, targetSize);
        } else {
            // The target is scaled by the aspect ratio so the longer side is what counts. Example:
            // 4000x3000 with targetSize 640 asks for 640*3000/4000 = 480 on the shorter side, so
            // the longer side keeps at least 640. Math.max keeps the target at 1 or more for very
            // thin pictures.
            options.inSampleSize = BitmapUtils.computeSampleSizeLarger(w, h,
                    Math.max(1, targetSize * Math.min(w, h) / Math.max(w, h)));
        }
        options.inJustDecodeBounds = false;
        Bitmap result = BitmapFactory.decodeFile(filePath, options);
        if (result == null) return null;
        // A microthumbnail is returned at sample size here, and cropping is left to the caller.
        // Other types are scaled down until the longer side is targetSize.
        return type == MediaItem.TYPE_MICROTHUMBNAIL ? result
                : BitmapUtils.resizeDownBySideLength(result, targetSize, true);
    }

    public static BitmapRegionDecoder requestCreateBitmapRegionDecoder(JobContext jc,
            String filePath, boolean shareable) {
        // The job context is not consulted. Both I/O and runtime failures are logged and give
        // null.
        try {
            return BitmapRegionDecoder.newInstance(filePath, shareable);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot open a region decoder for " + filePath, e);
            return null;
        }
    }

    public static BitmapRegionDecoder requestCreateBitmapRegionDecoder(JobContext jc,
            byte[] bytes, int offset, int length, boolean shareable) {
        try {
            return BitmapRegionDecoder.newInstance(bytes, offset, length, shareable);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot open a region decoder", e);
            return null;
        }
    }
}
