/*
 * Wraps one asynchronous bitmap load in a state machine. startLoad moves from init to requested
 * and submits the task, and cancelLoad goes back to init. recycle is final: later results are
 * dropped. The task's callback records loaded or error under the lock, then calls onLoadComplete
 * outside it. A callback from a task other than the stored one is ignored.
 */
package com.android.gallery3d.ui;

import android.graphics.Bitmap;

import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;

/**
 * Loads one bitmap through a task that a subclass submits, at most once until it fails or is
 * recycled; a recycled loader drops whatever its task still returns.
 */
public abstract class BitmapLoader implements FutureListener<Bitmap> {
    private static final int STATE_INIT = 0;
    private static final int STATE_REQUESTED = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_RECYCLED = 4;

    private int mState = STATE_INIT;
    private Future<Bitmap> mTask;
    private Bitmap mBitmap;

    @Override
    public void onFutureDone(Future<Bitmap> future) {
        Bitmap bitmap;
        synchronized (this) {
            // A null mTask lets through a callback that runs before startLoad has stored its task,
            // or after cancelLoad has cleared it.
            if (mTask != null && mTask != future) return;
            mTask = null;
            bitmap = future.get();
            if (mState == STATE_RECYCLED) return;
            // A cancelled task with no result puts a still-requested loader back to init, so
            // startLoad can try again. No completion is reported in that case.
            if (future.isCancelled() && bitmap == null) {
                if (mState == STATE_REQUESTED) mState = STATE_INIT;
                return;
            }
            mBitmap = bitmap;
            mState = bitmap == null ? STATE_ERROR : STATE_LOADED;
        }
        // Called after the lock is released, so the subclass handler does not run while holding
        // it.
        onLoadComplete(bitmap);
    }

    public synchronized void startLoad() {
        if (mState != STATE_INIT) return;
        mState = STATE_REQUESTED;
        Future<Bitmap> task = submitBitmapTask(this);
        // The callback may already have run inside submitBitmapTask and moved the state on. The
        // task is stored only while the loader is still requested.
        if (mState == STATE_REQUESTED) mTask = task;
    }

    public synchronized void cancelLoad() {
        if (mState != STATE_REQUESTED) return;
        mState = STATE_INIT;
        if (mTask != null) mTask.cancel();
        mTask = null;
    }

    public synchronized void recycle() {
        mState = STATE_RECYCLED;
        if (mTask != null) mTask.cancel();
        mBitmap = null;
    }

    public synchronized boolean isRequestInProgress() {
        return mState == STATE_REQUESTED;
    }

    public synchronized Bitmap getBitmap() {
        return mBitmap;
    }

    protected abstract Future<Bitmap> submitBitmapTask(FutureListener<Bitmap> listener);

    protected abstract void onLoadComplete(Bitmap bitmap);
}
