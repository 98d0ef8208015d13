/*
 * Mutable holder for a view size, a content size with rotation, a displayed size and four margins,
 * with getters and a log-friendly toString. setMargins also derives a flag telling whether any
 * margin is nonzero.
 */
package com.motorola.hlrplayer.renderer;

public class ReelLayerParams {

    protected int mViewWidth;

    protected int mViewHeight;

    protected int mContentWidth;
    protected int mContentHeight;
    protected int mContentRotation;

    protected int mDisplayedWidth;
    protected int mDisplayedHeight;

    protected int mTopMargin;
    protected int mLeftMargin;
    protected int mRightMargin;
    protected int mBottomMargin;
    /**
     * Kept in step with the margins only by setMargins; the false default matches the zero default
     * margins.
     */
    protected boolean mHasMagins = false;

    public void setViewSize(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    public void setContentSizeAndOrientation(int width, int height, int rotation) {
        mContentWidth = width;
        mContentHeight = height;
        mContentRotation = rotation;
    }

    public void setDisplayedSize(int width, int height) {
        mDisplayedWidth = width;
        mDisplayedHeight = height;
    }

    public void setMargins(int top, int left, int right, int bottom) {
        mTopMargin = top;
        mLeftMargin = left;
        mRightMargin = right;
        mBottomMargin = bottom;
        // For example, setMargins(0, 0, 0, 4) sets the flag, and setMargins(0, 0, 0, 0) clears it
        // again.
        mHasMagins = mTopMargin != 0 || mLeftMargin != 0 || mRightMargin != 0 || mBottomMargin != 0;
    }

    public int getViewWidth() {
        return mViewWidth;
    }

    public int getViewHeight() {
        return mViewHeight;
    }

    public int getContentWidth() {
        return mContentWidth;
    }

    public int getContentHeight() {
        return mContentHeight;
    }

    public int getContentRotation() {
        return mContentRotation;
    }

    public int getDisplayedWidth() {
        return mDisplayedWidth;
    }

    public int getDisplayedHeight() {
        return mDisplayedHeight;
    }

    public int getTopMargin() {
        return mTopMargin;
    }

    public int getLeftMargin() {
        return mLeftMargin;
    }

    public int getRightMargin() {
        return mRightMargin;
    }

    public int getBottomMargin() {
        return mBottomMargin;
    }

    public boolean hasMargins() {
        return mHasMagins;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // The displayed size and the margins flag are not included in the string.
        sb.append("vw:").append(mViewWidth);
        sb.append(" vh:").append(mViewHeight);
        sb.append(" cw:").append(mContentWidth);
        sb.append(" ch:").append(mContentHeight);
        sb.append(" rot:").append(mContentRotation);
        sb.append(" margin(t,l,r,b):");
        sb.append("").append(mTopMargin);
        sb.append(",").append(mLeftMargin);
        sb.append(",").append(mRightMargin);
        sb.append(",").append(mBottomMargin);

        return sb.toString();
    }
}
