package com.motorola.hlrplayer.model;

import java.util.Locale;

/**
 * Base clip item - can be either: video, image, text, media transition
 */

public abstract class ClipBaseItem implements Comparable<ClipBaseItem> {

    /**
     * Ids come from one process-wide counter, so each item gets its own increasing id.
     */
    final private long mId;
    private long mTimelineFromMs;
    private long mTimelineToMs;

    private static Long sNextId = 0L;
    private static final Object sIdLock = new Object();

    /**
     * Zero or negative durations are rejected, so every item's range [from, to) is non-empty. New
     * items start at 0 until the model places them.
     */
    ClipBaseItem(long durationMs) {
        if (durationMs <= 0) {
            throw new IllegalArgumentException("Expect duration > 0, got " + durationMs);
        }

        // Item id generation - use synchronized section to avoid collisions.
        //
        synchronized (sIdLock) {
            // sNextId is a boxed Long, so the increment reassigns the static field. The lock keeps
            // concurrent constructors from taking the same value.
            mId = sNextId++;
        }

        mTimelineFromMs = 0;
        mTimelineToMs = durationMs;
    }

    /**
     * Only the start changes and the duration is kept. For example, [0, 3000) moved to 1000
     * becomes [1000, 4000).
     */
    protected void moveItemInTimeline(long timelineFromMs) {

        if (timelineFromMs < 0) {
            throw new IllegalStateException("Expect timelineFromTime >= 0, got " + timelineFromMs);
        }

        // Keep the duration, shift the item to the new start time.
        //
        long duration = getTimelineDurationMs();
        mTimelineFromMs = timelineFromMs;
        mTimelineToMs = timelineFromMs + duration;
    }

    public long getId() {
        return mId;
    }

    public long getTimelineFromMs() {
        return mTimelineFromMs;
    }

    public long getTimelineToMs() {
        return mTimelineToMs;
    }

    public long getTimelineDurationMs() {
        return mTimelineToMs - mTimelineFromMs;
    }

    /**
     * Is the item related to timeline timestamp.
     * @param timelineTimeMs time from the beginning of the timeline.
     * @return true if item should be presented to the user at this timestamp.
     */
    public boolean containsMoment(long timelineTimeMs) {
        // The range is half-open: the end moment belongs to whatever follows, not to this item.
        return mTimelineFromMs <= timelineTimeMs && timelineTimeMs < mTimelineToMs;
    }

    @Override
    public int compareTo(ClipBaseItem o) {
        if (o == null) {
            throw new NullPointerException();
        }

        // Distinguish one item from another by unique id.
        long diff = mId - o.mId;
        return diff > 0 ? 1 : diff < 0 ? -1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClipBaseItem && compareTo((ClipBaseItem)o) == 0;
    }

    @Override
    public String toString() {
        return String.format(Locale.US,
                "mId = %d, mTimelineFromMs = %d, mTimelineToMs = %d, durationMs = %d",
                mId, mTimelineFromMs, mTimelineToMs, getTimelineDurationMs());
    }

    /**
     * Add info regarding the following item (either playable or transition)
     */
    abstract public void updateForNext(ClipBaseItem next);

    /**
     * Update the item according to the previous item.
     * May change size and time position.
     * @param previous item (may be null)
     */
    abstract public void updateForPrevious(ClipBaseItem previous);

}
