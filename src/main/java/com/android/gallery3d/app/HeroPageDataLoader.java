/*
 * Keeps up to MAX_ITEMS leading items of a MediaSet for the hero strip. resume registers a content
 * listener and starts a ReloadTask thread; each change report marks the task dirty, and the task
 * reloads the set off the main thread. When the set's data version has moved, the task posts the
 * size and items through a SynchronizedHandler, whose update compares them with mData and reports
 * size and slot changes to the DataListener. pause must follow a resume: it stops the thread and
 * unregisters the listener.
 */
package com.android.gallery3d.app;

import android.os.Message;
import android.os.Process;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.ContentListener;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.ui.SynchronizedHandler;

import java.util.ArrayList;

/**
 * Loads the first items of a media set for the hero strip. A worker reloads the set whenever it
 * reports a change and hands the items to the main thread, which tells the listener.
 */
public class HeroPageDataLoader {
    private static final int MAX_ITEMS = 10;
    private static final int MSG_UPDATE = 1;

    public interface DataListener {
        public void onSizeChanged(int size);
        public void onContentChanged(int index);
    }

    private final MediaSet mSource;
    /**
     * Has a fixed length of MAX_ITEMS; only the first mSize slots are read.
     */
    private final MediaItem[] mData = new MediaItem[MAX_ITEMS];
    private final SynchronizedHandler mHandler;
    private final ContentListener mSourceListener = new ContentListener() {
        @Override
        public void onContentDirty() {
            // Reads the field once, because pause can set it to null between the check and the
            // call; a null task means the loader is paused, and the change is dropped.
            ReloadTask task = mReloadTask;
            if (task != null) task.notifyDirty();
        }
    };
    private DataListener mDataListener;
    private ReloadTask mReloadTask;
    private int mSize = 0;

    public HeroPageDataLoader(AbstractGalleryActivity activity, MediaSet mediaSet) {
        mSource = mediaSet;
        mHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                Utils.assertTrue(message.what == MSG_UPDATE);
                // The cast is unchecked; the only MSG_UPDATE sender is ReloadTask, whose obj is
                // the item list.
                update(message.arg1, (ArrayList<MediaItem>) message.obj);
            }
        };
    }

    public void setDataListener(DataListener listener) {
        mDataListener = listener;
    }

    public MediaSet getMediaSet() {
        return mSource;
    }

    public int size() {
        return mSize;
    }

    public MediaItem get(int index) {
        // An out-of-range index returns null rather than throwing.
        return index >= 0 && index < mSize ? mData[index] : null;
    }

    public void resume() {
        mSource.addContentListener(mSourceListener);
        mReloadTask = new ReloadTask();
        mReloadTask.start();
    }

    public void pause() {
        // Calling pause with no resume before it throws NullPointerException here, because
        // mReloadTask is still null.
        mReloadTask.terminate();
        mReloadTask = null;
        mSource.removeContentListener(mSourceListener);
    }

    private void update(int size, ArrayList<MediaItem> items) {
        // Size is reported before content, so the listener has resized when the slot changes
        // arrive. For example, going from 3 to 2 reports onSizeChanged(2) and then compares slots
        // 0 and 1 only; slot 2 keeps its old reference, but get(2) now returns null.
        if (size != mSize) {
            mSize = size;
            if (mDataListener != null) mDataListener.onSizeChanged(size);
        }
        for (int i = 0; i < mSize; i++) {
            // Items are compared by reference; when the list is shorter than size, the missing
            // slots become null.
            MediaItem item = i < items.size() ? items.get(i) : null;
            if (item == mData[i]) continue;
            mData[i] = item;
            if (mDataListener != null) mDataListener.onContentChanged(i);
        }
    }

    private class ReloadTask extends Thread {
        private volatile boolean mActive = true;
        /**
         * Starts dirty, so the first pass of run loads without waiting for a change report.
         */
        private boolean mDirty = true;

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            long version = MediaSet.INVALID_DATA_VERSION;
            while (mActive) {
                // Waits on the task's own monitor; notifyDirty and terminate both call notifyAll,
                // and the continue re-checks mActive, so terminate ends the loop.
                synchronized (this) {
                    if (!mDirty) {
                        Utils.waitWithoutInterrupt(this);
                        continue;
                    }
                    mDirty = false;
                }
                long newVersion = mSource.reload();
                // An unchanged version posts nothing. version starts at INVALID_DATA_VERSION, so
                // the first reload that returns another version posts.
                if (newVersion == version) continue;
                version = newVersion;
                // A set of 25 items gives size 10 and asks for items 0 to 9; a set of 4 gives size
                // 4.
                int size = Math.min(MAX_ITEMS, mSource.getMediaItemCount());
                ArrayList<MediaItem> items = mSource.getMediaItem(0, size);
                mHandler.obtainMessage(MSG_UPDATE, size, 0, items).sendToTarget();
            }
        }

        synchronized void notifyDirty() {
            mDirty = true;
            notifyAll();
        }

        synchronized void terminate() {
            mActive = false;
            notifyAll();
        }
    }
}
