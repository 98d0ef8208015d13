/*
 * Discovers DLNA media servers (device type 2) and renderers (type 3) through the device-finder
 * service from DlnaManager, and keeps each kind in its own map keyed by UDN. It also forwards
 * device add and remove news to handlers that registered, and saves the renderer list to a content
 * provider keyed by the Wi-Fi router's BSSID. One instance lives in the static sMe. startService
 * builds it, the constructor starts the finder with gDfHandler as the event sink, and stopService,
 * restartService or handler message 10 tear it down. Events arriving on gDfHandler update the maps
 * through addDevices and removeDevices, which walk the static dfRegister list and send each
 * matching registrant a copy of its Message. Scans are gated per type by the static scan-complete
 * flags, and a finished renderer scan writes the list to the database on a background thread,
 * pruning rows for devices that are gone.
 */
package com.motorola.Dlna.Dmc;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.motorola.Dlna.DLNAApplication;
import com.motorola.Dlna.DlnaExceptionHandling;
import com.motorola.Dlna.DlnaProperties;
import com.motorola.Dlna.service.DlnaBgExceptionHandling;
import com.motorola.Dlna.service.DlnaBgSessionManager;
import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaManager;
import com.motorola.android.dlna.devicefinder.DlnaDeviceFinderService;
import com.motorola.android.dlna.devicefinder.DlnaDfDeviceAddedEvent;
import com.motorola.android.dlna.devicefinder.DlnaDfDeviceProperties;
import com.motorola.android.dlna.devicefinder.DlnaDfDeviceRemovedEvent;
import com.motorola.android.dlna.devicefinder.DlnaDfFindResultEvent;
import com.motorola.android.dlna.devicefinder.DlnaDfScanCompleteEvent;
import com.motorola.android.dlna.devicefinder.DlnaDfWakeupResultEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DlnaDmcDeviceFinderService {
    private static final String TAG = "DlnaDmcDeviceFinderService";
    /**
     * The current instance. getInstance returns it only when the caller passes the same Context
     * stored in application; the teardown paths and restartService reset it to null.
     */
    private static DlnaDmcDeviceFinderService sMe = null;
    /**
     * Context shared by all instances. getInstance and getInstanceWithRetry compare callers
     * against it, and handleDlnaException uses it to send the reset broadcast, which is skipped
     * while it is null.
     */
    private static Context application = null;
    /**
     * Finder service handle, shared statically so the static start, stop and restart paths can
     * reach it. Every call site checks it for null, except wakeup.
     */
    private static DlnaDeviceFinderService mDfService = null;
    /**
     * Serial passed to find() by removeAndVerifyDevice, post-incremented so each verification
     * request carries a new value.
     */
    private int serialNumber = 0;
    /**
     * True when no server scan is running. scanDevices only starts a scan while this is true and
     * clears it once scan() returns; event 103 and every teardown set it back to true.
     * scanCompleteDMR plays the same role for renderers.
     */
    private static boolean scanCompleteDMS = true;
    private static boolean scanCompleteDMR = true;
    /**
     * Foreground and background session managers. The removal handler compares their stored
     * renderer, server and upload-server UDNs with the removed device's UDN.
     */
    private DlnaSessionManager mSessionMgr = DlnaSessionManager.getInstance();
    private DlnaBgSessionManager mBgSessionMgr = DlnaBgSessionManager.getInstance();
    public static final int UPDATE_VIEW = 777;
    /**
     * uuid values read by the last getDbUdnEntries query, newest first. deleteEntries compares
     * them with the devices just written.
     */
    private ArrayList<String> mDbUdnList = new ArrayList<String>();
    public static final int DMC_DF_WIFI_DISCONNECTED = 778;
    public static final int DMC_DF_APCHANGED = 779;
    /**
     * Server records (type 2) keyed by UDN. A Wake-on-LAN server that drops off stays here with
     * isSleepState set rather than being removed.
     */
    private Map<String, DeviceRecord> deviceMSList = new HashMap<String, DeviceRecord>();

    /**
     * Renderer records (type 3) keyed by UDN, kept under the same rules as the server map.
     */
    private Map<String, DeviceRecord> deviceMRList = new HashMap<String, DeviceRecord>();

    /**
     * Read from the DLNA_DMC_INCLUDE_MY_DMS property in the constructor. While false, devices the
     * finder reports as local are skipped, both in event 101 and when the lists are refreshed from
     * the finder.
     */
    private boolean includeMyDms = false;

    private String mDeviceIconUrl;

    private static final boolean DEBUG = true;

    // Update type flags for registrations
    public static final int DF_ADD = 1;
    /**
     * Bit flags tested with & against DFRegistrationRecord.update_type; a value of 3 asks for both
     * add and remove notices.
     */
    public static final int DF_REMOVE = 2;
    /**
     * Message code that registerDFUpdate schedules for timed registrations; the handler's case 401
     * removes the record when it fires.
     */
    public static final int DF_REG_TIMEOUT = 401;

    //UI Messages here
    public static final int DF_SCAN_PROGRESS = 780;

    public static final int SRV_LOST_FOR_DOWNLOADMGR = 781;
    public static final int SRV_LOST_FOR_UPLOADMGR = 782;
    /**
     * Sent by insertIntoDb to gDfHandler when a database pass ends; the handler does nothing with
     * it.
     */
    public static final int DB_INSERT_FINISHED = 783;

    /**
     * Receives device-finder events, since the constructor passes it to start(), plus registration
     * timeouts. The no-argument Handler binds to the Looper of the thread that builds the
     * instance, so that thread must have one, and all map updates here run on it.
     */
    private Handler gDfHandler = new Handler() {
        static final String TAG = "Device Finder Handler";

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "Received a msg, type = " + msg.what);
            switch (msg.what) {
                // Stops the finder from the handler thread. A second copy of the message finds
                // mDfService already null and only logs. Either way the scan flags, application
                // and sMe are reset, so getInstance returns null afterwards.
                case 10:
                    if (mDfService != null) {
                        try {
                            Log.i(TAG, "xxxxx to call stop() to stop DF service");
                            mDfService.stop();
                            Log.i(TAG, "xxxxx Stopped DF service");
                        } catch (DlnaException e) {
                            Log.e(TAG, "xxxxx Exception when shutdown. Message = " + e.getMessage()
                                    + e.getErrorCode());
                        }
                        mDfService = null;
                    } else {
                        Log.i(TAG, "xxxxx Dup msg, not handling");
                    }
                    scanCompleteDMS = true;
                    scanCompleteDMR = true;
                    application = null;
                    sMe = null;
                    break;
                case DB_INSERT_FINISHED: {
                    // nothing to do here
                    break;
                }

                // Device-added event. The record is put under its UDN, replacing any earlier
                // record, so a device that reappears gets sleep state false, enabled true and a
                // new lastFoundTime.
                case 101: {
                    Log.i(TAG, "received DF_DEVICE_ADDED event");
                    DlnaDfDeviceAddedEvent event1 = (DlnaDfDeviceAddedEvent) msg.obj;
                    mDeviceIconUrl = "string";
                    mDeviceIconUrl = String.valueOf(mDeviceIconUrl);
                    Log.i(TAG, "event1.islocal+" + event1.isLocal() + "includeMyDms" +includeMyDms);
                    // Local devices pass only when includeMyDms is set. A device with isLocal()
                    // false always passes.
                    if(includeMyDms || !event1.isLocal()) {
                        // checkWOLDeviceStatus is false for a device not yet in the map, so the
                        // first sighting of any device takes this branch. A known wake-capable
                        // device takes the else branch and is re-added the same way; types other
                        // than 2 and 3 are dropped there.
                        if (!checkWOLDeviceStatus(event1.deviceUdn(), event1.deviceType())) {
                            Log.i(TAG, "NON WOL device  or list empty just add it");
                            addDevices(event1.deviceType(), 101,
                                    event1.deviceUdn(), event1.friendlyName(), event1.deviceMac(),
                                    event1.isMagicPacketWakeSupported(), false, false,
                                    mDeviceIconUrl, getTimeinMills(), true);
                        } else {
                            Log.i(TAG, "WOL device check sleep state");
                            if (event1.deviceType() == 2) {
                                addDevices(event1.deviceType(), 101,
                                        event1.deviceUdn(), event1.friendlyName(), event1.deviceMac(),
                                        event1.isMagicPacketWakeSupported(), false, false,
                                        mDeviceIconUrl, getTimeinMills(), true);

                            } else if (event1.deviceType() == 3) {
                                addDevices(event1.deviceType(), 101,
                                        event1.deviceUdn(), event1.friendlyName(), event1.deviceMac(),
                                        event1.isMagicPacketWakeSupported(), false, false,
                                        mDeviceIconUrl, getTimeinMills(), true);
                            }
                        }
                    }

                    Log.i(TAG, "friendis+" + event1.friendlyName() + "wakesupport"
                            + event1.isMagicPacketWakeSupported() + "udn" + event1.deviceUdn());
                    break;
                }
                // Device-removed event. A device not known as wake-capable is dropped from its
                // map. A wake-capable one stays, marked as sleeping. Either way, the foreground
                // and background sessions are told if the device was one they were using.
                case 102: {
                    DlnaDfDeviceRemovedEvent event2 = (DlnaDfDeviceRemovedEvent) msg.obj;
                    Log.i(TAG, "received DF_DEVICE_REMOVED event for " + event2.deviceType() + " "
                            + event2.deviceUdn());
                    if (!checkWOLDeviceStatus(event2.deviceUdn(), event2.deviceType())) {
                        Log.i(TAG, "Non Wake-on-LAN device, remove device");
                        // update_type 102 with isUpdateRec false makes removeDevices delete the
                        // map entry and notify registrations that carry DF_REMOVE.
                        removeDevices(event2.deviceType(), 102,
                                event2.deviceUdn(), "", "", false, false, false,
                                mDeviceIconUrl, 0, false);
                        Log.d(TAG, "deviceUDN = " + event2.deviceUdn());
                        String rudn = (String) mSessionMgr
                                .getSessionData(DlnaSessionManager.SESSION_DATA_KEY_RENDERER_UDN);
                        String sudn = (String) mSessionMgr
                                .getSessionData(DlnaSessionManager.SESSION_DATA_KEY_SEVER_UDN);
                        String sUploadUdn = (String) mSessionMgr
                                .getSessionData(DlnaSessionManager.SESSION_DATA_KEY_UPLOAD_SEVER_UDN);
                        // UDNs are compared ignoring case. A renderer match raises
                        // CURRENT_DMR_REMOVED, and a match on either the server or the upload
                        // server raises CURRENT_DMS_REMOVED.
                        if (rudn != null && rudn.equalsIgnoreCase(event2.deviceUdn())) {
                        	DlnaExceptionHandling.handleCriticalDlnaException(DLNAApplication
                                    .getInstance(), DlnaExceptionHandling.DlnaCriticalExceptions.CURRENT_DMR_REMOVED);
                        }
                        if ((sudn != null && sudn.equalsIgnoreCase(event2.deviceUdn()))
                                || (sUploadUdn != null && sUploadUdn.equalsIgnoreCase(event2.deviceUdn()))) {
                        	DlnaExceptionHandling.handleCriticalDlnaException(DLNAApplication
                                    .getInstance(), DlnaExceptionHandling.DlnaCriticalExceptions.CURRENT_DMS_REMOVED);
                        }

                        // handling for background
                        String bgRudn = (String) mBgSessionMgr
                                .getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_UDN);
                        String bgSudn = (String) mBgSessionMgr
                                .getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_SEVER_UDN);
                        String bgSUploadUdn = (String) mBgSessionMgr
                                .getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_UPLOAD_SERVER_UDN);
                        // The same checks run against the background session manager, with
                        // DlnaBgExceptionHandling raising the matching background events.
                        if (bgRudn != null && bgRudn.equalsIgnoreCase(event2.deviceUdn())) {
                        	DlnaBgExceptionHandling.handleCriticalDlnaException(DLNAApplication
                                    .getInstance(), DlnaBgExceptionHandling.DlnaCriticalExceptions.CURRENT_DMR_REMOVED);
                        }
                        if ((bgSudn != null && bgSudn.equalsIgnoreCase(event2.deviceUdn()))
                                || (bgSUploadUdn != null && bgSUploadUdn.equalsIgnoreCase(event2
                                        .deviceUdn()))) {
                        	DlnaBgExceptionHandling.handleCriticalDlnaException(DLNAApplication
                                    .getInstance(), DlnaBgExceptionHandling.DlnaCriticalExceptions.CURRENT_DMS_REMOVED);
                        }

                    } else {
                        // checkWOLDeviceStatus returned true, so a record for this UDN exists in
                        // the map for its type and the get below cannot be null.
                        Log.i(TAG, "it is a Wake-on-LAN device, set state to sleeping");
                        // device is sleeping, keep it in the list marked as sleeping
                        if (event2.deviceType() == 2) {
                            DeviceRecord devRec = deviceMSList.get(event2.deviceUdn());
                            devRec.isSleepState = true;
                            // isUpdateRec true makes removeDevices put a fresh record with sleep
                            // state true and isEnabled false in place of the old one, then send
                            // remove notices. The name, MAC and wake flag come from the old
                            // record.
                            removeDevices(event2.deviceType(), 102,
                                    event2.deviceUdn(), devRec.friendName, devRec.mMac,
                                    devRec.isWakeSupported, true, true,
                                    mDeviceIconUrl, getTimeinMills(), false);
                        } else if (event2.deviceType() == 3) {
                            DeviceRecord devRec = deviceMRList.get(event2.deviceUdn());
                            devRec.isSleepState = true;
                            removeDevices(event2.deviceType(), 102,
                                    event2.deviceUdn(), devRec.friendName, devRec.mMac,
                                    devRec.isWakeSupported, true, true,
                                    mDeviceIconUrl, getTimeinMills(), false);
                        }
                        Log.d(TAG, "deviceUDN = " + event2.deviceUdn());
                        // check for the current connected devices

                        String rudn = (String) mSessionMgr
                                .getSessionData(DlnaSessionManager.SESSION_DATA_KEY_RENDERER_UDN);
                        String sudn = (String) mSessionMgr
                                .getSessionData(DlnaSessionManager.SESSION_DATA_KEY_SEVER_UDN);
                        // In the sleep branch, only the renderer and server UDNs are checked; the
                        // upload-server UDN is not. The raised events are the SLEEP variants
                        // rather than REMOVED.
                        if (rudn != null && rudn.equalsIgnoreCase(event2.deviceUdn())) {
                            Log.d(TAG, "current render = " + rudn);
                            DlnaExceptionHandling.handleCriticalDlnaException(DLNAApplication
                                    .getInstance(), DlnaExceptionHandling.DlnaCriticalExceptions.CURRENT_DMR_SLEEP);
                        }
                        if (sudn != null && sudn.equalsIgnoreCase(event2.deviceUdn())) {
                            Log.d(TAG, "current DMS ");
                            DlnaExceptionHandling.handleCriticalDlnaException(DLNAApplication
                                    .getInstance(), DlnaExceptionHandling.DlnaCriticalExceptions.CURRENT_DMS_SLEEP);
                        }

                        // handling for background
                        String bgRudn = (String) mBgSessionMgr
                                .getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_UDN);
                        String bgSudn = (String) mBgSessionMgr
                                .getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_SEVER_UDN);
                        if (bgRudn != null && bgRudn.equalsIgnoreCase(event2.deviceUdn())) {
                            Log.d(TAG, "current render = " + bgRudn);
                            DlnaBgExceptionHandling.handleCriticalDlnaException(DLNAApplication
                                    .getInstance(), DlnaBgExceptionHandling.DlnaCriticalExceptions.CURRENT_DMR_SLEEP);
                        }
                        if (bgSudn != null && bgSudn.equalsIgnoreCase(event2.deviceUdn())) {
                            Log.d(TAG, "current DMS ");
                            DlnaBgExceptionHandling.handleCriticalDlnaException(DLNAApplication
                                    .getInstance(), DlnaBgExceptionHandling.DlnaCriticalExceptions.CURRENT_DMS_SLEEP);
                        }
                    }

                    break;

                }
                // Scan-complete event. It clears the gate for its type so scanDevices can scan
                // again, and tells the device list's handler, with what 103, to close its progress
                // display. Only a renderer completion starts the database write.
                case 103: {
                    DlnaDfScanCompleteEvent event3 = (DlnaDfScanCompleteEvent) msg.obj;
                    if (event3.deviceType() == 2) {
                        scanCompleteDMS = true;
                        Log.i(TAG, "scanComplete received for DMS" + event3.deviceType()
                                + "scanCompleteDMS = " + scanCompleteDMS);

                        //Sending progress Bar closing Message
                        Message sendDevice = null;
                        // The device list service or its handler may not exist yet. In that case
                        // the progress message is simply not sent.
                        if(DLNAApplication.getDeviceListService()!=null
                        && DLNAApplication.getDeviceListService().getDeviceHandler()!=null){
                        	sendDevice = DLNAApplication.getDeviceListService().getDeviceHandler().obtainMessage();
                        	sendDevice.what = 103;
                        	sendDevice.obj = sendDevice;
                        	sendDevice.sendToTarget();
                        }
                    } else if (event3.deviceType() == 3) {
                        scanCompleteDMR = true;
                        Log.i(TAG, "scanComplete received for DMR" + event3.deviceType()
                                + "scanCompleteDMR = " + scanCompleteDMR);
                        Log.i(TAG, "SCAN COMPLETE >>>  ");
                        
                        //Sending progress Bar closing Message
                        Message sendDevice = null;
                        if(DLNAApplication.getDeviceListService()!=null
                        && DLNAApplication.getDeviceListService().getDeviceHandler()!=null){
                        	Log.i(TAG, "SCAN COMPLETE >>>  SEND BROADCAST");
                        	sendDevice = DLNAApplication.getDeviceListService().getDeviceHandler().obtainMessage();
                        	sendDevice.what = 103;
                        	sendDevice.obj = sendDevice;
                        	sendDevice.sendToTarget();
                        }
                        // Runs insertIntoDb on a background thread via
                        // DLNAApplication.runInBackground, keeping content-provider work off the
                        // handler thread.
                        updateDb();
                    }
                    break;
                }
                // Find-result event, the answer to find() issued by findDevice or
                // removeAndVerifyDevice. Result code 0 is sent to the device list's getMyHandler
                // as DLNA_FIND_RESULT with arg1 101 and the UDN. Any other code is sent with arg1
                // 102.
                case 104:
                    Log.i(TAG,"DF FIND RESULT");
                    Log.i(TAG, "DF find result event received");
                    DlnaDfFindResultEvent event3 = (DlnaDfFindResultEvent) msg.obj;
                    Log.i(TAG, "event3.resultCode is " + event3.resultCode());
                    if (event3.resultCode() == 0) {
                        Log.i(TAG, "EVENT SUCCESS");
                        Log.i(TAG, "event3 udn is " + event3.deviceUdn());
                        try {
                            // A success is forwarded only while the finder is running. A failure
                            // is forwarded regardless.
                            if (mDfService != null) {
                                Log.i(TAG, "Sending to target");

                                //Sending Broadcast After find
                                Message finder = null;
                                        if(DLNAApplication.getDeviceListService()!=null
                                        && DLNAApplication.getDeviceListService().getMyHandler()!=null){
                                                finder = DLNAApplication.getDeviceListService().getMyHandler().obtainMessage();
                                                //set request type and request code
                                                finder.what = DLNAApplication.DLNA_FIND_RESULT;
                                                finder.arg1 = 101;
                                                finder.obj = event3.deviceUdn();
                                                finder.sendToTarget();
                                        }  
                            }
                        } catch (Exception l) {
                            l.printStackTrace();
                        }

                    }
                    else{
                    	Log.i(TAG, "Event failure");
                    	try {                        
                    	    Log.i(TAG, "Send notification");
                          //Sending Broadcast After find
                         Message finder = null;
                                 if(DLNAApplication.getDeviceListService()!=null
                                 && DLNAApplication.getDeviceListService().getMyHandler()!=null){
                                         finder = DLNAApplication.getDeviceListService().getMyHandler().obtainMessage();
                                         //set request type and request code
                                         finder.what = DLNAApplication.DLNA_FIND_RESULT;
                                         finder.arg1 = 102;
                                         finder.obj = event3.deviceUdn();
                                         finder.sendToTarget();
                                 }                      
                 } catch (Exception l) {
                     l.printStackTrace();
                 }
                    	
                    }
                        break;

                // Wake-up result event. The device list handler receives the event object as what
                // 105. On result code 0 the record is re-added awake. Otherwise it is removed from
                // the map with remove notices.
                case 105: {
                    Log.i(TAG, "received DlnaDfWakeupResultEvent");
                    DlnaDfWakeupResultEvent event4 = (DlnaDfWakeupResultEvent) msg.obj;
                    Log.i(TAG, "resultCode = " + event4.resultCode());
                    // getDeviceType looks in the server map first, then the renderer map. A UDN in
                    // neither map returns -1, and the event is then ignored.
                    if (getDeviceType(event4.deviceUdn()) == 2) {

                        if(DLNAApplication.getDeviceListService()!=null
                        && DLNAApplication.getDeviceListService().getDeviceHandler()!=null){
                        	Message updateViewMsg = DLNAApplication.getDeviceListService()
                        			.getDeviceHandler().obtainMessage();
                            updateViewMsg.what = 105;
                            updateViewMsg.obj = msg.obj;
                            updateViewMsg.sendToTarget();
                        }
                        
                        // getDeviceType returned 2 only because the server map contains this UDN,
                        // so devRec is the stored record.
                        DeviceRecord devRec = deviceMSList.get(event4.deviceUdn());
                        // A successful wake keeps name, MAC and wake flag, clears the sleep state
                        // and stamps the current time. The renderer branch below passes 0 as
                        // lastFoundTime instead.
                        if (event4.resultCode() == 0) {
                            devRec.isSleepState = false;
                            addDevices(getDeviceType(event4.deviceUdn()), 101, event4
                                    .deviceUdn(), devRec.friendName, devRec.mMac,
                                    devRec.isWakeSupported, false, true,
                                    mDeviceIconUrl, getTimeinMills(), true);
                        } else {
                            // Failed wake: isUpdateRec false, so the record is deleted outright,
                            // not kept as sleeping.
                            removeDevices(2, 102, event4
                                    .deviceUdn(), devRec.friendName, devRec.mMac,
                                    devRec.isWakeSupported, false, false,
                                    mDeviceIconUrl, 0, false);
                        }
                    } else if (getDeviceType(event4.deviceUdn()) == 3) {
                        Log.i(TAG, "Wakeup event received for DMR");
                        if(DLNAApplication.getDeviceListService()!=null
                        && DLNAApplication.getDeviceListService().getDeviceHandler()!=null){
                        	Message updateViewMsg = DLNAApplication.getDeviceListService()
                        			.getDeviceHandler().obtainMessage();
                            updateViewMsg.what = 105;
                            updateViewMsg.obj = msg.obj;                         
                            updateViewMsg.sendToTarget();                    		
                        }

                        DeviceRecord devRec = deviceMRList.get(event4.deviceUdn());
                        if (event4.resultCode() == 0) {
                            devRec.isSleepState = false;
                            addDevices(getDeviceType(event4.deviceUdn()), 101, event4
                                    .deviceUdn(), devRec.friendName, devRec.mMac,
                                    devRec.isWakeSupported, false, true, 
                                    mDeviceIconUrl, 0, true);
                        } else {
                            removeDevices(3, 102, event4
                                    .deviceUdn(), devRec.friendName, devRec.mMac,
                                    devRec.isWakeSupported, false, false, 
                                    mDeviceIconUrl, 0, false);
                        }

                    }

                    break;
                }
				// Timeout for a registration made with a positive milisec. The record is removed
				// only if it is still in the list, and a null obj is ignored.
				case 401:
					DFRegistrationRecord regrec = (DFRegistrationRecord) msg.obj;
					if (regrec != null) {
						Log.i(TAG, "handler() TIMEOUT before remove = "
								+ dfRegister.size());
						// timeout happened
						synchronized (this) {
							dfRegister.remove(regrec);
						}
						Log.i(TAG, "handler() TIMEOUT after remove = "
								+ dfRegister.size());
					}
					break;
                default:
                    Log.w(TAG, "Not handlt this event!");
            }
        }

    };
    /**
     * Static registration list, so it outlives restartService. Entries are appended by
     * registerDFUpdate and removed by deregisterDFUpdate, the timeout message, or after one notice
     * when milisec is 0. Loops that remove while walking it go from the end.
     */
    private static List<DFRegistrationRecord> dfRegister;
    /**
     * BSSID of the access point captured at construction. insertIntoDb refetches it when it is
     * null and uses it as mac_router in every database row.
     */
    private String mMacRouter;

    /**
     * Data structure for device record
     */
    public static class DeviceRecord {
        /**
         * Snapshot of one discovered device, kept in the server or renderer map and copied into
         * database rows by insertIntoDb. The fields are public and are changed in place by the
         * event handler.
         */
        public String mUDN;
        public String friendName;
        public String mMac;
        public boolean isWakeSupported;
        public boolean isSleepState;
        public int deviceType;
        public String deviceIconUrl;
        public long lastFoundTime;
        /**
         * Written to the isEnabled column as 1 or 0. Records for sleeping devices are built with
         * false.
         */
        public boolean isEnabled ;// for populating it to DB.
        /**
         * isWakeupsent and isAfterWakeup are never set by the constructors and are written to the
         * database as 1 or 0.
         */
        public boolean isWakeupsent;
        public boolean isAfterWakeup;
        /**
         * Leaves every field at its default: null strings, false flags and zero numbers.
         */
        DeviceRecord() {
        }

        DeviceRecord(String udn, String fname, String mac, boolean iswake, boolean issleep,
                int deviceType, String deviceIconUrl, long lastFoundTime,boolean isEnabled) {
            this.mUDN = udn;
            this.friendName = fname;
            this.mMac = mac;
            this.isWakeSupported = iswake;
            this.isSleepState = issleep;
            this.deviceType = deviceType;
            this.deviceIconUrl = deviceIconUrl;
            this.lastFoundTime = lastFoundTime;
            this.isEnabled = isEnabled;

        }
    }

    /**
     * Data structure for a Registration Event A devRec is one entry regarding
     * registration of a devFinderEvent. udn = null means any device; update_type
     * of 1 indicates Add_device and 2 remove_Device; type indicates if the
     * registration is for DMS(type=2) or DMR(type=3)
     */
    public static class DFRegistrationRecord {
        public int device_type;
        public String udn;
        public int update_type;
        /**
         * Lifetime in milliseconds. 0 means the record is dropped after its first notice; -1 means
         * it stays until deregistered; a positive value schedules DF_REG_TIMEOUT for that delay.
         */
        public long milisec;
        /**
         * Template for notices. Each notice is a fresh Message from this one's target handler,
         * filled by copyFrom, so the registrant's own Message is never sent or reused.
         */
        public Message message;
        public String deviceIconUrl;

        DFRegistrationRecord(int type, String udn, int update, long sec, Message msg, String IconUrl) {
            this.device_type = type;
            this.udn = udn;
            this.update_type = update;
            this.milisec = sec;
            this.message = msg;
            this.deviceIconUrl = IconUrl;
        }

    }

    static {
        // The list is created once per class load. Instances come and go, but registrations carry
        // over.
        Log.i(TAG, "initialize static dfRegister");
        dfRegister = new LinkedList<DFRegistrationRecord>();
    }

    /**
     * Result of the last start() attempt: 0 on success, otherwise the DlnaException error code.
     * startService and restartService read it after construction to decide whether to tear down.
     */
    private static int errcode = 0;

    /**
     * Private: instances come only from startService and restartService. The constructor empties
     * both maps, creates and starts the finder, and loads the include-local-server property. Any
     * start failure is passed to handleDlnaException before the caller sees errcode.
     */
    private DlnaDmcDeviceFinderService(Context inapplication) {
        application = inapplication;
        scanCompleteDMS = true;
        scanCompleteDMR = true;
        // clear the device list
        deviceMSList.clear();
        deviceMRList.clear();

        Log.i(TAG, "Create DF service");
        // createService may return null, which is logged below. The later calls all check for null
        // first.
        mDfService = (DlnaDeviceFinderService) DlnaManager
                .createService("DeviceFinder");
        // Needs Wi-Fi enabled; otherwise this is null until insertIntoDb asks again.
        mMacRouter = getMacAddress();

        Log.i(TAG, "scanCompleteDMS= " + scanCompleteDMS + "scanCompleteDMR= " + scanCompleteDMR);
        if (application != null) {
            Log.i(TAG, "Start DF service, application =" + application.hashCode());
            if (mDfService != null) {

                try {
                    // Events from now on are delivered to gDfHandler, on the interface named
                    // wlan0.
                    mDfService.start(application, gDfHandler, "wlan0");
                    errcode = 0;
                } catch (DlnaException e) {
                    Log.e(TAG, "Caught exception when start. message = " + e.getMessage()
                            + e.getErrorCode());
                    errcode = e.getErrorCode();
                    handleDlnaException(e);
                }

            } else {
                Log.e(TAG, "create DF service failed");
            }
            // Property loading runs after the start attempt even if it failed. An IOException is
            // only logged, and the flag is then read from whatever properties are present.
            if (application != null) {
                try {
                    DlnaProperties.loadProperties(application.getAssets());
                } catch (IOException ioe) {
                    Log.i(TAG, "Load Properties exception:" + ioe.getMessage());
                }
                // Set for this instance only. A new instance from restartService reads it again.
                includeMyDms = DlnaProperties.getPropertyAsBool("DLNA_DMC_INCLUDE_MY_DMS");

            }
            Log.i(TAG, "include my dms is = " + includeMyDms);

        }

    }

    /**
     * Asks the finder to send a wake request for the device. The answer comes back as event 105,
     * handled above. The finder must be running, since mDfService is used without a null check.
     */
    public void wakeup(String udn, String mac, int serialNumber) {
        try {
            mDfService.wakeup(udn, mac, serialNumber);
        } catch (DlnaException e) {
            Log.e(TAG, "Caught exception when trying to wakeup. message = " + e.getMessage()
                    + e.getErrorCode());
            handleDlnaException(e);
        }
    }

    /**
     * Shared by add events and wake successes. With update_type 101 it stores a new record under
     * udn, replacing any old one, and then notifies registrations. Synchronized on the instance,
     * so it does not interleave with removeDevices or the list getters.
     */
    private synchronized void addDevices(int device_type, int update_type, String udn,
            String friendlyName, String devMac, boolean isWakeSupported, boolean isSleepState,
            boolean isUpdateRec, String deviceIconUrl, long lastFoundTime,boolean isEnabled) {
        Map<String, DeviceRecord> deviceList;
        if (device_type == 2) {
            deviceList = deviceMSList;
        } else if (device_type == 3) {
            deviceList = deviceMRList;
        } else {
            Log.i(TAG, "addDevicesList() unknown device type");
            return;
        }
        Log.i(TAG, "addDevicesList() enter ");
        Log.i(TAG, "addDevicesList() dev size " + deviceList.size());
        Log.i(TAG, "update type is " + update_type);

        // Only 101 stores a record. Other values skip the store but still run the notification
        // loop below without the DF_ADD filter.
        if (update_type == 101) {
            Log.i(TAG, "addDevices()add ");
            deviceList.put(udn, new DeviceRecord(udn, friendlyName, devMac, isWakeSupported,
                    isSleepState, device_type, deviceIconUrl, lastFoundTime,isEnabled));
            Log.i(TAG, "friendlyname added" + friendlyName);
            Log.i(TAG, "UDN added is " + udn);

        }

        // Registrations are matched on their DF_ADD bit and UDN only. device_type is not compared,
        // so an untargeted server registration is also told about renderers.
        int size = dfRegister.size();
        Log.i(TAG, "addDeviceList()before reg size " + size);
        // Walks from the last index down so that removing entry size does not shift entries still
        // to be visited. With three records and the middle one non-persistent, indices 2, 1, 0 are
        // checked and only index 1 is removed.
        while (size-- > 0) {
            DFRegistrationRecord regrec = dfRegister.get(size);
            Log.i(TAG, "regrec is device type= " + regrec.device_type + " update type = "
                    + regrec.update_type + " udn = " + udn);

            if ((update_type == 101)
                    && ((regrec.update_type & DF_ADD) == 0))

            {
                continue;
            }
            // Check against udn
            if ((regrec.udn != null) && !udn.equals(regrec.udn)) {
                continue;
            }
            Log.i(TAG, "addDevicesList() notify ");
            // obtainMessage sets the target, and copyFrom brings the registrant's what and data.
            // arg1 then carries 101 for an add and obj carries the UDN.
            Message newmsg = regrec.message.getTarget().obtainMessage();
            newmsg.copyFrom(regrec.message);
            newmsg.arg1 = 101;
            newmsg.obj = udn;
            newmsg.sendToTarget();
            // milisec 0 marks a one-shot registration, dropped right after its first notice.
            if (regrec.milisec == 0) // non persistent registration
                dfRegister.remove(size);

        }

        Log.i(TAG, "addDevicesList() after register size " + dfRegister.size());
        Log.i(TAG, "addDevicesList() dev size " + deviceList.size());
    }

    /**
     * Mirror of addDevices for update_type 102. isUpdateRec true replaces the record (used to mark
     * sleeping devices); false deletes it. Remove notices then go to registrations carrying
     * DF_REMOVE, with arg1 102 and obj set to the UDN.
     */
    private synchronized void removeDevices(int device_type, int update_type, String udn,
            String friendlyName, String devMac, boolean isWakeSupported, boolean isSleepState,
            boolean isUpdateRec, String deviceIconUrl, long lastFoundTime,boolean isEnabled) {
        Map<String, DeviceRecord> deviceList;
        if (device_type == 2) {
            deviceList = deviceMSList;
        } else if (device_type == 3) {
            deviceList = deviceMRList;
        } else {
            Log.i(TAG, "removeDevicesList() unknown device type");
            return;
        }
        Log.i(TAG, "removeDevicesList() enter ");
        Log.i(TAG, "removeDevicesList() dev size " + deviceList.size());

        // When the map for this type is empty, nothing is stored, removed or notified.
        if (deviceList.size() > 0) {
            Log.i(TAG, "update type is " + update_type);
            if (update_type == 102) {
                Log.i(TAG, "removeDeviceList() remove isUpdateType"+isUpdateRec);
                Log.i(TAG, "removeDeviceList() remove sleep"+isSleepState);
                // The new record is built from the arguments, so callers marking a device as
                // sleeping must pass its name, MAC and wake flag again.
                if (isUpdateRec) {
                    deviceList.put(udn, new DeviceRecord(udn, friendlyName, devMac, isWakeSupported,
                            isSleepState, device_type, deviceIconUrl, lastFoundTime,isEnabled));
                    Log.i(TAG, "fr: " + deviceList.get(udn).friendName + "isSleepState" +deviceList.get(udn).isSleepState
                            + "uDN "+ udn);
                } else {
                    deviceList.remove(udn);
                }
            }

            // Same backward walk and one-shot removal as in addDevices.
            int size = dfRegister.size();
            Log.i(TAG, "removeDeviceList()before reg size " + size);
            while (size-- > 0) {
                DFRegistrationRecord regrec = dfRegister.get(size);
                Log.i(TAG, "regrec is device type= " + regrec.device_type + " update type = "
                        + regrec.update_type + " udn = " + udn);
                if ((update_type == 102)
                        && ((regrec.update_type & DF_REMOVE) == 0)) {
                    continue;
                }
                // Check against udn
                if ((regrec.udn != null) && !udn.equals(regrec.udn)) {
                    continue;
                }
                Log.i(TAG, "removeDeviceList() notify ");
                Message newmsg = regrec.message.getTarget().obtainMessage();
                newmsg.copyFrom(regrec.message);

                newmsg.arg1 = 102;
                newmsg.obj = udn;

                newmsg.sendToTarget();
                if (regrec.milisec == 0) // non persistent registration
                    dfRegister.remove(size);

            }

            Log.i(TAG, "removeDeviceList() after register size " + dfRegister.size());
            Log.i(TAG, "removeDeviceList() dev size " + deviceList.size());

        }
    }

    /**
     * Rebuilds one map from the finder's current device list, starting the finder first if it is
     * down. Registrations whose targeted device is missing then get a remove notice. Called by
     * scanDevices before each scan.
     */
    private void updateListFromNativeList(int device_type) {
        Map<String, DeviceRecord> deviceList;
        if (device_type == 2) {
            deviceMSList.clear();
            deviceList = deviceMSList;
        } else if (device_type == 3) {
            deviceMRList.clear();
            deviceList = deviceMRList;
        } else {
            return;
        }

        Log.i(TAG, "updateListFromNativeList() enter ");
        Log.i(TAG, "updateDeviceListFromNative() size " + dfRegister.size());

        // update device list from native
        DlnaDfDeviceProperties nativeList[] = null;

        // Restarts the finder lazily, with the same steps and errcode handling as the constructor,
        // using the stored application Context.
        if (mDfService == null) {
            Log.i(TAG, "Create DF service inside updateListFromNativeList");
            mDfService = (DlnaDeviceFinderService) DlnaManager
                    .createService("DeviceFinder");
            if (mDfService != null) {

                try {
                    mDfService.start(application, gDfHandler, "wlan0");
                    errcode = 0;
                    Log.i(TAG, "Start DF service inside updateListFromNativeList");
                } catch (DlnaException e) {
                    Log.e(TAG, "Caught exception when start inside updatelist. message = "
                            + e.getMessage() + e.getErrorCode());
                    errcode = e.getErrorCode();
                    handleDlnaException(e);
                }

            } else {
                Log.e(TAG, "create DF service failed inside updatelist");
            }

        }

        // A null service or a DlnaException leaves nativeList null. The map, already cleared, then
        // stays empty and the notification pass is skipped.
        try {
            if (mDfService != null) {
                nativeList = mDfService.getDeviceList(device_type);
            } else {
                Log.i(TAG, "mDfService is still null");
            }
        } catch (DlnaException e) {
            Log.i(TAG, "updateListFromNativeList caught exception");
            e.printStackTrace();
            handleDlnaException(e);
        }
        // Map rebuild and registration notices run under the instance lock, the same lock used by
        // addDevices, removeDevices and the list getters.
        synchronized (this) {
            Collection<DeviceRecord> dvList = deviceList.values();
            Object[] dvarry = dvList.toArray();
            // Remove non wol devices other than the one in the native list
            for (int i = 0; i < deviceList.size(); i++) {
                if (!(((DeviceRecord) dvarry[i]).isWakeSupported)) {
                    deviceList.remove(((DeviceRecord) dvarry[i]).mUDN);
                    Log.i(TAG, "updateListFromNativeList removenon wol device"
                            + ((DeviceRecord) dvarry[i]).friendName);
                } else {
                    Log.i(TAG, "updateListFromNativeList remove do not wol device"
                            + ((DeviceRecord) dvarry[i]).friendName);
                }
            }

            // Returns before the registration pass, so no remove notices go out when the finder
            // gave no list.
            if (nativeList == null) {
                Log.i(TAG, "updateListFromNativeList() nativelist is null!!!");
                return;
            }
            // do the local filter here
            int len = nativeList.length;
            // Local devices are skipped unless includeMyDms is set. Each record starts awake and
            // enabled, with lastFoundTime 0 and the current icon URL.
            while (len-- > 0) {
                if(!includeMyDms && nativeList[len].isLocal()){
                    continue;
                }
                deviceList.put(nativeList[len].deviceUdn(), new DeviceRecord(nativeList[len]
                        .deviceUdn(), nativeList[len].friendlyName(), nativeList[len].deviceMac(),
                        nativeList[len].isMagicPacketWakeSupported(), false, nativeList[len]
                                .deviceType(), mDeviceIconUrl, 0,true));
            }

            // notify registrations whose device is no longer in the list
            int size = dfRegister.size();

            Log.i(TAG, "updateListFromNativeList() dfRegister size = " + size);
            // Two separate checks per registration: a targeted remove watch whose UDN is absent,
            // and an untargeted timed watch. A registration can match at most one, because they
            // differ on whether udn is null.
            while (size-- > 0) {
                DFRegistrationRecord regrec = dfRegister.get(size);

                // Any device type matches here. arg1 is set to the registration's stored
                // update_type (for example 3 for add and remove) instead of 102, and obj stays as
                // copyFrom left it.
                if (((regrec.update_type & DF_REMOVE) != 0)
                        && (regrec.udn != null) && !deviceList.containsKey(regrec.udn)) {
                    Log.i(TAG, "updateListFromNativeList() notify for Remove udn ");
                    Message newmsg = regrec.message.getTarget().obtainMessage();
                    newmsg.copyFrom(regrec.message);
                    newmsg.arg1 = regrec.update_type;
                    newmsg.sendToTarget();
                    if (regrec.milisec == 0) // non persistent registration
                        dfRegister.remove(size);
                }
                // Untargeted registrations with a non-zero lifetime get a plain copy of their
                // message after every refresh, as a signal that the list changed. Persistent (-1)
                // ones are included.
                if ((regrec.udn == null) && (regrec.milisec != 0L)) {
                    Log.i(TAG, "updateListFromNativeList() notify for udn=null ");
                    Message newmsg = regrec.message.getTarget().obtainMessage();
                    newmsg.copyFrom(regrec.message);
                    newmsg.sendToTarget();
                }
            }
        }
        Log.i(TAG, "updateListFromNativeList() reg size " + dfRegister.size());

    }

    /**
     * Returns true only when the map for this type holds a record for devUDN with isWakeSupported
     * set. An unknown type or an unknown UDN gives false.
     */
    public boolean checkWOLDeviceStatus(String devUDN, int device_type) {
        Map<String, DeviceRecord> deviceList = null;
        if (device_type == 2) {
            deviceList = deviceMSList;
        }

        else if (device_type == 3) {
            deviceList = deviceMRList;
        }
        boolean ret = false;
        if (deviceList != null) {
            DeviceRecord devRec = deviceList.get(devUDN);
            if (devRec == null) {
                Log.i(TAG, "devRec is null");
            }
            if (devRec != null) {
                if (devRec.isWakeSupported) {
                    Log.i(TAG, devRec.friendName + "is wake supported" + devRec.isWakeSupported);
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Returns 2 or 3 by map membership, server map first, and -1 when the UDN is in neither map.
     */
    public int getDeviceType(String devUDN) {

        if (deviceMSList.containsKey(devUDN)) {
            return 2;
        } else if (deviceMRList.containsKey(devUDN)) {
            return 3;
        }

        return -1;
    }

    /**
     * Like getInstance, but with no instance yet it sends the sticky AutoStart_Retry broadcast and
     * returns null. Callers must retry later. It also adopts inApp as application when none is
     * stored, even before the null check.
     */
    public static synchronized DlnaDmcDeviceFinderService getInstanceWithRetry(Context inApp) {
        Log.i(TAG, "inapp and application " + inApp + " " + application);

        if (application == null) {
            application = inApp;
        }
        if (inApp == null) {
            Log.i(TAG, "inApp == null");
            return null;
        } else {
            // An existing instance is returned only to the Context it was built with, compared by
            // equals. A different Context falls through and gets null.
            if (sMe != null && inApp.equals(application)) {
                Log.i(TAG, "returning sMe");
                return sMe;

            } else if (sMe == null) {
                Log.i(TAG, "sMe is null");
                // A sticky broadcast stays after delivery, so a receiver registered later still
                // sees it.
                Intent intent = new Intent("com.motorola.Dlna.intent.action.AutoStart_Retry");
                inApp.sendStickyBroadcast(intent);
                return null;
            }
            Log.i(TAG, "possibly sme!=null and 2nd option failed above!!");
            return null;
        }
    }

    /**
     * Returns the instance without side effects. The Context must be non-null and equal to the
     * stored one; otherwise the result is null.
     */
    public static synchronized DlnaDmcDeviceFinderService getInstance(Context inApp) {
        if ((inApp != null) && (sMe != null) && inApp.equals(application)) {
            return sMe;
        }
        return null;
    }

    /**
     * Builds the instance, which starts the finder. A non-zero errcode from that start leads to a
     * full teardown and false. Holds the class lock, as stopService and restartService do.
     */
    public static synchronized boolean startService(Context app) {
        sMe = new DlnaDmcDeviceFinderService(app);

        // Teardown on failure: stop and clear the finder, clear application and sMe, and reset
        // both scan gates, so a later startService begins from scratch.
        if (errcode != 0) {
            if (mDfService != null) {
                try {
                    Log.i(TAG, "Stop DF service");
                    mDfService.stop();
                    Log.i(TAG, "Stopped DF service");
                } catch (DlnaException e) {
                    e.printStackTrace();
                }
                mDfService = null;
            }
            application = null;
            sMe = null;
            scanCompleteDMS = true;
            scanCompleteDMR = true;
            return false;
        }
        return true;
    }

    /**
     * Stops and clears the finder and resets the scan gates when it exists. application and sMe
     * are cleared in every case. Registrations in dfRegister are left in place.
     */
    public static synchronized void stopService() {
        if (mDfService != null) {
            try {
                Log.i(TAG, "To call stop() to stop DF service");
                mDfService.stop();
                Log.i(TAG, "Stopped DF service");
            } catch (DlnaException e) {
                e.printStackTrace();
            }
            mDfService = null;
            scanCompleteDMS = true;
            scanCompleteDMR = true;

        }
        application = null;

        sMe = null;

    }

    /**
     * deviceType 1 refreshes and scans servers then renderers, 2 only servers, and 3 only
     * renderers. Other values are ignored. A type whose scan is still running is refreshed from
     * the finder but not rescanned.
     */
    public void scanDevices(int deviceType) {
Message sendDevice = null;
        switch (deviceType) {
            // For each type, scanning begins only after updateListFromNativeList has rebuilt the
            // map and restarted the finder if needed.
            case 1: {
                Log.i(TAG, "update list from native");
                updateListFromNativeList(2);

                // The gate closes only after scan() returns without an exception, so a failed scan
                // leaves it open for the next request.
                if (scanCompleteDMS == true) {
                    Log.i(TAG, "To scan DMS");
                    try {
                        if (mDfService != null) {
                            // The arguments are the device type and 0. The end of the scan arrives
                            // later as event 103.
                            mDfService.scan(2, 0);
                            scanCompleteDMS = false;
                            Log.i(TAG, "Scan started for DMS");
                            
                            //Sending progress Bar opening Message
                            if(DLNAApplication.getDeviceListService() != null
                            	&& DLNAApplication.getDeviceListService().getDeviceHandler() != null){
                            		sendDevice = DLNAApplication.getDeviceListService().getDeviceHandler().obtainMessage();
                            		sendDevice.what = DlnaDmcDeviceFinderService.DF_SCAN_PROGRESS;
                            		sendDevice.obj = sendDevice;
                            		sendDevice.sendToTarget();
                            }
                        }
                    } catch (DlnaException e) {
                        handleDlnaException(e);
                        Log.e(TAG, "Exception when scan. Message = " + e.getMessage()
                                + e.getErrorCode());

                    }
                } else {
                    Log.i(TAG, "Scan is in progress for DMS scanCompleteDMS = " + scanCompleteDMS);
                }

                // In case 1, the renderer half runs even if the server scan was skipped or threw.
                Log.i(TAG, "update list from native");
                updateListFromNativeList(3);

                if (scanCompleteDMR == true) {
                    Log.i(TAG, "To scan DMR");
                    try {
                        if (mDfService != null) {
                            mDfService.scan(3, 0);
                            scanCompleteDMR = false;
                            Log.i(TAG, "Scan started for DMR");
                            
                          //Sending progress Bar opening Message
                            if(DLNAApplication.getDeviceListService() != null
                            	&& DLNAApplication.getDeviceListService().getDeviceHandler() != null){
                            		sendDevice = DLNAApplication.getDeviceListService().getDeviceHandler().obtainMessage();
                            		sendDevice.what = DlnaDmcDeviceFinderService.DF_SCAN_PROGRESS;
                            		sendDevice.obj = sendDevice;
                            		sendDevice.sendToTarget();
                            }
                            
                        }
                    } catch (DlnaException e) {
                        handleDlnaException(e);
                        Log.e(TAG, "Exception when scan. Message = " + e.getMessage()
                                + e.getErrorCode());
                    }
                } else {
                    Log.i(TAG, "Scan is in progress for DMR scanCompleteDMR = " + scanCompleteDMR);

                }
                break;
            }
            // Server-only request: same steps as the first half of case 1.
            case 2: {
                Log.i(TAG, "update list from native");
                updateListFromNativeList(2);
                Log.i(TAG, "up scanCompleteDMS= " + scanCompleteDMS + "up scanCompleteDMR= "
                        + scanCompleteDMR);

                if (scanCompleteDMS == true) {
                    Log.i(TAG, "To scan DMS");
                    try {
                        if (mDfService != null) {
                            mDfService.scan(2, 0);
                            scanCompleteDMS = false;
                            Log.i(TAG, "Scan started for DMS");
                            
                            //Sending progress Bar opening Message
                            if(DLNAApplication.getDeviceListService() != null
									&& DLNAApplication.getDeviceListService().getDeviceHandler() != null){
									sendDevice = DLNAApplication.getDeviceListService().getDeviceHandler().obtainMessage();
	                            		sendDevice.what = DlnaDmcDeviceFinderService.DF_SCAN_PROGRESS;
	                            		sendDevice.obj = sendDevice;
	                            		sendDevice.sendToTarget();
	                            }
                        }

                    } catch (DlnaException e) {
                        handleDlnaException(e);
                        Log.e(TAG, "Exception when scan. Message = " + e.getMessage()
                                + e.getErrorCode());
                    }
                } else {
                    Log.i(TAG, "Scan is in progress for DMS scanCompleteDMS = " + scanCompleteDMS);
                }
                break;
            }
            // Renderer-only request: same steps as the second half of case 1.
            case 3: {
                Log.i(TAG, "update list from native");
                updateListFromNativeList(3);

                if (scanCompleteDMR == true) {
                    Log.i(TAG, "To scan DMR");
                    try {
                        if (mDfService != null) {
                            mDfService.scan(3, 0);
                            scanCompleteDMR = false;
                            Log.i(TAG, "Scan started for DMR");
                            
                            if(DLNAApplication.getDeviceListService() != null
									&& DLNAApplication.getDeviceListService().getDeviceHandler() != null){
									sendDevice = DLNAApplication.getDeviceListService().getDeviceHandler().obtainMessage();
	                            		sendDevice.what = DlnaDmcDeviceFinderService.DF_SCAN_PROGRESS;
	                            		sendDevice.obj = sendDevice;
	                            		sendDevice.sendToTarget();
	                            }
                            
                        }
                    } catch (DlnaException e) {
                        handleDlnaException(e);
                        Log.e(TAG, "Exception when scan. Message = " + e.getMessage()
                                + e.getErrorCode());
                    }
                } else {
                    Log.i(TAG, "Scan is in progress for DMR scanCompleteDMR = " + scanCompleteDMR);
                }
                break;
            }
            default: {
                Log.i(TAG, "Unknow device type, ignore the scan request");
                break;
            }

        }

    }

    /**
     * Returns the server records in the map's iteration order, or null when the map is empty, not
     * an empty array. The array elements are the stored objects, so writes to their fields change
     * the map.
     */
    public synchronized DeviceRecord[] getMSList() {

        Collection<DeviceRecord> msc = deviceMSList.values();
        DeviceRecord[] msList = null;

        int size = msc.size();
        if (size > 0) {
            msList = new DeviceRecord[size];
            Object mSlist[] = msc.toArray();
            for (int i = 0; i < msList.length; i++) {
                msList[i] = (DeviceRecord) mSlist[i];
            }
        }
        // The log line reads element 0, which exists whenever the array is non-null.
        if (msList != null) {
            Log.i(TAG, "friendName is " + msList[0].friendName + " friendName size = "
                    + msList.length);
        } else {
            Log.i(TAG, "friendName is null");
        }
        return msList;
    }

    /**
     * Despite the name, each element is a server record's mUDN, not its friendName. Order follows
     * the map, and the result is null when there are no servers.
     */
    public synchronized String[] getMSListFriendName() {

        Collection<DeviceRecord> msc = deviceMSList.values();
        String[] friendName = null;

        int size = msc.size();
        if (size > 0) {
            friendName = new String[size];
            Object mSlist[] = msc.toArray();
            for (int i = 0; i < friendName.length; i++) {
                friendName[i] = ((DeviceRecord) mSlist[i]).mUDN;
            }
        }

        return friendName;
    }

    /**
     * Renderer counterpart of getMSList, also returning null when the map is empty.
     */
    public synchronized DeviceRecord[] getMRList() {

        Collection<DeviceRecord> msc = deviceMRList.values();
        DeviceRecord[] mrList = null;
        Log.i(TAG, "msc.size is " + msc.size());
        int size = msc.size();
        if (size > 0) {
            mrList = new DeviceRecord[size];
            Object mSlist[] = msc.toArray();
            for (int i = 0; i < mrList.length; i++) {
                mrList[i] = (DeviceRecord) mSlist[i];
            }
        }
        if (mrList != null) {
            Log.i(TAG, "friendName is " + mrList[0].friendName + " friendName size = "
                    + mrList.length);
            Log.i(TAG, "friendName udn" + mrList[0].mUDN + " " + mrList[0].isSleepState);

        } else {
            Log.i(TAG, "friendName is null");
        }
        return mrList;
    }

    /**
     * Asks the finder for its current list of the given type and returns the first entry whose UDN
     * equals deviceUDN, case counting. The result is null when the finder is down, returns no
     * list, throws (after handleDlnaException), or has no match.
     */
    public DlnaDfDeviceProperties getDeviceProperties(int device_type, String deviceUDN) {
        DlnaDfDeviceProperties nativeList[] = null;
       Log.i(TAG, "enter getDeviceProperties " + deviceUDN);
        try {
            if (mDfService != null) {
                nativeList = mDfService.getDeviceList(device_type);
            }
           if (nativeList == null) {
                return null;
                }

        } catch (DlnaException e) {
            handleDlnaException(e);
            return null;
        }
        // Linear scan. Entries are assumed to have a non-null deviceUdn().
        for (int i = 0; i < nativeList.length; i++) {
            if (nativeList[i].deviceUdn().equals(deviceUDN)) {
               Log.i(TAG, "Matched!!! ");
                return nativeList[i];
            } else {
               Log.i(TAG, "device udn" + nativeList[i].deviceUdn());
            }
        }
        return null;
    }

    /**
     * Untargeted registration with a chosen lifetime. It returns true when the record was stored
     * and false when registerDFUpdate rejected the arguments.
     */
    public boolean registerDFUpdate(int device_type, int update_type, long milisec, Message message) {
        DFRegistrationRecord regrec = registerDFUpdate(device_type, null, update_type, milisec,
                message);
        if (regrec != null) {
            return true;
        }
        return false;
    }

    /**
     * Untargeted registration with lifetime -1, which never times out and replaces any earlier
     * untargeted persistent registration for the same device type.
     */
    public DFRegistrationRecord registerDFUpdate(int device_type, int update_type, Message message) {
        DFRegistrationRecord regrec = registerDFUpdate(device_type, null, update_type, -1,
                message);
        return regrec;
    }

    /**
     * Removes by object identity or equals. Returns false when the record already timed out, was
     * dropped after a one-shot notice, or was never registered.
     */
    public synchronized static boolean deregisterDFUpdate(DFRegistrationRecord regrec) {
        if (dfRegister.remove(regrec)) {
            return true;
        }
        return false;
    }

    /**
     * Validates and stores a registration. device_type must be 2 or 3, update_type must carry
     * DF_ADD or DF_REMOVE, milisec must be -1 or at least 0, and message must be non-null. Any
     * violation returns null.
     */
    public synchronized DFRegistrationRecord registerDFUpdate(int device_type, String udn,
            int update_type, long milisec, Message message) {
        DFRegistrationRecord regrec = null;
        if ((device_type == 2)
                || (device_type == 3)) {

            // Only the two flag bits are kept. For example, update_type 7 is stored as 1 + 2 = 3,
            // while 4 has neither bit and is rejected.
            if (((update_type & DF_ADD) != 0)
                    || ((update_type & DF_REMOVE) != 0)) {
                // Accepts 0, positive values and exactly -1. For example, -5 returns null.
                if (!((milisec >= 0) || (milisec == -1))) {
                    return null;
                }
                if (message == null) {
                    return null;
                }
                Log.i(TAG, "registerDFUpdate() update_type is "
                        + ((update_type & DF_ADD) + (update_type & DF_REMOVE)));
                Log.i(TAG, "registerDFUpdate udn is "+ udn);
                if (udn != null) {
                    // Targeted registrations are added without a duplicate check, so the same
                    // Message can be registered twice for one UDN.
                    regrec = new DFRegistrationRecord(device_type, udn, ((update_type & DF_ADD) + (update_type & DF_REMOVE)),
                            milisec, message, mDeviceIconUrl);
                } else {
                    regrec = new DFRegistrationRecord(device_type, null,
                            ((update_type & DF_REMOVE) + (update_type & DF_ADD)), milisec, message, mDeviceIconUrl);
                    // check if we have previous registration pending for
                    // same device type using udn == null and timeout == -1
                    int s = dfRegister.size();
                    // At most one untargeted persistent record per device type is removed. The
                    // loop breaks right after the removal, so the shifted indices are never used.
                    if (s != 0) {
                        for (int i = 0; i < s; i++) {
                            DFRegistrationRecord r = dfRegister.get(i);
                            if ((r.device_type == device_type) && (r.udn == null)
                                    && (r.milisec == -1)) {
                                dfRegister.remove(r);
                                break;
                            }
                        }
                    }
                }
                if (dfRegister.add(regrec)) {
                    // schedule removal of the registration after its timeout
                    if (milisec != 0 && milisec != -1) {
                        // Only positive lifetimes get a timer. With milisec 5000, DF_REG_TIMEOUT
                        // reaches gDfHandler 5 s later and case 401 drops the record unless it was
                        // removed earlier.
                        gDfHandler
                                .sendMessageDelayed(gDfHandler.obtainMessage(
                                        DlnaDmcDeviceFinderService.DF_REG_TIMEOUT, regrec),
                                        milisec);
                    }
                    Log
                            .i(TAG, "registerDFUpdate registered number = "
                                    + dfRegister.size());
                    return regrec;
                } else {
                    return null;
                }
            }
        }
        return regrec;
    }

    /**
     * Drops the device from its map with remove notices, then asks the finder to look for it
     * again. If it is still there, the find result (event 104) goes to the device list handler,
     * but this method does not re-add it. A null udn does nothing.
     */
    public void removeAndVerifyDevice(String udn, int device_type) {
        Log.i(TAG, "removeAndVerifyDevice() enter");
        if (udn != null) {
            removeDevices(device_type, 102, udn, null,
                    null, false, false, false, mDeviceIconUrl, 0, false);
            try {
                Log.i(TAG, "removeAndVerifyDevice() calls find()");
                if (mDfService != null) {
                    // The finder receives the current serialNumber, which is then incremented.
                    mDfService.find(device_type, udn, serialNumber++);
                }
            } catch (DlnaException e) {
                handleDlnaException(e);
                e.getStackTrace();
                Log.i(TAG, "removeAndVerifyDevice() caught exception on find()");
            }
        }

    }

    /**
     * Sends DMC_DF_WIFI_DISCONNECTED to every registrant's handler as a bare message with only
     * what set. Registrations are not removed.
     */
    public void prepareForStop() {
        int size = dfRegister.size();
        // Notify register to prepare for stop()
        Log.i(TAG, "prepare For Stop enter ... size = " + size);
        while (size-- > 0) {
            DFRegistrationRecord regrec = dfRegister.get(size);
            Log.i(TAG, "regrec is device type= " + regrec.device_type + " update type = "
                    + regrec.update_type);
            Message newmsg = regrec.message.getTarget().obtainMessage();
            newmsg.what = DMC_DF_WIFI_DISCONNECTED;
            newmsg.sendToTarget();
        }
    }

    /**
     * Static getters, so callers can check the scan gates without an instance.
     */
    public static boolean isscanCompleteDMS() {
        return scanCompleteDMS;
    }

    public static boolean isscanCompleteDMR() {
        return scanCompleteDMR;
    }

    /**
     * Warns every registrant with DMC_DF_APCHANGED, stops the finder, and builds a new instance on
     * the same Context. The maps start empty, but dfRegister is kept. Locks the class, like the
     * static start and stop methods.
     */
    public boolean restartService() {
        synchronized (DlnaDmcDeviceFinderService.class) {

            int size = dfRegister.size();
            // Notify register to prepare for stop()
            Log.i(TAG, "prepare For Stop enter ... size = " + size);
            while (size-- > 0) {
                DFRegistrationRecord regrec = dfRegister.get(size);
                Log.i(TAG, "regrec is device type= " + regrec.device_type + " update type = "
                        + regrec.update_type);
                Message newmsg = regrec.message.getTarget().obtainMessage();
                newmsg.what = DMC_DF_APCHANGED;
                newmsg.sendToTarget();
            }

            if (mDfService != null) {
                try {

                    Log.i(TAG, "To call stop() to stop DF service");
                    mDfService.stop();
                    Log.i(TAG, "Stopped DF service");
                } catch (DlnaException e) {
                    e.printStackTrace();
                }
                mDfService = null;
                scanCompleteDMS = true;
                scanCompleteDMR = true;
            }
            // The Context is saved before clearing because the constructor sets application again
            // from its argument.
            Context app = application;
            application = null;
            sMe = null;

            sMe = new DlnaDmcDeviceFinderService(app);

            // A failed restart ends in stopService, leaving no instance or finder, and returns
            // false.
            if (errcode != 0) {
                stopService();
                return false;
            }
            return true;
        }
    }

    /**
     * Central handler for finder errors. Codes -152 and -153 are only logged. JNI_IPC_ERROR first
     * stops the service. The rest of the handling depends on whether DlnaExceptionHandling reports
     * the error as a critical one.
     */
    private void handleDlnaException(DlnaException e) {
        Log.i(TAG, "DLNA Exception code = " + e.getErrorCode());
        if ((e.getErrorCode() != -153)
                && (e.getErrorCode() != -152)) {

            // stopService clears application, so for this code the AutoStart_Reset broadcast below
            // is skipped because application is null.
            if (e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR) {
                stopService();
            }
            // A false result leads to prepareForStop notices, the background critical event for
            // the two known codes, and a sticky AutoStart_Reset broadcast. A true result only
            // raises the background event.
            if(!DlnaExceptionHandling.retrieveCriticalDlnaException(DLNAApplication.getInstance(),
                    e))
            {
                Log.i(TAG, "Empty");
                prepareForStop();
                if (e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                    Log.i(TAG, "SRV NOT AVAILABLE");
                    DlnaBgExceptionHandling.handleCriticalDlnaException(DLNAApplication
                            .getInstance(), DlnaBgExceptionHandling.DlnaCriticalExceptions.DLNA_UPNPSRV_NOT_AVAILABLE);
                }
                else if (e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR) {
                    Log.i(TAG, "ERROR << JNI");
                    DlnaBgExceptionHandling.handleCriticalDlnaException(DLNAApplication
                            .getInstance(), DlnaBgExceptionHandling.DlnaCriticalExceptions.JNI_IPC_ERROR);
                }               
                
                // Sent only while application is still set; with JNI_IPC_ERROR it has already been
                // cleared.
                Intent intent = new Intent("com.motorola.Dlna.intent.action.AutoStart_Reset");
                if (application != null) {
                    application.sendStickyBroadcast(intent);
                    
                }
            }
            else {
                if (e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                    Log.i(TAG, "SRV NOT AVAILABLE UPNP");
                    DlnaBgExceptionHandling.handleCriticalDlnaException(DLNAApplication
                            .getInstance(), DlnaBgExceptionHandling.DlnaCriticalExceptions.DLNA_UPNPSRV_NOT_AVAILABLE);
                }
                else if (e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR) {
                    Log.i(TAG, "SRV NOT AVAILABLE JNI");
                    DlnaBgExceptionHandling.handleCriticalDlnaException(DLNAApplication
                            .getInstance(), DlnaBgExceptionHandling.DlnaCriticalExceptions.JNI_IPC_ERROR);
                }

            }
        } else {
            Log.i(TAG, "Error code is " + e.getErrorCode());
        }
    }

    ///////////////////// Write device lists to db
    public void insertIntoDb() {
        // devicetype is set to 0 here, so neither typed branch runs and the else branch writes the
        // renderer list with capability DMR and dev_type 0.
        String type = null;
        DeviceRecord mDeviceList[] = null;
        int mdevCount = 0;
        int devicetype = 0; 
        ArrayList<String> tempList = new ArrayList<String>();
        if (devicetype == 3) {
            type = "DMR";
            mDeviceList = getMRList();
        } else if (devicetype == 2) {
            type = "DMS";
            mDeviceList = getMSList();
        }else{
        	type = "DMR"; // type of devCap will be DMR
        	mDeviceList = getMRList(); 
        }
        if (null != mDeviceList) {
            mdevCount = mDeviceList.length;
        }

        Log.i(TAG, "Type is " + type);
        // Without Wi-Fi the BSSID stays null, queryAndInsert then writes nothing, and rows are
        // grouped per access point by this value.
        if (mMacRouter == null) {
            mMacRouter = getMacAddress();

        }

        // tempList collects every UDN written in this pass. getDbUdnEntries uses it to prune rows
        // of devices no longer present.
        for (int j = 0; j < mdevCount; j++) {
            tempList.add(mDeviceList[j].mUDN);
            int isWakeSupported = mDeviceList[j].isWakeSupported ? 1 : 0;
            int isSleepState=mDeviceList[j].isSleepState ? 1 : 0;
            int isWakeupsent = mDeviceList[j].isWakeupsent ? 1 : 0;
            int isAfterWakeup = mDeviceList[j].isAfterWakeup ? 1 : 0;
            int isEnabled = mDeviceList[j].isEnabled ? 1 : 0;
            queryAndInsert(mDeviceList[j].friendName, mMacRouter, mDeviceList[j].mMac, 0,
                    devicetype, 0, type, "noIcon", mDeviceList[j].mUDN,mDeviceList[j].lastFoundTime,
                    isWakeSupported,isSleepState,isWakeupsent,isAfterWakeup,isEnabled);
            }
        // Pruning runs after all inserts and updates, so rows just written are never deleted.
        getDbUdnEntries(mMacRouter, type, tempList);
        // Signals the end of the pass on the handler thread, where the message is ignored.
        gDfHandler.sendEmptyMessage(DB_INSERT_FINISHED);
    }

    /**
     * Returns the BSSID of the current Wi-Fi connection, or null when Wi-Fi is not in the enabled
     * state.
     */
    public String getMacAddress() {
        String macRouter = null;
        WifiManager wm = (WifiManager) DLNAApplication.getInstance().getSystemService(
                Context.WIFI_SERVICE);
        if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            WifiInfo wfInfo = wm.getConnectionInfo();
            macRouter = wfInfo.getBSSID();
        }
        return macRouter;

    }

    /**
     * Current wall-clock time in milliseconds, stored as lastFoundTime and as creation_time in the
     * database.
     */
    private long getTimeinMills() {
        Calendar c = Calendar.getInstance();
        long time = c.getTimeInMillis();
        return time;
    }

    /**
     * Updates or inserts one device row under the router and capability. A row matching uuid and
     * router only has creation_time, friend_name and isEnabled refreshed. Otherwise a new row is
     * inserted, first evicting the oldest row when the router already holds exactly five for this
     * capability.
     */
    private void queryAndInsert(String friendName, String macRouter, String macDevice,
            int selCount, int devType, int fav, String devCap, String devIcon, String uuid, 
            long lastFoundTime,int isWakeSupported,int isSleepState, int isWakeUpSent, int isAfterWakeup, int isEnabled) {
    	
        // A null router MAC skips all database work for this device.
        if (macRouter != null) {
            Cursor cur = DLNAApplication.getInstance().getContentResolver().query(
                    DLNAApplication.CONTENT_URI, DLNAApplication.MAC_PROJECTION,
                    "mac_router = ? AND  dev_cap = ?",
                    new String[] {macRouter, devCap}, "creation_time DESC");
            Cursor curCommon = DLNAApplication.getInstance().getContentResolver().query(
                    DLNAApplication.CONTENT_URI, DLNAApplication.MAC_PROJECTION,
                    "uuid = ? AND mac_router = ?",
                    new String[] {uuid, macRouter}, "creation_time DESC");

            // When the router query fails, nothing is written; only the other cursor is closed.
            if (cur == null) {
                if (null != curCommon) {
                    curCommon.close();
                }
            } else {
                // Existing rows are matched by uuid and router, not capability. The update
                // therefore also touches a row saved under another capability for the same device.
                if (null != curCommon && curCommon.getCount() > 0) {
                    /* If same device is found again just change the creation lastFoundTime */
                    ContentValues values = new ContentValues();
                    values.put("creation_time", lastFoundTime);
                    values.put("friend_name", friendName);
                    values.put("isEnabled", isEnabled);
                    DLNAApplication.getInstance().getContentResolver().update(DLNAApplication.CONTENT_URI,
                            values, "mac_router = ? AND uuid = ?", new String[] {macRouter, uuid});
                    if (null != curCommon) {
                        curCommon.close();
                    }
                    if (cur != null) {
                        cur.close();
                    }
                } else {
                    // at most five entries per router and capability
                    if (cur.getCount() == 5) {
                        // The oldest row comes first in ascending creation_time order. The delete
                        // removes every row with that uuid under this router and capability. For
                        // example, with five DMR rows the oldest goes and the insert brings the
                        // count back to five.
                        Cursor oldest = DLNAApplication.getInstance().getContentResolver().query(
                                DLNAApplication.CONTENT_URI, DLNAApplication.PROJECTION_ALL,
                                "mac_router = ? AND  dev_cap = ?",
                                new String[] {macRouter, devCap}, "creation_time ASC");
                        if (oldest != null) {
                            if (oldest.moveToFirst()) {
                                DLNAApplication.getInstance().getContentResolver().delete(
                                        DLNAApplication.CONTENT_URI,
                                        "mac_router = ? AND dev_cap = ? AND uuid = ?",
                                        new String[] {macRouter, devCap,
                                                oldest.getString(oldest.getColumnIndexOrThrow("uuid"))});
                            }
                            oldest.close();
                        }
                    }
                    // New rows start with selection count 0, not favourite, the icon value passed
                    // in, and a fixed description.
                    ContentValues values = new ContentValues();
                    values.put("friend_name", friendName);
                    values.put("mac_router", macRouter);
                    values.put("mac_device", macDevice);
                    values.put("dev_sel_count", selCount);
                    values.put("dev_type", devType);
                    values.put("fav", fav);
                    values.put("dev_cap", devCap);
                    values.put("creation_time", lastFoundTime);
                    values.put("icon", devIcon);
                    values.put("desc", "desc");
                    values.put("uuid", uuid);
                    values.put("isWakeSupported", isWakeSupported);
                    values.put("isSleepState", isSleepState);
                    values.put("isWakeupsent", isWakeUpSent);
                    values.put("isAfterWakeup", isAfterWakeup);
                    values.put("isEnabled", isEnabled);
                    Log.i(TAG, "insert in db");
                    DLNAApplication.getInstance().getContentResolver().insert(
                            DLNAApplication.CONTENT_URI, values);
                    if (cur != null) {
                        cur.close();
                    }
                    if (null != curCommon) {
                        curCommon.close();
                    }
                }
            }
        }
    }

    /**
     * A DlnaException from find is reported to the device list service as a failed find result
     * (what 125, arg1 102), without handleDlnaException. Otherwise the result arrives as event
     * 104.
     */
    public void findDevice(final int deviceType, final String udn, final int serialNumber) {
        Log.i(TAG, "FINDING IN DMC");
        Log.i(TAG, "Device Type is "+deviceType);
        try {
            // With no finder running, nothing is sent to the finder and no failure message is
            // produced either.
            if(mDfService!=null){
                Log.i(TAG, "FINDING IN NATIVE");
                mDfService.find(deviceType, udn, serialNumber);
                }
        } catch (DlnaException e) {
            Log.e(TAG, "Exception when find. Message = " + e.getMessage() + e.getErrorCode());
            if (DLNAApplication.getDeviceListService() != null
                    && DLNAApplication.getDeviceListService().getMyHandler() != null) {
                Message finder = DLNAApplication.getDeviceListService().getMyHandler().obtainMessage();
                finder.what = DLNAApplication.DLNA_FIND_RESULT;
                finder.arg1 = 102;
                finder.obj = udn;
                finder.sendToTarget();
            }
        } catch (Exception b) {

        }
    }

    /**
     * Called from the scan-complete handler. Runs the write on a worker thread, so insertIntoDb
     * can run alongside handler events that change the renderer map.
     */
    private void updateDb() {
        DLNAApplication.runInBackground(new Runnable() {
            @Override
            public void run() {
                insertIntoDb();
            }
        }); 

    }

    /**
     * Loads all uuids stored for this router and capability into mDbUdnList, then deletes those
     * not in deviceList. The router and capability are kept in fields for deleteEntries, so this
     * must run before it.
     */
    private void getDbUdnEntries(String macRouter, String devCap, ArrayList deviceList) {
        Log.i(TAG, "Entered getDbUdnEntries");
        // Stored before the query so deleteEntries sees this pass's router and capability.
        mDbMacRouter = macRouter;
        mDbDevCap = devCap;

        Cursor cur = DLNAApplication.getInstance().getContentResolver().query(
                DLNAApplication.CONTENT_URI, DLNAApplication.PROJECTION_ALL,
                "mac_router = ? AND  dev_cap = ?",
                new String[] {macRouter, devCap}, "creation_time DESC");
        // Emptied on every call, so an empty query result leaves no stale uuids from an earlier
        // pass.
        if (!mDbUdnList.isEmpty()) {
            mDbUdnList.clear();
        }
        
        // Pruning happens only when the query returns at least one row; with none there is nothing
        // to delete.
        if (cur != null && cur.moveToFirst()) {
            Log.i(TAG, " cur.getCount() is "+cur.getCount());
            if (null != cur && cur.getCount() > 0) {

                Log.i(TAG, "More than 0");
                cur.moveToFirst();
                int uuidColumn = cur
                        .getColumnIndexOrThrow("uuid");
                Log.i(TAG, "cur.getCount() is "+cur.getCount());
                for (int i = 0; i < cur.getCount(); i++) {
                    mDbUdnList.add(cur.getString(uuidColumn));
                    Log.i(TAG, "List is updated here ");
                    cur.moveToNext();
                }
            }
            Log.i(TAG, "UDN list length in DB is " + mDbUdnList);
            Log.i(TAG, "deviceList is "+deviceList.size());
            Log.i(TAG, "deviceList item is "+(deviceList.isEmpty() ? null : deviceList.get(0)));
            if (null != cur) {
                cur.close();
            }
            // The cursor is closed before deleting, since the uuids are already copied into
            // mDbUdnList.
            deleteEntries(deviceList);
        } else {
            Log.i(TAG, "Cur null in getDbUdnEntries");
            if (cur != null) {
                cur.close();
            }
        }
    }
    /**
     * Matching uses equals, so it is case-sensitive. The delete is limited to the router and
     * capability last passed to getDbUdnEntries.
     */
    private String mDbMacRouter;
    private String mDbDevCap;
    /**
     * Deletes each stored uuid that is missing from deviceList. For example, with stored uuids A,
     * B and C and written list A and C, only B's row is deleted.
     */
    private void deleteEntries(ArrayList deviceList) {
        Log.i(TAG, "Delete entires");
        if (mDbUdnList == null) {
            Log.i(TAG, "mDbUdnList is null");
        } else if (mDbUdnList != null && !mDbUdnList.isEmpty()) {
            for (int i = 0; i < mDbUdnList.size(); i++) {
                // indexOf returns -1 when the uuid is not in the list written during this pass.
                if (deviceList.indexOf(String.valueOf(mDbUdnList.get(i))) == -1) {
                    Log.i(TAG, "delete it " + mDbUdnList.get(i));
                    DLNAApplication.getInstance().getContentResolver().delete(
                            DLNAApplication.CONTENT_URI, "uuid = ? AND mac_router = ? AND dev_cap = ?",
                            new String[]{mDbUdnList.get(i), mDbMacRouter, mDbDevCap});
                }
            }
        }
    }
}
