package com.android.gallery3d.glrenderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Stands in for the gallery's GL renderer, which is not rebuilt here: the GLView tree draws through
 * this canvas, and it paints on an android.graphics.Canvas, so what the gallery draws shows on a
 * normal view. A flat canvas has no depth, so the z parts of translate and scale are dropped and
 * rotate turns about the z axis only.
 */
public class GLCanvas {
    public static final int SAVE_FLAG_ALPHA = 0x01;
    public static final int SAVE_FLAG_MATRIX = 0x02;
    public static final int SAVE_FLAG_ALL = 0xFFFFFFFF;

    private final Canvas mCanvas;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mSrc = new Rect();
    private final RectF mDst = new RectF();
    private float mAlpha = 1f;
    // Per save: the canvas save count (-1 when the matrix was not saved) and the alpha (NaN when not).
    private final ArrayList<float[]> mSaves = new ArrayList<float[]>();

    public GLCanvas(Canvas canvas) {
        mCanvas = canvas;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void multiplyAlpha(float alpha) {
        mAlpha *= alpha;
    }

    public void translate(float x, float y) {
        mCanvas.translate(x, y);
    }

    public void translate(float x, float y, float z) {
        mCanvas.translate(x, y);
    }

    public void scale(float sx, float sy, float sz) {
        mCanvas.scale(sx, sy);
    }

    public void rotate(float angle, float x, float y, float z) {
        if (z != 0) mCanvas.rotate(z > 0 ? angle : -angle);
    }

    public void save() {
        save(SAVE_FLAG_ALL);
    }

    public void save(int saveFlags) {
        float count = (saveFlags & SAVE_FLAG_MATRIX) != 0 ? mCanvas.save() : -1;
        float alpha = (saveFlags & SAVE_FLAG_ALPHA) != 0 ? mAlpha : Float.NaN;
        mSaves.add(new float[] {count, alpha});
    }

    public void restore() {
        float[] s = mSaves.remove(mSaves.size() - 1);
        if (s[0] >= 0) mCanvas.restoreToCount((int) s[0]);
        if (!Float.isNaN(s[1])) mAlpha = s[1];
    }

    public void clipRect(int left, int top, int right, int bottom) {
        mCanvas.clipRect(left, top, right, bottom);
    }

    public void fillRect(float x, float y, float width, float height, int color) {
        mPaint.setColor(color);
        mPaint.setAlpha(Math.round(Color.alpha(color) * mAlpha));
        mCanvas.drawRect(x, y, x + width, y + height, mPaint);
    }

    public void drawTexture(Texture texture, int x, int y, int width, int height) {
        texture.draw(this, x, y, width, height);
    }

    /** Draws the whole bitmap scaled into the given rectangle. */
    public void drawBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) return;
        mSrc.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        mDst.set(x, y, x + width, y + height);
        mPaint.setColor(0xFF000000);
        mPaint.setAlpha(Math.round(255 * mAlpha));
        mCanvas.drawBitmap(bitmap, mSrc, mDst, mPaint);
    }

}
