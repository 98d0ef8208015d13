/*
 * Lists one album per person known to the people manager. As the manager's listener it marks
 * itself dirty; the next reload asks the manager for the persons, gets each album from the
 * DataManager by the person's path and takes a new version.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;
import com.sydatra.frservicegateway.FRPeopleManager;
import com.sydatra.frservicegateway.PeopleAlbumInfo;

import java.util.ArrayList;

/** The albums of all tagged persons ("/people"), one PeopleAlbum each. */
public class PeopleAlbumSet extends MediaSet implements ContentListener {
    private final GalleryApp mApplication;
    private final ArrayList<MediaSet> mAlbums = new ArrayList<MediaSet>();
    private boolean mDirty = true;

    public PeopleAlbumSet(Path path, GalleryApp application) {
        super(path, nextVersionNumber());
        mApplication = application;
        FRPeopleManager.getInstance(application.getAndroidContext()).addContentListener(this);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public int getSubMediaSetCount() {
        return mAlbums.size();
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        return mAlbums.get(index);
    }

    @Override
    public synchronized long reload() {
        if (mDirty) {
            mDirty = false;
            // The old albums are dropped first, so persons the manager no longer reports disappear
            // from the set.
            mAlbums.clear();
            DataManager dataManager = mApplication.getDataManager();
            for (PeopleAlbumInfo info : FRPeopleManager.getInstance(
                    mApplication.getAndroidContext()).getPeopleAlbums()) {
                MediaSet album = dataManager.getMediaSet(PeopleSource.getPathForId(info.getPersonId()));
                mAlbums.add(album);
            }
            mDataVersion = nextVersionNumber();
        }
        // Runs on every call, dirty or not, so each album refreshes itself; the set's own version
        // changes only when its list of albums is rebuilt.
        for (MediaSet album : mAlbums) album.reload();
        return mDataVersion;
    }

    @Override
    public void onContentDirty() {
        mDirty = true;
        notifyContentChanged();
    }
}
