/*
 * Routes /local paths and media provider Uris to the objects that stand for them.
 * createMediaObject() matches a path against the patterns set up in the constructor. It builds an
 * album set, a single-type folder album, a merged folder album made of the image and video albums
 * of the same bucket, or an item loaded from its provider row. findPathByUri() goes the other way
 * and turns a content Uri of the pictures, videos or files table into an item path.
 */
package com.android.gallery3d.data;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryApp;

/**
 * The media of the device's media provider, under /local: album sets (/local/image, /local/video,
 * /local/all), the albums of folders (/local/image/<bucket id>, ...) and items
 * (/local/image/item/<id>, /local/video/item/<id>).
 */
public class LocalSource extends MediaSource {
    private static final int LOCAL_IMAGE_ALBUMSET = 0;
    private static final int LOCAL_VIDEO_ALBUMSET = 1;
    private static final int LOCAL_IMAGE_ALBUM = 2;
    private static final int LOCAL_VIDEO_ALBUM = 3;
    private static final int LOCAL_IMAGE_ITEM = 4;
    private static final int LOCAL_VIDEO_ITEM = 5;
    private static final int LOCAL_ALL_ALBUMSET = 6;
    private static final int LOCAL_ALL_ALBUM = 7;
    private static final int LOCAL_FILE_ITEM = 8;

    private static final int NO_MATCH = -1;

    private final GalleryApp mApplication;
    private final PathMatcher mMatcher = new PathMatcher();
    /**
     * Uris that match no pattern come back as NO_MATCH, which findPathByUri() turns into null.
     */
    private final UriMatcher mUriMatcher = new UriMatcher(NO_MATCH);

    public LocalSource(GalleryApp context) {
        super("local");
        mApplication = context;
        mMatcher.add("/local/image", LOCAL_IMAGE_ALBUMSET);
        mMatcher.add("/local/video", LOCAL_VIDEO_ALBUMSET);
        mMatcher.add("/local/all", LOCAL_ALL_ALBUMSET);
        mMatcher.add("/local/image/*", LOCAL_IMAGE_ALBUM);
        mMatcher.add("/local/video/*", LOCAL_VIDEO_ALBUM);
        mMatcher.add("/local/all/*", LOCAL_ALL_ALBUM);
        mMatcher.add("/local/image/item/*", LOCAL_IMAGE_ITEM);
        mMatcher.add("/local/video/item/*", LOCAL_VIDEO_ITEM);

        // The # segment matches only a number, which is the row id that findPathByUri() parses.
        mUriMatcher.addURI(MediaStore.AUTHORITY, "external/images/media/#", LOCAL_IMAGE_ITEM);
        mUriMatcher.addURI(MediaStore.AUTHORITY, "external/video/media/#", LOCAL_VIDEO_ITEM);
        mUriMatcher.addURI(MediaStore.AUTHORITY, "external/file/#", LOCAL_FILE_ITEM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        GalleryApp app = mApplication;
        switch (mMatcher.match(path)) {
            case LOCAL_ALL_ALBUMSET:
            case LOCAL_IMAGE_ALBUMSET:
            case LOCAL_VIDEO_ALBUMSET:
                return new LocalAlbumSet(path, app);
            case LOCAL_IMAGE_ALBUM:
                // getIntVar(0) is the number the wildcard matched, here the bucket id; the flag is
                // true for the image pattern and false for the video one, the same split that
                // loadItem() makes.
                return new LocalAlbum(path, app, mMatcher.getIntVar(0), true);
            case LOCAL_VIDEO_ALBUM:
                return new LocalAlbum(path, app, mMatcher.getIntVar(0), false);
            case LOCAL_ALL_ALBUM: {
                int bucketId = mMatcher.getIntVar(0);
                DataManager dataManager = app.getDataManager();
                // Both halves are fetched through the DataManager by the paths
                // /local/image/<bucket id> and /local/video/<bucket id>, which this source's own
                // album cases match. The image album goes first in the source order, which the
                // merged album uses for ties and for its name.
                MediaSet imageSet = dataManager.getMediaSet(
                        LocalAlbumSet.PATH_IMAGE.getChild(bucketId));
                MediaSet videoSet = dataManager.getMediaSet(
                        LocalAlbumSet.PATH_VIDEO.getChild(bucketId));
                return new LocalMergeAlbum(path, new MediaSet[] {imageSet, videoSet}, bucketId);
            }
            case LOCAL_IMAGE_ITEM:
                return loadItem(path, true, mMatcher.getIntVar(0));
            case LOCAL_VIDEO_ITEM:
                return loadItem(path, false, mMatcher.getIntVar(0));
            default:
                // A path that matches no pattern throws here instead of returning null.
                throw new RuntimeException("bad path: " + path);
        }
    }

    private MediaItem loadItem(Path path, boolean isImage, int id) {
        Cursor cursor = LocalAlbum.getItemCursor(mApplication.getContentResolver(),
                isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                isImage ? LocalImage.PROJECTION : LocalVideo.PROJECTION, id);
        // A null cursor and an empty one both throw, with different messages, so a missing row
        // never yields an item.
        if (cursor == null) throw new RuntimeException("cannot query item " + path);
        try {
            if (!cursor.moveToFirst()) throw new RuntimeException("no such item: " + path);
            return LocalAlbum.loadOrUpdateItem(path, cursor, mApplication.getDataManager(),
                    mApplication, isImage);
        } finally {
            // The cursor is closed whether the item was built or an exception was thrown.
            cursor.close();
        }
    }

    /**
     * The item path of a picture's or video's Uri; for a Uri of the files table, the MIME type
     * tells which.
     */
    @Override
    public Path findPathByUri(Uri uri, String type) {
        try {
            switch (mUriMatcher.match(uri)) {
                case LOCAL_IMAGE_ITEM:
                    return LocalImage.ITEM_PATH.getChild(ContentUris.parseId(uri));
                case LOCAL_VIDEO_ITEM:
                    return LocalVideo.ITEM_PATH.getChild(ContentUris.parseId(uri));
                case LOCAL_FILE_ITEM:
                    // A files-table Uri can't be placed without a MIME type, and a type that is
                    // neither image/ nor video/ also gives null.
                    if (type == null) return null;
                    if (type.startsWith("image/")) {
                        return LocalImage.ITEM_PATH.getChild(ContentUris.parseId(uri));
                    }
                    if (type.startsWith("video/")) {
                        return LocalVideo.ITEM_PATH.getChild(ContentUris.parseId(uri));
                    }
                    return null;
                default:
                    return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
