/*
 * Builds the effect lists for a wipe driven by a mask path given at construction. The outgoing
 * clip gets a SingleJpgWipeEffect built from that path and this transition's id, and the incoming
 * clip a plain ReelEffect over the same span.
 */
package com.motorola.hlrplayer.transition;

import com.motorola.hlrplayer.model.ClipBaseItem;
import com.motorola.hlrplayer.model.Transition;
import com.motorola.hlrplayer.renderer.effects.ReelEffect;
import com.motorola.hlrplayer.renderer.effects.SingleJpgWipeEffect;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class SingleJpgWipeTransition extends Transition {

    public static final String NAME = "singlejpgwipe";

    /**
     * Stored as given, without any check, and exposed through getPathToMask.
     */
    private final String mPathToMask;

    public SingleJpgWipeTransition(long d, String maskName) {
        super(d);
        mPathToMask = maskName;
    }

    @Override
    public List<ReelEffect> getExitEffects() {
        List<ReelEffect> rv = new ArrayList<ReelEffect>();
        try {
            rv.add(new SingleJpgWipeEffect(getTimelineFromMs(), getTimelineDurationMs(),
                            mPathToMask, getId()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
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

    public String getPathToMask() {
        return mPathToMask;
    }

    @Override
    public void updateForNext(ClipBaseItem next) {
        //TODO: do we need it?
    }

}
