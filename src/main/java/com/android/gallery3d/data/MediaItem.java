package com.android.gallery3d.data;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.ThreadPool.Job;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** One picture or video. */
public abstract class MediaItem extends MediaObject {
    public static final int TYPE_THUMBNAIL = 1;
    public static final int TYPE_MICROTHUMBNAIL = 2;

    public static final int CACHED_IMAGE_QUALITY = 95;

    private static final int BYTESBUFFE_POOL_SIZE = 4;
    private static final int BYTESBUFFER_SIZE = 200 * 1024;

    private static final int sMicrothumbnailTargetSize = 200;
    private static final int sThumbnailTargetSize = 640;
    private static final BytesBufferPool sMicroThumbBufferPool =
            new BytesBufferPool(BYTESBUFFE_POOL_SIZE, BYTESBUFFER_SIZE);

    public MediaItem(Path path, long version) {
        super(path, version);
    }

    public long getDateInMs() {
        return 0;
    }

    public String getName() {
        return null;
    }

    public int getRotation() {
        return 0;
    }

    public void getLatLong(double[] latLong) {
        latLong[0] = 0;
        latLong[1] = 0;
    }

    public long getSize() {
        return 0;
    }

    public String getFilePath() {
        return null;
    }

    public InputStream getInputStream() throws IOException {
        String path = getFilePath();
        return path == null ? null : new FileInputStream(path);
    }

    public abstract Job<Bitmap> requestImage(int type);

    public abstract Job<BitmapRegionDecoder> requestLargeImage();

    public abstract String getMimeType();

    public abstract int getWidth();

    public abstract int getHeight();

    public static int getTargetSize(int type) {
        switch (type) {
            case TYPE_THUMBNAIL:
                return sThumbnailTargetSize;
            case TYPE_MICROTHUMBNAIL:
                return sMicrothumbnailTargetSize;
            default:
                throw new RuntimeException("should only request thumb/microthumb from cache");
        }
    }

    public static int getThumbnailTargetSize(GalleryApp application) {
        return sThumbnailTargetSize;
    }

    public static int getMicroThumbnailTargetSize(GalleryApp application) {
        return sMicrothumbnailTargetSize;
    }

    public static BytesBufferPool getBytesBufferPool() {
        return sMicroThumbBufferPool;
    }
}
