package com.motorola.highlightreel.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.ContactsContract;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers of the highlight-reel screens. Only the members that HLRUtils and the face service call
 * are here.
 */
public class Utils {

    /**
     * Returns the folder that reels are saved to on external storage, or null when the storage is
     * not mounted or has less than minSizeMB megabytes free.
     */
    public static String getHLRStoragePath(Context context, int minSizeMB) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File root = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(root.getAbsolutePath());
        if ((stat.getAvailableBytes() >> 20) < minSizeMB) {
            return null;
        }
        return root.getAbsolutePath() + Constants.HIGHLIGHTREEL_FOLDER;
    }

    /** Whether the file lies in the folder that reels are saved to. */
    public static boolean isInHLRFolder(Context context, String path) {
        return path != null && path.startsWith(
                Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.HIGHLIGHTREEL_FOLDER);
    }

    /** Throws when called on the main thread; the caller blocks on the face service. */
    public static void assertNonUIThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("must not be called on the UI thread");
        }
    }

    /** The thumbnail photo of a contact, or null when it has none. */
    public static Bitmap getContactThumbnail(Context context, long contactId) {
        InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
                context.getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        if (in == null) return null;
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing was read from it after the decode
            }
        }
    }
}
