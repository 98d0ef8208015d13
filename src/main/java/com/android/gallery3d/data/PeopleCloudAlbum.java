package com.android.gallery3d.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One face cloud: the face clusters the service grouped around a representative face, whose id is
 * the cloud's id. Its items are the clusters' faces; its cover is the representative face.
 */
public class PeopleCloudAlbum extends MediaSet {
    private final Context mContext;
    private final long mId;
    private List<Long> mClusterIds = new ArrayList<Long>();
    private long mPersonId = -1;
    private String mName = "";

    public PeopleCloudAlbum(Context context, Path path, long id) {
        super(path, nextVersionNumber());
        mContext = context;
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public List<Long> getClusterIds() {
        return mClusterIds;
    }

    public void setClusterIds(List<Long> clusterIds) {
        mClusterIds = new ArrayList<Long>(clusterIds);
        mDataVersion = nextVersionNumber();
    }

    public long getPersonId() {
        return mPersonId;
    }

    public void setPersonId(long personId) {
        mPersonId = personId;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getMediaItemCount() {
        return mClusterIds.size();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        for (int i = start; i < start + count && i < mClusterIds.size(); i++) {
            items.add(PersonFaceItem.createByClusterId(mContext, mClusterIds.get(i)));
        }
        return items;
    }

    @Override
    public MediaItem getCoverMediaItem() {
        return PersonFaceItem.createByFaceId(mContext, mId);
    }

    /** The parent set loads the cloud; this keeps what it was given. */
    @Override
    public long reload() {
        return mDataVersion;
    }
}
