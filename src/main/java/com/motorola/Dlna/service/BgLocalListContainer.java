/*
 * Holds a list of media object nodes for background DLNA playback, filled by subclasses through
 * the abstract fetch and create hooks, plus an insertion-ordered map of objects to render.
 * Adapter-style accessors give counts, items and positions over the list, and scans find playable,
 * audio or image entries. It derives the local virtual-directory URL by starting the AV control
 * point service, reading the server address and port, then stopping the service, and it caches the
 * URL once both values were read. It also queries the gallery content provider for rows matching a
 * comma-separated id list, binding each id as a separate selection argument. The content resolver
 * is static and every constructor overwrites it, so all instances share whichever resolver was set
 * last.
 */
package com.motorola.Dlna.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.motorola.Dlna.Dmc.DlnaDrmCheck;
import com.motorola.Dlna.Dmc.ObjectFromBrowser;
import com.motorola.Dlna.Dmc.ObjectNode;
import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaManager;
import com.motorola.android.dlna.avcontrolpoint.DlnaAVControlPointService;
import com.motorola.android.dlna.virtualdir.DlnaVdInterface;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public abstract class BgLocalListContainer {

    private static final String TAG = "LocalContentAdapter";

    public static final String MEDIA_ID = "_id";
    public static final String PROVIDER_MEDIA_ID = "provider_media_id";
    public static final String PROVIDER_ALBUM_ID = "provider_album_id";
    public static final String PROVIDER = "provider";
    public static final String PROVIDER_USER_ID = "provider_user_id";
    public static final String TABLE_NAME = "media";
    public static final String MIME_TYPE = "mime_type";
    public static final String CREATED_TIME = "created_time";
    public static final String MODIFIED_TIME = "modified_time";
    public static final String DESCRIPTION = "description";
    public static final String TITLE = "title";
    public static final String CAPTION = "caption";
    public static final String PROVIDER_MEDIA_SMALL_URL = "provider_media_small_url";
    public static final String PROVIDER_MEDIA_LARGE_URL = "provider_media_large_url";
    public static final String ACCESSED_TIME = "accessed_time";
    public static final String LOCAL_MEDIA_ID = "local_media_id";

    protected static final int HANDLE_COMPLETED_QUERY_ANIMATION = 2;
    protected static final String UNKNOWN = "Unknown";

    protected static ContentResolver mContentResolver;

    protected ObjectNode containerObjNode = null;
    /**
     * Positions in this list are the indexes used by getItem, get, getItemId and getPosition.
     */
    protected ArrayList<ObjectNode> gObjectsList = new ArrayList<ObjectNode>();
    /**
     * LinkedHashMap keeps insertion order, so getObjectsAdded returns the values in the order they
     * were put, while getObjectFromId looks them up by integer key.
     */
    protected Map<Integer, ObjectFromBrowser> gObjListToRender =
            new LinkedHashMap<Integer, ObjectFromBrowser>();

    protected static final String STORAGE_MEDIUM_PHONE = "phone";

    protected DlnaAVControlPointService mAvcpSdk = null;
    protected DlnaVdInterface mVdInterface = null;
    /**
     * Set to true only when both the address and the port were read; while false, each
     * buildIpPortURL call repeats the lookup.
     */
    protected boolean mBuildUrlDone = false;
    protected String mIpPortUrl = null;
    protected DlnaBgDmcPlayer gPtx;
    protected boolean isOnlineContent = false;
    protected boolean isPlay_on = false;
    protected String beingPlayedObjectID = null;
    protected ContentValues cv = new ContentValues();

    /**
     * Static, so one started flag is shared by every instance; it is set after a successful start
     * and cleared by buildIpPortURL or by the shutdown message in mHandler.
     */
    private static boolean mAvcpstarted = false;
    private String mNetworkInterface = "wlan0";
    public static boolean view_content_flag = false;
    public static boolean view_music_flag = false;
    public static boolean view_video_flag = false;
    protected static final int MAX_SELECTION_NUM = 8;
    /**
     * Public and static, so changing it alters the path of every URL built afterwards, though not
     * a URL already cached.
     */
    public static String mVdPath = "VD";

    protected boolean mDrmCheckAvail = false;
    protected DlnaDrmCheck mDrm = null;

    // Share from gallery
    public static final String AUTHORITY = "com.motorola.blur.gallery";
    public static final Uri _CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri CONTENT_URI = Uri.withAppendedPath(_CONTENT_URI, TABLE_NAME);

    /**
     * Cursor column indexes follow this order: PROVIDER_MEDIA_ID is column 0 and MEDIA_ID is
     * column 14, the last of 15.
     */
    public static final String[] ONLINE_MEDIA_PROJECTION = new String[] {
            PROVIDER_MEDIA_ID,
            PROVIDER,
            PROVIDER_USER_ID,
            PROVIDER_ALBUM_ID,
            MIME_TYPE,
            CREATED_TIME, MODIFIED_TIME,
            PROVIDER_MEDIA_LARGE_URL,
            PROVIDER_MEDIA_SMALL_URL,
            DESCRIPTION, TITLE, CAPTION,
            ACCESSED_TIME,
            LOCAL_MEDIA_ID,
            MEDIA_ID
    };

    protected Intent mIntent;

    /**
     * Only message 2 is recognised, and it is just logged; other messages are ignored.
     */
    protected Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                switch (msg.what) {
                case (HANDLE_COMPLETED_QUERY_ANIMATION):
                    Log.w(TAG, "IN HANDLE_COMPLETED_QUERY_ANIMATION ");
                    Log.w(TAG, "handle complete query by stop progress!");
                    break;
                default:
                    break;
                }
        }
    };

    /**
     * Passed to mAvcpSdk.start, so native notifications arrive here; message 10 stops the service
     * if it was started and clears the flag even when stopping throws.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "Received a message, id = " + msg.what);
            switch (msg.what) {
                // native shutdown notification
                case 10:
                    Log.i(TAG, "xxxxx Native begins to shutdown.");
                    if (null != mAvcpSdk && mAvcpstarted) {
                        try {
                            Log.d(TAG, "***try to stop Avcp service ");
                            mAvcpSdk.stop();
                        } catch (DlnaException e) {
                            Log.e(TAG, "Caught exception when "
                                    + "stop Avcp Service, message = "
                                    + e.getMessage());
                        }
                        mAvcpstarted = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public BgLocalListContainer(DlnaBgDmcPlayer ctx) {
        gPtx = ctx;
        mContentResolver = gPtx.getContentResolver();
    }

    /**
     * The "Play_on_Gallery" extra defaults to false when absent, leaving isPlay_on unchanged.
     */
    public BgLocalListContainer(DlnaBgDmcPlayer actx, Intent intent) {
        mIntent = intent;
        gPtx = actx;
        if (intent.getBooleanExtra("Play_on_Gallery", false) == true) {
            isPlay_on = true;
        }
        mContentResolver = gPtx.getContentResolver();
    }

    /**
     * Unlike the intent constructor, this one never reads the Play_on_Gallery extra, so isPlay_on
     * stays false.
     */
    public BgLocalListContainer(DlnaBgDmcPlayer actx, boolean isOnline, Intent intent) {
        gPtx = actx;
        mContentResolver = gPtx.getContentResolver();
        isOnlineContent = isOnline;
        mIntent = intent;
    }

    protected abstract void fetchContent();

    protected abstract void createMediaObjectNode(String launchSource,
            Cursor cursor, int bckGndMediaType);

    protected abstract void createMediaObjectNodeForUrl(String launchsource, String uState);

    protected abstract void launchMediaUpload(Intent intent, boolean isOperationSuccessful);

    public int getCount() {
        return gObjectsList.size();
    }

    public void setBeingPlayedObjectId(String objectId) {
        beingPlayedObjectID = objectId;
    }

    public Object getItem(int position) {
        return gObjectsList.get(position);
    }

    /**
     * The id is the list position itself, so ids shift when the list changes.
     */
    public long getItemId(int position) {
        return position;

    }

    public String get(int pos) {
        return gObjectsList.get(pos).getObjectTitle();
    }

    /* check the object exist in list before */
    public int getPosition(String objectId) {
        int pos = 0;
        for (ObjectNode obj : gObjectsList) {
            if (obj.getObjectId().equals(objectId)) {
                return pos;
            }
            pos++;
        }

        return -1;
    }

    public void setContainerObjectNode(ObjectNode objNode) {
        containerObjNode = objNode;
    }

    public ObjectNode getContainerObjectNode() {
        return containerObjNode;

    }

    public ArrayList<ObjectNode> getObjectsList() {
        return gObjectsList;

    }

    /**
     * The Vector is a copy, so a later clearObjectsAdded does not empty a vector already returned.
     */
    public Vector<ObjectFromBrowser> getObjectsAdded() {
        Vector<ObjectFromBrowser> items;
        items = new Vector<ObjectFromBrowser>(gObjListToRender.values());
        return items;
    }

    public ObjectFromBrowser getObjectFromId(int obj) {
        // The int is boxed to match the map keys; an unknown id yields null.
        return gObjListToRender.get(new Integer(obj));

    }

    public void clearObjectsAdded() {
        gObjListToRender.clear();
    }

    // Checks whether the list holds any playable item
    public boolean isTherePlayableItem() {
        // Returns at the first playable node; an empty list yields false.
        int count = gObjectsList.size();
        for (int cnt = 0; cnt < count; cnt++) {
            ObjectNode mObj = gObjectsList.get(cnt);
            if (mObj.isPlayablItem())
                return true;
        }
        return false;
    }

    // Checks whether the list holds any playable audio item
    public boolean isTherePlayableAudioItem() {
        // Same early-exit scan as isTherePlayableItem, but tests for playable audio.
        int count = gObjectsList.size();
        for (int cnt = 0; cnt < count; cnt++) {
            ObjectNode mObj = gObjectsList.get(cnt);
            if (mObj.isPlayablAudioItem())
                return true;
        }
        return false;
    }

    /**
     * Stops at the first image node; an empty list yields false.
     */
    public boolean isImageType() {
        int count = gObjectsList.size();
        for (int cnt = 0; cnt < count; cnt++) {
            ObjectNode mObj = gObjectsList.get(cnt);
            // object type 1 marks an image item
            if (mObj.getObjectType() == 1)
                return true;
        }
        return false;
    }

    void showErrorNotice() {
    }

    /**
     * Splits milliseconds into h:mm:ss; for example 3725000 gives 3725 seconds, so sec 5, minute
     * 62, min 2, hour 1, printed as "1:02:05". Zero or negative input gives "0:00:00", while a
     * positive value under 1000 leaves every part zero and returns null.
     */
    protected static String convertDuration(int milisecs) {
        String time_string = null;
        if (milisecs <= 0) {
            time_string = "0:00:00";
        } else {
            int second = (int) Math.floor(milisecs / 1000);
            Integer sec = new Integer(second % 60);
            int minute = (int) Math.floor(second / 60);
            Integer min = new Integer(minute % 60);
            int hour = (int) Math.floor(minute / 60);
            Integer hr = new Integer(hour);
            if ((sec.intValue() > 0) || (min.intValue() > 0)
                    || (hr.intValue() > 0)) {
                time_string = String.format("%d:%02d:%02d", hr, min, sec);
            }
        }
        return time_string;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Reparses an ISO-style year-month-day string and reformats it with the full month name, then
     * the day and year; on a parse failure the error is logged and null is returned.
     */
    public String ConvertDate(String ChgDate) {
        String date = null;
        try {
            // The same formatter object is switched from the input pattern to the output pattern,
            // so the order of the two applyPattern calls matters.
            SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
            sdf.applyPattern("yyyy-MM-dd");
            Date da = sdf.parse(ChgDate);
            sdf.applyPattern("MMMM d, yyyy");
            date = sdf.format(da);
        } catch (ParseException e) {
            Log.e(TAG, "in onCreate ParseException: " + e.getMessage());
        }
        return date;
    }

    // Build IpPort URL
    protected String buildIpPortURL() {
        int portNum = 0;
        String IPString = null;
        if (!mBuildUrlDone) {
            // The service object is kept across calls, so a retry reuses it instead of creating
            // another.
            if (null == mAvcpSdk) {
                mAvcpSdk = (DlnaAVControlPointService) DlnaManager
                        .createService("AVControlPoint");
            }

            if (null == mAvcpSdk)
                Log.d(TAG, "create service failed");
            else
                Log.d(TAG, "created AVCP service");

            if (null != mAvcpSdk) {
                try {
                    mAvcpSdk.start(mHandler, mNetworkInterface);
                    Log.d(TAG, "started Avcp service");
                    mAvcpstarted = true;
                    mVdInterface = (DlnaVdInterface) mAvcpSdk.getInterface(
                            "VirtualDirectory");
                } catch (DlnaException e) {
                    Log.e(TAG, "start Avcp service failed");
                    // Clearing the interface makes the address and port lookups below skip,
                    // leaving IPString null and portNum 0.
                    mVdInterface = null;
                }
            }

            Log.i(TAG, "***buildIpPortURL");
            // Lookup failures are only logged; the URL is still assembled from whatever was read,
            // but cached as done only when both the address and the port were read.
            if (null != mVdInterface) {
                try {
                    IPString = mVdInterface.getServerIpAddress();
                } catch (DlnaException e) {
                    Log.e(TAG, "Caught exception in getting IPString, message:"
                            + e.getMessage() + "Error code:"
                            + e.getLocalizedMessage());
                }

                try {
                    portNum = mVdInterface.getServerPort();
                } catch (DlnaException e) {
                    Log.e(TAG, "Caught exception in getting server port, message:"
                            + e.getMessage() + "Error code:"
                            + e.getLocalizedMessage());
                }
            }

            // The service is stopped as soon as the lookups are done, even if they failed.
            if (null != mAvcpSdk && mAvcpstarted) {
                try {
                    mAvcpSdk.stop();
                } catch (DlnaException e) {
                    Log.e(TAG, "start Avcp service failed");
                }
                mAvcpstarted = false;
            }

            // Built even when a lookup failed, so the text may contain null or port 0; with an
            // address read and port 8080 it ends ":8080/VD".
            mIpPortUrl = "http://" + IPString + ":"
                    + portNum + "/" + mVdPath;
            Log.i(TAG, "*** IPPortUrl is " + mIpPortUrl);
            // If either value is missing the flag stays false, so the next call starts the service
            // again and retries.
            mBuildUrlDone = (null != IPString && 0 != portNum);
        }
        return mIpPortUrl;
    }

    @Override
    protected void finalize() {
        // memory track
        Log.w(TAG, "memory track: finalize for LocalConatinerAdapter");
        // Logs for memory tracking, then delegates to Object.finalize and prints anything it
        // throws.
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /*
     * Queries the gallery media rows whose provider media id is in the
     * given comma-separated list.
     */
    public static Cursor getOnlineCursorForMediaId(Context ctx, String ids) {
        Log.d(TAG, "getOnlineCursorForMediaId:: ids=" + ids);
        Cursor cursor = null;
        // A null or empty id string skips the query and returns a null cursor.
        if (ids != null && !"".equals(ids)) {
            String[] tArgs = splitIdList(ids);
            // One placeholder per id, so three ids give "?,?,?" and the count always matches the
            // argument array.
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < tArgs.length; i++) {
                if (i > 0) {
                    placeholders.append(',');
                }
                placeholders.append('?');
            }
            String tWhere = PROVIDER_MEDIA_ID + " IN (" + placeholders + ")";

            // Queries the media table of the gallery authority with the fixed projection and no
            // sort order.
            cursor = ctx.getContentResolver().query(CONTENT_URI, ONLINE_MEDIA_PROJECTION,
                    tWhere, tArgs, null);
        }
        return cursor;
    }

    private static String[] splitIdList(String ids) {
        // The -1 limit keeps trailing empty strings, so "a,,b," yields four parts and each becomes
        // its own argument and placeholder.
        String[] parts = ids.split(",", -1);
        for (int i = 0; i < parts.length; i++) {
            String id = parts[i].trim();
            // A value wrapped in single quotes is unwrapped and doubled quotes are collapsed, so
            // 'it''s' becomes it's; a lone quote is shorter than 2 characters and is kept as is.
            if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'")) {
                id = id.substring(1, id.length() - 1).replace("''", "'");
            }
            parts[i] = id;
        }
        return parts;
    }
}
