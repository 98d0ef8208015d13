/*
 * Renders a two-line label bitmap, an uppercased title above a location line, over a vertical
 * gradient, using fonts, colors and margins from LabelSpec. The constructor builds one TextPaint
 * per line. requestLabel returns a ThreadPool job. The job reads the size set by setLabelSize
 * under the maker's lock, reuses a GalleryBitmapPool bitmap or allocates one, then paints the
 * gradient and text bottom-up. recycleLabel hands finished bitmaps back to the pool. The size
 * starts at 0, and Bitmap.createBitmap needs positive dimensions, so setLabelSize must run before
 * a job does.
 */
package com.android.gallery3d.ui;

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

public class HLRLabelMaker {

    private final LabelSpec mSpec;
    private final TextPaint mTitlePaint;
    private final TextPaint mLocationPaint;

    /**
     * Label size in pixels, written by setLabelSize and read by jobs, both while holding this
     * maker's lock.
     */
    private int mLabelWidth;
    private int mLabelHeight;

    public HLRLabelMaker(LabelSpec spec) {
        mSpec = spec;
        mTitlePaint = getTitlePaint();
        mLocationPaint = getLocationPaint();
    }

    private TextPaint getTitlePaint() {
        TextPaint p = new TextPaint();
        p.setTypeface(Typeface.create(mSpec.titleFontFamily, Typeface.NORMAL));
        p.setTextSize(mSpec.titleFontSize);
        p.setAntiAlias(true);
        p.setColor(mSpec.titleColor);
        return p;
    }

    private TextPaint getLocationPaint() {
        TextPaint p = new TextPaint();
        p.setTypeface(Typeface.create(mSpec.secondaryTitleFontFamily, Typeface.NORMAL));
        p.setTextSize(mSpec.secondaryTitleFontSize);
        p.setAntiAlias(true);
        p.setColor(mSpec.secondaryTitleColor);
        return p;
    }

    /**
     * Synchronized so a job never reads the width from one call and the height from another.
     */
    public synchronized void setLabelSize(int width, int height) {
        mLabelWidth = width;
        mLabelHeight = height;
    }

    public ThreadPool.Job<Bitmap> requestLabel(String title, String location) {
        return new HLRVideoLabelJob(title, location);
    }

    private class HLRVideoLabelJob implements ThreadPool.Job<Bitmap> {
        private final String mTitle;
        private final String mLocation;

        public HLRVideoLabelJob(String title, String location) {
            // Null text becomes an empty string, so the measuring and drawing below never receive
            // null.
            mTitle = title == null ? "" : title;
            mLocation = location == null ? "" : location;
        }

        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            Bitmap bitmap;
            int labelWidth;
            int labelHeight;

            // The size snapshot and the pool lookup happen under the same lock, so the bitmap
            // requested matches the size the job then draws for.
            synchronized(HLRLabelMaker.this) {
                labelWidth = mLabelWidth;
                labelHeight = mLabelHeight;
                bitmap = GalleryBitmapPool.getInstance().get(labelWidth, labelHeight);
            }
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(labelWidth, labelHeight, Bitmap.Config.ARGB_8888);
            }
            // A pooled bitmap can still hold an earlier label, so it is cleared to fully
            // transparent before drawing.
            bitmap.eraseColor(0);
            Canvas canvas = new Canvas(bitmap);

            // Cancellation is checked between the costly steps; a cancelled job returns null
            // instead of a bitmap.
            if (jc.isCancelled())
                return null;

            // Draw gradient
            Paint paint = new Paint();
            // The gradient runs from the top edge to the bottom edge; CLAMP only matters outside
            // that span.
            paint.setShader(new LinearGradient(
                         0, 0, 0, bitmap.getHeight(), mSpec.gradientStartColor,
                         mSpec.gradientEndColor, Shader.TileMode.CLAMP));
            canvas.drawPaint(paint);
            if (jc.isCancelled())
                return null;

            // Prepare some parameters.
            Rect titleRect = new Rect();
            mTitlePaint.getTextBounds(mTitle.toUpperCase(), 0, mTitle.length(), titleRect);
            Rect locationRect = new Rect();
            mLocationPaint.getTextBounds(mLocation, 0, mLocation.length(), locationRect);
            int titleX = mSpec.contentMargin;
            // The title's top edge is stacked up from the bottom: margin, location height, gap,
            // then title height. For example, with height 100, margin 8, location height 12, gap 4
            // and title height 20, titleY = 100-20-8-12-4 = 56.
            int titleY = bitmap.getHeight() - titleRect.height() - mSpec.contentMargin - locationRect.height() - mSpec.secondaryTitleGap;
            int locationX = mSpec.contentMargin;

            // Draw text on the gradient.
            drawText(canvas, titleX, titleY, mTitle.toUpperCase(),
                    bitmap.getWidth()-mSpec.contentMargin, mTitlePaint);
            // The location line's top sits one margin plus its own height above the bottom: with
            // the numbers above, 100-8-12 = 80.
            titleY = bitmap.getHeight() - mSpec.contentMargin - locationRect.height();
            drawText(canvas, locationX, titleY, mLocation,
                    bitmap.getWidth()-mSpec.contentMargin, mLocationPaint);

            return bitmap;
        }
    }

    /**
     * y is the top of the text. Subtracting the (negative) ascent turns it into the baseline that
     * Canvas.drawText expects. With a positive lengthLimit, text wider than that many pixels is
     * cut off with an ellipsis. The paint is shared by all jobs, so ellipsizing, metrics and
     * drawing hold its lock.
     */
    static void drawText(Canvas canvas, int x, int y, String text,
            int lengthLimit, TextPaint paint) {
        synchronized (paint) {
            if (lengthLimit > 0) {
                text = TextUtils.ellipsize(text, paint, lengthLimit, TextUtils.TruncateAt.END)
                        .toString();
            }
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            canvas.drawText(text, x, y - metrics.ascent, paint);
        }
    }

    /**
     * Returns a label produced by a job to the shared pool, so later jobs can reuse it.
     */
    public void recycleLabel(Bitmap label) {
        GalleryBitmapPool.getInstance().put(label);
    }
}
