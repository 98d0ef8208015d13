/*
 * Runs a preferences screen that turns a media server service on and off and edits what it shares,
 * its device mode, upload permission and security level. Each change is saved through dcm first
 * and pushed to the remote service through mDLNAService only while that proxy is bound, and
 * usually only once dcm reports the server ready. Broadcasts from the service drive the summaries
 * and lock or unlock the options while it starts, restarts or stops. onCreate can also handle a
 * device name change or a CHECK/UNCHECK/START/STOP request and finish without showing the screen.
 * onCreate must create dcm and read sharedDir before createPreferences; onStart then restores the
 * UI from saved state and binds.
 */
package com.motorola.Dlna;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.motorola.MotGallery2.R;
import com.motorola.providers.Dlna.DlnaConfigManager;

import java.io.IOException;

/**
 * Also registers itself as change listener of the security list, so onPreferenceChange sees its
 * edits before they are stored.
 */
public class DlnaDmsSettings extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	private static final String TAG = "DlnaDmsSettings";
	private static final boolean DEBUG = true;
	private static final String KEY_XBOX_ENABLE = "xbox_enable";

	private static final String KEY_Upload_enable = "upload_enable";
	private static final String KEY_MEDIA_SERVER = "media_server";
	private static final String KEY_Share_Category = "my_shared_files";

	/**
	 * Extra key whose string value picks one of the actions handled in onCreate.
	 */
	public static final String INTENT_KEY_DLNA_DMS = "WirelessSettings.DLNA.DMS";
	/**
	 * Used both as the intent action and as the extra key that carries the new device name.
	 */
	public static final String INTENT_KEY_DVICE_NAME_CHANGE = "com.motorola.Dlna.Dms.action.DEVICE_NAME_CHANGE";
	/**
	 * Static, so one proxy is shared by every instance and by the static connection; null until
	 * onServiceConnected runs, and reset by a disconnect or unbindFromService.
	 */
	public static IDlnaDmsSetting mDLNAService = null;
	/**
	 * Static so that the static mDNLAConnection can read the saved shared category; reassigned on
	 * each onCreate.
	 */
	private static DlnaConfigManager dcm = null;

	/**
	 * Integer flags stored by dcm and compared against its getters and the service setters;
	 * conBoolVal maps 1 to true.
	 */
	private static int ENABLED = 1;
	private static int DISABLED = 0;

	private static final String KEY_BANNED_DEVICE_NAME = "banned_devices";
	private static final String KEY_TRUSTED_DEVICE_NAME = "trusted_devices";
	private static final String KEY_FILE_SHARING_SECURITY = "file_sharing_security";
	/**
	 * Summary labels indexed by security level 0 to 2; filled in onCreate before createPreferences
	 * indexes it with the saved level.
	 */
	private final String[] strSecurityLevel = new String[3];

	private boolean isUploadSettingEnabled;

	private CheckBoxPreference mUploadEnable;
	private CheckBoxPreference mMediaServer;
	private Preference mShareSetting;
	private CheckBoxPreference mXboxEnable;
	/**
	 * DMS status read from dcm at each onStart.
	 */
	private int dmsprvstatus;

	private Preference mTrustedDeviceList;
	private Preference mBannedDeviceList;
	private ListPreference mFileSharingSecurity;
	/**
	 * Last security level applied; onPreferenceChange compares against it to skip a selection
	 * equal to the current one.
	 */
	private int mLevel;
	/**
	 * Set when a bind is requested, not when it completes, and cleared on unbind, so unbindService
	 * is called only after a matching bindService.
	 */
	private boolean mDLNAServiceIsBound = false;

	/**
	 * On connect, wraps the binder as the proxy and pushes the saved shared category so the
	 * service matches the config; a RemoteException from that call is dropped.
	 */
	public static ServiceConnection mDNLAConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {

			if (DEBUG)
				Log.d(TAG, "DLNA Service has been connected...");
			mDLNAService = IDlnaDmsSetting.Stub.asInterface(service);
			try {
				if (dcm != null) {
					mDLNAService.setSharedCategory(dcm.getSharedCategory());
				}
			} catch (android.os.RemoteException ex) {

			}
		}

		public void onServiceDisconnected(ComponentName className) {

			if (DEBUG)
				Log.d(TAG, "DLNA Service has been disconnected...");
			mDLNAService = null;
		}
	};

	/**
	 * Working selection for the shared-files dialog: seeded from sharedDir on click, edited by the
	 * check boxes, and written back only by the OK button.
	 */
	private boolean bMusic;
	private boolean bVideo;
	private boolean bPic;
	/**
	 * Saved categories as colon-joined tokens drawn from "Audio", "Image" and "Video", e.g.
	 * "Audio:Video"; an empty string means nothing is shared.
	 */
	private String sharedDir;
	/**
	 * Dialog ids for showDialog; the two message codes below reuse 0 and 1 but belong to mHandler
	 * only.
	 */
	private static final int WIFI_NA_KEY = 0;
	private static final int NO_SD_KEY = 1;
	private static final int SHARE_MEDIA_KEY = 2;
	private static final int BIND_TO_DMS = 0;
	private static final int UNBIND_FROM_DMS = 1;

	/**
	 * Closes this screen when a session stop broadcast arrives; registered at the start of
	 * onCreate.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.motorola.dlna.service.sessionstop")) {
				Log.i(TAG, "Stop called from App");
				finish();
			}
		}
	};

	/**
	 * Runs bind and unbind requests as messages on the thread that created the activity, so the
	 * broadcast handlers return before binding happens.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BIND_TO_DMS:
				Log.i(TAG, "MSG_BIND");
				bindToService();

				break;

			case UNBIND_FROM_DMS:
				Log.i(TAG, "MSG_UNBIND");
				unbindFromService();
				break;
			}
		}
	};

	/**
	 * Maps the service's status broadcasts to the server check box, its summary and whether the
	 * options can be edited.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (DEBUG)
				Log.d(TAG, "In onReceive: Action=" + action);

			if (action != null) {
				if (action.equals("android.dlna.intent.action.DISABLED")) {
					if (DEBUG) {
						Log
								.i(TAG,
										"received DLNA service status change DISABLED intent");
					}

					// Service reports disabled: drop the binding and show it as stopped.
					unbindFromService();

					if (mMediaServer != null) {
						mMediaServer
								.setSummary(getString(R.string.dms_stopped));
					}

				} else if (action.equals(DlnaAutoStartService.MEDIASRVONNOTICE)) {
					if (DEBUG) {
						Log.i(TAG, "received SD card insertion intent");
					}

					// Bind only if dcm says the server is ready; otherwise lock the options and
					// show starting until a dms_ready broadcast unlocks them.
					if (mMediaServer != null) {
						if (dcm != null
								&& dcm.getDmsReadyStatus() == ENABLED) {
							mHandler.sendMessage(mHandler.obtainMessage(
									BIND_TO_DMS, null));
							mMediaServer.setSummary(getString(R.string.dms_started));
						} else {
							setOptions(false);
							mMediaServer.setEnabled(false);
							mMediaServer
									.setSummary(getString(R.string.dms_starting));
						}
					}

				} else if (action.equals("android.dlna.intent.action.ENABLED")) {
					if (DEBUG) {
						Log
								.i(TAG,
										"received DLNA service status change ENABLED intent");
					}

					mHandler.sendMessage(mHandler.obtainMessage(BIND_TO_DMS,
							null));
					if (mMediaServer != null) {
						mMediaServer.setSummary(getString(R.string.dms_started));
					}
				} else if (action.equals(DlnaDmsDeviceService.DMSSHUTDOWNNOTICE)) {
					Log.i(TAG, "Received DMS SHUTDOWN NOTICE");

					unbindFromService();

					if (mMediaServer != null) {
						mMediaServer
								.setSummary(getString(R.string.dms_stopped));
					}
				} else if (action
						.equals("com.motorola.dlna.dms_ready")) {
					// Ready means the transition is over, so the options are unlocked before the
					// status text is examined.
					setOptions(true);

					String sessMsg = null;
					if (intent.getExtras() != null) {
						sessMsg = intent.getStringExtra("Status");
					}
					Log.i(TAG, "received MS_READY" + sessMsg);

					if (mMediaServer != null) {
						// An optional "Status" extra becomes the summary; if it equals the off
						// text, the saved status is set to disabled and the box unchecked and
						// unbound; with no extra the server is taken as started and a bind is
						// queued.
						if (sessMsg != null ) {
							mMediaServer.setSummary(sessMsg);

							if (sessMsg.equals(getString(R.string.media_share_option_off_summary))) {
								if (dcm != null) {
									dcm.setDmsStatus(DISABLED);
								}
								mMediaServer.setChecked(false);
								unbindFromService();
							}

						} else

						{
							mMediaServer.setSummary(getString(R.string.dms_started));
							mHandler.sendMessage(mHandler.obtainMessage(
									BIND_TO_DMS, null));
						}
					}
				} else if (action
						.equals("com.motorola.dlna.dms_stopped")) {
					setOptions(true);
					if (mUploadEnable != null) {
						// Upload stays locked while the server is stopped, even after
						// setOptions(true) above.
						mUploadEnable.setEnabled(false);
					}
					String sessMsg = null;
					if (intent.getExtras() != null) {
						sessMsg = intent.getStringExtra("Status");
					}
					Log.i(TAG, "received MS_STOPPED" + sessMsg);

					if (mMediaServer != null) {
						// Status dispatch: "stopped" or the off text unchecks and unbinds only
						// when dcm already holds DISABLED; "restarting" locks just the server box
						// and mXboxEnable; "stopping" locks every option.
						if (sessMsg != null) {
							mMediaServer.setSummary(sessMsg);

							if (sessMsg.equals(getString(R.string.dms_stopped))) {
								setOptions(true);

								if (dcm != null
										&& dcm.getDmsStatus() == DISABLED) {
									unbindFromService();
									mMediaServer.setChecked(false);
									if (mUploadEnable != null) {
										mUploadEnable.setEnabled(false);
									}
								}
							} else if (sessMsg
									.equals(getString(R.string.dms_restarting))) {
								mMediaServer.setEnabled(false);
								if (mXboxEnable != null) {
									mXboxEnable.setEnabled(false);
								}

							} else if (sessMsg
									.equals(getString(R.string.dms_stopping))) {
								setOptions(false);

							} else if (sessMsg
									.equals(getString(R.string.media_share_option_off_summary))) {
								setOptions(true);

								if (dcm != null
										&& dcm.getDmsStatus() == DISABLED) {
									unbindFromService();
									mMediaServer.setChecked(false);
									if (mUploadEnable != null) {
										mUploadEnable.setEnabled(false);
									}
								}
							}

						} else {
							// No status extra: treat as fully off.
							unbindFromService();
							mMediaServer.setSummary(getString(R.string.media_share_option_off_summary));
							mMediaServer.setChecked(false);
						}
					}
				}
			}
		}
	};

	/**
	 * 1 gives true; 0 and any other value, e.g. 2 or -1, give false.
	 */
	private boolean conBoolVal(int devMode) {
		switch (devMode) {
		case 0:
			return false;
		case 1:
			return true;
		}
		return false;
	}

	/**
	 * Besides building the screen, handles headless intents that save a setting and finish.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		String action = null;
		String dms_action = null;
		if (DEBUG)
			Log.d(TAG, "Enter dlna::onCreate().");

		super.onCreate(savedInstanceState);

		// Created first because everything below and the static connection read it.
		dcm = new DlnaConfigManager(this);

		Intent intent = getIntent();

		IntentFilter intfi = new IntentFilter();
		intfi.addAction("com.motorola.dlna.service.sessionstop");
		// Registered before the action check, so headless runs register it too; onDestroy
		// unregisters it.
		registerReceiver(mIntentReceiver, intfi);

		if (intent != null) {
			action = intent.getAction();

			if (action != null) {
				if (action.equals(INTENT_KEY_DVICE_NAME_CHANGE)) {
					Bundle extras = intent.getExtras();
					String new_devicename = null;
					if (extras != null) {
						new_devicename = extras
								.getString(INTENT_KEY_DVICE_NAME_CHANGE);
					}

					// A name is accepted only if it has 1 to 128 characters; it is always saved,
					// and sent to the service only if the server is ready and a proxy already
					// exists, which at this point can only come from a connection opened before
					// this onCreate.
					if (new_devicename != null
							&& new_devicename.length() != 0
							&& new_devicename.length() <= 128) {
						Log.i(TAG, "Set device name->" + new_devicename);
						dcm.setDeviceName(new_devicename);
						if (dcm.getDmsReadyStatus() == 1 && mDLNAService != null) {
							Log.i(TAG, "Set Device Name to M-DMS Service.");

							try {
								mDLNAService.setDeviceName(new_devicename);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}

					// finish() does not leave onCreate, so the rest of the method still runs and
					// the screen and receivers are still set up.
					finish();

				} else {

					Bundle extras = intent.getExtras();
					if (extras != null) {
						dms_action = extras.getString(INTENT_KEY_DLNA_DMS);
						Log.d(TAG, "dms_action got is:" + dms_action);
					}

					// CHECK/UNCHECK only save the flag; START/STOP also start or stop the service.
					if (dms_action != null && dms_action.equals("CHECK_DMS"))
					{

						dcm.setDmsStatus(ENABLED);
						finish();

					}
					else if (dms_action != null && dms_action.equals("UNCHECK_DMS"))
					{
						dcm.setDmsStatus(DISABLED);
						finish();
					}
					else if (dms_action != null && dms_action.equals("START_DMS"))
					{
						// startservice returns without starting when Wi-Fi has no IP address, yet
						// ENABLED is still saved.
						startservice();
						dcm.setDmsStatus(ENABLED);
						Log.d(TAG, "dms service started");

						finish();
						Log.d(TAG, "DlnaDmsSetting activity finished");
					}
					else if (dms_action != null && dms_action.equals("STOP_DMS"))
					{
						stopservice();
						dcm.setDmsStatus(DISABLED);
						Log.d(TAG, "dms service stopped");

						finish();
						Log.d(TAG, "DlnaDmsSetting activity finished");
					}
				}
			}
		}

		// Order matters: index 0, 1 and 2 must match the security values that dcm stores and the
		// list's value indices.
		strSecurityLevel[0] = getString(R.string.Accept_Any_Device);
		strSecurityLevel[1] = getString(R.string.Accept_Only_Trusted_Devices);
		strSecurityLevel[2] = getString(R.string.Notify_Me_Each_Time);

		// Must be set before createPreferences, which builds the shared-files summary from it.
		sharedDir = dcm.getSharedCategory();

		createPreferences();

		if (mUploadEnable != null) {
			// Both branches set the upload box from the saved upload flag, whatever the server
			// status.
			if (ENABLED == dcm.getDmsStatus()) {
				if (ENABLED == dcm.getUploadEnabled())
					mUploadEnable.setChecked(true);
				else
					mUploadEnable.setChecked(false);

			} else {
				if (ENABLED == dcm.getUploadEnabled())
					mUploadEnable.setChecked(true);
				else
					mUploadEnable.setChecked(false);
			}
		}

		if (DEBUG)
			Log.d(TAG, "Enter dlna::onCreate()." + sharedDir);
		if (DEBUG)
			Log.d(TAG, "Leave dlna::onCreate().");

		// Device mode 1 checks mXboxEnable and sets its enabled summary; any other value leaves it
		// unchecked with the default summary.
		boolean devMode = conBoolVal(dcm.getDeviceMode());
		Log.i(TAG, "devMode=" + devMode);
		if (mXboxEnable != null) {
			mXboxEnable.setChecked(devMode);
			if (true == devMode) {
				mXboxEnable
						.setSummary(getString(R.string.xbox_enabled_summary));
			}
		}

		// Read only for the log.
		boolean pre_mLastServerEnabled = conBoolVal(dcm.getLastServerEnabled());
		Log.i(TAG, "LastServerEnabled=" + pre_mLastServerEnabled);

		// Registered last, after the preferences exist; unregistered in onDestroy.
		IntentFilter localIntentFilter = new IntentFilter("SERVICE_UPDATE");
		localIntentFilter.addAction("android.dlna.intent.action.DISABLED");
		localIntentFilter.addAction("android.dlna.intent.action.ENABLED");
		localIntentFilter.addAction(DlnaDmsDeviceService.DMSSHUTDOWNNOTICE);
		localIntentFilter.addAction(DlnaAutoStartService.MEDIASRVONNOTICE);
		localIntentFilter.addAction("com.motorola.dlna.dms_ready");
		localIntentFilter.addAction("com.motorola.dlna.dms_stopped");

		registerReceiver(mReceiver, localIntentFilter);

		Log.i(TAG, "mReceiver is registered");
	}

	/**
	 * Restores the server box from the saved status on each start, then binds if the service
	 * process is running.
	 */
	@Override
	public void onStart() {
		super.onStart();

		WifiManager wM = ((WifiManager) getSystemService(WIFI_SERVICE));

		dmsprvstatus = dcm.getDmsStatus();

		if (ENABLED == dmsprvstatus) {
			Log.i(TAG, "Previous setting is ON");

			if (mMediaServer != null) {
				mMediaServer.setChecked(true);

				// ON and running with Wi-Fi enabled: ready gives started with options unlocked,
				// not ready gives starting with options locked; not running or Wi-Fi off gives
				// stopped.
				if (DLNAApplication.isServiceRunning(getApplicationContext())
						&& wM.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
					if (ENABLED == dcm.getDmsReadyStatus()) {
						Log.i(TAG, "set options to true");

						setOptions(true);
						mMediaServer.setSummary(getString(R.string.dms_started));

					} else {
						Log.i(TAG, "set options to false");
						setOptions(false);
						mMediaServer.setEnabled(false);
						mMediaServer
								.setSummary(getString(R.string.dms_starting));
					}
				} else {

					mMediaServer.setSummary(getString(R.string.dms_stopped));

				}
			}
		} else {
			Log.i(TAG, "Previous setting is OFF");

			if (mMediaServer != null) {
				mMediaServer.setChecked(false);

				// OFF but the service still running and not ready is treated as still shutting
				// down, so the options stay locked.
				if (DLNAApplication.isServiceRunning(getApplicationContext())
						&& ENABLED != (dcm.getDmsReadyStatus())) {
					setOptions(false);
					mMediaServer.setSummary(getString(R.string.dms_stopping));

					Log.i(TAG, "set dms summary turning off dms");
				} else {

					setOptions(true);
					mMediaServer
							.setSummary(getString(R.string.media_share_option_off_summary));
					if (mUploadEnable != null) {
						mUploadEnable.setEnabled(false);
					}
					Log.i(TAG, "set dms summary turn on dms");
				}
			}
		}
		Log.i(TAG, "Check Service running in onCreate");

		// bindToService does nothing when the service is not running or a proxy already exists.
		bindToService();

	}

	/**
	 * Loads properties, inflates the screen and looks up each preference; any lookup may return
	 * null, which later code checks.
	 */
	private void createPreferences() {
		if (DEBUG)
			Log.d(TAG, "Enter dlna::createPreferences().");

		try {
			DlnaProperties.loadProperties(getApplication().getAssets());

		} catch (IOException mException) {
			// A load failure is only logged; the screen is still built.
			Log.i(TAG, "Load Properties exception:" + mException.getMessage());
		}

		if (true)
			Log.i(TAG, "is UploadSetting Enabled: = " + isUploadSettingEnabled);
		addPreferencesFromResource(R.xml.dlna_dms_settings);

		mUploadEnable = (CheckBoxPreference) findPreference(KEY_Upload_enable);
		mMediaServer = (CheckBoxPreference) findPreference(KEY_MEDIA_SERVER);
		mShareSetting = findPreference(KEY_Share_Category);

		// Labels always follow the order music, picture, video whatever the token order, e.g.
		// "Video:Audio" gives the music label, ":", then the video label; contains() matches
		// substrings, so tokens need not be exact entries.
		if (sharedDir.length() != 0) {
			String str_summary = "";
			if (sharedDir.contains("Audio")) {
				if (str_summary.length() != 0)
					str_summary += ":";
				str_summary += getString(R.string.music);

			}

			if (sharedDir.contains("Image")) {
				if (str_summary.length() != 0)
					str_summary += ":";
				str_summary += getString(R.string.picture);

			}

			if (sharedDir.contains("Video")) {
				if (str_summary.length() != 0)
					str_summary += ":";
				str_summary += getString(R.string.video);
			}

			if (mShareSetting != null)
				mShareSetting.setSummary(str_summary);
		} else {
			if (mShareSetting != null)
				mShareSetting.setSummary(getString(R.string.none));
		}

		mXboxEnable = (CheckBoxPreference) findPreference(KEY_XBOX_ENABLE);
		if (DEBUG)
			Log.d(TAG, "Leave dlna::createPreferences().");

		mFileSharingSecurity = (ListPreference) findPreference(KEY_FILE_SHARING_SECURITY);
		if (mFileSharingSecurity != null) {
			mFileSharingSecurity.setOnPreferenceChangeListener(this);
			// The saved level is used directly as an index into strSecurityLevel and for
			// setValueIndex, so it has to be 0, 1 or 2.
			mLevel = dcm.getSecuritySetting();

			Log.d(TAG, "the security is" + strSecurityLevel[mLevel]);
			mFileSharingSecurity.setSummary(strSecurityLevel[mLevel]);
			// The UI setting should be consistent with config
			mFileSharingSecurity.setValueIndex(mLevel);
		}

		mTrustedDeviceList = findPreference(KEY_TRUSTED_DEVICE_NAME);
		mBannedDeviceList = findPreference(KEY_BANNED_DEVICE_NAME);
	}

	/**
	 * By the time this runs the clicked check box has already toggled, so isChecked() gives the
	 * new state; returning false leaves the default click handling in place.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		if (DEBUG)
			Log.i(TAG, "Enter onPreferenceTreeClick()");

		if (preference.equals(mMediaServer)) {
			Log.i(TAG, "Clicked <<Dlna Media Server>>");

			if (mMediaServer != null) {
				if (mMediaServer.isChecked()) {
					// ON is saved before connectivity is checked; the checks below only decide
					// whether to start the service now or show a dialog.
					dcm.setDmsStatus(ENABLED);

					Log.i(TAG, "To start the Media Server");
					WifiManager wM = ((WifiManager) getSystemService(WIFI_SERVICE));
					if (wM.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
						WifiInfo wifiInfo = wM.getConnectionInfo();
						if (wifiInfo != null) {
							NetworkInfo.DetailedState detailState = WifiInfo
									.getDetailedStateOf(wifiInfo
											.getSupplicantState());

							// Needs Wi-Fi enabled, connection info, a live supplicant state and
							// mounted external storage before the service is started; otherwise a
							// dialog explains which one is missing.
							if (isLiveConnection(detailState)) {
								Log.i(TAG, "Wifi connection is alive.");
								if (Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)
										|| isFinishing()) {
									Log.i(TAG, "Previous setting is ON");
									// Options stay locked until a service broadcast unlocks them.
									setOptions(false);
									startservice();
								} else {
									Log.i(TAG, "no SD card.");
									showDialog(NO_SD_KEY);
								}
							} else {
								if (!isFinishing())
									showDialog(WIFI_NA_KEY);

							}
						} else {
							if (!isFinishing())
								showDialog(WIFI_NA_KEY);
						}
					} else {
						if (!isFinishing())
							showDialog(WIFI_NA_KEY);
					}
				} else {

					Log.i(TAG, "To stop the Media Server");
					// Upload is turned off on the running service before it is asked to stop.
					if (mDLNAService != null) {
						try {
							Log
									.i(TAG,
											"Inform MS Service to change Upload Option.");

							mDLNAService.setUploadEnable(DISABLED);

						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

					mMediaServer.setSummary(getString(R.string.dms_stopping));
					setOptions(false);
					stopservice();

					dcm.setDmsStatus(DISABLED);
				}
			}
		} else if (preference.equals(mShareSetting)) {
			Log.i(TAG, "Clickedd <<My Shared Files>>");
			// Reseeds the dialog flags from the saved string each time, so an earlier cancelled
			// edit is discarded.
			if (sharedDir.contains("Audio")) {
				bMusic = true;
			} else {
				bMusic = false;
			}
			if (sharedDir.contains("Image")) {
				bPic = true;
			} else {
				bPic = false;
			}
			if (sharedDir.contains("Video")) {
				bVideo = true;
			} else {
				bVideo = false;
			}

			if (!isFinishing())
				showDialog(SHARE_MEDIA_KEY);
		} else if (preference.equals(mXboxEnable)) {
			Log.i(TAG, "Clicked <<Xbox360 Enable>>");
			int devMode;

			if (mXboxEnable.isChecked()) {
				devMode = ENABLED;
				mXboxEnable
						.setSummary(getString(R.string.xbox_enabled_summary));

				if (true)
					Log.i(TAG, "Xbox is enabled.");
			} else {
				if (true)
					Log.i(TAG, "Xbox is disabled.");
				devMode = DISABLED;
			}

			// Saved whether or not the service can be told.
			dcm.setDeviceMode(devMode);

			if (true)
				Log.i(TAG, "set config dev mode success.");
			// With a ready service the box is locked after sending, until a later setOptions(true)
			// unlocks it; with no proxy it is unlocked; bound but not ready leaves it as it is.
			if (mDLNAService != null && ENABLED == dcm.getDmsReadyStatus()) {
				mXboxEnable.setEnabled(false);
				try {
					Log.i(TAG, "Inform MS Service to change Device Mode.");
					mDLNAService.setDeviceMode(devMode);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (mDLNAService == null)
				mXboxEnable.setEnabled(true);
		} else if (preference.equals(mTrustedDeviceList)) {
			Intent trustedDevieList = new Intent(this,
					com.motorola.Dlna.TrustedDeviceList.class);
			// The list screens receive their list type under the "index" extra.
			trustedDevieList.putExtra("index",
					DlnaAppsDefines.ListType.TRUSTED);
			startActivity(trustedDevieList);
		} else if (preference.equals(mBannedDeviceList)) {
			Intent bannedDeviceList = new Intent(this,
					com.motorola.Dlna.BannedDeviceList.class);
			bannedDeviceList.putExtra("index", DlnaAppsDefines.ListType.BANNED);
			startActivity(bannedDeviceList);
		}
		else if (preference.equals(mUploadEnable)) {
			Log.i(TAG, "Clicked <<Upload Enable>>");

			if (mUploadEnable != null) {
				int uploadOption;

				if (mUploadEnable.isChecked()) {
					if (true)
						Log.i(TAG, "Upload is enabled.");
					uploadOption = ENABLED;
				} else {
					if (true)
						Log.i(TAG, "Upload is disabled.");
					uploadOption = DISABLED;
				}

				// Saved always; sent to the service only when bound and ready.
				dcm.setUploadEnabled(uploadOption);
				if (mDLNAService != null && ENABLED == dcm.getDmsReadyStatus()) {
					try {
						Log
								.i(TAG,
										"Inform MS Service to change Upload Option.");

						mDLNAService.setUploadEnable(uploadOption);

					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return false;
	}

	/**
	 * The list stores values as strings, so "0" to "2" are parsed to ints; each valid level
	 * updates the summary, saves it and, if bound, sends it to the service even when not ready.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		if (KEY_FILE_SHARING_SECURITY.equals(preference.getKey())) {
			int sdkValue = Integer.parseInt((String) newValue);
			// is there really a change?
			if (sdkValue != mLevel) {
				switch (sdkValue) {
				case 0:
					mLevel = sdkValue;
					mFileSharingSecurity.setSummary(strSecurityLevel[sdkValue]);

					// change values when preference is changed
					dcm.setSecuritySetting(sdkValue);
					if (mDLNAService != null) {
						try {
							Log.d(TAG, "set security to SDK value" + sdkValue);
							mDLNAService.setSecurityLevel(sdkValue);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					break;
				case 1:
					mLevel = sdkValue;
					mFileSharingSecurity.setSummary(strSecurityLevel[sdkValue]);

					// change values when preference is changed
					dcm.setSecuritySetting(sdkValue);
					if (mDLNAService != null) {
						try {
							Log.d(TAG, "set security to SDK value" + sdkValue);
							mDLNAService.setSecurityLevel(sdkValue);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					break;
				case 2:
					mLevel = sdkValue;
					mFileSharingSecurity.setSummary(strSecurityLevel[sdkValue]);
					Log.d(TAG, "set security to config");

					// change values when preference is changed
					dcm.setSecuritySetting(sdkValue);
					if (mDLNAService != null) {
						Log.d(TAG, "After set security to config");
						try {
							Log.d(TAG, "set security to SDK value" + sdkValue);
							mDLNAService.setSecurityLevel(sdkValue);
							Log.d(TAG, "After set security to SDK");
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			}
		} else if (KEY_TRUSTED_DEVICE_NAME.equals(preference.getKey())) {

		} else if (KEY_BANNED_DEVICE_NAME.equals(preference.getKey())) {

		}

		// Returning true lets the list keep the chosen value, even for the trusted and banned
		// keys, which do nothing here.
		return true;
	}

	/**
	 * Any state other than these four counts as live, e.g. AUTHENTICATING or OBTAINING_IPADDR, so
	 * a connection still being set up passes.
	 */
	private boolean isLiveConnection(NetworkInfo.DetailedState networkState) {
		if (DEBUG)
			Log.i(TAG, "isLiveConnection");

		return networkState != NetworkInfo.DetailedState.DISCONNECTED
				&& networkState != NetworkInfo.DetailedState.FAILED
				&& networkState != NetworkInfo.DetailedState.IDLE
				&& networkState != NetworkInfo.DetailedState.SCANNING;
	}

	/**
	 * The dialog is created once per id and reused, so before each showing its check marks are
	 * reset from the flags: row 0 is bMusic, 1 bPic, 2 bVideo, the same mapping the click listener
	 * uses.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (DEBUG)
			Log.d(TAG, "onPrepareDialog" + id);
		switch (id) {
		case SHARE_MEDIA_KEY: {
			AlertDialog alertDialog = (AlertDialog) dialog;
			alertDialog.getListView().setItemChecked(0, bMusic);
			alertDialog.getListView().setItemChecked(1, bPic);
			alertDialog.getListView().setItemChecked(2, bVideo);
		}
			break;
		}
		return;
	}

	/**
	 * Builds the share, no-storage and Wi-Fi dialogs; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id, Bundle args) {

		AlertDialog dialog = null;
		switch (id) {
		case (SHARE_MEDIA_KEY):
			dialog = new AlertDialog.Builder(DlnaDmsSettings.this).setTitle(
					R.string.dlna_my_shared_files)
					.setMultiChoiceItems(R.array.file_sharing_category_entries,
							null, new DialogInterface.OnMultiChoiceClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton, boolean isChecked) {

									// Only updates the working flags; nothing is saved until OK.
									AlertDialog selectDialog = (AlertDialog) dialog;
									if (whichButton == 0) {
										if (isChecked) {
											bMusic = true;
										} else {
											bMusic = false;
										}
									} else if (whichButton == 1) {
										if (isChecked) {
											bPic = true;
										} else {
											bPic = false;
										}
									} else if (whichButton == 2) {
										if (isChecked) {
											bVideo = true;
										} else {
											bVideo = false;
										}
									}

									selectDialog.getListView().setItemChecked(
											whichButton, isChecked);

								}
							})
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Builds the stored token string and the display summary side
									// by side in a fixed order, e.g. music and video checked give
									// "Audio:Video"; nothing checked gives "" and the none
									// summary.
									String str_summary = "";
									String str = "";
									if (bMusic == true) {
										if (str.length() != 0)
											str += ":";
										str += "Audio";
										if (str_summary.length() != 0)
											str_summary += ":";
										str_summary += getString(R.string.music);

									}

									if (bPic == true) {
										if (str.length() != 0)
											str += ":";
										str += "Image";
										if (str_summary.length() != 0)
											str_summary += ":";
										str_summary += getString(R.string.picture);

									}

									if (bVideo == true) {
										if (str.length() != 0)
											str += ":";
										str += "Video";
										if (str_summary.length() != 0)
											str_summary += ":";
										str_summary += getString(R.string.video);
									}

									sharedDir = str;
									// Always saved; pushed to the service only when it is bound
									// and ready, otherwise onServiceConnected sends it on the next
									// connect.
									dcm.setSharedCategory(sharedDir);
									if (mDLNAService != null
											&& ENABLED == dcm
													.getDmsReadyStatus()) {
										try {
											mDLNAService
													.setSharedCategory(sharedDir);
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									}

									Log.i(TAG, "Shared dir is " + sharedDir);

									if (sharedDir.length() != 0) {
										if (mShareSetting != null) {
											Log.i(TAG, "setsummary "
													+ str_summary);
											mShareSetting.setSummary(str_summary);
										}
									} else {
										if (mShareSetting != null)
											mShareSetting
													.setSummary(getString(R.string.none));

									}
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Just uncheck all options
									AlertDialog selectDialog = (AlertDialog) dialog;
									// Cancel and back both clear the flags and check marks; the
									// saved sharedDir is untouched and reseeds the next opening.
									handleOnCancelDialog(selectDialog);

								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							// Nothing will be done ---- just uncheck all
							// options
							AlertDialog selectDialog = (AlertDialog) dialog;
							handleOnCancelDialog(selectDialog);

						}
					}).create();
			break;

		case (NO_SD_KEY):

			Log.i(TAG, "no SD card.");
			// The OK button only closes the dialog; the server box stays checked and ON stays
			// saved.
			dialog = new AlertDialog.Builder(DlnaDmsSettings.this).setTitle(
					R.string.warning_title).setMessage(
					R.string.dms_setting_no_sdcard).setPositiveButton(
					R.string.alert_dialog_ok, null).create();

			break;
		case (WIFI_NA_KEY):

			dialog = new AlertDialog.Builder(DlnaDmsSettings.this).setTitle(
					R.string.dms_wifi_off_title).setMessage(
					R.string.dms_wifi_off_prompt).setNeutralButton(
					R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (DEBUG)
								Log.d(TAG, "OK button=" + whichButton
										+ " clicked");
							// OK opens the system Wi-Fi settings screen; cancelling instead shows
							// the server as stopped.
							Intent i = new Intent(
									android.provider.Settings.ACTION_WIFI_SETTINGS);
							startActivity(i);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {

					if (mMediaServer != null) {
						mMediaServer.setSummary(getString(R.string.dms_stopped));
					}
				}
			}).create();

			break;
		}

		return dialog;

	}

	/**
	 * Locks or unlocks the five editable preferences together while the server changes state; a
	 * missing preference is skipped.
	 */
	private void setOptions(boolean setOption) {

		if (mMediaServer != null) {
			mMediaServer.setEnabled(setOption);
		}

		if (mUploadEnable != null) {
			mUploadEnable.setEnabled(setOption);
		}

		if (mXboxEnable != null) {
			mXboxEnable.setEnabled(setOption);
		}

		if (mShareSetting != null) {
			mShareSetting.setEnabled(setOption);

		}

		if (mFileSharingSecurity != null) {
			mFileSharingSecurity.setEnabled(setOption);

		}

	}

	/**
	 * Resets the three working flags and clears rows 0 to 2 to match.
	 */
	private void handleOnCancelDialog(AlertDialog selectDialog) {
		// Nothing will be done ---- just uncheck all options
		bMusic = false;
		bVideo = false;
		bPic = false;

		selectDialog.getListView().setItemChecked(0, false);
		selectDialog.getListView().setItemChecked(1, false);
		selectDialog.getListView().setItemChecked(2, false);
	}

	private void startservice() {
		Log.i(TAG, "Enter startservice()");

		// Starts the service only if it is not running and Wi-Fi has a nonzero IP address; with no
		// address it returns before binding.
		if (!DLNAApplication.isServiceRunning(getApplicationContext())) {
			int new_ipaddr = 0;
			WifiInfo wInfo;
			WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
			if (wm != null
					&& wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				wInfo = wm.getConnectionInfo();
				if (wInfo != null) {
					new_ipaddr = wInfo.getIpAddress();
				}
			}
			if (new_ipaddr == 0) {
				Log
						.i(TAG,
								"IP Address is 0, DMS is not started yet");
				return;
			}

			// The service is started through this action string, and the started summary is shown
			// later by a broadcast.
			Intent svcIntent = new Intent("com.motorola.Dlna.REMOTE_SERVICE");

			startService(svcIntent);

			if (mMediaServer != null) {
				mMediaServer.setSummary(getString(R.string.dms_starting));
			}

			DLNAApplication.sharemedia_hascheckedonce = true;
		} else {
			Log.i("DLNASettings",
					"***Service is already started by receiver");
		}
		// Reached both after starting and when the service was already running; the bind itself
		// only happens if the service is running by now.
		bindToService();
	}

	/**
	 * Binds only when the service runs and no proxy exists; the proxy itself arrives later in
	 * onServiceConnected.
	 */
	private void bindToService() {
		if(DLNAApplication.isServiceRunning(getApplicationContext())){
			if (mDLNAService == null) {
				bindService(new Intent(IDlnaDmsSetting.class.getName()),
						mDNLAConnection, Context.BIND_AUTO_CREATE);
				mDLNAServiceIsBound = true;
			}
		}
	}

	/**
	 * Clears the proxy itself because onServiceDisconnected is not called after an explicit
	 * unbind.
	 */
	private void unbindFromService() {
		if (mDLNAServiceIsBound) {
			Log.i(TAG, "To unbind the Service");

			unbindService(mDNLAConnection);

			mDLNAServiceIsBound = false;
			mDLNAService = null;
		}
	}

	private void stopservice() {
		Log.i(TAG, "Enter stopservice()");
		// The binding is dropped before the stop, so nothing is sent to the service while it shuts
		// down.
		unbindFromService();

		if (mMediaServer != null) {
			mMediaServer.setSummary(getString(R.string.dms_stopping));
		}

		DLNAApplication.sharemedia_hascheckedonce = false;
		// Not running: finish locally by saving DISABLED and unlocking the options; running:
		// broadcast a stop request and wait for the dms_stopped broadcast to update the UI.
		if (!DLNAApplication.isServiceRunning(getApplicationContext())) {
			if (mMediaServer != null) {
				mMediaServer
						.setSummary(getString(R.string.media_share_option_off_summary));
			}

			dcm.setDmsStatus(DISABLED);
			setOptions(true);
		} else {
			Intent int1 = new Intent("com.motorola.dlna.stop_dms");

			sendBroadcast(int1);
		}
	}

	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unbinds before the receivers go; unregisterReceiver throws IllegalArgumentException for
		// a receiver that is not registered, which is caught here.
		unbindFromService();

		try {

			unregisterReceiver(mReceiver);
			unregisterReceiver(mIntentReceiver);
		} catch (IllegalArgumentException e) {
			// No need to do anything here.
		}
		super.onDestroy();
	}
}
