/*
 * Holds process-wide DLNA state as static members: shared key, action, column and status
 * constants, registries for service and player objects, a 40-thread background pool,
 * reference-counted Wi-Fi, multicast and partial wake locks, an ongoing session notification, a
 * notification ringtone, and reflective checkin logging. Setup runs from onCreate or from
 * initialize(ctx), which records the context, creates the config manager and, in initialize's
 * case, loads the ringtone on a pool thread. Each lock-acquiring call is meant to be matched by
 * the unlock method of the same kind, because all of them share three counters guarded by the
 * class monitor. terminate shuts the pool down for good, so it comes last.
 */
package com.motorola.Dlna;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.motorola.Dlna.service.DlnaBgDmcDeviceListService;
import com.motorola.Dlna.service.DlnaBgDmcPlayer;
import com.motorola.Dlna.service.DlnaCommonService;
import com.motorola.MotGallery2.R;
import com.motorola.providers.Dlna.DlnaConfigManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Apart from onCreate and onTerminate every member is static, so callers reach the shared state
 * through the class whether or not this Application object was created.
 */
public class DLNAApplication extends Application{
    /**
     * These strings are shared names for extras, bundle entries and similar keys; a writer and a
     * reader match them only by exact value, so changing one value requires every place that uses
     * it to change with it.
     */
    public static final String KEY_FROM = "From";
    public static final String KEY_TO = "To";
    public static final String KEY_LIST = "List";
    public static final String KEY_INDEX = "Index";
    public static final String KEY_OBJID = "ObjectId";
    public static final String KEY_OBJPARENT = "ParentId";
    public static final String KEY_OBJTYPE = "ObjectType";
    public static final String KEY_OBJURL = "ObjectUrl";
    public static final String KEY_SNAME = "ServerName";
    public static final String KEY_RENNAME = "Renderer";
    public static final String KEY_URL = "Url";
    public static final String KEY_PROJ = "Projection";
    public static final String KEY_STATUS = "Status";
    public static final String KEY_ERRMSG = "ErrorMessage";
    public static final String KEY_OLDSIZE = "OldSize";
    public static final String KEY_NEWSIZE = "NewSize";
    public static final String KEY_TMODE = "TransferMode";
    public static final String KEY_SID = "ServiceId";
    public static final String KEY_BATCH = "Batch";
    public static final String KEY_SIZE = "Size";
    public static final String KEY_MIME = "MimeType";
    public static final String KEY_ALBUMART = "AlbumArtUrl";
    public static final String KEY_ALBUM = "Album";
    public static final String KEY_ARTIST = "Artist";
    public static final String KEY_PINFO = "ProtocolInfo";
    public static final String KEY_TITLE = "Title";
    public static final String KEY_GENRE = "Genre";
    public static final String KEY_OBJSIZE = "ObjectSize";
    public static final String KEY_CURPLAYOBJ = "CurrentPlayingObject";
    public static final String KEY_CURPOS = "CurPos";
    public static final String KEY_DURATION = "Duration";
    public static final String KEY_DEVICE = "Device";
    public static final String KEY_FAILED = "Failed";
    public static final String KEY_DEVICETYPE = "DeviceType";
    public static final String KEY_LASTSERVER = "LastServer";
    public static final String KEY_VIEWER = "Viewer";
    public static final String KEY_PLAYQ = "PlayQueue";
    public static final String KEY_NNAME = "NetworkName";
    public static final String KEY_TRACKNAME = "TrackName";
    public static final String KEY_THUMB_FILEPATH = "ThumbUrl";
    public static final String KEY_PLAY_ON_IMAGE = "ImagePlayOn";
    public static final String KEY_PLAY_ON_VIDEO = "VideoPlayOn";
    public static final String KEY_PLAY_ON_AUDIO = "AudioPlayOn";
    public static final String KEY_PLAY_ON_GALLERY = "Play_on_Gallery";
    public static final String KEY_PROGRESS = "Progress";
    public static final String KEY_GALLERY = "Gallery";
    public static final String KEY_POSITION = "Position";
    public static final String KEY_IMAGE_URI = "IMAGEURI";
    public static final String KEY_QAUDIO_URI = "Q_Audio_Content_URI";
    public static final String KEY_AUDIO_URI = "Audio_Content_URI";
    public static final String KEY_URI_LIST = "UriList";
    public static final String KEY_BUNDLE = "Bundle";
    public static final String KEY_PARENT = "Parent";
    public static final String KEY_CURPARENT = "CurrentParent";
    public static final String KEY_CURSID = "CurrentServiceId";
    public static final String KEY_PARENTS = "Parents";
    public static final String KEY_DNAME = "Added_friend";
    public static final String KEY_DUDN = "Added_udn";
    public static final String KEY_PICTURE_CONTENT_URI = "Picture_Content_URI";
    public static final String KEY_ONLINE = "Online";
    public static final String KEY_TOTCFETCHED = "TotalChildrenFetched";
    public static final String KEY_CURPSID = "CurrentParentServiceId";
    public static final String KEY_CURSIZE = "CurrentSize";
    public static final String KEY_ONLINE_LIST = "Array_URI";
    public static final String KEY_SUCCCNT = "SuccessfulCount";
    public static final String KEY_TOTCHILDCNT = "TotalChildren";
    public static final String KEY_CURCHILDCNT = "CurrentChildrenCount";
    public static final String KEY_BITMAP = "Bitmap";
    public static final String KEY_UPLOAD = "Upload";
    public static final String KEY_SHUFFLE = "Shuffle";
    public static final String KEY_RESCAN = "Rescan";
    public static final String KEY_CURPLAYLIST = "CurrentPlaylist";
    public static final String KEY_PLAYLIST = "Playlist";
    public static final String KEY_PLIST = "playlist";
    public static final String KEY_MUSICARTIST = "MusicArtist";
    public static final String KEY_MUSICALBUMURI = "MusicAlbumURI";
    public static final String KEY_MUSICARTISTURI = "MusicArtistURI";
    public static final String KEY_MUSICGENRE = "MusicGenre";
    public static final String KEY_CONTENT_URI = "ContentUri";
    public static final String KEY_REMOTE = "RemoteContent";
    public static final String KEY_REMOVENODE = "RemoveNode";
    public static final String KEY_PLAYING = "Playing";
    public static final String KEY_CGURL = "URL";
    public static final String KEY_REMOTEPADDINGID = "RemotePaddingId";
    public static final String KEY_PLBUNDLE = "PlayListDetails";
    public static final String KEY_SORTORDER = "SortOrder";
    public static final String META_DATA = "metadata";
    public static final String DLNAPLAYERPROGRESS = "playerprogress";
    /**
     * Strings in dotted form are action names compared as exact strings; renaming one means both
     * the sender and any receiver filter must use the new value.
     */
    public static final String DLNA_STOP = "com.motorola.dlna.service.sessionstop";
    public static final String WIFI_IP_LOST = "com.android.music.dlna.wifilost";
    public static final String SDC_REMOVED = "com.android.music.dlna.sdcardremoved";
    public static final String DLNA_DMS_LOST = "com.motorola.Dlna.dmsserverlost";
    public static final String SDC_FULL = "com.android.music.dlna.sdcfull";
    public static final String SDC_BUSY = "com.android.music.dlna.sdcardbusy";
    public static final String DLNA_ADDTOQUEUE = "com.motorola.dlna.service.player_addtoqueue";
    public static final String ACTION_PLAYBACK_COMPLETE = "com.motorola.dlna.service.playbackcomplete";
    public static final String ACTION_RENDERER_CHANGED = "com.motorola.dlna.service.rndchanged";
    public static final String ACTION_META_CHANGED = "com.motorola.dlna.service.metachanged";
    public static final String ACTION_PLAYSTATE_CHANGED = "com.motorola.dlna.service.playstatechanged";
    public static final String MS_READY = "com.motorola.dlna.dms_ready";
    public static final String MS_STOPPED = "com.motorola.dlna.dms_stopped";
    /**
     * Names from here through IS_ENABLED match the column names listed in the projection arrays
     * below.
     */
    public static final String DEV_TYPE = "dev_type";
    public static final String DEV_CAP = "dev_cap";
    public static final String IS_FAV = "fav";
    public static final String ICON = "icon";
    public static final String DESCRIPTION = "desc";
    public static final String _ID = "_id";
    public static final String LASTUSED_TIME = "lastused_time";
    public static final String CREATION_TIME = "creation_time";
    public static final String SEL_COUNT = "dev_sel_count";
    public static final String FRIEND_NAME = "friend_name";
    public static final String UUID = "uuid";
    public static final String IN_PLAYON_SESSION = "InPlayOnSession";
    public static final String IS_PLAYONREQUEST = "isPlayOnRequest";
    public static final String IS_WAKESENT = "isWakeupsent";
    public static final String MAC_ROUTER = "mac_router";
    public static final String MAC_DEVICE = "mac_device";
    public static final String IS_AFTERWAKE = "isAfterWakeup";
    public static final String IS_BUFFERING = "isBuffering";
    public static final String ISWAKE_SUPPORT = "isWakeSupported";
    public static final String IS_SLEEPSTATE = "isSleepState";
    public static final String IS_ENABLED = "isEnabled";
    public static final String KEY_DEVICE_UDN = "Device_UDN";
    public static final String KEY_DMACLIST = "Device_MAC_List";
    public static final String KEY_DLIST = "Device_List";
    public static final String KEY_SINGLEGROUP = "SingleGroup";
    public static final String KEY_GREYOUT = "isDeviceEnabled";
    public static final String CONN_CUR_RENDERER = "connectToCurrentRenderer";
    public static final String KEY_NOTINTENT = "NotificationIntent";
    public static final String KEY_RENSTARTED = "RendererStarted";
    public static final String KEY_WHEREARGS = "WhereArgs";
    public static final String KEY_SEEK_POSITION = "Seek";
    public static final String KEY_CONTENT_SOURCE = "ContentSource";
    public static final String DLNA_DMS_STOP = "com.motorola.dlna.stop_dms";
    public static final String LOCAL_CONTENT_INDICATER = "DLNA LOCAL CONTENT";

