/*
 * Process-wide singleton that owns one background looper thread and gives out one cached
 * CheckinHandler per type, created lazily. getCheckinHandler returns the cached handler or asks
 * createHandler. createHandler maps a known type to its handler class and stores the result, and
 * unknown types end in IllegalArgumentException.
 */
package com.motorola.checkin;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.HashMap;

public class CheckinManager {
    private final HashMap<Integer, CheckinHandler> mHandlerMap;
    private static final String THREAD_NAME = "Checkin";
    private static CheckinManager sCheckIn;
    protected Context mContext;
    private final Looper mCheckinLooper;

    /**
     * The context from the first call is kept; contexts passed in later calls are ignored.
     */
    public synchronized static CheckinManager getInstace(Context context) {
        if (sCheckIn == null) {
            sCheckIn = new CheckinManager(context);
        }
        return sCheckIn;
    }

    private CheckinManager(Context context) {
        mContext = context;
        HandlerThread checkinThread = new HandlerThread(THREAD_NAME,Process.THREAD_PRIORITY_DEFAULT);
        checkinThread.start();
        // getLooper blocks until the started thread has prepared its looper, so start must come
        // first.
        mCheckinLooper = checkinThread.getLooper();
        mHandlerMap = new HashMap<Integer, CheckinHandler>();
    }

    public CheckinHandler getCheckinHandler(int type) {
        CheckinHandler handler = mHandlerMap.get(type);
        if (handler == null) {
            handler = createHandler(type);
        }
        if (handler == null) {
            throw new IllegalArgumentException("No handler for type " + type);
        }
        return handler;
    }

    private CheckinHandler createHandler(int type) {
        CheckinHandler handler = null;
        // Only GALLERY_DAILY_STATS is mapped; any other type returns null and nothing is cached.
        if (type == CheckinType.GALLERY_DAILY_STATS) {
            handler = new GalleryDailyCheckinHandler(mContext, mCheckinLooper, type);
        }
        if (handler != null) {
            mHandlerMap.put(type, handler);
        }
        return handler;
    }
}
