/*
 * Draws a single hero card: a header label strip, then one thumbnail from a ring of ten entries
 * that rises into place and advances to the next item each time its 1.5 s animation ends. resume()
 * builds entries 0 to 9 from the HeroPageDataLoader, starts their microthumbnail loads, and starts
 * the animation. pause() stops the animation, recycles every entry and pauses the label loader.
 * Decoded bitmaps return through mHandler, where ThumbnailLoader.updateEntry wraps them in
 * TiledTextures, queues them for upload and invalidates the HeroView. HeroView calls render() each
 * frame, which shows a placeholder color until a texture is ready and then fades it in.
 */
package com.android.gallery3d.ui;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.android.gallery3d.anim.Animation;
import com.android.gallery3d.app.AbstractGalleryActivity;
import com.android.gallery3d.app.HeroPageDataLoader;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.glrenderer.ColorTexture;
import com.android.gallery3d.glrenderer.FadeInTexture;
import com.android.gallery3d.glrenderer.GLCanvas;
import com.android.gallery3d.glrenderer.Texture;
import com.android.gallery3d.glrenderer.TiledTexture;
import com.android.gallery3d.glrenderer.UploadedTexture;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.JobLimiter;

public class HeroRenderer implements HeroPageDataLoader.DataListener, LabelLoader.Listener{
    private static final String TAG = "HeroRenderer";

    /**
     * mHandler accepts only this message type and asserts it.
     */
    private static final int MSG_UPDATE_ENTRY = 0;

    /**
     * At most one load runs at a time, because the header label loader is given this same limiter.
     */
    private static final int JOB_LIMIT = 1;

    private final AbstractGalleryActivity mActivity;
    private final HeroView mHeroView;
    private LabelLoader mHeaderLabelLoader;

    private final ColorTexture mWaitLoadingTexture;
    private final int mPlaceholderColor;

    /**
     * Ring of entries; item index i lives in slot i % 10.
     */
    private final HeroEntry mData[];
    private int mSize;
    /**
     * Highest index reported by onContentChanged, capped at 10, or -1 before any report; the
     * animation entry wraps back to 0 when it reaches this value.
     */
    private int mContentEnd = -1;
    private int mPressedIndex = -1;
    private Path mHighlightItemPath = null;
    private boolean mInSelectionMode;
    private boolean mAnimatePressedUp;
    private boolean mIsActive = false;
    private HeroPageDataLoader mLoader;
    private SelectionManager mSelectionManager;

    private SlotAnimation mAnimation = null;
    /**
     * Index into mData of the entry being shown; -1 while no animation is running, and
     * startRisingAnimation advances it to 0.
     */
    private int mAnimationEntry = -1;

    private final TiledTexture.Uploader mTileUploader;
    private final SynchronizedHandler mHandler;
    private final JobLimiter mThreadPool;
    private LabelLoader.LabelSpec mLabelSpec;

