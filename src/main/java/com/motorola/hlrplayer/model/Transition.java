package com.motorola.hlrplayer.model;

import com.motorola.hlrplayer.renderer.effects.ReelEffect;

import java.util.Collections;
import java.util.List;

/**
 * Base class for all transitions between clip items in the timeline.
 *
 */
public abstract class Transition extends ClipBaseItem {

    // -------------------- ClipBaseItem -------------------------------------

    /**
     * Create a transition of passed duration. The transition is at an undefined
     * position in the timeline until updateForNext() or updateForPrevious() is
     * called.
     * 
     * @param duration
     *            Transition duration in milliseconds.
     * @throws IllegalArgumentException
     *             if duration is not positive.
     */
    protected Transition(long duration) {
        // Java requires the super call first, so the duration is checked afterwards; a transition
        // with a non-positive duration is still never handed back.
        super(duration);
        if(duration <= 0) {
            throw new IllegalArgumentException("Expect positive transition duration, got " + duration);
        }
    }


    /**
     * See {@link ClipBaseItem#updateForPrevious(ClipBaseItem)}. The transition
     * is moved so that it ends where the previous non-transition item ends.
     */
    @Override
    public void updateForPrevious(ClipBaseItem previous) {
        // A null previous passes this check and fails with NullPointerException on the next call.
        if(previous instanceof Transition) {
            throw new IllegalStateException("Two transitions in a row aren't allowed");
        }

        long newFrom = previous.getTimelineToMs();
        newFrom -= timeMsUsedFromPreviousItem();
        // Example: a previous item spanning 1000 to 4000 ms and a 500 ms transition give newFrom
        // 3500. A transition as long as the previous item or longer throws here.
        if(newFrom <= previous.getTimelineFromMs()) {
            throw new IllegalStateException();
        }
        moveItemInTimeline(newFrom);
    }


    @Override
    public abstract void updateForNext(ClipBaseItem next);


    /**
     * @return time in ms the transition takes from the previous item.
     */
    public long timeMsUsedFromPreviousItem() {
        // By default the transition overlaps its full duration on both sides.
        return getTimelineDurationMs();
    }


    /**
     * @return time in ms the transition takes from the next item.
     */
    public long timeMsUsedFromNextItem() {
        return getTimelineDurationMs();
    }


    /**
     * Transition must provide the name.
     * 
     * @return user-friendly name of the transition.
     */
    public abstract String getName();


    /**
     * Add name of the transition after clips details.
     */
    @Override
    public String toString() {
        return super.toString() + "\n" + getName();
    }


    // -------------------- Transition-specific methods ----------------------

    public List<ReelEffect> getEntryEffects() {
        return Collections.emptyList();
    }

    public List<ReelEffect> getExitEffects() {
        return Collections.emptyList();
    }


    /** @return time in ms where flip, if any, should be done. */
    public long getFlipTime() {
        return getTimelineToMs();
    }
}
