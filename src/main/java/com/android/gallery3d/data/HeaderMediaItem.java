package com.android.gallery3d.data;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;

import com.android.gallery3d.util.ThreadPool.Job;

/**
 * The header tile of an event: its name, place and counts. It has no picture of its own; the
 * event grid draws it (HeaderMediaItemMaker) from these values.
 */
public class HeaderMediaItem extends MediaItem {
    public static final int MEDIA_TYPE_HEADER = 32;
    private static final Path HEADER_PATH = Path.fromString("/header");

    private final String mName;
    private int mImageCount;
    private int mVideoCount;
    private String mLocation;

    public HeaderMediaItem(String name) {
        // The path's last part comes from the version counter, so headers with the same name still
        // get different paths. The counter is read twice, so the path number and the data version
        // are two separate values.
        super(HEADER_PATH.getChild(nextVersionNumber()), nextVersionNumber());
        mName = name;
    }

    public void setImageCount(int count) {
        mImageCount = count;
    }

    public int getImageCount() {
        return mImageCount;
    }

    public void setVideoCount(int count) {
        mVideoCount = count;
    }

    public int getVideoCount() {
        return mVideoCount;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getLocation() {
        return mLocation;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_HEADER;
    }

    @Override
    public Job<Bitmap> requestImage(int type) {
        // The job finishes at once with a null bitmap, so image loaders get nothing to draw.
        return jc -> null;
    }

    @Override
    public Job<BitmapRegionDecoder> requestLargeImage() {
        // Callers must not ask a header for a large image; this always throws.
        throw new UnsupportedOperationException("a header has no large image");
    }

    @Override
    public String getMimeType() {
        return null;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }
}
