package com.android.gallery3d.util;

import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the gallery's background jobs. A job may ask for a mode: MODE_CPU and MODE_NETWORK jobs
 * each wait for one of a few slots of their kind, so decoding and downloading do not flood the
 * device; a cancelled job stops waiting.
 */
public class ThreadPool {
    private static final String TAG = "ThreadPool";

    public static final int MODE_NONE = 0;
    public static final int MODE_CPU = 1;
    public static final int MODE_NETWORK = 2;

    public static final JobContext JOB_CONTEXT_STUB = new JobContext() {
        public boolean isCancelled() {
            return false;
        }

        public void setCancelListener(CancelListener listener) {
        }

        public boolean setMode(int mode) {
            return true;
        }
    };

    public interface Job<T> {
        T run(JobContext jc);
    }

    public interface JobContext {
        boolean isCancelled();
        void setCancelListener(CancelListener listener);
        /** Waits for a slot of the mode; false when the job was cancelled first. */
        boolean setMode(int mode);
    }

    public interface CancelListener {
        void onCancel();
    }

    private final Executor mExecutor;
    private final ResourceCounter mCpuCounter = new ResourceCounter(2);
    private final ResourceCounter mNetworkCounter = new ResourceCounter(2);

    public ThreadPool() {
        this(4, 8);
    }

    public ThreadPool(int initPoolSize, int maxPoolSize) {
        mExecutor = new ThreadPoolExecutor(initPoolSize, maxPoolSize, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
        Worker<T> w = new Worker<T>(job, listener);
        mExecutor.execute(w);
        return w;
    }

    public <T> Future<T> submit(Job<T> job) {
        return submit(job, null);
    }

    private static class ResourceCounter {
        int value;

        ResourceCounter(int value) {
            this.value = value;
        }
    }

    private class Worker<T> implements Runnable, Future<T>, JobContext {
        private final Job<T> mJob;
        private final FutureListener<T> mListener;
        private CancelListener mCancelListener;
        private ResourceCounter mWaitOn;
        private T mResult;
        private volatile boolean mIsCancelled;
        private boolean mIsDone;
        private int mMode;

        Worker(Job<T> job, FutureListener<T> listener) {
            mJob = job;
            mListener = listener;
        }

        public void run() {
            T result = null;
            if (setMode(MODE_CPU)) {
                try {
                    result = mJob.run(this);
                } catch (Throwable ex) {
                    Log.w(TAG, "Exception in running a job", ex);
                }
            }
            synchronized (this) {
                setMode(MODE_NONE);
                mResult = result;
                mIsDone = true;
                notifyAll();
            }
            if (mListener != null) mListener.onFutureDone(this);
        }

        public synchronized void cancel() {
            if (mIsCancelled) return;
            mIsCancelled = true;
            if (mWaitOn != null) {
                synchronized (mWaitOn) {
                    mWaitOn.notifyAll();
                }
            }
            if (mCancelListener != null) mCancelListener.onCancel();
        }

        public boolean isCancelled() {
            return mIsCancelled;
        }

        public synchronized boolean isDone() {
            return mIsDone;
        }

        public synchronized T get() {
            waitDone();
            return mResult;
        }

        public synchronized void waitDone() {
            while (!mIsDone) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    Log.w(TAG, "ignore exception", ex);
                }
            }
        }

        public synchronized void setCancelListener(CancelListener listener) {
            mCancelListener = listener;
            if (mIsCancelled && mCancelListener != null) mCancelListener.onCancel();
        }

        public boolean setMode(int mode) {
            ResourceCounter rc = modeToCounter(mMode);
            if (rc != null) release(rc);
            mMode = MODE_NONE;
            rc = modeToCounter(mode);
            if (rc != null) {
                if (!acquire(rc)) return false;
                mMode = mode;
            }
            return true;
        }

        private ResourceCounter modeToCounter(int mode) {
            return mode == MODE_CPU ? mCpuCounter : mode == MODE_NETWORK ? mNetworkCounter : null;
        }

        private boolean acquire(ResourceCounter counter) {
            synchronized (this) {
                if (mIsCancelled) return false;
                mWaitOn = counter;
            }
            synchronized (counter) {
                while (counter.value <= 0) {
                    if (mIsCancelled) {
                        synchronized (this) {
                            mWaitOn = null;
                        }
                        return false;
                    }
                    try {
                        counter.wait();
                    } catch (InterruptedException ex) {
                        // Keep waiting: only a cancel stops the wait.
                    }
                }
                counter.value--;
            }
            synchronized (this) {
                mWaitOn = null;
            }
            return true;
        }

        private void release(ResourceCounter counter) {
            synchronized (counter) {
                counter.value++;
                counter.notifyAll();
            }
        }
    }
}
