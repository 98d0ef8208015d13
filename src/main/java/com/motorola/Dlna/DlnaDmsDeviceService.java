/*
 * Runs a DLNA media server inside an Android service. onCreate builds a DlnaMsConfig with the
 * name, UDN, protocol info and device icons, then starts the native server through the SDK. Native
 * events then arrive as numbered messages on mNativeHandler. A ready message (210), or start error
 * -106, runs processMsReadyEvent, which registers the virtual directory, receivers, content
 * observers and security rules. After that, browse, search, file-info, upload and access requests
 * are answered through mDataSrc and the SDK. Settings and visitor changes from bound clients come
 * through two AIDL binders and are posted to mHandler, which applies them only while
 * mIsMsReadyToProcess is true; shutdown goes through stopNativeMSService and ends with stopSelf on
 * a stopped message (209).
 */
package com.motorola.Dlna;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.motorola.MotGallery2.R;
import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaManager;
import com.motorola.android.dlna.mediaserver.DlnaMediaServerService;
import com.motorola.android.dlna.mediaserver.DlnaMsAccessEvent;
import com.motorola.android.dlna.mediaserver.DlnaMsBrowseRequestEvent;
import com.motorola.android.dlna.mediaserver.DlnaMsConfig;
import com.motorola.android.dlna.mediaserver.DlnaMsCreateObjectRequestEvent;
import com.motorola.android.dlna.mediaserver.DlnaMsCreateObjectStatusEvent;
import com.motorola.android.dlna.mediaserver.DlnaMsSearchRequestEvent;
import com.motorola.android.dlna.mediaserver.DlnaMsTransferStatusEvent;
import com.motorola.android.dlna.virtualdir.DlnaVdGetFileInfoRequestEvent;
import com.motorola.android.dlna.virtualdir.DlnaVdInterface;
import com.motorola.providers.Dlna.DlnaConfigManager;
import com.motorola.providers.Dlna.DlnaProviderDefines;
import com.motorola.providers.Dlna.DlnaVisitorManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

/*
 * Service that runs the DLNA media server.
 * It controls the flow of prompting, granting access and transferring file from the server.
 * It also communicates with data source interface.
 */
public class DlnaDmsDeviceService extends Service {

    private static final String TAG = "DlnaDmsDeviceService";

    /**
     * Controls only the logs guarded by DEBUG; the Log.i calls are always emitted.
     */
    private static final boolean DEBUG = true;

    /**
     * Message codes for mHandler, posted by the binder methods, the name-change receiver and the
     * content observers and handled on the main thread; they only need to be distinct from each
     * other, because mNativeHandler is a separate Handler with its own numbering.
     */
    private static final int HANDLE_REMOVE_VISITOR    = 1;
    private static final int HANDLE_REMOVEALL_VISITORS = 2;
    private static final int HANDLE_SET_SECURITY_LEVEL = 3;
    private static final int HANDLE_SET_SHARED_CATEGORY = 4;
    private static final int HANDLE_UPDATE_VISITOR = 5;
    private static final int HANDLE_SET_DEVICE_NAME = 6;
    private static final int HANDLE_ENABLE_MDS_MODE = 7;
    private static final int HANDLE_ADD_VISITOR    = 8;
    private static final int HANDLE_ENABLE_UPLOAD = 9;
    private static final int HANDLE_STORAGE_LOCATION = 10;
    private static final int HANDLE_NOTIFY_SYSTEM_UPDATE = 11;


    private static final int Info_Dlg_Times_Out = 5;
    private static final int Warning_Dlg_Times_Out = 5;

    /**
     * Upload target folder, resolved once when the class loads; onCreate creates it with mkdir
     * when external storage is mounted, and case 205 builds every upload file name inside it.
     */
    public static final String uploadFolder =
    	Environment.getExternalStorageDirectory().toString() + "/DLNA";
    /**
     * Server address and port read from the virtual directory in processMsReadyEvent; case 205
     * joins them into the http base of each uploaded object's logical path, so they keep their
     * previous values, initially "" and 0, if that read failed or has not happened.
     */
    public static String IPString = "";
    public static int portNum = 0;
    /**
     * Storage location received through setLocation and stored by HANDLE_STORAGE_LOCATION.
     */
    private static String mLocation;
    /**
     * Counter handed to notifySystemUpdateID and copied as text into every browse and search
     * result; it is raised before each notification, so the first value sent is 1, and being
     * static it carries over between service instances in the same process.
     */
    private static int mSystemUpdateId = 0;
    /**
     * Set by a successful create-object status (case 206) so the next media-store change sends
     * HANDLE_NOTIFY_SYSTEM_UPDATE at once instead of waiting for the throttle in
     * MediaContentObserver, which clears it again.
     */
    private static boolean mUploadJustCompleted = false;
    /**
     * Virtual directory path registered with addVirtualDir in processMsReadyEvent; device icon
     * URLs start with DLNA_DMS_ICON_URL, which carries the same "0".
     */
    public static String mVdPath = "0";

    /**
     * Client callback set by registerCallback and cleared by unregisterCallback and
     * stopNativeMSService; promptUI calls it only when isGaBounded is true.
     */
    private IDlnaDmsCallback mCallback;

    /**
     * Persistent settings store for device name, UDN, mode, upload flag, security level and shared
     * categories, and for the ready and enabled status flags this service writes for other
     * components.
     */
    private DlnaConfigManager mConfig;

    private Context mContext;

    private String mDevName;

    private UUID mUUID;

    /**
     * Device UDN in lower case; onCreate replaces a stored value that is empty or lacks "uuid"
     * with "uuid:" plus a random UUID and saves it, so the identity stays the same across
     * restarts.
     */
    private String mDevUDN;

    /**
     * Content directory backend: answers browse, search, get-file-info and create-object requests,
     * receives create-object status, and rebuilds its folder tree when shared categories change.
     */
    private DlnaCdsManager mDataSrc;

    /**
     * Device mode from settings; 1 selects the search-capable configuration with a suffixed
     * friendly name, any other value the plain configuration.
     */
    private int mDevMode;

    /**
     * Security level as used by setSecurity and case 202: 0 accepts all, 1 prompts only for
     * devices neither stored nor temporary, 2 prompts for any device not in tempVisitors.
     */
    private int mSecLevel;

    /**
     * Upload switch, normalized to 0 or 1 in onCreate; while it is 0, case 205 refuses every
     * create-object request with -520.
     */
    private int mUploadEnable;

    private String mShareFolderList;

    /**
     * Wall-clock start time, passed to both check-in log calls so the start and stop entries share
     * it.
     */
    private long mStartTime;

    /**
     * Guards the initialization branch of onCreate; stopNativeMSService resets it.
     */
    private boolean sHasStarted = false;

    Uri qUri = null;
    String qId = null;
    String qData = null;
    String qSize = null;
    String qMimetype = null;
    String qDatemodified = null;

    private MediaContentObserver audioObserver;

    private MediaContentObserver videoObserver;

    private MediaContentObserver imagesObserver;

    /**
     * SDK handle for the native media server; stopNativeMSService nulls it before calling stop, so
     * every later use, which checks for null, becomes a no-op.
     */
    private DlnaMediaServerService mSDK = null;

    /**
     * Holds the SDK handle only inside stopNativeMSService, so stop() can be called after mSDK has
     * already been cleared.
     */
    private DlnaMediaServerService mDMSService = null;

    /**
     * Configuration given to start and restart; the device-name and mode handlers edit it in place
     * and pass it to restart.
     */
    private DlnaMsConfig mMSConfig;

    /**
     * Virtual directory interface, fetched once from the SDK and kept across restarts; it answers
     * file-info requests (case 150) and supplies the server IP and port.
     */
    private DlnaVdInterface mVd = null;

    private boolean isMsStarted = false;

    /**
     * Main gate. While false, mHandler drops every setting message, mNativeHandler drops browse,
     * search, file-info, upload and access events, and stopNativeMSService does nothing. It is
     * cleared before each restart and set again by ready (210) and stopped (209) messages, by
     * restart failures, by the start failure path and by onDestroy.
     */
    private boolean mIsMsReadyToProcess = false;

    /**
     * MACs with a pending or shown access prompt, so promptUI does not prompt twice for one
     * device; an entry goes when the visitor is added or the client reports a timeout, and all go
     * on unregisterCallback.
     */
    private HashMap<String, DlnaMsAccessEvent> sameMacEvents;

    /**
     * Access events that arrived while no client callback was bound; registerCallback replays them
     * through newAccess and clears the list.
     */
    private Vector<DlnaMsAccessEvent> bufferedEvents;

    /**
     * Visitors granted during this run through HANDLE_ADD_VISITOR; syncTemporaryVisitors re-sends
     * them to native after each security reset, and a security level change clears them.
     */
    private Vector<VisitorInfo> tempVisitors;

    /**
     * True between registerCallback and unregisterCallback; decides whether promptUI calls the
     * callback or buffers the event.
     */
    private boolean isGaBounded;

    /**
     * Set once the grant-access activity has been launched, so later prompts go to the callback or
     * the buffer; processMsReadyEvent and unregisterCallback reset it.
     */
    private boolean isIntentSent;

    /**
     * Intent for DlnaProfileService, started in every onCreate and started again by
     * MediaContentObserver when that service reports it is not running.
     */
    private Intent scanIntent = new Intent();

    /**
     * URL prefix returned by getDeviceIconUrl before a "rootdevice_" file name; file-info requests
     * whose path contains "rootdevice_" are answered from DLNA_DMS_ICON_DIR through
     * getDeviceIconData.
     */
    public static final String DLNA_DMS_ICON_URL = "/0/";
    public static final String DLNA_DMS_ICON_DIR =
    	Environment.getExternalStorageDirectory().toString() + "/.dlnadmsicon/";

    /**
     * Bit depth string advertised for every icon size and format.
     */
    private static final String DMS_ICON_DEPTH = "24";
    private static final int DMS_ICON_WIDTH_0 = 32;
    private static final int DMS_ICON_HEIGHT_0 = DMS_ICON_WIDTH_0;
    private static final int DMS_ICON_WIDTH_1 = 48;
    private static final int DMS_ICON_HEIGHT_1 = DMS_ICON_WIDTH_1;
    private static final int DMS_ICON_WIDTH_2 = 120;
    private static final int DMS_ICON_HEIGHT_2 = DMS_ICON_WIDTH_2;
    /**
     * Three sizes times two formats (PNG and JPEG) gives the six icon slots declared to the
     * config.
     */
    private static final int DMS_ICON_COUNT = 6;
    /**
     * Format selectors for getDeviceIconUrl; any value other than PNG is written as JPEG.
     */
    private static final class DMS_ICON_TYPE {
        public static final int PNG = 0;
        public static final int JPEG = 1;
    }

    public static String DMSSHUTDOWNNOTICE = "android.dlna.intent.action.DMSSHUTDOWN";

    /** This class contains the visitor information.
     */
    public static class VisitorInfo {
        /** The devMac used for storing MAC. */
        public String mDevMac;

        /** The devUDN used for storing UDN. */
        public String mDevUDN;

        /** The accessRight used for storing accessRight. */
        public int mAccessRight;

        /** The constructor.
         * @param devMac  MAC of the installed device
         * @param devUDN to the device.
         * @param accessRight The  accessRight of the installed device.
         */
        VisitorInfo(String devMac, String devUDN, int accessRight) {
            mDevMac = devMac;
            mDevUDN = devUDN;
            mAccessRight = accessRight;
        }
    }


