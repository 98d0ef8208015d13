/*
 * Plays a ClipModel timeline through two alternating Playable items, a current one and a next one,
 * each on its own worker-thread ItemContext. Preview draws through a fixed-rate timer onto a
 * ReelView, and export renders offscreen frames into an MPEG-4 file on ExportThread. setSource
 * leads to DATA_SET, and startPreview or startExport call prepare; onPrepared callbacks count
 * mItemsToPrepare down and start playing at zero. Each frame maps a timeline time onto the
 * playables, swaps them when the current one ends, and hands the time to ReelRenderer. Stop,
 * finish and cancel run stopOrFinishInternal, and onReleased callbacks counting mItemsToStop down
 * return the state to DATA_SET.
 */
package com.motorola.hlrplayer.core;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.hlrplayer.media.Status;
import com.motorola.hlrplayer.model.ClipModel;
import com.motorola.hlrplayer.model.ClipPlayableItem;
import com.motorola.hlrplayer.renderer.GlModeller;
import com.motorola.hlrplayer.renderer.OffscreenRenderBuffer;
import com.motorola.hlrplayer.renderer.ReelRenderer;
import com.motorola.hlrplayer.renderer.ReelView;
import com.motorola.hlrplayer.renderer.RenderNotifier;
import com.motorola.hlrplayer.renderer.effects.ReelEffect;
import com.motorola.hlrplayer.renderer.utils.TexturePool;
import com.motorola.media.Mpeg4Writer;
import com.motorola.soundmixer.SoundMixer;
import com.motorola.soundmixer.SoundModel;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Playable.Callback delivers onPrepared and onReleased from the playables, RenderNotifier lets the
 * item contexts ask for a redraw, and SoundMixerInterface supplies the Android context to the
 * mixer.
 */
public class Player implements Playable.Callback, RenderNotifier, SoundMixer.SoundMixerInterface {

    /**
     * playReady and resume test only for MUTE_ALL, where they skip starting the mixer; every value
     * is also passed to the sound model generator when the model is built.
     */
    public static class MuteMode {
        public static final int MUTE_NOTHING = 0;
        public static final int MUTE_VIDEO_SOUND = 1;
        public static final int MUTE_BACKGROUND_SOUND = 2;
        public static final int MUTE_ALL = 3;
    }

    private static final String TAG = "HLR Player";
    // reel renderer resources
    private final ReelRenderer mRenderer;
    // path of the file written by export
    protected String mOutputFile;
    // description of video item in current player mode
    private ClipModel mModel;
    // cursor for accessing the model
    private ClipModel.Cursor mCursor;
    // consts
    private static final int MIN_ONDRAW_INTERVAL_MS = 5;
    /**
     * This is the step between export timestamps and the preview timer period, so both run at
     * about 30 frames per second, matching the 30 passed to initVideo. For example, a 10000 ms
     * clip exports pts 0, 33, ..., 9999, which is 304 frames.
     */
    private static final int OUTPUT_FRAME_DURATION_MS = 33;
    /**
     * Applied with setMaxSeekMs to playables only in preview mode; export playables keep their own
     * setting.
     */
    private static final int MAX_SEEK_MS = -1;
    // debug constants
    private static final boolean DEBUG_PREVIEW = false;
    private static final boolean DEBUG_EXPORT = false;
    private static final boolean PERFORMANCE_EXPORT = false;
    private static final boolean PERFORMANCE_PREVIEW = false;
    private final static boolean DEBUG_SOUND_MIXER = false;
    // frames drawn since playing started
    private int mFramesDrawn;
    // playables
    private Playable mCurrentItem;
    private Playable mNextItem;
    /**
     * Counts playables whose onPrepared has not yet been handled. It is 1 or 2 after prepare and
     * goes up by one for each next item created during a switch; playback starts only when it
     * reaches zero while in PREPARING.
     */
    private int mItemsToPrepare;
    /**
     * Reset to OK by prepare and release, and set to ERROR when any item reports a failed prepare;
     * playReady passes through PLAY_READY only while it is OK.
     */
    private Status mPrepareStatus;
    // release and cancel helpers
    private int mItemsToStop;
    // used in preview mode only
    private Timer mDrawTimer;
    // all events are given relative to fixed time-stamp, drawing and buffering
    // times are counted against real time that elapsed since 'playing' start
    private long mStartTime;
    /**
     * The seek target, taken as the start offset by the next prepare; it is reset to 0 after a
     * stop or finish.
     */
    private long mPosition;
    /**
     * The timeline time of the last frame that was drawn, used to drop timer ticks that come too
     * close together.
     */
    private long mPreviousTime;
    /**
     * The timeline time that corresponds to mStartTime; it is frozen by pause and by
     * switchToPreparing so that playback resumes from that point.
     */
    private long mTimelineTimeOnStart;
    // frames encoded during export
    private long mExportedFramesCounter;
    // state machine helpers
    private State mPreviousState;
    // listeners
    private PreviewListener mPreviewListener;
    private ExportListener mExportListener;
    /**
     * Created in prepare only in export mode and started at the end of prepare; release drops the
     * reference.
     */
    ExportThread mExportThread = null;
    private Mpeg4Writer mMpeg4Writer;
    /**
     * Set by startPreview and startExport and not reset by stop or release, so listener routing
     * follows the last mode that was started.
     */
    private Mode mMode = Mode.NONE;
    private ReelView mPreviewView;
    private ItemContext mCurrentItemContext;
    private ItemContext mNextItemContext;
    private Context mContext;

    /**
     * Volatile because getState reads it without the monitor from the timer thread, the export
     * thread and the callback threads.
     */
    private volatile State mState = State.NO_DATA;

    private SoundModel mSoundModel = null;

    /**
     * Created with this Player as its interface, so the mixer gets its context from
     * getSoundMixerContext.
     */
    private final SoundMixer mSoundMixer = new SoundMixer(this);

    /**
     * The usual path is NO_DATA, then DATA_SET (setSource), PREPARING (prepare), PLAY_READY and
     * PLAYING (playReady), then PAUSED, STOPPING, FINISHING or CANCEL. It goes back to DATA_SET
     * through onReleasedTwo, and to RELEASING and RELEASED through release; ERROR comes from
     * setErrorState.
     */
    public enum State {
        NO_DATA,
        DATA_SET,
        PREPARING,
        PLAY_READY,
        PLAYING,
        PAUSED,
        ERROR,
        RELEASING,
        RELEASED,
        STOPPING,
        FINISHING,
        CANCEL
    }

