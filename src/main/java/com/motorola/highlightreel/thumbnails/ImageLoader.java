package com.motorola.highlightreel.thumbnails;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.motorola.highlightreel.ui.ScaleImageView;
import com.motorola.highlightreel.utils.Utils;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the grid's thumbnails and the songs' album art off the main thread and sets them on their
 * views, unless the view was given another item meanwhile. Loaded pictures are kept in a small
 * cache.
 */
public class ImageLoader {
    private static final int THUMBNAIL_SIZE = 256;
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(4 << 20) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public ImageLoader(Context context) {
        mContext = context;
    }

    /** Shows the picture or the video's first frame, turned by the orientation in degrees. */
    public void DisplayImage(long androidId, long taken, final String path, final int orientation,
            boolean portrait, boolean isPhoto, ScaleImageView view) {
        load(path + "@" + taken, view, new Loader() {
            @Override
            public Bitmap load() {
                Bitmap bmp = Utils.createThumbnail(mContext, path, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
                if (bmp != null && orientation % 360 != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(orientation);
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                }
                return bmp;
            }
        });
    }

    /** Shows the album's art from the media provider; the view keeps its picture when there is none. */
    public void DisplayAlbumArt(final long albumId, ImageView view) {
        load("album" + albumId, view, new Loader() {
            @Override
            public Bitmap load() throws Exception {
                try (InputStream in = mContext.getContentResolver()
                        .openInputStream(ContentUris.withAppendedId(ALBUM_ART, albumId))) {
                    return BitmapFactory.decodeStream(in);
                }
            }
        });
    }

    public void release() {
        mExecutor.shutdownNow();
        mCache.evictAll();
    }

    private interface Loader {
        Bitmap load() throws Exception;
    }

    private void load(final String key, final ImageView view, final Loader loader) {
        view.setTag(key);
        Bitmap cached = mCache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (mExecutor.isShutdown()) return;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                try {
                    bmp = loader.load();
                } catch (Exception e) {
                    // no picture: the view keeps its placeholder
                }
                if (bmp == null) return;
                mCache.put(key, bmp);
                final Bitmap result = bmp;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(view.getTag())) view.setImageBitmap(result);
                    }
                });
            }
        });
    }
}
