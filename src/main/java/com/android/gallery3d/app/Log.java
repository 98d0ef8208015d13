/*
 * Thin pass-throughs to android.util.Log: each level forwards the tag and message unchanged and
 * returns that call's result.
 */
package com.android.gallery3d.app;

/** The gallery's log: android.util.Log under the gallery's own name. */
public class Log {
    public static int v(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int w(String tag, String msg) {
        return android.util.Log.w(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }
}
