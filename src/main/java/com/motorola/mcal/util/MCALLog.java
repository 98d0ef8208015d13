/*
 * Each method wraps one android.util.Log call and logs only when its MCALConstants flag is set.
 * The tag, message and throwable are passed through unchanged.
 */
package com.motorola.mcal.util;

import android.util.Log;

/**
 * MCAL's log: debug and info lines only on debuggable builds, warnings and errors as
 * MCALConstants says.
 */
public class MCALLog {

    /**
     * Static methods only, so no instances are made.
     */
    private MCALLog() {}

    public static void d(String tag, String msg) {
        if (MCALConstants.IS_DEBUGGABLE) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        // Info lines depend on IS_INFO, not on IS_DEBUGGABLE.
        if (MCALConstants.IS_INFO) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (MCALConstants.IS_WARNING) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (MCALConstants.IS_WARNING) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (MCALConstants.IS_ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (MCALConstants.IS_ERROR) {
            Log.e(tag, msg, tr);
        }
    }
}
