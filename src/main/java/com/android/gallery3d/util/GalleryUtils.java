package com.android.gallery3d.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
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

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.Path;
import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.utils.Constants;
import com.sydatra.frserviceinterface.FRHighlightReelMediaList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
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

    /** The drawer's "albums" page: the device's albums, the secure ones and the cloud's. */
    public static final Path ALBUM_SET_PATH =
            Path.fromString("/combo/{/local/all,/drm/all,/vmm/all}");

    /** All buckets, for getFilteredBucketPath. */
    public static final int ALL_BUCKETS = Integer.MAX_VALUE;

    private static final String ACTION_PRIVACY_POLICY =
            "com.motorola.intent.action.MOTOROLA_FULL_PRIVACY_POLICY";

    /** The pictures and videos of the camera's folders (on the device and on the card). */
    public static String getCameraRollPath(GalleryContext context) {
        Context c = context.getAndroidContext();
        return "/combo/item/{/local/all/" + MediaSetUtils.getCameraBucketId(c)
                + ",/local/all/" + MediaSetUtils.getExternalCameraBucketId(c) + "}";
    }

    /** The pictures (or videos) of one bucket, or of all for ALL_BUCKETS. */
    public static String getFilteredBucketPath(GalleryContext context, int bucketId,
            boolean isImage) {
        return "/local/" + (isImage ? "image" : "video") + "/" + bucketId;
    }

    /** The highlight reels folder's videos. */
    public static String getHLRPath(GalleryContext context) {
        return "/local/video/" + getBucketId(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + Constants.HIGHLIGHTREEL_FOLDER.replaceAll("/$", ""));
    }

    /** The prefix of the paths of the people albums. */
    public static String getPeoplePath(GalleryContext context) {
        return "/people";
    }

    /** "3 photos, 1 video", or just the kind there is. */
    public static String getMediaCountString(GalleryContext context, int imageCount,
            int videoCount, int totalCount) {
        Resources res = context.getResources();
        String photos = res.getQuantityString(R.plurals.number_of_photos, imageCount, imageCount);
        String videos = res.getQuantityString(R.plurals.number_of_videos, videoCount, videoCount);
        if (videoCount == 0) return photos;
        if (imageCount == 0) return videos;
        return res.getString(R.string.photos_and_videos, photos, videos);
    }

    public static void launchHLRTutorial(Context context) {
        context.startActivity(new Intent().setClassName(context,
                "com.android.gallery3d.app.HLRTutorialActivity"));
    }

    /** Starts the reel editor on the groups of media files, under the given title. */
    public static void launchHlrActivity(Context context, List<List<String>> media,
            String title) {
        ArrayList<FRHighlightReelMediaList> sources = new ArrayList<FRHighlightReelMediaList>();
        for (List<String> group : media) {
            sources.add(new FRHighlightReelMediaList(
                    FRHighlightReelMediaList.HIGHLIGHTREEL_ALBUM_TYPE_ALBUM,
                    group.toArray(new String[group.size()])));
        }
        Intent intent = new Intent().setClassName(context,
                "com.motorola.highlightreel.HighlightReelActivity");
        intent.putParcelableArrayListExtra(Constants.HLR_EXTRA_PATH, sources);
        intent.putExtra(Constants.HLR_EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    /** Opens the privacy policy; a note when no app shows it. */
    public static void launchPrivacyPolicy(Activity activity) {
        try {
            activity.startActivity(new Intent(ACTION_PRIVACY_POLICY));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app shows the privacy policy");
        }
    }

    /** Shows the licences of the open-source parts. */
    public static void showOpenSurceLicenseInfo(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.open_source_licenses)
                .setMessage(R.string.open_source_licenses_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
