/*
 * Drives the colour blend of its base class from time: update maps pts to a fraction that runs
 * from 0 at the start time to 1 at start plus duration, and passes it to setTexColor.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.util.Log;

import com.motorola.hlrplayer.renderer.utils.DrawContext;
import com.motorola.hlrplayer.renderer.utils.DrawParams;

/**
 * flash across from one color to another. The color interpolation is linear along time.
 */
public class FlashAccrossEffect extends ColorAddEffect {
    private final float mK;
    private final float mFrom;
    private static final String TAG = "FlashAccrossEffect";

    public FlashAccrossEffect(long startTime,
            long duration, int colorFlashFrom, int colorFlashTo) {
        super(startTime, duration, colorFlashFrom, colorFlashTo);
        mFrom = 0.0f;
        mK = 1.0f / duration;
    }

    @Override
    public void update(long pts, DrawParams drawParams, DrawContext dc) {
        if (!isShownAt(pts)) {
            Log.w(TAG, "Expect effect to be shown at " + pts);
            return;
        }
        // Not clamped here; for example, with duration 500, a pts 250 after the start gives 0.5.
        float percentFlash = mFrom + mK * (pts - getStartTime());
        setTexColor(percentFlash);
    }
}
