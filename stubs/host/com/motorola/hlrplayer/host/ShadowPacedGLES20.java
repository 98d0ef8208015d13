package com.motorola.hlrplayer.host;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Host stand-in for the phone's GPU pace: Robolectric's GLES20 (whose framebuffers are always
 * complete) draws nothing and takes no time, so a player that draws its next frame as soon as the
 * last one is done would post a progress report to the main thread without pause. Here each
 * frame's framebuffer check takes one frame of a 60 Hz display, as the GPU's work would.
 */
@Implements(GLES20.class)
public class ShadowPacedGLES20 extends ShadowGLES20 {
    @Implementation
    protected static int glCheckFramebufferStatus(int target) {
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return GLES20.GL_FRAMEBUFFER_COMPLETE;
    }
}
