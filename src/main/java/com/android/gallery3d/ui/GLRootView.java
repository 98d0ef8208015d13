/*
 * Frames are driven by the platform's invalidate cycle: requestRender posts at most one invalidate
 * until the next onDraw. onDraw lays out the content pane when a layout was requested, renders it,
 * then gives one snapshot of the idle listeners the same GLCanvas. Touches enter the tree under
 * the same lock. Code holding lockRenderThread therefore never runs during a frame or a touch.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.gallery3d.glrenderer.GLCanvas;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The view that holds the gallery's GLView tree. It lays the tree out to its own size, draws it
 * through a GLCanvas on the view's canvas each frame, runs the idle listeners after the frame, and
 * routes touches into the tree, all under one re-entrant render lock.
 */
public class GLRootView extends View implements GLRoot {
    private final ReentrantLock mRenderLock = new ReentrantLock();
    private final ArrayList<OnGLIdleListener> mIdleListeners = new ArrayList<OnGLIdleListener>();
    private GLView mContentView;
    private boolean mLayoutRequested;
    /**
     * Volatile because requestRender uses postInvalidate, which may be called off the UI thread.
     * The flag folds repeated requests into one invalidate.
     */
    private volatile boolean mRenderRequested;

    public GLRootView(Context context) {
        this(context, null);
    }

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, a View subclass with no background may skip onDraw and never draw the
        // tree.
        setWillNotDraw(false);
    }

    @Override
    public void addOnGLIdleListener(OnGLIdleListener listener) {
        synchronized (mIdleListeners) {
            mIdleListeners.add(listener);
        }
        requestRender();
    }

    @Override
    public void setContentPane(GLView content) {
        if (mContentView == content) return;
        // The old pane is detached before the new one is attached. Either one may be null.
        if (mContentView != null) mContentView.detachFromRoot();
        mContentView = content;
        if (content != null) content.attachToRoot(this);
        requestLayoutContentPane();
    }

    @Override
    public void requestRender() {
        if (mRenderRequested) return;
        mRenderRequested = true;
        postInvalidate();
    }

    @Override
    public void requestLayoutContentPane() {
        mLayoutRequested = true;
        requestRender();
    }

    @Override
    public void lockRenderThread() {
        mRenderLock.lock();
    }

    @Override
    public void unlockRenderThread() {
        mRenderLock.unlock();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only a change in bounds forces a fresh layout of the pane at the next frame.
        if (changed) requestLayoutContentPane();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRenderLock.lock();
        try {
            // Cleared before drawing, so requests made while rendering or by idle listeners post a
            // new frame.
            mRenderRequested = false;
            // Every animation in this frame reads the time set here.
            AnimationTime.update();
            GLCanvas glCanvas = new GLCanvas(canvas);
            if (mContentView != null) {
                if (mLayoutRequested) {
                    mLayoutRequested = false;
                    mContentView.layout(0, 0, getWidth(), getHeight());
                }
                mContentView.render(glCanvas);
            }
            OnGLIdleListener[] listeners;
            synchronized (mIdleListeners) {
                // The copy is taken and cleared under the list's lock. Listeners added during the
                // loop, including ones re-queued below, wait for a later frame.
                listeners = mIdleListeners.toArray(new OnGLIdleListener[0]);
                mIdleListeners.clear();
            }
            for (OnGLIdleListener l : listeners) {
                // renderRequested tells a listener whether another frame is already coming.
                // Returning true re-queues it, which also requests a render.
                if (l.onGLIdle(glCanvas, mRenderRequested)) addOnGLIdleListener(l);
            }
        } finally {
            mRenderLock.unlock();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        mRenderLock.lock();
        try {
            // With no content pane, the touch is not consumed.
            return mContentView != null && mContentView.dispatchTouchEvent(event);
        } finally {
            mRenderLock.unlock();
        }
    }
}
