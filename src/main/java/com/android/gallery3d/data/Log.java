package com.android.gallery3d.data;

/** The log of the data classes: android.util.Log's calls that they use. */
public class Log {
    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }
}
