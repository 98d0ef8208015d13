package com.motorola.android.dlna.utility;

import android.util.Log;

/**
 * <code>DlnaLog</code> provides logging services for DLNA 
 */
public final class DlnaLog {

    /**
     * Every message from all three levels shares this one tag.
     */
    private static final String TAG = "DLNA";
    /**
     * Each log method checks this flag; while it is false nothing is written.
     */
    private static boolean IS_LOG_ENABLE = true;
    // Prevent instantiation of this class
    private DlnaLog() {

    }

    /**
     * Adds no prefix; a null message becomes the text "null" through string concatenation.
     */
    private static String buildMsg(String message) {
        String logMsg = "";
        logMsg = logMsg + message;
        return logMsg;
    }

    /**
     * Log debug message in Android system logs. This should be used for debug
     * messages only.
     * 
     * @param message
     *            message to be printed.
     * 
     */
    public static void debug(String message) {
        if (IS_LOG_ENABLE) {
            Log.d(TAG, buildMsg(message));
        }
    }

    /**
     * Log error message in Android system logs.
     * 
     * @param message
     *            message to be printed.
     * 
     */
    public static void error(String message) {
        if (IS_LOG_ENABLE) {
            Log.e(TAG, buildMsg(message));
        }
    }

    /**
     * Log information message in Android system logs.
     * 
     * @param message
     *            message to be printed.
     * 
     */
    public static void info(String message) {
        if (IS_LOG_ENABLE) {
            Log.i(TAG, buildMsg(message));
        }
    }
}
