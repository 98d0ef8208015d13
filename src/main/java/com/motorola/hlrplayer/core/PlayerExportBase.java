package com.motorola.hlrplayer.core;

import android.os.SystemClock;
import android.util.Log;

import com.motorola.hlrplayer.media.Status;
import com.motorola.hlrplayer.renderer.RenderNotifier;
import com.motorola.hlrplayer.renderer.utils.TexturePool;
import com.motorola.media.Mpeg4Writer;
import com.motorola.soundmixer.SoundMixer;

import java.io.File;

/**
 * Base class for player export.
 */
public abstract class PlayerExportBase extends PlayerBase implements RenderNotifier {
    /**
     * PlayerExportBase renders the clip model frame by frame on its own thread and encodes the
     * frames into an MPEG-4 file through Mpeg4Writer.
     */
    protected final static String TAG = "PlayerExportBase";
    protected final static boolean DEBUG_EXPORT = false;
    protected final static boolean PERFORMANCE_EXPORT = false;

    /**
     * EXPORT is set only by startExport(). setErrorState() reports to the listener only in EXPORT
     * mode, and prepare() accepts no other mode.
     */
    protected enum Mode {
        EXPORT,
        NONE
    };

    protected ExportThread mExportThread = null;

    /**
     * This is reset to 0 when the frame loop starts and counts every frame passed to the encoder,
     * including frames whose encodeFrame() failed.
     */
    protected long mExportedFramesCounter;

    protected Mpeg4Writer mMpeg4Writer;

    protected String mOutputFile;
    protected ExportListener mExportListener;

    /**
     * Converts the millisecond frame time for the two consumers. A frame at 66 ms is checked
     * against the sound mixer at 66,000 µs and handed to the encoder at 66,000,000 ns.
     */
    private final long MILLISEC_TO_MICROSEC = 1000;
    private final long MILLISEC_TO_NANOSEC = MILLISEC_TO_MICROSEC * 1000;

    protected Mode mMode = Mode.NONE;

    /*
     * (non-Javadoc)
     * @see com.motorola.hlrplayer.renderer.RenderNotifier#getOutputFrameWidth()
     */
    @Override
    public int getOutputFrameWidth() {

        int outputFrameWidth = ( mModel == null ) ?
                0 : mModel.getOutputFrameWidth();
        if (outputFrameWidth <= 0) {
            outputFrameWidth = mModel.getOutputFrameWidth();
        }
        return outputFrameWidth;
    }

    /*
     * (non-Javadoc)
     * @see com.motorola.hlrplayer.renderer.RenderNotifier#requestRender()
     */
    @Override
    public void requestRender() {
    }

    /**
     * Set export listener for export playback onPause, onResume, onProgress etc
     * callbacks
     *
     * @param listener
     */
    public void setExportListener(ExportListener listener) {
        mExportListener = listener;
    }

    /*
     * (non-Javadoc)
     * @see com.motorola.hlrplayer.renderer.RenderNotifier#getOutputFrameHeight()
     */
    @Override
    public int getOutputFrameHeight() {

        int outputFrameHeight = mModel == null ? 0 : mModel
                .getOutputFrameHeight();
        if (outputFrameHeight <= 0) {
            outputFrameHeight = mModel.getOutputFrameHeight();
        }
        return outputFrameHeight;
    }

    /**
     * @param newState
     */
    @Override
    protected void setState(State newState) {
        // State is written under the player monitor, so callers that read it inside
        // synchronized(this) see the same value as every other state check.
        synchronized (this) {
            Log.d(TAG, "setState " + mState + " -> " + newState);
            mState = newState;
        }
    }

    /**
     * Switches to the ERROR state and reports the error to the export listener.
     */
    protected void setErrorState(Error error) {

        // The listener callback runs while the player monitor is held, and it can run on the
        // export thread, a prepare callback thread or the caller's thread.
        synchronized (this) {
            setState(State.ERROR);
            if (mExportListener != null && Mode.EXPORT == mMode) {
                mExportListener.onExportError(error);
            }
        }
    }

    protected abstract void prepare();

