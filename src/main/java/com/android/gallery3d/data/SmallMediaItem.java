/*
 * Holds the date taken, size and rotation of an image or video row read from a cursor. The INDEX
 * constants must match the column order of getProjection. Both projections start with id, date
 * taken, width and height, and only the image projection adds orientation as column 4, so a video
 * always gets rotation 0.
 */
package com.android.gallery3d.data;

import android.database.Cursor;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video.VideoColumns;

/** Holds basic information of a media item. */
public class SmallMediaItem {
    private long mDateInMs;
    private int mWidth;
    private int mHeight;
    private int mOrientation;

    public SmallMediaItem(long date, int width, int height, int orientation) {
        mDateInMs = date;
        mWidth = width;
        mHeight = height;
        mOrientation = orientation;
    }

    /**
     * data must be positioned on a row of a query made with getProjection(isImage) for the same
     * isImage. Reading orientation from a video cursor would ask for a column its projection does
     * not have.
     */
    public SmallMediaItem(boolean isImage, Cursor data) {
        mDateInMs = data.getLong(INDEX_DATE_TAKEN);
        mWidth = data.getInt(INDEX_WIDTH);
        mHeight = data.getInt(INDEX_HEIGHT);
        if (isImage) {
            mOrientation = data.getInt(INDEX_ORIENTATION);
        } else {
            mOrientation = 0;
        }
    }

    public long getDateInMs() {
        return mDateInMs;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getRotation() {
        return mOrientation;
    }

    private static final int INDEX_ID = 0;
    private static final int INDEX_DATE_TAKEN = 1;
    private static final int INDEX_WIDTH = 2;
    private static final int INDEX_HEIGHT = 3;
    private static final int INDEX_ORIENTATION = 4;

    /**
     * A new array is built on each call, so a caller may change it without affecting later calls.
     */
    public static String[] getProjection(boolean isImage) {
        String[] projection;
        if (isImage) {
            projection = new String[] {
                    ImageColumns._ID,
                    ImageColumns.DATE_TAKEN,
                    ImageColumns.WIDTH, ImageColumns.HEIGHT, ImageColumns.ORIENTATION};
        } else {
            projection = new String[] {
                    VideoColumns._ID,
                    VideoColumns.DATE_TAKEN,
                    VideoColumns.WIDTH, VideoColumns.HEIGHT};
        }
        return projection;
    }
}
