package com.motorola.highlightreel.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.managers.HighlightReelAssetsManager;
import com.sydatra.frserviceinterface.FRMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the highlight-reel screens, services and the face service.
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

    private static final String PREFS = "HighlightReelSettings";

    public static long loadSettingsValue(Context context, String key, long defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static void saveSettingsValue(Context context, String key, long value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    /** The removable card's root (the platform's SECONDARY_STORAGE), or null without one. */
    public static String getSecondExternalStoragePath() {
        String path = System.getenv("SECONDARY_STORAGE");
        return path == null || path.isEmpty() ? null : path.split(":")[0];
    }

    public static String loadSettingsStringValue(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void saveSettingsStringValue(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatMilliseconds(long ms) {
        long s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /** Bytes as "1.5 MB"; si counts in thousands, else in 1024s ("1.5 MiB"). */
    public static String humanReadableByteCount(Context context, long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static float convertPixelsToDp(int px, Activity activity) {
        return px / activity.getResources().getDisplayMetrics().density;
    }

    public static void adjustProgressBarColor(ProgressBar bar) {
        ColorStateList tint = ColorStateList.valueOf(bar.getContext().getColor(R.color.primary_teal_color));
        bar.setProgressTintList(tint);
        bar.setIndeterminateTintList(tint);
    }

    public static void adjustSeekBarColor(SeekBar bar) {
        adjustProgressBarColor(bar);
        bar.setThumbTintList(ColorStateList.valueOf(bar.getContext().getColor(R.color.primary_teal_color)));
    }

    public static Bitmap createThumbnail(Context context, String path) {
        return createThumbnail(context, path, 512, 512);
    }

    /** A picture or a video's first frame, at least width x height where the source allows. */
    public static Bitmap createThumbnail(Context context, String path, int width, int height) {
        if (path == null) return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (o.outWidth / (o.inSampleSize * 2) >= width && o.outHeight / (o.inSampleSize * 2) >= height) {
            o.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, o);
    }

    /**
     * A new file in the reels folder named after the title ("Title.mp4", then "Title (2).mp4"), or
     * null when the storage lacks maxSizeMB megabytes.
     */
    public static String createHighlightReelOutputPath(Context context, String title, int maxSizeMB) {
        String folder = getHLRStoragePath(context, maxSizeMB);
        if (folder == null) return null;
        new File(folder).mkdirs();
        String name = (title == null || title.trim().isEmpty() ? "Highlight Reel" : title.trim())
                .replaceAll("[/\\\\:*?\"<>|]", "_");
        File file = new File(folder, name + ".mp4");
        for (int i = 2; file.exists(); i++) {
            file = new File(folder, name + " (" + i + ").mp4");
        }
        return file.getAbsolutePath();
    }

    /** Gives the saved reel its title and time taken (createTime in seconds) in the media provider. */
    public static void updateMediaTitle(Context context, String path, String title, long createTime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, title);
        if (createTime > 0) {
            values.put(MediaStore.Video.Media.DATE_TAKEN, createTime * 1000);
        }
        context.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Video.Media.DATA + "=?", new String[] { path });
    }

    public static Uri getVideoContentUri(Context context, String path) {
        Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media._ID }, MediaStore.Video.Media.DATA + "=?",
                new String[] { path }, null);
        try {
            return c != null && c.moveToFirst()
                    ? ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, c.getLong(0)) : null;
        } finally {
            if (c != null) c.close();
        }
    }

    public static int getMediaTypeCount(List<FRMedia> list, short type) {
        int count = 0;
        if (list != null) {
            for (FRMedia media : list) {
                if (media.getType() == type) count++;
            }
        }
        return count;
    }

    /** The file's MD5 as 32 lower-case hex digits, or null when it can't be read. */
    public static String calculateMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Unpacks the music assets and returns the one named Default..., else the first, else "". */
    public static String getDefaultSong(Context context) {
        List<String> songs = HighlightReelAssetsManager.prepareMusicAssets(context);
        for (String song : songs) {
            if (new File(song).getName().startsWith("Default")) return song;
        }
        return songs.isEmpty() ? "" : songs.get(0);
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
