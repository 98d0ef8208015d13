package com.android.gallery3d.data;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A media object's address, such as /local/image/item/42. Each distinct path exists once, so paths
 * compare by identity, and each keeps a weak link to the object DataManager made for it.
 */
public class Path {
    private static final Path sRoot = new Path(null, "ROOT");

    private final Path mParent;
    private final String mSegment;
    private HashMap<String, Path> mChildren;
    private WeakReference<MediaObject> mObject;

    private Path(Path parent, String segment) {
        mParent = parent;
        mSegment = segment;
    }

    public Path getChild(String segment) {
        synchronized (Path.class) {
            if (mChildren == null) {
                mChildren = new HashMap<String, Path>();
            }
            Path p = mChildren.get(segment);
            if (p == null) {
                p = new Path(this, segment);
                mChildren.put(segment, p);
            }
            return p;
        }
    }

    public Path getChild(int segment) {
        return getChild(String.valueOf(segment));
    }

    public Path getChild(long segment) {
        return getChild(String.valueOf(segment));
    }

    public Path getParent() {
        synchronized (Path.class) {
            return mParent;
        }
    }

    void setObject(MediaObject object) {
        synchronized (Path.class) {
            mObject = new WeakReference<MediaObject>(object);
        }
    }

    public MediaObject getObject() {
        synchronized (Path.class) {
            return mObject == null ? null : mObject.get();
        }
    }

    public static Path fromString(String s) {
        Path p = sRoot;
        for (String segment : splitString(s)) {
            p = p.getChild(segment);
        }
        return p;
    }

    /** "/a/b/c" gives {"a", "b", "c"}. */
    public String[] split() {
        ArrayList<String> segments = new ArrayList<String>();
        for (Path p = this; p != sRoot; p = p.mParent) {
            segments.add(0, p.mSegment);
        }
        return segments.toArray(new String[segments.size()]);
    }

    private static String[] splitString(String s) {
        ArrayList<String> segments = new ArrayList<String>();
        for (String segment : s.split("/")) {
            if (!segment.isEmpty()) segments.add(segment);
        }
        return segments.toArray(new String[segments.size()]);
    }

    /** The first segment: the prefix of the source that makes this path's object. */
    public String getPrefix() {
        if (this == sRoot) return "";
        Path p = this;
        while (p.mParent != sRoot) p = p.mParent;
        return p.mSegment;
    }

    /** The last segment, for example the id of an item. */
    public String getSuffix() {
        return this == sRoot ? "" : mSegment;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String segment : split()) {
            sb.append('/').append(segment);
        }
        return sb.toString();
    }
}
