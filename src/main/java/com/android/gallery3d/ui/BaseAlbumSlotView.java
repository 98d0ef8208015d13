package com.android.gallery3d.ui;

/** A GLView of album slots that a slot renderer feeds with the slot count and content changes. */
public abstract class BaseAlbumSlotView extends GLView {
    /** Returns whether the count changed. */
    public abstract boolean setSlotCount(int slotCount);

    public abstract void onContentUpdated();

    public abstract int getHeaderWidth();

    public abstract int getHeaderHeight();

    /** Scrolls the content by distance pixels as a drag would. */
    protected abstract boolean onScroll(float distance);
}
