package com.android.gallery3d.app;

public interface LoadingListener {
    public void onLoadingStarted();

    /** loadingFailed: the last reload of the source gave nothing. */
    public void onLoadingFinished(boolean loadingFailed);
}
