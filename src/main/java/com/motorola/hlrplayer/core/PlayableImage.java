/*
 * Decodes an image file into a bitmap sized toward 1.42 times the output frame, draws it once onto
 * a Surface built over the inherited SurfaceTexture, and then reports the clip as playing.
 * onPrepare reads the EXIF rotation first, because both the sample-size choice and the surface
 * size swap width and height for 90 and 270 degrees. It then fills the shared source info while
 * holding the layer's update lock, and waits on the layer before releasing it. onRelease frees the
 * surface and bitmap and zeroes the sizes, which a second onPrepare requires.
 */
package com.motorola.hlrplayer.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Log;
import android.view.Surface;

import com.motorola.hlrplayer.media.Status;

public class PlayableImage extends Playable {
    private static final String TAG = "PlayableImage";
    private static final boolean LOG_ENTRY_EXIT = false;
    private static final boolean DEBUG = false;
    /**
     * Oversize factor applied to the frame size both when choosing the decode sample size and when
     * sizing the surface; a 1920x1080 frame gives targets of 2726x1533.
     */
    private static final float FACTOR = 1.42f;
    private Surface mSurface;
    private int mFrameWidth;
    private int mFrameHeight;
    private Bitmap mImage;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private int mRawImageWidth;
    private int mRawImageHeight;
    private int mRotation;
    private boolean mHasUpdated;

    @Override
    public boolean needsMipMap() {
        return true;
    }

    public PlayableImage(Params params) {
        super(params);
    }

    @Override
    protected int onPrepare() {
        if (LOG_ENTRY_EXIT) Log.d(TAG, ">>> onPrepare: " + this);
        int ret = Status.OK;

        // A second prepare without onRelease in between is rejected rather than replacing the
        // surface.
        if (mSurface != null) {
            throw new IllegalStateException(
                    "Expect mSurface is null, got " + mSurface);
        }

        setState(State.PREPARING);
        mFrameWidth = sOutputFrameWidth;
        mFrameHeight = sOutputFrameHeight;
        // Must run before initBitmapFactoryOptions, since calculateInSampleSize reads mRotation.
        mRotation = PlayableImage.getImageRotation(getClipItem().getPath());
        final BitmapFactory.Options options = initBitmapFactoryOptions();
        mImage = BitmapFactory.decodeFile(getClipItem().getPath(), options);
        if (mImage == null) {
            Log.e(TAG, "Failed to decode bitmap");
            setState(State.ERROR);
            ret = Status.ERROR;
        } else {
            // After a decode with inJustDecodeBounds off, BitmapFactory sets outWidth/outHeight to
            // the sampled bitmap size, so these hold the decoded size, not the file's full size.
            mRawImageWidth = options.outWidth;
            mRawImageHeight = options.outHeight;
            calcSurfaceSize();
            // The buffer size has to be set before the Surface is created so the canvas locked in
            // drawImage has the computed size.
            mSurfaceTexture.setDefaultBufferSize(mSurfaceWidth, mSurfaceHeight);
            mSurface = new Surface(mSurfaceTexture);
            if (mSurface == null) {
                Log.e(TAG, "Failed to obtain surface");
                setState(State.ERROR);
                ret = Status.ERROR;
            } else {
                // waitUntilUpdated runs while both locks are still held, and the finally block
                // releases them even if drawing throws.
                mLayer.lockUpdateLock();
                try {
                    lockSourceInfo();
                    mSourceInfo.width = mSurfaceWidth;
                    mSourceInfo.height = mSurfaceHeight;
                    mSourceInfo.rotation = mRotation;
                    
                    drawImage();
                    
                    mLayer.waitUntilUpdated();
                } finally {
                    unlockSourceInfo();
                    mLayer.unlockUpdateLock();
                }
                // drawImage logs and returns on a wrong state or a canvas failure without
                // reporting it, so the clip still reaches PLAYING.
                setState(State.PLAYING);
                sendPlayingMsg();
                ret = Status.OK;
            }
        }
        
        if (LOG_ENTRY_EXIT) Log.d(TAG, "<<< onPrepare: " + this);
        return ret;
    }

    @Override
    protected void onRelease() {
        if (LOG_ENTRY_EXIT) Log.d(TAG, ">>> onRelease: " + this);
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        mFrameWidth = 0;
        mFrameHeight = 0;
        mRawImageWidth = 0;
        mRawImageHeight = 0;
        if (mImage != null) {
            mImage.recycle();
            mImage = null;
        }
        mRotation = 0;
        mHasUpdated = false;
        if (LOG_ENTRY_EXIT) Log.d(TAG, "<<< onRelease: " + this);
    }
    
