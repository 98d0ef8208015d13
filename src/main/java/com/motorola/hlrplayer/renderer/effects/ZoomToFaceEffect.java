/*
 * Animates the visible part of a clip's texture from a starting rectangle toward the first face
 * rectangle, and publishes it each frame as drawContext.viewRect instead of drawing anything. On
 * the first update, init picks one of two modes from the face's share of the texture area: a zoom
 * toward a view around a small face, or a pan between two rectangles for a large one. update turns
 * time into progress and builds the view rectangle with calcViewRect. It then limits how fast the
 * frame edges move on screen by shrinking the progress step. mProgress, mLastTime, mLastViewRect
 * and mLastTestRect carry state from each update call to the next.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.hlrplayer.renderer.utils.DrawContext;
import com.motorola.hlrplayer.renderer.utils.DrawParams;
import com.motorola.hlrplayer.renderer.utils.TexturedRectangle;

import java.util.List;

public class ZoomToFaceEffect extends ReelEffect {
    private static final String EFFECT_NAME = "zoom-to-face-effect";

    private static final String TAG = "ZoomToFaceEffect";
    private static final boolean DEBUG = false;

    /**
     * Tolerance, in normalized px/s, for treating an adjusted speed as equal to MAX_SPEED.
     */
    private static final float EPS = 1.0f;

    /**
     * Measured as the largest edge shift, rescaled to a frame 1920 px wide.
     */
    private static final float MAX_SPEED = 300.0f; // px / seconds

    // Configuration properties
    private final List<RectF> mFaceRects;
    /**
     * Progress only advances between these two times; outside them it keeps its value.
     */
    private final long mEntryTransitionEndMs;
    private final long mExitTransitionStartMs;

    private final long mPanDurationMs;
    private final long mZoomDurationMs;

    // Internal runtime properties
    private boolean mNeedsInit;
    private RectF mStartRect;
    private RectF mEndRect;

    private boolean mIsPanning;

    private float mProgress;
    private long mLastTime;
    /**
     * The frame rectangle mapped back through the inverse of the last view-to-frame matrix, so the
     * last on-screen area in view coordinates; null until the first update.
     */
    private RectF mLastViewRect; // viewRect relative to TexturedRectangle's frame
    private RectF mLastTestRect;

    /**
     * Progress per millisecond of the last accepted step.
     */
    private float mProgressSpeed = 1.0f;


    public ZoomToFaceEffect(long startMs, long entryTransitionEndMs, long exitTransitionStartMs,
                            long endMs, List<RectF> faceRects) {
        // The base effect receives the start time and the total duration.
        super(startMs, endMs - startMs);
        mEntryTransitionEndMs = entryTransitionEndMs;
        mExitTransitionStartMs = exitTransitionStartMs;

        mPanDurationMs = mExitTransitionStartMs - mEntryTransitionEndMs;

        // The zoom ends earlier than a pan would: a 4000 ms window gives 3000 ms, and a 2400 ms
        // window gives 1600 ms (two thirds).
        mZoomDurationMs = mPanDurationMs >= 3000 ? mPanDurationMs - 1000 : mPanDurationMs * 2 / 3;

        if (null == faceRects || faceRects.isEmpty()) {
            throw new IllegalArgumentException("faceRects list must be non-null and non-empty");
        }
        mFaceRects = faceRects;
        mProgress = 0.0f;
        mNeedsInit = true;
    }

    @Override
    public String getName() {
        return EFFECT_NAME;
    }

    /**
     * Maps time linearly from the window start, using the pan duration when panning and the
     * shorter zoom duration otherwise, capped at 1. For example, with the window starting at 1000
     * ms and a 3000 ms zoom, time 2500 gives 0.5. Outside the window the current progress is
     * returned unchanged.
     */
    private float calcNewProgress(long timeMs) {
        float newProgress = mProgress;
        if (timeMs >= mEntryTransitionEndMs && timeMs < mExitTransitionStartMs) {
            if (mIsPanning) {
                newProgress = Math.min(1, (float)(timeMs - mEntryTransitionEndMs) / mPanDurationMs);
            } else {
                newProgress = Math.min(1, (float)(timeMs - mEntryTransitionEndMs) / mZoomDurationMs);
            }
        }
        return newProgress;
    }

    @Override
    public void update(long timeMs, DrawParams drawParams, DrawContext drawContext) {
        if (!isShownAt(timeMs)) {
            Log.w(TAG, "Expect to be shown at " + timeMs);
            return;
        }

        // Runs on the first update because it reads the texture rectangle's effective size.
        if (mNeedsInit) {
            init();
        }

        float candProgress = calcNewProgress(timeMs);

        RectF candViewRect = calcViewRect(candProgress);
        Matrix mat = calcViewToFrameMatrix(candViewRect, drawParams.getFrameWidth(),
                                           drawParams.getFrameHeight());
        RectF frameRect = new RectF(0, 0, drawParams.getFrameWidth(), drawParams.getFrameHeight());
        // The first call has no previous area to compare against, so it skips speed limiting and
        // only allocates mLastTestRect.
        if (null != mLastTestRect) {
            // Updates less than 5 ms apart reuse the last view, which also keeps the per-second
            // division below from dividing by zero.
            if (timeMs >= mLastTime && timeMs - mLastTime < 5) {
                Log.w(TAG, "time = " + timeMs + ", mLastTime = " + mLastTime);
                drawContext.viewRect.set(mLastViewRect);
                return;
            }
            SystemClock.elapsedRealtime();
            int loopCount = 0;
            RectF lastFrameRect = new RectF();
            float speed = 0;
            boolean isAdjusting = false;
            // Measures how far the previous on-screen area would move under the candidate matrix:
            // the largest edge shift against the frame, scaled to 1920 px width and divided by
            // elapsed seconds. For example, a 5 px shift on a 960 px frame over 33 ms gives 10 /
            // 0.033 ≈ 303 px/s, which is over the limit, so the step is scaled by 300/303 and
            // measured again. Later passes accept once the speed is within EPS of MAX_SPEED.
            while (true) {
                if (!mat.mapRect(lastFrameRect, mLastTestRect)) {
                    Log.e(TAG, "mapRect() failed");
                }
                speed = Math.max(speed, Math.abs(lastFrameRect.left - frameRect.left));
                speed = Math.max(speed, Math.abs(lastFrameRect.top - frameRect.top));
                speed = Math.max(speed, Math.abs(lastFrameRect.right - frameRect.right));
                speed = Math.max(speed, Math.abs(lastFrameRect.bottom - frameRect.bottom));
            	speed *= 1920.0f / drawParams.getFrameWidth(); // normalize for
            	                                               // 1920 px frame width
                speed /= (timeMs - mLastTime) / 1000.0f;
                if ((!isAdjusting && speed < MAX_SPEED + 1) ||
                    (isAdjusting && Math.abs(speed - MAX_SPEED) < EPS)) {
                    mProgressSpeed = (candProgress - mProgress) / (timeMs - mLastTime);
                    SystemClock.elapsedRealtime();
                    break;
                }
                isAdjusting = true;
                ++loopCount;
                candProgress = mProgress + (candProgress - mProgress) * MAX_SPEED / speed;
                candViewRect = calcViewRect(candProgress);
                mat = calcViewToFrameMatrix(candViewRect, drawParams.getFrameWidth(),
                                            drawParams.getFrameHeight());
                // Reset so the next pass measures only the new matrix and does not keep the
                // earlier maximum.
                speed = 0;
            }
        } else {
            mLastTestRect = new RectF();
        }
        // Stores the frame's area in view coordinates for the next call's speed check.
        Matrix inverseMat = new Matrix();
        if (!mat.invert(inverseMat)) {
            Log.e(TAG, "failed to invert matrix: " + mat.toShortString());
        }
        inverseMat.mapRect(mLastTestRect, frameRect);

        if (candProgress < mProgress) {
            Log.w(TAG, "candProgress < mProgress, candProgress = " + candProgress
            			 + ", mProgress = " + mProgress);

        }

        // Commits the accepted step; these values are the baseline for the next update.
        mProgress = candProgress;
        mLastTime = timeMs;
        mLastViewRect = candViewRect;

        drawContext.viewRect.set(mLastViewRect);
    }

    /**
     * Calculate matrix relative to TexturedRectangle's view coordinates
     * to convert them to frame coordinates respecting frame aspect
     *
     * @param viewRect current view rectangle for this timeMs
     * @param frameWidth current renderer frame width
     * @param frameHeight current renderer frame height
     */
    Matrix calcViewToFrameMatrix(RectF viewRect, float frameWidth, float frameHeight) {
        RectF targetRect = new RectF(0, 0, frameWidth, frameHeight);
        // A view narrower than the frame is fitted to the frame height and centred with side bars;
        // otherwise it is fitted to the width with bars at top and bottom. For example, a 100x100
        // view on a 1920x1080 frame gives k = 10.8 and a = 420, so the target is 420..1500 by
        // 0..1080.
        if (viewRect.width() / viewRect.height() < frameWidth / frameHeight) {
            float k = frameHeight / viewRect.height();
            float a = (frameWidth - viewRect.width() * k) / 2;
            targetRect.left += a;
            targetRect.right -= a;
        } else {
            float k = frameWidth / viewRect.width();
            float a = (frameHeight - viewRect.height() * k) / 2;
            targetRect.top += a;
            targetRect.bottom -= a;
        }
        Matrix res = new Matrix();
        // FILL does not distort because the target already has the view's aspect ratio.
        res.setRectToRect(viewRect, targetRect, Matrix.ScaleToFit.FILL);
        return res;
    }

    /**
     * Interpolates each edge linearly: progress 0 gives mStartRect, 1 gives mEndRect, and 0.5
     * gives the midpoint.
     */
    private RectF calcViewRect(float progress) {
        RectF rv = new RectF();
        rv.left  = mEndRect.left * progress + mStartRect.left * (1 - progress);
        rv.top = mEndRect.top * progress + mStartRect.top * (1 - progress);
        rv.right  = mEndRect.right * progress + mStartRect.right * (1 - progress);
        rv.bottom = mEndRect.bottom * progress + mStartRect.bottom * (1 - progress);
        return rv;
    }

    /**
     * Only the first face rectangle is used. Its coordinates are multiplied by the effective
     * texture size, so they are taken as fractions of it.
     */
    private void init() {
        TexturedRectangle texRect = getTexRect();

        if (mNeedsInit) {
            float texWd = texRect.getEffectiveTexWidth();
            float texHt = texRect.getEffectiveTexHeight();

            mStartRect = new RectF(0, 0, 1, 1);
            mEndRect = mFaceRects.get(0);
            RectF faceRect = new RectF(mEndRect.left * texWd, mEndRect.top * texHt,
            						 mEndRect.right * texWd, mEndRect.bottom * texHt);
            // A face covering less than 30% of the texture area zooms from the whole texture, in
            // texture pixels, to the view from calcBestViewRect. Larger faces pan, with
            // calcBestRects given the face and both rectangles.
            if (faceRect.width() * faceRect.height() < 0.3 * texWd * texHt) {
                mIsPanning = false;
                mStartRect = new RectF(mStartRect.left * texWd, mStartRect.top * texHt,
                					   mStartRect.right * texWd, mStartRect.bottom * texHt);
                mEndRect = texRect.calcBestViewRect(faceRect, 4.0f, 0.11f, mZoomDurationMs);
            } else {
                mIsPanning = true;
                texRect.calcBestRects(faceRect, mStartRect, mEndRect);
            }

            mNeedsInit = false;
        }
    }

    /**
     * Returns false because the effect works only by setting drawContext.viewRect in update.
     */
    @Override
    public boolean canDraw() {
        return false;
    }
}
