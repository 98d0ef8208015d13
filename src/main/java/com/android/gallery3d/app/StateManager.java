/*
 * Keeps a stack of ActivityState pages and drives their lifecycle. push pauses the current top
 * when the manager is resumed, then initializes, creates and (if resumed) resumes the new page and
 * rebuilds the menu. finishState and switchState pop the top page and finish, pause and destroy
 * it: finishState then resumes the page beneath, while switchState pushes a replacement without
 * pausing anything. mIsResumed follows the activity and decides whether pages are resumed or
 * paused at all. Back presses, activity and permission results and menu calls reach only the top
 * page.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Stack;

/**
 * The gallery activity's stack of pages. Only the top page is resumed, and only while the activity
 * is; finishing the last page finishes the activity with the result it set. The activity's menu is
 * the top page's.
 */
public class StateManager {
    private final AbstractGalleryActivity mActivity;
    private final Stack<ActivityState> mStack = new Stack<ActivityState>();
    /**
     * Result entry of a page that was started for result while the stack was empty; when the last
     * page finishes, finishState passes its code and data to the activity.
     */
    private ActivityState.ResultEntry mResult;
    /**
     * Whether the activity is resumed; pages get resume() and onPause() only while it is true, so
     * a page is paused only after it has been resumed.
     */
    private boolean mIsResumed = false;

    public StateManager(AbstractGalleryActivity activity) {
        mActivity = activity;
    }

    public void startState(Class<? extends ActivityState> klass, Bundle data) {
        push(newState(klass), data);
    }

    public void startStateForResult(Class<? extends ActivityState> klass, int requestCode,
            Bundle data) {
        ActivityState state = newState(klass);
        // The entry is shared by the new page and its receiver: the manager itself on an empty
        // stack, otherwise the current top page through mReceivedResults, set before push covers
        // that page.
        state.mResult = new ActivityState.ResultEntry();
        state.mResult.requestCode = requestCode;
        if (mStack.isEmpty()) {
            mResult = state.mResult;
        } else {
            mStack.peek().mReceivedResults = state.mResult;
        }
        push(state, data);
    }

    public void switchState(ActivityState oldState, Class<? extends ActivityState> klass,
            Bundle data) {
        if (oldState != mStack.peek()) {
            throw new IllegalArgumentException("The state to switch is not on top: " + oldState);
        }
        mStack.pop();
        // finish() comes first so that a later finishState on this page returns at once; onPause
        // only when it was resumed.
        oldState.finish();
        if (mIsResumed) oldState.onPause();
        oldState.onDestroy();
        ActivityState state = newState(klass);
        // The replacement keeps the old page's result entry, so whoever waits for the result gets
        // it from the new page.
        state.mResult = oldState.mResult;
        push(state, data, false); // the state below was paused when oldState came
    }

    public void finishState(ActivityState state) {
        if (state.isFinishing()) return; // already switched away or finished
        // The last page is not popped here; the activity finishes, and destroy() pops and destroys
        // whatever pages remain.
        if (mStack.size() == 1) {
            Activity activity = mActivity;
            if (mResult != null) activity.setResult(mResult.resultCode, mResult.resultData);
            activity.finish();
            return;
        }
        if (state != mStack.peek()) {
            throw new IllegalArgumentException("The state to finish is not on top: " + state);
        }
        mStack.pop();
        state.finish();
        if (mIsResumed) state.onPause();
        state.onDestroy();
        // The stack held at least two pages, so after the pop a page remains to be resumed.
        if (mIsResumed) mStack.peek().resume();
        mActivity.invalidateOptionsMenu(); // the menu of the page below
    }

    public ActivityState getTopState() {
        return mStack.isEmpty() ? null : mStack.peek();
    }

    public int getStateCount() {
        return mStack.size();
    }

    public void resume() {
        // Repeated calls return here, so the top page is not resumed twice.
        if (mIsResumed) return;
        mIsResumed = true;
        if (!mStack.isEmpty()) mStack.peek().resume();
    }

    public void pause() {
        if (!mIsResumed) return;
        mIsResumed = false;
        if (!mStack.isEmpty()) mStack.peek().onPause();
    }

    public void destroy() {
        while (!mStack.isEmpty()) mStack.pop().onDestroy();
    }

    public void onBackPressed() {
        if (!mStack.isEmpty()) mStack.peek().onBackPressed();
    }

    public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mStack.isEmpty()) mStack.peek().onStateResult(requestCode, resultCode, data);
    }

    public void notifyRequestPermissionResult(int requestCode, String[] permissions,
            int[] grantResults) {
        if (!mStack.isEmpty()) {
            mStack.peek().onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    public boolean createOptionsMenu(Menu menu) {
        // With no page this returns false, and the activity shows no menu.
        return !mStack.isEmpty() && mStack.peek().onCreateActionBar(menu);
    }

    public boolean itemSelected(MenuItem item) {
        return !mStack.isEmpty() && mStack.peek().onItemSelected(item);
    }

    private void push(ActivityState state, Bundle data) {
        push(state, data, true);
    }

    private void push(ActivityState state, Bundle data, boolean pauseTop) {
        // switchState passes pauseTop false.
        if (pauseTop && !mStack.isEmpty() && mIsResumed) mStack.peek().onPause();
        // The page is initialized before it is pushed, and created with no saved state before it
        // is resumed.
        state.initialize(mActivity, data);
        mStack.push(state);
        state.onCreate(data, null);
        if (mIsResumed) state.resume();
        mActivity.invalidateOptionsMenu(); // the new page's menu
    }

    private static ActivityState newState(Class<? extends ActivityState> klass) {
        try {
            // Needs an accessible no-argument constructor; any failure is rethrown as an
            // AssertionError.
            return klass.newInstance();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
