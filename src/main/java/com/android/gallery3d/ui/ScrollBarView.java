/*
 * Draws a scroll thumb at the right edge, below the action bar, placed by position over limit
 * within the free height. setContentPosition records each move, rebuilds the month-and-year bubble
 * when its text changes, and requests a frame. render draws while the time since the last move is
 * under SHOW_TIME, fades over FADE_TIME, and requests the next frame each time it draws, so it
 * stops once the fade has run out.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateFormat;

import com.android.gallery3d.app.AbstractGalleryActivity;
import com.android.gallery3d.glrenderer.BitmapTexture;
import com.android.gallery3d.glrenderer.GLCanvas;

import java.util.Date;

/**
 * A thumb at the right edge showing where the content is scrolled to, below the action bar. It
 * shows while the position changes and fades out after; with the time bubble on, the month and year
 * of the item in view show beside the thumb.
 */
public class ScrollBarView extends GLView {
    private static final int THUMB_COLOR = 0xAA9E9E9E;
    private static final int BUBBLE_COLOR = 0xDD424242;
    private static final int SHOW_TIME = 1000;
    private static final int FADE_TIME = 300;

    private final AbstractGalleryActivity mActivity;
    private final boolean mShowTimeBubble;
    /**
     * Bar width and thumb height are fixed sizes scaled by screen density; the bubble's padding is
     * twice the bar width.
     */
    private final int mBarWidth;
    private final int mThumbHeight;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mPosition;
    private int mLimit;
    /**
     * Time of the last move; -1 keeps the bar hidden until a first position arrives.
     */
    private long mLastMoveTime = -1;
    private String mLabelText;
    private BitmapTexture mLabel;

    public ScrollBarView(Context context, AbstractGalleryActivity activity, GLView parent,
            boolean showTimeBubble) {
        mActivity = activity;
        mShowTimeBubble = showTimeBubble;
        float density = context.getResources().getDisplayMetrics().density;
        mBarWidth = Math.round(4 * density);
        mThumbHeight = Math.round(48 * density);
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setColor(0xFFFFFFFF);
    }

    /** timestamp: the time of the item in view, 0 for none. */
    public void setContentPosition(int position, int limit, long timestamp) {
        // An unchanged position and limit leave the timer and label alone, so a running fade goes
        // on.
        if (position == mPosition && limit == mLimit) return;
        mPosition = position;
        mLimit = limit;
        mLastMoveTime = AnimationTime.get();
        String text = (mShowTimeBubble && timestamp > 0)
                ? DateFormat.format("MMM yyyy", new Date(timestamp)).toString() : null;
        // A new bubble texture is made only when the formatted text changes, so scrolling within
        // one month reuses it.
        if (text != null && !text.equals(mLabelText)) mLabel = new BitmapTexture(makeLabel(text));
        if (text == null) mLabel = null;
        mLabelText = text;
        invalidate();
    }

    private Bitmap makeLabel(String text) {
        int pad = mBarWidth * 2;
        Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
        // The bubble is the text's width plus padding on each side, and the font's full height
        // plus padding.
        Bitmap b = Bitmap.createBitmap(Math.round(mTextPaint.measureText(text)) + 2 * pad,
                fm.descent - fm.ascent + 2 * pad, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(BUBBLE_COLOR);
        // A baseline at pad less the ascent puts the top of the text at the padding.
        canvas.drawText(text, pad, pad - fm.ascent, mTextPaint);
        return b;
    }

    @Override
    protected void render(GLCanvas canvas) {
        // Nothing to draw with no scroll range or before the first move.
        if (mLimit <= 0 || mLastMoveTime < 0) return;
        long shown = AnimationTime.get() - mLastMoveTime;
        if (shown >= SHOW_TIME + FADE_TIME) return;
        int top = mActivity.getGalleryActionBar().getHeight();
        // How far the thumb's top can travel, between the action bar and the bottom less the
        // thumb.
        int range = getHeight() - top - mThumbHeight;
        // The position is capped at the limit and multiplied as a long; e.g. range 1000, position
        // 250, limit 1000 puts the thumb 250 below the bar.
        int y = top + (int) ((long) range * Math.min(mPosition, mLimit) / mLimit);
        canvas.save(GLCanvas.SAVE_FLAG_ALPHA);
        // Alpha falls linearly after SHOW_TIME; halfway through FADE_TIME it is 0.5.
        if (shown > SHOW_TIME) canvas.multiplyAlpha(1f - (float) (shown - SHOW_TIME) / FADE_TIME);
        canvas.fillRect(getWidth() - mBarWidth, y, mBarWidth, mThumbHeight, THUMB_COLOR);
        if (mLabel != null) {
            // The bubble sits left of the bar with a bar-width gap, centred vertically on the
            // thumb.
            mLabel.draw(canvas, getWidth() - 2 * mBarWidth - mLabel.getWidth(),
                    y + (mThumbHeight - mLabel.getHeight()) / 2);
        }
        canvas.restore();
        // Asks for the next frame so the timeout and fade advance even with no further moves.
        invalidate();
    }
}