    /**
     * This acts only in STOPPING, FINISHING or CANCEL. In any other state the items are left
     * alone. The held items are all counted in mItemsToStop before any is released, so the
     * onReleasedTwo() callbacks can count back to zero and return the player to DATA_SET.
     */
    private void stopOrFinishInternal() {
        synchronized (this) {
            Log.d(TAG, "stopOrFinishInternal()");
            long startTime = SystemClock.elapsedRealtime();
            if (State.STOPPING != getState() &&
                State.FINISHING != getState() &&
                State.CANCEL != getState()) {
                Log.w(TAG, "stopOrFinishInternal(): exiting as in state " + getState());
                return;
            }
            // An earlier stop must be fully acknowledged before a new one starts counting.
            if (mItemsToStop != 0) {
                throw new IllegalStateException("Expect mItemsToStop == 0, got " + mItemsToStop);
            }
            // Both items are counted before either is released, so the first release callback
            // cannot bring the count to zero while the other item is still held.
            mItemsToStop = (mNextItem != null ? 1 : 0) + (mCurrentItem != null ? 1 : 0);
            if (mNextItem != null) {
                // An item that has a worker thread releases asynchronously, and this blocks until
                // that release is reported. An item without a thread is released directly.
                if (mNextItem.getItemContext().getThread() != null) {
                    mNextItem.releaseEx(true);
                    mNextItem.waitUntilReleased();
                } else {
                    mNextItem.release();
                }
                mNextItem = null;
            }
            if (mCurrentItem != null) {
                if (mCurrentItem.getItemContext().getThread() != null) {
                    mCurrentItem.releaseEx(true);
                    mCurrentItem.waitUntilReleased();
                } else {
                    mCurrentItem.release();
                }
                mCurrentItem = null;
            }
            // The next export or prepare starts again at timeline position 0.
            mPosition = 0;
        }
    }

    /**
     * Requires DATA_SET and a correct model. EXPORT mode is set before the thread starts so that
     * prepare() and error reporting see it. The method returns immediately, and the work runs on
     * ExportThread.
     */
    public void startExport() {
        synchronized (this) {
            if (getState() != State.DATA_SET) {
                throw new IllegalStateException("Expect DATA_SET state, got " + getState());
            }
            if (!mModel.isCorrect()) {
                throw new IllegalStateException("Clip model is incorrect");
            }

            mMode = Mode.EXPORT;

            mExportThread = new ExportThread(this);
            mExportThread.start();
        }
    }

    /**
     * This changes the state and wakes a paused export thread. The export thread polls for CANCEL
     * between setup steps and after every frame, then stops the encoder and deletes the output file.
     */
    public void cancelExport() {
        synchronized (this) {
            setState(State.CANCEL);
        }
        ExportThread exportThread = mExportThread;
        if (exportThread != null) {
            exportThread.resumeExport();
        }
    }

    protected abstract void drawExportFrame(long pts);

    /*
     * (non-Javadoc)
     * @see com.motorola.hlrplayer.core.Playable.Callback#onReleased(com.motorola.hlrplayer.core.Playable,
     * com.motorola.hlrplayer.media.Status)
     */
    @Override
    public void onReleased(final Playable item, final Status status) {
        onReleasedTwo(item, status);
    }

    /**
     * @param item
     * @param status
     */
    protected void onReleasedTwo(Playable item, Status status) {
        synchronized (this) {
            State state = getState();
            if (State.STOPPING == state || State.FINISHING == state || State.CANCEL == state) {
                // Extra or late callbacks after the count reached zero must not move the state
                // again.
                if (mItemsToStop <= 0) {
                    Log.e(TAG, "Expect mItemsToStop > 0, got " + mItemsToStop);
                    return; // it's over, don't mess up with playback state
                }
                mItemsToStop--;
                if (mItemsToStop == 0) {
                    mFramesDrawn = 0;
                    mItemsToPrepare = 0;
                    setState(State.DATA_SET);
                }
            } else {
                Log.w(TAG, "onReleasedTwo() return as in state " + state);
            }
        }
    }

    /**
     * Swaps mCurrentItem and mNextItem variables
     */
    protected void swapCurrentAndNext() {
        // Item contexts travel with their items. After the swap, mNextItem holds the old current
        // item, and the caller must replace or clear it.
        Playable tempPlayable = mCurrentItem;
        mCurrentItem = mNextItem;
        mNextItem = tempPlayable;
    }

