package com.android.photos.data;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Bitmaps given back for reuse: get(width, height) takes a kept bitmap of that size, or gives
 * null when none is kept. At most MAX_KEPT are kept.
 */
public class GalleryBitmapPool {
    private static final int MAX_KEPT = 16;
    private static final GalleryBitmapPool sInstance = new GalleryBitmapPool();

    private final ArrayList<Bitmap> mPool = new ArrayList<Bitmap>();

    public static GalleryBitmapPool getInstance() {
        return sInstance;
    }

    public synchronized Bitmap get(int width, int height) {
        for (int i = mPool.size() - 1; i >= 0; i--) {
            Bitmap b = mPool.get(i);
            if (b.getWidth() == width && b.getHeight() == height) {
                mPool.remove(i);
                b.eraseColor(0);
                return b;
            }
        }
        return null;
    }

    /** Keeps the bitmap for a later get(); false when it can't be reused. */
    public synchronized boolean put(Bitmap b) {
        if (b == null || b.isRecycled() || !b.isMutable()) return false;
        if (mPool.size() >= MAX_KEPT) mPool.remove(0);
        mPool.add(b);
        return true;
    }
}
