package com.android.gallery3d.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/** Scaling, cropping and encoding of bitmaps, and the first frame of a video. */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    private static final int DEFAULT_JPEG_QUALITY = 90;

    /** The largest power of two by which the image can be shrunk and still cover minSideLength. */
    public static int computeSampleSizeLarger(int width, int height, int minSideLength) {
        int initialSize = Math.max(1, Math.min(width, height) / Math.max(1, minSideLength));
        int size = 1;
        while (size * 2 <= initialSize) size *= 2;
        return size;
    }

    private static Bitmap.Config getConfig(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        return config == null ? Bitmap.Config.ARGB_8888 : config;
    }

    public static Bitmap resizeBitmapByScale(Bitmap bitmap, float scale, boolean recycle) {
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) return bitmap;
        Bitmap target = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height),
                getConfig(bitmap));
        Canvas canvas = new Canvas(target);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        if (recycle) bitmap.recycle();
        return target;
    }

    /** Shrinks the bitmap so that its longer side is at most maxLength. */
    public static Bitmap resizeDownBySideLength(Bitmap bitmap, int maxLength, boolean recycle) {
        float scale = Math.min((float) maxLength / bitmap.getWidth(),
                (float) maxLength / bitmap.getHeight());
        if (scale >= 1.0f) return bitmap;
        return resizeBitmapByScale(bitmap, scale, recycle);
    }

    /** A size x size square from the middle, scaled so the shorter side fills it. */
    public static Bitmap resizeAndCropCenter(Bitmap bitmap, int size, boolean recycle) {
        return resizeAndCropCenter(bitmap, size, recycle, 0);
    }

    /** As resizeAndCropCenter, turned clockwise by rotation degrees. */
    public static Bitmap resizeAndCropCenter(Bitmap bitmap, int size, boolean recycle,
            int rotation) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == size && h == size && rotation == 0) return bitmap;
        float scale = (float) size / Math.min(w, h);
        Bitmap target = Bitmap.createBitmap(size, size, getConfig(bitmap));
        Canvas canvas = new Canvas(target);
        Matrix m = new Matrix();
        m.postTranslate(-w / 2f, -h / 2f);
        m.postScale(scale, scale);
        m.postRotate(rotation);
        m.postTranslate(size / 2f, size / 2f);
        canvas.drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        if (recycle) bitmap.recycle();
        return target;
    }

    /** As resizeAndCropCenter, but a bitmap already smaller than size is only cropped. */
    public static Bitmap resizeDownAndCropCenter(Bitmap bitmap, int size, boolean recycle) {
        int minSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return resizeAndCropCenter(bitmap, Math.min(size, minSide), recycle);
    }

    /** The middle width x height part of the bitmap, scaled so that it fills that size. */
    public static Bitmap centerCropBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.max((float) width / bitmap.getWidth(),
                (float) height / bitmap.getHeight());
        Bitmap target = Bitmap.createBitmap(width, height, getConfig(bitmap));
        Canvas canvas = new Canvas(target);
        canvas.translate(width / 2f, height / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f,
                new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return target;
    }

    public static byte[] compressToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(65536);
        bitmap.compress(Bitmap.CompressFormat.JPEG, DEFAULT_JPEG_QUALITY, baos);
        return baos.toByteArray();
    }

    /** A frame of the video near its start, or null when it can't be read. */
    public static Bitmap createVideoThumbnail(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            return retriever.getFrameAtTime(-1);
        } catch (RuntimeException ex) {
            Log.w(TAG, "cannot read a frame of " + filePath, ex);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Nothing to free.
            }
        }
    }

    /** Whether BitmapRegionDecoder can read pictures of the MIME type. */
    public static boolean isSupportedByRegionDecoder(String mimeType) {
        if (mimeType == null) return false;
        mimeType = mimeType.toLowerCase();
        return mimeType.startsWith("image/")
                && (!mimeType.equals("image/gif") && !mimeType.endsWith("bmp"));
    }
}
