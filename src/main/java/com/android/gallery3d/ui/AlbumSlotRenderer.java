package com.android.gallery3d.ui;

/** Album slot rendering; a filter leaves out the slots it does not accept. */
public class AlbumSlotRenderer {
    public interface SlotFilter {
        public boolean acceptSlot(int index);
    }
}
