/*
 * Keeps DLNA background parts in step with Wi-Fi and SD card state: once started, the service
 * registers two broadcast receivers on the application context, and they start, restart or stop
 * the device finder service and the media server and report failures to the two exception handling
 * modules. The static start and stop helpers only send intents, and onStartCommand registers or
 * unregisters the receivers. The static receiverRegistered flag guards every register and
 * unregister call, so each happens only once per cycle. mReceiver keeps the BSSID the device
 * finder was last started on and compares it with the current connection to choose start, stop or
 * restart. The static prev_ipaddr tracks the last Wi-Fi address so that address changes can be
 * reported.
 */
package com.motorola.Dlna;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.Dlna.Dmc.DlnaDmcDeviceFinderService;
import com.motorola.Dlna.Dmc.DlnaSessionManager;
import com.motorola.Dlna.service.DlnaBgExceptionHandling;
import com.motorola.providers.Dlna.DlnaConfigManager;

import java.util.List;

public class DlnaAutoStartService extends Service {
    /**
     * ACTION_START and ACTION_STOP are the only actions onStartCommand acts on; the static helpers
     * below spell out the same strings literally, so a change here must be made there too.
     */
    private static final String ACTION_START = "com.motorola.Dlna.intent.action.START_AUTO_SERVICE";
    private static final String ACTION_STOP = "com.motorola.Dlna.intent.action.STOP_AUTO_SERVICE";
    /**
     * The reset, retry, exception-restart and DMS vital exception actions are handled by
     * mReceiver, but they reach it only once its filter includes them: at start if a BSSID was
     * known, or later on the first connected network-state event.
     */
    private static final String ACTION_RESET = "com.motorola.Dlna.intent.action.AutoStart_Reset";
    private static final String ACTION_RETRY = "com.motorola.Dlna.intent.action.AutoStart_Retry";
    private static final String ACTION_EXCP_RESTART = "com.motorola.Dlna.intent.action.AutoStart_ExcpRestart";
    private static final String ACTION_DMS_VITAL_EXECP = "com.motorola.Dlna.intent.action.unrecoverexep";
    private static final String TAG = "DlnaAutoStartService";
    private static final boolean DEBUG = true; //setting for enabling DEBUG
    /**
     * Overwritten by every onStartCommand, so stopSelf(mStartId) uses the latest start id and
     * stops the service only if no newer start request has arrived.
     */
    private int mStartId;
    public static String MEDIASRVONNOTICE = "android.dlna.intent.action.MEDIAON";
    public static String DLNA_LOCAL_WIFI_LOST = "com.motorola.dlna.localplayer.wifilost";
    
    /**
     * Last Wi-Fi address seen on a network-state event; 0 means none is recorded. It is static, so
     * it survives a new instance of the service.
     */
    private static int prev_ipaddr = 0;
    public static final String LOCAL_CONTENT_INDICATER = "DLNA LOCAL CONTENT";
    /**
     * Server UDN read from the session manager by the SD card receiver; compared with
     * LOCAL_CONTENT_INDICATER to tell whether local content is in use.
     */
    private static String mDeviceUDN = null;
    public static final int UPDATE_SRVLIST_FOR_SDCARD = 620;

    /**
     * True only between registering mReceiver and msdCardReceiver and unregistering both; every
     * unregister path checks it first, because unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private static boolean receiverRegistered = false;
    /**
     * Set once mReceiver's filter includes the supplicant and custom actions; the network-state
     * handler reads it to decide whether to re-register mReceiver with that wider filter.
     */
    private boolean is_wifi_supplicant_state_chg_registered = false;
    
    /**
     * Reports whether the receivers are registered, not whether the Service object is running.
     */
    public static boolean isAutoStartServiceStarted()
    {
    	Log.i(TAG,"isAutoStartServiceStarted is "+receiverRegistered);
		return receiverRegistered;
    }

	/**
	 * Sends an explicit start intent; onStartCommand registers the Wi-Fi and SD card receivers
	 * only when they are not already registered.
	 */
	public static void startAutoStartService(Context context) 
    {
    	Log.i(TAG,"StartAutoStartService");
    	Intent startIntent = new Intent();
    	startIntent.setClass(context, DlnaAutoStartService.class);
        startIntent.setAction("com.motorola.Dlna.intent.action.START_AUTO_SERVICE");
        context.startService(startIntent);
    }
    
