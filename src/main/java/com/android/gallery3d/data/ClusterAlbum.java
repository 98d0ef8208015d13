package com.android.gallery3d.data;


import com.android.gallery3d.app.GalleryApp;

import java.util.ArrayList;

/**
 * An album made by clustering the items of another set, such as one event: it holds the paths of
 * its items and the name, cover, counts and place that the clustering gave it.
 */
public class ClusterAlbum extends MediaSet implements ContentListener {
    protected ArrayList<Path> mPaths = new ArrayList<Path>();
    protected final GalleryApp mApplication;
    protected final DataManager mDataManager;
    private final MediaSet mClusterAlbumSet;
    private String mName = "";
    private MediaItem mCover;
    private int mRepresentationType;
    private int mImageItemCount;
    private int mVideoItemCount;
    private String mMediaLocation;

    public ClusterAlbum(Path path, GalleryApp application, DataManager dataManager,
            MediaSet clusterAlbumSet) {
        super(path, nextVersionNumber());
        mApplication = application;
        mDataManager = dataManager;
        mClusterAlbumSet = clusterAlbumSet;
        clusterAlbumSet.addContentListener(this);
    }

    public void setMediaItems(ArrayList<Path> paths) {
        mPaths = paths;
    }

    public ArrayList<Path> getMediaItems() {
        return mPaths;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }

    public void setCoverMediaItem(MediaItem cover) {
        mCover = cover;
    }

    @Override
    public MediaItem getCoverMediaItem() {
        return mCover != null ? mCover : super.getCoverMediaItem();
    }

    /** How the album is shown (a kind that the pages define). */
    public void setRepresentationType(int type) {
        mRepresentationType = type;
    }

    public int getRepresentationType() {
        return mRepresentationType;
    }

    public void setImageItemCount(int count) {
        mImageItemCount = count;
    }

    @Override
    public int getImageItemCount() {
        return mImageItemCount;
    }

    public void setVideoItemCount(int count) {
        mVideoItemCount = count;
    }

    @Override
    public int getVideoItemCount() {
        return mVideoItemCount;
    }

    public void setMediaLocation(String location) {
        mMediaLocation = location;
    }

    @Override
    public String getMediaLocation() {
        return mMediaLocation;
    }

    @Override
    public int getMediaItemCount() {
        return mPaths.size();
    }

    @Override
    public int getTotalMediaItemCount() {
        return mPaths.size();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return getMediaItemFromPath(mPaths, start, count, mDataManager);
    }

    @Override
    public ArrayList<BasicMediaInfo> getMediaBasicInfo(int start, int count) {
        return getMediaBasicInfoFromPath(mPaths, start, count, mDataManager);
    }

    /** The items of paths[start] .. paths[start + count - 1]; null where an item is gone. */
    public static ArrayList<MediaItem> getMediaItemFromPath(ArrayList<Path> paths, int start,
            int count, DataManager dataManager) {
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        for (int i = Math.max(start, 0); i < paths.size() && i < start + count; i++) {
            result.add((MediaItem) dataManager.getMediaObject(paths.get(i)));
        }
        return result;
    }

    public static ArrayList<BasicMediaInfo> getMediaBasicInfoFromPath(ArrayList<Path> paths,
            int start, int count, DataManager dataManager) {
        ArrayList<BasicMediaInfo> result = new ArrayList<BasicMediaInfo>();
        for (MediaItem item : getMediaItemFromPath(paths, start, count, dataManager)) {
            result.add(BasicMediaInfo.of(item));
        }
        return result;
    }

    @Override
    public long reload() {
        if (mClusterAlbumSet.reload() > mDataVersion) {
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    @Override
    public void onContentDirty() {
        notifyContentChanged();
    }
}
