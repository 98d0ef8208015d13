/*
 * Shows a non-cancelable allow/deny prompt when a remote device asks for access, and passes each
 * answer to a bound remote service. onCreate reads the device details from the launching intent or
 * the saved state, registers a session-stop receiver, starts and binds the service, then shows the
 * dialog. While the prompt is up, the service callback posts further requests to cbHandler, which
 * queues them in infos on the main thread. Each button press runs savePreferences, which records
 * the decision and then either rebuilds the dialog for the next queued request or unbinds and
 * finishes.
 */
package com.motorola.Dlna;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.motorola.MotGallery2.R;
import com.motorola.providers.Dlna.DlnaVisitorManager;

import java.util.Vector;

public class AccessGrant extends Activity{

	/**
	 * The ordinal, not the toString text, is what the buttons pass as the access right (ACCEPT is
	 * 0, DECLINE is 1), so reordering the constants changes the values sent to the service and
	 * stored.
	 */
	public enum Grantacess {
		ACCEPT {
			@Override public String toString() { return "ACCEPT"; }
		},
		DECLINE {
			@Override public String toString() { return "DECLINE"; }
		};
	};

	private static final String TAG = "AccessGrant";
	/**
	 * Both constants are 1 but live in separate spaces, dialog ids and Message.what codes, so they
	 * cannot clash.
	 */
	private static final int ACCESS_GRANT_KEY = 1;
	private static final int HANDLE_BUFFER_EVENT = 1;

	private String devMac = null;
	private String mDevName = null;
	private String devUDN = null;
	private String devIP = null;
	private String userDefinedName = null;
	private Bundle extras;
	private boolean isRememberOptionSet = false;
	private AlertDialog dialog = null;
	private int devType;
	private TextView mPrompt;
	private CheckBox mCheckBox;
	LayoutInflater inflater = null;
	private int accessRight;
	/**
	 * Requests that arrive while a prompt is showing; filled only by cbHandler, consumed
	 * front-first by savePreferences, and saved across recreation.
	 */
	private Vector<AccessInfo> infos;
	/**
	 * Guards unbindDmsService so unbindService is reached at most once; it is set right after
	 * bindService without checking its result.
	 */
	private boolean mDMSServiceIsBound;
	public  IDlnaDmsService mDmsService;
	/**
	 * Serializable so the whole Vector can be put into the saved-state bundle.
	 */
	public static class AccessInfo implements java.io.Serializable {
		public String mDevName;
		public String mUserName;
		public String mDevMac;
		public String mDevUDN;
		public int mDevType;
		public String mDevIP;

		AccessInfo(String devUDN, String devName, String userName,
				String devMac, int devType, String devIP) {
			this.mDevName = devName;
			this.mUserName = userName;
			this.mDevMac = devMac;
			this.mDevUDN = devUDN;
			this.mDevType = devType;
			this.mDevIP = devIP;
		}
	}

