package com.android.gallery3d.data;

import android.database.Cursor;
import android.provider.MediaStore.MediaColumns;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.GalleryUtils;

import java.util.ArrayList;
import java.util.List;

/** A picture or video of the device's media provider; its fields mirror its provider row. */
public abstract class LocalMediaItem extends MediaItem {
    public int id;
    public String caption;
    public String mimeType;
    public long fileSize;
    public double latitude;
    public double longitude;
    public long dateTakenInMs;
    public long dateAddedInSec;
    public long dateModifiedInSec;
    public String filePath;
    public int bucketId;
    public int width;
    public int height;

    protected final GalleryApp mApplication;

    public LocalMediaItem(Path path, GalleryApp application, long version) {
        super(path, version);
        mApplication = application;
    }

    /** Takes the cursor's row; a new data version when anything in it changed. */
    protected void updateContent(Cursor cursor) {
        String before = fields();
        loadFromCursor(cursor);
        if (!before.equals(fields())) {
            mDataVersion = nextVersionNumber();
        }
    }

    /** The row's fields in one string, to tell whether a reload changed any. */
    protected String fields() {
        return id + "|" + caption + "|" + mimeType + "|" + fileSize + "|" + latitude + "|"
                + longitude + "|" + dateTakenInMs + "|" + dateModifiedInSec + "|" + filePath
                + "|" + bucketId + "|" + width + "|" + height;
    }

    /**
     * The columns of a picture's or video's row; the tenth is the one of its kind (orientation or
     * duration).
     */
    static String[] projection(String ownColumn) {
        return new String[] {
                MediaColumns._ID, MediaColumns.TITLE, MediaColumns.MIME_TYPE, "latitude",
                "longitude", MediaColumns.DATE_TAKEN, MediaColumns.DATE_ADDED,
                MediaColumns.DATE_MODIFIED, MediaColumns.DATA, ownColumn, MediaColumns.BUCKET_ID,
                MediaColumns.SIZE, MediaColumns.WIDTH, MediaColumns.HEIGHT
        };
    }

    /** Takes the cursor's row, whose columns are those of projection(). */
    protected void loadFromCursor(Cursor cursor) {
        id = cursor.getInt(0);
        caption = cursor.getString(1);
        mimeType = cursor.getString(2);
        latitude = cursor.getDouble(3);
        longitude = cursor.getDouble(4);
        dateTakenInMs = cursor.getLong(5);
        dateAddedInSec = cursor.getLong(6);
        dateModifiedInSec = cursor.getLong(7);
        filePath = cursor.getString(8);
        bucketId = cursor.getInt(10);
        fileSize = cursor.getLong(11);
        width = cursor.getInt(12);
        height = cursor.getInt(13);
    }

    @Override
    public long getDateInMs() {
        return dateTakenInMs;
    }

    @Override
    public String getName() {
        return caption;
    }

    @Override
    public void getLatLong(double[] latLong) {
        latLong[0] = latitude;
        latLong[1] = longitude;
    }

    @Override
    public long getSize() {
        return fileSize;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    /** All files that hold this item: here just its one file. */
    public List<String> getAllFilePath() {
        List<String> paths = new ArrayList<String>();
        paths.add(filePath);
        return paths;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /** The length in milliseconds, as the provider keeps it; 0 for a picture. */
    public int getDuration() {
        return 0;
    }

    public int getBucketId() {
        return bucketId;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        details.addDetail(MediaDetails.INDEX_TITLE, caption);
        details.addDetail(MediaDetails.INDEX_DATETIME, dateTakenInMs);
        if (GalleryUtils.isValidLocation(latitude, longitude)) {
            details.addDetail(MediaDetails.INDEX_LOCATION, new double[] {latitude, longitude});
        }
        if (fileSize > 0) details.addDetail(MediaDetails.INDEX_SIZE, fileSize);
        return details;
    }

    @Override
    public void delete() {
        GalleryUtils.assertNotInRenderThread();
        mApplication.getContentResolver().delete(getContentUri(), null, null);
        DeleteMediaNotifier.getInstance().notifyDeleteMedia(mPath, filePath);
    }
}
