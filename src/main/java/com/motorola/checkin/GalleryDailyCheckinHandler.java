/*
 * Turns a bundle of statistics into one check-in event, one value per bundle key, posting the work
 * to the handler inherited from CheckinHandler instead of doing it in the caller.
 */
package com.motorola.checkin;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

/** Sends the gallery's daily statistics as one check-in event, on the check-in thread. */
public class GalleryDailyCheckinHandler extends CheckinHandler {

    public GalleryDailyCheckinHandler(Context context, Looper looper, int type) {
        super(context, looper, type);
    }

    /**
     * The bundle is read only when the posted task runs, so later changes by the caller are sent
     * too; each value is stored as its String.valueOf text, so a null value is sent as "null".
     */
    public void galleryDailyCheckinUpdate(final Bundle stats) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CheckinEvent event = newEvent("GALLERY_DAILY_STATS");
                for (String key : stats.keySet()) {
                    event.setValue(key, String.valueOf(stats.get(key)));
                }
                event.checkin(mContext.getContentResolver());
            }
        });
    }
}
