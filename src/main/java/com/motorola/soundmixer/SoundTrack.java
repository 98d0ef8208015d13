/*
 * Ordered sequence of SoundItems forming one track timeline: its length is the sum of item
 * durations, and a time in ms maps to an item index plus an offset inside that item.
 */
package com.motorola.soundmixer;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class SoundTrack {
    private List<SoundItem> items = new ArrayList<SoundItem>();
    private static final String STRERR_LENGTH = "max duration of items is reached";
    /**
     * Set once any SOUND item is added and reset only by clear.
     */
    private boolean mCanHaveSound = false;

    public int size() {
        return items.size();
    }

    public boolean canHaveSound() {
        return mCanHaveSound;
    }

    public int getLengthMS() {
        int length = 0;
        for (SoundItem item : items) {
            length += item.getDurationMS();
        }
        return length;
    }

    public void add(SoundItem item) throws IllegalArgumentException {
        // The sum is done in long so it cannot overflow, and any item that would bring the total
        // to Integer.MAX_VALUE or more is rejected, which keeps getLengthMS within int range.
        long len = getLengthMS();
        if ((len + item.getDurationMS()) >= Integer.MAX_VALUE) {
            throw new IllegalArgumentException(STRERR_LENGTH);
        }
        items.add(item);
        // type 1 marks an item carrying sound
        if (item.getType() == SoundItem.SoundItemType.SOUND) {
            mCanHaveSound = true;
        }
    }

    /**
     * Out-of-range indexes, including negative ones, yield null.
     */
    public SoundItem get(int index) {
        return (items.size() > index && index >= 0) ?
                items.get(index) : null;
    }

    public void clear() {
        mCanHaveSound = false;
        items.clear();
    }

    /**
     * Example with durations 1000 and 500: msec 1200 gives (1, 200), and msec 1000 gives (1, 0). A
     * time of 1500 or more, or an empty track, gives null.
     */
    public Pair<Integer, Integer> findPosition(int msec) {
        int ts = msec;
        for (int i = 0; i < items.size(); i++) {
            SoundItem item = items.get(i);
            if (ts < item.getDurationMS()) {
                    return new Pair<Integer, Integer>(i, ts);
            }
            ts -= item.getDurationMS();
        }
        return null;
    }

}
