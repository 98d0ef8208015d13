/*
 * Keeps a bounded, scrollable time-line view of a media set, capped at a configured number of
 * items plus an optional trailing "more" card that summarises what is left out. A background
 * ReloadTask reloads the source and then asks the main handler, through executeAndWait and
 * GetUpdateInfo, which positions are stale. It fetches those items off the main thread and applies
 * them on the main thread with UpdateContent, which fills a circular slot cache and notifies the
 * DataListener. The UI drives which positions are cached through setActiveWindow. resume starts
 * the thread and pause stops it, and window, version and size fields are shared across both
 * threads.
 */
package com.android.gallery3d.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.BasicMediaInfo;
import com.android.gallery3d.data.ContentListener;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.MoreCardItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.LabelLoader;
import com.android.gallery3d.ui.MoreCardMaker;
import com.android.gallery3d.ui.SynchronizedHandler;
import com.motorola.MotGallery2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Serves items from circular arrays indexed by position modulo MAX_LOAD_LIMIT, so a position and
 * the slot it occupies differ once the content window moves past the capacity.
 */
public class TimeLineTitleDataLoader implements BaseAlbumDataLoader {
    private static final String TAG = "TimeLineDataAdapter";

    // Marks a slot or source version that has not been loaded yet.
    private static final long INVALID_DATA_VERSION = -1L;
    /**
     * Compared with MediaItem.getMediaType() in getVideoMediaItemCount to count the videos in a
     * fetched batch.
     */
    private static final int MEDIA_TYPE_VIDEO = 4;

    /**
     * Summary of the source: totals, title and location are refreshed when the source version
     * changes, and the "more" counts are refreshed each time a batch is fetched;
     * getMediaSourceInfo hands out this one shared instance.
     */
    public static class MediaSourceInfo {
        public int mTotalPhotoCount;
        public int mTotalVideoCount;
        public int mMorePhotoCount;
        public int mMoreVideoCount;
        public String mLocation;
        public String mTitle;
    };
    private MediaSourceInfo mMediaSourceInfo;

    /**
     * Wakes the running reload thread, or starts one if none exists, so a source change always
     * leads to a reload pass.
     */
    private class MySourceListener implements ContentListener {
        @Override
        public void onContentDirty() {
            ReloadTask task = mReloadTask;
            if (task != null) task.notifyDirty();
            else startNewReloadTaskThread();
        }
    }

    /**
     * setActiveWindow recentres the content window only when the new centred start drifts more
     * than this many positions, unless the active range has already left the window.
     */
    private static final int MIN_LOAD_COUNT = 32;
    private static final int MAX_LOAD_COUNT = 64;

    private static final int MSG_LOAD_START = 1;
    private static final int MSG_LOAD_FINISH = 2;
    private static final int MSG_RUN_OBJECT = 3;

    private final int MORE_CARD_COUNT_CONST = 1;

    /**
     * Capacity of the slot arrays: the configured time-line maximum plus one, so a larger source
     * shows the configured number of items followed by the more card in the extra slot.
     */
    private int MAX_LOAD_LIMIT;

    /**
     * Lightweight info for every displayed position, built lazily, with a trailing more-card entry
     * whenever mShowMoreCard is set.
     */
    private ArrayList<BasicMediaInfo> mAllMediaItems;

    private final MediaSet mSource;
    /**
     * mData, mItemVersion and mSetVersion share slot indexes; mItemVersion holds the stored item's
     * data version and mSetVersion the source version the slot was filled under, both
     * INVALID_DATA_VERSION for an empty slot.
     */
    private final MediaItem mData[];
    private final long mItemVersion[];
    private final long mSetVersion[];

    private DataListener mDataListener;

    /**
     * Set on the main thread by UpdateContent when a new source version replaces an earlier one;
     * the reload thread then rebuilds mAllMediaItems and resets it.
     */
    private boolean mContentChanged = false;
    private boolean mShowMoreCard = true;
    /**
     * 1 while the more card is shown, else 0; subtracted wherever a count must exclude the card.
     */
    private int moreCardCountDelta;
    private boolean mSizeChanged = false;
    private boolean mVersionChanged = false;

    /**
     * Active window is the range of positions the UI shows; get and onContentChanged only treat
     * positions inside it as cached.
     */
    private int mActiveStart = 0;
    private int mActiveEnd = 0;

    /**
     * Content window is the range of positions kept in the slot arrays; setActiveWindow keeps the
     * active window inside it.
     */
    private int mContentStart = 0;
    private int mContentEnd = 0;

