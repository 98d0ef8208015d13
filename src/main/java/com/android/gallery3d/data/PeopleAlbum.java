/*
 * Lists one person's pictures and videos as the people manager reports them. The constructor
 * registers the album as the manager's listener; a change marks it dirty and tells its own
 * listeners, and the next reload fetches the person's paths and name again and takes a new
 * version. Items are looked up in the DataManager by path.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;
import com.sydatra.frservicegateway.FRPeopleManager;
import com.sydatra.frservicegateway.PeopleAlbumInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures and videos in which the face service found a tagged person ("/people/<id>"). It
 * follows the people manager and rebuilds its list on the next reload after a change.
 */
public class PeopleAlbum extends MediaSet implements ContentListener {
    private final GalleryApp mApplication;
    private final long mPersonId;
    private List<Path> mPaths = new ArrayList<Path>();
    private String mName = "";
    private boolean mDirty = true;

    public PeopleAlbum(GalleryApp application, Path path, long personId) {
        super(path, nextVersionNumber());
        mApplication = application;
        mPersonId = personId;
        FRPeopleManager.getInstance(application.getAndroidContext()).addContentListener(this);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getMediaItemCount() {
        return mPaths.size();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        DataManager dataManager = mApplication.getDataManager();
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        // Stops at the list's end, so a range that runs past it gives fewer items.
        for (int i = start; i < start + count && i < mPaths.size(); i++) {
            items.add((MediaItem) dataManager.getMediaObject(mPaths.get(i)));
        }
        return items;
    }

    @Override
    public synchronized long reload() {
        if (mDirty) {
            // Cleared before the fetch, so a change that arrives during it marks the album dirty
            // again and the next reload fetches once more.
            mDirty = false;
            PeopleAlbumInfo info = FRPeopleManager.getInstance(mApplication.getAndroidContext())
                    .getAlbumInfo(mPersonId);
            // No info for the person gives an empty album with an empty name.
            mPaths = info == null ? new ArrayList<Path>() : info.getMediaList();
            mName = info == null ? "" : info.getName();
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    @Override
    public void onContentDirty() {
        mDirty = true;
        notifyContentChanged();
    }
}
