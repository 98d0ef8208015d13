/*
 * Draws the keep slots of a KeepSlotView from a KeepSlidingWindow. A 1x1 placeholder color
 * stretched to the slot is shown until the slot's tiled thumbnail is uploaded, and then the
 * thumbnail fades in. setModel must receive a non-null loader before resume, pause or renderSlot,
 * because they all use the window it creates. The window's listener forwards each content change
 * to the view so it redraws.
 */
package com.android.gallery3d.ui;

import com.android.gallery3d.app.AbstractGalleryActivity;
import com.android.gallery3d.data.KeepDataLoader;
import com.android.gallery3d.glrenderer.ColorTexture;
import com.android.gallery3d.glrenderer.FadeInTexture;
import com.android.gallery3d.glrenderer.GLCanvas;
import com.android.gallery3d.glrenderer.Texture;
import com.android.gallery3d.glrenderer.TiledTexture;

public class KeepSlotRenderer extends AbstractSlotRenderer {

    private final AbstractGalleryActivity mActivity;
    private final ColorTexture mWaitLoadingTexture;
    private final int mPlaceholderColor;
    private KeepSlidingWindow mDataWindow;
    private final KeepSlotView mKeepSlotView;
    private final LabelSpec mLabelSpec;

    public KeepSlotRenderer(AbstractGalleryActivity activity, KeepSlotView slotView,
            int placeholderColor, LabelSpec labelSpec) {
        super(activity);
        mPlaceholderColor = placeholderColor;
        mActivity = activity;
        mLabelSpec = labelSpec;
        mKeepSlotView = slotView;
        mWaitLoadingTexture = new ColorTexture(mPlaceholderColor);
        mWaitLoadingTexture.setSize(1, 1);
    }

    public void resume() {
        mDataWindow.resume();
    }

    public void pause() {
        mDataWindow.pause();
    }

    @Override
    public void prepareDrawing() {
    }

    @Override
    public void onVisibleRangeChanged(int visibleStart, int visibleEnd) {
    }

    /**
     * Null while a TiledTexture is still uploading, so the slot shows the placeholder instead of
     * partial tiles.
     */
    private static Texture checkTexture(Texture texture) {
        return (texture instanceof TiledTexture)
                && !((TiledTexture) texture).isReady() ? null : texture;
    }

    public static class LabelSpec {
    }

    public KeepSlidingWindow.AlbumEntry getAlbumEntry(int index) {
        return mDataWindow.get(index);
    }

    /**
     * Returns RENDER_MORE_FRAME while a fade-in is animating, so the slot view keeps drawing
     * frames; an empty slot gets the placeholder with no rotation.
     */
    @Override
    public int renderSlot(GLCanvas canvas, int index, int pass, int width,
            int height) {
        int renderRequestFlags = 0;
        KeepSlidingWindow.AlbumEntry entry = mDataWindow.get(index);
        if (entry != null) {

            Texture content = checkTexture(entry.content);
            // The placeholder sets isWaitDisplayed, so the first ready frame swaps in a
            // FadeInTexture once; a texture ready on first draw shows without a fade.
            if (content == null) {
                content = mWaitLoadingTexture;
                entry.isWaitDisplayed = true;
            } else if (entry.isWaitDisplayed) {
                entry.isWaitDisplayed = false;
                content = new FadeInTexture(mPlaceholderColor, entry.bitmapTexture);
                entry.content = content;
            }
            // Draws rotated by the item's rotation, which the window read when it built the entry.
            drawContent(canvas, content, width, height, entry.rotation);

            if (content instanceof FadeInTexture) {
                if (((FadeInTexture) content).isAnimating()) {
                    renderRequestFlags |= SlotView.RENDER_MORE_FRAME;
                }
            }
        } else {
            drawContent(canvas, mWaitLoadingTexture, width, height, 0);
        }
        return renderRequestFlags;
    }

    @Override
    public void onSlotSizeChanged(int width, int height) {

    }

    /**
     * A null model is ignored and the current window is kept; each non-null call builds a new
     * window and listener.
     */
    public void setModel(KeepDataLoader model) {
        if (model != null) {
            mDataWindow = new KeepSlidingWindow(mActivity, model,
                    mLabelSpec);
            mDataWindow.setListener(new MyDataModelListener());
        }
    }

    /**
     * Forwards window changes, both entry rebuilds and finished loads, to the slot view.
     */
    private class MyDataModelListener implements KeepSlidingWindow.Listener {

        @Override
        public void onContentChanged() {
            mKeepSlotView.onContentChanged();
        }

    }
}
