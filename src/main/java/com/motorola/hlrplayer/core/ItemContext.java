/*
 * Holds the per-item state that joins a worker thread, a ReelLayer with its surface texture, and
 * the content width, height and rotation. The geometry can be set before the surface exists: it is
 * stored and then applied in onSurfaceAvailable, and when a texture is already present it is also
 * forwarded to that texture. Geometry and texture are read and written under this object's lock.
 * onSurfaceAvailable calls notifyAll so that any thread waiting on this object's monitor wakes up.
 * Frame callbacks ask the RenderNotifier to render. release quits the thread and clears the state.
 */
package com.motorola.hlrplayer.core;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.motorola.hlrplayer.renderer.FramesBuffer;
import com.motorola.hlrplayer.renderer.ReelLayer;
import com.motorola.hlrplayer.renderer.ReelSurfaceTexture;
import com.motorola.hlrplayer.renderer.RenderNotifier;

public class ItemContext implements ReelLayer.ReelLayerListener {
    private static final String TAG = "HLR ItemContext";
    private static final boolean DEBUG = false;
    private WorkerThread mThread;
    private RenderNotifier mNotifier;
    private ReelLayer mReelLayer;
    /**
     * volatile so that the unsynchronized null check in code paths outside the lock sees the
     * latest texture; writes still happen under the lock.
     */
    private volatile ReelSurfaceTexture mSurfaceTexture;
    private int mWidth;
    private int mHeight;
    private int mRotation;
    private Context mAppContext;

    public ItemContext(WorkerThread thread) {
        this.mThread = thread;
    }

    public long getThreadId() {
        // Returns 0 once release has cleared the thread.
        return this.mThread == null ? 0 : this.mThread.getId();
    }

    public void postTask(Runnable task) {
        this.mThread.postTask(task);
    }

    public void removeCallbacksAndMessages() {
        this.mThread.removeCallbacksAndMessages();
    }

    public void setRenderNotifier(RenderNotifier n) {
        this.mNotifier = n;
    }

    /**
     * Holding the lock keeps this from interleaving with onSurfaceAvailable, so the texture always
     * ends up with the latest geometry.
     */
    public void setContentSizeAndOrientation(int width, int height, int rotation) {
        synchronized (this) {
            this.mWidth = width;
            this.mHeight = height;
            this.mRotation = rotation;
            if (this.mSurfaceTexture != null)
                this.mSurfaceTexture.setContentSizeAndOrientation(width, height, rotation);
        }
    }

    @Override
    public void onSurfaceAvailable(ReelLayer videoLayer, ReelSurfaceTexture surfaceTexture) {
        synchronized (this) {
            // The stored geometry is applied before the texture is published, so getSurfaceTexture
            // never returns a texture that lacks it.
            surfaceTexture.setContentSizeAndOrientation(this.mWidth, this.mHeight, this.mRotation);
            this.mSurfaceTexture = surfaceTexture;
            this.mReelLayer = videoLayer;
            this.notifyAll();
        }
    }

    @Override
    public void onFrameAvailable(ReelLayer videoLayer, ReelSurfaceTexture surfaceTexture) {
        // The field is read once so the null check and the call use the same reference even if
        // release clears it in between.
        RenderNotifier notifier = this.mNotifier;
        if (notifier != null)
            notifier.requestRender();
    }

    @Override
    public void onSurfaceRelease() {
        synchronized (this) {
            if (this.mSurfaceTexture != null) {
                this.mSurfaceTexture = null;
            }
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        synchronized (this) {
            return this.mSurfaceTexture;
        }
    }

    public Thread getThread() {
        return this.mThread;
    }

    public void release() {
        synchronized (this) {
            // The geometry is reset to zero, so a surface that arrives later gets 0 by 0 with
            // rotation 0 unless the geometry is set again.
            this.mWidth = 0;
            this.mHeight = 0;
            this.mRotation = 0;
            if (this.mThread != null) {
                this.mThread.quit();
                this.mThread = null;
            }
            this.mSurfaceTexture = null;
            this.mNotifier = null;
        }
    }

    /**
     * Does nothing until onSurfaceAvailable has supplied the layer; release does not clear
     * mReelLayer.
     */
    public void setReady(boolean isReady) {
        if (this.mReelLayer != null) {
            this.mReelLayer.setReady(isReady);
        }
    }

    public void setWaitUntilUpdated(boolean waitUntilUpdated) {
        if (this.mReelLayer != null) {
            this.mReelLayer.setWaitUntilUpdated(waitUntilUpdated);
        }
    }

    public void setAppContext(Context context) {
        this.mAppContext = context;
    }

    public Context getAppContext() {
        return this.mAppContext;
    }

    /**
     * The ReelLayer is returned as the FramesBuffer, and it is null before the first
     * onSurfaceAvailable call.
     */
    public FramesBuffer getFramesBuffer() {
        return this.mReelLayer;
    }
}
