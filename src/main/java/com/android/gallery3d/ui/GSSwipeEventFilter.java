/*
 * Decides, one MotionEvent at a time, whether touch input belongs to a two-finger vertical swipe,
 * and keeps reporting one-finger events as swipe events for a short time after one. Each
 * two-pointer event saves its pointer positions and time. If it follows the previous two-pointer
 * event closely enough, handleTwoTouchPointers compares the two and records when a swipe matched.
 * One-pointer events only check that recorded time. All state lives in instance fields, so events
 * must arrive in order on one filter.
 */
package com.android.gallery3d.ui;

import android.view.MotionEvent;

public class GSSwipeEventFilter {
    private static final String TAG = "GSSwipeEventFilter";

    /**
     * Largest gap in ms between two-pointer events that still counts as the same swipe; after a
     * longer gap, the first event only seeds the saved positions.
     */
    private static final int START_NEW_SWIPE_TIME = 300;
    /**
     * Time in ms after a matched swipe during which one-pointer events still return true. For
     * example, a match at t=1000 makes a one-finger event at t=1400 return true, but not one at
     * t=1500.
     */
    private static final int FILTER_TIME_AFTER_GS_EVENT = 500;

    /**
     * Starting at 0 makes the first two-pointer event fall outside the 300 ms window, so it can
     * only seed positions and never match.
     */
    private long lastTwoFingerEventTime = 0;
    private long lastGSEventTime = 0;
    private float prevPointer0X = 0;
    private float prevPointer0Y = 0;
    private float prevPointer1X = 0;
    private float prevPointer1Y = 0;

    public GSSwipeEventFilter() {
    }

    public boolean isGSSwipeEvent(MotionEvent event) {
        boolean retVal = false;
        if (event != null) {
            long currentTime = System.currentTimeMillis();
            if (event.getPointerCount() < 2) {
                // The result depends only on how recently a swipe matched; the pointer data of
                // this event is ignored.
                retVal = (currentTime - lastGSEventTime < FILTER_TIME_AFTER_GS_EVENT);
            } else {
                if (currentTime - lastTwoFingerEventTime < START_NEW_SWIPE_TIME) {
                    retVal = handleTwoTouchPointers(event.getX(0), event.getY(0),
                     event.getX(1), event.getY(1), currentTime);
                }
                // Positions are saved whether or not this event matched, so the next event is
                // always compared against this one.
                prevPointer0X = event.getX(0);
                prevPointer0Y = event.getY(0);
                prevPointer1X = event.getX(1);
                prevPointer1Y = event.getY(1);
                lastTwoFingerEventTime = currentTime;
            }
        }
        return retVal;
    }

    private boolean handleTwoTouchPointers(float pointer0X, float pointer0Y,
     float pointer1X, float pointer1Y, long currentTime) {
        boolean isGSSwipeEvent = false;
        // Per-pointer movement since the last two-pointer event. For example, deltas (2,10) and
        // (-3,8) are both mostly vertical with a positive product of 80, which is a swipe. (2,10)
        // and (-3,-8) move apart and give a negative product, and any zero Y delta gives 0, so
        // neither matches.
        float diffPointer0X = pointer0X - prevPointer0X;
        float diffPointer0Y = pointer0Y - prevPointer0Y;
        float diffPointer1X = pointer1X - prevPointer1X;
        float diffPointer1Y = pointer1Y - prevPointer1Y;

        // check if motion direction of both touch pointers is vertical and they are consistent
        if (Math.abs(diffPointer0Y) > Math.abs(diffPointer0X)
         && Math.abs(diffPointer1Y) > Math.abs(diffPointer1X)
         && (diffPointer0Y*diffPointer1Y) > 0) {
            isGSSwipeEvent = true;
            lastGSEventTime = currentTime;
        }
        return isGSSwipeEvent;
    }
}
