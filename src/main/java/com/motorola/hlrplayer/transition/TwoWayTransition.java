/*
 * Pairs two TwoWayEffect instances over the whole transition span, marking the incoming clip
 * Pos.NEXT and the outgoing one Pos.CURRENT, and overrides getFlipTime to report the span's
 * midpoint.
 */
package com.motorola.hlrplayer.transition;

import com.motorola.hlrplayer.model.ClipBaseItem;
import com.motorola.hlrplayer.model.Transition;
import com.motorola.hlrplayer.renderer.effects.ReelEffect;
import com.motorola.hlrplayer.renderer.effects.TwoWayEffect;

import java.util.ArrayList;
import java.util.List;

public class TwoWayTransition extends Transition {

    public static final String NAME = "twoway";

    public TwoWayTransition(long timelineDurationMs) {
        super(timelineDurationMs);
    }

    @Override
    public List<ReelEffect> getEntryEffects() {
        List<ReelEffect> rv = new ArrayList<ReelEffect>();
        rv.add(new TwoWayEffect(getTimelineFromMs(), getTimelineDurationMs(), TwoWayEffect.Pos.NEXT));
        return rv;
    }

    @Override
    public List<ReelEffect> getExitEffects() {
        List<ReelEffect> rv = new ArrayList<ReelEffect>();
        rv.add(new TwoWayEffect(getTimelineFromMs(), getTimelineDurationMs(), TwoWayEffect.Pos.CURRENT));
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

    @Override
    public long getFlipTime() {
        // Both effects run the full span while the flip falls halfway. For example, from 4000 with
        // duration 600 gives 4300, and long division drops any odd millisecond.
        return getTimelineFromMs() + getTimelineDurationMs() / 2;
    }

}
