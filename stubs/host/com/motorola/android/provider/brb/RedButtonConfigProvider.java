/*
 * Stand-in for the red-button service's configuration provider (authority
 * "com.motorola.android.provider.brb"), another app's, which the phone carries and this host does not.
 * Host side only: it runs under Robolectric. The table "config" holds remote feature flags as
 * brb_setting (a feature's name) and brb_value (its value as text), on SQLite. Setting a flag through
 * set() stores it and announces it as the red-button service does, by a broadcast whose extras name
 * the feature and its value. register() puts it in place.
 */
package com.motorola.android.provider.brb;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

public class RedButtonConfigProvider extends ContentProvider {
    public static final String AUTHORITY = "com.motorola.android.provider.brb";
    public static final String ACTION_CONFIG_CHANGED =
            "com.motorola.ccc.devicemanagementActions.FEATURE_CONFIG_CHANGED";

    private SQLiteDatabase mDb;

    /** Registers the provider with Robolectric for the running test and gives it. */
    public static RedButtonConfigProvider register() {
        return Robolectric.setupContentProvider(RedButtonConfigProvider.class, AUTHORITY);
    }

    /** Stores the feature's value and broadcasts the change to the apps that listen for it. */
    public void set(String feature, String value) {
        ContentValues values = new ContentValues();
        values.put("brb_setting", feature);
        values.put("brb_value", value);
        mDb.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().sendBroadcast(new Intent(ACTION_CONFIG_CHANGED)
                .putExtra("com.motorola.ccc.devicemanagementActions.featureName", feature)
                .putExtra("com.motorola.ccc.devicemanagementActions.value", value));
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE config (brb_setting TEXT PRIMARY KEY, brb_value TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mDb.query("config", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