    /**
     * Sends the stop intent only when there is no DLNA service, no background DMC, and the DMS
     * status is not 1 (enabled); otherwise it does nothing and the receivers stay active.
     */
    public static void stopAutoStartService(Context context) 
    {
    	Log.i(TAG,"StopAutoStartService");
    	DlnaConfigManager dcm = new DlnaConfigManager(context);
    	if((DLNAApplication.getDlnaService() == null) && (DLNAApplication.getBgDmc() == null) && (dcm.getDmsStatus() != 1))
    	{
    		Intent startIntent = new Intent();
    		startIntent.setClass(context, DlnaAutoStartService.class);
    		startIntent.setAction("com.motorola.Dlna.intent.action.STOP_AUTO_SERVICE");
    		context.startService(startIntent);
    	}
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        Log.i(TAG,"onStart()");
        mStartId=startId;
        String action;
        if(intent == null)
        {
        	intent = new Intent();
        	intent.setClass(this, DlnaAutoStartService.class);
        	intent.setAction("com.motorola.Dlna.intent.action.START_AUTO_SERVICE");
        }
        
        new DLNAApplication();
        // The session-stop receiver is registered on the service context on every start command;
        // onDestroy unregisters it and ignores IllegalArgumentException.
        IntentFilter mIntentFilter1 = new IntentFilter();
        mIntentFilter1.addAction("com.motorola.dlna.service.sessionstop");
	    registerReceiver(mIntentReceiver, mIntentFilter1);
   
        action = intent.getAction();
        
        // A second start while the receivers are registered falls through to the return, so
        // nothing is registered twice.
        if (ACTION_START.equals(action) && (receiverRegistered == false))
        {
       	 	String bssid = null;
       	 	WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
    	 	int wifi_state = wifiManager.getWifiState();
       	 	WifiInfo wifiInfo = null;
            
        	// Connection info is read only when Wi-Fi is enabled; otherwise wifiInfo stays null.
        	if(wifi_state == WifiManager.WIFI_STATE_ENABLED){
       			wifiInfo = wifiManager.getConnectionInfo();
       	 	}
       	 
       	 	IntentFilter mIntentFilter = new IntentFilter("DLNA_Auto_Start_Wifi_Service");
       	 	mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
       	 	// With DEBUG true, a null wifiInfo takes only the log branch, so the filter keeps just
       	 	// its constructor action and the network-state action.
       	 	if((wifiInfo == null) && DEBUG) {
            	Log.i(TAG, "error on returned wifi info");
        	}
			else{
				bssid = wifiInfo.getBSSID();
               	// With a known BSSID, the supplicant and custom actions are added and the flag is
               	// set, so the network-state handler later skips re-registering.
               	if(bssid != null){               	
                	mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
                	mIntentFilter.addAction(ACTION_RESET);
                	mIntentFilter.addAction(ACTION_RETRY);
                	mIntentFilter.addAction(ACTION_EXCP_RESTART);
                	mIntentFilter.addAction(ACTION_DMS_VITAL_EXECP);

                	is_wifi_supplicant_state_chg_registered = true;
               	}
            }
				IntentFilter mIntentFilter2 = new IntentFilter("DLNA_SDCard_Service");
               	// Media mount and eject broadcasts carry a file URI, so without the file scheme
               	// this filter would not match them.
               	mIntentFilter2.addDataScheme("file");
               	mIntentFilter2.addAction(Intent.ACTION_MEDIA_MOUNTED);
               	mIntentFilter2.addAction(Intent.ACTION_MEDIA_EJECT);
				
				// Both receivers go on the application context, and every unregister call uses the
				// same context.
				getApplicationContext().registerReceiver(mReceiver, mIntentFilter);
				getApplicationContext().registerReceiver(msdCardReceiver, mIntentFilter2);
				
                receiverRegistered = true;
        } 
        else if (ACTION_STOP.equals(action))
        {
	        if (receiverRegistered) {
				getApplicationContext().unregisterReceiver(msdCardReceiver);
				getApplicationContext().unregisterReceiver(mReceiver);
				receiverRegistered = false;
            }
	        
            // Runs even when nothing was registered, so a stop request always ends the service
            // unless a newer start arrived.
            stopSelf(mStartId);
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it, so the
        // receivers stay off until a new start request.
        return START_NOT_STICKY;
    }
    	
    @Override
    
    public void onDestroy() {
        Log.i(TAG,"onDestroy()");                     

        // The device finder is stopped only when neither the background DMC nor the DLNA service
        // exists; prepareForStop is called before stopService.
        DlnaDmcDeviceFinderService dfService = DlnaDmcDeviceFinderService.getInstance(getApplicationContext());
        // Stop the device finder only if nothing else is using it
        if((DLNAApplication.getBgDmc() == null) && (DLNAApplication.getDlnaService() == null))	{
        	if(dfService != null)	{
        		dfService.prepareForStop();
        		DlnaDmcDeviceFinderService.stopService();
        	}
        }
	
        if (receiverRegistered) {
        	getApplicationContext().unregisterReceiver(msdCardReceiver);
			getApplicationContext().unregisterReceiver(mReceiver);
			receiverRegistered = false;
        }
        
        // mIntentReceiver may not be registered here, so the IllegalArgumentException from
        // unregistering it is swallowed.
        try	{
			unregisterReceiver(mIntentReceiver);
		}
		catch(IllegalArgumentException e)
		{
			//do nothing
		}
        
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    /**
     * Holds bssid across broadcasts: the BSSID the device finder was last started or restarted on,
     * or null when this receiver treats the finder as not running. ENABLED is compared with
     * getDmsStatus().
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() 
    {
    	private DlnaConfigManager dcm;
    	private int ENABLED = 1;
    	private String bssid = null;
    	private Context ctxt = null;
    	
        private static final int UPDATE_TYPE_UNKNOWN = 0;
        private static final int UPDATE_TYPE_GETCONNECTED = 1;
        private static final int UPDATE_TYPE_GETDISCONNECTED = 2;
        private static final int UPDATE_TYPE_APCHANGED = 3;

        public
        void onReceive(Context context, Intent intent)
        {
            Log.i(TAG,"Enter AutoStartupService::onReceive().");
            Log.d(TAG, "The time is at " +SystemClock.uptimeMillis());
            
            // Stored for the isDmsStarted calls further down.
            ctxt = context;
            if (intent.getAction() == null) 
            {
                if (DEBUG)
                	Log.i(TAG, "Not a valid intent");
            }
            else if(intent.getAction().equals(ACTION_RESET))
            {
                // Reset restarts the device finder only when Wi-Fi has an address and a BSSID and
                // a finder instance exists; bssid becomes the current BSSID on success and null on
                // failure or with no Wi-Fi. If no instance exists, bssid is left as it was.
                Log.i(TAG, "DF RESET intent received");
                DlnaDmcDeviceFinderService dfService = DlnaDmcDeviceFinderService.getInstance(context.getApplicationContext());		            		
            		
               	boolean ret;
	        	String new_bssid = null;
    		 	WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    		 	int wifi_state = wifiManager.getWifiState();
           	 	WifiInfo wifiInfo = null;
               
    		 	if(wifi_state == WifiManager.WIFI_STATE_ENABLED){
    	            wifiInfo = wifiManager.getConnectionInfo();
    		 	}
		
				// An IP address of 0 means none is assigned; this same three-part check recurs
				// throughout the class.
				if((wifiInfo == null) || (wifiInfo.getIpAddress() == 0) || (wifiInfo.getBSSID() == null))
				{
					Log.i("AutoStartDebug","all wifi params null");
					bssid = null;
				}
				else
				{
	            	new_bssid = wifiInfo.getBSSID();
	            	if(dfService != null){	
	            		ret = dfService.restartService();
	            		if(ret){
	            			bssid = new_bssid;
	            			dfService = DlnaDmcDeviceFinderService.getInstance(context.getApplicationContext());
	            		}
	            		else {
	            			bssid = null;
	            		}
	            	}
				}
            }
	        else if(intent.getAction().equals(ACTION_RETRY))
	        {
	        	Log.i(TAG, "DF RETRY intent received");

	        	// Retry acts only when no finder instance exists; it starts the finder and records
	        	// the current BSSID only if startService returns true.
	        	DlnaDmcDeviceFinderService dfService = DlnaDmcDeviceFinderService.getInstance(context.getApplicationContext());		 
	    		if(dfService == null)
	    		{

	               	boolean ret;
		        	String new_bssid = null;
	    		 	WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    		 	int wifi_state = wifiManager.getWifiState();
	           	 	WifiInfo wifiInfo = null;
	               
	    		 	if(wifi_state == WifiManager.WIFI_STATE_ENABLED){
	    	            wifiInfo = wifiManager.getConnectionInfo();
	    		 	}
	        		
            		if((wifiInfo == null) || (wifiInfo.getIpAddress() == 0) || (wifiInfo.getBSSID() == null)){
            			//Nothing to do here	    			
	    			}else {
		    	    	ret = DlnaDmcDeviceFinderService.startService((Application)context.getApplicationContext());
	    	            	
		    	    	if(ret){
		    	    		new_bssid = wifiInfo.getBSSID();
		    	    		bssid = new_bssid;
			    	        dfService = DlnaDmcDeviceFinderService.getInstance(context.getApplicationContext());
		    	    	}else {
		            		bssid = null;
		    	    	}
	    			}
	    		}
	        }
	        else if(intent.getAction().equals(ACTION_DMS_VITAL_EXECP)){
	        	Log.i(TAG, "Received Vital Exception from DMS and to handle it!");
	        	// A vital DMS exception is passed to both the foreground and the background
	        	// exception modules as JNI_IPC_ERROR.
	        	DlnaExceptionHandling.handleCriticalDlnaException(context, DlnaExceptionHandling.DlnaCriticalExceptions.JNI_IPC_ERROR);
	        	DlnaBgExceptionHandling.handleCriticalDlnaException(context, DlnaBgExceptionHandling.DlnaCriticalExceptions.JNI_IPC_ERROR);
		    }
	        else if(intent.getAction().equals(ACTION_EXCP_RESTART))
	        {
	        	// Exception restart first makes sure the device finder runs, then starts the media
	        	// server if it is enabled and not running. It leaves bssid unchanged.
	        	Boolean ret = false;
	        	
	        	Log.i(TAG, "xxxxx Exception restart intent received");
				WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				int wifi_state = wifiManager.getWifiState();
				WifiInfo wifiInfo = null;
   
				if(wifi_state == WifiManager.WIFI_STATE_ENABLED){
					wifiInfo = wifiManager.getConnectionInfo();
				}
		
				Log.i(TAG, "xxxxx To start DF service");
				DlnaDmcDeviceFinderService dfService = DlnaDmcDeviceFinderService.getInstance(context.getApplicationContext());		
				if(dfService == null){
					if((wifiInfo == null) || (wifiInfo.getIpAddress() == 0) || (wifiInfo.getBSSID() == null)){
						Log.i(TAG, "xxxxx No IP captured");
						// With no finder and no Wi-Fi address, the DMS step is skipped as well.
						return;
					}else {
						ret = DlnaDmcDeviceFinderService.startService(context.getApplicationContext());
		            		
						if(ret) {
							Log.i(TAG, "DF service started");
							dfService = DlnaDmcDeviceFinderService.getInstance(context.getApplicationContext());
						}					
					}
						
					}
	
				Log.i(TAG, "xxxxx Start DMS service");
				// The address check is repeated because this step is also reached when a finder
				// instance already existed.
				if((wifiInfo != null) && (wifiInfo.getIpAddress() != 0) && (wifiInfo.getBSSID() != null))
				{
					dcm = new DlnaConfigManager(context);
					if(dcm.getDmsStatus() == ENABLED){
						Log.i(TAG, "xxxxx User previous setting is ON.");
                    
						if(!isDmsStarted(ctxt)){
							String state = Environment.getExternalStorageState();
	            				        	
							// The media server is started only while external storage is mounted.
							if (state.equals(Environment.MEDIA_MOUNTED)){
								StartDms(context);
							}
						}
					}
				}
			}
			else {
	        	// Handles network-state and supplicant broadcasts. The defaults matter: for a
	        	// network-state event, supplicant_disconnected stays true, so only connected
	        	// decides the stop case.
	        	Boolean supplicant_disconnected = true;
	        	Boolean supplicant_connected = false;
	        	Boolean connected = false;
	        	String new_bssid = null;
	        	int new_ipaddr = 0;
             	NetworkInfo networkInfo = null;
             	DlnaDmcDeviceFinderService dfService;
             	
				if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
				{
					networkInfo = (NetworkInfo)
					intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                
					if ((networkInfo != null) && (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED))
					{
						connected = true;
					}
                
				}
				else if(intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)){
		
					// Both flags read the same extra with opposite defaults. When the extra is
					// present they hold the same value, for example false and false. When it is
					// absent they are true and false.
					supplicant_disconnected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, true);
					supplicant_connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
				}           
				WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				int wifi_state = wifiManager.getWifiState();
				WifiInfo wifiInfo = null;
   
				if(wifi_state == WifiManager.WIFI_STATE_ENABLED){
					wifiInfo = wifiManager.getConnectionInfo();
					
				}//WIFI is Enabled    	
				// With Wi-Fi disabled, new_bssid stays null and new_ipaddr stays 0, which blocks
				// the start case.
				if(wifiInfo != null){
					new_bssid = wifiInfo.getBSSID();
					new_ipaddr = wifiInfo.getIpAddress();					
				}
           	        	
				Log.i(TAG, "bssid = "+bssid+", new bssid = "+ new_bssid);

				dcm = new DlnaConfigManager(context);
             	//Code to implement device finder service start
				if((bssid == null) && (connected||supplicant_connected) && (new_bssid != null) && (new_ipaddr != 0)){
             		// DF Service not registered
             		Log.i(TAG, "start DF service");
             		// Start case: no BSSID is recorded, a connected signal arrived, and Wi-Fi has
             		// a BSSID and an address. bssid is recorded only if startService succeeds; if
             		// an instance already existed, bssid stays null.
             		dfService = DlnaDmcDeviceFinderService.getInstance(context.getApplicationContext());
             		if(dfService == null){
             			if(DlnaDmcDeviceFinderService.startService(context.getApplicationContext())){
             				bssid = new_bssid;
             				dfService = DlnaDmcDeviceFinderService.getInstance(context.getApplicationContext());
             			}
             				Log.i(TAG, "To scan DLNA Devices");
             				Log.d(TAG, "After scanning, the exiting time is at " +SystemClock.uptimeMillis());
             		}
             	}
             	else if((bssid != null) && ((!connected) || (!supplicant_disconnected))){
             		// DF Service is registered , Wifi has to be disabled 
            		 
            		 bssid = null;
            		 // Stop case: a BSSID is recorded and either connected is false or the
            		 // supplicant extra was false. bssid is cleared first, then local playback is
            		 // told Wi-Fi is lost, the finder and media server are stopped, locks are
            		 // released and both modules get WIFI_LINK_LOST.
            		 Intent myIntent2 = new Intent(DLNA_LOCAL_WIFI_LOST);
					 context.sendBroadcast(myIntent2);
                 	 Log.i(TAG, "stop DF service");
                 	//stop wifi function
                 	dfService = DlnaDmcDeviceFinderService.getInstance(context.getApplicationContext());
                 	if (dfService != null) {
					dfService.prepareForStop();
					DlnaDmcDeviceFinderService.stopService();         	        			
                 	}

					if(isDmsStarted(ctxt)){
						Log.i(TAG, "stop DMS service");
						Intent myIntent = new Intent("com.motorola.Dlna.REMOTE_SERVICE");
						context.stopService(myIntent);
					}	
		                        
					DLNAApplication.releaseAllLocks();
					DlnaBgExceptionHandling.handleCriticalDlnaException(context, DlnaBgExceptionHandling.DlnaCriticalExceptions.WIFI_LINK_LOST);
					DlnaExceptionHandling.handleCriticalDlnaException(context, DlnaExceptionHandling.DlnaCriticalExceptions.WIFI_LINK_LOST);
             	}
             	else if((bssid != null) && connected && (!bssid.equals(new_bssid))){
				 
				 	Boolean ret;
					// Restart case: connected with a BSSID that differs from the recorded one.
					// bssid takes the new value before the restart and is cleared if the restart
					// fails, so a later event can run the start case.
					bssid = new_bssid;
					// DF Service is registered yet bssid is different. 
					Log.i(TAG, "restart DF service");
					//restart wifi function
					dfService = DlnaDmcDeviceFinderService.getInstance(context.getApplicationContext());
					if (dfService != null) {
						ret = dfService.restartService();
						if(ret){
							dfService = DlnaDmcDeviceFinderService.getInstance(context.getApplicationContext());
						} 
						else {
							bssid = null;
			            }
					}
             	}
	             		
                // Address tracking runs only for network-state events. For example, prev 0 and new
                // nonzero records the address and continues; a different nonzero value records it,
                // reports WIFI_IP_CHANGED and returns; a new value of 0 reports
                // WIFI_IP_CHANGED_ZERO, broadcasts Wi-Fi lost and returns.
                if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
                {
                    Log.i(TAG, "xxxxx Check if Wifi IP is changed");
					
					if(prev_ipaddr == 0)
					{
						Log.i(TAG, "xxxxx prev_ipaddr = "+prev_ipaddr+" new_ipaddr = "+new_ipaddr);
						prev_ipaddr = new_ipaddr;
					}
					else if(prev_ipaddr != new_ipaddr)
					{
                        Log.i(TAG, "xxxxx Wifi IP is changed. Call exception module");
                        Log.i(TAG, "xxxxx prev_ipaddr = "+prev_ipaddr+" new_ipaddr = "+new_ipaddr);
                       	prev_ipaddr = new_ipaddr;
                        //Call exception module when IP changes

						if(new_ipaddr == 0){
							DlnaBgExceptionHandling.handleCriticalDlnaException(context, DlnaBgExceptionHandling.DlnaCriticalExceptions.WIFI_IP_CHANGED_ZERO);
							DlnaExceptionHandling.handleCriticalDlnaException(context, DlnaExceptionHandling.DlnaCriticalExceptions.WIFI_IP_CHANGED_ZERO);

                            Intent myIntent2 = new Intent(DLNA_LOCAL_WIFI_LOST);
                            context.sendBroadcast(myIntent2);

							// Returning skips the media server and finder handling below for this
							// event.
							return;
						}
						DlnaBgExceptionHandling.handleCriticalDlnaException(context, DlnaBgExceptionHandling.DlnaCriticalExceptions.WIFI_IP_CHANGED);
						DlnaExceptionHandling.handleCriticalDlnaException(context, DlnaExceptionHandling.DlnaCriticalExceptions.WIFI_IP_CHANGED);
						// An address change ends handling here, so the media server is not started
						// on this event.
						return;
			           }
	            
	               	Log.i(TAG, "Received the NETWORK_STATE_CHANGED_ACTION intent");
	               	dcm = new DlnaConfigManager(context);
		           	// The media server start below follows the same rules as StartDms, and
		           	// MEDIASRVONNOTICE is broadcast afterwards.
		           	if((networkInfo != null) && (networkInfo.isConnected())){
		           		Log.i(TAG, "Network is Connected.");
	            		
		           		if(dcm.getDmsStatus() == ENABLED){
		           			Log.i(TAG, "User previous setting is ON.");
		           			if(!isDmsStarted(ctxt)) {
		           				String state = Environment.getExternalStorageState();
	            				            	
		           				if (state.equals(Environment.MEDIA_MOUNTED)){
		           					Log.i(TAG, "Service hasn't started.");
		           					Intent myIntent = new Intent("com.motorola.Dlna.REMOTE_SERVICE");
		           					context.startService(myIntent);
		           					
		           					Intent myIntent1 = new Intent(MEDIASRVONNOTICE);
		           					context.sendBroadcast(myIntent1);
               	    
		           					Log.i(TAG, "Service has already started.");	
		           				}
		           			}
		           		}
		           		
		           			// To start device finder service if not already started
		           			Log.i(TAG, "To start DF service if necessary!");
			            	boolean ret;
		
			            	// With no finder instance and a usable Wi-Fi connection, ret is set
			            	// true and the instance is only read again; no start call is made on
			            	// this path.
			            	if(DlnaDmcDeviceFinderService.getInstance(context.getApplicationContext()) == null)
			            	{
			            		if((wifiInfo != null) && (wifiInfo.getIpAddress() != 0) && (wifiInfo.getBSSID() != null)){

					        		Log.i(TAG, "Nothing is null");
					        		ret = true;
		            		
						           	if(ret) {
						           		Log.i(TAG, "starting DLNA Devices");
						           		dfService = DlnaDmcDeviceFinderService.getInstance(context.getApplicationContext());
						           	}
					           	}
					    	}

				            // When the full filter was not registered at start, mReceiver is
				            // unregistered and registered again with it, and only while
				            // receiverRegistered is true, so a stopped service is not re-armed.
				            if(!is_wifi_supplicant_state_chg_registered){
				            	Log.i(TAG, "To listen to WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION!");
			
				            	IntentFilter mIntentFilter = new IntentFilter("Auto_Start_Wifi_Service");
				            
				            	mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				            	mIntentFilter.addAction(ACTION_RESET);
				            	mIntentFilter.addAction(ACTION_RETRY);
				            	mIntentFilter.addAction(ACTION_EXCP_RESTART);
				            	mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
						        mIntentFilter.addAction(ACTION_DMS_VITAL_EXECP);

					        		
				            	if (receiverRegistered) {
									getApplicationContext().unregisterReceiver(mReceiver);
									context.registerReceiver(mReceiver, mIntentFilter); 
				            
									is_wifi_supplicant_state_chg_registered = true;
				            	}
					        	
			            	}
		            	}
		           	else{
			           		// call exception
			           		Log.i(TAG, "can't Start Service no connection:");
			           		// A DISCONNECTED state releases all DLNA locks; other non-connected
			           		// states only log.
			           		if(networkInfo != null )
					   		{
					   			NetworkInfo.State currState = networkInfo.getState();
					   			if( currState.equals(NetworkInfo.State.DISCONNECTED))
					   			{
					   				DLNAApplication.releaseAllLocks();
					   			}
					   		}
			           	}
		            
	               }//Wifi network CHANGED
	    		
	    		if(intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION))
	    		{
	    			Log.i(TAG, "Received SUPPLICANT_CONNECTION_CHANGE_ACTION");
	    		} 
	    				
	    		Log.i(TAG, "Leave AutoStartupService::onReceive().");
	            		
	            Log.d(TAG, "The exiting time is at " +SystemClock.uptimeMillis());	            
	    	
	        }//Normal intents
        }//onReceive ends

    };
	/**
	 * A session stop from the app unregisters both receivers if registered and ends the service;
	 * this receiver itself is unregistered in onDestroy.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver(){
		
     	public void onReceive(Context context, Intent intent){
	        if(intent.getAction().equals("com.motorola.dlna.service.sessionstop"))
	        {
	        	Log.i(TAG,"Stop called from App");
	        	if(receiverRegistered){
	        		getApplicationContext().unregisterReceiver(msdCardReceiver);
					getApplicationContext().unregisterReceiver(mReceiver);
	        		receiverRegistered = false;
				}
	        	stopSelf(mStartId);
     		}
     	}
     };

       	/**
       	 * Reacts to SD card mount and eject. dcm is recreated for each broadcast, so it reflects
       	 * the current DMS status.
       	 */
       	private final BroadcastReceiver msdCardReceiver = new BroadcastReceiver()
       	{

       		private DlnaConfigManager dcm;
       		private int ENABLED = 1;

       		private Context ctxt = null;

			  public void onReceive(Context context, Intent intent)
			  {
				  if (DEBUG) {
					  Log.i(TAG, "Enter AutoStartupService::onReceive() for sdCard.");				  
				  }
				  ctxt = context;
				  if(intent.getAction() == null){
					  if(DEBUG){
						  Log.i(TAG, "Not a valid intent");
					  }
				  }
				  // Calling exception module when SDCARD is removed
				  else if (intent.getAction().equals("android.intent.action.MEDIA_EJECT")){
					
					  Log.d(TAG, "xxxxx call BG exception module for SD card removal");
					  DlnaBgExceptionHandling.handleCriticalDlnaException(context, DlnaBgExceptionHandling.DlnaCriticalExceptions.SDCARD_REMOVED);
					  
					  Log.i(TAG, "xxxxx SD card is removed. Check if LOCAL_CONTENT is being used.");
					  dcm = new DlnaConfigManager(context);
					  if(dcm.getDmsStatus() != ENABLED){
						  Log.d(TAG, "xxxxx Media Share is DISABLED - card removal");
						  //card not in use
						  return;
					  }
					  DlnaSessionManager sessionMgr = DlnaSessionManager.getInstance();
				  
					  // Saved in the static mDeviceUDN, which the mount branch overwrites as well.
					  mDeviceUDN = (String) sessionMgr.getSessionData(DlnaSessionManager.SESSION_DATA_KEY_SEVER_UDN);
				  
					  if(mDeviceUDN == null){
						  Log.d(TAG, "xxxxx server udn is NULL");
						  return;
					  }
					  if(mDeviceUDN.compareTo(LOCAL_CONTENT_INDICATER) == 0){
						  Log.d(TAG, "xxxxx call exception module for SD card removal");
						  DlnaExceptionHandling.handleCriticalDlnaException(context, DlnaExceptionHandling.DlnaCriticalExceptions.SDCARD_REMOVED);
					  }
					  else {
						  Log.d(TAG, "xxxxx not accessing local content");
						  return;
					  }
				  }//end MEDIA_EJECT
				  else if (intent.getAction().equals("android.intent.action.MEDIA_MOUNTED")){
					  
					  Log.i(TAG, "xxxxx SD card inserted now");
					  
					  WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
					  int wifi_state = wifiManager.getWifiState();
					  WifiInfo wifiInfo = null;
   
					  if(wifi_state == WifiManager.WIFI_STATE_ENABLED){
						  wifiInfo = wifiManager.getConnectionInfo();
					  }
										
					  // To check if Media share is enabled.
					  dcm = new DlnaConfigManager(context);
					  if(dcm.getDmsStatus() != ENABLED){
						  Log.d(TAG, "xxxxx Media Share is DISABLED at card insertion");
						  return;
					  }	
				 
					  DlnaSessionManager sessionMgr = DlnaSessionManager.getInstance();
				  
					  mDeviceUDN = (String) sessionMgr.getSessionData(DlnaSessionManager.SESSION_DATA_KEY_SEVER_UDN);
    	  
					  if(mDeviceUDN != null){
						  Log.d(TAG, "xxxxx server udn is not NULL, enable DLNA icon");
					  }
					  else{
						  Log.i(TAG, "xxxxx Start DMS service");
						  if((wifiInfo != null) && (wifiInfo.getIpAddress() != 0) && (wifiInfo.getBSSID() != null)){
							  if(dcm.getDmsStatus() == ENABLED){
								  Log.i(TAG, "xxxxx User previous setting is ON.");
	            				            	
								  if(!isDmsStarted(ctxt)) {
									  // Storage state is read again rather than taken from the
									  // broadcast.
									  String state = Environment.getExternalStorageState();
	            				            	
									  if (state.equals(Environment.MEDIA_MOUNTED)){
										  StartDms(context);
	         
									  	  Intent myIntent1 = new Intent(MEDIASRVONNOTICE);
									  	  context.sendBroadcast(myIntent1);
									  }
								  }
							  }
						  }
					  }
				  }
						      
			  }//OnReceive ends
		  };//BroadcastReceiver ends

		  /**
		   * Scans every running service for the DlnaDmsDeviceService class name, while start and
		   * stop use the REMOTE_SERVICE action intent; returns false when the list is null or
		   * empty.
		   */
		  private boolean isDmsStarted(Context ctxt)
		  {
			  ActivityManager activityManager = (ActivityManager) ctxt.getSystemService(Context.ACTIVITY_SERVICE);
		 
			  List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
			  
			  if(serviceList != null && serviceList.size() > 0){
                  ActivityManager.RunningServiceInfo serviceInfo;
                  ComponentName serviceName;
                  for(int i=0; i<serviceList.size(); i++){
                      serviceInfo = serviceList.get(i);
                      serviceName = serviceInfo.service;
                      if(serviceName.getClassName().equals("com.motorola.Dlna.DlnaDmsDeviceService")){
                          if(DEBUG)	{
                                Log.d(TAG, "The Media Server is running!");
                          }
                          return true;
                      }
                  }
              }
              return false;
		  }
		  
		  /**
		   * Sends the start intent; the log line is fixed text and does not reflect whether the
		   * start succeeded.
		   */
		  private void StartDms(Context context)
		  {
			  Intent myIntent = new Intent("com.motorola.Dlna.REMOTE_SERVICE");
			  context.startService(myIntent);
			  Log.i(TAG, "Service has already started.");
		  }
		  
		  /**
		   * Starts the device finder only when no instance exists and Wi-Fi has an address and a
		   * BSSID; unlike mReceiver, it never touches the recorded bssid.
		   */
		  private void startDfService(Context context, WifiInfo wifiInfo)
		  {
			  WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	        	
			  Log.i(TAG, "xxxxx To start DF service");
			  DlnaDmcDeviceFinderService dfService = DlnaDmcDeviceFinderService.getInstance(context.getApplicationContext());		
			  if(dfService == null)
			  {
				  if((wifiInfo == null) || (wifiInfo.getIpAddress() == 0) || (wifiInfo.getBSSID() == null)){
					  Log.i(TAG, "xxxxx No IP captured");
				  }
				  else {
					  if(DlnaDmcDeviceFinderService.startService(context.getApplicationContext()))	{
						  Log.i(TAG, "DF service started");
						  dfService = DlnaDmcDeviceFinderService.getInstance(context.getApplicationContext());
					  }
				  }  	
			  }//DF Service check 		    
		  }//startDfService ends
}//Autostart Service ends
