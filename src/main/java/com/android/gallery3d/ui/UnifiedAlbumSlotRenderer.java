/*
 * Draws each slot of an album grid on a GL canvas. renderSlot takes the slot's entry from the
 * UnifiedAlbumSlidingWindow that setModel builds, then draws its thumbnail or a placeholder color,
 * the video overlay and any press or selection frame; header slots draw a label texture plus an
 * icon. Pressed, highlighted and selection-mode state lives in fields, and the setters that change
 * it invalidate the slot view. prepareDrawing must run before slots are drawn so mInSelectionMode
 * is current. The render methods OR their results into flags, adding 2 when a texture was not
 * ready or an animation is still running.
 */
package com.android.gallery3d.ui;

import com.android.gallery3d.app.AbstractGalleryActivity;
import com.android.gallery3d.app.BaseAlbumDataLoader;
import com.android.gallery3d.data.BasicMediaInfo;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.glrenderer.ColorTexture;
import com.android.gallery3d.glrenderer.FadeInTexture;
import com.android.gallery3d.glrenderer.GLCanvas;
import com.android.gallery3d.glrenderer.ResourceTexture;
import com.android.gallery3d.glrenderer.Texture;
import com.android.gallery3d.glrenderer.TiledTexture;
import com.android.gallery3d.glrenderer.UploadedTexture;
import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.HLRUtils;

import java.util.ArrayList;

public class UnifiedAlbumSlotRenderer extends AbstractSlotRenderer {
    private static final String TAG = "AlbumView";
    /**
     * Passed to the sliding window as its cache size when setModel creates it.
     */
    protected static final int CACHE_SIZE = 96;

    protected final AbstractGalleryActivity mActivity;
    private final SelectionManager mSelectionManager;

    protected final BaseAlbumSlotView mSlotView;
    protected final LabelSpec mLabelSpec;

    protected final ColorTexture mWaitLoadingTexture;
    protected final int mPlaceholderColor;

    /**
     * Index of the slot drawn with a pressed frame, with -1 meaning none; renderOverlay resets it
     * once the press-up animation finishes.
     */
    private int mPressedIndex = -1;
    private boolean mAnimatePressedUp;
    /**
     * Null until setModel gets a non-null model, and replaced whole on each model change; resume,
     * pause and the render paths use it without a null check.
     */
    protected UnifiedAlbumSlidingWindow mDataWindow;
    /**
     * Snapshot of the selection manager's mode, refreshed by prepareDrawing so that every slot in
     * one frame sees the same value.
     */
    private boolean mInSelectionMode;
    private final ResourceTexture mHlrIconEnabled;
    private final ResourceTexture mItemsSelected;
    private Path mHighlightItemPath = null;

    protected AlbumSlotRenderer.SlotFilter mSlotFilter;
    private final int mMinEventSize;

    public UnifiedAlbumSlotRenderer(AbstractGalleryActivity activity, BaseAlbumSlotView slotView,
            SelectionManager selectionManager,
            LabelSpec labelSpec, int placeholderColor) {
        super(activity);
        mActivity = activity;
        mSlotView = slotView;
        mLabelSpec = labelSpec;
        // Mutates the shared label spec, so any other holder of this spec also sees this slot
        // view.
        mLabelSpec.slotView = mSlotView;
        mSelectionManager = selectionManager;
        mPlaceholderColor = placeholderColor;

        mWaitLoadingTexture = new ColorTexture(mPlaceholderColor);
        // A 1x1 color texture that drawContent stretches to the slot size for entries that have
        // not loaded yet.
        mWaitLoadingTexture.setSize(1, 1);

        mHlrIconEnabled = new ResourceTexture(activity,
                R.drawable.ic_menu_highlight_reels_selected);
        mItemsSelected = new ResourceTexture(activity,
                R.drawable.ic_ab_select_items_selected);

        mMinEventSize = mActivity.getResources().getInteger(R.integer.min_highlightreel_event_size);
    }

    public void setPressedIndex(int index) {
        // Skipping an unchanged index avoids a needless redraw.
        if (mPressedIndex == index) {
            return;
        }
        mPressedIndex = index;
        mSlotView.invalidate();
    }

    public void setPressedUp() {
        // The press-up animation starts only if a slot is currently pressed.
        if (mPressedIndex == -1) {
            return;
        }
        mAnimatePressedUp = true;
        mSlotView.invalidate();
    }

    public void setHighlightItemPath(Path path) {
        // Paths are compared by reference, so an equal but distinct Path object still triggers a
        // redraw.
        if (mHighlightItemPath == path) {
            return;
        }
        mHighlightItemPath = path;
        mSlotView.invalidate();
    }

