package com.motorola.hlrplayer.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Abstract class of playable clip item (image, video).
 * The source video/image can be used to extract only a sub-range of a
 * specified duration, positioned on the timeline of the presentation.
 */

public abstract class ClipPlayableItem extends ClipBaseItem {
    /**
     * Minimum length for an item that borders a transition on either side. checkDuration enforces
     * it.
     */
    public static long   MIN_ITEM_DURATION_MS = 500;

    private final String       mPath;         // file to load frame(s) from
    private final long         mExtractFromMs;

    // ---------------------------------------------------------------------
    // Transitions are owned by each playable items,
    // ClipModel should guarantee over validation avoids the following:
    //   - video-transition-transition-video sequence
    //
    private Transition      mTransitionBefore;
    private Transition      mTransitionAfter;
    private List<ClipEffect> mEffects;

    /**
     * The duration is extractToMs - extractFromMs, so extractTo must be greater than extractFrom
     * or the base constructor throws.
     */
    ClipPlayableItem(String path, long extractFromMs, long extractToMs) {
        super(extractToMs - extractFromMs);
        if (extractFromMs < 0) {
            throw new IllegalArgumentException("Expect extractFrom >= 0, got " + extractFromMs);
        }
        mPath          = path;  // image or video file path
        mExtractFromMs = extractFromMs;
    }

    public long getExtractFrom() {
        return mExtractFromMs;
    }

    /**
     * This value is derived, not stored. For example, extractFrom 2000 with duration 3000 gives
     * 5000. Moving the item on the timeline leaves it unchanged.
     */
    public long getExtractTo() {
        return getExtractFrom() + getTimelineDurationMs();
    }

    public String getPath() {
        return mPath;
    }

    public void addEffect(ClipEffect effect) {
        // ---------------------------------------------------------------------------
        // Validate the argument
        if (effect == null) {
            throw new IllegalArgumentException("Expect non-null effect, got null");
        }
        if (this != effect.getOwner()) {
            throw new IllegalArgumentException("effect must belong to the item");
        }

        if (mEffects == null) {
            mEffects = new ArrayList<>();
        }
        mEffects.add(effect);
    }

    public List<ClipEffect> getEffects() {
        // Once an effect is added this returns the live list. Before that it returns an immutable
        // empty list.
        return mEffects == null ? Collections.emptyList() : mEffects;
    }

    public Transition getTransitionBefore() {
        return mTransitionBefore;
    }

    public Transition getTranstionAfter() {
        return mTransitionAfter;
    }

    /**
     * When we add an item to the model we have to adjust its start according
     * to the part of the previous transition it is overlapped by.
     * @param previous previous item (if exists).
     */
    @Override
    public void updateForPrevious(ClipBaseItem previous) {
        // With no previous item, the item keeps its current position.
        if (previous != null) {
            long timelineFrom = 0;
            if (previous instanceof Transition) {
                mTransitionBefore = (Transition) previous;
                checkDuration();
                // The item starts inside the transition and overlaps its tail. For example, a
                // transition ending at 5000 that uses 400 ms of the next item puts this item at
                // 4600.
                timelineFrom = mTransitionBefore.getTimelineToMs() -
                                mTransitionBefore.timeMsUsedFromNextItem();
            } else {
                timelineFrom = previous.getTimelineToMs();
            }
            moveItemInTimeline(timelineFrom);
        }
    }

    @Override
    public void updateForNext(ClipBaseItem next) {
        // Only a following transition is recorded, and it triggers the minimum-duration check. Any
        // other next item is ignored.
        if (next instanceof Transition) {
            mTransitionAfter = (Transition) next;
            checkDuration();
        }
    }

    private void checkDuration() {
        // An item adjacent to a transition must last at least MIN_ITEM_DURATION_MS.
        if (getTimelineDurationMs() < MIN_ITEM_DURATION_MS) {
            throw new IllegalStateException("Expected item duration " +
                    getTimelineDurationMs() + " to be >= " + MIN_ITEM_DURATION_MS);
        }
    }

    @Override
    public String toString() {
        return new StringBuilder().append(super.toString()).append(String.format(Locale.US,
                "\n\tmPath = %s\n\tmExtractFromMs = %d, extractToMs = %d\n\t" +
                "mTransitionBefore = %d, mTransitionAfter = %d",
                mPath, mExtractFromMs, mExtractFromMs + getTimelineDurationMs(),
                mTransitionBefore == null ? 0 : mTransitionBefore.hashCode(),
                mTransitionAfter  != null ? mTransitionAfter.hashCode() : 0)).toString();
    }
}
