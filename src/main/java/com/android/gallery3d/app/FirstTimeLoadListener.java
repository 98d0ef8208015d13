package com.android.gallery3d.app;

/** Told when a source that was still loading its first content starts and ends that load. */
public interface FirstTimeLoadListener {
    public void onFirstTimeLoadStarted();

    public void onFirstTimeLoadFinished(boolean loadingFailed);
}
