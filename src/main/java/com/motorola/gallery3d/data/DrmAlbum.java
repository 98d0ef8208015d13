/*
 * Presents either the DRM-protected images or the DRM videos as one album of media items, read
 * through a ContentResolver. The constructor picks the content URI, title and path from the media
 * type. reload caches the row count and takes a new data version when a change is seen, and
 * getMediaItem pages rows into cached or new DrmImage/DrmVideo objects. The static helpers share
 * one query recipe (URI, projection, selection, sort) per type, which createMediaItem also uses
 * when DrmSource resolves a single item path. Image albums also hear in-app deletes through
 * ObserverManager.
 */
package com.motorola.gallery3d.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.motorola.MotGallery2.R;
import com.motorola.android.provider.MotoDrmStore;

import java.util.ArrayList;

public class DrmAlbum extends MediaSet {
    public static final Path PATH_IMAGESET = Path.fromString("/drm/image/0");
    public static final Path PATH_VIDEOSET = Path.fromString("/drm/video/0");

    private final GalleryApp mApp;
    private final int mType;
    private final ChangeNotifier mChangeNotifier;
    private final ChangeObserver mObserver;
    private final int mTitleRes;
    /**
     * Row count from the last reload; -1 means the rows have not been counted yet.
     */
    private int mItemCount;

    public DrmAlbum(GalleryApp application, int type) {
        super(type == MediaObject.MEDIA_TYPE_IMAGE ? PATH_IMAGESET : PATH_VIDEOSET,
                nextVersionNumber());

        mApp = application;
        mType = type;
        mChangeNotifier = new ChangeNotifier(this, getUri(type), application);
        mTitleRes = type == MediaObject.MEDIA_TYPE_IMAGE
                ? R.string.secure_images
                : R.string.secure_videos;
        mItemCount = -1;
        // Forwards ObserverManager notifications to the notifier through fakeChange, so in-app
        // deletes are reported through the same notifier that reload checks.
        mObserver = new ChangeObserver() {
            @Override
            public void onChange() {
                if (mChangeNotifier != null) {
                    mChangeNotifier.fakeChange();
                }
            }
        };

        // Only image albums register here; for videos, reload depends only on mChangeNotifier,
        // which is built on the MediaStore video URI.
        if (type == MediaObject.MEDIA_TYPE_IMAGE) {
            ObserverManager.getInstance()
                           .registerObserver(getUri(type), mObserver);
        }
    }

    @Override
    public String getName() {
        return mApp.getResources().getString(mTitleRes);
    }

    @Override
    public long reload() {
        // The first reload (count -1) always recounts. The single | means isDirty() is evaluated
        // on every call, including the first.
        if (mItemCount == -1 | mChangeNotifier.isDirty()) {
            mItemCount = getItemCount();
            mDataVersion = nextVersionNumber();
        }

        return mDataVersion;
    }

    @Override
    public int getMediaItemCount() {
        // Reports 0 until reload has counted the rows at least once.
        return mItemCount != -1 ? mItemCount : 0;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        ContentResolver cr = mApp.getContentResolver();
        // Pages rows with a limit parameter of the form offset,count: start 20 and count 10 give
        // limit=20,10. The fixed sort order from getSortClause keeps successive pages consistent.
        Uri uri = getUri(mType).buildUpon()
                               .appendQueryParameter("limit", start + "," + count)
                               .build();
        Cursor c = cr.query(uri,
                            getProjection(mType),
                            getSelectionClause(mType),
                            getSelectionArgs(mType),
                            getSortClause(mType));

        if (c != null) {
            while (c.moveToNext()) {
                items.add(getMediaItem(c));
            }

            c.close();
        }

        return items;
    }

    @Override
    public int getSupportedOperations() {
        return 1025;
    }

    @Override
    public void delete() {
        // Deletes every row that matches the album's selection. For images the selection is null,
        // so this is the whole table under the image URI; for videos it is the drm_type filter.
        Uri uri = getUri(mType);
        ContentResolver cr = mApp.getContentResolver();

        cr.delete(uri, getSelectionClause(mType), getSelectionArgs(mType));
        // Only images notify ObserverManager, which reaches this album's observer and that of any
        // DrmAlbumSet including images.
        if (mType == MediaObject.MEDIA_TYPE_IMAGE) {
            ObserverManager.getInstance()
                           .notifyChange(uri);
        }
    }

    @Override
    public boolean isDrm() {
        return true;
    }