    /**
     * Starts the profile service every time and, when this instance is not yet initialized, loads
     * settings, prepares the upload folder and data source, builds the config with protocol info
     * and icons, and starts the native server. Readiness work normally runs later in
     * processMsReadyEvent when the ready message arrives; start error -106 instead runs it at
     * once. Any other start error tears down and returns before startForeground, so no foreground
     * state, name-change receiver or check-in entry is set up.
     */
    @Override
    public void onCreate() {

        if (DEBUG) Log.d(TAG, "onCreate()");

        // The notification is shown first, and its id and object are reused by startForeground at
        // the end of this method.
        DLNAApplication.NotificationResult nr = DLNAApplication.showNotification(true, getApplicationContext());
        scanIntent.setClass(this, DlnaProfileService.class);
        startService(scanIntent);

        if (sHasStarted == true) {
            Log.i(TAG, "DLNAService is running");
        }
        else {
            sHasStarted = true;
            Log.i(TAG, "***sHasStarted = true onCreate()");

            mContext = getApplicationContext();
            // get UDN from storage
            mConfig = new DlnaConfigManager(this);
            mMSConfig = new DlnaMsConfig();

            // The Wi-Fi lock taken here is released by stopNativeMSService through unlockWiFi.
            DLNAApplication.lockWiFi(getApplicationContext());

            // create SDK instance
            mSDK = (DlnaMediaServerService)DlnaManager.createService("MediaServer");

            // The shared-category list is read before mDataSrc.init, which receives it; without a
            // config the list stays null.
            if (mConfig != null) {
                mShareFolderList = mConfig.getSharedCategory();
            }
            Log.i(TAG, "mSharedFolderList = " + mShareFolderList);

            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // mkdir creates only the last path level, so a failure is just logged and later
                // uploads still target this folder.
                File sddir = new File(uploadFolder);

                if (!sddir.exists()) {
                    if (!sddir.mkdir()) {
                        Log.e(TAG, "***Create upload dir in sdcard failed");
                    }
                }
                else
                {
                    Log.e(TAG, "***upload dir already exists in sdcard");
                }
            }


            mDataSrc = new DlnaCdsManager();
            if (mDataSrc != null) {
                mDataSrc.init(this, mShareFolderList);
            }

            if (mConfig != null) {

                // When no UDN is stored, mDevUDN stays null and the generation step below is
                // skipped, so the config receives a null UDN.
                if (mConfig.getDeviceUDN() != null) {
                    mDevUDN = mConfig.getDeviceUDN().toLowerCase();
                }

                if (mDevUDN != null) {
                    // Example: a stored "UUID:AB12" was lower-cased to "uuid:ab12" and is kept; a
                    // stored "ab12" has no "uuid", so a new random UUID is made, prefixed with
                    // "uuid:" and saved.
                    if ((mDevUDN.length() == 0) || (-1 == mDevUDN.indexOf("uuid"))) {
                        mUUID = UUID.randomUUID();
                        mDevUDN = "uuid:" + mUUID.toString();
                        mConfig.setDeviceUDN(mDevUDN);
                    }
                }

                    mDevName = mConfig.getDeviceName();
                    mDevMode = mConfig.getDeviceMode();
                    mUploadEnable = mConfig.getUploadEnabled();
                    if (DEBUG)Log.d(TAG, "Upload mode:" + mUploadEnable);

                    // only 0 and 1 are valid upload settings
                    if ((mUploadEnable != 0) && (mUploadEnable != 1)) {
                        // A stored value such as 5 is treated as 0, so uploads stay disabled.
                        mUploadEnable = 0;
                    }

                    // Inform native that Media Upload is to be supported
                    mMSConfig.setCapability("CreateObject", true);

                    // Inform native the mime type and profile that we are to support
                    mMSConfig.setProtocolInfo("audio/x-ms-wma", 42, true);
                    // Each call adds one MIME type with one profile number; several numbers for
                    // the same type, as for audio/x-ms-wma here, are separate entries, so removing
                    // a call drops only that pair.
                    mMSConfig.setProtocolInfo("audio/x-ms-wma", 43, true);
                    mMSConfig.setProtocolInfo("image/jpeg", 4, true);
                    mMSConfig.setProtocolInfo("image/jpeg", 3, true);
                    mMSConfig.setProtocolInfo("image/png", 11, true);
                    mMSConfig.setProtocolInfo("image/gif", 12, true);
                    mMSConfig.setProtocolInfo("image/jpeg", 7, true);
                    mMSConfig.setProtocolInfo("image/jpeg", 6, true);
                    mMSConfig.setProtocolInfo("image/jpeg", 5, true);
                    mMSConfig.setProtocolInfo("image/png", 10, true);
                    mMSConfig.setProtocolInfo("image/png", 9, true);
                    mMSConfig.setProtocolInfo("audio/mp4", 25, true);
                    mMSConfig.setProtocolInfo("video/x-ms-wmv", 264, true);
                    mMSConfig.setProtocolInfo("video/x-ms-wmv", 261, true);
                    mMSConfig.setProtocolInfo("video/x-ms-wmv", 262, true);
                    mMSConfig.setProtocolInfo("video/x-ms-wmv", 267, true);
                    mMSConfig.setProtocolInfo("video/x-ms-wmv", 268, true);

                    mMSConfig.setProtocolInfo("image/jpeg", 1, true);
                    mMSConfig.setProtocolInfo("image/png", 1, true);
                    mMSConfig.setProtocolInfo("audio/mp4", 13, true);
                    mMSConfig.setProtocolInfo("video/mp4", 45, true);
                    mMSConfig.setProtocolInfo("video/3gpp", 45, true);
                    mMSConfig.setProtocolInfo("audio/x-wav", 13, true);
                    mMSConfig.setProtocolInfo("audio/mpeg", 13, true);
                    mMSConfig.setProtocolInfo("image/gif", 1, true);
                    mMSConfig.setProtocolInfo("image/x-ms-bmp", 1, true);
                    mMSConfig.setProtocolInfo("audio/vnd.dlna.adts", 13, true);
                    mMSConfig.setProtocolInfo("audio/x-ms-wma", 13, true);
                    mMSConfig.setProtocolInfo("video/x-ms-wmv", 45, true);
                    mMSConfig.setProtocolInfo("audio/amr", 13, true);

                    // Mode 1 advertises the device name plus a fixed suffix and turns on the
                    // Search capability and the search-criteria argument; other modes use the
                    // plain name and leave Search unset here.
                    if (1 == mDevMode) {

                        mMSConfig.setProperties(mDevName + " : 1 : Windows Media Connect", mDevUDN, mDevMode);
                        mMSConfig.setCapability("Search", true);
                        Log.d(TAG, "LJLJ Set search criteria...");
                        mMSConfig.setOptionalStatus("A_ARG_TYPE_SearchCriteria", true);
                    }
                    else {
                        mMSConfig.setProperties(mDevName, mDevUDN, mDevMode);
                    }

            }

            // Parallel lists: index i pairs height i with width i, giving 32x32, 48x48 and
            // 120x120.
            ArrayList<Integer> imageHeightList = new ArrayList<Integer>(3);
            ArrayList<Integer> imageWidthList = new ArrayList<Integer>(3);
            imageHeightList.add(Integer.valueOf(DMS_ICON_HEIGHT_0));
            imageHeightList.add(Integer.valueOf(DMS_ICON_HEIGHT_1));
            imageHeightList.add(Integer.valueOf(DMS_ICON_HEIGHT_2));
            imageWidthList.add(Integer.valueOf(DMS_ICON_WIDTH_0));
            imageWidthList.add(Integer.valueOf(DMS_ICON_WIDTH_1));
            imageWidthList.add(Integer.valueOf(DMS_ICON_WIDTH_2));

            int count = 0;
            // Six slots are declared before any icon file is written; count advances only when
            // getDeviceIconUrl returns a URL, so the icons that succeed fill slots from 0 upward
            // without gaps.
            mMSConfig.setDeviceIconCount(DMS_ICON_COUNT);
            for (int i=0; i<imageHeightList.size(); i++) {
                // For each size a PNG and then a JPEG is tried; when every write succeeds the
                // slots are 0 PNG 32, 1 JPEG 32, 2 PNG 48, 3 JPEG 48, 4 PNG 120, 5 JPEG 120.
                String url = getDeviceIconUrl(DMS_ICON_TYPE.PNG,
                    imageHeightList.get(i).intValue(), imageWidthList.get(i).intValue());

                if (null != url) {
                    mMSConfig.setDeviceIcon(count
                        , "image/png"
                        , String.valueOf(imageHeightList.get(i))
                        , String.valueOf(imageWidthList.get(i))
                        , DMS_ICON_DEPTH
                        , url);
                    count++;
                }

                url = getDeviceIconUrl(DMS_ICON_TYPE.JPEG,
                    imageHeightList.get(i).intValue(), imageWidthList.get(i).intValue());

                if (null != url) {
                    mMSConfig.setDeviceIcon(count
                        , "image/jpeg"
                        , String.valueOf(imageHeightList.get(i))
                        , String.valueOf(imageWidthList.get(i))
                        , DMS_ICON_DEPTH
                        , url);
                    count++;
                }
            }

            // start Media Server service
            Log.d(TAG, "To start native service...");
            try {
                if (mSDK != null) {
                    // mNativeHandler, passed here, is where native events such as ready (210) and
                    // stopped (209) are delivered; the interface name given is "wlan0".
                    mSDK.start(mContext, mNativeHandler, "wlan0", mMSConfig);
                }
            } catch(DlnaException e) {
                Log.i(TAG, "Caught exception when start. message = " + e.getMessage());
                // Set before either branch so processMsReadyEvent can run in the -106 branch and
                // stopNativeMSService can tear down in the other, since both do nothing while the
                // flag is false.
                mIsMsReadyToProcess = true;

                // -106 is handled like a successful start: the flags and status are set, the ready
                // broadcast goes out and the ready work runs immediately instead of waiting for
                // message 210.
                if (e.getErrorCode() == -106) {
                    isMsStarted = true;
                    if (mConfig != null) {
                        mConfig.setDmsReadyStatus(1);
                        mConfig.setDmsStatus(DLNAApplication.ENABLED);
                    }
                    Intent intent1 = new Intent("com.motorola.dlna.dms_ready");

                    intent1.putExtra("Status", getString(R.string.dms_started));
                    sendBroadcast(intent1);

                    processMsReadyEvent();
                }
                else
                {
                	// Any other code marks the server as not started and the DMS as disabled,
                	// broadcasts the stopped status, raises the unrecoverable-exception broadcast
                	// for the two IPC and service-unavailable codes, and tears down.
                	isMsStarted = false;
                	if (mConfig != null) {
                    	mConfig.setDmsReadyStatus(1);
                    	// in this case device is not successfully started, so disable this DMS.
                    	mConfig.setDmsStatus(DLNAApplication.DISABLED);
                	}
                    Intent intent1 = new Intent("com.motorola.dlna.dms_stopped");

                    intent1.putExtra("Status", getString(R.string.dms_stopped));
                    sendBroadcast(intent1);
                	switch(e.getErrorCode()) {
                		case DLNAApplication.JNI_IPC_ERROR:
                		case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                			Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                			sendBroadcast(Intent1);
                			Log.i(TAG, "sent intent to exception handler");
                			break;
                		default:
                			break;
                	}
                	// stopNativeMSService acts because mIsMsReadyToProcess was set above; the
                	// return then skips startForeground, the name-change receiver and the check-in
                	// log.
                	stopNativeMSService();
                	return;
                }

            }
        }

        // In addition a foreground service needs
        // a notification, unfortunately
        startForeground(nr.mId, nr.mNotification);

        // Bluetooth local-name changes become the new server name through mNameChangeReceiver;
        // onDestroy unregisters it.
        IntentFilter f = new IntentFilter();
        f.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
        if (mContext != null) {
            mContext.registerReceiver(mNameChangeReceiver, f);
        }

        mStartTime = System.currentTimeMillis();

