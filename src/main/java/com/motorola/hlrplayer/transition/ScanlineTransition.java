/*
 * Builds the effect lists for a scanline transition. The outgoing clip gets a ScanlineEffect and
 * the incoming clip a plain ReelEffect, both covering the same timeline start and duration.
 */
package com.motorola.hlrplayer.transition;

import com.motorola.hlrplayer.model.ClipBaseItem;
import com.motorola.hlrplayer.model.Transition;
import com.motorola.hlrplayer.renderer.effects.ReelEffect;
import com.motorola.hlrplayer.renderer.effects.ScanlineEffect;

import java.util.ArrayList;
import java.util.List;

public class ScanlineTransition extends Transition {

    public static final String NAME = "scanline";

    public ScanlineTransition(long d) {
        super(d);
    }

    @Override
    public List<ReelEffect> getExitEffects() {
        List<ReelEffect> rv = new ArrayList<ReelEffect>();
        // The effect is given 0 then 1 as its last two arguments, the same pair the erosion
        // transition passes to its effect.
        rv.add(new ScanlineEffect(getTimelineFromMs(), getTimelineDurationMs(), 0, 1));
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
