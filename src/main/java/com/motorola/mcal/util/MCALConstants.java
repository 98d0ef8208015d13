/*
 * Holds fixed settings for logging, retries, timeouts and progress reporting. The three log-level
 * flags all copy one build check, so they switch together.
 */
package com.motorola.mcal.util;

import android.os.Build;

import java.util.Locale;

public class MCALConstants {
    /**
     * True only on eng or userdebug builds whose manufacturer string matches; on a user build it
     * is false, and that turns off the three level flags below.
     */
    public static final boolean IS_DEBUGGABLE = Build.MANUFACTURER.toUpperCase(Locale.getDefault()).contains("MOTOROLA")
            && (Build.TYPE.equals("eng") || Build.TYPE.equals("userdebug"));

    public static final boolean USE_HTTPS_FOR_REQUESTS = true;

    public static final String ARGO_APP_ID = "YOUR_ARGO_APP_ID";
    public static final String ARGO_APP_SECRET = "YOUR_ARGO_APP_SECRET";

    public static final boolean IS_INFO = IS_DEBUGGABLE;
    public static final boolean IS_WARNING = IS_DEBUGGABLE;
    public static final boolean IS_ERROR = IS_DEBUGGABLE;

    public static final int ERROR_MAX_RETRIES = 10;
    public static final long ERROR_RETRY_WAIT_TIME = 3 * 1000;  // 3 seconds

    public static final long SECOND = 1000;
    /**
     * Units are milliseconds, so MINUTE is 60,000, HOUR is 3,600,000 and DAY is 86,400,000.
     */
    public static final long MINUTE = 60 * SECOND;
    public static final long HOUR = 60 * MINUTE;
    public static final long DAY = 24 * HOUR;

    public static final int REQUEST_CONNECTION_TIMEOUT = 10000;

    public static final int FILE_BUFFER_SIZE = 4096;

    public static final int MAX_PROGRESS_THRESHOLD = 512000;
    public static final int PERCENTAGE_PROGRESS_THRESHOLD = 10;

    public static final int MAX_CONNECTION_TIMEOUT_MS = 30000; //30 seconds
    public static final int MAX_READ_TIMEOUT_MS = 30000;       //30 seconds

    private MCALConstants() {}
}
