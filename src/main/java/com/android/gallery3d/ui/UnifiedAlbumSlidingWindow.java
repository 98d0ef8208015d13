/*
 * Caches per-slot entries for a window of slots around the visible range, in a ring array sized by
 * cacheSize and indexed by slot modulo its length. setActiveWindow centres the content window on
 * the active range, frees entries that leave it, prepares those that enter, tells the data loader
 * the range and starts loads, active slots first. Thumbnails and duration labels are made through
 * a job limiter; completion posts the loader to a main-thread handler under the render lock, whose
 * updateEntry installs the texture only if the slot's entry still uses that loader. Nothing is
 * prepared or loaded while paused.
 */
package com.android.gallery3d.ui;

import android.graphics.Bitmap;
import android.os.Message;

import com.android.gallery3d.app.AbstractGalleryActivity;
import com.android.gallery3d.app.BaseAlbumDataLoader;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.BasicMediaInfo;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.glrenderer.BitmapTexture;
import com.android.gallery3d.glrenderer.Texture;
import com.android.gallery3d.glrenderer.TiledTexture;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.JobLimiter;
import com.android.gallery3d.util.ThreadPool;

import java.util.ArrayList;

/**
 * The entries of the event grid's slots around the visible range: each holds its item, the
 * thumbnail as a tiled texture and, for a video, the duration label. Header slots share their
 * entries with the header window, which also serves the sticky top header. The content window is
 * centred on the active range and sized by the cache; entries outside it are freed.
 */
public class UnifiedAlbumSlidingWindow implements BaseAlbumDataLoader.DataListener {
    /**
     * The only message the handler takes; its obj is an EntryUpdater.
     */
    private static final int MSG_UPDATE_ENTRY = 0;
    /**
     * At most two jobs, from this window and the header window together, run at once.
     */
    private static final int JOB_LIMIT = 2;

    public interface Listener {
        public void onSizeChanged(int size);
        public void onContentChanged();
        public void onContentUpdated();
    }

    public static class AlbumEntry {
        public MediaItem item;
        public Path path;
        public int mediaType;
        public int rotation;
        public boolean isWaitDisplayed;
        public TiledTexture bitmapTexture;
        /**
         * What the slot draws: the thumbnail texture, or a header's label; null until loaded.
         */
        public Texture content;
        public BitmapTexture durationLabelTexture;
        /**
         * contentLoader makes the thumbnail and labelLoader the duration or header label; each
         * updateEntry compares against these to spot stale results.
         */
        BitmapLoader contentLoader;
        BitmapLoader labelLoader;
    }

    interface EntryUpdater {
        public void updateEntry();
    }

    private final AbstractGalleryActivity mActivity;
    private final BaseAlbumDataLoader mSource;
    /**
     * Ring buffer: slot i lives at i % length, and is read only for i in [mContentStart,
     * mContentEnd).
     */
    private final AlbumEntry[] mData;
    private final SynchronizedHandler mHandler;
    private final JobLimiter mThreadPool;
    private final TiledTexture.Uploader mTileUploader;
    private final VideoDurationLabelMaker mDurationLabelMaker;
    private final UnifiedAlbumHeaderSlidingWindow mHeaderWindow;

    private Listener mListener;
    private int mSize;
    /**
     * The slots that hold entries; get returns null outside it.
     */
    private int mContentStart = 0;
    private int mContentEnd = 0;
    /**
     * The visible slots, whose images are requested before the rest.
     */
    private int mActiveStart = 0;
    private int mActiveEnd = 0;
    private boolean mIsActive = false;