    public static final String DIALOG_KEY = "dialog_key";
    public static final String KEY_EVENT_PLAYON = "playon";
    public static final String KEY_EVENT_DMS = "mediasrv";
    public static final String KEY_PLAYONTYPE = "PlayOnType";

    public static final String PLAYER_SERVICE_STATUS = "playerServiceStatus";

    /**
     * Declared as a long (L suffix), so it can be passed straight to APIs taking long delays
     * without a cast.
     */
    public static final long SLIDESHOW_INTERVAL = 7000L;
    public static final int DEFAULT_UPDATE_PROGRESS = 100;
    public static final int DISCONNECT = 1001;

    // media player states reported to the controller
    public static final int CMP_MEDIA_BUFFERING_START = 2;
    public static final int CMP_MEDIA_BUFFERING_END = 3;
    public static final int CMP_MEDIA_PLAYER_STOPPED = 4;
    public static final int CMP_MEDIA_PLAYER_PAUSED = 5;

    /**
     * Plain int codes rather than an enum, so they can travel in intents and bundles; NONE is 0,
     * the value an unset int field holds by default.
     */
    public static class ContentSource {
        public static final int NONE = 0;
        public static final int LOCAL_IMAGE = 1;
        public static final int LOCAL_AUDIO = 2;
        public static final int LOCAL_VIDEO = 3;
        public static final int REMOTE_MC_AUDIO = 4;
        public static final int REMOTE_MC_VIDEO = 5;
        public static final int REMOTE_MC_IMAGE = 6;
        public static final int REMOTE_DLNA = 7;
        public static final int REMOTE_AUDIO = 8;
        public static final int REMOTE_IMAGE = 9;
        public static final int REMOTE_VIDEO = 10;
    }

    /**
     * Play mode values are compared as strings, so both sides must use these exact constants.
     */
    public static class PlayMode {
        public static final String SESSION_DATA_PLAY_MODE_PLAYLIST = "Playlist";
        public static final String SESSION_DATA_PLAY_MODE_ONE = "Play_One";
        public static final String SESSION_DATA_PLAY_MODE_ALL = "Play_All";
    }

    /**
     * Transport state names kept as strings so they can be compared directly against state text;
     * the two annotated ones are the status states, the rest are further transport states.
     */
    public static class AvcpStates {
        public static final String PLAYING = "PLAYING"; // STATUS STATE
        public static final String STOPPED = "STOPPED"; // STATUS STATE
        public static final String PAUSED_PLAYBACK = "PAUSED_PLAYBACK";
        public static final String PAUSED_RECORDING = "PAUSED_RECORDING";
        public static final String RECORDING = "RECORDING";
        public static final String BUFFERING_STARTED = "BUFFERING_STARTED";
        public static final String BUFFERING_STOPPED = "BUFFERING_STOPPED";
        public static final String TRANSITIONING = "TRANSITIONING";
        public static final String NO_MEDIA_PRESENT = "NO_MEDIA_PRESENT";
    }