    /**
     * Passed unchanged to the sound model generator; changing it discards the cached sound model.
     */
    private int mMixMode = 1;

    private int mMuteMode = MuteMode.MUTE_NOTHING;

    private enum Mode {
        PREVIEW,
        EXPORT,
        NONE
    }

    /**
     * Invoked from the timer thread, the callback helper threads and the caller's thread, often
     * while the Player monitor is held.
     */
    public interface PreviewListener {
        void onPreviewStarted(long timeMs);
        void onPreviewProgress(long timeMs);
        void onPreviewStopped();
        void onPreviewFinished();
        void onPreviewError(Error errorCode);
        // called on every player state change
        void onPlayerStateChanged(State previousState, State newState);
    }

    /**
     * Most of these fire on the export thread. onExportPaused and onExportResumed fire on
     * whichever thread calls pauseExport or resumeExport.
     */
    public interface ExportListener {
        void onExportStarted();
        void onExportProgress(int timeMs);
        void onExportFinished();
        void onExportCanceled();
        void onExportError(Error errorCode);
        void onExportPaused();
        void onExportResumed();
    }

    public static class FsUtils {
        /**
         * Multiplies the block size by the count of available blocks after widening to long, so
         * large volumes don't overflow int, then divides by 1048576 to get MiB. For example,
         * 4096-byte blocks times 262144 blocks is 1073741824 bytes, which gives 1024.
         */
        public static long getExternalStorageAvailableSpace() {
            final StatFs stat = new StatFs(
                    Environment.getExternalStorageDirectory().getPath());
            final long megAvailable = (long) stat.getBlockSize()
                    * stat.getAvailableBlocks() / 1048576;
            return megAvailable;
        }

        /**
         * Adds the audio bitrate to the video bitrate for the given height and truncates the
         * duration to whole seconds. The product is in bits, so dividing by 8*1024*1024 gives MiB;
         * for example, 8388608 bits/s over 10500 ms counts as 10 s, which gives 10.
         */
        public static long getExtimatedClipSizeInMb(int width, int height, int fps, long clipDurationMs, int audioBitrate) {
            final float bitrate = (float) Mpeg4Writer.calculateVideoBitrate(height) + (float) audioBitrate;
            return (long) bitrate * (clipDurationMs / 1000) / (8 * 1024 * 1024);
        }
    }

    /**
     * @param messageSource - the Android context
     */
    public Player(Context messageSource) {
        // Two worker threads are started here, one per ItemContext. prepare later chooses which
        // context hosts the current item, so the current and next roles are not tied to a thread.
        mContext = messageSource;
        mRenderer = new ReelRenderer();
        // ReelEffect keeps this renderer in a static field, so effects created afterwards draw
        // through this Player's renderer.
        ReelEffect.setRenderer(mRenderer);
        final WorkerThread wtCurrent = new WorkerThread("current");
        mCurrentItemContext = new ItemContext(wtCurrent);
        mCurrentItemContext.setAppContext(messageSource);

        final WorkerThread wtNext = new WorkerThread("next");
        mNextItemContext = new ItemContext(wtNext);
        mNextItemContext.setAppContext(messageSource);
        wtCurrent.start();
        wtNext.start();
        // Registering this Player lets the item contexts call requestRender, which does nothing
        // when no preview view is set.
        mCurrentItemContext.setRenderNotifier(this);
        mNextItemContext.setRenderNotifier(this);
    }

    /**
     * Builds the sound model lazily, at most once until setSource, setMixMode or setMuteMode clear
     * it. It needs mModel to be set, and a new mode takes effect only at the next preview prepare
     * or export.
     */
    private void initSoundModel() {
        if (mSoundModel == null) {
            mSoundModel = mModel.getSoundModelGenerator().getSoundModel(mSoundMixer, mMixMode, mMuteMode);
        }
    }

    /**
     * @param mode sets background sound mode
     */
    public synchronized void setMixMode(int mode) {
        mMixMode = mode;
        mSoundModel = null;
    }

    public synchronized int getMixMode() {
        return mMixMode;
    }

    /**
     * @param mode sets mute sound mode
     */
    public synchronized void setMuteMode(int mode) {
        mMuteMode = mode;
        mSoundModel = null;
    }

    public synchronized int getMuteMode() {
        return mMuteMode;
    }

    /**
     * Instructs player to seek sources to the newPosition offset
     *
     * @param newPosition absolute offset from timeline start (in milliseconds)
     */
    public synchronized void seek(long newPosition) {
        // Seeking is accepted only in DATA_SET; in other states it is logged and ignored. The
        // position takes effect at the next prepare.
        if (getState() != State.DATA_SET) {
            Log.w(TAG, "Expect seek() to be called in DATA_SET state, now state =  " + getState());
            return;
        }
        // The range is half-open: for a 5000 ms timeline, 4999 is accepted and 5000 throws.
        if (0 > newPosition || newPosition >= mModel.getTimelineDuration()) {
            throw new IllegalArgumentException(
                    "Expect 0 <= newPosition < " + mModel.getTimelineDuration() + ", got " + newPosition);
        }
        mPosition = newPosition;
    }

    /**
     * In preview mode the view's width is used, which can be 0 before layout; a non-positive
     * result falls back to the model's output width.
     */
    public int getOutputFrameWidth() {
        int result;

        if (Mode.PREVIEW == mMode && mPreviewView != null) {
            result = mPreviewView.getWidth();
        } else if (mModel != null) {
            result = mModel.getOutputFrameWidth();
        } else {
            result = 0;
        }

        if (result <= 0) {
            result = mModel.getOutputFrameWidth();
        }

        return result;
    }

    public void setPreviewListener(PreviewListener listener) {
        mPreviewListener = listener;
    }

    public void setExportListener(ExportListener listener) {
        mExportListener = listener;
    }

    public long getTimelineDuration() {
        return mModel != null ? mModel.getTimelineDuration() : 0;
    }

    /**
     * 32 - helper store for encoder, 128 - audio bitrate
     *
     * @param height video height
     * @return estimated maximum clip size in megabytes
     */
    public int getEstimatedMaxSizeMB(int height) {
        // Adds 131072 bits/s of audio to the video bitrate. Duration in ms times bits/s, divided
        // by 8 and by 1000, gives bytes, and the shift by 20 gives MiB, to which 32 is added. For
        // example, 60000 ms at 8519680 bits/s gives 63897600 bytes, which is 60 MiB plus 32, so
        // 92.
        final int mbStore = 32; // helper store for encoder
        if(mModel == null){
            return mbStore;
        }
        final long clipDuration = mModel.getTimelineDuration();
        final long bitrate = Mpeg4Writer.calculateVideoBitrate(height) + 131072;
        return (int) ((clipDuration * bitrate / 8 / 1000) >> 20) + mbStore;
    }

