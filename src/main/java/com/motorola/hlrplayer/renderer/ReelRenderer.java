/*
 * Composites two ReelLayers per frame and runs a post-effect conveyor around them. init must run
 * on the GL thread; it records the thread id, adds the current and next layers as list entries 0
 * and 1, and sets up the post effects. Each drawFrame sets the post-effect pts, optionally
 * pre-draws, and enables alpha blending. It then picks which layer sits at index 0 from the parity
 * of the pts's position among the flip times. Layers are drawn from the last index to index 0, so
 * index 0 ends on top. A shared one-element flag lets the first layer that draws clear the
 * viewport.
 */
package com.motorola.hlrplayer.renderer;

import android.opengl.GLES20;
import android.util.Log;

import com.motorola.hlrplayer.renderer.effects.PostEffectDescriptor;
import com.motorola.hlrplayer.renderer.utils.FramePool;
import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class ReelRenderer {
    public static final String TAG = "ReelRenderer";
    public static final boolean DEBUG = false;

    private final ArrayList<ReelLayer> mGlLayers = new ArrayList<ReelLayer>();


    private final PostEffectsConveyor mPostProcess = new PostEffectsConveyor();

    /**
     * Set once by init to the current layer and never changed by flips; it is compared with index
     * 0 to decide whether to swap.
     */
    private ReelLayer mTopLayer;

    private long mGlThreadId;

    /**
     * A one-element array so each layer can mark the viewport as cleared for the rest of the
     * frame.
     */
    private final boolean[] mIsViewportClean = new boolean[1];

    /**
     * The constructor rejects non-positive durations or sizes and null lists or layers. The lists
     * are kept by reference, and flipTimes must be sorted ascending for the binary search in
     * drawFrameTwo.
     */
    public static class Params {
        public final long clipDurationMs;
        public final int frameWidth;
        public final int frameHeight;
        public final boolean isBackgroundBlurred;
        public final List<Long>flipTimes;
        public final ArrayList<PostEffectDescriptor> postEffects;
        public final ReelLayer currentLayer;
        public final ReelLayer nextLayer;

        public Params(long clipDurationMs, int frameWidth, int frameHeight,
                      boolean isBackgroundBlurred,
                      List<Long> flipTimes, ArrayList<PostEffectDescriptor> postEffects,
                      ReelLayer currentLayer, ReelLayer nextLayer) {
            if (clipDurationMs <= 0) {
                throw new IllegalArgumentException("clipDurationMs must be positive, got " + clipDurationMs);
            }
            if (frameWidth <= 0) {
                throw new IllegalArgumentException("frameWidth must be positive, got " + frameWidth);
            }
            if (frameHeight <= 0) {
                throw new IllegalArgumentException("frameHeight must be positive, got " + frameHeight);
            }
            if (flipTimes == null) {
                throw new IllegalArgumentException("flipTimes must be non-null");
            }
            if (postEffects == null) {
                throw new IllegalArgumentException("postEffects must be non-null");
            }
            if (currentLayer == null || nextLayer == null) {
                throw new IllegalArgumentException("Both currentLayer and nextLayer must be non-null, got "
                        + currentLayer + " and " + nextLayer);
            }

            this.clipDurationMs = clipDurationMs;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.isBackgroundBlurred = isBackgroundBlurred;
            this.flipTimes = flipTimes;
            this.postEffects = postEffects;
            this.currentLayer = currentLayer;
            this.nextLayer = nextLayer;
        }

    }

    private Params mParams;

    /**
     * Throws if not on the GL thread, if layers are already present (so release or reset must come
     * before re-init), or if the post effects fail to initialise.
     */
    public void init(Params params) {
        mParams = params;
        if (!GraphicsUtils.isGlThread()) {
            throw new RuntimeException("ReelRenderer init(): must be called in GL thread");
        }
        mGlThreadId = Thread.currentThread().getId();
        if (! mGlLayers.isEmpty()) {
            throw new IllegalStateException("ReelRenderer init(): expect empty list of layers");
        }
        // Index 0 is drawn last, so the current layer starts on top.
        mGlLayers.add(0, mParams.currentLayer);
        mGlLayers.add(1, mParams.nextLayer);

        mTopLayer = mGlLayers.get(0);

        //
        // Post-effect.
        //
        mPostProcess.setEffects(mParams.postEffects);
        mPostProcess.setTimelineDuration(mParams.clipDurationMs);
        boolean success = mPostProcess.preinit();
        success = success && mPostProcess.init();
        if (!success) {
            throw new RuntimeException("ReelRenderer init(): post effects initialization failed");
        }
    }

    public void release() {
        assertGlThread();
        for (ReelLayer layer : mGlLayers) {
            layer.release();
        }
        FramePool.INSTANCE.clear();
        mGlLayers.clear();
        mTopLayer = null;
        mPostProcess.close();
        mGlThreadId = 0;
    }

    /**
     * Clears the frame pool, the layer list and the post effects without releasing the layers.
     */
    public void reset() {
        // Unlike release, this neither releases the layers nor forgets the GL thread id.
        assertGlThread();
        FramePool.INSTANCE.clear();
        mGlLayers.clear();
        mTopLayer = null;
        mPostProcess.close();
    }


    /**
     * Draws the frame at ptsMs; any exception is logged and ignored.
     *
     * @param ptsMs
     */
    public void drawFrame(long ptsMs) {
        // Any Throwable is logged and swallowed; when one is thrown, the final glFlush is skipped.
        try {
            assertGlThread();
            mPostProcess.setPts(ptsMs);
            drawFrameTwo(ptsMs);
            GLES20.glFlush();
        } catch (Throwable thr) {
            Log.w(TAG, "drawFrameTwo() throwed an exception: ignored");
            thr.printStackTrace();
        }
    }


    private void drawFrameTwo(long ptsMs) {
        if (mPostProcess.hasEffects()) {
            mPostProcess.checkSize(mParams.frameWidth, mParams.frameHeight);
            mPostProcess.preDraw();
        }

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Even positions keep the current layer at index 0, odd ones put the next layer there.
        // With flipTimes [1000, 2000], pts 1500 gives -2, so pos 1, and the next layer goes on
        // top. pts 1000 gives pos 0, and pts 2500 gives pos 2.
        if (mParams.flipTimes.size() > 1 && mGlLayers.size() >= 2) {
            int pos = Collections.binarySearch(mParams.flipTimes, ptsMs);
            if (pos < 0) {
                pos = - pos - 1;
            }
            if ((pos % 2 == 0) && !mTopLayer.equals(mGlLayers.get(0))
                    || (pos % 2 == 1 && mTopLayer.equals(mGlLayers.get(0)))) {
                flipTopLayers();
            }
        }


        // Reset every frame so the first layer that actually draws clears the viewport.
        mIsViewportClean[0] = false;

        // Walks from the end to index 0 so the index-0 layer draws last, over the others.
        ListIterator<ReelLayer> li = mGlLayers.listIterator(mGlLayers.size());
        while (li.hasPrevious()) {
            li.previous().drawFrame(ptsMs, mIsViewportClean, mParams.isBackgroundBlurred);
        }

        GLES20.glDisable(GLES20.GL_BLEND);
        GraphicsUtils.checkGlError(TAG,
                "GLES20.glDisable(GLES20.GL_BLEND);");

        if (mPostProcess.hasEffects()) {
            mPostProcess.postDraw();
            mPostProcess.applyEffects(null);
        }
    }


    /**
     * Swap the top two layers.
     */
    private void flipTopLayers() {
        // Swaps entries 0 and 1; the check repeats the caller's size test.
        if (mGlLayers.size() < 2) {
            throw new IllegalStateException("ReelRenderer " + "Expect at least two layers exist, have " + mGlLayers.size());
        }
        ReelLayer one = mGlLayers.get(0);
        ReelLayer two = mGlLayers.get(1);
        mGlLayers.remove(0);
        mGlLayers.remove(0);
        mGlLayers.add(0, two);
        mGlLayers.add(1, one);
    }

    /*
     * Be sure, this is GL thread.
     */
    private void assertGlThread() {
        // Only logs; a wrong thread or an unset id does not stop the call.
        if (mGlThreadId == 0) {
            Log.e(TAG, "assertGlThread(): expect mGlThreadId != 0");
        }
        long tid = Thread.currentThread().getId();
        if (tid != mGlThreadId) {
            Log.e(TAG, "assertGlThread(): expect call in thread " + mGlThreadId
                    + ", called in " + tid + ", name " + Thread.currentThread().getName());
        }
    }


}