    /**
     * Treats a tiled texture whose tiles are not ready as missing, so callers fall back to a
     * placeholder or return 2; every other texture passes through unchanged.
     */
    protected static Texture checkTexture(Texture texture) {
        return (texture instanceof TiledTexture)
                && (!((TiledTexture) texture).isReady()) ? null : texture;
    }

    public ArrayList<BasicMediaInfo> getAllMediaBasicInfo() {
        return mDataWindow.getAllMediaBasicInfo();
    }

    protected int setupVideoSlotUi(GLCanvas canvas, UnifiedAlbumSlidingWindow.AlbumEntry entry,
            int index, int width, int height) {
        int renderRequestFlags = 0;
        drawVideoOverlay(canvas, width, height);
        renderRequestFlags |= renderVideoDurationLabel(canvas, index, entry, width, height);
        return renderRequestFlags;
    }

    public int renderVideoDurationLabel(GLCanvas canvas, int index,
            UnifiedAlbumSlidingWindow.AlbumEntry entry, int width, int height) {
        // The label is drawn right-aligned at the top margin, with its width clipped to the slot;
        // for a slot 200 wide and a label 60 wide it is drawn at x=140.
        Texture content = checkLabelTexture(entry.durationLabelTexture);
        int renderRequestFlags = 0;
        if (content != null) {
            int w = Math.min(width, content.getWidth());
            content.draw(canvas, width - w, mLabelSpec.contentMargin,
                    w, content.getHeight());
        } else {
            // The label is still uploading, so nothing is drawn and 2 is returned.
            renderRequestFlags |= 2;
        }
        return renderRequestFlags;
    }

    protected int renderOverlay(GLCanvas canvas, int index, UnifiedAlbumSlidingWindow.AlbumEntry entry,
            int width, int height) {
        int renderRequestFlags = 0;
        // Frames are chosen by priority: pressed first, then the highlighted path, then selection,
        // so at most one frame is drawn per slot.
        if (mPressedIndex == index) {
            if (mAnimatePressedUp) {
                drawPressedUpFrame(canvas, width, height);
                // Returned on each frame while the press-up animation runs, until
                // isPressedUpFrameFinished reports it done.
                renderRequestFlags |= 2;
                if (isPressedUpFrameFinished()) {
                    mAnimatePressedUp = false;
                    mPressedIndex = -1;
                }
            } else {
                drawPressedFrame(canvas, width, height);
            }
        } else if (entry.path != null && mHighlightItemPath == entry.path) {
            drawSelectedFrame(canvas, width, height);
        } else if (mInSelectionMode && entry.mediaType != 32
                && mSelectionManager.isItemSelected(entry.path)) {
            drawSelectedFrame(canvas, width, height);
        }
        // Media type 32 is a highlight reel entry
        if (entry.mediaType == 32) {
            renderIcon(canvas, width, height, entry);
        }
        return renderRequestFlags;
    }

    public void resume() {
        mDataWindow.resume();
    }

    public void pause() {
        mDataWindow.pause();
    }

    @Override
    public void prepareDrawing() {
        mInSelectionMode = mSelectionManager.inSelectionMode();
    }

    @Override
    public void onVisibleRangeChanged(int visibleStart, int visibleEnd) {
        if (mDataWindow != null) {
            mDataWindow.setActiveWindow(visibleStart, visibleEnd);
        }
    }

    @Override
    public void onSlotSizeChanged(int width, int height) {
        if (mDataWindow != null) {
            mDataWindow.onSlotSizeChanged(width, height);
        }
    }

    public void setSlotFilter(AlbumSlotRenderer.SlotFilter slotFilter) {
        mSlotFilter = slotFilter;
    }

    /**
     * Unlike checkTexture, this hides any UploadedTexture that is still uploading.
     */
    private static Texture checkLabelTexture(Texture texture) {
        return ((texture instanceof UploadedTexture)
                && ((UploadedTexture) texture).isUploading())
                        ? null
                        : texture;
    }

    public void setModel(BaseAlbumDataLoader model) {
        // Detaching the old window's listener first stops its callbacks from changing the slot
        // count after the model changes.
        if (mDataWindow != null) {
            mDataWindow.setListener(null);
            // The slot count drops to 0 even when the new model is null, which leaves an empty
            // grid.
            mSlotView.setSlotCount(0);
            mDataWindow = null;
        }
        if (model != null) {
            mDataWindow = new UnifiedAlbumSlidingWindow(
                    mActivity, model, CACHE_SIZE, mLabelSpec, mSelectionManager);
            mDataWindow.setListener(new MyDataModelListener());
            // The initial count comes from the loader; later changes arrive through onSizeChanged.
            mSlotView.setSlotCount(model.size());
        }
    }