    /**
     * Last source version applied on the main thread; GetUpdateInfo compares it with the freshly
     * reloaded version.
     */
    private long mSourceVersion = INVALID_DATA_VERSION;
    private int mSourceSize = 0;
    /**
     * Number of displayed positions, including the more card when shown; never exceeds
     * MAX_LOAD_LIMIT.
     */
    private int mDisplaySize = 0;

    private Object mUpdateLock = new Object();

    private MySourceListener mSourceListener = new MySourceListener();

    private final AbstractGalleryActivity mActivity;
    private final Handler mMainHandler;

    private LoadingListener mLoadingListener;
    private ReloadTask mReloadTask;
    /**
     * Source version whose fetch returned no items; GetUpdateInfo returns null for that version so
     * the thread stops retrying until the source changes.
     */
    private long mFailedVersion = INVALID_DATA_VERSION;
    /**
     * resume increments and pause decrements; values outside zero and one only log a warning.
     */
    private int mPRCount=0; // pause-resume count
    private final MoreCardMaker mMoreCardMaker;

    /**
     * Sizes the slot arrays once from the resource value; they never grow, so every later window
     * and size calculation is bounded by MAX_LOAD_LIMIT.
     */
    public TimeLineTitleDataLoader(AbstractGalleryActivity context, MediaSet mediaSet,
                                   LabelLoader.LabelSpec labelSpec) {
        mSource = mediaSet;
        MAX_LOAD_LIMIT = context.getResources().getInteger(R.integer.time_line_max_item);
        MAX_LOAD_LIMIT=MAX_LOAD_LIMIT+1;
        mData = new MediaItem[MAX_LOAD_LIMIT];
        mItemVersion = new long[MAX_LOAD_LIMIT];
        mSetVersion = new long[MAX_LOAD_LIMIT];
        Arrays.fill(mItemVersion, INVALID_DATA_VERSION);
        Arrays.fill(mSetVersion, INVALID_DATA_VERSION);
        mMoreCardMaker = new MoreCardMaker(context.getAndroidContext(), labelSpec);
        mMediaSourceInfo = new MediaSourceInfo();

        mActivity = context;
        // Handler built over the activity's GL root; besides loading start and finish, it runs
        // Runnables posted by executeAndWait.
        mMainHandler = new SynchronizedHandler(mActivity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                case MSG_LOAD_START: {
                    if (mLoadingListener != null) {
                        mLoadingListener.onLoadingStarted();
                    }
                    break;
                }
                case MSG_LOAD_FINISH: {
                    if (mLoadingListener != null) {
                        // UpdateContent sets mFailedVersion before the reload thread posts this
                        // message, so the reported result matches the last pass.
                        boolean loadingFailed = (mFailedVersion != INVALID_DATA_VERSION);
                        mLoadingListener.onLoadingFinished(loadingFailed);
                    }
                    break;
                }
                case MSG_RUN_OBJECT:
                    ((Runnable) message.obj).run();
                    break;
                }
            }
        };
    }
    
    /**
     * Starts a reload thread only if none exists; its first pass always loads because mDirty
     * starts true.
     */
    public void resume() {
         mPRCount++;
         if (mPRCount > 1) {
            Log.w(TAG, "resume called >2 in succession");
         }
        startNewReloadTaskThread();
    }

    /**
     * Terminates and drops the thread; the next resume creates a fresh one.
     */
    public void pause() {
        mPRCount--;
        if (mPRCount < 0) {
            Log.w(TAG, "pause called >2 in succession");
        }
        stopReloadTaskThread();
    }

    /**
     * Positions in the active window come from their slot and can be null before loading finishes;
     * any other position is fetched from the source one item at a time.
     */
    public MediaItem get(int index) {
        if (!isActive(index)) {
            // Short-lived items are items outside the current active window.
            // Because they are not necessary anymore, we dynamically create
            // them to avoid using too much memory.
            return mSource.getMediaItem(index, 1).get(0);
        }
        MediaItem item = mData[index % mData.length];
        return item == null ? null : item;
    }

    /**
     * After the first call, the cached list is returned and start and count are ignored; the first
     * call queries count - 1 items from start and then appends a more-card entry when it is
     * enabled.
     */
    public ArrayList<BasicMediaInfo> getMediaBasicInfo(int start, int count) {
        if (mAllMediaItems == null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Log.w(TAG, "getMediaBasicInfo: avoid  DB call from UI thread");
            }
            mAllMediaItems = mSource.getMediaBasicInfo(start, count - 1);
            addMoreCardOrientation(mAllMediaItems);
        }
        return mAllMediaItems;
    }

    public int getActiveStart() {
        return mActiveStart;
    }

    public boolean isActive(int index) {
        return index >= mActiveStart && index < mActiveEnd;
    }

    public int size() {
        return mDisplaySize;
    }

    /**
     * Scans only the content window and compares paths by reference, so only the same Path
     * instance matches; returns -1 when none does.
     */
    public int findItem(Path id) {
        for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
            MediaItem item = mData[i % MAX_LOAD_LIMIT];
            if (item != null && id == (item.getPath())) {
                return i;
            }
        }
        return -1;
    }

    private void clearSlot(int slotIndex) {
        mData[slotIndex] = null;
        mItemVersion[slotIndex] = INVALID_DATA_VERSION;
        mSetVersion[slotIndex] = INVALID_DATA_VERSION;
    }

    /**
     * Example: the old window [0,40) and the new window [10,50) overlap, so positions 0..9 are
     * cleared and 10..39 keep their slots. Disjoint windows clear the whole old range instead.
     */
    private void setContentWindow(int contentStart, int contentEnd) {
        if (contentStart == mContentStart && contentEnd == mContentEnd) return;

        // Data in the overlap of the old and new ranges is reused; the rest
        // of the old range is cleared. To do this, we clear
        // [oldStart, newStart) and [newEnd, oldEnd).
        int oldStart = mContentStart;
        int oldEnd = mContentEnd;
        // Window bounds are written under the loader's monitor, the same one that guards thread
        // start and stop.
        synchronized(this) {
            mContentStart = contentStart;
            mContentEnd = contentEnd;
        }
        long version[] = mItemVersion;
        long setVersion[] = mSetVersion;
        if (contentStart >= oldEnd || oldStart >= contentEnd) {
            for (int i = oldStart, n = oldEnd; i < n; ++i) {
                clearSlot(i % MAX_LOAD_LIMIT);
            }
        } else {
            for (int i = oldStart; i < contentStart; ++i) {
                clearSlot(i % MAX_LOAD_LIMIT);
            }
            for (int i = contentEnd, n = oldEnd; i < n; ++i) {
                clearSlot(i % MAX_LOAD_LIMIT);
            }
        }

        // The reload thread must rescan so it fills the newly exposed positions.
        ReloadTask task = mReloadTask;
        if (task != null) task.notifyDirty();
            else startNewReloadTaskThread();
    }

    /**
     * Precondition checked by assert: the range is ordered, fits in the slot arrays and ends
     * within mDisplaySize.
     */
    public void setActiveWindow(int start, int end) {
        if (start == mActiveStart && end == mActiveEnd) return;

        Utils.assertTrue(start <= end && end - start <= mData.length && end <= mDisplaySize);

        int length = mData.length;
        mActiveStart = start;
        mActiveEnd = end;

        // If the active window is empty, we can skip the following.
        if (start == end) return;

        // Centres a capacity-sized cache on the active range. Example: capacity 21, active [30,40)
        // and display size 100 give a start of 35 - 10 = 25, which is clamped to [0,79], and an
        // end of 46.
        int cacheStart = (start + end) / 2 - length / 2;
        int cacheEnd;

        cacheStart = Utils.clamp(cacheStart, 0, Math.max(0, mDisplaySize - length));
        cacheEnd = Math.min(cacheStart + length, mDisplaySize);

        // Update to the new content window
        if (mContentStart > start || mContentEnd < end
                || Math.abs(cacheStart - mContentStart) > MIN_LOAD_COUNT) {
            // Moving only on an escape or a large drift avoids clearing and reloading slots on
            // small scrolls.
            setContentWindow(cacheStart, cacheEnd);
        }
    }

    public void setDataListener(DataListener listener) {
        mDataListener = listener;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /**
     * Blocks the calling background thread until the main handler has run the callable. It must
     * not be called from the handler's own thread, because get() would wait for a message that
     * thread cannot process. An interrupt returns null, and a thrown exception is rethrown
     * wrapped.
     */
    private <T> T executeAndWait(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<T>(callable);
        mMainHandler.sendMessage(
                mMainHandler.obtainMessage(MSG_RUN_OBJECT, task));
        try {
            return task.get();
        } catch (InterruptedException e) {
            return null;
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Acts only when the source count changes. Example with capacity 21: a source of 15 gives no
     * card and a display size of 15, while a source of 50 gives a card and a display size of
     * min(21, 21 + 1) = 21.
     */
    private void updateSize(UpdateInfo info, int prevDisplaySize) {
        synchronized (mUpdateLock) {
            if (info != null && mSourceSize != info.size) {
                // A more card is shown only when the source has more items than fit.
                if (info.size <= MAX_LOAD_LIMIT - 1) {
                    mShowMoreCard = false;
                    moreCardCountDelta = 0;
                } else {
                    mShowMoreCard = true;
                    moreCardCountDelta = 1;
                }
                mDisplaySize = Math.min(MAX_LOAD_LIMIT,(Math.min(info.size, MAX_LOAD_LIMIT) + moreCardCountDelta));
                mSizeChanged = true;
                mSourceSize = info.size;
            }
        }
    }

    /**
     * Loop: sleep while clean; otherwise reload the source, let the main thread report what is
     * stale, fetch it here, and apply it on the main thread. Source queries stay on this thread.
     */
    private class ReloadTask extends Thread {
        private volatile boolean mActive = true;
        /**
         * Starts true so the first pass loads without any notification.
         */
        private volatile boolean mDirty = true;
        private boolean mIsLoading = false;
        private int mPrevSize;

        public ReloadTask(String Name) {
            super(Name);
        }

        /**
         * Reports only for syncable sources and only on transitions, so start and finish messages
         * alternate.
         */
        private void updateLoading(boolean loading) {
            if (!mSource.isSyncable()) return;
            if (mIsLoading == loading) return;
            mIsLoading = loading;
            mMainHandler.sendEmptyMessage(loading ? MSG_LOAD_START : MSG_LOAD_FINISH);
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            boolean updateComplete = false;
            while (mActive) {
                synchronized (this) {


                    // Sleeps only when nothing is dirty and the last pass found nothing to load;
                    // notifyDirty or terminate wakes it.
                    if (mActive && !mDirty && updateComplete) {
                        updateLoading(false);
                        if (mFailedVersion != INVALID_DATA_VERSION){
                            Log.d(TAG, "reload pause");
                        }
                        Utils.waitWithoutInterrupt(this);
                        if (mActive && mFailedVersion != INVALID_DATA_VERSION){
                            Log.d(TAG, "reload resume");
                        }
                        continue;
                    }
                    // Clearing inside the monitor means a notifyDirty that arrives during the load
                    // below still triggers another pass.
                    mDirty = false;
                }
                updateLoading(true);

                // Captured before updateSize so the growth of the display can be measured below.
                mPrevSize = mDisplaySize;

                long version = mSource.reload();

                UpdateInfo info = executeAndWait(new GetUpdateInfo(version));

                // A null info means nothing is left to load; the thread then waits for the next
                // dirty notification.
                updateComplete = info == null;
                if (updateComplete) {
                    continue;
                }

                // info.version still holds the last applied version, so a difference means the
                // source changed; size and summary are then re-read here, off the main thread.
                if (info.version != version) {
                    info.size = mSource.getMediaItemCount();
                    info.version = version;

                    fillMediaSourceInfo(mSource);
                    mVersionChanged = true;
                }

                updateSize(info, mPrevSize);

                if (info.reloadCount > 0) {
                    int delta = mDisplaySize - mPrevSize;
                    // Adjusts the window-based count for growth and leaves room for the card.
                    // Example: capacity 21, source of 50 and content [0,21) with an unchanged size
                    // gives 21 + 0 - 1 = 20 real items, and the card becomes the 21st.
                    int reloadCount = info.reloadCount + delta - moreCardCountDelta;
                    if (reloadCount <= 0) {
                        Log.w(TAG, "Reload count < 0, This shouldn't happen");
                        // Stop reloading instead of looping without data.
                        break;
                    }
                    info.items = mSource.getMediaItem(info.reloadStart, reloadCount);
                    // The video count of this batch feeds the more-card photo and video counts.
                    updateMediaSourceInfo(mSource, getVideoMediaItemCount(info.items));

                    if (mShowMoreCard) {
                        info.items.add(getMoreCardItem());
                    }
                }

                boolean listMade = mAllMediaItems == null;
                if (listMade) {
                    // Requests only the real items; addMoreCardOrientation then appends the card
                    // entry.
                    mAllMediaItems = mSource.getMediaBasicInfo(0, mDisplaySize - moreCardCountDelta);
                    addMoreCardOrientation(mAllMediaItems);
                }

                // Slot writes and listener callbacks run on the main thread, after the fetch has
                // finished here.
                executeAndWait(new UpdateContent(info));

                if (mContentChanged) {
                    mContentChanged = false;
                    mAllMediaItems = mSource.getMediaBasicInfoFromList(info.items,
                        0, mDisplaySize - 1);
                    // A version change rebuilds the basic info from the batch just fetched before
                    // the listener is told.
                    mDataListener.onContentUpdated();
                } else if (listMade) {
                    // The first list is laid out once the main thread has the size it goes with.
                    mDataListener.onContentUpdated();
                }
                mPrevSize = mDisplaySize;
            }
            // On exit, the reference is cleared only if it still points here, since pause and
            // resume may already have installed a newer thread.
            updateLoading(false);
            synchronized (TimeLineTitleDataLoader.this) {
                if (mReloadTask == this) mReloadTask = null;
            }
        }

        public synchronized void notifyDirty() {
            mDirty = true;
            notifyAll();
        }

        public synchronized void terminate() {
            mActive = false;
            notifyAll();
        }
    }

    /**
     * Carries one pass's state between threads: version and size start as the main thread's
     * current values, reloadStart and reloadCount mark the first stale slot, and items is filled
     * by the reload thread.
     */
    private static class UpdateInfo {
        public long version;
        public int size;
        public int reloadStart;
        public ArrayList<MediaItem> items;
        public int reloadCount;
    }

    /**
     * Runs on the main thread so it reads the window and versions while UpdateContent cannot
     * change them.
     */
    private class GetUpdateInfo implements Callable<UpdateInfo> {
        private final long mVersion;

        public GetUpdateInfo(long version) {
            mVersion = version;
        }

        @Override
        public UpdateInfo call() throws Exception {
            // If there is an update before, and we get the notification that the update
            // is from the same source version, that means the source failed to refresh
            // the content. In this case, we do not want to retry because it will likely
            // to fail again. We will wait for the next notification.
            if (mFailedVersion == mVersion) {
                return null;
            }
            UpdateInfo info = new UpdateInfo();
            long version = mVersion;
            info.version = mSourceVersion;
            info.size = mSourceSize;

            long setVersion[] = mSetVersion;
            for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
                int index = i % MAX_LOAD_LIMIT;
                if (setVersion[index] != version) {
                    info.reloadStart = i;
                    // Fetches from the first stale position to the window end, capped at the slot
                    // capacity. Example: window [0,21) with position 5 stale gives a start of 5
                    // and a count of 16.
                    info.reloadCount = Math.min(MAX_LOAD_LIMIT, n - i);
                    return info;
                }
            }

            // If everything is loaded, return null to skip reloading.
            // Exception: if the previous reload had failed, we return the info
            // so that we will update mFailedVersion in the main thread.
            // We do this to avoid reloading repeatedly (that will cause
            // battery drain).
            if (mSourceVersion != mVersion) {
                return info;
            } else {
                return null;
            }
        }
    }

    /**
     * Applies a fetched batch on the main thread, and raises onSizeChanged when the size or
     * version changed.
     */
    private class UpdateContent implements Callable<Void> {
        private UpdateInfo mUpdateInfo;
        public UpdateContent(UpdateInfo info) {
            mUpdateInfo = info;
        }

        @Override
        public Void call() throws Exception {
            UpdateInfo info = mUpdateInfo;
            // The first version ever applied is not counted as a content change.
            if (mSourceVersion != INVALID_DATA_VERSION
                    && mSourceVersion != info.version) {
                mContentChanged = true;
            }
            mSourceVersion = info.version;
            if (mSizeChanged || mVersionChanged) {
                mSizeChanged = false;
                mVersionChanged = false;
                if (mDataListener != null){
                    mDataListener.onSizeChanged(mDisplaySize);
                }

                // Shrinks the windows so they never extend past the new display size.
                if (mContentEnd > mDisplaySize) {
                    mContentEnd = mDisplaySize;
                }
                if (mActiveEnd > mDisplaySize) {
                    mActiveEnd = mDisplaySize;
                }
            }
            ArrayList<MediaItem> items = info.items;

            // Cleared on every pass and set again only when items were requested but none came
            // back.
            mFailedVersion = INVALID_DATA_VERSION;
            if (items == null || items.isEmpty()) {
                if (info.reloadCount > 0) {
                    mFailedVersion = info.version;
                    Log.d(TAG, "loading failed: " + mFailedVersion);
                }
                return null;
            }

            // Writes only the part of the batch that is still in the current content window, which
            // may have moved during the fetch. Example: a batch starting at 10 with 20 items and a
            // window now at [15,40) writes positions 15..29.
            int start = Math.max(info.reloadStart, mContentStart);
            int end = Math.min(info.reloadStart + items.size(), mContentEnd);

            for (int i = start; i < end; ++i) {
                int index = i % MAX_LOAD_LIMIT;
                mSetVersion[index] = info.version;
                MediaItem updateItem = items.get(i - info.reloadStart);
                if (updateItem != null) {
                    long itemVersion = updateItem.getDataVersion();
                    // A slot is replaced only when the item's data version differs, and
                    // onContentChanged fires only for active positions.
                    if (mItemVersion[index] != itemVersion) {
                        mItemVersion[index] = itemVersion;
                        mData[index] = updateItem;
                        if (mDataListener != null && i >= mActiveStart && i < mActiveEnd) {
                            mDataListener.onContentChanged(i);
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Does nothing when a thread already exists, so repeated notifications never start a second
     * thread.
     */
    private synchronized void startNewReloadTaskThread() {
        if (mReloadTask == null) {
            mReloadTask = new ReloadTask("TimeLineTitleDataLoaderReloadTask");
            mReloadTask.start();
        }
    }

    private synchronized void stopReloadTaskThread() {
        if (mReloadTask != null) {
            mReloadTask.terminate();
            mReloadTask = null;
        }
    }

    public MediaSet getMediaSet() {
        return mSource;
    }

    public int getTotalCount() {
        return mSource.getTotalMediaItemCount();
    }

    /**
     * Builds a new card each time from the current more counts, so it reflects the latest batch.
     */
    public MoreCardItem getMoreCardItem() {
        MoreCardItem moreCardItem = new MoreCardItem();
        moreCardItem.setImageCount(mMediaSourceInfo.mMorePhotoCount);
        moreCardItem.setVideoCount(mMediaSourceInfo.mMoreVideoCount);
        moreCardItem.setMaker(mMoreCardMaker);
        return moreCardItem;
    }

    /**
     * Appends a placeholder entry, built with false, for the card position only when the card is
     * shown.
     */
    public ArrayList<BasicMediaInfo> addMoreCardOrientation(ArrayList<BasicMediaInfo> list) {
        if (mShowMoreCard) {
            BasicMediaInfo moreCardInfo = new BasicMediaInfo(Boolean.valueOf(false));
            list.add(moreCardInfo);
        }
        return list;
    }

    /**
     * Photos past the display are images plus visible videos minus the real displayed items.
     * Example: capacity 21, card shown, 100 images, 30 videos and 5 videos in the batch give 100 +
     * 5 - 21 + 1 = 85 more photos and 30 - 5 = 25 more videos.
     */
    private void updateMediaSourceInfo(MediaSet source, int visibleVidoeCount) {
        mMediaSourceInfo.mMorePhotoCount = Math.max(0, source.getImageItemCount() + visibleVidoeCount
                                                    - MAX_LOAD_LIMIT + moreCardCountDelta );
        mMediaSourceInfo.mMoreVideoCount = Math.max(0, source.getVideoItemCount()  - visibleVidoeCount);
    }

    // fill info that usually does not change
    private void fillMediaSourceInfo(MediaSet source) {
        // Called on the reload thread only when the source version changes.
        mMediaSourceInfo.mTotalPhotoCount = source.getImageItemCount();
        mMediaSourceInfo.mTotalVideoCount = source.getVideoItemCount();
        mMediaSourceInfo.mTitle = source.getName();
        mMediaSourceInfo.mLocation = source.getMediaLocation();
    }

    public int getVideoMediaItemCount(ArrayList<MediaItem> items) {
        int count = 0;
        for (MediaItem item:items) {
            // Null entries in the batch are skipped.
            if (item != null && item.getMediaType() == MEDIA_TYPE_VIDEO) {
                count++;
            }
        }
        return count;
    }

    public MediaSourceInfo getMediaSourceInfo() {
        return mMediaSourceInfo;
    }

    /**
     * Same routing as the source listener: wakes the running thread or starts one.
     */
    public void reloadMedia() {
        ReloadTask task = mReloadTask;
        if (task != null) {
            task.notifyDirty();
        } else {
            startNewReloadTaskThread();
        }
    }
}