    public UnifiedAlbumSlidingWindow(AbstractGalleryActivity activity,
            BaseAlbumDataLoader source, int cacheSize, LabelSpec labelSpec,
            SelectionManager selectionManager) {
        mActivity = activity;
        mSource = source;
        // Registers as the loader's listener, so size and content changes arrive here.
        source.setDataListener(this);
        // cacheSize bounds how many slots hold entries at once.
        mData = new AlbumEntry[cacheSize];
        mSize = source.size();
        mHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                // Each message carries a loader that installs its own result.
                Utils.assertTrue(message.what == MSG_UPDATE_ENTRY);
                ((EntryUpdater) message.obj).updateEntry();
            }
        };
        mThreadPool = new JobLimiter(activity.getThreadPool(), JOB_LIMIT);
        mTileUploader = new TiledTexture.Uploader(activity.getGLRoot());
        mDurationLabelMaker = new VideoDurationLabelMaker(activity, labelSpec);
        mHeaderWindow = new UnifiedAlbumHeaderSlidingWindow(this, new HeaderMediaItemMaker(
                activity, labelSpec, selectionManager));
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** The entry of a slot in the content window, or null outside it. */
    public AlbumEntry get(int slotIndex) {
        // Outside the content window the ring index may hold another slot's entry, so it is not
        // read.
        if (slotIndex < mContentStart || slotIndex >= mContentEnd) return null;
        return mData[slotIndex % mData.length];
    }

    /** The entry of the header at a slot, or null when the slot holds no header. */
    public AlbumEntry getHeaderEntry(int slotIndex) {
        // Header entries are handed out only while resumed and for slots within the data.
        if (!mIsActive || slotIndex < 0 || slotIndex >= mSize) return null;
        AlbumEntry entry = get(slotIndex);
        if (entry != null) {
            // Inside the content window the ring holds the header's entry itself, so any other
            // kind of entry means the slot holds no header.
            return entry instanceof UnifiedAlbumHeaderSlidingWindow.HeaderEntry ? entry : null;
        }
        // Outside the content window the header window supplies or builds the entry from the
        // loader's item.
        return mHeaderWindow.get(slotIndex, mSource.get(slotIndex));
    }

    /**
     * Null until the main thread has the size of the list the loader's worker published; a loader
     * is not asked before it has a size (a loader that makes the list on the caller's thread keeps
     * it).
     */
    public ArrayList<BasicMediaInfo> getAllMediaBasicInfo() {
        if (mSize == 0) return null;
        ArrayList<BasicMediaInfo> list = mSource.getMediaBasicInfo(0, mSize);
        // Any length other than mSize is treated as not ready and yields null.
        return list == null || list.size() != mSize ? null : list;
    }

    public void setActiveWindow(int start, int end) {
        // The caller must pass a range within the data that fits in the cache.
        Utils.assertTrue(start <= end && end - start <= mData.length && end <= mSize);
        mActiveStart = start;
        mActiveEnd = end;
        int length = mData.length;
        // Centres the content window on the active one, kept inside the data; e.g. cache 100 and
        // size 500: active 240..260 gives content 200..300, and active 480..500 gives 400..500.
        int contentStart = Utils.clamp((start + end) / 2 - length / 2, 0,
                Math.max(0, mSize - length));
        int contentEnd = Math.min(contentStart + length, mSize);
        setContentWindow(contentStart, contentEnd);
        if (mIsActive) updateAllImageRequests();
    }

    private void setContentWindow(int contentStart, int contentEnd) {
        // An unchanged window needs nothing freed, prepared or sent to the loader.
        if (contentStart == mContentStart && contentEnd == mContentEnd) return;
        if (mIsActive) {
            // Leaving slots are freed before entering ones are prepared, because a leaving slot
            // and an entering one can share a ring index.
            for (int i = mContentStart; i < mContentEnd; ++i) {
                if (i < contentStart || i >= contentEnd) freeSlotContent(i);
            }
            for (int i = contentStart; i < contentEnd; ++i) {
                if (i < mContentStart || i >= mContentEnd) prepareSlotContent(i);
            }
        }
        mContentStart = contentStart;
        mContentEnd = contentEnd;
        // The loader is told the new range even while paused.
        mSource.setActiveWindow(contentStart, contentEnd);
    }

    /** Width changes redraw the header labels, which span the view. */
    public void onSlotSizeChanged(int width, int height) {
        if (!mIsActive) return;
        // Rebuilds every entry; the header window is cleared as well, so header labels are drawn
        // again at the new width.
        freeAllSlots();
        prepareAllSlots();
    }

    public void resume() {
        mIsActive = true;
        // Tile resources are set up before any thumbnail texture is made.
        TiledTexture.prepareResources();
        prepareAllSlots();
    }

    public void pause() {
        mIsActive = false;
        // Textures still waiting to upload are dropped before the tile resources are freed.
        mTileUploader.clear();
        TiledTexture.freeResources();
        freeAllSlots();
    }

    private void prepareAllSlots() {
        for (int i = mContentStart; i < mContentEnd; ++i) {
            prepareSlotContent(i);
        }
        updateAllImageRequests();
    }

    private void freeAllSlots() {
        for (int i = mContentStart; i < mContentEnd; ++i) {
            freeSlotContent(i);
        }
        // Header entries outside the content window are freed here too.
        mHeaderWindow.clear();
    }

    private void prepareSlotContent(int slotIndex) {
        MediaItem item = mSource.get(slotIndex);
        // A header item reuses or builds its header-window entry, so one object sits in both
        // windows.
        AlbumEntry entry = mHeaderWindow.get(slotIndex, item);
        if (entry == null) {
            entry = new AlbumEntry();
            entry.item = item;
            // A slot whose item is null gets an entry with unknown type and no loaders.
            entry.mediaType = item == null ? MediaObject.MEDIA_TYPE_UNKNOWN : item.getMediaType();
            entry.path = item == null ? null : item.getPath();
            entry.rotation = item == null ? 0 : item.getRotation();
            if (item != null) {
                entry.contentLoader = new ThumbnailLoader(slotIndex, item);
                // Only local videos get a duration label.
                if (entry.mediaType == MediaObject.MEDIA_TYPE_VIDEO
                        && item instanceof LocalMediaItem) {
                    entry.labelLoader = new DurationLabelLoader(slotIndex, (LocalMediaItem) item);
                }
            }
        }
        mData[slotIndex % mData.length] = entry;
    }

    private void freeSlotContent(int slotIndex) {
        int index = slotIndex % mData.length;
        AlbumEntry entry = mData[index];
        mData[index] = null;
        // Header entries are freed by the header window, so here they are only taken out of the
        // ring.
        if (entry == null || entry instanceof UnifiedAlbumHeaderSlidingWindow.HeaderEntry) return;
        if (entry.contentLoader != null) entry.contentLoader.recycle();
        if (entry.labelLoader != null) entry.labelLoader.recycle();
        if (entry.bitmapTexture != null) entry.bitmapTexture.recycle();
        if (entry.durationLabelTexture != null) {
            // The label bitmap is handed back to the maker through recycleLabel.
            mDurationLabelMaker.recycleLabel(entry.durationLabelTexture.getBitmap());
        }
    }

    /** Active slots first, then the rest of the content window, through the job limiter. */
    private void updateAllImageRequests() {
        for (int i = mActiveStart; i < mActiveEnd; ++i) {
            requestSlotImage(i);
        }
        for (int i = mContentStart; i < mContentEnd; ++i) {
            if (i < mActiveStart || i >= mActiveEnd) requestSlotImage(i);
        }
    }

    private void requestSlotImage(int slotIndex) {
        AlbumEntry entry = get(slotIndex);
        if (entry == null) return;
        // Starts only what has no result yet.
        if (entry.contentLoader != null && entry.content == null) entry.contentLoader.startLoad();
        if (entry.labelLoader != null && entry.durationLabelTexture == null) {
            entry.labelLoader.startLoad();
        }
    }

    /** Headers always redraw: the sticky top header may show one outside the active range. */
    void onEntryChanged(int slotIndex, boolean header) {
        // Other slots redraw only inside the active range; e.g. a thumbnail that finishes for a
        // cached off-screen slot triggers no redraw.
        if (mListener != null && (header || slotIndex >= mActiveStart && slotIndex < mActiveEnd)) {
            mListener.onContentChanged();
        }
    }

    Future<Bitmap> submit(ThreadPool.Job<Bitmap> job,
            FutureListener<Bitmap> listener) {
        return mThreadPool.submit(job, listener);
    }

    void post(EntryUpdater updater) {
        // Loaders call this when their job completes; the handler runs updateEntry later on the
        // main thread.
        mHandler.obtainMessage(MSG_UPDATE_ENTRY, updater).sendToTarget();
    }

    @Override
    public void onSizeChanged(int size) {
        if (mSize == size) return;
        mSize = size;
        // The listener hears of the new size before the window ends are trimmed to it.
        if (mListener != null) mListener.onSizeChanged(size);
        // Trims the window ends so get and the request loops stay within the data.
        if (mContentEnd > mSize) mContentEnd = mSize;
        if (mActiveEnd > mSize) mActiveEnd = mSize;
    }

    @Override
    public void onContentChanged(int index) {
        // A change outside the content window needs nothing now; the entry is built when the slot
        // enters.
        if (!mIsActive || index < mContentStart || index >= mContentEnd) return;
        freeSlotContent(index);
        // The header entry is dropped too, so a changed header gets a new label.
        mHeaderWindow.remove(index);
        prepareSlotContent(index);
        // Restarts requests, which loads the rebuilt slot's thumbnail or label.
        updateAllImageRequests();
        onEntryChanged(index, false);
    }

    /** The loader calls this on its worker; the listener runs on the main thread. */
    @Override
    public void onContentUpdated() {
        // Posted to the synchronized handler, so the listener runs under the render lock like
        // entry updates.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onContentUpdated();
            }
        });
    }

    private class ThumbnailLoader extends BitmapLoader implements EntryUpdater {
        private final int mSlotIndex;
        private final MediaItem mItem;

        ThumbnailLoader(int slotIndex, MediaItem item) {
            mSlotIndex = slotIndex;
            mItem = item;
        }

        @Override
        protected Future<Bitmap> submitBitmapTask(FutureListener<Bitmap> l) {
            // Asks the item for a micro-thumbnail job and runs it on the shared limiter.
            return submit(mItem.requestImage(MediaItem.TYPE_MICROTHUMBNAIL), l);
        }

        @Override
        protected void onLoadComplete(Bitmap bitmap) {
            post(this);
        }

        @Override
        public void updateEntry() {
            Bitmap bitmap = getBitmap();
            AlbumEntry entry = get(mSlotIndex);
            // The entry is looked up again by slot; results that failed, or whose slot was freed
            // or rebuilt since the request, are dropped.
            if (bitmap == null || entry == null || entry.contentLoader != this) return;
            entry.bitmapTexture = new TiledTexture(bitmap);
            entry.content = entry.bitmapTexture;
            // Queued on the tile uploader so its tiles reach the GL side.
            mTileUploader.addTexture(entry.bitmapTexture);
            onEntryChanged(mSlotIndex, false);
        }
    }

    private class DurationLabelLoader extends BitmapLoader implements EntryUpdater {
        private final int mSlotIndex;
        private final LocalMediaItem mItem;

        DurationLabelLoader(int slotIndex, LocalMediaItem item) {
            mSlotIndex = slotIndex;
            mItem = item;
        }

        @Override
        protected Future<Bitmap> submitBitmapTask(FutureListener<Bitmap> l) {
            // The duration is divided by 1000 before formatting, e.g. 75000 becomes 75.
            return submit(mDurationLabelMaker.requestLabel(
                    GalleryUtils.formatDuration(mActivity, mItem.getDuration() / 1000)), l);
        }

        @Override
        protected void onLoadComplete(Bitmap bitmap) {
            post(this);
        }

        @Override
        public void updateEntry() {
            Bitmap bitmap = getBitmap();
            AlbumEntry entry = get(mSlotIndex);
            // Same stale-result check as the thumbnail loader, against labelLoader.
            if (bitmap == null || entry == null || entry.labelLoader != this) return;
            entry.durationLabelTexture = new BitmapTexture(bitmap);
            onEntryChanged(mSlotIndex, false);
        }
    }
}
