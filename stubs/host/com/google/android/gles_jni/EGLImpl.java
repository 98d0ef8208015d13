package com.google.android.gles_jni;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiPredicate;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Host stand-in for Android's native EGL 1.0 driver, the object behind EGLContext.getEGL(). The
 * javax.microedition EGL classes are loaded outside Robolectric's sandbox, so its shadows cannot
 * reach this class; this copy comes first on the test class path instead. It uses java.* types
 * only, as the sandbox's Android classes are not the ones this loader sees.
 * <p>
 * Displays, contexts and surfaces are handles; each thread has its own current context and draw
 * surface, as in EGL. Swapping a window surface hands the window and the frame's presentation time
 * (set through setPresentationTime, which stands behind eglPresentationTimeANDROID) to frameSink,
 * where the encoder's input surface takes it. Nothing is rendered: the GPU is the host's.
 */
public class EGLImpl implements EGL10 {
    private static final int EGL_SUCCESS = 0x3000;
    private static final AtomicLong sHandles = new AtomicLong(1);
    private static final EGLDisplay sDisplay = new EGLDisplayImpl(sHandles.getAndIncrement());
    private static final EGLConfig sConfig = new EGLConfig() { };
    private static final Map<EGLSurface, Object> sWindows = new ConcurrentHashMap<>();
    private static final Map<EGLSurface, Long> sPresentationTimesNs = new ConcurrentHashMap<>();
    private static final ThreadLocal<EGLContext> sCurrentContext = new ThreadLocal<>();
    private static final ThreadLocal<EGLSurface> sCurrentSurface = new ThreadLocal<>();

    /** Takes (window, presentation time in ns) on each swap; false means the frame was refused. */
    public static volatile BiPredicate<Object, Long> frameSink;

    /** The time applies to the next swap of the calling thread's draw surface. */
    public static void setPresentationTime(long timeNs) {
        EGLSurface surface = sCurrentSurface.get();
        if (surface != null) {
            sPresentationTimesNs.put(surface, timeNs);
        }
    }

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return sDisplay;
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] version) {
        if (version != null && version.length >= 2) {
            version[0] = 1;
            version[1] = 4;
        }
        return display == sDisplay;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    /** Every request is met by the one RGBA8888 OpenGL ES 2.0 configuration the host offers. */
    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size,
            int[] numConfig) {
        if (configs != null && size > 0) {
            configs[0] = sConfig;
        }
        numConfig[0] = 1;
        return true;
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] numConfig) {
        return eglChooseConfig(display, null, configs, size, numConfig);
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        value[0] = attribute == EGL_RED_SIZE || attribute == EGL_GREEN_SIZE || attribute == EGL_BLUE_SIZE
                || attribute == EGL_ALPHA_SIZE ? 8 : 0;
        return true;
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shared,
            int[] attribs) {
        return new EGLContextImpl(sHandles.getAndIncrement());
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    @Override
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return false;
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
        return new EGLSurfaceImpl(sHandles.getAndIncrement());
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap,
            int[] attribs) {
        return EGL_NO_SURFACE;
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
            int[] attribs) {
        if (window == null) {
            return EGL_NO_SURFACE;
        }
        EGLSurface surface = new EGLSurfaceImpl(sHandles.getAndIncrement());
        sWindows.put(surface, window);
        return surface;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        sWindows.remove(surface);
        sPresentationTimesNs.remove(surface);
        return true;
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return false;
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        boolean none = context == null || context == EGL_NO_CONTEXT;
        sCurrentContext.set(none ? null : context);
        sCurrentSurface.set(none ? null : draw);
        return true;
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        EGLContext context = sCurrentContext.get();
        return context == null ? EGL_NO_CONTEXT : context;
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return sCurrentContext.get() == null ? EGL_NO_DISPLAY : sDisplay;
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readDraw) {
        EGLSurface surface = sCurrentSurface.get();
        return surface == null ? EGL_NO_SURFACE : surface;
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Object window = sWindows.get(surface);
        if (window == null) {
            return true;
        }
        Long timeNs = sPresentationTimesNs.remove(surface);
        BiPredicate<Object, Long> sink = frameSink;
        return sink != null && sink.test(window, timeNs == null ? System.nanoTime() : timeNs);
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
        return false;
    }

    @Override
    public int eglGetError() {
        return EGL_SUCCESS;
    }

    @Override
    public String eglQueryString(EGLDisplay display, int name) {
        return "";
    }

    @Override
    public boolean eglReleaseThread() {
        return eglMakeCurrent(sDisplay, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT);
    }

    @Override
    public boolean eglWaitGL() {
        return true;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
