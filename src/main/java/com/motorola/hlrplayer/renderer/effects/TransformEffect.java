/*
 * Animates a model-matrix transform over the effect's time window. Setup calls setTranslation,
 * setRotation and setScale to record start and end values. Each update turns the elapsed time into
 * a ratio, and setPos interpolates the values and resets mModelMatrix. update then applies the
 * translation, scale and rotation and multiplies the result onto the draw context's model matrix,
 * with the effect's matrix on the left. Flags set in setPos and cleared in update say which parts
 * to apply, and a lock on the effect guards the matrix while it is rebuilt.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.opengl.Matrix;
import android.util.Log;

import com.motorola.hlrplayer.renderer.utils.DrawContext;
import com.motorola.hlrplayer.renderer.utils.DrawParams;
import com.motorola.hlrplayer.renderer.vecmath.Quaternion;

/**
 * Base transformation effect. Subclasses can use following functions to setup the effect: {@link #setTranslation(float[], float[])},
 * {@link #setRotation(float[], float[], float[])}, {@link #setScale(float, float)}.
 */
public class TransformEffect extends ReelEffect {

    private final static String EFFECT_NAME = "transform-effect";

    protected float[] mCurrentTranslation = new float[3];
    protected float mCurrentScale = 1;
    protected Quaternion mCurrentRotation = new Quaternion();
    protected float[] mPivotPoint = null;

    private float mAnimtatedValue = 0.0f;
    private float[] mAnimStartPos = null;
    private float[] mAnimEndPos = null;
    /**
     * NaN means no scale animation until setScale is called.
     */
    private Float mAnimStartScale = Float.NaN;
    private Float mAnimEndScale = Float.NaN;
    private final Quaternion mAnimStartRot = new Quaternion();
    private final Quaternion mAnimEndRot = new Quaternion();
    private boolean mIsRotating = false;
    private boolean mDoTranslate = false;
    private boolean mDoScale = false;
    private boolean mDoRotate = false;

    public TransformEffect(long startTimeMs, long durationMs) {
        super(startTimeMs, durationMs);
        mCurrentTranslation[0] = 0.0f;
        mCurrentTranslation[1] = 0.0f;
        mCurrentTranslation[2] = 0.0f;
    }

    @Override
    public String getName() {
        return EFFECT_NAME;
    }

    /**
     * Use to set start and end position of the effect.
     *
     * @param startPos start point
     * @param finalPos end point
     */
    public void setTranslation(float[] startPos, float[] finalPos) {
        // The current translation starts at the start point, so a read before the first update
        // sees it. The arrays themselves are kept by reference, so later changes by the caller
        // alter the animation.
        mCurrentTranslation[0] = startPos[0];
        mCurrentTranslation[1] = startPos[1];
        mCurrentTranslation[2] = startPos[2];
        mAnimStartPos = startPos;
        mAnimEndPos = finalPos;
    }

    /**
     * Use to set start and end Euler rotation of the effect.
     *
     * @param startRotationEuler initial Euler rotation angles
     * @param endRotationEuler   final Euler rotation angles
     * @param pivotPoint         initial point for rotation, use for changing the view position
     */
    public void setRotation(float[] startRotationEuler, float[] endRotationEuler, float[] pivotPoint) {
        // Rotation animates only if both ends are given; a start alone still sets the current
        // rotation.
        mIsRotating = (startRotationEuler != null && endRotationEuler != null);

        if (startRotationEuler != null) {
            mCurrentRotation.setFromEuler(startRotationEuler[0], startRotationEuler[1], startRotationEuler[2]);
            mAnimStartRot.setFromEuler(startRotationEuler[0], startRotationEuler[1], startRotationEuler[2]);
        }
        if (endRotationEuler != null)
            mAnimEndRot.setFromEuler(endRotationEuler[0], endRotationEuler[1], endRotationEuler[2]);
        mPivotPoint = pivotPoint;
    }

    /**
     * Use to set start and end scale of the effect
     *
     * @param startScale start scale
     * @param finalScale end scale
     */
    public void setScale(float startScale, float finalScale) {
        mCurrentScale = startScale;
        mAnimStartScale = startScale;
        mAnimEndScale = finalScale;
    }

