/*
 * Returns a thread-pool job that draws a square card with two centred lines of text on the label
 * background colour: a plus sign and the photo count above, the video count below. The side is the
 * micro-thumbnail target size, and the counts are worded through plural resources.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextPaint;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.ThreadPool;
import com.motorola.MotGallery2.R;

/**
 * Draws the "more" card that ends a capped timeline: the numbers of photos and videos left out,
 * centred on the label background, as a square the size of a grid thumbnail.
 */
public class MoreCardMaker {
    private final Context mContext;
    private final LabelLoader.LabelSpec mSpec;

    public MoreCardMaker(Context context, LabelLoader.LabelSpec spec) {
        mContext = context;
        mSpec = spec;
    }

    public ThreadPool.Job<Bitmap> requestMoreCard(final int imageCount, final int videoCount) {
        return new ThreadPool.Job<Bitmap>() {
            @Override
            public Bitmap run(ThreadPool.JobContext jc) {
                // The same side as a grid thumbnail, so the card fills one slot.
                int size = MediaItem.getTargetSize(MediaItem.TYPE_MICROTHUMBNAIL);
                Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(mSpec.backgroundColor);
                TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
                paint.setTextSize(mSpec.titleFontSize);
                paint.setColor(mSpec.titleColor);
                paint.setTextAlign(TextPaint.Align.CENTER);
                String photos = mContext.getResources().getQuantityString(
                        R.plurals.number_of_photos, imageCount, imageCount);
                String videos = mContext.getResources().getQuantityString(
                        R.plurals.number_of_videos, videoCount, videoCount);
                // Line height from the font metrics; the photo line sits a quarter line above
                // centre and the video line a full line below, e.g. a 40 line on a 200 card puts
                // the baselines at 90 and 140.
                int line = paint.getFontMetricsInt(null);
                canvas.drawText("+ " + photos, size / 2, size / 2 - line / 4, paint);
                canvas.drawText(videos, size / 2, size / 2 + line, paint);
                // A cancelled job returns null instead of the drawn bitmap.
                return jc.isCancelled() ? null : bitmap;
            }
        };
    }
}
