/*
 * GL view that draws through its HeroRenderer at the view's bounds and passes layout size changes
 * to it; render needs a renderer already set, while layout skips a missing one.
 */
package com.android.gallery3d.ui;

import com.android.gallery3d.glrenderer.GLCanvas;

public class HeroView extends GLView {
    private HeroRenderer mRenderer;

    public void setRenderer(HeroRenderer renderer) {
        mRenderer = renderer;
    }

    @Override
    public void render(GLCanvas canvas) {
        super.render(canvas);
        mRenderer.render(canvas, mBounds.width(), mBounds.height());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        if (changed && mRenderer != null) {
            mRenderer.onSizeChanged(right - left, bottom - top);
        }
    }
}