    public int getOutputFrameHeight() {
        int result;
        if (Mode.PREVIEW == mMode && mPreviewView != null) {
            result = mPreviewView.getHeight();
        } else if (mModel != null) {
            result = mModel.getOutputFrameHeight();
        } else {
            result = 0;
        }

        if (result <= 0) {
            result = mModel.getOutputFrameHeight();
        }

        return result;
    }

    /**
     * Allowed only in NO_DATA or DATA_SET, so the source cannot change while items are prepared or
     * playing. It resets the position to 0 and pushes the flip times, post-processing effects and
     * duration to the renderer.
     */
    public synchronized void setSource(ClipModel model) {
        final State state = getState();
        if (state != State.NO_DATA && state != State.DATA_SET) {
            throw new IllegalStateException("Expect NO_DATA/DATA_SET state, got " + state);
        }
        mModel = model;
        mSoundModel = null;

        mCursor = new ClipModel.Cursor(mModel);
        setState(State.DATA_SET);
        mPosition = 0;
        mRenderer.setFlipTimes(mModel.getItemFlipTimes());
        mRenderer.setPostProcessingEffects(mModel.getPostProcessingEffects());
        mRenderer.setTimelineDuration(mModel.getTimelineDuration());
    }

    /**
     * Listener callbacks run while the Player monitor is held. Terminal events fire only on
     * entering DATA_SET, chosen by the previous state: in preview, STOPPING gives onPreviewStopped
     * and FINISHING gives onPreviewFinished; in export, FINISHING gives onExportFinished and
     * CANCEL gives onExportCanceled.
     */
    private synchronized void setState(State state) {
        mPreviousState = mState;
        mState = state;
        if (mPreviewListener != null && Mode.PREVIEW == mMode) {
            if (State.DATA_SET == state) {
                if (State.STOPPING == mPreviousState) {
                    mPreviewListener.onPreviewStopped();
                } else if (State.FINISHING == mPreviousState) {
                    mPreviewListener.onPreviewFinished();
                }
            }
        }

        if (mExportListener != null && Mode.EXPORT == mMode) {
            if (State.DATA_SET == state) {
                if (State.FINISHING == mPreviousState) {
                    mExportListener.onExportFinished();
                } else if (State.CANCEL == mPreviousState) {
                    mExportListener.onExportCanceled();
                }
            }
        }

        if (mPreviewListener != null && (Mode.PREVIEW == mMode || Mode.NONE == mMode)) {
            mPreviewListener.onPlayerStateChanged(mPreviousState, state);
        }
    }

    /**
     * The preview listener always receives Error.UNKNOWN whatever error is passed, while the
     * export listener receives the given error.
     */
    private synchronized void setErrorState(Error error) {
        setState(State.ERROR);

        if (mPreviewListener != null && (Mode.PREVIEW == mMode || Mode.NONE == mMode)) {
            mPreviewListener.onPreviewError(Error.UNKNOWN);
        }
        if (mExportListener != null && Mode.EXPORT == mMode) {
            mExportListener.onExportError(error);
        }
    }

    /**
     * Requires DATA_SET, a preview view and a correct model.
     */
    public synchronized void startPreview() {
        if (getState() != State.DATA_SET) {
            throw new IllegalStateException("Expect DATA_SET state, got " + getState());
        }

        if (mPreviewView == null) {
            throw new IllegalStateException("Expect preview view set, got null");
        }
        if (!mModel.isCorrect()) {
            throw new IllegalStateException("Clip model is incorrect");
        }
        mMode = Mode.PREVIEW;

        mPreviewView.getRendererProxy().setDelegate(mRenderer);

        final Player player = this;

        // Renderer setup is queued onto the view's rendering thread, while prepare runs at once on
        // the caller's thread, so item preparation can begin before the renderer is initialised.
        mPreviewView.queueEvent(new Runnable() {
            public void run() {
                mRenderer.init(player, mCurrentItemContext, mNextItemContext);
                mRenderer.setBackgroundBlurred(false);
            }
        });

        prepare();
    }

    /**
     * @return 0 if stopping was started, -1 otherwise
     */
    public synchronized int stopPreview() {
        // Returns -1 during an export or when nothing is running. Otherwise it moves to STOPPING
        // and returns before the items are released.
        if (Mode.EXPORT == mMode) {
            Log.w(TAG, "stopPreview(): mMode == EXPORT, exiting");
            return -1;
        }

        final State playerState = getState();
        if (State.PLAYING != playerState && State.PAUSED != playerState && State.PREPARING != playerState) {
            Log.w(TAG, "stopPreview(): can't be called in state " + playerState);
            return -1;
        }

        setState(State.STOPPING);
        final Player player = this;
        // stopOrFinishInternal blocks on waitUntilReleased, so it runs on its own thread to keep
        // the caller from blocking.
        new Thread(new Runnable() {
            public void run() {
                player.stopOrFinishInternal();
            }
        }).start();
        return 0;
    }

    /**
     * To be called on separate thread
     */
    private synchronized void stopOrFinishInternal() {
        SystemClock.elapsedRealtime();

        final State playerState = getState();
        // Runs only in STOPPING, FINISHING or CANCEL; a second call after the state has reached
        // DATA_SET logs and returns.
        if (State.STOPPING != playerState && State.FINISHING != playerState && State.CANCEL != playerState) {
            Log.w(TAG, "stopOrFinishInternal(): exiting as in state " + playerState);
            return;
        }
        if (mItemsToStop != 0) {
            throw new IllegalStateException("Expect mItemsToStop == 0, got " + mItemsToStop);
        }
        cancelDrawTimer();
        // Each item increments mItemsToStop before its forced release, and this method waits for
        // the release while holding the monitor. The onReleased helper threads block on that
        // monitor until this method returns, then count mItemsToStop back down; the last one sets
        // DATA_SET.
        if (mNextItem != null) {
            ++mItemsToStop;
            mNextItem.releaseEx(true);
            mNextItem.waitUntilReleased();
            mNextItem = null;
        }
        if (mCurrentItem != null) {
            ++mItemsToStop;
            mCurrentItem.releaseEx(true);
            mCurrentItem.waitUntilReleased();
            mCurrentItem = null;
        }

        mSoundMixer.stop();

        // Clearing both values makes the next start begin at timeline 0 unless seek is called
        // first.
        mTimelineTimeOnStart = mPosition = 0;
    }

