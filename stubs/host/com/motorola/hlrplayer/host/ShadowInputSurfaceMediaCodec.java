package com.motorola.hlrplayer.host;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;

import javax.microedition.khronos.egl.EGLContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * Host stand-in for an encoder's input surface, which Robolectric's MediaCodec lacks: the rest of
 * the codec is Robolectric's. Each frame posted to the surface (an EGL swap in the host's EGL
 * driver, com.google.android.gles_jni.EGLImpl in stubs/host) becomes one input buffer carrying the
 * frame's presentation time; the rendered pixels are the GPU's and are not made here.
 * signalEndOfInputStream() ends the stream the same way.
 */
@Implements(MediaCodec.class)
public class ShadowInputSurfaceMediaCodec extends ShadowMediaCodec {
    private static final Map<Surface, ShadowInputSurfaceMediaCodec> sInputSurfaces = new ConcurrentHashMap<>();

    @RealObject
    private MediaCodec mCodec;
    private long mLastTimeUs;

    @Implementation
    protected Surface createInputSurface() throws ReflectiveOperationException {
        BiPredicate<Object, Long> sink = ShadowInputSurfaceMediaCodec::queueFrame;
        EGLContext.getEGL().getClass().getField("frameSink").set(null, sink);
        Surface surface = new Surface(new SurfaceTexture(false));
        sInputSurfaces.put(surface, this);
        return surface;
    }

    @Implementation
    protected void signalEndOfInputStream() {
        queue(mLastTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /** Returns false when the surface belongs to no encoder. */
    private static boolean queueFrame(Object surface, long timeNs) {
        ShadowInputSurfaceMediaCodec codec = sInputSurfaces.get(surface);
        if (codec == null || !((Surface) surface).isValid()) {
            sInputSurfaces.remove(surface);
            return false;
        }
        codec.mLastTimeUs = timeNs / 1000;
        codec.queue(codec.mLastTimeUs, 0);
        return true;
    }

    private void queue(long timeUs, int flags) {
        int index = mCodec.dequeueInputBuffer(-1);
        ByteBuffer buffer = mCodec.getInputBuffer(index);
        buffer.clear();
        int size = 0;
        if (flags == 0) {
            buffer.putLong(timeUs);
            size = buffer.position();
        }
        mCodec.queueInputBuffer(index, 0, size, timeUs, flags);
    }
}
