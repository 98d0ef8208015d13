/*
 * Shows a device-picker dialog for play-on: it lists devices that a bound remote service
 * discovers, lets the user pick one, and hands playback to a player screen. onCreate checks Wi‑Fi
 * in init, binds the service, and onServiceConnected registers mCommonCallbacks, starts the device
 * finder and a scan, then shows the list dialog. The service callbacks that carry device or
 * progress data post Messages to myHandler, and only that handler changes the parallel name/UDN
 * lists and dList, the list behind the adapter. A click sends SET_CUR_DEVICE and shows a
 * connecting dialog; a later setDevice callback starts the player service, and PLAYBACK_STARTED
 * opens DlnaDmcPlayer. Errors open ExceptionHandler, and onDestroy logs a check-in outcome and
 * unbinds.
 */
package com.motorola.Dlna;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.Dlna.service.IDlnaService;
import com.motorola.Dlna.service.IDlnaServiceCallbacks;
import com.motorola.MotGallery2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class DlnaDeviceListActivity.
 *
 * This activity provides the Device Finder UI.
 */
public class DlnaDeviceListActivity extends Activity
{

    /** The Constant TAG. */
    private static final String TAG = "DlnaDeviceListActivity";

    /** The m dlna common service. */
    // Common Dlna Service reference
    private IDlnaService mDlnaCommonService = null;

    /** The m mode. */
    private int mMode;

    /** The m current index. */
    private int mCurrentIndex = -1;

    /** The is list empty. */
    private boolean isListEmpty = false;

    /** The m device name list. */
    private String[] mDeviceNameList = null;

    /** The m device udn list. */
    private String[] mDeviceUDNList = null;

    /** The is activity in focus. */
    private boolean isActivityInFocus = true;

    /** The m dlna service is bound. */
    private boolean mDLNAServiceIsBound;

    // Single mode for local content..
    /** The Constant SINGLE. */
    private static final int SINGLE = 0;

    // Multiple mode for remote content..
    /** The Constant MULTIPLE. */
    private static final int MULTIPLE = 1;

    /** The uri. */
    private Uri uri = null;

    /** The mimetype. */
    private String mimeType = null;

    /** The is share. */
    private boolean isShare = false;

    /** The connect to current renderer. */
    private boolean connectToCurrentRenderer = false;

    /** The Constant LOCAL. */
    private static final int LOCAL = 0;

    /** The Constant REMOTE. */
    private static final int REMOTE = 1;

    /** The deviceFinderIntent. */
    private Intent deviceFinderIntent;

    /** The mfile name list. */
    private Bundle mFileBundle;

    /** The m current name. */
    private String mCurrentName;

    /** The m current udn. */
    private String mCurrentUDN;

    /** The m current mac. */
    private String mCurrentMAC;

    /** The is last enabled device. */
    private boolean isLastEnabledDevice = true;

    /** The is upload to server. */
    private boolean isUploadToServer = false;

    /** The mcontentsource. */
    private int mContentSource = 0;

    /** The m current wifi network. */
    private String mCurrentWifiNetwork = "";

    /** The rescan. */
    private boolean rescan = false;

    /** The is scan complete. */
    private boolean isScanComplete = false;

    /** The is bound to media playback service. */
    private boolean isBoundToMediaPlaybackService = false;

    /** The current button text. */
    private String currentButtonText = "";

    /** The mfilename list. */
    private ArrayList<String> mDeviceFriendNameList, mDeviceFriendUDNList,
            mAddedFriendNames, mAddedUdnNames;

    /** The device type. */
    private int deviceType;

    /** The dialog. */
    private AlertDialog dialog;

    /** The alert dialog. */
    private AlertDialog alertDialog;

    /** The wifi alert. */
    private AlertDialog mWifiAlert;

    /** The is to grey out. */
    private boolean isToGreyOut;

    /** The device list shown in the dialog. */
    private List<DeviceList> dList = null;

    /** The ada. */
    private DeviceListAdapter ada = null;

    /** The layout inflater. */
    private LayoutInflater layoutInflater = null;

    /** constants defined for the various processes which are supported. */
    // This message is used to get the number of devices already in the list.
    protected static final int DEVICE_COUNT = 0;

    /** The Constant DEVICE_LIST. */
    // This message is used to update the list when all devices have been received from the service.
    protected static final int DEVICE_LIST = 1;

    /** The Constant PROGRESS_UPDATE. */
    // This message is used to update the UI related to Scan Progress.
    protected static final int PROGRESS_UPDATE = 2;

    /** The Constant DEVICE_SELECTION. */
    // It is used when the user selects a device..
    protected static final int DEVICE_SELECTION = 3;

    /** The Constant HANDLE_SCAN_COMPLETE. */
    // It is used to notify activity about Scan Complete.
    protected static final int HANDLE_SCAN_COMPLETE = 4;

    /** The Constant HANDLE_ERROR. */
    // It is used to report Error from Service to Activity.
    protected static final int HANDLE_ERROR = 5;

    /** The Constant ADD_DEVICE. */
    // This message is used to add device when any new device is discovered.
    protected static final int ADD_DEVICE = 6;

    /** The Constant REMOVE_DEVICE. */
    // This message is used to remove device from UI when the device is removed from network.
    protected static final int REMOVE_DEVICE = 7;

    /** The Constant UPDATE_DEVICE_STATUS. */
    // This message is used for updating the status of any device.
    protected static final int UPDATE_DEVICE_STATUS = 8;

    /** The Constant START_PLAYER. */
    protected static final int START_PLAYER = 9;

    /** The Constant CONNECTING_DIALOG. */
    private static final int CONNECTING_DIALOG = 6;

    /** The Constant PREPARING_DIALOG. */
    private static final int PREPARING_DIALOG = 7;

    /** The Constant SCAN_PROGRESS_KEY. */
    private static final int SCAN_PROGRESS_KEY = 0;

    /** The Constant SCAN_COMPLETE_KEY. */
    private static final int SCAN_COMPLETE_KEY = 1;

    /** The Constant RESCAN_PROMPT_KEY. */
    private static final int RESCAN_PROMPT_KEY = 2;

    /** The Constant WIFI_LOST_KEY. */
    private static final int WIFI_LOST_KEY = 3;

    /** The Constant WIFI_NA_KEY. */
    private static final int WIFI_NA_KEY = 4;

    /** The Constant WIFI_ALIVE_KEY. */
    private static final int WIFI_ALIVE_KEY = 5;

    /** The isScanProgress indicates if Scan is in progress. */
    private boolean isScanProgress = false;
    /** To determine whether my phone is part of the list. */
    private boolean isMyPhoneDisplayed = false;
    /** To determine is activity is for playOn. */
    private boolean inPlayOnSession = false;
    /** To register the current error for playblack. */
    private String checkInErrorString = "playback fail";
    /** To determine if error is logged einto checkin. */
    private boolean isCheckInLogged = false;
    /** To determine if activity is for playon. */
    private boolean isInPlayOnSessionForCheckIn = false;

    /** Start time to track activity */
    private long mStartTime;

