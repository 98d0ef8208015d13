/*
 * Represents one image from the VMM media provider and turns it into gallery bitmaps. Thumbnail
 * jobs decode either the downloaded file, if the provider already has it, or the small preview
 * image with a "loading" caption drawn over it. Full-size region-decoder jobs wait in
 * prepareInputFile on the shared static lock until the per-item mState reaches DOWNLOADED or
 * ERROR. That state is set by openFileOrDownloadFile when the provider returns the media at once,
 * or by the download-complete broadcast receiver that getMedia registers when it does not.
 * Rotation, details and the share URI use the same provider fields loaded from the cursor.
 */
package com.android.gallery3d.vmmsource;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextPaint;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.Log;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.DecodeUtils;
import com.android.gallery3d.data.MediaDetails;
import com.android.gallery3d.data.MediaExtOperations;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ThreadPool;
import com.motorola.MotGallery2.R;
import com.motorola.vzw.vmm.util.VMM;
import com.motorola.vzw.vmm.util.VMMAppDefines;
import com.motorola.vzw.vmm.util.VMMDataDefines;
import com.motorola.vzw.vmm.util.VMMProviderUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VmmImage extends VmmMediaItem {
    private static final float DEFAULT_THUMB_TEXT_SIZE = 16;
    private static final int STATE_DOWNLOADED = 2;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_ERROR = -1;
    private static final int STATE_INIT = 0;
    private static final String TAG = "VmmImage";
    private static final float THUMB_TEXT_SIZE = 10;
    static final Path ITEM_PATH = Path.fromString("/vmm/image/item");
    /**
     * Static list shared by all instances; PhotoViewCloseIndication interrupts and clears every
     * thread it holds.
     */
    private static ArrayList<Thread> thread = new ArrayList<Thread>();
    /**
     * One monitor for every VmmImage. notifyAll wakes the waiters of all items, and each waiter
     * rechecks only its own mState.
     */
    public static Object lock = new Object();
    private VMMDataDefines dnloadObject = null;// variables related to file download

    private VMMDataDefines mdeleteImageObject = null;
    private boolean mIsDeleteReceiverEnabled = false;
    private boolean mIsImagePageReceiverEnabled = false;
    /**
     * Download state of this item, read and written under lock. It moves INIT -> DOWNLOADING ->
     * DOWNLOADED or ERROR, and VmmLargeImageRequest turns ERROR back into INIT.
     */
    private int mState = STATE_INIT;

    /**
     * Handles the download-complete broadcast. It acts only when the app id is the gallery's and
     * RECORD_POS equals this item's path, which is the value getMedia put into the request bundle.
     */
    private BroadcastReceiver mImagePageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "imagePageReceiver : id = " + id);
            Bundle bundle = intent.getExtras();
            String path = bundle.getString("RECORD_POS", null);
            if ((VMMAppDefines.APP_ID_GALLERY == bundle.getInt("APP_ID"))
                    && (mPath.toString().compareTo(path) == 0)) {
                Log.d(TAG, "imagePageReceiver :Notifying on " + dnloadObject.toString());
                // LOCAL_FILEPATH becomes both the EXIF/rotation file path and the region-decoder
                // source. A missing value marks the download failed, and updateState then wakes
                // the waiters and unregisters this receiver.
                filePath = bundle.getString("LOCAL_FILEPATH");
                largeImageUri = filePath;
                if (largeImageUri == null) {
                    updateState(STATE_ERROR);
                } else {
                    updateState(STATE_DOWNLOADED);
                }
            }

        }
    };

    private final GalleryApp mApplication;
    private String mLoadingText;

    /**
     * Loads the row for id from the VOSAlbumMap table and throws if no cursor or no row comes
     * back. The cursor is closed here because this constructor opened it.
     */
    public VmmImage(Path path, GalleryApp application, int id) {
        super(path, nextVersionNumber());
        mApplication = application;
        ContentResolver resolver = mApplication.getContentResolver();
        Cursor cursor = VmmAlbum.getItemCursor(resolver, VMM.VMMGallery.VOSAlbumMap.CONTENT_URI,
                VmmUtils.MediaHelper.VMM_MEDIA_PROJECTION, id);
        if (cursor == null) {
            throw new RuntimeException("cannot get cursor for: " + path);
        }
        try {
            if (cursor.moveToNext()) {
                loadFromCursor(cursor);
            } else {
                throw new RuntimeException("cannot find data for: " + path);
            }
        } finally {
            cursor.close();
        }
        mLoadingText = mApplication.getAndroidContext().getString(R.string.loading);
    }

    /**
     * Reads fields from the caller's cursor at its current position; the caller keeps ownership
     * and must close it.
     */
    public VmmImage(Path path, GalleryApp application, Cursor cursor) {
        super(path, nextVersionNumber());
        mApplication = application;
        loadFromCursor(cursor);
        mLoadingText = mApplication.getAndroidContext().getString(R.string.loading);
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        Uri tempLargeImageUri = null;
        Log.d(TAG, "requestImage : type = " + type + " filepath = " + filePath + " smallImageUrl = " + smallImageUrl);
        // type 1 is the thumbnail; 103 is the download app id
        if (type == TYPE_THUMBNAIL) {
            if (dnloadObject == null) {
                dnloadObject = getDownloadDataObjectFromCursor();
            }
            tempLargeImageUri = getMedia(dnloadObject, id, VMMAppDefines.APP_ID_GALLERY);
            if (tempLargeImageUri == null) {
                return new VmmImageRequest(mApplication, mPath, type, null);
            } else {
                return new VmmImageRequest(mApplication, mPath, type, tempLargeImageUri.toString());
            }
        } else {
            return new VmmImageRequest(mApplication, mPath, type, null);
        }
    }

    /**
     * Longest-side decode sizes: 640 for a thumbnail, 200 for a micro thumbnail. Any other type
     * throws, which VmmImageRequest.run catches and answers with the empty-photo drawable.
     */
    public static int getTargetSize(int type) {
        switch (type) {
            case TYPE_THUMBNAIL:
                return 640;
            case TYPE_MICROTHUMBNAIL:
                return 200;
            default:
                throw new RuntimeException("should only request thumb/microthumb from cache");
        }
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        Log.d(TAG, "requestLargeImage : FilePath" + filePath);
        return new VmmLargeImageRequest();
    }

    /**
     * Blocks the calling job until this item's file is ready. The first caller finds INIT, claims
     * DOWNLOADING and asks the provider outside the lock; later callers wait. Returns true on
     * DOWNLOADED and false on ERROR or cancellation.
     */
    private boolean prepareInputFile(ThreadPool.JobContext jc) {
        // Cancellation has to notifyAll, otherwise a cancelled job would sleep in lock.wait()
        // until some download finished.
        jc.setCancelListener(new ThreadPool.CancelListener() {
            public void onCancel() {
                synchronized (lock) {
                    Log.d(TAG, " Cancel invoked for VmmMediaItem decode task");
                    lock.notifyAll();
                }
            }
        });

        while (true) {
            synchronized (lock) {
                if (jc.isCancelled()) {
                    return false;
                }
                if (mState == STATE_INIT) {
                    mState = STATE_DOWNLOADING;
                } else {
                    if (mState == STATE_ERROR) {
                        return false;
                    }
                    if (mState == STATE_DOWNLOADED) {
                        return true;
                    }
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // ignored.
                    }
                    continue;
                }
            }
            // If the provider has no file yet, mState stays DOWNLOADING, so the next pass waits
            // for the receiver's updateState rather than calling the provider again.
            openFileOrDownloadFile(jc);
        }
    }

    private void openFileOrDownloadFile(ThreadPool.JobContext jc) {
        if (dnloadObject == null) {
            dnloadObject = getDownloadDataObjectFromCursor();
        }
        Uri tempLargeImageUri = getMedia(dnloadObject, id, VMMAppDefines.APP_ID_GALLERY);
        if (tempLargeImageUri != null) {
            updateState(STATE_DOWNLOADED);
        }
    }

    /**
     * Publishes the new state to all waiters and unregisters the receiver once, guarded by the
     * flag so a second call does not unregister it twice.
     */
    private void updateState(int state) {
        synchronized (lock) {
            mState = state;
            lock.notifyAll();
            if (!mIsImagePageReceiverEnabled) return;
            mIsImagePageReceiverEnabled = false;
            (mApplication.getAndroidContext()).unregisterReceiver(mImagePageReceiver);
        }
    }

    @Override
    public int getSupportedOperations() {
        int operation = 65537;
        if (BitmapUtils.isSupportedByRegionDecoder(mimeType)) {
            // Adds the 0x40 operation bit only when the region decoder can read this MIME type.
            operation |= 0x40;
        }
        return operation;
    }

    /**
     * Maps a rotation in degrees to the EXIF orientation value, as a string for
     * ExifInterface.setAttribute. Only 0, 90, 180 and 270 are accepted.
     */
    private static String getExifOrientation(int orientation) {
        switch (orientation) {
            case 0:
                return String.valueOf(ExifInterface.ORIENTATION_NORMAL);
            case 90:
                return String.valueOf(ExifInterface.ORIENTATION_ROTATE_90);
            case 180:
                return String.valueOf(ExifInterface.ORIENTATION_ROTATE_180);
            case 270:
                return String.valueOf(ExifInterface.ORIENTATION_ROTATE_270);
            default:
                throw new AssertionError("invalid: " + orientation);
        }
    }

    @Override
    public void rotate(int degrees) {
        GalleryUtils.assertNotInRenderThread();
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        // Normalises the sum into 0..359; for example, 90 + (-180) = -90, and -90 % 360 is -90, so
        // 360 is added to give 270.
        int rotation = (this.rotation + degrees) % 360;
        if (rotation < 0) {
            rotation += 360;
        }
        // Only JPEG files get the EXIF tag rewritten. Saving the tag changes the file, so the size
        // is read again from disk before it is stored.
        if (mimeType.equalsIgnoreCase("image/jpeg")) {
            try {
                ExifInterface exifInterface = new ExifInterface(filePath);
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
                        getExifOrientation(rotation));
                exifInterface.saveAttributes();
            } catch (IOException e) {
                Log.d(TAG, "cannot set exif data: " + filePath);
            }
            // We need to update the filesize as well
            File file = new File(filePath);
            fileSize = file.length();
            values.put(MediaStore.Images.Media.SIZE, fileSize);
        }

        values.put(MediaStore.Images.Media.ORIENTATION, rotation);
        // Writes orientation, and size for JPEGs, to the MediaStore external images row whose _id
        // equals this item's id.
        mApplication.getContentResolver().update(baseUri, values, "_id=?",
                new String[] {
                    String.valueOf(id)
                });
    }

    @Override
    public Uri getContentUri() {
        Uri contentUri = null;
        if (dnloadObject == null) {
            dnloadObject = getDownloadDataObjectFromCursor();
        }
        Uri tempLargeImageUri;
        // 104 is the share app id
        tempLargeImageUri = getMedia(dnloadObject, id, VMMAppDefines.APP_ID_GALLERY_SERVICE_MODE);
        if (tempLargeImageUri != null) {
            String filepath = tempLargeImageUri.toString();
            contentUri = Uri.fromFile(new File(filepath));
        }
        Log.d(TAG, "getContentUri : contentUri = " + contentUri);
        return contentUri;
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_IMAGE;
    }

    @Override
    public MediaDetails getDetails() {
        // A null path is replaced by an empty string before EXIF details are extracted from it.
        if (filePath == null) {
            filePath = "";
        }
        MediaDetails details = super.getDetails();
        details.addDetail(MediaDetails.INDEX_ORIENTATION, rotation);
        if (filePath != null) {
            MediaDetails.extractExifInfo(details, filePath);
        }
        return details;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Asks the provider for the media, passing this item's path as RECORD_POS so the later
     * broadcast can be matched back to this item. A non-null result also becomes largeImageUri. A
     * null result, except in service mode, registers the download receiver, and the flag checked
     * under lock keeps it from being registered twice.
     */
    private Uri getMedia(VMMDataDefines downloadData, int id, int AppId) {
        Uri uri = null;
        if (downloadData != null) {
            Bundle appBundle = new Bundle();
            appBundle.putString("RECORD_POS", mPath.toString());
            Log.d(TAG, "getMedia : appBundle.getString-> path = " + appBundle.getString("RECORD_POS"));
            uri = VMMProviderUtils.getMedia(mApplication.getAndroidContext(),
                    AppId,
                    downloadData,
                    appBundle);
            if (uri == null) {
                // wait for the download to complete unless sharing (or already waiting)
                synchronized (lock) {
                    if (AppId != VMMAppDefines.APP_ID_GALLERY_SERVICE_MODE && !mIsImagePageReceiverEnabled) {
                        mIsImagePageReceiverEnabled = true;
                        IntentFilter intFilterDwn = new IntentFilter(
                                "com.motorola.vzw.vmm.MEDIA_DOWNLOAD_COMPLETE");
                        (mApplication.getAndroidContext()).registerReceiver(mImagePageReceiver,
                                intFilterDwn);
                    }
                }
            } else {
                largeImageUri = uri.toString();
            }
        } else {
            Log.e(TAG, "getMedia : URI is null");
        }
        return uri;
    }

    /**
     * Interrupts every thread in the shared static list and then empties it.
     */
    public void PhotoViewCloseIndication() {
        for (Thread trd : thread) {
            Log.d(TAG, "Interuppting thread" + trd.getId());
            trd.interrupt();
        }
        thread.clear();
    }

    @Override
    public MediaExtOperations getMediaExtOperations(Activity context) {
        // Created once per item and reused; later calls only swap in the current activity.
        if (mMediaExtOperations == null) {
            mMediaExtOperations = new VmmMediaExtOperations(context, this);
        } else {
            mMediaExtOperations.setContext(context);
        }
        return mMediaExtOperations;
    }

    /**
     * Full-size decode job; the caller always gets a region decoder back, either for the
     * downloaded file or for a placeholder image.
     */
    private class VmmLargeImageRequest implements ThreadPool.Job<BitmapRegionDecoder> {

        @Override
        public BitmapRegionDecoder run(ThreadPool.JobContext jc) {
            if (prepareInputFile(jc)) {
                return DecodeUtils.requestCreateBitmapRegionDecoder(jc, largeImageUri, false);
            } else {
                // Resetting ERROR to INIT lets the next request start a fresh provider call
                // instead of failing at once.
                synchronized (lock) {
                    if (mState == STATE_ERROR) {
                        mState = STATE_INIT;
                    }
                }
                Bitmap bitmap;
                // The missing-picture drawable is enlarged 3x and PNG-encoded, because a region
                // decoder can only be built from encoded bytes, not from a Bitmap. PNG ignores the
                // quality argument of 0.
                Bitmap toResizeBitmap = BitmapFactory.decodeResource(mApplication.getAndroidContext()
                        .getResources(), R.drawable.ic_missing_thumbnail_picture);
                bitmap = BitmapUtils.resizeBitmapByScale(toResizeBitmap, 3.0f,
                        true);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                byte[] Bitmapdata = bos.toByteArray();
                return DecodeUtils.requestCreateBitmapRegionDecoder(jc, Bitmapdata, 0, Bitmapdata.length, false);
            }
        }
    }

    private class VmmImageRequest implements ThreadPool.Job<Bitmap> {
        private final int mType;
        private final GalleryApp mApplication;
        private final Path mPath;
        private String mImage;
        private boolean mIsThumbnail;

        /**
         * A non-null downloadImage is the provider's full file; null means decode smallImageUrl
         * and mark the result for the loading overlay.
         */
        public VmmImageRequest(GalleryApp application, Path path, int type, String downloadImage) {
            mType = type;
            mApplication = application;
            mPath = path;
            if (downloadImage != null) {
                mImage = downloadImage;
                mIsThumbnail = false;
            } else {
                mImage = smallImageUrl;
                mIsThumbnail = true;
            }
        }

        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            // Cancellation is checked before and after the decode, and again after drawing, so an
            // abandoned job returns null without doing more work.
            if (jc.isCancelled()) {
                return null;
            }
            Bitmap bitmap = null;
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(DEFAULT_THUMB_TEXT_SIZE);
            Log.d(TAG, "VmmImageRequest : Decoding from mSmallImage" + mImage);
            File file = new File(mImage);
            // A missing file and a failed decode both yield the bundled empty-photo drawable. The
            // text size drops from 16 to 10 only after a successful decode.
            if (!file.exists()) {
                bitmap = BitmapFactory.decodeResource(mApplication.getAndroidContext().getResources(),
                        R.drawable.empty_photo);
            } else {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    int bufferSize = VmmImage.getTargetSize(mType);
                    bitmap = DecodeUtils.requestDecode(jc, mImage, options, bufferSize);
                    textPaint.setTextSize(THUMB_TEXT_SIZE);
                } catch (Exception e) {
                    bitmap = BitmapFactory.decodeResource(mApplication.getAndroidContext().getResources(),
                            R.drawable.empty_photo);
                }
            }
            if (jc.isCancelled()) {
                return null;
            }
            // Draw the loading text over the enlarged small image
            if (mIsThumbnail
                    && mType == TYPE_THUMBNAIL) {
                bitmap = BitmapUtils.resizeBitmapByScale(bitmap,
                        3.0f,
                        true);
                Bitmap paintImpactedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(paintImpactedBitmap);

                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setColor(Color.WHITE);
                textPaint.setAntiAlias(true);
                textPaint.setDither(true);
                textPaint.setShadowLayer(2, 0, 0, Color.BLACK);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                canvas.drawText(mLoadingText, width / 2, height / 2, textPaint);
                // The scaled source is recycled because only the copy with the text is returned.
                bitmap.recycle();
                if (jc.isCancelled()) {
                    return null;
                }
                return paintImpactedBitmap;
            }
            return bitmap;
        }
    }
}
