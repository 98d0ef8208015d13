package com.motorola.hlrplayer.model;

import com.motorola.hlrplayer.renderer.effects.ReelEffect;

import java.util.Collections;
import java.util.List;

/**
 * Base class for video clip effects.
 */

public class ClipEffect {
    /**
     * addEffect only accepts an effect whose owner is the item it is added to.
     */
    private final ClipPlayableItem mOwner;

    public ClipEffect(ClipPlayableItem owner) {
        mOwner = owner;
    }

    public List<ReelEffect> createEffects() {
        // By default - no specific effects.
        return Collections.emptyList();
    }

    public ClipPlayableItem getOwner() {
        return mOwner;
    }
}
