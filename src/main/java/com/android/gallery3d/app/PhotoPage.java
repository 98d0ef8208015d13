/*
 * Shows one MediaItem full screen in its own GLView. render fills the screen black, draws mTexture
 * scaled to fit and centred, lays the GifView over the same rectangle, and draws a play icon for a
 * video. onCreate resolves the item and builds the GifView. If no texture exists yet, onResume
 * installs the pane, creates the best-shot control and loads on the thread pool, first the
 * thumbnail and then a decode of the full image sized to the screen; each bitmap reaches the pane
 * through show() and the handler. The best-shot check also runs on the pool and posts its refresh
 * back. The menu shares, deletes, or sends the album to a DLNA renderer list.
 */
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
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.MediaExtOperations;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.glrenderer.BitmapTexture;
import com.android.gallery3d.glrenderer.GLCanvas;
import com.android.gallery3d.glrenderer.ResourceTexture;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.SynchronizedHandler;
import com.android.gallery3d.util.MediaSetUtils;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.vmmsource.VmmMediaExtOperations;
import com.motorola.Dlna.DLNAApplication;
import com.motorola.Dlna.DlnaDeviceListActivity;
import com.motorola.MotGallery2.R;
import com.motorola.gallery3d.ui.GifView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * One photo or video (KEY_MEDIA_ITEM_PATH) filling the screen, fitted and centred, with the photo
 * menu (share, delete, play on a DLNA renderer); a video shows its play control, and a tap plays it. A photo whose capture left best shots (the camera's
 * other frames, taken within BEST_SHOT_SPAN_MS, in its best-shots folder) shows the best-shot control,
 * which opens them.
 */
public class PhotoPage extends ActivityState implements PhotoPageBestShotControl.Delegate {
    /**
     * Time window on either side of the item's date, in milliseconds.
     */
    private static final long BEST_SHOT_SPAN_MS = 2000;

    public static final String KEY_MEDIA_ITEM_PATH = "media-item-path";
    public static final String KEY_MEDIA_SET_PATH = "media-set-path";

    private MediaItem mItem;
    /**
     * Package-visible; replaced only in Runnables posted by show(). render reads it into a local
     * variable once per frame.
     */
    BitmapTexture mTexture;
    private Handler mHandler;
    private GifView mGifView;
    private ResourceTexture mPlayIcon; // a video's play control
    private PhotoPageBestShotControl mBestShotControl;
    /**
     * Written on a pool thread and read by canDisplayBestShotControls on another thread, so it is
     * volatile.
     */
    private volatile boolean mHasBestShots;

    private final GLView mRootPane = new GLView() {
        @Override
        protected void render(GLCanvas canvas) {
            canvas.fillRect(0, 0, getWidth(), getHeight(), 0xFF000000);
            BitmapTexture t = mTexture;
            if (t != null) {
                // Fits by the tighter side: a 1080x1920 pane and a 4000x3000 texture give
                // min(0.27, 0.64) = 0.27, so the image is drawn at 1080x810 at x 0, y 555. A
                // smaller thumbnail is scaled up the same way.
                float scale = Math.min((float) getWidth() / t.getWidth(),
                        (float) getHeight() / t.getHeight());
                int w = Math.round(t.getWidth() * scale), h = Math.round(t.getHeight() * scale);
                int x = (getWidth() - w) / 2, y = (getHeight() - h) / 2;
                t.draw(canvas, x, y, w, h);
                // The GIF bounds follow the still on every frame. super.render draws the GifView
                // only after a bitmap has arrived.
                mGifView.setImageBounds(new Rect(x, y, x + w, y + h), 0);
                super.render(canvas); // an animated GIF's frames over the still
            }
            // The play icon is drawn even before any bitmap has arrived.
            if (mPlayIcon != null) mPlayIcon.draw(canvas, (getWidth() - mPlayIcon.getWidth()) / 2,
                    (getHeight() - mPlayIcon.getHeight()) / 2);
        }

        /** A tap on a video's page plays it. */
        @Override
        protected boolean onTouch(MotionEvent event) {
            if (mPlayIcon != null && event.getAction() == MotionEvent.ACTION_UP) playVideo();
            // Consumes touches only on a video's page; a photo's touches are left to other
            // handlers.
            return mPlayIcon != null;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The GifView fills the pane; its image bounds are set separately in render.
            mGifView.layout(0, 0, right - left, bottom - top);
        }
    };