    // METHODS FOR EXPORTER

    public synchronized void startExport() {
        if (getState() != State.DATA_SET) {
            throw new IllegalStateException("Expect DATA_SET state, got " + getState());
        }
        if (!mModel.isCorrect()) {
            throw new IllegalStateException("Clip model is incorrect");
        }

        // Detaching the renderer from the view keeps the preview thread from drawing with the
        // renderer that the export thread is about to use offscreen.
        if (mPreviewView != null) {
            // stop rendering preview video
            mPreviewView.getRendererProxy().setDelegate(null);
        }

        mMode = Mode.EXPORT;

        prepare();
    }

    /**
     * Sets the state and wakes a paused export. drawExportFrame then stops drawing, the export loop exits after the
     * current frame, and cleanup deletes the output file.
     */
    public synchronized void cancelExport() {
        setState(State.CANCEL);
        // CANCEL also lets stopOrFinishInternal and onReleasedTwo proceed, and their move to
        // DATA_SET from CANCEL fires onExportCanceled.
        if (mExportThread != null)
            mExportThread.resumeExport();
        // the export thread notices the state and cleans up
    }

    /**
     * Requires that no earlier preparation is still counted. Any exception moves the player to
     * ERROR, and the export thread is still started if it was created, so it can see ERROR and
     * clean up.
     */
    private synchronized void prepare() {
        if (mItemsToPrepare != 0) {
            throw new IllegalStateException("Expect mItemsToPrepare == 0, got " + mItemsToPrepare);
        }

        try {
            setState(State.PREPARING);

            // Setting this to minus one frame duration lets the first frame at time 0 pass the
            // throttle in onDrawFrame, because 0 > -33 + 5.
            mPreviousTime = -OUTPUT_FRAME_DURATION_MS;
            mCursor.setPosition(mPosition);
            mTimelineTimeOnStart = mPosition;

            // Items alternate between the two contexts at each flip time, so the item shown at
            // mPosition goes on the context that holds it at that time; the renderer receives the
            // same flip times in setSource.
            final boolean areFlipped = areItemsFlipped(mModel.getItemFlipTimes(), mPosition);

            mCurrentItem = Playable.create(this, mCursor.getCurrentVideoItem(),
                    areFlipped ? mNextItemContext : mCurrentItemContext);


            if (Mode.PREVIEW == mMode) {
                mCurrentItem.setMaxSeekMs(MAX_SEEK_MS);
            }

            mCurrentItem.seek(mPosition);

            mItemsToPrepare = 1;

            if (mCursor.getNextVideoItem() != null) {
                mNextItem = Playable.create(this, mCursor.getNextVideoItem(),
                        areFlipped ? mCurrentItemContext : mNextItemContext);

                if (Mode.PREVIEW == mMode) {
                    mNextItem.setMaxSeekMs(MAX_SEEK_MS);
                }

                mNextItem.seek(mPosition);

                mItemsToPrepare = 2;
            }
            mPrepareStatus = Status.OK;

            // The thread is created before the items are scheduled but started only after the
            // whole setup, at the end of this method.
            if (mMode == Mode.EXPORT) {
                mExportThread = new ExportThread(this);
            }

            // Preparation runs on the item contexts, and each one reports back through onPrepared.
            mCurrentItem.schedulePrepare();

            if (mNextItem != null) {
                mNextItem.schedulePrepare();
            }

            // In preview, the mixer is stopped and re-initialised with the current sound model. A
            // failure here logs, moves to ERROR and reports to the preview listener twice: UNKNOWN
            // through setErrorState, then AUDIO_NOT_AVAILABLE.
            try {
                if (mMode == Mode.PREVIEW) {
                    mSoundMixer.stop();
                    initSoundModel();
                    if (mSoundModel != null) {
                        if (!mSoundMixer.initPlayer(mSoundModel)) {
                            Log.w(getClass().getCanonicalName(), "Cannot init preview. SoundMixer is used");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mSoundMixer.stop();
                setErrorState(Error.UNKNOWN);
                if (e.getMessage() != null) {
                    Log.e(TAG, e.getMessage());
                }
                if (mPreviewListener != null) {
                    mPreviewListener.onPreviewError(Error.AUDIO_NOT_AVAILABLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            setErrorState(Error.UNKNOWN);
        }

        // Checking for Thread.State.NEW keeps start from being called on a thread that was already
        // started.
        if (Mode.EXPORT == mMode && mExportThread != null && mExportThread.getState() == Thread.State.NEW) {
            mExportThread.start();
        }
    }

    @Override
    public void onPrepared(final Playable item, final Status status) {
        // The callback is moved to a new thread so that the caller does not block on the Player
        // monitor held by the draw and stop paths.
        new Thread(new Runnable() {
            public void run() {
                onPreparedTwo(item, status);
            }}).start();
    }

    /**
     * Called with the monitor held, from onPreparedTwo or resume. Listeners see PLAY_READY and
     * then PLAYING. In preview, sound restarts at mTimelineTimeOnStart and the draw timer restarts
     * its clock from now; in export, the export thread polls for PLAYING.
     */
    private void playReady(){
        if (Status.OK == mPrepareStatus) {
            setState(State.PLAY_READY);
        }

        mFramesDrawn = 0;

        setState(State.PLAYING);
        if (Mode.PREVIEW == mMode) {
            // preview mode
            // sound
            mSoundMixer.stop();
            if (mMuteMode != MuteMode.MUTE_ALL) {
                mSoundMixer.start((int) mTimelineTimeOnStart);
            }
            scheduleDrawTimer();
        } else if (Mode.EXPORT == mMode) {
            // sound is exported by the export thread
        }

    }

    /**
     * Outside PREPARING, PLAYING and PAUSED, the count is still decremented so that a stale
     * callback doesn't stay counted.
     */
    private synchronized void onPreparedTwo(Playable item, Status status) {
        final State playerState = getState();

        if (State.PLAYING != playerState && State.PREPARING != playerState && State.PAUSED != playerState) {
            // FIXME now state could be RELEASING when being released
            Log.w(TAG, "onPrepareTwo(): exiting as in state " + playerState);
            if (mItemsToPrepare > 0) {
                --mItemsToPrepare;
            }
            return;
        }
        if (mItemsToPrepare <= 0) {
            Log.e(TAG, "Expect positive mItemsToPrepare, got " + mItemsToPrepare);
            return;
        }

        // A failed prepare moves to ERROR without decrementing the count; a later prepare must
        // first see it return to zero.
        if (Status.OK != status) {
            Log.e(TAG, "onPreparedTwo(): status = " + status);
            mPrepareStatus = Status.ERROR;
            setErrorState(Error.UNKNOWN);
        } else {
            // In PAUSED or PLAYING the count only drops, and playback starts only from PREPARING.
            // After a pause during preparation, resume calls playReady once the count is zero.
            item.scheduleDecode();
            setLayerEffects(item);
            --mItemsToPrepare;
            if(mItemsToPrepare == 0 && State.PREPARING == getState()){
                playReady();
            }
        }
    }

    /**
     * The effect slot is named after the context's identity, not the item's role, so after swaps
     * the current item can be drawn with the "next" slot.
     */
    private void setLayerEffects(Playable item) {

        if (item != null && item.getItemContext() != null) {
            String contextName = (item.getItemContext().equals(mCurrentItemContext)) ? "current" : "next";

            mRenderer.setEffects(contextName, GlModeller.generateEffects(item.getClipItem()));
        }
    }

    /**
     * Tries updateTexture up to four times with 40 ms sleeps in between, about 120 ms at most,
     * then gives up and draws whatever texture is there. Callers hold the monitor during this
     * wait.
     */
    private void updateExportedItem(Playable item, long pts) {

        try {
            int iterations = 0;
            while (true) {
                if (item.updateTexture(pts))
                    break;
                if (++iterations > 3) {
                    Log.w(TAG, "updateExportedItem(): giving up waiting for better frame");
                    break;
                }
                Thread.sleep(40);
            }
        } catch (InterruptedException e) {
            Log.w(TAG, e.toString());
        }
    }

    /**
     * Runs on the export thread. Each synchronized block checks again for PLAYING, because cancel,
     * error or release can change the state between blocks; a pts at or beyond the duration
     * throws.
     */
    private void drawExportFrame(long pts) {
        // called on exporter thread
        SystemClock.elapsedRealtime();

        boolean waitUntilReady = false;
        boolean switchToNextItem = false;

        if (mModel == null) {
            Log.e(TAG, "Model is not yet initialized ");
            return;
        }

        synchronized(this){
            if (State.PLAYING != getState()) {
                Log.w(TAG, "drawExportFrame(): expect PLAYING state, got " + getState());
                return;
            }

            if (pts >= mModel.getTimelineDuration()) {
                throw new IllegalStateException("Expect pts < " + mModel.getTimelineDuration() + ", pts = " + pts);
            }
        }

        synchronized (this) {
            if (State.PLAYING != getState()) {
                Log.w(TAG, "drawExportFrame():2: return as state is " + getState());
                return;
            }

            if (mCurrentItem.isShownAt(pts)) {
                updateExportedItem(mCurrentItem, pts);
            } else if (mCurrentItem.isShownBefore(pts)) {
                // current item is over, the next one becomes current
                switchToNextItem = true;
            } else {
                Log.e(TAG, "Expect mCurrentItem to be shown at " + pts);
            }
        }

        if (switchToNextItem) {
            synchronized (this) {
                if (State.PLAYING != getState()) {
                    Log.w(TAG, "drawExportFrame():3: return as state is " + getState());
                    return;
                }

                // The cursor is moved to pts, and the old next item must match the cursor's new
                // current item.
                try {
                    mCursor.setPosition(pts);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "setPosition() failed");
                    return;
                }

                if (mNextItem != null
                        && !mNextItem.getClipItem().equals(mCursor.getCurrentVideoItem())) {
                    throw new IllegalStateException("Expect next item to become current");
                }

                // The context freed by the old current item is reused for the new next item, so
                // the two contexts keep alternating.
                final ItemContext tmpContext = mCurrentItem.getItemContext();

                mCurrentItem.releaseEx(false);

                mCurrentItem.waitUntilReleased();

                swapCurrentAndNext();
                updateExportedItem(mCurrentItem, pts);

                if (mCursor.getNextVideoItem() != null) {
                    mNextItem = Playable.create(this, mCursor.getNextVideoItem(), tmpContext);
                    // Export waits for each new next item, so a transition never starts with an
                    // item that is still preparing.
                    waitUntilReady = true;
                    ++mItemsToPrepare;
                    mNextItem.schedulePrepare();
                } else {
                    mNextItem = null;
                }
            }
        }

        /* Wait until next item is ready, so we are ready for fast forwarding right _now_ */
        if (waitUntilReady) {
           // Done outside the monitor so that onPreparedTwo, which synchronizes on this Player,
           // can run meanwhile and decrement the count.
           mNextItem.waitUntilReady();
        }

        synchronized (this) {
            if (State.PLAYING != getState()) {
                Log.w(TAG, "drawExportFrame():4: return as state is " + getState());
                return;
            }

            // During a transition both items are shown, so the next item is also updated at this
            // pts.
            if (mNextItem != null && mNextItem.isShownAt(pts)) {
                updateExportedItem(mNextItem, pts);
            }

            if (mExportListener != null) {
                if (mFramesDrawn == 0) {
                    mExportListener.onExportStarted();
                }
                mExportListener.onExportProgress((int) pts);
            }

            ++mFramesDrawn;
        }

        mRenderer.setPts(pts);
        mRenderer.drawFrame();
    }

    @Override
    public void onReleased(final Playable item, final Status status) {
        // Moved to a new thread so that onReleasedTwo can wait for the monitor that
        // stopOrFinishInternal holds while waiting for the release.
        new Thread(new Runnable() {
            public void run() {
                onReleasedTwo(item, status);
            }}).start();
    }

    private synchronized void onReleasedTwo(Playable item, Status status) {
        final State playerState = getState();
        // Releases made while switching items happen in PLAYING, so they are ignored here and
        // never touch mItemsToStop.
        if (State.STOPPING != playerState && State.FINISHING != playerState && State.CANCEL != playerState) {
            Log.w(TAG, "onReleasedTwo() return as in state " + playerState);
            return;
        }
        if (mItemsToStop <= 0) {
            Log.e(TAG, "Expect mItemsToStop > 0, got " + mItemsToStop);
            return;
        }
        --mItemsToStop;
        // The last release resets the timing and counters and returns to DATA_SET, which fires the
        // stop, finish or cancel listener.
        if (mItemsToStop == 0) {
            mStartTime = 0;
            mFramesDrawn = 0;
            mItemsToPrepare = 0; // It worth extra brief assignment to simplify
            // debugging
            setState(State.DATA_SET);
        }
    }

    /**
     * Adds the real time since the timer started to the timeline start. For example, with
     * mStartTime 100000, now 102500 and a start of 4000, the result is 6500. A zero mStartTime
     * means the timer is not running.
     */
    private long getTimelineTime() {
        // shift current time relatively timeline 0
        long currentTime = SystemClock.elapsedRealtime();
        if (0 == mStartTime) {
            throw new IllegalStateException("Expect mStartTime != 0");
        }
        return currentTime - mStartTime + mTimelineTimeOnStart;
    }

    /**
     * The old current item ends up in mNextItem, and both callers replace it right away with a new
     * item or null.
     */
    private void swapCurrentAndNext() {
        final Playable tempPlayable = mCurrentItem;
        mCurrentItem = mNextItem;
        mNextItem = tempPlayable;
    }

    /**
     * Runs on the draw timer thread every 33 ms. Times past the duration move to FINISHING and
     * stop on a new thread; a time exactly equal to the duration is still drawn.
     */
    public void onDrawFrame() {

        long time = 0;
        boolean needToSwitchToPreparedState = false;
        boolean switchToNextItem = false;

        SystemClock.elapsedRealtime();

        synchronized (this) {
            if (State.PLAYING != getState()) {
                Log.w(TAG, "onDrawFrame(): expect PLAYING state, got " + getState());
                return;
            }

            time = getTimelineTime();

            if (time > mModel.getTimelineDuration()) {
                Log.w(TAG, "onDrawFrame(): time = " + time + " exceeds clip duration = " + mModel.getTimelineDuration());
                setState(State.FINISHING);
                final Player player = this;
                new Thread(new Runnable() {
                    public void run() {
                        player.stopOrFinishInternal();
                    }
                }).start();
                return;
            }

            // Drops ticks that come too close together. For example, after drawing 1000, time 1004
            // is skipped and 1006 is drawn.
            if (time <= mPreviousTime + MIN_ONDRAW_INTERVAL_MS) {
                Log.w(TAG, "time <= mPreviousTime + MIN_ONDRAW_INTERVAL_MS, time = " + time + ", mPreviousTime = "
                        + mPreviousTime);
                return;
            }
            mPreviousTime = time;
        }

        synchronized (this) {
            if (State.PLAYING != getState()) {
                Log.w(TAG, "onDrawFrame():2: return as state is " + getState());
                return;
            }

            // If the current item is still preparing, or it has no new frame while the next item
            // is preparing, playback pauses in PREPARING until onPreparedTwo resumes it at this
            // time.
            if (mCurrentItem.isShownAt(time)) {
                if (mCurrentItem.getState() == Playable.State.PREPARING) {
                    Log.d(TAG, "switchToPreparing #1");
                    switchToPreparing(time);
                    return;
                }

                if (!mCurrentItem.updateTexture(time) &&
                        mNextItem != null &&
                        Playable.State.PREPARING == mNextItem.getState()) {
                    needToSwitchToPreparedState = true;
                }

                if (needToSwitchToPreparedState) {
                    Log.d(TAG, "switchToPreparing #2");
                    switchToPreparing(time);
                    return;
                }
            } else if (mCurrentItem.isShownBefore(time)) {
                // current item is over, the next one becomes current
                switchToNextItem = true;
            } else {
                Log.e(TAG, "Expect mCurrentItem to be shown at " + time);
            }
        }

        if (switchToNextItem) {
            synchronized (this) {
                if (State.PLAYING != getState()) {
                    Log.w(TAG, "onDrawFrame():3: return as state is " + getState());
                    return;
                }

                try {
                    mCursor.setPosition(time);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "setPosition() failed");
                    return;
                }

                if (mNextItem != null) {
                    final ClipPlayableItem cpiNext = mNextItem.getClipItem();
                    final ClipPlayableItem cpiNewCurrent = mCursor.getCurrentVideoItem();
                    if (!cpiNext.equals(cpiNewCurrent)) {
                        throw new IllegalStateException("Expect next item to become current: next item id = " + cpiNext.getId()
                                + ", new current item id = " + cpiNewCurrent.getId());
                    }
                }

                Log.d(TAG, "onDrawFrame(): before scheduleRelease()");
                final ItemContext tmpContext = mCurrentItem.getItemContext();
                mCurrentItem.releaseEx(false);

                if (mNextItem != null) {
                    // The next item's seek is interrupted before waiting for the old item's
                    // release, so the incoming item isn't held up by its seek.
                    mNextItem.interruptSeek();
                }

                mCurrentItem.waitUntilReleased();

                swapCurrentAndNext();

                if (mCursor.getNextVideoItem() != null) {
                    mNextItem = Playable.create(this, mCursor.getNextVideoItem(), tmpContext);
                    mNextItem.setMaxSeekMs(MAX_SEEK_MS);
                    ++mItemsToPrepare;
                    mNextItem.schedulePrepare();
                } else {
                    mNextItem = null;
                }
            }
        }

        synchronized (this) {
            if (State.PLAYING != getState()) {
                Log.w(TAG, "onDrawFrame():4: return as state is " + getState());
                return;
            }

            // A next item shown at this time that is still preparing also pauses the clock, so the
            // transition does not play half-ready.
            if (mNextItem != null && mNextItem.isShownAt(time)) {
                if (mNextItem.getState() == Playable.State.PREPARING) {
                    Log.d(TAG, "switchToPreparing #3");
                    switchToPreparing(time);
                    return;
                }
                mNextItem.updateTexture(time);
            }

            if (mPreviewListener != null) {
                if (mFramesDrawn == 0) {
                    mPreviewListener.onPreviewStarted(mTimelineTimeOnStart);
                }
                mPreviewListener.onPreviewProgress(time);
            }

            ++mFramesDrawn;
        }

        // Sets the time before asking the view to redraw, so the render thread draws this frame's
        // timeline position.
        mRenderer.setPts(time);
        requestRender();
    }

    /**
     * pause freezes the clock and stops the timer and sound, and the timeline is then pinned to
     * the given time. mPreviousTime is set 6 ms earlier so that this same time passes the throttle
     * when drawing resumes. Playback restarts only when a pending onPrepared brings the count to
     * zero, so a count of zero here is logged.
     */
    private void switchToPreparing(long time) {
        pause();
        mTimelineTimeOnStart = time;
        mPreviousTime = mTimelineTimeOnStart - MIN_ONDRAW_INTERVAL_MS - 1;
        setState(State.PREPARING);
        if (mItemsToPrepare <= 0) {
            Log.e(TAG, "switchToPreparing(): mItemsToPrepare = " + mItemsToPrepare);
        }
    }

    public synchronized void setPreviewView(ReelView view) {
        if (view == null) {
            throw new IllegalArgumentException("Expect view != null");
        }

        mPreviewView = view;
    }

    /**
     * doExport passes this path to initVideo, and cleanup deletes the file when the export does
     * not complete, so it is set before startExport.
     */
    public synchronized void postInitExport(String outputFile) {
        mOutputFile = outputFile;
    }

    /**
     * Acts only in PLAYING or PREPARING. The timeline time is frozen only while the timer is
     * running, because cancelDrawTimer sets mStartTime to 0.
     */
    public synchronized void pause() {
        if (State.PLAYING == getState() || State.PREPARING == getState()) {
            mSoundMixer.stop();
            if (0 != mStartTime) {
                mTimelineTimeOnStart = getTimelineTime();
            }
            cancelDrawTimer();
            setState(State.PAUSED);
        }
    }

    public synchronized void resume() {
        if (State.PAUSED != getState()) {
            Log.w(TAG, "resume() is ignored in state " + getState());
            return;
        }
        // mPreviousState holds the state that was active before PAUSED, which is PLAYING or
        // PREPARING. Restoring PREPARING with nothing left to prepare starts play at once.
        setState(mPreviousState);
        if (getState() == State.PREPARING && mItemsToPrepare == 0) {
            playReady();
        } else if (getState() == State.PLAYING) {
            // sound
            mSoundMixer.stop();
            if (mMuteMode != MuteMode.MUTE_ALL) {
                mSoundMixer.start((int) mTimelineTimeOnStart);
            }
            scheduleDrawTimer();
        }
        // The preview listener receives onPreviewStarted on every accepted resume, even when
        // playback is still waiting in PREPARING.
        if (mPreviewListener != null) {
            mPreviewListener.onPreviewStarted(mTimelineTimeOnStart);
        }
    }

    /**
     * Not synchronized. The export loop checks the pause flag only after encoding a frame, so the
     * current frame finishes first; the listener is notified even when no export thread exists.
     */
    public void pauseExport() {
        if (mExportListener != null) {
            mExportListener.onExportPaused();
        }
        if (mExportThread != null)
            mExportThread.pauseExport();
    }

    public void resumeExport() {
        if (mExportListener != null) {
            mExportListener.onExportResumed();
        }
        if (mExportThread != null)
            mExportThread.resumeExport();
    }

    public synchronized void release() {

        // Allowed only in ERROR, DATA_SET, PLAY_READY, PAUSED, NO_DATA or CANCEL; while playing or
        // stopping, it throws.
        if (getState() != State.ERROR && getState() != State.DATA_SET && getState() != State.PLAY_READY
                && getState() != State.PAUSED && getState() != State.NO_DATA && getState() != State.CANCEL) {
            throw new IllegalStateException("release() can't be called in state " + getState());
        }

        SystemClock.elapsedRealtime();

        setState(State.RELEASING);

        cancelDrawTimer();

        // The renderer's GL resources are released on the view's rendering thread, where preview
        // set them up.
        if (mPreviewView != null && Mode.PREVIEW == mMode) {
            mPreviewView.queueEvent(new Runnable() {
                public void run() {
                    mRenderer.release();
                }
            });
        }

        mModel = null;
        mCursor = null;

        mPosition = 0;
        mPreviousTime = -OUTPUT_FRAME_DURATION_MS;

        // Items are released without waiting for the release to finish, and the worker contexts
        // are released and set to null; nothing in this class creates them again.
        if (mNextItem != null) {
            mNextItem.releaseEx(true);
            mNextItem = null;
        }
        if (mCurrentItem != null) {
            mCurrentItem.releaseEx(true);
            mCurrentItem = null;
        }
        if (mNextItemContext != null) {
            mNextItemContext.release();
            mNextItemContext = null;
        }
        if (mCurrentItemContext != null) {
            mCurrentItemContext.release();
            mCurrentItemContext = null;
        }
        mItemsToPrepare = 0;
        mPrepareStatus = Status.OK;

        mTimelineTimeOnStart = 0;

        if (null != mPreviewView) {
            // The delegate is cleared only if it is still this renderer, so a delegate installed
            // elsewhere on the shared view is left alone.
            if (mRenderer == mPreviewView.getRendererProxy().getDelegate()) {
                mPreviewView.getRendererProxy().setDelegate(null);
            }
            mPreviewView = null;
        }
        mSoundMixer.stop();

        setState(State.RELEASED);

        mPreviewListener = null;
        mExportThread = null;
    }

    /**
     * Setting mStartTime to 0 marks the clock as stopped: getTimelineTime then throws, and pause
     * skips freezing the time.
     */
    private synchronized void cancelDrawTimer() {
        if (mDrawTimer != null) {
            mDrawTimer.cancel();
            mDrawTimer = null;
        }
        mStartTime = 0;
    }

    /**
     * The timer's first run happens immediately, with mStartTime set just before it, so the first
     * frame lands at about mTimelineTimeOnStart. Catching Throwable keeps a failing frame from
     * ending the java.util.Timer thread and reports it as a preview error.
     */
    private synchronized void scheduleDrawTimer() {
        cancelDrawTimer();
        mDrawTimer = new Timer();
        mStartTime = SystemClock.elapsedRealtime();

        final Player player = this;
        mDrawTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                try {
                    player.onDrawFrame();
                } catch (Throwable t) {
                    t.printStackTrace();
                    if (mPreviewListener != null) {
                        mPreviewListener.onPreviewError(Error.UNKNOWN);
                    }
                }
            }
        }, 0, OUTPUT_FRAME_DURATION_MS);
    }

    public State getState() {
        return mState;
    }

    @Override
    public void requestRender() {
        if (mPreviewView != null) {
            mPreviewView.requestRender();
        }
    }

    @Override
    public Context getSoundMixerContext() {
        return mContext;
    }

    @Override
    public void onSoundMixerFinish() {
    }

    @Override
    public void onSoundMixerError(int errCode, String errMsg) {
    }

    @Override
    public void onAudioDecoderWaiting(int msec) {

    }

    /**
     * Runs the whole export on one thread, so the offscreen renderer and encoder are used only
     * from it. A crash moves the player to ERROR and cleans up, deleting the output file.
     */
    private class ExportThread extends Thread {

        public ExportThread(Player player) {
            mPlayer = player;
            setName("Export Thread");
        }

        @Override
        public void run() {
            try {
                doExport();
            } catch (final Throwable t) {
                Log.e(TAG, "Export thread crashed\n");
                t.printStackTrace();
                mPlayer.setErrorState(Error.UNKNOWN);
                try {
                    cleanup(false);
                } catch (final Throwable t2) {
                    t2.printStackTrace();
                }
            }
        }

        public void doExport() {

            // The texture pool is reset before and after each export, so export textures start
            // fresh.
            TexturePool.INSTANCE.deinit();

            final int width = mPlayer.getOutputFrameWidth();
            final int height = mPlayer.getOutputFrameHeight();

            mMpeg4Writer = new Mpeg4Writer();
            mMpeg4Writer.initVideo(
                mOutputFile,
                width,
                height,
                30
            );
            // The audio track uses the mixer's output sample rate and channel count, with 131072
            // as its average bitrate.
            mMpeg4Writer.initAudio(
                SoundMixer.OUT_SAMPLE_RATE,  // sampleRate
                SoundMixer.OUT_CHANNEL_COUNT, // nb channels
                131072, // avg bit rate
                16384
            );
            mMpeg4Writer.startEncoder();

            mSoundMixer.stop();
            initSoundModel();

            // The mixer is set up to write the audio into the same writer and starts at timeline
            // 0. If it cannot be set up or started, this is logged and the video is still
            // exported.
            if (mSoundModel != null) {
                if (!mSoundMixer.initExporter(mSoundModel, mMpeg4Writer)) {
                    Log.w(getClass().getCanonicalName(), "Cannot init export. SoundMixer is used");
                } else {
                    if (!mSoundMixer.start(0)) {
                        Log.w(getClass().getCanonicalName(), "Cannot start SoundMixer. SoundMixer is used");
                    }
                }
            }

            mExportedFramesCounter = 0;

            boolean exporting = true;
            mOffscreenRenderBuffer = new OffscreenRenderBuffer(width, height, mModel.getMsaaSamples());

            // The renderer is initialised on this thread and aimed at the offscreen buffer, so
            // frames are read back from it rather than shown.
            mRenderer.init(mPlayer, mCurrentItemContext, mNextItemContext);
            mRenderer.setRenderBuffer(mOffscreenRenderBuffer);
            mRenderer.initLayers();
            mRenderer.setBackgroundBlurred(true);

            // wait until the items are prepared and the player starts playing
            while (mPlayer.getState() != Player.State.PLAYING) {
                if (Player.State.CANCEL == mPlayer.getState() || Player.State.ERROR == mPlayer.getState()) {
                    exporting = false;
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    exporting = false;
                    Log.e(TAG, "interrupted while waiting for player start playing");
                    break;
                }
            }
            if (!exporting) {
                cleanup(false);
                return;
            }

            final long clipDuration = mModel.getTimelineDuration();

            for (long pts = 0; pts < clipDuration && exporting; pts += OUTPUT_FRAME_DURATION_MS) {
                mPlayer.drawExportFrame(pts);

                final ByteBuffer glBuffer = mOffscreenRenderBuffer.getBuffer();

                // Presentation times come from the frame counter in microseconds. For example,
                // frame 3 is stamped 3 * 33 * 1000 = 99000.
                final boolean encodeFrameResult = mMpeg4Writer.encodeFrame(glBuffer, mExportedFramesCounter * OUTPUT_FRAME_DURATION_MS * 1000);
                if (!encodeFrameResult) {
                    Log.e(TAG, "mpeg4Writer.encodeFrame() failed");
                    // An encoder failure moves to ERROR, which the state check below turns into an
                    // abandoned export.
                    mPlayer.setErrorState(Error.UNKNOWN);
                }

                ++mExportedFramesCounter;

                synchronized (this) {
                    // Blocks here while paused, after the frame has been encoded; cancelExport and
                    // resumeExport both notify to end the wait.
                    while (mPaused) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Log.e(TAG, "interrupted while waiting for resume");
                            exporting = false;
                        }
                    }
                }

                if (!exporting)
                    break;

                // Only ERROR, CANCEL and RELEASED end the export early; every other state
                // continues.
                switch(mPlayer.getState()){
                case ERROR:
                case CANCEL:
                case RELEASED:
                    Log.w(TAG, "Exiting export thread as player state is " + mPlayer.getState());
                    exporting = false;
                    break;
                case DATA_SET:
                    break;
                case FINISHING:
                    break;
                case NO_DATA:
                    break;
                case PAUSED:
                    break;
                case PLAYING:
                    break;
                case PLAY_READY:
                    break;
                case PREPARING:
                    break;
                case RELEASING:
                    break;
                case STOPPING:
                    break;
                default:
                    break;

                }
            }

            // Exporting is still true only when the loop reached the end of the clip without
            // cancel, error or interrupt.
            cleanup(exporting);
        }

