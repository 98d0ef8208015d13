package com.android.gallery3d.ui;

/** The view of the two items being compared; it redraws when their content changes. */
public class KeepSlotView extends GLView {
    public void onContentChanged() {
        invalidate();
    }
}
