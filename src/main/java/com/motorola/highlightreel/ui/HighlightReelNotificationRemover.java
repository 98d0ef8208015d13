/*
 * Handles broadcasts from highlight reel notification clicks and actions. It cancels the
 * notification whose id the broadcast carries, collapses the notification shade, then acts on the
 * action type. Share opens a chooser and view opens a viewer. Launch starts HighlightReelActivity
 * with the incoming extras, and no-thanks stores a setting without starting anything. Share and
 * launch also increase check-in counters. The key and action constants are the ones
 * HighlightReelNotificationBuilder writes into its intents.
 */
package com.motorola.highlightreel.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.motorola.MotGallery2.R;
import com.motorola.checkin.GalleryCheckInSharedPreference;
import com.motorola.highlightreel.HighlightReelActivity;
import com.motorola.highlightreel.utils.Utils;

public class HighlightReelNotificationRemover extends BroadcastReceiver {
    public static final String ACTION_TYPE = "ActionType";
    public static final String NOTIFICATION_ID = "notificationID";
    public static final String ActionTypeView = "View";
    public static final String ActionTypeShare = "Share";
    public static final String ActionTypeLaunch = "Launch";
    public static final String ActionTypeNoThanks = "NoThanks";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without an action type is ignored entirely. The -1 fallback is not reached
        // because the id is read only when present.
        if ((intent != null) && (intent.hasExtra(ACTION_TYPE))) {
            if (intent.hasExtra(NOTIFICATION_ID)) {
                NotificationManager nMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                nMgr.cancel(intent.getIntExtra(NOTIFICATION_ID, -1));
            }

            // Asks the system to close the notification panel so the activity started below is not
            // hidden behind it.
            Intent closeNotificationBarIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(closeNotificationBarIntent);
            String actionType = intent.getStringExtra(ACTION_TYPE);
            Intent sendIntent;
            if (actionType.equals(ActionTypeShare)) {
                sendIntent = getShareIntent(context, intent.getData(), intent.getType());
                // A share counts toward two check-in counters, one for videos and one for
                // highlight reels.
                GalleryCheckInSharedPreference.updateCheckinCount(context.getApplicationContext(), "prefShareVideoKey",1);
                GalleryCheckInSharedPreference.updateCheckinCount(context.getApplicationContext(), "prefShareHlrKey",1);
            } else if (actionType.equals(ActionTypeView)) {
                sendIntent = getViewIntent (intent.getData(), intent.getType());
            } else if (actionType.equals(ActionTypeLaunch)) {
                GalleryCheckInSharedPreference.updateCheckinCount(context , "htn",1);
                sendIntent = getLaunchIntent(context, intent);
            }else if (actionType.equals(ActionTypeNoThanks)) {
                // No-thanks only records the setting and returns before startActivity, so no
                // screen opens.
                Utils.saveSettingsValue(context, "DisableHLRNotification", 1L);
                return;
            } else {
                // Unknown Action
                return;
            }
            // Started from a receiver context, which has no task of its own, so each builder below
            // sets FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(sendIntent);
        }
    }

    private Intent getShareIntent(Context context, Uri data, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, data);
        intent.setType(type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CharSequence title = context.getResources().getText(R.string.hlr_share_with);
        // The chooser is the intent actually started, so it needs its own NEW_TASK flag as well as
        // the inner send intent.
        Intent chooser = Intent.createChooser(intent, title);
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return chooser;
}

    private Intent getViewIntent (Uri data, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, type);
        // SINGLE_TOP reuses a matching viewer already on top of its task instead of stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }


    private Intent getLaunchIntent(Context context, Intent intent) {
        Intent activityIntent = new Intent(context, HighlightReelActivity.class);
        // Copies every extra of the broadcast, including the action type and notification id, into
        // the activity intent.
        activityIntent.putExtras(intent);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return activityIntent;
    }
}
