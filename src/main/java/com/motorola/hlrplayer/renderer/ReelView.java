/*
 * A GLSurfaceView that is also its own renderer: it draws the textures it pulls from an
 * OutputTextures provider through one TexturedRectangle sized to the surface. init installs a
 * context factory whose listener records the EGL context it creates, notifies a thread waiting on
 * the view's monitor, and hands out the context set by setSharedContext and the view's common
 * lock. setSource and removeSource change the provider under the same monitor that onDrawFrame
 * holds, so a frame never sees a half-changed source. With no provider, or no texture ready, the
 * frame is cleared to transparent black.
 */
package com.motorola.hlrplayer.renderer;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import com.motorola.hlrplayer.renderer.utils.TexturedRectangle;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * class ReelView
 * ReelView class implements the ReelView behavior in a GLSurfaceView
 */
public class ReelView extends GLSurfaceView implements GLSurfaceView.Renderer  {
    private static final boolean DEBUG = false;

    private static final String TAG = "ReelView";

    // Texture to be displayed during onDraw calls
    private OutputTextures.Tex mTex;   /* Current texture from mTextureProvider */

    // Provider of the next textures to be drawn on the screen
    private OutputTextures mTextureProvider;

    // OpenGL context to be used by the renderer
    private volatile EGLContext mEglContext;

    // OpenGL context to be used as shared context by all factories
    private volatile EGLContext mSharedEglContext;

    // Lock to be used during gl code execution
    private final Lock mLock = new ReentrantLock();

    // Rectangle that is used to render the texture on the screen
    private final TexturedRectangle mTr = new TexturedRectangle();

    /**
     * Guards init so the context factory, config chooser and renderer are installed once;
     * GLSurfaceView rejects a second setRenderer call.
     */
    private boolean mIsInited;

    // View modes - Fit and Stretch
    public enum ReelViewMode {
        REEL_VIEW_MODE_FIT
        , REEL_VIEW_MODE_STRETCH;
    }

    /**
     * Constructor
     */
    public ReelView(Context context) {
        super(context);
        init();
    }

    /**
     * Constructor
     */
    public ReelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * perform the required initialization steps
     */
    private void init() {
        // Locks the view itself, the same monitor the listener callbacks, onDrawFrame and the
        // source setters use.
        synchronized(this) {
            if (mIsInited) {
                return;
            }

            setEGLContextFactory(new MyEglContextFactory(new MyEglContextFactory.Listener() {
                    @Override
                    public void onEglContextCreated(EGLContext context) {
                        synchronized(ReelView.this){
                            // Renames whichever thread delivers this callback.
                            Thread.currentThread().setName("reelView");

                            // Only logged; the new context still replaces the old one below.
                            if(null != mEglContext) {
                                Log.e(TAG, "onEglContextCreated(): expect mEglContext = null, got " + mEglContext);
                            }

                            if(null == context) {
                                Log.e(TAG, "onEglContextCreated(): expect context != null");
                            }

                            mEglContext = context;
                            // Wakes one thread waiting on the view's monitor for mEglContext; it
                            // must run inside this block, which holds that monitor.
                            ReelView.this.notify();
                        }
                    }

                    @Override
                    public void onEglContextDeleted(EGLContext context) {
                        synchronized (ReelView.this){
                            // A mismatch is only logged, and the field is cleared either way.
                            if(context != mEglContext) {
                                Log.e(TAG, "onEglContextDeleted(): expect mEglContext = " + context + ", got " + mEglContext);
                            }

                            mEglContext = null;
                        }
                    }

                    @Override
                    public EGLContext getSharedContext(){
                        synchronized(ReelView.this){
                            return mSharedEglContext;
                        }
                    }

                    @Override
                    public Lock getLock(){
                        return mLock;
                    }
                }));

            // Asks to keep the context across pause, so mEglContext can stay set while paused.
            setPreserveEGLContextOnPause(true);
            setEGLConfigChooser(new MsaaConfigChooser());
            // Must come after setEGLContextFactory and setEGLConfigChooser, since GLSurfaceView
            // refuses those calls once a renderer is set.
            setRenderer(this);
            mIsInited = true;
        }
    }

    public void setMode(ReelViewMode mode) {
    }

    /**
     * Reads the volatile field without the monitor; null before creation and after deletion.
     */
    public EGLContext getEglContext() {
        return mEglContext;
    }

    /**
     * set reel to render
     * @param textureProvider    provider of reel output textures
     */
    public void setSource (OutputTextures textureProvider, int outputFrameWidth, int outputFrameHeight){
        synchronized(this){
            mTextureProvider = textureProvider;
            // The frame size goes to the rectangle; onDrawFrame skips drawing while either
            // dimension is zero.
            mTr.setTexSize(outputFrameWidth, outputFrameHeight);
        }
    }

    /**
     * remove the current source and clear the buffer
     */
    public void removeSource() {
        synchronized (this) {
            mTextureProvider = null;
            // Dropping mTex means the next source starts from a null previous texture, so its
            // first texture always goes through setTex.
            mTex = null;
        }
    }

    private boolean isDrawReady() {
        return mTextureProvider != null;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (ReelView.this) {
            if (!isDrawReady()) {
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear( GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
                return;
            }

            // Returns without clearing, unlike the no-provider case, so the buffer is left as it
            // was.
            if (mTr.getWidth() == 0 || mTr.getHeight() == 0) {
                Log.w(TAG, "onDrawFrame(): width and/or height is zero");
                return;
            }

            // The previous texture is passed back to the provider; if the same object comes back,
            // the rebinding below is skipped.
            OutputTextures.Tex texture = mTextureProvider.acquireReadTex(mTex);
            if (texture == null) {
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear( GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
            } else {
                // Only a different Tex object updates the rectangle, so repeated frames from one
                // texture cost only a draw.
                if (texture != mTex) {
                    mTex = texture;
                    mTr.setTex(mTex.id, GLES20.GL_TEXTURE_2D);
                }

                mTr.draw();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        synchronized (this) {
            // Surface size from GLSurfaceView; kept separate from the texture size set in
            // setSource.
            mTr.setSize(width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Synchronized on the view, matching the block in the listener's getSharedContext.
     */
    public synchronized void setSharedContext(EGLContext sharedContext) {
        mSharedEglContext = sharedContext;
    }

    public Lock getLock() {
        return mLock;
    }
}
