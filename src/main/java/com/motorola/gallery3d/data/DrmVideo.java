package com.motorola.gallery3d.data;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.LocalVideo;
import com.android.gallery3d.data.MediaDetails;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ThreadPool;

import java.text.DateFormat;
import java.util.Date;

/**
 * Represents a DRM protected video in the local storage.
 *
 */
public class DrmVideo extends DrmMediaItem {

    /**
     * The application object.
     */
    private final GalleryApp mApp;

    /**
     * The id of the item.
     */
    private int mId;

    /**
     * The caption of the item.
     */
    private String mCaption;

    /**
     * The date the item was taken.
     */
    private long mDateTakenInMs;

    /**
     * The file path on the file system.
     */
    private String mFilePath;

    /**
     * The duration of the video.
     */
    private int mDurationInSec;

    /**
     * The mime type of the item.
     */
    private String mMimeType;

    /**
     * The latitude of the item.
     */
    private double mLatitude = 0d;

    /**
     * The longitude of the item.
     */
    private double mLongitude = 0d;

    /**
     * The size of the media.
     */
    private long mFileSize;

    /**
     * Constructor
     * @param app GalleryApp instance
     */
    public DrmVideo(GalleryApp app, Path path, long version) {
        super(path, version);
        mApp = app;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // The cursor must come from a query using QueryConstants.PROJECTION, since every read
        // below depends on its column order.
        mId = cursor.getInt(QueryConstants.INDEX_ID);
        mCaption = cursor.getString(QueryConstants.INDEX_CAPTION);
        mMimeType = cursor.getString(QueryConstants.INDEX_MIME_TYPE);
        mLatitude = cursor.getDouble(QueryConstants.INDEX_LATITUDE);
        mLongitude = cursor.getDouble(QueryConstants.INDEX_LONGITUDE);
        mDateTakenInMs = cursor.getLong(QueryConstants.INDEX_DATE_TAKEN);
        mFilePath = cursor.getString(QueryConstants.INDEX_DATA);
        // MediaStore stores duration in milliseconds, and integer division drops the remainder.
        // For example, 1999 ms becomes 1 s, and anything under 1000 ms becomes 0, which hides the
        // duration in getDetails.
        mDurationInSec = cursor.getInt(QueryConstants.INDEX_DURATION) / 1000;
        mFileSize = cursor.getLong(QueryConstants.INDEX_SIZE_ID);
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        return new LocalVideo.LocalVideoRequest(mApp, mPath, type, mFilePath);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        // This always throws, so callers must not request a large image for a video.
        throw new UnsupportedOperationException("Videos do not support large images");
    }

    @Override
    public int getSupportedOperations() {
        // Bit mask of the supported operations
        return 1153;
    }

    @Override
    public void delete() {
        // The content resolver delete is a blocking provider call, so it must not run on the
        // render thread.
        GalleryUtils.assertNotInRenderThread();
        final Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Deletes only the row whose _id equals mId, passing the id as a bound argument. A row
        // that is already gone simply deletes nothing.
        mApp.getContentResolver()
                .delete(baseUri, "_id=?", new String[] {
                    String
                            .valueOf(mId)
                });
    }

    @Override
    public Uri getContentUri() {
        final Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // For an id of 42, this appends "42" as the last path segment of the external video URI.
        return baseUri.buildUpon().appendPath(Integer.toString(mId)).build();
    }

    @Override
    public Uri getPlayUri() {
        return getContentUri();
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_VIDEO;
    }

    @Override
    public MediaDetails getDetails() {
        final MediaDetails details = super.getDetails();

        // general
        details.addDetail(MediaDetails.INDEX_TITLE, mCaption);
        final DateFormat formater = DateFormat.getDateTimeInstance();
        // Formatted in the default locale and time zone. A date taken of 0 is shown as the epoch.
        details.addDetail(MediaDetails.INDEX_DATETIME, formater.format(new Date(mDateTakenInMs)));

        // location
        if (GalleryUtils.isValidLocation(mLatitude, mLongitude)) {
            details.addDetail(MediaDetails.INDEX_LOCATION, new double[] {
                mLatitude, mLongitude
            });
        }

        // size
        if (mFileSize > 0) {
            // A non-positive size is treated as unknown and left out.
            details.addDetail(MediaDetails.INDEX_SIZE, Long.valueOf(mFileSize));
        }

        // duration
        if (mDurationInSec > 0) {
            // Shown only when at least one whole second remains after the millisecond conversion.
            details.addDetail(MediaDetails.INDEX_DURATION,
                    GalleryUtils.formatDuration(mApp.getAndroidContext(), mDurationInSec));
        }

        return details;
    }

    @Override
    public long getDateInMs() {
        return mDateTakenInMs;
    }

    @Override
    public String getName() {
        return mCaption;
    }

    @Override
    public void getLatLong(double[] latLong) {
        // The caller must pass an array of at least two elements: latitude first, then longitude.
        latLong[0] = mLatitude;
        latLong[1] = mLongitude;
    }

    @Override
    public long getSize() {
        return mFileSize;
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public int getWidth() {
        // Dimensions are not read from the cursor, so width and height are always reported as 0.
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    /**
     * Each INDEX_ constant is the position of its column in PROJECTION, so reordering or inserting
     * columns means renumbering these. The query keeps only rows whose drm_type is greater than 0,
     * newest date taken first.
     */
    static class QueryConstants {
        /**
         * The id of the video item.
         */
        private static final int INDEX_ID = 0;
        /**
         * The caption of the video item.
         */
        private static final int INDEX_CAPTION = 1;
        /**
         * The mime type of the video item.
         */
        private static final int INDEX_MIME_TYPE = 2;
        /**
         * The latitude of the video item.
         */
        private static final int INDEX_LATITUDE = 3;
        /**
         * The longitude of the video item.
         */
        private static final int INDEX_LONGITUDE = 4;
        /**
         * The timestamp when the item is taken
         */
        private static final int INDEX_DATE_TAKEN = 5;

        /**
         * The timestamp when the item is added
         */
        private static final int INDEX_DATE_ADDED = 6;

        /**
         * The timestamp when the item is modified
         */
        private static final int INDEX_DATE_MODIFIED = 7;

        /**
         * The data.
         */
        private static final int INDEX_DATA = 8;

        /**
         * The duration of the item.
         */
        private static final int INDEX_DURATION = 9;


        private static final int INDEX_BUCKET_ID = 10;

        /**
         * SIZE is the twelfth entry in PROJECTION, so its index is 11.
         */
        private static final int INDEX_SIZE_ID = 11;

        /**
         * The sort clause of the query
         */
        public static final String SORT_CLAUSE = MediaStore.Video.Media.DATE_TAKEN
                + " desc";

        /**
         * The selection of the query
         */
        public static final String SELECTION = "drm_type > ? ";

        /**
         * The argument of the selection
         */
        public static final String[] SELECTION_ARGS = {
            "0"
        };

        /**
         * The projection of the query
         */
        public static final String[] PROJECTION = new String[] {
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.VideoColumns.MIME_TYPE,
                MediaStore.Video.VideoColumns.LATITUDE,
                MediaStore.Video.VideoColumns.LONGITUDE,
                MediaStore.Video.VideoColumns.DATE_TAKEN,
                MediaStore.Video.VideoColumns.DATE_ADDED,
                MediaStore.Video.VideoColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.BUCKET_ID, MediaStore.Video.VideoColumns.SIZE
        };
    }
}
