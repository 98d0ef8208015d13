/*
 * Builds the effect lists for a cube transition. The outgoing clip gets a CubeEffect marked
 * Pos.CURRENT and the incoming clip one marked Pos.NEXT, both spanning the same start and duration
 * read from the inherited timeline getters at call time.
 */
package com.motorola.hlrplayer.transition;

import com.motorola.hlrplayer.model.ClipBaseItem;
import com.motorola.hlrplayer.model.Transition;
import com.motorola.hlrplayer.renderer.effects.CubeEffect;
import com.motorola.hlrplayer.renderer.effects.ReelEffect;

import java.util.ArrayList;
import java.util.List;

public class CubeTransition extends Transition {

    public static final String NAME = "cube";

    public CubeTransition(long d) {
        super(d);
    }

    @Override
    public List<ReelEffect> getExitEffects() {
        // A new list and a new effect are made on every call, so callers may keep or modify the
        // result without affecting later calls.
        List<ReelEffect> rv = new ArrayList<ReelEffect>();
        rv.add(new CubeEffect(getTimelineFromMs(), getTimelineDurationMs(), CubeEffect.Pos.CURRENT));
        return rv;
    }

    @Override
    public List<ReelEffect> getEntryEffects() {
        List<ReelEffect> rv = new ArrayList<ReelEffect>();
        rv.add(new CubeEffect(getTimelineFromMs(), getTimelineDurationMs(), CubeEffect.Pos.NEXT));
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
