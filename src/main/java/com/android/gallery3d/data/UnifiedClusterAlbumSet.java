/*
 * Builds the events of a base set and serves them as one flat run of items. reload rebuilds only
 * when the base set's version has moved past its own, reading each base item's time, type and
 * location into TimeClustering and turning each resulting event into a UnifiedClusterAlbum at a
 * child path. The item and info getters then map flat positions onto those albums in order. As the
 * base set's listener it only passes the news on; reload decides whether to rebuild.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;

import java.util.ArrayList;

/**
 * The items of a set grouped into events by time (TimeClustering), newest first, as one flat
 * list for the event grid: each event's header item followed by its items. Each event is also a
 * sub-set (a UnifiedClusterAlbum).
 */
public class UnifiedClusterAlbumSet extends MediaSet implements ContentListener {
    private final GalleryApp mApplication;
    private final MediaSet mBaseSet;
    private ArrayList<UnifiedClusterAlbum> mAlbums = new ArrayList<UnifiedClusterAlbum>();

    public UnifiedClusterAlbumSet(Path path, GalleryApp application, MediaSet baseSet) {
        // Starts at INVALID_DATA_VERSION, -1, so the first reload rebuilds for any base version
        // taken from nextVersionNumber.
        super(path, INVALID_DATA_VERSION);
        mApplication = application;
        mBaseSet = baseSet;
        baseSet.addContentListener(this);
    }

    @Override
    public String getName() {
        return mBaseSet.getName();
    }

    @Override
    public long reload() {
        // When the base takes its numbers from the shared serial, and this set takes a new one
        // after each rebuild, the base's version is greater only if the base changed since the
        // last rebuild.
        if (mBaseSet.reload() > mDataVersion) {
            updateClusters();
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    private void updateClusters() {
        DataManager dataManager = mApplication.getDataManager();
        ArrayList<TimeClustering.SmallItem> smallItems = new ArrayList<TimeClustering.SmallItem>();
        double[] latLong = new double[2];
        for (MediaItem item : mBaseSet.getMediaItem(0, mBaseSet.getMediaItemCount())) {
            // Null entries from the base set are left out of the events.
            if (item == null) continue;
            TimeClustering.SmallItem s = new TimeClustering.SmallItem();
            s.path = item.getPath();
            s.dateInMs = item.getDateInMs();
            s.mediaType = item.getMediaType();
            item.getLatLong(latLong);
            s.lat = latLong[0];
            s.lng = latLong[1];
            smallItems.add(s);
        }
        TimeClustering clustering = new TimeClustering(mApplication.getAndroidContext());
        clustering.run(smallItems);
        ArrayList<UnifiedClusterAlbum> albums = new ArrayList<UnifiedClusterAlbum>();
        for (int i = 0, n = clustering.getNumberOfClusters(); i < n; i++) {
            Path childPath = mPath.getChild(i);
            UnifiedClusterAlbum album;
            // The lookup and the creation happen together under DataManager.LOCK; an album that
            // peekMediaObject still finds at the child path is reused and refilled with the new
            // event, and a new one links itself into the path through the MediaObject constructor.
            synchronized (DataManager.LOCK) {
                album = (UnifiedClusterAlbum) dataManager.peekMediaObject(childPath);
                if (album == null) {
                    album = new UnifiedClusterAlbum(childPath, mApplication, dataManager, this);
                }
            }
            ArrayList<Path> paths = clustering.getCluster(i);
            int videos = 0;
            for (TimeClustering.SmallItem s : smallItems) {
                // Counts the event's videos; everything else counts as an image, so an event of 5
                // items with 2 videos gets 3 images and 2 videos.
                if (s.mediaType == MEDIA_TYPE_VIDEO && paths.contains(s.path)) videos++;
            }
            album.setMediaItems(paths);
            album.setName(clustering.getClusterName(i));
            album.setImageItemCount(paths.size() - videos);
            album.setVideoItemCount(videos);
            // The event's first path is its newest item; TimeClustering never makes an empty
            // event, so get(0) has an element.
            album.setCoverMediaItem((MediaItem) dataManager.getMediaObject(paths.get(0)));
            album.updateClusterAlbum();
            albums.add(album);
        }
        // The new list replaces the old one in a single assignment, after all its albums are
        // filled.
        mAlbums = albums;
    }

    @Override
    public int getSubMediaSetCount() {
        return mAlbums.size();
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        return mAlbums.get(index);
    }

    public ArrayList<HeaderMediaItem> getHeaderMediaItems() {
        ArrayList<HeaderMediaItem> headers = new ArrayList<HeaderMediaItem>();
        for (UnifiedClusterAlbum album : mAlbums) {
            headers.add(album.getHeaderMediaItem());
        }
        return headers;
    }

    /** The index of the event whose part of the flat list holds itemIndex; -1 past the end. */
    public int getHeaderMappedIndex(int itemIndex) {
        // With events of 3 and 4 items, index 4 passes end 3 and falls under end 7, giving event
        // 1; index 7 gives -1.
        int end = 0;
        for (int i = 0; i < mAlbums.size(); i++) {
            end += mAlbums.get(i).getMediaItemCount();
            if (itemIndex < end) return i;
        }
        return -1;
    }

    /** Headers and items together. */
    @Override
    public int getMediaItemCount() {
        int count = 0;
        for (UnifiedClusterAlbum album : mAlbums) {
            count += album.getMediaItemCount();
        }
        return count;
    }

    @Override
    public int getTotalMediaItemCount() {
        // Returns the flat count alone, where the inherited version would add each event's items a
        // second time through its sub-sets.
        return getMediaItemCount();
    }

    @Override
    public int getImageItemCount() {
        // Image and video counts come from the base set, not from the events.
        return mBaseSet.getImageItemCount();
    }

    @Override
    public int getVideoItemCount() {
        return mBaseSet.getVideoItemCount();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return flatRange(start, count, UnifiedClusterAlbum::getMediaItem);
    }

    @Override
    public ArrayList<BasicMediaInfo> getMediaBasicInfo(int start, int count) {
        return flatRange(start, count, UnifiedClusterAlbum::getMediaBasicInfo);
    }

    private interface EventRange<T> {
        ArrayList<T> get(UnifiedClusterAlbum event, int start, int count);
    }

    /** Flat places start .. start + count - 1, each taken from the event that holds it. */
    private <T> ArrayList<T> flatRange(int start, int count, EventRange<T> range) {
        ArrayList<T> result = new ArrayList<T>();
        int offset = 0;
        for (UnifiedClusterAlbum album : mAlbums) {
            int size = album.getMediaItemCount();
            // From and to clip the asked range to this event's span; with events of 3 and 4 items,
            // start 2 and count 3 take place 2 of the first event and places 0 and 1 of the
            // second.
            int from = Math.max(start, offset);
            int to = Math.min(start + count, offset + size);
            if (from < to) result.addAll(range.get(album, from - offset, to - from));
            offset += size;
        }
        return result;
    }

    @Override
    public void onContentDirty() {
        // Only passes the change on; the next reload compares versions and rebuilds if needed.
        notifyContentChanged();
    }
}
