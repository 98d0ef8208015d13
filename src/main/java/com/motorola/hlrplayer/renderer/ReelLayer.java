/*
 * Draws one playable's effects from an external OES texture that a SurfaceTexture fills, but only
 * while the presentation time lies inside the span those effects cover. startShowItem installs the
 * playable's effects and widens that span. drawFrame, holding the playable's source-info lock,
 * syncs the draw parameters with the current source and builds a blurred background once per item
 * (plus a half-size copy if the playable asks). It then updates every shown effect and draws the
 * one picked as top. stopShowItem frees the per-item textures and empties the span; release frees
 * everything. Effect draws hold mUpdateLock, which interruptWaitingForUpdate and
 * resetWaitForUpdateInfo also take while they set or clear the flag that ends waitUntilUpdated
 * early.
 */
package com.motorola.hlrplayer.renderer;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.hlrplayer.core.Playable;
import com.motorola.hlrplayer.renderer.effects.ReelEffect;
import com.motorola.hlrplayer.renderer.utils.DrawContext;
import com.motorola.hlrplayer.renderer.utils.DrawParamsEx;
import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;
import com.motorola.hlrplayer.renderer.utils.TexturedRectangle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One rendering layer: owns an external OES texture with its SurfaceTexture
 * and draws the effects of the currently shown playable.
 */
public class ReelLayer {

    private static final String TAG = ReelLayer.class.getSimpleName();

    private static final boolean DEBUG = false;
    private static final boolean PERFORMANCE = false;

    /**
     * Texture target used to bind the layer's own texture, the kind a SurfaceTexture writes its
     * frames into.
     */
    public final static int     GL_TEXTURE_EXTERNAL_OES   = 0x8D65;

    /**
     * Sentinel for "no texture or framebuffer"; the background and mipmap ids start at -1, which
     * equals it.
     */
    private static final int ID_NONE = -1;


    /**
     * Set by interruptWaitingForUpdate and cleared by resetWaitForUpdateInfo; while set,
     * waitUntilUpdated skips its update attempt.
     */
    private volatile boolean		mInterruptWaiting;

    private ReelSurfaceTexture		mSurfaceTexture;

    private int 					mTexId = ID_NONE;

    private final Lock 				mUpdateLock = new ReentrantLock();
    private final Condition 		mUpdateCondition = mUpdateLock.newCondition();

    /**
     * Gets an entry each time the update lock is taken and loses one on unlock, so release can
     * detect an unbalanced lock count.
     */
    private final LinkedList<Object> mLockHolder = new LinkedList<Object>();

    private Playable				mPlayable;

    private List<ReelEffect>		mEffects = new ArrayList<ReelEffect>();

    /**
     * Half-open span [mFromPts, mToPts) in which drawFrame draws. It starts empty (from
     * PTS_MAX_MS, to 0), so nothing draws until setEffects widens it.
     */
    private long                mFromPts;
    private long                mToPts;

    private int          		mBackgroundTexId = -1;
    private int          		mMipmapTexId = -1;

    /**
     * When true, the next drawFrameTwo pushes mDrawParams to every effect and then clears the
     * flag.
     */
    private boolean				mNeedToSetDrawParams;

    private DrawParamsEx        mDrawParams = new DrawParamsEx();

    private DrawContext         mDrawContext = new DrawContext();

    private final String        mName;

    /**
     * 10^10 ms, used as a start time later than any expected pts, so a fresh or stopped layer has
     * an empty span.
     */
    private final static long PTS_MAX_MS = 10000000L * 1000L;


    /**
     * createTexture issues GL calls, so construction needs a current GL context on the calling
     * thread.
     */
    public ReelLayer(String name) {
        mFromPts = PTS_MAX_MS;
        mName = name;
        mTexId = createTexture();
        mSurfaceTexture = new ReelSurfaceTexture(mTexId);
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public String toString() {
        return getName();
    }

    /**
     * Sets the frame size and the layer's own texture as content.
     *
     * @param frameWidth
     * @param frameHeight
     */
    public void init(int frameWidth, int frameHeight) {
        mDrawParams.setFrameSize(frameWidth, frameHeight);
        mDrawParams.setContentTex(mTexId, GL_TEXTURE_EXTERNAL_OES);
        // Forces the new frame size and content texture to reach every effect on the next draw.
        mNeedToSetDrawParams = true;
    }

    /**
     * Creates a texture name, binds it as an external OES texture with linear min and mag
     * filtering, and returns it with the binding left in place.
     */
    private int createTexture() {
        int texId = GraphicsUtils.createTexture();
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, texId);
        GraphicsUtils.checkGlError(TAG, "glBindTexture()");
        GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GraphicsUtils.checkGlError(TAG, "glTexParameterf(GL_TEXTURE_MIN_FILTER)");
        GLES20.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GraphicsUtils.checkGlError(TAG, "glTexParameterf(GL_TEXTURE_MAG_FILTER)");
        return texId;
    }


