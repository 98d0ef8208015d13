package com.motorola.Dlna.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.motorola.Dlna.DLNAApplication;
import com.motorola.Dlna.DlnaAutoStartService;
import com.motorola.Dlna.DlnaProperties;
import com.motorola.Dlna.Dmc.DlnaDmcDeviceFinderService;
import com.motorola.MotGallery2.R;
import com.motorola.android.dlna.devicefinder.DlnaDfWakeupResultEvent;
import com.motorola.providers.Dlna.DlnaConfigManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Most working state lives in instance fields, but the device arrays are static, so any code
 * reading DlnaBgDmcDeviceListService.mUDN sees whatever the last getDeviceNames call or finish
 * left there.
 */
public class DlnaBgDmcDeviceListService extends Service {
    private static final boolean                          DEBUG                       = true;
    /**
     * Used as the UDN key of the phone's own entry, which onStart puts first on the screen lists
     * when the addLocal extra is set; processUDN compares against it with equalsIgnoreCase and
     * skips the sleep and wakeup handling for that entry.
     */
    public static final String                            LOCAL_CONTENT_INDICATER     = "DLNA LOCAL CONTENT";
    /**
     * deviceHandler reposts this code to itself every 3 seconds until getInstanceWithRetry returns
     * a finder, then runs onCreateImp; scanForDevices starts the loop when it has no finder
     * instance, and nothing bounds the number of attempts.
     */
    private static final int                              MSG_RETRY_CREATE_DF         = 1000;
    /**
     * Sent by findDevices when dfService is still null; deviceHandler answers it with onCreateImp,
     * so a scan and a rebuild of the name arrays happen before later finds reach the finder.
     */
    private static final int                              MSG_START_DF                = 1001;
    /**
     * Public codes handled by myHandler: SEND_DEVICE_LIST resends the current screen lists to each
     * callback, and UPDATE_ADD_DEVICE is posted by addDevice after new finder records have entered
     * deviceList.
     */
    public static final int                               SEND_DEVICE_LIST            = 2001;
    public static final int                               UPDATE_ADD_DEVICE           = 2002;
    private static int                                    ENABLED                     = 1;
    private static int                                    DISABLED                    = 0;
    private static final String                           TAG                         = "DeviceListService";
    /**
     * The three static arrays are parallel, so index i in each describes the same finder record.
     * They are non-null only after getDeviceNames got a finder list; SEND_DEVICE_LIST and
     * refreshList send nothing and getUdnList returns null while mUDN is null, and
     * getLastEnabledDevice passes mUDN to pairing.isAt.
     */
    public static String[]                                mUDN                        = null;
    private static String[]                               mFriendName                 = null;
    private static String[]                               mDevMac                     = null;
    private DlnaConfigManager                             dcm;
    /**
     * Set true by refreshList and by updateDeviceList and set false only when myHandler handles
     * the scan-complete code 103; isScanInProgress(int) reports this flag, not the
     * isScanInProgress field.
     */
    private boolean                                       rescan                      = false;
    /**
     * Read from the DeviceType extra in onStart, defaulting to 3; the code treats 3 as renderer
     * and 2 as server when it picks finder lists (getMRList or getMSList) and session keys, and
     * any other value matches neither branch.
     */
    private int                                           mDeviceType;
    private Intent                                        deviceIntent                = null;
    /**
     * Set by processChoice from mParentUdnList at the chosen index before processUDN runs, so it
     * holds the last chosen UDN even when that selection then fails or waits for a wakeup.
     */
    public String                                         mCurrentUDN;
    
    /**
     * Incremented before every findDevices attempt and passed to findDevice, so each find request
     * carries a higher number than the previous one; it also advances when the find is skipped
     * because dfService is null.
     */
    private int                                           serialNumber                = 0;
    /**
     * An array list to save the udn currently in the screen
     */
    public ArrayList<String>                              mParentUdnList;
    /** An array list to save the friend names currently in the screen */
    public ArrayList<String>                              mParentFriendList;
    /**
     * An array list to save the list of udn in the db
     */
    public static ArrayList<String>                       mPerUdnList                 = null;
    /** An array list to save the friend names currently in the db */
    public static ArrayList<String>                       mPerFriendList              = null;
    /**
     * Content provider table of stored devices: fetchPermDevList reads the rows for the current
     * BSSID, and updateDB deletes rows by UDN and BSSID.
     */
    private Uri                                           PRIME_DEVLIST_TABLE         = Uri.parse("content://com.motorola.providers.Dlna.devicescanner/prime_devices");
    /**
     * Set by getWifiBssid from the current connection, or null when Wi-Fi is not enabled;
     * fetchPermDevList matches the mac_router column against it and updateDB deletes with it, so
     * stored devices are kept per access point.
     */
    private String                                        mWifiBssId;
    /**
     * Set true once fetchPermDevList has loaded at least one stored row and false when the query
     * returns no cursor; onStart clears it before each new load.
     */
    private boolean                                       isDbFetchComplete           = false;
    /**
     * flag to check whether device scanning is in progress or not
     */
    public boolean                                        isScanInProgress;
    /**
     * findDevices posts MSG_START_DF through this accessor; after onDestroy the field is null and
     * findDevices then skips the post.
     */
    public Handler getDeviceHandler()
    {
        return deviceHandler;
    }

    /**
     * Created in onStart from this service's private SharedPreferences and the device type;
     * processUDN stores the chosen UDN through it, and getLastEnabledDevice reads the stored UDN
     * for the current SSID back. It stays null until an onStart reaches that point, and both users
     * check for null.
     */
    SsidBgUdnPairing pairing = null;
    /**
     * Registration returned by registerDFUpdate. Each place that registers first deregisters the
     * previous record, so at most one update registration is held at a time; finish deregisters
     * it, and message 778 drops it.
     */
    DlnaDmcDeviceFinderService.DFRegistrationRecord regrec = null;
    /**
     * Application instance taken when the service object is built; it is the context passed to the
     * finder's getInstance calls and the asset source for loading properties.
     */
    Context application = DLNAApplication.getInstance();
    /**
     * Null until a finder instance is obtained and again after message 778; many paths refetch it
     * with getInstance or getInstanceWithRetry, and its uses check it for null first.
     */
    private DlnaDmcDeviceFinderService dfService = null;
    /**
     * Session name of the last chosen device, stored by getLastEnabledDevice whenever the session
     * holds both a name and a UDN; LAST_DEVICE_ENABLED sends it with setDevice(false, ...) when no
     * matching screen position is found.
     */
    private String lastRenderer = null;
    
    /**
     * Filled by fetchPermDevList with one entry per stored row, in query order; DLNA_FIND_DEVICE
     * walks mDbDevUdn and asks the finder to look for each stored UDN on the network.
     */
    private String           []                     mDbFriendName;
    private String           []                     mDbDevUdn;
    /**
     * A hash map to save the devices as a record
     */
    private Map<String, MDevRecord> deviceList = null;
    
    /**
     * A simple device record from the database
     */
    public static class MDevRecord
    {
        /** Device UDN */
        public String                                        mUDN;
        /** Device friendly name  */
        public String                                        friendName;
        /** Device MAC address */
        public String                                        mMac;
        /** Indicate whether wake supported or not*/
        public boolean                                       isWakeSupported;
        /** Indicate whether it is already in sleep state or not */
        public boolean                                       isSleepState;
        /** Type of the device*/
        public int                                           deviceType;
        /** Position of the device */
        public int                                           position;
        /** Indicate whether wake up sent to the device or not */
        public boolean                                       isWakeupsent;
        /** Indicate whether device is after wake or not*/
        public boolean                                       isAfterWakeup;
        /** Indicate whether device is DB device or runtime device*/
        public boolean                                       isDbDevice;
        /** Indicate whether device enabled or not*/
        public boolean                                       isDevEnabled;
        
        /**
         * Empty constructor
         */
        MDevRecord()
        {
            
        }
        
        /** 
         * A parameterized constructor to create an object for MDevRecord class
         * @param udn Device UDN
         * @param frndName Device friendly name
         * @param m_mac Device MAC address
         * @param wake Whether wake supported or not
         * @param aSleep Whether it is already in sleep state or not
         * @param aDevType Type of the device
         * @param aDisplayPos Position of the device
         * @param aSentFor_WakeUp Whether wake up sent to the device or not 
         * @param applicable Whether device is afer wake or not
         * @param dbDevice Whether device is DB device or runtime device
         * @param dev_enabled Indicate whether device enabled or not
         */
        MDevRecord(String udn, String frndName, String m_mac, boolean wake, boolean aSleep, int aDevType, int aDisplayPos, boolean aSentFor_WakeUp, boolean applicable, boolean dbDevice, boolean dev_enabled)
        {
            // addToDeviceList always passes true for dbDevice and getDeviceNames passes false, so
            // isDbDevice tells which of the two last wrote the record; the local phone entry from
            // onStart is built with false.
            mUDN = udn;
            friendName = frndName;
            mMac = m_mac;
            isWakeSupported = wake;
            isSleepState = aSleep;
            deviceType = aDevType;
            position = aDisplayPos;
            isWakeupsent = aSentFor_WakeUp; 
            isAfterWakeup = applicable; 
            isDbDevice = dbDevice; 
            isDevEnabled = dev_enabled;
        }
    }
    
