/*
 * Shows GIF animation frames as a GL texture over a gallery image. setMediaItem stops any current
 * animation and asks GifAnimationController to decode the item. Callbacks arrive on the
 * controller's thread, so they are posted to a SynchronizedHandler built on the GL root. There,
 * MSG_GIF_DECODE starts animation if the view is active and still shows that item, and each
 * MSG_GIF_DRAW turns a frame bitmap into a texture that render draws inside the image bounds.
 * pause and resume decide whether those messages are acted on.
 */
package com.motorola.gallery3d.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.gallery3d.app.GalleryActivity;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.glrenderer.BitmapTexture;
import com.android.gallery3d.glrenderer.GLCanvas;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.SynchronizedHandler;
import com.motorola.gallery3d.ui.GifAnimationController.GifAnimationCallback;
import com.motorola.gallery3d.ui.GifAnimationController.GifAnimationRequest;
import com.motorola.gallery3d.ui.GifAnimationController.GifDecodeCallback;

public class GifView extends GLView {
    private static final int MSG_GIF_DECODE = 1;
    private static final int MSG_GIF_DRAW = 2;
    /**
     * Screen size in pixels, measured on the first valid decode and shared by every GifView.
     */
    private static Rect sRect;
    private BitmapTexture mBitmapTexture;
    private boolean mEnabled;
    private GalleryActivity mActivity;
    private Rect mImageBounds;
    private boolean mIsActive;
    private MediaItem mMediaItem;
    private GifAnimationRequest mGifRequest;
    private SynchronizedHandler mHandler;
    private int mMargin;
    /**
     * True from the start of animation until stopAnimation; draw messages are shown only while it
     * is set.
     */
    private boolean mIsAnimationInProgress;

    public GifView(final GalleryActivity activity) {
        mActivity = activity;
        mImageBounds = new Rect();
        mHandler = new SynchronizedHandler(mActivity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_GIF_DECODE:
                        GifAnimationRequest req = (GifAnimationRequest) message.obj;
                        // Compares the item by identity, so a result for an item replaced in the
                        // meantime, or one that arrives while paused, is dropped.
                        if (mIsActive && mMediaItem == req.getMediaItem()) {
                            stopAnimation();
                            // A request that has been stopped or has already started animating is
                            // not in DECODED and is skipped.
                            if (req.isValid()) {
                                if (sRect == null) {
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    WindowManager wm = (WindowManager) mActivity.getAndroidContext().getSystemService(Context.WINDOW_SERVICE);
                                    wm.getDefaultDisplay().getMetrics(metrics);
                                    sRect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
                                }
                                // A copy is passed because setFrame squares the rect in place,
                                // which would otherwise change the shared sRect.
                                Rect rect = new Rect(sRect);
                                req.setFrame(rect);
                                req.startAnimation(new GifAnimationCallback() {
                                    // Runs on the controller's thread; the bitmap, one of its two
                                    // alternating cache bitmaps, travels in the message.
                                    public void onDecodeFrame(int frame, Bitmap bitmap) {
                                        mHandler.obtainMessage(MSG_GIF_DRAW, bitmap).sendToTarget();
                                    }
                                });
                                mGifRequest = req;
                                mIsAnimationInProgress = true;
                                return;
                            }
                            return;
                        }
                        return;
                    case MSG_GIF_DRAW:
                        // A frame arriving after pause or after a stop is not shown, and the
                        // animation is stopped instead.
                        if (mIsActive && mIsAnimationInProgress) {
                            Bitmap b = (Bitmap) message.obj;
                            setVisibility(VISIBLE);
                            setFrame(b);
                            return;
                        }
                        stopAnimation();
                        return;
                    default:
                        return;
                }
            }
        };
    }

    /**
     * The previous texture is recycled before a new one wraps the bitmap; invalidate schedules a
     * render.
     */
    public void setFrame(Bitmap bitmap) {
        if (mBitmapTexture != null) {
            mBitmapTexture.recycle();
        }
        mBitmapTexture = new BitmapTexture(bitmap);
        invalidate();
    }

    /**
     * The margin is used by render, which shifts the drawing by half of it.
     */
    public void setImageBounds(Rect bounds, int margin) {
        mImageBounds.set(bounds);
        mMargin = margin;
    }

    public void setEnabled(boolean e) {
        mEnabled = e;
    }

    /**
     * Draws only when enabled and a texture exists. For example, bounds (100,200,500,800) with
     * margin 20 draw at (110,210) with size 400x600.
     */
    protected void render(GLCanvas canvas) {
        if (mEnabled && mBitmapTexture != null) {
            canvas.drawTexture(mBitmapTexture, mImageBounds.left + (mMargin / 2), mImageBounds.top + (mMargin / 2), Math.abs(mImageBounds.right - mImageBounds.left), Math.abs(mImageBounds.bottom - mImageBounds.top));
        }
    }

    /**
     * Does not stop the animation; pending messages are ignored, and a later draw message stops it
     * when handled.
     */
    public void pause() {
        mIsActive = false;
    }

    public void resume() {
        mIsActive = true;
    }

    /**
     * A null item only stops and hides the current animation.
     */
    public void setMediaItem(MediaItem item) {
        stopAnimation();
        mMediaItem = item;
        if (item != null) {
            startAnimationIfNeeeded(item);
        }
    }

    /**
     * The request is cancelled only while an animation is in progress, but the texture is released
     * and the view hidden in every case.
     */
    private void stopAnimation() {
        if (mIsAnimationInProgress) {
            mIsAnimationInProgress = false;
            mHandler.removeMessages(MSG_GIF_DRAW);
            mHandler.removeMessages(MSG_GIF_DECODE);
            if (mGifRequest != null) {
                mGifRequest.stopAnimation();
                mGifRequest = null;
            }
        }
        if (mBitmapTexture != null) {
            mBitmapTexture.recycle();
            mBitmapTexture = null;
        }
        setVisibility(INVISIBLE);
    }

    /**
     * Results that are not animated are dropped. A successful request is posted to the handler
     * because this callback runs on the controller's background thread.
     */
    private void startAnimationIfNeeeded(MediaItem item) {
        GifAnimationController.getInstance(mActivity.getAndroidContext()).decodeImage(item, new GifDecodeCallback() {
            public void onDecodeComplete(boolean isAnimatedGif, GifAnimationRequest request) {
                if (isAnimatedGif) {
                    mHandler.obtainMessage(MSG_GIF_DECODE, request).sendToTarget();
                }
            }
        });
    }
}
