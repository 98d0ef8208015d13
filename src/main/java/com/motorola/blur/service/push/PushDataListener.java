/*
 * Callback contract for received push app data, with a filter that selects which data a listener
 * receives.
 */
package com.motorola.blur.service.push;

import com.motorola.blur.push.PushDataParser;

public interface PushDataListener {
    public interface AppDataFilter {
        boolean matches(PushDataParser.AppData appData);
    }

    void onPushDataReceived(PushDataParser.AppData appData);
}
