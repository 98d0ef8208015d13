/*
 * Collects gallery usage counters in a private SharedPreferences file and, roughly once a day,
 * sends them as one Bundle through CheckinUtils.galleryDailyStats. Callers use the static
 * updateCheckinCount, which lazily creates the single instance and posts the key and delta to a
 * Handler on a background HandlerThread. On that thread, dispatchMessage adds the delta to the
 * stored counter and then queues a time check. When more than 24 hours have passed since the
 * stored baseline, the total media count and opt-out flag are refreshed, every stat is copied into
 * a Bundle and sent, and the file is cleared with a new baseline. Every preference write is made
 * from that one thread, so the read-add-write of a counter cannot interleave with another update
 * or with the reset.
 */
package com.motorola.checkin;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;

import com.android.gallery3d.util.GalleryUtils;

public class GalleryCheckInSharedPreference {

    /**
     * Message what codes handled by dispatchMessage: one runs the once-a-day time check, the other
     * carries a counter delta in the message's data Bundle.
     */
    private static final int INITIATE_SERVER_CHECKIN = 100;
    private static final int CHECKIN_DATA = 101;

    static final String LOGTAG = "GalleryCheckInSharedPreference";
    /**
     * Preference names of the per-event counters; a caller passes one as prefKey to
     * updateCheckinCount, and prepCheckinBundle reads the counters it reports by these names,
     * defaulting each to 0.
     */
    public static final String PREF_DELETE_IMAGE_COUNT_KEY = "prefDeleteImageKey";
    public static final String PREF_DELETE_VIDEO_COUNT_KEY = "prefDeleteVideoKey";
    public static final String PREF_SHARE_IMAGE_COUNT_KEY = "prefShareImageKey";
    public static final String PREF_SHARE_VIDEO_COUNT_KEY = "prefShareVideoKey";
    public static final String PREF_SHARE_HLR_COUNT_KEY = "prefShareHlrKey";
    public static final String PREF_FILM_MODE_SWITCH_COUNT_KEY = "prefFilmModeSwitchCountKey";
    /**
     * Not bumped by events: overwritten with the image plus video row count just before each
     * check-in.
     */
    public static final String PREF_TOTAL_MEDIA_COUNT_KEY = "prefTotalMediaCountKey";
    /**
     * Holds a long millisecond timestamp, not a counter: the baseline against which the 24-hour
     * window is measured, rewritten on first use and after each check-in.
     */
    public static final String PREF_CURRENT_TIME = "prefTime";
    public static final String PREF_EVENT_VIEW_COUNT_KEY = "prefEventViewCountKey";
    public static final String PREF_LOCATION_VIEW_COUNT_KEY = "prefLocationViewCountKey";
    public static final String PREF_TIME_VIEW_COUNT_KEY = "prefTimeViewCountKey";
    public static final String PREF_CAMERA_ROLL_VIEW_COUNT_KEY = "prefCameraRollViewCountKey";
    public static final String PREF_SHARE_MULTIPLE_COUNT_KEY = "prefShareMultipleCountKey";
    public static final String PREF_DELETE_MULTIPLE_COUNT_KEY = "prefDeleteMultipleCountKey";
    public static final String PREF_FILM_MODE_DELETE_COUNT_KEY = "prefFilmModeDeleteCountKey";
    public static final String PREF_NAV_FROM_GAL_UP_COUNT_KEY = "prefNavFromGalUpCountKey";
    public static final String PREF_NAV_FROM_GAL_BACK_COUNT_KEY = "prefNavFromGalBackCountKey";
    public static final String PREF_ACCESS_FROM_TRAY_COUNT_KEY = "prefAccessFromTrayCountKey";
    public static final String PREF_ACCESS_FROM_CAMERA_COUNT_KEY = "prefAccessFromCameraCountKey";
    public static final String PREF_ALBUM_VIEW_COUNT_KEY = "prefAlbumViewCountKey";

