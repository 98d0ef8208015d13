package com.android.gallery3d.common;

import android.database.Cursor;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/** Small checks and helpers used all over the gallery. */
public class Utils {
    private static final String TAG = "Utils";

    /** Throws AssertionError when cond is false. */
    public static void assertTrue(boolean cond) {
        if (!cond) throw new AssertionError();
    }

    public static int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }


    /** The string, or "" for null. */
    public static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }

    /** Waits on the object's monitor (which the caller holds) until notified; ignores interrupts. */
    public static void waitWithoutInterrupt(Object object) {
        try {
            object.wait();
        } catch (InterruptedException e) {
            Log.w(TAG, "unexpected interrupt: " + object);
        }
    }

    public static void closeSilently(Cursor cursor) {
        if (cursor != null) cursor.close();
    }

    public static void closeSilently(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException e) {
            Log.w(TAG, "close failed", e);
        }
    }
}