    @Override
    protected void onCreate(Bundle data, Bundle storedState) {
        // show() posts its texture updates through this handler, which is bound to the GL root.
        mHandler = new SynchronizedHandler(mActivity.getGLRoot());
        // mItem can be null; then onResume loads nothing and no play icon is made, so the
        // tap-to-play path never runs.
        mItem = (MediaItem) mActivity.getDataManager().getMediaObject(
                data.getString(KEY_MEDIA_ITEM_PATH));
        mGifView = new GifView(mActivity);
        mGifView.setEnabled(true);
        mRootPane.addComponent(mGifView);
        if (mItem != null && mItem.getMediaType() == MediaObject.MEDIA_TYPE_VIDEO) {
            mPlayIcon = new ResourceTexture(mActivity, R.drawable.ic_video_thumb);
        }
    }

    /**
     * Plays the video in the player (VIEW of its play Uri); a cloud video asks for its streaming
     * link first, which the cloud's operations play when it comes.
     */
    private void playVideo() {
        MediaExtOperations ext = mItem.getMediaExtOperations(mActivity);
        // getPdlLink is called only for its effect; playback then continues with getPlayUri either
        // way.
        if (ext != null) ext.getPdlLink();
        Uri uri = mItem.getPlayUri();
        // An item with no play Uri plays nothing.
        if (uri != null) VmmMediaExtOperations.playVideo(mActivity, uri, mItem.getName());
    }

