/*
 * Runs once on a background thread to copy gallery settings from the red button content provider
 * into default shared preferences. Rows whose brb_setting contains the gallery package name are
 * stored as int preferences keyed by that setting name. A boolean first_red_btn_fetch flag, also
 * cleared by RedButtonConfigReceiver, ensures the provider is read only until one fetch or
 * broadcast has been saved.
 */
package com.motorola.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.gallery3d.util.GalleryUtils;

/*
 * Thread for reading config values from brb content provider for settings.
 */
public class ReadRedButtonConfigValuesOperation extends Thread {
    private static final boolean DBG = !Build.TYPE.equals("user");
    private static final String TAG = "ReadRedButtonConfigValuesOperation";
    private final Context mContext;
    private final SharedPreferences mRedButtonPreferences;

    public ReadRedButtonConfigValuesOperation(Context context) {
        super(ReadRedButtonConfigValuesOperation.class.getSimpleName());
        mContext = context;
        mRedButtonPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void run() {
        // The flag defaults to true, so the provider is queried on first run and skipped once any
        // fetch or broadcast has cleared it.
        final boolean firstFetch = mRedButtonPreferences.getBoolean(
                "first_red_btn_fetch", true);
        if (firstFetch) {
            Cursor cur = null;
            try {
                // The LIKE pattern with % on both sides matches any setting name that contains the
                // package name.
                cur = mContext.getContentResolver().query(
                        GalleryUtils.getRedBtnUri(),
                        GalleryUtils.REDBUTTON_CONFIG_PROJECTION,
                        "brb_setting LIKE ?",
                        new String[]{"%com.motorola.MotGallery2%"},
                        null);
                SharedPreferences.Editor ed = mRedButtonPreferences.edit();
                // The flag is cleared even when the cursor is null or empty, so an empty result
                // also ends future fetches.
                ed.putBoolean("first_red_btn_fetch", false);
                if (cur != null && cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        int fNameIndex =
                                cur.getColumnIndexOrThrow("brb_setting");
                        int valueIndex =
                                cur.getColumnIndexOrThrow("brb_value");
                        String fName = cur.getString(fNameIndex);
                        String value = cur.getString(valueIndex);
                        // Each value must parse as an int; surrounding whitespace is allowed, as in
                        // RedButtonConfigReceiver. A row whose value is null or does not parse is
                        // skipped and the other rows are still committed.
                        try {
                            ed.putInt(fName, Integer.parseInt(value.trim()));
                        } catch (RuntimeException e) {
                            Log.w(TAG, "Skipping non-integer value for " + fName);
                            continue;
                        }
                        if (DBG) {
                            Log.i(TAG, "featureName " + fName + "featureValue " +
                                    value);
                        }
                    }
                }
                // commit() writes synchronously, which is acceptable on this worker thread. A
                // SQLiteException skips it, leaving the flag true so the next run queries again.
                ed.commit();
            } catch (SQLiteException ex) {
                Log.w(TAG, "Caught SQLexception " + ex.getMessage() +
                        " while retrieving uri " + GalleryUtils.getRedBtnUri());
            } finally {
                // The cursor is closed on every path, including when the query throws.
                if (cur != null) {
                    cur.close();
                }
            }
        }
    }
}
