/*
 * Receives single setting changes broadcast by the red button service and stores them in default
 * shared preferences. An update is ignored when either extra is missing, when the feature name
 * does not contain the gallery package name, or when the value is not an integer. It is stored as
 * an int under the full feature name, using the same keys as ReadRedButtonConfigValuesOperation.
 * Because it also clears first_red_btn_fetch, a later run of that thread will not query the
 * provider.
 */
package com.motorola.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

/*
 * Receiver for config changes coming from Red button service.
 */
public class RedButtonConfigReceiver extends BroadcastReceiver {

    /**
     * Debug logging is on for every build type except "user".
     */
    private static final boolean DBG = !Build.TYPE.equals("user");
    private static final String TAG = "RedButtonConfigReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        String featureName =
                intent.getStringExtra("com.motorola.ccc.devicemanagementActions.featureName");
        String featureValue =
                intent.getStringExtra("com.motorola.ccc.devicemanagementActions.value");
        if (DBG) {
            Log.i(TAG, "featureName " + featureName +
                    "featureValue " + featureValue);
        }
        if (featureName == null || featureValue == null) {
            return;
        }
        if (!featureName.contains("com.motorola.MotGallery2")) {
            Log.w(TAG, "Ignoring feature " + featureName);
            return;
        }
        int value;
        try {
            // Whitespace around the number is trimmed, so a value of " 5 " is stored as 5.
            value = Integer.parseInt(featureValue.trim());
        } catch (NumberFormatException ex) {
            Log.w(TAG, "Ignoring non-numeric value for " + featureName);
            return;
        }
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        // Clearing this flag stops ReadRedButtonConfigValuesOperation from re-reading the provider
        // later.
        ed.putBoolean("first_red_btn_fetch", false);
        ed.putInt(featureName, value);
        // apply() saves asynchronously, so onReceive returns without waiting for the disk write.
        ed.apply();
    }

}
