/*
 * Declares what an album data source must offer: items by index and the item count, an active
 * index window and its start, lookup of an item by path, resume and pause hooks, basic media info
 * for a range, and a listener it calls when one item, the size or the whole content changes.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.data.BasicMediaInfo;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;

import java.util.ArrayList;

/**
 * A base interface for loading Album data.
 */
public interface BaseAlbumDataLoader {
    public interface DataListener {
        public void onContentChanged(int index);
        public void onSizeChanged(int size);
        public void onContentUpdated();
    }
    public MediaItem get(int index);
    public int size();
    public boolean isActive(int index);
    public void setActiveWindow(int start, int end);
    public int getActiveStart();
    public int findItem(Path id);
    public void setDataListener(DataListener listener);
    public void resume();
    public void pause();
    public ArrayList<BasicMediaInfo> getMediaBasicInfo(int start, int count);
}
