/*
 * Draws section-header bitmaps on a solid background, all horizontally centered: an optional
 * uppercase title, a separator line, and a subtitle that is either the location or photo/video
 * counts. The constructor builds the title and subtitle paints and the line paint from LabelSpec.
 * requestHeaderMediaItem builds a CreateBitmapJob, which copies the spec sizes and prepares the
 * text when it is created. Its run method later measures the text, centers the whole block
 * vertically, and draws it into a pooled or newly allocated bitmap.
 */
package com.android.gallery3d.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ThreadPool;
import com.android.photos.data.GalleryBitmapPool;
import com.motorola.MotGallery2.R;

public class HeaderMediaItemMaker {

    /**
     * Added to both dimensions when a new bitmap is allocated; at 0 the bitmap is exactly the
     * header size.
     */
    private static final int BORDER_SIZE = 0;

    private final Context mContext;
    private final TextPaint mHeaderTitlePaint;
    private final TextPaint mHeaderSubTitlePaint;
    private final SelectionManager mSelectionManager;
    private final LabelSpec mSpec;
    private final Paint mLinePaint;

    public HeaderMediaItemMaker(Context context, LabelSpec spec,
            SelectionManager selectionManager) {
        mContext = context;
        mSpec = spec;

        // Both branches ask for a bold title; on API 21 and above the family is sans-serif-medium,
        // otherwise sans-serif.
        if (GalleryUtils.isApi21()) {
            mHeaderTitlePaint = getTextPaint(spec.headerTitleFontSize,
                    spec.headerTextColor, true, "sans-serif-medium");
        } else {
            mHeaderTitlePaint = getTextPaint(spec.headerTitleFontSize,
                    spec.headerTextColor, true, "sans-serif");
        }

        mHeaderSubTitlePaint = getTextPaint(spec.headerSubTitleFontSize,
                spec.headerMediaTextColor, false, "sans-serif");

        mLinePaint = new Paint();
        mLinePaint.setColor(spec.headerSeparatorColor);
        mLinePaint.setStrokeWidth(spec.headerLineSeparatorHeight);

        mSelectionManager = selectionManager;
    }

    /**
     * Letter spacing of 0.05 em is applied only on API 21 and above, the level where
     * TextPaint.setLetterSpacing exists.
     */
    @TargetApi(21)
    private static TextPaint getTextPaint(int textSize, int color,
                                          boolean isBold,
                                          String fontFamily) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(color);

        if (isBold) {
            paint.setTypeface(Typeface.create(fontFamily, Typeface.BOLD));
        } else {
            paint.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
        }

