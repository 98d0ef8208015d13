package com.android.gallery3d.data;

/** What the event layout needs of an item: its orientation, its time and its media type. */
public class BasicMediaInfo {
    public boolean mIsLandscape;
    public long mTimestamp;
    public int mMediaType;

    /** A placeholder entry, such as the "more" card's, of the given orientation. */
    public BasicMediaInfo(Boolean isLandscape) {
        mIsLandscape = isLandscape;
    }

    public BasicMediaInfo(boolean isLandscape, long timestamp, int mediaType) {
        mIsLandscape = isLandscape;
        mTimestamp = timestamp;
        mMediaType = mediaType;
    }

    static BasicMediaInfo of(MediaItem item) {
        if (item == null) return new BasicMediaInfo(false, 0, MediaObject.MEDIA_TYPE_UNKNOWN);
        boolean quarterTurn = item.getRotation() % 180 != 0;
        int w = quarterTurn ? item.getHeight() : item.getWidth();
        int h = quarterTurn ? item.getWidth() : item.getHeight();
        return new BasicMediaInfo(w > h, item.getDateInMs(), item.getMediaType());
    }
}
