/*
 * Holds what every media object shares: the Path it lives at, a data version and optional extra
 * operations. The constructor links the object into its Path, and the static serial hands out
 * versions, so a holder compares a stored version with getDataVersion to see a change. The base
 * answers with no operations, unknown type and empty details, and its changing actions throw until
 * a subclass supplies them.
 */
package com.android.gallery3d.data;

import android.app.Activity;
import android.net.Uri;

/**
 * A media object at a Path: an item (picture, video) or a set (album, album set). Its data
 * version changes whenever its content changes, so a holder can tell a stale copy.
 */
public abstract class MediaObject {
    /**
     * -1 lies below every number nextVersionNumber gives, which starts at 1, so any version from
     * the serial counts as newer than this one.
     */
    public static final long INVALID_DATA_VERSION = -1;

    /**
     * One bit each, OR-ed together in getSupportedOperations; the base returns 0, which means
     * none.
     */
    public static final int SUPPORT_DELETE = 1 << 0;
    public static final int SUPPORT_ROTATE = 1 << 1;
    public static final int SUPPORT_SHARE = 1 << 2;
    public static final int SUPPORT_CROP = 1 << 3;
    public static final int SUPPORT_SHOW_ON_MAP = 1 << 4;
    public static final int SUPPORT_SETAS = 1 << 5;
    public static final int SUPPORT_FULL_IMAGE = 1 << 6;
    public static final int SUPPORT_PLAY = 1 << 7;
    public static final int SUPPORT_CACHE = 1 << 8;
    public static final int SUPPORT_EDIT = 1 << 9;
    public static final int SUPPORT_INFO = 1 << 10;

    public static final int MEDIA_TYPE_UNKNOWN = 1;
    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int MEDIA_TYPE_VIDEO = 4;
    /**
     * IMAGE | VIDEO is 2 | 4, which is 6.
     */
    public static final int MEDIA_TYPE_ALL = MEDIA_TYPE_IMAGE | MEDIA_TYPE_VIDEO;

    public static final String MEDIA_TYPE_IMAGE_STRING = "image";
    public static final String MEDIA_TYPE_VIDEO_STRING = "video";
    public static final String MEDIA_TYPE_ALL_STRING = "all";

    /**
     * Shared by all objects and changed only inside the synchronized nextVersionNumber, so no two
     * calls return the same number.
     */
    private static long sVersionSerial = 0;

    protected final Path mPath;
    protected long mDataVersion;
    protected MediaExtOperations mMediaExtOperations;

    public MediaObject(Path path, long version) {
        // Points the path's weak link at this object, so path.getObject() finds it; a later object
        // built on the same path takes the link over.
        path.setObject(this);
        mPath = path;
        mDataVersion = version;
    }

    public static synchronized long nextVersionNumber() {
        return ++sVersionSerial;
    }

    public static int getTypeFromString(String s) {
        if (MEDIA_TYPE_ALL_STRING.equals(s)) return MEDIA_TYPE_ALL;
        if (MEDIA_TYPE_IMAGE_STRING.equals(s)) return MEDIA_TYPE_IMAGE;
        if (MEDIA_TYPE_VIDEO_STRING.equals(s)) return MEDIA_TYPE_VIDEO;
        // Any other text, null included, ends here, since each equals test is false for it.
        throw new IllegalArgumentException(s);
    }

    public Path getPath() {
        return mPath;
    }

    public long getDataVersion() {
        return mDataVersion;
    }

    public int getSupportedOperations() {
        return 0;
    }

    public int getMediaType() {
        return MEDIA_TYPE_UNKNOWN;
    }

    public void delete() {
        throw new UnsupportedOperationException();
    }

    public void rotate(int degrees) {
        throw new UnsupportedOperationException();
    }

    public Uri getContentUri() {
        throw new UnsupportedOperationException(getClass().getName());
    }

    public Uri getPlayUri() {
        throw new UnsupportedOperationException();
    }

    public MediaDetails getDetails() {
        return new MediaDetails();
    }

    public boolean isDrm() {
        return false;
    }

    /** Operations beyond the common ones (sync, share links, downloads); null when it has none. */
    public MediaExtOperations getMediaExtOperations(Activity activity) {
        return mMediaExtOperations;
    }
}
