package com.android.gallery3d.data;

import android.content.Context;

import com.android.gallery3d.app.GalleryApp;
import com.sydatra.frservicegateway.FRCloudsManager;
import com.sydatra.frserviceinterface.FRCloud;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class represents a set of clouds containing the faces of a person. The base set holds all clouds, any other
 * set holds the clouds of the person given by its path suffix. A content change marks the set dirty so that the next
 * call to reload rebuilds it.
 */
public class PeopleCloudAlbumSet extends MediaSet implements ContentListener {

    private static final String TAG = PeopleCloudAlbumSet.class.getName();

    private final ArrayList<PeopleCloudAlbum> mAlbums = new ArrayList<PeopleCloudAlbum>();
    /**
     * False means the next reload() rebuilds mAlbums; onContentDirty() clears it and a rebuild
     * sets it as it starts, so a change during the rebuild is kept for the next reload().
     */
    private final AtomicBoolean mInitialized = new AtomicBoolean(false);
    /**
     * True only while reload() is rebuilding mAlbums.
     */
    private final AtomicBoolean mIsLoading = new AtomicBoolean(false);
    private final Context mContext;

    public PeopleCloudAlbumSet(Path path, GalleryApp galleryContext) {
        super(path, nextVersionNumber());
        mContext = galleryContext.getAndroidContext();
        // Registers this set so content changes reach onContentDirty() and mark it for rebuild.
        FRCloudsManager.getInstance(mContext).addContentListener(this);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public int getMediaItemCount() {
        return mAlbums.size();
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        return mAlbums.get(index);
    }

    @Override
    public int getSubMediaSetCount() {
        return mAlbums.size();
    }

    /**
     * This call reloads the clouds of this set, it is assumed that the set is static during the life time of the call.
     * Setting this set dirty will trigger a reload when reload() is called.
     */
    @Override
    synchronized public long reload() {
        // A rebuild happens only when the set is dirty. Otherwise the cached mDataVersion is
        // returned unchanged, so callers see no new data.
        if (!mInitialized.get() && !isLoading()) {
            mInitialized.set(true);
            mIsLoading.set(true);
            mAlbums.clear();
            List<FRCloud> clouds;
            if (isBaseAlbum()) {
                clouds = FRCloudsManager.getInstance(mContext).getClouds();
            } else {
                clouds = FRCloudsManager.getInstance(mContext).getPersonClouds(getPersonId(), -1L);
            }
            for (FRCloud cloud : clouds) {
                // Clouds without faces are skipped, so the album count can be lower than the
                // number of clouds returned.
                if (cloud.isEmpty())
                    continue;
                // The album already attached to the cloud path is reused when there is one, so
                // album objects keep their identity across reloads.
                PeopleCloudAlbum album = getAlbumForPath(cloud.getRepresentativeFaceId());
                album.setClusterIds(cloud.getClusterIds());
                album.setPersonId(cloud.getPersonId());
                // Only the base set labels albums, with the cloud size: a cloud of 7 faces is
                // named "(7)". Person sets leave the name blank.
                album.setName(isBaseAlbum() ? "(" + cloud.size() + ")" : "");
                mAlbums.add(album);
            }
            // A new version is taken only after a rebuild, so observers comparing versions notice
            // the change.
            mDataVersion = nextVersionNumber();
            mIsLoading.set(false);
        }
        return mDataVersion;
    }

    @Override
    public boolean isLoading() {
        return mIsLoading.get();
    }

    @Override
    public void onContentDirty() {
        Log.d(TAG, "onContentDirty " + getPath().toString());
        // The flag is cleared before notifying, so a reload() triggered by the notification
        // actually rebuilds.
        mInitialized.set(false);
        notifyContentChanged();
    }

    /*
     * We consider this the base set representing the basePath as determined by PeopleCloudsSource
     */
    private boolean isBaseAlbum() {
        // The whole path string must equal "/peopleclouds".
        return getPath().toString().equals(PeopleCloudsSource.getBasePath());
    }

    /*
     * PersonId is taken from the suffix. Make sure this set was created with a correct setPath, as made by
     * PeopleCloudsSource
     */
    private long getPersonId() {
        // The suffix must parse as a long, or NumberFormatException is thrown.
        // "/peopleclouds/person/42" gives 42, and the untagged path gives -1.
        return Long.parseLong(getPath().getSuffix());
    }

    private PeopleCloudAlbum getAlbumForPath(long id) {
        Path p = getPathForId(id);
        PeopleCloudAlbum s;
        if (p.getObject() != null) {
            s = (PeopleCloudAlbum) p.getObject();
        } else {
            s = new PeopleCloudAlbum(mContext, getPathForId(id), id);
        }
        return s;
    }

    private Path getPathForId(long id) {
        return Path.fromString(PeopleCloudsSource.getPathForCloud(id));
    }

    /**
     * Searches only the albums built by the last reload(). Returns null when the id is absent or
     * before any reload.
     */
    public PeopleCloudAlbum getCloud(long id) {
        for (PeopleCloudAlbum album : mAlbums) {
            if (album.getId() == id)
                return album;
        }
        return null;
    }

    public PeopleCloudAlbum getCloud(Path path) {
        for (PeopleCloudAlbum album : mAlbums) {
            if (album.getPath() == path)
                return album;
        }
        return null;
    }


}