    /**
     * Renders the content into a half-size RGB 2D texture through a temporary framebuffer, which
     * is deleted afterwards. Integer halving turns 1920x1080 into 960x540 and 1081 into 540. The
     * current mMipmapTexId is passed to createTexture2, and whatever it returns is stored.
     */
    private void createMipMap(int contentTexId, int contentTexTarget, int contentWidth, int contentHeight) {
        int w = contentWidth / 2;
        int h = contentHeight / 2;
        mMipmapTexId = GraphicsUtils.createTexture2(mMipmapTexId, w, h, null, GLES20.GL_RGB);
        int fbo = GraphicsUtils.createFrameBuffer(ID_NONE, mMipmapTexId);
        TexturedRectangle tr = new TexturedRectangle();
        tr.init(w, h, contentTexId, contentTexTarget);
        tr.setFbo(fbo);
        tr.draw();
        tr.deinit();
        GraphicsUtils.deleteFrameBuffer(fbo);
    }

    /**
     * @param dp
     * @param src
     * @return true if some field was changed, otherwise false
     */
    private boolean updateDrawParams(DrawParamsEx dp, RenderSourceInfo src) {
        // Compares the texture, the size and the rotation in turn and copies each one that differs
        // into dp; any copy makes the result true.
        boolean rv = false;
        // -2 means the layer's own texture
        if (src.texId == RenderSourceInfo.DEFAULT_TEX_ID) {
            // This writes into the source info object itself, so drawFrame's later createMipMap
            // call on sourceInfo.texId sees the real texture id.
            src.texId = mTexId;
        }
        if (dp.getContentTexId() != src.texId ||
                dp.getContentTexTarget() != src.texTarget) {
            dp.setContentTex(src.texId, src.texTarget);
            rv = true;
        }
        if (dp.getContentWidth() != src.width || dp.getContentHeight() != src.height) {
            dp.setContentSize(src.width, src.height);
            rv = true;
        }
        if (dp.getContentRotation() != src.rotation) {
            dp.setContentRotation(src.rotation);
            rv = true;
        }
        return rv;
    }

    /**
     * @param ptsMs
     * @param isViewportClean
     */
    public void drawFrame(long ptsMs, boolean[]isViewportClean, boolean isBackgroundBlurred) {
        // The half-open test means a pts equal to mToPts is not drawn. Inside the span mPlayable
        // must be set, since it is dereferenced at once.
        if (ptsMs >= mFromPts && ptsMs < mToPts) {
            SystemClock.elapsedRealtime();

            // The lock covers parameter sync, background creation and the draw, so the source info
            // cannot change mid-frame; finally releases it even if drawing throws.
            mPlayable.lockSourceInfo();
            try {
                RenderSourceInfo sourceInfo = mPlayable.getSourceInfo(ptsMs);
                // OR-ing keeps a flag raised earlier by init or setEffects from being cleared when
                // the source itself is unchanged.
                mNeedToSetDrawParams |= updateDrawParams(mDrawParams, sourceInfo);
                // Runs once per shown item: stopShowItem resets the background id to ID_NONE, so
                // the next item builds its own background and, if needed, its own mipmap.
                if (mBackgroundTexId == ID_NONE) {
                    mBackgroundTexId = GraphicsUtils.blurTexture(
                            mDrawParams.getContentTexId(), mDrawParams.getContentTexTarget(),
                            mDrawParams.getContentWidth(), mDrawParams.getContentHeight(),
                            mDrawParams.getContentRotation(), true,
                            mDrawParams.getFrameWidth(), mDrawParams.getFrameHeight(),
                            !isBackgroundBlurred,
                            mBackgroundTexId
                    );
                    //set created texture to param to keep it
                    mDrawParams.setBackgroundTex(mBackgroundTexId, GLES20.GL_TEXTURE_2D);

                    if (mPlayable.needsMipMap()) {
                        createMipMap(sourceInfo.texId, sourceInfo.texTarget, sourceInfo.width, sourceInfo.height);
                    }
                }
                drawFrameTwo(ptsMs, isViewportClean);
            } finally {
                mPlayable.unlockSourceInfo();
            }
        }
    }

