/*
 * Wraps a Notification.Builder to post, update and cancel one notification under an id fixed when
 * the object is constructed. Callers configure it through init and the setters, then post it with
 * updateNotification or updateNotificationProgress. Progress changes go through a main-looper
 * handler that defers any update arriving within 400 ms of the last posted one, and only the
 * latest deferred value survives. Click and action intents are broadcasts to
 * HighlightReelNotificationRemover that carry this id, each with its own request code.
 */
package com.motorola.highlightreel.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.motorola.MotGallery2.R;

/**
 * Wraps one progress/result notification. Each builder takes the next id, so builders of
 * different services don't cancel each other's notifications.
 */
public class HighlightReelNotificationBuilder {
    private final NotificationManager mNotificationManager;
    private final Context mCurrentContext;
    private Notification.Builder mBuilder;
    private Bitmap mBigBitmap = null;
    private String mContentTitle = "";
    /**
     * Starts at 0, so a first progress call with 0 posts nothing.
     */
    private int mLastProgressValue = 0;
    /**
     * Starts at construction time, so a progress change within 400 ms of creating the builder is
     * deferred.
     */
    private Long mLastProgressUpdateTime = System.currentTimeMillis();
    private Handler mHandler = null;
    private int MIN_PROGRESS_UPDATE_INTERVAL = 400; // 400 milliseconds
    private int mRequestCode = 0;

    /**
     * Shared by all instances and read and incremented only under the class lock in the
     * constructor.
     */
    private static Integer mNextNotificationNumber = 1;
    private static int INVALID_NOTIFICATION_ID = -1;
    /**
     * Holds -1 after cancel.
     */
    private int mNotificationNumber = INVALID_NOTIFICATION_ID;

    public int getNotificationId() {
        return mNotificationNumber;
    }

    public Notification getNotification() {
        return mBuilder.build();
    }

    public void setCancelable(boolean isCancelable) {
        mBuilder.setOngoing(!isCancelable);
    }

    /**
     * Returns the notification id so the caller can pass it to the notification manager or a
     * foreground service.
     */
    public int init(int icon, String titleString, String contentString) {
        mBuilder.setSmallIcon(icon);
        mBuilder.setContentTitle(titleString);
        setContentText(contentString);
        mBuilder.setTicker(titleString);
        mBuilder.setOnlyAlertOnce(true);
        // Accent colour is only applied on API 21 and later, where setColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(mCurrentContext.getResources().getColor(R.color.primary_teal_color));
        }
        return mNotificationNumber;
    }

    public void addAction(int icon, String title, PendingIntent intent) {
        mBuilder.addAction(icon, title, intent);
    }

    public HighlightReelNotificationBuilder(Context context) {
        mCurrentContext = context;
        mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(context);
        // The class lock makes the read and increment one step, so builders constructed on
        // different threads never receive the same number.
        synchronized (HighlightReelNotificationBuilder.class) {
            mNotificationNumber = mNextNotificationNumber++;
        }

        // Bound to the main looper whatever thread constructs the builder, so deferred progress
        // updates and cancel run on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void cancel() {
        final int notificationNumber = mNotificationNumber;
        mNotificationNumber = INVALID_NOTIFICATION_ID;
        // Drops any deferred progress runnable so it cannot repost the notification after the
        // cancel.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mNotificationManager.cancel(notificationNumber);
            }
        });
    }

    public void setBigPicture(Bitmap bmp) {
        mBigBitmap = bmp;
    }

    /**
     * Example: the last post was 40 at t=1000, and 45 arrives at t=1250. The difference of 250 ms
     * is under 400, so a rerun is scheduled 150 ms later, and at t=1400 it posts. If 50 arrives at
     * t=1300, the removal above discards the pending 45 and only 50 is scheduled.
     */
    public void updateNotificationProgress(final int progress) {
        mHandler.removeCallbacksAndMessages(null);
        if (progress != mLastProgressValue) {
            Long time_now = System.currentTimeMillis();
            Long time_diff = time_now - mLastProgressUpdateTime;
            if (time_diff < MIN_PROGRESS_UPDATE_INTERVAL) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateNotificationProgress(progress);
                    }
                }, MIN_PROGRESS_UPDATE_INTERVAL - time_diff);
            } else {
                mLastProgressUpdateTime  = time_now;
                mLastProgressValue = progress;
                // A negative value shows an indeterminate bar and clears the percentage text.
                // Values from 0 to 100 fill a determinate bar and show a percentage such as "45%".
                if (progress < 0)
                    mBuilder.setProgress(0, 0, true);
                else
                    mBuilder.setProgress(100, progress, false);
                mBuilder.setContentInfo(progress < 0 ? null : progress + "%");
                // Clears the big-text style that setContentText installs before posting a progress
                // state.
                mBuilder.setStyle(null);
                updateNotification();
            }
        }
    }

    public void updateTitle(String title) {
        mBuilder.setContentTitle(title);
    }

    public void setContentText(String contentText) {
        mBuilder.setContentText(contentText);
        mBuilder.setStyle(new Notification.BigTextStyle().bigText(contentText));
        // Keeps the content text for use as the summary line under a big picture.
        mContentTitle = contentText;
    }

    public void updateNotification() {
        Notification notification;
        if (mBigBitmap == null) {
            notification = mBuilder.build();
        } else {
            // With a bitmap set, every post uses the big-picture style instead of whatever style
            // the builder holds.
            notification = new Notification.BigPictureStyle(mBuilder)
                .bigPicture(mBigBitmap)
                .setSummaryText(mContentTitle)
                .build();
        }
        // Auto-cancel makes a tap on the notification remove it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(mNotificationNumber, notification);
    }

    public void setContentIntent (PendingIntent intent) {
        mBuilder.setContentIntent(intent);
    }

    public void setClickIntent(Uri data, String type) {
        mBuilder.setContentIntent(getPendingIntent(data, type, HighlightReelNotificationRemover.ActionTypeView));
    }

    public void addShareAction(Uri data, String type) {
        mBuilder.addAction(R.drawable.ic_notification_share,
                mCurrentContext.getString(R.string.hlr_share),
                getPendingIntent(data, type, HighlightReelNotificationRemover.ActionTypeShare));
    }

    public void addViewAction(Uri data, String type) {
        mBuilder.addAction(R.drawable.ic_notification_play,
                mCurrentContext.getString(R.string.hlr_view),
                getPendingIntent(data, type, HighlightReelNotificationRemover.ActionTypeView));
    }

    /**
     * Wraps the caller's intent as-is, without the id and action extras that getPendingIntent
     * adds, and uses actionType as the button label.
     */
    public void addAction(int icon, Intent intent, String actionType) {
        PendingIntent actionIntent =
                PendingIntent.getBroadcast(mCurrentContext,
                        mRequestCode++,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(icon, actionType, actionIntent);
    }

    /**
     * Each call takes a new request code. PendingIntents for the same component that differ only
     * in extras would otherwise match, and FLAG_UPDATE_CURRENT would overwrite the earlier one's
     * extras. The id extra lets the receiver cancel this notification.
     */
    private PendingIntent getPendingIntent(Uri data, String type, String actionType) {
        Intent intent = new Intent(mCurrentContext, HighlightReelNotificationRemover.class);
        intent.setDataAndType(data, type);
        intent.putExtra(HighlightReelNotificationRemover.NOTIFICATION_ID, getNotificationId());
        intent.putExtra(HighlightReelNotificationRemover.ACTION_TYPE, actionType);

        PendingIntent clickIntent =
                PendingIntent.getBroadcast(
                        mCurrentContext,
                        mRequestCode++,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        return clickIntent;
    }
}
