/*
 * Maps "/people" to a single PeopleAlbumSet and "/people/<id>" to a PeopleAlbum for that id. The
 * matcher codes registered in the constructor choose the branch in createMediaObject. An album is
 * reused from its Path when one is bound there, and otherwise created. The set is created lazily
 * and kept for later calls.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;

public class PeopleSource extends MediaSource {
    public static final String PREFIX = "people";

    private static final int PEOPLE_ALBUMSET = 0;
    private static final int PEOPLE_ALBUM = 1;

    private final PathMatcher mMatcher;
    private final GalleryApp mApplication;
    private PeopleAlbumSet mSet;

    protected PeopleSource(GalleryApp application) {
        super(PREFIX);
        mApplication = application;
        mMatcher = new PathMatcher();
        mMatcher.add("/" + PREFIX, PEOPLE_ALBUMSET);
        // The wildcard segment is read back with getLongVar(0), so it must parse as a long.
        mMatcher.add("/" + PREFIX + "/*", PEOPLE_ALBUM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        switch (mMatcher.match(path)) {
        case PEOPLE_ALBUMSET: {
            return getPeopleAlbumSet();
        }
        case PEOPLE_ALBUM: {
            return getAlbumForId(mMatcher.getLongVar(0));
        }
        }
        throw new RuntimeException("bad path: " + path);
    }

    /**
     * Builds the same path string that getPathForId exposes, so callers and this source agree on
     * the path for an id.
     */
    private PeopleAlbum getAlbumForId(long id) {
        Path p = getPathForId(id);
        PeopleAlbum s;
        if (p.getObject() != null) {
            s = (PeopleAlbum) p.getObject();
        } else {
            s = new PeopleAlbum(mApplication, p, id);
        }
        return s;
    }

    public static Path getPathForId(long id) {
        return Path.fromString("/" + PeopleSource.PREFIX + "/" + id);
    }

    /**
     * Synchronized so that concurrent first calls create only one set.
     */
    synchronized private PeopleAlbumSet getPeopleAlbumSet() {
        if (mSet == null)
            mSet = new PeopleAlbumSet(Path.fromString("/" + PeopleSource.PREFIX), mApplication);
        return mSet;
    }
}