    public static final String PREF_DEL_MENU_COUNT_KEY = "prefDelMenuKey";
    public static final String PREF_ROTATE_RIGHT_MENU_COUNT_KEY = "prefRotateRightMenuKey";
    public static final String PREF_ROTATE_LEFT_MENU_COUNT_KEY = "prefRotateLeftMenuKey";
    public static final String PREF_CROP_MENU_COUNT_KEY = "prefCropMenuKey";
    public static final String PREF_TRIM_MENU_COUNT_KEY = "prefTrimMenuKey";
    public static final String PREF_SHARE_MENU_COUNT_KEY = "prefShareMenuKey";
    public static final String PREF_SETAS_MENU_COUNT_KEY = "prefSetasMenuKey";
    public static final String PREF_SHOWMAP_MENU_COUNT_KEY = "prefShowMapMenuKey";
    public static final String PREF_EDIT_MENU_COUNT_KEY = "prefEditImageKey";
    public static final String PREF_DETAILS_MENU_COUNT_KEY = "prefDetailsKey";

    public static final String PREF_HLR_EXPORT_COUNT_KEY = "prefHlrExportedKey";
    public static final String PREF_HLR_EXPORT_LENGTH_KEY = "prefHlrExportedLengthKey";
    public static final String PREF_HLR_EDIT_DEF_TITLE_COUNT_KEY = "prefHlrEditDefTitle";
    public static final String PREF_HLR_EDIT_DEF_DURATION_COUNT_KEY = "prefHlrEditDefDuration";
    public static final String PREF_HLR_EDIT_DEF_MUSIC_COUNT_KEY = "prefHlrEditDefMusic";
    public static final String PREF_HLR_EDIT_DEF_MEDIA_COUNT_KEY = "prefHlrEditDefMedia";
    public static final String PREF_SLIDESHOW_VIEW_COUNT_KEY = "prefSlideShowViewKey";
    public static final String PREF_HLR_LAUNCH_ACTION_BAR_AUTO_COUNT_KEY = "prefHlrLaunchActionBarAutoKey";
    public static final String PREF_HLR_LAUNCH_ACTION_BAR_AUTO_MEDIA_COUNT_KEY = "prefHlrLaunchActionBarAutoMediaCountKey";
    public static final String PREF_HLR_LAUNCH_ACTION_BAR_MANUAL_COUNT_KEY = "prefHlrLaunchActionBarManualKey";
    public static final String PREF_HLR_LAUNCH_ACTION_BAR_MANUAL_MEDIA_COUNT_KEY = "prefHlrLaunchActionBarManualMediaCountKey";
    public static final String PREF_HLR_EXPORT_RES_HD_KEY = "prefHlrExportResHDKey";
    public static final String PREF_HLR_EXPORT_RES_SD_KEY = "prefHlrExportResSDKey";
    public static final String PREF_HLR_LAUNCH_ACTIONBAR_COUNT_KEY = "prefHlrLaunchActionBarKey";
    /**
     * Stored as 1 when the people tagging preference flag is off and 0 when it is on, refreshed
     * just before each check-in.
     */
    public static final String PREF_PEEOPLE_VIEW_OPT_OUT = "prefPplViewOptOut";
    public static final String PREF_PICKER_BOTH_DELETE_COUNT_KEY = "prefJsBothDeleteCountKey";
    public static final String PREF_PICKER_PICKER_ENTER_COUNT_KEY = "prefJsPickerEnterCountKey";
    public static final String PREF_PICKER_ORIGINAL_DELETE_COUNT_KEY = "prefJsOriginalDeleteCountKey";
    public static final String PREF_PICKER_BEST_DELETE_COUNT_KEY = "prefJsBestDeleteCountKey";
    public static final String PREF_PICKER_UNPACKED_COUNT_KEY = "prefJsUnpackedCountKey";
    public static final String PREF_PICKER_GO_BACK_COUNT_KEY = "prefJsGoBackCountKey";


    /**
     * Keys inside the message Bundle built by updateCheckinCount and unpacked by doUpdatePrefs;
     * both sides must use the same names.
     */
    public static final String CHECKIN_PREF_KEY = "preference_key";
    public static final String CHECKIN_DATA_COUNT = "checkin_count";

    /**
     * File name passed to getSharedPreferences; every counter and the baseline time live in this
     * one file.
     */
    private static final String PREF_GALLERY_CHECK_IN = "GalleryCheckIn";
    private final String THREAD_NAME = "GallerySharedPrefCheckinThread";

