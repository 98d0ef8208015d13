/*
 * Base for checkin handlers. Each handler holds the context, its numeric type and a Handler bound
 * to the given looper, so subclasses can post work to that thread. The newEvent overloads fill in
 * defaults (current time, then the fixed tag and version) before building a CheckinEvent.
 */
package com.motorola.checkin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class CheckinHandler {
    private static final String TAG = "CheckinHandler";
    protected static final String CHECKIN_TAG = "MOT_MEDIA_STATS_L1";
    protected static final String CHECKIN_VERSION = "2.8";
    protected Context mContext;
    protected Handler mHandler;
    protected int mType;

    public CheckinHandler(Context context, Looper looper, int type) {
        mContext = context;
        mType = type;
        mHandler = new Handler(looper);
    }

    protected CheckinEvent newEvent(String eventName) {
        // The timestamp is taken when the event is created, not when it is published.
        return newEvent(eventName, System.currentTimeMillis());
    }

    protected CheckinEvent newEvent(String eventName, long timestamp) {
        return newEvent(CHECKIN_TAG, eventName, CHECKIN_VERSION, timestamp);
    }

    protected CheckinEvent newEvent(String tag, String eventName, String version, long timestamp) {
        return new CheckinEvent(tag, eventName, version, timestamp);
    }
}
