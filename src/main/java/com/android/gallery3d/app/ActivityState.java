package com.android.gallery3d.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * A page of the gallery activity. The StateManager creates it with its data bundle, then drives
 * create, resume, pause and destroy; a page started for a result hands it back to the page below.
 */
public abstract class ActivityState {
    protected AbstractGalleryActivity mActivity;
    protected Bundle mData;

    protected ResultEntry mReceivedResults;
    protected ResultEntry mResult;

    private boolean mIsFinishing = false;

    protected static class ResultEntry {
        public int requestCode;
        public int resultCode = Activity.RESULT_CANCELED;
        public Intent resultData;
    }

    void initialize(AbstractGalleryActivity activity, Bundle data) {
        mActivity = activity;
        mData = data;
    }

    public Bundle getData() {
        return mData;
    }

    protected void setStateResult(int resultCode, Intent data) {
        if (mResult == null) return;
        mResult.resultCode = resultCode;
        mResult.resultData = data;
    }

    protected void onBackPressed() {
        mActivity.getStateManager().finishState(this);
    }

    protected void onCreate(Bundle data, Bundle storedState) {
    }

    protected void onStateResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onRequestPermissionResult(int requestCode, String[] permissions,
            int[] grantResults) {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onDestroy() {
    }

    protected boolean onCreateActionBar(Menu menu) {
        return true;
    }

    protected boolean onItemSelected(MenuItem item) {
        return false;
    }

    /** A result left by the page above is delivered before the page resumes. */
    void resume() {
        ResultEntry entry = mReceivedResults;
        if (entry != null) {
            mReceivedResults = null;
            onStateResult(entry.requestCode, entry.resultCode, entry.resultData);
        }
        onResume();
    }

    void finish() {
        mIsFinishing = true;
    }

    protected boolean isFinishing() {
        return mIsFinishing;
    }
}