    /**
     * Updates all effects shown at ptsMs and draws the last one that can draw.
     *
     * @param ptsMs
     */
    private void drawFrameTwo(long ptsMs, boolean[]isViewportClean) {

        // The draw context is rebuilt from the current parameters at the start of every frame.
        mDrawContext.reset(mDrawParams);

        ReelEffect topShownEffect = null;

        synchronized (mDrawParams) {
            for (ReelEffect effect : mEffects) {
                // Every effect gets the parameters, shown or not, which is why the flag can be
                // cleared after the loop.
                if (mNeedToSetDrawParams) {
                    effect.setDrawParams(mDrawParams);
                }
                // Every shown effect is updated, but only the last shown one that can draw is
                // kept. For example, if A and B are both shown and drawable, B draws and a warning
                // is logged.
                if (effect.isShownAt(ptsMs)) {
                    if (effect.canDraw()) {
                        if (topShownEffect != null) {
                            Log.w(TAG, "At " + ptsMs + " have two effects that draw: "
                                    + topShownEffect.getName() + " and " + effect.getName());
                        }
                        topShownEffect = effect;
                    }
                    effect.update(ptsMs, mDrawParams, mDrawContext);
                }
            }
            mNeedToSetDrawParams = false;
        }


        /*
         * Draw.
         */

        if (topShownEffect != null) {

            // Clear the viewport once per frame, before the first layer draws.
            if (!isViewportClean[0]) {
                // Clears to transparent black, so layers drawn later with blending show through
                // where nothing is drawn. The flag array is shared with the renderer, which resets
                // it each frame.
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GraphicsUtils.checkGlError(TAG, "GLES20.glClearColor(0f, 0f, 0f, 0f);");
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
                GraphicsUtils.checkGlError(TAG,
                        " GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);");
                isViewportClean[0] = true;
            }


            topShownEffect.setDrawContext(mDrawContext);

            topShownEffect.setBackground(mDrawParams.getBackgroundTexId());

            // The mipmap id stays ID_NONE when the current playable did not ask for one.
            topShownEffect.setMipMap(mMipmapTexId);

            // Holding the update lock over draw and flush makes interruptWaitingForUpdate and
            // resetWaitForUpdateInfo wait until the frame is submitted.
            lockUpdateLock();
            try {
                topShownEffect.draw();
                GLES20.glFlush();
            } finally {
                unlockUpdateLock();
            }
        } else {
            // Reached when pts is inside the span but no shown effect can draw; this layer then
            // neither clears nor draws.
            Log.w(TAG, "drawFrame(" + this.getName() + "): no top effect");
        }
    }

    /**
     * Expects the previous item to have been stopped, which resets the span; a leftover playable
     * is only logged and then replaced.
     */
    public void startShowItem(Playable playable) {
        assertGlThread();
        if (mPlayable != null) {
            Log.e(TAG, "startShowItem(): expect mPlayable is null, got " + mPlayable);
        }
        mPlayable = playable;
        setEffects(mPlayable.getEffects());
    }

    public void stopShowItem(Playable playable) {
        // A mismatch with no current playable is a no-op. A mismatch with a current playable is
        // logged but still stops the current one. Calling stopShowItem(null) while none is set
        // passes through and resets everything.
        if (mPlayable != playable) {
            if (mPlayable == null) {
                return;
            }
            Log.e(TAG, "stopShowItem(): expect playable = " + mPlayable
                    + ", got " + playable);
        }
        mPlayable = null;
        assertGlThread();
        releaseEffects(mEffects);
        if (ID_NONE != mBackgroundTexId) {
            GraphicsUtils.deleteTexture(mBackgroundTexId);
            mBackgroundTexId = ID_NONE;
        }
        if (ID_NONE != mMipmapTexId) {
            GraphicsUtils.deleteTexture(mMipmapTexId);
            mMipmapTexId = ID_NONE;
        }
        // Restores the empty span so drawFrame skips this layer until the next startShowItem.
        mFromPts = PTS_MAX_MS;
        mToPts = 0;
    }