    /**
     * Looper of the background thread; the Handler is bound to it, so all message handling runs
     * off the caller's thread.
     */
    private final Looper mCheckinSharedPrefLooper;
    private HandlerThread mMsgHandlerThread;
    /**
     * Static so the static updateCheckinCount can post to it once getInstance has built the
     * instance.
     */
    private static Handler mHandler;

    private static GalleryCheckInSharedPreference sCheckIn;
    SharedPreferences mPrefs;
    Context mContext;
    /**
     * In-memory copy of the baseline time; 0 means it has not been set in this process, so
     * doInitiateServerCheckIn falls back to the stored value.
     */
    long timeInMillis;

    // This is the singleton implementation of the class.
    private GalleryCheckInSharedPreference(Context context) {
        mContext = context;
        // Context.MODE_PRIVATE: only this app can read the file.
        mPrefs = context.getSharedPreferences(PREF_GALLERY_CHECK_IN, Context.MODE_PRIVATE);
        // Background priority keeps the counting work from competing with the UI. The thread must
        // be started before getLooper, which waits until the thread's looper exists.
        mMsgHandlerThread = new HandlerThread(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);
        mMsgHandlerThread.start();
        mCheckinSharedPrefLooper = mMsgHandlerThread.getLooper();

        mHandler = new Handler(mCheckinSharedPrefLooper) {
           @Override
            public void handleMessage(Message msg) {
                // Goes through sCheckIn rather than this: the field is assigned once getInstance
                // returns, and messages are posted only after that, so it is set by the time any
                // message arrives.
                sCheckIn.dispatchMessage(msg);
            }
        };
    }

    /**
     * Synchronized so concurrent first callers create only one instance. With a null context and
     * no instance yet it returns null, and no thread or Handler is created.
     */
    private static synchronized GalleryCheckInSharedPreference getInstance(Context context) {
        if ((sCheckIn == null) && (context != null)) {
            sCheckIn = new GalleryCheckInSharedPreference(context);
        }
        return sCheckIn;
    }

    //initiate deltaCheckin with Server once a day
    private void initiateCheckIn() {
        // Queued behind any pending counter updates, so the time check sees them already added.
        mHandler.sendMessage(mHandler.obtainMessage(INITIATE_SERVER_CHECKIN));
    }

    /**
     * Fire-and-forget: the counter is updated later on the background thread, so a read of the
     * file right after this call may not see the delta yet.
     */
    public static void updateCheckinCount(Context ctxt, String prefKey, int deltaValue) {
        getInstance(ctxt);
        // A zero or negative delta is dropped, so counters can only grow between resets. The
        // instance is null only if no call has yet supplied a context.
        if (sCheckIn != null && deltaValue > 0) {
            // obtain(mHandler) sets the message target, and sendMessage on the same Handler queues
            // it for dispatchMessage.
            Message checkinMessage = Message.obtain(mHandler);
            checkinMessage.what = CHECKIN_DATA;
            Bundle checkinData = new Bundle();
            checkinData.putString(CHECKIN_PREF_KEY, prefKey);
            checkinData.putInt(CHECKIN_DATA_COUNT, deltaValue);
            checkinMessage.setData(checkinData);
            mHandler.sendMessage(checkinMessage);
        }
    }

    /**
     * Adds the delta to the stored value, treating a missing key as 0; for example, stored 3 and
     * delta 2 give 5. apply updates the in-memory map at once, so the next message on this thread
     * already reads 5 even before the disk write finishes.
     */
    private void doUpdatePrefs(Bundle checkinData) {
        String prefKey = checkinData.getString(CHECKIN_PREF_KEY);
        int deltaValue = checkinData.getInt(CHECKIN_DATA_COUNT, 0);
        int value = mPrefs.getInt(prefKey, 0);
        mPrefs.edit().putInt(prefKey, value + deltaValue).apply();
        // Every counter update triggers a time check, so the daily send happens on the first event
        // after the 24-hour window, not on a timer.
        initiateCheckIn();
    }

    /**
     * Runs only on the background thread; unknown what codes are ignored.
     */
    private void dispatchMessage(Message msg) {
        Bundle checkinData = msg.getData();
        switch(msg.what) {
            case INITIATE_SERVER_CHECKIN:
                doInitiateServerCheckIn();
                break;

            case CHECKIN_DATA:
                doUpdatePrefs(checkinData);
                break;

            default:
                break;
        }
    }

