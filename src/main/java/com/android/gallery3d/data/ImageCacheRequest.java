/*
 * Builds a thumbnail job. It first tries the on-disk image cache, keyed by path, modification time
 * and type. On a miss, or when the cached bytes fail to decode, it asks the subclass for the
 * original bitmap, resizes it for the type and writes the compressed result back to the cache.
 * Each step checks for cancellation.
 */
package com.android.gallery3d.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.util.ThreadPool.Job;
import com.android.gallery3d.util.ThreadPool.JobContext;

/**
 * A thumbnail job: takes the thumbnail from the image cache when it holds one for the item's
 * path, type and modification time, else decodes the original, scales it and stores it there.
 */
abstract class ImageCacheRequest implements Job<Bitmap> {
    private final GalleryApp mApplication;
    private final Path mPath;
    private final long mTimeModified;
    private final int mType;

    ImageCacheRequest(GalleryApp application, Path path, long timeModified, int type) {
        mApplication = application;
        mPath = path;
        mTimeModified = timeModified;
        mType = type;
    }

    @Override
    public Bitmap run(JobContext jc) {
        ImageCacheService cache = mApplication.getImageCacheService();
        int targetSize = MediaItem.getTargetSize(mType);
        // The pooled buffer is returned in the finally block whether or not the cache hit, so it
        // is never held past this block.
        BytesBufferPool.BytesBuffer buffer = MediaItem.getBytesBufferPool().get();
        try {
            if (cache.getImageData(mPath, mTimeModified, mType, buffer)) {
                if (jc.isCancelled()) return null;
                Bitmap bitmap = BitmapFactory.decodeByteArray(buffer.data, buffer.offset,
                        buffer.length);
                // Cached bytes that fail to decode are not returned; control falls through to
                // decoding the original.
                if (bitmap != null) return bitmap;
            }
        } finally {
            MediaItem.getBytesBufferPool().recycle(buffer);
        }
        Bitmap bitmap = onDecodeOriginal(jc, mType);
        if (bitmap == null || jc.isCancelled()) return null;
        // A microthumbnail is scaled and centre-cropped to a square of targetSize. Other types are
        // scaled down so the longer side is targetSize.
        bitmap = mType == MediaItem.TYPE_MICROTHUMBNAIL
                ? BitmapUtils.resizeAndCropCenter(bitmap, targetSize, true)
                : BitmapUtils.resizeDownBySideLength(bitmap, targetSize, true);
        if (jc.isCancelled()) return null;
        // The cache stores the resized bitmap, not the original. Later hits therefore decode
        // straight to the right size.
        cache.putImageData(mPath, mTimeModified, mType, BitmapUtils.compressToBytes(bitmap));
        return bitmap;
    }

    /**
     * Subclasses return the full or sampled original for the type, or null on failure or cancel.
     */
    protected abstract Bitmap onDecodeOriginal(JobContext jc, int type);
}