	@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			extras = getIntent().getExtras();
			// A fresh launch, or a recreation whose saved state says the dialog was visible, shows
			// the prompt; any other relaunch, or one without extras, finishes at once without
			// registering or binding.
			if ((savedInstanceState == null || savedInstanceState.getBoolean("showdialog")) && extras != null) {
				IntentFilter commandFilter = new IntentFilter();
				commandFilter.addAction("com.motorola.dlna.service.sessionstop");
				registerReceiver(mIntentReceiver, commandFilter);
				final Intent serviceIntent = new Intent("com.motorola.Dlna.REMOTE_SERVICE");
				startService(serviceIntent);
				bindService(new Intent(IDlnaDmsService.class.getName()), mDNLAConnection,
							Context.BIND_AUTO_CREATE);
				inflater = (LayoutInflater) getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				mDMSServiceIsBound = true;
				infos = new Vector<AccessInfo>();
				if (extras != null) {
					devUDN = extras.getString(" android.dlna.intent.DEVICE_UDN");
					devMac = extras.getString(" android.dlna.intent.DEVICE_MAC");
					devType = extras.getInt(" android.dlna.intent.DEVICE_TYPE");
					mDevName = extras.getString(" android.dlna.intent.DEVICE_NAME");
					Log.d(TAG, "onCreate(), devName=<" + mDevName + ">");
					if (mDevName != null) {
						// Only the placeholder name "CP" is replaced; other names pass through
						// unchanged.
						mDevName = getFriendlyName(mDevName,devMac,devType);
					}
					Log.d(TAG, "onCreate(), new devName=<" + mDevName + ">");
					userDefinedName= extras.getString(" android.dlna.intent.DEVICE_USERDEFINEDNAME");
					devIP = extras.getString(" android.dlna.intent.DEVICE_IP");
				}
				// Saved values override the intent extras, so after recreation the prompt shows
				// the request being answered at save time, which may be a queued one; the restored
				// name is already friendly-named.
				if (savedInstanceState != null) {
					devUDN = savedInstanceState.getString("devUDN");
					devMac = savedInstanceState.getString("devMac");
					devType = savedInstanceState.getInt("devType");
					mDevName = savedInstanceState.getString("devName");
					userDefinedName = savedInstanceState.getString("userDefinedName");
					devIP = savedInstanceState.getString("devIP");
					Vector<AccessInfo> savedInfos = (Vector<AccessInfo>) savedInstanceState.getSerializable("infos");
					if (savedInfos != null) {
						infos = savedInfos;
					}
				}
				// The remember box starts unchecked for every prompt.
				isRememberOptionSet = false;
				showDialog(ACCESS_GRANT_KEY);
			}else {
				Log.i(TAG, "Relaunch mostly from recent apps.. dialog was not showing.. hence finish");
				finish();
			}
		}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "Saveinstancestate " + (dialog != null && dialog.isShowing()));
		savedInstanceState.putBoolean("showdialog", (dialog != null && dialog.isShowing()));
		savedInstanceState.putString("devUDN", devUDN);
		savedInstanceState.putString("devMac", devMac);
		savedInstanceState.putInt("devType", devType);
		savedInstanceState.putString("devName", mDevName);
		savedInstanceState.putString("userDefinedName", userDefinedName);
		savedInstanceState.putString("devIP", devIP);
		savedInstanceState.putSerializable("infos", infos);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
		protected Dialog onCreateDialog(int dialogId) {
			Log.d(TAG, "onCreateDialog");

			AlertDialog.Builder builder = null;
			switch (dialogId) {
				case ACCESS_GRANT_KEY:
					// The ringtone starts each time the dialog is built, including for every
					// queued request, and the buttons or the stop broadcast silence it.
					DLNAApplication.playRingtone();

					builder = new AlertDialog.Builder(this);
					builder.setInverseBackgroundForced(true);
					builder.setTitle(getString(R.string.app_name_ga));

					// inflater is set only in onCreate's showing branch, so this dialog must not
					// be created before that runs.
					View mView=inflater.inflate( R.layout.access_grant, (ViewGroup) findViewById(R.id.layout_root));
					builder.setView(mView);

					mPrompt=(TextView) mView.findViewById(R.id.txtPrompt);
					mPrompt.setText(mDevName + " " + getString(R.string.prompt));

					mCheckBox=(CheckBox) mView.findViewById(R.id.remButton);
					mCheckBox.setChecked(isRememberOptionSet);

					builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							// savePreferences always returns true, so this log line always runs.
							if(savePreferences(Grantacess.ACCEPT.ordinal()))
							{
							Log.d(TAG, "call allow");
							}
							DLNAApplication.stopRingtone();
							}
							});

					builder.setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							if(savePreferences(Grantacess.DECLINE.ordinal()))
							{
							Log.d(TAG, "call cancel");
							}
							DLNAApplication.stopRingtone();
							}
							});

					// Back cannot dismiss the prompt, so the buttons or the stop broadcast are the
					// only ways out.
					builder.setCancelable(false);

					// Swallow the search key so it cannot dismiss the dialog
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode==KeyEvent.KEYCODE_SEARCH) {
							return true;
							} else
							return false;
							}
							});

					dialog = builder.create();
					return dialog;
				default:
					break;
			}

			return null;
		}

	/********************************************
	 * Description: Stores the access decision for the current device and
	 * shows the next buffered request, or unbinds and finishes
	 *********************************************/
	private boolean savePreferences(int value) {
		Log.i(TAG,"save preferences = " + infos.size());
		accessRight = value;
		// The buttons pass only 0 or 1; a value of -1 would skip recording and only advance the
		// queue.
		if (-1 != value) {
			// A checked box persists the decision through DlnaVisitorManager; the service call
			// below runs either way and reports it to the running service.
			if (mCheckBox.isChecked()) {
				DlnaVisitorManager dms = new DlnaVisitorManager(this);
				Log.d(TAG,"addVisitor name"+mDevName +"userDefinedName="+userDefinedName+"udn="+devUDN+"mac="+devMac+"access right=accessRight"+accessRight);
				dms.addVisitor(mDevName,userDefinedName, devMac,devIP, devType, accessRight, devUDN);
			}
			try {
				// If onServiceConnected has not run yet, the decision is only logged and never
				// reaches the service.
				if(mDmsService != null)
					mDmsService.addVisitor(devMac,devUDN,accessRight);
				else
					Log.d(TAG,"mDmsService is null so not adding visitor");
				Log.d(TAG,"addVisitor udn="+devUDN+"mac="+devMac+"access right="+accessRight);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Example: with two requests queued, the first answer loads queue element 0 into the
		// fields and removes it, leaving one; the second answer does the same; the third finds the
		// queue empty and finishes.
		if (infos.size() > 0) {
			AccessInfo inf = infos.firstElement();
			Log.i(TAG, "Display buffered data. mac = " + inf.mDevMac);
			devUDN = inf.mDevUDN;
			mDevName = inf.mDevName;
			userDefinedName = inf.mUserName;
			devMac = inf.mDevMac;
			devType = inf.mDevType;
			devIP = inf.mDevIP;
			if (mDevName != null) {
				mDevName = getFriendlyName(mDevName,devMac,devType);
			}

			infos.remove(0);
			Log.i(TAG, "infos size after remove " + infos.size());
			isRememberOptionSet = false;
			// removeDialog drops the cached dialog so onCreateDialog builds a fresh view with the
			// new device name; showDialog alone would reuse the old one.
			dialog = null;
			removeDialog(ACCESS_GRANT_KEY);
			showDialog(ACCESS_GRANT_KEY);
		} else {
			// Unbinding here clears the bound flag, so the unbind in onDestroy then does nothing.
			unbindDmsService();
			dialog = null;
			finish();
		}
		return true;
	}

	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	public ServiceConnection mDNLAConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(TAG, "DLNA Service has been connected...");
			// Registering mCallback is what lets later requests reach newAccess and the queue.
			mDmsService = IDlnaDmsService.Stub.asInterface(service);
			if (mDmsService != null) {
				try {
					mDmsService.registerCallback(mCallback);
				} catch (RemoteException e) {
					Log.i(TAG, "Caught exception for registerCallback.");
				}
			}
			Log.d(TAG,"get dmsService...");
		}

		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG,"onServiceDisconnected()");
			// The bound flag is cleared on disconnection, so unbindDmsService will not call
			// unbindService afterwards.
			mDmsService = null;
			mDMSServiceIsBound = false;

		}
	};

	private String getFriendlyName(String deviceName, String deviceMac, int deviceType) {
		String devName = deviceName;
		Log.i(TAG,"getFriendlyName mac = " + deviceMac + "device type = " + deviceType);
		// An exact match on "CP" builds the name from the device_name format with a type label and
		// the MAC; types 1, 2 and 3 each pick their own label, any other value the generic one.
		// Callers check for a null name first, as compareTo would throw on it.
		if (devName.compareTo("CP") == 0) {
			if (2 == deviceType) {
				devName = getString (R.string.device_name, getString(R.string.xbox), deviceMac);
			} else if (1 == deviceType) {
				devName = getString (R.string.device_name, getString(R.string.dlna_device), deviceMac);
			} else if (3 == deviceType) {
				devName = getString (R.string.device_name, getString(R.string.combo_device), deviceMac);
			} else {
				devName = getString (R.string.device_name, getString(R.string.upnp_device), deviceMac);
			}
		}
		return devName;
	}

	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
            // A stop broadcast closes the prompt without recording any decision for the shown or
            // queued requests.
            if(intent.getAction().equals("com.motorola.dlna.service.sessionstop")){
			  Log.i(TAG,"Stop called from App");
			   DLNAApplication.stopRingtone();
			   finish();
	        }
	    }
	};


	public IDlnaDmsCallback mCallback = new IDlnaDmsCallback.Stub() {
		// This runs on a binder thread, so it hands the request to cbHandler instead of touching
		// infos directly.
		public void newAccess(String DevUDN, String DevName, String userName,
				String DevMac, int DevType,
				String DevIP) {
			Log.i(TAG, "newAccess recieved from callback mac = " + DevMac);
			Message msg = cbHandler.obtainMessage();
			msg.what = HANDLE_BUFFER_EVENT;
			msg.obj = new AccessInfo(DevUDN, DevName, userName, DevMac, DevType, DevIP);
			msg.sendToTarget();
		}
	};

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on that
	 * thread, the same one as savePreferences, and the queue has one writer thread.
	 */
	public Handler cbHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLE_BUFFER_EVENT:
					final AccessInfo info = (AccessInfo) msg.obj;
					infos.add(info);
					Log.i(TAG,"handle message HANDLE_BUFFER_EVENT" + infos.size());
					break;
				default:
					super.handleMessage(msg);
			}
		}
	};

	private void unbindDmsService() {
		if (mDMSServiceIsBound) {
			if (mDmsService != null) {
				try {
					// The callback is removed before unbinding so the service stops delivering
					// requests to a finishing activity.
					mDmsService.unregisterCallback(mCallback);
				} catch (RemoteException e) {
					/** There is nothing special we need to do if the service has crashed. */
				}
			}
			unbindService(mDNLAConnection);
			Log.i(TAG, "unbind Service succ");
			mDMSServiceIsBound = false;
		}
	}

	@Override
		protected void onDestroy() {
			Log.i(TAG,"ondestroy");
			// Dismissing here keeps the dialog window from outliving the activity.
			if (dialog != null) {
				dialog.dismiss();
			}
			unbindDmsService();
			try {
				// The receiver is registered only when the prompt is shown, so an early-finished
				// instance throws IllegalArgumentException here, which is caught and ignored.
				unregisterReceiver(mIntentReceiver);
			} catch (IllegalArgumentException e) {
			}
			super.onDestroy();
		}
}