    /**
     * Builds one item for DrmSource by querying the type's URI with the id appended; for example,
     * id 7 on images queries CONTENT_URI/7. It throws RuntimeException when there is no cursor or
     * no row, and only the first row is read.
     */
    public static DrmMediaItem createMediaItem(GalleryApp application,
                                               Path path,
                                               int type,
                                               int itemId) {
        DrmMediaItem item = createItem(path, application, nextVersionNumber(), type);
        ContentResolver cr = application.getContentResolver();
        Uri uri = getUri(type).buildUpon()
                              .appendPath(Integer.toString(itemId))
                              .build();
        Cursor c = cr.query(uri,
                            getProjection(type),
                            getSelectionClause(type),
                            getSelectionArgs(type),
                            getSortClause(type));
        
        if (c == null) {
            throw new RuntimeException("Could not find item with id " + itemId);
        } else if (!c.moveToNext()) {
            c.close();
            throw new RuntimeException("Item with id " + itemId + " does not exist");
        }

        item.loadFromCursor(c);
        c.close();

        return item;
    }

    /**
     * Counts every row of the DRM image table with a count(*) projection; a null or empty cursor
     * gives 0.
     */
    static int getImageItemCount(ContentResolver cr) {
        Cursor c = cr.query(MotoDrmStore.Images.CONTENT_URI,
                            new String[] {
                                "count(*)"
                            },
                            null,
                            null,
                            null);
        int count = 0;

        if (c != null) {
            count = c.moveToFirst() ? c.getInt(0) : 0;
            c.close();
        }

        return count;
    }

    /**
     * Counts external videos whose drm_type is above 0, the same filter that getSelectionClause
     * uses for the video album.
     */
    static int getVideoItemCount(ContentResolver cr) {
        Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            new String[] {
                                "count(*)"
                            },
                            "drm_type > ?",
                            new String[] {
                                "0"
                            },
                            null);
        int count = 0;

        if (c != null) {
            count = c.moveToFirst() ? c.getInt(0) : 0;
            c.close();
        }

        return count;
    }

    private MediaItem getMediaItem(Cursor c) {
        DataManager dataManager = mApp.getDataManager();
        // Column 0 is taken as the row id; in the image projection it is _id.
        int itemId = c.getInt(0);
        Path itemPath = getBasePath().getChild(itemId);
        // Reusing the cached object keeps one object per path; in both cases its fields are
        // refreshed from the current row.
        DrmMediaItem item = (DrmMediaItem) dataManager.peekMediaObject(itemPath);

        if (item == null) {
            item = createItem(itemPath);
        }

        item.loadFromCursor(c);
        return item;
    }

    private DrmMediaItem createItem(Path path) {
        return createItem(path, mApp, nextVersionNumber(), mType);
    }

    private static DrmMediaItem createItem(Path path,
                                           GalleryApp application,
                                           long versionNumber,
                                           int type) {
        return type == MediaObject.MEDIA_TYPE_IMAGE
               ? new DrmImage(application, path, versionNumber)
               : new DrmVideo(application, path, versionNumber);
    }

    /**
     * An item path is this base plus the row id, for example /drm/image/item/7, which DrmSource
     * routes back to createMediaItem.
     */
    private Path getBasePath() {
        return mType == MediaObject.MEDIA_TYPE_IMAGE
               ? DrmMediaItem.BASE_IMAGE_PATH
               : DrmMediaItem.BASE_VIDEO_PATH;
    }

    private int getItemCount() {
        ContentResolver cr = mApp.getContentResolver();

        return mType == MediaObject.MEDIA_TYPE_IMAGE
               ? getImageItemCount(cr)
               : getVideoItemCount(cr);
    }

    /**
     * Images come from the DRM provider's table and videos from the shared external MediaStore
     * table, narrowed by the drm_type selection.
     */
    private static Uri getUri(int type) {
        return type == MediaObject.MEDIA_TYPE_IMAGE
               ? MotoDrmStore.Images.CONTENT_URI
               : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    private static String[] getProjection(int type) {
        return type == MediaObject.MEDIA_TYPE_IMAGE
               ? DrmImage.QueryConstants.PROJECTION
               : DrmVideo.QueryConstants.PROJECTION;
    }

    private static String getSelectionClause(int type) {
        return type == MediaObject.MEDIA_TYPE_IMAGE
               ? DrmImage.QueryConstants.SELECTION
               : "drm_type > ? ";
    }

    private static String[] getSelectionArgs(int type) {
        return type == MediaObject.MEDIA_TYPE_IMAGE
               ? DrmImage.QueryConstants.SELECTION_ARGS
               : DrmVideo.QueryConstants.SELECTION_ARGS;
    }

    private static String getSortClause(int type) {
        return type == MediaObject.MEDIA_TYPE_IMAGE ? "_id" : "datetaken desc";
    }
}
