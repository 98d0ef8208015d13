package com.android.gallery3d.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.glrenderer.BitmapTexture;
import com.android.gallery3d.glrenderer.GLCanvas;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.SynchronizedHandler;
import com.android.gallery3d.util.ThreadPool;
import com.motorola.MotGallery2.R;

/**
 * One photo or video (KEY_MEDIA_ITEM_PATH) filling the screen, fitted and centred, with the photo
 * menu (share, delete).
 */
public class PhotoPage extends ActivityState {
    public static final String KEY_MEDIA_ITEM_PATH = "media-item-path";
    public static final String KEY_MEDIA_SET_PATH = "media-set-path";

    private MediaItem mItem;
    private BitmapTexture mTexture;
    private Handler mHandler;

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
        }
    };

    @Override
    protected void onCreate(Bundle data, Bundle storedState) {
        mHandler = new SynchronizedHandler(mActivity.getGLRoot());
        mItem = (MediaItem) mActivity.getDataManager().getMediaObject(
                data.getString(KEY_MEDIA_ITEM_PATH));
    }

    @Override
    protected void onResume() {
        mActivity.getGLRoot().setContentPane(mRootPane);
        if (mTexture != null || mItem == null) return;
        mActivity.getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                final Bitmap bitmap = mItem.requestImage(MediaItem.TYPE_THUMBNAIL).run(jc);
                if (bitmap != null) mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTexture = new BitmapTexture(bitmap);
                        mRootPane.invalidate();
                    }
                });
                return null;
            }
        });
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
            mItem.delete();
            onBackPressed();
            return true;
        }
        return false;
    }
}
