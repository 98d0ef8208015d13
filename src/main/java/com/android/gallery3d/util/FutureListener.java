package com.android.gallery3d.util;

/** Told on the worker thread when a submitted job has finished, failed or been cancelled. */
public interface FutureListener<T> {
    void onFutureDone(Future<T> future);
}
