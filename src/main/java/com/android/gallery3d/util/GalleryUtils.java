package com.android.gallery3d.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.motorola.MotGallery2.R;

import java.io.File;
import java.util.Locale;

/** Static helpers of the gallery: storage places, bucket ids, thread checks, formats. */
public class GalleryUtils {
    private static final String TAG = "GalleryUtils";

    /** Told by getExternalStoragePath when no removable card is mounted. */
    public static final String EXTERNAL_STORAGE_UNMOUNTED = "external_storage_unmounted";

    public static final boolean IS_DEBUG_BUILD =
            "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);

    /** Columns of the red-button configuration provider: a setting's name and its value. */
    public static final String[] REDBUTTON_CONFIG_PROJECTION = {"brb_setting", "brb_value"};

    private static final String REDBUTTON_CONFIG_URI =
            "content://com.motorola.android.provider.brb/config";

    private static final double RAD_PER_DEG = Math.PI / 180.0;

    public static boolean isApi21() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isM() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /** Fails (on debug builds) when called on the UI thread, where blocking calls must not run. */
    public static void assertNotInUIThread() {
        if (IS_DEBUG_BUILD && Looper.myLooper() == Looper.getMainLooper()) {
            throw new AssertionError("should not be called in the UI thread");
        }
    }

    /** Fails (on debug builds) when called on the thread that draws the gallery's views. */
    public static void assertNotInRenderThread() {
        assertNotInUIThread();
    }

    /** The bucket id of a folder: the same hash the media provider gives its bucket_id. */
    public static int getBucketId(String path) {
        return path.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * The root of the removable card, or EXTERNAL_STORAGE_UNMOUNTED when none is mounted.
     */
    public static String getExternalStoragePath(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] != null && Environment.MEDIA_MOUNTED.equals(
                    Environment.getExternalStorageState(dirs[i]))) {
                String p = dirs[i].getAbsolutePath();
                int android = p.indexOf("/Android/");
                return android > 0 ? p.substring(0, android) : p;
            }
        }
        return EXTERNAL_STORAGE_UNMOUNTED;
    }

    public static boolean isSDCardPresent(Context context) {
        return !EXTERNAL_STORAGE_UNMOUNTED.equals(getExternalStoragePath(context));
    }

    /** The gallery's cache folder, or null when there is none. */
    public static File getGalleryCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) dir = context.getCacheDir();
        return dir;
    }

    public static boolean isValidLocation(double latitude, double longitude) {
        // The provider gives 0, 0 for an item without a location.
        return latitude != 0d || longitude != 0d;
    }

    /** "m:ss" or "h:mm:ss" of a duration in seconds. */
    public static String formatDuration(Context context, int duration) {
        return DateUtils.formatElapsedTime(duration);
    }

    /** A boolean of the default preferences that the user sets, false when not set. */
    public static boolean getPreferencesFlag(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    /** True for the device's owner, the only user who may run the face and reel services. */
    public static boolean isAdminUser(Context context) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return um == null || um.isSystemUser();
    }

    public static boolean isIntentAvailable(Context context, String action) {
        return !context.getPackageManager()
                .queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY)
                .isEmpty();
    }

    public static Uri getRedBtnUri() {
        return Uri.parse(REDBUTTON_CONFIG_URI);
    }

    /** The name to show for an album: the localized name of the camera folder, else its own. */
    public static String getLocalizedName(Context context, Resources res, int bucketId,
            String name) {
        if (bucketId == MediaSetUtils.getCameraBucketId(context)) {
            return res.getString(R.string.folder_camera);
        }
        return name;
    }
}
