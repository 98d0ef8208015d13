/*
 * Queues jobs in first-in, first-out order and hands them to the ThreadPool while free slots
 * remain. mLimit counts the free slots: submitTasksIfAllowed takes them and onJobDone gives them
 * back. Each job's JobWrapper is both the caller's Future and the pool's listener, so it keeps the
 * result, wakes waiters and passes completion on. Queue and slot changes happen under the
 * limiter's lock.
 */
package com.android.gallery3d.util;

import java.util.LinkedList;

/**
 * Hands jobs to a ThreadPool with at most a given number running at once; the others wait in
 * order. Cancelling a waiting job removes it before it runs.
 */
public class JobLimiter {
    private final ThreadPool mPool;
    private final LinkedList<JobWrapper<?>> mJobs = new LinkedList<JobWrapper<?>>();
    private int mLimit;

    public JobLimiter(ThreadPool pool, int limit) {
        mPool = pool;
        mLimit = limit;
    }

    public synchronized <T> Future<T> submit(ThreadPool.Job<T> job, FutureListener<T> listener) {
        JobWrapper<T> future = new JobWrapper<T>(job, listener);
        mJobs.addLast(future);
        submitTasksIfAllowed();
        return future;
    }

    /**
     * The caller must hold the limiter's lock. A cancelled waiting job is dropped here without
     * taking a slot; with limit 1, A running, and B (cancelled) and C waiting, A finishing drops B
     * and starts C.
     */
    private void submitTasksIfAllowed() {
        while (mLimit > 0 && !mJobs.isEmpty()) {
            JobWrapper<?> next = mJobs.removeFirst();
            if (!next.isCancelled()) {
                mLimit--;
                next.start();
            }
        }
    }

    private synchronized void onJobDone() {
        mLimit++;
        submitTasksIfAllowed();
    }

    private class JobWrapper<T> implements Future<T>, FutureListener<T> {
        private final ThreadPool.Job<T> mJob;
        private final FutureListener<T> mListener;
        private Future<T> mDelegate;
        private boolean mCancelled;
        private boolean mDone;
        private T mResult;

        JobWrapper(ThreadPool.Job<T> job, FutureListener<T> listener) {
            mJob = job;
            mListener = listener;
        }

        void start() {
            // This call is outside the wrapper's lock, so a cancel that lands before mDelegate is
            // set is caught by the check below.
            Future<T> delegate = mPool.submit(mJob, this);
            synchronized (this) {
                mDelegate = delegate;
                if (mCancelled) delegate.cancel();
            }
        }

        // The pool's job has finished: this one is done, and the next waiting job may start.
        public void onFutureDone(Future<T> future) {
            // If cancel ran between the pool submit and mDelegate being set, the job was already
            // reported done with a null result, so the listener is not told twice; the slot is
            // still given back.
            boolean alreadyDone;
            synchronized (this) {
                alreadyDone = mDone;
                if (!alreadyDone) {
                    // This does not block, because the pool's worker marks itself done before
                    // calling its listener.
                    mResult = future.get();
                    mDone = true;
                    notifyAll();
                }
            }
            if (!alreadyDone && mListener != null) mListener.onFutureDone(this);
            onJobDone();
        }

        public void cancel() {
            Future<T> delegate;
            synchronized (this) {
                if (mDone || mCancelled) return;
                mCancelled = true;
                delegate = mDelegate;
                if (delegate == null) {
                    // Still waiting in the queue: it will never run.
                    mDone = true;
                    notifyAll();
                }
            }
            // A started job still reports through onFutureDone, so only a job that never started
            // is reported here, on the cancelling thread, with a null result.
            if (delegate != null) {
                delegate.cancel();
            } else if (mListener != null) {
                mListener.onFutureDone(this);
            }
        }

        public synchronized boolean isCancelled() {
            return mCancelled;
        }

        public synchronized boolean isDone() {
            return mDone;
        }

        public synchronized T get() {
            waitDone();
            return mResult;
        }

        public synchronized void waitDone() {
            while (!mDone) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // Keep waiting for the job.
                }
            }
        }
    }
}
