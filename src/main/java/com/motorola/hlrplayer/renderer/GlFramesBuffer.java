package com.motorola.hlrplayer.renderer;

import android.opengl.GLES20;
import android.util.Log;

import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;

/**
 * OpenGL texture-based frames buffer. Must be invoked in OpenGL context.
 *
 */
public class GlFramesBuffer {
    /**
     * Create texture-based frames buffer.
     *
     * @param framesNum number of frames can be held in the buffer.
     * @param contentWidth width of the frame.
     * @param contentHeight height of the frame.
     * @return 0 if all necessary resources have been acquired successfully, -1 otherwise.
     */
    public int create(int framesNum, int contentWidth, int contentHeight) {
        // Same range as FramesBuffer.MAX_FRAMES; every failure returns -1 and leaves the buffer
        // unchanged.
        if (framesNum < 1 || framesNum > FramesBuffer.MAX_FRAMES) {
            Log.e(TAG, "create(): maxFrames must be between 1 and " + FramesBuffer.MAX_FRAMES
                    + ", got " + framesNum);
            return -1;
        }
        if (contentWidth <= 0 || contentHeight <= 0) {
            Log.e(TAG, "create(): Expect positive contentWidth and contentHeight, got "
                    + contentWidth + ", " + contentHeight);
            return -1;
        }
        // A non-zero mMaxFrames marks a buffer that already exists; delete() resets it to 0.
        if (mMaxFrames != 0) {
            Log.e(TAG, "create(): delete existing buffer before creating a new one");
            return -1;
        }

        mMaxFrames = framesNum;
        mTexIds = new int[mMaxFrames];

        mContentWidth = contentWidth;
        mContentHeight = contentHeight;

        return 0;
    }

    /**
     * Generates unique texture identifier which must be used to store rendered frame. This method
     * must be called only after previous texture has been filled.
     *
     * @return texture identifier if there is free resource to use, -1 otherwise.
     */
    public int useFrame() {
        // Textures are created lazily, one per call. Before create() mMaxFrames is 0, so this
        // returns -1, and after mMaxFrames calls it keeps returning -1 until delete().
        if (mUsedFrames >= mMaxFrames) {
            return -1;
        }

        mTexIds[mUsedFrames] = GraphicsUtils.createTexture(mContentWidth, mContentHeight, null,
                GLES20.GL_RGB);
        return mTexIds[mUsedFrames++];
    }

    /**
     * Delete all resources associated with this set of frames. Must be invoked in OpenGL context.
     */
    public void delete() {
        // Only the first mUsedFrames entries hold generated textures, so only those are deleted.
        if (mTexIds != null && mUsedFrames > 0) {
            GLES20.glDeleteTextures(mUsedFrames, mTexIds, 0);
        }
        mContentWidth = 0;
        mContentHeight = 0;
        mTexIds = null;
        mMaxFrames = 0;
        mUsedFrames = 0;
    }

    // -------------------- Class scope --------------------------------------

    private static final String TAG = GlFramesBuffer.class.getSimpleName();

    private static final boolean DEBUG = false;

    // -------------------- Instance scope -----------------------------------

    private int mMaxFrames;
    private int mUsedFrames;
    private int[] mTexIds;

    private int mContentWidth;
    private int mContentHeight;
}
