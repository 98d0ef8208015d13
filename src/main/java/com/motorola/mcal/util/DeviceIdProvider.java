/*
 * Resolves a device identifier by trying three sources in turn and stopping at the first one that
 * yields a value. The sources are the CCEUtils library, then a direct content-provider query, then
 * the platform's Android ID. Errors from the first two sources are logged and skipped rather than
 * thrown.
 */
package com.motorola.mcal.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.motorola.ccc.cce.CCEUtils;

public class DeviceIdProvider {
    private static final String TAG = DeviceIdProvider.class.getSimpleName();

    private Context context;

    /**
     * Queried only when the library call misses; the identifier is read from this URI's "value"
     * column.
     */
    private static final Uri DEVICE_ID_PROVIDER_URI = Uri.parse("content://"
+ "com.motorola.blur.service.blur.bsmotherprovider" + "/DeviceId");

    public DeviceIdProvider(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        String deviceId = null;

        try {
            deviceId = CCEUtils.getDeviceID(context);
            // A null or whitespace-only result counts as a miss and falls through to the provider
            // query.
            if (deviceId != null && !deviceId.trim().equals("")) {
                MCALLog.d(TAG, "Got deviceId from CCE lib: " + deviceId);
                return deviceId;
            }
        } catch (Exception ex) {
            MCALLog.e(TAG, "Exception occurred while getting device ID from CCE", ex);
        }

        MCALLog.w(TAG, "Failed to get device ID from CCE. Attempting to access provider directly");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(DEVICE_ID_PROVIDER_URI,
                            new String[] { "value" },
                            null, null, null);
            // Only the first column of the first row is read; a null or empty cursor leaves
            // deviceId unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                deviceId = cursor.getString(0);
                MCALLog.d(TAG, "deviceId = " + deviceId);
            } else {
                MCALLog.w(TAG, "Failed to find deviceId");
            }
        } catch (Exception ex) {
            MCALLog.e(TAG, "Error occured while attempting to lookup moto device id", ex);
        } finally {
            // Closing in finally releases the cursor even when the query or the read throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        // A null here, from a failed query or a null column value, triggers the Android ID
        // fallback.
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            MCALLog.d(TAG, "Unable to find moto assigned device id.  Using Android ID");
        }

        return deviceId;
    }
}
