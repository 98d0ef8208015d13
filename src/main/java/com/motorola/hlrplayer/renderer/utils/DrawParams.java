/*
 * Read-only holder of the frame size, content size and rotation, plus the content and background
 * texture ids and targets passed to draw code. Its fields are protected so a subclass can fill
 * them. isComplete reports a flag it does not compute itself and logs the main values when the
 * flag is false. The rotated getters swap width and height for quarter-turn rotations.
 */
package com.motorola.hlrplayer.renderer.utils;

import android.util.Log;

/**
 * Class to act as a single-object holder for all GLES draw() parameters without too much 
 * writing to parametrize all of them
 */
public class DrawParams
{
    private static final String TAG = DrawParams.class.getSimpleName();

    protected static final boolean DEBUG = false;

    protected int frameWidth;
    protected int frameHeight;

    protected int contentWidth;
    protected int contentHeight;

    /** [0, 90, 180, 270] */
    protected int contentRotation;

    protected int contentTexId;
    protected int contentTexTarget;

    protected boolean contentTexFlipY;

    protected int backgroundTexId;
    protected int backgroundTexTarget;

    /**
     * Set by DrawParamsEx each time one of its setters runs.
     */
    protected boolean mIsComplete;

    public boolean isComplete() {
        if (!mIsComplete) {
            Log.d(TAG, "frameWidth = " + frameWidth + ", frameHeight = " + frameHeight + 
            		", contentWidth = " + contentWidth + ", contentHeight = " + contentHeight +
            		", contentTexId = " + contentTexId + ", contentTexTarget = " + contentTexTarget);
        }
        return mIsComplete;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public int getContentRotation() {
        return contentRotation;
    }

    public int getContentTexId() {
        return contentTexId;
    }

    public int getContentTexTarget() {
        return contentTexTarget;
    }

    public boolean isContentTexFlipY() {
        return contentTexFlipY;
    }

    public int getBackgroundTexId() {
        return backgroundTexId;
    }

    public int getBackgroundTexTarget() {
        return backgroundTexTarget;
    }

    /** Content height respecting content rotation */
    public int getRotatedContentHeight() {
        // At 90 or 270 degrees the sides swap, so 1920x1080 content at 90 gives a height of 1920;
        // 0 and 180 keep them as they are.
        return contentRotation % 180 == 0 ? contentHeight : contentWidth;
    }

    /** Content width respecting content rotation */
    public int getRotatedContentWidth() {
        return contentRotation % 180 == 0 ? contentWidth : contentHeight;
    }
}
