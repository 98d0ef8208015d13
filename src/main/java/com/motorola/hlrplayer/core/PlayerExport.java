/*
 * Exports a clip model to an MPEG-4 file, running as fast as frames can be drawn and encoded
 * rather than in real time. On the export looper thread it opens an Mpeg4Writer, builds two reel
 * layers that share the calling thread's EGL context, and sets up the renderer. Each MSG_DO_STEP
 * then draws one frame at the clock's time, encodes it with a nanosecond timestamp, advances the
 * clock and waits until the sound mixer has passed that time. Items reporting ready move the state
 * from PREPARING to PLAYING, and steps repost themselves while it stays PLAYING. Reaching the
 * timeline duration, a cancel, or an error seen at setup or in a step goes to
 * handleFinishErrorCancel, which stops everything and deletes the output unless the export ended
 * normally.
 */
package com.motorola.hlrplayer.core;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.hlrplayer.media.Status;
import com.motorola.hlrplayer.model.ClipModel;
import com.motorola.hlrplayer.renderer.ReelLayer;
import com.motorola.hlrplayer.renderer.ReelRenderer;
import com.motorola.hlrplayer.renderer.utils.TexturePool;
import com.motorola.media.Mpeg4Writer;
import com.motorola.soundmixer.SoundMixer;

import java.io.File;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/*
 * Implementation of PlayerBase for exporting a clip to a file
 */
public class PlayerExport extends PlayerBase {
    private final static boolean VERBOSE = false;
    private final static String TAG = PlayerExport.class.getSimpleName();

    private final static boolean DEBUG_EXPORT = false;
    private final static boolean PERFORMANCE_EXPORT = false;

    private final long MILLISEC_TO_MICROSEC = 1000l;
    private final long MILLISEC_TO_NANOSEC = 1000000l;

    private Mpeg4Writer mMpeg4Writer;
    private String mOutputFile;


    public PlayerExport(Context context, boolean isPlayerSingleDecoder) {
        // doStep reads this clock's time in milliseconds and advances it only through makeStep, so
        // export speed is not tied to wall time.
        super(context, isPlayerSingleDecoder, new PtsClock(33));
        currentContext().thread = new WorkerThread("current");
        nextContext().thread = new WorkerThread("next");
        // Both worker threads are started synchronously here, but their EGL setup waits until
        // beforeLooperCreated has a shared context.
        currentThread().startSync();
        nextThread().startSync();
    }

    @Override
    public void setSource(ClipModel clipModel) {
        super.setSourceTwo(clipModel);
    }

    @Override
    public void start() {
        // A new player thread is made on every start and started synchronously before the base
        // start runs; cancel interrupts whichever thread is stored here.
        mPlayerThread = new PlayerThread();
        mPlayerThread.startSync();
        super.start();
    }


    public void cancel() {
        // CANCEL is set before MSG_CANCEL is posted, so isCancelled() already holds when the
        // handler runs and doStep stops reposting steps.
        synchronized (this) {
            setState(State.CANCEL);
            // 11: cancel export
            sendMessage(MSG_CANCEL);

            PlayerThread playerThread = mPlayerThread;
            if (playerThread != null) {
                // If the thread is blocked in doStep's wait(10), the interrupt throws
                // InterruptedException, which ends that wait early.
                playerThread.interrupt();
            }
        }
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        // Only MSG_CANCEL is consumed here; any other message returns false.
        boolean isProcessed = false;
        // 11: cancel export
        if (msg.what == MSG_CANCEL) {
            isProcessed = true;
            if (getState() != State.CANCEL) {
                Log.e(TAG, "onHandleMessage(): expect CANCEL state, got " + getState());
                setState(State.CANCEL);
            }
            handleFinishErrorCancel(false);
        }
        return isProcessed;
    }

    @Override
    protected void onReleasedTwo(Playable itemReleased, int status) {
        synchronized (this) {
            final State state = getState();
            // The count drops before the state check, so a release that arrives in another state
            // still counts but never triggers the reset below.
            mItemsToStop--;

            if (! (State.STOPPING == state || State.FINISHING == state || State.CANCEL == state)) {
                Log.w(TAG, "onReleasedTwo() return as in state " + state);
                return;
            }

            if (mItemsToStop < 0) {
                Log.e(TAG, "Expect mItemsToStop >= 0, got " + mItemsToStop);
            }

            // Once the last item is released, DATA_SET is set, which is one of the states
            // releaseTwo accepts.
            if (mItemsToStop == 0) {
                mFramesDrawn = 0;
                setState(State.DATA_SET);
            }
        }
    }