    public HeroRenderer(AbstractGalleryActivity activity, HeroView heroView,
            HeroPageDataLoader model, int placeholderColor,
            LabelLoader.LabelSpec labelSpec) {
        mActivity = activity;
        mHeroView = heroView;
        mLoader = model;
        mLabelSpec = labelSpec;
        mPlaceholderColor = placeholderColor;
        // A 1x1 texture is enough because drawContent scales content to the target size; a 400x300
        // slot scales it by 400 and 300.
        mWaitLoadingTexture = new ColorTexture(mPlaceholderColor);
        mWaitLoadingTexture.setSize(1, 1);
        mData = new HeroEntry[10];
        mSize = model.size();

        // Finished loads are delivered here as messages instead of on the worker thread, so
        // entries and textures are changed from the GL root side.
        mHandler = new SynchronizedHandler(activity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                Utils.assertTrue(message.what == MSG_UPDATE_ENTRY);
                ((ThumbnailLoader) message.obj).updateEntry();
            }
        };
        mThreadPool = new JobLimiter(activity.getThreadPool(), JOB_LIMIT);
        mTileUploader = new TiledTexture.Uploader(activity.getGLRoot());
        mHeaderLabelLoader = new LabelLoader(mActivity, mLoader.getMediaSet(),
                mThreadPool, labelSpec);
        mHeaderLabelLoader.setListener(this);
    }

    /** The page's selection: the set, once picked, is drawn with the selection frame. */
    public void setSelectionManager(SelectionManager selectionManager) {
        mSelectionManager = selectionManager;
    }

    private void uploadBgTextureInSlot(int index) {
        HeroEntry entry = mData[index % mData.length];
        if (entry.bitmapTexture != null) {
            mTileUploader.addTexture(entry.bitmapTexture);
        }
    }

    /**
     * Clears the uploader and re-queues the bitmap texture of every existing entry among the ten
     * slots; does nothing while paused.
     */
    private void updateTextureUploadQueue() {
        if (!mIsActive)
            return;
        mTileUploader.clear();

        HeroEntry entry;
        int highEnd = 10;
        for (int i = 0; i < highEnd; ++i) {
            entry = mData[i % mData.length];
            if (entry != null && entry.bitmapTexture != null) {
                mTileUploader.addTexture(entry.bitmapTexture);
            }
        }
    }

    /**
     * Returns null for a TiledTexture that is not fully uploaded, so callers draw the placeholder
     * instead of partial tiles; any other texture passes through.
     */
    private static Texture checkTexture(Texture texture) {
        return (texture instanceof TiledTexture)
                && !((TiledTexture) texture).isReady() ? null : texture;
    }

    /**
     * Rotates about the centre of the target, then scales so the content's own size maps to width
     * by height before drawing at the origin.
     */
    public void drawContent(GLCanvas canvas, Texture content, int width,
            int height, int rotation) {
        canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
        if (rotation != 0) {
            int cx = width / 2;
            int cy = height / 2;
            canvas.translate(cx, cy);
            canvas.rotate(rotation, 0, 0, 1);
            canvas.translate(-cx, -cy);
        }
        canvas.scale((float) width / content.getWidth(),
                (float) height / content.getHeight(), 1);
        content.draw(canvas, 0, 0);
        canvas.restore();
    }

    /**
     * Returns null while an UploadedTexture is still uploading, so the header falls back to the
     * placeholder.
     */
    private static Texture checkLabelTexture(Texture texture) {
        return ((texture instanceof UploadedTexture) && ((UploadedTexture) texture)
                .isUploading()) ? null : texture;
    }

    /**
     * Draws nothing when the label loader has no AlbumInfo yet. Otherwise the strip starts at
     * -border and is widened by border on each side; with a border of 2 and a width of 100 it
     * covers x from -2 to 102.
     */
    public void renderHeader(GLCanvas canvas, int width, int labelHeight) {
        LabelLoader.AlbumInfo headerInfo = mHeaderLabelLoader.getAlbumInfo();
        Texture texture = null;
        if (headerInfo == null) {
            Log.w(TAG, "header: no AlbumInfo found");
        } else {
            texture = checkLabelTexture(headerInfo.labelTexture);
            if (texture == null) {
                Log.w(TAG, "header: no header texture found");
                texture = mWaitLoadingTexture;
            }
            int border = mHeaderLabelLoader.getBorderSize();
            texture.draw(canvas, -border, border, width + border + border,
                    labelHeight);
        }
    }

    /**
     * Advances the shown entry and wraps to 0 at mContentEnd; with mContentEnd 3 the sequence is
     * 0, 1, 2, 0. While mContentEnd is still -1 the entry stays at 0.
     */
    private void safeIncrementAnimationEntry() {
        mAnimationEntry++;
        if (mAnimationEntry >= mContentEnd) {
            mAnimationEntry = 0;
        }
    }

    /**
     * Draws the header, then shifts the canvas down by the label height so the thumbnail sits
     * below it. When calculate reports the animation finished, it is restarted and the next entry
     * chosen, so each cycle shows the next item; invalidating on every frame while an animation
     * exists keeps the cycle running.
     */
    public void render(GLCanvas canvas, int width, int height) {
        renderHeader(canvas, width, mLabelSpec.labelBackgroundHeight);
        canvas.translate(0, mLabelSpec.labelBackgroundHeight);

        long now = AnimationTime.get();

        if (mAnimation != null) {
            if (!mAnimation.calculate(now)) {
                mAnimation.start();
                safeIncrementAnimationEntry();
            }
            mHeroView.invalidate();
        }
        // save both alpha and matrix state
        canvas.save(3);
        if (mAnimation != null && mAnimation.isActive()) {
            mAnimation.apply(canvas);
        }

        HeroEntry data = mData[mAnimationEntry];
        if (data != null) {
            Texture content = checkTexture(data.content);
            // The flag records that the placeholder was shown, so the first ready frame replaces
            // content once with a FadeInTexture from the placeholder color; a texture already
            // ready on its first draw appears without a fade.
            if (content == null) {
                content = mWaitLoadingTexture;
                data.isWaitDisplayed = true;
            } else if (data.isWaitDisplayed) {
                data.isWaitDisplayed = false;
                content = new FadeInTexture(mPlaceholderColor,
                        data.bitmapTexture);
                data.content = content;
            }
            // The height excludes the header strip because the canvas was already shifted below
            // it.
            drawContent(canvas, content, width, height
                    - mLabelSpec.labelBackgroundHeight, 0);
            // A picked set is framed as the timeline frames a picked item.
            mInSelectionMode = mSelectionManager != null && mSelectionManager.inSelectionMode();
            // Selection is tested against the path of the whole media set, not of the shown item.
            if (mInSelectionMode
                    && mSelectionManager.isItemSelected(mLoader.getMediaSet().getPath())) {
                AbstractSlotRenderer.drawSelectedFrame(canvas, width,
                        height - mLabelSpec.labelBackgroundHeight,
                        AbstractSlotRenderer.frameWidth(mActivity));
            }
            // Restores the state saved before the animation transform, then undoes the header
            // shift made at the start of render.
            canvas.restore();
            canvas.translate(0, -mLabelSpec.labelBackgroundHeight);
        }
    }

    /**
     * Builds a fresh entry with its own loader for the item at index; a null item gives an unknown
     * media type and a null path. It is stored in ring slot index % 10.
     */
    private void prepareEntry(int index) {
        HeroEntry entry = new HeroEntry();
        MediaItem item = mLoader.get(index);
        entry.item = item;
        entry.mediaType = (item == null) ? MediaItem.MEDIA_TYPE_UNKNOWN : entry.item.getMediaType();
        entry.path = (item == null) ? null : item.getPath();
        entry.contentLoader = new ThumbnailLoader(index, entry.item);
        mData[index % mData.length] = entry;
    }

    /**
     * Recycles the entry's loader and tile texture and empties the slot; the slot must hold an
     * entry.
     */
    private void freeEntry(int slotIndex) {
        HeroEntry entry = mData[(slotIndex) % mData.length];
        if (entry.contentLoader != null)
            entry.contentLoader.recycle();
        if (entry.bitmapTexture != null)
            entry.bitmapTexture.recycle();
        mData[(slotIndex) % mData.length] = null;
    }

    /**
     * All ten entries are built before any image is requested, because requestSlotImage reads each
     * entry's loader.
     */
    public void resume() {
        mIsActive = true;
        TiledTexture.prepareResources();
        int count = 10;
        for (int i = 0; i < count; i++) {
            prepareEntry(i);
        }
        mHeaderLabelLoader.resume();
        updateAllImageRequests();
        startRisingAnimation();
        mHeroView.invalidate();
    }

    /**
     * The upload queue is cleared first, so queued textures are dropped before the tile resources
     * and the entries they belong to are released.
     */
    public void pause() {
        mIsActive = false;
        mTileUploader.clear();
        TiledTexture.freeResources();
        stopRisingAnimation();
        int contentLength = 10;
        for (int i = 0; i < contentLength; ++i) {
            freeEntry(i);
        }
        mHeaderLabelLoader.pause();
    }

    /**
     * mSize is read only by startRisingAnimation, to decide whether to invalidate.
     */
    @Override
    public void onSizeChanged(int size) {
        if (mSize != size) {
            mSize = size;
        }
    }

    /**
     * Raises mContentEnd to the largest changed index, capped at 10; changes at 2 and then 15 give
     * 2 and then 10. While paused this only invalidates. While active it rebuilds that entry and
     * re-requests images.
     */
    @Override
    public void onContentChanged(int index) {
        if (mContentEnd < index) {
            if (index > 10)
                index = 10;
            mContentEnd = index;
        }
        if (mIsActive) {
            freeEntry(index);
            prepareEntry(index);
            updateAllImageRequests();
        }
        mHeroView.invalidate();
    }

    /**
     * Skips entries that already hold content or have no item, and reports whether a load is now
     * in flight; updateAllImageRequests ignores that result.
     */
    private boolean requestSlotImage(int slotIndex) {
        HeroEntry entry = mData[slotIndex % mData.length];
        if (entry != null && (entry.content != null || entry.item == null))
            return false;
        entry.contentLoader.startLoad();
        return entry.contentLoader.isRequestInProgress();
    }

    private void updateAllImageRequests() {
        int start = 0;
        int end = 10;
        for (int i = start; i < end; i++) {
            requestSlotImage(i);
        }
    }

    /**
     * Called from HeroView layout; only the header label loader uses the new size.
     */
    public void onSizeChanged(int width, int height) {
        mHeaderLabelLoader.onSizeChanged(width, height);
    }

    /**
     * LabelLoader callback: the header label changed, so redraw.
     */
    @Override
    public void onContentChanged() {
        mHeroView.invalidate();
    }

    /**
     * Replaces any current animation and advances the shown entry, from -1 to 0 right after
     * resume. It invalidates only once the loader has reported a non-zero size.
     */
    public void startRisingAnimation() {
        mAnimation = new RisingAnimation();
        mAnimation.start();
        safeIncrementAnimationEntry();
        if (mSize != 0) {
            mHeroView.invalidate();
        }
    }

    /**
     * Resetting to -1 makes the next start begin at entry 0.
     */
    public void stopRisingAnimation() {
        mAnimation.forceStop();
        mAnimation = null;
        mAnimationEntry = -1;
    }

    /**
     * Pushes the content back along z by 128 * (1 - progress): 128 units at the start, 64 at
     * progress 0.5, and flat at the end.
     */
    public static class RisingAnimation extends SlotAnimation {
        private static final int RISING_DISTANCE = 128;

        @Override
        public void apply(GLCanvas canvas) {

            canvas.translate(0, 0,
                    RISING_DISTANCE * (1.0f - mProgress));
        }
    }

    /**
     * Fixes every slot animation at 1500 ms with a decelerate factor of 4, and keeps the
     * interpolated progress for apply.
     */
    public static abstract class SlotAnimation extends Animation {
        protected float mProgress = 0;

        public SlotAnimation() {
            setInterpolator(new DecelerateInterpolator(4));
            setDuration(1500);
        }

        @Override
        protected void onCalculate(float progress) {
            mProgress = progress;
        }

        public abstract void apply(GLCanvas canvas);
    }

    /**
     * Loads the microthumbnail of one item through the shared one-job limiter. On completion it
     * posts itself to mHandler, and updateEntry then fills the matching ring slot.
     */
    private class ThumbnailLoader extends BitmapLoader {
        private final int mSlotIndex;
        private final MediaItem mItem;

        public ThumbnailLoader(int slotIndex, MediaItem item) {
            mSlotIndex = slotIndex;
            mItem = item;
        }

        @Override
        protected Future<Bitmap> submitBitmapTask(FutureListener<Bitmap> fl) {
            // This loader is passed as the future listener, not fl.
            return mThreadPool.submit(
                    mItem.requestImage(MediaItem.TYPE_MICROTHUMBNAIL), this);
        }

        @Override
        protected void onLoadComplete(Bitmap bitmap) {
            mHandler.obtainMessage(MSG_UPDATE_ENTRY, this).sendToTarget();
        }

        /**
         * Does nothing when no bitmap was produced. It sets both bitmapTexture and content, but
         * render keeps drawing the placeholder until the queued upload makes the TiledTexture
         * ready.
         */
        public void updateEntry() {
            Bitmap bitmap = getBitmap();
            if (bitmap == null) {
                return;
            }
            HeroEntry entry = mData[mSlotIndex % mData.length];
            TiledTexture bitmapTexture = new TiledTexture(bitmap);
            entry.bitmapTexture = bitmapTexture;
            entry.content = bitmapTexture;
            mTileUploader.addTexture(entry.bitmapTexture);
            mHeroView.invalidate();
        }
    }

    /**
     * content is what render draws: the bitmap texture itself, or a FadeInTexture wrapping it
     * after the placeholder was shown. isWaitDisplayed records that the placeholder was shown.
     */
    public static class HeroEntry {

        public TiledTexture bitmapTexture;
        public Texture content;
        public MediaItem item;
        public int mediaType;
        public Path path;
        public boolean isWaitDisplayed;
        private BitmapLoader contentLoader;
    }
}
