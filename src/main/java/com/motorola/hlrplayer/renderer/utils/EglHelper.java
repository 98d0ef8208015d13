package com.motorola.hlrplayer.renderer.utils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * An OpenGL ES 2.0 context of its own, made current on the thread that calls initEgl(): the
 * players and worker threads share textures through the shared context they pass in. The context
 * draws into a 1x1 pbuffer, or into a window (such as an encoder's input surface) when one is
 * given. close() must run on the same thread.
 */
public class EglHelper {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGL10 mEgl;
    private EGLDisplay mDisplay = EGL10.EGL_NO_DISPLAY;
    private EGLContext mContext = EGL10.EGL_NO_CONTEXT;
    private EGLSurface mSurface = EGL10.EGL_NO_SURFACE;

    public void initEgl(EGLContext sharedContext) {
        initEgl(sharedContext, null);
    }

    /**
     * @param window a Surface to draw into, or null for a pbuffer
     */
    public void initEgl(EGLContext sharedContext, Object window) {
        mEgl = (EGL10) EGLContext.getEGL();
        mDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (mDisplay == EGL10.EGL_NO_DISPLAY || !mEgl.eglInitialize(mDisplay, new int[2])) {
            throw new RuntimeException("eglInitialize failed: " + mEgl.eglGetError());
        }
        final int[] attribs = {
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                window == null ? EGL10.EGL_SURFACE_TYPE : EGL_RECORDABLE_ANDROID,
                window == null ? EGL10.EGL_PBUFFER_BIT : 1,
                EGL10.EGL_NONE };
        final EGLConfig[] configs = new EGLConfig[1];
        final int[] numConfigs = new int[1];
        if (!mEgl.eglChooseConfig(mDisplay, attribs, configs, 1, numConfigs) || numConfigs[0] < 1) {
            throw new RuntimeException("eglChooseConfig failed: " + mEgl.eglGetError());
        }
        mContext = mEgl.eglCreateContext(mDisplay, configs[0], sharedContext,
                new int[] { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE });
        if (mContext == null || mContext == EGL10.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: " + mEgl.eglGetError());
        }
        mSurface = window == null
                ? mEgl.eglCreatePbufferSurface(mDisplay, configs[0],
                        new int[] { EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE })
                : mEgl.eglCreateWindowSurface(mDisplay, configs[0], window, new int[] { EGL10.EGL_NONE });
        if (mSurface == null || mSurface == EGL10.EGL_NO_SURFACE
                || !mEgl.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext)) {
            throw new RuntimeException("eglMakeCurrent failed: " + mEgl.eglGetError());
        }
    }

    public EGLContext getContext() {
        return mContext;
    }

    /** Posts what was drawn to the window. */
    public boolean swapBuffers() {
        return mEgl.eglSwapBuffers(mDisplay, mSurface);
    }

    public void close() {
        if (mEgl == null) {
            return;
        }
        mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        if (mSurface != EGL10.EGL_NO_SURFACE) {
            mEgl.eglDestroySurface(mDisplay, mSurface);
        }
        if (mContext != EGL10.EGL_NO_CONTEXT) {
            mEgl.eglDestroyContext(mDisplay, mContext);
        }
        mSurface = EGL10.EGL_NO_SURFACE;
        mContext = EGL10.EGL_NO_CONTEXT;
        mDisplay = EGL10.EGL_NO_DISPLAY;
        mEgl = null;
    }
}
