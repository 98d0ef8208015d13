package com.android.gallery3d.ui;

/** What a slot renderer returns: bit flags asking its view for another pass or another frame. */
public class SlotView {
    public static final int RENDER_MORE_PASS = 1;
    public static final int RENDER_MORE_FRAME = 2;
}