    /**
     * The output path must be set before startExport(). It is passed to initVideo() and deleted
     * when the export does not finish cleanly.
     */
    public void postInitExport(String outMpegFile) {

        synchronized (this) {
            mOutputFile = outMpegFile;
        }
    }

    /**
     * The listener is told first. The thread itself blocks only after it finishes the frame it is
     * working on. Before startExport() only the listener is notified.
     */
    public void pauseExport() {
        if (mExportListener != null) {
            mExportListener.onExportPaused();
        }
        if (mExportThread != null) {
            mExportThread.pauseExport();
        }
    }

    public void resumeExport() {
        if (mExportListener != null) {
            mExportListener.onExportResumed();
        }
        if (mExportThread != null) {
            mExportThread.resumeExport();
        }
    }

    protected class ExportThread extends Thread {

        private final PlayerExportBase mPlayer;
        private boolean mPaused = false;

        public ExportThread(PlayerExportBase player) {
            mPlayer = player;

            setName("Export Thread");
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Thread#run()
         */
        @Override
        public void run() {
            // Anything thrown by doExport() is logged and reported here, so it does not reach the
            // default uncaught handler, which would end the process.
            try {
                doExport();
            } catch (Throwable t) {
                Log.e(TAG, "Export thread crashed\n");
                t.printStackTrace();
                mPlayer.setErrorState(Error.UNKNOWN);
                try {
                    cleanup(false);
                } catch (Throwable t2) {
                    t2.printStackTrace();
                }
            }
        }

        /**
         * Renders and encodes the whole timeline into the output file.
         */
        public void doExport() {

            // The export starts from an empty texture pool, and the pool is emptied again in
            // cleanup().
            TexturePool.INSTANCE.deinit(); // cleanup pool of textures

            // get resolution to initialize the encoder with
            int width = mPlayer.getOutputFrameWidth();
            int height = mPlayer.getOutputFrameHeight();
            // assume exporting is ok
            boolean isExportingOk = true;

            // The mixer is stopped before it is attached to the new encoder through
            // initExporter().
            mSoundMixer.stop();
            // initialise the encoder
            mMpeg4Writer = new Mpeg4Writer();
            // The rate of 30 must agree with the 33 ms frame step below and with the fps used for
            // the space estimate in prepare().
            mMpeg4Writer.initVideo(mOutputFile, width, height, 30); // hardcoded framerate to 30
            // The audio bit rate of 128 * 1024 = 131072 matches the audioBitRate used for the
            // space estimate in prepare().
            mMpeg4Writer.initAudio(SoundMixer.OUT_SAMPLE_RATE, SoundMixer.OUT_CHANNEL_COUNT, 128 * 1024, 16 * 1024); // harcoded parameters for the
                                                                     // audio encoder

            // start encoding
            mMpeg4Writer.start();

            if (isCancelled() || isError()) {
                // just so the encoder finish properly and the file is deleted in cleanup
            }
            else {
                // initialise the audio stream
                initSoundModel();

                // Sound setup failures are only logged, and the video export goes on.
                if (mSoundModel != null) {
                    if (mSoundMixer.initExporter(mSoundModel, mMpeg4Writer)) {
                        if (!mSoundMixer.start(0)) {
                            Log.w(getClass().getCanonicalName(), "Cannot start SoundMixer." +
                                    " SoundMixer is used");
                        }
                    } else {
                        Log.w(getClass().getCanonicalName(), "Cannot init export." +
                                " SoundMixer is used");
                    }
                }

                // we check if the thread changed the state (i.e. cancel was called) before keep on
                if (isCancelled() || isError()) {
                    // do nothing here so that we exit properly stopping the encoder and deleting
                    // the corrupt file in cleanup
                }
                else {
                    // prepare the renderer
                    mRenderer.init(mPlayer, mCurrentItemContext, mNextItemContext);
                    // The renderer frame size must equal the size the encoder was initialised
                    // with.
                    mRenderer.setFrameSize(width, height);
                    mRenderer.initLayers();
                    mRenderer.setBackgroundBlurred(true); // set effect

                    // we check if the thread changed the state (i.e. cancel was called) before keep on
                    if (isCancelled() || isError()) {
                        // do nothing here so that we exit properly stopping the encoder and deleting
                        // the corrupt file in cleanup
                    }
                    else {
                        // prepare the current and next items so the decoders will run
                        mPlayer.prepare();
                        // This polls every 100 ms until playReady() sets PLAYING, which happens
                        // after all prepared items report back. A cancel, an error from prepare()
                        // or an interrupt ends the wait, and the export is cleaned up as not
                        // finished.
                        boolean isPrepared = true;
                        // we wait until the decoder is init and ready to send the first frame
                        while (mPlayer.getState() != PlayerExportBase.State.PLAYING) {
                            try {
                                if (isCancelled() || isError()) {
                                    isPrepared = false;
                                    break;
                                }
                                else {
                                    // wait till the first frame is ready
                                    Thread.sleep(100);
                                }
                            } catch (InterruptedException e) {
                                Log.e(TAG, "interrupted while waiting for player start playing");
                                isPrepared = false;
                                break;
                            }
                        }

                        if (isCancelled() || isError()) {
                            // do nothing here so that we exit properly stopping the encoder and deleting
                            // the corrupt file in cleanup
                        }
                        else {
                            if (isPrepared) {
                                // pts advances by a whole 33 ms per frame. A 1000 ms timeline
                                // therefore gives frames at 0, 33, ..., 990, which is 31 frames,
                                // and 30 frames cover 990 ms rather than 1000 ms.
                                long lastRenderedTime = 0;
                                long clipDuration = mModel.getTimelineDuration();
                                mExportedFramesCounter = 0;

                                long frameIntervalMsec;

                                // define the increment for each iteraton of the loop
                                // 1000(millisecond) / 30(frame rate) = 33
                                frameIntervalMsec = 33;

                                while (lastRenderedTime < clipDuration && isExportingOk) {

                                    // get a new frame to draw to the texture
                                    mPlayer.drawExportFrame(lastRenderedTime);

                                    // send the texture to the encoder
                                    boolean result = mMpeg4Writer
                                            .encodeFrame((lastRenderedTime * MILLISEC_TO_NANOSEC));
                                    // increase the frames counter
                                    mExportedFramesCounter++;

                                    // check result of encodeFrame function
                                    if (!result) {
                                        // The ERROR state makes the state check below end the
                                        // loop. The file is then deleted in cleanup().
                                        Log.e(TAG, "mpeg4Writer.encodeFrame() failed");
                                        mPlayer.setErrorState(Error.UNKNOWN);
                                    }

                                    // This locks the ExportThread, not the player. It is the same
                                    // monitor that pauseExport() and resumeExport() use, so
                                    // notify() there wakes wait() here.
                                    synchronized (this) {
                                        // wait for the sound mixer to catch up
                                        while (mMpeg4Writer.isMuxerStarted() &&
                                                mSoundMixer.isCurrentPositionBeforePts(
                                                 lastRenderedTime * MILLISEC_TO_MICROSEC)){
                                            // Polls every 10 ms until the mixer has reached this
                                            // frame's time in µs. An interrupt ends only this
                                            // wait, and the export continues.
                                            try {
                                                wait(10);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                                Log.e(TAG,
                                                        "interrupted while waiting for sound mixer");
                                                break;
                                            }
                                        }

                                        // A pause blocks here between frames. An interrupt while
                                        // paused ends the export without a finished or canceled
                                        // callback.
                                        while (mPaused) {
                                            try {
                                                wait();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                                Log.e(TAG, "interrupted while waiting for resume");
                                                isExportingOk = false;
                                                break;
                                            }
                                        }
                                    }

                                    if (!isExportingOk) {
                                        // something wrong happened
                                        break;
                                    }

                                    // increase the iteration
                                    lastRenderedTime += frameIntervalMsec;

                                    // The break inside the switch leaves only the switch. Clearing
                                    // isExportingOk is what ends the while loop.
                                    switch (mPlayer.getState()) {
                                    case ERROR:
                                    case CANCEL:
                                    case RELEASED:
                                        Log.w(TAG, "Exiting export thread as player state is "
                                                + mPlayer.getState());
                                        isExportingOk = false;
                                        break;
                                    default:
                                        break;
                                    }
                                } // end while(lastRenderedTime < clipDuration)
                            } // end if(prepared)
                        } // end else isCancelled || isError
                    } // end else isCancelled || isError
                } // end else isCancelled || isError
            }

            // check if exporting has been cancelled
            final boolean isExportCancelled = isCancelled();

            // exporting goes fine here
            final boolean requestCleanFinish = (isExportingOk && !isCancelled() && !isError());

            // A clean run sets FINISHING in cleanup() so that stopOrFinishInternal() proceeds.
            // Errors have already been reported through setErrorState().
            cleanup(requestCleanFinish);
            if (mExportListener != null) {
                if (requestCleanFinish && !isError()) {
                    mExportListener.onExportFinished();
                } else {
                    if (isExportCancelled) {
                        mExportListener.onExportCanceled();
                    }
                }
            }
        }

        /**
         * Order matters here. Items are stopped first, then the renderer is released, the encoder
         * and mixer are stopped, and the pool is cleared. The file is deleted last, after the
         * writer has closed it.
         */
        private void cleanup(boolean requestCleanFinish) {
            // we come here in error case too, like onPrepare error on renderer stage
            if (requestCleanFinish) {
                setState(PlayerExportBase.State.FINISHING);
            }
            // If other than STOPPING state set, it doesn't matter as we are going to release the
            // player
            stopOrFinishInternal();

            if (mRenderer != null) {
                mRenderer.release();
                mRenderer = null;
            }

            stopExport();

            TexturePool.INSTANCE.deinit(); // cleanup pool of textures

            if (!requestCleanFinish)
            {
                new File(mOutputFile).delete();
            }
        }

        private void stopExport() {

            // An exception from stop() is reported as an error, and the mixer is still stopped and
            // the writer reference is still cleared.
            try {
                mMpeg4Writer.stop();

            } catch (Exception e) {
                e.printStackTrace();
                mPlayer.setErrorState(Error.UNKNOWN);
            }

            mSoundMixer.stop();

            mMpeg4Writer = null;
        }

        /**
         * Only a flag is set here. The frame loop checks it after each frame.
         */
        public void pauseExport() {
            synchronized (this) {
                mPaused = true;
            }
        }

        public void resumeExport() {
            synchronized (this) {
                mPaused = false;
                notify();
            }
        }

        private boolean isError() {
            return PlayerExportBase.State.ERROR == mPlayer.getState();
        }

        private boolean isCancelled() {
            return PlayerExportBase.State.CANCEL == mPlayer.getState();
        }
    }

