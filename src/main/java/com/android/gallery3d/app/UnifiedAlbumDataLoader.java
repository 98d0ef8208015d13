/*
 * Keeps a 1000-slot ring-buffer cache of media items around the visible range of a media set,
 * filled by a background thread. The UI sets an active window, and setActiveWindow derives a wider
 * content window from it and marks the worker dirty. The worker reloads the source and asks the
 * main thread, through executeAndWait, which stale range to fetch. It loads up to 64 items and
 * hands them back to the main thread to store and announce through the data listener, repeating
 * until every content slot matches the source version. When the source version changes, it also
 * publishes a full basic-info list and the header items under a lock.
 */
package com.android.gallery3d.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.BasicMediaInfo;
import com.android.gallery3d.data.ContentListener;
import com.android.gallery3d.data.HeaderMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.UnifiedClusterAlbumSet;
import com.android.gallery3d.ui.SynchronizedHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.ReentrantLock;

public class UnifiedAlbumDataLoader implements BaseAlbumDataLoader {
    private static final String TAG = "UnifiedAlbumDataLoader";
    /*
     * This holds data that is fetched from mSource. The MediaItem can be
     * fetched using get(int index). (The MediaItem can be null if it is still
     * not loaded.). Set a range using setActiveWindow(), which moves the
     * content window when needed. These two ranges define how this data
     * buffer is used.
     */
    private static final int MIN_LOAD_COUNT = 32;
    /**
     * Upper bound on items fetched from the source per batch; GetUpdateInfo caps reloadCount with
     * it.
     */
    private static final int MAX_LOAD_COUNT = 64;
    /**
     * Slot count of the ring buffers: item index i lives in slot i % 1000, so the content window
     * can never be wider than this.
     */
    private static final int DATA_CACHE_SIZE = 1000;

    /**
     * Basic info for the whole set, swapped in by publishMediaItems under basicMediaLock and read
     * through getMediaBasicInfo; the first load may hold only the first 300 entries.
     */
    private ArrayList<BasicMediaInfo> mAllMediaItems;
    private ArrayList<HeaderMediaItem> mHeaderMediaItems;
    //First time load listener
    private FirstTimeLoadListener mFirstTimeLoadListener;
    /**
     * Set when the first-time-load start was reported, so the matching finish is reported once.
     */
    private boolean mFirstTimeLoadStarted;

    private final MediaSet mSource;
    private final MediaItem[] mData;
    /**
     * Per-slot data version of the cached item; UpdateContent skips an item whose version already
     * matches, so onContentChanged fires only for real changes.
     */
    private final long[] mItemVersion;
    /**
     * Per-slot source version the slot was last filled for; -1 marks a slot to reload, and
     * GetUpdateInfo compares these against the reloaded version.
     */
    private final long[] mSetVersion;
    /**
     * Set on the main thread when a new source version arrives, and read by the worker after
     * UpdateContent, which then republishes basic info and headers.
     */
    private boolean contentChanged = false;
    /**
     * Cap on how many basic-info entries the first load reads.
     */
    private final int MIN_ORIENTATION_COUNT = 300;

    // headerMediaItems
    private final MediaItem[] mHeaderData;
    private final long[] mHeaderItemVersion;

    /**
     * Content window [mContentStart, mContentEnd) holds the indexes kept in the ring buffer; the
     * active window [mActiveStart, mActiveEnd) lies inside it and is what listeners hear about.
     */
    private int mContentStart = 0;
    private int mContentEnd = 0;
    private int mActiveStart = 0;
    private int mActiveEnd = 0;

    /**
     * Source version the cache was last updated to; -1 before the first update, so the first real
     * version counts as a change.
     */
    private long mSourceVersion = -1;
    private int mSize = 0;

    private ReloadTask mReloadTask;

    private DataListener mDataListener;
    private LoadingListener mLoadingListener;

    private MySourceListener mSourceListener = new MySourceListener();
    //orientation related
    private boolean mNeedOrientationReload = true;

    private final Handler mMainHandler;

    // This is the version which can't be loaded successfully
    private long mFailedVersion = -1;

