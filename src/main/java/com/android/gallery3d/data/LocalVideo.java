/*
 * Models one video of the media provider: its row fills the shared fields plus a duration in
 * column 9. It offers play, share, delete and info, but no rotation and no full-size decoding.
 * Thumbnails come from a job that goes through the image cache and decodes from the video file.
 * Playing uses the same content Uri as the row.
 */
package com.android.gallery3d.data;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.util.ThreadPool.Job;
import com.android.gallery3d.util.ThreadPool.JobContext;

/** A video of the media provider, at /local/video/item/<id>. */
public class LocalVideo extends LocalMediaItem {
    static final Path ITEM_PATH = Path.fromString("/local/video/item");

    static final String[] PROJECTION = projection(VideoColumns.DURATION);

    private static final int SUPPORTED_OPERATIONS = SUPPORT_DELETE | SUPPORT_SHARE
            | SUPPORT_PLAY | SUPPORT_INFO;

    /** The length in milliseconds. */
    public int duration;

    public LocalVideo(Path path, GalleryApp application, Cursor cursor) {
        super(path, application, nextVersionNumber());
        loadFromCursor(cursor);
    }

    @Override
    protected void loadFromCursor(Cursor cursor) {
        super.loadFromCursor(cursor);
        // Column 9 is the DURATION column that PROJECTION puts tenth, so the cursor must have been
        // queried with PROJECTION.
        duration = cursor.getInt(9);
    }

    @Override
    protected String fields() {
        // Including the duration means that a changed length alone gives a new data version in
        // updateContent().
        return super.fields() + "|" + duration;
    }

    @Override
    public Job<Bitmap> requestImage(int type) {
        return new LocalVideoRequest(mApplication, mPath, dateModifiedInSec, type, filePath);
    }

    /** The thumbnail of a video file: a frame near its start, cached as a picture's is. */
    public static class LocalVideoRequest extends ImageCacheRequest {
        private final String mLocalFilePath;

        /** For a video whose file's modification time is not known. */
        public LocalVideoRequest(GalleryApp application, Path path, int type,
                String localFilePath) {
            // Passes 0 as the modification time.
            this(application, path, 0, type, localFilePath);
        }

        LocalVideoRequest(GalleryApp application, Path path, long timeModified, int type,
                String localFilePath) {
            super(application, path, timeModified, type);
            mLocalFilePath = localFilePath;
        }

        @Override
        protected Bitmap onDecodeOriginal(JobContext jc, int type) {
            // The requested type is not used here; the thumbnail is made from the file.
            return BitmapUtils.createVideoThumbnail(mLocalFilePath);
        }
    }

    @Override
    public Job<BitmapRegionDecoder> requestLargeImage() {
        // SUPPORTED_OPERATIONS has no SUPPORT_FULL_IMAGE, which tells callers that this job isn't
        // offered for videos.
        throw new UnsupportedOperationException("Cannot request a large image to a local video!");
    }

    @Override
    public int getSupportedOperations() {
        return SUPPORTED_OPERATIONS;
    }

    @Override
    public Uri getContentUri() {
        return Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
    }

    @Override
    public Uri getPlayUri() {
        // Plays through the row's own provider Uri, for example the videos table's Uri with the id
        // appended.
        return getContentUri();
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_VIDEO;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        // The duration is shown in whole seconds by integer division, so 61500 ms gives 61;
        // anything under 1000 ms is left out.
        if (duration >= 1000) details.addDetail(MediaDetails.INDEX_DURATION, duration / 1000);
        return details;
    }
}
