package com.android.gallery3d.data;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Operations that only some media objects offer (remote sync, share links, downloads, settings of
 * the store behind them), run for an activity that is held weakly. Each does nothing here; a
 * source with such a store overrides the ones it offers.
 */
public class MediaExtOperations {
    protected WeakReference<Activity> mActivity;

    public MediaExtOperations(Activity activity) {
        setContext(activity);
    }

    public void setContext(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    public void sync() {
    }

    public void getMediaUri() {
    }

    public void shareLink() {
    }

    public void download(ArrayList<Path> paths) {
    }

    /** False when the object can't be shared this way. */
    public boolean share(Intent intent) {
        return false;
    }

    public void getPdlLink() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void handleServiceError() {
    }

    public void invokeSettings() {
    }

    /** False when the objects can't be deleted this way. */
    public boolean delete(ArrayList<Path> paths) {
        return false;
    }
}