    public static final String DLNA_PLAYER_STOP = "com.motorola.dlna.service.playerstop";
    public static final String DLNA_PLAYER_DISCONNECT = "com.motorola.dlna.service.player.DISCONNECT";
    public static final String BROWSING_FAILED = "Browsing failed";
    public static final String EXCEPTION = "Exception while processing";
    public static final String ERROR_NO_SDCARD = "SD Card not present";
    public static final String NO_ITEMS_TO_RENDER = "No items to render";
    public static final String WIFI_AP_CHANGE = "WIFI AP Change";
    public static final String ERROR_WIFI_NOT_ALIVE = "WIFI connectioin not active";
    public static final int WIFI_ERROR_CODE = 0;
    public static final String WIFI_LOST = "com.motorola.dlna.service.wifi_lost";
    public static final String WIFI_AP_CHANGED = "com.motorola.dlna.service.wifi_apchange";
    /**
     * Static slots filled by the setters further down; they hold nothing until those setters run
     * and are not synchronized.
     */
    private static Context sMe = null;
    private static DlnaCommonService dlnaCommonService = null;
    private static DlnaBgDmcPlayer cService = null;
    private static DlnaDmcPlayer cDmc = null;
    private static DlnaBgDmcDeviceListService dListService = null;

    // scan & transfer
    public static final int DLNA_UPNPSRV_NOT_AVAILABLE = -101;
    /**
     * Error codes in this group are negative so they never collide with the positive status and
     * message codes used elsewhere in the class.
     */
    public static final int DLNA_NO_MATCHED_RES = -305;
    public static final int DLNA_CMS_INCOMPATIBLE_PROTOCOL_INFO = -550;
    public static final int DLNA_AVT_TRANSPORT_IS_LOCKED = -605;
    public static final int DLNA_AVT_FORMAT_NOT_SUPPORT_FOR_PLAY = -604;
    public static final int DLNA_AVT_ILLEGAL_MIME_TYPE = -614;
    public static final int DLNA_AVT_CONTENT_BUSY = -615;
    public static final int DLNA_ACTION_FAILED = -107;
    public static final int JNI_VM_ERROR = -800;
    public static final int JNI_IPC_ERROR = -802;
    public static final int DLNA_DOWNLOAD_SESSION_STATUS = 100;
    public static final int DLNA_UPLOAD_SESSION_STATUS = 0;
    /**
     * Used as the notification id both when showNotification posts and when dismissNotification
     * cancels, which is what ties those two calls together.
     */
    public static final int DLNA_SESSION_STATUS = 255;
    public static final int DLNA_STOP_ALL_SERV_REQ_CODE = 102;
    public static final String STOP_ALL_SERVICES = "com.motorola.Dlna.STOP_ALL_SERVICES";
    public static final String TRANSFER_SERVICE = "com.motorola.Dlna.transfer_service";
    public static final int DLNA_FIND_DEVICE = 124;
    public static final int DLNA_FIND_RESULT = 125;
    public static final int DLNA_UPDATE_PRESCAN_LIST = 126;
    /**
     * Written in hex; 0x7B is 123 in decimal, one below DLNA_FIND_DEVICE.
     */
    public static final int MSG_START_SERVICE = 0x7B;

    // for UI notification or warning message
    public static final int PROCESS_COMPLETE = 100;
    /**
     * These message codes are plain ints and several repeat values found elsewhere in the class
     * (100 appears for three constants, 101 for two), so a handler has to tell them apart by the
     * context it receives them in.
     */
    public static final int PROCESS_PLAYBACK_STOPPED = 112;
    public static final int DOWNLOAD_STARTED = 113;
    public static final int DOWNLOAD_QUEUED = 114;
    public static final int DOWNLOAD_COMPLETED = 115;
    public static final int DOWNLOAD_CANCELLED = 116;
    public static final int UPLOAD_STARTED = 117;
    public static final int UPLOAD_QUEUED = 118;
    public static final int UPLOAD_COMPLETED = 119;
    public static final int UPLOAD_CANCELLED = 120;
    public static final int UPLOAD_FAILED = 121;
    public static final int PLAYBACK_STARTED = 127;
    public static final int SDCARD_FAILED = 101;
    public static final int PROCESS_DEVICE_SELECTION = 101;
    public static final int PROCESS_RENDERER_SELECTION = 104;
    public static final int PROCESS_DEVICE_SCAN_COMPLETE = 105;
    public static final int PROCESS_RENDERER_SCAN_COMPLETE = 106;
    public static final int PROCESS_DEVICE_SCAN_PROGRESS = 109;
    public static final int PROCESS_WARNING_MESSAGE = 107;
    public static final int PROCESS_MEDIA_SELECTION = 103;
    public static final String MREXCEPTION = "Current playback device lost";
    public static final String MSEXCEPTION = "Current server lost";
    public static final int DLNA_WIFI_LINK_LOST = -1001;
    public static final int CONNECTION_FAILED = 100;
    public static final int RENDERER_LOST = 128;

    public static final String DATE_NA = "0000-00-00";

    public static final String AUTHORITY = "com.motorola.providers.Dlna.devicescanner";
    public static final String DEVICES_DATABASE = "deviceListDb.db";
    public static final String MAIN_TABLE = "PRIME_DEVICES";
    /**
     * Built once at class load by concatenating the scheme, AUTHORITY and the path segment
     * prime_devices; changing AUTHORITY changes this URI too.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://" + DLNAApplication.AUTHORITY + "/prime_devices");

    /**
     * The int 1024 times the double 102.4 gives the double 104857.6, which is autoboxed into a
     * Double object; compare it with equals or unbox it, since == compares references.
     */
    public static final Double KB_SIZE = 1024 * 102.4;

    public static final int RESCAN_RESULT_DISCONNECT = 2010;
    public static final int RESCAN_RESULT_COMPLETE = 2011;
    /**
     * Upper bound on the size of the fixed pool created in the second static initializer.
     */
    private static final int NB_THREAD = 40;

    /**
     * Most columns here are written as literals equal to the constants above (for example
     * "mac_router" equals MAC_ROUTER), so renaming a constant does not update these arrays.
     */
    public static final String[] PROJECTION = new String[] { "mac_router",
            "mac_device", "uuid", "lastused_time", _ID, FRIEND_NAME };
    /**
     * Lists every device column in one order; code reading a cursor by column index depends on
     * this order.
     */
    public static final String[] PROJECTION_ALL = new String[] { FRIEND_NAME,
            "mac_router", "mac_device", "dev_sel_count", "dev_type", "fav",
            "dev_cap", "icon", "desc", "uuid", "creation_time",
            "lastused_time", "isWakeSupported", "isSleepState",
            "isWakeupsent", "isAfterWakeup", "isEnabled" };
    public static final String[] MAC_PROJECTION = new String[] {
            DLNAApplication.MAC_DEVICE, DLNAApplication.FRIEND_NAME };

    public static final int MAX_DEVICE_ENTRIES = 5;

    /**
     * Created lazily by getDcmInstance; null until onCreate or the initialize task has run.
     */
    private static DlnaConfigManager dcm = null;
    public static final int LAST_DEVICE_ENABLED = 108;
    public static final int DEVICE_COUNT = 110;
    public static final int DEVICE_LIST = 111;
    public static final String LOCAL_DEVICE_UDN = "LOCAL_DEVICE";

    public static final int UPLOAD_DEVICE_ENABLED = 122;