    public void postInitExport(String outputFile) {
        synchronized (this) {
            mOutputFile = outputFile;
        }
    }

    @Override
    protected void releaseTwo() {
        synchronized (this) {
            // Release is refused while preparing, playing or finishing; only these four settled
            // states are accepted.
            if (!(getState() == State.ERROR || getState() == State.DATA_SET ||
                    getState() == State.NO_DATA || getState() == State.CANCEL)) {
                throw new IllegalStateException("release() can't be called in state "
                        + getState());
            }
            long startTime = SystemClock.elapsedRealtime();
            setState(State.RELEASING);
            releaseTwoCommon();
        }
    }

    @Override
    protected void sendMessage(int message) {
        synchronized(this) {
            if (mHandler == null) {
                Log.w(TAG, "sendMessage(): mExportHandler is null, so message "
                        + message + " isn't sent");
            } else {
                // 10: do step
                if (message == MSG_DO_STEP) {
                    // Dropping any queued step first means repeated posts collapse into one, so
                    // resumeTwo and a PREPARING to PLAYING switch cannot double the step rate.
                    mHandler.removeMessages(MSG_DO_STEP);
                }
                // This check only logs; the step is still posted and doStep decides whether to
                // finish.
                if (mClock.getTime() > mModel.getTimelineDuration() && message == MSG_DO_STEP) {
                    Log.w(TAG, "Export should finish");
                }
                mHandler.sendMessage(Message.obtain(mHandler, message));
            }
        }
    }

    @Override
    protected void switchToPreparing(long ptsMillis) {
        Log.d(TAG, "switchToPreparing()");
        // While paused, the switch to PLAYING in onStartedPlayingTwo or onPreparedTwo posts no
        // step, so resumeTwo must restart the loop.
        pauseTwo();
        setState(State.PREPARING);
        if (mPreparing.isEmpty()) {
            Log.e(TAG, "switchToPreparing(): mPreparing is empty :(");
        }
    }

    @Override
    protected void pauseTwo() {
        // The guard makes repeated pauses harmless and fires onPaused only on a real change.
        if (!mIsPaused) {
            mHandler.removeMessages(MSG_DO_STEP);
            mIsPaused = true;
            if (mListener != null) {
                mListener.onPaused();
            }
        }
    }

    @Override
    protected void resumeTwo() {
        if (mIsPaused) {
            mIsPaused = false;
            sendMessage(MSG_DO_STEP);
            if (mListener != null) {
                mListener.onResumed();
            }
        }
    }

    private boolean handleFinishErrorCancel(boolean isFinishedOk) {
        // Returns true whenever cleanup ran; with isFinishedOk false and state ERROR the file is
        // deleted but the listener gets no callback.
        boolean isFinished = isFinishedOk || isCancelled() || isError();
        if (isFinished) {
            Log.i(TAG, "handleFinish...(): " +
                    "isFinishedOk = " + isFinishedOk +
                    ", isCancelled = " + isCancelled() +
                    ", isError = " + isError()
            );
            cleanup(isFinishedOk);

            if (mListener != null) {
                if (isCancelled()) {
                    mListener.onCanceled();
                } else if (isFinishedOk) {
                    mListener.onFinished();
                }
            }
        }
        return isFinished;
    }

