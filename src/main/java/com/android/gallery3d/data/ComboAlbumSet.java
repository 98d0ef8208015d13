/*
 * Presents several album sets as one set whose sub-sets are the first set's albums followed by the
 * next set's. Counting and lookup walk the member sets in order. A change notice from any member
 * is passed on to this set's own listeners.
 */
package com.android.gallery3d.data;

/**
 * Several album sets as one, /combo/{<path>,<path>,...}: the albums of the first, then those of the
 * next, and so on.
 */
public class ComboAlbumSet extends MediaSet implements ContentListener {
    private final MediaSet[] mSets;

    public ComboAlbumSet(Path path, MediaSet[] sets) {
        super(path, INVALID_DATA_VERSION);
        mSets = sets;
        for (MediaSet set : mSets) {
            set.addContentListener(this);
        }
    }

    @Override
    public String getName() {
        return mSets[0].getName();
    }

    @Override
    public int getSubMediaSetCount() {
        int count = 0;
        for (MediaSet set : mSets) {
            count += set.getSubMediaSetCount();
        }
        return count;
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        for (MediaSet set : mSets) {
            int size = set.getSubMediaSetCount();
            // Example: with members holding 3 and 2 albums, index 4 skips the first (4 - 3 = 1)
            // and returns the second member's album 1; an index past the total gives null.
            if (index < size) return set.getSubMediaSet(index);
            index -= size;
        }
        return null;
    }

    @Override
    public long reload() {
        boolean changed = false;
        for (MediaSet set : mSets) {
            // The combined version changes only when some member reports a version newer than the
            // combined one.
            if (set.reload() > mDataVersion) changed = true;
        }
        if (changed) mDataVersion = nextVersionNumber();
        return mDataVersion;
    }

    @Override
    public void onContentDirty() {
        notifyContentChanged();
    }
}