        if (GalleryUtils.isApi21()) {
            paint.setLetterSpacing(0.05f);
        }
        return paint;
    }

    public ThreadPool.Job<Bitmap> requestHeaderMediaItem(int numPhotos, int numVideos,
                                              String title, String location) {
        return new CreateBitmapJob(numPhotos, numVideos, mContext,
                                                  title, location);
    }

    private class CreateBitmapJob implements ThreadPool.Job<Bitmap> {

        private int mWidth;
        private int mHeight;

        private int mIconLeftPad;
        private int mLineSeparatorHeight;
        private int mLineSeparatorPad;
        private int mHeaderLineSeparatorTopBotPad;

        private String mTitle;
        private String mSubtitle;

        /**
         * The spec values and text are fixed here when the job is requested, so run draws with
         * sizes from request time.
         */
        public CreateBitmapJob(int numPhotos, int numVideos, Context ctxt,
                                               String title, String location) {
            mWidth = mSpec.getHeaderWidth();
            mHeight = mSpec.headerHeight;
            mIconLeftPad = mSpec.headerIconLeftPad;
            mLineSeparatorHeight = mSpec.headerLineSeparatorHeight;
            mLineSeparatorPad = mSpec.headerLineSeparatorPad;
            // Both the vertical gap around the line and its horizontal overhang come from
            // headerLineSeparatorPad.
            mHeaderLineSeparatorTopBotPad = mSpec.headerLineSeparatorPad;

            if (title != null) {
                mTitle = title.toUpperCase();
            }

            // A non-null location takes priority over the counts. Otherwise the subtitle is the
            // photos phrase, a space, then the videos phrase, leaving out any count that is zero.
            // If both counts are zero, the subtitle is an empty string rather than null, so it is
            // still measured and drawn.
            if (location != null) {
                mSubtitle = location.toUpperCase();
            } else {
                StringBuilder sb = new StringBuilder();

                if (numPhotos != 0) {
                    sb.append(ctxt.getResources().getQuantityString(
                            R.plurals.number_of_photos, numPhotos,
                            Integer.valueOf(numPhotos)).toUpperCase());

                    if (numVideos != 0) {
                        if (numPhotos != 0) {
                            sb.append(" ");
                        }

                        sb.append(ctxt.getResources().getQuantityString(
                                R.plurals.number_of_videos, numVideos,
                                Integer.valueOf(numVideos)).toUpperCase());
                    }
                } else if (numVideos != 0) {
                    sb.append(ctxt.getResources().getQuantityString(
                            R.plurals.number_of_videos, numVideos,
                            Integer.valueOf(numVideos)).toUpperCase());
                }

                if (sb != null) {
                    mSubtitle = sb.toString().toUpperCase();
                }
            }
        }

        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            Bitmap bitmap = null;

            // A header size of zero or less makes the job return null without drawing anything.
            if (mWidth > 0 && mHeight > 0) {
                synchronized (this) {
                    bitmap = GalleryBitmapPool.getInstance().get(mWidth, mHeight);
                }

                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(mWidth + BORDER_SIZE,
                            mHeight + BORDER_SIZE, Bitmap.Config.ARGB_8888);
                }

                if (bitmap == null) {
                    return null;
                }

                // Unlike the label makers, the bitmap is filled with an opaque background color
                // instead of being cleared to transparent.
                bitmap.eraseColor(mSpec.headerBackgroundColor);

                Rect headerTitleRect = null;
                Rect headerMediaCountRect = null;

                int headerTitleRectWidth = 0;
                int headerTitleRectHeight = 0;

                int headerMediaRectWidth = 0;
                int headerMediaRectHeight = 0;

                int totalHeightSum = 0;

                if (mTitle != null) {
                    headerTitleRect = new Rect();
                    mHeaderTitlePaint.getTextBounds(
                            mTitle, 0, mTitle.length(), headerTitleRect);

                    headerTitleRectWidth = headerTitleRect.width();
                    headerTitleRectHeight = headerTitleRect.height();
                }

                if (mSubtitle != null) {
                    headerMediaCountRect = new Rect();
                    mHeaderSubTitlePaint.getTextBounds(
                            mSubtitle, 0, mSubtitle.length(), headerMediaCountRect);

                    headerMediaRectWidth = headerMediaCountRect.width();
                    headerMediaRectHeight = headerMediaCountRect.height();
                }

                totalHeightSum += mLineSeparatorHeight
                        + headerTitleRectHeight + headerMediaRectHeight
                        + (2 * mHeaderLineSeparatorTopBotPad);

                Canvas canvas = new Canvas(bitmap);
                if (jc.isCancelled())
                    return null;

                // Prepare some parameters.
                float titleX = 0;
                float titleY = (mHeight - totalHeightSum) / 2;

                // Draw the title centered above the separator line.
                if (mTitle != null) {
                    // The title is centered horizontally with integer division. Its length limit
                    // runs to the right edge, so only text that would overflow the bitmap is
                    // ellipsized.
                    titleX = (mWidth - headerTitleRectWidth) / 2;
                    titleY = (mHeight - totalHeightSum) / 2;

                    drawText(canvas, titleX, titleY, mTitle,
                            mWidth - titleX, mHeaderTitlePaint);
                }

                // The line spans the wider of the two text boxes plus one pad on each side. For
                // example, text widths 200 and 150 with pad 6 give 212; in a 400 px header it
                // starts at (400-212)/2 = 94.
                int maxLineSeparatorWidth =
                        headerTitleRectWidth > headerMediaRectWidth ?
                            headerTitleRectWidth : headerMediaRectWidth;

                float lineSeparatorWidth =
                        maxLineSeparatorWidth + 2 * mLineSeparatorPad;

                float lineStartX = (mWidth - lineSeparatorWidth) / 2;
                // With no title, the title height is 0, so the line starts one pad below the
                // block's top. With the numbers above, lineStartY = 36+20+6 = 62, and the
                // subtitle's top is 62+6 = 68.
                float lineStartY =
                        titleY + headerTitleRectHeight + mHeaderLineSeparatorTopBotPad;
                float lineEndX = lineStartX + lineSeparatorWidth;
                float lineEndY = lineStartY;

                canvas.drawLine(lineStartX, lineStartY,
                        lineEndX, lineEndY, mLinePaint);

                if (mSubtitle != null) {
                    float mediaCountX = (mWidth - headerMediaRectWidth) / 2;
                    float mediaCountY = lineStartY + mHeaderLineSeparatorTopBotPad;

                    drawText(canvas, mediaCountX,
                            mediaCountY, mSubtitle,
                            mWidth - mediaCountX, mHeaderSubTitlePaint);
                }
            }

            return bitmap;
        }
    }

    /**
     * Unlike the label makers' helper, this one always ellipsizes and takes no lock on the paint.
     * As there, y is the top of the text and is shifted to the baseline by the ascent.
     */
    static void drawText(Canvas canvas, float x, float y,
            String text, float lengthLimit, TextPaint paint) {
        text = TextUtils.ellipsize(
                text, paint, lengthLimit, TextUtils.TruncateAt.END).toString();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        canvas.drawText(text, x, y - metrics.ascent, paint);
    }
}
