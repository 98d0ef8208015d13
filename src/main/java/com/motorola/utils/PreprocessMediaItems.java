/*
 * Warms the gallery thumbnail cache for the newest media in the Camera bucket and fills in
 * MediaStore image widths and heights that are still null. onHandleIntent either runs only
 * correctImageDimensions, or runs doFirstThingsFirst and then sends a local "preprocess-complete"
 * broadcast. doFirstThingsFirst splits a window of the 20 newest camera files between videos and
 * images, then hands cursors to cacheVideos and cacheImages, which encode thumbnails and store
 * them in the shared ImageCacheService. mResolver, mDataManager, mCacheService and mType are
 * shared by these methods, and the first three must be set in onHandleIntent before any of them
 * runs.
 */
package com.motorola.utils;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.DecodeUtils;
import com.android.gallery3d.data.ImageCacheService;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.exif.ExifInterface;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ThreadPool;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The service acts as its own ThreadPool.JobContext so it can be passed to
 * DecodeUtils.decodeThumbnail; that job can never be cancelled.
 */
public class PreprocessMediaItems extends IntentService implements ThreadPool.JobContext {
    static final String TAG = "PreprocessMediaItems";
    private ContentResolver mResolver;
    private DataManager mDataManager;
    private ImageCacheService mCacheService;
    /**
     * Size of the window of newest camera files; the images get whatever part of this window the
     * counted videos leave.
     */
    static final int MAX_FILE_SEARCH_LIMIT = 20;

    /**
     * Counting stops at this many videos, so at most three videos are cached up front.
     */
    static final int VIDEO_PRE_CACHE_COUNT = 3;
    /**
     * LIMIT for the image query in doLazyInit.
     */
    static final int IMAGE_MAX_CACHE_COUNT = 50;

    static final String[] VIDEO_PROJECTION = {
        VideoColumns._ID,
        VideoColumns.DATA,
        VideoColumns.DATE_MODIFIED,
    };
    static final String[] IMAGE_PROJECTION = {
        Images.ImageColumns._ID,
        Images.ImageColumns.DATA,
        Images.ImageColumns.DATE_MODIFIED,
        Images.ImageColumns.MIME_TYPE,
    };
    // Query for the mime type of each file
    static final String[] PROJECTION = {
        Files.FileColumns._ID, Files.FileColumns.MIME_TYPE
    };
    /**
     * Indexes into VIDEO_PROJECTION; they must follow its column order.
     */
    private static final int VIDEO_INDEX_ID = 0;
    private static final int VIDEO_INDEX_DATA = 1;
    private static final int VIDEO_INDEX_DATE_MODIFIED = 2;
    /**
     * Indexes into IMAGE_PROJECTION; they must follow its column order.
     */
    private static final int IMAGE_INDEX_ID = 0;
    private static final int IMAGE_INDEX_DATA = 1;
    private static final int IMAGE_INDEX_DATE_MODIFIED = 2;
    private static final int IMAGE_INDEX_MIMETYPE = 3;
    /**
     * Index of the mime type column in PROJECTION.
     */
    private static final int MIME_TYPE = 1;
    /**
     * Thumbnail type passed to MediaItem.getTargetSize, DecodeUtils and every putImageData call,
     * so all entries this service writes share one type.
     */
    private int mType = 2; // default value

    /**
     * Stays true once set, so a service instance that handles several intents broadcasts only
     * once.
     */
    private boolean mBroadcastSent = false;


    /**
     * Reads from the cursor's current position to its end and then closes it, so a caller may move
     * it past some rows first. Rows whose thumbnail cannot be made are skipped without any write.
     * The cursor must be non-null and use VIDEO_PROJECTION.
     */
    private void cacheVideos(Cursor cursor) {
        while (cursor.moveToNext()) {
            String path = cursor.getString(VIDEO_INDEX_DATA);
            int id = cursor.getInt(VIDEO_INDEX_ID);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap bitmap = BitmapUtils.createVideoThumbnail(path);
            if (bitmap != null) {
                Uri uri = Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendPath(String.valueOf(id)).build();
                ContentValues values = new ContentValues();
                // The width and height written here come from the thumbnail bitmap, not from the
                // video's own metadata.
                values.put(Video.Media.WIDTH, bitmap.getWidth());
                values.put(Video.Media.HEIGHT, bitmap.getHeight());
                mResolver.update(uri, values, null, null);

                long dateModifiedSeconds = cursor.getLong(VIDEO_INDEX_DATE_MODIFIED);
                // The gallery Path for the content uri is the cache key, together with the
                // modified date and mType.
                Path key = mDataManager.findPathByUri(uri, "video/*");
                byte[] data = BitmapUtils.compressToBytes(BitmapUtils.resizeAndCropCenter(bitmap,
                        MediaItem.getTargetSize(mType), true));
                mCacheService.putImageData(key, dateModifiedSeconds, mType, data);
            }
        }
        cursor.close();
    }

