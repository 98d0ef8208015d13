/*
 * Builds, previews and exports a highlight clip from videos, photos, transitions and post effects,
 * behind one facade over two kinds of player. Public setters edit a ModelDescription under mLock
 * and raise mModelHasChanges. buildModel turns that description into a ClipModel whenever a
 * preview start or seek, an export or a duration query needs a current model. Playback and export
 * commands are posted as Runnables to one WorkerThread, and most of them branch on mEngineMode
 * (NONE, PREVIEW or EXPORT), creating or releasing the matching player through setMode. A command
 * that cannot run in the preview player's current state is parked in a queue of delayed tasks, and
 * the preview listener reposts it when the player makes the state change it waits for.
 */
package com.motorola.videoengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.motorola.highlightreel.HLRUtils;
import com.motorola.hlrplayer.core.PlayerBase;
import com.motorola.hlrplayer.core.PlayerBase.State;
import com.motorola.hlrplayer.core.PlayerExport;
import com.motorola.hlrplayer.core.PlayerPreview;
import com.motorola.hlrplayer.core.WorkerThread;
import com.motorola.hlrplayer.model.ClipFakeImageItem;
import com.motorola.hlrplayer.model.ClipImageItem;
import com.motorola.hlrplayer.model.ClipModel;
import com.motorola.hlrplayer.model.ClipPlayableItem;
import com.motorola.hlrplayer.model.ClipTextItem;
import com.motorola.hlrplayer.model.ClipVideoItem;
import com.motorola.hlrplayer.model.ModelDescription;
import com.motorola.hlrplayer.model.PanAndZoomEffect;
import com.motorola.hlrplayer.model.Transition;
import com.motorola.hlrplayer.renderer.ReelView;
import com.motorola.hlrplayer.renderer.effects.ColorMappingPostEffectDescriptor;
import com.motorola.hlrplayer.renderer.effects.ImageMultiplyPostEffectDescriptor;
import com.motorola.hlrplayer.renderer.effects.PostEffectDescriptor;
import com.motorola.hlrplayer.renderer.effects.TitlePostEffectDescriptor;
import com.motorola.hlrplayer.renderer.effects.WatermarkPostEffectDescriptor;
import com.motorola.hlrplayer.renderer.effects.ZoomToFaceEffectDescription;
import com.motorola.hlrplayer.transition.CubeTransition;
import com.motorola.hlrplayer.transition.ErrosionTransition;
import com.motorola.hlrplayer.transition.FadeTransition;
import com.motorola.hlrplayer.transition.FlashAcrossTransition;
import com.motorola.hlrplayer.transition.OvalIrisTransition;
import com.motorola.hlrplayer.transition.ScanlineTransition;
import com.motorola.hlrplayer.transition.SingleJpgWipeTransition;
import com.motorola.hlrplayer.transition.SoftEdgeWipeTransition;
import com.motorola.hlrplayer.transition.TwoWayTransition;
import com.motorola.media.VideoEncoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoEngine {

    /**
     * Duration floors, all derived from ClipPlayableItem.MIN_ITEM_DURATION_MS: a photo needs one
     * unit and a video three. A short fade needs both neighbours at one unit or more, a normal
     * fade needs three, and automatic photo effects need two. They are public static but not
     * final, so assigning them changes the checks in addVideoItem, addPhotoItem, getTransition and
     * buildModel at run time.
     */
    public static long MINIMAL_PHOTO_DURATION = ClipPlayableItem.MIN_ITEM_DURATION_MS;
    public static long MINIMAL_VIDEO_DURATION = ClipPlayableItem.MIN_ITEM_DURATION_MS * 3;
    public static long MINIMAL_MEDIA_DURATION_FOR_NORMAL_TRANSITION = ClipPlayableItem.MIN_ITEM_DURATION_MS * 3;
    public static long MINIMAL_MEDIA_DURATION_FOR_SHORT_TRANSITION = ClipPlayableItem.MIN_ITEM_DURATION_MS;
    public static long MINIMAL_MEDIA_DURATION_FOR_EFFECTS = ClipPlayableItem.MIN_ITEM_DURATION_MS * 2;

    private static final String TAG = "VideoEngine";
    /**
     * Fade lengths chosen by getTransition. The short one is used when either neighbour is below
     * the normal-transition floor, or when both neighbours come from the same file.
     */
    private static final int TRANSITION_NORMAL_DURATION_MS = 500;
    private static final int TRANSITION_SHORT_DURATION_MS = 300;

    /**
     * Volatile because player callbacks and worker-thread tasks read them while the caller may
     * replace them. Every use checks for null first, so setting a listener to null silences its
     * events.
     */
    private volatile PreviewProgressListener mPreviewListener;
    private volatile ExportProgressListener mExportListener;

    /**
     * Surface the preview player draws into. Only InitPreviewRunnable stores it, and
     * StartPreviewRunnable reuses it when it must create a preview player from mode NONE.
     */
    private ReelView mReelView;

    public enum Mode {
        NONE, PREVIEW, EXPORT
    }

    public enum MuteMode {
        MUTE_NOTHING, MUTE_VIDEO_SOUND, MUTE_BACKGROUND_SOUND, MUTE_ALL
    }

    private final Context mAppContext;
    /**
     * Editable clip description and the single source for every ClipModel built here; all
     * mutations made by this class run under mLock.
     */
    private final ModelDescription mDescription;
    /**
     * At most one of the two players is non-null at a time, because setMode releases the player of
     * the old mode before it creates the player of the new one.
     */
    private PlayerPreview mPlayerPreview;
    private PlayerExport mPlayerExport;
    private long mTimelineDuration = 0; // used to estimate % of export progress
    /**
     * Integer code handed to both players: 0 mutes nothing, 1 mutes video sound, 2 mutes the
     * background track and 3 mutes everything, as setMode mute mapping assigns. It is applied when
     * a player is created and again before each preview start or seek, so a change made during
     * playback shows up on the next of these.
     */
    private int mMuteMode = 0;

    /**
     * getMode reads this without the lock, hence volatile. It is written only in setMode, under
     * mLock.
     */
    private volatile Mode mEngineMode = Mode.NONE;
    /**
     * Serves only as the monitor object of synchronized blocks. Its lock/unlock methods are not
     * called in this class, so nested synchronized sections rely on Java's reentrant monitors.
     */
    private final Lock mLock = new ReentrantLock();
    /**
     * Set by every edit that affects the built model, and cleared only right after a fresh
     * ClipModel is handed to a player. While it is set, getDuration measures a newly built model
     * instead of asking the player.
     */
    private final AtomicBoolean mModelHasChanges = new AtomicBoolean(false);
    /**
     * Last state seen by the preview listener. Paired with the newly reported state, it forms the
     * key used to look up delayed tasks. StartPreviewRunnable resets it to the player's state just
     * before starting, and ExportRunnable sets it to null.
     */
    private PlayerBase.State mPreviousState = PlayerBase.State.NO_DATA;
    /**
     * FIFO list of commands waiting for a particular preview state transition. It is guarded by
     * its own monitor, separately from mLock.
     */
    private final List<DelayedTask> delayedTasksQueue = new ArrayList<DelayedTask>();

    // Worker thread's task queue
    private WorkerThread mThread;

    /**
     * Output size copied from the description by loadModelFromStream. setOutputFrameSize and
     * export leave these values unchanged.
     */
    private volatile int mExportFrameWidth;
    private volatile int mExportFrameHeight;


    /**
     * A delayed task will be executed while onPlayerStateChanged event, 
     * caused when PlayerBase's state matches fromState -> toState FIFO ordering will used, if more then
     * one task is added for the same state transition
     */
    private void _addDelayedTask(State fromState, State toState, Runnable runnable) {
        synchronized (delayedTasksQueue) {
            delayedTasksQueue.add(new DelayedTask(fromState, toState, runnable));
        }
    }

    /**
     * Finds and removes the earliest task queued for exactly this fromState -> toState pair, and
     * returns null when none matches. Because the task is removed as it is found, one queued entry
     * can fire only once.
     */
    private DelayedTask _getDelayedTask(State fromState, State toState) {
        synchronized (delayedTasksQueue) {
            DelayedTask ret = null;
            for (DelayedTask runnable : delayedTasksQueue) {
                if (runnable.fromState == fromState && runnable.toState == toState) {
                    ret = runnable;
                    break;
                }
            }
            if (ret != null) {
                delayedTasksQueue.remove(ret);
            }
            return ret;
        }
    }

    /**
     * Drops every queued task whose runnable is of exactly this class, whatever states it waits
     * for; getClass().equals does not match subclasses. Matches are collected first and removed
     * afterwards, because removing inside the for-each loop would throw
     * ConcurrentModificationException.
     */
    private void _clearDelayedTasks(final Class<?> clazz) {
        synchronized (delayedTasksQueue) {
            final List<DelayedTask> tasks = new ArrayList<DelayedTask>();
            for (DelayedTask task : delayedTasksQueue) {
                if (task.runnable.getClass().equals(clazz)) {
                    tasks.add(task);
                }
            }
            delayedTasksQueue.removeAll(tasks);
        }
    }

    /**
     * Listener of VideoEngine's preview events.
     */
    public interface PreviewProgressListener {
        /**
         * Notifies client about internal state.
         * 
         * @param isBusy true if preview is starting/resuming/seeking
         */
        public abstract void onPreviewBusy(boolean isBusy);

        /**
         * Playback starting/resuming/seeking callback, i.e it is still not started
         */
        public abstract void onPreviewStarting();

        /**
         * Callback called on any start in playback, i.e it's really started then
         * 
         * @param posMs playback position (millisecond)
         */
        public abstract void onPreviewStart(long posMs);

        /**
         * Receives the player's own errors, and also Error.UNKNOWN when a start or seek task
         * throws. In the second case the engine then drops back to mode NONE, releasing the
         * preview player.
         */
        public abstract void onPreviewError(com.motorola.hlrplayer.core.Error err);

        public abstract void onPreviewProgress(long timeMs);

        public abstract void onPreviewFinish();

        public abstract void onPreviewStop();

        public abstract void onPreviewPaused();

        public abstract void onPreviewResumed();
    };

    /**
     * Listener of VideoEngine's export events.
     */
    public interface ExportProgressListener {
        public abstract void onExportStarting();

        public abstract void onExportStarted();

        public abstract void onExportPaused();

        public abstract void onExportResumed();

        /**
         * Receives an integer percentage of the timeline already exported; a value equal to the
         * previous one is not reported again.
         */
        public abstract void onExportProgress(int progress);

        /**
         * Finished, canceled and error are each preceded by posting a task that releases the
         * export player and returns the engine to mode NONE.
         */
        public abstract void onExportCanceled();

        public abstract void onExportFinished();

        public abstract void onExportError(com.motorola.hlrplayer.core.Error exportError);
    };

    /**
     * Set another listener for export progress
     */
    public void setExportProgressListener(ExportProgressListener listener) {
        mExportListener = listener;
    }

    /**
     * Set another listener for preview progress
     */
    public void setPreviewProgressListener(PreviewProgressListener listener) {
        mPreviewListener = listener;
    }

    /**
     * Get estimated duration
     */
    public long getDuration() {
        // With pending edits, a throwaway ClipModel is built just to measure it, since the player
        // still holds the old model. Otherwise the active player is asked, and 0 is returned when
        // no player matches the mode.
        synchronized (mLock) {
            if (modelHasChanges()) {
                final ClipModel cm = buildModel();
                return cm.getTimelineDuration();
            } else if (mEngineMode == Mode.PREVIEW && mPlayerPreview != null) {
                return mPlayerPreview.getTimelineDuration();
            } else if (mEngineMode == Mode.EXPORT && mPlayerExport != null) {
                return mPlayerExport.getTimelineDuration();
            } else {
                return 0;
            }
        }
    }
    
    /**
     * Get estimated maximum size of export result clip in MB
     * 
     * @param exportFrameHeight is target clip frame height in pixels
     */
    public int getEstimatedMaxSizeMB(int exportFrameHeight) {
        int sizeMB = 0;

        final long duration = getDuration();
        // Without a known duration only the fixed reserve is returned.
        if (duration == 0) {
            sizeMB = 32; // reserve 32MB
        } else {

            final int BIT_RATE = VideoEncoder.calculateVideoBitrate(exportFrameHeight);
            final int AAC_BIT_RATE = 128 * 1024;
            // The two int rates are added as int and then widened to long when multiplied by the
            // long duration in milliseconds.
            final long sizeBit = (BIT_RATE + AAC_BIT_RATE) * duration;
            // Bits per second times milliseconds, divided by 8 and by 1000, gives bytes, and >> 20
            // turns bytes into MiB. For a 60000 ms clip at a combined 10,000,000 bit/s: 6e11 / 8 /
            // 1000 = 75,000,000 bytes, >> 20 = 71, plus the 32 MB reserve = 103.
            sizeMB = (int) (sizeBit / 8 / 1000 >> 20);
            sizeMB += 32; // reserve 32MB
        }
        return sizeMB;
    }

    /**
     * Returns final clip's frame width
     */
    public int getOutputFrameWidth() {
        synchronized (mLock) {
            return mDescription.getOutputFrameWidth();
        }
    }


    /**
     * Returns final clip's frame height
     */
    public int getOutputFrameHeight() {
        synchronized (mLock) {
            return mDescription.getOutputFrameHeight();
        }
    }

    /**
     * Sets final clip's frame width and height
     */
    public void setOutputFrameSize(int frameWidth, int frameHeight) {
        synchronized (mLock) {
            mDescription.setOutputFrameSize(frameWidth, frameHeight);
            mModelHasChanges.set(true);
        }
    }

    /**
     * Retrieves preview state
     */
    public boolean isPreviewPlaying() {
        // A paused player can still report PLAYING, so the paused flag is checked separately and a
        // paused preview counts as not playing.
        synchronized (mLock) {
            return getMode() == Mode.PREVIEW && (getPlayerState() == PlayerBase.State.PLAYING)
                    && !isPlayerPaused();
        }
    }


    /**
     * Initializes VideoEngine for Preview functions.
     */
    public void initPreview(final ReelView view) {
        // The view is checked on the caller's thread, but it is stored only later, when
        // InitPreviewRunnable runs on the worker thread.
        if (view == null) {
            throw new IllegalArgumentException("Cannot initialize preview with null view");
        }

        synchronized (mLock) {
            // Each public command does nothing once release has run, because ReleaseRunnable sets
            // mThread to null.
            if (mThread != null) {
                mThread.postTask(new InitPreviewRunnable(view));
            }
        }
    }

    /**
     * Starts preview playback, only if there is data to preview, e.g if even one item in playlist exist
     */
    public void startPreview() {
        synchronized (mLock) {
            // The empty-playlist check is made when the command is posted; StartPreviewRunnable
            // does not repeat it.
            if (mDescription.getItems().isEmpty()) {
                Log.d(TAG, "startPreview ignored - there are no items to play");
            } else if (mThread != null) {
                // The same shared instance is posted every time. Because of this, class-based
                // cleanup by _clearDelayedTasks treats all pending starts as one.
                mThread.postTask(startPreviewRunnable);
            }
        }
    }

    /**
     * Pauses playback
     */
    public void pausePreview() {
        synchronized (mLock) {
            if (mThread != null) {
                mThread.postTask(pausePreviewRunnable);
            }
        }
    }

    /**
     * Resumes playback
     */
    public void resumePreview() {
        synchronized (mLock) {
            if (mThread != null) {
                mThread.postTask(resumePreviewRunnable);
            }
        }
    }

    /**
     * Seeks to time
     *
     * @param posMs position offset (millisecond)
     */
    public void seekPreview(final long posMs) {
        synchronized (mLock) {
            if (mThread != null) {
                mThread.postTask(new SeekPreviewRunnable(posMs));
            }
        }
    }

    /**
     * Stops playback
     */
    public void stopPreview() {
        Log.d(TAG, "stopPreview");
        synchronized (mLock) {
            if (mPreviewListener != null) {
                // Busy is cleared at once on the caller's thread, since the pending starts and
                // seeks that would have ended it are about to be discarded.
                mPreviewListener.onPreviewBusy(false);
            }
            if (mThread != null) {
                // Discards every command still waiting on the worker thread, plus any delayed
                // start or seek, so none of them runs after the stop. The stop itself is then
                // posted as the only queued command.
                mThread.removeCallbacksAndMessages();
            }
            _clearDelayedTasks(StartPreviewRunnable.class);
            _clearDelayedTasks(SeekPreviewRunnable.class);
            if (mThread != null) {
                mThread.postTask(stopPreviewRunnable);
            }
        }
    }

    /**
     * Releases preview.
     */
    public void releasePreview() {
        Log.d(TAG, "releasePreview");
        synchronized (mLock) {
            if (mThread != null) {
                mThread.postTask(releasePreviewRunnable);
            }
        }
    }

    private void _initPlayer(final Mode mode) {
        if (mode == Mode.PREVIEW) {
            // Single- or dual-decoder preview is chosen from HLRUtils, and the player draws into
            // mReelView, which InitPreviewRunnable stores before it calls setMode.
            mPlayerPreview = new PlayerPreview(mAppContext, HLRUtils.isSingleDecoderPreviewDevice(), mReelView);
            mPlayerPreview.setMuteMode(mMuteMode);
            mPlayerPreview.setListener(new PlayerBase.Listener() {
                @Override
                public void onProgress(long timeMs) {
                    if (mPreviewListener != null)
                        mPreviewListener.onPreviewProgress(timeMs);

                }

                @Override
                public void onStarted(long ms) {
                    if (mPreviewListener != null)
                        mPreviewListener.onPreviewStart(ms);
                }

                @Override
                public void onFinished() {
                    if (mPreviewListener != null)
                        mPreviewListener.onPreviewFinish();
                }

                @Override
                public void onCanceled() {

                }

                @Override
                public void onStopped() {
                    if (mPreviewListener != null)
                        mPreviewListener.onPreviewStop();
                }

                @Override
                public void onPlayerStateChanged(State currentState) {
                    Log.d(TAG, "onPlayerStateChanged " + mPreviousState + " -> " + currentState);
                    DelayedTask delayedTask;
                    // Drains every queued task for this exact transition and posts each one to the
                    // worker thread rather than running it inline. After each post, other queued
                    // tasks with the same runnable class are dropped whatever states they wait
                    // for, so several starts or seeks collapse to the first one found.
                    do {
                        delayedTask = _getDelayedTask(mPreviousState, currentState);
                        if (delayedTask != null) {
                            mThread.postTask(delayedTask.runnable);
                            _clearDelayedTasks(delayedTask.runnable.getClass());
                        }
                    } while (delayedTask != null);

                    // Busy brackets the PREPARING state: it turns on when the player enters
                    // PREPARING and off on the first change away from it.
                    if (Mode.PREVIEW == getMode() && mPreviewListener != null) {
                        if (State.PREPARING == currentState) {
                            mPreviewListener.onPreviewBusy(true);
                        } else if (State.PREPARING == mPreviousState) {
                            mPreviewListener.onPreviewBusy(false);
                        }
                    }

                    // Updated last, so the lookup above is keyed on the state the player just
                    // left.
                    mPreviousState = currentState;
                }

                @Override
                public void onError(com.motorola.hlrplayer.core.Error error) {
                    Log.e(TAG, "onPreviewError " + error);
                    if (mPreviewListener != null)
                        mPreviewListener.onPreviewError(error);
                }

                @Override
                public void onPaused() {
                    if (mPreviewListener != null)
                        mPreviewListener.onPreviewPaused();
                }

                @Override
                public void onResumed() {
                    if (mPreviewListener != null)
                        mPreviewListener.onPreviewResumed();
                }
            });
        } else if (mode == Mode.EXPORT) {
            // PlayerExport receives true on devices HLRUtils does not report as dual-decoder and
            // false otherwise; the QA variant check only adds a log line.
            if (HLRUtils.isDualDecoderDevice(mAppContext)) {
                mPlayerExport = new PlayerExport(mAppContext, false);
                if (HLRUtils.isQAVariant(mAppContext)) {
                    Log.d(TAG, "Select dual decoder export");
                }
            } else {
                mPlayerExport = new PlayerExport(mAppContext, true);
                if (HLRUtils.isQAVariant(mAppContext)) {
                    Log.d(TAG, "Select single decoder export");
                }
            }

            mPlayerExport.setMuteMode(mMuteMode);
            mPlayerExport.setListener(new PlayerBase.Listener() {
                private int mExportProgress = 0; // in %
                @Override
                public void onStopped() {
                }

                @Override
                public void onStarted(long duration) {
                    if (mExportListener != null)
                        mExportListener.onExportStarted();

                }

                @Override
                public void onProgress(long timeMs) {
                    // Integer percentage of mTimelineDuration reached; for example, 4500 ms of a
                    // 30000 ms timeline gives 15. Repeated values are suppressed by comparing with
                    // mExportProgress.
                    final int progress = (int) (100 * timeMs / mTimelineDuration);
                    if (progress != mExportProgress) {
                        mExportProgress = progress;
                        if (mExportListener != null)
                            mExportListener.onExportProgress(progress);
                    }
                }

                @Override
                public void onFinished() {
                    // Release is posted rather than done inline, so the export player is torn down
                    // on the worker thread after this callback; the listener is told without
                    // waiting for it.
                    if (mThread != null) {
                        mThread.postTask(releasePlayerBaseRunnable);
                    }
                    if (mExportListener != null)
                        mExportListener.onExportFinished();
                }

                @Override
                public void onCanceled() {
                    if (mThread != null) {
                        mThread.postTask(releasePlayerBaseRunnable);
                    }
                    if (mExportListener != null)
                        mExportListener.onExportCanceled();
                }

                @Override
                public void onPlayerStateChanged(State currentState) {
                }

                @Override
                public void onPaused() {
                    if (mExportListener != null)
                        mExportListener.onExportPaused();
                }

                @Override
                public void onResumed() {
                    if (mExportListener != null)
                        mExportListener.onExportResumed();
                }

                @Override
                public void onError(com.motorola.hlrplayer.core.Error error) {
                    if (mThread != null) {
                        mThread.postTask(releasePlayerBaseRunnable);
                    }
                    if (mExportListener != null)
                        mExportListener.onExportError(error);
                }
            });
        }
    }

    private Mode getMode() {
        return mEngineMode;
    }

    /**
     * Releases the old player first, then creates the new one unless the target is NONE, and only
     * then publishes the new mode. A call with the current mode does nothing, so a player is never
     * recreated for a mode it already has.
     */
    private void setMode(final Mode mode) {
        synchronized (mLock) {
            if (mEngineMode != mode) {
                if (mEngineMode == Mode.PREVIEW && mPlayerPreview != null) {
                    mPlayerPreview.release();
                    mPlayerPreview = null;
                }
                if (mEngineMode == Mode.EXPORT && mPlayerExport != null) {
                    mPlayerExport.release();
                    mPlayerExport = null;
                }
                if (mode != Mode.NONE) {
                    _initPlayer(mode);
                }
                mEngineMode = mode;
            }
        }
    }

    /**
     * Release VideoEngine. 
     * Note: new instance of VideoEngine should be created 
     * after call to release method.
     */
    public void release() {
        synchronized (mLock) {
            if (mThread != null) {
                // Teardown happens on the worker thread in ReleaseRunnable, in the order the task
                // is taken from the queue.
                mThread.postTask(releaseRunnable);
            }
        }
    }

    /**
     * Adds video item to playlist
     */
    public boolean addVideoItem(final String name, final long existenceStartPtsMs, final long existenceEndPtsMs, 
            final long fakeImageShowPosOffsetMs, final int transitionDurationMs) {
        boolean ret = false;
        try {
            synchronized (mLock) {
                // Empty or reversed ranges are rejected before any file access. The method returns
                // false for every rejection and for any exception.
                if(existenceStartPtsMs >= existenceEndPtsMs) {
                    return ret;
                }
                // Stored as start plus length, which buildModel turns back into an end time. For
                // example, 2000..7000 ms becomes start 2000 with duration 5000, accepted only if
                // 5000 is at least three MIN_ITEM_DURATION_MS.
                final long duration = existenceEndPtsMs - existenceStartPtsMs;
                    if (duration < MINIMAL_VIDEO_DURATION) {
                        return ret;
                    }
                    File file = new File(name);
                    if (file.exists()) {
                        mDescription.addVideoItem(name, existenceStartPtsMs, duration, fakeImageShowPosOffsetMs);
                        // A fade transition item is appended right after the video, so in the
                        // description a transition follows the item it leaves.
                        if (transitionDurationMs > 0) {
                            Transition tr = new FadeTransition(transitionDurationMs);
                            mDescription.addTransitionItem(tr.getName(), tr.getTimelineDurationMs(), "");
                        }
                        mModelHasChanges.set(true);
                        ret = true;
                    }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Adds image item to playlist
     */
    public boolean addPhotoItem(final String name, final long duration, final int faceDetectionCategory,
            final RectF faceRect, final int transitionDurationMs) {

        Log.d(TAG, "addPhotoItem");
        boolean ret = false;
        try {
            synchronized (mLock) {
                // Zero is rejected on its own, even if MINIMAL_PHOTO_DURATION is assigned zero or
                // less.
                if (duration==0) {
                    return ret;
                }
                if (duration < MINIMAL_PHOTO_DURATION) {
                    return ret;
                }
                File file = new File(name);
                if (file.exists()) {
                    mDescription.addPhotoItem(name, duration, faceRect);
                    // A photo gets a following fade only once the description already holds at
                    // least one video item.
                    if (mDescription.getVideoItemsCount() > 0 && transitionDurationMs > 0) {
                        Transition tr = new FadeTransition(transitionDurationMs);
                        mDescription.addTransitionItem(tr.getName(), tr.getTimelineDurationMs(), "");
                    }
                    mModelHasChanges.set(true);
                    ret = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Sets title to the clip.
     * 
     * @param str Simple one-line string of text
     * @param tf Font (typeface)
     */
    public void setTitle(String str, Typeface tf) {
        synchronized (mLock) {
            final ArrayList<PostEffectDescriptor> effects = mDescription.getPostProcessingEffects();
            boolean effectFound = false;
            boolean effectUpdated = false;
            for (PostEffectDescriptor effect : effects) {
                // Effects are matched by name, ignoring case, and the first match is cast to
                // TitlePostEffectDescriptor.
                if (effect.getName().equalsIgnoreCase("title")) {
                    TitlePostEffectDescriptor titleEffect = (TitlePostEffectDescriptor) effect;
                    // Counts as a change only when the text differs, including a change from null
                    // to non-null; setting the same text again leaves mModelHasChanges untouched.
                    if (titleEffect.getText() != null && !titleEffect.getText().equals(str) ||
                            titleEffect.getText() == null && str != null) {
                        effectUpdated = true;
                    }
                    // Only the text of an existing title is replaced; the typeface argument is
                    // used only when the title effect is first created below.
                    titleEffect.setText(str);
                    effectFound = true;
                    break;
                }
            }
            if (!effectFound) {
                TitlePostEffectDescriptor effect = new TitlePostEffectDescriptor(str, tf);
                mDescription.getPostProcessingEffects().add(effect);
                effectUpdated = true;
            }
            if (effectUpdated) {
                mModelHasChanges.set(true);
            }
        }
    }

    /**
     * Sets image to be used as watermark
     * 
     * @param wm Bitmap of watermark
     */
    public void setWatermark(Bitmap wm) {
        synchronized (mLock) {
            final ArrayList<PostEffectDescriptor> effects = mDescription.getPostProcessingEffects();
            boolean effectFound = false;
            for (PostEffectDescriptor effect : effects) {
                if (effect.getName().equalsIgnoreCase("watermark")) {
                    WatermarkPostEffectDescriptor wmEffect = (WatermarkPostEffectDescriptor) effect;
                    // The previously attached bitmap is recycled before it is replaced, so a
                    // caller must not keep drawing with a bitmap it passed in earlier. Unlike
                    // setTitle, this always flags the model as changed.
                    if (wmEffect.getWatermark() != null) {
                        wmEffect.getWatermark().recycle();
                    }
                    wmEffect.setWatermark(wm);
                    effectFound = true;
                    break;
                }
            }
            if (!effectFound) {
                WatermarkPostEffectDescriptor effect = new WatermarkPostEffectDescriptor(wm);
                mDescription.getPostProcessingEffects().add(effect);
            }
            mModelHasChanges.set(true);
        }
    }

    /**
     * Sets color mapping post processing effect to the clip.
     * 
     * @param pathToCvsFile Path to CVS file where mapping is defined.
     */
    public void setColorMapping(final String pathToCvsFile) {

        if (pathToCvsFile == null) {

            Log.w(TAG, "Invalid arguments to setColorMappinп(). Ignoring.");
            return;

        }

        synchronized (mLock) {
            final ArrayList<PostEffectDescriptor> effects = mDescription.getPostProcessingEffects();
            // Each call appends another effect rather than replacing an earlier colour mapping, so
            // repeated calls stack mappings.
            effects.add(new ColorMappingPostEffectDescriptor(pathToCvsFile));
            mModelHasChanges.set(true);
        }
    }

    /**
     * Sets image multiply post processing effect to the clip.
     * 
     * @param filesList Array of image file paths
     */
    public void setImageMultiply(final String filesList[]) {

        if (filesList == null) {

            Log.w(TAG, "Invalid argument(s) to setImageMultiply(). Ignoring.");
            return;

        }

        synchronized (mLock) {
            final ArrayList<PostEffectDescriptor> effects = mDescription.getPostProcessingEffects();
            // Like setColorMapping, each call appends a further effect.
            effects.add(new ImageMultiplyPostEffectDescriptor(filesList));
            mModelHasChanges.set(true);
        }
    }

    /**
     * Sets sound track of the video
     */
    public boolean setAudioTrack(final String soundUrl) {
        boolean ret = false;
        synchronized (mLock) {
            // Returns true whenever the call completes; the URL is not checked here.
            mDescription.setSoundTrack(soundUrl);
            mModelHasChanges.set(true);
            ret = true;
        }
        return ret;
    }

    /**
     * Sets volume of soundtrack
     */
    public void setAudioTrackVolume(final int percentage) {
        synchronized (mLock) {
            mDescription.setSoundTrackVolume(percentage);
            mModelHasChanges.set(true);
        }
    }

    /**
     * Mutes either source video sound, or soundtrack
     * 
     * @param muteMode mute mode
     */
    public void setMuteMode(final MuteMode muteMode) {
        synchronized (mLock) {
            // Converts the enum to the integer code the players take. The value is pushed to the
            // player when it is created and before each preview start or seek, not through the
            // built model.
            switch (muteMode) {
                case MUTE_NOTHING:
                    mMuteMode = 0;
                    break;
                case MUTE_VIDEO_SOUND:
                    mMuteMode = 1;
                    break;
                case MUTE_BACKGROUND_SOUND:
                    mMuteMode = 2;
                    break;
                case MUTE_ALL:
                    mMuteMode = 3;
                    break;
                default:
            }
        }
    }

    /**
     * Removes all items from playlist
     */
    public void removeAllMediaItems() {
        synchronized (mLock) {
            // Delayed start and resume tasks are dropped together with the items.
            _clearDelayedTasks(StartPreviewRunnable.class);
            _clearDelayedTasks(ResumePreviewRunnable.class);
            mDescription.removeAllItems();
            mModelHasChanges.set(true);
        }
    }


    private Transition getTransition(String nameFirstItem, long durationFirstItem, String nameLastItem, long durationLastItem) {

        Transition transResult;

        // Durations are compared against the floors in multiples of MIN_ITEM_DURATION_MS. Either
        // item below one unit gives no transition. Two items from the same file, or either item
        // below three units, gives the 300 ms fade. Otherwise the 500 ms fade is used.
        if (durationFirstItem < MINIMAL_MEDIA_DURATION_FOR_SHORT_TRANSITION
                    || durationLastItem < MINIMAL_MEDIA_DURATION_FOR_SHORT_TRANSITION) {
            transResult = null;
        } else if (nameFirstItem.equals(nameLastItem)) {
            transResult = new FadeTransition(TRANSITION_SHORT_DURATION_MS);
        } else if (durationFirstItem < MINIMAL_MEDIA_DURATION_FOR_NORMAL_TRANSITION
                    || durationLastItem < MINIMAL_MEDIA_DURATION_FOR_NORMAL_TRANSITION) {
            transResult = new FadeTransition(TRANSITION_SHORT_DURATION_MS);
        } else {
            transResult = new FadeTransition(TRANSITION_NORMAL_DURATION_MS);
        }
        return transResult;
    }

    private int index = 0;

    private Transition getRandomTransition(long duration) {
        Transition tr;
        // Picks the next effect in a fixed rotation driven by the field index, not by chance.
        switch (index) {
            case 0:
                tr = new CubeTransition(duration);
                break;
            case 1:
                tr = new ErrosionTransition(duration);
                break;
            case 2:
                tr = new FadeTransition(duration);
                break;
            case 3:
                tr = new FlashAcrossTransition(duration);
                break;
            case 4:
                tr = new OvalIrisTransition(duration);
                break;
            case 5:
                tr = new FadeTransition(duration);
                break;
            case 6:
                tr = new SoftEdgeWipeTransition(duration);
                break;
            case 7:
                tr = new TwoWayTransition(duration);
                break;
            case 8:
                tr = new ScanlineTransition(duration);
                break;
            default:
                tr = new FadeTransition(duration);
                break;
        }
        // The counter wraps back to 0 after 6, so the sequence repeats every seven calls: cube,
        // erosion, fade, flash across, oval iris, fade, soft edge wipe.
        if (++index == 7) {
            index = 0;
        }
        return tr;
    }

    /**
     * Exports clip
     *
     * @param path Path to save result
     */
    public void export(final String path, final int width, final int height) {
        synchronized (mLock) {
            if (mThread != null) {
                // width and height replace the description's output size when the export task
                // runs.
                mThread.postTask(new ExportRunnable(path, width, height));
            }
        }
    }

    /**
     * Cancels export
     */
    public void cancelExport() {
        synchronized (mLock) {
            if (mThread != null) {
                mThread.postTask(new CancelExportRunnable());
            }
        }
    }

    /**
     * Pauses export
     */
    public void pauseExport() {
        synchronized (mLock) {
            if (mThread != null) {
                mThread.postTask(pauseExportRunnable);
            }
        }
    }

    /**
     * Resumes export
     */
    public void resumeExport() {
        synchronized (mLock) {
            if (mThread != null) {
                mThread.postTask(resumeExportRunnable);
            }
        }
    }

    /**
     * Releases the export player on the worker thread and reports the error. ExportRunnable and
     * CancelExportRunnable use it when setup or cancel throws.
     */
    private void onExportError(com.motorola.hlrplayer.core.Error exportError) {
        if (mThread != null) {
            mThread.postTask(releasePlayerBaseRunnable);
        }
        if (mExportListener != null) {
            mExportListener.onExportError(exportError);
        }
    }

    private PlayerBase.State getPlayerState() {
        synchronized (mLock) {
            // Returns null when no player matches the current mode; callers only compare the
            // result against specific states.
            if (mEngineMode == Mode.PREVIEW && mPlayerPreview != null) {
                return mPlayerPreview.getState();
            } else if (mEngineMode == Mode.EXPORT && mPlayerExport != null)
                return mPlayerExport.getState();
            else
                return null;
        }
    }

    private boolean isPlayerPaused() {
        synchronized (mLock) {
            // In mode NONE this looks at mPlayerExport, which is null outside EXPORT, so the
            // result is false.
            final PlayerBase player = (mEngineMode == Mode.PREVIEW) ? mPlayerPreview : mPlayerExport;
            if (player != null) {
                return player.isPaused();
            } else {
                return false;
            }
        }
    }

    /**
     * Load model from JSON file
     * @param fileIn InputStream
     */
    public void loadModelFromStream(final InputStream fileIn) {
        synchronized (mLock) {
            // Replaces the description's content from the stream, then snapshots its output size
            // into the export frame fields read by getExportFrameWidth/Height.
            mDescription.fromInputStream(fileIn);
            mExportFrameWidth = mDescription.getOutputFrameWidth();
            mExportFrameHeight = mDescription.getOutputFrameHeight();
        }
    }

    /**
     * Determines, whether model include items and ready for preview functions
     * @return true if model is initialized
     */
    public boolean isModelinitialized() {
        synchronized (mLock) {
            return mDescription.getItems().size() > 0;
        }
    }

    /**
     * @return true if model has new items, but not yet set into PlayerBase
     */
    private boolean modelHasChanges() {
        return mModelHasChanges.get();
    }

    private static String removeExtension(String path) {
        final String shortFileName;
        final String separtor = System.getProperty("file.separator");
        final int startPos = path.lastIndexOf(separtor);
        final int dotPos = path.lastIndexOf('.');
        // Only a dot after the last separator counts as an extension. "/a/photo.jpg" becomes
        // "/a/photo", while "/a/b.c/file" is returned unchanged because its dot lies before the
        // last separator.
        if (dotPos > startPos)
            shortFileName = path.substring(0, dotPos);
        else
            shortFileName = path;

        return shortFileName;
    }

    private static String readIntoString(InputStream is) {
        final StringBuilder buf = new StringBuilder();
        BufferedReader in = null;
        // Lines are joined without their line breaks. On an IOException the text read so far is
        // returned, and a reader that was opened is closed in the finally block.
        try {
            in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
        } catch (IOException ex) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
        return buf.toString();
    }

    private static List<RectF> getFaceRects(String pathToJpeg) {
        // Looks for a sidecar file with the same base name and a .gndx extension, and returns null
        // when it does not exist.
        final String pathToGndx = removeExtension(pathToJpeg) + ".gndx";
        Log.d(TAG, "pathToGndx = " + pathToGndx);
        File file = new File(pathToGndx);
        if (!file.exists()) {
            return null;
        }

        String json = null;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            json = readIntoString(is);
        } catch (FileNotFoundException ex) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
        }

        if (json == null) {
            return null;
        }

        final List<RectF> facesRects = new ArrayList<RectF>();

        try {
            final JSONObject reader = new JSONObject(json);
            final JSONArray frames = reader.getJSONArray("frames");
            // Only the first frame is read. Its width and height are integer pixels, and they
            // scale every face rectangle into the range 0..1.
            final JSONObject frame = frames.getJSONObject(0);
            final float frameHeight = frame.getInt("height");
            final float frameWidth = frame.getInt("width");
            Log.d(TAG, "Frame width = " + frameWidth + ", height = " + frameHeight);
            final JSONArray faces = frame.getJSONArray("faces");

            for (int i = 0; i < faces.length(); ++i) {
                final JSONObject face = faces.getJSONObject(i);
                final JSONObject position = face.getJSONObject("position");
                final float x = position.getInt("x");
                final float y = position.getInt("y");
                final float width = position.getInt("width");
                final float height = position.getInt("height");
                Log.d(TAG, "x = " + x + ", y = " + y + ", width = " + width + ", height = " + height);
                // For a 1000x800 frame, a face at x 200, y 100, width 100, height 200 becomes the
                // rectangle 0.2, 0.125, 0.3, 0.375.
                RectF rect = new RectF(x / frameWidth, y / frameHeight, (x + width) / frameWidth, (y + height) / frameHeight);
                facesRects.add(rect);
            }
        } catch (JSONException ex) {
            // A malformed document yields whichever rectangles were parsed before the error,
            // possibly none.
            ex.printStackTrace();
        }

        return facesRects;
    }

    private void dumpDescriptionToCfgFile() {
        // Serializes the description through ModelDescription.toOutputStream into a fixed file on
        // external storage; any exception is printed and swallowed.
        try {
            File file = new File("/sdcard/clip.cfg");
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
            mDescription.toOutputStream(out);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private ClipModel buildModel() {
        synchronized (mLock) {

            // Creates a new ClipModel from the description: global settings first, then one
            // playable item per description item in list order, so each call returns fresh item
            // objects.
            final ClipModel cm = new ClipModel();
            cm.setSoundTrack(mDescription.getSoundTrack());
            cm.setSoundTrackVolume(mDescription.getSoundTrackVolume());
            cm.setOutputFrameSize(mDescription.getOutputFrameWidth(), mDescription.getOutputFrameHeight());
            cm.setPostProcessingEffects(mDescription.getPostProcessingEffects());
            cm.setMsaaSamples(mDescription.getMsaaSamples());

            for (ModelDescription.Item descItem : mDescription.getItems()) {
                switch (descItem.type) {
                    case VIDEO_ITEM:
                        // The end time is rebuilt as startMs + duration, the inverse of what
                        // addVideoItem stored.
                        final ClipVideoItem vItem = new ClipVideoItem(descItem.name,
                                descItem.startMs, descItem.startMs + descItem.duration, descItem.userOne);
                        cm.addItem(vItem);
                        break;

                    case TEXT_ITEM:
                        final ClipTextItem tItem = new ClipTextItem((String) descItem.optData, descItem.duration);
                        cm.addItem(tItem);
                        break;

                    case PHOTO_ITEM:
                        final ClipImageItem pItem = new ClipImageItem(descItem.name, descItem.duration);

                        // add face detection effect automatically
                        if (mDescription.getTransitionsEnabled()
                                && descItem.duration >= VideoEngine.MINIMAL_MEDIA_DURATION_FOR_EFFECTS) {
                            final ArrayList<RectF> faces = new ArrayList<RectF>();

                            final RectF faceRect = (RectF) descItem.optData;
                            if (!faceRect.isEmpty()) {
                                faces.add(faceRect);
                            }

                            if (faces != null && !faces.isEmpty()) {
                                pItem.addEffect(new ZoomToFaceEffectDescription(pItem, faces));
                            } else {
                                pItem.addEffect(new PanAndZoomEffect(pItem));
                            }

                        }

                        cm.addItem(pItem);
                        break;
                    case FAKE_IMAGE_ITEM:
                        final ClipFakeImageItem item = new ClipFakeImageItem(descItem.name, descItem.startMs,
                                descItem.startMs + descItem.duration);
                        // Fake image items always get pan and zoom, whatever the transitions flag
                        // says.
                        item.addEffect(new PanAndZoomEffect(item));
                        cm.addItem(item);
                        break;

                    case TRANSITION_ITEM:
                        Transition tr = null;
                        final long duration = descItem.duration;

                        // With transitions disabled no transition object is added for any
                        // transition item.
                        if (mDescription.getTransitionsEnabled()) {
                            // Names are compared exactly and case-sensitively; an unknown name is
                            // logged and skipped.
                            if (descItem.name.equals("fade")) {
                                tr = new FadeTransition(duration);
                            } else if (descItem.name.equals("twoway")) {
                                tr = new TwoWayTransition(duration);
                            } else if (descItem.name.equals("cube")) {
                                tr = new CubeTransition(duration);
                            } else if (descItem.name.equals("ovaliris")) {
                                tr = new OvalIrisTransition(duration);
                            } else if (descItem.name.equals("softedgewipe")) {
                                tr = new SoftEdgeWipeTransition(duration);
                            } else if (descItem.name.equals("flashacross")) {
                                tr = new FlashAcrossTransition(duration);
                            } else if (descItem.name.equals("errosion")) {
                                tr = new ErrosionTransition(duration);
                            } else if (descItem.name.equals("scanline")) {
                               tr = new ScanlineTransition(duration);
                            } else if (descItem.name.equals("singlejpgwipe")) {
                                // This transition also takes its extra string argument from the
                                // item's optData.
                                tr = new SingleJpgWipeTransition(duration, (String)descItem.optData);
                            } else {
                                Log.w(TAG, "Unknown transition: " + descItem.name + " - ignored");
                            }
                            if(tr != null) {
                                cm.addItem(tr);
                            }
                        }
                        break;
                }
            }
            // Add fade at the end of clip automatically
            if (cm.getVideoItemsCount() > 0) {
                cm.addItem(new FadeTransition(1000));
            }
            return cm;
        }
    }

    /**
     * Enables/disables transitions and face detection.
     */
    public void setTransitionsEnabled(boolean enabled) {
        synchronized (mLock) {
            // Takes effect the next time a model is built, because buildModel decides both
            // transitions and photo effects.
            mDescription.setTransitionsEnabled(enabled);
            mModelHasChanges.set(true);
        }
    }

    private class CancelExportRunnable implements Runnable {
        public void run() {
            // Ignored outside EXPORT mode. A successful cancel reports through the export
            // listener's onCanceled, while a throwing cancel is turned into an error with
            // CANCELLED.
            synchronized (mLock) {
                final Mode mode = getMode();
                if (mode != Mode.EXPORT) {
                    Log.w(TAG, "CancelExportRunnable.run(): return as in mode " + mode + " and expect EXPORT");
                } else {
                    Log.d(TAG, "CancelExportRunnable.run()");
                    if (mPlayerExport == null) {
                        Log.w(TAG, "CancelExportRunnable: sPlayerBase == null, returning");
                    } else
                        try {
                            mPlayerExport.cancel();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            onExportError(com.motorola.hlrplayer.core.Error.CANCELLED);
                        }
                }
            }
        }
    }

    private class ResumeExportRunnable implements Runnable {
        public void run() {
            // The engine mode is not checked; outside EXPORT, mPlayerExport is null and the task
            // only logs.
            synchronized (mLock) {
                Log.d(TAG, "resumeExportRunnable");
                if (mPlayerExport == null) {
                    Log.w(TAG, "ResumeExportRunnable: sPlayerBase == null, returning");
                } else
                    try {
                        mPlayerExport.resume();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
            }
        }
    }

    private class PauseExportRunnable implements Runnable {
        public void run() {
            // Like ResumeExportRunnable, this relies on mPlayerExport being null outside EXPORT
            // rather than on a mode check.
            synchronized (mLock) {
                if (mPlayerExport == null) {
                    Log.w(TAG, "PauseExportRunnable: sPlayerBase == null, returning");
                } else
                    try {
                        mPlayerExport.pause();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
            }
        }
    }

    private class ExportRunnable implements Runnable {
        final String mExportOutputFile;
        final int mWidth;
        final int mHeight;

        ExportRunnable(String path, int width, int height) {
            mExportOutputFile = path;
            mWidth = width;
            mHeight = height;
        }

        @Override
        public void run() {
            synchronized (mLock) {
                switch (getMode()) {
                    case PREVIEW:
                        // A running preview is stopped first, and a fresh copy of this export is
                        // queued for STOPPING -> DATA_SET so the export starts once the stop
                        // completes. When the preview player already sits in DATA_SET or NO_DATA,
                        // there is no break, so control falls through to the NONE case and exports
                        // at once.
                        if (getPlayerState() != PlayerBase.State.DATA_SET && getPlayerState() != PlayerBase.State.NO_DATA) {
                            _addDelayedTask(PlayerBase.State.STOPPING, PlayerBase.State.DATA_SET, new ExportRunnable(mExportOutputFile, mWidth,
                                        mHeight));
                            stopPreviewRunnable.run();
                            return;
                        }
                    case NONE:
                        try {
                            if (mExportListener != null)
                                mExportListener.onExportStarting();
                            // Switching mode releases the preview player and creates the export
                            // player.
                            setMode(Mode.EXPORT);

                            if (mPlayerExport == null) {
                                Log.w(TAG, "ExportRunnable: mPlayerExportSingle == null, returning");
                            } else {
                                // The requested size is written into the description itself, so
                                // later previews and getOutputFrameWidth/Height see it too.
                                mDescription.setOutputFrameSize(mWidth, mHeight);
                                mPreviousState = null;
                                mPlayerExport.setSource(buildModel());
                                // The change flag is cleared before getDuration is called, so
                                // getDuration asks the export player instead of building another
                                // model. The value is stored before start, so progress callbacks
                                // have their divisor.
                                mModelHasChanges.set(false);
                                mPlayerExport.postInitExport(mExportOutputFile);
                                mTimelineDuration = getDuration();
                                mPlayerExport.start();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            onExportError(com.motorola.hlrplayer.core.Error.UNKNOWN);
                            // On failure the error is reported and the engine drops back to NONE,
                            // which releases the export player.
                            setMode(Mode.NONE);
                        }
                        break;
                    case EXPORT:
                        // A second export while one is running is ignored.
                        return;
                }
            }
        }
    }

    private class PausePreviewRunnable implements Runnable {
        public void run() {
            synchronized (mLock) {
                switch (getMode()) {
                    case NONE:
                        Log.d(TAG, "pausePreview() ignored - preview not initialized");
                        break;
                    case PREVIEW:
                        if (mPlayerPreview == null) {
                            Log.w(TAG, "PausePreviewRunnable: sPlayerBase == null, returning");
                        } else {
                            try {
                                mPlayerPreview.pause();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                    case EXPORT:
                        Log.d(TAG, "pausePreview() not available while export is in progress");
                        break;
                }
            }
        }
    }

    /**
     * Shared single instances reused for every post. They are field initializers, so they exist
     * before the constructor body starts the worker thread.
     */
    private final Runnable startPreviewRunnable = new StartPreviewRunnable();
    private final Runnable pausePreviewRunnable = new PausePreviewRunnable();
    private final Runnable resumePreviewRunnable = new ResumePreviewRunnable();
    
    private class ResumePreviewRunnable implements Runnable {
        public void run() {
            synchronized (mLock) {
                switch (getMode()) {
                    case NONE:
                        // With no player, resume behaves like start: startPreview posts a start
                        // task, provided the playlist is not empty.
                        startPreview();
                        break;
                    case EXPORT:
                        return;
                    case PREVIEW:
                    default:
                        if (isPlayerPaused()) {
                            if (mPlayerPreview == null) {
                                Log.w(TAG, "ResumePreviewRunnable: sPlayerBase == null, returning");
                            } else {
                                try {
                                    mPlayerPreview.resume();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            // A player that is not paused is started instead, which
                            // StartPreviewRunnable accepts only from DATA_SET or NO_DATA.
                            startPreview();
                        }
                        break;
                }
            }
        }
    }

    private class StartPreviewRunnable implements Runnable {

        public void run() {
            synchronized (mLock) {
                // Starting from NONE needs a view stored by an earlier initPreview. With one, the
                // preview player is created inline and the start continues below the switch.
                if (getMode() == Mode.NONE && mReelView == null) {
                    Log.w(TAG, "startPreview ignored, initPreview() has to be called first");
                } else {
                    switch (getMode()) {
                        case NONE:
                            new InitPreviewRunnable(mReelView).run();
                            break;
                        case PREVIEW:
                            State state = getPlayerState();
                            if (State.STOPPING == state) {
                                Log.d(TAG, "startPreview will be triggered after stop/seek complete");
                                // While a stop is in progress the start is parked until the player
                                // moves from STOPPING to DATA_SET, instead of being dropped.
                                _addDelayedTask(PlayerBase.State.STOPPING, PlayerBase.State.DATA_SET, startPreviewRunnable);
                                return;
                            } else if (state == PlayerBase.State.DATA_SET || state == PlayerBase.State.NO_DATA) {
                                // Only these two states let execution leave the switch and reach
                                // the start below; every other state returns early.
                                break;
                            } else {
                                Log.d(TAG, "startPreview cannot be called from this state, ignored");
                                return;
                            }
                        case EXPORT:
                            Log.d(TAG, "Preview not available while export is in progress");
                            return;
                    }

                    if (mPlayerPreview == null) {
                        Log.w(TAG, "StartPreviewRunnable(): sPlayerBase == null, returning");
                    } else {
                        try {
                            // Recording the current state here lets the next listener callback
                            // pair with it when looking up delayed tasks.
                            mPreviousState = getPlayerState();
                            // build model if model changed or new instance of
                            // player has been created
                            if (modelHasChanges() || getPlayerState() == PlayerBase.State.NO_DATA) {
                                final ClipModel cm = buildModel();
                                mPlayerPreview.setSource(cm);
                                mModelHasChanges.set(false);
                            }
                            mPlayerPreview.setMuteMode(mMuteMode);
                            if (mPreviewListener != null)
                                mPreviewListener.onPreviewStarting();

                            // Other queued starts are dropped, since this one is about to run.
                            _clearDelayedTasks(StartPreviewRunnable.class);
                            mPlayerPreview.start();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (mPreviewListener != null)
                                mPreviewListener.onPreviewError(com.motorola.hlrplayer.core.Error.UNKNOWN);
                            // After an error is reported the preview player is released and the
                            // engine returns to NONE.
                            setMode(Mode.NONE);
                        }
                    }
                }
            }
        }
    }

    private class StopPreviewRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (mLock) {
                // Acts only in PREVIEW. Completion is seen through the player's later state
                // changes, which is what tasks queued for STOPPING -> DATA_SET wait for.
                if (getMode() != Mode.PREVIEW) {
                    Log.w(TAG, "StopPreviewRunnable.run() return as in mode " + getMode());
                } else {
                    Log.d(TAG, "StopPreviewRunnable.run()");
                    try {
                        if (mPlayerPreview != null) {
                            mPlayerPreview.stop();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    private class InitPreviewRunnable implements Runnable {

        private final ReelView mTempReelView;

        InitPreviewRunnable(ReelView view) {
            super();
            mTempReelView = view;
        }

        @Override
        public void run() {
            synchronized (mLock) {
                switch (getMode()) {
                    case NONE:
                    case PREVIEW:
                        // A repeated initPreview in PREVIEW mode only replaces the stored view.
                        // setMode does nothing when the mode is unchanged, so the existing player
                        // keeps the view it was created with.
                        mReelView = mTempReelView;
                        setMode(Mode.PREVIEW);
                        if(mTempReelView == null || mPlayerPreview == null) {
                            Log.e(TAG, "InitPreviewRunnable: Expect non-nulls");
                        }
                        break;
                    case EXPORT:
                        Log.w(TAG, "InitPreviewRunnable.run(): preview isn't available, while export is in progress");
                        break;
                }
            }
        }
    }

    private class SeekPreviewRunnable implements Runnable {
        private final long mSeekingPos;

        SeekPreviewRunnable(long posMs) {
            mSeekingPos = posMs;
        }

        public void run() {
            synchronized (mLock) {
                final State state = getPlayerState();
                if (getMode() != Mode.PREVIEW) {
                    Log.w(TAG, "SeekPreviewRunnable.run() returns as mode = " + getMode());
                } else if (PlayerBase.State.DATA_SET == state || PlayerBase.State.NO_DATA == state) {
                    if (mPlayerPreview == null) {
                        Log.w(TAG, "SeekPreviewRunnable: sPlayerBase == null, returning");
                    } else {
                        if (mDescription.getItems().isEmpty()) {
                            Log.d(TAG, "seekPreview ignored - there are no items to play");
                        } else {
                            try {
                                // With a changed model or no data, the seek cannot run yet, so
                                // setSource is called and a copy of the seek is queued for both
                                // NO_DATA -> DATA_SET and DATA_SET -> DATA_SET. Which of the two
                                // fires depends on the state before setSource; when one copy is
                                // posted, the other is dropped by class.
                                if (modelHasChanges() || getPlayerState() == PlayerBase.State.NO_DATA) {
                                    _addDelayedTask(PlayerBase.State.NO_DATA, PlayerBase.State.DATA_SET,
                                            new SeekPreviewRunnable(mSeekingPos));
                                    _addDelayedTask(PlayerBase.State.DATA_SET, PlayerBase.State.DATA_SET,
                                            new SeekPreviewRunnable(mSeekingPos));
                                    mPlayerPreview.setSource(buildModel());
                                    mModelHasChanges.set(false);
                                } else {
                                    mPlayerPreview.setMuteMode(mMuteMode);
                                    final long duration = mPlayerPreview.getTimelineDuration();
                                    // Valid positions run up to, but exclude, the timeline
                                    // duration: with 30000 ms, 29999 seeks and 30000 is rejected
                                    // with a warning.
                                    if (0 <= duration && mSeekingPos < duration) {
                                        mPlayerPreview.seek(mSeekingPos);
                                    } else {
                                        Log.w(TAG, "SeekPreviewRunnable: invalid seek position " + mSeekingPos + ", range is 0 - "
                                                + duration);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                if (mPreviewListener != null) {
                                    mPreviewListener.onPreviewError(com.motorola.hlrplayer.core.Error.UNKNOWN);
                                }
                                setMode(Mode.NONE);
                            }
                        }
                    }
                } else {    
                    // In any other state the seek waits for the next STOPPING -> DATA_SET
                    // transition. A player that was actively playing also gets a start queued
                    // behind the seek, so playback continues from the new position. Only PLAYING
                    // posts a stop here; in other states the queued tasks wait for a stop issued
                    // elsewhere.
                    _addDelayedTask(PlayerBase.State.STOPPING, PlayerBase.State.DATA_SET, new SeekPreviewRunnable(mSeekingPos));
                    if (state == PlayerBase.State.PLAYING && !isPlayerPaused()) {
                        _addDelayedTask(PlayerBase.State.STOPPING, PlayerBase.State.DATA_SET, startPreviewRunnable);
                    }
                    if (PlayerBase.State.PLAYING == state) {
                        Log.d(TAG, "seekPreview - delayed with stop");
                        mThread.postTask(stopPreviewRunnable);
                    }
                }
            }
        }
    }

    private class ReleaseRunnable implements Runnable {

        @Override
        public void run() {
            synchronized (mLock) {
                Log.d(TAG, "ReleaseRunnable.run()");
                try {
                    // The current player is released first, then the worker thread is quit and
                    // cleared, which turns every later public command into a no-op.
                    releasePlayerBaseRunnable.run();
                    mThread.quit();
                    mThread = null;
                    mReelView = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private class ReleasePreviewRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (mLock) {
                // Acts only in PREVIEW, so it never tears down an export in progress.
                if (Mode.PREVIEW != getMode()) {
                    Log.w(TAG, "ReleasePreviewRunnable.run() return as in mode " + getMode());
                } else {
                    Log.d(TAG, "ReleasePreviewRunnable.run()");
                    releasePlayerBaseRunnable.run();
                }
            }
        }
    }

    private class ReleasePlayerBaseRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (mLock) {
                // Shared release path for preview release, export completion and engine release;
                // setMode(NONE) releases whichever player is active.
                if (Mode.NONE == getMode()) {
                    Log.w(TAG, "ReleasePlayerBaseRunnable.run() return as in mode " + getMode());
                } else {
                    Log.d(TAG, "ReleasePlayerBaseRunnable.run()");
                    try {
                        setMode(Mode.NONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    private final Runnable stopPreviewRunnable = new StopPreviewRunnable();
    private final Runnable releasePreviewRunnable = new ReleasePreviewRunnable();
    private final Runnable releasePlayerBaseRunnable = new ReleasePlayerBaseRunnable();
    private final Runnable releaseRunnable = new ReleaseRunnable();
    private final Runnable pauseExportRunnable = new PauseExportRunnable();
    private final Runnable resumeExportRunnable = new ResumeExportRunnable();

    /**
     * Pairs a runnable with the exact previous and new preview states that release it. Default
     * identity equality lets the list remove the exact instance found.
     */
    private static class DelayedTask {
        /**
         * player's state matches: fromState -> toState
         */
        State fromState, toState;
        Runnable runnable;

        public DelayedTask(State fromState, State toState, Runnable toRun) {
            super();
            this.fromState = fromState;
            this.toState = toState;
            this.runnable = toRun;
        }

        @Override
        public String toString() {
            // Debug form, e.g. "#SeekPreviewRunnable STOPPING -> DATA_SET".
            return "#" + runnable.getClass().getSimpleName() + " " + fromState + " -> " + toState;
        }
    }

    private String getId() {
        // Appends bits 4..11 of the hash code as a number from 0 to 255; for a hash code 0x1234,
        // (0x1234 & 0xFF0) >> 4 = 0x23, giving "VideoEngine35".
        return (getClass().getSimpleName() + ((hashCode() & 0xFF0) >> 4));
    }
    
    /**
     * Returns width of clip after export
     */
    public int getExportFrameWidth() {
        // Reflects only the size captured by the last loadModelFromStream, 0 before any load.
        return mExportFrameWidth;
    }

    /**
     * Returns height of clip after export
     */
    public int getExportFrameHeight() {
        return mExportFrameHeight;
    }

    public VideoEngine(final Context ctx) {
        // The engine starts in mode NONE with no player; initPreview or export creates one on the
        // worker thread created below, which then runs every command runnable.
        mAppContext = ctx;
        mDescription = new ModelDescription();
        mThread = new WorkerThread(TAG);
        // The worker thread is started inside the constructor, before any public command can post
        // to it.
        mThread.startSync();
    }
}
