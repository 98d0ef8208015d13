/*
 * Forwards GLSurfaceView renderer callbacks to a replaceable ReelRenderer delegate, which may be
 * null. The proxy remembers the last surface size so a delegate set later still gets
 * onSurfaceChanged with that size. It clears the color and depth buffers on the first draw after
 * the surface is created or resized, or after a delegate is set once a size is known. Every entry
 * point locks the proxy, so swapping the delegate never interleaves with a draw or resize.
 */
package com.motorola.hlrplayer.renderer;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Proxy to the renderer taking care to change of renderer when GLSurface is
 * around.
 */
public class ReelRendererProxy implements GLSurfaceView.Renderer {

    private final static String TAG =
            ReelRendererProxy.class.getSimpleName();
    private final static boolean DEBUG = false;

    private ReelRenderer mDelegate;
    // Surface dimension
    private int mWidth;
    private int mHeight;
    /**
     * False until the first onSurfaceChanged, which keeps setDelegate from passing an unset 0x0
     * size.
     */
    private boolean mHasSurfaceChanged;
    private boolean mNeedsClear;

    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mNeedsClear = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        synchronized (ReelRendererProxy.this) {
            // Surface has changed, so in a plain OpenGL it needs to clear.
            mNeedsClear = true;
            if (mDelegate != null) {
                mDelegate.onSurfaceChanged(gl, width, height);
            }
            mWidth = width;
            mHeight = height;
            mHasSurfaceChanged = true;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (ReelRendererProxy.this) {
            if (mNeedsClear) {
                mNeedsClear = false;
                gl.glClear(
                         GL10.GL_COLOR_BUFFER_BIT
                       | GL10.GL_DEPTH_BUFFER_BIT
                       );
            }
            if (mDelegate != null) {
                mDelegate.onDrawFrame(gl);
            }
        }
    }

    public void setDelegate(ReelRenderer delegate) {
        synchronized (ReelRendererProxy.this) {
            mDelegate = delegate;
            if (mDelegate != null && mHasSurfaceChanged) {
                // The size is replayed with a null GL object, so delegates must accept a null gl
                // here.
                mDelegate.onSurfaceChanged(null, mWidth, mHeight);
                mNeedsClear = true;
            }
        }
    }

    public void setFixedDimensions(int width, int height) {
        synchronized (ReelRendererProxy.this) {
            if (mDelegate != null) {
                // The fixed size is not stored, so a delegate set later does not receive it.
                mDelegate.setFixedDimensions(width, height);
            }
        }
    }
}
