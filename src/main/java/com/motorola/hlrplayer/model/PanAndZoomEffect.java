/*
 * Builds one zoom effect covering the owner clip's whole timeline interval, scaling up from 1.0 by
 * 0.1 per three seconds of clip duration.
 */
package com.motorola.hlrplayer.model;

import com.motorola.hlrplayer.renderer.effects.ReelEffect;
import com.motorola.hlrplayer.renderer.effects.ZoomEffect;

import java.util.ArrayList;
import java.util.List;

public class PanAndZoomEffect extends ClipEffect {

    @SuppressWarnings("unused")
    private static final String TAG = PanAndZoomEffect.class.getSimpleName();

    public PanAndZoomEffect(ClipPlayableItem owner) {
        super(owner);
    }

    @Override
    public List<ReelEffect> createEffects() {
        List<ReelEffect> rv = new ArrayList<ReelEffect>();
        ClipPlayableItem owner = getOwner();
        ZoomEffect transform = new ZoomEffect(owner.getTimelineFromMs(),
                owner.getTimelineDurationMs());
        // A 6000 ms clip ends at scale 1.0 + 6000 / 3000 * 0.1 = 1.2.
        float toScale = 1.0f + (float)owner.getTimelineDurationMs() /
            3000.0f * 0.1f;
        transform.setScale(1.0f, toScale);
        rv.add(transform);
        return rv;
    }
}
