/*
 * Lists one album per media folder under an album-set path, and rebuilds that list only when its
 * change notifier, which watches both the pictures and the videos tables, reports it dirty.
 * reload() gets the folders' bucket entries of this set's type and makes each one a child path of
 * this set. It resolves each path through the DataManager, so the albums come from whatever source
 * creates those paths. The count and index getters read the list from the last reload, so they see
 * an empty list until reload() has run once.
 */
package com.android.gallery3d.data;

import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.ThreadPool;

import java.util.ArrayList;

/**
 * The folders of the device that hold pictures (/local/image), videos (/local/video) or either
 * (/local/all), one album each, the camera's first and then by their newest item.
 */
public class LocalAlbumSet extends MediaSet {
    static final Path PATH_IMAGE = Path.fromString("/local/image");
    static final Path PATH_VIDEO = Path.fromString("/local/video");

    private static final Uri[] WATCH_URIS = {
            Images.Media.EXTERNAL_CONTENT_URI, Video.Media.EXTERNAL_CONTENT_URI
    };

    private final GalleryApp mApplication;
    private final int mType;
    private final ChangeNotifier mNotifier;
    private ArrayList<MediaSet> mAlbums = new ArrayList<MediaSet>();

    public LocalAlbumSet(Path path, GalleryApp application) {
        super(path, nextVersionNumber());
        mApplication = application;
        mType = getTypeFromString(path.getSuffix());
        mNotifier = new ChangeNotifier(this, WATCH_URIS, application);
    }

    @Override
    public String getName() {
        return mPath.getSuffix();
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
    public long reload() {
        // When the notifier is not dirty, the list and version stay as they are and the old
        // version is returned, so callers see no change.
        if (mNotifier.isDirty()) {
            DataManager dataManager = mApplication.getDataManager();
            ArrayList<MediaSet> albums = new ArrayList<MediaSet>();
            for (BucketHelper.BucketEntry entry : BucketHelper.loadBucketEntriesByPriorities(
                    ThreadPool.JOB_CONTEXT_STUB, mApplication.getAndroidContext(),
                    mApplication.getContentResolver(), mType)) {
                MediaSet album = dataManager.getMediaSet(mPath.getChild(entry.bucketId));
                // Paths that the DataManager can't resolve are left out rather than kept as nulls.
                if (album != null) albums.add(album);
            }
            for (MediaSet album : albums) {
                album.reload();
            }
            // The new list is built separately and swapped in whole, so readers never see a
            // half-filled list; the new version then tells callers the set changed.
            mAlbums = albums;
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }
}
