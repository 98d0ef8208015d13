/*
 * Base activity that drives highlight reel creation: it runs the engine manager, turns the launch
 * intent into source media and settings, and hands unprocessed files to a processing service.
 * Engine callbacks and background work arrive on other threads, so each user-visible step is
 * posted to the main-thread handler and reaches subclasses through empty hook methods. A
 * synchronized activity status gates error dialogs, which are only shown while the activity is in
 * the foreground. Local broadcasts link the activity to the processing and export services, and
 * the video engine service is bound in onResume and unbound in onPause.
 */
package com.motorola.highlightreel;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.gallery3d.ui.ShareProviderDialog;
import com.motorola.highlightreel.managers.HighlightReelEngineManager;
import com.motorola.highlightreel.managers.MediaManager;
import com.motorola.highlightreel.services.ProcessMediaService;
import com.motorola.highlightreel.services.VideoEngineService;
import com.motorola.highlightreel.ui.HighlightReelErrorDialog;
import com.motorola.highlightreel.ui.ShareDialog;
import com.motorola.highlightreel.utils.Constants;
import com.motorola.highlightreel.utils.Utils;
import com.sydatra.frserviceinterface.FRHighlightReelIndex;
import com.sydatra.frserviceinterface.FRHighlightReelMediaList;
import com.sydatra.frserviceinterface.FRHighlightReelParameters;
import com.sydatra.frserviceinterface.FRMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HighlightReelBaseActivity extends ExpandableActivity {

    private final String TAG = HighlightReelBaseActivity.class.getSimpleName();

    /**
     * Read and written only under the activity's monitor, because engine callbacks and the init
     * task check it off the main thread.
     */
    private HighlightReelActivityStatus mActivityStatus = HighlightReelActivityStatus.STATUS_UNKNOWN;

    /**
     * Created while the activity is constructed on the main thread, so work posted here runs on
     * the UI thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Created in onCreate with this activity's listener, and released in onDestroy.
     */
    private HighlightReelEngineManager mHighlightReelEngineManager = null;
    /**
     * Holds the current reel's media, settings and pending notification id; reset in onDestroy.
     */
    protected final MediaManager mMediaManager = new MediaManager();

    /**
     * Set by the connection callback once the video engine service binds, and cleared only if that
     * service disconnects on its own.
     */
    protected VideoEngineService mVideoEngineService = null;

    /**
     * Only the most recent init task is kept, so onDestroy can cancel just that one.
     */
    private InitializeHighlightReelTask mInitTask = null;
    /**
     * At most one error dialog is kept; a new error dismisses the previous dialog first.
     */
    private HighlightReelErrorDialog mErrorDialog = null;

    /**
     * Dialog shown when a non-automatic highlight reel export finishes
     */
    private ShareDialog mHlrShareDialog;

    /**
     * Share chooser dialog shown when an automatic highlight reel export finishes
     */
    private ShareProviderDialog mHlrShareProviderDialog;

    /**
     * Subclasses use this handler to move engine and service callbacks onto the UI thread.
     */
    protected Handler getHandler() {
        return mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener field is already set at this point, because field initializers run before
        // onCreate.
        mHighlightReelEngineManager = new HighlightReelEngineManager(getApplicationContext(), mHighlightReelListener);

        setActivityStatus(HighlightReelActivityStatus.STATUS_FOREGROUND);
        // When the storage check fails, a critical error is shown and neither the export receiver
        // nor the engine resume is set up here.
        if (!VideoEngineService.checkStorage()) {
            showHighlightReelErrorDialog(Constants.HighlightReelError.DEVICE_IS_BUSY, null, true);
        } else {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(exportCompleteReceiver,
                    new IntentFilter(Constants.BROADCAST_HLR_EXPORT_FINISHED));
            mHighlightReelEngineManager.resume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActivityStatus(HighlightReelActivityStatus.STATUS_FOREGROUND);

        // Broadcast that the activity is in foreground
        getApplicationContext().sendBroadcast(new Intent(Constants.BROADCAST_HLR_ACTIVITY_FOREGROUND));

        // The video service is bound for the visible period only, matched by the unbind in
        // onPause.
        doBindHLRVideoService();
        mHighlightReelEngineManager.resume();

        // cancel notification (if any one is pending)
        if (mMediaManager.getNotificationId() != -1) {
            NotificationManager notificationManager =
                    (NotificationManager)getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(mMediaManager.getNotificationId());
            mMediaManager.setNotificationId(-1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        setActivityStatus(HighlightReelActivityStatus.STATUS_BACKGROUND);

        // Broadcast that the activity is in background
        Intent intent = new Intent(Constants.BROADCAST_HLR_ACTIVITY_BACKGROUND);
        // The background broadcast carries the reel title so its receivers can name the reel.
        intent.putExtra(Constants.HLR_EXTRA_TITLE, mMediaManager.getHLRMovieTitle());
        getApplicationContext().sendBroadcast(intent);

        doUnBindHLRVideoService();
        mHighlightReelEngineManager.pause();
    }

    /**
     * Called on the main thread from the lifecycle methods and read from worker threads, hence the
     * lock.
     */
    private void setActivityStatus(HighlightReelActivityStatus value) {
        synchronized (this) {
            mActivityStatus = value;
        }
    }

    /**
     * Returns false in both STATUS_BACKGROUND and STATUS_UNKNOWN, so error dialogs are dropped
     * after onPause and after onDestroy.
     */
    protected boolean isForeground() {
        synchronized (this) {
            return mActivityStatus == HighlightReelActivityStatus.STATUS_FOREGROUND;
        }
    }

    /**
     * Engine callbacks can arrive off the main thread; each one that reaches a subclass hook is
     * posted to the handler.
     */
    HighlightReelEngineManager.HighlightReelListener mHighlightReelListener = new HighlightReelEngineManager.HighlightReelListener() {
        @Override
        public void onGenerationFinished(FRHighlightReelParameters hlrParams, FRHighlightReelIndex index, List<FRMedia> frMediaList) {
            Log.d(TAG, "onGenerationFinished()");
            // Results are stored in the media manager on the caller's thread before the hook runs,
            // so onHighlightReelGenerationFinished sees the new state.
            saveGenerationResults(hlrParams, index, frMediaList);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onHighlightReelGenerationFinished();
                }
            });
        }

        @Override
        public void onFRServiceConnected() {
            Log.d(TAG, "onFRServiceConnected()");
            // Sends the foreground broadcast again only when the activity is visible, since the
            // engine service may connect after onResume already sent one.
            if (isForeground()) {
                getApplicationContext().sendBroadcast(new Intent(Constants.BROADCAST_HLR_ACTIVITY_FOREGROUND));
            }
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onHLREngineServiceConnected();
                }
            });
        }

        @Override
        public void onGenerationStarted()
        {
            Log.d(TAG, "onGenerationStarted()");
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onHighlightReelGenerationStarted();
                }
            });
        }

        @Override
        public void onFRServiceDisconnected() {
            Log.d(TAG, "onFRServiceDisconnected()");
            // Losing the engine service is treated as a critical error; the dialog only appears if
            // the activity is in the foreground.
            showHighlightReelErrorDialog(Constants.HighlightReelError.UNKOWN_ERROR, null, true);
        }
    };

    protected void onHLREngineServiceConnected()
    {
    }

    /**
     * Each call starts a new task; the Boolean tells it whether to send unprocessed files to the
     * processing service before building the reel.
     */
    protected void initializeHighlightReel(boolean processUnprocessedFiles) {
        Log.d(TAG, "initializeHighlightReel() with processUnprocessedFiles = " + processUnprocessedFiles);
        if (mHighlightReelEngineManager != null) {
            mInitTask = new InitializeHighlightReelTask();
            mInitTask.execute(processUnprocessedFiles);
        }
    }

    protected void updateHighLightReel(HighlightReelEngineManager.HLRChangeType value) {
        if (mHighlightReelEngineManager != null) {
            // Picks one engine call for each change type: NONE builds the reel from the stored id,
            // and the other types push just the changed setting from the media manager.
            switch (value) {
                case HLR_CHANGE_TYPE_NONE:
                    mHighlightReelEngineManager.createHighlightReel(mMediaManager.getHighlightReelId());
                    break;
                case HLR_CHANGE_TYPE_MEDIA_IDS:
                    mHighlightReelEngineManager.updateHighlightReelMediaSelection(mMediaManager.getSelectedMediaList());
                    break;
                case HLR_CHANGE_TYPE_DURATION:
                    mHighlightReelEngineManager.updateHighlightReelDuration(mMediaManager.getDuration());
                    break;
                case HLR_CHANGE_TYPE_PERSONS:
                    mHighlightReelEngineManager.updateHighlightReelPersonAppearance(mMediaManager.getPersonSliders());
                    break;
            }
        }
    }

    /**
     * Safe to call from any thread: the dialog is built on the handler's thread, and nothing is
     * queued while the activity is not in the foreground.
     */
    protected void showHighlightReelErrorDialog(final Constants.HighlightReelError errorType, final String extra, final boolean isCriticalError) {
        if (isForeground()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleErrorMessage(errorType, extra, isCriticalError);
                }
            });
        }
    }

    protected void onFilesProcessingStarted() {
    }

    protected void onFilesProcessingFinished() {
    }

    protected void onHighlightReelGenerationStarted()
    {

    }

    protected void onHighlightReelGenerationFinished()
    {

    }

    /**
     * Runs the intent parsing and engine queries off the UI thread; its only input is a flag
     * saying whether unprocessed files go to ProcessMediaService first.
     */
    class InitializeHighlightReelTask extends AsyncTask<Boolean, Void, Void> {

        @Override
        protected Void doInBackground(Boolean... processUnprocessedFiles) {
            Intent startIntent = getIntent();
            ArrayList<FRHighlightReelMediaList> sourceList = null;
            // With no path extra, a null list is handed to the engine manager, and the empty check
            // on the manager's source list then decides.
            if (startIntent != null && startIntent.hasExtra(Constants.HLR_EXTRA_PATH)) {
                sourceList = startIntent.getParcelableArrayListExtra(Constants.HLR_EXTRA_PATH);
            }
            mHighlightReelEngineManager.setSourceMediaList(sourceList);
            List<FRMedia> mediaList = mHighlightReelEngineManager.getFRMediaList();
            if (mHighlightReelEngineManager.getSourceMediaList().isEmpty()) {
                showHighlightReelErrorDialog(Constants.HighlightReelError.NOT_ENOUGH_MEDIA, null, true);
            } else {
                // On the first pass unprocessed files are sent to the service and the task stops;
                // the service's finish broadcast reruns this task with false, so that pass skips
                // this branch.
                if (processUnprocessedFiles[0]) {
                    List<String> unprocessedFiles = mHighlightReelEngineManager.getUnprocessedMediaList();
                    if (!unprocessedFiles.isEmpty()) {
                        Log.d(TAG, "initializeHighlightReel() has " + unprocessedFiles.size() + " unprocessed files");
                        startProcessMediaService(sourceList, unprocessedFiles,
                                mMediaManager.getHLRMovieTitle(), mMediaManager.getHighlightReelId());
                        return null;
                    }
                }
                // Reaching here means no processing is needed, so any processing still in progress
                // is told to cancel.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                        new Intent(Constants.BROADCAST_HLR_CANCEL_PROCESSING));
                if (mediaList.isEmpty()) {
                    Constants.HighlightReelError error = Constants.HighlightReelError.FILES_NOT_SUPPORTED;
                    // The singular error applies only when exactly one source list holds exactly
                    // one item; for example, one list of three files gives FILES_NOT_SUPPORTED.
                    if (sourceList != null && sourceList.size() == 1 && sourceList.get(0).size() == 1) {
                        error = Constants.HighlightReelError.FILE_NOT_SUPPORTED;
                    }
                    showHighlightReelErrorDialog(error, null, true);
                } else {
                    mMediaManager.setMedia(mediaList);
                    // The default song is set first so that a music extra, when present, replaces
                    // it.
                    mMediaManager.setAudioTrack(Utils.getDefaultSong(getApplicationContext()));
                    if (startIntent.hasExtra(Constants.HLR_EXTRA_MUSIC)) {
                        mMediaManager.setAudioTrack(startIntent.getStringExtra(Constants.HLR_EXTRA_MUSIC));
                    }
                    if (startIntent.hasExtra(Constants.HLR_EXTRA_INCLUDE_SOURCE_AUDIO)) {
                        mMediaManager.setIncludeSourceAudio(
                                startIntent.getBooleanExtra(
                                        Constants.HLR_EXTRA_INCLUDE_SOURCE_AUDIO, Constants.DEFAULT_INCLUDE_SOURCE_AUDIO));
                    }
                    if (startIntent.hasExtra(Constants.HLR_EXTRA_EXPORT_PATH)) {
                        mMediaManager.setHLROutputPath(startIntent.getStringExtra(Constants.HLR_EXTRA_EXPORT_PATH));
                    }

                    // 720p export is offered only when the 720p resolution value is no greater
                    // than the device's maximum supported resolution.
                    mMediaManager.setIs720pVideoSupported(VideoEngineService.getResolutionValue(VideoEngineService.ExportResolution.RESOLUTION_720P) <=
                        HLRUtils.getMaxSupportedVideoResolution());

                    // The reel is created only after media, audio and output settings are in the
                    // media manager, because creation reads the reel id from it.
                    updateHighLightReel(HighlightReelEngineManager.HLRChangeType.HLR_CHANGE_TYPE_NONE);
                    // The stored value, in milliseconds as the auto-reel job keeps it, only moves
                    // forward. With 1000 saved, a newest time-taken of 900 leaves 1000, and 1200
                    // replaces it.
                    long savedTimestamp = Utils.loadSettingsValue(getApplicationContext(), "LastGeneratedHLRDate", 0L);
                    // The media list is not empty here, so the loop always runs at least once.
                    long maxTimestamp = 0;
                    for (FRMedia frMedia : mediaList) {
                        maxTimestamp = Math.max(maxTimestamp, frMedia.getMediaTimeTaken() * 1000);
                    }
                    if (maxTimestamp > savedTimestamp) {
                        Utils.saveSettingsValue(getApplicationContext(),
                                "LastGeneratedHLRDate", maxTimestamp);
                    }
                }
            }
            return null;
        }
    }

    /**
     * The exit flag is handed to the dialog; critical errors pass true.
     */
    protected void handleErrorMessage(final Constants.HighlightReelError error, final String file, final boolean exit) {
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
        }
        mErrorDialog = new HighlightReelErrorDialog(this, exit);
        mErrorDialog.showError(error, file);
    }

    /**
     * Called from the init task's background thread, which is why the started hook is posted to
     * the handler.
     */
    protected void startProcessMediaService(ArrayList<FRHighlightReelMediaList> sourceMediaList, List<String> unprocessedFilesList,
                                            String hlrTitle, long hlrId)
    {
        Intent msgIntent = new Intent(this, ProcessMediaService.class);
        msgIntent.putExtra(Constants.HLR_EXTRA_UNPROCESSED_MEDIA,
                unprocessedFilesList.toArray(new String[unprocessedFilesList.size()]));
        msgIntent.putParcelableArrayListExtra(Constants.HLR_EXTRA_PATH, sourceMediaList);
        msgIntent.putExtra(Constants.HLR_EXTRA_TITLE, hlrTitle);
        msgIntent.putExtra(Constants.HLR_EXTRA_ID, hlrId);
        // Both receivers are registered before the service starts so its finish or cancel
        // broadcast cannot be missed.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(prepareFinishReceiver,
                new IntentFilter(Constants.BROADCAST_HLR_PROCESS_MEDIA_FINISHED));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(prepareCancelReceiver,
                new IntentFilter(Constants.BROADCAST_HLR_PROCESS_MEDIA_CANCELED));
        startService(msgIntent);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                onFilesProcessingStarted();
            }
        });
    }

    /**
     * One-shot receiver: it unregisters itself on the first finish broadcast and is registered
     * again by the next startProcessMediaService call.
     */
    private final BroadcastReceiver prepareFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "received notification BROADCAST_HLR_PROCESS_MEDIA_FINISHED");
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The finished hook is skipped if the activity is already closing.
                    if (!isFinishing()) {
                        onFilesProcessingFinished();
                    }
                }
            });
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(prepareFinishReceiver);
            if (intent.hasExtra(Constants.HLR_EXTRA_ERROR)) {
                showHighlightReelErrorDialog(Constants.HighlightReelError.UNKOWN_ERROR, null, true);
            } else {
                if (intent.hasExtra(Constants.HLR_EXTRA_NOTIFICATION_ID))
                {
                    // The id is kept so that onResume can cancel the notification when the user
                    // returns.
                    mMediaManager.setNotificationId(intent.getIntExtra(Constants.HLR_EXTRA_NOTIFICATION_ID, -1));
                }
                // Initialization is rerun only while the engine service is connected, and with
                // false so the files are not sent for processing again.
                if (mHighlightReelEngineManager != null && mHighlightReelEngineManager.isServiceConnected()) {
                    initializeHighlightReel(false);
                }
            }
        }
    };

    /**
     * Registered in onCreate only when the storage check passes, and unregistered in onDestroy.
     */
    private BroadcastReceiver exportCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(Constants.BROADCAST_HLR_EXPORT_FINISHED)) {
                String title = intent.getStringExtra(Constants.HLR_EXTRA_TITLE);
                String path = intent.getStringExtra(Constants.HLR_EXTRA_SOURCE_MEDIA);
                Uri uri = intent.getParcelableExtra(Constants.HLR_EXTRA_URI);
                int notificationID = intent.getIntExtra(Constants.NOTIFICATION_ID, -1);

                // Auto reels get the share chooser; other reels get the ready dialog, whose
                // dismissal closes the activity.
                if (path != null) {
                    if (isAutoHLR()) {
                        showHLRShareDialog(title, path, uri);
                    } else {
                        showHLRReadyDialog(title, path, uri);
                    }
                }
                // The export notification is cleared because the result is shown in the activity.
                if (notificationID != -1) {
                    NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    nMgr.cancel(notificationID);
                }
            }
        }
    };

    /**
     * A cancelled processing run ends the activity, since the reel cannot be built without its
     * media.
     */
    private final BroadcastReceiver prepareCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "received notification BROADCAST_HLR_PROCESS_MEDIA_CANCELED");
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy(): " + this);

        // Cancelling with interruption stops a pending init task from updating a destroyed
        // activity.
        if (mInitTask != null) {
            mInitTask.cancel(true);
            mInitTask = null;
        }
        // Setting the status to unknown makes isForeground false, so later error requests are
        // ignored.
        setActivityStatus(HighlightReelActivityStatus.STATUS_UNKNOWN);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(prepareFinishReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(prepareCancelReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(exportCompleteReceiver);

        if (mHighlightReelEngineManager != null) {
            mHighlightReelEngineManager.release();
        }
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
            mErrorDialog = null;
        }
        // Share dialogs still open are dismissed as the activity is destroyed; their dismiss
        // listeners clear the fields.
        if (mHlrShareProviderDialog != null) {
            mHlrShareProviderDialog.dismiss();
        }
        if (mHlrShareDialog != null) {
            mHlrShareDialog.dismiss();
        }

        // Reset comes last so that nothing above still reads media manager state after it is
        // cleared.
        mMediaManager.reset();
    }

    /**
     * Nothing is shown without a non-empty path and a URI, or while the activity is finishing.
     */
    protected void showHLRShareDialog(String title, String path, Uri uri) {
        if (!TextUtils.isEmpty(path) && uri != null && !isFinishing())
        {
            Intent shareIntent = ShareProviderDialog.generateShareIntent(this, uri, "video/*");
            // The chooser intent is marked as sharing one video that is also one highlight reel.
            shareIntent.putExtra(ShareProviderDialog.VIDEO_COUNT, 1);
            shareIntent.putExtra(ShareProviderDialog.HLR_COUNT, 1);
            mHlrShareProviderDialog = new ShareProviderDialog(this, shareIntent);
            mHlrShareProviderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the field on dismissal keeps onDestroy from dismissing a dialog
                    // that is already gone.
                    mHlrShareProviderDialog = null;
                }
            });

            mHlrShareProviderDialog.show();
        }
    }

    /**
     * Same guards as the share chooser; dismissing this dialog also finishes the activity.
     */
    protected void showHLRReadyDialog(String gifTitle, String gifPath, Uri gifUri) {
        if (!TextUtils.isEmpty(gifPath) && gifUri != null && !isFinishing())
        {
            mHlrShareDialog = new ShareDialog(HighlightReelBaseActivity.this,
                    gifTitle, gifPath, gifUri);
            mHlrShareDialog.setOnDismissListener(new ShareDialog.Listener() {
                @Override
                public void onDismiss() {
                    mHlrShareDialog = null;
                    finish();
                }
            });

            mHlrShareDialog.show();
        }
    }

    /**
     * The application context is used so the binding is not tied to this activity instance;
     * BIND_AUTO_CREATE starts the service if needed.
     */
    protected void doBindHLRVideoService() {

        getApplicationContext().bindService(new Intent(getApplicationContext(),
                VideoEngineService.class), mVideoEngineConnection, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "Binding VideoEngineService. ");
    }

    /**
     * Android does not call onServiceDisconnected for a normal unbind, so the disconnect hook is
     * called here directly.
     */
    protected void doUnBindHLRVideoService() {
        Log.d(TAG, "doUnBindHLRVideoService()");
        getApplicationContext().unbindService(mVideoEngineConnection);
        onVideoEngineServiceDisconnected();
    }

    protected void onVideoEngineServiceConnected() {
    }

    protected void onVideoEngineServiceDisconnected() {
    }

    /**
     * The cast works only for a service in the same process that returns
     * VideoEngineService.ServiceBinder.
     */
    protected ServiceConnection mVideoEngineConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            mVideoEngineService = ((VideoEngineService.ServiceBinder) binder).getService();
            // The service field is set before the hook, so subclasses can use it right away.
            onVideoEngineServiceConnected();
            Log.d(TAG, "binded VideoEngineService. " + mVideoEngineService);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "UnBinded VideoEngineService. ");
            onVideoEngineServiceDisconnected();
            mVideoEngineService = null;
        }
    };

    public HighlightReelEngineManager getHighlightReelEngineManager() {
        return mHighlightReelEngineManager;
    }

    /**
     * Called on the engine listener's thread; the person sliders come from the engine manager,
     * while durations and appearances come from the generation parameters.
     */
    private void saveGenerationResults(FRHighlightReelParameters hlrParams, FRHighlightReelIndex index, List<FRMedia> frMediaList) {
        mMediaManager.setSelectedMedia(frMediaList);

        mMediaManager.setDurations(hlrParams.getDuration(), hlrParams.getMinDuration(), hlrParams.getMaxDuration());
        mMediaManager.setPersonSliders(mHighlightReelEngineManager.getPersonSliders());
        mMediaManager.setPersonAppearance(hlrParams.getAppearanceList());

        mMediaManager.setIndex(index);
    }

    protected List<List<String>> getSourceMediaList() {
        return mHighlightReelEngineManager.getSourceMediaListSimple();
    }

    protected void saveHighlightReelState(long id) {
        mHighlightReelEngineManager.saveHighlightReel(id);
    }

    /**
     * Collects the reel id, title, cover, music, source-audio flag and export path, so a relaunch
     * can rebuild the same reel.
     */
    protected Bundle getHighlightReelParameters() {
        Bundle parameters = new Bundle();
        parameters.putLong(Constants.HLR_EXTRA_ID, mMediaManager.getHighlightReelId());
        parameters.putString(Constants.HLR_EXTRA_TITLE, mMediaManager.getHLRMovieTitle());
        parameters.putString(Constants.HLR_EXTRA_COVER, mMediaManager.getCoverPath());
        parameters.putString(Constants.HLR_EXTRA_MUSIC, mMediaManager.getAudioTrack());
        parameters.putBoolean(Constants.HLR_EXTRA_INCLUDE_SOURCE_AUDIO, mMediaManager.getIncludeSourceAudio());
        parameters.putString(Constants.HLR_EXTRA_EXPORT_PATH, mMediaManager.getHLROutputPath());
        return parameters;
    }

    protected Intent getLaunchIntent() {
        Intent launchIntent = new Intent(this, HighlightReelActivity.class);
        // The original intent's extras are copied first and the current parameters second, so
        // current values replace any extra with the same key.
        launchIntent.putExtras(getIntent());
        launchIntent.putExtras(getHighlightReelParameters());
        return launchIntent;
    }

    /**
     * True only when there are no unsaved customizations and the output path names a file that
     * exists.
     */
    protected boolean isHLRSaved()
    {
        return (!mMediaManager.hasCustomizationChanges() &&
                !TextUtils.isEmpty(mMediaManager.getHLROutputPath()) &&
                new File(mMediaManager.getHLROutputPath()).exists());
    }

    protected boolean isAutoHLR() {
        // For example, id 10001 with no customization changes counts as automatic, but id 10000 or
        // any customized reel does not.
        return (mMediaManager.getHighlightReelId() > 10000L && !mMediaManager.hasCustomizationChanges());
    }

    /**
     * FOREGROUND is set in onCreate and onResume, BACKGROUND in onPause, and UNKNOWN at the start
     * and in onDestroy.
     */
    protected static  enum HighlightReelActivityStatus {
        STATUS_UNKNOWN,
        STATUS_FOREGROUND,
        STATUS_BACKGROUND
    }
}
