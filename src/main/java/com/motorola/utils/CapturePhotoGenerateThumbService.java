/*
 * Makes sure a captured photo or video has a thumbnail in the gallery image cache. Each intent
 * carries a content URI and a MIME type, which are resolved to a gallery Path. The cache is
 * checked, and only on a miss is the item looked up in MediaStore. A thumbnail is then decoded,
 * shrunk, compressed and stored. For images, the best shot manager is told afterwards. The service
 * is its own ThreadPool.JobContext and never cancels, so it can be passed to helpers that expect
 * one.
 */
package com.motorola.utils;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.BytesBufferPool;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.DecodeUtils;
import com.android.gallery3d.data.ImageCacheService;
import com.android.gallery3d.data.LocalAlbum;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ThreadPool;

public class CapturePhotoGenerateThumbService extends IntentService implements ThreadPool.JobContext {

    static final String TAG = "CapturePhotoGenerateThumbService";

    public CapturePhotoGenerateThumbService() {
        super("CapturePhotoGenerateThumbService");
    }

    /**
     * Intents are handled one at a time on the IntentService worker thread. If any step finds
     * something missing, handling stops without an error. In that case the best shot notification
     * is skipped as well.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        long id;
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) return;
        String type = intent.getType();
        if (TextUtils.isEmpty(type)) return;
        try {
            // parseId throws for a non-numeric last segment and returns -1 when there is none;
            // either case stops handling.
            id = ContentUris.parseId(uri);
        } catch (Exception e) {
            Log.e(TAG, "UnsupportedOperationException");
            return;
        }
        if (id == -1) {
            Log.e(TAG, "invalid id");
            return;
        }
        DataManager dataManager = ((GalleryApp) getApplication()).getDataManager();
        ContentResolver resolver = ((GalleryApp) getApplication()).getContentResolver();
        Path path = dataManager.findPathByUri(uri, type);
        if (path == null) return;
        ImageCacheService cacheService = ((GalleryApp) getApplication()).getImageCacheService();
        int thumbnailType = MediaItem.TYPE_THUMBNAIL;
        if (GalleryUtils.getGalleryCacheDir(((GalleryApp) getApplication()).getAndroidContext()) == null)
            return; // no cache directory available
        boolean cached;
        // The pooled buffer returns to the pool in finally, even if the lookup throws; only the
        // hit or miss result is kept.
        BytesBufferPool.BytesBuffer buffer = MediaItem.getBytesBufferPool().get();
        try {
            cached = cacheService.getImageData(path,
                    ((LocalMediaItem) dataManager.getMediaObject(path)).dateModifiedInSec, thumbnailType, buffer);
        } finally {
            MediaItem.getBytesBufferPool().recycle(buffer);
        }
        String filePath = null;
        long dateModifiedInSec = 0;
        String mimetype = null;
        if (!cached) {
            // Branching uses a substring of the MIME type. A type containing neither "image" nor
            // "video" leaves filePath null, and the empty check below then returns.
            if (type.contains("image")) {
                Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Cursor cursor = LocalAlbum.getItemCursor(resolver,
                        baseUri, IMAGE_PROJECTION, (int)id);
                if (cursor == null) return;

                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return;
                }
                // These indices follow the column order of IMAGE_PROJECTION.
                filePath = cursor.getString(IMAGE_INDEX_DATA);
                dateModifiedInSec = cursor.getLong(IMAGE_INDEX_DATE_MODIFIED);
                mimetype = cursor.getString(IMAGE_INDEX_MIMETYPE);
                cursor.close();
            } else if (type.contains("video")) {
                Uri baseUri =  MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                Cursor cursor = LocalAlbum.getItemCursor(resolver,
                        baseUri, VIDEO_PROJECTION, (int)id);
                if (cursor == null) return;
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return;
                }
                // Videos have no MIME column, so mimetype stays null on this path.
                filePath = cursor.getString(VIDEO_INDEX_DATA);
                dateModifiedInSec = cursor.getLong(VIDEO_INDEX_DATE_MODIFIED);
                cursor.close();
            }
            if (TextUtils.isEmpty(filePath)) return;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            int targetSize = MediaItem.getTargetSize(thumbnailType);
            Bitmap bitmap = null;
            if (type.contains("image")) {
                // Passing this as the JobContext means the decode is never cancelled.
                bitmap = DecodeUtils.decodeThumbnail(this, filePath,
                        options, targetSize, thumbnailType, mimetype);
            } else if (type.contains("video")) {
                bitmap = BitmapUtils.createVideoThumbnail(filePath);
            }
            if (bitmap == null) {
                Log.w(TAG, "decoding original image failed");
                return;
            }
            bitmap = BitmapUtils.resizeDownBySideLength(bitmap,
                        MediaItem.getTargetSize(thumbnailType), true);
            byte[] array = BitmapUtils.compressToBytes(bitmap);
            // The thumbnail is stored with the MediaStore modification time, not the one used for
            // the lookup above.
            cacheService.putImageData(path, dateModifiedInSec, thumbnailType, array);
        }
        // Forward onPictureReceived event to best shot manager
        if (type.contains("image")) {
            dataManager.getBestShotManager().onPictureReceived(uri);
        }
    }
    @Override
      public void onDestroy() {
    super.onDestroy();
    }
    /**
     * The IMAGE_INDEX_* constants below depend on this column order, so the two must change
     * together.
     */
    static final String[] IMAGE_PROJECTION = new String[] {
        MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.MIME_TYPE
    };

    /**
     * The VIDEO_INDEX_* constants depend on this column order.
     */
    static final String[] VIDEO_PROJECTION = new String[] {
        MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED
    };
    private static final int IMAGE_INDEX_ID = 0;
    private static final int IMAGE_INDEX_DATA = 1;
    private static final int IMAGE_INDEX_DATE_MODIFIED = 2;
    private static final int IMAGE_INDEX_MIMETYPE = 3;

    private static final int VIDEO_INDEX_ID = 0;
    private static final int VIDEO_INDEX_DATA = 1;
    private static final int VIDEO_INDEX_DATE_MODIFIED = 2;

    /**
     * Jobs given this context cannot be stopped early.
     */
    @Override
    public boolean isCancelled() {
        return false;
    }

    /**
     * The listener is ignored because cancellation never happens.
     */
    @Override
    public void setCancelListener(ThreadPool.CancelListener listener) {
    }

    /**
     * Every mode is accepted and nothing changes.
     */
    @Override
    public boolean setMode(int mode) {
        return true;
    }

}