    protected class MyDataModelListener implements UnifiedAlbumSlidingWindow.Listener {
        @Override
        public void onContentChanged() {
            mSlotView.invalidate();
        }

        @Override
        public void onSizeChanged(int size) {
            mSlotView.setSlotCount(size);
        }

        @Override
        public void onContentUpdated() {
            mSlotView.onContentUpdated();
        }
    }

    public int renderHeaderSlot(GLCanvas canvas, int index, int width, int height) {
        UnifiedAlbumSlidingWindow.AlbumEntry entry = mDataWindow.getHeaderEntry(index);
        return renderHeaderSlotEntry(canvas, width, height, entry);
    }

    @Override
    public int renderSlot(GLCanvas canvas, int index, int pass, int width, int height) {
        // Slots the filter rejects draw nothing and return 0.
        if (mSlotFilter != null && !mSlotFilter.acceptSlot(index)) {
            return 0;
        }
        UnifiedAlbumSlidingWindow.AlbumEntry entry = mDataWindow.get(index);
        return renderEntry(canvas, index, pass, width, height, entry);
    }

    public void renderIcon(GLCanvas canvas, int width, int height, UnifiedAlbumSlidingWindow.AlbumEntry entry) {
        ResourceTexture icon = null;
        // In selection mode the selected-items icon is shown; otherwise an icon appears only when
        // HLRUtils reports support, and nothing is drawn when it does not.
        if (mInSelectionMode) {
            icon = mItemsSelected;
        } else {
            if (HLRUtils.isHLRSupported(mActivity)) {
                icon = mHlrIconEnabled;
            }
        }
        if (icon != null) {
            final int w = icon.getWidth();
            final int h = icon.getHeight();
            // The icon is inset from the right edge by headerIconLeftPad and centred vertically;
            // for a 300x80 slot, a 40x40 icon and a pad of 16, it lands at x=244, y=20.
            final int x = width - mLabelSpec.headerIconLeftPad - w;
            final int y = (height - h) / 2;
            icon.draw(canvas, x, y, w, h);
        }
    }

    private int renderHeaderSlotEntry(GLCanvas canvas, int width, int height,
            UnifiedAlbumSlidingWindow.AlbumEntry entry) {
        if (entry == null) {
            return 0;
        }
        // The cast assumes that every entry from the header window is a HeaderEntry.
        UnifiedAlbumHeaderSlidingWindow.HeaderEntry headerEntry =
                (UnifiedAlbumHeaderSlidingWindow.HeaderEntry) entry;
        Texture content = checkTexture(headerEntry.headerLabelTexture);
        int renderRequestFlags = 0;
        // When the header label is not ready, neither the label nor the icon is drawn.
        if (content == null) {
            renderRequestFlags |= 2;
            return renderRequestFlags;
        }
        content.draw(canvas, 0, 0, width, height);
        renderIcon(canvas, width, height, entry);
        return renderRequestFlags;
    }

    private int renderEntry(GLCanvas canvas, int index, int pass, int width, int height,
            UnifiedAlbumSlidingWindow.AlbumEntry entry) {
        int renderRequestFlags = 0;
        Texture content;
        if (entry != null) {
            content = checkTexture(entry.content);
            if (content == null) {
                // Type 32 entries show nothing until their content is ready, rather than the
                // placeholder.
                if (entry.mediaType == 32) {
                    renderRequestFlags |= 2;
                    return renderRequestFlags;
                }
                content = mWaitLoadingTexture;
                // Records that the placeholder was shown, so the first frame that has content
                // fades it in.
                entry.isWaitDisplayed = true;
            } else if (entry.isWaitDisplayed) {
                entry.isWaitDisplayed = false;
                // Fades from the placeholder color into bitmapTexture; storing the fade in
                // entry.content lets later frames reuse it instead of restarting it.
                content = new FadeInTexture(mPlaceholderColor,
                        entry.bitmapTexture);
                entry.content = content;
            }

            drawContent(canvas, content, width, height, entry.rotation);
            // Keeps returning 2 for as long as the fade is still animating.
            if (content instanceof FadeInTexture) {
                if (((FadeInTexture) content).isAnimating()) {
                    renderRequestFlags |= 2;
                }
            }

            // Media type 4 is a video entry
            if (entry.mediaType == MediaObject.MEDIA_TYPE_VIDEO) {
                renderRequestFlags |= setupVideoSlotUi(canvas, entry, index, width, height);
            }
            renderRequestFlags |= renderOverlay(canvas, index, entry, width, height);
        } else {
            // A slot with no entry yet gets the unrotated placeholder and returns 0.
            content = mWaitLoadingTexture;
            drawContent(canvas, content, width, height, 0);
        }

        return renderRequestFlags;
    }

}