    /**
     * Registered in onCreate for the session-stop action only and unregistered in onDestroy; on
     * that action it rebroadcasts a stop intent and changes no state of this service.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("com.motorola.dlna.service.sessionstop"))
            {
                Log.i(TAG, "Stop called");                
                Intent stopIntent = new Intent("com.motorola.Dlna.dlnastop");
                sendBroadcast(stopIntent);
            }
        }
    };
    /**
     * A handler to handle the received messages
     */
    Handler deviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every finder update arrives here: the 777 message handed to registerDFUpdate carries
            // adds, removes and full-list changes, and the other codes bring finder retries, scan
            // state, Wi-Fi loss and wakeup results. Scan-state codes are forwarded to myHandler,
            // so the scan flags change in one place.
            switch (msg.what) {
            
                case MSG_START_DF:
                {
                    // Runs a scan and then rebuilds the static name arrays from the lists the
                    // finder already holds.
                    onCreateImp();
                }
                break;
                case MSG_RETRY_CREATE_DF:
                {
                    // getInstanceWithRetry is tried once per message; on null the same code is
                    // reposted with a 3 second delay, so the retry continues until an instance
                    // appears or onDestroy removes the pending messages.
                    dfService = DlnaDmcDeviceFinderService.getInstanceWithRetry(application);
                    if ( dfService != null ) 
                    {
                        onCreateImp();                    
                    }
                    else
                    {
                        Message message = deviceHandler.obtainMessage(MSG_RETRY_CREATE_DF);
                        deviceHandler.sendMessageDelayed(message, 3 * 1000);                    
                    }
                }
                break;
                // scan started
                case 780:
                {
                    if (DEBUG)
                        Log.i(TAG, "scan progress message received disable refresh");
                    // Only forwarded: myHandler sets isScanInProgress and tells each callback that
                    // a scan is in progress.
                    Message mesg = myHandler.obtainMessage();
                    mesg.what = 780;
                    mesg.sendToTarget();
                }
                break;
                // scan completed
                case 103:
                {
                    if (DEBUG)
                        Log.i(TAG, "SCAN COMPLETE >>>  RECEIVE BROADCAST");

                    if (DEBUG)
                        Log.i(TAG, "scan complete message received enable refresh");
                    ArrayList<String> tempUdnList =null;
                    ArrayList<String> tempFrndNameList;
                    DlnaDmcDeviceFinderService.DeviceRecord[] tempDevRecord = null;
                    if (dfService != null)
                    {
                        // The finder's renderer list (getMRList) is used whatever mDeviceType is;
                        // a null record array leaves tempUdnList null.
                        tempDevRecord = dfService.getMRList();
                    }
                    
                    ArrayList<String> toRemoveUdnList=null,toRemoveFriendList = null;
                    if (tempDevRecord != null)
                    {
                        tempFrndNameList = new ArrayList<String>();
                        tempUdnList = new ArrayList<String>();
                        for ( int idx = 0;idx < tempDevRecord.length; idx++)
                        {
                            tempFrndNameList.add(tempDevRecord[idx].friendName);
                            tempUdnList.add(tempDevRecord[idx].mUDN);
                        }
                    }
                    // devices on the screen that the finder no longer reports
                    if ( tempUdnList != null & mParentUdnList != null) 
                    {
                    	toRemoveUdnList =new ArrayList<String>();
                    	toRemoveFriendList =new ArrayList<String>();
                    	for ( int size = 0;size < mParentUdnList.size();size++)    	
                        {
                    		if ( !tempUdnList.contains(mParentUdnList.get(size)))
                    		{
                    			toRemoveUdnList.add(mParentUdnList.get(size));
                    			toRemoveFriendList.add(mParentFriendList.get(size));
                    		}
                        }
                    }    
                	
                    // Three outcomes follow: some screen UDNs are missing, so only those are
                    // deleted from the stored table; the finder gave a null or empty list, so
                    // every screen entry is treated as gone; or every screen UDN is still
                    // reported, leaving toRemoveUdnList empty (or null when mParentUdnList is
                    // null) so nothing is deleted or sent.
                    if ( toRemoveUdnList!=null && toRemoveUdnList.size()>0)
                	{
                		updateDB(toRemoveUdnList);
                	}
                	else if ( tempDevRecord==null || tempDevRecord!=null && tempDevRecord.length==0)
                	{
                		// Here toRemoveUdnList is the screen list object itself, not a copy;
                		// updateDB hands this same object to a Runnable, which reads the list when
                		// it runs.
                		toRemoveUdnList = mParentUdnList;
                		toRemoveFriendList = mParentFriendList;
    	                updateDB(toRemoveUdnList);
                	}
    	            
                    if (DLNAApplication.getDlnaService() != null) {
                        // Holding the service object's monitor keeps broadcast passes from this
                        // class from overlapping: beginBroadcast gives the callback count, items
                        // are visited from the last index down to 0, and finishBroadcast closes
                        // the pass.
                        synchronized (DLNAApplication.getDlnaService()) {
                        int j = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                        while (j > 0)
                        {
                            j--;
                            try
                            {
                            	// A null toRemoveUdnList skips every callback; for a list, each
                            	// callback gets one updateDeviceStatus(false) per removed UDN, and
                            	// the first exception from any callback ends the whole pass.
                            	if ( toRemoveUdnList==null)
                            		continue;
                            	if ( toRemoveUdnList.size()>0)
                            	{
	                            	for (int size= 0;size < toRemoveUdnList.size(); size++)
	                            	{
	                                DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j)
	                                        .updateDeviceStatus(mDeviceType,  toRemoveUdnList.get(size),toRemoveFriendList.get(size), false);
	                            	}
                            	}
                            }
                            catch (Exception ex)
                            {
                                break;
                            }
                        }
                        DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                        }
                    }
                    
                    // Forwarded after the removals so myHandler clears isScanInProgress and rescan
                    // and reports scan completion to the callbacks.
                    Message mesg = myHandler.obtainMessage();
                    mesg.what = 103;
                    mesg.sendToTarget();                    
                }
                break;
                // wifi disconnected
                case 778:
                {                	
                 
                    // Drops the registration and the finder reference without calling
                    // deregisterDFUpdate; the next path that needs the finder obtains a new
                    // instance and registers again.
                    regrec = null;
                    dfService = null;
                    if (DEBUG)
                        Log.i(TAG, "wifi disconnected msg received");
                    if (DLNAApplication.getDlnaService() != null) {
                        synchronized (DLNAApplication.getDlnaService()) {
                        int j = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                        // This is a while, so every registered callback gets the wifi_lost
                        // error. Message 670 handles it the same way.
                        while (j > 0)
                        {
                            j--;
                            try
                            {
                                if (DEBUG)
                                    Log.i(TAG, "Report 1");
                                DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j).reportError(0,
                                        "com.motorola.dlna.service.wifi_lost");
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                        }
                    }
                    
                }
                break;
                    
                // wifi lost while checking for devices
                case DlnaBgExceptionHandling.SHOWMD_EXCEP_CLOSE:
                {
                    if ( msg.arg1 == DlnaBgExceptionHandling.DlnaCriticalExceptions.WIFI_LINK_LOST || msg.arg1 == DlnaBgExceptionHandling.DlnaCriticalExceptions.WIFI_IP_CHANGED_ZERO )
                    {
                        if (DEBUG)
                            Log.i(TAG, "WIFI is lost while checking for Devices");
                        Intent wifilost = new Intent("com.android.music.dlna.wifilost");
                        sendBroadcast(wifilost);
                        
                        if (DLNAApplication.getDlnaService() != null)
                        {
                            synchronized (DLNAApplication.getDlnaService()) {
                            int k = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                            while (k > 0)
                            {
                                k--;
                                try
                                {
                                    if (DEBUG)
                                        Log.i(TAG, "Report 3");
                                    DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(k).reportError(0,
                                            "com.motorola.dlna.service.wifi_lost");
                                }
                                catch (Exception ex)
                                {
                                }
                            }
                            DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                            }
                        }
                    }
                }
                break;
                // device finder update: arg1 101 = added, 102 = removed, 0 = whole list
                case 777:
                {
                    
                    if (DEBUG)
                        Log.i(TAG, "UPDATE_VIEW SERVICE");
                    // dfService is refreshed on every update. Adds (101) and removes (102) run
                    // even if getInstance returned null, since addDevice and removeDevice check it
                    // themselves; the full-list rebuild (0) needs a finder. msg.obj is turned into
                    // text with String.valueOf, so a null obj becomes the string "null".
                    dfService = DlnaDmcDeviceFinderService.getInstance(application);
                    if (DEBUG) Log.i(TAG, "msg.obj " + msg.obj);
                    if (DEBUG) Log.i(TAG, "msg.arg1 = " + msg.arg1);
                    if (msg.arg1 == 101)
                    {
                        if (DEBUG)
                            Log.i(TAG, "ADD DEvice");
                        // addDevice uses this UDN only as the payload of its UPDATE_ADD_DEVICE
                        // message; it adds every finder record that is not yet on the screen.
                        addDevice(String.valueOf(msg.obj));
                    }
                    else if (msg.arg1 == 102)
                    {
                        if (DEBUG)
                            Log.i(TAG, "REmoved");
                        removeDevice(String.valueOf(msg.obj));
                    }
                    else if (dfService != null && msg.arg1 == 0)
                    {
                        updateDeviceList();
                    }
                }
                break;
                // server list changed for the sd card
                case 620:
                {
                    if (DEBUG)
                        Log.d(TAG, "update srvlist msg for sd card received");
                    // Rebuilds from the finder the same way as a full-list update, but without
                    // refetching dfService first.
                    updateDeviceList();
                }
                break;
                // result of a wake up request
                case 105:
                {
                	if ( DEBUG ) Log.i(TAG,"received DlnaDfWakeupResultEvent");
                	// msg.obj must be a DlnaDfWakeupResultEvent; resultCode 0 means the wakeup
                	// worked, and any other value is treated as a failure.
                	DlnaDfWakeupResultEvent event = (DlnaDfWakeupResultEvent)msg.obj;		
                	if ( DEBUG ) Log.i(TAG,"resultCode = "+ event.resultCode()); 
                    if (event.resultCode() == 0) {
                        if ( DEBUG ) Log.i(TAG,"waked up device success");
                        // processUDN sends a wakeup only for a UDN it found in deviceList, but
                        // onStart replaces that map with an empty one, so the record or the
                        // screen entry can be gone by now.
                        MDevRecord dev_rec = deviceList.get(event.deviceUdn());
                        int screenPos = mParentUdnList.indexOf(event.deviceUdn());
                        if (dev_rec != null && screenPos >= 0) {
                            dev_rec.isAfterWakeup = true;
                            dev_rec.isWakeupsent = false;
                            deviceList.put(event.deviceUdn(), dev_rec);
                            if ( DEBUG ) Log.i(TAG,"wak" + dev_rec.friendName + " " + dev_rec.position);
                            // isAfterWakeup is set before processChoice so that processUDN skips the
                            // sleep check and completes the selection. The device's index in
                            // mParentUdnList is used as the screen position, and upload 0 keeps
                            // this off the upload path.
                            processChoice(false, screenPos, 0);
                        }
                    } else {
                        // On failure the record keeps isWakeupsent true, so the next selection of
                        // the same device takes the first branch in processUDN and proceeds
                        // without sending another wakeup.
                        if (DLNAApplication.getDlnaService() != null) {
                            synchronized (DLNAApplication.getDlnaService()) {
                            int j = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                            while (j > 0) {
                                j--;
                                try {
                                    if ( DEBUG ) Log.i(TAG,"Report 2");
                                    DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j).reportError(0,
                                            getString(R.string.wakeup_fail));
                                }
                                catch (RemoteException ex) {
                                }
                            }
                            DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                            }
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Looks the UDN up in deviceList and returns the named field as text: "position" on a record
     * at index 2 gives "2", and "isSleepState" gives "true" or "false". An unknown property name
     * returns null. deviceList must be non-null and hold the UDN, because the record is read
     * without a null check.
     */
    public String getDeviceProperty(int aDeviceType, String aDeviceUdn, String aPropName)
    {
        String result = null;
        MDevRecord dev_rec = deviceList.get(aDeviceUdn);
        
        if (aPropName.equals("friendName")) {
            result = dev_rec.friendName;
        } else if (aPropName.equals("Mac")) {
            result = dev_rec.mMac;
        } else if (aPropName.equals("isWakeSupported")) {
            result = (Boolean.valueOf(dev_rec.isWakeSupported)).toString();
        } else if (aPropName.equals("isSleepState")) {
            result = (Boolean.valueOf(dev_rec.isSleepState)).toString();
        } else if (aPropName.equals("deviceType")) {
            result = String.valueOf(dev_rec.deviceType);
        } else if (aPropName.equals("position")) {
            result = String.valueOf(dev_rec.position);
        } else if (aPropName.equals("isWakeupsent")) {
            result = (Boolean.valueOf(dev_rec.isWakeupsent)).toString();
        } else if (aPropName.equals("isAfterWakeup")) {
            result = (Boolean.valueOf(dev_rec.isAfterWakeup)).toString();
        }
        
        return result;
    }
    
    /**
     * Last array fetched from the finder by addDevice, removeDevice or getDeviceNames;
     * UPDATE_ADD_DEVICE walks it, and addDevice posts that message only after storing a non-null
     * array here.
     */
    DlnaDmcDeviceFinderService.DeviceRecord[] mDeviceList = null;
    
    /**
     * Handler inside android main UI thread for handling the events like scan started, scan completed.
     */
    public Handler    myHandler = new Handler() {
                                  @Override
                                  public void handleMessage(Message msg) {
                                      // Client-facing work runs here: scan-state reports, find
                                      // results, selections, counts, refreshes, last-device
                                      // reports, list sends, stored-device finds and added-device
                                      // reports. Codes 103 and 780 arrive only by forwarding from
                                      // deviceHandler.
                                      switch (msg.what) {
                                      
                                          // scan completed
                                          case 103:
                                          {
                                              if (DEBUG)
                                                  if ( DEBUG ) Log.i(TAG,"SCAN COMPLETE >>>  RECEIVED BROADCAST");
                                              // Clearing both flags lets scanForDevices start
                                              // again and makes isScanInProgress(int) report
                                              // false; each callback then hears
                                              // PROCESS_DEVICE_SCAN_COMPLETE with the text "0".
                                              isScanInProgress = false;
                                              if (rescan) {
                                                  if (DEBUG)
                                                      if ( DEBUG ) Log.i(TAG,"scan complete setting rescan to false");
                                                  rescan = false;
                                              }
                                              if (DLNAApplication.getDlnaService() != null)
                                              {
                                                  
                                                  try
                                                  {
                                                      synchronized (DLNAApplication.getDlnaService()) {
                                                      int j = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                                                      while (j > 0)
                                                      {
                                                          j--;
                                                          DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j).updateProgress(DLNAApplication.PROCESS_DEVICE_SCAN_COMPLETE,
                                                                  "0");
                                                      }
                                                      DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                                                      }
                                                  }
                                                  catch (RemoteException e)
                                                  {
                                                      e.printStackTrace();
                                                  }
                                              }
                                          }

                                              break;
                                              
                                          // scan started
                                          case 780:
                                          	// From here until 103 arrives, scanForDevices returns
                                          	// without scanning.
                                          	isScanInProgress = true;
                                              if (DLNAApplication.getDlnaService() != null)
                                              {
                                                  
                                                  try
                                                  {
                                                      synchronized (DLNAApplication.getDlnaService()) {
                                                      int j = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                                                      while (j > 0)
                                                      {
                                                          j--;
                                                          DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j).updateProgress(DLNAApplication.PROCESS_DEVICE_SCAN_PROGRESS,
                                                                  "0");
                                                      }
                                                      DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                                                      }
                                                  }
                                                  catch (RemoteException e)
                                                  {
                                                      e.printStackTrace();
                                                  }
                                              }
                                              break;
                                        
                                        // result of a find request: arg1 101 = added, otherwise removed
                                        case DLNAApplication.DLNA_FIND_RESULT:
                                        {
                                            
                                            if (DEBUG)
                                                if ( DEBUG ) Log.i(TAG,"get find result");
                                            // Only UDNs that are on the screen are reported; arg1
                                            // 101 sends updateDeviceStatus with true and any other
                                            // arg1 sends false, with the friendly name taken from
                                            // the same index in mParentFriendList. Example: screen
                                            // [A, B] and a result for B with arg1 101 gives
                                            // updateDeviceStatus(type, B, name of B, true).
                                            String udn = String.valueOf(msg.obj);
                                            if (mParentUdnList.contains(udn))
                                            {
                                                if (DLNAApplication.getDlnaService() != null)
                                                {
                                                    synchronized (DLNAApplication.getDlnaService()) {
                                                    int i = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                                                    if (DEBUG)
                                                        if ( DEBUG ) Log.i(TAG,"I value on find result is " + i);
                                                    while (i > 0)
                                                    {
                                                        i--;
                                                        try
                                                        {
                                                            if (msg.arg1 == 101)
                                                            {
                                                                if (DEBUG)
                                                                    if ( DEBUG ) Log.i(TAG,"Added");
                                                                DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i)
                                                                        .updateDeviceStatus(mDeviceType, udn, mParentFriendList.get(mParentUdnList.indexOf(udn)), true);
                                                            }
                                                            else
                                                            {
                                                                if (DEBUG)
                                                                    if ( DEBUG ) Log.i(TAG,"removed");
                                                                DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i)
                                                                        .updateDeviceStatus(mDeviceType, udn, mParentFriendList.get(mParentUdnList.indexOf(udn)), false);
                                                            }
                                                        }
                                                        catch (Exception ex)
                                                        {
                                                        }
                                                    }
                                                    DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                                                    }
                                                }
                                            }
                                        }

                                            break;
                                            
                                        // device selected by the user
                                        case DLNAApplication.PROCESS_DEVICE_SELECTION:
                                        {
                                            if (DEBUG)
                                                if ( DEBUG ) Log.i(TAG,"Process device selection");
                                            int n = -1;
                                            if (DEBUG)
                                                if ( DEBUG ) Log.i(TAG,"msg.obj is " + msg.obj);
                                            if (msg.obj != null)
                                            {
                                                
                                                // Finds the screen index of the UDN in msg.obj by a
                                                // linear search: for screen [LOCAL, X, Y] and obj Y,
                                                // n becomes 2 and processChoice(false, 2, arg2)
                                                // runs, arg2 being the upload flag. A UDN not on the
                                                // screen leaves n at -1, and nothing is sent to the
                                                // callbacks.
                                                for (int i = 0; i < mParentUdnList.size(); i++)
                                                {
                                                    if (mParentUdnList.get(i).equals(msg.obj))
                                                    {
                                                        n = i;
                                                        if ( DEBUG ) Log.i(TAG,"Index is I " + i);
                                                        break;
                                                    }
                                                }
                                                if (DEBUG) if ( DEBUG ) Log.i(TAG,"Index value is I " + n);
                                                if (n != -1)
                                                    processChoice(false, n, msg.arg2);
                                                
                                            } else {
                                                if (DEBUG)
                                                    if ( DEBUG ) Log.i(TAG,"msg.arg1 " + msg.arg1);
                                                msg.arg2 = 0;
                                            }
                                            
                                        }
                                        break;
                                        
                                        case DLNAApplication.DEVICE_COUNT:
                                            getDeviceCount(mDeviceType);
                                            break;
                                            
                                        case DLNAApplication.DEVICE_LIST:
                                            // arg1 is the refresh action: 0 resends the current
                                            // screen lists, and any other value starts a rescan,
                                            // as refreshList shows.
                                            refreshList(msg.arg1);
                                            break;
                                            
                                        // tell the callbacks about the last enabled device
                                        case DLNAApplication.LAST_DEVICE_ENABLED:
                                            if (DEBUG) {
                                            	if ( DEBUG ) Log.i(TAG,"LAST ENABLED DEVICE");
                                            }
                                            if (DLNAApplication.getDlnaService() != null)
                                            {
                                                
                                                try
                                                {                                                    
                                                    // arg1 0 means connect. processUDN posts 0 after a
                                                    // fresh selection, while onStart
                                                    // (connectToCurrentRenderer) and processUDN (device
                                                    // already in the session) post 1, which reports the
                                                    // device without asking for a connection.
                                                    boolean connect_to_last_enabled = msg.arg1 == 0;
                                                    synchronized (DLNAApplication.getDlnaService()) {
                                                    int j = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                                                    // getLastEnabledDevice rebuilds mFriendName and
                                                    // mDevMac through getDeviceNames before returning,
                                                    // so pos indexes the fresh arrays; when it is -1,
                                                    // each callback gets setDevice(false, lastRenderer,
                                                    // null) instead.
                                                    int pos = getLastEnabledDevice();
                                                    if (DEBUG) {
                                                    	if ( DEBUG ) Log.i(TAG,"Last_device_enabled, position(j):" + pos);
                                                    }
                                                    while (j > 0) {
                                                        
                                                        j--;
                                                        if ( pos == -1)
                                                        	DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j).setDevice(false,
                                                                lastRenderer, null);
                                                        else
                                                        	DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j).setDevice(connect_to_last_enabled,
                                                                mFriendName[pos], mDevMac[pos]);
                                                    }
                                                    DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                                                    }
                                                }
                                                catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }
                                            }
                                            break;
                                        
                                        case SEND_DEVICE_LIST:
                    {
                                            
                        // Copies both screen lists into arrays; the loop runs over the friend list
                        // and relies on both lists having the same size, which holds while entries
                        // are added and removed in pairs. Nothing is sent unless the static mUDN
                        // is non-null.
                        String[] mDeviceUdn = new String[mParentUdnList.size()];
                        String[] mDeviceFriendNames = new String[mParentFriendList.size()];
                        for (int size = 0; size < mParentFriendList.size(); size++) {
                            mDeviceUdn[size] = mParentUdnList.get(size);
                            mDeviceFriendNames[size] = mParentFriendList.get(size);
                        }
                        // Send the updated device list
                        if (DLNAApplication.getDlnaService() != null) {
                            synchronized (DLNAApplication.getDlnaService()) {
                            int i = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                            while (i > 0) {
                            
                                i--;
                                try {
                                    if (mUDN != null) {                                        
                                        DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).updateDevicesList(mDeviceType, mDeviceUdn,
                                                mDeviceFriendNames);
                                    } else {
                                        if (DEBUG) {
                                        	if ( DEBUG ) Log.i(TAG,"UDN is null");
                                        }
                                    }
                                }
                                catch (RemoteException rx)
                                {
                                    rx.printStackTrace();
                                }
                            }
                            DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                            }
                        }
                    }

                                        break;
                                        
                                    // look up the devices stored in the db
                                    case DLNAApplication.DLNA_FIND_DEVICE:
                                         
                                            if (DEBUG)
                                                if ( DEBUG ) Log.i(TAG,"FIND DEVICES");
                                            // Makes sure a finder exists, then asks it to look for
                                            // each UDN loaded from the stored table. If dfService
                                            // is still null, each findDevices call posts
                                            // MSG_START_DF instead of sending a find.
                                            if (dfService == null)
                                            {
                                                if (DEBUG)
                                                    if ( DEBUG ) Log.i(TAG,"DF Service is null");
                                                dfService = DlnaDmcDeviceFinderService.getInstanceWithRetry(application);
                                            }
                                            for (int i = 0; mDbDevUdn != null && i < mDbDevUdn.length; i++)
                                            {
                                                findDevices(mDeviceType, mDbDevUdn[i]);
                                                
                                            }
                                        
                                        break;
                                        
                                    case UPDATE_ADD_DEVICE:
                                            // newly added device here
                                        String frndName,udn ;
                                        // The udn taken from msg.obj is overwritten by each record
                                        // in the loop, so the message works on the whole
                                        // mDeviceList. Example: mDeviceList [A, B] with screen [A]
                                        // appends B and its name, then each callback gets
                                        // updateDeviceStatus true for A and for B, since both UDNs
                                        // are now on the screen.
                                        udn = String.valueOf(msg.obj);
                                        for (int i = 0; i < mDeviceList.length; i++) {
                                            frndName = mDeviceList[i].friendName;
                                            udn = mDeviceList[i].mUDN;
                                            if (DEBUG) {
                                                if ( DEBUG ) Log.i(TAG,"Frindd Name is " + frndName);
                                                if ( DEBUG ) Log.i(TAG,"UDN is " + udn);
                                            }
                                            if (DLNAApplication.getDlnaService() != null) {
                                                
                                                if (mParentFriendList != null) {
                                                    // The friend name is appended only when the UDN is
                                                    // absent, just before the UDN itself is appended
                                                    // below, so the two screen lists grow together.
                                                    if (!mParentUdnList.contains(udn)) {
                                                        mParentFriendList.add(frndName);
                                                        
                                                    }
                                                }
                                                
                                                if (mParentUdnList != null)
                                                {
                                                    if (!mParentUdnList.contains(mDeviceList[i].mUDN))
                                                    {
                                                        mParentUdnList.add(mDeviceList[i].mUDN);
                                                        
                                                    }
                                                }
                                                
                                                if (mParentUdnList.contains(udn))
                                                {
                                                    if (DLNAApplication.getDlnaService() != null) {
                                                        synchronized (DLNAApplication.getDlnaService()) {
                                                        int n = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                                                        while (n > 0) {
                                                            n--;
                                                            try {
                                                                DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(n)
                                                                        .updateDeviceStatus(mDeviceType, udn, frndName, true);
                                                            }
                                                            catch (Exception ex) {
                                                                // A failing callback ends the pass for the current
                                                                // record only; the for loop goes on to the next
                                                                // record.
                                                                break;
                                                            }
                                                        }
                                                        DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                                                        }
                                                    } else {
                                                        // This break, like the one in the service-null
                                                        // branch below, leaves the for loop over
                                                        // mDeviceList, so the remaining records are not
                                                        // reported.
                                                        break;
                                                    }
                                                    
                                                } else {
                                                    synchronized (DLNAApplication.getDlnaService()) {
                                                    int n = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                                                    while (n > 0) {
                                                        n--;
                                                        try {
                                                            DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(n)
                                                                    .addDevice(mDeviceType, udn, frndName);
                                                        }
                                                        catch (Exception ex) {
                                                            break;
                                                        }
                                                    }
                                                    DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                                                    }
                                                }
                                            } else {
                                                if ( DEBUG ) Log.i(TAG,"Null base Shutdown");
                                                break;
                                            }
                                        }
                                        break;
                                        
                                    default:
                                        break;
                                }
                                
                            }
                            
                        };
    
        @Override
        public void onCreate() {
            super.onCreate();
            if (DEBUG)
                if ( DEBUG ) Log.i(TAG,"onCreate");
            // Initialize the DeviceListService object
            DLNAApplication.setDeviceListService(this);
            
            try {
                // A missing or unreadable properties asset is only logged; creation continues.
                DlnaProperties.loadProperties(application.getAssets());
            }
            catch (IOException e)
            {
                if (DEBUG)
                    if ( DEBUG ) Log.i(TAG,"Load Properties exception:" + e.getMessage());
            }
           
            if (DEBUG)
                if ( DEBUG ) Log.i(TAG,"Start 1");
            
            // The auto-start service is started only when isAutoStartServiceStarted reports false.
            if ( !DlnaAutoStartService.isAutoStartServiceStarted())
            {
                if (DEBUG)
                    if ( DEBUG ) Log.i(TAG,"Start Service .. ");
                        
                DlnaAutoStartService.startAutoStartService(getApplication()); 
            }
            if (DEBUG)
                if ( DEBUG ) Log.i(TAG,"Set Playlists");
                
            // The screen lists are created here and only cleared in onStart, so code holding these
            // public list references keeps seeing the current contents.
            mParentFriendList = new ArrayList<String>();
            mParentUdnList = new ArrayList<String>();
            
            IntentFilter commandFilter = new IntentFilter();
            
            commandFilter.addAction("com.motorola.dlna.service.sessionstop");
            // Paired with the unregisterReceiver call in onDestroy.
            registerReceiver(mIntentReceiver, commandFilter);
            
        }
    
        @Override
        public IBinder onBind(Intent arg0) {
            if (DEBUG)  {
                if ( DEBUG ) Log.i(TAG,"onBind, deviceType:" + mDeviceType);
            }
            // No binder is returned; this object is handed to DLNAApplication in onCreate, and
            // results reach clients through the DLNA service callbacks.
            return null;
        }
    
        @Override
        public boolean onUnbind(Intent intent) {
            if (DEBUG)  {
                if ( DEBUG ) Log.i(TAG,"onUnBind, deviceType:" + mDeviceType);
            }
            // Returning true asks the system to call onRebind when a client binds again.
            return true;
        }
    
        /**
         * Reads the start options, resets the lists and starts loading the stored
         * and the runtime devices.
         */
        @Override
        public void onStart(Intent intent, int startId) {
            boolean isAddLocal = false;
            if (intent != null) {
                // A fresh map is made on every start with an intent, also in the
                // connectToCurrentRenderer branch, which keeps the screen lists but leaves
                // deviceList empty until something refills it. A null intent changes nothing.
                deviceList = new HashMap<String, MDevRecord>();
                rescan = intent.getBooleanExtra("Rescan", false);
                mDeviceType = intent.getIntExtra("DeviceType", 3);
                isAddLocal = intent.getBooleanExtra("addLocal", false);

                // This branch only reports the current device: LAST_DEVICE_ENABLED with arg1 1
                // makes each callback get the session device without a connect request, and no
                // load or scan starts.
                if (intent.getBooleanExtra("connectToCurrentRenderer", false) && getMyHandler() != null) {
                    Message msg = getMyHandler().obtainMessage();
                    msg.what = DLNAApplication.LAST_DEVICE_ENABLED;
                    msg.arg1 = 1;
                    msg.sendToTarget();
                } else {
                    if (mParentFriendList != null) {
                        mParentFriendList.clear();
                    }
                    if (mParentUdnList != null) {
                        mParentUdnList.clear();
                    }
                    
                    // The phone's own entry goes first, at screen index 0 with position 0, enabled
                    // and not wake-capable, so stored and found devices follow it.
                    if (isAddLocal) {
                    	if (deviceList != null)
                            deviceList.put(LOCAL_CONTENT_INDICATER, new MDevRecord(
                                    LOCAL_CONTENT_INDICATER, getString(R.string.my_phone), "", false, false,
                                    mDeviceType, 0, false, false, false, true));
                        
                        if (mParentFriendList != null)
                            mParentFriendList.add(getString(R.string.my_phone));
                        if (mParentUdnList != null)
                            mParentUdnList.add(LOCAL_CONTENT_INDICATER);
                    }
                    
                    SharedPreferences sp = this.getSharedPreferences("com.motorola.Dlna.service.DlnaBgDmcDeviceListService", Context.MODE_PRIVATE);
                    // A new pairing object is built on each full start for the current device
                    // type, over preferences named after this class.
                    pairing = new SsidBgUdnPairing(sp, mDeviceType);
                    if (DEBUG) if ( DEBUG ) Log.i(TAG,"onStart, deviceType:" + mDeviceType);
                    // Nothing below runs without the DLNA service, since every result of the load
                    // is delivered through its callbacks.
                    if (DLNAApplication.getDlnaService() != null) {
                        if (dfService != null) {
                            if (DEBUG)
                                if ( DEBUG ) Log.i(TAG,"Registered registration record");
                            Message message;
                            message = deviceHandler.obtainMessage(777);
                            if (regrec != null)
                                DlnaDmcDeviceFinderService.deregisterDFUpdate(regrec);
                            // Registers before the loads below: the finder is handed a 777 message
                            // from deviceHandler, which case 777 handles as an add, remove or
                            // full-list update.
                            regrec = dfService.registerDFUpdate(mDeviceType, 3, message);
                            
                        }
                        
                        if (isDbFetchComplete) {
                            isDbFetchComplete = false;
                        }
                        
                        intent.getBooleanExtra("isPlayOnRequest", false);
                        if (dfService == null) {
                            dfService = DlnaDmcDeviceFinderService.getInstance(application);
                        }
                        
                        // Fetch DB device and add it
                        queryAndFind();
                        
                        // Add device in run time
                        updateDeviceList();
                        // onStart and myHandler share the main thread, so the stored-device load
                        // that queryAndFind posts runs only after this method returns. The
                        // finder's devices from updateDeviceList are therefore on the screen
                        // first, and stored rows whose UDN or name is already listed are not
                        // appended again.
                        scanForDevices(mDeviceType, false);
                    }
                }
                
            }
        }
    
        /**
         * This fetches DB device and add it to the list
         */
        private void queryAndFind()
        {
            // fetchPermDevList changes the screen lists and deviceList, which the finder's
            // messages change on this thread, so it is posted to run on this thread too. It posts
            // 124 to myHandler.
            myHandler.post(new Runnable()
            {
                
                @Override
                public void run()
                {
                    fetchPermDevList();
                }
            });
            
        }
        
        /**
         * Method called to start scanning for devices.
         * 
         * @param deviceType type of the device(renderer or server)
         * @param isRescanRequest flag to indicate whether rescan request or not
         */
        public void scanForDevices(int deviceType, boolean isRescanRequest) {
            dfService = DlnaDmcDeviceFinderService.getInstance(application);
            // Only one scan is started at a time. With no finder, MSG_RETRY_CREATE_DF is
            // scheduled, and its success path calls onCreateImp, which comes back here; with a
            // finder, the 777 registration is renewed before scanDevices starts the scan for the
            // given type.
            if (!isScanInProgress)
            {
                dfService = DlnaDmcDeviceFinderService.getInstance(application);
                if ( dfService == null )
                {
                    if (DEBUG)  if ( DEBUG ) Log.i(TAG," DMC DF service is null");
                    Message message = deviceHandler.obtainMessage(MSG_RETRY_CREATE_DF);
                    deviceHandler.sendMessageDelayed(message, 3 * 1000);
                }
                else
                {
                    Message message;
                    message = deviceHandler.obtainMessage(777);
                    if (regrec != null)
                        DlnaDmcDeviceFinderService.deregisterDFUpdate(regrec);
                    // The previous registration is dropped first, so a repeated scan request never
                    // leaves two registrations delivering the same updates.
                    regrec = dfService.registerDFUpdate(deviceType, 3, message);
                    dfService.scanDevices(deviceType);
                }
            }
        }
    
        /**
         * method to get the number of device based on the device type.
         * 
         * @param typeOfDevice - int Type of Device. Supported values are
         *            3 (renderer) and 2 (server).
         * @return int Number of Device
         */
        public int getDeviceCount(int typeOfDevice) {
            
            // Counts the finder's list for the type: type 3 with a renderer list of 4 gives 4,
            // type 2 uses the server list, and any other type or a missing list gives 0. The count
            // is forced to 0 while mFriendName is null, that is before getDeviceNames has stored a
            // list, after it found none, or after finish.
            int device_count = 0;
            if (DEBUG)
                if ( DEBUG ) Log.i(TAG,"typeOfDevice is " + typeOfDevice);
            if ((typeOfDevice == 3) && (dfService != null) && (dfService.getMRList() != null)) {
                device_count = dfService.getMRList().length;
                if (DEBUG)
                    if ( DEBUG ) Log.i(TAG,"Device count DMR is " + device_count);
            } else if ((typeOfDevice == 2) && (dfService != null) && (dfService.getMSList() != null)) {
                device_count = dfService.getMSList().length;
                if (DEBUG)
                    if ( DEBUG ) Log.i(TAG,"Device count DMS is " + device_count);
            }
            
            if (DEBUG)
                if ( DEBUG ) Log.i(TAG,"Device count FINAL is " + device_count);
            
            if (mFriendName == null)
                device_count = 0;
            return device_count;
        }
    
        /**
         * Drops pending messages, finishes the session and unregisters the receiver.
         */
        @Override
        public void onDestroy() {
            if (DEBUG)
                if ( DEBUG ) Log.i(TAG,"onDestroy");
            // Handlers are emptied and set to null first, so queued messages cannot run against
            // the state that finish clears; afterwards getMyHandler returns null and callers that
            // check it skip their posts.
            if (myHandler != null) {
                myHandler.removeCallbacksAndMessages(null);
                myHandler = null;
            }
            if (deviceHandler != null) {
                deviceHandler.removeCallbacksAndMessages(null);
                deviceHandler = null;
            }
            finish();
            try
            {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is ignored so destruction completes.
                unregisterReceiver(mIntentReceiver);
            }
            
            catch (IllegalArgumentException e)
            {
            }
            super.onDestroy();
            
        }
    
        /**
         * Scans first, then rebuilds the static arrays and the screen lists; getDeviceNames reads
         * whatever lists the finder holds at that moment.
         */
        private void onCreateImp() {
            /** At runtime scan for devices */
            if (DEBUG)
                if ( DEBUG ) Log.i(TAG,"onCreateIMP");
            scanForDevices(mDeviceType, false);
            if (DEBUG)
                if ( DEBUG ) Log.i(TAG,"OnCreateImp() use last renderer/server enabled");            
            getDeviceNames();            
        }
    
        /**
         * addDevice method is used to add a new found device to the list
         * 
         * @param udn - UDN of the device to be added for UI updation.
         */
        private void addDevice(String udn) {
            if (DEBUG)
                if ( DEBUG ) Log.i(TAG,"Device Type is " + mDeviceType);
            if (dfService != null) {
                if (dfService != null) {
                    if (DEBUG)
                        if ( DEBUG ) Log.i(TAG,"dfService is not null");
                }
                // Walks the whole renderer list, not only udn: each record whose UDN is not on the
                // screen enters deviceList with position deviceList.size() + 1, so with 3 records
                // in the map the next gets 4. The screen lists change later, when myHandler
                // handles UPDATE_ADD_DEVICE, which is posted only when the finder returned a list.
                mDeviceList = dfService.getMRList();
                if (mDeviceList == null) {
                    if (DEBUG)
                        if ( DEBUG ) Log.i(TAG,"MDevice list is null");
                } else {
                    if (mDeviceList != null) {
                        
                        for (int size = 0; size < mDeviceList.length; size++)
                        {
                            if ( mParentUdnList==null || 
                                 ((mParentUdnList!=null) && (!mParentUdnList.contains(mDeviceList[size].mUDN))))
                            {
                                addToDeviceList(mDeviceList[size].mUDN,
                                    mDeviceList[size].friendName,
                                    mDeviceList[size].mMac,
                                    mDeviceList[size].isWakeSupported,
                                    mDeviceList[size].isSleepState,
                                    mDeviceList[size].deviceType,
                                    deviceList.size() + 1,
                                    mDeviceList[size].isWakeupsent,
                                    mDeviceList[size].isAfterWakeup,
                                    true);

                                if (DEBUG)
                                    if ( DEBUG ) Log.i(TAG,"device adding: " + mDeviceList[size].friendName);
                          }
                        }
                    }
                    
                    // getMyHandler is null after onDestroy, in which case the screen lists are not
                    // updated.
                    if (getMyHandler() != null) {
                        Message msg = getMyHandler().obtainMessage();
                        msg.what = UPDATE_ADD_DEVICE;
                        msg.obj = udn;
                        msg.sendToTarget();
                        
                    }
                    if (DEBUG)
                        if ( DEBUG ) Log.i(TAG,"Size of list is " + mDeviceList.length);
                    
                }
            }
        }
        /**
         * To remove device from the UI
         * @param udn Device udn to be remved
         */
        private void removeDevice(String udn) {
            if (DEBUG)
                if ( DEBUG ) Log.i(TAG,"Remove devices");
            if (DEBUG)
                if ( DEBUG ) Log.i(TAG,"Device Type is " + mDeviceType);
            // The stored row for this UDN on the current BSSID is deleted first, whatever the
            // finder reports.
            ArrayList<String>tempUdnList=new ArrayList<String>();
    		tempUdnList.add(udn);
            updateDB(tempUdnList);            		
            if (dfService != null) {
                mDeviceList = dfService.getMRList();
                
                if (DEBUG)
                    if ( DEBUG ) Log.i(TAG,"Device Type is " + mDeviceType);
                // Callbacks are reached only with a finder, the DLNA service and a non-null
                // renderer list; otherwise the method ends after the stored-row delete.
                if (DLNAApplication.getDlnaService() != null && dfService.getMRList() != null) {
                    int length = dfService.getMRList().length;
                    if (mDeviceList == null) {
                        if (DEBUG) if ( DEBUG ) Log.i(TAG,"MDevice list is null");
                    }
                    // When the finder's list is empty, the device is only reported as not
                    // available (status false) to each callback, using the name at its screen
                    // index, and the screen lists are left as they are.
                    if (mDeviceList == null || mDeviceList.length == 0)
                    {
                        if (DEBUG)
                            if ( DEBUG ) Log.i(TAG,"Lwength is O");
                        for (int size = 0; size < mParentUdnList.size(); size++)
                        {
                            if (mParentUdnList.get(size).equals(udn))
                            {
                                String frndName = mParentFriendList.get(size);
                                if (DEBUG)
                                    if ( DEBUG ) Log.i(TAG,"Friend name removed is " + frndName);
                                synchronized (DLNAApplication.getDlnaService()) {
                                int i = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                                while (i > 0)
                                {
                                    i--;
                                    try
                                    {
                                        DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).updateDeviceStatus(mDeviceType,
                                                udn, frndName, false);
                                    }
                                    catch (Exception ex)
                                    {
                                        break;
                                    }
                                }
                                DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                                }
                                break;
                                
                            }
                        }
                    }                
                    // If the UDN is still in the finder's list, callbacks get a status-false
                    // update when the device is on the screen or a removeDevice call when it is
                    // not, and the UDN and friendly name are then removed from the screen lists by
                    // value; removing a name by value drops its first occurrence.
                    for (int j = 0; mDeviceList != null && j < mDeviceList.length; j++) {
                        if (udn.equals(mDeviceList[j].mUDN)) {
                            
                            String frndName = mDeviceList[j].friendName;
                            synchronized (DLNAApplication.getDlnaService()) {
                            int i = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                            if (DEBUG)  {
                                if ( DEBUG ) Log.i(TAG,"Frindd Name is " + frndName);
                            }
                            if (mParentUdnList.contains(udn)) {
                                while (i > 0) {
                                    i--;
                                    try {
                                        DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).updateDeviceStatus(
                                                mDeviceType, udn, frndName, false);
                                    }
                                    catch (Exception ex) {
                                        break;
                                    }
                                }
                            } else {
                                while (i > 0) {
                                    i--;
                                    try {
                                        DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).removeDevice(mDeviceType,
                                                udn, frndName);
                                    }
                                    catch (Exception ex)
                                    {
                                        break;
                                    }
                                }
                            }
                            
                            if (mParentUdnList != null) {
                                if (mParentUdnList.contains(udn))
                                    mParentUdnList.remove(udn);
                            }
                            
                            if (mParentFriendList != null) {
                                if (mParentFriendList.contains(frndName))
                                    mParentFriendList.remove(frndName);
                            }
                            DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                            }
                            break;
                        }
                    }                
                }
            }
        }
    
        /**
         * To find the wifi connection is live or not
         * @param info current state of the detail
         * @return is a live connection or not. yes live otherwise not. 
         */
        private boolean isLiveConnection(NetworkInfo.DetailedState info) {
    
            // Only DISCONNECTED, FAILED, IDLE and SCANNING count as not live; every other state,
            // including CONNECTING and CONNECTED, counts as live, so refreshList goes ahead while
            // a connection is still being set up.
            if (DEBUG)
                if ( DEBUG ) Log.i(TAG,"isLiveConnection");
            if (info == NetworkInfo.DetailedState.DISCONNECTED) {
                return false;
            } else if (info == NetworkInfo.DetailedState.FAILED) {
                return false;
            } else if (info == NetworkInfo.DetailedState.IDLE) {
                return false;
            } else if (info == NetworkInfo.DetailedState.SCANNING) {
                return false;
            } else
                return true;
        }
    
        /**
         * Get the name of the devices satisfying the given criteria.
         * 
         * @return String[]
         */
        private String[] getDeviceNames() {
            
            int i = 0;
            int start = 0;
            if (DEBUG)  if ( DEBUG ) Log.i(TAG,"getDeviceNames");
            DlnaBgSessionManager.getInstance();
            if (DEBUG)
                if ( DEBUG ) Log.i(TAG,"Device Type is " + mDeviceType);
            if (dfService != null)
                if (DEBUG)
                    if ( DEBUG ) Log.i(TAG,"dfService no null");
            // Type 3 takes the renderer list and type 2 the server list; for any other type, or
            // with no finder, mDeviceList keeps the array an earlier call stored. The static
            // arrays are then sized to that list, each record is copied into them, new UDNs and
            // names join the screen lists in pairs, and each deviceList record is rebuilt with its
            // array index as position.
            if ((mDeviceType == 3) && (dfService != null)) {
                if (DEBUG)
                    if ( DEBUG ) Log.i(TAG,"Peprare list here ");
                mDeviceList = dfService.getMRList();
            } else if ((mDeviceType == 2) && (dfService != null)) {
                mDeviceList = dfService.getMSList();
            }
            if (mDeviceList == null) {
                if (DEBUG)
                    if ( DEBUG ) Log.i(TAG,"Device list is null");
            }
            
            if (mDeviceList != null) {
                int len = mDeviceList.length; 
                mUDN = new String[len];
                mFriendName = new String[len];
                mDevMac = new String[len];
                if (DEBUG) if ( DEBUG ) Log.i(TAG,"i " + len + i);
                // start is 0, so the else branch below runs for every index and j - start equals
                // j.
                for (int j = start; j < len; j++) {
                    
                    if (start == 1)  {
                        if (j >= mDeviceList.length) {
                            return mFriendName;
                        }
                        
                        mUDN[j] = mDeviceList[j].mUDN;
                        mFriendName[j] = mDeviceList[j].friendName;
                        if (mParentFriendList != null) {
                            if (!mParentUdnList.contains(mDeviceList[j].mUDN)) {
                                mParentFriendList.add(mDeviceList[j].friendName);
                            }
                        }
                        
                        mDevMac[j] = mDeviceList[j].mMac;
                        
                        if (mParentUdnList != null) {
                            if (!mParentUdnList.contains(mDeviceList[j].mUDN)) {
                                mParentUdnList.add(mDeviceList[j].mUDN);
                            }
                        }
                        
                        if (DEBUG) if ( DEBUG ) Log.i(TAG,"start 0 frndname " + j + mFriendName[j]);
                        if (DEBUG) if ( DEBUG ) Log.i(TAG,"start 0 udn " + j + mUDN[j]);
                        if ((deviceList != null) && (deviceList.containsKey(mDeviceList[j].mUDN))) {
                            if (DEBUG)  if ( DEBUG ) Log.i(TAG,"Add here ");
                            MDevRecord temp = deviceList.get(mDeviceList[j].mUDN);
                            deviceList.put(mDeviceList[j].mUDN, new MDevRecord(mDeviceList[j].mUDN, 
                                                                               mDeviceList[j].friendName, 
                                                                               mDeviceList[j].mMac, 
                                                                               mDeviceList[j].isWakeSupported,
                                                                               mDeviceList[j].isSleepState,
                                                                               mDeviceList[j].deviceType,
                                                                               j,
                                                                               temp.isWakeupsent,
                                                                               temp.isAfterWakeup,
                                                                               false,
                                                                               mDeviceList[j].isEnabled));
                            if (DEBUG)
                                if ( DEBUG ) Log.i(TAG,"Do not rewrite entry for iswakeup and aftwakeup " + deviceList.size() + " " + mDeviceList[j].mUDN);
                        } else if (deviceList != null) {
                            deviceList.put(mDeviceList[j].mUDN,
                                           new MDevRecord(mDeviceList[j].mUDN,
                                                          mDeviceList[j].friendName,
                                                          mDeviceList[j].mMac,
                                                          mDeviceList[j].isWakeSupported,
                                                          mDeviceList[j].isSleepState,
                                                          mDeviceList[j].deviceType,
                                                          j,
                                                          false,
                                                          false,
                                                          false,
                                                          mDeviceList[j].isEnabled));
                            
                            if (DEBUG)  if ( DEBUG ) Log.i(TAG,"Add an entry " + deviceList.size() + " " + mDeviceList[j].mUDN);                            
                        }
               } else {
                        if (j >= mDeviceList.length) {
                            return mFriendName;
                        }
                        mUDN[j] = mDeviceList[j - start].mUDN;
                        mFriendName[j] = mDeviceList[j - start].friendName;
                        mDevMac[j] = mDeviceList[j - start].mMac;
                        
                        if (mParentFriendList != null) {
                            if (!mParentUdnList.contains(mDeviceList[j - start].mUDN)) {
                                mParentFriendList.add(mDeviceList[j].friendName);
                            }
                        }
                        
                        if (mParentUdnList != null) {
                            if (!mParentUdnList.contains(mDeviceList[j - start].mUDN)) {
                                mParentUdnList.add(mDeviceList[j].mUDN);
                            }
                        }
                        if (DEBUG)
                            if ( DEBUG ) Log.i(TAG,"start is not 0 frndname " + j + mFriendName[j]);
                        // An existing record keeps its isWakeupsent and isAfterWakeup flags, so a
                        // wakeup in progress survives a rebuild; the finder's sleep and
                        // wake-support values and the new position replace the rest. Example:
                        // record A at index 1 with isWakeupsent true comes back with position 1,
                        // isWakeupsent still true and isDbDevice false.
                        if ((deviceList != null) && (deviceList.containsKey(mDeviceList[j - start].mUDN))) {
                            MDevRecord temp = deviceList.get(mDeviceList[j - start].mUDN);
                            deviceList.put(mDeviceList[j - start].mUDN, new MDevRecord(mDeviceList[j - start].mUDN, 
                                                                                       mDeviceList[j - start].friendName, 
                                                                                       mDeviceList[j - start].mMac, 
                                                                                       mDeviceList[j - start].isWakeSupported,
                                                                                       mDeviceList[j - start].isSleepState,
                                                                                       mDeviceList[j - start].deviceType,
                                                                                       j,
                                                                                       temp.isWakeupsent,
                                                                                       temp.isAfterWakeup,
                                                                                       false,
                                                                                       mDeviceList[j - start].isEnabled));
                            if (DEBUG)
                                if ( DEBUG ) Log.i(TAG,"Do not rewrite entry for iswakeup and aftwakeup " + deviceList.size() + " " + mDeviceList[j - start].mUDN);
                        } else if (deviceList != null) {
                            deviceList.put(mDeviceList[j - start].mUDN,
                                           new MDevRecord(mDeviceList[j - start].mUDN,
                                                          mDeviceList[j - start].friendName,
                                                          mDeviceList[j - start].mMac,
                                                          mDeviceList[j - start].isWakeSupported,
                                                          mDeviceList[j - start].isSleepState,
                                                          mDeviceList[j - start].deviceType,
                                                          j,
                                                          false,
                                                          false,
                                                          false,
                                                          mDeviceList[j - start].isEnabled));
                            
                            if (DEBUG)
                                if ( DEBUG ) Log.i(TAG,"add and entry " + deviceList.size() + " " + mDeviceList[j - start].mUDN);
                        }
                     }                
                }
            
                if (DEBUG)  if ( DEBUG ) Log.i(TAG,"friendName is " + mFriendName[0] + " friendName size = " + mFriendName.length);
            } else {
                if (DEBUG)
                    if ( DEBUG ) Log.i(TAG,"friendName is null as Device List is null");
                // With no finder list the static arrays are set to null, which makes
                // getDeviceCount return 0 and stops the list sends that check mUDN.
                mFriendName = null;
                mUDN = null;
                mDevMac = null;
            }
            return mFriendName;
        }
    
        /**
         * Finish the current session by clearing the variable and setting them
         * back to default. Clearing the current session is essential for
         * creating new session.
         */
        protected void finish() {
            if (DEBUG)
                if ( DEBUG ) Log.i(TAG,"finish");
            // Deregisters finder updates, empties and drops deviceList, nulls the static arrays
            // and removes this instance from DLNAApplication. With deviceList null,
            // addToDeviceList does nothing until the next onStart with an intent makes a new map.
            if (regrec != null) {
                DlnaDmcDeviceFinderService.deregisterDFUpdate(regrec);
                regrec = null;
            }
            if (deviceList != null)
                deviceList.clear();
            deviceList = null;
            mUDN = null;
            mDevMac = null;
            mFriendName = null;
            DLNAApplication.setDeviceListService(null);
        }
    
        /**
         * Process the udn selected by the user.
         * 
         * @param aUDN - UDN
         * @param aFriendName - Friend Name
         * @param upload 1 for upload
         * @param position Position of the device in the selected list
         */
        public void processUDN(boolean lastEnabledAutoConnect, String aUDN, String aFriendName, int upload, int position) {
            if (DEBUG)  {
                if ( DEBUG ) Log.i(TAG,"processUDN, upload:" + upload);
            }
            // The outcome is delivered only through messages and callbacks: an unknown UDN sends
            // invoke_player_fail with code 100 to each callback, a sleeping device gets a wakeup
            // and the method returns, and otherwise the choice is written to the session and
            // LAST_DEVICE_ENABLED is posted.
            DlnaBgSessionManager sm = DlnaBgSessionManager.getInstance();
            MDevRecord dev_rec = null;
            if (deviceList != null)
            {
                if (DEBUG)
                    if ( DEBUG ) Log.i(TAG,"Device list is null");
                dev_rec = deviceList.get(aUDN);
            }
            
            if (dev_rec == null) {
                if (DEBUG)
                    if ( DEBUG ) Log.i(TAG,"dev_rec null ");
                if (DLNAApplication.getDlnaService() != null) {
                    synchronized (DLNAApplication.getDlnaService()) {
                    int j = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                    while (j > 0) {
                        j--;
                        try {
                            DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j).reportError(100,
                                    getString(R.string.invoke_player_fail));
                            
                        }
                        catch (Exception ex) {
                        }
                    }
                    DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                    }
                }
            } else {
                if (DEBUG)  if ( DEBUG ) Log.i(TAG,"dev_rec sleep state" + dev_rec.isSleepState);
                if (DEBUG)  if ( DEBUG ) Log.i(TAG,"dev_rec is after wake state" + dev_rec.isAfterWakeup);
                if (DEBUG)  if ( DEBUG ) Log.i(TAG,"dev_rec is wake sent " + dev_rec.isWakeupsent);
                if (DEBUG)  if ( DEBUG ) Log.i(TAG,"dev_rec wake state" + dev_rec.isWakeSupported);

                // if local device no need to check sleep state
                if (!aUDN.equalsIgnoreCase(LOCAL_CONTENT_INDICATER)) {
                    // A device that was woken, or whose wakeup was already sent, is not checked
                    // for sleep again; both flags are cleared and the selection goes on. Trace: a
                    // sleeping TV is chosen with both flags false, so a wakeup is sent and
                    // isWakeupsent set; on result code 0 deviceHandler sets isAfterWakeup, clears
                    // isWakeupsent and calls processChoice, which arrives here and completes the
                    // selection.
                    if ( dev_rec.isAfterWakeup || dev_rec.isWakeupsent) {
                        dev_rec.isAfterWakeup = false;
		        dev_rec.isWakeupsent = false;
        		deviceList.put(aUDN, dev_rec);	
                    } else if (dev_rec.isSleepState) {
                        if (DEBUG)
                            if ( DEBUG ) Log.i(TAG,"device in sleep state , try to wake up");
                        if (dfService != null) {
                            // The wakeup result comes back to deviceHandler as message 105; until
                            // then the selection stays incomplete and no session data is written.
                            dfService.wakeup(aUDN, dev_rec.mMac, 0);
                        }
                        dev_rec.isWakeupsent = true;
                        deviceList.put(aUDN, dev_rec);
                        return;
                    }	
                } else {
                    dev_rec.isAfterWakeup = false;
		    dev_rec.isWakeupsent = false;
        	    deviceList.put(aUDN, dev_rec);	
                }
                if (sm != null) {
                    // Upload selection: the UDN and name go to the upload-server session keys, and
                    // UPLOAD_DEVICE_ENABLED carries the position in arg2; the pairing and
                    // LAST_DEVICE_ENABLED steps below are skipped.
                    if (upload == 1)
                    {
                        if (DEBUG) if ( DEBUG ) Log.i(TAG,"else" + upload);
                        sm.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_UPLOAD_SERVER_UDN, aUDN);
                        sm.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_UPLOAD_SERVER_NAME, aFriendName);
                        if (getMyHandler() != null) {
                            Message msg = getMyHandler().obtainMessage();
                            msg.what = DLNAApplication.UPLOAD_DEVICE_ENABLED;
                            msg.arg1 = 0;
                            msg.arg2 = position;
                            msg.sendToTarget();
                        }
                        return;
                    }
                    String temp1 = null;
                    String temp2 = null;
                    
                    if (sm != null) {
                        if (mDeviceType == 3) {
                            temp1 = (String) sm.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_NAME);
                            temp2 = (String) sm.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_UDN);
                        } else if (mDeviceType == 2) {
                            temp1 = (String) sm.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_SEVER_NAME);
                            temp2 = (String) sm.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_SEVER_UDN);
                        }
                    }
                    
                    // With auto-connect to the last device, choosing the device the session
                    // already holds (same name and same UDN) only posts LAST_DEVICE_ENABLED with
                    // arg1 1 and returns, leaving the session and the pairing untouched.
                    if (lastEnabledAutoConnect) {
                        
                        if ((temp1 != null) && (temp1.equals(aFriendName)) && (temp2 != null) && (temp2.equals(aUDN))    ) {
                            if (getMyHandler() != null) {
                                Message msg = getMyHandler().obtainMessage();
                                msg.what = DLNAApplication.LAST_DEVICE_ENABLED;
                                msg.arg1 = 1;
                                msg.sendToTarget();
                            }
                            
                            return;
                        }
                        
                    }
                    
                    // Any type other than 3 or 2 writes no session keys but still reaches the
                    // pairing and LAST_DEVICE_ENABLED steps.
                    if (mDeviceType == 3) {
                        sm.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_UDN, aUDN);
                        sm.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_NAME, aFriendName);
                    } else if (mDeviceType == 2) {
                        sm.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_SEVER_UDN, aUDN);
                        sm.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_SEVER_NAME, aFriendName);
                    }
                    if (DEBUG) if ( DEBUG ) Log.i(TAG,"Mif" + upload);                    
                }
                // The upload check matters only when the session manager is null, because with one
                // present an upload selection has already returned above.
                if (upload != 1 && pairing != null) {
                    pairing.saveUDN(this, aUDN);
                }
                
                // arg1 0 asks each callback to connect: setDevice(true, ...) with the name and MAC
                // at the position getLastEnabledDevice finds, or setDevice(false, lastRenderer,
                // null) when it finds none.
                if (getMyHandler() != null) {
                    Message msg = getMyHandler().obtainMessage();
                    msg.what = DLNAApplication.LAST_DEVICE_ENABLED;
                    msg.arg1 = 0;
                    msg.sendToTarget();
                }
            }
        }
    
        /**
         * This method used to Process the user selection.
         * 
         * @param position int
         * @param upload 1 if upload to be done.
         */
        public void processChoice(boolean lastEnabledAutoConnect, int position, int upload) {
            if (DEBUG)  {
                if ( DEBUG ) Log.i(TAG,"processChoice, upload:" + upload);
            }
            if (DEBUG) if ( DEBUG ) Log.i(TAG,"Position is " + position);
            String devName;
            // position must be 0 or more; one at or past the end of the friend list sends
            // invoke_player_fail to each callback, so with 3 entries position 3 fails. Otherwise
            // the UDN at the same index becomes mCurrentUDN and processUDN continues.
            if (mParentFriendList.size() <= position) {
                if (DLNAApplication.getDlnaService() != null) {
                    synchronized (DLNAApplication.getDlnaService()) {
                    int j = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                    while (j > 0) {
                        j--;
                        try {
                            DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j).reportError(100,
                                    this.getString(R.string.invoke_player_fail));
                        }
                        
                        catch (Exception ex) {
                        }
                    }
                    DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                    }
                }
            } else {
                devName = mParentFriendList.get(position);
                mCurrentUDN = mParentUdnList.get(position);
                if (DEBUG) {
                    if ( DEBUG ) Log.i(TAG,"DevName is " + devName);
                }
                if (DEBUG) {
                    if ( DEBUG ) Log.i(TAG,"Current UDN is " + mCurrentUDN);
                }
                processUDN(lastEnabledAutoConnect, mCurrentUDN, devName, upload, position); 
            }
        }
    
        /**
         * Method to get the myHandler object
         * @return myHandler
         */
        public Handler getMyHandler() {
            // Returns null after onDestroy; callers check before posting.
            return myHandler;
        }
    
        /**
         * Checks the wifi connection and either resends the current device list
         * (typeOfAction 0) or starts a new scan.
         * 
         * @return false if the service or the wifi connection is not available
         */
        protected boolean refreshList(int typeOfAction) {
            if (DEBUG) if ( DEBUG ) Log.i(TAG,"refreshList");
            if (DEBUG)  {
                if ( DEBUG ) Log.i(TAG,"Refresh option is pressed" + typeOfAction);
            }
            // rescan is set before any check, so it stays true even when this method returns
            // false, until a scan-complete message clears it.
            rescan=true;
            if (DLNAApplication.getDlnaService() == null) {
                return false;
            }
            // With no Wi-Fi manager or no connection info, the method returns false without
            // telling the callbacks.
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo wfinfo = wm.getConnectionInfo();
                if (wfinfo != null) {
                    NetworkInfo.DetailedState detailState = WifiInfo.getDetailedStateOf(wfinfo.getSupplicantState());
                    if (isLiveConnection(detailState)) {
                        // Action 0 resends the screen lists, as SEND_DEVICE_LIST does, when mUDN
                        // is non-null; other actions renew the 777 registration and call
                        // scanDevices directly, without the isScanInProgress check that
                        // scanForDevices applies.
                        if (typeOfAction == 0) {
                            String[] mDeviceUdn = new String[mParentUdnList.size()];
                            String[] mDeviceFriendNames = new String[mParentFriendList.size()];
                            for (int size = 0; size < mParentFriendList.size(); size++) {
                                mDeviceUdn[size] = mParentUdnList.get(size);
                                mDeviceFriendNames[size] = mParentFriendList.get(size);
                            }
                            synchronized (DLNAApplication.getDlnaService()) {
                            int i = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                            if (DEBUG)  if ( DEBUG ) Log.i(TAG,"I vaule is " + i);
                            if (DEBUG)  if ( DEBUG ) Log.i(TAG,"RefreshList update deviceslist");
                            while (i > 0) {
                                i--;
                                try {
                                    if (mUDN != null) {
                                        DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).updateDevicesList(mDeviceType,
                                                mDeviceUdn, mDeviceFriendNames);
                                    }
                                    
                                }
                                catch (RemoteException e)
                                {
                                    e.printStackTrace();                                    
                                }
                            }
                            DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                            }
                            
                        } else {
                            if (dfService == null) {
                                if (DEBUG) if ( DEBUG ) Log.i(TAG,"dfservice is null is = ");
                                dfService = DlnaDmcDeviceFinderService.getInstanceWithRetry(application);
                            }
                            if (dfService != null) {
                                Message message;
                                message = deviceHandler.obtainMessage(777);
                                if (regrec != null)
                                    DlnaDmcDeviceFinderService.deregisterDFUpdate(regrec);
                                regrec = dfService.registerDFUpdate(mDeviceType, 3, message);
                                if (DEBUG)  if ( DEBUG ) Log.i(TAG,"Re-scanning for devices");
                                dfService.scanDevices(mDeviceType);
                            } else {
                                if (DEBUG)  if ( DEBUG ) Log.i(TAG,"dfservice is null ");
                            }
                        }
                        return true;
                    } else {
                        if (DEBUG)  if ( DEBUG ) Log.d(TAG,"LiveConnection returning false");                    
                        // Not live: each callback gets error code 0 with a fixed text, and the
                        // method returns false.
                        synchronized (DLNAApplication.getDlnaService()) {
                        int i = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                        if (DEBUG)  if ( DEBUG ) Log.i(TAG,"I value is " + i);
                        while (i > 0) {
                            i--;
                            try
                            {
                                if (DEBUG)
                                    if ( DEBUG ) Log.i(TAG,"report 4");
                                DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).reportError(
                                                                                                0,
                                                                                                "WIFI connectioin not active");
                            }
                            catch (RemoteException e)
                            {
                            }
                        }
                        DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                        }
                        return false;
                    }
                }
                
            }
            return false;
            
        }
    
        /**
         * Get the list of UDN list for MediaServers or Media Renderer.
         * 
         * @return String[]
         */
        public String[] getUdnList() {
            // Returns the static mUDN once getDeviceNames has filled it. Otherwise it only renews
            // the 777 registration, which starts no scan, and returns null, so the caller has to
            // ask again after a full-list update has rebuilt the arrays.
            if (DlnaBgDmcDeviceListService.mUDN != null) {
                if (DEBUG)  if ( DEBUG ) Log.i(TAG,"DF Service is not null .. so sending it ");
                return DlnaBgDmcDeviceListService.mUDN;
            }
            
            if (DlnaBgDmcDeviceListService.mUDN == null) {
                if (dfService == null)
                {
                    if (DEBUG)  if ( DEBUG ) Log.i(TAG,"DF Service is null");
                    dfService = DlnaDmcDeviceFinderService.getInstanceWithRetry(application);
                }
                if (dfService != null) {
                    Message message;
                    message = deviceHandler.obtainMessage(777);
                    if (regrec != null) {
                        DlnaDmcDeviceFinderService.deregisterDFUpdate(regrec);
                    }
                    regrec = dfService.registerDFUpdate(mDeviceType, 3, message);
                    if (DEBUG)  if ( DEBUG ) Log.i(TAG,"To get UDN List rescan for devices");
                } else {
                    if (DEBUG)  if ( DEBUG ) Log.i(TAG,"dfservice is null ");
                }
                
            }
            if (DEBUG)  if ( DEBUG ) Log.i(TAG,"NO Value from UDN LIST");
            return null;
        }
    
        private void updateDeviceList() 
        {
            if (DEBUG)  if ( DEBUG ) Log.i(TAG,"updateDeviceList");
            // getDeviceNames runs first and puts the listed UDNs on the screen; the loop below
            // then adds to deviceList, and through addDevice, only renderer records still missing
            // from the screen list. For mDeviceType 3, getDeviceNames has already listed every
            // renderer it fetched, so new ones appear only if the finder's list changed between
            // the two calls.
            getDeviceNames();
            if (DEBUG)  if ( DEBUG ) Log.i(TAG,"update device List rescan is " + rescan);
            if (!rescan) {
                // rescan is forced true, so the block below always runs and isScanInProgress(int)
                // reports true until scan-complete arrives.
                rescan = true;//get all devices    
            }
            if (rescan)
            {
                if (DEBUG)  if ( DEBUG ) Log.i(TAG,"Update devices list .. Update deviceslist");
                DlnaDmcDeviceFinderService.DeviceRecord[] tempDevRecord = null;
                if (dfService != null)
                {
                    tempDevRecord = dfService.getMRList();
                }
                    
                if (tempDevRecord != null)
                {
                    for (int size = 0; size < tempDevRecord.length; size++)
                    {
                        if ( mParentUdnList==null|| 
                                (mParentUdnList!=null) &&  (!mParentUdnList.contains(tempDevRecord[size].mUDN)))
                        {
                            addToDeviceList(tempDevRecord[size].mUDN,
                                tempDevRecord[size].friendName,
                                tempDevRecord[size].mMac,
                                tempDevRecord[size].isWakeSupported,
                                tempDevRecord[size].isSleepState,
                                tempDevRecord[size].deviceType,
                                deviceList.size() + 1,
                                tempDevRecord[size].isWakeupsent,
                                tempDevRecord[size].isAfterWakeup,
                                true);
                            // addDevice walks the whole list again and posts one UPDATE_ADD_DEVICE
                            // per call, so k missing records lead to k such messages.
                            addDevice(tempDevRecord[size].mUDN);
                            if (DEBUG)
                                if ( DEBUG ) Log.i(TAG,"device adding: " + tempDevRecord[size].friendName);
                        }
                    }
                }    
        
            }
        }
    
        public boolean isScanInProgress(int aDeviceType)
        {
            // Reports rescan for the active type only: with type 3 running and rescan true, asking
            // for 3 gives true and asking for 2 gives false. The isScanInProgress field is not
            // consulted.
            return (mDeviceType == aDeviceType ? rescan : false);
        }
    
        public String getCurrentUDN()
        {
            return mCurrentUDN;
        }

        public int getDeviceType()
        {
            return mDeviceType;
        }

        /**
         * This method gets the position of the last enabled device
         */
        public int getLastEnabledDevice() {
            int position = -1;
            if (DEBUG) if ( DEBUG ) Log.i(TAG,"getLastEnabledDevice");
            DlnaBgSessionManager sm = DlnaBgSessionManager.getInstance();
            String temp1 = null;
            String temp2 = null;

            if (sm != null) {
                if (DEBUG) if ( DEBUG ) Log.i(TAG,"getLastEnabledDevice check11");
                // The session keys differ by type; for any type other than 3 or 2 both values stay
                // null and -1 is returned.
                if (mDeviceType == 3) {
                    temp1 = (String) sm.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_NAME);
                    temp2 = (String) sm.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_UDN);
                } else if (mDeviceType == 2) {
                    temp1 = (String) sm.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_SEVER_NAME);
                    temp2 = (String) sm.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_SEVER_UDN);
                }
                if ((temp1 != null) && (temp2 != null))
                {
                    if (DEBUG)
                        if ( DEBUG ) Log.i(TAG,"Last Device Name is " + temp1);
                    // lastRenderer is updated before any of the other checks, so the -1 path of
                    // LAST_DEVICE_ENABLED still has the session name to send.
                    lastRenderer = temp1;
                    Map<String, String> ssid_udn_pairs = null;
                    if (pairing != null)
                        ssid_udn_pairs = pairing.getSIDUDNMap();
                    if (ssid_udn_pairs != null) {
                        String my_udn = null;
                        // A missing entry under getMySsid's key, or one holding a UDN other than
                        // the session's, gives -1.
                        my_udn = ssid_udn_pairs.get(pairing.getMySsid(this));

                        if ((my_udn != null) && (my_udn.equals(temp2))) 
                        {
                            // Every step must hold for a non-negative result. The session holds a
                            // name and a UDN for the current type, the pairing stores a UDN for
                            // the current SSID equal to the session UDN, isAt finds it in mUDN,
                            // and the rebuilt arrays hold the session name and UDN at pos.
                            // Otherwise -1 is returned.
                            int pos = pairing.isAt(my_udn, mUDN);
                            
                            if (pos >= 0) 
                            {
                                // getDeviceNames runs after isAt has searched the old mUDN, and
                                // the check below compares the rebuilt arrays at pos, so a list
                                // that changed in between gives -1 rather than another device.
                                // Example: session UDN U found at index 2, and the rebuilt arrays
                                // holding the session name and U at index 2, gives 2.
                                String [] friendName = getDeviceNames();
                                if (friendName != null && pos < friendName.length) {
                                    if ((temp1 != null) && (temp1.equals(friendName[pos])) && (temp2 != null) && (temp2.equals(mUDN[pos]))) {
                                        if (DEBUG)
                                            if ( DEBUG ) Log.i(TAG,"Found last Device at position "+ pos); 
                                        if (DEBUG) if ( DEBUG ) Log.i(TAG,"getLastEnabledDevice pos1:"+ pos);                                       
                                        return pos;
                                    } else {
                                        if (DEBUG) if ( DEBUG ) Log.i(TAG,"getLastEnabledDevice pos:"+ pos);                                           
                                        return position;
                                    }
                                } else {
                                    if (DEBUG) if ( DEBUG ) Log.i(TAG,"getLastEnabledDevice check4");                                    
                                    return position;
                                }
                            }
                        }
                    }
                }
            }
            if (DEBUG) if ( DEBUG ) Log.i(TAG,"getLastEnabledDevice check5");                        
            return position;
        }
    
        /**
         * This method gets the BSSID of the current wifi connection
         */
        private void getWifiBssid() {
            // Enabled Wi-Fi is not the same as connected; the BSSID comes from getConnectionInfo
            // either way, and when Wi-Fi is not enabled it is null.
            WifiManager wm = (WifiManager) DLNAApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
            if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                WifiInfo wfInfo = wm.getConnectionInfo();
                mWifiBssId = wfInfo.getBSSID();
            } else {
                mWifiBssId = null;
            }
        }
        /**
         * 
         * @param toRemoveList list of devices to be removed
         */
        private void updateDB(final ArrayList<String>toRemoveList)
        {
            if (toRemoveList!=null)
            {
	        	// The deletes run inside a Runnable handed to DLNAApplication.runInBackground;
	        	// each removes rows matching the UDN and the mWifiBssId value read when the
	        	// Runnable runs, not when updateDB was called. A null list does nothing, and an
	        	// empty list queues a Runnable that deletes nothing.
	        	DLNAApplication.runInBackground(new Runnable() {
		        	@Override
		        	public void run() {
		        		for ( int i=0;i< toRemoveList.size();i++)
		        		{
			        		getContentResolver().delete(PRIME_DEVLIST_TABLE,"uuid = ? AND mac_router = ? ",
			        					new String[] { toRemoveList.get(i),mWifiBssId });
		        		}		        	
		        	}
	        	});
            }
        }
       /**
         * Fetch the saved/permanent device list from the content provider. If
         * found any entry, the entry is added to the UI view.
         * 
         */
        private boolean fetchPermDevList() {
            boolean result = false;
            // Only rows stored with dev_cap DMR are loaded, whatever mDeviceType is.
            String devCap = "DMR";
            getWifiBssid();
            if (DEBUG)  {
                Log.i(TAG, "BSSID is " + mWifiBssId);
            }
            // Rows for the current access point come most recently used first, then newest
            // created, then by friend name ignoring case.
            Cursor cur = getContentResolver().query(PRIME_DEVLIST_TABLE, DLNAApplication.PROJECTION_ALL, "dev_cap = ? AND mac_router = ?",
            		new String[] { devCap,mWifiBssId }, "lastused_time DESC, creation_time DESC, friend_name COLLATE NOCASE");
            
            // No cursor: the load fails with isDbFetchComplete false and nothing is reported.
            if ( cur == null)
    	    {
                if (DEBUG)
                    if ( DEBUG ) Log.i(TAG,"cur of permdB is null");
                isDbFetchComplete = false;
                return result;
    	    }
            int i = cur.getCount();
            
    	    // No stored rows for this access point: returns false without touching the lists or
    	    // the callbacks and without posting DLNA_FIND_DEVICE.
    	    if (cur.getCount() == 0) {
                cur.close();
                return result;
    	    }
    	    
    	    if (DEBUG) 
                if ( DEBUG ) Log.i(TAG,"Cursor count is " + i);
            cur.moveToFirst();
        	int cur_udn;
        	int cur_frdn_name;
        	int cur_mac;
        	int cur_isWake;
        	int cur_isSleepState;
            int cur_isWakeupsent;
            int cur_isAfterWakeup;
            int cur_devType;
            int cur_isEnabled;
            try {
    		// All column indexes are resolved before any row is read; a missing column closes the
    		// cursor and rethrows the IllegalArgumentException to the caller.
    		cur_frdn_name = cur.getColumnIndexOrThrow("friend_name");
    		cur_udn = cur.getColumnIndexOrThrow("uuid");
    		cur_mac = cur.getColumnIndexOrThrow("mac_device");
    		cur_isWake = cur.getColumnIndexOrThrow("isWakeSupported");
    		cur_isSleepState = cur.getColumnIndexOrThrow("isSleepState");
            cur_isWakeupsent = cur.getColumnIndexOrThrow("isWakeupsent");
            cur_isAfterWakeup = cur.getColumnIndexOrThrow("isAfterWakeup");
            cur_devType = cur.getColumnIndexOrThrow("dev_type");
            cur_isEnabled = cur.getColumnIndexOrThrow("isEnabled");
            } catch (IllegalArgumentException e) {
                cur.close();
                throw e;
            }


    		boolean isWakeSupported;
    		boolean isSleepState;
            boolean isWakeupSent; 
            boolean isAfterWakeup;
            boolean isDevEnabled;
    	    // display the data
            if (i == 0) {
                isDbFetchComplete = false;
            } else {
                int j = 0;
                mDbFriendName = new String[i];
                mDbDevUdn = new String[i];
                while (j < i) 
                {
                    
                    // A row goes onto the screen only when neither its name nor its UDN is listed
                    // yet. Example: a stored device named like one already on the screen but with
                    // another UDN is not appended, yet it is still copied to mDbDevUdn and
                    // deviceList below, so DLNA_FIND_DEVICE still looks for it.
                    if ((!mParentFriendList.contains(cur.getString(cur_frdn_name))) && (!mParentUdnList.contains(cur.getString(cur_udn)))) {
                        mParentFriendList.add(cur.getString(cur_frdn_name));
                        mParentUdnList.add(cur.getString(cur_udn));
                    } else if (((!mParentFriendList.contains(cur.getString(cur_frdn_name))) && (mParentUdnList.contains(cur.getString(cur_udn)))) || (mParentUdnList.contains(cur.getString(cur_udn)))
                            || (!mParentFriendList.contains(cur.getString(cur_frdn_name)))) 
                    {
                        // already on the screen
                    }
                    
                    mDbFriendName[j] = cur.getString(cur_frdn_name);
                    mDbDevUdn[j] = cur.getString(cur_udn);
                    
                    // Stored flags are integers: exactly 1 means true, and 0 or any other value
                    // means false.
                    if (cur.getInt(cur_isWake) == 1) {
                        isWakeSupported = true;
                    } else {
                        isWakeSupported = false;
                    }
                    
                    if (cur.getInt(cur_isSleepState) == 1) {
                        isSleepState = true;
                    } else {
                        isSleepState = false;
                    }

                    if (cur.getInt(cur_isWakeupsent) == 1) {
                        isWakeupSent = true;
                    } else {
                        isWakeupSent = false;
                    }
                    
                    if (cur.getInt(cur_isAfterWakeup) == 1) {
                        isAfterWakeup = true;
                    } else {
                        isAfterWakeup = false;
                    }

                	if (cur.getInt(cur_isEnabled) == 1) {
                        isDevEnabled = true;
                    } else {
                        isDevEnabled = false;
                    }
                    
                    // Position is the map size plus one at insertion time; a UDN already in the
                    // map gets its record replaced, wakeup flags included, with the stored values.
                    addToDeviceList(cur.getString(cur_udn),
                                    cur.getString(cur_frdn_name),
                                    cur.getString(cur_mac),
                                    isWakeSupported,
                                    isSleepState,
                                    cur.getInt(cur_devType),
                                    deviceList.size() + 1,
                                    isWakeupSent,
                                    isAfterWakeup,
                                    isDevEnabled
                                    );
                    
                    cur.moveToNext();
                    
                    j++;
                }
                result = true;
                cur.close();
                cur = null;
                isDbFetchComplete = true;
                
                // Without the DLNA service a toast is shown, no list is sent and DLNA_FIND_DEVICE
                // is not posted, though the screen lists and deviceList keep the loaded rows.
                if (DLNAApplication.getDlnaService() == null) {
                    if ( DEBUG ) Log.i(TAG,"Excpetion null");
                    Toast.makeText(getApplicationContext(), "Exception raised!!", Toast.LENGTH_SHORT).show();
                    result = true;
                } else {
                    
                    String[] mDeviceUdn = new String[mParentUdnList.size()];
                    String[] mDeviceFriendNames = new String[mParentFriendList.size()];
                    
                    if (DEBUG)  if ( DEBUG ) Log.i(TAG,"Updatedevices lsit from DB");
                    // The full screen list goes to each callback, including the local entry and
                    // runtime devices, not only the stored rows.
                    for (int size = 0; size < mParentFriendList.size(); size++) {
                        mDeviceUdn[size] = mParentUdnList.get(size);
                        mDeviceFriendNames[size] = mParentFriendList.get(size);
                    }
                    synchronized (DLNAApplication.getDlnaService()) {
                    i = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                    if (DEBUG)  if ( DEBUG ) Log.i(TAG,"value of i is " + i);
                    // A RemoteException from one callback is printed, and the remaining callbacks
                    // still get the list.
                    while (i > 0) {
                        i--;
                        try {
                            if (DEBUG)  if ( DEBUG ) Log.i(TAG,"callback called");
                            if (DLNAApplication.getDlnaService() != null) {
                                
                                DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).updateDevicesList(mDeviceType, mDeviceUdn,
                                        mDeviceFriendNames);
                                result = true;
                            }
                            
                        }
                        catch (RemoteException e)
                        {
                            e.printStackTrace();                            
                        }
                    }
                    DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                    }
                    // Posted after the screen lists and deviceList hold the stored rows;
                    // DLNA_FIND_RESULT reports only UDNs already on the screen.
                    if (getMyHandler() != null) {
                        Message msg = getMyHandler().obtainMessage();
                        msg.what = DLNAApplication.DLNA_FIND_DEVICE;
                        msg.sendToTarget();
                        
                    }
                }
            }
            
            return result;
        }
    
        /**
         * Add the device into map object
         * 
         * @param udn
         * @param frnd
         * @param mac
         * @param wake
         * @param sleep
         * @param type
         * @param position
         * @param aSentFor_WakeUp
         * @param applicable
         * @param dev_enabled
         */
        private void addToDeviceList(String udn, String frnd, String mac, boolean wake, boolean sleep, int type, int position, boolean aSentFor_WakeUp, boolean applicable, boolean dev_enabled) 
        {
            // Both branches store a new record built only from the arguments with isDbDevice true,
            // so earlier wakeup flags for the UDN are replaced, unlike in getDeviceNames, which
            // keeps them. With deviceList null, before the first onStart or after finish, the call
            // does nothing.
            if ( deviceList != null && deviceList.containsKey(udn) )
            {
                MDevRecord record = deviceList.get(udn);
                deviceList.put(udn, new MDevRecord(udn, frnd, mac, wake, sleep, type, position, aSentFor_WakeUp, applicable, true, dev_enabled));
            }
            else if ( deviceList != null )
            {
                deviceList.put(udn, new MDevRecord(udn, frnd, mac, wake, sleep, type, position, aSentFor_WakeUp, applicable, true, dev_enabled));
            }
        }
    
        /**
         * Find devices whose UDN is already exists either in DB or in Run-time
         * list
         * 
         * @param device_type
         * @param udn
         */
        private void findDevices(int device_type, String udn) {
            
            if (DEBUG)  if ( DEBUG ) Log.i(TAG,"Device Type FIND is " + device_type);
            if (DEBUG)  if ( DEBUG ) Log.i(TAG,"UDN is " + udn);
            
            // With no finder the call posts MSG_START_DF, which scans through onCreateImp, and
            // this find is not sent; later finds go out once dfService is set.
            if ( dfService == null && getDeviceHandler() != null )
            {
                if (DEBUG)  if ( DEBUG ) Log.i(TAG,"DF Failed");
                Message msg = getDeviceHandler().obtainMessage();
                msg.what = MSG_START_DF;
                msg.sendToTarget();
            }
            
            try {
                // serialNumber rises on every call, including ones where no find is sent.
                // Exceptions from findDevice are printed and not passed on, so one failed find
                // does not stop the loop over stored UDNs.
                serialNumber++;
                if (dfService != null) {
                    dfService.findDevice(device_type,
                                         udn,
                                         serialNumber);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }    
        }    
    }
