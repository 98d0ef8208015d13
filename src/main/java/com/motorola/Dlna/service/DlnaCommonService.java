/*
 * Runs a bound Android service that gives clients the IDlnaService binder and passes most calls on
 * to two background services looked up through DLNAApplication: a device finder and a renderer
 * player. Binder calls that start, stop or scan post a message to myHandler, which checks Wi-Fi
 * before it starts anything or scans. Player controls skip that handler: they post HANDLE_*
 * messages straight to the player's own handler, or read the player's fields directly. Registered
 * IDlnaServiceCallbacks get reportError broadcasts when the handler receives certain network
 * messages. onCreate registers this instance with DLNAApplication and onDestroy clears it, so
 * lookups through DLNAApplication return null once the service is destroyed.
 */
package com.motorola.Dlna.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.motorola.Dlna.DLNAApplication;
import com.motorola.Dlna.DlnaAutoStartService;

public class DlnaCommonService extends Service {
	/**
	 * Message what codes for myHandler; the two STOP codes are public so other classes can post
	 * them to the handler returned by getDlnaService.
	 */
	public static final int	STOP_FINDERSERVICE		= 1;
	private static final int	START_FINDERSERVICE	= 2;
	private static final int SCAN_DEVICES = 3;
	private static final int	START_PLAYERSERVICE		= 4;
	public static final int	STOP_PLAYERSERVICE		= 5;
	private static final int PLAY_THISMEDIA = 6;
	private static final int START_NEWSESSION = 7;
	
	
	private static String TAG = DlnaCommonService.class.getSimpleName();
	/**
	 * Cached finder reference, filled lazily from DLNAApplication. Only STOP_FINDERSERVICE resets
	 * it to null, which makes the next use fetch it again.
	 */
	private DlnaBgDmcDeviceListService mDmcDfService;
	/**
	 * Cached player reference, fetched lazily from DLNAApplication; nothing in this class resets
	 * it to null.
	 */
	private DlnaBgDmcPlayer mDmcPlayerService;
	private boolean isWifiActive= false;
	/**
	 * RemoteCallbackList drops callbacks whose client process dies. Every beginBroadcast must be
	 * paired with finishBroadcast before the next broadcast starts.
	 */
	public final RemoteCallbackList<IDlnaServiceCallbacks> mCallbacks = new RemoteCallbackList<IDlnaServiceCallbacks>();
	private Intent deviceIntent;
	private Intent playerIntent;
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Makes DLNAApplication.getDlnaService() return this instance; the 778 handler case
		// depends on that lookup.
		DLNAApplication.setDlnaService(this);
		
