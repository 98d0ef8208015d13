/*
 * Adapter contract that supplies GLView items by index with ids and receives visible-range,
 * slot-size and selection-mode queries; DataListener reports content, size and invalidation
 * changes.
 */
package com.android.gallery3d.ui;

public interface GLListAdapter {

    public static interface DataListener {
        public void onContentChanged(int index);
        public void onSizeChanged(int size);
        public void onInvalidate();
    }

    public int getCount();
    public long getItemId(int index);
    public GLView getView(int index);
    public boolean hasStableIds();
    public void onVisibleRangeChanged(int start, int end);
    public void onSlotSizeChanged(int width, int height);
    public boolean inSelectionMode();

}
