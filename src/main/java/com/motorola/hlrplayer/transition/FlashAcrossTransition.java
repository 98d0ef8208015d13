/*
 * Splits the transition span into two halves. The outgoing clip's FlashAccrossEffect runs over the
 * first half and the incoming clip's over the second, and getFlipTime reports the boundary between
 * them.
 */
package com.motorola.hlrplayer.transition;

import com.motorola.hlrplayer.model.ClipBaseItem;
import com.motorola.hlrplayer.model.Transition;
import com.motorola.hlrplayer.renderer.effects.FlashAccrossEffect;
import com.motorola.hlrplayer.renderer.effects.ReelEffect;

import java.util.ArrayList;
import java.util.List;

public class FlashAcrossTransition extends Transition {

    public static final String NAME = "flashacross";

    public FlashAcrossTransition(long d) {
        super(d);

    }

    @Override
    public List<ReelEffect> getExitEffects() {
        List<ReelEffect> rv = new ArrayList<ReelEffect>();
        // The exit half passes 255 then 0xffffffff, and the entry half passes the same two values
        // in the opposite order.
        rv.add(new FlashAccrossEffect(getTimelineFromMs(), getTimelineDurationMs() / 2, 255,
                0xffffffff));
        return rv;
    }

    @Override
    public List<ReelEffect> getEntryEffects() {
        List<ReelEffect> rv = new ArrayList<ReelEffect>();
        // Starts where the exit half ends. For example, from 2000 with duration 1000 gives exit
        // 2000 to 2500 and entry 2500 to 3000, with the flip at 2500.
        rv.add(new FlashAccrossEffect(getTimelineFromMs() + getTimelineDurationMs() / 2,
                        getTimelineDurationMs() / 2, 0xffffffff, 255));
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
        return getTimelineFromMs() + getTimelineDurationMs() / 2;
    }
}
