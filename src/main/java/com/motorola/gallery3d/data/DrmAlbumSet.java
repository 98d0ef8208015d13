/*
 * Groups DRM albums into an album set whose contents depend on a type mask: image, video or both.
 * A change notifier is built for each requested type, and reload rebuilds the album list only when
 * a notifier is dirty. Each rebuild lists an album only if its table has at least one DRM row. It
 * reuses the album cached in the DataManager when one is present.
 */
package com.motorola.gallery3d.data;

import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.motorola.MotGallery2.R;
import com.motorola.android.provider.MotoDrmStore;

import java.util.ArrayList;

public class DrmAlbumSet extends MediaSet {
    private final GalleryApp mApp;
    private final ArrayList<DrmAlbum> mAlbums;
    private final int mType;
    private final ChangeObserver mObserver;
    /**
     * Set only when the mask includes the matching type; otherwise it stays null.
     */
    private ChangeNotifier mImageNotifier;
    private ChangeNotifier mVideoNotifier;

    public DrmAlbumSet(GalleryApp application, Path path, int type) {
        super(path, nextVersionNumber());
        
        mApp = application;
        mType = type;
        mAlbums = new ArrayList<DrmAlbum>();
        // Turns ObserverManager image notifications into a change on mImageNotifier; it is
        // registered only when images are included.
        mObserver = new ChangeObserver() {
            @Override
            public void onChange() {
                if (mImageNotifier != null) {
                    mImageNotifier.fakeChange();
                }
            }
        };

        if ((mType & MediaObject.MEDIA_TYPE_IMAGE) != 0) {
            mImageNotifier = new ChangeNotifier(this, MotoDrmStore.Images.CONTENT_URI, application);
            ObserverManager.getInstance()
                           .registerObserver(MotoDrmStore.Images.CONTENT_URI, mObserver);
        }

        if ((mType & MediaObject.MEDIA_TYPE_VIDEO) != 0) {
            mVideoNotifier = new ChangeNotifier(this,
                                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                application);
        }
    }

    @Override
    public String getName() {
        return mApp.getResources().getString(R.string.secure);
    }

    @Override
    public long reload() {
        // The album list and data version change only when a notifier reports dirty; otherwise the
        // cached list and version are returned.
        if (isDirty()) {
            reloadAlbums();
            mDataVersion = nextVersionNumber();
        }

        return mDataVersion;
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
    public boolean isDrm() {
        return true;
    }

    /**
     * A pure image or pure video mask reads only its own notifier, the only one created for it.
     * Any other mask reads both with a single |, so both are queried and both must have been
     * created.
     */
    private boolean isDirty() {
        return (mType & MediaObject.MEDIA_TYPE_ALL) == MediaObject.MEDIA_TYPE_IMAGE
               ? mImageNotifier.isDirty()
               : (mType & MediaObject.MEDIA_TYPE_ALL) == MediaObject.MEDIA_TYPE_VIDEO
                 ? mVideoNotifier.isDirty()
                 : mImageNotifier.isDirty() | mVideoNotifier.isDirty();
    }

    private void reloadAlbums() {
        // Clearing first means an album whose count fell to zero drops out. Images are added
        // before videos, so index 0 is the image album whenever both exist.
        mAlbums.clear();
        
        if ((mType & MediaObject.MEDIA_TYPE_IMAGE) != 0) {
            reloadImages();
        }

        if ((mType & MediaObject.MEDIA_TYPE_VIDEO) != 0) {
            reloadVideos();
        }
    }

    private void reloadImages() {
        int imageCount = DrmAlbum.getImageItemCount(mApp.getContentResolver());
        
        // An empty DRM image table gives no image album at all, so getSubMediaSetCount can be 0.
        if (imageCount > 0) {
            DataManager dataManager = mApp.getDataManager();
            DrmAlbum album = (DrmAlbum) dataManager.peekMediaObject(DrmAlbum.PATH_IMAGESET);

            if (album == null) {
                album = new DrmAlbum(mApp, MediaSet.MEDIA_TYPE_IMAGE);
            }

            // Reloading here fills in the album's item count before it is exposed as a sub-set.
            album.reload();
            mAlbums.add(album);
        }
    }

    private void reloadVideos() {
        int videoCount = DrmAlbum.getVideoItemCount(mApp.getContentResolver());
        
        if (videoCount > 0) {
            DataManager dataManager = mApp.getDataManager();
            DrmAlbum album = (DrmAlbum) dataManager.peekMediaObject(DrmAlbum.PATH_VIDEOSET);

            if (album == null) {
                album = new DrmAlbum(mApp, MediaSet.MEDIA_TYPE_VIDEO);
            }

            album.reload();
            mAlbums.add(album);
        }
    }
}