    /**
     * Not final, so any code can reassign these flags for the whole process.
     */
    public static int ENABLED = 1;
    public static int DISABLED = 0;

    /**
     * Loaded by the background task in initialize, so playRingtone returns null until that task
     * has finished; terminate clears it again.
     */
    private static Ringtone mRingTone = null;

    static final String TAG = "DLNAApplication";
    /**
     * A compile-time true, so every if (DEBUG) log statement in this class always runs.
     */
    static final boolean DEBUG = true;

    /**
     * Reflection handles resolved once by the static initializer below; checkInLog picks its
     * logging path by which of them are non-null.
     */
    private static Class<?> checkinLogClass;
    private static Class<?> checkinLogEventClass;

    private static Method sMethodSetValue;
    private static Method sMethodPublish;
    private static Method sMethodLogEvent;
    private static Constructor<?> sMethodConstructor;
    /**
     * Set true when either reflective path resolves, false when both fail.
     */
    private static boolean sSucessfullyInit;

    /**
     * Classes looked up by name at class load; when neither exists on the device both lookups fail
     * and checkInLog only logs "checkin fail".
     */
    static final String CLASS_CHECKINLOG = "com.motorola.data.event.api.Event";
    static final String CLASS_CHECKINWRAPPER = "com.motorola.android.provider.CheckinEvent";
    static final String METHOD_LOGEVENT = "logEvent";
    static final String METHOD_SETVALUE = "setValue";
    static final String METHOD_PUBLISH = "publish";
    /**
     * Tag, event type and version passed to the checkin constructor or written into the legacy log
     * string by checkInLog.
     */
    private static final String CHK_TAG = "MOT_MEDIA_STATS_L1";
    private static final String CHK_IN_EVNT_TYPE = "WD_DLNAEvent";

    private static final String CHK_VERSION = "0.2";
    /**
     * Field keys used in checkin records: start time, duration, content type and the
     * device-or-status detail.
     */
    private static final String KEY_CHECKIN_STARTTIME = "time";
    private static final String KEY_CHECKIN_DURATION = "duration";
    private static final String KEY_CHECKIN_CONTENTTYPE = "ct";
    private static final String KEY_CHECKIN_DEVCONNTO = "dt";
    
    /**
     * Shared lock holders; every method that touches them is static synchronized, so they are
     * guarded by the DLNAApplication class monitor.
     */
    static WakeLockDetails mPDetails = new WakeLockDetails();
    static WifiLockDetails mWDetails = new WifiLockDetails();
    static MultiCastLockDetails mMDetails = new MultiCastLockDetails();
    /**
     * Created in the second static initializer and never recreated, so after shutdown it stays
     * shut down.
     */
    private static ExecutorService threadPool;
    public static boolean sharemedia_hascheckedonce=false;
    public static DialogInterface.OnKeyListener mOnKeyListener;

    /**
     * Tries the wrapper path first: the wrapper class, the event class, a (String, String, String,
     * long) constructor, setValue(String, String) and publish(Object). If any lookup throws, falls
     * back to logEvent(ContentResolver, String, String) on the event class alone.
     */
    static 
    {
        try 
        {
            // A failure partway through leaves earlier fields set, which is why the catch block
            // clears the constructor and method handles before trying the fallback.
            checkinLogClass = Class.forName(CLASS_CHECKINWRAPPER);
            checkinLogEventClass = Class.forName(CLASS_CHECKINLOG);
            sMethodConstructor = checkinLogClass.getDeclaredConstructor(String.class,String.class,String.class, long.class);
            sMethodSetValue = checkinLogEventClass.getDeclaredMethod(METHOD_SETVALUE,String.class,String.class);
            sMethodPublish = checkinLogClass.getDeclaredMethod(METHOD_PUBLISH,Object.class);
            sMethodLogEvent = null;
            sSucessfullyInit = true;
        } 
        catch (Throwable e) 
        {
            // Clearing these three makes checkInLog see a null constructor and go to the legacy
            // branch instead of using a partial set of handles.
            sMethodSetValue = null;
            sMethodPublish = null;
            sMethodConstructor = null;
            try
            {
                // checkinLogClass now refers to the event class; checkInLog passes it as the
                // invoke receiver, which Method.invoke ignores when the method is static.
                checkinLogClass = Class.forName(CLASS_CHECKINLOG);
                sMethodLogEvent = checkinLogClass.getDeclaredMethod(METHOD_LOGEVENT,ContentResolver.class,String.class,String.class);
                sSucessfullyInit = true;
            }
            catch (Throwable e1)
            {
                // Both paths failed, so every handle is null and checkInLog reaches the "checkin
                // fail" branch.
                checkinLogClass = null;
                sMethodLogEvent = null;
                sSucessfullyInit = false;
            }
        }
    }

    /**
     * shutdown lets queued tasks finish but rejects new ones; a later runInBackground call then
     * throws RejectedExecutionException.
     */
    @Override
    public void onTerminate() 
    {
        threadPool.shutdown();
        super.onTerminate();
    }

    /**
     * Does nothing when the dlna_enable resource is false; otherwise stops the pool, stops the
     * ringtone and drops it. Because the pool is final after this, a later initialize cannot queue
     * its setup task.
     */
    public static void terminate(Context ctx) 
    {
        boolean isDlnaEnabled = ctx.getResources().getBoolean(R.bool.dlna_enable) ;
        if (isDlnaEnabled == false)
        {
            Log.d(TAG, "Dlna not enabled");
        }
        else
        {
            threadPool.shutdown();
            stopRingtone();
            mRingTone = null;
        }
    }

    /**
     * Locks on the pool object itself while submitting. The returned Future is discarded, so an
     * exception thrown by a task is kept inside that Future and never reported.
     */
    static public void runInBackground(Runnable task) 
    {
        synchronized (threadPool) 
        {
            threadPool.submit(task);
        }
    }

    /**
     * Names pool threads DLNAPool-1, DLNAPool-2 and so on (pre-increment makes the first one 1)
     * and gives each the highest Java thread priority.
     */
    private static ThreadFactory mThreadFactory = new ThreadFactory() 
    {
        int counter = 0;
        @Override
        public Thread newThread(Runnable r) 
        {
            Thread t = new Thread(r, "DLNAPool-" + ++counter);
            t.setPriority(Thread.MAX_PRIORITY);
            return t;
        }
    };

    /**
     * Static initializers run in textual order, so this block sees mThreadFactory already
     * assigned; moved above that field it would pass null to newFixedThreadPool, which throws.
     */
    static 
    {
        // A fixed pool starts threads as tasks arrive, up to 40, and queues further tasks without
        // bound rather than rejecting them.
        threadPool = Executors.newFixedThreadPool(NB_THREAD, mThreadFactory);
        // Swallows the search key so it does not dismiss dialogs
        mOnKeyListener = new DialogInterface.OnKeyListener()
        {
            // Returning true marks the key as consumed; every other key returns false and gets the
            // dialog's default handling.
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        };
    }

