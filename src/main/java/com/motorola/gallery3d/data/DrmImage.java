/*
 * Represents one DRM image row: loadFromCursor copies the id, title, file path, size and MIME type
 * from a query built with QueryConstants.PROJECTION. Thumbnail and microthumbnail bitmaps come
 * from a job that decodes the file at the stored path. For microthumbnails it tries the embedded
 * EXIF thumbnail first, and large images reuse the local region decoder request. Deleting removes
 * the row by id and notifies ObserverManager so that DRM albums watching the image URI learn of
 * it.
 */
package com.motorola.gallery3d.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.DecodeUtils;
import com.android.gallery3d.data.LocalImage;
import com.android.gallery3d.data.MediaDetails;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ThreadPool;
import com.motorola.android.provider.MotoDrmStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DrmImage extends DrmMediaItem {
    private static final String TAG = "DrmImage";

    private final GalleryApp mApp;

    private String mTitle;
    private String mFilePath;
    private String mMimeType;
    private long mSize;
    private int mId;

    public DrmImage(GalleryApp application, Path path, long version) {
        super(path, version);
        mApp = application;
    }

    /**
     * The column indexes must follow the PROJECTION order in QueryConstants.
     */
    public void loadFromCursor(Cursor c) {
        mId = c.getInt(QueryConstants.INDEX_ID);
        mTitle = c.getString(QueryConstants.INDEX_TITLE);
        mFilePath = c.getString(QueryConstants.INDEX_DATA);
        mSize = c.getLong(QueryConstants.INDEX_SIZE);
        mMimeType = c.getString(QueryConstants.INDEX_MIME_TYPE);
    }

    /**
     * The file path is captured now, so a later loadFromCursor does not change a job that has
     * already been created.
     */
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        return new DrmImageRequest(type, mFilePath);
    }

    /**
     * Maps a request type to its pixel target, and any type other than thumbnail or microthumbnail
     * throws. Because the job calls this inside run, the error appears when the job runs, not when
     * requestImage is called.
     */
    static int getTargetSize(int type, GalleryApp application) {
        int size = -1;
        
        switch (type) {
            case MediaItem.TYPE_THUMBNAIL:
                size = MediaItem.getThumbnailTargetSize(application);
                break;
            case MediaItem.TYPE_MICROTHUMBNAIL:
                size = MediaItem.getMicroThumbnailTargetSize(application);
                break;
            default:
                throw new RuntimeException("should only request thumb/microthumb from cache");
        }

        return size;
    }

    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        return new LocalImage.LocalLargeImageRequest(mFilePath);
    }

    public int getSupportedOperations() {
        return 1057;
    }

    public void delete() {
        // The provider delete below must not run on the render thread.
        GalleryUtils.assertNotInRenderThread();
        Uri uri = MotoDrmStore.Images.CONTENT_URI;
        ContentResolver cr = mApp.getContentResolver();

        cr.delete(uri,
                  "_id=?",
                  new String[] {
                      String.valueOf(mId)
                  });
        // This manual notification reaches the ChangeObservers that DrmAlbum and DrmAlbumSet
        // registered for this URI.
        ObserverManager.getInstance()
                       .notifyChange(MotoDrmStore.Images.CONTENT_URI);
    }

    public Uri getContentUri() {
        Uri baseUri = MotoDrmStore.Images.CONTENT_URI;

        // Appends the row id; for example, id 42 gives CONTENT_URI/42.
        return baseUri.buildUpon()
                      .appendPath(Integer.toString(mId))
                      .build();
    }

    public int getMediaType() {
        return MediaObject.MEDIA_TYPE_IMAGE;
    }

    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();

        details.addDetail(MediaDetails.INDEX_TITLE, mTitle);
        // Size is left out of the details when the row held 0 or a negative value; the title is
        // always added.
        if (mSize > 0) {
            details.addDetail(MediaDetails.INDEX_SIZE, mSize);
        }

        return details;
    }

    public String getName() {
        return mTitle;
    }

    public long getSize() {
        return mSize;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public InputStream getInputStream() throws IOException {
        // Returns null instead of throwing when the row had no file path.
        return mFilePath != null ? new FileInputStream(mFilePath) : null;
    }

    /**
     * An inner, non-static class, so run can read the outer mApp for the target size.
     */
    private class DrmImageRequest implements ThreadPool.Job<Bitmap> {
        private String mFilePath;
        private int mType;

        public DrmImageRequest(int type, String filePath) {
            mType = type;
            mFilePath = filePath;
        }

        public Bitmap run(ThreadPool.JobContext jc) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap bitmap = null;
            int targetSize = DrmImage.getTargetSize(mType, mApp);

            // For microthumbnails the EXIF thumbnail is tried first, and any Throwable while
            // reading it is logged and ignored.
            if (mType == MediaItem.TYPE_MICROTHUMBNAIL) {
                byte[] thumbData = null;
                try {
                    ExifInterface exifInterface = new ExifInterface(mFilePath);

                    if (exifInterface != null) {
                        thumbData = exifInterface.getThumbnail();
                    }
                } catch (Throwable e) {
                    Log.w(TAG, "fail to get exif thumb", e);
                }

                if (thumbData != null) {
                    bitmap = DecodeUtils.requestDecodeIfBigEnough(jc, thumbData, options, targetSize);
                }
            }

            // Falls back to decoding the full file when no EXIF thumbnail was found or decoding it
            // gave null.
            if (bitmap == null) {
                bitmap = DecodeUtils.requestDecode(jc, mFilePath, options, targetSize);
            }

            if (bitmap != null) {
                // Microthumbnails are cropped to a centered square of the target size; thumbnails
                // are only scaled down by side length.
                bitmap = mType == MediaItem.TYPE_MICROTHUMBNAIL
                         ? BitmapUtils.resizeDownAndCropCenter(bitmap, targetSize, true)
                         : BitmapUtils.resizeDownBySideLength(bitmap, targetSize, true);
            }

            return bitmap;
        }
    }

    /**
     * The INDEX_ values are positions in PROJECTION. The null selection and args mean DrmAlbum
     * queries the whole image table.
     */
    static class QueryConstants {
        private static final int INDEX_ID = 0;
        private static final int INDEX_TITLE = 1;
        private static final int INDEX_DATA = 2;
        private static final int INDEX_SIZE = 3;
        private static final int INDEX_MIME_TYPE = 4;

        public static final String[] PROJECTION = {
                "_id",
                "title",
                "_data",
                "_size",
                "mime_type"
        };
        public static final String SELECTION = null;
        public static final String[] SELECTION_ARGS = null;
        public static final String SORT_CLAUSE = "_id";
    }
}
