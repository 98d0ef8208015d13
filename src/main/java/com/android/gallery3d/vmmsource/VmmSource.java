/*
 * Turns gallery paths under the "vmm" prefix into cloud media objects. The constructor registers
 * each path pattern in one PathMatcher. createMediaObject matches a path and builds an album set,
 * an album, an image or a video, taking the id from the path's last segment. Albums alone need a
 * provider query first, to read their type, group uid and title.
 */
package com.android.gallery3d.vmmsource;

import android.database.Cursor;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSource;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.PathMatcher;
import com.motorola.vzw.vmm.util.VMM;

/**
 * The cloud albums ("vmm"): /vmm/{all,image,video} are the album sets, /vmm/{kind}/{album id}
 * the albums and /vmm/{image,video}/item/{id} the items.
 */
public class VmmSource extends MediaSource {
    private static final int VMM_ALBUMSET = 0;
    private static final int VMM_ALBUM = 1;
    private static final int VMM_IMAGE = 2;
    private static final int VMM_VIDEO = 3;

    private final GalleryApp mApplication;
    private final PathMatcher mMatcher = new PathMatcher();

    public VmmSource(GalleryApp application) {
        super("vmm");
        mApplication = application;
        mMatcher.add("/vmm/all", VMM_ALBUMSET);
        mMatcher.add("/vmm/image", VMM_ALBUMSET);
        mMatcher.add("/vmm/video", VMM_ALBUMSET);
        // Item paths carry one segment more than these album patterns.
        mMatcher.add("/vmm/all/*", VMM_ALBUM);
        mMatcher.add("/vmm/image/*", VMM_ALBUM);
        mMatcher.add("/vmm/video/*", VMM_ALBUM);
        mMatcher.add("/vmm/image/item/*", VMM_IMAGE);
        mMatcher.add("/vmm/video/item/*", VMM_VIDEO);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        switch (mMatcher.match(path)) {
            case VMM_ALBUMSET:
                return new VmmAlbumSet(path, mApplication);
            case VMM_ALBUM:
                // getIntVar reads the value captured by the match call just before, so the two
                // calls must stay in this order: "/vmm/image/42" gives album id 42.
                return createAlbum(path, mMatcher.getIntVar(0));
            case VMM_IMAGE:
                return new VmmImage(path, mApplication, mMatcher.getIntVar(0));
            case VMM_VIDEO:
                return new VmmVideo(path, mApplication, mMatcher.getIntVar(0));
            default:
                // Any path outside the patterns above fails here rather than returning null.
                throw new RuntimeException("bad path: " + path);
        }
    }

    /** The album of the VOSAlbum row with the given id. */
    private MediaObject createAlbum(Path path, int bucketId) {
        Cursor c = mApplication.getContentResolver().query(VMM.VMMGallery.VOSAlbum.CONTENT_URI,
                VmmUtils.AlbumHelper.VMM_ALBUM_PROJECTION, "_id = ?",
                new String[] {String.valueOf(bucketId)}, null);
        // A null cursor and an absent row both throw, so callers never receive an album without
        // its row.
        if (c == null) throw new RuntimeException("cannot get cursor for: " + path);
        try {
            if (!c.moveToFirst()) throw new RuntimeException("cannot find album: " + path);
            // Columns follow VMM_ALBUM_PROJECTION: 2 is group_uid and 5 the title. The flag is
            // true only for album_type 1, which marks picture albums.
            return new VmmAlbum(path, mApplication, bucketId, c.getString(2), c.getInt(1) == 1,
                    c.getString(5));
        } finally {
            // The finally block closes the cursor on both the return and the throw.
            c.close();
        }
    }
}