    /**
     * Prefers the cached baseline and reads the file only while the cache is 0. If both are 0
     * (first use or a cleared file), it records now as the baseline and sends nothing.
     */
    private void doInitiateServerCheckIn() {
        long currentTimeMillis = System.currentTimeMillis();
        long prevTime = 0;
        if(timeInMillis == 0){
            prevTime = mPrefs.getLong(PREF_CURRENT_TIME, 0);
        } else {
            prevTime = timeInMillis;
        }
        long diff;
        if (prevTime != 0) {
            diff = currentTimeMillis - prevTime;
            // Converts milliseconds to hours; for example, a diff of 90,000,000 ms is 25 hours,
            // which passes the check, while exactly 24 hours does not. If the clock has moved
            // back, diff is negative and nothing is sent.
            double diffInHours = diff / (1000.0 * 60 * 60);
            if (diffInHours > 24) {
                // These two run first because prepCheckinBundle reads their results from the same
                // preferences file.
                updateTotalMediaCount(mContext);
                updateOptOutStats(mContext);
                checkInToServer();
            }
        } else {
            mPrefs.edit().putLong(PREF_CURRENT_TIME, currentTimeMillis).apply();
            timeInMillis = currentTimeMillis;
        }
    }

    private void updateOptOutStats(Context context){
        if (context != null){
            mPrefs.edit().putInt(PREF_PEEOPLE_VIEW_OPT_OUT, GalleryUtils.getPreferencesFlag(context, "people_tagging_opt_in") ? 0 : 1).apply();
        }
    }

