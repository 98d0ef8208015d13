package com.motorola.hlrplayer.renderer.effects;

import android.opengl.Matrix;
import android.util.Log;

import com.motorola.hlrplayer.renderer.utils.DrawContext;
import com.motorola.hlrplayer.renderer.utils.DrawParams;

/**
 * Slides and shrinks the frame sideways, then moves it back. {@link Pos#CURRENT} slides to one side,
 * {@link Pos#NEXT} to the other.
 */
public class TwoWayEffect extends TransformEffect {

    private static final String TAG = "TwoWayEffect";

    public static enum Pos {
        CURRENT,
        NEXT
    }
    
    private final Pos mPos;
    private boolean mNeedsInit;
    private float mFrom;
    private float mK;

    public TwoWayEffect(long relativeTimeMs, long durationMs, Pos pos) {
        super(relativeTimeMs, durationMs);
        this.mPos = pos;
        this.mNeedsInit = true;
        this.mFrom = 0.0f;
        // Progress reaches 1 at half the duration; for example, 1000 ms gives 0.002 per ms, and 1
        // is reached at 500 ms.
        this.mK = 2.0f / durationMs;
    }

    private void init(float width, float surfaceWidth) {
        // TODO make some enums to share animation constants
        float proportion = 0.25f;
        // A quarter of the frame width: +480 for CURRENT and -480 for NEXT at a width of 1920,
        // while the scale shrinks to 0.4.
        float startX = (mPos.equals(Pos.CURRENT)) ? proportion * surfaceWidth : -proportion * surfaceWidth;
        float[] startPos = {0.0f, 0.0f, width};
        float[] finalPos = {startX, 0.0f, width};

        setTranslation(startPos, finalPos);
        setScale(1.0f, 0.4f);
    }

    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);
        // Forces the target position to be recomputed from the new frame width on the next update.
        mNeedsInit = true;
    }

    @Override
    public void update(long currentTime, DrawParams drawParams, DrawContext drawContext) {
        if (!isShownAt(currentTime)) {
            Log.w(TAG, "Expect effect to be shown at " + currentTime);
            return;
        }

        
        if (mNeedsInit) {
            this.init(0.0f, drawParams.getFrameWidth());
            mNeedsInit = false;
        }

        // Past the midpoint, mFrom = 2 and a negated mK make pos = 2 - k*dt, which falls from 1 to
        // 0 by the end, so the re-entry sets pos in a single extra step.
        float pos = mFrom + mK * (currentTime - getStartTime());
        if (pos > 1.0f) {
            // crossed the midpoint: switch between running forwards and backwards
            mFrom = 2.0f - mFrom;
            mK = -mK;
            update(currentTime, drawParams, drawContext);
        } else {
            setPos(pos);
            // setPos only works out the position and scale; as in TransformEffect.update, they are
            // applied to the model matrix, which then acts after the context's own transform.
            Matrix.translateM(mModelMatrix, 0, mCurrentTranslation[0], mCurrentTranslation[1], mCurrentTranslation[2]);
            Matrix.scaleM(mModelMatrix, 0, mCurrentScale, mCurrentScale, mCurrentScale);
            float[] result = new float[16];
            Matrix.multiplyMM(result, 0, mModelMatrix, 0, drawContext.modelMatrix, 0);
            System.arraycopy(result, 0, drawContext.modelMatrix, 0, result.length);
        }
    }
}
