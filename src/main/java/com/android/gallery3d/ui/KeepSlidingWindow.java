/*
 * Keeps image entries for two items of a KeepDataLoader: slot 1 is primary and any other slot
 * number is secondary. Each entry gets a full-thumbnail loader that decodes on a two-job limiter
 * and posts itself back through mHandler. There, updateEntry turns the bitmap into a TiledTexture
 * queued for upload. Entries are rebuilt on resume and whenever the loader reports a change, and
 * the Listener hears about each change and each finished load so the owner can redraw.
 */
package com.android.gallery3d.ui;

import android.graphics.Bitmap;
import android.os.Message;

import com.android.gallery3d.app.AbstractGalleryActivity;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.KeepDataLoader;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.glrenderer.Texture;
import com.android.gallery3d.glrenderer.TiledTexture;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.JobLimiter;

public class KeepSlidingWindow implements KeepDataLoader.DataListener {
    private final KeepDataLoader mSource;

    private static final int MSG_UPDATE_ENTRY = 0;
    /**
     * Two jobs, so both slots can load at the same time.
     */
    private static final int JOB_LIMIT = 2;

    private AlbumEntry mPrimaryEntry = null;
    private AlbumEntry mSecondaryEntry = null;
    private final TiledTexture.Uploader mTileUploader;
    private Listener mListener;
    private final JobLimiter mThreadPool;
    private final AbstractGalleryActivity mActivity;
    private final SynchronizedHandler mHandler;

    /**
     * Lets the handler call back whichever loader sent the message.
     */
    private interface EntryUpdater {
        public void updateEntry();
    }

    public KeepSlidingWindow(AbstractGalleryActivity activity,
            KeepDataLoader source, KeepSlotRenderer.LabelSpec labelSpec) {
        mActivity = activity;
        mSource = source;
        // Registers this window, so the loader's change reports arrive at onContentChanged.
        mSource.setDataListener(this);

        mThreadPool = new JobLimiter(activity.getThreadPool(), JOB_LIMIT);
        mTileUploader = new TiledTexture.Uploader(activity.getGLRoot());

        mHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                Utils.assertTrue(message.what == MSG_UPDATE_ENTRY);
                EntryUpdater u = (EntryUpdater) message.obj;
                u.updateEntry();
            }
        };
    }

    /**
     * Freeing comes first, so the old loader and texture are recycled before the entry is
     * replaced. The fresh entry has no content, so the request goes ahead.
     */
    @Override
    public void onContentChanged(int index) {
        freeSlotContent(index);
        prepareSlotContent(index);
        requestSlotImage(index);
        if (mListener != null) {
            mListener.onContentChanged();
        }
    }

    /**
     * 1 gives the primary entry, and every other value gives the secondary one, so 0 and 2 both
     * map to the secondary entry; both are null before resume.
     */
    public AlbumEntry get(int which) {
        return which == 1 ? mPrimaryEntry : mSecondaryEntry;
    }

    /**
     * Frees before preparing, so entries from an earlier run are recycled; freeSlotContent accepts
     * empty slots.
     */
    public void resume() {
        TiledTexture.prepareResources();
        freeSlotContent(1);
        freeSlotContent(2);
        prepareSlotContent(1);
        prepareSlotContent(2);
        requestSlotImage(1);
        requestSlotImage(2);
    }

    /**
     * Only the tile resources are released here; entries and their loaders are kept.
     */
    public void pause() {
        TiledTexture.freeResources();
    }

    /**
     * Returns false without loading when the slot has no item or already has content; otherwise it
     * reports whether the load is in flight.
     */
    private boolean requestSlotImage(int which) {
        AlbumEntry item = get(which);
        if (item.item == null || item.content != null)
            return false;
        item.contentLoader.startLoad();
        return item.contentLoader.isRequestInProgress();
    }

    private void prepareSlotContent(int which) {
        AlbumEntry entry = new AlbumEntry();
        MediaItem item = mSource.get(which);
        entry.item = item;
        entry.contentLoader = new ThumbnailLoader(which, entry.item);
        // Rotation is taken from the item, or 0 without one, and the renderer draws with it.
        entry.rotation = (item == null) ? 0 : item.getRotation();
        if (which == 1) {
            mPrimaryEntry = entry;
        } else {
            mSecondaryEntry = entry;
        }
    }

    /**
     * Accepts an empty slot. Any index other than 1 clears the secondary entry.
     */
    private void freeSlotContent(int index) {
        AlbumEntry item = get(index);
        if (item != null) {
            if (item.contentLoader != null)
                item.contentLoader.recycle();
            if (item.bitmapTexture != null)
                item.bitmapTexture.recycle();
        }

        if (index == 1) {
            mPrimaryEntry = null;
        } else {
            mSecondaryEntry = null;
        }
    }

    public static class AlbumEntry {
        public int rotation;
        public TiledTexture bitmapTexture;
        public Texture content;
        public MediaItem item;
        public boolean isWaitDisplayed;
        private BitmapLoader contentLoader;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        public void onContentChanged();
    }

    /**
     * Requests the full thumbnail type, not the microthumbnail the hero card uses.
     */
    private class ThumbnailLoader extends BitmapLoader implements EntryUpdater {
        private final int mSlotIndex;
        private final MediaItem mItem;

        public ThumbnailLoader(int slotIndex, MediaItem item) {
            mSlotIndex = slotIndex;
            mItem = item;
        }

        @Override
        protected Future<Bitmap> submitBitmapTask(FutureListener<Bitmap> fl) {
            return mThreadPool.submit(
                    mItem.requestImage(MediaItem.TYPE_THUMBNAIL), this);
        }

        @Override
        protected void onLoadComplete(Bitmap bitmap) {
            // Completion arrives off the GL side, so the loader sends itself to mHandler instead
            // of touching the entry here.
            mHandler.obtainMessage(MSG_UPDATE_ENTRY, this).sendToTarget();
        }

        @Override
        public void updateEntry() {
            Bitmap bitmap = getBitmap();
            if (bitmap == null)
                return;
            AlbumEntry entry = get(mSlotIndex);
            TiledTexture bitmapTexture = new TiledTexture(bitmap);
            entry.bitmapTexture = bitmapTexture;
            entry.content = entry.bitmapTexture;
            mTileUploader.addTexture(entry.bitmapTexture);
            if (mListener != null) {
                mListener.onContentChanged();
            }
        }
    }
}
