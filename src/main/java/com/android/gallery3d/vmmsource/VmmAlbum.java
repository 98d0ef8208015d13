/*
 * Lists one album's pictures or movies from the VMM album map, the rows whose album_group_uid
 * equals mUid, newest first. Each page is read with a limit query parameter. Items already known
 * to the DataManager are refreshed from their rows rather than rebuilt. The item count is counted
 * once and kept until the ChangeNotifier reports the map changed, when reload gives a new data
 * version and forgets the count.
 */
package com.android.gallery3d.vmmsource;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaExtOperations;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.motorola.vzw.vmm.util.VMM;

import java.util.ArrayList;

/** One cloud album (group_uid mUid): its pictures or its movies, newest first. */
public class VmmAlbum extends MediaSet {
    private static final String WHERE = "album_group_uid = ?";
    /**
     * Rows with the same creation_date are ordered by _id descending, so each page query uses one
     * fixed order.
     */
    private static final String ORDER = "creation_date DESC, _id DESC";

    final String mUid;
    private final GalleryApp mApplication;
    private final boolean mIsImage;
    private final String mName;
    private final ChangeNotifier mNotifier;
    /**
     * -1 means not yet counted; reload sets it back to -1 after a change.
     */
    private int mCachedCount = -1;

    public VmmAlbum(Path path, GalleryApp application, int bucketId, String uid, boolean isImage,
            String name) {
        super(path, nextVersionNumber());
        mApplication = application;
        mUid = uid;
        mIsImage = isImage;
        mName = name;
        // Watches the album map's content URI; reload reads its dirty flag.
        mNotifier = new ChangeNotifier(this, VMM.VMMGallery.VOSAlbumMap.CONTENT_URI, application);
    }

    /** The row of the item with the given id. */
    static Cursor getItemCursor(ContentResolver resolver, Uri uri, String[] projection, int id) {
        return resolver.query(uri, projection, "_id = ?", new String[] {String.valueOf(id)}, null);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getMediaItemCount() {
        if (mCachedCount == -1) {
            Cursor c = mApplication.getContentResolver().query(
                    VMM.VMMGallery.VOSAlbumMap.CONTENT_URI, new String[] {"count(*)"}, WHERE,
                    new String[] {mUid}, null);
            // A null cursor or an empty result caches 0, not -1, so the count is not asked for
            // again until reload.
            mCachedCount = 0;
            if (c != null) {
                if (c.moveToFirst()) mCachedCount = c.getInt(0);
                c.close();
            }
        }
        return mCachedCount;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        Uri uri = VMM.VMMGallery.VOSAlbumMap.CONTENT_URI.buildUpon()
                .appendQueryParameter("limit", start + "," + count).build();
        Cursor c = mApplication.getContentResolver().query(uri,
                VmmUtils.MediaHelper.VMM_MEDIA_PROJECTION, WHERE, new String[] {mUid}, ORDER);
        if (c == null) return list;
        DataManager dataManager = mApplication.getDataManager();
        try {
            while (c.moveToNext()) {
                int id = c.getInt(VmmUtils.MediaHelper.INDEX_ID);
                // The item kind follows the album's mIsImage, not the row, and the row's _id
                // becomes the child of the image or video path.
                Path path = (mIsImage ? VmmImage.ITEM_PATH : VmmVideo.ITEM_PATH).getChild(id);
                // Peek and create run under one hold of DataManager.LOCK, so no other holder of
                // that lock can add an object for this path between them.
                synchronized (DataManager.LOCK) {
                    VmmMediaItem item = (VmmMediaItem) dataManager.peekMediaObject(path);
                    if (item == null) {
                        item = mIsImage ? new VmmImage(path, mApplication, c)
                                : new VmmVideo(path, mApplication, c);
                    } else {
                        // A known item is refreshed from the current row and is the same object
                        // returned again.
                        item.loadFromCursor(c);
                    }
                    list.add(item);
                }
            }
        } finally {
            // The cursor is closed even when building an item throws.
            c.close();
        }
        return list;
    }

    @Override
    public long reload() {
        // Without a change the same version is returned, which tells callers nothing changed.
        if (mNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
            mCachedCount = -1;
        }
        return mDataVersion;
    }

    @Override
    public int getSupportedOperations() {
        return SUPPORT_DELETE | SUPPORT_SHARE | SUPPORT_INFO;
    }

    @Override
    public MediaExtOperations getMediaExtOperations(Activity act) {
        // One operations object is kept for the album and pointed at the latest activity.
        if (mMediaExtOperations == null) {
            mMediaExtOperations = new VmmMediaExtOperations(act, this);
        } else {
            mMediaExtOperations.setContext(act);
        }
        return mMediaExtOperations;
    }
}
