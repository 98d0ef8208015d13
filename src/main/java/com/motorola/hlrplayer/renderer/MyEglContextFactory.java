package com.motorola.hlrplayer.renderer;

import android.opengl.GLSurfaceView;

import java.util.concurrent.locks.Lock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * A custom factory for EGL contexts. This factory does the following: - Uses the listener's EGL
 * Context as the shared context if it is non-null. - Creates the context with the listener's lock
 * held. - Creates an OpenGL ES 2.0 context.
 *
 */
public class MyEglContextFactory implements GLSurfaceView.EGLContextFactory {
    public interface Listener {
        EGLContext getSharedContext();

        /** Lock held while the context is created. */
        Lock getLock();

        void onEglContextCreated(EGLContext context);

        void onEglContextDeleted(EGLContext context);
    }

    public MyEglContextFactory(Listener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("expect non-null listener");
        }
        mListener = listener;
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        EGLContext rv = null;
        Lock eglLock = mListener.getLock();
        // The shared context is read, the new context created and the listener notified under one
        // lock hold; unlocking in finally keeps a failing call from leaving the lock held.
        eglLock.lock();
        try {
            EGLContext shareContext = EGL10.EGL_NO_CONTEXT;
            if (mListener.getSharedContext() != null) {
                shareContext = mListener.getSharedContext();
            }
            // Requests an OpenGL ES 2.0 context; EGL10 has no constant for the client-version
            // attribute, hence the local one.
            int[] attrList = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
            rv = egl.eglCreateContext(display, eglConfig, shareContext, attrList);

            mListener.onEglContextCreated(rv);
        } finally {
            eglLock.unlock();
        }
        return rv;
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        // Destruction runs without the listener's lock, and the listener is told only after the
        // context is gone.
        egl.eglDestroyContext(display, context);
        mListener.onEglContextDeleted(context);
    }

    // -------------------- Class scope --------------------------------------

    private static final String TAG = MyEglContextFactory.class.getSimpleName();

    private static final boolean DEBUG = false;

    private final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    // -------------------- Instance scope -----------------------------------

    private final Listener mListener;
}
