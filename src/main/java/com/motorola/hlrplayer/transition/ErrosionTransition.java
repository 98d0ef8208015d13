/*
 * Builds the effect lists for this transition. The outgoing clip receives an ErrosionEffect and
 * the incoming clip a plain ReelEffect, both over the same timeline start and duration read at
 * call time.
 */
package com.motorola.hlrplayer.transition;

import com.motorola.hlrplayer.model.ClipBaseItem;
import com.motorola.hlrplayer.model.Transition;
import com.motorola.hlrplayer.renderer.effects.ErrosionEffect;
import com.motorola.hlrplayer.renderer.effects.ReelEffect;

import java.util.ArrayList;
import java.util.List;

public class ErrosionTransition extends Transition {

    public static final String NAME = "errosion";

    public ErrosionTransition(long d) {
        super(d);
    }

    @Override
    public List<ReelEffect> getExitEffects() {
        List<ReelEffect> rv = new ArrayList<ReelEffect>();
        // The effect is built with 0 then 1 as its last two arguments, while the entry side passes
        // only start and duration.
        rv.add(new ErrosionEffect(getTimelineFromMs(), getTimelineDurationMs(), 0, 1));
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
