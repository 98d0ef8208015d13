/*
 * Keeps header entries in a map by slot index, apart from the main window's ring array, so they
 * outlive moves of the content window. get builds an entry for a header item and starts its label
 * job through the main window's job limiter. The result comes back through the main window's
 * handler, and updateEntry installs it only while the map still holds an entry using that loader.
 * remove and clear recycle the loader and return the label bitmap to the shared pool.
 */
package com.android.gallery3d.ui;

import android.graphics.Bitmap;

import com.android.gallery3d.data.HeaderMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.glrenderer.BitmapTexture;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.photos.data.GalleryBitmapPool;

import java.util.HashMap;

/**
 * The entries of the event headers, by slot. A header's label is drawn once and serves both its
 * slot in the grid and the sticky header at the top, so headers outside the sliding window's
 * range keep their entries too until cleared.
 */
public class UnifiedAlbumHeaderSlidingWindow {
    public static class HeaderEntry extends UnifiedAlbumSlidingWindow.AlbumEntry {
        public BitmapTexture headerLabelTexture;
    }

    private final UnifiedAlbumSlidingWindow mWindow;
    private final HeaderMediaItemMaker mMaker;
    private final HashMap<Integer, HeaderEntry> mEntries = new HashMap<Integer, HeaderEntry>();

    UnifiedAlbumHeaderSlidingWindow(UnifiedAlbumSlidingWindow window, HeaderMediaItemMaker maker) {
        mWindow = window;
        mMaker = maker;
    }

    /** The header entry of a slot, made and its label requested on first use; null for no header. */
    HeaderEntry get(int slotIndex, MediaItem item) {
        // An existing entry is returned whatever item is passed; a missing one is made only for
        // header items, so other slots get null.
        HeaderEntry entry = mEntries.get(slotIndex);
        if (entry != null || item == null
                || item.getMediaType() != HeaderMediaItem.MEDIA_TYPE_HEADER) {
            return entry;
        }
        entry = new HeaderEntry();
        entry.item = item;
        entry.mediaType = HeaderMediaItem.MEDIA_TYPE_HEADER;
        entry.path = item.getPath();
        entry.labelLoader = new HeaderLabelLoader(slotIndex, (HeaderMediaItem) item);
        entry.labelLoader.startLoad();
        mEntries.put(slotIndex, entry);
        return entry;
    }

    void remove(int slotIndex) {
        free(mEntries.remove(slotIndex));
    }

    void clear() {
        for (HeaderEntry entry : mEntries.values()) {
            free(entry);
        }
        mEntries.clear();
    }

    private void free(HeaderEntry entry) {
        if (entry == null) return;
        // A freed entry is gone from the map, so a result still pending finds nothing in
        // updateEntry and is dropped.
        entry.labelLoader.recycle();
        if (entry.headerLabelTexture != null) {
            // The label bitmap goes back to the shared pool for reuse.
            GalleryBitmapPool.getInstance().put(entry.headerLabelTexture.getBitmap());
        }
    }

    private class HeaderLabelLoader extends BitmapLoader
            implements UnifiedAlbumSlidingWindow.EntryUpdater {
        private final int mSlotIndex;
        private final HeaderMediaItem mItem;

        HeaderLabelLoader(int slotIndex, HeaderMediaItem item) {
            mSlotIndex = slotIndex;
            mItem = item;
        }

        @Override
        protected Future<Bitmap> submitBitmapTask(FutureListener<Bitmap> listener) {
            // The label is drawn from the header's counts, name and location, on the main window's
            // limited pool.
            return mWindow.submit(mMaker.requestHeaderMediaItem(mItem.getImageCount(),
                    mItem.getVideoCount(), mItem.getName(), mItem.getLocation()), listener);
        }

        @Override
        protected void onLoadComplete(Bitmap bitmap) {
            // Hands the result to the main window's handler, which runs updateEntry on the main
            // thread under the render lock.
            mWindow.post(this);
        }

        @Override
        public void updateEntry() {
            HeaderEntry entry = mEntries.get(mSlotIndex);
            Bitmap bitmap = getBitmap();
            // Drops results that failed or belong to an entry removed or rebuilt since the job
            // started.
            if (bitmap == null || entry == null || entry.labelLoader != this) return;
            entry.headerLabelTexture = new BitmapTexture(bitmap);
            entry.content = entry.headerLabelTexture;
            // Passing true marks a header, so the listener redraws even outside the active range.
            mWindow.onEntryChanged(mSlotIndex, true);
        }
    }
}
