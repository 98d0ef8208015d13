package com.motorola.highlightreel.ui;

import android.net.Uri;

public class SettingsStore {

    public static final String AUTHORITY = "com.motorola.camera";

    private static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + '/';

    /**
     * SETTINGS is a compile-time constant and is inlined, so using it before its declaration still
     * gives the right value.
     */
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_AUTHORITY_SLASH
            + SettingsStore.SETTINGS);

    static final String SETTINGS = "settings";

    public static final String GEO_TAG = "geo_tag";

}
