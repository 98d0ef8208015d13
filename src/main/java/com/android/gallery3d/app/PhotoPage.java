package com.android.gallery3d.app;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.MediaExtOperations;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.glrenderer.BitmapTexture;
import com.android.gallery3d.glrenderer.GLCanvas;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.SynchronizedHandler;
import com.android.gallery3d.util.ThreadPool;
import com.motorola.Dlna.DLNAApplication;
import com.motorola.Dlna.DlnaDeviceListActivity;
import com.motorola.MotGallery2.R;
import com.motorola.gallery3d.ui.GifView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One photo or video (KEY_MEDIA_ITEM_PATH) filling the screen, fitted and centred, with the photo
 * menu (share, delete, play on a DLNA renderer).
 */
public class PhotoPage extends ActivityState {
    public static final String KEY_MEDIA_ITEM_PATH = "media-item-path";
    public static final String KEY_MEDIA_SET_PATH = "media-set-path";

    private MediaItem mItem;
    BitmapTexture mTexture;
    private Handler mHandler;
    private GifView mGifView;

    private final GLView mRootPane = new GLView() {
        @Override
        protected void render(GLCanvas canvas) {
            canvas.fillRect(0, 0, getWidth(), getHeight(), 0xFF000000);
            BitmapTexture t = mTexture;
            if (t == null) return;
            float scale = Math.min((float) getWidth() / t.getWidth(),
                    (float) getHeight() / t.getHeight());
            int w = Math.round(t.getWidth() * scale), h = Math.round(t.getHeight() * scale);
            t.draw(canvas, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h);
            super.render(canvas); // an animated GIF's frames over the still
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            mGifView.layout(0, 0, right - left, bottom - top);
            mGifView.setImageBounds(new Rect(0, 0, right - left, bottom - top), 0);
        }
    };

    @Override
    protected void onCreate(Bundle data, Bundle storedState) {
        mHandler = new SynchronizedHandler(mActivity.getGLRoot());
        mItem = (MediaItem) mActivity.getDataManager().getMediaObject(
                data.getString(KEY_MEDIA_ITEM_PATH));
        mGifView = new GifView(mActivity);
        mGifView.setEnabled(true);
        mRootPane.addComponent(mGifView);
    }

    @Override
    protected void onResume() {
        mActivity.getGLRoot().setContentPane(mRootPane);
        mGifView.resume();
        mGifView.setMediaItem(mItem);
        if (mTexture != null || mItem == null) return;
        mActivity.getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                show(mItem.requestImage(MediaItem.TYPE_THUMBNAIL).run(jc));
                // Then the whole picture (a cloud one once downloaded), fitted to the screen.
                if ((mItem.getSupportedOperations() & MediaObject.SUPPORT_FULL_IMAGE) == 0) {
                    return null;
                }
                BitmapRegionDecoder decoder = mItem.requestLargeImage().run(jc);
                if (decoder == null) return null;
                DisplayMetrics screen = mActivity.getResources().getDisplayMetrics();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = BitmapUtils.computeSampleSizeLarger(decoder.getWidth(),
                        decoder.getHeight(), Math.min(screen.widthPixels, screen.heightPixels));
                show(decoder.decodeRegion(
                        new Rect(0, 0, decoder.getWidth(), decoder.getHeight()), options));
                decoder.recycle();
                return null;
            }
        });
    }

    private void show(final Bitmap bitmap) {
        if (bitmap != null) mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTexture = new BitmapTexture(bitmap);
                mRootPane.invalidate();
            }
        });
    }

    @Override
    protected void onPause() {
        mGifView.pause();
    }

    @Override
    protected boolean onCreateActionBar(Menu menu) {
        mActivity.getMenuInflater().inflate(R.menu.photo, menu);
        return true;
    }

    @Override
    protected boolean onItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            Intent share = new Intent(Intent.ACTION_SEND).setType(mItem.getMimeType())
                    .putExtra(Intent.EXTRA_STREAM, mItem.getContentUri());
            mActivity.startActivity(Intent.createChooser(share, item.getTitle()));
            return true;
        }
        if (item.getItemId() == R.id.action_delete
                && (mItem.getSupportedOperations() & MediaObject.SUPPORT_DELETE) != 0) {
            // A cloud item is deleted by its store, which reports the progress.
            MediaExtOperations ext = mItem.getMediaExtOperations(mActivity);
            if (ext == null || !ext.delete(new ArrayList<Path>(Arrays.asList(mItem.getPath())))) {
                mItem.delete();
            }
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.action_dlna) {
            // the renderer list hands its extras to the player service: the item's id under its table
            Uri uri = mItem.getContentUri();
            ArrayList<Integer> ids = new ArrayList<Integer>();
            ids.add((int) ContentUris.parseId(uri));
            String table = uri.toString().substring(0, uri.toString().lastIndexOf('/'));
            mActivity.startActivity(new Intent(mActivity, DlnaDeviceListActivity.class)
                    .putExtra(DLNAApplication.KEY_CONTENT_URI, table)
                    .putIntegerArrayListExtra(DLNAApplication.KEY_LIST, ids));
            return true;
        }
        return false;
    }
}
