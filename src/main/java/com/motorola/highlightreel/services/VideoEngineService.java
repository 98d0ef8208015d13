/*
 * Runs highlight reel preview and export on a VideoEngine inside an Android service, and reports
 * export progress through a notification, ProgressManager and local broadcasts. Clients bind
 * through ServiceBinder, load media with addIndex, set the title and audio, then call export. The
 * engine's callbacks update the status, the progress bar and the notification. A finished file
 * then goes through a media scan, a title update, a completion broadcast and a hand-off to
 * FRServiceGateway before the service stops itself. Export status and path live in static fields
 * under the class lock, so other components can query them without binding. A camera listener
 * suspends a running export while the camera is busy and starts it again when the camera goes
 * idle.
 */
package com.motorola.highlightreel.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.managers.ProgressManager;
import com.motorola.highlightreel.ui.HighlightReelNotificationBuilder;
import com.motorola.highlightreel.utils.Constants;
import com.motorola.highlightreel.utils.Utils;
import com.motorola.hlrplayer.renderer.ReelView;
import com.motorola.videoengine.VideoEngine;
import com.sydatra.camlistener.CameraStateInformer;
import com.sydatra.frservicegateway.FRServiceGateway;
import com.sydatra.frserviceinterface.FRHighlightReelIndex;
import com.sydatra.frserviceinterface.FRHighlightReelIndexItem;

public class VideoEngineService extends Service
{
    private static final int FRAME_HEIGHT_720P = 720;
    private static final int FRAME_HEIGHT_480P = 480;
    private static final int FRAME_WIDTH_720P  = 1280;
    private static final int FRAME_WIDTH_480P  = 848;

    private static final String TAG = "VideoEngineService";
    /**
     * Delay in milliseconds before the service stops itself after a finished export, whether or
     * not the FR service has connected by then.
     */
    private static final int FRSERVICE_CONNECTION_TIMEOUT = 10000;

    /**
     * IN_PROGRESS and SUSPENDED both count as an active export in isExportInProgress. NOT_ALLOWED
     * records that the camera went busy while nothing was exporting, so the next export starts out
     * suspended.
     */
    enum ExportStatus{
        EXPORT_IDLE,
        EXPORT_IN_PROGRESS,
        EXPORT_SUSPENDED,
        EXPORT_NOT_ALLOWED
    }

    public enum ExportResolution{
        RESOLUTION_720P,
        RESOLUTION_480P
    }

    private Intent mLaunchIntent;
    /**
     * Reset to 720p at the start of each export and kept afterwards, so a suspended export can be
     * restarted with the same frame size.
     */
    private int mHighlightReelExportWidth = FRAME_WIDTH_720P;
    private int mHighlightReelExportHeight = FRAME_HEIGHT_720P;
    private HighlightReelNotificationBuilder mNotificationBuilder = null;
    /**
     * Volatile because onExportFileReady reads it on a worker thread, while clients set it through
     * keepNotificationAfterSave.
     */
    private volatile boolean mKeepNotificationAfterSaving = false;
    private FRHighlightReelIndex mIndex = null;
    private volatile VideoEngine mVideoEngine = null;
    /**
     * Static so the static isExportInProgress(String) can compare against it; it keeps the last
     * export's path after that export ends.
     */
    private static String   mHighlightReelExportPath = null;
    /**
     * Read and written under the VideoEngineService.class lock in the static helpers and
     * setExportStatus. onDestroy resets it because the field outlives the service instance.
     */
    private static ExportStatus mExportStatus = ExportStatus.EXPORT_IDLE;
    private final ProgressManager mProgressManager = ProgressManager.getInstance();
    /**
     * Created when the service object is built, which Android does on the main thread, so toasts
     * and the FR gateway connection posted here run on that thread.
     */
    private final Handler mUiThreadHandler = new Handler();
    private final IBinder mBinder = new ServiceBinder();

    /**
     * Static cache, so the font asset is loaded only by the first instance of the service.
     */
    private static Typeface mTitleTypeface = null;
    private String mTitle = "";
    private String mNotificationTitle = "";

