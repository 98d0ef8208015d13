/*
 * Every helper draws in the slot's own coordinates, from 0,0 to width,height. The pressed-up fade
 * keeps its start time in one field: drawPressedFrame clears it, drawPressedUpFrame sets it on its
 * first call, and isPressedUpFrameFinished clears it once 150 ms have passed. A new press
 * therefore always restarts the fade.
 */
package com.android.gallery3d.ui;

import android.content.Context;

import com.android.gallery3d.glrenderer.GLCanvas;
import com.android.gallery3d.glrenderer.ResourceTexture;
import com.android.gallery3d.glrenderer.Texture;
import com.motorola.MotGallery2.R;

/**
 * Draws one slot's parts: the content texture turned by its rotation, the video mark, and the
 * pressed, pressed-up and selected frames.
 */
public abstract class AbstractSlotRenderer {
    /**
     * Alpha 0x66 keeps the pressed tint translucent over the content; the selected colour is the
     * same hue, fully opaque.
     */
    private static final int PRESSED_COLOR = 0x6633B5E5;
    private static final int SELECTED_COLOR = 0xFF33B5E5;
    private static final int PRESSED_UP_DURATION = 150;

    private final ResourceTexture mVideoOverlay;
    private final int mFrameWidth;
    private long mPressedUpStart = -1;

    protected AbstractSlotRenderer(Context context) {
        mVideoOverlay = new ResourceTexture(context, R.drawable.ic_video_thumb);
        mFrameWidth = frameWidth(context);
    }

    static int frameWidth(Context context) {
        // Four density-independent pixels and never less than 1. Density 0.75 gives 3; density 2
        // gives 8.
        return Math.max(1, Math.round(4 * context.getResources().getDisplayMetrics().density));
    }

    public abstract void prepareDrawing();

    public abstract void onVisibleRangeChanged(int visibleStart, int visibleEnd);

    public abstract int renderSlot(GLCanvas canvas, int index, int pass, int width, int height);

    public abstract void onSlotSizeChanged(int width, int height);

    /** Fills the slot with the content, turned about the slot's centre by rotation degrees. */
    protected void drawContent(GLCanvas canvas, Texture content, int width, int height,
            int rotation) {
        // Only the matrix is saved, so the caller's alpha still applies and restore undoes the
        // turn.
        canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
        if (rotation != 0) {
            // The origin moves to the centre so that rotate turns about it. For a 90-degree turn
            // of a 200 by 100 slot, the sizes swap to 100 by 200. Translating by -50,-100 then
            // makes the turned rectangle cover the slot exactly.
            canvas.translate(width / 2, height / 2);
            canvas.rotate(rotation, 0, 0, 1);
            if (rotation % 180 != 0) {
                int t = width;
                width = height;
                height = t;
            }
            canvas.translate(-width / 2, -height / 2);
        }
        content.draw(canvas, 0, 0, width, height);
        canvas.restore();
    }

    /** Marks a video slot with the video icon in its centre. */
    protected void drawVideoOverlay(GLCanvas canvas, int width, int height) {
        int w = Math.min(mVideoOverlay.getWidth(), width);
        int h = Math.min(mVideoOverlay.getHeight(), height);
        mVideoOverlay.draw(canvas, (width - w) / 2, (height - h) / 2, w, h);
    }

    protected void drawPressedFrame(GLCanvas canvas, int width, int height) {
        // A new press cancels any running pressed-up fade, so the next one starts fresh.
        mPressedUpStart = -1;
        canvas.fillRect(0, 0, width, height, PRESSED_COLOR);
    }

    /** The pressed colour fading out after the finger lifts. */
    protected void drawPressedUpFrame(GLCanvas canvas, int width, int height) {
        long now = AnimationTime.get();
        // The first call after a press marks the start. Example: 75 ms later, left is 0.5; from
        // 150 ms on it is 0.
        if (mPressedUpStart < 0) mPressedUpStart = now;
        float left = 1f - Math.min(1f, (float) (now - mPressedUpStart) / PRESSED_UP_DURATION);
        canvas.save(GLCanvas.SAVE_FLAG_ALPHA);
        canvas.multiplyAlpha(left);
        canvas.fillRect(0, 0, width, height, PRESSED_COLOR);
        canvas.restore();
    }

    protected boolean isPressedUpFrameFinished() {
        boolean finished = mPressedUpStart >= 0
                && AnimationTime.get() - mPressedUpStart >= PRESSED_UP_DURATION;
        // Clearing the start lets the next pressed-up frame begin a new fade. If no fade has
        // started, this returns false.
        if (finished) mPressedUpStart = -1;
        return finished;
    }

    protected void drawSelectedFrame(GLCanvas canvas, int width, int height) {
        drawSelectedFrame(canvas, width, height, mFrameWidth);
    }

    /** A border in the selection colour, b px wide, along the slot's edges. */
    static void drawSelectedFrame(GLCanvas canvas, int width, int height, int b) {
        // The top and bottom bars span the full width. The side bars fill only the height between
        // them, so each corner is painted once.
        canvas.fillRect(0, 0, width, b, SELECTED_COLOR);
        canvas.fillRect(0, height - b, width, b, SELECTED_COLOR);
        canvas.fillRect(0, b, b, height - 2 * b, SELECTED_COLOR);
        canvas.fillRect(width - b, b, b, height - 2 * b, SELECTED_COLOR);
    }
}
