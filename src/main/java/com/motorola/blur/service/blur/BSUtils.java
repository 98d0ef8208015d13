/*
 * Wraps Context.sendBroadcast in one static helper for the cloud services; it is never
 * instantiated.
 */
package com.motorola.blur.service.blur;

import android.content.Context;
import android.content.Intent;

/**
 * Helpers of the cloud services.
 */
public class BSUtils {
    private BSUtils() {
    }

    public static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }
}
