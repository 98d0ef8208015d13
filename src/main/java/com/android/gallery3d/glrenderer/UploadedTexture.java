package com.android.gallery3d.glrenderer;

import android.graphics.Bitmap;

/**
 * A texture whose content is a bitmap that a subclass makes on first use and frees on recycle. On
 * the canvas renderer the bitmap is drawn as it is, so the texture is never part-way uploaded.
 */
public abstract class UploadedTexture implements Texture {
    private Bitmap mBitmap;

    protected abstract Bitmap onGetBitmap();

    protected abstract void onFreeBitmap(Bitmap bitmap);

    protected Bitmap getBitmap() {
        if (mBitmap == null) mBitmap = onGetBitmap();
        return mBitmap;
    }

    public boolean isUploading() {
        return false;
    }

    @Override
    public int getWidth() {
        Bitmap b = getBitmap();
        return b == null ? 0 : b.getWidth();
    }

    @Override
    public int getHeight() {
        Bitmap b = getBitmap();
        return b == null ? 0 : b.getHeight();
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y) {
        draw(canvas, x, y, getWidth(), getHeight());
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        canvas.drawBitmap(getBitmap(), x, y, w, h);
    }

    public void recycle() {
        if (mBitmap != null) onFreeBitmap(mBitmap);
        mBitmap = null;
    }
}
