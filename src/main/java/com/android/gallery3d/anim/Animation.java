package com.android.gallery3d.anim;

import android.view.animation.Interpolator;

/**
 * An animation driven by the caller's clock: start() arms it, the first calculate() fixes its start
 * time, and each calculate() hands onCalculate the interpolated progress until the duration is over.
 */
public abstract class Animation {
    private static final long ANIMATION_START = -1;
    private static final long NO_ANIMATION = -2;

    private long mStartTime = NO_ANIMATION;
    private int mDuration;
    private Interpolator mInterpolator;

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void start() {
        mStartTime = ANIMATION_START;
    }

    public void forceStop() {
        mStartTime = NO_ANIMATION;
    }

    public boolean isActive() {
        return mStartTime != NO_ANIMATION;
    }

    /** Returns whether the animation still runs after this time. */
    public boolean calculate(long currentTimeMillis) {
        if (mStartTime == NO_ANIMATION) return false;
        if (mStartTime == ANIMATION_START) mStartTime = currentTimeMillis;
        long elapse = currentTimeMillis - mStartTime;
        float x = mDuration <= 0 ? 1f : Math.max(0f, Math.min(1f, (float) elapse / mDuration));
        onCalculate(mInterpolator != null ? mInterpolator.getInterpolation(x) : x);
        if (elapse >= mDuration) mStartTime = NO_ANIMATION;
        return mStartTime != NO_ANIMATION;
    }

    protected abstract void onCalculate(float progress);
}