    /**
     * Callbacks can arrive on the export thread or on the thread that calls pause, resume or
     * cancel paths. onExportStarted() fires on the first drawn frame, and onExportProgress()
     * receives the frame pts in ms.
     */
    public interface ExportListener {

        public void onExportStarted();

        public void onExportFinished();

        public void onExportCanceled();

        public void onExportProgress(int msec);

        public void onExportError(Error error);

        public void onExportPaused();

        public void onExportResumed();

    }

    /**
     * Releases the player and its resources.
     */
    public void release() {
        // A canceled export finishes its own cleanup before the player is taken apart.
        ExportThread exportThread = mExportThread;
        if (exportThread != null && exportThread != Thread.currentThread()
                && getState() == State.CANCEL) {
            try {
                exportThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // release() is not allowed while preparing, playing, stopping or finishing. Every active
        // state has to pass through CANCEL, ERROR or DATA_SET first.
        synchronized (this) {
            if (getState() != State.ERROR && getState() != State.DATA_SET &&
                    getState() != State.PLAY_READY && getState() != State.NO_DATA &&
                    getState() != State.CANCEL) {
                throw new IllegalStateException("release() can't be called in state " + getState());
            }
            long startTime = SystemClock.elapsedRealtime();
            // RELEASING is set first, so late item callbacks find a non-active state and are
            // ignored.
            setState(State.RELEASING);
            mModel = null;
            mCursor = null;
            mPosition = 0;

            // Items are released before the contexts they run in.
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
            if (mRenderer != null) {
                mRenderer.release();
                mRenderer = null;
            }

            mItemsToPrepare = 0;
            mPrepareStatus = Status.OK;

            mSoundMixer.stop();

            setState(State.RELEASED);

            // Once RELEASED, the player cannot be exported again because the model and renderer
            // are gone.
            mExportThread = null;
        }
    }
}