    /**
     * Queries every external image whose width column is null, newest taken first, and writes the
     * bounds read from each file back to its row. Any exception ends the whole pass and is logged
     * as missing read permission. The finally block closes the cursor in every case.
     */
    private void correctImageDimensions() {
        Cursor cursor = null;
        try {
            String selection = Video.Media.WIDTH + " ISNULL";
            cursor = mResolver.query(Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                    selection, null, Images.ImageColumns.DATE_TAKEN + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String mPath = cursor.getString(IMAGE_INDEX_DATA);
                int id = cursor.getInt(IMAGE_INDEX_ID);
                int targetSize = MediaItem.getTargetSize(mType);
                int width, height;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the header is read, so no pixels are allocated. If a file cannot be
                // decoded, outWidth and outHeight are -1, and that value is what gets written.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mPath, options);
                height = options.outHeight;
                width = options.outWidth;

                // determine the correct value for width and height
                Uri uri = Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendPath(String.valueOf(id)).build();
                ContentValues values = new ContentValues();
                values.put(Video.Media.WIDTH, width);
                values.put(Video.Media.HEIGHT, height);
                mResolver.update(uri, values, null, null);
            }
        } catch (Exception e) {
            Log.d(TAG, "No permission to read");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads from the cursor's current position to its end and then closes it; the cursor must use
     * IMAGE_PROJECTION. For each row it reads the EXIF rotation, decodes a thumbnail, then
     * rotates, center-crops, compresses and stores it. Rows that cannot be decoded are skipped.
     */
    private void cacheImages(Cursor cursor) {
        while (cursor.moveToNext()) {
            String path = cursor.getString(IMAGE_INDEX_DATA);
            int id = cursor.getInt(IMAGE_INDEX_ID);
            int targetSize = MediaItem.getTargetSize(mType);
            String mimeType = cursor.getString(IMAGE_INDEX_MIMETYPE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // The rotation stays 0 when the file has no orientation tag or its EXIF cannot be
            // read, so the thumbnail is stored unrotated.
            int rotation = 0;
            ExifInterface exif = new ExifInterface();
            try {
                exif.readExif(path);
                Integer orientation = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
                if (orientation != null) {
                    rotation = ExifInterface.getRotationForOrientationValue(orientation.shortValue());
                }
            } catch (FileNotFoundException e) {
                Log.w(TAG, "failed to find file to read thumbnail: " + path);
            } catch (IOException e) {
                Log.w(TAG, "failed to get thumbnail from: " + path);
            }
            // Passing this as the JobContext means the decode is never cancelled partway through.
            Bitmap bitmap = DecodeUtils.decodeThumbnail(this, path, options,
                    targetSize, mType, mimeType);
            if (bitmap != null) {
                Uri uri = Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendPath(String.valueOf(id)).build();
                long dateModifiedSeconds = cursor.getLong(IMAGE_INDEX_DATE_MODIFIED);
                Path key = mDataManager.findPathByUri(uri, "image/*");
                byte[] data = BitmapUtils.compressToBytes(BitmapUtils.resizeAndCropCenter(bitmap,
                        MediaItem.getTargetSize(mType), true, rotation));
                mCacheService.putImageData(key, dateModifiedSeconds, mType, data);
            }
        }
        cursor.close();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set on every intent, before either branch, because every path below uses it.
        mResolver = ((GalleryApp) getApplication()).getContentResolver();
        // Without a cache directory nothing is cached, but the waiting screen is still told.
        if (GalleryUtils.getGalleryCacheDir(((GalleryApp) getApplication())
                .getAndroidContext()) != null) {
            mCacheService = ((GalleryApp) getApplication()).getImageCacheService();
            mDataManager = ((GalleryApp) getApplication()).getDataManager();
            // When this extra is true, only the dimensions are corrected and no broadcast is sent.
            boolean correctImageDimensionsOnly = intent.getBooleanExtra("onlyImageDimCorrection",
                    false);

            if (correctImageDimensionsOnly) {
                correctImageDimensions();
            } else {
                doFirstThingsFirst();
                sendBroadcast();
            }
        } else {
            sendBroadcast();
        }
    }

    /**
     * Caches thumbnails of the most recent camera videos and images and corrects missing image
     * dimensions in between.
     */
    private void doFirstThingsFirst() {
        // Count the videos among the most recent camera files
        int videoCount = 0, imageCount = 0;
        String selectedMimeType = null;
        Cursor cursor = null;
        String selection = Images.ImageColumns.BUCKET_DISPLAY_NAME + "='Camera'" + " AND "
                + Files.FileColumns.MIME_TYPE + " in ('image/jpeg','video/mp4')";
        try {
            // Query the 20 most recent images/videos
            cursor = mResolver.query(Files.getContentUri("external"), PROJECTION, selection, null,
                    Images.ImageColumns.DATE_TAKEN + " DESC LIMIT " + MAX_FILE_SEARCH_LIMIT);
            // Example: if the videos among the 20 newest rows sit at rows 2, 5 and 9, the loop
            // stops after row 9 with videoCount 3, so imageCount is 17. If the window holds no
            // mp4, all 20 rows are read and imageCount is 20.
            while ((cursor.moveToNext()) && (videoCount < VIDEO_PRE_CACHE_COUNT)) {
                selectedMimeType = cursor.getString(MIME_TYPE);
                // A null mime type throws here, and the catch below ends the whole pass.
                if (selectedMimeType.equals("video/mp4")) {
                    videoCount++;
                }
            }
            cursor.close();
            // imageCount therefore ranges from 17 to 20.
            imageCount = MAX_FILE_SEARCH_LIMIT - videoCount;
            // Create cache files for Videos
            if (videoCount > 0) {
                selection = Video.Media.BUCKET_DISPLAY_NAME + "='Camera'";
                // Takes the newest camera videos by date taken, as many as were counted above.
                cursor = mResolver.query(Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION,
                        selection, null, Images.ImageColumns.DATE_TAKEN + " DESC LIMIT "
                        + videoCount);
                cacheVideos(cursor);
            }

            // Runs even when no videos were counted, and closes its own cursor.
            correctImageDimensions();

            // Create cache files for images
            if (imageCount > 0) {
                selection = Images.Media.BUCKET_DISPLAY_NAME + "='Camera'";
                cursor = mResolver.query(Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                        selection, null, Images.ImageColumns.DATE_TAKEN + " DESC LIMIT "
                        + imageCount);
                cacheImages(cursor);
            }
        } catch (Exception e) {
            /*
             * sometimes the cursor returned is null, throwing
             * "java.lang.NullPointerException: object is null" exception.
             */
        } finally {
            // cacheVideos and cacheImages close the cursors they are given, so only a cursor left
            // open by an exception is still open here.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Moves the video cursor past the newest rows and passes it to cacheVideos, which continues
     * from the current position. It then does the same for images, within the
     * IMAGE_MAX_CACHE_COUNT newest. Any exception ends the method without logging.
     */
    private void doLazyInit() {
        Cursor cursor = null;
        String selection = Video.Media.BUCKET_DISPLAY_NAME + "=?";
        String[] selectionArgs = {
            "Camera"
        };
        try {
            // Skip the first VIDEO_PRE_CACHE_COUNT videos
            cursor = mResolver.query(Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION,
                    selection, selectionArgs, Images.ImageColumns.DATE_TAKEN + " DESC");
            for (int i = 0; i <= VIDEO_PRE_CACHE_COUNT && cursor.moveToNext(); i++) {
            }

            // Cache the remaining videos
            cacheVideos(cursor);

            // Query the most recent IMAGE_MAX_CACHE_COUNT images
            selection = Images.Media.BUCKET_DISPLAY_NAME + "='Camera'";
            cursor = mResolver.query(Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                    selection, null, Images.ImageColumns.DATE_TAKEN + " DESC LIMIT "
                    + IMAGE_MAX_CACHE_COUNT);

            // Skip the first MAX_FILE_SEARCH_LIMIT images
            for (int i = 0; i <= MAX_FILE_SEARCH_LIMIT && cursor.moveToNext(); i++) {
            }

            // Cache the remaining images in the cursor
            cacheImages(cursor);
        } catch (Exception e) {
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app's process see it.
     */
    private void sendBroadcast() {
        if (!mBroadcastSent) {
            Intent doneIntent = new Intent("preprocess-complete");
            LocalBroadcastManager.getInstance(this).sendBroadcast(doneIntent);
            mBroadcastSent = true;
        }
    }

    /**
     * Always false, so thumbnail decodes run to completion.
     */
    public boolean isCancelled() {
        return false;
    }

    /**
     * The listener is dropped, because cancellation never happens.
     */
    public void setCancelListener(ThreadPool.CancelListener listener) {
    }

    /**
     * Accepts every mode.
     */
    public boolean setMode(int mode) {
        return true;
    }

    public PreprocessMediaItems() {
        // IntentService uses this name for its worker thread.
        super("PreprocessMediaItems");
    }
}
