/*
 * Base timed effect: a start time and duration decide when it is shown, and a TexturedRectangle
 * does the drawing. The constructor validates its arguments and sets the rectangle to flip texture
 * y and to scale the texture keeping its aspect ratio. setDrawContext, setDrawParams,
 * setBackground and setMipMap forward settings to the rectangle; update is a per-frame hook for
 * subclasses, and draw delegates. release deinitializes and drops the rectangle, so it must come
 * after the last draw or setter call.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.opengl.Matrix;

import com.motorola.hlrplayer.renderer.utils.DrawContext;
import com.motorola.hlrplayer.renderer.utils.DrawParams;
import com.motorola.hlrplayer.renderer.utils.TexturedRectangle;

public class ReelEffect {
    private final static boolean DEBUG = false;
    private final static String TAG = "ReelEffect";

    private static final String EFFECT_NAME = "basic-effect";

    /**
     * volatile, so a read on another thread sees the latest write, including the zeroing in
     * release.
     */
    private volatile long mStartTimeMs;
    private volatile long mDurationMs;
    private TexturedRectangle mTexRect;

    protected boolean mUpdateLayout = true;
    protected float[] mModelMatrix;

    protected ReelEffect(long startTimeMs, long durationMs, TexturedRectangle texRect) {
        if (startTimeMs < 0) {
            throw new IllegalArgumentException("Expect startTimeMs >= 0, got " + startTimeMs);
        }

        if (durationMs <= 0) {
            throw new IllegalArgumentException("Expect durationMs > 0, got " + durationMs);
        }

        if (texRect == null) {
            throw new IllegalArgumentException("Expect non-null texRect");
        }

        mStartTimeMs = startTimeMs;
        mDurationMs = durationMs;
        // Initialize the TexturedRectangle
        mTexRect = texRect;
        mTexRect.setTexFlipY(true);
        mTexRect.setDrawMode(TexturedRectangle.DrawMode.SCALED_TEX_KEEP_AR);

        mModelMatrix = new float[16];
        Matrix.setIdentityM(mModelMatrix, 0);
    }

    public ReelEffect(long startTimeMs, long durationMs) {
        this(startTimeMs, durationMs, new TexturedRectangle());
    }

    public String getName() {
        return EFFECT_NAME;
    }

    public void update(long localTime, DrawParams drawParams, DrawContext drawContext) {
    }

    /**
     * Rejects a zero width or height before the rectangle sees it.
     */
    public void setSize(int width, int height) {
        if (width == 0 || height == 0) {
            throw new IllegalArgumentException("Invalid size " + width + "x" + height);
        }

        mTexRect.setSize(width, height);
    }

    public void draw() {
        mTexRect.draw();
    }

    public boolean isShownAt(long localTimeMs) {
        // Half-open interval: with start 1000 and duration 500, times 1000 through 1499 are shown
        // and 1500 is not.
        return (mStartTimeMs <= localTimeMs) && (localTimeMs < mStartTimeMs + mDurationMs);
    }

    public long getStartTime() {
        return mStartTimeMs;
    }

    public long getDuration() {
        return mDurationMs;
    }

    public void setDrawContext(DrawContext drawContext) {
        mTexRect.setModelMatrix(drawContext.modelMatrix);
        mTexRect.setStMatrix(drawContext.textureMatrix);
        mTexRect.setZoom(drawContext.zoom);
        mTexRect.setViewRect(drawContext.viewRect);
    }

    public void setDrawParams(DrawParams params) {
        if (!params.isComplete()) {
            throw new IllegalStateException("params is incomplete");
        }

        // Dispatches to the overriding setSize, so a subclass such as MaskEffect also rebuilds its
        // size-dependent state here.
        setSize(params.getFrameWidth(), params.getFrameHeight());

        mTexRect.setTex(params.getContentTexId(), params.getContentTexTarget());

        mTexRect.setTexSize(params.getContentWidth(), params.getContentHeight());
        mTexRect.setTexRotation(params.getContentRotation());
    }

    public void setBackground(int backgroundTexId) {
        mTexRect.setBackgroundTexture(backgroundTexId);
    }

    protected TexturedRectangle getTexRect() {
        return mTexRect;
    }

    public void setMipMap(int mipmapTexId) {
        mTexRect.setMipMap(mipmapTexId);
    }

    public void release() {
        mUpdateLayout = true;

        if (mTexRect != null) {
            mTexRect.deinit();
            mTexRect = null;
        }
        mModelMatrix = null;
        mStartTimeMs = 0;
        mDurationMs = 0;
    }

    public boolean canDraw() {
        return true;
    }

    @Override
    public String toString() {
        // Short tag from the last three decimal digits of the hash code; a hash of 123456 gives
        // "basic-effect 456" for this class.
        return getName() + " " + hashCode() % 1000;
    }
}
