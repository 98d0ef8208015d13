package com.android.gallery3d.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Remembers where the user left each video, so that the player can offer to resume there. A position
 * is kept only when the video was left part way: at its start, at its end or with no known duration
 * the bookmark is dropped.
 */
class Bookmarker {
    private static final String BOOKMARKS = "video_bookmarks";

    private final SharedPreferences mPrefs;

    Bookmarker(Context context) {
        mPrefs = context.getSharedPreferences(BOOKMARKS, Context.MODE_PRIVATE);
    }

    void setBookmark(Uri uri, int position, int duration) {
        if (position > 0 && position < duration) {
            mPrefs.edit().putInt(uri.toString(), position).apply();
        } else {
            mPrefs.edit().remove(uri.toString()).apply();
        }
    }

    /** The position in ms, or null when there is none. */
    Integer getBookmark(Uri uri) {
        return mPrefs.contains(uri.toString()) ? mPrefs.getInt(uri.toString(), 0) : null;
    }
}
