/*
 * Starts or stops DlnaAutoStartService on broadcasts carrying a Wi-Fi state, but only when the
 * dlna_enable resource is true. Wi-Fi enabled starts the service if it is not already running, and
 * any other reported state stops it if it is running.
 */
package com.motorola.Dlna;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.motorola.MotGallery2.R;

public class WifiIntentReceiver extends BroadcastReceiver {

    public static final String TAG = "WifiIntentReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle wifiExtras = intent.getExtras();
        boolean isDlnaEnabled = context.getResources().getBoolean(R.bool.dlna_enable);
        Log.i(TAG, TAG + " " + isDlnaEnabled);
        if (isDlnaEnabled && wifiExtras != null) {
            // getInt returns 0 when the extra is absent, so a missing state falls to the stop
            // branch along with the disabling, disabled and unknown states.
            if (wifiExtras.getInt(WifiManager.EXTRA_WIFI_STATE) == WifiManager.WIFI_STATE_ENABLED) {
                Log.i(TAG, "Wifi State is Enabled");
                if (!DlnaAutoStartService.isAutoStartServiceStarted())
                    DlnaAutoStartService.startAutoStartService(context);
            } else {
                Log.i(TAG, "Wifi State is Disabled");
                if (DlnaAutoStartService.isAutoStartServiceStarted())
                    DlnaAutoStartService.stopAutoStartService(context);
            }
        } else {
            Log.i(TAG, "Wifi Extras are null please check !!");
        }
    }
}