    @Override
    protected void doStep() {
        if (mIsPaused) {
            return;
        }

        // Outside PLAYING, for example in PREPARING, the step just reposts itself to poll, and the
        // loop stops for good once CANCEL or ERROR is set.
        if (getState() != State.PLAYING) {
            if (!isCancelled() && !isError()) {
                sendMessage(MSG_DO_STEP);
            }
            return;
        }

        final long ptsMsec = mClock.getTime();
        if (ptsMsec == 0) {
            Log.d(TAG, "doStep(): clip duration, ms = " + mModel.getItemFlipTimes());
        }

        // ALGORITHM does drawOnce and encode in one step
        // A better approach would be to decode as fast as possible, and put raw frames
        // in a queue, and encode + mix + write from it slowly
        if (ptsMsec < mModel.getTimelineDuration()) {
            // If nothing was drawn, the clock is not advanced, so the next step retries the same
            // timestamp.
            if (drawFrame(ptsMsec)) {
                // The writer takes nanoseconds: a frame at 1000 ms is encoded at 1,000,000,000 ns.
                final long ptsNsec = ptsMsec * MILLISEC_TO_NANOSEC;
                boolean result = mMpeg4Writer.encodeFrame(ptsNsec);
                if (!result) {
                    Log.e(TAG, "mpeg4Writer.encodeFrame() failed");
                    // An encode failure sets ERROR but the clock still advances; the finish check
                    // below then runs cleanup without reporting success.
                    setErrorState(Error.UNKNOWN);
                }

                mClock.makeStep();

                // Wait for sound mixer update
                synchronized (this) {
                    // Holds the video back until audio catches up: for ptsMsec 1000 it waits in 10
                    // ms slices until the mixer is no longer before 1,000,000 microseconds.
                    while (mMpeg4Writer.isMuxerStarted() &&
                            mSoundMixer.isCurrentPositionBeforePts(ptsMsec * MILLISEC_TO_MICROSEC)) {
                        try {
                            this.wait(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Log.e(TAG, "interrupted while waiting for sound mixer");
                            break;
                        }
                    }
                }
            }
        }

        // This uses the time read before the step: with a duration of 1000 ms, the step that sees
        // 1000 draws nothing and ends the export.
        final boolean isFinishedOk = ptsMsec >= mModel.getTimelineDuration() &&
                !isCancelled() &&
                !isError();
        boolean isFinished = handleFinishErrorCancel(isFinishedOk);
        if (!isFinished && getState() == State.PLAYING) {
            sendMessage(MSG_DO_STEP);
        }
    }


    private void cleanup(boolean isExportingOk) {
        if (isExportingOk) {
            // FINISHING is set before stopping the items so that onReleasedTwo accepts their
            // releases and returns the player to DATA_SET.
            setState(State.FINISHING);
        }

        stopOrFinishInternal();

        if (mRenderer != null) {
            mRenderer.release();
            mRenderer = null;
        }

        // A failure while stopping the writer is swallowed so that the sound mixer and texture
        // pool are still released.
        try {
            mMpeg4Writer.stop();
        } catch (Exception e) {
            e.printStackTrace();
            // ignoring
        }

        mSoundMixer.stop();

        mMpeg4Writer = null;

        TexturePool.INSTANCE.deinit();

        // A cancelled or failed export leaves no partial file behind.
        if (!isExportingOk) {
            File file = new File(mOutputFile);
            file.delete();
        }
    }

    private boolean isError() {
        return State.ERROR == getState();
    }

    private boolean isCancelled() {
        return State.CANCEL == getState();
    }

    private void assertEnoughSpace() {
        final long clipDuration = mModel.getTimelineDuration();
        final int width = getOutputFrameWidth();
        final int height = getOutputFrameHeight();
        final int frameRate = 30;
        final int audioBitRate = 131072;
        final long availMb = FsUtils.getExternalStorageAvailableSpace();
        // Both sizes are in megabytes, and the frame and audio rates match those given to the
        // writer in beforeLooperCreated.
        final long clipSzMb = FsUtils.getExtimatedClipSizeInMb(width,
                height,
                frameRate,
                clipDuration,
                audioBitRate);

        if (clipSzMb > availMb) {
            // startTwo catches this and turns it into the ERROR state.
            throw new IllegalStateException("Not enough space on sdcard!");
        }
    }

    @Override
    protected void onStartedPlayingTwo(Playable item) {
        // A missing item is only logged; it is still removed and its layer still starts showing
        // it.
        if (!mPreparing.contains(item)) {
            Log.e(TAG, "onStartedPlayingTwo(): " + "expect " + item.getId() +
                    " to be in mPreparing");
        }
        mPreparing.remove(item);

        ReelLayer layer = getContext(item).layer;
        layer.startShowItem(item);

        // The last prepared item moves PREPARING to PLAYING and starts the step loop unless
        // paused.
        if (mPreparing.isEmpty() && getState() == State.PREPARING) {
            setState(State.PLAYING);
            if (! mIsPaused) {
                sendMessage(MSG_DO_STEP);
            }
        }
    }

    @Override
    protected void drawTwo() {
        // NOP
    }

    @Override
    protected void stopTwo() {
        // NOP
    }

    @Override
    protected void seekTwo(long positionMsec) {
        // NOP
    }

    @Override
    protected void beforeLooperCreated() {
        Thread.currentThread().setName("export");

        // Clears the texture pool before the layers and renderer allocate for this export; cleanup
        // clears it again at the end.
        TexturePool.INSTANCE.deinit();

        final int width = getOutputFrameWidth();
        final int height = getOutputFrameHeight();
        mMpeg4Writer = new Mpeg4Writer();
        // The writer must be open before afterLooperCreated, which passes it to the sound mixer.
        mMpeg4Writer.initVideo(mOutputFile,
                width, height, 30);
        mMpeg4Writer.initAudio(SoundMixer.OUT_SAMPLE_RATE,
                SoundMixer.OUT_CHANNEL_COUNT,
                131072,
                16384);
        mMpeg4Writer.start();

        EGL10 egl = (EGL10) EGLContext.getEGL();
        // The context current on this thread is shared with both worker threads; without one the
        // export goes to ERROR and is cleaned up below.
        EGLContext sharedEglContext = egl.eglGetCurrentContext();
        if (sharedEglContext == null || sharedEglContext == EGL10.EGL_NO_CONTEXT) {
            Log.e(TAG, "no shared EGL context");
            setErrorState(Error.UNKNOWN);
        } else {
            currentThread().initEgl(sharedEglContext);
            nextThread().initEgl(sharedEglContext);

            mCurrentItemIdx = 0;
            currentContext().layer = new ReelLayer("current");
            currentLayer().init(getOutputFrameWidth(), getOutputFrameHeight());

            nextContext().layer = new ReelLayer("next");
            nextLayer().init(getOutputFrameWidth(), getOutputFrameHeight());

            mRenderer.init(new ReelRenderer.Params(
                    mModel.getTimelineDuration(),
                    getOutputFrameWidth(), getOutputFrameHeight(),
                    DEBUG_EXPORT,
                    mModel.getItemFlipTimes(),
                    mModel.getPostProcessingEffects(),
                    currentLayer(),
                    nextLayer()
            ));
        }

        // Check, and notify if error
        handleFinishErrorCancel(false);
    }

    @Override
    protected void afterLooperCreated() {
        // A sound mixer that fails to set up or start is only logged, and video export continues.
        initSoundModel();
        if (mSoundModel != null) {
            if (mSoundMixer.initExporter(mSoundModel, mMpeg4Writer)) {
                if (!mSoundMixer.start(0)) {
                    Log.w(TAG, "Cannot start SoundMixer. SoundMixer is used");
                }
            } else {
                Log.w(TAG, "Cannot init export. SoundMixer is used");
            }
        }
    }

    @Override
    protected void onPreparedTwo(Playable item, int implStatus) {
        // Any status other than OK or OK_CONTINUE fails the export; plain OK leaves the item in
        // mPreparing until onStartedPlayingTwo removes it.
        if (implStatus != Status.OK && implStatus != Status.OK_CONTINUE) {
            Log.e(TAG, "onPreparedTwo(): status = " +
                    implStatus);
            setErrorState(Error.UNKNOWN);
        } else if ((State.PLAYING == getState() || State.PREPARING == getState())
                && implStatus == Status.OK_CONTINUE) {
            mPreparing.remove(item);
            if (mPreparing.isEmpty() && getState() == State.PREPARING) {
                setState(State.PLAYING);
                if (!mIsPaused) {
                    sendMessage(MSG_DO_STEP);
                }
            }
        }
    }

    @Override
    protected Playable.RenderMode getRenderMode() {
        // Frames are drawn only when doStep asks for one, never on a timer.
        return Playable.RenderMode.ON_DEMAND;
    }

    @Override
    protected void startTwo() {
        synchronized (this) {
            // A leftover prepared item means the previous export did not finish cleanly, so start
            // refuses to run.
            if (!mPreparing.isEmpty()) {
                throw new IllegalStateException("Expect empty mPreparing, got mPreparing.size() = " +
                        mPreparing.size());
            }
            try {
                assertEnoughSpace();
                prepareCommon();
            } catch (Exception e) {
                e.printStackTrace();
                setErrorState(Error.UNKNOWN);
            }
        }
        // Runs outside the lock, so a space or prepare failure is cleaned up and the output file
        // deleted right away.
        handleFinishErrorCancel(false);
    }

}
