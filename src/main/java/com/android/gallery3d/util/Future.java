package com.android.gallery3d.util;

/** The result of a job submitted to a ThreadPool or a JobLimiter. */
public interface Future<T> {
    void cancel();
    boolean isCancelled();
    boolean isDone();
    /** Waits for the job and gives its result (null when it failed or was cancelled). */
    T get();
    void waitDone();
}