        // The auto-start service is started only when it reports that it is not already running.
        if (!DlnaAutoStartService.isAutoStartServiceStarted()) {
			Log.i(TAG, "Start Service .. ");
            DlnaAutoStartService.startAutoStartService(getApplication());
        }
		Log.i(TAG, "onCreate");

	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Only logs; all work arrives through the binder.
		Log.i(TAG, "onStart");
	}

	@Override
	public void onDestroy() {
		// Cleared first, so a 778 message handled after destruction finds no service and skips the
		// broadcast. Only the finder is stopped here; the player is left running.
		DLNAApplication.setDlnaService(null);
		if(mDmcDfService != null){
			mDmcDfService.stopSelf();
		}
	}
	
	/**
	 * Check the current Connectivity state
	 * @return true when Wi-Fi is enabled and connected with an IP address
	 */
	public boolean isWifiActive(){
		boolean isActive = false;
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		int state = wm.getWifiState();
		// If the Wi-Fi radio is not enabled, the connection is never inspected and the result
		// stays false.
		if(state ==WifiManager.WIFI_STATE_ENABLED){
		 WifiInfo wfInfo = wm.getConnectionInfo();
		 
		 if(wfInfo != null){
			 // The supplicant state is mapped to a DetailedState so that isLiveConnection can
			 // classify it.
			 DetailedState detailState = WifiInfo.getDetailedStateOf(wfInfo.getSupplicantState());
			 // A live state alone is not enough; an SSID, a BSSID and a non-zero IP are also
			 // needed. For example, a CONNECTED state with an IP of 0 still returns false.
			 if(isLiveConnection(detailState) && wfInfo.getSSID()!= null  &&wfInfo.getBSSID()!=null && wfInfo.getIpAddress()!=0){
				 isActive = true;
			 }
		 }
		}
		return isActive;
	}
	
	private boolean isLiveConnection(DetailedState detailState){
		Log.i(TAG, "isLiveConnection");
		// Any state other than these four counts as live, including CONNECTING or
		// OBTAINING_IPADDR. The IP check in isWifiActive then rejects those that have no address
		// yet.
		return !(DetailedState.DISCONNECTED== detailState  || DetailedState.FAILED== detailState ||
				DetailedState.IDLE == detailState || DetailedState.SCANNING == detailState);
	}

	/**
	 * Binder methods run on binder threads and post here. Service starts, toasts and scans
	 * therefore run one at a time on the thread that owns this handler's looper.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_FINDERSERVICE:
				Log.i(TAG, "START_FINDERSERVICE in handler");
				Log.i(TAG, "msg.arg1 is ... " + msg.arg2);
				boolean connectTo = false;
				boolean addLocal=false;
				// startDeviceFinder packs connectTo into arg1 and addLocal into arg2, using 1 for
				// true.
				if(msg.arg1==1)connectTo=true;
				if(msg.arg2==1)addLocal=true;
				if(isWifiActive()){
					// The finder is started through an action intent, not bound, so mDmcDfService
					// stays null until a later message or call fetches it from DLNAApplication.
					deviceIntent = new Intent("com.motorola.Dlna.service.NEW_REMOTE_DF_SERVICE");
					deviceIntent.putExtra("addLocal", addLocal);
					deviceIntent.putExtra("connectToCurrentRenderer", connectTo);
					getApplicationContext().startService(deviceIntent);
				}else{					
					Toast.makeText(getApplicationContext(), "Wifi not active !", Toast.LENGTH_SHORT).show();;
				}			
				break;
			case STOP_FINDERSERVICE:
				// Exceptions from stopSelf are swallowed, and the reference is cleared in every
				// case so the next finder use looks it up again.
				if(mDmcDfService != null){
					try {
						mDmcDfService.stopSelf();
					} catch (Exception e) {
					}
					mDmcDfService = null;
				}
				break;
			case SCAN_DEVICES:
				// arg1 carries the device type and arg2 the addLocal flag; the unMark argument of
				// scan is not passed on.
				if(mDmcDfService == null){
				mDmcDfService = DLNAApplication.getDeviceListService();
				}
				boolean addLocal2=false;
				if(msg.arg2==1)addLocal2=true;
				if(isWifiActive()){
					// If the finder has not registered with DLNAApplication yet, the scan request
					// is dropped with no feedback.
					if(mDmcDfService != null){
						mDmcDfService.scanForDevices(msg.arg1, addLocal2);					
					}	
				}else{
					Toast.makeText(getApplicationContext(), "Wifi not active !", Toast.LENGTH_SHORT).show();;
				}
				break;									
			case START_PLAYERSERVICE:
				Log.i(TAG, "START PLAYER SERVICE");
				if(isWifiActive()){
					playerIntent = new Intent("com.motorola.Dlna.service.action.RENDERER_CONTROLLER");			
					if(msg.obj == null)	Log.i(TAG, "Object is null");				
					 // msg.obj is cast to a Bundle. A null Bundle is only logged and still placed
					 // in the intent under "Bundle".
					 Bundle bundle = (Bundle) msg.obj;
					 if(bundle==null)Log.i(TAG, "BUndle error!");
					playerIntent.putExtra("Bundle", bundle);
					getApplicationContext().startService(playerIntent);
				}else{					
					Toast.makeText(getApplicationContext(), "Wifi not active !", Toast.LENGTH_SHORT).show();;
				}
				break;
			case STOP_PLAYERSERVICE:
				Log.i(TAG, "Stop Player service");
				if(mDmcPlayerService == null){
					// The player is looked up if it is not cached. If it is still missing, nothing
					// is stopped.
					mDmcPlayerService = DLNAApplication.getBgDmc();	
				}
				if(mDmcPlayerService != null){
					mDmcPlayerService.stopSelf();
				}
				break;
			case START_NEWSESSION:	
				Log.i(TAG, "Start new session");
				if(mDmcPlayerService == null){
					mDmcPlayerService = DLNAApplication.getBgDmc();	
				}
				// Unlike the start cases, a missing Wi-Fi connection here shows no toast; the
				// request is simply ignored.
				if(isWifiActive()&& mDmcPlayerService != null){			
					mDmcPlayerService.startNewSession();
				}
				break;
			// wifi disconnected
			case 778:
				Log.i(TAG, "wifi disconnected msg received");
				if (DLNAApplication.getDlnaService() == null)
					break;				
				// beginBroadcast is used only for its count of registered callbacks, so
				// finishBroadcast follows at once. For example, with two clients registered i is 2
				// and the broadcast is sent; with none, nothing is sent.
				int i = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
				DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
				
				if (i > 0) {
					try {
						Intent wifilost = new Intent("com.android.music.dlna.wifilost");					
						sendBroadcast(wifilost);
					} catch (Exception e) {
					}
				}
				
				break;
			// wifi access point changed
			case 779:					
				Log.i(TAG, "wifi AP changed msg received");
				// Walks the callbacks from N-1 down to 0. A RemoteException from one client is
				// swallowed so the remaining clients are still notified.
				int N = mCallbacks.beginBroadcast();
				while (N > 0) {
					int m = --N;
					try {
						IDlnaServiceCallbacks cb = mCallbacks.getBroadcastItem(m);
						cb.reportError(0, "WIFI AP Change");
					} catch (RemoteException e) {
					}
				}
				mCallbacks.finishBroadcast();
				// The finder stop is queued on this same handler, so it runs after this case
				// returns, while stopSelf requests shutdown of the service.
				getDlnaService().sendEmptyMessage(DlnaCommonService.STOP_FINDERSERVICE);
				stopSelf();
				
				break;
			// device check result; only the results 682 and 686 are reported to the callbacks
			case 670:
				if (msg.arg1 != 682 && msg.arg1 != 686)
					break;
				Log.i(TAG, "WIFI is lost while checking for Devices");
				// Same countdown broadcast as the 779 case, but the finder and the service keep
				// running.
				int M = mCallbacks.beginBroadcast();
				while (M > 0) {
					int m = --M;
					try {
						IDlnaServiceCallbacks cb = mCallbacks.getBroadcastItem(m);
						cb.reportError(0, "WIFI AP Change");
					} catch (RemoteException e) {
					}
				}
				mCallbacks.finishBroadcast();
				break;
					default:
				break;
			}
		}
	};
	
	private IDlnaService.Stub mDeviceBinder = new IDlnaService.Stub() {

		// Register or unregister the callbacks
		public int registerCallback(IDlnaServiceCallbacks cb){
			// Returns 1 whether or not cb was null.
			if (cb != null)
				mCallbacks.register(cb);
			return 1;
		}

		public void unregisterCallback(IDlnaServiceCallbacks cb) {
			if (cb != null)
				mCallbacks.unregister(cb);
		}
		
		/*
		 * Device Finder related
		 */
		
		public void setPreferenceData(int deviceType, int preferredServiceId) {					
		}
		
		public int getPreferenceData(int deviceType) {
			
			// Returns deviceType unchanged.
			return deviceType;
		}
		
		public void startDeviceFinder(boolean addLocal, boolean connectTo){
			Log.i(TAG, "Start Device Finder");
			Log.i(TAG, "isAddLocal startDeviceFinder is " + addLocal);
			
			Message msg = getDlnaService().obtainMessage();
			msg.what = START_FINDERSERVICE;
			// For example, addLocal=true and connectTo=false give arg1=0 and arg2=1.
			msg.arg1 = connectTo==true?1:0;
			msg.arg2 = addLocal==true?1:0;
			msg.sendToTarget();
			return;
			}
		
		public void stopDeviceFinder(){
			Message msg = getDlnaService().obtainMessage();
			msg.what = STOP_FINDERSERVICE;
			msg.sendToTarget();
		}
		
		public boolean scan(int deviceType, boolean unMark, boolean addLocal) {
			Log.i(TAG, "Scan for devices");
			Message msg = getDlnaService().obtainMessage();
			msg.what = SCAN_DEVICES;
			msg.arg1 = deviceType;
			msg.arg2 = addLocal? 1:0;			
			msg.sendToTarget();			
			// Always true, because the scan is only queued; the Wi-Fi check and the finder lookup
			// happen later in the handler.
			return true;
		}

		public boolean isScanInProgress(int deviceType) {
			Log.i(TAG, "is Scan in Progress");
			boolean isRunning = false;
			// Uses only the cached reference and does not fetch it, so this returns false until
			// some other call has cached the finder.
			if(mDmcDfService != null){
				isRunning =mDmcDfService.isScanInProgress(deviceType);
			}
			return isRunning; 
		}
		
		public int getCurrentDeviceCount(int deviceType) {				
			// Like the other finder methods, this one fetches the finder from DLNAApplication
			// when none is cached, and reports 0 while there is no finder.
			if(mDmcDfService==null)
			{
				mDmcDfService = DLNAApplication.getDeviceListService();	
			}
			return mDmcDfService!=null?mDmcDfService.getDeviceCount(deviceType):0;			
		}
		
		public void getDeviceList(int deviceType) {
			Log.i(TAG, "Get the device list");
			
				// The finder reference is fetched lazily and cached. Once it is set, it is not
				// refreshed here; stopping the finder through this service clears it.
				if(mDmcDfService==null)
				{
					mDmcDfService = DLNAApplication.getDeviceListService();	
				}
			// Nothing is posted when the finder or its handler is missing, so the call returns
			// silently.
			if(mDmcDfService != null && mDmcDfService.getMyHandler()!= null){
				Message msg = mDmcDfService.getMyHandler().obtainMessage();
				msg.what = DLNAApplication.DEVICE_LIST;
				msg.arg1 = 0;
				msg.sendToTarget();			
			}
		}
		
		public String getDeviceProperty(int deviceType, String deviceUDN,
				String propertyName) {
			if(mDmcDfService==null)
			{
				mDmcDfService = DLNAApplication.getDeviceListService();	
			}
			// Returns null when no finder is registered.
			return mDmcDfService!=null?mDmcDfService.getDeviceProperty(deviceType, deviceUDN, propertyName):null;			
		}
		
		public void setCurrentDeviceSelection(int deviceType, String deviceUDN,
				boolean userAction) {		
			Log.i(TAG, "Set Service Selection");
			if(mDmcDfService==null)
			{
				mDmcDfService = DLNAApplication.getDeviceListService();	
			}
			if(mDmcDfService != null && mDmcDfService.getMyHandler()!= null){
				Message msg = mDmcDfService.getMyHandler().obtainMessage();
				msg.what = DLNAApplication.PROCESS_DEVICE_SELECTION;
				msg.arg1 = deviceType;
				msg.obj = deviceUDN;
				// The userAction flag is not forwarded; arg2 is always 0.
				msg.arg2 = 0;
				msg.sendToTarget();			
			}	
		}
		
		public String getCurrentDeviceSelection(int deviceType) {
			if(mDmcDfService==null)
			{
				mDmcDfService = DLNAApplication.getDeviceListService();	
			}
			// deviceType is ignored; the finder's single current UDN is returned.
			return mDmcDfService!=null?mDmcDfService.getCurrentUDN():null;			
		}
		
		public void find(int deviceType, String deviceUDN) {
			Log.i(TAG, "Find a device");
			if(mDmcDfService==null)
			{
				mDmcDfService = DLNAApplication.getDeviceListService();	
			}
			if(mDmcDfService != null && mDmcDfService.getMyHandler()!= null){
				Message msg = mDmcDfService.getMyHandler().obtainMessage();
				msg.what = DLNAApplication.DLNA_FIND_DEVICE;
				msg.arg1 = deviceType;
				msg.obj = deviceUDN;
				msg.sendToTarget();
			}
		}
		
		public void removeFromPreferenceList(int deviceType, String deviceUDN) {			
		}		
		
		public void removeFromList(int deviceType, String deviceUDN,
				boolean blackList) {				
		}
		
		public void blockDevice(int deviceType, String deviceUDN) {				
		}
		
		public void resetBannedDeviceList(int deviceType, String deviceUDN) {
		}
		
		/*
		 * Controller Specific
		 */
		
		public void startPlayerService(Bundle bundle){			
			Message msg = getDlnaService().obtainMessage();
			msg.what = START_PLAYERSERVICE;
			// The Bundle travels as msg.obj, and START_PLAYERSERVICE copies it into the player
			// intent.
			msg.obj = bundle;
			msg.sendToTarget();
		}
		
		public void stopPlayerService(){						
			Message msg = getDlnaService().obtainMessage();
			msg.what = STOP_PLAYERSERVICE;
			msg.sendToTarget();
		}
		
		public void startNewSession(){
			Message msg = getDlnaService().obtainMessage();
			msg.what = START_NEWSESSION;
			msg.sendToTarget();			
		}
		
		public boolean isPlayOnSessionActive(int deviceType){
			boolean isPlaying = false;			
			// Reads the player through DLNAApplication on each call instead of the cached
			// mDmcPlayerService.
			if(DLNAApplication.getBgDmc() != null){
				isPlaying = DLNAApplication.getBgDmc().getIsPlaying();
			}
			return isPlaying;			
		}
		
		public Bundle getData(String key){
			Bundle tempBundle = new Bundle();
			if(mDmcPlayerService==null)
			{
				mDmcPlayerService = DLNAApplication.getBgDmc();	
			}
			// A null key throws NullPointerException here. For "metadata" the result is the
			// player's metadata Bundle; for "playerServiceStatus" it is an empty Bundle; in every
			// other case, or when there is no player, it is null.
			if(key.equals("metadata")){
				if(mDmcPlayerService != null){
					tempBundle = mDmcPlayerService.getMetaDataBundle();	
				}else{
					tempBundle = null;
				}
			}else if(key.equals("playerServiceStatus")){
				if(mDmcPlayerService != null){
										
				}else{
					tempBundle = null;
				}				
			}else{
				tempBundle = null;
			}
			return tempBundle;			
		}
		
		public void playThisMedia(String uri, String uriDuration, int deviceType){
			Message msg = getDlnaService().obtainMessage();
			msg.what = PLAY_THISMEDIA;
			// uriDuration is not carried in the message; only deviceType and uri are.
			msg.arg1 = deviceType;
			msg.obj = uri;
			msg.sendToTarget();
		}
		
		public void play(int position){
			// Each player control returns quietly when no player or player handler is registered.
			// Otherwise it posts HANDLE_CLICK with the sub-command in arg1 and any value, here the
			// position, in arg2.
			if (DLNAApplication.getBgDmc() == null) return;
			if (DLNAApplication.getBgDmc().getMyHandler() == null) return;
			Message msg = DLNAApplication.getBgDmc().getMyHandler().obtainMessage();
			msg.what = DlnaBgDmcPlayer.HANDLE_CLICK;
			msg.arg2 = position;
			msg.arg1 = DlnaBgDmcPlayer.HANDLE_PLAY;
			msg.sendToTarget();
		}
		public void stop(){
			if (DLNAApplication.getBgDmc() == null) return;
			if (DLNAApplication.getBgDmc().getMyHandler() == null) return;

			Message msg = DLNAApplication.getBgDmc().getMyHandler().obtainMessage();
			msg.what = DlnaBgDmcPlayer.HANDLE_CLICK;
			msg.arg1 = DlnaBgDmcPlayer.HANDLE_STOP;
			msg.sendToTarget();
		}
		public void prev(){
			if (DLNAApplication.getBgDmc() == null) return;
			if (DLNAApplication.getBgDmc().getMyHandler() == null) return;
			Message msg = DLNAApplication.getBgDmc().getMyHandler().obtainMessage();
			msg.what = DlnaBgDmcPlayer.HANDLE_CLICK;
			msg.arg1 = DlnaBgDmcPlayer.HANDLE_PREV;
			msg.sendToTarget();
		}
		public void next() {
			if (DLNAApplication.getBgDmc() == null) return;
			if (DLNAApplication.getBgDmc().getMyHandler() == null) return;
			Message msg = DLNAApplication.getBgDmc().getMyHandler().obtainMessage();
			msg.what = DlnaBgDmcPlayer.HANDLE_CLICK;
			msg.arg1 = DlnaBgDmcPlayer.HANDLE_NEXT;
			msg.sendToTarget();
		}
		public void pause() {
			if (DLNAApplication.getBgDmc() == null) return;
			if (DLNAApplication.getBgDmc().getMyHandler() == null) return;
			Message msg = DLNAApplication.getBgDmc().getMyHandler().obtainMessage();
			msg.what = DlnaBgDmcPlayer.HANDLE_CLICK;
			msg.arg1 = DlnaBgDmcPlayer.HANDLE_PAUSE;
			msg.sendToTarget();		
		}
		public void setRepeatMode(int mode){
			if (DLNAApplication.getBgDmc() == null) return;
			if (DLNAApplication.getBgDmc().getMyHandler() == null) return;
			Message msg = DLNAApplication.getBgDmc().getMyHandler().obtainMessage();
			msg.what = DlnaBgDmcPlayer.HANDLE_CLICK;
			msg.arg1 = DlnaBgDmcPlayer.HANDLE_REPEAT;
			msg.arg2 = mode;
			msg.sendToTarget();
		}
		
		public void getRepeatMode(){
			
		}
		
		public String getPlayMode(){
			return (DLNAApplication.getBgDmc() == null)?null :DLNAApplication.getBgDmc().getPlayMode();
		}
		
		public void shuffle(int mode) {
			if (DLNAApplication.getBgDmc() == null) return;
			if (DLNAApplication.getBgDmc().getMyHandler() == null) return;
			Message msg = DLNAApplication.getBgDmc().getMyHandler().obtainMessage();
			msg.what = DlnaBgDmcPlayer.HANDLE_CLICK;
			msg.arg1 = DlnaBgDmcPlayer.HANDLE_SHUFFLE;
			msg.arg2 = mode;
			msg.sendToTarget();
		}
		
		public int getShuffleMode() {						
			return 0;
		}
		
		public int getProgress(){
			return (DLNAApplication.getBgDmc() == null)?0 :DLNAApplication.getBgDmc().getProgress();
		}
		
		public String getAvtState(){
			return (DLNAApplication.getBgDmc() == null)?null :DLNAApplication.getBgDmc().getAvtState();
		}
		
		public void seek(int duration){
			if (DLNAApplication.getBgDmc() == null) return;
			if (DLNAApplication.getBgDmc().getMyHandler() == null) return;
			Message msg = DLNAApplication.getBgDmc().getMyHandler().obtainMessage();
			// Seeking uses its own what code, with the target value in arg1, rather than
			// HANDLE_CLICK.
			msg.what = DlnaBgDmcPlayer.HANDLE_SEEK_PROGRESS;
			msg.arg1 = duration;
			msg.sendToTarget();
		}
		
		public void seekStopTouch() {
			if (DLNAApplication.getBgDmc() == null) return;
			if (DLNAApplication.getBgDmc().getMyHandler() == null) return;
			Message msg = DLNAApplication.getBgDmc().getMyHandler().obtainMessage();
			msg.what = DlnaBgDmcPlayer.HANDLE_SEEK_STOPTOUCH;
			msg.sendToTarget();
		}
		
		public void mute(){
			
		}
		public long duration() {
			return (DLNAApplication.getBgDmc() == null)?0 :DLNAApplication.getBgDmc().getDuration();
		}

		public long position() {
			return (DLNAApplication.getBgDmc() == null)?0 :DLNAApplication.getBgDmc().getPosition();
		}

		public boolean isPlaying() {
			return (DLNAApplication.getBgDmc() == null)?false :DLNAApplication.getBgDmc().getIsPlaying();
		}

		public int getMaxVolume(){
			// The volume values are static fields of DlnaBgDmcPlayer, but they are reported as 0
			// while no player instance is registered.
			return (DLNAApplication.getBgDmc() == null)?0 :DlnaBgDmcPlayer.mMaxVolume;
		}
		
		public int getCurVolume(){
			return (DLNAApplication.getBgDmc() == null)?0 :DlnaBgDmcPlayer.mVolume;
		}
		
		public void setVolume(){
			if (DLNAApplication.getBgDmc() == null) return;

		}
		
		public void keyVolume(int delta) {
			if (DLNAApplication.getBgDmc() == null) return;
			if (DLNAApplication.getBgDmc().getMyHandler() == null) return;

			Message msg = DLNAApplication.getBgDmc().getMyHandler().obtainMessage();
			msg.what = DlnaBgDmcPlayer.HANDLE_CLICK;
			msg.arg1 = DlnaBgDmcPlayer.HANDLE_VOLUME;
			// The signed volume step goes in arg2 and is left for the player to interpret.
			msg.arg2 = delta;
			msg.sendToTarget();

		}
		
		public String getCurrentPlayingId(){
			if (DLNAApplication.getBgDmc() != null) {
				return DLNAApplication.getBgDmc().getPlayingId();
			}
			return null;
		}
		public int getTransportState(){
			return 0;
		}

		public void clearQueue(){
			if (DLNAApplication.getBgDmc() != null) {
				// Runs directly on the binder thread instead of through a handler. It resets the
				// index to -1 and the playing flag before cleanupSession runs.
				DLNAApplication.getBgDmc().mIndex = -1;
				DLNAApplication.getBgDmc().mIsPlaying = false;
				DLNAApplication.getBgDmc().cleanupSession();
			}
		}
		
		public int getQueuePosition(){
			// Returns -1 after clearQueue and 0 when there is no player.
			return (DLNAApplication.getBgDmc() == null)?0 :DLNAApplication.getBgDmc().mIndex;
		}		
		
		public String[] getQueue(){
			return (DLNAApplication.getBgDmc() == null)?null: DLNAApplication.getBgDmc().getCurrentQueue();			
		}
		
		public void moveQueueItem(int from, int to) {
			if (DLNAApplication.getBgDmc() != null) {				
			}
		}

		public void removeItem(int from) {
			if (DLNAApplication.getBgDmc() != null) {				
				// Both bounds are from, so only the item at that position is removed.
				DLNAApplication.getBgDmc().removeTracks(from, from);
			}
		}

		public void addItem(int from, String pathServer, int jobtype){
		}

		public void addItemFromServer(int from, int selTrack){
		}

		public void addItemsFromServer(String parent, String sortOrder, int[] list){
			
		}
		
		public void addToQueueFromUri(String[] filesToAdd){
		}
		
		public void addToQueueFromId(int[] list, String uri){
		}
		
		public int getContentSourceType(){
			int type = 0;
			if(DLNAApplication.getBgDmc() != null){	
				// The type of the object's properties takes precedence; the player's own source
				// type is used only when mObjProp is null. With no player, the result is 0.
				if(DLNAApplication.getBgDmc().mObjProp != null){
					type = DLNAApplication.getBgDmc().mObjProp.objectType();
				}
				else{
					Log.i(TAG, "source type: "+DLNAApplication.getBgDmc().getSourceType());
					type = DLNAApplication.getBgDmc().getSourceType();
				}
			}
			return type;
		}
		
		public String getRendererName() {
			return (DLNAApplication.getBgDmc() == null)?null : DLNAApplication.getBgDmc().mRdName;
		}
		
		public void startSlideShow(int slideshowId, long interval, boolean shuffle){
			if (DLNAApplication.getBgDmc() != null) {
				// slideshowId, interval and shuffle are not passed to the player.
				DLNAApplication.getBgDmc().startSlideShow();
			}
		}
		
		public void exitSlideShow(){
			if (DLNAApplication.getBgDmc() != null) {
				DLNAApplication.getBgDmc().stopSlideShow();
			}
		}
		
		public String getObjectTitle(){
			return null;
		}
	
		public String getMediaData(String option, int position) {
			return null;
		}
		
		public void setMediaData(String option, String value, int position) {
		}
		
		public void disconnect(boolean stopMedia){
				Message msg = null;
				if (DLNAApplication.getBgDmc() != null
						&& DLNAApplication.getBgDmc().getMyHandler() != null) {
					msg = DLNAApplication.getBgDmc().getMyHandler()
							.obtainMessage();
					msg.what = DlnaBgDmcPlayer.HANDLE_CLICK;
					// HANDLE_DISCONNECT is posted whatever the value of stopMedia.
					msg.arg1 = DlnaBgDmcPlayer.HANDLE_DISCONNECT;

					msg.sendToTarget();
				}
				return;
		}
		
		public void stopDlnaServices() {
			Log.d(TAG, "IMPL stopDlnaServices");
			Message msg = null;
			// Player stop is queued before finder stop, so myHandler handles them in that order.
			// stopSelf is requested after both messages have been queued.
			msg = getDlnaService().obtainMessage();
			msg.what = STOP_PLAYERSERVICE;
			msg.sendToTarget();
			msg = getDlnaService().obtainMessage();
			msg.what = STOP_FINDERSERVICE;
			msg.sendToTarget();
			stopSelf();
		}		
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "On Bind Called");
		Log.i(TAG, "Intent action is " + intent.getAction());
		IDlnaService.Stub mBinder = null;
		// Only an intent whose action equals the fully qualified IDlnaService name gets the
		// binder; any other action gets null, so the client receives no interface.
		if (IDlnaService.class.getName().equals(intent.getAction())) {
			Log.i(TAG, "On ServerBind setting");
			mBinder = mDeviceBinder;
		}else {
			mBinder = null;
		}
		return mBinder;
	}
	
	
	@Override
	public boolean onUnbind(Intent intent) {		
		boolean isUnBound = false;
		// Returning true for that action tells Android to call onRebind when clients bind again
		// later.
		if (IDlnaService.class.getName().equals(intent.getAction())) {
			Log.i(TAG, "On Server UnBind setting");
			isUnBound= true;
		}
		return isUnBound;
	}
	
	/**
	 * Used by the 778 handler case through DLNAApplication to count the registered clients.
	 */
	public RemoteCallbackList<IDlnaServiceCallbacks> getServiceCallback(){
		return mCallbacks;
	}
	
	public Handler getDlnaService(){
		// Binder methods obtain their messages from this handler, so every posted request lands in
		// myHandler.
		return myHandler;
	}
}
