package com.motorola.hlrplayer.host;

import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import javax.microedition.khronos.egl.EGLContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the EGL_ANDROID_presentation_time extension: the time goes to the host's EGL
 * driver (com.google.android.gles_jni.EGLImpl in stubs/host) for the next swap of the calling
 * thread's draw surface. That driver lives outside the sandbox, hence the reflective call.
 */
@Implements(EGLExt.class)
public class ShadowEGLExt {
    @Implementation
    protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long timeNs) {
        try {
            EGLContext.getEGL().getClass().getMethod("setPresentationTime", long.class).invoke(null, timeNs);
            return true;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
