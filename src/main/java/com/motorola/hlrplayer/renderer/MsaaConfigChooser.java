/*
 * Supplies the EGL configuration for a GLSurfaceView. It asks EGL twice for an RGBA8888, OpenGL ES
 * 2.0 config with at least 16 depth bits, first with 4 samples and then with no sample buffer, and
 * throws when neither request matches.
 */
package com.motorola.hlrplayer.renderer;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2.0 RGBA8888 configuration with 4x multisampling, or without multisampling
 * when the display has none.
 */
public class MsaaConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * Value of EGL_OPENGL_ES2_BIT from the EGL standard, matched against EGL_RENDERABLE_TYPE.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        EGLConfig config = choose(egl, display, 4);
        // The 4-sample request came back empty, so the same attributes are asked for without
        // multisampling.
        if (config == null) {
            config = choose(egl, display, 0);
        }
        if (config == null) {
            throw new IllegalArgumentException("No OpenGL ES 2.0 RGBA8888 configuration");
        }
        return config;
    }

    private static EGLConfig choose(EGL10 egl, EGLDisplay display, int samples) {
        // A sample buffer is requested only when samples > 0, so choose(egl, display, 0) asks for
        // configs with no multisample buffer.
        final int[] attribs = {
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLE_BUFFERS, samples > 0 ? 1 : 0, EGL10.EGL_SAMPLES, samples,
                EGL10.EGL_NONE };
        final EGLConfig[] configs = new EGLConfig[1];
        final int[] num = new int[1];
        // Only the first config in EGL's sort order is fetched; num[0] is 0 when nothing matches,
        // and null reports that.
        if (egl.eglChooseConfig(display, attribs, configs, 1, num) && num[0] > 0) {
            return configs[0];
        }
        return null;
    }
}
