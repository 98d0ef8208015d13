/*
 * Maps paths under the peopleclouds prefix to cloud album sets and single clouds. The constructor
 * registers three patterns with a PathMatcher: the bare base path, a person path ending in an id
 * and a cloud path ending in an id. createMediaObject switches on the matched code. The base set
 * is built once and kept in mCloudSet. A person set is reused from its Path when one is bound
 * there. A single cloud is looked up by id among the albums the base set currently holds, which
 * its reload() fills.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;

/**
 * MediaSource to expose the people clouds given by the well known basePath. The person paths expose the clouds of a
 * specific person. The cloud paths expose a single cloud by its id.
 */
public class PeopleCloudsSource extends MediaSource {

    public static final String PREFIX = "peopleclouds";
    private static final String PREFIX_PERSON = PREFIX + "/person/";
    private static final String PREFIX_CLOUD = PREFIX + "/cloud/";

    /**
     * Person id used for untagged faces, so getPathForUntagged gives "/peopleclouds/person/-1".
     */
    private static final int UNTAGGED_ID = -1;

    private static final int CLOUD_ALBUMSET_ALL = 0;
    private static final int CLOUD_ALBUMSET_PERSON = 1;
    private static final int CLOUD_ALBUM = 2;

    private final PathMatcher mMatcher;
    private final GalleryApp mApplication;
    private PeopleCloudAlbumSet mCloudSet;

    /**
     * PeopleCloudAlbumSet compares its own path against this string to tell the base set from a
     * person set.
     */
    public static String getBasePath() {
        return "/" + PREFIX;
    }

    public static String getPathForCloud(long id) {
        return "/" + PREFIX_CLOUD + id;
    }

    public static String getPathForPerson(long personId) {
        return "/" + PREFIX_PERSON + personId;
    }

    public static String getPathForUntagged() {
        return getPathForPerson(UNTAGGED_ID);
    }

    protected PeopleCloudsSource(GalleryApp application) {
        super(PREFIX);
        mApplication = application;
        mMatcher = new PathMatcher();
        mMatcher.add(getBasePath(), CLOUD_ALBUMSET_ALL);
        mMatcher.add("/" + PREFIX_PERSON + "*", CLOUD_ALBUMSET_PERSON);
        mMatcher.add("/" + PREFIX_CLOUD + "*", CLOUD_ALBUM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        switch (mMatcher.match(path)) {
        case CLOUD_ALBUMSET_ALL: {
            return getPeopleCloudAlbumSet();
        }
        case CLOUD_ALBUMSET_PERSON: {
            // Rebuilds the path from the parsed id, so a suffix of 7 gives
            // "/peopleclouds/person/7", the form PeopleCloudAlbumSet parses back into a person id.
            String p = getPathForPerson(mMatcher.getLongVar(0));
            return getSetForPath(Path.fromString(p));
        }
        case CLOUD_ALBUM: {
            // Yields null when the base set holds no album with this id, for example before its
            // first reload().
            return getPeopleCloudAlbumSet().getCloud(mMatcher.getLongVar(0));
        }
        }

        // Reached only when none of the three registered patterns matched.
        throw new RuntimeException("bad path: " + path);
    }

    /**
     * Synchronized so that two threads asking for the same path run the bound-object check and the
     * creation one after the other.
     */
    synchronized private PeopleCloudAlbumSet getSetForPath(Path p) {
        PeopleCloudAlbumSet s;
        if (p.getObject() != null) {
            s = (PeopleCloudAlbumSet) p.getObject();
        } else {
            s = new PeopleCloudAlbumSet(p, mApplication);
        }
        return s;
    }

    synchronized private PeopleCloudAlbumSet getPeopleCloudAlbumSet() {
        if (mCloudSet == null)
            mCloudSet = new PeopleCloudAlbumSet(Path.fromString(PeopleCloudsSource.getBasePath()), mApplication);
        return mCloudSet;
    }
}
