/*
 * Builds one bitmap label for a media set on a worker thread and hands it to the GL side as a
 * texture. load starts a BitmapLoader whose job draws the set's name at the current width. On
 * completion a message reaches the main-thread handler, which under the render lock swaps in a new
 * AlbumInfo and tells the listener. resume and width changes start loads, pause recycles the
 * loader and the texture, and a result from a loader that is no longer current is dropped.
 */
package com.android.gallery3d.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;

import com.android.gallery3d.app.AbstractGalleryActivity;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.glrenderer.BitmapTexture;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.JobLimiter;
import com.android.gallery3d.util.ThreadPool;

/**
 * Makes the label band of an album: its name on the label background, as wide as
 * the view. The label is made again when the width changes and freed on pause.
 */
public class LabelLoader {
    /**
     * The only message the handler is sent; its obj is the loader that finished.
     */
    private static final int MSG_LABEL_READY = 1;

    public static class LabelSpec {
        public int labelBackgroundHeight;
        public int borderSize;
        public int backgroundColor;
        public int titleFontSize;
        public int titleColor;
        public int leftMargin;
    }

    public static class AlbumInfo {
        public BitmapTexture labelTexture;
    }

    public interface Listener {
        public void onContentChanged();
    }

    private final MediaSet mSource;
    private final JobLimiter mThreadPool;
    private final LabelSpec mSpec;
    private final SynchronizedHandler mHandler;
    private Listener mListener;
    private AlbumInfo mAlbumInfo;
    private BitmapLoader mLoader;
    private int mWidth;
    private boolean mIsActive;

    public LabelLoader(AbstractGalleryActivity activity, MediaSet source, JobLimiter threadPool,
            LabelSpec spec) {
        mSource = source;
        mThreadPool = threadPool;
        mSpec = spec;
        mHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                BitmapLoader loader = (BitmapLoader) message.obj;
                // Ignores a result from a loader since replaced by a later load or cleared by
                // pause, and a load that produced no bitmap.
                if (loader != mLoader || loader.getBitmap() == null) return;
                // The previous label's texture is recycled before the new one replaces it.
                if (mAlbumInfo != null) mAlbumInfo.labelTexture.recycle();
                mAlbumInfo = new AlbumInfo();
                mAlbumInfo.labelTexture = new BitmapTexture(loader.getBitmap());
                if (mListener != null) mListener.onContentChanged();
            }
        };
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public AlbumInfo getAlbumInfo() {
        return mAlbumInfo;
    }

    public int getBorderSize() {
        return mSpec.borderSize;
    }

    public void onSizeChanged(int width, int height) {
        // The same width keeps the current label; while paused the width is only stored, and
        // resume loads with it.
        if (width == mWidth) return;
        mWidth = width;
        if (mIsActive) load();
    }

    public void resume() {
        mIsActive = true;
        load();
    }

    public void pause() {
        mIsActive = false;
        // Once mLoader is cleared, a late result from the old loader no longer matches it and is
        // ignored.
        if (mLoader != null) mLoader.recycle();
        mLoader = null;
        if (mAlbumInfo != null) mAlbumInfo.labelTexture.recycle();
        mAlbumInfo = null;
    }

    private void load() {
        if (mLoader != null) mLoader.recycle();
        mLoader = null;
        // No label is made until a positive width is known, since the bitmap needs one.
        if (mWidth <= 0) return;
        // Captured so that a later width change cannot alter a job already queued.
        final int width = mWidth;
        mLoader = new BitmapLoader() {
            @Override
            protected Future<Bitmap> submitBitmapTask(FutureListener<Bitmap> listener) {
                return mThreadPool.submit(new ThreadPool.Job<Bitmap>() {
                    @Override
                    public Bitmap run(ThreadPool.JobContext jc) {
                        return makeLabel(width);
                    }
                }, listener);
            }

            @Override
            protected void onLoadComplete(Bitmap bitmap) {
                // Sends this loader to the handler, which checks that it is still current and
                // builds the texture under the render lock.
                mHandler.obtainMessage(MSG_LABEL_READY, this).sendToTarget();
            }
        };
        mLoader.startLoad();
    }

    private Bitmap makeLabel(int width) {
        LabelSpec s = mSpec;
        Bitmap bitmap = Bitmap.createBitmap(width, s.labelBackgroundHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(s.backgroundColor);
        TextPaint title = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        title.setTextSize(s.titleFontSize);
        title.setColor(s.titleColor);
        // The name is cut with an ellipsis to fit the width less a margin on each side, e.g. 400
        // wide with 16 margins leaves 368.
        String name = TextUtils.ellipsize(mSource.getName(), title, width - 2 * s.leftMargin,
                TextUtils.TruncateAt.END).toString();
        Paint.FontMetricsInt fm = title.getFontMetricsInt();
        // Centres the text box vertically: ascent is negative, so e.g. height 60, ascent -20,
        // descent 5 gives a baseline at (60 + 20 - 5) / 2 = 37.
        canvas.drawText(name, s.leftMargin, (s.labelBackgroundHeight - fm.ascent - fm.descent) / 2,
                title);
        return bitmap;
    }
}
