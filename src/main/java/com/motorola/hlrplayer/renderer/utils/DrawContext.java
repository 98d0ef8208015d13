package com.motorola.hlrplayer.renderer.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Mutable class to keep some draw-time parameters
 *
 * It must be reset(drawParams) before usage
 */
public class DrawContext {
    /** Matrix for current media item texture to calculate scaling for current effect step */
    public Matrix textureMatrix;

    /** Matrix for current media item texture, relative to media item texture coordinates */
    public float[] modelMatrix = new float[16];

    /** Current zoom factor */
    public float zoom;

    /**
     * Current view rectangle relative to media item texture absolute coordinates.
     */
    public RectF viewRect;

    /** reset all members to initial values */
    public void reset(DrawParams drawParams) {
        // viewRect starts as the whole rotated content, so width and height swap for 90 and 270.
        android.opengl.Matrix.setIdentityM(modelMatrix, 0);
        zoom = 1.0f;
        // New objects are created on each reset, so references kept from an earlier frame are left
        // unchanged.
        textureMatrix = new Matrix();
        viewRect = new RectF(0, 0, drawParams.getRotatedContentWidth(),
                                   drawParams.getRotatedContentHeight());
    }
}
