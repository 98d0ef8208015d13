package com.android.gallery3d.glrenderer;

import android.graphics.Bitmap;

import com.android.gallery3d.ui.GLRoot;

import java.util.ArrayDeque;

/**
 * A texture of a large bitmap that becomes ready to draw only once an Uploader has uploaded it in
 * an idle moment of the GL root; until then callers draw a placeholder.
 */
public class TiledTexture implements Texture {
    private Bitmap mBitmap;
    private final int mWidth;
    private final int mHeight;
    private volatile boolean mReady;

    public TiledTexture(Bitmap bitmap) {
        mBitmap = bitmap;
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
    }

    /** The canvas renderer needs no shared upload buffers; kept for the callers' life cycle. */
    public static void prepareResources() {
    }

    public static void freeResources() {
    }

    public boolean isReady() {
        return mReady;
    }

    public void recycle() {
        mReady = false;
        mBitmap = null;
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
        if (mReady) canvas.drawBitmap(mBitmap, x, y, w, h);
    }

    /** Uploads the textures given to it, in the order given, when the GL root is idle. */
    public static class Uploader implements GLRoot.OnGLIdleListener {
        private final ArrayDeque<TiledTexture> mTextures = new ArrayDeque<TiledTexture>();
        private final GLRoot mGlRoot;
        private boolean mIsQueued = false;

        public Uploader(GLRoot glRoot) {
            mGlRoot = glRoot;
        }

        public synchronized void clear() {
            mTextures.clear();
        }

        public synchronized void addTexture(TiledTexture t) {
            if (t.isReady()) return;
            mTextures.addLast(t);
            if (mIsQueued) return;
            mIsQueued = true;
            mGlRoot.addOnGLIdleListener(this);
        }

        @Override
        public boolean onGLIdle(GLCanvas canvas, boolean renderRequested) {
            synchronized (this) {
                while (!mTextures.isEmpty()) {
                    TiledTexture t = mTextures.removeFirst();
                    if (t.mBitmap != null) t.mReady = true;
                }
                mIsQueued = false;
            }
            mGlRoot.requestRender();
            return false;
        }
    }
}
