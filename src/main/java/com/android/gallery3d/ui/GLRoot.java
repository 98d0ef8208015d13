package com.android.gallery3d.ui;

import com.android.gallery3d.glrenderer.GLCanvas;

/** The root of a GLView tree: it renders the tree and owns the lock that rendering holds. */
public interface GLRoot {

    public static interface OnGLIdleListener {
        /** Returns true to be called again at the next idle moment. */
        public boolean onGLIdle(GLCanvas canvas, boolean renderRequested);
    }

    public void addOnGLIdleListener(OnGLIdleListener listener);
    public void setContentPane(GLView content);
    public void requestRender();
    public void requestLayoutContentPane();
    public void lockRenderThread();
    public void unlockRenderThread();
}
