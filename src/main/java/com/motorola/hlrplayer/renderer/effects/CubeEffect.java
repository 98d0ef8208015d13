/*
 * Animates a frame as one face of a cube turn over the effect's time span. The third rotation
 * component runs from 0 to -90 for CURRENT and from 90 to 0 for NEXT, around a pivot half a frame
 * width along the third axis. update computes progress and, on first use after construction or a
 * resize, builds the rotation through the inherited transform. It then folds that rotation into
 * the draw context's model matrix.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.opengl.Matrix;
import android.util.Log;

import com.motorola.hlrplayer.renderer.utils.DrawContext;
import com.motorola.hlrplayer.renderer.utils.DrawParams;

public class CubeEffect extends TransformEffect {
    public enum Pos {
        CURRENT,
        NEXT,
    }

    private static final String TAG = "CubeEffect";
    private static final String EFFECT_NAME = "cube-effect";

    private final Pos mPos;
    private final float mK;
    private boolean mNeedsInit;
    private final float[] mStartRotation = new float[3];
    private final float[] mEndRotation = new float[3];
    private final float[] mPivotPoint = new float[3];

    public CubeEffect(long start, long duration, Pos pos) {
        super(start, duration);
        mPos = pos;
        mNeedsInit = true;
        // Progress per time unit, so a duration of 0 makes this Infinity. Example: start 1000,
        // duration 500 and time 1250 give progress 0.5.
        mK = 1.0f / duration;
    }

    private void init(float frameWidth) {
        mStartRotation[0] = 0;
        mStartRotation[1] = 0;
        mStartRotation[2] = 0;
        mEndRotation[0] = 0;
        mEndRotation[1] = 0;
        mEndRotation[2] = 0;
        mPivotPoint[0] = 0;
        mPivotPoint[1] = 0;
        mPivotPoint[2] = 0;
        mPivotPoint[2] = frameWidth / 2.0f;
        mStartRotation[2] = mPos.equals(Pos.CURRENT) ? 0.0f : 90.0f;
        mEndRotation[2] = mPos.equals(Pos.CURRENT) ? -90.0f : 0.0f;
        setRotation(mStartRotation, mEndRotation, mPivotPoint);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // Makes the next update rebuild the pivot from the current frame width.
        mNeedsInit = true;
    }

    @Override
    public void update(long time, DrawParams drawParams, DrawContext drawContext) {
        if (!isShownAt(time)) {
            Log.w(TAG, "Expect effect to be shown at " + time);
        } else {
            if (mNeedsInit) {
                init(drawParams.getFrameWidth());
                mNeedsInit = false;
            }
            float val = mK * (time - getStartTime());
            setPos(val);
            // setPos builds the turn in the model matrix; as in TransformEffect.update, it then
            // acts after the context's own transform.
            float[] result = new float[16];
            Matrix.multiplyMM(result, 0, mModelMatrix, 0, drawContext.modelMatrix, 0);
            // multiplyMM needs a result array apart from its inputs, so the product goes through a
            // temporary and is copied back.
            System.arraycopy(result, 0, drawContext.modelMatrix, 0, result.length);
        }
    }

    @Override
    public String getName() {
        return EFFECT_NAME;
    }
}
