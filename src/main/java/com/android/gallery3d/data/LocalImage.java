/*
 * Models one picture of the media provider: it fills its fields from a provider row, with the
 * orientation as its own extra column. It hands out jobs that either decode a bitmap at a
 * requested size through the image cache or open a region decoder on the file. Rotation writes the
 * new orientation to the provider row. The operations it offers depend on whether its MIME type
 * can be region-decoded.
 */
package com.android.gallery3d.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ThreadPool.Job;
import com.android.gallery3d.util.ThreadPool.JobContext;

/** A picture of the media provider, at /local/image/item/<id>. */
public class LocalImage extends LocalMediaItem {
    static final Path ITEM_PATH = Path.fromString("/local/image/item");

    static final String[] PROJECTION = projection(ImageColumns.ORIENTATION);

    private static final int SUPPORTED_OPERATIONS = SUPPORT_DELETE | SUPPORT_SHARE
            | SUPPORT_SETAS | SUPPORT_INFO | SUPPORT_ROTATE | SUPPORT_FULL_IMAGE | SUPPORT_EDIT;

    public int rotation;

    public LocalImage(Path path, GalleryApp application, Cursor cursor) {
        super(path, application, nextVersionNumber());
        loadFromCursor(cursor);
    }

    @Override
    protected void loadFromCursor(Cursor cursor) {
        super.loadFromCursor(cursor);
        // Column 9 is the ORIENTATION column that PROJECTION puts tenth, so the cursor must have
        // been queried with PROJECTION.
        rotation = cursor.getInt(9);
    }

    @Override
    protected String fields() {
        // Adding the rotation to the compared string means that a changed orientation alone gives
        // a new data version in updateContent().
        return super.fields() + "|" + rotation;
    }

    @Override
    public Job<Bitmap> requestImage(int type) {
        return new LocalImageRequest(mApplication, mPath, dateModifiedInSec, type, filePath);
    }

    @Override
    public Job<BitmapRegionDecoder> requestLargeImage() {
        return new LocalLargeImageRequest(filePath);
    }

    static class LocalImageRequest extends ImageCacheRequest {
        private final String mLocalFilePath;

        LocalImageRequest(GalleryApp application, Path path, long timeModified, int type,
                String localFilePath) {
            super(application, path, timeModified, type);
            mLocalFilePath = localFilePath;
        }

        @Override
        protected Bitmap onDecodeOriginal(JobContext jc, int type) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes to 32-bit ARGB, at the target size that belongs to the requested type.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return DecodeUtils.decodeThumbnail(jc, mLocalFilePath, options,
                    MediaItem.getTargetSize(type), type, null);
        }
    }

    /** Opens a region decoder on the picture's file, for showing it at full size. */
    public static class LocalLargeImageRequest implements Job<BitmapRegionDecoder> {
        private final String mLocalFilePath;

        public LocalLargeImageRequest(String localFilePath) {
            mLocalFilePath = localFilePath;
        }

        @Override
        public BitmapRegionDecoder run(JobContext jc) {
            return DecodeUtils.requestCreateBitmapRegionDecoder(jc, mLocalFilePath, false);
        }
    }

    @Override
    public int getSupportedOperations() {
        // When no region decoder handles the MIME type, the full-image flag is masked out and the
        // other operations are kept.
        return BitmapUtils.isSupportedByRegionDecoder(mimeType) ? SUPPORTED_OPERATIONS
                : SUPPORTED_OPERATIONS & ~SUPPORT_FULL_IMAGE;
    }

    @Override
    public void rotate(int degrees) {
        GalleryUtils.assertNotInRenderThread();
        // Wraps the sum into 0 to 359 even when it is negative, since Java's % keeps the sign: 270
        // + 180 gives 450 % 360 = 90, and 0 - 90 gives -90, then 270 after adding 360. The
        // rotation field itself is not changed here; only the provider row gets the new
        // orientation.
        int newRotation = ((rotation + degrees) % 360 + 360) % 360;
        ContentValues values = new ContentValues();
        values.put(ImageColumns.ORIENTATION, newRotation);
        mApplication.getContentResolver().update(getContentUri(), values, null, null);
    }

    @Override
    public Uri getContentUri() {
        // For id 42 this is the pictures table's Uri with 42 appended as its last segment.
        return Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_IMAGE;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        details.addDetail(MediaDetails.INDEX_ORIENTATION, rotation);
        // EXIF values are added after the provider's; the details map orders them by index, not by
        // when they were added.
        MediaDetails.extractExifInfo(details, filePath);
        return details;
    }
}