    /**
     * Gated on the dlna_enable resource. Sets sMe at once, then queues the ringtone load and
     * config manager creation on the pool, so right after this returns mRingTone and dcm may still
     * be null.
     */
    public static void initialize(Context ctx) 
    {
        boolean isDlnaEnabled = ctx.getResources().getBoolean(R.bool.dlna_enable) ;
        if (isDlnaEnabled == false)
        {
            Log.d(TAG, "Dlna not enabled");
        }
        else
        {
            Log.d(TAG, "initDlna ");
            sMe = ctx;
            runInBackground(new Runnable() 
            {
                public void run() 
                {
                    if (ctx != null) 
                    {
                        // Resolves the device's default notification sound; getRingtone can return
                        // null, hence the check before configuring it.
                        mRingTone = RingtoneManager.getRingtone(ctx,RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        if (mRingTone != null)
                        {
                            // Routes the sound to the system stream, while playRingtone decides
                            // whether to play from the ring stream volume.
                            mRingTone.setStreamType(AudioManager.STREAM_SYSTEM);
                        }
                    }
                    // sMe was already set on the calling thread, so this call keeps the existing
                    // value; getDcmInstance creates the manager only if onCreate has not.
                    setDlnaAppInstance(ctx); 
                    getDcmInstance(ctx);
                }
            });
        }
    }
    
    /**
     * Runs on the main thread at process start and sets sMe to this Application even if initialize
     * stored another context before, then creates the config manager synchronously whatever
     * dlna_enable says.
     */
    @Override
    public void onCreate() 
    {
        super.onCreate();
        sMe = this;
        if (DEBUG)Log.d(TAG, "set application= "+sMe);
        setDlnaAppInstance(this);
        getDcmInstance(this);
    }

    /**
     * Returns the Application or the context passed to initialize, whichever was stored last; null
     * before either has run.
     */
    public static Context getInstance() {
        return sMe;
    }

    /**
     * Stores the context only when none is stored yet, so the first stored value is kept.
     */
    private static void setDlnaAppInstance(Context app) {
        if (sMe == null) {
            sMe = app;
        }
    }

    /**
     * Creates the manager only on the first call; later calls keep it whatever context they pass.
     * It returns nothing, so callers cannot read the manager through this method.
     */
    public static void getDcmInstance(Context ct) {
        if (dcm == null)
            dcm = new DlnaConfigManager(ct);
    }

    /**
     * Handle plus the caller count for the Wi-Fi lock; the count starts at the int default 0.
     */
    private static class WifiLockDetails {
        WifiManager.WifiLock mWLock = null;

        int mWLockCount;
    }

    /**
     * Acquires the multicast, Wi-Fi and partial wake locks in that order. Each follows one scheme:
     * if its count is above 0 only the count goes up; otherwise a new platform lock is created,
     * acquired and the count becomes 1. Example: two calls leave all three counts at 2 with one
     * platform acquire each, and two unlockWiFi calls are needed before they are released.
     */
    public static synchronized void lockWiFi(Context ctx) {
        WifiManager mManager = (WifiManager) ctx
                .getSystemService(Context.WIFI_SERVICE);
        Log.i(TAG, "To enable Wi-Fi Multicast!" + mMDetails.mMLockCount);
        if (mMDetails.mMLockCount > 0) {
            mMDetails.mMLockCount++;
            if (DEBUG)
                Log.i(TAG, "To inc Wi-Fi Multicast!" + mMDetails.mMLockCount);
        } else {
            mMDetails.mMLock = mManager.createMulticastLock("DLNA_MULTICAST_LOCK");
            // With reference counting off, the platform lock is simply held or not, so one release
            // frees it; the count field does the counting instead.
            mMDetails.mMLock.setReferenceCounted(false);
            if (mMDetails.mMLock != null) {
                mMDetails.mMLock.acquire();
                mMDetails.mMLockCount++;
                if (DEBUG)
                    Log.i(TAG, "Acquired Wi-Fi Multicast!"
                            + mMDetails.mMLockCount);
            }
        }
        if (DEBUG)Log.i(TAG, "To acquire Wi-Fi lock" + mWDetails.mWLockCount);
        if (mWDetails.mWLockCount > 0) {
            mWDetails.mWLockCount++;
            if (DEBUG)
                Log.i(TAG, "To inc Wifi lock!" + mWDetails.mWLockCount);
        } else {
            Log.d(TAG, "To Acquire WiFi Lock!");
            mWDetails.mWLock = mManager.createWifiLock("DLNA_WIFI_LOCK");
            mWDetails.mWLock.setReferenceCounted(false);
            if (mWDetails.mWLock != null) {
                mWDetails.mWLock.acquire();
                mWDetails.mWLockCount++;
                Log.d(TAG, "Acquired WiFi Lock!" + mWDetails.mWLockCount);
            }
        }
        Log.d(TAG, "To Acquire Partial WAKE Power Lock!" + mPDetails.mPLockCount);
        if (mPDetails.mPLockCount > 0) {
            mPDetails.mPLockCount++;
            if (DEBUG)
                Log.i(TAG, "To inc Wake lock!" + mPDetails.mPLockCount);
        } else {
            PowerManager mPmanager = (PowerManager) ctx
                    .getSystemService(Context.POWER_SERVICE);
            Log.d(TAG, "To Acquire Partial WAKE Power Lock!");
            mPDetails.mPLock = mPmanager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "DLNA_Lock");
            mPDetails.mPLock.setReferenceCounted(false);
            if (mPDetails.mPLock != null) {
                mPDetails.mPLock.acquire();
                mPDetails.mPLockCount++;
                Log.d(TAG, "Acquired Partial WAKE Power Lock!"
                        + mPDetails.mPLockCount);
            }
        }
    }

