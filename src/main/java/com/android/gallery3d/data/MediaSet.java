package com.android.gallery3d.data;

import java.util.ArrayList;

/**
 * A set of media items and of sub-sets: an album or an album set. Its content may change; reload()
 * brings it up to date and gives the data version, and content listeners hear of changes.
 */
public abstract class MediaSet extends MediaObject {
    private final ContentListenerProvider mListeners = new ContentListenerProvider() {
        @Override
        public void onContentDirty() {
            notifyContentChanged();
        }
    };

    public MediaSet(Path path, long version) {
        super(path, version);
    }

    public int getMediaItemCount() {
        return 0;
    }

    /** Items start .. start + count - 1 (fewer at the end); an empty list when there are none. */
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return new ArrayList<MediaItem>();
    }

    public MediaItem getCoverMediaItem() {
        ArrayList<MediaItem> items = getMediaItem(0, 1);
        if (items != null && !items.isEmpty() && items.get(0) != null) return items.get(0);
        for (int i = 0, n = getSubMediaSetCount(); i < n; i++) {
            MediaItem cover = getSubMediaSet(i).getCoverMediaItem();
            if (cover != null) return cover;
        }
        return null;
    }

    public int getSubMediaSetCount() {
        return 0;
    }

    public MediaSet getSubMediaSet(int index) {
        throw new IndexOutOfBoundsException();
    }

    /** True while the set is still loading its content in the background. */
    public boolean isLoading() {
        return false;
    }

    /** True when the set can be synced with a remote store. */
    public boolean isSyncable() {
        return false;
    }

    /** Items of this set and of all its sub-sets. */
    public int getTotalMediaItemCount() {
        int total = getMediaItemCount();
        for (int i = 0, n = getSubMediaSetCount(); i < n; i++) {
            total += getSubMediaSet(i).getTotalMediaItemCount();
        }
        return total;
    }

    public int getImageItemCount() {
        return countOfType(MEDIA_TYPE_IMAGE);
    }

    public int getVideoItemCount() {
        return countOfType(MEDIA_TYPE_VIDEO);
    }

    private int countOfType(int type) {
        int count = 0;
        for (MediaItem item : getMediaItem(0, getMediaItemCount())) {
            if (item != null && item.getMediaType() == type) count++;
        }
        return count;
    }

    /** Where the set's media were taken, or null when that is not known. */
    public String getMediaLocation() {
        return null;
    }

    /** Orientation, time and type of items start .. start + count - 1, for the layout. */
    public ArrayList<BasicMediaInfo> getMediaBasicInfo(int start, int count) {
        ArrayList<MediaItem> items = getMediaItem(start, count);
        return getMediaBasicInfoFromList(items, 0, items.size() - 1);
    }

    /** Orientation, time and type of list[start] .. list[end]. */
    public ArrayList<BasicMediaInfo> getMediaBasicInfoFromList(ArrayList<MediaItem> list,
            int start, int end) {
        ArrayList<BasicMediaInfo> infos = new ArrayList<BasicMediaInfo>();
        if (list == null) return infos;
        for (int i = Math.max(start, 0); i <= end && i < list.size(); i++) {
            infos.add(BasicMediaInfo.of(list.get(i)));
        }
        return infos;
    }

    public abstract String getName();

    public abstract long reload();

    public void addContentListener(ContentListener listener) {
        mListeners.addContentListener(listener);
    }

    public void removeContentListener(ContentListener listener) {
        mListeners.removeContentListener(listener);
    }

    /** Tells the listeners that the content may have changed; they then call reload(). */
    public void notifyContentChanged() {
        mListeners.notifyContentChanged();
    }
}