    /**
     * Copies the list, dropping entries already present by equals, and widens the span to the
     * earliest start and the latest end. For example, effects at 0+3000 and 2500+2500 give [0,
     * 5000). A null list leaves mEffects empty and the flag unchanged.
     */
    private void setEffects(List<ReelEffect> effects) {
        mEffects.clear();
        if (effects != null) {
            for (ReelEffect effect : effects) {
                if (!mEffects.contains(effect)) {
                    mEffects.add(effect);
                    mFromPts = Math.min(mFromPts, effect.getStartTime());
                    mToPts = Math.max(mToPts, effect.getStartTime() + effect.getDuration());
                }
            }
            mNeedToSetDrawParams = true;
        }
    }

    /**
     * Frees every GL object and the SurfaceTexture. Afterwards mEffects and mDrawContext are null,
     * so the layer cannot draw or show items again.
     */
    public void release() {
        synchronized (this) {
            releaseEffects(mEffects);
            mEffects = null;
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
            if (ID_NONE != mTexId) {
                GraphicsUtils.deleteTexture(mTexId);
                mTexId = ID_NONE;
            }
            if (ID_NONE != mBackgroundTexId) {
                GraphicsUtils.deleteTexture(mBackgroundTexId);
                mBackgroundTexId = ID_NONE;
            }

            if (ID_NONE != mMipmapTexId) {
                GraphicsUtils.deleteTexture(mMipmapTexId);
                mMipmapTexId = ID_NONE;
            }

            if (! mLockHolder.isEmpty()) {
                Log.e(TAG, "release(): mLockHolder has " + mLockHolder.size() + " items");
                mLockHolder.clear();
            }
            mDrawParams = new DrawParamsEx();
            mNeedToSetDrawParams = false;
            mDrawContext = null;
        }
    }

    public String getName() {
        return mName;
    }

    /**
     * Releases each effect and then empties the given list in place; a null or empty list is
     * skipped.
     */
    private static void releaseEffects(List<ReelEffect> effects) {
        if (effects != null && !effects.isEmpty()) {
            for (ReelEffect effect : effects) {
                effect.release();
            }
            effects.clear();
        }
    }

    /*
     * Be sure, this is GL thread.
     */
    private void assertGlThread() {
        // Only logs; execution continues on any thread.
        if (!GraphicsUtils.isGlThread()) {
            Log.e(TAG, "current thread isn't GL thread");
        }
    }


    public void lockUpdateLock() {
        // ReentrantLock lets the same thread lock again; each nested lock adds one more holder
        // entry.
        mUpdateLock.lock();
        mLockHolder.add(this);
    }

    public void unlockUpdateLock() {
        // Warns when the last holder is not this layer. On an empty holder list, removeLast throws
        // before the lock is released.
        if (mLockHolder.peekLast() != this) {
            Log.e(TAG, "unlockUpdateLock(): this = " + this
                    + ", but holder is " + mLockHolder.peekLast());
        }
        mLockHolder.removeLast();
        mUpdateLock.unlock();
    }