    public UnifiedAlbumDataLoader(AbstractGalleryActivity context, MediaSet mediaSet) {
        mSource = mediaSet;

        mData = new MediaItem[DATA_CACHE_SIZE];
        mItemVersion = new long[DATA_CACHE_SIZE];
        mSetVersion = new long[DATA_CACHE_SIZE];
        Arrays.fill(mItemVersion, -1L);
        Arrays.fill(mSetVersion, -1L);

        // Main-thread handler that relays loading start and finish to the listeners and runs the
        // tasks posted by executeAndWait.
        mMainHandler = new SynchronizedHandler(context.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                boolean loadingFailed;
                switch (message.what) {
                case MSG_LOAD_START: {
                    if (mLoadingListener != null)
                        mLoadingListener.onLoadingStarted();
                    // The first-time-load start is reported only if the source is still loading
                    // when the worker begins.
                    if (mFirstTimeLoadListener != null && mSource.isLoading()) {
                        mFirstTimeLoadListener.onFirstTimeLoadStarted();
                        mFirstTimeLoadStarted = true;
                    }
                    break;
                }
                case MSG_LOAD_FINISH: {
                    if (mLoadingListener != null) {
                        // A version whose batch came back empty counts as a failed load;
                        // UpdateContent clears it on the next update.
                        loadingFailed = (mFailedVersion != -1L);
                        mLoadingListener.onLoadingFinished(loadingFailed);
                        // Reported only after a reported start and once the source has stopped
                        // loading, and only while a loading listener is set.
                        if (mFirstTimeLoadListener != null && mFirstTimeLoadStarted
                                && !mSource.isLoading()) {
                            mFirstTimeLoadListener.onFirstTimeLoadFinished(false);
                            mFirstTimeLoadStarted = false;
                        }
                    }
                    break;
                }
                case MSG_RUN_OBJECT: {
                    ((Runnable) message.obj).run();
                    break;
                }
                }
            }
        };

