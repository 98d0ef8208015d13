/*
 * Reads and writes DLNA settings stored as keys in Settings.System through the context's content
 * resolver. Getters read directly and substitute a default when a key is unset: usually 0, but 1
 * for the ready status and security setting, "" for the shared category and UDN, and null for the
 * storage location. Setters wrap the write in a Runnable passed to DLNAApplication.runInBackground
 * and return a result code at once, so a getter called right afterwards may still see the old
 * value. Some setters also record a check-in log entry after writing, taking its text from the
 * statusForCheckIn field.
 */
package com.motorola.providers.Dlna;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.motorola.Dlna.DLNAApplication;

public class DlnaConfigManager {
    private static final String TAG = "DlnaConfigManager";
    private static final boolean DEBUG = false;

    /**
     * Used by every getter and setter; only getDeviceName checks it for null.
     */
    private Context mContext;

    /**
     * Settings.System key names; any other code reading these settings must use the same strings.
     */
    public static final String DLNA_SHARED_CATEGORY = "dlna_shared_category";
    public static final String DLNA_DEVICE_NAME = "dlna_device_name";
    public static final String DLNA_DEVICE_UDN = "dlna_device_udn";
    public static final String DLNA_SECURITY_SETTING = "dlna_security_setting";
    public static final String DLNA_DMS_STATUS = "dlna_dms_status";
    public static final String DLNA_DMS_READY_STATUS = "dlna_dms_ready_to_process";
    public static final String DLNA_DEVICE_MODE = "dlna_device_mode";
    public static final String DLNA_UPLOAD_ENABLE = "dlna_upload_enable";
    public static final String DLNA_INFO_DLG_STATUS = "dlna_info_dlg_status";
    public static final String DLNA_LAST_SERVER_ENABLE = "dlna_last_server_enable";
    public static final String DLNA_LAST_PLAYBACK_ENABLE = "dlna_last_playback_enable";
    public static final String DLNA_LAST_SERVER_ENABLE_FOR_SERVICE = "dlna_last_server_enable_service";
    public static final String DLNA_LAST_PLAYBACK_ENABLE_FOR_SERVICE = "dlna_last_playback_enable_service";
    public static final String DLNA_LAST_SERVER_NAME = "dlna_last_server_name";
    public static final String DLNA_LAST_PLAYBACK_NAME = "dlna_last_playback_name";
    public static final String DLNA_LINK_TYPE = "dlna_link_type";
    public static final String DLNA_STORAGE_LOCATION = "dlna_storage_location";
    public static final String DLNA_WIFI_LOCK_ENABLE = "dlna_wifi_lock_enable";
    public static final String DLNA_POWER_DRAINAGE_WARNING_STATUS = "dlna_power_drainage_warning_status";
    /**
     * Shared value set to "enabled" or "disabled" by the DMS status, device mode and upload
     * setters just before their check-in log call.
     */
    private String statusForCheckIn = "0";

    public DlnaConfigManager(Context context) {
        mContext = context;
    }

    public String getSharedCategory()
    {
        String str = Settings.System.getString(mContext.getContentResolver(), DLNA_SHARED_CATEGORY);
        if (str == null) str = "";
        return str;
    }

    /**
     * The check-in entry is written only when the DMS status, read inside the task when it runs,
     * is above zero. The return value is always 0 and does not report whether the write worked.
     */
    public int setSharedCategory(final String str)
    {
        DLNAApplication.runInBackground(new Runnable() {
            public void run() {
                Settings.System.putString(mContext.getContentResolver(), DLNA_SHARED_CATEGORY, str);
                if (getDmsStatus() > 0)
                    DLNAApplication.checkInLog(
                        mContext.getContentResolver(),
                        System.currentTimeMillis(),
                        "mediasrv", str, "shared media");
            }
        });
        return 0;
    }

    public int getDmsStatus()
    {
        // Defaults to 0, which the setters treat as disabled.
        int value = Settings.System.getInt(mContext.getContentResolver(), DLNA_DMS_STATUS, 0);
        return value;
    }

    public int setDmsStatus(final int status)
    {
        DLNAApplication.runInBackground(new Runnable() {
            public void run() {
                Settings.System.putInt(mContext.getContentResolver(), DLNA_DMS_STATUS, status);
                // Any value above zero logs as enabled; zero or a negative value logs as disabled.
                if (status > 0)
                    statusForCheckIn = "enabled";
                else
                    statusForCheckIn = "disabled";
                DLNAApplication.checkInLog(
                    mContext.getContentResolver(),
                    System.currentTimeMillis(),
                    "mediasrv", statusForCheckIn, "dms");
            }
        });
        return 0;
    }

    public int getDmsReadyStatus()
    {
        // Unlike most keys, this one defaults to 1 when it was never written.
        int value = Settings.System.getInt(mContext.getContentResolver(), DLNA_DMS_READY_STATUS, 1);
        return value;
    }

