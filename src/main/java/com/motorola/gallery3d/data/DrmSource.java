/*
 * Resolves paths in the drm namespace to media objects and maps content URIs back to paths. The
 * constructor fills a path table covering the combined album set, the per-type album sets, the
 * per-type albums and items keyed by id. createMediaObject builds a new object for a matched path.
 * findPathByUri handles only DRM image album URIs and image item URIs.
 */
package com.motorola.gallery3d.data;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSource;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.PathMatcher;

public class DrmSource extends MediaSource {
    private static final int DRM_ALBUMSET = 0X1;
    private static final int DRM_IMAGE_ALBUMSET = 0X2;
    private static final int DRM_VIDEO_ALBUMSET = 0X3;
    private static final int DRM_IMAGE_ALBUM = 0X4;
    private static final int DRM_VIDEO_ALBUM = 0X5;
    private static final int DRM_IMAGE_ITEM = 0X6;
    private static final int DRM_VIDEO_ITEM = 0X7;

    private final PathMatcher mPathMatcher;
    private final UriMatcher mUriMatcher;
    private final GalleryApp mApp;

    public DrmSource(GalleryApp application) {
        super("drm");

        mPathMatcher = new PathMatcher();
        // Neither the root code 0 nor a no-match result has a case in findPathByUri, so unmatched
        // URIs give a null path.
        mUriMatcher = new UriMatcher(0);
        mPathMatcher.add("/drm/all", DRM_ALBUMSET);
        mPathMatcher.add("/drm/image", DRM_IMAGE_ALBUMSET);
        mPathMatcher.add("/drm/video", DRM_VIDEO_ALBUMSET);
        mPathMatcher.add("/drm/image/0", DRM_IMAGE_ALBUM);
        mPathMatcher.add("/drm/video/0", DRM_VIDEO_ALBUM);
        // The * segment is read back as integer variable 0; for example, /drm/image/item/7 gives
        // id 7.
        mPathMatcher.add("/drm/image/item/*", DRM_IMAGE_ITEM);
        mPathMatcher.add("/drm/video/item/*", DRM_VIDEO_ITEM);
        mUriMatcher.addURI("drm", "images", DRM_IMAGE_ALBUM);
        mUriMatcher.addURI("drm", "images/#", DRM_IMAGE_ITEM);
        
        mApp = application;
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        MediaObject object = null;

        switch (mPathMatcher.match(path)) {
            case DRM_IMAGE_ALBUMSET:
                // Album-set paths map to type masks: /drm/image and /drm/video take one type each,
                // and /drm/all takes MEDIA_TYPE_ALL.
                object = new DrmAlbumSet(mApp, path, MediaObject.MEDIA_TYPE_IMAGE);
                break;
            case DRM_VIDEO_ALBUMSET:
                object = new DrmAlbumSet(mApp, path, MediaObject.MEDIA_TYPE_VIDEO);
                break;
            case DRM_ALBUMSET:
                object = new DrmAlbumSet(mApp, path, MediaObject.MEDIA_TYPE_ALL);
                break;
            case DRM_IMAGE_ALBUM:
                object = new DrmAlbum(mApp, MediaObject.MEDIA_TYPE_IMAGE);
                break;
            case DRM_VIDEO_ALBUM:
                object = new DrmAlbum(mApp, MediaObject.MEDIA_TYPE_VIDEO);
                break;
            // Items are built by querying the provider, so an id with no row makes
            // DrmAlbum.createMediaItem throw RuntimeException.
            case DRM_IMAGE_ITEM: {
                int itemId = mPathMatcher.getIntVar(0);
                
                object = DrmAlbum.createMediaItem(mApp, path, MediaObject.MEDIA_TYPE_IMAGE, itemId);
                break;
            }
            case DRM_VIDEO_ITEM: {
                int itemId = mPathMatcher.getIntVar(0);
                
                object = DrmAlbum.createMediaItem(mApp, path, MediaObject.MEDIA_TYPE_VIDEO, itemId);
                break;
            }
            default:
                // Any other path is rejected with an exception instead of returning null.
                throw new IllegalArgumentException("Unrecognized path " + path);
        }

        return object;
    }

    @Override
    public Path findPathByUri(Uri uri) {
        Path path = null;

        switch (mUriMatcher.match(uri)) {
            case DRM_IMAGE_ALBUM:
                path = DrmAlbum.PATH_IMAGESET;
                break;
            case DRM_IMAGE_ITEM: {
                // parseId reads the numeric last segment, so images/7 maps to /drm/image/item/7; a
                // negative id leaves the path null.
                long itemId = ContentUris.parseId(uri);

                if (itemId >= 0) {
                    path = DrmMediaItem.BASE_IMAGE_PATH.getChild(itemId);
                }

                break;
            }
        }

        return path;
    }
}
