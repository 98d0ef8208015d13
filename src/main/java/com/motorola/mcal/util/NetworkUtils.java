/*
 * Answers connectivity questions through a ConnectivityManager that is fetched once at
 * construction and reused by both checks.
 */
package com.motorola.mcal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    private Context context;

    private ConnectivityManager connectivityManager;

    public NetworkUtils(Context context) {
        this.context = context;

        connectivityManager = (ConnectivityManager) this.context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isNetworkConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // A missing NetworkInfo, as when no network is active, reads as not connected instead of
        // throwing.
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isWifiConnected() {
        NetworkInfo networkInfo = connectivityManager
            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // The Wi-Fi info follows the same rule: null counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
