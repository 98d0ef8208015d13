/*
 * Builds the effect lists for a fade. Only the outgoing clip gets a FadeEffect, while the incoming
 * clip gets a plain ReelEffect over the same span, and each call returns a newly built list.
 */
package com.motorola.hlrplayer.transition;

import com.motorola.hlrplayer.model.ClipBaseItem;
import com.motorola.hlrplayer.model.Transition;
import com.motorola.hlrplayer.renderer.effects.FadeEffect;
import com.motorola.hlrplayer.renderer.effects.ReelEffect;

import java.util.ArrayList;
import java.util.List;

public class FadeTransition extends Transition {

    public static final String NAME = "fade";

    public FadeTransition(long timelineDurationMs) {
        super(timelineDurationMs);
    }

    @Override
    public List<ReelEffect> getEntryEffects() {
        List<ReelEffect> rv = new ArrayList<ReelEffect>();
        rv.add(new ReelEffect(getTimelineFromMs(), getTimelineDurationMs()));
        return rv;
    }

    @Override
    public List<ReelEffect> getExitEffects() {
        List<ReelEffect> rv = new ArrayList<ReelEffect>();
        // Passes 1.0f then 0.0f as the last two arguments, so the exit effect carries a descending
        // pair while the entry effect carries none.
        rv.add(new FadeEffect(getTimelineFromMs(), getTimelineDurationMs(), 1.0f, 0.0f));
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
