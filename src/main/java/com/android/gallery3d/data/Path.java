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

    /**
     * Splits at the slashes outside braces: "/combo/{/a/1,/b/2}" gives {"combo", "{/a/1,/b/2}"}.
     */
    private static String[] splitString(String s) {
        ArrayList<String> segments = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            char c = i < s.length() ? s.charAt(i) : '/';
            if (c == '{') depth++;
            if (c == '}') depth--;
            if (c == '/' && depth == 0) {
                if (i > start) segments.add(s.substring(start, i));
                start = i + 1;
            }
        }
        return segments.toArray(new String[segments.size()]);
    }

    /** The paths inside a segment "{/a/1,/b/2}", split at the commas outside inner braces. */
    public static String[] splitSequence(String s) {
        ArrayList<String> items = new ArrayList<String>();
        int depth = 0;
        int start = 1;
        for (int i = 1; i < s.length() - 1; i++) {
            char c = s.charAt(i);
            if (c == '{') depth++;
            if (c == '}') depth--;
            if (c == ',' && depth == 0) {
                items.add(s.substring(start, i));
                start = i + 1;
            }
        }
        if (s.length() > 2) items.add(s.substring(start, s.length() - 1));
        return items.toArray(new String[items.size()]);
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