        mHeaderData = new MediaItem[DATA_CACHE_SIZE];
        mHeaderItemVersion = new long[DATA_CACHE_SIZE];
        Arrays.fill(mHeaderItemVersion, -1L);
    }

    @Override
    public void resume() {
        // The listener is added first, so dirty notifications reach the new task; pause must
        // follow resume, since it dereferences the task that resume creates.
        mSource.addContentListener(mSourceListener);
        mReloadTask = new ReloadTask();
        mReloadTask.start();
    }

    @Override
    public void pause() {
        mReloadTask.terminate();
        mReloadTask = null;
        mSource.removeContentListener(mSourceListener);
    }

    @Override
    public MediaItem get(int index) {
        // Outside the active window the item is fetched synchronously from the source, one at a
        // time; inside it, the cached slot is returned and may be null until loaded.
        if (!isActive(index)) {
            ArrayList<MediaItem> list = mSource.getMediaItem(index, 1);
            return (list != null && list.size() > 0 ? list.get(0) : null);
        }
        MediaItem item = mData[index % mData.length];
        return item != null ? item : null;
    }

    public MediaItem getHeaderItem(int index) {
        return (index >= 0 && mHeaderMediaItems != null && index < mHeaderMediaItems.size()) ?
                mHeaderMediaItems.get(index) : null;
    }

    public int getHeaderMappedIndex(int itemIndex) {
        // Throws ClassCastException unless the source is a UnifiedClusterAlbumSet.
        return ((UnifiedClusterAlbumSet) mSource).getHeaderMappedIndex(itemIndex);
    }

    public int getHeaderSize() {
        return ((UnifiedClusterAlbumSet) mSource).getSubMediaSetCount();
    }

    @Override
    public ArrayList<BasicMediaInfo> getMediaBasicInfo(int start, int count) {
        ArrayList<BasicMediaInfo> arrayList = null;
        // tryLock does not wait, so while publishMediaItems holds the lock this returns null
        // rather than blocking.
        if (basicMediaLock.tryLock()) {
            try {
                arrayList = mAllMediaItems;
            } finally {
                basicMediaLock.unlock();
            }
        }
        return arrayList;
    }

    public ArrayList<BasicMediaInfo> getAllMediaBasicInfo() {
        return getMediaBasicInfo(0, 0);
    }

    @Override
    public int getActiveStart() {
        return mActiveStart;
    }

    @Override
    public boolean isActive(int index) {
        return index >= mActiveStart && index < mActiveEnd;
    }

    @Override
    public int size() {
        return mSize;
    }

    /**
     * Returns the size of the subset data without any headers ( it is like
     * discounting headerCount to get actual number of mediaItems that can be
     * displayed )
     */
    public int withoutHeaderSize() {
        return size() - getHeaderSize();
    }

    @Override
    public int findItem(Path id) {
        // Searches only the content window and compares paths by reference; returns -1 for items
        // outside it.
        for (int i = mContentStart; i < mContentEnd; ++i) {
            MediaItem item = (mData[i % DATA_CACHE_SIZE] == null) ? null
                    : mData[i % DATA_CACHE_SIZE];
            if (item != null && id == item.getPath()) {
                return i;
            }
        }
        return -1;
    }

    private void clearSlot(int slotIndex) {
        mData[slotIndex] = null;
        mItemVersion[slotIndex] = -1L;
        mSetVersion[slotIndex] = -1L;
    }

    /**
     * Frees the slots that leave the window and wakes the worker to fill the new ones. Example
     * with old 1000..2000 and new 1500..2500: slots for 1000..1499 are cleared, and the upper loop
     * does nothing because 2500 exceeds the old end.
     */
    private void setContentWindow(int contentStart, int contentEnd) {
        if (contentStart == mContentStart && contentEnd == mContentEnd)
            return;
        int length = mData.length;
        int oldStart = mContentStart;
        int oldEnd = mContentEnd;
        // If the new range don't overlap the old one, just free the old data
        // Otherwise, free the data which are not used by the new range.
        synchronized (this) {
            mContentStart = contentStart;
            mContentEnd = contentEnd;
        }
        // Disjoint ranges: every old slot is cleared.
        if (contentStart >= oldEnd || oldStart >= contentEnd) {
            for (int i = oldStart, n = oldEnd; i < n; ++i) {
                clearSlot(i % length);
            }
        } else {
            for (int i = oldStart; i < contentStart; ++i) {
                clearSlot(i % length);
            }
            for (int i = contentEnd, n = oldEnd; i < n; ++i) {
                clearSlot(i % length);
            }
        }
        // Null while paused; the next resume starts a dirty task that reloads anyway.
        if (mReloadTask != null)
            mReloadTask.notifyDirty();
    }

    @Override
    public void setActiveWindow(int start, int end) {
        if (start == mActiveStart && end == mActiveEnd)
            return;

        // The active range must fit in the ring buffer and within the current size.
        Utils.assertTrue(start <= end && end - start <= mData.length && end <= mSize);

        int length = mData.length;
        mActiveStart = start;
        mActiveEnd = end;

        // If the active window is empty, just return.
        if (start == end)
            return;

        // Calculate the content window.
        int contentStart = Utils.clamp((start + end) / 2 - length / 2, 0, Math.max(0, mSize
                - length));
        // The content window is centered on the active window and clamped to [0, mSize]. Example
        // with mSize 5000 and active 2000..2040: 2020 - 500 = 1520, so content is 1520..2520
        // (slots 520..999, then 0..519). With mSize 300 the upper clamp is 0 and content is
        // 0..300.
        int contentEnd = Math.min(contentStart + length, mSize);

        // The content window moves only if the active range escapes it or its ideal start has
        // drifted more than 32 items, so small scrolls don't clear and refetch slots.
        if (mContentStart > start || mContentEnd < end
                || Math.abs(contentStart - mContentStart) > MIN_LOAD_COUNT) {
            setContentWindow(contentStart, contentEnd);
        }
    }

    @Override
    public void setDataListener(DataListener listener) {
        mDataListener = listener;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setFirstTimeLoadListener(FirstTimeLoadListener listener) {
        mFirstTimeLoadListener = listener;
    }

    private static final int MSG_LOAD_START = 1;
    private static final int MSG_LOAD_FINISH = 2;
    private static final int MSG_RUN_OBJECT = 3;

    private class MySourceListener implements ContentListener {
        @Override
        public void onContentDirty() {
            if (mReloadTask != null)
                mReloadTask.notifyDirty();
        }
    }

    /**
     * Posts the callable to the main handler and blocks the calling worker until it has run there,
     * so main-thread state is read and written only on that thread. An interrupt yields null,
     * which the worker treats as a finished update; an exception from the callable is rethrown
     * unchecked.
     */
    private <T> T executeAndWait(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<T>(callable);
        mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_RUN_OBJECT, task));
        try {
            return task.get();
        } catch (InterruptedException e) {
            return null;
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    // Runs in a worker thread and keeps reloading contents while the source
    // is dirty, until it is terminated.
    private class ReloadTask extends Thread {
        /**
         * Volatile because pause and the source listener set these from other threads; mDirty
         * starts true so the first pass loads.
         */
        private volatile boolean mActive = true;
        private volatile boolean mDirty = true;
        /**
         * Touched only by the worker thread.
         */
        private boolean mIsLoading = false;

        /**
         * Posts a message only on a transition, so listeners see one start and one finish per
         * loading burst.
         */
        private void updateLoading(boolean loading) {
            if (mIsLoading == loading)
                return;
            mIsLoading = loading;
            mMainHandler.sendEmptyMessage(loading ? MSG_LOAD_START : MSG_LOAD_FINISH);
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            boolean updateComplete = false;
            // On each pass the worker sleeps if nothing is dirty and the last pass finished;
            // otherwise it reloads the source and fetches the next stale batch.
            while (mActive) {
                synchronized (this) {
                    if (mActive && !mDirty && updateComplete) {
                        updateLoading(false);
                        if (mFailedVersion != -1L) {
                            Log.d(TAG, "reload pause");
                        }
                        // Woken by notifyDirty or terminate, both of which notify on this task's
                        // monitor.
                        Utils.waitWithoutInterrupt(this);
                        if (mActive && mFailedVersion != -1L) {
                            Log.d(TAG, "reload resume");
                        }
                        continue;
                    }
                    // Cleared before reloading, so a notification arriving during the reload
                    // triggers another pass.
                    mDirty = false;
                }
                updateLoading(true);
                long version = mSource.reload();
                UpdateInfo info = executeAndWait(new GetUpdateInfo(version));
                // A null info means every content slot matches this version, this version already
                // failed, or the wait was interrupted.
                updateComplete = (info == null);
                if (updateComplete) {
                    // If the first load capped basic info at 300 entries, the full list is
                    // published once the cache has caught up.
                    if (mNeedOrientationReload) {
                        int countInfo = mSource.getMediaItemCount();
                        publishMediaItems(mSource.getMediaBasicInfo(0, countInfo), null);
                        mNeedOrientationReload = false;
                    }
                    continue;
                }

                // The source changed after GetUpdateInfo captured its values, so the size is taken
                // fresh from the source.
                if (info.version != version) {
                    info.size = mSource.getMediaItemCount();
                    info.version = version;
                }

                if (info.reloadCount > 0)
                    info.items = mSource.getMediaItem(info.reloadStart,
                            info.reloadCount);

                // The first pass reads at most 300 basic-info entries. For a set of 120 items it
                // reads 120, and no later full reload is needed.
                int mediaCount = MIN_ORIENTATION_COUNT;
                if (mAllMediaItems == null) {
                    int count = mSource.getMediaItemCount();
                    if (count > MIN_ORIENTATION_COUNT)
                        mediaCount = MIN_ORIENTATION_COUNT;
                    else
                        mediaCount = count;
                    if (count <= MIN_ORIENTATION_COUNT)
                        mNeedOrientationReload = false;
                    mAllMediaItems = mSource.getMediaBasicInfo(0, mediaCount);
                }

                // Stores the batch on the main thread; this may set contentChanged.
                executeAndWait(new UpdateContent(info));

                // A new source version republishes the full basic info together with the headers.
                if (contentChanged) {
                    contentChanged = false;
                    int countInfo = mSource.getMediaItemCount();
                    publishMediaItems(mSource.getMediaBasicInfo(0, countInfo),
                            ((UnifiedClusterAlbumSet) mSource).getHeaderMediaItems());
                }
            }
            // Posts a finish if the task is terminated mid-load.
            updateLoading(false);
        }

        /**
         * Called from the main thread and from the source listener; wakes the worker if it is
         * waiting.
         */
        public synchronized void notifyDirty() {
            mDirty = true;
            notifyAll();
        }

        public synchronized void terminate() {
            mActive = false;
            notifyAll();
        }
    }

    // Runs in main thread.
    /**
     * Hands lists the worker read to the main thread, under the lock the readers take, and tells
     * the listener. Null header items leave the headers as they are.
     */
    private void publishMediaItems(final ArrayList<BasicMediaInfo> allItems,
            final ArrayList<HeaderMediaItem> headerItems) {
        // Runs through executeAndWait, so the worker blocks until the listener has been told.
        executeAndWait(new Callable<Void>() {
            @Override
            public Void call() {
                basicMediaLock.lock();
                try {
                    mAllMediaItems = allItems;
                } finally {
                    basicMediaLock.unlock();
                }
                if (headerItems != null) mHeaderMediaItems = headerItems;
                if (mDataListener != null)
                    mDataListener.onContentUpdated();
                return null;
            }
        });
    }

    private class UpdateContent implements Callable<Void> {
        private UpdateInfo mUpdateInfo;

        public UpdateContent(UpdateInfo updateInfo) {
            mUpdateInfo = updateInfo;
        }

        @Override
        public Void call() throws Exception {
            UpdateInfo update = mUpdateInfo;

            // A version change is flagged so the worker republishes basic info after this returns.
            if (mSourceVersion != update.version) {
                contentChanged = true;
            }
            mSourceVersion = update.version;
            // On a size change the windows are trimmed so that no index reaches past the new end.
            if (mSize != update.size) {
                mSize = update.size;
                if (mDataListener != null)
                    mDataListener.onSizeChanged(mSize);
                if (mContentEnd > mSize)
                    mContentEnd = mSize;
                if (mActiveEnd > mSize)
                    mActiveEnd = mSize;
            }
            ArrayList<MediaItem> items = update.items;
            // Reset on every update and set again only when a requested batch returned nothing.
            // GetUpdateInfo then returns null for that version, so the worker stops retrying it.
            mFailedVersion = -1L;
            if (items == null || items.isEmpty()) {
                if (update.reloadCount > 0) {
                    mFailedVersion = update.version;
                    Log.d(TAG, "loading failed: " + mFailedVersion);
                }
                return null;
            }

            // Update the data window
            int start = Math.max(update.reloadStart, mContentStart);
            // Only the part of the batch still inside the content window is stored, since the
            // window may have moved while the worker fetched. Example: batch 1500..1563 with
            // window 1520..2520 stores 1520..1563.
            int end = Math.min(update.reloadStart + items.size(), mContentEnd);
            for (int i = start; i < end; ++i) {
                int index = i % DATA_CACHE_SIZE;
                // The set version is recorded even for null items, so the slot is not requested
                // again for this version.
                mSetVersion[index] = update.version;
                MediaItem item = items.get(i - update.reloadStart);
                if (item == null)
                    continue;
                long itemVersion = item.getDataVersion();
                if (mItemVersion[index] == itemVersion)
                    continue;
                mItemVersion[index] = itemVersion;
                mData[index] = item;
                // Only indexes inside the active window are announced.
                if (mDataListener != null && i >= mActiveStart && i < mActiveEnd)
                    mDataListener.onContentChanged(i);
            }

            return null;
        }
    }

    // Runs in main thread.
    private class GetUpdateInfo implements Callable<UpdateInfo> {
        private final long mVersion;

        public GetUpdateInfo(long version) {
            mVersion = version;
        }

        @Override
        public UpdateInfo call() throws Exception {
            // A version that already failed yields no work until a reload returns another version.
            if (mFailedVersion == mVersion)
                return null;
            UpdateInfo info = new UpdateInfo();
            long version = mVersion;
            info.version = mSourceVersion;
            info.size = mSize;
            long[] setVersion = mSetVersion;
            int start = mContentStart;
            int end = mContentEnd;

            // Finds the first slot in the content window not filled for this version and requests
            // up to 64 items from there. A fully stale window 1520..2520 gives reloadStart 1520
            // and count 64; a stale slot at 2500 gives count 20.
            for (int i = start; i < end; ++i) {
                int index = i % DATA_CACHE_SIZE;
                if (setVersion[index] != version) {
                    info.reloadStart = i;
                    info.reloadCount = Math.min(MAX_LOAD_COUNT, end - i);
                    return info;
                }
            }
            // With all slots current, a still-different source version returns info with
            // reloadCount 0, so UpdateContent records the new version and size.
            return mSourceVersion == version ? null : info;
        }
    }

    /**
     * Carries the worker's request and results between the main thread and the worker.
     */
    private static class UpdateInfo {
        public long version;
        public int size;
        public int reloadStart;
        public int reloadCount;

        public ArrayList<MediaItem> items;
    }

    /**
     * For each cached item in the content window, checks that basic info exists at the same index
     * and that a header entry there matches a header item; assumes mAllMediaItems is non-null and
     * covers the window.
     */
    public void debugVerifyBasicMediaInRange() {
        for (int i = mContentStart; i < mContentEnd; ++i) {
            MediaItem mediaItem = (mData[i % DATA_CACHE_SIZE] == null) ? null
                    : mData[i % DATA_CACHE_SIZE];
            if (mediaItem != null) {
                BasicMediaInfo basicMediaInfo = mAllMediaItems.get(i);
                if (basicMediaInfo == null) {
                    Log.e(TAG, ": MEDIA_SLOT: ERROR: Null BasicInfo :index = " + i);
                    Utils.assertTrue(false);
                }
                if ((basicMediaInfo.mMediaType == HeaderMediaItem.MEDIA_TYPE_HEADER) &&
                        (mediaItem.getMediaType() != HeaderMediaItem.MEDIA_TYPE_HEADER)) {
                    Log.e(TAG, ": MEDIA_SLOT: ERROR: dataloader range mismatch: index " + i);
                    Utils.assertTrue(false);
                }
            }

        }
    }

    /**
     * Guards the swap of mAllMediaItems against readers in getMediaBasicInfo.
     */
    private ReentrantLock basicMediaLock = new ReentrantLock();
}