        /**
         * A failed or cancelled export deletes the output file. A successful one moves to
         * FINISHING so that stopOrFinishInternal runs and the later move to DATA_SET fires
         * onExportFinished; in ERROR, stopOrFinishInternal returns at once.
         */
        private void cleanup(boolean completedSucessfully){
            mSoundMixer.stop();

            if (mMpeg4Writer != null) {
                mMpeg4Writer.stopEncoder();
                mMpeg4Writer = null;
            }

            if (!completedSucessfully) {
                new File(mOutputFile).delete();
            }

            TexturePool.INSTANCE.deinit();

            if(completedSucessfully) setState(Player.State.FINISHING);

            mPlayer.stopOrFinishInternal();
            mRenderer.release();

            if (mOffscreenRenderBuffer != null)
                mOffscreenRenderBuffer.close();

        }

        /**
         * The flag is guarded by this thread's monitor, the same one the export loop waits on.
         */
        public void pauseExport() {
            synchronized (this) {
                mPaused = true;
            }
        }

        public void resumeExport() {
            synchronized (this) {
                mPaused = false;
                // A single notify is enough because only the export loop waits on this monitor.
                notify();
            }
        }

        private final Player mPlayer;
        private boolean mPaused;

        private OffscreenRenderBuffer mOffscreenRenderBuffer;
    }

    /**
     * The binary search needs flipTimes sorted ascending. The position is the count of flip times
     * strictly less than ptsMs, or the index of an exact match, and an odd count means the
     * contexts are flipped. For example, with flips at 2000 and 5000, pts 1000 gives 0 (not
     * flipped), 3000 gives 1 (flipped), 5000 gives 1 and 6000 gives 2.
     */
    private static boolean areItemsFlipped(List<Long> flipTimes, long ptsMs) {
        int pos = Collections.binarySearch(flipTimes, ptsMs);
        if (pos < 0) {
            pos = -pos - 1;
        }

        return (pos & 1) == 1;
    }
}