    /**
     * Same scheme as lockWiFi but only for the Wi-Fi and wake locks; pair it with unlockWiFiOnly.
     * Calling unlockWiFi instead would also lower the multicast count taken by some other caller.
     */
    public static synchronized void lockWiFiOnly(Context ctx) {
        WifiManager mManager = (WifiManager) ctx
                .getSystemService(Context.WIFI_SERVICE);
        if (DEBUG)
            Log.i(TAG, "To acquire Wi-Fi lock" + mWDetails.mWLockCount);
        if (mWDetails.mWLockCount > 0) {
            mWDetails.mWLockCount++;
            if (DEBUG)
                Log.i(TAG, "To inc Wifi lock!" + mWDetails.mWLockCount);
        } else {
            Log.d(TAG, "To Acquire WiFi Lock!");
            mWDetails.mWLock = mManager.createWifiLock("DLNA_WIFI_LOCK");
            mWDetails.mWLock.setReferenceCounted(false);
            if (mWDetails.mWLock != null) {
                mWDetails.mWLock.acquire();
                mWDetails.mWLockCount++;
                Log.d(TAG, "Acquired WiFi Lock!" + mWDetails.mWLockCount);
            }
        }
        Log.d(TAG, "To Acquire Partial WAKE Power Lock!" + mPDetails.mPLockCount);
        if (mPDetails.mPLockCount > 0) {
            mPDetails.mPLockCount++;
            if (DEBUG)
                Log.i(TAG, "To inc Wake lock!" + mPDetails.mPLockCount);
        } else {
            PowerManager mPmanager = (PowerManager) ctx
                    .getSystemService(Context.POWER_SERVICE);
            Log.d(TAG, "To Acquire Partial WAKE Power Lock!");
            mPDetails.mPLock = mPmanager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "DLNA_Lock");
            mPDetails.mPLock.setReferenceCounted(false);
            if (mPDetails.mPLock != null) {
                mPDetails.mPLock.acquire();
                mPDetails.mPLockCount++;
                Log.d(TAG, "Acquired Partial WAKE Power Lock!"
                        + mPDetails.mPLockCount);
            }
        }
    }

    /**
     * Releases in reverse of lockWiFi's order: wake, Wi-Fi, multicast. For each, a count above 1
     * is only decremented; at 1 or 0 the count drops to 0 and the platform lock is released if
     * held. Extra calls at 0 change nothing.
     */
    public static synchronized void unlockWiFi() {
        if (DEBUG)
            Log.i(TAG, "To unlock Wake lock " + mPDetails.mPLockCount);
        if (mPDetails.mPLockCount > 1) {
            mPDetails.mPLockCount--;
        } else {
            if (DEBUG)
                Log.i(TAG, "To unlock Wakelock ");
            if (mPDetails.mPLockCount > 0)
                mPDetails.mPLockCount--;
            // Checking isHeld means a lock that is already released is not released again.
            if (mPDetails.mPLock != null && mPDetails.mPLock.isHeld()) {
                if (DEBUG)
                    Log.i(TAG, "To release Wake lock");
                mPDetails.mPLock.release();
                // Dropping the handle makes the next acquire take the create path, in step with
                // the count now being 0.
                mPDetails.mPLock = null;
                if (DEBUG)
                    Log.i(TAG, "Released Wake Lock!");
            }
        }

        if (DEBUG)
            Log.i(TAG, "To unlock Wi-Filock " + mWDetails.mWLockCount);
        if (mWDetails.mWLockCount > 1) {
            mWDetails.mWLockCount--;
        } else {
            if (DEBUG)
                Log.i(TAG, "To unlock Wi-Fi ");
            if (mWDetails.mWLockCount > 0)
                mWDetails.mWLockCount--;
            if (mWDetails.mWLock != null && mWDetails.mWLock.isHeld()) {
                Log.i(TAG, "To release Wi-Fi lock1");
                mWDetails.mWLock.release();
                mWDetails.mWLock = null;
                Log.i(TAG, "Released WiFi Lock!");
            }
        }
        if (DEBUG)
            Log.i(TAG, "To unlock multicastlock " + mMDetails.mMLockCount);
        if (mMDetails.mMLockCount > 1) {
            mMDetails.mMLockCount--;
        } else {
            if (DEBUG)
                Log.i(TAG, "To unlock Wi-Fi Multicast!");
            if (mMDetails.mMLockCount > 0)
                mMDetails.mMLockCount--;
            Log.i(TAG, "To release Wi-Fi Multicast!");
            if (mMDetails.mMLock != null && mMDetails.mMLock.isHeld()) {
                mMDetails.mMLock.release();
                mMDetails.mMLock = null;
                Log.i(TAG, "Released Wi-Fi Multicast!");
            }
        }
    }

    /**
     * Counterpart of lockWiFiOnly: handles the wake and Wi-Fi counts and leaves the multicast lock
     * and its count untouched.
     */
    public static synchronized void unlockWiFiOnly() {
        if (DEBUG)
            Log.i(TAG, "To unlock Wake lock " + mPDetails.mPLockCount);
        if (mPDetails.mPLockCount > 1) {
            mPDetails.mPLockCount--;
        } else {
            if (DEBUG)
                Log.i(TAG, "To unlock Wakelock ");
            if (mPDetails.mPLockCount > 0)
                mPDetails.mPLockCount--;
            if (mPDetails.mPLock != null && mPDetails.mPLock.isHeld()) {
                if (DEBUG)
                    Log.i(TAG, "To release Wake lock");
                mPDetails.mPLock.release();
                mPDetails.mPLock = null;
                if (DEBUG)
                    Log.i(TAG, "Released Wake Lock!");
            }
        }

        if (DEBUG)
            Log.i(TAG, "To unlock Wi-Filock " + mWDetails.mWLockCount);
        if (mWDetails.mWLockCount > 1) {
            mWDetails.mWLockCount--;
        } else {
            if (DEBUG)
                Log.i(TAG, "To unlock Wi-Fi ");
            if (mWDetails.mWLockCount > 0)
                mWDetails.mWLockCount--;
            if (mWDetails.mWLock != null && mWDetails.mWLock.isHeld()) {
                Log.i(TAG, "To release Wi-Fi lock1");
                mWDetails.mWLock.release();
                mWDetails.mWLock = null;
                Log.i(TAG, "Released WiFi Lock!");
            }
        }
    }

    /**
     * Acquires the multicast and partial wake locks without a Wi-Fi lock, using the same count
     * scheme as lockWiFi. unlockWiFi is the shown method that lowers the multicast count; it also
     * lowers the Wi-Fi count, which only matters when a Wi-Fi lock is held too.
     */
    public static synchronized void enableWiFiMulticast(Context ctx) {
        WifiManager mManager = (WifiManager) ctx
                .getSystemService(Context.WIFI_SERVICE);
        Log.i(TAG, "To enable Wi-Fi Multicast!" + mMDetails.mMLockCount);
        if (mMDetails.mMLockCount > 0) {
            mMDetails.mMLockCount++;
            if (DEBUG)
                Log.i(TAG, "To inc Wi-Fi Multicast!" + mMDetails.mMLockCount);
        } else {
            mMDetails.mMLock = mManager.createMulticastLock("DLNA_MULTICAST_LOCK");
            mMDetails.mMLock.setReferenceCounted(false);
            if (mMDetails.mMLock != null) {
                mMDetails.mMLock.acquire();
                mMDetails.mMLockCount++;
                if (DEBUG)
                    Log.i(TAG, "Acquired Wi-Fi Multicast!"
                            + mMDetails.mMLockCount);
            }
        }

        Log.d(TAG, "To Acquire Partial WAKE Power Lock!" + mPDetails.mPLockCount);
        if (mPDetails.mPLockCount > 0) {
            mPDetails.mPLockCount++;
            if (DEBUG)
                Log.i(TAG, "To inc Wake lock!" + mPDetails.mPLockCount);
        } else {
            PowerManager mPmanager = (PowerManager) ctx
                    .getSystemService(Context.POWER_SERVICE);
            Log.d(TAG, "To Acquire Partial WAKE Power Lock!");
            mPDetails.mPLock = mPmanager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "DLNA_Lock");
            mPDetails.mPLock.setReferenceCounted(false);
            if (mPDetails.mPLock != null) {
                mPDetails.mPLock.acquire();
                mPDetails.mPLockCount++;
                Log.d(TAG, "Acquired Partial WAKE Power Lock!"
                        + mPDetails.mPLockCount);
            }
        }
    }

    /**
     * Handle plus caller count for the partial wake lock, shared by every lock and unlock method
     * above.
     */
    private static class WakeLockDetails {
        PowerManager.WakeLock mPLock = null;

        int mPLockCount = 0;
    }

    /**
     * Handle plus caller count for the multicast lock; only lockWiFi, enableWiFiMulticast,
     * unlockWiFi and releaseAllLocks touch it.
     */
    private static class MultiCastLockDetails {
        WifiManager.MulticastLock mMLock = null;

        int mMLockCount = 0;
    }

    /**
     * Forces every lock out regardless of how many callers hold it. Example: counts wake 3, Wi-Fi
     * 2, multicast 0 become 1, 1, 0, and unlockWiFi then takes them to 0, 0, 0, releasing wake and
     * Wi-Fi. Later unlock calls from the earlier holders find 0 and do nothing.
     */
    public static synchronized void releaseAllLocks() {
        Log.d(TAG, "Relese all locks !");
        if (mPDetails.mPLockCount > 1)
            mPDetails.mPLockCount = 1;
        if (mMDetails.mMLockCount > 1)
            mMDetails.mMLockCount = 1;
        if (mWDetails.mWLockCount > 1)
            mWDetails.mWLockCount = 1;
        // Calling another static synchronized method here is fine because the class monitor is
        // reentrant.
        unlockWiFi();
    }
    
    /**
     * Reports whether a running service has exactly the DlnaDmsDeviceService class name; on newer
     * Android versions getRunningServices only lists the caller's own services.
     */
    @SuppressWarnings("unused")
    private static boolean isDmsStarted(Context ctx) 
    {
        List<ActivityManager.RunningServiceInfo> serviceList = null;
        int i = 0;
        ActivityManager.RunningServiceInfo serviceInfo = null;
        ActivityManager mActivityManager = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        serviceList = mActivityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList != null && serviceList.size() > 0) {
            for (i = 0; i < serviceList.size(); i++) {
                serviceInfo = serviceList
                        .get(i);
                ComponentName serviceName = serviceInfo.service;
                if (serviceName.getClassName().equals(
                        "com.motorola.Dlna.DlnaDmsDeviceService")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * These accessors are plain static slots with no synchronization or null checks; getters
     * return null until the matching setter runs, and passing null clears a slot.
     */
    public static DlnaBgDmcDeviceListService getDeviceListService() 
    {
        return dListService;
    }

    public static void setDeviceListService(DlnaBgDmcDeviceListService devList) 
    {
        dListService = devList;
    }

    public static DlnaCommonService getDlnaService() 
    {
        return dlnaCommonService;
    }

    public static void setDlnaService(DlnaCommonService dService) 
    {
        dlnaCommonService = dService;
    }

    /**
     * The foreground player and the background player are held in separate slots, so setting one
     * leaves the other as it was.
     */
    public static void setDmc(DlnaDmcPlayer player) 
    {
        cDmc = player;
    }
    
    public static DlnaDmcPlayer getDmc() 
    {
        return cDmc;
    }

    public static void setBgDmc(DlnaBgDmcPlayer bgPlayer) 
    {
        cService = bgPlayer;
    }

    public static DlnaBgDmcPlayer getBgDmc() 
    {
        return cService;
    }
    
    /**
     * Same scan as isDmsStarted, with logging. It returns true on the first match; an empty list
     * returns false without logging, while a null list falls through to the "not running" log.
     */
    public static boolean isServiceRunning(Context ctx) 
    {
        List<ActivityManager.RunningServiceInfo> serviceList = null;
        int i = 0;
        ActivityManager.RunningServiceInfo serviceInfo = null;
        ActivityManager mActivityManager = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        serviceList = mActivityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList != null) {
            if (serviceList.size() > 0) {
                for (i = 0; i < serviceList.size(); i++) {
                    serviceInfo = serviceList
                            .get(i);
                    ComponentName serviceName = serviceInfo.service;
                    if (serviceName.getClassName().equals(
                            "com.motorola.Dlna.DlnaDmsDeviceService")) {
                        Log.d(TAG, "The Media Server is running!");
                        return true;
                    }
                }
            } else {
                return false;
            }
        }
        Log.d(TAG, "The Media Server is not running!");
        return false;
    }

    /**
     * Cancels the notification posted under DLNA_SESSION_STATUS; a null context does nothing, and
     * a failure from the notification manager is logged and not rethrown.
     */
    public static void dismissNotification(Context ctx) 
    {
        if (ctx != null) 
        {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager;
            mNotificationManager = (NotificationManager) ctx
                    .getSystemService(ns);
            try 
            {
                mNotificationManager
                        .cancel(DLNAApplication.DLNA_SESSION_STATUS);
            } 
            catch (Exception e) 
            {
                Log.w(TAG, "Exception trying to cancel notification", e);
            }
        }
    }

    /**
     * Hands the caller the Notification object and id that showNotification posted, so they can
     * refer to the same notification later.
     */
    public static class NotificationResult 
    {
        public NotificationResult() 
        {
        }

        public Notification mNotification;

        public int mId;
    }

    /**
     * Returns null for a null context; otherwise builds an ongoing notification whose texts and
     * intent extras depend on active, posts it under DLNA_SESSION_STATUS and returns it with that
     * id. Example: active false puts ACTIVE=false and the app_name_setting and dms_notify_stop
     * strings into both the intent and the layout.
     */
    public static NotificationResult showNotification(boolean active,Context ctx) 
    {
        NotificationResult nr = null;
        if (ctx == null) 
        {
            
        } 
        else 
        {
            nr = new NotificationResult();
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager;
            mNotificationManager = (NotificationManager) ctx.getSystemService(ns);
            int icon = R.drawable.stat_sys_dlna;
            Notification notification = new Notification();
            // FLAG_ONGOING_EVENT keeps the notification in place until the code cancels it, for
            // example through dismissNotification.
            notification.flags |= Notification.FLAG_ONGOING_EVENT; // Can Not
                                                                   // Clear By
                                                                   // Hand
            notification.icon = icon;
            // The activity is found by ACTION_MAIN plus the custom category, so the target must
            // declare that category in its intent filter.
            Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
            notificationIntent
                    .addCategory("android.dlna.category.dlna_session_status");
            // NEW_TASK is required because the activity is launched from the notification, outside
            // any existing activity task.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (active == true) 
            {
                notificationIntent.putExtra("ACTIVE", true);
                notificationIntent.putExtra("WARNING_TITLE",ctx.getString(R.string.dlna_session_active_title));
                notificationIntent.putExtra("WARNING_MESSAGE",ctx.getString(R.string.dlna_session_active_content));
            } 
            else 
            {
                notificationIntent.putExtra("ACTIVE", false);
                notificationIntent.putExtra("WARNING_TITLE",ctx.getString(R.string.app_name_setting));
                notificationIntent.putExtra("WARNING_MESSAGE",ctx.getString(R.string.dms_notify_stop));
            }
            // Extras are not part of PendingIntent matching. FLAG_UPDATE_CURRENT makes an
            // existing PendingIntent with the same action and category take the extras set above.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Custom layout; the view ids trackname, playon and thumbItem must exist in the
            // statusbar layout or these set calls fail when the notification is shown.
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.statusbar);
            if (active == true) 
            {
                views.setTextViewText(R.id.trackname, ctx.getString(R.string.dlna_session_active_title));
                views.setTextViewText(R.id.playon, ctx.getString(R.string.dlna_session_active_notify));
            } 
            else 
            {
                views.setTextViewText(R.id.trackname, ctx.getString(R.string.app_name_setting));
                views.setTextViewText(R.id.playon, ctx.getString(R.string.dms_notify_stop));
            }
            notification.contentView = views;
            
            notification.contentView.setImageViewResource(R.id.thumbItem,R.drawable.stat_sys_dlna);
            notification.contentIntent = contentIntent;
            // Posting again under the same id replaces the earlier notification, so repeated calls
            // update one entry rather than stacking new ones.
            mNotificationManager.notify(DLNAApplication.DLNA_SESSION_STATUS, notification);
            nr.mNotification = notification;
            nr.mId = DLNAApplication.DLNA_SESSION_STATUS;
        }
        return nr;
    }

    /**
     * Stops any current playback first so the sound restarts from the beginning. It plays only
     * when the ringtone is loaded, a context is stored and the ring stream volume is above 0, so
     * with the ring volume at 0 nothing sounds. Returns the ringtone even when it did not play, or
     * null if it is not loaded.
     */
    public static Ringtone playRingtone() 
    {
        stopRingtone();
        if (mRingTone != null && sMe != null) 
        {
            AudioManager audio_service = (AudioManager) sMe.getSystemService(Context.AUDIO_SERVICE);
            if (audio_service != null) 
            {
                if (audio_service.getStreamVolume(AudioManager.STREAM_RING) > 0) 
                {
                    mRingTone.play();
                }
            }
        }
        return mRingTone;
    }

    /**
     * Does nothing until initialize has loaded a ringtone, or after terminate has cleared it.
     */
    public static void stopRingtone() 
    {
        if (mRingTone != null) 
        {
            mRingTone.stop();
        }
    }
    
    /**
     * Records one checkin event on a fresh thread, not the pool. Duration is measured when that
     * thread runs, so it includes any start-up delay. Example: status "OK" and info "TV" give
     * "OK#TV"; status null gives "#TV"; info null gives "OK#"; both null give an empty string.
     */
    public static void checkInLog(final ContentResolver cr,final long startTime,final String event,final String status,final String info)
    {
        Thread t = new Thread()
        {
            @Override               
            public void run() 
            {
                long currTime = System.currentTimeMillis();
                long duration = currTime - startTime;
                String extraInfo = "";
                if (status != null)
                {
                    extraInfo = status.concat("#");
                    if (info != null)
                    {
                        extraInfo = extraInfo.concat(info);
                    }
                }
                else
                {
                    if (info != null)
                    {
                        extraInfo = "#".concat(info);
                    }
                }
                
                // The wrapper path is taken only when the constructor resolved; otherwise the
                // legacy logEvent path, if resolved, is used.
                try
                {
                    // Without the CheckinEvent wrapper, fall back to the legacy logEvent call
                    Object mCheckinEvent = (sMethodConstructor != null)
                            ? sMethodConstructor.newInstance(CHK_TAG, CHK_IN_EVNT_TYPE, CHK_VERSION, startTime)
                            : null;
                    // The constructor, setValue and publish are resolved together in the static
                    // initializer, so in practice they are either all set or all null.
                    if(mCheckinEvent != null)
                    {
                        if((sMethodSetValue != null) && (sMethodPublish != null))
                        {
                            sMethodSetValue.invoke(mCheckinEvent, KEY_CHECKIN_DURATION, String.valueOf(duration));
                            sMethodSetValue.invoke(mCheckinEvent, KEY_CHECKIN_CONTENTTYPE, event);
                            sMethodSetValue.invoke(mCheckinEvent, KEY_CHECKIN_DEVCONNTO, extraInfo);
                            // publish takes the ContentResolver as its single argument.
                            sMethodPublish.invoke(mCheckinEvent, cr);
                        }
                    }
                    else
                    {
                        // Legacy format, example with startTime 1000, duration 250, event
                        // "playon", extraInfo "OK#TV":
                        // [ID=WD_DLNAEvent;ver=0.2;time=1000;duration=250;ct=playon;dt=OK#TV;].
                        if (sMethodLogEvent != null) 
                        {
                            StringBuffer log = new StringBuffer();
                            log.append("[ID=");
                            log.append(CHK_IN_EVNT_TYPE);
                            log.append(";ver=");
                            log.append(CHK_VERSION);
                            log.append(";");
                            log.append(KEY_CHECKIN_STARTTIME);
                            log.append("=");
                            log.append(startTime);
                            log.append(";");
                            log.append(KEY_CHECKIN_DURATION);
                            log.append("=");
                            log.append(duration);
                            log.append(";");
                            log.append(KEY_CHECKIN_CONTENTTYPE);
                            log.append("=");
                            log.append(event);
                            log.append(";");
                            log.append(KEY_CHECKIN_DEVCONNTO);
                            log.append("=");
                            log.append(extraInfo);
                            log.append(";]");
                            // Passes the class object as receiver and the resolver, tag and built
                            // string as the three declared arguments.
                            sMethodLogEvent.invoke(checkinLogClass,cr, CHK_TAG, log.toString());
                        }
                        else
                        {
                            Log.i(TAG,"checkin fail");
                        }
                    }
                }
                catch (Throwable e1)
                {
                    // Catching Throwable also covers InvocationTargetException, which wraps
                    // failures thrown inside the invoked method; errors are logged and the thread
                    // simply ends.
                    Log.d(TAG, "checkInLog:: ERROR=", e1);
                }
            }
        };
        // Starts the thread and returns at once, so the caller never waits for or learns the
        // outcome of the logging.
        t.start();
    }
}
