package com.android.gallery3d.ui;

import android.content.Context;

import com.android.gallery3d.glrenderer.GLCanvas;

/**
 * Glows at the top or bottom edge while the content is pulled past it or hits it in a fling; the
 * glow grows with the pull and fades out after release.
 */
public class EdgeView extends GLView {
    public static final int TOP = 0;
    public static final int BOTTOM = 1;

    private static final int GLOW_COLOR = 0x5533B5E5;
    private static final int FADE_DURATION = 600;

    private final int mMaxGlowHeight;
    private final float[] mGlow = new float[2];
    private final long[] mReleaseTime = {-1, -1};

    public EdgeView(Context context) {
        mMaxGlowHeight = Math.round(48 * context.getResources().getDisplayMetrics().density);
    }

    /** fraction: how far the content is pulled, as a part of the view's height. */
    public void onPull(float fraction, int edge) {
        mGlow[edge] = Math.min(1f, strength(edge) + 2 * Math.abs(fraction));
        mReleaseTime[edge] = -1;
        invalidate();
    }

    public void onAbsorb(float velocity, int edge) {
        mGlow[edge] = Math.min(1f, 0.3f + Math.abs(velocity) / 8000f);
        mReleaseTime[edge] = AnimationTime.get();
        invalidate();
    }

    public void onRelease() {
        for (int edge = TOP; edge <= BOTTOM; edge++) {
            if (mGlow[edge] > 0 && mReleaseTime[edge] < 0) mReleaseTime[edge] = AnimationTime.get();
        }
        invalidate();
    }

    private float strength(int edge) {
        if (mReleaseTime[edge] < 0) return mGlow[edge];
        float left = 1f - (float) (AnimationTime.get() - mReleaseTime[edge]) / FADE_DURATION;
        if (left > 0) return mGlow[edge] * left;
        mGlow[edge] = 0;
        mReleaseTime[edge] = -1;
        return 0;
    }

    @Override
    protected void render(GLCanvas canvas) {
        boolean more = false;
        for (int edge = TOP; edge <= BOTTOM; edge++) {
            float glow = strength(edge);
            if (glow <= 0) continue;
            int h = Math.round(mMaxGlowHeight * glow);
            canvas.fillRect(0, edge == TOP ? 0 : getHeight() - h, getWidth(), h, GLOW_COLOR);
            more |= mReleaseTime[edge] >= 0;
        }
        if (more) invalidate();
    }
}