    /**
     * Makes at most one updateTexImage attempt. If that throws, it waits up to 10 ms on the update
     * condition and gives up. When the interrupt flag is set, it makes no attempt.
     */
    public void waitUntilUpdated() {
        long fromMs = SystemClock.elapsedRealtime();
        boolean updated = false;
        final int MAX_WAIT_MS = 10;
        int retryCount = 0;
        while (retryCount < 1 && !mInterruptWaiting) {
            try {
                mSurfaceTexture.updateTexImage();
                updated = true;
                break;
            } catch (Exception e) {
                try {
                    mUpdateCondition.await(MAX_WAIT_MS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e1) {
                    //nop
                }
            }
            ++retryCount;
        }

        long spentMs = SystemClock.elapsedRealtime() - fromMs;
        // Stays silent only after a successful update taking 10 ms or less; a slow, failed or
        // interrupted wait is logged. For example, success in 3 ms logs nothing.
        if (!DEBUG && updated && spentMs <= MAX_WAIT_MS) {
            return;
        }

        Log.d(TAG, getName() + ": waitUntilUpdated(): spent, ms " + spentMs
                + ", updated = " + updated + ", mInterruptWaiting = " + mInterruptWaiting);
    }

    public void interruptWaitingForUpdate() {
        lockUpdateLock();
        try {
            // The flag stays set until resetWaitForUpdateInfo clears it, so every later
            // waitUntilUpdated call also skips its update.
            mInterruptWaiting = true;
            mUpdateCondition.signalAll();
        } finally {
            unlockUpdateLock();
        }
    }

    /**
     * Copy current frame into texId.
     *
     * @param texId
     * @param bufferFrameWidth
     * @param bufferFrameHeight
     */
    public void bufferFrame(int texId, int bufferFrameWidth, int bufferFrameHeight) {
        // Stretches the layer's own OES texture, not the source info's texture, into texId without
        // keeping the aspect ratio. Source info at pts 0 supplies only the content size.
        if (mPlayable != null) {
            RenderSourceInfo rsi = mPlayable.getSourceInfo(0);

            TexturedRectangle tr = new TexturedRectangle();
            tr.init(bufferFrameWidth, bufferFrameHeight,
                    mTexId, GL_TEXTURE_EXTERNAL_OES,
                    rsi.width, rsi.height,
                    0);
            tr.setDrawMode(TexturedRectangle.DrawMode.FILL_DONT_KEEP_AR);
            int fbo = GraphicsUtils.createFrameBuffer(ID_NONE, texId);
            tr.setFbo(fbo);
            tr.draw();
            tr.deinit();
            GraphicsUtils.deleteFrameBuffer(fbo);
        }
    }

    /**
     * Copies the source frame at ptsMs into a new 2D texture, downscaled so that
     * its smaller side is at most 1080.
     *
     * @param ptsMs
     * @return info of the copy, or null if the texture couldn't be created
     */
    public RenderSourceInfo bufferFakeImage(long ptsMs) {
        RenderSourceInfo rv = null;
        // mPlayable must be set here, since it is dereferenced without a check.
        RenderSourceInfo rsi = mPlayable.getSourceInfo(ptsMs);
        if (rsi.texId == RenderSourceInfo.DEFAULT_TEX_ID) {
            // As in updateDrawParams, the default id becomes the layer's own texture; here the
            // target is set to OES as well.
            rsi.texId = mTexId;
            rsi.texTarget = GL_TEXTURE_EXTERNAL_OES;
        }

        int minDim = Math.min(rsi.width, rsi.height);
        rv = new RenderSourceInfo();
        rv.width = rsi.width;
        rv.height = rsi.height;

        // For example, 3840x2160 gives k = 2.0 and becomes 1920x1080. The int /= float assignments
        // truncate.
        if (minDim > 1080) {
            float k = ((float) minDim) / 1080;
            rv.width /= k;
            rv.height /= k;
        }

        rv.texId = GraphicsUtils.createTexture(
                rv.width, rv.height, null, GLES20.GL_RGB
        );

        // An id of zero or below counts as failure and yields null. On success the new 2D texture
        // is not tracked by the layer, so release does not delete it.
        if (rv.texId <= 0) {
            Log.e(TAG, "bufferFakeImage(): destTexId is null, width = "
                    + rv.width + ", height = " + rv.height);
            rv = null;
        } else {
            TexturedRectangle tr = new TexturedRectangle();
            tr.init(rv.width, rv.height,
                    rsi.texId, rsi.texTarget,
                    rsi.width, rsi.height, 0);
            tr.setDrawMode(TexturedRectangle.DrawMode.FILL_DONT_KEEP_AR);
            int fbo = GraphicsUtils.createFrameBuffer(ID_NONE, rv.texId);
            tr.setFbo(fbo);
            tr.draw();
            tr.deinit();
            GraphicsUtils.deleteFrameBuffer(fbo);

            rv.rotation = rsi.rotation;
            rv.texTarget = GLES20.GL_TEXTURE_2D;
        }
        return rv;
    }


    /**
     * reset mInterruptWaiting
     */
    public void resetWaitForUpdateInfo() {
        lockUpdateLock();
        try {
            // Clears the interrupt flag so the next waitUntilUpdated call tries to update the
            // texture again.
            mInterruptWaiting = false;
        } finally {
            unlockUpdateLock();
        }
    }


}