        DLNAApplication.checkInLog(getApplicationContext().getContentResolver(), mStartTime, "mediasrv", "started", "dms");
        super.onCreate();
    }

    /**
     * Runs for ready message 210 when the server had already started, that is after a restart; it
     * only reapplies the security rules through setSecurity, because the receivers, observers and
     * virtual directory from the first ready event are still registered.
     */
    private void processMsRestartEvent() {
        if (DEBUG)Log.i(TAG,"Set security configuration to native service.");
        setSecurity();
    }

    /**
     * Does the one-time work that needs a running server. It registers the virtual directory, the
     * eject receiver and the device filter, creates the visitor bookkeeping and applies the stored
     * security level. It then registers the main receiver and the three media-store observers,
     * loads properties and reads the server IP and port. Nothing happens while mIsMsReadyToProcess
     * is false, and the receivers and observers registered here are the ones stopNativeMSService
     * unregisters.
     */
    private void processMsReadyEvent() {

        if (mIsMsReadyToProcess) {
            // The interface is fetched only the first time and reused after restarts.
            if (mVd == null) {
                if (mSDK != null) {
                    mVd = (DlnaVdInterface)mSDK.getInterface("VirtualDirectory");
                }
            }

            if (mVd != null) {
                if (DEBUG)Log.d(TAG, "created VD interface");
                try {
                	Log.i(TAG, "register VD, called addVirtualDir()");
                    mVd.addVirtualDir(mVdPath);
                } catch(DlnaException e) {
                    if (DEBUG)Log.d(TAG, "register VD failed");
                    // The two IPC and service-unavailable codes are reported and not retried; any
                    // other code gets exactly one more addVirtualDir attempt.
                    if ((e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR) || (e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE)) {
                        Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                        sendBroadcast(Intent1);
                    } else {
                    	//one try to register VD
                        try {
							Log.i(TAG, "re-try, register VD, called addVirtualDir()");
	                        mVd.addVirtualDir(mVdPath);
						} catch (DlnaException f) {
							Log.i(TAG, "re-try, register VD, failed");
                            if ((f.getErrorCode() == DLNAApplication.JNI_IPC_ERROR) || (f.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE)) {
                                Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                sendBroadcast(Intent1);
                            }
						}
                    }
                }
            }

            // Eject intents carry a file URI, so the filter needs the "file" data scheme for them
            // to match.
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
            iFilter.addDataScheme("file");

            mContext.registerReceiver(mUnmountReceiver, iFilter);

            // for filters turn on, using the default security level.
            try {
                // Device filtering is enabled before setSecurity sends the permission rules.
                if (mSDK != null) {
                    mSDK.enableDeviceFilter(true);
                }
            } catch (DlnaException e) {
                Log.i(TAG, "Caught exception when enableDeviceFilter.  message = " + e.getMessage());
                switch(e.getErrorCode()) {
                    case DLNAApplication.JNI_IPC_ERROR:
                    case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                        Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                        sendBroadcast(Intent1);
                        Log.i(TAG, "sent intent to exception handler");
                        break;
                    default:
                        break;
                }
            }
                // These collections are created here and not in onCreate, so registerCallback,
                // unregisterCallback, timeout, promptUI and the visitor handlers rely on this
                // method having run.
                sameMacEvents = new  HashMap<String, DlnaMsAccessEvent>();
                bufferedEvents = new Vector<DlnaMsAccessEvent>();
                tempVisitors = new Vector<VisitorInfo>();
                isGaBounded = false;

            // then, set user's favor setting
            // any case the security level was read here will directly add
            // to native library to control CP.
            if (mConfig != null) {
                // Without a config mSecLevel keeps its previous value, 0 on a fresh instance.
                mSecLevel = mConfig.getSecuritySetting();
            }
            Log.i(TAG, "Security Level = " + Integer.toString(mSecLevel));
            setSecurity();

            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("SYSTEMID_UPDATE");
            // change to 1 if need monitoring wifi connection status
            int linkType = 1;
            if (linkType == 1) {    // WIFI
                mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            }
            mIntentFilter.addAction("com.motorola.dlna.service.sessionstop");
            mIntentFilter.addAction("com.motorola.dlna.stop_dms");

            mContext.registerReceiver(mReceiver, mIntentFilter);
            // Reset so the first access prompt after becoming ready launches the grant-access
            // activity.
            isIntentSent = false;

            // Each media type gets its own observer, registered with descendants included, so
            // changes to single item URIs also trigger onChange.
            audioObserver = new MediaContentObserver("audio");
            imagesObserver = new MediaContentObserver("images");
            videoObserver = new MediaContentObserver("video");
            mContext.getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, audioObserver);

            mContext.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, imagesObserver);

            mContext.getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver);
            try {
                // MediaContentObserver reads DLNA_SERVICE_AUTO_REFRESH_TIMER from these properties
                // to space out update notifications; a load failure is only logged.
                DlnaProperties.loadProperties(this.getAssets());
            } catch (IOException e) {
                Log.i(TAG, "Load Properties exception:" + e.getMessage());
            }

            Log.i(TAG, " system update timer="+DlnaProperties.getPropertyAsInt("DLNA_SERVICE_AUTO_REFRESH_TIMER"));

            if(mVd != null) {
                try {
            	    // IPString and portNum are static and read by case 205; when a read throws,
            	    // the field keeps its previous value.
            	    IPString = mVd.getServerIpAddress();
                } catch(DlnaException e) {
            	    Log.e(TAG,"Caught exception in getting IPString, message:" + e.getMessage() +
                          "Error code:" + e.getLocalizedMessage());
                    switch(e.getErrorCode()) {
                        case DLNAApplication.JNI_IPC_ERROR:
                        case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                            Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                            sendBroadcast(Intent1);
                            Log.i(TAG, "sent intent to exception handler");
                            break;
                        default:
                            break;
                    }
                }

                try {
                    portNum = mVd.getServerPort();
                } catch(DlnaException e) {
                    Log.e(TAG,"Caught exception in getting server port, message:" +
                    e.getMessage() + "Error code:" + e.getLocalizedMessage());
                    switch(e.getErrorCode()) {
                    case DLNAApplication.JNI_IPC_ERROR:
                    case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                        Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                        sendBroadcast(Intent1);
                        Log.i(TAG, "sent intent to exception handler");
                        break;
                    default:
                        break;
                    }
                }
            }

            DlnaDataSourceCommonUtility.initJpegCache();
            DlnaDataSourceCommonUtility.initTmbCache();
        }
    }


    /**
     * Picks the binder by the bind intent's action, which must equal the fully qualified name of
     * IDlnaDmsService or IDlnaDmsSetting; any other action gets null, so the client receives no
     * interface.
     */
    public IBinder onBind(Intent intent) {
        IBinder binder = null;

        Log.i(TAG, "on Bond");
        if (IDlnaDmsService.class.getName().equals(intent.getAction())) {
            Log.i(TAG, "On Bond dms service");
            binder  = mDmsBinder;
        } else if (IDlnaDmsSetting.class.getName().equals(intent.getAction())) {
            Log.i(TAG, "On Bond setting");
            binder  = mSettingBinder;
        }
        return binder;
    }

    /**
     * Forces mIsMsReadyToProcess true while the SDK handle still exists so stopNativeMSService
     * tears down even during a pending restart. stopNativeMSService posts the 5-second stop
     * fallback, and removing it at the end cancels that fallback for this teardown if it has not
     * run yet.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "DlnaDmsDeviceService: onDestroy");
        if (mSDK != null) {
            mIsMsReadyToProcess = true;
        }
        stopNativeMSService();
        DLNAApplication.checkInLog(getApplicationContext().getContentResolver(), mStartTime, "mediasrv", "stopped", "dms");
        super.onDestroy();
        // The name-change receiver is not registered when onCreate returned early after a start
        // failure, so the IllegalArgumentException from unregistering it is ignored.
        try {
            if (mContext != null) {
                mContext.unregisterReceiver(mNameChangeReceiver);
            }
        } catch (IllegalArgumentException e) {}
        mNativeHandler.removeCallbacks(mServerStopRunnable);
    }

    /**
     * Interface used by the grant-access client; its methods run on binder threads, addVisitor
     * hands its work to mHandler, and the callback methods touch bufferedEvents and sameMacEvents
     * directly.
     */
    private final IDlnaDmsService.Stub mDmsBinder = new IDlnaDmsService.Stub() {

        // Returns true once the visitor is queued; mHandler drops the message if the server is not
        // ready when it is handled.
        public boolean addVisitor(String deviceMac,String deviceUDN,int accessRight) {

            Log.i(TAG, "on add vistor");
            Message msg = mHandler.obtainMessage();
            if (msg != null) {
                msg.what = HANDLE_ADD_VISITOR;
                msg.obj = new VisitorInfo(deviceMac,deviceUDN,accessRight);
                msg.sendToTarget();
            }

            return true;
        }
        // Replays every buffered access event to the new callback in arrival order and then
        // empties the buffer; a RemoteException for one event is logged and the loop continues
        // with the next.
        public void registerCallback(IDlnaDmsCallback cb) {
            Log.i(TAG, "--->registerCallback");
            mCallback = cb;
            isGaBounded = true;

            for (int i = 0; i < bufferedEvents.size(); i++) {
                DlnaMsAccessEvent acc = bufferedEvents.elementAt(i);
                Log.i(TAG, "send buffer event to ui. mac = " + acc.mac());
                int visitorType = getVisitorType(acc.userAgent());
                try {
                    mCallback.newAccess("Unknown", acc.name(), "Control Point", acc.mac(), visitorType, "");
                }catch (RemoteException e) {
                    Log.i(TAG, "Caught exception for newAccess callback.");
                }
            }
            bufferedEvents.clear();
        }


        // Clears the callback and both prompt structures and resets isIntentSent, so the next
        // unknown device launches the grant-access activity again and earlier MACs can be prompted
        // anew.
        public void unregisterCallback(IDlnaDmsCallback cb) {
            Log.i(TAG, "--->unregisterCallback");
            mCallback = null;
            isGaBounded = false;
            isIntentSent = false;

            if (bufferedEvents.size() > 0) {
                bufferedEvents.clear();
            }
            if (sameMacEvents.size() > 0) {
                sameMacEvents.clear();
            }
        }

        // Removing the MAC lets the same device trigger a new prompt on its next access event.
        public void timeout(String mac) {
            Log.i(TAG, "time out sameMacEvents remove mac=" + mac);
            sameMacEvents.remove(mac);
        }
    };

    /**
     * Settings interface: each method only posts a message to mHandler and returns true at once,
     * so true means queued, not applied.
     */
    private final IDlnaDmsSetting.Stub mSettingBinder =
        new IDlnaDmsSetting.Stub() {
            public boolean removeVisitor(String deviceMac) {
                Log.i(TAG, "on remove vistor");
                mHandler.sendMessage(mHandler.obtainMessage(HANDLE_REMOVE_VISITOR,deviceMac));

                return true;
            }

            // The access right selects which group native clears; removeAllTempVisitor then drops
            // the temporary visitors with the same right.
            public boolean removeAllVisitors(int accessRight) {
                Log.i(TAG, "on remove all vistors");
                mHandler.sendMessage(mHandler.obtainMessage(HANDLE_REMOVEALL_VISITORS,Integer.valueOf(accessRight)));

                return true;
            }

            public boolean updateVisitor(String deviceMac,String deviceUDN,int accessRight) {

                Log.i(TAG, "on update vistor");
                Message msg = mHandler.obtainMessage();
                if (msg != null) {
                    msg.what = HANDLE_UPDATE_VISITOR;
                    msg.obj = new VisitorInfo(deviceMac,deviceUDN,accessRight);
                    msg.sendToTarget();
                }

                return true;

            }

            public boolean setSecurityLevel(int securityLev) {
                Log.i(TAG, "set security level securityLevel= " + securityLev);
                mHandler.sendMessage(mHandler.obtainMessage(HANDLE_SET_SECURITY_LEVEL,Integer.valueOf(securityLev)));

                return true;
            }


            public boolean setSharedCategory(String category) {
                Log.i(TAG, "set shared category");
                mHandler.sendMessage(mHandler.obtainMessage(HANDLE_SET_SHARED_CATEGORY,category));
                return true;
            }
            public boolean setDeviceName(String devName) {
                Log.i(TAG, "set device name ->" + devName);
                mHandler.sendMessage(mHandler.obtainMessage(HANDLE_SET_DEVICE_NAME,devName));
                return true;
            }

            public boolean setDeviceMode(int mMode) {
                Log.i(TAG, "enable MDS mode -> " + mMode);
                mHandler.sendMessage(mHandler.obtainMessage(HANDLE_ENABLE_MDS_MODE,Integer.valueOf(mMode)));
                return true;
            }
            public boolean setUploadEnable(int enabled) {
                Log.i(TAG, "enable upload support ->" + enabled);
                mHandler.sendMessage(mHandler.obtainMessage(HANDLE_ENABLE_UPLOAD,Integer.valueOf(enabled)));

                return true;
            }
            public boolean setLocation(String loc) {
            	Log.i(TAG, "set storage location -> " + loc);
            	mHandler.sendMessage(mHandler.obtainMessage(HANDLE_STORAGE_LOCATION,loc));

            	return true;
            }
        };

    /**
     * Fallback posted by stopNativeMSService five seconds ahead; it sends stopped message 209 so
     * the service still reaches the stopped broadcast and stopSelf when no stop event comes from
     * native.
     */
    private Runnable mServerStopRunnable = new Runnable() {
        @Override
        public void run() {
                try {
                    if (DEBUG) Log.d(TAG, "in runnable(): ");
                    mNativeHandler.sendEmptyMessage(209);
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, "in run(): " + e.getMessage());
                }
        }
    };


    /**
     * Applies settings and visitor changes on the main thread; the whole switch sits under
     * mIsMsReadyToProcess, so a message handled during a restart or before the first ready event
     * is discarded rather than retried.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mIsMsReadyToProcess) {
            switch (msg.what) {
                case HANDLE_SET_SHARED_CATEGORY:
                    Log.i(TAG,"Set Shared Category=" + (String)msg.obj);
                    // The folder tree is rebuilt first, then the update id is raised and sent to
                    // native, the same step HANDLE_NOTIFY_SYSTEM_UPDATE performs.
                    mDataSrc.updateLogicalFolderTree((String)msg.obj);
                    // inform native to update system ui id
                    synchronized(this) {
                        mSystemUpdateId++;
                    }
                    try {
                        if (mSDK != null) {
                            mSDK.notifySystemUpdateID(mSystemUpdateId);
                        }
                    } catch(DlnaException e) {
                        Log.i(TAG, "Caught exception for notifySystemUpdateID, message:" +
                            e.getMessage() + "Error code:" + e.getErrorCode());
                        switch(e.getErrorCode()) {
                            case DLNAApplication.JNI_IPC_ERROR:
                            case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                                Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                sendBroadcast(Intent1);
                                Log.i(TAG, "sent intent to exception handler");
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case HANDLE_SET_DEVICE_NAME:
                    //update currently pointed value
                    Log.i(TAG,"Set device name =" + (String)msg.obj);
                    // The name is stored and written into mMSConfig, with the same suffix as in
                    // onCreate for mode 1, but reaches the network only through the restart below.
                    mDevName = (String)msg.obj;
                    if (1 == mDevMode) {

                        mMSConfig.setProperties((String)msg.obj + " : 1 : Windows Media Connect", mDevUDN, mDevMode);
                        Log.i(TAG, "new device name is " + (String)msg.obj + " : 1 : Windows Media Connect");

                    }
                    else {
                        mMSConfig.setProperties((String)msg.obj, mDevUDN, mDevMode);
                    }

                    // mIsMsReadyToProcess and the ready status are cleared before restart, so
                    // further setting messages are dropped until native message 210 runs
                    // processMsRestartEvent.
                    if (mSDK != null) {
                        Log.i(TAG, "to invoke SDK restart");
                        try {
                            if (mSDK != null) {
                                mIsMsReadyToProcess = false;
                                mConfig.setDmsReadyStatus(0);
                                Intent newIntent = new Intent ("com.motorola.dlna.dms_stopped");
                                newIntent.putExtra("Status", getString(R.string.dms_restarting));
                                sendBroadcast(newIntent);
                                mSDK.restart(mMSConfig);
                            }
                        } catch (DlnaException e) {

                            // On restart failure the flags are restored first, because
                            // stopNativeMSService does nothing while mIsMsReadyToProcess is false;
                            // the DMS is also marked disabled before teardown.
                            mConfig.setDmsReadyStatus(1);
                            mIsMsReadyToProcess = true;
                            isMsStarted = false;

                            Intent readyIntent = new Intent ("com.motorola.dlna.dms_ready");
                            readyIntent.putExtra("Status", getString(R.string.media_share_option_off_summary));
                            sendBroadcast(readyIntent);

                            Log.i(TAG, "Caught exception when restart. message = " + e.getMessage());
                            switch(e.getErrorCode()) {
                                case DLNAApplication.JNI_IPC_ERROR:
                                case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                                    Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                    sendBroadcast(Intent1);
                                    Log.i(TAG, "sent intent to exception handler");
                                    break;
                                default:
                                    break;
                            }
                                    if (mConfig != null) {
                                mConfig.setDmsStatus(DLNAApplication.DISABLED);
                            }
                            stopNativeMSService();
                        }
                    }
                    break;
                case HANDLE_ENABLE_MDS_MODE:
                    // The mode arrives as a boxed Integer; the name is reread from settings so a
                    // change saved by mNameChangeReceiver is included.
                    int newMode = (Integer)msg.obj;
                    mDevMode = newMode;
                    if (mConfig != null) {
                        mDevName = mConfig.getDeviceName();
                    }

                    switch (newMode) {
                    case 1:
                        if (DEBUG) Log.d(TAG, "New Device Mode: M-DMS + Xbox360.");
                        mMSConfig.setProperties(mDevName + " : 1 : Windows Media Connect", mDevUDN, newMode);
                        if (DEBUG) Log.d(TAG, "new device name " + mDevName + " : 1 : Windows Media Connect");
                        mMSConfig.setCapability("Search", true);
                        if (DEBUG) Log.d(TAG, "LJLJ Set search criteria...");
                        mMSConfig.setOptionalStatus("A_ARG_TYPE_SearchCriteria", true);
                        break;

                    // Any mode other than 1 uses the plain name and explicitly switches Search off
                    // again.
                    default:
                        if (DEBUG) Log.d(TAG, "New Device Mode: M-DMS only.");
                        mMSConfig.setProperties(mDevName, mDevUDN, newMode);
                        mMSConfig.setCapability("Search", false);
                        break;
                    }

                    Log.i(TAG, "to restart M-DMS with new mode...");
                    // The restart happens only when the server has already started; otherwise this
                    // handler sends the edited config nowhere.
                    if (isMsStarted) {
                        Log.i(TAG, "to invoke SDK restart");
                        try {
                            if (mSDK != null) {
                                    mIsMsReadyToProcess = false;
                                    if (mConfig != null) {
                                        mConfig.setDmsReadyStatus(0);
                                    }

                                Intent readyIntent = new Intent ("com.motorola.dlna.dms_stopped");
                                readyIntent.putExtra("Status", getString(R.string.dms_restarting));
                                sendBroadcast(readyIntent);

                                mSDK.restart(mMSConfig);
                            }
                        } catch (DlnaException e) {
                                Log.i(TAG, "Caught exception when restart. message = " + e.getMessage());
                                mIsMsReadyToProcess = true;
                                if (mConfig != null) {
                            mConfig.setDmsReadyStatus(1);
                                }

                                Intent newIntent = new Intent ("com.motorola.dlna.dms_ready");
                            newIntent.putExtra("Status", getString(R.string.media_share_option_off_summary));
                            sendBroadcast(newIntent);
                                switch(e.getErrorCode()) {
                                    case DLNAApplication.JNI_IPC_ERROR:
                                    case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                                    Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                    sendBroadcast(Intent1);
                                    Log.i(TAG, "sent intent to exception handler");
                                        break;
                                    default:
                                        break;
                                }
                                if (mConfig != null) {
                                    mConfig.setDmsStatus(DLNAApplication.DISABLED);
                                }
                            stopSelf();
                        }
                    }
                    break;

                case HANDLE_ENABLE_UPLOAD:
                    Log.i(TAG,"receive enable upload function=" + ((Integer)msg.obj).intValue());
                    // Takes effect for the next create-object request; the value is not
                    // range-checked here, and case 205 treats only 0 as disabled.
                    mUploadEnable = ((Integer)msg.obj).intValue();
                    break;

                case HANDLE_STORAGE_LOCATION:
                	mLocation = (String)msg.obj;
                	Log.i(TAG, "receive set location function loc = " + mLocation);
                	break;

                case HANDLE_UPDATE_VISITOR:
                    // Only the native permission is set; tempVisitors is left as it is.
                    VisitorInfo info = (VisitorInfo)msg.obj;
                    Log.i(TAG,"Update visitor, mac=" + info.mDevMac + ", accessRight=" + Integer.toString(info.mAccessRight));
                    try {
                        if (mSDK != null) {
                            mSDK.setAccessPermission(info.mDevMac,info.mDevUDN,Integer.valueOf(info.mAccessRight));
                        }
                    } catch(DlnaException e) {
                        Log.i(TAG, "Caught exception for setAccessPermission, message:" +
                            e.getMessage() + "Error code:" + e.getErrorCode());
                        switch(e.getErrorCode()) {
                            case DLNAApplication.JNI_IPC_ERROR:
                            case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                                Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                sendBroadcast(Intent1);
                                Log.i(TAG, "sent intent to exception handler");
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case HANDLE_SET_SECURITY_LEVEL:
                    Log.i(TAG,"Set Security Level, secLevel=" + ((Integer)msg.obj).intValue());
                    // Temporary grants are dropped before setSecurity rebuilds the native table,
                    // so changing the level revokes devices allowed only for this run.
                    mSecLevel = ((Integer)msg.obj).intValue();
                    if (tempVisitors.size() > 0) {
                        tempVisitors.clear();
                    }
                    setSecurity();
                    break;
                case HANDLE_ADD_VISITOR:
                    VisitorInfo visitor = (VisitorInfo)msg.obj;
                    // Removing the MAC from sameMacEvents and recording the visitor in
                    // tempVisitors keeps case 202 from prompting for this device again while it is
                    // listed.
                    sameMacEvents.remove(visitor.mDevMac);
                    Log.i(TAG, "Add Visitor, MAC = " + visitor.mDevMac + ", and remove from sameMacEvents.");
                    addTempVisitor(visitor);
                    try {
                        if (mSDK != null) {
                            mSDK.setAccessPermission(visitor.mDevMac,visitor.mDevUDN,Integer.valueOf(visitor.mAccessRight));
                        }
                    } catch(DlnaException e) {
                        Log.i(TAG, "Caught exception for setAccessPermission, message:" +
                            e.getMessage() + "Error code:" + e.getErrorCode());
                        switch(e.getErrorCode()) {
                            case DLNAApplication.JNI_IPC_ERROR:
                            case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                                Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                sendBroadcast(Intent1);
                                Log.i(TAG, "sent intent to exception handler");
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // The native permission is cleared first, and the local temporary entry is removed
                // even when the native call throws.
                case HANDLE_REMOVE_VISITOR:
                    Log.i(TAG, "Remove visitor, mac=" + (String)msg.obj);
                    try {
                        if (mSDK != null) {
                            mSDK.clearAccessPermission((String)msg.obj);
                        }
                    } catch(DlnaException e) {
                        Log.i(TAG, "Caught exception for clearAccessPermission, message:" +
                            e.getMessage() + "Error code:"+ e.getErrorCode());
                        switch(e.getErrorCode()) {
                            case DLNAApplication.JNI_IPC_ERROR:
                            case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                                Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                sendBroadcast(Intent1);
                                Log.i(TAG, "sent intent to exception handler");
                                break;
                            default:
                                break;
                        }
                    }
                    removeTempVisitor((String)msg.obj);
                    break;
                case HANDLE_REMOVEALL_VISITORS:
                    Log.i(TAG,"Remove all visitors, accessRight=" +
                    ((Integer)msg.obj).intValue());
                    try {
                        if (mSDK != null) {
                            mSDK.clearAccessPermission(((Integer)msg.obj).intValue());
                        }
                    } catch(DlnaException e) {
                        Log.i(TAG, "Caught exception for clearAccessPermission, message:" +
                            e.getMessage() + "Error code:" + e.getErrorCode());
                        switch(e.getErrorCode()) {
                            case DLNAApplication.JNI_IPC_ERROR:
                            case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                                Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                sendBroadcast(Intent1);
                                Log.i(TAG, "sent intent to exception handler");
                                break;
                            default:
                                break;
                        }
                    }
                    // Runs whether or not the native call succeeded.
                    removeAllTempVisitor(((Integer)msg.obj).intValue());
                    break;
                // Posted by MediaContentObserver, either at once after an upload or at the
                // throttled time; the counter is raised before it is sent.
                case HANDLE_NOTIFY_SYSTEM_UPDATE:
                    // inform native to update system ui id
                    synchronized(this) {
                        mSystemUpdateId++;
                    }
                    Log.i(TAG,"Notify System Update, mSystemUpdateId=" + mSystemUpdateId);
                    try {
                        if (mSDK != null) {
                            mSDK.notifySystemUpdateID(mSystemUpdateId);
                        }
                    } catch(DlnaException e) {
                        Log.i(TAG, "Caught exception for notifySystemUpdateID, message:" +
                            e.getMessage() + "Error code:" + e.getErrorCode());
                        switch(e.getErrorCode()) {
                            case DLNAApplication.JNI_IPC_ERROR:
                            case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                                Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                sendBroadcast(Intent1);
                                Log.i(TAG, "sent intent to exception handler");
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:

                    break;
            }
            }
        }
    };

    /**
     * Receives local Bluetooth name changes and uses the new name as device name.
     */
    private BroadcastReceiver mNameChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(DEBUG) Log.d(TAG, "Device name change intent action received");
            if (intent!=null  &&  intent.getAction()!=null) {

                if (intent.getAction().equals(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED)) {

                    String devNewName = intent.getStringExtra(BluetoothAdapter.EXTRA_LOCAL_NAME);
                    // A missing or empty Bluetooth name falls back to the device model, so this
                    // path never passes an empty name on; it is saved before the message is
                    // posted, so a later mode change rereading settings sees it too.
                    if(devNewName==null  ||  devNewName.equals("")) {
                        devNewName = Build.MODEL;
                    }
                    if(DEBUG) Log.d(TAG, "Device new name: " + devNewName);
                    if (mConfig != null) {
                        mConfig.setDeviceName(devNewName);
                    }

                    // Goes through mHandler, so the rename and restart happen only if the server
                    // is ready when the message is handled.
                    mHandler.sendMessage(mHandler.obtainMessage(HANDLE_SET_DEVICE_NAME,devNewName));
                }
            }
        }
    };

    /**
     * Stops the server when external storage is being ejected, since the upload folder and icon
     * directory are on it; the stopping status is broadcast first.
     */
    private BroadcastReceiver mUnmountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() != null) {

                if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
                    Log.i(TAG,"*** DMS device service found SD card is removed ");
                    Intent newIntent = new Intent ("com.motorola.dlna.dms_stopped");
                    newIntent.putExtra("Status", getString(R.string.dms_stopping));
                    sendBroadcast(newIntent);

                    stopNativeMSService();
                    Log.i(TAG, "sent out DMS SHUTDOWN notification!");
                }
            }
        }
    };

    /** The time stamp used for compare */
    public static long mMsgSentTimeStamp = 0;

    /**
     * Handles stop requests, Wi-Fi link loss and system-update requests; link loss stops the
     * server only once per service instance because notice_sent is only ever set to true.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        private boolean notice_sent = false;

        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // Both stop actions mark the DMS disabled before teardown, so the later stopped
                // message 209 reports the off summary instead of the stopped text.
                if (action.equals("com.motorola.dlna.service.sessionstop") || action.equals("com.motorola.dlna.stop_dms")) {
                    Log.i(TAG, "Stop called");
                    if (mConfig != null) {
                       mConfig.setDmsStatus(DLNAApplication.DISABLED);
                    }
                    stopNativeMSService();

                }
                else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    Log.i(TAG,"received network state change action...");
                    NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                    // A missing NetworkInfo is ignored; only a state that is neither connected nor
                    // connecting counts as link loss.
                    if (networkInfo!=null && !networkInfo.isConnectedOrConnecting()) {
                        Log.i(TAG, "link lost...");
                        if (!notice_sent) {
                            notice_sent = true;

                            stopNativeMSService();
                            return;
                        }
                    }
                }
                else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                    // When the extra is absent the default true treats the supplicant as
                    // connected, so nothing stops.
                    boolean supplicant_connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED,true);
                    Log.i(TAG,"*** SUPPLICANT_CONNECTION_CHANGE with supplicant_connected is "+supplicant_connected);

                    if (!supplicant_connected) {
                        Log.i(TAG, "link lost...");
                        if (!notice_sent) {
                            notice_sent = true;

                            Log.i(TAG,"*** display Network Connection is lost");

                            stopNativeMSService();
                            return;
                        }
                    }
                }

                // Raises the update id and notifies native only while ready; otherwise the request
                // is dropped.
                if (action.equals("SYSTEMID_UPDATE")) {

                    if(mIsMsReadyToProcess)
                    {
                        // inform native to update system ui id
                        synchronized(this) {
                            mSystemUpdateId++;
                        }
                        try {
                            if (mSDK != null) {
                                mSDK.notifySystemUpdateID(mSystemUpdateId);
                            }
                        } catch(DlnaException e) {
                            Log.i(TAG, "Caught exception when notifySystemUpdateID. message = " + e.getMessage());
                            switch(e.getErrorCode()) {
                                case DLNAApplication.JNI_IPC_ERROR:
                                case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                                    Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                    sendBroadcast(Intent1);
                                    Log.i(TAG, "sent intent to exception handler");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Tears the server down, but only while mIsMsReadyToProcess is true, because the whole body
     * sits inside that check. It unregisters what processMsReadyEvent registered, moves the SDK
     * handle to mDMSService and nulls mSDK, and releases the Wi-Fi lock and notification. It then
     * clears the callback, posts the 5-second fallback and calls stop. Being synchronized,
     * concurrent callers run one after another.
     */
    private synchronized void stopNativeMSService() {

        if(mIsMsReadyToProcess)
        {
            try
            {
                if(mContext != null)
                {
                    // When the first unregister throws because the receivers were never
                    // registered, the remaining unregisters are skipped and the catch lets
                    // teardown continue.
                    mContext.unregisterReceiver(mReceiver);
                    mContext.unregisterReceiver(mUnmountReceiver);
                    if(getContentResolver()!= null) {
                        mContext.getContentResolver().unregisterContentObserver(audioObserver);
                        mContext.getContentResolver().unregisterContentObserver(imagesObserver);
                        mContext.getContentResolver().unregisterContentObserver(videoObserver);
                    }
                }
            }
            catch(IllegalArgumentException e){}

            // From here on mSDK is null, so every handler case and setSecurity skips its native
            // calls.
            mDMSService = mSDK;
            mSDK = null;
            sHasStarted = false;

        DLNAApplication.unlockWiFi();

        DLNAApplication.dismissNotification(getApplicationContext());

        mCallback = null;

        try {

            if (mDMSService != null) {
                Log.i(TAG, "Call stop of media server service ");

                // report the server as stopped if no stop event arrives within 5 seconds
                mNativeHandler.postAtTime(mServerStopRunnable,SystemClock.uptimeMillis()+5000);

                // stop runs after the fallback is posted, so the stopped message still follows
                // even if stop throws.
                mDMSService.stop();
                mDMSService = null;
            }


            } catch (DlnaException e) {
            Log.i(TAG, "Caught exception when stop, message = " + e.getMessage());
            switch(e.getErrorCode()) {
                case DLNAApplication.JNI_IPC_ERROR:
                case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                    Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                    sendBroadcast(Intent1);
                    Log.i(TAG, "sent intent to exception handler");
                    break;
                default:
                    break;
            }
        }

    }
    }

    /**
     * Turns media-store changes into system-update notifications spaced by
     * DLNA_SERVICE_AUTO_REFRESH_TIMER and starts DlnaProfileService again when it is not running;
     * right after a completed upload the next change is sent at once instead.
     */
    private class MediaContentObserver extends ContentObserver {

        private String media = "";

        public MediaContentObserver(String m) {
            // The Handler binds to the looper of the thread creating the observer, the main thread
            // in processMsReadyEvent, so onChange runs there.
            super(new Handler());
            media = m;
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.i(TAG, "onChange ..." + selfChange);

            if(mUploadJustCompleted)
            {
                Log.i(TAG, "onChange uploadjustcompleted " + mUploadJustCompleted);
                mHandler.sendMessage(mHandler.obtainMessage(HANDLE_NOTIFY_SYSTEM_UPDATE, null));
                mUploadJustCompleted = false;
            }
            else
            {
            // Example with a timer of 30000: a change at uptime 100000 schedules the update for
            // 130000; changes at 110000 and 125000 are ignored because uptime is not past the
            // stamp, and the first change after 130000 opens a new window.
            if (SystemClock.uptimeMillis() > mMsgSentTimeStamp) {
                Log.i(TAG, media + ":Send NOTIFY_SYSTEM_UPDATE:uptiime="+SystemClock.uptimeMillis()
                             +",timestamp="+mMsgSentTimeStamp);
                synchronized (this) {
                    // The static stamp is shared by all three observers, so one window covers
                    // audio, image and video changes together.
                    mMsgSentTimeStamp = SystemClock.uptimeMillis()
                    +DlnaProperties.getPropertyAsInt("DLNA_SERVICE_AUTO_REFRESH_TIMER");
                }
                mHandler.sendMessageAtTime(
                    mHandler.obtainMessage(HANDLE_NOTIFY_SYSTEM_UPDATE,null),
                    mMsgSentTimeStamp
                );


                if (!DlnaProfileService.isServiceStarted()) {
                    startService(scanIntent);
                }

                Log.i(TAG, media+"After sent NOTIFY_SYSTEM_UPDATE:uptiime="+SystemClock.uptimeMillis()
                            +",timestamp="+mMsgSentTimeStamp);
            }
            }
        }
    };

    /**
     * Receives native server events by code: 10 shutdown, 209 stopped, 210 ready, 202 access, 203
     * browse, 204 search, 150 file info, 205 create object, 206 create-object status, 207 and 208
     * only logged. The request cases drop the event while mIsMsReadyToProcess is false.
     */
    private Handler mNativeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 10:
                Log.i(TAG, "xxxxx Native begins to shutdown.");
                stopNativeMSService();
                break;
            case 209: {
                Log.i(TAG,"MS stopped now " + isMsStarted);
                // Clearing isMsStarted makes a later ready message run the full
                // processMsReadyEvent; the status text depends on whether settings mark the DMS
                // disabled.
                isMsStarted = false;
                mIsMsReadyToProcess = true;

                if (mConfig != null) {
                    mConfig.setDmsReadyStatus(1);
                }
                Intent newIntent = new Intent ("com.motorola.dlna.dms_stopped");
                if (mConfig != null && mConfig.getDmsStatus() != DLNAApplication.DISABLED)
                {
                newIntent.putExtra("Status", getString(R.string.dms_stopped));
                }
                else
                {
                    newIntent.putExtra("Status", getString(R.string.media_share_option_off_summary));
                }
                sendBroadcast(newIntent);
                stopSelf();

                break;
            }
            case 210: {
                Log.i(TAG,"MS ready now " + isMsStarted);
            // isMsStarted tells a restart, which only reapplies security, from the first ready
            // event, which runs processMsReadyEvent; both set mIsMsReadyToProcess first because
            // those methods do nothing without it.
            if (isMsStarted) {
                mIsMsReadyToProcess = true;
                processMsRestartEvent();

            }
            else {
                isMsStarted = true;
                mIsMsReadyToProcess = true;
                processMsReadyEvent();
            }

            if (mConfig != null) {
                mConfig.setDmsReadyStatus(1);
            }

            Intent intent1 = new Intent("com.motorola.dlna.dms_ready");
            intent1.putExtra("Status",
                getString(R.string.dms_started));

            sendBroadcast(intent1);
            break;
            }

            case 203:
                if(!mIsMsReadyToProcess) {
                break;
                }

                // The browse result is stamped with the current update id before it goes back; a
                // null result sends no answer for this serial number.
                DlnaMsBrowseRequestEvent browseEvent = (DlnaMsBrowseRequestEvent)msg.obj;
                BrowseResultData result = mDataSrc.browseRequest(browseEvent.serialNumber(),browseEvent.objectId(),
                    browseEvent.browseFlag(),browseEvent.startIndex(),
                    browseEvent.count(),browseEvent.sortCriteria(),Integer.toString(browseEvent.cpType()));
                    Log.i(TAG,"Send browseRequest message to native with serialno "+browseEvent.serialNumber());
                    if(null != result )
                    {
                        result.mUpdateId=""+mSystemUpdateId;
                        Log.i(TAG,"Send browseResult message to native with serialno "+browseEvent.serialNumber());
                        Log.i(TAG,"Send browseResult message to native with result.mUpdateId"+result.mUpdateId);
                        Log.i(TAG,"Send browseResult message to native with result mErrorCode"+result.mErrorCode);
                        Log.i(TAG,"Send browseResult message to native with result mTotalMatches"+result.mTotalMatches);
                        Log.i(TAG,"Send browseResult message to native with result mNumberReturned"+result.mNumberReturned);
                        Log.i(TAG,"Send browseResult message to native with result mResultList"+result.mResultList);
                        try {
                            if (mSDK != null) {
                                mSDK.browseResult(browseEvent.serialNumber(),
                                result.mErrorCode,result.mTotalMatches,result.mNumberReturned,
                                result.mUpdateId,result.mResultList);
                            }
                        } catch(DlnaException e) {
                            Log.i(TAG, "Caught exception for browseResult, message:" +
                                e.getMessage() + "Error code:" + e.getErrorCode());
                            switch(e.getErrorCode()) {
                                case DLNAApplication.JNI_IPC_ERROR:
                                case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                                    Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                    sendBroadcast(Intent1);
                                    Log.i(TAG, "sent intent to exception handler");
                                    break;
                                default:
                                    break;
                            }
                        }

                    }
                    Log.i(TAG,"Send browseResult message to native is OK");
            break;
            case 204:
                Log.i(TAG, "search request");
                if (!mIsMsReadyToProcess)break;
                // Unlike browse, search checks mDataSrc and the event for null before answering.
                DlnaMsSearchRequestEvent searchEvent = (DlnaMsSearchRequestEvent)msg.obj;
                if (mDataSrc != null && searchEvent != null) {
                BrowseResultData searchResult = mDataSrc.searchRequest(searchEvent.serialNumber(), searchEvent.objectID(),
                searchEvent.searchCriteria(), searchEvent.startIndex(),
                searchEvent.count(),searchEvent.sortCriteria(),
                Integer.toString(searchEvent.cpType()));
                if(null != searchResult){
                    // Search results get the same update id stamp as browse results.
                    searchResult.mUpdateId=""+mSystemUpdateId;
                    Log.i(TAG, "send search result to caller, numberReturned ="
                    +searchResult.mNumberReturned+" totalMatched ="+searchResult.mTotalMatches );
                    try {
                        if (mSDK != null) {
                            mSDK.searchResult(searchEvent.serialNumber()
                                    , searchResult.mErrorCode, searchResult.mTotalMatches, searchResult.mNumberReturned
                                    , searchResult.mUpdateId, searchResult.mResultList);
                        }
                    } catch(DlnaException e) {
                        Log.i(TAG, "Caught exception for searchResult, message:" +
                            e.getMessage() + "Error code:" + e.getErrorCode());
                        switch(e.getErrorCode()) {
                            case DLNAApplication.JNI_IPC_ERROR:
                            case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                                Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                sendBroadcast(Intent1);
                                Log.i(TAG, "sent intent to exception handler");
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
                break;
            case 150:
                if(!mIsMsReadyToProcess) {
                    break;
                }
                if (DEBUG)Log.i(TAG, "MSG_MS_GET_FILE_INFO_REQUEST");
                DlnaVdGetFileInfoRequestEvent getFileInfoEvent = (DlnaVdGetFileInfoRequestEvent)msg.obj;
                if (null != getFileInfoEvent)
                {
                    if (DEBUG)Log.d(TAG, "serial number = " + getFileInfoEvent.serialNumber()
                        +" type = " + getFileInfoEvent.type() + 
                        " logical path = " + getFileInfoEvent.logicalPath());

                    GetFileInfoResultData getFileInfoResult = null;
                    // Paths containing "rootdevice_" are the icon files written by
                    // getDeviceIconUrl; every other path goes to the data source.
                    if (getFileInfoEvent.logicalPath().contains("rootdevice_"))
                    {
                        getFileInfoResult = getDeviceIconData(getFileInfoEvent.serialNumber()
                            ,getFileInfoEvent.type(), getFileInfoEvent.logicalPath());
                    }
                    else
                    {
                        getFileInfoResult = mDataSrc.getFileInfo(getFileInfoEvent.serialNumber()
                            ,getFileInfoEvent.type(), getFileInfoEvent.logicalPath());
                    }

                    if (null != getFileInfoResult)
                    {
                        if (DEBUG) Log.d(TAG, "Serial number = " + getFileInfoEvent.serialNumber());
                        if (DEBUG) Log.d(TAG, "logical path = " + getFileInfoEvent.logicalPath());
                        if (DEBUG) Log.d(TAG, "objectID =" + getFileInfoResult.mObjectID +
                            "physicalPath =" + getFileInfoResult.mPhysicalPathFileName);
                        if (DEBUG) Log.d(TAG, "size =  ** " + getFileInfoResult.mFileSize);
                        if (DEBUG) Log.d(TAG, "mime type = ** " + getFileInfoResult.mMimeType);
                        if (DEBUG) Log.d(TAG, "change time = ** " + getFileInfoResult.mChangedTime);
                        // type 0 is an HTTP GET request
                        if (getFileInfoEvent.type() == 0)
                        {
                            if (DEBUG) Log.d(TAG, "HTTP_GET");
                            // A GET is answered with the full description: the profile number
                            // parsed from mProfileName, 0 when it is empty, and a convert flag set
                            // when the logical path contains "jpeg_sm".
                            boolean cFlag = false;
                            int profileName = 0;
                            if (getFileInfoResult.mProfileName != null && getFileInfoResult.mProfileName.length() > 0)
                            {
                                profileName = Integer.parseInt(getFileInfoResult.mProfileName);
                            }
                            if (getFileInfoEvent.logicalPath().indexOf("jpeg_sm") != -1)
                            {
                                cFlag = true;
                            }
                            if (DEBUG) Log.d(TAG, "convert flag = " + cFlag);
                            try {
                                mVd.getFileInfoResult(getFileInfoEvent.serialNumber(),
                                    getFileInfoResult.mErrorCode,
                                    getFileInfoEvent.logicalPath(),
                                    getFileInfoResult.mPhysicalPathFileName,
                                    profileName,
                                    getFileInfoResult.mFileSize,
                                    getFileInfoResult.mMimeType,
                                    getFileInfoResult.mChangedTime,
                                    cFlag
                                 );
                            } catch (DlnaException e) {
                                Log.i(TAG, "Caught exception for getFileInfoResult, message:" +
                                    e.getMessage() + "Error code:" + e.getErrorCode());
                                switch(e.getErrorCode()) {
                                    case DLNAApplication.JNI_IPC_ERROR:
                                    case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                                        Intent newIntent = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                        sendBroadcast(newIntent);
                                        Log.i(TAG, "sent intent to exception handler");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        else
                        {
                            // Any other type is answered with only the error code, logical path
                            // and physical path.
                            if (DEBUG) Log.d(TAG, "HTTP_POST");
                            try {
                                mVd.getFileInfoResult(getFileInfoEvent.serialNumber(),
                                    getFileInfoResult.mErrorCode,
                                    getFileInfoEvent.logicalPath(),
                                    getFileInfoResult.mPhysicalPathFileName
                                 );
                            } catch (DlnaException e) {
                                Log.i(TAG, "Caught exception for getFileInfoResult, message:" +
                                    e.getMessage() + "Error code:" + e.getErrorCode());
                                switch(e.getErrorCode()) {
                                    case DLNAApplication.JNI_IPC_ERROR:
                                    case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                                        Intent newIntent = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                        sendBroadcast(newIntent);
                                        Log.i(TAG, "sent intent to exception handler");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
                break;
            case 205:
                    if (!mIsMsReadyToProcess)
                    {
                        break;
                    }
                    if (DEBUG)Log.d(TAG, "***starting to invoke SDK createObjResult");
                    DlnaMsCreateObjectRequestEvent createObjEvent = (DlnaMsCreateObjectRequestEvent)msg.obj;

                    String logicalpath = "http://" + IPString + ":" + portNum;
                    Log.i(TAG, "Logical path: " + logicalpath);
                    Log.i(TAG, "createObjEvent: " + createObjEvent.mimeType() + " " +
                        createObjEvent.physicalPath() + createObjEvent.serialNumber() +
                        createObjEvent.serviceId());

                    // Refused before any storage check, with -520 and empty physical path and
                    // object ID.
                    if (mUploadEnable == 0)
                    {
                        Log.i(TAG, "Upload disabled, return DLNA_CDS_CANNOT_PROCESS_REQUEST directly.");
                        try {
                            if (mSDK != null) {
                                mSDK.createObjResult(createObjEvent.serialNumber(),
                                    -520, "", "", logicalpath);
                            }
                        } catch (DlnaException e) {
                            Log.i(TAG, "Caught exception for createObjResult, message:" +
                                e.getMessage() + "Error code:" + e.getErrorCode());
                            switch(e.getErrorCode()) {
                                case DLNAApplication.JNI_IPC_ERROR:
                                case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                                    Intent newIntent = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                    sendBroadcast(newIntent);
                                    Log.i(TAG, "sent intent to exception handler");
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }

                    // check the free space on external storage
                    File path = Environment.getExternalStorageDirectory();
                    // StatFs on the external storage root; available bytes are availableBlocks
                    // times blockSize, computed in long.
                    StatFs stat = new StatFs(path.getPath());
                    long blockSize = stat.getBlockSize();
                    long totalBlocks = stat.getBlockCount();
                    long availableBlocks = stat.getAvailableBlocks();

                    Log.i(TAG, "***size of new file to be uploaded is " + createObjEvent.size());
                    Log.i(TAG, "***size of available memory is " + availableBlocks*blockSize);
                    Log.i(TAG, "***size of total memory is " + totalBlocks*blockSize);

                    // Example: 1000 free blocks of 4096 bytes give 4096000 bytes; an upload of
                    // exactly 4096000 bytes is refused with -406, since equality also counts as
                    // not enough.
                    if (createObjEvent.size() >= availableBlocks*blockSize)     {
                        Log.i(TAG, "***Not enough Memory for upload");
                        Toast.makeText(getApplicationContext(), getString(R.string.upload_cant_start), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "***Display Upload can't be started...");
                        Log.d(TAG, "***...return DLNA_CDS_CANNOT_PROCESS_REQUEST directly");
                        try {
                            if (mSDK != null) {
                                mSDK.createObjResult(createObjEvent.serialNumber(),
                                    -406, "", "", logicalpath);
                            }
                        } catch (DlnaException e) {
                            Log.i(TAG, "Caught exception for createObjResult, message:" +
                                e.getMessage() +"Error code:" + e.getErrorCode());
                            switch(e.getErrorCode()) {
                                case DLNAApplication.JNI_IPC_ERROR:
                                case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                                    Intent newIntent = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                    sendBroadcast(newIntent);
                                    Log.i(TAG, "sent intent to exception handler");
                                    break;
                                default:
                                    break;
                                   }
                        }
                        if (DEBUG)Log.d(TAG, "***finished invoking SDK createObjResult");
                        break;
                    }

                    // pick a file name in the upload folder that does not exist yet
                    String phyFile = null;
                    if (createObjEvent.physicalPath().length() != 0)
                    {
                        Log.d(TAG, "***createObjEvent.physicalPath is ..." +
                            createObjEvent.physicalPath());

                        // Only the part after the last '/' is kept, so the file always lands
                        // directly in uploadFolder whatever directories the request names.
                        int pos = createObjEvent.physicalPath().lastIndexOf('/');
                        String fileName = createObjEvent.physicalPath().substring(pos+1);
                        Log.d(TAG, "***fileName is ..." + fileName);

                        // The extension is the text after the last dot of the original name; a
                        // name without a dot yields the whole name.
                        String extension =
                            fileName.substring(fileName.lastIndexOf('.') + 1);
                        Log.d(TAG, "***extension is ..." + extension);

                        // phyFile is the first candidate; the loop below only renames it on
                        // clashes.
                        phyFile = uploadFolder + "/" + fileName;
                        Log.d(TAG, "***phyFile is ..." + phyFile);

                        File tempFile = new File(phyFile);
                        // Each clash inserts "(2)" before the last dot, or appends it when there
                        // is no dot, so "a.jpg" becomes
                        // "a(2).jpg", then "a(2)(2).jpg". An empty physicalPath leaves phyFile
                        // null for the content manager.
                        while (tempFile.exists())
                        {
                            Log.d(TAG, "***file exists ...");
                            Log.d(TAG, phyFile);
                            pos = phyFile.lastIndexOf('.');
                            if (pos < 0) {
                                phyFile = phyFile + "(2)";
                            } else {
                                String prefix = phyFile.substring(0, pos);
                                phyFile = prefix + "(2)."+extension;
                            }

                            tempFile = new File(phyFile);
                        }
                    }

                    // The returned error code, physical path and object ID are passed to
                    // createObjResult unchanged.
                    CreateObjectResultData data = mDataSrc.createObjectRequest(
                    createObjEvent.serialNumber(),
                    createObjEvent.dlnaProfile(),
                    createObjEvent.mimeType(),
                    createObjEvent.title(),
                    phyFile,
                    createObjEvent.size()
                    );
                    logicalpath += data.mObjectID;

                    if (DEBUG)Log.d(TAG, "***try to invoke SDK createObjResult");
                    if (DEBUG)Log.d(TAG, "***log path is ..." + logicalpath);
                    try {
                        if (mSDK != null) {
                            mSDK.createObjResult(createObjEvent.serialNumber(),
                            data.mErrorCode, data.mPhyPath, data.mObjectID, logicalpath);
                            // The started toast appears only when the native call returns
                            // normally; on an exception the cannot-start toast is shown instead.
                            Toast.makeText(getApplicationContext(), getString(R.string.upload_started), Toast.LENGTH_SHORT).show();
                        }
                        Log.d(TAG, "***Display Upload is started...");
                    } catch (DlnaException e) {
                        Log.i(TAG, "Caught exception for createObjResult, message:" +
                            e.getMessage() + "Error code:" + e.getErrorCode());
                        switch(e.getErrorCode()) {
                            case DLNAApplication.JNI_IPC_ERROR:
                            case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                                Intent newIntent = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                sendBroadcast(newIntent);
                                Log.i(TAG, "sent intent to exception handler");
                                break;
                            default:
                                break;
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.upload_cant_start), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "***Display Upload can't be started...");
                    }
                    if (DEBUG)Log.d(TAG, "***finished invoking SDK createObjResult");
                break;
            case 206:
                if(!mIsMsReadyToProcess) {
                    break;
                }
                if (DEBUG)Log.d(TAG, "***starting to invoke SDK createObjStatus");
                DlnaMsCreateObjectStatusEvent createObjStatusEvent =
                    (DlnaMsCreateObjectStatusEvent)msg.obj;

                if (DEBUG)Log.d(TAG, "objectID =" + createObjStatusEvent.objectID());
                if (DEBUG)Log.d(TAG, "physical path =" + createObjStatusEvent.physicalPath() +
                    "  status =" + createObjStatusEvent.reason());

                // The data source is told the outcome before the toast, for every reason value.
                mDataSrc.handleCreateObjStatus(createObjStatusEvent.objectID(),
                    createObjStatusEvent.physicalPath(),createObjStatusEvent.reason());

                // reasons 2 and 0 mean the transfer did not complete
                if(createObjStatusEvent.reason() == 2 ||
                    createObjStatusEvent.reason() == 0)
                {
                   Toast.makeText(getApplicationContext(),
                       getString(R.string.file_transfer_failed), Toast.LENGTH_SHORT).show();
                   Log.d(TAG, "***Display File transfer incomplete...");
                }else {
                    // Any other reason arms mUploadJustCompleted so the next media-store change is
                    // announced at once.
                    mUploadJustCompleted = true;
                }
                break;
            case 208:
                // Transfer status is only logged.
                DlnaMsTransferStatusEvent transEvent =
                    (DlnaMsTransferStatusEvent)msg.obj;
                if (DEBUG)Log.i(TAG, "MSG_MS_TRANSFER_STATUS ->" +
                Integer.toString(transEvent.status()));
                break;
            case 207:
                if (DEBUG)Log.i(TAG, "Not Support Message -> MSG_MS_FILE_DATA_REQUEST!!!");
                break;
            case 202:
                if(!mIsMsReadyToProcess) {
                    break;
                }
                DlnaMsAccessEvent accEvent = (DlnaMsAccessEvent)msg.obj;
                // The stored visitor's timestamp is refreshed on every access event, before the
                // security decision.
                DlnaVisitorManager dms = new DlnaVisitorManager(mContext);
                //For synchronize between permanent and temporary visitors,
                //update the timestamp value
                dms.updateTimeStamp(accEvent.mac());
                //then compare the totally device list
                boolean bBufferedTempVisitor = isBufferedTempVisitor(accEvent.mac());
                // Example: at level 1 a MAC neither stored nor in tempVisitors is prompted; at
                // level 2 a stored MAC not in tempVisitors is still prompted; at level 0 no device
                // is prompted.
                switch(mSecLevel) {
                    case 0:
                        Log.i(TAG, "security level = accept all.");
                        break;
                    case 1:
                        Log.i(TAG, "security level = trusted only");
                        if (!dms.isVisitorExist(accEvent.mac()) && !bBufferedTempVisitor) {
                            promptUI(accEvent); // newAccess CB
                        }
                        break;
                    case 2:
                        Log.i(TAG, "security level = notifiy me each time");
                        if (!bBufferedTempVisitor) {
                            promptUI(accEvent);
                        } else {
                            Log.i(TAG, "Known device, don't prompt user->" + accEvent.mac());
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                Log.i(TAG, "Unknown Message Type -> " + Integer.toString(msg.what));
                break;
            }
        }
    };

    /**
     * sync the permanent visitor setting with the setting in native
     * note now it is in the context of main thread.
     */
    private void syncPermanentVisitors(int accessType) {
        if (DEBUG)Log.d(TAG,"Enter syncPermanentVisitors() accessType = " + Integer.toString(accessType));
        // Only access types up to 1 are synced; larger values, and any call while not ready,
        // return at once.
        if ((accessType > 1)
            || !mIsMsReadyToProcess) {
            if (DEBUG)Log.d(TAG,"Invalid accessType, return!");
            return;
        }
        DlnaVisitorManager dms = new DlnaVisitorManager(mContext);

        // The loop runs to getVisitorCount, sending each stored visitor with UDN "unknown udn" and
        // its stored access right.
        int count = dms.getVisitorCount(accessType);

        if (DEBUG)Log.d(TAG, "count=" + Integer.toString(count));
        Vector <DlnaProviderDefines.Visitor> visitorItem = dms.getVisitorList(accessType);
        //Initialize the variables
        String strMAC = null;
        String strUDN = null;
        int accessRight = 0;
        for (int i = 0; i < count; i++) {
            if ((visitorItem != null) && (visitorItem.elementAt(i) != null)) {
                strMAC = visitorItem.elementAt(i).mac;
                strUDN = "unknown udn";
                accessRight = visitorItem.elementAt(i).accessRight;
            }
            if (DEBUG) Log.d(TAG, "Visitor[" + Integer.toString(i) +
                "], mac->" + strMAC + ", accessRight->" + Integer.toString(accessRight));

            try {
                if (mSDK != null) {
                    mSDK.setAccessPermission(strMAC,strUDN,accessRight);
                }
            } catch(DlnaException e) {
                Log.i(TAG, "Caught exception for setAccessPermission, message:" +
                    e.getMessage() + "Error code:" + e.getErrorCode());
                switch(e.getErrorCode()) {
                    case DLNAApplication.JNI_IPC_ERROR:
                    case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                        Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                        sendBroadcast(Intent1);
                        Log.i(TAG, "sent intent to exception handler");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /*this method is used to set the user setting of binding to the native layer*/
    private void setSecurity()
    {
        if (DEBUG)Log.d(TAG,"Enter setSecurity()");
        // the methods that are leading to the native should be conditional to the current phrase
        // of service and the correct initiation of itself. This is to avoid the case that the DMS
        // is not in the state of "readyness" but receives the user setting.

        if ((mSDK != null) && mIsMsReadyToProcess) {

            // initially clear all access permission
            try {
                // Permission groups 0 and 1 are both cleared first so the table is rebuilt from
                // scratch; each clear is tried even if the other throws.
                mSDK.clearAccessPermission(0);
            } catch(DlnaException e) {
                Log.i(TAG, "Caught exception for clearAccessPermission, message:" +
                    e.getMessage() + "Error code:" + e.getErrorCode());
                switch(e.getErrorCode()) {
                    case DLNAApplication.JNI_IPC_ERROR:
                    case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                        Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                        sendBroadcast(Intent1);
                        Log.i(TAG, "sent intent to exception handler");
                        break;
                    default:
                        break;
                    }
            }
            try {
                mSDK.clearAccessPermission(1);
            } catch(DlnaException e) {
                Log.i(TAG, "Caught exception for clearAccessPermission, message:" +
                    e.getMessage() + "Error code:" + e.getErrorCode());
                switch(e.getErrorCode()) {
                    case DLNAApplication.JNI_IPC_ERROR:
                    case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                        Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                        sendBroadcast(Intent1);
                        Log.i(TAG, "sent intent to exception handler");
                        break;
                    default:
                        break;
                }
            }

            // Level 0 adds only the all-ones MAC with right 0. Level 1 sends both stored groups
            // and the temporary visitors, then the all-ones MAC with right 1. Level 2 sends the
            // all-ones MAC with right 1 and the temporary visitors but no stored visitors. Any
            // other level leaves the table cleared.
            switch(mSecLevel) {
                case 0:
                    Log.i(TAG, "ACCEPT_ALL");
                    try {
                        if (mSDK != null) {
                            mSDK.setAccessPermission("ff:ff:ff:ff:ff:ff","",0);
                        }
                    } catch(DlnaException e) {
                        Log.i(TAG, "Caught exception for setAccessPermission, message:" +
                            e.getMessage() + "Error code:" + e.getErrorCode());
                        switch(e.getErrorCode()) {
                            case DLNAApplication.JNI_IPC_ERROR:
                            case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                                Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                sendBroadcast(Intent1);
                                Log.i(TAG, "sent intent to exception handler");
                                break;
                            default:
                                break;
                        }
                    }

                    break;
                case 1:
                    Log.i(TAG, "TRUSTED_DEVICE");
                    // Group 0 is sent before group 1, so for a MAC in both groups the group 1
                    // entry is the last one sent.
                    syncPermanentVisitors(0);
                    syncPermanentVisitors(1);
                    syncTemporaryVisitors();
                    try {
                        if (mSDK != null) {
                        mSDK.setAccessPermission("ff:ff:ff:ff:ff:ff","",1);
                    }
                    } catch(DlnaException e) {
                        Log.i(TAG, "Caught exception for setAccessPermission, message:" +
                            e.getMessage() + "Error code:" + e.getErrorCode());
                        switch(e.getErrorCode()) {
                            case DLNAApplication.JNI_IPC_ERROR:
                            case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                                Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                sendBroadcast(Intent1);
                                Log.i(TAG, "sent intent to exception handler");
                                break;
                            default:
                                break;
                        }
                    }

                    break;
                case 2:
                    Log.i(TAG, "NOTIFIY_ME_EACH_TIME");
                    try {
                        if (mSDK != null) {
                            mSDK.setAccessPermission("ff:ff:ff:ff:ff:ff","",1);
                        }
                    } catch(DlnaException e) {
                        Log.i(TAG, "Caught exception for setAccessPermission, message:" +
                            e.getMessage() + "Error code:" + e.getErrorCode());
                        switch(e.getErrorCode()) {
                            case DLNAApplication.JNI_IPC_ERROR:
                            case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                                Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                                sendBroadcast(Intent1);
                                Log.i(TAG, "sent intent to exception handler");
                                break;
                            default:
                                break;
                        }
                    }

                    syncTemporaryVisitors();
                    break;
                default:
                    break;
            }
        }
    }

    private void promptUI(DlnaMsAccessEvent acc) {
        // A MAC already in sameMacEvents is skipped, so one device gets at most one prompt until
        // it is added, times out or the callback unregisters.
        if ((sameMacEvents.size() != 0)
            && (sameMacEvents.containsKey(acc.mac()))) {
            Log.i(TAG, "same mac in list, mac=" + acc.mac());
        }
        else {
            int visitorType = getVisitorType(acc.userAgent());
            Log.i(TAG, "promptUI(), mac="+ acc.mac() + ", type=" + visitorType + ", userAgent=" + acc.userAgent());

            // Three routes: the first prompt since ready or unregister launches the grant-access
            // activity; later ones are buffered while no callback is bound and replayed by
            // registerCallback; with a callback bound they go straight to newAccess. Every route
            // records the MAC in sameMacEvents, except when newAccess throws.
            if (!isIntentSent) {
                sameMacEvents.put(acc.mac(), acc);
                Log.i(TAG, "buferred mac. mac = "+acc.mac());
                isIntentSent = true;
                Intent intent = new Intent(Intent.ACTION_MAIN);

                intent.addCategory("android.dlna.category.launchgrantaccess");
                Log.i(TAG, "receive grant access event mac = "+acc.mac());
                // Each extra key begins with a space, and the receiving activity must read it with
                // that exact key.
                intent.putExtra(" android.dlna.intent.DEVICE_UDN", "Unknown");
                intent.putExtra(" android.dlna.intent.DEVICE_NAME", acc.name());
                intent.putExtra(" android.dlna.intent.DEVICE_USERDEFINEDNAME", "Control point");
                intent.putExtra(" android.dlna.intent.DEVICE_MAC", acc.mac());
                intent.putExtra(" android.dlna.intent.DEVICE_TYPE", visitorType);
                intent.putExtra(" android.dlna.intent.DEVICE_IP", "");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                startActivity(intent);
                Log.i(TAG, "send intent to access ui. mac = "+acc.mac());
            } else if (!isGaBounded) {
                Log.i(TAG, "put acc event buffered when boundle is not connected. mac = "+acc.mac());
                bufferedEvents.add(acc);
                sameMacEvents.put(acc.mac(), acc);
                Log.i(TAG, "put acc event into same mac events. mac = "+acc.mac());
            } else {
                try {
                    mCallback.newAccess("Unknown", acc.name(), "Control Point", acc.mac(), visitorType, "");
                    sameMacEvents.put(acc.mac(), acc);
                    Log.i(TAG, "callback newAccess interface mac = "+acc.mac());
                } catch (RemoteException e) {
                    Log.i(TAG, "Caught exception for newAccess callback.");
                }
            }
        }
    }

    private void addTempVisitor(DlnaDmsDeviceService.VisitorInfo visitor) {
        Log.i(TAG,"Add a new temp visitor, mac = " + visitor.mDevMac
            + "access = "+Integer.toString(visitor.mAccessRight));
        // No duplicate check: a MAC added twice is stored twice.
        tempVisitors.add(visitor);
    }

    private void removeTempVisitor(String delMac) {
        int listSize = tempVisitors.size();
        String mac;
        Log.i(TAG, "Remove visitor mac = " + delMac);
        // Only the first entry whose MAC matches ignoring case is removed, and the loop stops
        // there, so the index shift caused by remove does not matter.
        for (int i = 0; i < listSize; i++) {
            VisitorInfo visitor = tempVisitors.elementAt(i);
            mac = visitor.mDevMac;

            if (mac.equalsIgnoreCase(delMac)) {
                Log.i(TAG, "remove visitor mac = " + delMac);
                tempVisitors.remove(i);
                break;
            }
        }
    }

    private void removeAllTempVisitor(int accessRight) {
        int listSize = tempVisitors.size();
        Log.i(TAG, "Remove all visitor with accessRight = " + accessRight);
        // The index advances only when nothing was removed, because remove shifts the next entry
        // into slot i. Example with rights [0, 0, 1] and accessRight 0: remove at 0, remove at 0
        // again, then keep the 1 and stop with one entry left.
        for (int i = 0; i < listSize; ) {
            VisitorInfo visitor = tempVisitors.elementAt(i);
            if(visitor.mAccessRight == accessRight) {
                Log.i(TAG, "remove visitor mac = " + visitor.mDevMac + "i = " + i);
            tempVisitors.remove(i);
            listSize -= 1;
            }else {
                i += 1;
            }
        }
    }

    private boolean isBufferedTempVisitor(String newMac) {
        boolean result = false;
        int listSize = tempVisitors.size();
        String mac;

        int i;
        Log.i(TAG, "mac = " + newMac + ", size = " + Integer.toString(listSize));

        // Matching ignores case, so "AA:BB" and "aa:bb" count as the same device.
        for (i = 0; i < listSize; i++) {
            VisitorInfo visitor = tempVisitors.elementAt(i);
            mac = visitor.mDevMac;
            Log.i(TAG, "Find a visitor, mac = " + mac
                + "access = " + Integer.toString(visitor.mAccessRight));
            if (mac.equalsIgnoreCase(newMac)) {
                Log.i(TAG, "find this visitor, return true");
                return true;
            }
        }
        Log.i(TAG, "can't find this visitor, return false");
        return result;
    }

    private void syncTemporaryVisitors() {
        int listSize = tempVisitors.size();
        Log.i(TAG, "tempVisitors.size() = " + Integer.toString(listSize));
        String mac;
        String udn;
        int access;
        // Each temporary visitor is sent with its own UDN and access right; a failure for one is
        // logged and the loop continues.
        if (mIsMsReadyToProcess) {
            for (int i = 0; i < listSize; i++) {
                DlnaDmsDeviceService.VisitorInfo visitor = tempVisitors.elementAt(i);
                mac = visitor.mDevMac;
                access = visitor.mAccessRight;
                udn = visitor.mDevUDN;
                Log.i(TAG, "Visitor[" + Integer.toString(i) + "]->"
                    + "mac = " + mac + ", access = " + Integer.toString(access));
                try {
                    if (mSDK != null) {
                        mSDK.setAccessPermission(mac, udn, access);
                    }
                } catch(DlnaException e) {
                    Log.i(TAG, "Caught exception for setAccessPermission, message:" +
                        e.getMessage() + "Error code:" + e.getErrorCode());
                    switch(e.getErrorCode()) {
                        case DLNAApplication.JNI_IPC_ERROR:
                        case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                            Intent Intent1 = new Intent ("com.motorola.Dlna.intent.action.unrecoverexep");
                            sendBroadcast(Intent1);
                            Log.i(TAG, "sent intent to exception handler");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }


    // 0 = unknown, 1 = DLNA device, 2 = Xbox
    private int getVisitorType(String userAgent) {
        String agent;
        int type = 0;

        Log.i(TAG, "getVisitorType()->userAgent = " + userAgent);

        // An empty user agent stays 0; the check is case-insensitive, and the type-2 marker is
        // tested first, so an agent containing both markers gets 2.
        if (userAgent.length() != 0) {
            agent = userAgent.toUpperCase();
            if (-1 != agent.indexOf("XBOX")) {
                type = 2;
            }
            else
            {
                if (-1 != agent.indexOf("DLNA")) {
                    type = 1;
                }
            }

        }
        return type;
    }

    private String getDeviceIconUrl(int imageType, int height, int width) {
        String phyPath;
        String fname;
        BitmapFactory.Options bitmapOption = new BitmapFactory.Options();

        bitmapOption.outHeight = height;
        bitmapOption.outWidth = width;
        bitmapOption.inScaled = true;

        if (imageType == DMS_ICON_TYPE.PNG) {
            bitmapOption.outMimeType = "image/png";
            // Example for PNG 48x48: the file is DLNA_DMS_ICON_DIR + "48x48png", with no dot
            // before the extension, and the returned URL is "/0/rootdevice_48x48.png";
            // getDeviceIconData turns that URL back into the same file name.
            phyPath = DLNA_DMS_ICON_DIR + Integer.toString(height)+"x"+Integer.toString(width)+"png";
            fname="rootdevice_"+Integer.toString(height)+"x"+Integer.toString(width)+".png";
        } else {
            bitmapOption.outMimeType = "image/jpeg";
            phyPath = DLNA_DMS_ICON_DIR + Integer.toString(height)+"x"+Integer.toString(width)+"jpg";
            fname="rootdevice_"+Integer.toString(height)+"x"+Integer.toString(width)+".jpg";
        }

        // The icon comes from the generic device drawable; if it cannot be decoded no URL is
        // returned and onCreate leaves that slot unset.
        Bitmap bm = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_dlna_generic_device, bitmapOption);

        if (bm == null)
        {
            return null;
        }

        File mDir = new File(DLNA_DMS_ICON_DIR);
        // Only the last directory level is created; if that fails no URL is returned.
        if (!mDir.exists()) {
            if (DEBUG) Log.d(TAG, "The directory " + DLNA_DMS_ICON_DIR
                + " does not exist, and to create one!");
            if (!mDir.mkdir()) {
                if (DEBUG) Log.d(TAG, "The directory "
                + DLNA_DMS_ICON_DIR + " is not created successfully");
                return null;
            }
            if (DEBUG) Log.d(TAG, "The directory " + DLNA_DMS_ICON_DIR
                + " is created successfully");
        }

        File myCaptureFile = new File(phyPath);

        try {

            // The file is rewritten on each call, so the icons are regenerated every time onCreate
            // initializes.
            FileOutputStream outStream = new FileOutputStream(phyPath);
            if (outStream == null) {
                if (DEBUG) Log.d(TAG, "FileOutputStream failed");
                return null;
            }
            BufferedOutputStream b = new BufferedOutputStream(outStream, 4096);
            if (b == null) {
                if (DEBUG) Log.d(TAG, "BufferedOutputStream failed");
                return null;
            }

            DataOutputStream d = new DataOutputStream(b);
            if (d == null) {
                if (DEBUG) Log.d(TAG, "DataOutputStream failed");
                return null;
            }
            if (DEBUG) Log.d(TAG, "DataOutputStream success");

            if (imageType == DMS_ICON_TYPE.PNG) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, d);
            } else {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, d);
            }

            // Closing the DataOutputStream flushes the 4096-byte buffer into the file.
            d.close();

        } catch (IOException e) {
            // Any IOException while opening or writing makes this icon unavailable, returned as
            // null.
            if (DEBUG) Log.d(TAG, "FileNotFoundException or "
            + "SecurityException when creating a file stream!");
            return null;
        }

        if (DEBUG) Log.d(TAG, "phy path" + phyPath);
        Log.i(TAG, "Processing Set Device Icon completed !");
        return DLNA_DMS_ICON_URL + fname;
    }

    private GetFileInfoResultData getDeviceIconData(int requestID, int infoType, String virDirPath)
    {

        // Builds the file-info answer for a device icon from the requested path alone: error 0,
        // the root object title as object ID, MIME type from the extension, size from the file on
        // disk and profile 1.
        GetFileInfoResultData getFileInfoResult = new GetFileInfoResultData();
        getFileInfoResult.mErrorCode = 0;
        getFileInfoResult.mObjectID = getString(R.string.root_object_title);

        String fname = virDirPath;
        String rootdevice = "rootdevice_";
        // Example: "/0/rootdevice_120x120.jpg" leaves "120x120.jpg" here, ext becomes "jpg", the
        // name without extension is "120x120", and the rebuilt name is "120x120jpg", the file
        // getDeviceIconUrl wrote.
        fname = fname.substring(fname.indexOf(rootdevice) + rootdevice.length(), fname.length());
        String ext = fname.substring(fname.lastIndexOf('.') + 1, fname.length());
        if (DEBUG) Log.d(TAG, "Ext is "+ ext);

        // Any extension other than "png" is reported as JPEG.
        if (ext.equals("png")) {
            getFileInfoResult.mMimeType = "image/png";
        } else {
            getFileInfoResult.mMimeType = "image/jpeg";
        }

        // Math.max keeps a dotless name from giving substring a -1 end; such a name becomes ""
        // here and is rebuilt from ext, which then holds the whole name.
        fname = fname.substring(0, Math.max(0, fname.lastIndexOf('.')));
        // File.getName keeps only the part after the last separator, so the lookup stays inside
        // DLNA_DMS_ICON_DIR.
        fname = new File(fname + ext).getName();

        File file =  new File(DLNA_DMS_ICON_DIR + fname);
        // A missing or empty file reports size "0", since File.length returns 0 for a file that
        // does not exist.
        if ((file != null) && file.length() > 0) {
            long size = file.length();
            getFileInfoResult.mFileSize = String.valueOf(size);
        } else {
            getFileInfoResult.mFileSize = "0";
        }

        if (DEBUG) Log.d(TAG, "Fname size is "+ getFileInfoResult.mFileSize);
        if (DEBUG) Log.d(TAG, "Fname is "+ DLNA_DMS_ICON_DIR + fname);
        getFileInfoResult.mPhysicalPathFileName = DLNA_DMS_ICON_DIR + fname;

        getFileInfoResult.mProfileName = String.valueOf(1);

        return getFileInfoResult;
    }
}