    /**
     * Linearly interpolates each configured part; for example, start {0,0,0}, end {10,0,0} and
     * ratio 0.25 give x = 2.5. The ratio is not clamped. The model matrix is reset to identity
     * first. When rotating, it ends up holding the rotation wrapped between a move by minus the
     * pivot and a move back.
     */
    protected void setPos(float value) {
        float ratio = value;

        mAnimtatedValue = ratio;

        synchronized (this) {
            Matrix.setIdentityM(mModelMatrix, 0);  // create identity modelMatrix

            if (mAnimStartPos != null && mAnimEndPos != null) {
                mCurrentTranslation[0] = mAnimStartPos[0] + (mAnimEndPos[0] - mAnimStartPos[0]) * ratio;
                mCurrentTranslation[1] = mAnimStartPos[1] + (mAnimEndPos[1] - mAnimStartPos[1]) * ratio;
                mCurrentTranslation[2] = mAnimStartPos[2] + (mAnimEndPos[2] - mAnimStartPos[2]) * ratio;

                mDoTranslate = true;
            }

            if (!(mAnimStartScale.isNaN()) && !(mAnimEndScale.isNaN())) {

                mCurrentScale = mAnimStartScale + (mAnimEndScale - mAnimStartScale) * ratio;

                mDoScale = true;
            }

            if (mIsRotating) {

                mCurrentRotation.slerp(mAnimStartRot, mAnimEndRot, ratio);

                mDoRotate = true;
            }

        }

        if (mIsRotating) {          // and then set rotated modelMatrix

            mCurrentRotation.slerp(mAnimStartRot, mAnimEndRot, ratio);
            synchronized (this) {
                if (mPivotPoint != null)
                    Matrix.translateM(mModelMatrix, 0, -mPivotPoint[0], -mPivotPoint[1], -mPivotPoint[2]);
                mCurrentRotation.setOnMatrix(mModelMatrix);
                if (mPivotPoint != null)
                    Matrix.translateM(mModelMatrix, 0, mPivotPoint[0], mPivotPoint[1], mPivotPoint[2]);
            }
        }

    }

    /**
     * @return Ratio of the transition progress  0.0->1.0
     */
    protected float getPos() {
        return mAnimtatedValue;
    }

    @Override
    public void update(long currentTime, DrawParams drawParams, DrawContext drawContext) {
        // Outside its window the effect leaves the context untouched.
        if (!isShownAt(currentTime)) {
            Log.w("TransformEffect", "Expect effect to be shown at " + currentTime);
            return;
        }

        // For example, start 1000, duration 2000 and current time 1500 give a progress of 0.25.
        long timeDelta = currentTime - getStartTime();
        float progress = ((float) timeDelta) / getDuration();

        setPos(progress);

        if (mDoTranslate) {

            // Each flag is cleared once it is used, so the next update applies only what setPos
            // flags again.
            mDoTranslate = false;

            Matrix.translateM(mModelMatrix, 0, mCurrentTranslation[0], mCurrentTranslation[1], mCurrentTranslation[2]);
        }

        if (mDoScale) {

            mDoScale = false;

            Matrix.scaleM(mModelMatrix, 0, mCurrentScale, mCurrentScale, mCurrentScale);

        }

        if (mDoRotate) {

            mDoRotate = false;

            if (mPivotPoint != null)
                Matrix.translateM(mModelMatrix, 0, mPivotPoint[0], mPivotPoint[1], mPivotPoint[2]);
            mCurrentRotation.setOnMatrix(mModelMatrix);
            if (mPivotPoint != null)
                Matrix.translateM(mModelMatrix, 0, -mPivotPoint[0], -mPivotPoint[1], -mPivotPoint[2]);
        }

        float[] result = new float[16];

        // multiplyMM must not write into one of its input arrays, so the product goes to a
        // temporary array and is then copied back into the context's model matrix.
        Matrix.multiplyMM(result, 0, mModelMatrix, 0, drawContext.modelMatrix, 0);
        System.arraycopy(result, 0, drawContext.modelMatrix, 0, result.length);

    }

    @Override
    public boolean canDraw() {
        return false;
    }
}
