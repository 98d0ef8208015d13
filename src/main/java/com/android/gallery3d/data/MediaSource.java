package com.android.gallery3d.data;

import android.net.Uri;

/** Makes the media objects of the paths under one prefix, such as "/local". */
public abstract class MediaSource {
    private final String mPrefix;

    protected MediaSource(String prefix) {
        mPrefix = prefix;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public abstract MediaObject createMediaObject(Path path);

    /** The path of a content Uri of this source, or null. */
    public Path findPathByUri(Uri uri) {
        return null;
    }

    /** The path of a content Uri with the given MIME type, or null. */
    public Path findPathByUri(Uri uri, String type) {
        return findPathByUri(uri);
    }
}