    @Override
    protected void onResume() {
        mActivity.getGLRoot().setContentPane(mRootPane);
        mGifView.resume();
        mGifView.setMediaItem(mItem);
        // The control is created once for each resume, because onPause cleans it up and sets the
        // field to null.
        if (mBestShotControl == null) mBestShotControl = new PhotoPageBestShotControl(this,
                mActivity, (ViewGroup) mActivity.findViewById(R.id.gallery_root));
        // The texture survives a pause, so resuming again does not reload it.
        if (mTexture != null || mItem == null) return;
        mActivity.getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                // The thumbnail appears first; run(jc) blocks on this pool thread until it is
                // decoded.
                show(mItem.requestImage(MediaItem.TYPE_THUMBNAIL).run(jc));
                // Then the whole picture (a cloud one once downloaded), fitted to the screen.
                if ((mItem.getSupportedOperations() & MediaObject.SUPPORT_FULL_IMAGE) == 0) {
                    return null;
                }
                BitmapRegionDecoder decoder = mItem.requestLargeImage().run(jc);
                if (decoder == null) return null;
                DisplayMetrics screen = mActivity.getResources().getDisplayMetrics();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The sample size compares the image size with the screen's shorter side (1080 on
                // a 1080x1920 screen), so the decode is not made at full resolution.
                options.inSampleSize = BitmapUtils.computeSampleSizeLarger(decoder.getWidth(),
                        decoder.getHeight(), Math.min(screen.widthPixels, screen.heightPixels));
                // Decodes the whole image as a single region; the decoder is recycled right after.
                show(decoder.decodeRegion(
                        new Rect(0, 0, decoder.getWidth(), decoder.getHeight()), options));
                decoder.recycle();
                return null;
            }
        });
    }

    private void show(final Bitmap bitmap) {
        // A null bitmap from a failed or cancelled decode is ignored, so the texture already shown
        // stays.
        if (bitmap != null) mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The new texture replaces the thumbnail's, and invalidate asks for a redraw.
                mTexture = new BitmapTexture(bitmap);
                mRootPane.invalidate();
            }
        });
    }

    @Override
    protected void onPause() {
        mGifView.pause();
        // The control is dropped so that the next onResume builds a new one.
        if (mBestShotControl != null) mBestShotControl.cleanup();
        mBestShotControl = null;
    }

    /**
     * Media path of the best-shots bucket among local images.
     */
    private String bestShotsPath() {
        return "/local/image/" + MediaSetUtils.getBestshotsBucketId(mActivity);
    }

    @Override
    public void refreshBestShotControlsWhenReady() {
        mActivity.getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                // Runs on the pool because reload can block; only the control refresh is posted
                // back.
                mHasBestShots = hasBestShots();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page may have paused in the meantime, leaving no control to refresh.
                        if (mBestShotControl != null) mBestShotControl.refresh(0,
                                mActivity.getGalleryActionBar().getHeight(), 0, 0);
                    }
                });
                return null;
            }
        });
    }

    private boolean hasBestShots() {
        // Only images can have best shots; a null item or a video never does.
        if (mItem == null || mItem.getMediaType() != MediaObject.MEDIA_TYPE_IMAGE) return false;
        MediaSet shots = mActivity.getDataManager().getMediaSet(bestShotsPath());
        shots.reload();
        // A shot counts when its date lies within the window: with the item at 100000 ms, a shot
        // at 101500 ms differs by 1500 ≤ 2000, so it counts.
        for (MediaItem shot : shots.getMediaItem(0, shots.getMediaItemCount())) {
            if (shot != null && Math.abs(shot.getDateInMs() - mItem.getDateInMs())
                    <= BEST_SHOT_SPAN_MS) return true;
        }
        return false;
    }

    @Override
    public boolean canDisplayBestShotControls() {
        return mHasBestShots;
    }

    @Override
    public boolean canDisplayBestShotControl(int id) {
        // Allows every control id; whether the controls show at all depends on
        // canDisplayBestShotControls.
        return true;
    }

    /** The best-shot control opens the best shots' timeline. */
    @Override
    public void onBestShotControlClicked(int id) {
        Bundle data = new Bundle();
        data.putString(AlbumPage.KEY_MEDIA_PATH, FilterUtils.switchClusterPath(bestShotsPath(),
                FilterUtils.CLUSTER_BY_UNIFIED));
        // startState pushes the best shots' timeline over this page, so back returns to the photo.
        mActivity.getStateManager().startState(AlbumPage.class, data);
    }

    @Override
    protected boolean onCreateActionBar(Menu menu) {
        mActivity.getMenuInflater().inflate(R.menu.photo, menu);
        return true;
    }

    @Override
    protected boolean onItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // Shares the item's content Uri under its MIME type; the chooser takes the menu item's
            // title.
            Intent share = new Intent(Intent.ACTION_SEND).setType(mItem.getMimeType())
                    .putExtra(Intent.EXTRA_STREAM, mItem.getContentUri());
            mActivity.startActivity(Intent.createChooser(share, item.getTitle()));
            return true;
        }
        // A delete tap on an item that does not support delete falls through to the DLNA check and
        // returns false.
        if (item.getItemId() == R.id.action_delete
                && (mItem.getSupportedOperations() & MediaObject.SUPPORT_DELETE) != 0) {
            // A cloud item is deleted by its store, which reports the progress.
            MediaExtOperations ext = mItem.getMediaExtOperations(mActivity);
            // The item deletes itself when there are no extended operations, or when their delete
            // returns false.
            if (ext == null || !ext.delete(new ArrayList<Path>(Arrays.asList(mItem.getPath())))) {
                mItem.delete();
            }
            // The page closes right after the delete.
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.action_dlna) {
            // the renderer list hands its extras to the player service: ids under one table, the
            // player starting at the first, so the album's pictures and videos (the media files
            // table holds both) from the shown item on, then those before it
            Uri uri = mItem.getContentUri();
            ArrayList<Integer> ids = new ArrayList<Integer>();
            String table = uri.toString().substring(0, uri.toString().lastIndexOf('/'));
            String album = mData.getString(KEY_MEDIA_SET_PATH);
            // The album list is built only when the page was given a media set path and the item
            // belongs to MediaStore.
            if (album != null && MediaStore.AUTHORITY.equals(uri.getAuthority())) {
                // Switches to the Files table of the item's volume (its first path segment, such
                // as "external"), which holds both images and videos.
                table = MediaStore.Files.getContentUri(uri.getPathSegments().get(0)).toString();
                MediaSet set = mActivity.getDataManager().getMediaSet(album);
                for (MediaItem m : set.getMediaItem(0, set.getMediaItemCount())) {
                    int type = m.getMediaType();
                    Uri u = type == MediaObject.MEDIA_TYPE_IMAGE || type == MediaObject.MEDIA_TYPE_VIDEO
                            ? m.getContentUri() : null;
                    if (u != null && MediaStore.AUTHORITY.equals(u.getAuthority())) {
                        ids.add((int) ContentUris.parseId(u));
                    }
                }
            }
            int shown = (int) ContentUris.parseId(uri);
            // An item missing from the album list is put at the front. Rotating then brings it
            // first: [3, 7, 9, 12] with 9 shown becomes [9, 12, 3, 7].
            if (!ids.contains(shown)) ids.add(0, shown);
            Collections.rotate(ids, -ids.indexOf(shown));
            mActivity.startActivity(new Intent(mActivity, DlnaDeviceListActivity.class)
                    .putExtra(DLNAApplication.KEY_CONTENT_URI, table)
                    .putIntegerArrayListExtra(DLNAApplication.KEY_LIST, ids));
            return true;
        }
        // Other menu items are not handled here.
        return false;
    }
}
