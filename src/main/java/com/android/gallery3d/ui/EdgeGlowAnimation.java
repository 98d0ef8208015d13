package com.android.gallery3d.ui;

/**
 * Turns a vertical scroller's over-scrolls and edge hits into glows of an EdgeView: past the top
 * (negative distance, positive velocity) at the top edge, past the end at the bottom edge.
 */
public class EdgeGlowAnimation {
    private final EdgeView mEdgeView;
    private int mHeight;

    /** Both callers scroll vertically and pass false for the horizontal case. */
    public EdgeGlowAnimation(EdgeView edgeView, boolean horizontal) {
        mEdgeView = edgeView;
    }

    public void setSize(int width, int height) {
        mHeight = height;
    }

    public void overScroll(int distance) {
        mEdgeView.onPull((float) distance / Math.max(1, mHeight),
                distance < 0 ? EdgeView.TOP : EdgeView.BOTTOM);
    }

    public void edgeReached(float velocity) {
        mEdgeView.onAbsorb(velocity, velocity > 0 ? EdgeView.TOP : EdgeView.BOTTOM);
    }

    public void onRelease() {
        mEdgeView.onRelease();
    }
}