    public int setDmsReadyStatus(final int status)
    {
        DLNAApplication.runInBackground(new Runnable() {
            public void run() {
                Settings.System.putInt(mContext.getContentResolver(), DLNA_DMS_READY_STATUS, status);
            }
        });
        return 0;
    }

    /**
     * Falls back in order: the stored name, then the Bluetooth adapter name, then Build.MODEL. A
     * null context skips straight to Build.MODEL.
     */
    public String getDeviceName(){
        String deviceName = null;
        if(mContext == null)
        {
            deviceName = Build.MODEL;
            return deviceName;
        }
        deviceName = Settings.System.getString(mContext.getContentResolver(), DLNA_DEVICE_NAME);
        // An empty stored string counts as unset, the same as a missing key.
        if(deviceName == null || deviceName.equals(""))
        {
            BluetoothAdapter mBluetooth = BluetoothAdapter.getDefaultAdapter();
            if(mBluetooth != null)
            {
                deviceName = mBluetooth.getName();
                if(deviceName == null || deviceName.equals(""))
                {
                    deviceName = Build.MODEL;
                }
                else
                {
                    // Storing the Bluetooth name means later calls return it from settings even if
                    // the adapter name changes. Build.MODEL is never stored this way, so it is
                    // looked up again each time.
                    setDeviceName(deviceName);
                }
            }
            else
            {
                deviceName = Build.MODEL;
            }
        }
        return deviceName;
    }

    public int setDeviceName(final String deviceName)
    {
        int maxLength = 128;
        int result = 0;

        // Names longer than 128 characters return 2 and are not stored; a name of exactly 128
        // characters passes and returns 0. A null name throws here on length().
        if(deviceName.length() > maxLength)
            result = 2;
        else
        {
            DLNAApplication.runInBackground(new Runnable() {
                public void run() {
                    Settings.System.putString(mContext.getContentResolver(), DLNA_DEVICE_NAME, deviceName);
                }
            });
        }
        return result;
    }

    public int getSecuritySetting() {
        // Defaults to 1 when unset.
        int value = Settings.System.getInt(mContext.getContentResolver(), DLNA_SECURITY_SETTING, 1);
        return value;
    }

    public int setSecuritySetting(final int setting) {
        DLNAApplication.runInBackground(new Runnable() {
            public void run() {
                Settings.System.putInt(mContext.getContentResolver(), DLNA_SECURITY_SETTING, setting);
            }
        });
        return 0;
    }

    public String getDeviceUDN()
    {
        String str = Settings.System.getString(mContext.getContentResolver(), DLNA_DEVICE_UDN);
        // A missing UDN maps to an empty string, so callers must test for "" rather than null.
        if (str == null) str = "";
        return str;
    }

    public int setDeviceUDN(final String udn)
    {
        DLNAApplication.runInBackground(new Runnable() {
            public void run() {
                Settings.System.putString(mContext.getContentResolver(), DLNA_DEVICE_UDN, udn);
            }
        });
        return 0;
    }

    public int getDeviceMode()
    {
        int value = Settings.System.getInt(mContext.getContentResolver(), DLNA_DEVICE_MODE, 0);
        return value;
    }

    public int setDeviceMode(final int mode)
    {
        DLNAApplication.runInBackground(new Runnable() {
            public void run() {
                Settings.System.putInt(mContext.getContentResolver(), DLNA_DEVICE_MODE, mode);
                // Uses the same enabled or disabled mapping as setDmsStatus, but logs under its
                // own tag.
                if (mode > 0)
                    statusForCheckIn = "enabled";
                else
                    statusForCheckIn = "disabled";
                DLNAApplication.checkInLog(
                    mContext.getContentResolver(),
                    System.currentTimeMillis(),
                    "mediasrv", statusForCheckIn, "xbox");
            }
        });
        return 0;
    }

    public int getUploadEnabled()
    {
        int value = Settings.System.getInt(mContext.getContentResolver(), DLNA_UPLOAD_ENABLE, 0);
        return value;
    }

    public int setUploadEnabled(final int enabledValue)
    {
        DLNAApplication.runInBackground(new Runnable() {
            public void run() {
                Settings.System.putInt(mContext.getContentResolver(), DLNA_UPLOAD_ENABLE, enabledValue);
                // Logged as enabled for any positive value.
                if (enabledValue > 0)
                    statusForCheckIn = "enabled";
                else
                    statusForCheckIn = "disabled";
                DLNAApplication.checkInLog(
                    mContext.getContentResolver(),
                    System.currentTimeMillis(),
                    "mediasrv", statusForCheckIn, "upload");
            }
        });
        return 0;
    }

