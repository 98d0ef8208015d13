package com.motorola.ccc.cce;

import android.content.Context;
import android.provider.Settings;

/**
 * Settings of the CCE (the phone's cloud client), such as the MMApi host. They are global device
 * settings: the CCE writes them and any app reads them.
 */
public class CCESettings {

    private CCESettings() {}

    /** Returns the value stored under key, or def when there is none. */
    public static String getValue(Context ctx, String key, String def) {
        String value = Settings.Global.getString(ctx.getContentResolver(), key);
        return value != null ? value : def;
    }
}
