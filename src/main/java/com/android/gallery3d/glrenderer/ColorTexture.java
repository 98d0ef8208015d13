/*
 * Fills a rectangle with one colour through GLCanvas.fillRect, so the canvas alpha scales the
 * colour's own alpha. The stored size only feeds getWidth, getHeight and the draw without a size.
 */
package com.android.gallery3d.glrenderer;

/** A solid colour of a given size; drawn at any size it fills the rectangle. */
public class ColorTexture implements Texture {
    private final int mColor;
    /**
     * The size stays 1 by 1 until setSize is called, so drawing without a size fills a single
     * pixel.
     */
    private int mWidth = 1;
    private int mHeight = 1;

    public ColorTexture(int color) {
        mColor = color;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y) {
        draw(canvas, x, y, mWidth, mHeight);
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        canvas.fillRect(x, y, w, h, mColor);
    }
}
