/*
 * Wraps an OverScroller that uses only its Y axis to hold one scroll position. setPosition jumps
 * to a value, startScroll moves by a distance clamped to limits, and fling moves with a velocity;
 * advanceAnimation has to be called each frame for getPosition to move.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

/** Scrolls a position along one axis: drags, timed scrolls and flings within given limits. */
public class ScrollerHelper {
    private final OverScroller mScroller;
    /**
     * The system overfling distance, allowed past the limits only while setOverfling is on.
     */
    private final int mOverflingDistance;
    private boolean mOverflingEnabled;

    public ScrollerHelper(Context context) {
        mScroller = new OverScroller(context);
        mOverflingDistance = ViewConfiguration.get(context).getScaledOverflingDistance();
    }

    public void setOverfling(boolean enabled) {
        mOverflingEnabled = enabled;
    }

    /** Returns whether the scroll still moves. */
    public boolean advanceAnimation(long currentTimeMillis) {
        return mScroller.computeScrollOffset();
    }

    public boolean isFinished() {
        return mScroller.isFinished();
    }

    public void forceFinished() {
        mScroller.forceFinished(true);
    }

    public int getPosition() {
        return mScroller.getCurrY();
    }

    public int getFinalY() {
        return mScroller.getFinalY();
    }

    public float getCurrVelocity() {
        return mScroller.getCurrVelocity();
    }

    public void setPosition(int position) {
        // A zero-length, zero-time scroll sets the position, and aborting it makes that position
        // current and the scroller finished at once.
        mScroller.startScroll(0, position, 0, 0, 0);
        mScroller.abortAnimation();
    }

    public void fling(int velocity, int min, int max) {
        mScroller.fling(0, getPosition(), 0, velocity, 0, 0, min, max, 0,
                mOverflingEnabled ? mOverflingDistance : 0);
    }

    /** Moves the target by distance, kept within [min, max]; returns how far it went past them. */
    public int startScroll(int distance, int min, int max) {
        return startScroll(distance, min, max, 0);
    }

    public int startScroll(int distance, int min, int max, int duration) {
        int current = mScroller.getCurrY();
        // Distances add up while a scroll runs: the target starts from the running scroll's end,
        // not from where it is now.
        int target = (mScroller.isFinished() ? current : mScroller.getFinalY()) + distance;
        int position = Math.max(min, Math.min(max, target));
        if (position != current) {
            mScroller.startScroll(0, current, 0, position - current, duration);
        }
        // Returns the overshoot; e.g. a finished scroll at 90, distance 30 and max 100 scrolls to
        // 100 and returns 20.
        return target - position;
    }
}
