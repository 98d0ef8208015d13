/*
 * Builds bitmaps of video duration text as jobs for a thread pool. The paint is built once from
 * the LabelSpec and shared by every job. Each job measures the text and takes a bitmap of that
 * size plus contentMargin from GalleryBitmapPool, or allocates an ARGB_8888 one. It then clears
 * the bitmap and draws the text at the top-left. recycleLabel hands a finished label back to the
 * pool.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.android.gallery3d.util.ThreadPool;
import com.android.photos.data.GalleryBitmapPool;

public class VideoDurationLabelMaker {

    private final Context mContext;
    private final LabelSpec mSpec;
    private final TextPaint mDurationPaint;

    public VideoDurationLabelMaker(Context context, LabelSpec spec) {
        mContext = context;
        mSpec = spec;
        mDurationPaint = getDurationPaint();
    }

    /**
     * Bold face of the spec's font family, with the spec's size, colour and shadow.
     */
    private TextPaint getDurationPaint() {
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(Typeface.create(mSpec.durationFontFamily, Typeface.BOLD));
        textPaint.setTextSize(mSpec.durationFontSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(mSpec.durationColor);
        textPaint.setShadowLayer(mSpec.durationShadowRadius, mSpec.durationShadowDx,
                mSpec.durationShadowDy, mSpec.durationShadowColor);
        return textPaint;
    }

    /**
     * Nothing is measured or drawn until the returned job runs.
     */
    public ThreadPool.Job<Bitmap> requestLabel(String durationText) {
        return new VideoDurationLabelJob(durationText, mContext);
    }

    private class VideoDurationLabelJob implements ThreadPool.Job<Bitmap> {
        private final String mDuration;
        private final Context context;

        public VideoDurationLabelJob(String duration, Context ctxt) {
            mDuration = duration;
            context = ctxt;
        }

        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            LabelSpec s = mSpec;
            Rect durationRect = new Rect();
            mDurationPaint.getTextBounds(mDuration, 0, mDuration.length(), durationRect);

            Bitmap bitmap;
            synchronized (this) {
                bitmap = GalleryBitmapPool.getInstance().get(
                        durationRect.width() + mSpec.contentMargin,
                        durationRect.height() + mSpec.contentMargin);
            }
            if (bitmap == null) {
                bitmap = Bitmap
                        .createBitmap(durationRect.width() + mSpec.contentMargin,
                                durationRect.height() + mSpec.contentMargin, Bitmap.Config.ARGB_8888);
            }
            bitmap.eraseColor(0);
            Canvas canvas = new Canvas(bitmap);
            // A cancelled job returns null after getting a bitmap but before drawing.
            if (jc.isCancelled()) {
                return null;
            }
            drawText(canvas, 0, 0, mDuration, 0, mDurationPaint);
            return bitmap;
        }
    }

    /**
     * Ascent is negative, so y - ascent moves the baseline down to put the text's top at y; for
     * example, ascent -20 at y 0 draws at baseline 20. The paint is locked because jobs on several
     * threads share it.
     */
    static void drawText(Canvas canvas, int x, int y, String text, int lengthLimit,
            TextPaint textPaint) {
        synchronized (textPaint) {
            int below = textPaint.getFontMetricsInt().ascent;
            canvas.drawText(text, x, y - below, textPaint);
        }
    }

    public void recycleLabel(Bitmap label) {
        GalleryBitmapPool.getInstance().put(label);
    }
}
