/*
 * A SurfaceTexture for a given texture name that also records content width, height and rotation,
 * and calls a single optional listener when any of them changes. All three start at 0, so setting
 * 0, 0, 0 first triggers no notification.
 */
package com.motorola.hlrplayer.renderer;

import android.graphics.SurfaceTexture;

public class ReelSurfaceTexture extends SurfaceTexture {

    public interface SizeChangedListener {
        void onContentSizeChanged(int width, int height, int rotation);
    }

    private int mContentWidth;

    private int mContentHeight;

    private int mContentRotation;

    /**
     * Only one listener is kept; setting another replaces it, and null turns notifications off.
     */
    private SizeChangedListener mListener;

    public ReelSurfaceTexture(int texName) {
        super(texName);
    }

    public void setSizeChangedListener(SizeChangedListener l) {
        mListener = l;
    }

    protected void notifyContentSizeChanged(int width, int height, int rotation) {
        if (mListener != null) {
            mListener.onContentSizeChanged(width, height, rotation);
        }
    }

    /**
     * Stores the content size and rotation and notifies the listener when any of them changes.
     */
    public void setContentSizeAndOrientation(int width, int height, int rotation) {
        // For example, setting 1920, 1080, 90 twice notifies only the first time.
        if (mContentWidth != width || mContentHeight != height || mContentRotation != rotation) {
            mContentWidth = width;
            mContentHeight = height;
            mContentRotation = rotation;
            notifyContentSizeChanged(width, height, rotation);
        }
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
}
