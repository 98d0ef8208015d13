/*
 * One folder's images or videos from the media provider, newest taken first. The constructor fixes
 * the content Uri, projection, item path and a bucket filter. Listing pages through rows with a
 * limit parameter and reuses any item object already made for a row's path. The item count is
 * cached until reload sees the change notifier dirty, which also bumps the data version.
 */
package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.GalleryUtils;

import java.util.ArrayList;

/**
 * The pictures or the videos of one folder (bucket) of the media provider, newest first, at
 * /local/image/<bucket id> or /local/video/<bucket id>; of all folders for bucket id
 * GalleryUtils.ALL_BUCKETS.
 */
public class LocalAlbum extends MediaSet {
    /**
     * Ties on date taken are broken by id, so paging with a limit keeps a stable order.
     */
    private static final String ORDER_CLAUSE = "datetaken DESC, _id DESC";
    private static final String[] COUNT_PROJECTION = {"count(*)"};
    private static final int INVALID_COUNT = -1;

    private final GalleryApp mApplication;
    private final ContentResolver mResolver;
    private final int mBucketId;
    private final boolean mIsImage;
    private final Uri mBaseUri;
    private final String[] mProjection;
    private final Path mItemPath;
    private final String mWhere;
    private final String[] mWhereArgs;
    private final ChangeNotifier mNotifier;
    private String mName;
    /**
     * Holds -1 until the first count query, and is reset to -1 on reload after a change.
     */
    private int mCachedCount = INVALID_COUNT;

    public LocalAlbum(Path path, GalleryApp application, int bucketId, boolean isImage,
            String name) {
        super(path, nextVersionNumber());
        mApplication = application;
        mResolver = application.getContentResolver();
        mBucketId = bucketId;
        mIsImage = isImage;
        mName = name;
        mBaseUri = isImage ? Images.Media.EXTERNAL_CONTENT_URI : Video.Media.EXTERNAL_CONTENT_URI;
        mProjection = isImage ? LocalImage.PROJECTION : LocalVideo.PROJECTION;
        mItemPath = isImage ? LocalImage.ITEM_PATH : LocalVideo.ITEM_PATH;
        // For ALL_BUCKETS the selection is null, so queries, counts and delete cover every row
        // under the base Uri.
        boolean all = bucketId == GalleryUtils.ALL_BUCKETS;
        mWhere = all ? null : MediaColumns.BUCKET_ID + " = ?";
        mWhereArgs = all ? null : new String[] {String.valueOf(bucketId)};
        // The notifier watches the whole images or videos Uri, so a change in any folder marks
        // this album dirty.
        mNotifier = new ChangeNotifier(this, mBaseUri, application);
    }

    public LocalAlbum(Path path, GalleryApp application, int bucketId, boolean isImage) {
        // When no name is given, it is looked up from the provider by bucket id.
        this(path, application, bucketId, isImage,
                BucketHelper.getBucketName(application.getContentResolver(), bucketId));
    }

    /** The row of the given id under baseUri, with the given columns; null when it failed. */
    public static Cursor getItemCursor(ContentResolver resolver, Uri baseUri,
            String[] projection, int id) {
        return resolver.query(baseUri, projection, "_id=?", new String[] {String.valueOf(id)},
                null);
    }

    public int getBucketId() {
        return mBucketId;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        DataManager dataManager = mApplication.getDataManager();
        // Example: start 20, count 10 adds limit=20,10, which asks the provider for 10 rows after
        // skipping 20.
        Uri uri = mBaseUri.buildUpon().appendQueryParameter("limit", start + "," + count).build();
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        GalleryUtils.assertNotInRenderThread();
        Cursor cursor = mResolver.query(uri, mProjection, mWhere, mWhereArgs,
                ORDER_CLAUSE);
        // A failed query gives an empty list rather than null.
        if (cursor == null) return list;
        try {
            while (cursor.moveToNext()) {
                // The first projection column is read as the row id, which becomes the item's path
                // child.
                Path childPath = mItemPath.getChild(cursor.getInt(0));
                list.add(loadOrUpdateItem(childPath, cursor, dataManager, mApplication, mIsImage));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The item of the path, updated from the cursor's row, or made from it. */
    static MediaItem loadOrUpdateItem(Path path, Cursor cursor, DataManager dataManager,
            GalleryApp app, boolean isImage) {
        // Holding the same lock as DataManager.getMediaObject means the peek and the create happen
        // as one step. Two threads cannot then make two objects for one path.
        synchronized (DataManager.LOCK) {
            LocalMediaItem item = (LocalMediaItem) dataManager.peekMediaObject(path);
            if (item == null) {
                item = isImage ? new LocalImage(path, app, cursor)
                        : new LocalVideo(path, app, cursor);
            } else {
                item.updateContent(cursor);
            }
            return item;
        }
    }

    @Override
    public int getMediaItemCount() {
        // Only a successful query is cached. A null cursor returns 0 and leaves the count to be
        // queried again next time.
        if (mCachedCount == INVALID_COUNT) {
            Cursor cursor = mResolver.query(mBaseUri, COUNT_PROJECTION, mWhere,
                    mWhereArgs, null);
            if (cursor == null) return 0;
            try {
                mCachedCount = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
        }
        return mCachedCount;
    }

    @Override
    public int getImageItemCount() {
        return mIsImage ? getMediaItemCount() : 0;
    }

    @Override
    public int getVideoItemCount() {
        return mIsImage ? 0 : getMediaItemCount();
    }

    @Override
    public String getName() {
        return GalleryUtils.getLocalizedName(mApplication.getAndroidContext(),
                mApplication.getResources(), mBucketId, mName);
    }

    @Override
    public long reload() {
        // The version and count change only when the provider reported a change since the last
        // reload. Otherwise the old version is returned, and callers see no change.
        if (mNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
            mCachedCount = INVALID_COUNT;
        }
        return mDataVersion;
    }

    @Override
    public int getSupportedOperations() {
        return SUPPORT_DELETE | SUPPORT_SHARE | SUPPORT_INFO;
    }

    @Override
    public void delete() {
        GalleryUtils.assertNotInRenderThread();
        // This deletes every row matching the bucket filter, which is all images or videos for
        // ALL_BUCKETS. The work is blocking, so it must stay off the render thread.
        mResolver.delete(mBaseUri, mWhere, mWhereArgs);
    }
}