    /**
     * Handler message code for pushing the clicked device to the service. It is placed far above
     * the 0–9 message codes so it cannot collide with them. Dialog ids such as CONNECTING_DIALOG
     * (6) share values with ADD_DEVICE and REMOVE_DEVICE, but those go to showDialog, not to this
     * handler, so the overlap does no harm.
     */
    protected static final int SET_CUR_DEVICE = 10000;
    /** Request codes */
    private static final int WIFI_REQ = 1;

    /**
     * Built with the no-argument constructor during field initialisation, so it runs on the thread
     * that creates the activity, normally the main thread. Invariant kept by every case:
     * mDeviceFriendNameList, mDeviceFriendUDNList and dList have the same length and share
     * indexes, because rows are only appended to all three together or replaced in place, never
     * removed one by one.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage ");
            // The label lets the index guard inside the nested loop leave the whole switch. That
            // skips the restore of mCurrentIndex, the adapter refresh and the dialog display
            // below.
            handleSwitch:
            switch (msg.what) {
                // Handles a full snapshot from updateDevicesList. All lists are emptied and
                // rebuilt from the two arrays, with the friendly name as the key. Example: names
                // [A,B,A] with UDNs [u1,u2,u3] give a name list [A,B], a UDN list [u1,u2] and
                // dList rows [A/u3, B/u2]. The second A replaces the row text only.
                case DEVICE_LIST:
                    isListEmpty = false;
                    Log.i(TAG, "handleMessage RENDERER_LIST");

                    if (!isFinishing()) {
                        // Clear List of Device Names and Device Packets
                        if (!mDeviceFriendNameList.isEmpty()) {
                            mDeviceFriendNameList.clear();
                        }

                        if (!mAddedFriendNames.isEmpty()) {
                            mAddedFriendNames.clear();
                        }

                        if (!mDeviceFriendUDNList.isEmpty()) {
                            mDeviceFriendUDNList.clear();
                        }

                        if (!mAddedUdnNames.isEmpty()) {
                            mAddedUdnNames.clear();
                        }
                        dList.clear();

                        // Read the device names and UDNs from the bundle.
                        Bundle bundle = msg.getData();
                        // The "Device_MAC_List" key holds the UDN array (see updateDevicesList).
                        // Both arrays must be non-null, and the UDN array must be at least as long
                        // as the name array, because it is read with the same index.
                        mDeviceNameList = bundle.getStringArray("Device_List");
                        mDeviceUDNList = bundle.getStringArray("Device_MAC_List");

                        Log.i(TAG, "mDeviceNameList sIZE IS " + mDeviceNameList.length);
                        Log.i(TAG, "mDeviceUDNList sIZE IS " + mDeviceUDNList.length);

                        int i = 0;
                        for (i = 0; i < mDeviceNameList.length; i++) {
                            // Null names are skipped entirely, so their UDNs are dropped as well.
                            if ((mDeviceNameList[i] != null)
                                    && !mDeviceFriendNameList.contains(mDeviceNameList[i])) {

                                Log.i(TAG, "Add New Device");
                                mDeviceFriendNameList.add(mDeviceNameList[i]);
                                mDeviceFriendUDNList.add(mDeviceUDNList[i]);
                                dList.add(new DeviceList(mDeviceNameList[i], mDeviceUDNList[i],
                                        true));
                            } else if (mDeviceNameList[i] != null) {
                                // contains() was true, so indexOf gives the first row with this
                                // name, and that row's entry in dList is replaced in place.
                                int index = mDeviceFriendNameList.indexOf(mDeviceNameList[i]);
                                Log.i(TAG, "Index found is " + index);
                                Log.i(TAG, "New device adding is " + mDeviceNameList[i]);
                                Log.i(TAG, "I value is " + i);
                                if (mDeviceFriendNameList.size() <= index) {
                                    break handleSwitch;
                                }
                                dList.set(index, new DeviceList(mDeviceNameList[i],
                                        mDeviceUDNList[i], true));
                            }
                        }

                        // mCurrentIndex changes only when both name and mCurrentUDN match.
                        // Otherwise it keeps its previous value, including -1.
                        if (mDeviceFriendNameList != null) {
                            // When more than one row matches both the name and the UDN, the last
                            // match wins.
                            for (i = 0; i < mDeviceFriendNameList.size(); i++) {
                                if (mDeviceFriendNameList.get(i) != null
                                        && mDeviceFriendUDNList.get(i) != null
                                        && mDeviceFriendNameList.get(i).equals(mCurrentName)
                                        && mDeviceFriendUDNList.get(i).equals(mCurrentUDN)) {
                                    mCurrentIndex = i;
                                }
                            }
                        }
                        Log.i(TAG, "Pass 4");
                        if (ada != null) {

                            Log.i(TAG, "NOTIFY >>> ");
                            ada.notifyDataSetChanged();

                        }
                        // Hides the title-bar spinner turned on in onCreate once a complete list
                        // has arrived.
                        setProgressBarIndeterminateVisibility(false);

                        if (!isFinishing()) {
                            if (lv != null) {
                                lv.setVisibility(View.VISIBLE);
                            }
                            // 1 is SCAN_COMPLETE_KEY. The first call builds the list dialog
                            // through onCreateDialog, which also assigns lv, dialogText and
                            // learnMoreLayout; later calls reshow the cached managed dialog.
                            showDialog(1);
                        }

                        if (lv != null) {
                            // Enable the List and select the device already connected..
                            lv.clearChoices();

                            if (mCurrentIndex != -1) {
                                lv.setItemChecked(mCurrentIndex, true);
                            }

                        }

                        Log.i(TAG, "dlist count: " + dList.size());
                    }

                    break;

                case PROGRESS_UPDATE:
                    // Reacts only when deviceType has the value 3, which is the default DeviceType
                    // extra read in onCreate, and the status is a playback stop.
                    if ((deviceType == 3) && (msg.arg1 == DLNAApplication.PROCESS_PLAYBACK_STOPPED)) {
                        Log.i(TAG, "playback stopped");
                        Toast.makeText(getApplicationContext(), "Stopping remote playback session",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                // The scan has finished: the negative button goes back to the scan label and is
                // enabled again. With no rows, the list is hidden in favour of the learn-more
                // panel showing the no-devices text. getDeviceList is then called, and its return
                // value is not used here.
                case HANDLE_SCAN_COMPLETE:
                    if (!isFinishing()) {
                        isScanComplete = true;
                        if (dialog != null) {

                            Button scanButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            if (scanButton != null) {

                                scanButton
                                        .setText(DlnaDeviceListActivity.this.getString(R.string.dlna_scan));
                            }
                            if (scanButton != null) {
                                scanButton.setEnabled(true);
                            }
                        }
                        if ((dList != null) && dList.isEmpty()) {

                            if (lv != null) {
                                lv.setVisibility(View.GONE);
                            }
                            if (learnMoreLayout != null) {
                                learnMoreLayout.setVisibility(View.VISIBLE);
                            }

                            if (dialog != null) {
                                // dialogText is assigned in the same onCreateDialog branch that
                                // sets this.dialog, so a non-null dialog means the text view
                                // exists.
                                dialogText.setText(DlnaDeviceListActivity.this
                                        .getString(R.string.no_devices_found));
                            }

                            // isListEmpty decides whether onDestroy logs "no dmr found" or "dmr
                            // found".
                            isListEmpty = true;
                        } else {
                            isListEmpty = false;
                            if (lv != null) {
                                lv.setVisibility(View.VISIBLE);
                            }
                            if (learnMoreLayout != null) {
                                learnMoreLayout.setVisibility(View.GONE);
                            }
                        }
                        try {
                            if (mDlnaCommonService != null) {
                                mDlnaCommonService.getDeviceList(deviceType);
                            }
                        } catch (RemoteException localRemoteException) {

                            Log.i(TAG, "Caught remoteException.");
                        }
                    }
                    break;

                // Turns a service error code into the dialog_key extra for ExceptionHandler.
                // Unknown codes fall through to ERROR_PROCESSING_PLAYON, and arg1 0 is treated
                // like Wi‑Fi link loss. The screen is opened only between onStart and onStop.
                case HANDLE_ERROR:
                    Log.i(TAG, "Error Handler");
                    try {

                        // dismissDialog throws for a managed dialog that was never shown, and the
                        // connecting dialog may not exist yet, so the exception is swallowed.
                        dismissDialog(CONNECTING_DIALOG); // dismissing the connecting dialog
                    } catch (Exception e) {
                        // Empty
                    }

                    if (isActivityInFocus) {
                        Intent intent = new Intent();
                        intent.setClass(DlnaDeviceListActivity.this, ExceptionHandler.class);

                        boolean isTrigExcpHnd = true;
                        Log.i(TAG, "Error code " + msg.arg1);

                        // For JNI_VM_ERROR no dialog_key is added, and ExceptionHandler is still
                        // started without one.
                        if (msg.arg1 == DLNAApplication.JNI_VM_ERROR) {
                            // No dialog key for this error
                        } else if (msg.arg1 == DLNAApplication.DLNA_AVT_CONTENT_BUSY) {
                            intent.putExtra("dialog_key", ExceptionHandler.DEVICE_BUSY);
                        } else if (msg.arg1 == DLNAApplication.DLNA_AVT_ILLEGAL_MIME_TYPE) {
                            intent.putExtra("dialog_key", ExceptionHandler.MEDIA_UN_SUPPORTED);
                        } else if (msg.arg1 == DLNAApplication.DLNA_AVT_TRANSPORT_IS_LOCKED) {
                            Log.i(TAG, "Locked");
                            intent.putExtra("dialog_key", ExceptionHandler.DEVICE_BUSY);
                        } else if ((msg.arg1 == DLNAApplication.DLNA_AVT_FORMAT_NOT_SUPPORT_FOR_PLAY) || (msg.arg1 == DLNAApplication.DLNA_CMS_INCOMPATIBLE_PROTOCOL_INFO)) {
                            intent.putExtra("dialog_key", ExceptionHandler.MEDIA_UN_SUPPORTED);
                        } else if (msg.arg1 == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                            intent.putExtra("dialog_key", ExceptionHandler.DEVICE_OFFLINE);
                        } else if (msg.arg1 == DLNAApplication.JNI_IPC_ERROR) {
                            intent.putExtra("dialog_key", ExceptionHandler.ERROR_PROCESSING_PLAYON);
                        } else if (msg.arg1 == DLNAApplication.CONNECTION_FAILED) {
                            intent.putExtra("dialog_key", ExceptionHandler.DEVICE_OFFLINE);
                        } else if (msg.arg1 == DLNAApplication.RENDERER_LOST) {
                            intent.putExtra("dialog_key", ExceptionHandler.RENDERER_LOST);
                            // Passes the name of the device that was lost so the error screen can
                            // show it.
                            intent.putExtra("renderer", mCurrentName);
                        } else if ((msg.arg1 == DLNAApplication.DLNA_WIFI_LINK_LOST) || (msg.arg1 == 0)) {
                            intent.putExtra("dialog_key", ExceptionHandler.WIFI_LOST_KEY);
                        } else if (msg.arg1 == DLNAApplication.DLNA_ACTION_FAILED) {
                            intent.putExtra("dialog_key", ExceptionHandler.ERROR_PROCESSING_PLAYON);
                        } else {
                            intent.putExtra("dialog_key", ExceptionHandler.ERROR_PROCESSING_PLAYON);
                        }

                        if (isTrigExcpHnd) {
                            // Starting for a result routes the return through onActivityResult,
                            // which stops the services and finishes this activity whatever the
                            // error screen returns.
                            startActivityForResult(intent, DLNAApplication.DLNA_STOP_ALL_SERV_REQ_CODE);
                        }
                    }
                    break;

                // Handles a single new device. The name is the key: a new name appends to all
                // three lists, while a known name only replaces its dList row and keeps the UDN
                // first stored for it. mAddedFriendNames and mAddedUdnNames record every add,
                // duplicates included.
                case ADD_DEVICE:
                    isListEmpty = false;
                    String addedUdn;
                    String addedFriend;
                    Bundle addBundle = msg.getData();
                    addedUdn = addBundle.getString("Added_udn");
                    addedFriend = addBundle.getString("Added_friend");
                    mAddedFriendNames.add(addedFriend);
                    mAddedUdnNames.add(addedUdn);
                    if (mDeviceFriendNameList != null) {

                        if (!mDeviceFriendNameList.contains(addedFriend)) {
                            Log.i(TAG, "adding the device " + addedFriend);
                            mDeviceFriendNameList.add(addedFriend);
                            mDeviceFriendUDNList.add(addedUdn);
                            dList.add(new DeviceList(addedFriend, addedUdn, true));
                        } else {
                            Log.i(TAG, "already added the device " + addedFriend);
                            int index = mDeviceFriendNameList.indexOf(addedFriend);
                            Log.i(TAG, "Index is of added device " + index);
                            // The index comes from indexOf after contains() was true, so this
                            // guard leaves the case only for an index outside the list.
                            if (mDeviceFriendNameList.size() <= index) {
                                break;
                            }
                            dList.set(index, new DeviceList(addedFriend, addedUdn, true));

                        }
                    }

                    if (lv != null && dList != null && !dList.isEmpty()) {
                        lv.setVisibility(View.VISIBLE);
                    }

                    // ada is created in onCreate before any message can arrive, so it is non-null
                    // here.
                    ada.notifyDataSetChanged();

                    break;

                // A lost device is not deleted. Its row is replaced by an unavailable copy so
                // indexes stay aligned with the name lists. Example: rows [A, B] and B removed
                // give [A (available), B (greyed)], still two rows.
                case REMOVE_DEVICE:
                    // Bundle of removed device
                    Bundle removeBundle = msg.getData();
                    String removedUdn = removeBundle.getString("Added_udn");
                    String removedFriend = removeBundle.getString("Added_friend");
                    if ((mDeviceFriendNameList != null) && !mDeviceFriendNameList.isEmpty()) {

                        if (mDeviceFriendNameList.contains(removedFriend)) {
                            int index = mDeviceFriendNameList.indexOf(removedFriend);
                            if (index == -1) {
                                break;
                            }
                            Log.i(TAG, "Removing device .. " + removedFriend);

                            if ((dList.size() == 0) || (dList.size() <= index)) {
                                // Execution can reach here when entire devices
                                // are removed from the network.
                            } else {
                                dList.set(index, new DeviceList(removedFriend, removedUdn, false));
                            }
                        }
                        Log.i(TAG, "Pass 6");
                        ada.notifyDataSetChanged();
                    }
                    break;

                // Membership is tested by UDN, but the row is found by name. For an enabled
                // device, a known UDN marks the row available and an unknown UDN appends a new
                // row. For a disabled device, a known UDN greys the row out.
                case UPDATE_DEVICE_STATUS:
                    String udn;
                    String friendName;
                    boolean isDeviceEnabled;
                    Bundle statusBundle = msg.getData();
                    udn = statusBundle.getString("Added_udn");
                    friendName = statusBundle.getString("Added_friend");
                    isDeviceEnabled = statusBundle.getBoolean("isDeviceEnabled");
                    if (mDeviceFriendNameList != null) {
                        if (isDeviceEnabled) {
                            mAddedFriendNames.add(friendName);
                            mAddedUdnNames.add(udn);

                            if (mDeviceFriendUDNList.contains(udn)) {
                                Log.i(TAG, "Device Added");
                                int index = mDeviceFriendNameList.indexOf(friendName);
                                Log.i(TAG, "Index is " + index);
                                // An index of -1 means the name is unknown even though the UDN is
                                // known. The case is then left before notifyDataSetChanged.
                                if (mDeviceFriendNameList.size() <= index || index == -1) {
                                    break;
                                }
                                dList.set(index, new DeviceList(friendName, udn, true));

                            } else {
                                Log.i(TAG, "Device Added1");
                                if (mDeviceFriendUDNList.contains(udn)) {
                                    break;
                                }
                                mDeviceFriendNameList.add(friendName);
                                mDeviceFriendUDNList.add(udn);
                                dList.add(new DeviceList(friendName, udn, true));

                            }
                        } else {
                            Log.i(TAG, "Device Removed");
                            if (mDeviceFriendUDNList.contains(udn)) {
                                int index = mDeviceFriendNameList.indexOf(friendName);
                                if (mDeviceFriendNameList.size() <= index || index == -1) {
                                    break;
                                }
                                dList.set(index, new DeviceList(friendName, udn, false));
                            }

                        }
                    }
                    if (lv != null && dList != null && !dList.isEmpty()) {
                        lv.setVisibility(View.VISIBLE);
                    }
                    ada.notifyDataSetChanged();
                    Log.i(TAG, "Notifying D SET");

                    break;

                // Reached from the setDevice callback. It stores the chosen device, then either
                // ends a running play-on session with RESCAN_RESULT_COMPLETE or asks the service
                // to start the player, using the launching intent's extras.
                case DEVICE_SELECTION:
                    Log.i(TAG, "DEVICE SELECTION ");
                    mCurrentName = msg.getData().getString("Device");
                    mCurrentUDN = msg.getData().getString("Device_UDN");
                    Bundle bundle = getIntent().getExtras();
                    boolean fromController = getIntent()
                            .getBooleanExtra("InPlayOnSession", false);
                    if (fromController == true) {
                        // Set result to RESCAN_COMPLETE.
                        Log.i(TAG, "playonsession active, set result:DLNAApplication.RESCAN_COMPLETE");
                        setResult(DLNAApplication.RESCAN_RESULT_COMPLETE);
                        finish();
                        break;
                    }
                    if (bundle != null) {
                        // The flag set in onServiceConnected tells startPlayerService whether the
                        // current renderer is being reused.
                        bundle.putBoolean("connectToCurrentRenderer", connectToCurrentRenderer);

                        try {

                            Log.i(TAG, "Player");
                            mDlnaCommonService.startPlayerService(bundle);
                        } catch (RemoteException localRemoteException) {
                            // Nothing to do
                        }
                    } else {
                        Log.i(TAG, "#### Bundle null ###");
                    }
                    break;
                    
                // Playback has begun on the renderer: the connecting dialog is closed and the
                // player screen is opened with the renderer name and the extras in mFileBundle,
                // which onCreate creates empty. This activity then finishes.
                case START_PLAYER:
                    Log.i(TAG,"Open Playae");
                    try
                    {
                        dismissDialog(CONNECTING_DIALOG);
                    }catch(Exception ex){}
                    Intent intent = new Intent(DlnaDeviceListActivity.this,DlnaDmcPlayer.class);
                    intent.putExtra("renderer", mCurrentName);
                    intent.putExtras(mFileBundle);
                    startActivity(intent);                 
                    finish();
                    break;

                // Posted from the item click. mCurrentUDN was set before the post, so the service
                // receives the clicked device. Any exception is swallowed, and the connecting
                // dialog stays up.
                case SET_CUR_DEVICE:
                	Log.i(TAG,"Set cur device");
                	try{
                		if(mDlnaCommonService !=null)
                		{
                			mDlnaCommonService.setCurrentDeviceSelection(deviceType, mCurrentUDN,false);
                		}
                	}catch(Exception e){}
                	break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * On create.
     * 
     * @param savedInstanceState the saved instance state
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set. This activity never sets a
        // content view, because all of its UI lives in dialogs.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        Log.i(TAG, "entered onCreate");
        // Start time passed to every checkInLog call, including the one in onDestroy.
        mStartTime = System.currentTimeMillis();
        setProgressBarIndeterminate(true);
        setProgressBarIndeterminateVisibility(true);
        dList = new ArrayList<DeviceList>();
        // The adapter keeps this same list object. Handler cases change dList in place and then
        // call notifyDataSetChanged, so dList must not be reassigned after this line.
        ada = new DeviceListAdapter<String>(getApplicationContext(), dList);
        ada.notifyDataSetChanged();
        layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mDeviceNameList = null;
        mDeviceFriendUDNList = null;
        mDeviceFriendNameList = new ArrayList<String>();
        mDeviceFriendUDNList = new ArrayList<String>();
        mAddedFriendNames = new ArrayList<String>();
        mAddedUdnNames = new ArrayList<String>();
        getIntent().getAction();
        mFileBundle = new Bundle();

        deviceType = getIntent().getIntExtra("DeviceType", 3);
        isInPlayOnSessionForCheckIn = getIntent().getBooleanExtra("InPlayOnSession", false);
        // The media-set size is logged only for a fresh play-on. Example: a "List" extra of 4 ids
        // outside a play-on session logs "4".
        ArrayList<Integer> mIdList = getIntent().getIntegerArrayListExtra("List");
        if (mIdList != null && isInPlayOnSessionForCheckIn == false) {
            DLNAApplication.checkInLog(getApplicationContext().getContentResolver(), mStartTime,
                    "playon", "media set", Integer.toString(mIdList.size()));
        }
        if (mDeviceFriendNameList != null) {
            mDeviceFriendNameList.clear();
        }

        if (mDeviceFriendUDNList != null) {
            mDeviceFriendUDNList.clear();
        }

        if (mAddedFriendNames != null) {
            mAddedFriendNames.clear();
        }

        if (mAddedUdnNames != null) {
            mAddedUdnNames.clear();
        }
        if (dList != null) {
            dList.clear();
        }

        // May finish the activity at once when Wi‑Fi is not usable; otherwise it starts the bind.
        init();

        deviceType = getIntent().getIntExtra("DeviceType", 3);

        setProgressBarIndeterminateVisibility(false);

    }

    /**
     * On start.
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Reopens the gate that HANDLE_ERROR checks before it starts the error screen.
        isActivityInFocus = true;
    }

    /**
     * Bind to services.
     */
    private void bindToServices() {
        // The flag is set before binding so that prepareForFinish unbinds. The bind uses the
        // application context with the interface name as the action, and unbinding must use the
        // same context. A second call binds nothing once a service reference is held.
        isBoundToMediaPlaybackService = true;
        // Reference for Media Playback Service
        if (mDlnaCommonService == null) {
            getApplicationContext().bindService(new Intent(IDlnaService.class.getName()),
                    mDLNADFConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Inits the.
     */
    private void init() {
        // Without Wi‑Fi the outcome "no wifi" is recorded and marked as logged, so onDestroy does
        // not overwrite it with a device-count outcome. ExceptionHandler is then started with
        // dialog key 1 and this activity finishes.
        if (isWifiActive()) {
            bindToServices();
        } else {
            checkInErrorString = "no wifi";
            isCheckInLogged = true;
            Intent excepIntent = new Intent();
            excepIntent.setClass(DlnaDeviceListActivity.this, ExceptionHandler.class);
            excepIntent.putExtra("dialog_key", 1);

            startActivity(excepIntent);
            finish();
        }

    }

    /**
     * On create dialog.
     * 
     * @param id the id
     * @param args the args
     * @return the dialog
     * @see android.app.Activity#onCreateDialog(int, android.os.Bundle)
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // The local variable shadows the dialog field, so the field is always reached through
        // this.dialog in this method.
        AlertDialog dialog = null;
        View layout = null;

        switch (id) {
            // Builds the device list dialog on the shared adapter in single-choice mode. The
            // learn-more panel replaces the list only while dList is empty, with a
            // scan-in-progress text. The negative button starts with the in-progress label, and
            // HANDLE_SCAN_COMPLETE later switches it to the scan label.
            case SCAN_COMPLETE_KEY:
                Log.i(TAG, "Into Scan complete key");
                layout = layoutInflater.inflate(R.layout.dlna_device_list_dialog, null);

                dialogText = (TextView) layout.findViewById(R.id.learn_playon_txt);
                lv = (ListView) layout.findViewById(android.R.id.list);
                lv.clearChoices();
                lv.setAdapter(ada);
                lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                learnMoreLayout = (LinearLayout) layout.findViewById(R.id.learn_playon_layout);
                learnMoreLayout.setVisibility(View.GONE);
                lv.setOnItemClickListener(mClickListener);

                if (dList != null && dList.isEmpty()) {
                    lv.setVisibility(View.GONE);
                    learnMoreLayout.setVisibility(View.VISIBLE);
                    dialogText.setText(getString(R.string.scan_progress));
                } else {
                    lv.setVisibility(View.VISIBLE);
                    learnMoreLayout.setVisibility(View.GONE);
                }
                alertDialog = new AlertDialog.Builder(this).setInverseBackgroundForced(true)
                        .setCancelable(true).setView(layout)
                        .setTitle(getString(R.string.dlna_play_on_device))
                        .setPositiveButton(getString(R.string.dlna_learn_more), learnPlayOnListener)
                        .setNegativeButton(getString(R.string.dlna_scan_progress), rescanListener)
                        .setOnKeyListener(DLNAApplication.mOnKeyListener)
                        .setOnCancelListener(mOnCancelListener).create();
                // Any dismiss, including the automatic one after a button press, drops the managed
                // dialog and, unless the activity is finishing, builds and shows a fresh one with
                // the scan button disabled. The list therefore stays on screen until
                // HANDLE_SCAN_COMPLETE enables scanning again.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.d(TAG, "Dialog cancelled");
                        removeDialog(SCAN_COMPLETE_KEY);
                        if (!isFinishing()) {
                            showDialog(SCAN_COMPLETE_KEY);
                            if (DlnaDeviceListActivity.this.dialog != null) {
                                DlnaDeviceListActivity.this.dialog
                                        .getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                            }
                        }
                    }

                });
                // The field keeps the live list dialog so the handler, listeners and onDestroy can
                // reach its buttons; the local copy is what gets returned.
                this.dialog = alertDialog;
                this.dialog.setCanceledOnTouchOutside(false);
                dialog = this.dialog;

                break;
                
            // ProgressDialog.show already displays the dialog. Because managed dialogs are built
            // once, the name in its message is the one that was current when it was first shown.
            case CONNECTING_DIALOG:
                Log.i(TAG, "Connecting dialog");
                ProgressDialog showScanning = ProgressDialog.show(this, "",
                        getString(R.string.dlna_connecting, mCurrentName), true);

                dialog = showScanning;

                showScanning.setCancelable(true);
                break;
                
            case PREPARING_DIALOG:
            	Log.i(TAG, "Connecting dialog");
            	ProgressDialog show2 = ProgressDialog.show(this, "",
            			"Preparing to playon", true);
            	
            	dialog = show2;
            	
            	show2.setCancelable(true);
            	break;
        }

        return dialog;
    }

    /** The ml v. */
    private ListView lv;

    /** The learn more layout. */
    private LinearLayout learnMoreLayout;

    /** The dialog text. */
    private TextView dialogText = null;

    /** The tv. */
    private TextView tv;

    /**
     * Sets the renderer.
     * 
     * @param lastEnabled the last enabled
     * @param name the name
     * @param udn the udn
     */
    private void setRenderer(boolean lastEnabled, String name, String udn) {
        // Posts the same DEVICE_SELECTION message that the setDevice callback posts, so both paths
        // share the handler's selection logic.
        Message msg = myHandler.obtainMessage();
        Bundle bundle = new Bundle();
        msg.what = DEVICE_SELECTION;
        isLastEnabledDevice = false;
        msg.arg1 = LOCAL;
        bundle.putString("Device", name);
        bundle.putString("Device_UDN", udn);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Gets the device properties.
     * 
     * @param propertyKey the property key
     * @return always null
     */
    private String[] getDeviceProperties(String propertyKey) {
        return null;
    }

    /**
     * On item click.
     */
    private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        // Ignores clicks until at least one device is known. Unavailable rows cannot be clicked
        // because of the adapter's isEnabled.
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            Log.i(TAG, "OnItemClick ");
            if ((mDeviceFriendNameList == null) || (mDeviceFriendUDNList == null)
                    || mDeviceFriendNameList.isEmpty() || mDeviceFriendUDNList.isEmpty()) {
                Log.i(TAG, "Return here onItemClick");
                return;
            }
            DeviceList pc = (DeviceList) av.getItemAtPosition(position);
            // A row beyond the name list takes its name and UDN from the clicked DeviceList
            // itself; otherwise the parallel lists at the same position supply them.
            if ((mDeviceFriendNameList.size() <= position)) {
                mCurrentName = pc.title;
                mCurrentUDN = pc.summary;

                mCurrentIndex = position;
            } else {
                mCurrentName = mDeviceFriendNameList.get(position);
                mCurrentUDN = mDeviceFriendUDNList.get(position);
                mCurrentIndex = position;
            }
            Log.i(TAG, "mCurrentName is " + mCurrentName);
            Log.i(TAG, "mCurrentUDN is " + mCurrentUDN);
            // When isMyPhoneDisplayed is set, which happens only in a play-on session, the first
            // row is treated as the phone: the activity returns RESCAN_RESULT_DISCONNECT instead
            // of connecting.
            if (isMyPhoneDisplayed == true && mCurrentIndex == 0) {
                // if my phone is present then finish with playon.
                setResult(DLNAApplication.RESCAN_RESULT_DISCONNECT);
                finish();

            } else {
            	//we dont send the connection to dlna service if its my phone.
            	myHandler.sendEmptyMessage(SET_CUR_DEVICE);
                try {
                    showDialog(CONNECTING_DIALOG);
                } catch (Exception ex) {
                    // Empty
                }
            }

        }
    };

    /**
     * The Class DeviceList.
     */
    public static class DeviceList {

        /** The summary. */
        private String summary;

        /** The title. */
        private String title;

        /** The is available. */
        private boolean isAvailable;

        /** The is rb visible. */
        private boolean isRbVisible;

        /** The r button. */
        private RadioButton rButton;

        /**
         * Instantiates a new device list.
         * 
         * @param friendName the friend name
         * @param udn the udn
         * @param available the available
         */
        public DeviceList(String friendName, String udn, boolean available) {
            // title holds the friendly name and summary the UDN; the click listener reads them
            // back in that order. isAvailable selects between full and greyed drawing.
            super();
            this.title = friendName;
            Log.i(TAG, "tit is " + friendName);
            Log.i(TAG, "isAvailable is " + available);
            this.isRbVisible = true;
            this.summary = udn;
            this.isAvailable = available;
        }
    }

    /** The m on cancel listener. */
    private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
        // finish() runs before the dialog's dismiss callback, so onDismiss sees isFinishing() and
        // does not reopen the list.
        public void onCancel(DialogInterface dialog) {
            Log.i(TAG, "On Cancelled called");
            dialog.cancel();
            finish();
        }
    };

    /**
     * The Class DeviceListAdapter.
     * 
     * @param <T> the generic type
     */
    public class DeviceListAdapter<T> extends BaseAdapter {

        /** The m context. */
        private Context mContext;

        /** The device list. */
        private List<DeviceList> deviceList;

        /**
         * Instantiates a new device list adapter.
         * 
         * @param context the context
         * @param dList the d list
         */
        public DeviceListAdapter(Context context, List<DeviceList> dList) {
            // Stores the caller's list reference, so changes the handler makes to dList show up
            // after notifyDataSetChanged.
            this.deviceList = dList;
            this.mContext = context;
        }

        /**
         * Gets the count.
         * 
         * @return the count
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return this.deviceList.size();
        }

        /**
         * Gets the item.
         * 
         * @param position the position
         * @return the item
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public DeviceList getItem(int position) {
            return this.deviceList.get(position);
        }

        /**
         * Gets the item id.
         * 
         * @param position the position
         * @return the item id
         * @see android.widget.Adapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Gets the device list.
         * 
         * @return the device list
         */
        public List<DeviceList> getDeviceList() {
            return this.deviceList;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.BaseAdapter#isEnabled(int)
         */
        @Override
        public boolean isEnabled(int position) {
            DeviceList pc = getItem(position);
            // A row is clickable when its device is available or its title contains the my_phone
            // string. Example: a greyed row whose title contains that string stays clickable.
            return (pc.isAvailable || pc.title.contains(getString(R.string.my_phone)));
        }

        /**
         * Gets the view.
         * 
         * @param position the position
         * @param convertView the convert view
         * @param parent the parent
         * @return the view
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled row views through ViewHolder, so the text view is looked up only
            // when a view is first inflated.
            View view;
            ViewHolder holder;

            DeviceList pc = this.getItem(position);
            Log.i(TAG, "Position is " + position);

            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.device_entry, parent, false);

                holder = new ViewHolder();

                // for renderers
                holder.title = (TextView) view.findViewById(R.id.txt1);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            Log.i(TAG, "pc.title in getView is " + pc.title);

            holder.title.setText(pc.title);
            // Available rows are drawn opaque white, and unavailable rows at half alpha. The
            // exception is row 0 when its title contains the my_phone string, which stays opaque.
            if (pc.isAvailable) {
                // Not greyed and STB and my phone is enabled.
                holder.title.setAlpha(1f);
                holder.title.setTextColor(Color.WHITE);
                isEnabled(position);
            } else if (position == 0 && pc.title.contains(getString(R.string.my_phone))) {
                // if my phone is not greyed out.
                holder.title.setAlpha(1f);
                isEnabled(position);
                holder.title.setTextColor(Color.WHITE);
            } else {
                // Greyed out STB's and my phone.
                holder.title.setAlpha(.5f);
                isEnabled(position);

            }
            if (!pc.isRbVisible) {
                holder.title.setVisibility(View.GONE);
            } else {
                holder.title.setVisibility(View.VISIBLE);
            }

            // Every DeviceList is built with isRbVisible true, so drawing any row hides the
            // learn-more panel.
            learnMoreLayout.setVisibility(pc.isRbVisible ? View.GONE : View.VISIBLE);

            if (lv.isItemChecked(position)) {
            }
            return view;
        }
    }

    /**
     * The Class ViewHolder.
     */
    public static class ViewHolder {

        /** The title. */
        TextView title;

        /** The mac. */
        TextView mac;
    }

    /**
     * Checks if is live connection.
     * 
     * @param state the state
     * @return true, if is live connection
     */
    private boolean isLiveConnection(NetworkInfo.DetailedState state) {
        // Any state other than DISCONNECTED, FAILED, IDLE or SCANNING counts as live. For example,
        // CONNECTED and OBTAINING_IPADDR both count.
        return ((state != NetworkInfo.DetailedState.DISCONNECTED)
                && (state != NetworkInfo.DetailedState.FAILED)
                && (state != NetworkInfo.DetailedState.IDLE) && (state != NetworkInfo.DetailedState.SCANNING));
    }

    /**
     * On activity result.
     * 
     * @param requestCode the request code
     * @param resultCode the result code
     * @param data the data
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "in onActivityResult requestCode = " + requestCode + " resultCode = "
                + resultCode);
        // A WIFI_REQ result of RESULT_OK retries init(), and any other result finishes the
        // activity. Returning from the error screen stops every service, when one is bound, and
        // finishes the activity.
        switch (requestCode) {
            case WIFI_REQ:
                if (resultCode == RESULT_OK) {
                    Log.i(TAG, "in onActivityResult case SUCCESS");
                    init();
                } else {
                    finish();
                }
                break;
            case DLNAApplication.DLNA_STOP_ALL_SERV_REQ_CODE:
                Log.d(TAG, "DLNA_STOP_ALL_SERV_REQ_CODE");
                try {
                	 if(mDlnaCommonService != null) {
                        mDlnaCommonService.stopDlnaServices();
                	 }
                 } catch (Exception ex) {
                     Log.d(TAG, "DLNA_STOP_ALL_SERV_REQ_CODE:: ex=" + ex);
                 }
                finish();
                break;
        }
    }

    /**
     * Prepare for finish.
     */
    private void prepareForFinish() {
        // Callbacks are unregistered before unbinding, while the service reference is still
        // usable. A RemoteException here means the service process is already gone.
        if (mDlnaCommonService != null) {
            try {
                mDlnaCommonService.unregisterCallback(mCommonCallbacks);
            } catch (RemoteException localRemoteException) {
                // There is nothing special we need to do if the service has
                // crashed.
            }
        }
        // The flag guards the unbind, since unbinding a connection that is not bound throws; a
        // second call skips it.
        if (isBoundToMediaPlaybackService) {
            getApplicationContext().unbindService(mDLNADFConnection);
            isBoundToMediaPlaybackService = false;
        }

        mDlnaCommonService = null;
        mDLNAServiceIsBound = false;
    }

    /** The m dlna df connection. */
    private ServiceConnection mDLNADFConnection = new ServiceConnection() {
        // Runs after bindToServices succeeds. It registers the callbacks, then takes one of three
        // paths based on the InPlayOnSession extra and whether the service reports that something
        // is playing.
        public void onServiceConnected(ComponentName className, IBinder service) {

            Log.i(TAG, "DLNA Service has been connected...");
            // This is called when the connection with the common service has
            // been established, giving us the object we can use to
            // interact with the service.
            mDlnaCommonService = IDlnaService.Stub.asInterface(service);
            try {
                // Logging only; any failure of this extra isPlaying call is ignored so
                // registration still proceeds.
                Log.i(TAG, "mDlnaCommonService.isPlaying() is " + mDlnaCommonService.isPlaying());
            } catch (Exception ex) {

            }
            try {
                Log.i(TAG, "calling Register call Back");
                boolean fromController = getIntent().getBooleanExtra("InPlayOnSession", false);
                isInPlayOnSessionForCheckIn = fromController;

                mDlnaCommonService.registerCallback(mCommonCallbacks);
                // If something is already playing then we have to connect to
                // the current renderer.
                
                if (fromController) {

                    isMyPhoneDisplayed = true;
                    connectToCurrentRenderer = false;
                    mDlnaCommonService.startDeviceFinder(true, false);
                    mDlnaCommonService.scan(deviceType, false, true);

                } else if (mDlnaCommonService.isPlaying() && (fromController == false)) {
                    Log.i(TAG, "Connect to last enabled device");
                    connectToCurrentRenderer = true;
                    mDlnaCommonService.startDeviceFinder(false, true);
                    return;

                } else {
                    Log.i(TAG, "Do not add My PHone");
                    isMyPhoneDisplayed = false;
                    connectToCurrentRenderer = false;
                    mDlnaCommonService.startDeviceFinder(false, false);
                    mDlnaCommonService.scan(deviceType, false, true);
                }
                mDLNAServiceIsBound = true;

                rescan = getIntent().getBooleanExtra("Rescan", false);
                isUploadToServer = getIntent().getBooleanExtra("Upload", false);
                if (!isFinishing()) {
                    // 1 is SCAN_COMPLETE_KEY. The scan button starts disabled and is enabled again
                    // by HANDLE_SCAN_COMPLETE.
                    showDialog(1);
                    if (mDlnaCommonService == null) {
                        Log.i(TAG, "mDlnaCommonService is null");

                    } else if (dialog != null) {

                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                    }
                }
            } catch (RemoteException localRemoteException) {
                Log.i(TAG, "Caught exception for registerCallback. " + localRemoteException.getMessage());
            }

        }

        // Only the reference and flag are cleared. isBoundToMediaPlaybackService stays true, so
        // prepareForFinish still unbinds, and code that checks mDlnaCommonService for null skips
        // its calls.
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mDlnaCommonService = null;
            mDLNAServiceIsBound = false;
        }
    };

    /** The m common callbacks. */
    private IDlnaServiceCallbacks mCommonCallbacks = new IDlnaServiceCallbacks.Stub() {

        // Each data callback copies its arguments into a Bundle, under the keys the handler reads,
        // and posts it. The lists are never touched from the calling thread.
        public void addDevice(int deviceType, String udn, String friendName) {
            Log.i(TAG, "ADD DEVICE FROM APP");
            Message msg = myHandler.obtainMessage();
            msg.what = ADD_DEVICE;
            msg.arg1 = deviceType;
            Log.i(TAG, "Friend Name is " + friendName);
            Log.i(TAG, "UDN is " + udn);
            Bundle bundle = new Bundle();
            bundle.putString("Added_friend", friendName);
            bundle.putString("Added_udn", udn);
            msg.setData(bundle);
            msg.sendToTarget();
        }

        // isDeviceEnabled false makes the handler grey out the row instead of removing it.
        public void updateDeviceStatus(int deviceType, String udn, String friendName,
                boolean isDeviceEnabled) {
            Log.i(TAG, "UPDATE DEVICE STATUS FROM APP");
            Message msg = myHandler.obtainMessage();
            msg.what = UPDATE_DEVICE_STATUS;
            msg.arg1 = deviceType;
            Log.i(TAG, "Device Friend Name is " + friendName);
            Log.i(TAG, "Device UDN is " + udn);
            Log.i(TAG, "Greyed Out status  is " + isDeviceEnabled);
            Bundle bundle = new Bundle();
            bundle.putString("Added_friend", friendName);
            bundle.putString("Added_udn", udn);
            bundle.putBoolean("isDeviceEnabled", isDeviceEnabled);
            msg.setData(bundle);
            msg.sendToTarget();

        }

        public void removeDevice(int deviceType, String udn, String friendName) {
            Log.i(TAG, "REMOVE DEVICE FROM APP");
            Message msg = myHandler.obtainMessage();
            msg.what = REMOVE_DEVICE;
            Log.i(TAG, "Friend Name is " + friendName);
            Log.i(TAG, "UDN is " + udn);
            Bundle bundle = new Bundle();
            bundle.putString("Added_friend", friendName);
            bundle.putString("Added_udn", udn);
            msg.setData(bundle);
            msg.sendToTarget();

        }

        // Pending list updates are dropped first, so no stale device message runs after the error.
        public void reportError(int errorType, String errorMessage) {
            // Errors received while finishing are redirected to the player controller.
            Log.i(TAG, "HAndler .. ");
            // A null argument removes every pending callback and message on myHandler.
            myHandler.removeCallbacksAndMessages(null);
            if (isFinishing() && DLNAApplication.getDmc() != null
                    && DLNAApplication.getDmc().getHandler() != null) {
                Log.i(TAG, "redirecting the error to playercontroller");
                DLNAApplication.getDmc().getHandler().removeCallbacksAndMessages(null);
                Message msg = DLNAApplication.getDmc().getHandler().obtainMessage();
                msg.what = HANDLE_ERROR;
                msg.arg1 = errorType;
                msg.obj = errorMessage;
                // The forwarded error is delayed by 1000 ms, after the other handler's queue is
                // cleared.
                DLNAApplication.getDmc().getHandler().sendMessageDelayed(msg, 1000);

            } else {
                Message msg = myHandler.obtainMessage();
                msg.what = HANDLE_ERROR;
                msg.arg1 = errorType;
                msg.obj = errorMessage;
                msg.sendToTarget();
            }

        }

        public void setSeekProgress(int currentPosition) {

        }

        public void updateTransportState(int newState, int currentPosition, boolean isDeviceEnabled) {

        }

        // The arguments arrive UDNs first, but the names go under "Device_List" and the UDNs under
        // "Device_MAC_List", which are the keys DEVICE_LIST reads.
        public void updateDevicesList(int deviceType, String[] deviceUdnList, String[] deviceNameList) {
            Log.i(TAG, "UPDATE DEVICE FROM APP");
            Message msg = myHandler.obtainMessage();
            msg.what = DEVICE_LIST;
            Bundle bundle = new Bundle();
            bundle.putStringArray("Device_List", deviceNameList);
            bundle.putStringArray("Device_MAC_List", deviceUdnList);
            msg.setData(bundle);
            msg.sendToTarget();

        }

        // The service chooses the device to play on; DEVICE_SELECTION then records it and starts
        // the player service or ends the session.
        public void setDevice(boolean isLastEnabled, String name, String udn) {
            Message msg = myHandler.obtainMessage();
            Bundle bundle = new Bundle();
            msg.what = DEVICE_SELECTION;
            isLastEnabledDevice = false;
            msg.arg1 = LOCAL;
            bundle.putString("Device", name);
            bundle.putString("Device_UDN", udn);

            msg.setData(bundle);
            msg.sendToTarget();

        }

        public void setFileInfo(Bundle bundle) {

        }

        public void notifyUser(String toastMessage) {

        }

        // Only scan completion, playback stop and playback start are forwarded; any other status
        // is ignored.
        public void updateProgress(int progressStatus, String displayMessage) {
            switch (progressStatus) {
                case DLNAApplication.PROCESS_DEVICE_SCAN_COMPLETE:
                    // Scan completed now list the Renderers..
                    Message msg = myHandler.obtainMessage();
                    msg.what = HANDLE_SCAN_COMPLETE;
                    msg.sendToTarget();
                    break;

                case DLNAApplication.PROCESS_PLAYBACK_STOPPED:
                    Message mesg = myHandler.obtainMessage();
                    mesg.what = PROGRESS_UPDATE;
                    mesg.arg1 = progressStatus;
                    mesg.sendToTarget();
                    break;

                case DLNAApplication.PLAYBACK_STARTED:
                    // Playback Started
                    Log.i(TAG, "Playback Started");

                    Message message = myHandler.obtainMessage();
                    message.what = START_PLAYER;
                    message.arg1 = progressStatus;
                    message.sendToTarget();
                    break;

            }
        }
    };

    /**
     * On stop.
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        Log.i(TAG, "in OnStop");
        // Closes the gate, so errors that arrive while the activity is in the background do not
        // open the error screen.
        isActivityInFocus = false;
        super.onStop();

    }

    /**
     * On destroy.
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "in OnDestroy");
        // If no outcome was recorded earlier, it is taken from the last list state: "no dmr found"
        // when the list was empty, otherwise "dmr found".
        if (isListEmpty && isCheckInLogged == false) {
            checkInErrorString = "no dmr found";
        }

        else if (isCheckInLogged == false) {

            checkInErrorString = "dmr found";
        }
        // && binds tighter than ||, so the log is written either when outside a play-on session
        // with no BgDmc, or whenever the outcome is "learn more". Example: a "learn more" click
        // inside a session is still logged.
        if (isInPlayOnSessionForCheckIn == false && DLNAApplication.getBgDmc() == null
                || checkInErrorString.equals("learn more")) {

            DLNAApplication.checkInLog(getApplicationContext().getContentResolver(), mStartTime,
                    "playon", checkInErrorString, "");
        }
        // The check-in fields go back to their initial values once the outcome has been handled.
        isCheckInLogged = false;
        isInPlayOnSessionForCheckIn = false;
        checkInErrorString = "playback fail";
        mStartTime = 0;

        // Callbacks are unregistered before myHandler is nulled, because every data callback posts
        // through myHandler.
        prepareForFinish();
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
        isMyPhoneDisplayed = false;
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception ex) {
            // Empty
        }

        super.onDestroy();
    }

    /**
     * The rescan button listener.
     */
    private DialogInterface.OnClickListener rescanListener = new DialogInterface.OnClickListener() {
        // Shows the list dialog, sets the scan button to its scan label and enabled state, then
        // asks the service for a new scan of deviceType. The automatic dismiss after the click
        // then rebuilds the dialog with that button disabled.
        public void onClick(DialogInterface dialog, int which) {
            // Scanning..

            if (!isFinishing()) {
                setProgressBarIndeterminateVisibility(false);
                showDialog(SCAN_COMPLETE_KEY);
            }
            Log.i(TAG, "Rescan here");
            try {
                if (DlnaDeviceListActivity.this.dialog != null) {
                    Button scanButton = DlnaDeviceListActivity.this.dialog
                            .getButton(AlertDialog.BUTTON_NEGATIVE);

                    scanButton.setText(getString(R.string.dlna_scan));

                    scanButton.setEnabled(true);

                }

                if (mDlnaCommonService != null) {
                    mDlnaCommonService.scan(deviceType, true, true);
                }

            } catch (RemoteException localRemoteException) {
                // If the remote service dies while trying to disconnect, that's ok.

                Log.i(TAG, "Exception ");
            }

        }
    };

    private DialogInterface.OnClickListener learnPlayOnListener = new DialogInterface.OnClickListener() {
        // Cancelling the dialog also runs mOnCancelListener, which finishes the activity. The
        // "learn more" outcome makes onDestroy log even inside a play-on session. ExceptionHandler
        // opens with dialog key 6.
        public void onClick(DialogInterface dialog, int which) {
            Log.i(TAG, "Rescan here");
            dialog.cancel();
            checkInErrorString = "learn more";
            isCheckInLogged = true;
            Intent excepIntent = new Intent();
            excepIntent.setClass(DlnaDeviceListActivity.this, ExceptionHandler.class);
            excepIntent.putExtra("dialog_key", 6);
            startActivity(excepIntent);

            finish();

        }
    };

    /**
     * Checks if is wifi active.
     * 
     * @return true, if is wifi active
     */
    public boolean isWifiActive() {
        // Wi‑Fi counts as active only when it is enabled, connection info exists, the supplicant
        // state maps to a live state, SSID and BSSID are non-null and the IP address is non-zero.
        // Example: associated but with no address yet, the IP is 0, so the result is false.
        boolean active = false;

        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        if (wm.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
        } else {
            WifiInfo wfInfo = wm.getConnectionInfo();

            if (wfInfo != null) {
                NetworkInfo.DetailedState detailState = WifiInfo.getDetailedStateOf(wfInfo
                        .getSupplicantState());

                if (!isLiveConnection(detailState) || (wfInfo.getSSID() == null)
                        || (wfInfo.getBSSID() == null) || (wfInfo.getIpAddress() == 0)) {
                } else {
                    active = true;
                }
            }
        }

        return active;
    }

}