    /**
     * Counts rows of the external image and video tables and stores their sum. A null cursor
     * counts as 0, while an exception in either query returns early and leaves the previously
     * stored total untouched; each cursor is closed in finally either way.
     */
    private void updateTotalMediaCount(Context ctx) {
        if (ctx != null) {
            ContentResolver cr = ctx.getContentResolver();
            Cursor imageCursor = null;
            Cursor videoCursor = null;
            int imageCount = 0;
            int videoCount = 0;
            try {
                imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                        null);
                if (imageCursor != null) {
                    imageCount = imageCursor.getCount();
                }
            } catch (Exception e) {
                return;
            } finally {
                if (imageCursor != null) {
                    imageCursor.close();
                }
            }
            try {
                videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                if (videoCursor != null) {
                    videoCount = videoCursor.getCount();
                }
            } catch (Exception e) {
                return;
            } finally {
                if (videoCursor != null) {
                    videoCursor.close();
                }
            }
            mPrefs.edit().putInt(PREF_TOTAL_MEDIA_COUNT_KEY, (imageCount + videoCount)).apply();
        }
    }

    /**
     * Sends and then resets in that order, so the counters are read before being cleared; an
     * exception from the send would skip the reset and leave the counters and baseline as they
     * were.
     */
    private void checkInToServer() {
        Bundle galleryStats = prepCheckinBundle();
        CheckinUtils.galleryDailyStats(mContext.getApplicationContext(), galleryStats);
        sCheckIn.resetPrefValues();
    }

    /**
     * Reads each stored counter (missing ones as 0) and places it under a short key in the
     * outgoing Bundle. The short keys are what the receiving side sees, so renaming one changes
     * the reported data.
     */
    private Bundle prepCheckinBundle() {
        int deleteImageCount = mPrefs.getInt(PREF_DELETE_IMAGE_COUNT_KEY, 0);
        int deleteVideoCount = mPrefs.getInt(PREF_DELETE_VIDEO_COUNT_KEY, 0);
        int shareImageCount = mPrefs.getInt(PREF_SHARE_IMAGE_COUNT_KEY, 0);
        int shareVideoCount = mPrefs.getInt(PREF_SHARE_VIDEO_COUNT_KEY, 0);
        int shareHlrCount = mPrefs.getInt(PREF_SHARE_HLR_COUNT_KEY, 0);
        int totalMediaCount = mPrefs.getInt(PREF_TOTAL_MEDIA_COUNT_KEY, 0);
        int filmModeSwitchCount = mPrefs.getInt(PREF_FILM_MODE_SWITCH_COUNT_KEY, 0);
        int navFromGalleryUpCount = mPrefs.getInt(PREF_NAV_FROM_GAL_UP_COUNT_KEY, 0);
        int navFromGalleryBackCount = mPrefs.getInt(PREF_NAV_FROM_GAL_BACK_COUNT_KEY, 0);
        int accessFromTrayCount = mPrefs.getInt(PREF_ACCESS_FROM_TRAY_COUNT_KEY, 0);
        int accessFromCameraCount = mPrefs.getInt(PREF_ACCESS_FROM_CAMERA_COUNT_KEY, 0);
        int albumViewCount = mPrefs.getInt(PREF_ALBUM_VIEW_COUNT_KEY, 0);
        int locationViewCount = mPrefs.getInt(PREF_LOCATION_VIEW_COUNT_KEY, 0);
        int cameraViewCount = mPrefs.getInt(PREF_TIME_VIEW_COUNT_KEY, 0);
        int cameraRollViewCount = mPrefs.getInt(PREF_CAMERA_ROLL_VIEW_COUNT_KEY, 0);
        int shareMultipleCount = mPrefs.getInt(PREF_SHARE_MULTIPLE_COUNT_KEY, 0);
        int deleteMultipleCount = mPrefs.getInt(PREF_DELETE_MULTIPLE_COUNT_KEY, 0);
        int filmModeDeleteCount = mPrefs.getInt(PREF_FILM_MODE_DELETE_COUNT_KEY, 0);
        int deleteMenuCount = mPrefs.getInt(PREF_DEL_MENU_COUNT_KEY, 0);
        int rotateCCWMenuCount = mPrefs.getInt(PREF_ROTATE_LEFT_MENU_COUNT_KEY, 0);
        int rotateCWMenuCount = mPrefs.getInt(PREF_ROTATE_RIGHT_MENU_COUNT_KEY, 0);
        int cropMenuCount = mPrefs.getInt(PREF_CROP_MENU_COUNT_KEY, 0);
        int trimMenuCount = mPrefs.getInt(PREF_TRIM_MENU_COUNT_KEY, 0);
        int shareMenuCount = mPrefs.getInt(PREF_SHARE_MENU_COUNT_KEY, 0);
        int setasMenuCount = mPrefs.getInt(PREF_SETAS_MENU_COUNT_KEY, 0);
        int showMapMenuCount = mPrefs.getInt(PREF_SHOWMAP_MENU_COUNT_KEY, 0);
        int editMenuCount = mPrefs.getInt(PREF_EDIT_MENU_COUNT_KEY, 0);
        int detailsMenuCount = mPrefs.getInt(PREF_DETAILS_MENU_COUNT_KEY, 0);
        int exportHlrCount = mPrefs.getInt(PREF_HLR_EXPORT_COUNT_KEY, 0);
        int exportHlrDuration = mPrefs.getInt(PREF_HLR_EXPORT_LENGTH_KEY, 0);
        int editDefTitleCount = mPrefs.getInt(PREF_HLR_EDIT_DEF_TITLE_COUNT_KEY, 0);
        int editDefDurationCount = mPrefs.getInt(PREF_HLR_EDIT_DEF_DURATION_COUNT_KEY, 0);
        int editDefMusicCount = mPrefs.getInt(PREF_HLR_EDIT_DEF_MUSIC_COUNT_KEY, 0);
        int editDefMediaCount = mPrefs.getInt(PREF_HLR_EDIT_DEF_MEDIA_COUNT_KEY, 0);
        int slideShowCount = mPrefs.getInt(PREF_SLIDESHOW_VIEW_COUNT_KEY, 0);
        int jsPickerEnterCount = mPrefs.getInt(PREF_PICKER_PICKER_ENTER_COUNT_KEY,0);
        int jsOriginalDeleteCount = mPrefs.getInt(PREF_PICKER_ORIGINAL_DELETE_COUNT_KEY,0);
        int jsBestDeleteCount = mPrefs.getInt(PREF_PICKER_BEST_DELETE_COUNT_KEY,0);
        int jsBothDeleteCount = mPrefs.getInt(PREF_PICKER_BOTH_DELETE_COUNT_KEY,0);
        int jsUnpackedCount = mPrefs.getInt(PREF_PICKER_UNPACKED_COUNT_KEY,0);
        int jsGoBackCount = mPrefs.getInt(PREF_PICKER_GO_BACK_COUNT_KEY,0);
        int pplViewOptOutCnt = mPrefs.getInt(PREF_PEEOPLE_VIEW_OPT_OUT, 0);

        Bundle stats = new Bundle();
        stats.putInt("dic", deleteImageCount);
        stats.putInt("dvc", deleteVideoCount);
        stats.putInt("sic", shareImageCount);
        stats.putInt("svc", shareVideoCount);
        stats.putInt("shc", shareHlrCount);
        stats.putInt("mc", totalMediaCount);
        stats.putInt("fmc", filmModeSwitchCount);
        stats.putInt("smc", shareMultipleCount);
        stats.putInt("dmc", deleteMultipleCount);
        stats.putInt("fdc", filmModeDeleteCount);
        stats.putInt("ngu", navFromGalleryUpCount);
        stats.putInt("ngb", navFromGalleryBackCount);
        stats.putInt("agt", accessFromTrayCount);
        stats.putInt("agc", accessFromCameraCount);
        stats.putInt("vca", albumViewCount);
        stats.putInt("vcl", locationViewCount);
        stats.putInt("vct", cameraViewCount);
        stats.putInt("vcc", cameraRollViewCount);
        stats.putInt("dm", deleteMenuCount);
        stats.putInt("rlc", rotateCCWMenuCount);
        stats.putInt("rrc", rotateCWMenuCount);
        stats.putInt("cmc", cropMenuCount);
        stats.putInt("tmc", trimMenuCount);
        stats.putInt("shmc", shareMenuCount);
        stats.putInt("stmc", setasMenuCount);
        stats.putInt("smmc", showMapMenuCount);
        stats.putInt("emc", editMenuCount);
        stats.putInt("dtmc", detailsMenuCount);
        stats.putInt("hxc", exportHlrCount);
        stats.putInt("hxl", exportHlrDuration);
        stats.putInt("edt", editDefTitleCount);
        stats.putInt("edd",
                editDefDurationCount);
        stats.putInt("edm", editDefMusicCount);
        stats.putInt("edme", editDefMediaCount);
        stats.putInt("sc", slideShowCount);
        stats.putInt("pec", jsPickerEnterCount);
        stats.putInt("pod", jsOriginalDeleteCount);
        stats.putInt("pbd", jsBestDeleteCount);
        stats.putInt("pad", jsBothDeleteCount);
        stats.putInt("puc", jsUnpackedCount);
        stats.putInt("pgc", jsGoBackCount);
        stats.putInt("poo", pplViewOptOutCnt);

        // Stats whose stored preference key equals the check-in key
        checkInValuePrepare(stats, "hvd");
        checkInValuePrepare(stats, "hvh");
        checkInValuePrepare(stats, "hve");
        checkInValuePrepare(stats, "hvm");
        checkInValuePrepare(stats, "eh");
        checkInValuePrepare(stats, "an");
        checkInValuePrepare(stats, "htn");
        checkInValuePrepare(stats, "hom");
        checkInValuePrepare(stats, "hmc");
        checkInValuePrepare(stats, "hd");
        checkInValuePrepare(stats, "ee");
        checkInValuePrepare(stats, "din");
        checkInValuePrepare(stats, "den");
        checkInValuePrepare(stats, "psc");
        checkInValuePrepare(stats, "pac");
        checkInValuePrepare(stats, "plc");
        checkInValuePrepare(stats, "pfa");
        checkInValuePrepare(stats, "pfg");
        checkInValuePrepare(stats, "pfd");
        checkInValuePrepare(stats, "pfr");

        return stats;
    }

    /**
     * Copies the int stored under the given name into the Bundle under that same name, or 0 when
     * the name was never written.
     */
    private void checkInValuePrepare(Bundle stats, String CHECKIN_STATS) {
        int value = mPrefs.getInt(CHECKIN_STATS, 0);
        stats.putInt(CHECKIN_STATS, value);
    }

    /**
     * Editor.clear is applied before the other edits in the same commit regardless of call order,
     * so the new baseline survives while every counter, the media total and the opt-out flag are
     * wiped. Updating the cache too starts the next 24-hour window from now.
     */
    private void resetPrefValues() {
        long currTime = System.currentTimeMillis();
        mPrefs.edit().clear().putLong(PREF_CURRENT_TIME, currTime).apply();
        timeInMillis = currTime;
    }
}
