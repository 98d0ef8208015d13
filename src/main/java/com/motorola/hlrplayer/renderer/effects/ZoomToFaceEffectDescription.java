/*
 * Describes a zoom-to-face effect on one clip item and turns it into exactly one ZoomToFaceEffect
 * spanning the whole item. The animated window inside that span starts after the time taken by the
 * incoming transition and ends before the time taken by the outgoing one.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.graphics.RectF;
import android.util.Log;

import com.motorola.hlrplayer.model.ClipEffect;
import com.motorola.hlrplayer.model.ClipPlayableItem;

import java.util.ArrayList;
import java.util.List;

public class ZoomToFaceEffectDescription extends ClipEffect {
    private static final String TAG = ZoomToFaceEffectDescription.class.getSimpleName();

    private final List<RectF> mFaceRects;

    public ZoomToFaceEffectDescription(ClipPlayableItem owner, List<RectF> faceRects) {
        super(owner);
        mFaceRects = faceRects;
    }

    @Override
    public List<ReelEffect> createEffects() {
        List<ReelEffect> rv = new ArrayList<ReelEffect>();
        ClipPlayableItem owner = getOwner();

        // For example, an item on 0..4000 ms whose incoming transition uses 500 ms and outgoing
        // transition uses 700 ms gets a window of 500..3300 ms; a missing transition counts as 0.
        long startTimeMs = owner.getTimelineFromMs() + 
            (null == owner.getTransitionBefore()? 0 : owner.getTransitionBefore().timeMsUsedFromNextItem());
        long endTimeMs = owner.getTimelineToMs() - 
            (null == owner.getTranstionAfter()? 0 : owner.getTranstionAfter().timeMsUsedFromPreviousItem());

        // If the trimmed window is shorter than 1000 ms, the whole item span is
        // used instead.
        if (startTimeMs + 1000 > endTimeMs) {
            Log.w(TAG, "startTimeMs = " + startTimeMs + ", endTimeMs = " + endTimeMs +
            	" - too little for the effect");
            startTimeMs = owner.getTimelineFromMs();
            endTimeMs = owner.getTimelineToMs();
        }

        ZoomToFaceEffect transform = new ZoomToFaceEffect
        (
            owner.getTimelineFromMs(), startTimeMs,
            endTimeMs, owner.getTimelineToMs(), mFaceRects
        );
        rv.add(transform);
        return rv;
    }
}