    // Assume:
    // There's a reference rectangle (frame size) and a source rectangle (image size). We want to
    // calculate the surface size (for drawing) that fits the reference rectangle.
    private void calcSurfaceSize() {
        // Example: a 4000x3000 bitmap with rotation 90 and a 1920x1080 frame gives refW 3000 and
        // refH 4000, ratio 0.75 below 1.78, so height is fixed at 1533, width becomes 1149, and
        // the swap yields a 1533x1149 surface.
        boolean withRotation = mRotation % 180 != 0;
        final int refH = withRotation? mRawImageWidth : mRawImageHeight;
        final int refW = withRotation? mRawImageHeight : mRawImageWidth;
        final float refFrameRatio = (float)refW / refH;
        final float frameRatio = (float)mFrameWidth / mFrameHeight;

        // A reference narrower than the frame is limited by height; otherwise width is the
        // limiting side.
        if (refFrameRatio < frameRatio) {
            // when mFrameHeight is fixed, to get scaleW = scaleH, we enlarge the width, so that 
            // the scale factor is the same as the height.
            mSurfaceHeight = (int) (mFrameHeight * FACTOR);
            mSurfaceWidth = (int) ((float) mSurfaceHeight * refW / refH); 
        } else {
            mSurfaceWidth = (int) (mFrameWidth * FACTOR);
            mSurfaceHeight = (int) ((float) mSurfaceWidth * refH / refW);
        }
        // Swapping back gives the surface the bitmap's stored orientation; the rotation itself is
        // only passed on through mSourceInfo.rotation.
        if (withRotation) {
            int tmp = mSurfaceWidth;
            mSurfaceWidth = mSurfaceHeight;
            mSurfaceHeight = tmp;
        }
        
        if (DEBUG) Log.d(TAG, "calcSurfaceSize: orig src=(" + mRawImageWidth + "x" + mRawImageHeight
                + "), surface=(" + mSurfaceWidth + "x" + mSurfaceHeight
                + "), frame=(" + mFrameWidth + "x" + mFrameHeight + ")");
    }

    private BitmapFactory.Options initBitmapFactoryOptions() {
        final BitmapFactory.Options ret = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth/outHeight without allocating pixels; the flag is
        // cleared afterwards so the caller's decode returns a real bitmap.
        ret.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getClipItem().getPath(), ret);
        // Depends on mFrameWidth and mFrameHeight having been set earlier in onPrepare.
        ret.inSampleSize = calculateInSampleSize(ret, (int) (mFrameWidth * FACTOR), (int)(mFrameHeight * FACTOR));
        ret.inJustDecodeBounds = false;
        return ret;
    }

    private int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth,
            final int reqHeight) {
        boolean withRotation = mRotation % 180 != 0;
        final int refH = withRotation? options.outWidth : options.outHeight;
        final int refW = withRotation? options.outHeight : options.outWidth;
        int width = refW;
        int height = refH;
        final float refFrameRatio = (float)refW / refH;
        final float frameRatio = (float)reqWidth / reqHeight;
        // Returns the largest power of two that keeps the limiting side at or above its target.
        // Example: 6000x4500 against 2726x1533 halves the height to 2250 and 1125, then steps back
        // to 2, so the decoded height of 2250 stays above 1533.
        int inSampleSize = 1;
        if (refFrameRatio < frameRatio) {
            // when reqHeight is fixed, to get scaleW = scaleH, we enlarge the width, so that 
            // the scale factor is the same as the height.
            while (height > reqHeight) {
                height = height / 2;
                inSampleSize = inSampleSize * 2;
            }
            // The inSampleSize > 1 check keeps the result at 1 when the image is already no larger
            // than the target.
            if (inSampleSize > 1 && height < reqHeight) inSampleSize = inSampleSize / 2;
        } else {
            // when reqWidth is fixed, to get scaleW = scaleH, we enlarge the height, so that 
            // the scale factor is the same as the width.
            while (width > reqWidth) {
                width = width / 2;
                inSampleSize = inSampleSize * 2;
            }
            if (inSampleSize > 1 && width < reqWidth) inSampleSize = inSampleSize / 2;
        }
        return inSampleSize;
    }

    /**
     * Mirrored orientations map to the angle of their matching rotation and the flip itself is not
     * carried; FLIP_HORIZONTAL and any read failure give 0.
     */
    private static int getImageRotation(String filename) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(filename);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Stretches the whole bitmap over the whole canvas, which fits because calcSurfaceSize already
     * matched the aspect ratio. After posting, the bitmap is recycled and mImage cleared, so
     * onRelease has nothing left to recycle.
     */
    private void drawImage() {
        synchronized (this) {
            if (getState() != State.PREPARING) {
                Log.e(TAG, "Expect state = PREPARING, got " + getState());
                return;
            }
            try {
                Canvas canvas = mSurface.lockCanvas(null);
                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                paint.setAntiAlias(true);

                // Clears any pending interrupt so the first sleep is not cut short by it.
                Thread.interrupted();
                // Up to two passes, each collecting garbage, pausing 100 ms and drawing the same
                // bitmap; an interrupt during the pause ends the loop, and the canvas is posted
                // either way.
                for (int i = 0; i < 2; i++) {
                    try {
                        System.gc();
                        Thread.sleep(100);
                        canvas.drawBitmap(mImage,
                                new Rect(0, 0, mImage.getWidth(), mImage.getHeight()), new Rect(0,
                                        0, canvas.getWidth(), canvas.getHeight()), paint);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        break;
                    }
                }
                mSurface.unlockCanvasAndPost(canvas);
                mImage.recycle();
                mImage = null;
                System.gc();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Surface.OutOfResourcesException e) {
                e.printStackTrace();
            }
        }
    }
}
