/*
 * Runs face-recognition processing over a list of media paths as a foreground service and reports
 * overall progress through a notification and ProgressManager. Start commands carry the media
 * lists, and handler messages on the main thread drive a state machine from connecting through
 * processing to finished, canceled or error. Calls into the gateway run on one single-thread
 * executor, so processing, cancellation and the end-of-run file check happen in the order they
 * were submitted. Progress is weighted by each item's duration: MediaStore durations for videos, a
 * fixed default otherwise. On destroy, unless canceled, a local broadcast reports the source
 * lists, id, title, notification id and an optional error flag.
 */
package com.motorola.highlightreel.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.HighlightReelActivity;
import com.motorola.highlightreel.managers.ProgressManager;
import com.motorola.highlightreel.ui.HighlightReelNotificationBuilder;
import com.motorola.highlightreel.utils.Constants;
import com.motorola.highlightreel.utils.Utils;
import com.sydatra.frservicegateway.FRServiceGateway;
import com.sydatra.frserviceinterface.FRHighlightReelMediaList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProcessMediaService extends Service {
    private static final String TAG = ProcessMediaService.class.getSimpleName();
    /**
     * Weight, in milliseconds, given to an item with no MediaStore duration: 2 × 1000 = 2000.
     */
    private static final long IMAGE_ITEM_PROCESSING_TIME_INTERVAL = 2 * DateUtils.SECOND_IN_MILLIS;
    /**
     * Paths per MediaStore query; for example 250 videos are queried as 100, 100 and 50.
     */
    private static final int QUERY_ITEMS_MAX_SIZE = 100;

    private final ProgressManager mProgressManager = ProgressManager.getInstance();
    private FRServiceGateway mFRServiceGateway = null;
    /**
     * Paths handed to the gateway for the current run, replaced as a whole by each start command
     * that carries a new media set.
     */
    private final List<String> mUnprocessedMediaList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Path to percent complete (0 to 100) for the current run; cleared at the start of each run.
     */
    private final Map<String, Double> mProcessingProgress = Collections.synchronizedMap(new HashMap<String, Double>());
    /**
     * Path to weight in milliseconds; entries survive across runs, so a path is looked up only
     * once per service instance.
     */
    private final Map<String, Long> mFileDurations = Collections.synchronizedMap(new HashMap<String, Long>());
    /**
     * Sum of the weights of every path in the current unprocessed list, used as the divisor for
     * the overall percent.
     */
    private long mTotalProcessingDurationInMs = 0;
    /**
     * Source lists from the last accepted start command; compared to ignore repeated starts and
     * sent back in the finished broadcast and the activity intents.
     */
    private final ArrayList<FRHighlightReelMediaList> mSourceMediaList = new ArrayList<FRHighlightReelMediaList>();
    private String mTitle = "";
    private long mHighlightReelId = 0;
    /**
     * Stays -1 until a notification is created; reported in the finished broadcast.
     */
    private volatile int mNotificationId = -1;
    private HighlightReelNotificationBuilder mNotificationBuilder = null;
    /**
     * True while the activity reports being in the background; decides whether a completion
     * notification is shown when a run ends.
     */
    private AtomicBoolean mIsBackgroundProcessing = new AtomicBoolean(false);
    /**
     * Written from both the main thread and the executor thread, so it is read and written only
     * through getState and setState.
     */
    private State mState = State.STATE_INIT;
    /**
     * A single thread keeps processFiles, cancelProcessing and the onProcessingStopped check in
     * submission order; created in onCreate and shut down in onDestroy.
     */
    private ExecutorService mExecutor = null;
    private static final int EVENT_PROCESSING_START = 1;
    private static final int EVENT_PROCESSING_CANCEL = 2;
    private static final int EVENT_PROCESSING_STOPPED = 3;
    private static final int EVENT_SERVICE_CONNECTED = 4;
    private static final int EVENT_SERVICE_DISCONNECTED = 5;

    /**
     * Built without a looper while the service is constructed, so messages are handled on the main
     * thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            State oldState = getState();
            switch (msg.what) {
            case EVENT_PROCESSING_START:
                // From INIT, the service connects first, and the run starts on
                // EVENT_SERVICE_CONNECTED. From PROCESSING, the current run is canceled, and the
                // EVENT_PROCESSING_STOPPED that follows sees RESTART_PROCESSING and starts the new
                // list. CONNECTING and RESTART_PROCESSING already have a pending run that takes
                // the new list. Any other state starts a run directly.
                if (getState() == State.STATE_INIT) {
                    setState(State.STATE_CONNECTING);
                    initFRService();
                } else if (getState() == State.STATE_PROCESSING) {
                    setState(State.STATE_RESTART_PROCESSING);
                    cancelProcessing();
                } else if (getState() != State.STATE_CONNECTING
                        && getState() != State.STATE_RESTART_PROCESSING) {
                    processUnprocessedMedia();
                }
                break;

            // The state becomes CANCELED before cancellation is queued, so onDestroy skips the
            // finished broadcast; stopSelf comes before releaseFRService, which then drops the
            // gateway listeners and the receivers.
            case EVENT_PROCESSING_CANCEL:
                setState(State.STATE_CANCELED);
                cancelProcessing();
                //cancel HLR creation
                LocalBroadcastManager
                    .getInstance(getApplicationContext())
                    .sendBroadcast(new Intent(Constants.BROADCAST_HLR_PROCESS_MEDIA_CANCELED));
                removeNotification();
                stopSelf();
                releaseFRService();
                break;

            case EVENT_PROCESSING_STOPPED:
                // A restart keeps the service alive and starts the list stored by the latest start
                // command.
                if (getState() == State.STATE_RESTART_PROCESSING) {
                    setState(State.STATE_PROCESSING);
                    processUnprocessedMedia();
                } else {
                    // Leaves the foreground without removing the notification, which
                    // removeNotification then cancels explicitly.
                    stopForeground(false);
                    removeNotification();
                    // A completion notification is shown only when the activity is in the
                    // background, since otherwise the user is already looking at the result.
                    if (isBackgroundProcessing()) {
                        showCompletedNotification();
                    }
                    stopSelf();
                }
                break;

            case EVENT_SERVICE_CONNECTED:
                setState(State.STATE_PROCESSING);
                processUnprocessedMedia();
                break;

            case EVENT_SERVICE_DISCONNECTED:
                // Ends as FINISHED, so onDestroy sends the finished broadcast without the error
                // flag.
                setState(State.STATE_FINISHED);
                stopSelf();
                break;

            default:
                break;
            }
            // Logs the state before, the event code and the state after each message.
            Log.d(TAG, oldState + " -> " + msg.what + " -> " + getState());
            return true;
        }
    });

    /**
     * This receiver is registered with both LocalBroadcastManager and the global context, the
     * latter only for senders that hold the app's signature permission. A title extra on any of
     * these actions also refreshes the notification's tap intent.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        // An intent with no action is ignored entirely, including any title extra.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                Log.d(TAG, "received notification " + intent.getAction());

                if (intent.getAction().equals(Constants.BROADCAST_HLR_CANCEL_PROCESSING)) {
                    mHandler.sendEmptyMessage(EVENT_PROCESSING_CANCEL);
                } else if (intent.getAction().equals(Constants.BROADCAST_HLR_ACTIVITY_BACKGROUND)) {
                    setIsBackgroundProcessing(true);
                } else if (intent.getAction().equals(Constants.BROADCAST_HLR_ACTIVITY_FOREGROUND)) {
                    setIsBackgroundProcessing(false);
                }

                if (intent.hasExtra(Constants.HLR_EXTRA_TITLE)) {
                    mTitle = intent.getStringExtra(Constants.HLR_EXTRA_TITLE);
                    updateNotificationContentIntent();
                }
            }
        }
    };

    /**
     * Switching to another Android user cancels the run the same way as the notification's cancel
     * action.
     */
    private BroadcastReceiver mSwitchUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "User went to background, cancelling processing");
            mHandler.sendEmptyMessage(EVENT_PROCESSING_CANCEL);
        }
    };

    //region life cycle

    @Override
    public void onCreate() {
        super.onCreate();
        // The executor exists for the whole service lifetime, before any start command arrives.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand action = " + (intent != null ? intent.getAction() : null));

        if (intent != null) {
            // The notification's cancel action arrives here, because getCancelIntent targets this
            // service with this action.
            if (intent.getAction() != null && intent.getAction().equals(Constants.BROADCAST_HLR_CANCEL_PROCESSING)) {
                mHandler.sendEmptyMessage(EVENT_PROCESSING_CANCEL);
            } else {
                ArrayList<FRHighlightReelMediaList> paths = null;
                List<String> unprocessedMedia = null;
                String title = "";
                long id = 0;

                if (intent.hasExtra(Constants.HLR_EXTRA_PATH)) {
                    paths = intent.getParcelableArrayListExtra(Constants.HLR_EXTRA_PATH);
                }

                if (intent.hasExtra(Constants.HLR_EXTRA_UNPROCESSED_MEDIA)) {
                    unprocessedMedia = Arrays.asList(intent.getStringArrayExtra(Constants.HLR_EXTRA_UNPROCESSED_MEDIA));
                }

                if (intent.hasExtra(Constants.HLR_EXTRA_TITLE)) {
                    title = intent.getStringExtra(Constants.HLR_EXTRA_TITLE);
                }

                if (intent.hasExtra(Constants.HLR_EXTRA_ID)) {
                    id = intent.getLongExtra(Constants.HLR_EXTRA_ID, 0);
                }

                // A run starts only when the source list is non-empty, an unprocessed list was
                // given, and the source list differs from the current one; a repeated command with
                // the same list only updates the title, id and background flag below.
                if (paths != null && !paths.isEmpty() && unprocessedMedia != null &&
                    !sameMediaSet(mSourceMediaList, paths)) {
                    mSourceMediaList.clear();
                    mSourceMediaList.addAll(paths);
                    mUnprocessedMediaList.clear();
                    mUnprocessedMediaList.addAll(unprocessedMedia);

                    mHandler.sendEmptyMessage(EVENT_PROCESSING_START);
                }

                // Overwritten by every non-cancel command, even when no run starts; a missing
                // extra resets the title to "" and the id to 0.
                mTitle = title;
                mHighlightReelId = id;
                // A start command counts as the activity being in the foreground.
                setIsBackgroundProcessing(false);
            }
        }
        // The system does not recreate the service with a null intent after its process is killed.
        return START_NOT_STICKY;
    }

    /**
     * Called only from the INIT state, so the gateway connection and the receivers are set up once
     * per service instance.
     */
    private void initFRService() {
        mFRServiceGateway = FRServiceGateway.GetMe(getApplicationContext());
        mFRServiceGateway.addProcessingListener(mProcessingListener);
        mFRServiceGateway.connect(mStatusListener);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.BROADCAST_HLR_CANCEL_PROCESSING);
        intentFilter.addAction(Constants.BROADCAST_HLR_ACTIVITY_BACKGROUND);
        intentFilter.addAction(Constants.BROADCAST_HLR_ACTIVITY_FOREGROUND);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(eventReceiver, intentFilter);
        // The global registration accepts these actions only from senders holding the given
        // permission.
        registerReceiver(eventReceiver, intentFilter, Constants.PERMISSION_HLR_ACTIVITY_STATE, null);

        // Cancels processing when the user is switched away.
        registerReceiver(mSwitchUserReceiver, new IntentFilter("android.intent.action.USER_BACKGROUND"));
    }

    /**
     * The null check makes this idempotent: the cancel path and onDestroy both call it, and only
     * the first call unregisters the receivers, since unregistering twice throws
     * IllegalArgumentException.
     */
    private void releaseFRService() {
        if (mFRServiceGateway != null) {
            mFRServiceGateway.removeProcessingListener(mProcessingListener);
            mFRServiceGateway.disconnect(mStatusListener);
            mFRServiceGateway = null;

            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(eventReceiver);
            unregisterReceiver(eventReceiver);
            unregisterReceiver(mSwitchUserReceiver);
        }
    }

    /**
     * Starts a run over the current unprocessed list: progress and notification are prepared on
     * the main thread, while duration lookup and the gateway call run on the executor.
     */
    private void processUnprocessedMedia() {
        mProgressManager.startProgress(Constants.HLR_PROGRESS_PREPARE_MOVIE);
        initNotification();
        // Clearing stops entries from a previous or restarted run from counting toward the new
        // percent.
        mProcessingProgress.clear();

        // The task uses the gateway present at submit time even if the field is nulled later.
        final FRServiceGateway gateway = mFRServiceGateway;
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                initFilesDuration();
                gateway.processFiles(
                        mUnprocessedMediaList.toArray(
                                new String[mUnprocessedMediaList.size()]),
                                1);
            }
        });
    }

    /**
     * Queued behind any pending processFiles task, so the cancel reaches the gateway after that
     * run has been submitted.
     */
    private void cancelProcessing() {
        // Once onDestroy has shut the executor down, submit would throw
        // RejectedExecutionException, so cancellation is skipped then.
        if (!mExecutor.isShutdown()) {
            final FRServiceGateway gateway = mFRServiceGateway;
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    if (gateway != null) {
                        gateway.cancelProcessing();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A canceled run gets no finished broadcast; the cancel path already sent its own canceled
        // broadcast.
        if (getState() != State.STATE_CANCELED) {
            Intent intent = new Intent(Constants.BROADCAST_HLR_PROCESS_MEDIA_FINISHED);
            intent.putParcelableArrayListExtra(Constants.HLR_EXTRA_PATH, mSourceMediaList);
            intent.putExtra(Constants.HLR_EXTRA_ID, mHighlightReelId);
            intent.putExtra(Constants.HLR_EXTRA_TITLE, mTitle);
            intent.putExtra(Constants.HLR_EXTRA_NOTIFICATION_ID, mNotificationId);

            if (getState() == State.STATE_ERROR) {
                intent.putExtra(Constants.HLR_EXTRA_ERROR, true);
            }

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        // shutdown still lets tasks already queued on the executor run to completion.
        releaseFRService();
        mExecutor.shutdown();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start commands.
        return null;
    }

    //endregion


    FRServiceGateway.ServiceStatusListener mStatusListener =
        new FRServiceGateway.ServiceStatusListener() {
        @Override
        public void onServiceConnected() {
            Log.d(TAG, "HighlightReelEngineService::onFRServiceConnected");
            mHandler.sendEmptyMessage(EVENT_SERVICE_CONNECTED);
        }

        @Override
        public void onServiceDisconnected() {
            Log.d(TAG, "HighlightReelEngineService::onFRServiceDisconnected");
            mHandler.sendEmptyMessage(EVENT_SERVICE_DISCONNECTED);
        }
    };

    private FRServiceGateway.ProcessingListener mProcessingListener =
        new FRServiceGateway.ProcessingListener() {
        @Override
        public void onProcessingStarted() {}

        @Override
        public void onProcessingStopped() {
            // Moved to the executor because filesExist checks the disk and asserts it is off the
            // UI thread; the handler message is sent only after the state is updated.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // During a restart the state is left as RESTART_PROCESSING, so the handler
                    // starts the new list instead of ending the service.
                    if (getState() != State.STATE_RESTART_PROCESSING) {
                        // FINISHED only if every path in every source list still exists on disk,
                        // otherwise ERROR.
                        setState(filesExist(mSourceMediaList)
                                ? State.STATE_FINISHED : State.STATE_ERROR);
                    }
                    mHandler.sendEmptyMessage(EVENT_PROCESSING_STOPPED);
                }
            });
        }

        @Override
        public void onProcessingProgress(String mediaPath, double progress, double estimatedFrameRate) {
            if (mediaPath != null) {
                // Percent is stored as reported; each new report replaces the earlier value for
                // that path.
                mProcessingProgress.put(mediaPath, progress);
                updateNotificationProgress();
            }
        }

        @Override
        public void onItemProcessed(long mediaId, String mediaPath) {
            if (mediaPath != null) {
                // A processed item counts as 100 percent of its weight.
                mProcessingProgress.put(mediaPath, 100d);
                updateNotificationProgress();
            }
        }

        @Override
        public void onItemProcessingError(String mediaPath) {
            // A failed item is counted as done, so the progress bar still reaches the end.
            onItemProcessed(-1L, mediaPath);
        }

        @Override
        public void onClustersTagChanged(long[] clusterIds, long personId) {}
    };


    //region notification

    private void initNotification() {
        // Only the first run creates the notification; a restart reuses it, and removeNotification
        // nulls the builder so a later run would create a new one.
        if (mNotificationBuilder == null) {
            mNotificationBuilder = new HighlightReelNotificationBuilder(getApplicationContext());
            mNotificationId = mNotificationBuilder.init(R.drawable.ic_stat_highlight_reel,
                    getString(R.string.hlr_notification_preparing_highlightreel),
                    getString(R.string.hlr_notification_in_progress));
            mNotificationBuilder.setCancelable(false);
            mNotificationBuilder.setContentIntent(
                    PendingIntent.getActivity(this, 0, getActivityIntent(), PendingIntent.FLAG_UPDATE_CURRENT));
            mNotificationBuilder.addAction(R.drawable.ic_notification_cancel,
                    getString(R.string.hlr_cancel), getCancelIntent());
            mNotificationBuilder.updateNotification();

            // The service goes to the foreground under the same id as the notification just built.
            startForeground(mNotificationId, mNotificationBuilder.getNotification());
        }
    }

    private Intent getActivityIntent() {
        Intent intent = new Intent(this, HighlightReelActivity.class);
        intent.putParcelableArrayListExtra(Constants.HLR_EXTRA_PATH, mSourceMediaList);
        intent.putExtra(Constants.HLR_EXTRA_TITLE, mTitle);
        return intent;
    }

    /**
     * Request code 0 and no flags; tapping the action delivers the cancel action to
     * onStartCommand.
     */
    private PendingIntent getCancelIntent() {
        Intent cancelIntent = new Intent(this, getClass());
        cancelIntent.setAction(Constants.BROADCAST_HLR_CANCEL_PROCESSING);
        return PendingIntent.getService(this, 0, cancelIntent, 0);
    }

    /**
     * Rebuilds the tap intent with the current title; FLAG_UPDATE_CURRENT replaces the extras of
     * the existing PendingIntent with the same request code.
     */
    private void updateNotificationContentIntent() {
        if (mNotificationBuilder != null) {
            mNotificationBuilder.setContentIntent(
                    PendingIntent.getActivity(this, 0, getActivityIntent(), PendingIntent.FLAG_UPDATE_CURRENT));
            mNotificationBuilder.updateNotification();
        }
    }

    /**
     * Weights each item's percent by its duration; for example a 10000 ms video at 50 percent plus
     * a 2000 ms image at 100 percent gives p = 5000 + 2000 = 7000, and 7000 × 100 / 12000 = 58
     * percent.
     */
    private void updateNotificationProgress() {
        // Reports are ignored outside PROCESSING, so late callbacks during a restart or after the
        // end do not move the bar.
        if (getState() == State.STATE_PROCESSING) {
            double p = 0;
            for (Map.Entry<String, Double> e : mProcessingProgress.entrySet()) {
                // A path with no weight yet contributes nothing to the sum.
                Long duration = mFileDurations.get(e.getKey());
                if (duration != null) {
                    p += (double)duration * e.getValue() / 100d;
                }
            }
            int processingProgress = (int)(p * 100 / (double)mTotalProcessingDurationInMs);
            mProgressManager.setProgress(Constants.HLR_PROGRESS_PREPARE_MOVIE, processingProgress);

            if (mNotificationBuilder != null) {
                mNotificationBuilder.updateNotificationProgress(processingProgress);
            }
        }
    }

    private void removeNotification() {
        if (mNotificationBuilder != null) {
            mNotificationBuilder.cancel();
            mNotificationBuilder = null;
        }
    }

    /**
     * Builds a fresh cancelable notification with its own id: a ready notification whose tap opens
     * the activity with the source lists, title and notification id, or an error notification
     * without a tap intent.
     */
    private void showCompletedNotification() {
        Log.d(TAG, "showCompletedNotification");
        mNotificationBuilder = new HighlightReelNotificationBuilder(getApplicationContext());
        if (getState() == State.STATE_FINISHED) {
            mNotificationId = mNotificationBuilder.init(R.drawable.ic_stat_highlight_reel,
                    getString(R.string.hlr_notification_ready),
                    getString(R.string.hlr_notification_ready_text));

            Intent intent = new Intent(this, HighlightReelActivity.class);
            intent.putParcelableArrayListExtra(Constants.HLR_EXTRA_PATH, mSourceMediaList);
            intent.putExtra(Constants.HLR_EXTRA_TITLE, mTitle);
            intent.putExtra(Constants.HLR_EXTRA_NOTIFICATION_ID, mNotificationId);
            mNotificationBuilder.setContentIntent(
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            mNotificationId = mNotificationBuilder.init(R.drawable.ic_stat_highlight_reel,
                    getString(R.string.hlr_dialog_error_title_create_hlr_error),
                    getString(R.string.hlr_dialog_error_unknown_error));
        }
        mNotificationBuilder.setCancelable(true);
        mNotificationBuilder.updateNotification();
    }

    //endregion

    private void setState(State state) {
        // Locks on the class object so reads and writes of mState from the main and executor
        // threads are seen consistently.
        synchronized(ProcessMediaService.class) {
            mState = state;
        }
    }

    private State getState() {
        synchronized(ProcessMediaService.class) {
            return mState;
        }
    }

    private void setIsBackgroundProcessing(boolean isBackground) {
        Log.d(TAG, "setIsBackgroundProcessing = " + isBackground);
        mIsBackgroundProcessing.set(isBackground);
    }

    private boolean isBackgroundProcessing() {
        Log.d(TAG, "isBackgroundProcessing = " + mIsBackgroundProcessing);
        return mIsBackgroundProcessing.get();
    }

    private enum State {
        STATE_INIT,
        STATE_CONNECTING,
        STATE_PROCESSING,
        STATE_RESTART_PROCESSING,
        STATE_FINISHED,
        STATE_CANCELED,
        STATE_ERROR
    }

    /**
     * Queries MediaStore videos for the given paths and replaces their default weight with the
     * stored duration; must run off the UI thread.
     */
    private void updateFilesDuration(List<String> data) {
        Utils.assertNonUIThread();

        final String[] projection = {
                MediaStore.MediaColumns.DATA,
                MediaStore.Video.VideoColumns.DURATION
        };

        // paths are passed as selection arguments, one placeholder per path
        final String[] selectionArgs = data.toArray(new String[data.size()]);
        // One placeholder per path, for example three paths give "DATA in (?,?,?)" with the paths
        // as arguments.
        final String selection = MediaStore.MediaColumns.DATA +
                          " in " +
                          "(" + TextUtils.join(",", Collections.nCopies(data.size(), "?")) + ") ";
        Cursor cur = null;
        try {
            cur = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    String dataFilePath = cur.getString(cur.getColumnIndex(MediaStore.MediaColumns.DATA));
                    Long duration = cur.getLong(cur.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                    // Rows with zero or negative duration keep the default weight.
                    if (duration != null && duration > 0) {
                        mFileDurations.put(dataFilePath, duration);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Gives every path in the unprocessed list a weight, then recomputes the total that
     * updateNotificationProgress divides by.
     */
    private void initFilesDuration() {
        Utils.assertNonUIThread();

        List<String> mediaList;
        // Iterating a synchronized list needs its lock, so a copy is taken under it and used from
        // then on.
        synchronized (mUnprocessedMediaList) {
            mediaList = new ArrayList<String>(mUnprocessedMediaList);
        }
        List<String> videoList = new ArrayList<String>();
        for (String path : mediaList) {
            if (!mFileDurations.containsKey(path)) {
                // Every new path first gets the 2000 ms default; names not ending in .jpg or .png,
                // ignoring case, are then looked up as videos.
                mFileDurations.put(path, IMAGE_ITEM_PROCESSING_TIME_INTERVAL); // default duration for item
                if (!path.toLowerCase().endsWith(".jpg") && !path.toLowerCase().endsWith(".png")) {
                    videoList.add(path);
                }
            }
        }
        //call query with list of files with fixed size to avoid too long call
        for (int i = 0; i < videoList.size(); i += QUERY_ITEMS_MAX_SIZE) {
            updateFilesDuration(
                videoList.subList(i, Math.min(i + QUERY_ITEMS_MAX_SIZE, videoList.size())));
        }
        // By this point every path in the copy has a weight, either from an earlier run, the
        // default or the query.
        mTotalProcessingDurationInMs = 0;
        for (String path : mediaList) {
            mTotalProcessingDurationInMs += mFileDurations.get(path);
        }
    }

    /**
     * Order-sensitive: equal only when both lists are non-null, equally long and pairwise equal by
     * equals, with no null items.
     */
    private boolean sameMediaSet(ArrayList<FRHighlightReelMediaList> list1, ArrayList<FRHighlightReelMediaList> list2) {
        if (list1 == null || list2 == null || list1.size() != list2.size()) {
            return false;
        }

        for (int i = 0; i < list1.size(); ++i) {
            final FRHighlightReelMediaList item1 = list1.get(i);
            final FRHighlightReelMediaList item2 = list2.get(i);
            if (item1 == null || item2 == null || !item1.equals(item2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every path in every list exists on disk, including when there are no lists or
     * paths at all.
     */
    private boolean filesExist(List<FRHighlightReelMediaList> mediaList) {
        Utils.assertNonUIThread();

        for (FRHighlightReelMediaList list : mediaList) {
            for (String mediaPath : list.getMediaPaths()) {
                if (!new File(mediaPath).exists()) {
                    return false;
                }
            }
        }
        return true;
    }
}
