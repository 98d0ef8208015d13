/*
 * Renders a one-line, uppercased title label over a vertical gradient for use over video items.
 * The width comes from setLabelWidth and the height is always the spec's gradientHeight.
 * requestLabel returns a ThreadPool job. The job reads the width under the maker's lock, reuses a
 * pooled bitmap or allocates one, paints the gradient, then draws the title near the bottom.
 * recycleLabel returns finished bitmaps to GalleryBitmapPool. The width starts at 0 and must be
 * set to a positive value before a job allocates.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.android.gallery3d.util.ThreadPool;
import com.android.photos.data.GalleryBitmapPool;

public class HLRVideoLabelMaker {

    private final Context mContext;
    private final LabelSpec mSpec;
    private final TextPaint mTitlePaint;

    /**
     * Label width in pixels, shared between the UI side that sets it and jobs that read it under
     * this maker's lock.
     */
    private int mLabelWidth;

    public HLRVideoLabelMaker(Context context, LabelSpec spec) {
        mContext = context;
        mSpec = spec;
        mTitlePaint = getTitlePaint();
    }

    private TextPaint getTitlePaint() {
        TextPaint p = new TextPaint();
        p.setTypeface(Typeface.create(mSpec.titleFontFamily, Typeface.NORMAL));
        p.setTextSize(mSpec.titleFontSize);
        p.setAntiAlias(true);
        p.setColor(mSpec.titleColor);
        return p;
    }

    /**
     * Synchronized so a running job sees either the old width or the new one, never a partly
     * updated value.
     */
    public synchronized void setLabelWidth(int width) {
        if (mLabelWidth != width) {
            mLabelWidth = width;
        }
    }

    public ThreadPool.Job<Bitmap> requestLabel(String title) {
        return new HLRVideoLabelJob(title, mContext);
    }

    private class HLRVideoLabelJob implements ThreadPool.Job<Bitmap> {
        private final String mTitle;
        private final Context context;

        public HLRVideoLabelJob(String title, Context ctxt) {
            // The title is kept as given; run calls toUpperCase on it, so it must be non-null.
            mTitle = title;
            context = ctxt;
        }

        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            Bitmap bitmap;
            int labelWidth;

            // The width is snapshotted once under the lock, so a later setLabelWidth cannot change
            // the size mid-draw.
            synchronized (HLRVideoLabelMaker.this) {
                labelWidth = mLabelWidth;
                bitmap = GalleryBitmapPool.getInstance().get(
                        labelWidth, mSpec.gradientHeight);
            }
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(labelWidth, mSpec.gradientHeight,
                        Bitmap.Config.ARGB_8888);
            }
            // Clears any pixels left in a reused bitmap to transparent.
            bitmap.eraseColor(0);
            Canvas canvas = new Canvas(bitmap);

            if (jc.isCancelled())
                return null;

            // Draw gradient
            Paint paint = new Paint();
            // The gradient spans the full bitmap height from top to bottom.
            paint.setShader(new LinearGradient(0, 0, 0, bitmap.getHeight(),
                    mSpec.gradientStartColor, mSpec.gradientEndColor,
                    Shader.TileMode.CLAMP));
            canvas.drawPaint(paint);
            if (jc.isCancelled())
                return null;

            // Prepare some parameters.
            Rect titleRect = new Rect();
            mTitlePaint.getTextBounds(mTitle.toUpperCase(), 0, mTitle.length(), titleRect);
            int titleX = mSpec.contentMargin;
            // The title's top edge leaves one margin below it. For example, with gradientHeight
            // 60, title height 18 and margin 10, titleY = 60-(18+10) = 32.
            int titleY = bitmap.getHeight() - (titleRect.height() + mSpec.contentMargin);

            // Draw text on the gradient.
            drawText(canvas, titleX, titleY, mTitle.toUpperCase(),
                    bitmap.getWidth() - mSpec.contentMargin, mTitlePaint);

            return bitmap;
        }
    }

    /**
     * y is the top of the text; subtracting the negative ascent gives the baseline. With a
     * positive lengthLimit, the text is ellipsized to that many pixels. The lock on the shared
     * paint keeps concurrent jobs from using it at once.
     */
    static void drawText(Canvas canvas, int x, int y, String text,
            int lengthLimit, TextPaint paint) {
        synchronized (paint) {
            if (lengthLimit > 0) {
                text = TextUtils.ellipsize(text, paint, lengthLimit, TextUtils.TruncateAt.END).toString();
            }
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            canvas.drawText(text, x, y - metrics.ascent, paint);
        }
    }

    public void recycleLabel(Bitmap label) {
        GalleryBitmapPool.getInstance().put(label);
    }
}
