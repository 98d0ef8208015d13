package com.motorola.hlrplayer.renderer;

import com.motorola.hlrplayer.model.ClipEffect;
import com.motorola.hlrplayer.model.ClipPlayableItem;
import com.motorola.hlrplayer.model.Transition;
import com.motorola.hlrplayer.renderer.effects.ReelEffect;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity capable to generate effects chain for specified {@link ClipPlayableItem ClipPlayableItem}. Effects chain is a
 * full-fledged sequence of effects necessary to render specific clip item. This chain include all
 * available clip's effects, effects introduced by transitions enclosing current clip, and most
 * importantly, an effect, which does real clip drawing.
 *
 */
public abstract class GlModeller {

    /**
     * Generates full-fledged effects chain for specified clip. Effects chain generation is just
     * sequential processing of clip and transitions (effects and parameters) relative to that clip.
     *
     * @param clipItem clip for which to generate full-fledged effects chain.
     * @return generated effects chain.
     */
    public static List<ReelEffect> generateEffects(ClipPlayableItem clipItem) {
        // Either transition may be null; its effects are then skipped.
        Transition tr1 = clipItem.getTransitionBefore();
        Transition tr2 = clipItem.getTranstionAfter();

        // Chain order is entry effects, clip effects, exit effects, and the draw effect always
        // last.
        List<ReelEffect> pass1 = new ArrayList<ReelEffect>();
        // Step 1: special pass for incoming transition
        if (tr1 != null) {
            pass1.addAll(tr1.getEntryEffects());
        }

        // Step 2: special pass for all clip effects
        for (ClipEffect clipEffect : clipItem.getEffects()) {
            pass1.addAll(clipEffect.createEffects());
        }

        // Step 3: special pass for outgoing transition
        if (tr2 != null) {
            pass1.addAll(tr2.getExitEffects());
        }

        // Step 4: construct an effect which actually draws the clip and append it to the chain.

        pass1.add(createDrawEffect(clipItem));

        return pass1;
    }

    /**
     * This handy method constructs effect which renders clip on the screen when effects chain will
     * reach this effect.
     *
     * @param clipItem the clip.
     * @return sequence for the clip drawing effect.
     */
    private static ReelEffect createDrawEffect(ClipPlayableItem clipItem) {
        // The draw effect spans only the part not covered by transitions. Example: a clip from 0
        // to 5000 ms, a previous transition ending at 500 and a next one starting at 4500 give
        // ReelEffect(500, 4000).
        final long from = clipItem.getTransitionBefore() == null ? clipItem.getTimelineFromMs()
                : clipItem.getTransitionBefore().getTimelineToMs();

        final long to = clipItem.getTranstionAfter() == null ? clipItem.getTimelineToMs()
                : clipItem.getTranstionAfter().getTimelineFromMs();
        return new ReelEffect(from, to - from);
    }
}
