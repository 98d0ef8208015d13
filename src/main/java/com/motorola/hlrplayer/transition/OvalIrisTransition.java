/*
 * Builds the effect lists for an oval iris transition. The outgoing clip gets an OvalIrisEffect
 * and the incoming clip a plain ReelEffect, each taking only the timeline start and duration read
 * when the getter runs.
 */
package com.motorola.hlrplayer.transition;

import com.motorola.hlrplayer.model.ClipBaseItem;
import com.motorola.hlrplayer.model.Transition;
import com.motorola.hlrplayer.renderer.effects.OvalIrisEffect;
import com.motorola.hlrplayer.renderer.effects.ReelEffect;

import java.util.ArrayList;
import java.util.List;

public class OvalIrisTransition extends Transition {

    public static final String NAME = "ovaliris";

    public OvalIrisTransition(long d) {
        super(d);
    }

    @Override
    public List<ReelEffect> getExitEffects() {
        // A new list and a new effect are built on every call, so returned lists are never shared
        // between callers.
        List<ReelEffect> rv = new ArrayList<ReelEffect>();
        rv.add(new OvalIrisEffect(getTimelineFromMs(), getTimelineDurationMs()));
        return rv;
    }

    @Override
    public List<ReelEffect> getEntryEffects() {
        List<ReelEffect> rv = new ArrayList<ReelEffect>();
        rv.add(new ReelEffect(getTimelineFromMs(), getTimelineDurationMs()));
        return rv;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void updateForNext(ClipBaseItem next) {
        //TODO: do we need it?
    }

}
