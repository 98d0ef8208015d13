/*
 * Draws a tiled texture and covers it with a solid colour whose opacity falls linearly to nothing
 * over DURATION milliseconds. The count starts at the frame time when the texture was made, and
 * isAnimating reports whether the cover still shows.
 */
package com.android.gallery3d.glrenderer;

import com.android.gallery3d.ui.AnimationTime;

/** Shows a tiled texture that fades in from a solid colour over a short time after it is made. */
public class FadeInTexture implements Texture {
    private static final int DURATION = 180;

    private final int mColor;
    private final TiledTexture mTexture;
    private final long mStartTime;

    public FadeInTexture(int color, TiledTexture texture) {
        mColor = color;
        mTexture = texture;
        mStartTime = AnimationTime.get();
    }

    private float getProgress() {
        // Example: 90 ms after creation this gives 0.5, and from 180 ms on the clamp holds it at
        // 1. AnimationTime only moves once per frame.
        return Math.min(1f, (float) (AnimationTime.get() - mStartTime) / DURATION);
    }

    public boolean isAnimating() {
        return getProgress() < 1f;
    }

    @Override
    public int getWidth() {
        return mTexture.getWidth();
    }

    @Override
    public int getHeight() {
        return mTexture.getHeight();
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y) {
        draw(canvas, x, y, getWidth(), getHeight());
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        mTexture.draw(canvas, x, y, w, h);
        float p = getProgress();
        if (p < 1f) {
            // Only alpha is saved, so the matrix is untouched and restore gives back the caller's
            // alpha. At p 0.5, with canvas alpha 1, an opaque colour is painted at about 128.
            canvas.save(GLCanvas.SAVE_FLAG_ALPHA);
            canvas.multiplyAlpha(1f - p);
            canvas.fillRect(x, y, w, h, mColor);
            canvas.restore();
        }
    }
}
