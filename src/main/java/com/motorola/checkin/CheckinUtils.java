/*
 * Static entry point that passes a gallery daily-stats bundle to the shared manager's gallery
 * handler, which is created on first use.
 */
package com.motorola.checkin;

import android.content.Context;
import android.os.Bundle;

public class CheckinUtils {
    public static void galleryDailyStats(Context context, Bundle checkInBundle) {
        GalleryDailyCheckinHandler galleryDailyCheckinHandler;
        CheckinManager manager = CheckinManager.getInstace(context);
        // The cast holds because createHandler builds a GalleryDailyCheckinHandler for this type.
        galleryDailyCheckinHandler = (GalleryDailyCheckinHandler) manager
                .getCheckinHandler(CheckinType.GALLERY_DAILY_STATS);
        galleryDailyCheckinHandler.galleryDailyCheckinUpdate(checkInBundle);
    }
}