    private long mCreateTime;
    private FRServiceGateway mFRServiceGateway = null;

    // Suspends the export while the camera is busy and resumes it once the camera is idle
    CameraStateInformer.Listener mCameraListener = new CameraStateInformer.Listener() {

        @Override
        public void onCameraIdle() {
            Log.d(TAG, "onCameraIdle");
            // Both suspended and not-allowed go back to idle, but only a suspended-to-idle change
            // restarts the export inside setExportStatus.
            if (getExportStatus() == ExportStatus.EXPORT_SUSPENDED ||
                 getExportStatus() ==ExportStatus.EXPORT_NOT_ALLOWED) {
                setExportStatus(ExportStatus.EXPORT_IDLE);
            }
        }

        @Override
        public void onCameraBusy() {
            Log.d(TAG, "onCameraBusy");
            // setExportStatus turns this into NOT_ALLOWED when no export is running, and cancels
            // the engine export when one is.
            setExportStatus(ExportStatus.EXPORT_SUSPENDED);
        }
    };
    private CameraStateInformer mCameraStateInformer = null;
    private final BroadcastReceiver mSwitchUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "User went to background, cancelling export");
            // Goes through the normal cancel path, so it does nothing when no export is running or
            // suspended.
            cancelExport();
        }
    };

    /**
     * Bridges engine export callbacks into the shared status, the progress manager and the
     * in-progress notification.
     */
    private final VideoEngine.ExportProgressListener mExportProgressListener =
            new VideoEngine.ExportProgressListener() {

        @Override
        public void onExportStarting() {
            // Also the step that moves the status from IDLE back to IN_PROGRESS after
            // setExportStatus restarts a suspended export, since that restart leaves the status at
            // IDLE.
            setExportStatus(ExportStatus.EXPORT_IN_PROGRESS);
            if (mProgressManager != null) {
                mProgressManager.startProgress(Constants.HLR_PROGRESS_SAVING_MOVIE);
            }
        }

        @Override
        public void onExportStarted() {
            if (mProgressManager != null) {
                mProgressManager.setProgress(Constants.HLR_PROGRESS_SAVING_MOVIE, 0);
            }
            updateNotificationProgress(0);
        }

        @Override
        public void onExportProgress(int percents) {
            if (mProgressManager != null) {
                mProgressManager.setProgress(Constants.HLR_PROGRESS_SAVING_MOVIE, percents);
            }
            updateNotificationProgress(percents);
        }

        @Override
        public void onExportFinished() {
            Log.d(TAG, "com.motorola.videoengineExport onExportFinished!!");
            // With no path the scan is skipped and onExportFileReady never runs, so the completion
            // broadcast, notification and delayed stopSelf are not reached.
            setExportStatus(ExportStatus.EXPORT_IDLE);
            if (mHighlightReelExportPath != null) {
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{mHighlightReelExportPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                onExportFileReady(uri);
                            }
                        });
            }
        }

        @Override
        public void onExportCanceled() {
        }

        @Override
        public void onExportError(com.motorola.hlrplayer.core.Error error) {
            Log.w(TAG, "com.motorola.videoengineExport Failed: " + error);
            // moveToBackground runs before showErrorNotification so the in-progress notification
            // is cancelled and its builder cleared before the error builder replaces it.
            setExportStatus(ExportStatus.EXPORT_IDLE);
            showToast(getResources().getString(R.string.hlr_toast_export_failed, mTitle), Toast.LENGTH_LONG);
            moveToBackground();
            showErrorNotification(error);
        }

        @Override
        public void onExportPaused(){
        }

        @Override
        public void onExportResumed(){
        }
    };

    FRServiceGateway.ServiceStatusListener mFRServiceStatusListener = new FRServiceGateway.ServiceStatusListener() {

        @Override
        public void onServiceDisconnected() {
        }

        @Override
        public void onServiceConnected() {
            Log.d(TAG, "onFRServiceConnected()");

            if (mFRServiceGateway != null) {
                // Passes the path of the export that just finished; the service stops as soon as
                // the gateway reports a connection, ahead of the fallback timeout.
                mFRServiceGateway.addHighlightReelFile(-1, mHighlightReelExportPath);
            }
            Log.d(TAG, "stopSelf from onFRServiceConnected()");
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate()");

        mVideoEngine = new VideoEngine(getApplicationContext());
        // The informer starts reporting camera state into mCameraListener, which can change the
        // export status even before any export is requested.
        mCameraStateInformer = new CameraStateInformer(mCameraListener, getApplicationContext());
        if (mTitleTypeface == null) {
            mTitleTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        }
        // When the user switches to the background, any running or suspended export is cancelled.
        registerReceiver(mSwitchUserReceiver, new IntentFilter(Intent.ACTION_USER_BACKGROUND));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand action = " + (intent != null ? intent.getAction() : null));
        if (intent != null && intent.getAction() != null) {
            // This action comes from the cancel button's PendingIntent built in initNotification.
            if (intent.getAction().equals(Constants.HLR_ACTION_CANCEL_EXPORT)) {
                cancelExport();
            }
        }
        // START_NOT_STICKY keeps the system from restarting the service after a kill, so an
        // interrupted export is not resumed automatically.
        return START_NOT_STICKY;
    }

    public void addIndex(FRHighlightReelIndex index) {
        // The index is stored even when the engine is null; showCompletedNotification later takes
        // its thumbnail from the first item.
        mIndex = index;
        if (mIndex != null && mVideoEngine != null) {
            Log.d(TAG, "loading video engine with index:" + mIndex.getItems().size());
            // Preview is stopped and all items removed first, so each call replaces the reel
            // contents instead of appending to them.
            mVideoEngine.stopPreview();
            mVideoEngine.removeAllMediaItems();
            for (int i = 0; i < index.getItems().size(); i++) {
                FRHighlightReelIndexItem item = index.getItems().get(i);
                // Null items and items without a media path are skipped silently, and a failed add
                // is only logged, so the reel can end up shorter than the index.
                if(item != null && item.getMediaPath() != null && !item.getMediaPath().isEmpty()) {
                    boolean result = false;
                    if (item.isVideo()) {
                        result = mVideoEngine.addVideoItem(
                                item.getMediaPath(), item.getStartTime(),
                                item.getEndTime(), -1, item.getTransitionTime());
                    } else {
                        // A photo's display duration is its end time minus its start time, for
                        // example start 1000 and end 4000 give 3000.
                        result = mVideoEngine.addPhotoItem(
                                item.getMediaPath(),
                                item.getEndTime() - item.getStartTime(),
                                item.getFocusType(), item.getFocusRect(),
                                item.getTransitionTime());
                    }
                    if (!result) {
                        Log.d(TAG, "Unable to add " + item.getMediaPath());
                    }
                }
            }
        }
    }

    public void setTitle(String title) {
        // The title is kept only when an engine exists, so calls made after onDestroy leave mTitle
        // unchanged.
        if (null != mVideoEngine) {
            mTitle = title;
            mVideoEngine.setTitle(mTitle, mTitleTypeface);
        }
    }

    public void setNotificationTitle(String notTitle) {
        mNotificationTitle = notTitle;
    }

    public String getNotificationTitle() {
        return mNotificationTitle;
    }

    public void setCreateTime(long time) {
        mCreateTime = time;
    }

    /**
     * Called from the media scanner callback with the scanned content Uri. The work is moved to a
     * new thread, and the toast and FR gateway connection are posted back to the main-thread
     * handler.
     */
    private void onExportFileReady(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Utils.updateMediaTitle(getApplicationContext(), mHighlightReelExportPath,
                        mTitle, mCreateTime);
                mProgressManager.finishProgress(Constants.HLR_PROGRESS_SAVING_MOVIE, getString(R.string.hlr_done));
                // Cancelling the in-progress notification first means getNotificationId below
                // returns -1 unless showCompletedNotification has just built a new notification.
                removeNotification();
                stopForeground(true);
                if (mKeepNotificationAfterSaving) {
                    showCompletedNotification(uri);
                    showToast(getResources().getString(R.string.hlr_toast_export_finish), Toast.LENGTH_LONG);
                }
                Intent intent = new Intent(Constants.BROADCAST_HLR_EXPORT_FINISHED);
                intent.putExtra(Constants.HLR_EXTRA_SOURCE_MEDIA, mHighlightReelExportPath);
                intent.putExtra(Constants.HLR_EXTRA_URI, uri);
                intent.putExtra(Constants.HLR_EXTRA_TITLE, mTitle);
                intent.putExtra(Constants.NOTIFICATION_ID, getNotificationId());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                // With 300 the pattern gives two 300 ms buzzes with a 300 ms gap.
                vibrate(300);
                notifyFRServiceAboutHighlightReelExport();
                // Destroy itself after some timeout
                mUiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "stopSelf from postDelayed on timeout");
                        stopSelf();
                    }
                }, FRSERVICE_CONNECTION_TIMEOUT);
            }
        }).start();
    }


    /**
     * ILLEGAL_STATE and UNSUPPORTED_OPERATION both show the concurrent-export message. The new
     * builder replaces mNotificationBuilder without cancelling the previous one, so callers clear
     * it first.
     */
    private synchronized void showErrorNotification(com.motorola.hlrplayer.core.Error errorType) {
        int CurrentErrorId;
        switch (errorType) {
            case CANCELLED:
                CurrentErrorId = R.string.hlr_dialog_error_user_cancel;
                break;
            case ILLEGAL_STATE:
                CurrentErrorId = R.string.hlr_dialog_error_concurrent_export;
                break;
            case IO:
                CurrentErrorId = R.string.hlr_dialog_error_can_not_produce_hlr;
                break;
            case UNSUPPORTED_OPERATION:
                CurrentErrorId = R.string.hlr_dialog_error_concurrent_export;
                break;
            default:
                CurrentErrorId = R.string.hlr_dialog_error_unknown_error;
                break;
        }

        mNotificationBuilder = new HighlightReelNotificationBuilder(getApplicationContext());
        mNotificationBuilder.init(R.drawable.ic_stat_highlight_reel,
                getString(R.string.hlr_dialog_error_title_create_hlr_error),
                getString(CurrentErrorId));
        // Unlike the in-progress notification, the error notification can be dismissed by the
        // user.
        mNotificationBuilder.setCancelable(true);
        mNotificationBuilder.updateNotification();
        mProgressManager.cancelProgress(Constants.HLR_PROGRESS_SAVING_MOVIE,
                getResources().getString(CurrentErrorId));
    }

    // Builds the in-progress notification with a cancel action, if not shown yet
    private synchronized void initNotification(String title, String content) {
        // Only the first call builds the notification; later calls keep the existing one, so title
        // and content from a second export are not applied while one is shown.
        if (mNotificationBuilder == null) {
            mNotificationBuilder = new HighlightReelNotificationBuilder(getApplicationContext());
            mNotificationBuilder.init(R.drawable.ic_stat_highlight_reel, title, content);
            mNotificationBuilder.setCancelable(false);

            Intent cancelIntent = new Intent(this, getClass());
            cancelIntent.setAction(Constants.HLR_ACTION_CANCEL_EXPORT);
            // Request code 0 with no flags means every instance of the service shares the same
            // cancel PendingIntent.
            PendingIntent cancelPendingIntent = PendingIntent.getService(this, 0, cancelIntent, 0);
            mNotificationBuilder.addAction(R.drawable.ic_notification_cancel,
                    getString(R.string.hlr_cancel), cancelPendingIntent);
            // Tapping the notification opens the launch intent only if setLaunchIntent was called
            // before the export started.
            if (null != mLaunchIntent)
            {
                PendingIntent senderIntent = PendingIntent.getActivity(this, 0,
                        mLaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mNotificationBuilder.setContentIntent(senderIntent);
            }
            mNotificationBuilder.updateNotification();
        }
    }

    private synchronized int getNotificationId() {
        // -1 signals that no notification is currently built.
        return mNotificationBuilder != null ? mNotificationBuilder.getNotificationId() : -1;
    }

    private synchronized void updateNotificationProgress(int percents) {
        if (mNotificationBuilder != null) {
            mNotificationBuilder.updateNotificationProgress(percents);
        }
    }

    private synchronized void removeNotification() {
        if (mNotificationBuilder != null) {
            mNotificationBuilder.cancel();
            mNotificationBuilder = null;
        }
    }
    private synchronized void showCompletedNotification(Uri uri) {
        // Any in-progress or older notification is removed first, so at most one notification from
        // this service is held at a time.
        removeNotification();
        if (mHighlightReelExportPath == null) {
            Log.w(TAG, "Can not update notification: path is " + mHighlightReelExportPath);
        } else {
            mNotificationBuilder = new HighlightReelNotificationBuilder(getApplicationContext());
            mNotificationBuilder.init(R.drawable.ic_stat_highlight_reel,
                    getString(R.string.hlr_notification_highlightreel_complete),
                    getString(R.string.hlr_notification_touch_to_view));

            mNotificationBuilder.setClickIntent(uri, "video/*");
            if (mIndex != null) {
                // The thumbnail is optional; a null bitmap just leaves out the big picture.
                Bitmap bmp = Utils.createThumbnail(this, mIndex.getFirstItem());
                if (bmp != null) {
                    mNotificationBuilder.setBigPicture(bmp);
                }
            }
            mNotificationBuilder.addViewAction(uri, "video/*");
            mNotificationBuilder.addShareAction(uri, "video/*");
            mNotificationBuilder.setCancelable(true);
            mNotificationBuilder.updateNotification();
        }
    }

    //The following two methods are used to let other components know we are in export lock(Unlock)
    //state.
    public  static boolean isExportInProgress() {
        synchronized (VideoEngineService.class) {
            Log.d(TAG, "isExportInProgress in state " + mExportStatus);
            return mExportStatus == ExportStatus.EXPORT_IN_PROGRESS ||
                   mExportStatus == ExportStatus.EXPORT_SUSPENDED;
        }
    }

    /**
     * The non-null check matters because TextUtils.equals treats two nulls as equal. Without it, a
     * null path would match a never-set export path.
     */
    public static boolean isExportInProgress(String mediaPath) {
        return isExportInProgress() &&
               TextUtils.equals(mHighlightReelExportPath, mediaPath) &&
               mediaPath != null;
    }

    public static ExportStatus getExportStatus() {
        synchronized (VideoEngineService.class) {
            return mExportStatus;
        }
    }

    /**
     * Applies the transition side effects before storing the new value, all under the class lock.
     * In-progress to suspended cancels the engine export and resets progress to 0. Idle to
     * suspended is stored as NOT_ALLOWED. Suspended to idle restarts the export from the stored
     * path and frame size.
     */
    private void setExportStatus(ExportStatus exportStatus) {
        synchronized (VideoEngineService.class) {
            if (mExportStatus == ExportStatus.EXPORT_IN_PROGRESS &&
                exportStatus == ExportStatus.EXPORT_SUSPENDED) {
                mVideoEngine.cancelExport();
                if (mProgressManager != null) {
                    mProgressManager.setProgress(Constants.HLR_PROGRESS_SAVING_MOVIE, 0);
                }
            }

            if (mExportStatus == ExportStatus.EXPORT_IDLE &&
                    exportStatus == ExportStatus.EXPORT_SUSPENDED) {
                exportStatus = ExportStatus.EXPORT_NOT_ALLOWED;
            }

            // The restart begins from zero rather than resuming, since the suspend step cancelled
            // the engine export.
            if (mExportStatus == ExportStatus.EXPORT_SUSPENDED &&
                    exportStatus == ExportStatus.EXPORT_IDLE) {
                mVideoEngine.export(mHighlightReelExportPath, mHighlightReelExportWidth,
                        mHighlightReelExportHeight);
            }
            Log.d(TAG, "setExportStatus " + mExportStatus + " -> " + exportStatus);
            mExportStatus = exportStatus;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The output file is stored before the engine is called, so the static path is set even if the
     * export is only queued as suspended.
     */
    public synchronized void export(String outputFile, ExportResolution exportResolution) {
        if (mVideoEngine == null){
            Log.e(TAG, "mVideoEngine is null.");
            return;
        }

        // An empty or missing index fails the progress with the not-enough-media message and does
        // not enter the foreground.
        if (mIndex == null || mIndex.getItems().isEmpty()) {
            mProgressManager.failProgress(Constants.HLR_PROGRESS_SAVING_MOVIE,
                                          getResources().getString(R.string.hlr_dialog_error_not_enough_media));
            return;
        }

        //prevent starting export if there is an export in progress
        if (mExportStatus == ExportStatus.EXPORT_IN_PROGRESS) {
            Log.d(TAG, "**** another export has already started. ignore export call.");
            return;
        }
        // The listener is attached on every export, so the engine reports to this service's status
        // even after earlier listener changes.
        mVideoEngine.setExportProgressListener(mExportProgressListener);

        mHighlightReelExportPath = outputFile;
        Log.d(TAG, "Export started, Highlight reel output path: " + mHighlightReelExportPath);
        Intent intent = new Intent(Constants.BROADCAST_HLR_EXPORT_STARTED);
        intent.putExtra(Constants.HLR_EXTRA_SOURCE_MEDIA, mHighlightReelExportPath);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        // This runs before the resolution is picked and the engine is started, so the foreground
        // notification exists even when the export is immediately suspended.
        moveToForeground();

        // For example, RESOLUTION_480P gives 848 by 480, and any other value, including null,
        // gives 1280 by 720.
        mHighlightReelExportWidth = FRAME_WIDTH_720P;
        mHighlightReelExportHeight = FRAME_HEIGHT_720P;
        if (exportResolution == ExportResolution.RESOLUTION_480P) {
            mHighlightReelExportWidth = FRAME_WIDTH_480P;
            mHighlightReelExportHeight = FRAME_HEIGHT_480P;
        }
        // Not-allowed to suspended matches no rule in setExportStatus, so the export stays queued
        // until onCameraIdle sets idle and triggers it.
        if (getExportStatus() == ExportStatus.EXPORT_NOT_ALLOWED) {
            Log.d(TAG, "Export suspended, not allowed to run now");
            setExportStatus(ExportStatus.EXPORT_SUSPENDED);
        } else {
            setExportStatus(ExportStatus.EXPORT_IN_PROGRESS);
            mVideoEngine.export(mHighlightReelExportPath, mHighlightReelExportWidth,
                    mHighlightReelExportHeight);
        }
    }

    /**
     * Returns false only when there is no engine or no export is running or suspended; otherwise
     * it returns true even if a step inside the try failed.
     */
    public synchronized boolean cancelExport() {
        boolean result = false;
        if (mVideoEngine == null){
            Log.e(TAG, "mVideoEngine is null.");
            return result;
        }
        //prevent canceling the export if the export has not started
        if (mExportStatus != ExportStatus.EXPORT_IN_PROGRESS &&
            mExportStatus != ExportStatus.EXPORT_SUSPENDED) {
            Log.e(TAG, "export is not started yet. Cancel ignored.");
            return result;
        }

        Log.d(TAG, "cancelExport() started.");
        try {
            // A suspended export means the camera is still busy, so the status goes to NOT_ALLOWED
            // and the next export also waits for the camera.
            setExportStatus(getExportStatus() == ExportStatus.EXPORT_SUSPENDED ?
                    ExportStatus.EXPORT_NOT_ALLOWED : ExportStatus.EXPORT_IDLE);
            mProgressManager.cancelProgress(Constants.HLR_PROGRESS_SAVING_MOVIE,
                                            getResources().getString(R.string.hlr_dialog_error_user_cancel));
            mVideoEngine.cancelExport();

        } catch (Exception e) {
            Log.e(TAG, "cancelExport() error: " + e.getMessage());
            e.printStackTrace();
        }
        // Runs outside the try so the notification and foreground state are cleared even when
        // cancelling in the engine throws.
        removeNotification();
        moveToBackground();
        Log.d(TAG, "cancelExport() finished.");
        return true;
    }

    public void setPreviewProgressListener(VideoEngine.PreviewProgressListener listener){
        if (null != mVideoEngine) {
            mVideoEngine.setPreviewProgressListener(listener);
        }
    }

    public Point getVideoResolution(){
        // Returns null without an engine, unlike getOutputFrameWidth and getOutputFrameHeight,
        // which return 0.
        return mVideoEngine == null ? null : new Point(mVideoEngine.getOutputFrameWidth(),
                mVideoEngine.getOutputFrameHeight());
    }

    public int getDuration(){
        int result = 0;
        if (mVideoEngine != null) {
            try {
                // The engine's duration is narrowed to int; 0 comes back without an engine or when
                // the call throws.
                result = (int) mVideoEngine.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "getDuration error: " + e.getMessage());
            }        }
        return result;
    }

    public int getEstimatedMaxSizeMB(ExportResolution exportResolution) {
        int result = 0;
        if (mVideoEngine != null) {
            try {
                // Only the frame height goes to the engine, 720 for RESOLUTION_720P and 480 for
                // anything else; 0 means no engine or a failed estimate.
                int height = (exportResolution == ExportResolution.RESOLUTION_720P) ?
                        FRAME_HEIGHT_720P : FRAME_HEIGHT_480P;
                result = mVideoEngine.getEstimatedMaxSizeMB(height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean initPreview(ReelView previewView, ProgressBar progressBar){
        boolean result = false;
        // Preview setup is refused while an export is running or suspended, returning false just
        // as it does without an engine or on an exception.
        if(mVideoEngine != null && !isExportInProgress()) {
            Log.d(TAG, "initPreview....");
            try {
                mVideoEngine.initPreview(previewView);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "initPreview error: " + e.getMessage());
            }
        }
        return result;
    }

    public int getOutputFrameWidth() {
        int result = 0;
        if(mVideoEngine != null) {
            result = mVideoEngine.getOutputFrameWidth();
        }
        return result;
    }

    public int getOutputFrameHeight() {
        int result = 0;
        if(mVideoEngine != null) {
            result = mVideoEngine.getOutputFrameHeight();
        }
        return result;
    }

    public void releasePreview(){
        if(mVideoEngine != null) {
            Log.d(TAG, "releasePreview....");
            try {
                mVideoEngine.releasePreview();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "releasePreview error: " + e.getMessage());
            }
        }
    }

    public void startPreview(){
        if (mVideoEngine != null) {
            if (isExportInProgress()) {
                Log.d(TAG, "startPreview ignored as export in progress");
            } else {
                Log.d(TAG, "startPreview....");
                try {
                    mVideoEngine.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "startPreview error: " + e.getMessage());
                }
            }
        }
    }

    public void stopPreview(){
        if(mVideoEngine != null) {
            Log.d(TAG, "stopPreview....");
            try {
                mVideoEngine.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "stopPreview error: " + e.getMessage());
            }
        }
    }

    public void pausePreview(){
        if(mVideoEngine != null) {
            Log.d(TAG, "pausePreview....");
            try {
                mVideoEngine.pausePreview();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "pausePreview error: " + e.getMessage());
            }
        }
    }

    public void resumePreview(){
        if(mVideoEngine != null) {
            Log.d(TAG, "resumePreview....");
            try {
                mVideoEngine.resumePreview();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "resumePreview error: " + e.getMessage());
            }
        }
    }

    public void seekPreview(int seekTime){
        if(mVideoEngine != null) {
            Log.d(TAG, "seekPreview....");
            try {
                mVideoEngine.seekPreview(seekTime);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "seekPreview error: " + e.getMessage());
            }
        }
    }

    public boolean isPreviewPlaying(){
        return mVideoEngine == null ? false :
                mVideoEngine.isPreviewPlaying();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");

        // Clearing the handler drops the pending timeout stopSelf, a queued FR gateway connect and
        // any toast not yet shown.
        mUiThreadHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mSwitchUserReceiver);
        // An export still running or suspended here fails its progress with the unknown-error
        // message before it is cancelled.
        if (isExportInProgress()) {
            String errorMessage = getResources().getString(R.string.hlr_notification_error_unknown_error);
            mProgressManager.failProgress(Constants.HLR_PROGRESS_SAVING_MOVIE, errorMessage);
            cancelExport();
        }

        if (null != mFRServiceGateway) {
            mFRServiceGateway.disconnect(mFRServiceStatusListener);
            mFRServiceGateway = null;
        }

        try {
            if (mVideoEngine != null) {
                // The listener is detached before release so no late export callback reaches this
                // destroyed service.
                mVideoEngine.setExportProgressListener(null);
                mVideoEngine.release();
                mVideoEngine = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mCameraStateInformer.shutdown();

        // Static status survives the instance, so it is reset here for the next service instance
        // and for other components.
        mExportStatus = ExportStatus.EXPORT_IDLE;
    }


    public void setAudioTrack(String audio, boolean useSourceAudio) {
        if(mVideoEngine != null) {
            mVideoEngine.setAudioTrack(audio);
            // Using source audio keeps every track audible; otherwise the clips' own sound is
            // muted under the added audio track.
            mVideoEngine.setMuteMode(
                    useSourceAudio ? VideoEngine.MuteMode.MUTE_NOTHING : VideoEngine.MuteMode.MUTE_VIDEO_SOUND);
        }
    }

    public static boolean checkStorage() {
        String state = Environment.getExternalStorageState();
        // True only for a fully mounted state; read-only or absent storage gives false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }


    private void showToast(final String message, final int toastType) {
        // Posted to the main thread because callers such as onExportFileReady run on a worker
        // thread.
        mUiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                               message,
                               toastType).show();
            }
        });
    }

    private void vibrate(long timeMSec){
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The first 0 starts at once; then it buzzes, pauses and buzzes for timeMSec each, and -1
        // means the pattern does not repeat.
        long[] pattern = {0, timeMSec, timeMSec, timeMSec};
        v.vibrate(pattern, -1);
    }

    private void moveToForeground() {
        // Starting the service makes it stay alive after clients unbind; the notification is built
        // before startForeground, which needs it.
        startService(new Intent(this, VideoEngineService.class));
        initNotification(mNotificationTitle,
                getString(R.string.hlr_notification_in_progress));
        startForeground(getNotificationId(), mNotificationBuilder.getNotification());
    }

    private void moveToBackground() {
        removeNotification();
        stopForeground(true);
        // Ends the started state; the service stays alive as long as clients remain bound.
        stopService(new Intent(this, VideoEngineService.class));
    }

    public void keepNotificationAfterSave(boolean keep){
        mKeepNotificationAfterSaving = keep;
    }

    public class ServiceBinder extends Binder {
        public VideoEngineService getService(){
            return VideoEngineService.this;
        }
    }

    public boolean isModelInitialized() {
        return mVideoEngine != null ? mVideoEngine.isModelinitialized() : false;
    }

    /**
     * The connect call is posted to the main thread; onServiceConnected then registers the file
     * and stops the service.
     */
    private void notifyFRServiceAboutHighlightReelExport(){
        mUiThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                mFRServiceGateway = FRServiceGateway.GetMe(getApplicationContext());
                mFRServiceGateway.connect(mFRServiceStatusListener);
            }
        });
    }

    public static int getResolutionValue(ExportResolution exportResolution) {
        // Returns the pixel count per frame: 848 times 480 gives 407040 for RESOLUTION_480P, and
        // 1280 times 720 gives 921600 otherwise.
        return (exportResolution == ExportResolution.RESOLUTION_480P) ?
                FRAME_WIDTH_480P * FRAME_HEIGHT_480P :
                    FRAME_WIDTH_720P * FRAME_HEIGHT_720P;
    }

    public void setLaunchIntent(Intent launchIntent)
    {
        mLaunchIntent = launchIntent;
    }
}