    public int getDlnaInfoDlgStatus()
    {
        int value = Settings.System.getInt(mContext.getContentResolver(), DLNA_INFO_DLG_STATUS, 0);
        return value;
    }

    public int setDlnaInfoDlgStatus(final int isShown)
    {
        DLNAApplication.runInBackground(new Runnable() {
            public void run() {
                // Stored as given; nothing here limits the value to 0 or 1.
                Settings.System.putInt(mContext.getContentResolver(), DLNA_INFO_DLG_STATUS, isShown);
            }
        });
        return 0;
    }

    public int getLastServerEnabled()
    {
        // The plain and ForService variants below use separate keys, so each pair is stored and
        // read independently.
        int value = Settings.System.getInt(mContext.getContentResolver(), DLNA_LAST_SERVER_ENABLE, 0);
        return value;
    }

    public int setLastServerEnabled(final int enabledValue)
    {
        DLNAApplication.runInBackground(new Runnable() {
               public void run() {
                   Settings.System.putInt(mContext.getContentResolver(), DLNA_LAST_SERVER_ENABLE, enabledValue);
               }
        });
        return 0;
    }

    public int getLastPlaybackEnabled()
    {
        int value = Settings.System.getInt(mContext.getContentResolver(), DLNA_LAST_PLAYBACK_ENABLE, 0);
        return value;
    }

    public int setLastPlaybackEnabled(final int enabledValue)
    {
        DLNAApplication.runInBackground(new Runnable() {
               public void run() {
                   Settings.System.putInt(mContext.getContentResolver(), DLNA_LAST_PLAYBACK_ENABLE, enabledValue);
               }
        });
        return 0;
    }

    public int getLastServerEnabledForService() {
        int value = Settings.System.getInt(mContext.getContentResolver(), DLNA_LAST_SERVER_ENABLE_FOR_SERVICE, 0);
        return value;
    }

    public int setLastServerEnabledForService(final int enabledValue)
    {
        DLNAApplication.runInBackground(new Runnable() {
               public void run() {
                   Settings.System.putInt(mContext.getContentResolver(), DLNA_LAST_SERVER_ENABLE_FOR_SERVICE, enabledValue);
               }
        });
        return 0;
    }

    public int getLastPlaybackEnabledForService() {
        int value = Settings.System.getInt(mContext.getContentResolver(), DLNA_LAST_PLAYBACK_ENABLE_FOR_SERVICE, 0);
        return value;
    }

    public int setLastPlaybackEnabledForService(final int enabledValue)
    {
        DLNAApplication.runInBackground(new Runnable() {
               public void run() {
                   Settings.System.putInt(mContext.getContentResolver(), DLNA_LAST_PLAYBACK_ENABLE_FOR_SERVICE, enabledValue);
               }
        });
        return 0;
    }

    public int getLinkType() {
        int value = Settings.System.getInt(mContext.getContentResolver(), DLNA_LINK_TYPE, 0);
        return value;
    }

    public int setLinkType(final int type)
    {
        DLNAApplication.runInBackground(new Runnable() {
               public void run() {
                   Settings.System.putInt(mContext.getContentResolver(), DLNA_LINK_TYPE, type);
               }
        });
        return 0;
    }

    public String getStorageLocation() {
        // Returns null when unset, unlike the shared category and UDN getters, which return "".
        String value = Settings.System.getString(mContext.getContentResolver(), DLNA_STORAGE_LOCATION);
        return value;
    }

    public int setStorageLocation(final String location)
    {
        DLNAApplication.runInBackground(new Runnable() {
               public void run() {
                   Settings.System.putString(mContext.getContentResolver(), DLNA_STORAGE_LOCATION, location);
               }
        });
        return 0;
    }

    public int getWifiLockEnabled() {
        int value = Settings.System.getInt(mContext.getContentResolver(), DLNA_WIFI_LOCK_ENABLE, 0);
        return value;
    }

    public int setWifiLockEnabled(final int enabledValue)
    {
        DLNAApplication.runInBackground(new Runnable() {
               public void run() {
                   Settings.System.putInt(mContext.getContentResolver(), DLNA_WIFI_LOCK_ENABLE, enabledValue);
               }
        });
        return 0;
    }

    public int getPowerDrainageWarningStatus()
    {
        // Defaults to 0 when the warning status was never stored.
        int value = Settings.System.getInt(mContext.getContentResolver(), DLNA_POWER_DRAINAGE_WARNING_STATUS, 0);
        return value;
    }

    /**
     * Like the other setters, it returns 0 without knowing whether the write has happened.
     */
    public int setPowerDrainageWarningStatus(final int status)
    {
        DLNAApplication.runInBackground(new Runnable() {
            public void run() {
                Settings.System.putInt(mContext.getContentResolver(), DLNA_POWER_DRAINAGE_WARNING_STATUS, status);
            }
        });
        return 0;
    }
}
