/*
 * Mixes decoded sound tracks into one 44.1 kHz stereo stream and sends it either to an AudioTrack
 * player or to an Mpeg4Writer exporter. The caller first runs initPlayer or initExporter on a
 * thread with a Looper; that binds the event handler and installs a single processor. start then
 * spawns an initializing thread, starts the processors, positions the model at the start time and
 * spawns a processing thread. MSG_FINISH and MSG_ERROR messages on that Looper, and errors raised
 * inside start, end in stop followed by a SoundMixerInterface callback. The instance monitor
 * guards the active flag, the thread references and the processor list.
 */
package com.motorola.soundmixer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.motorola.media.Mpeg4Writer;

import java.util.ArrayList;
import java.util.List;

public class SoundMixer {
    /**
     * Output format shared by the processors and SoundModel; sample counts elsewhere are
     * interleaved shorts, so one second is 44100 * 2 = 88200 samples.
     */
    public static final int OUT_SAMPLE_RATE = 44100;
    public static final int OUT_CHANNEL_COUNT = 2;
    public static final int MSG_FINISH = 50;
    public static final int MSG_ERROR = 51;

    private static final boolean DEBUG = false;
    private static final String TAG = "SoundMixer";

    /**
     * Static, so every SoundMixer instance hands out the same lock through getInitSyncObject.
     */
    private static final Object sInitSyncObject = new Object();

    public static Object getInitSyncObject() {
        return sInitSyncObject;
    }

    /**
     * getSoundMixerContext supplies the Context the player processor needs for audio focus; the
     * finish and error callbacks run after stop, while the mixer lock is held.
     */
    public interface SoundMixerInterface {
        Context getSoundMixerContext();
        void onAudioDecoderWaiting(int msec);
        void onSoundMixerFinish();
        void onSoundMixerError(int errCode, String errMsg);
    }

    /**
     * Codes passed as errCode to onSoundMixerError; apart from UNKNOWN_ERROR they are negative.
     */
    public static class ErrorCodes {
        public static final int UNKNOWN_ERROR = 0;
        public static final int TRACKS_ARE_NOT_DEFINED = -1;
        public static final int PROCESSORS_ARE_NOT_DEFINED = -2;
        public static final int PREPARING_AUDIO_BUFFERS_ERROR = -3;
        public static final int START_PROCESSOR_ERROR = -4;
        public static final int PROCESSING_ERROR = -5;
        public static final int INIT_SOUND_ERROR = -6;
    }

    /**
     * Track decoders reach the initializing thread through this object, obtained via
     * getSoundInitializer.
     */
    class SoundInitializer {
        public void initSoundDecoder(BaseSoundDecoder soundDecoder) {
            synchronized (SoundMixer.this) {
                // Before start or after stop the runnable is null and the request is silently
                // dropped; the lock order is the mixer monitor, then the runnable monitor, which
                // notify requires.
                if (mInitializingRunnable != null) {
                    mInitializingRunnable.add(soundDecoder);
                    synchronized (mInitializingRunnable) {
                        mInitializingRunnable.notify();
                    }
                }
            }
        }
    }

    private SoundModel mSoundModel = new SoundModel();
    private final SoundMixerInterface mSoundMixerInterface;
    private Handler mEventHandler;
    /**
     * These four are created by start and cleared by stop.
     */
    private InitializingRunnable mInitializingRunnable = null;
    private Thread mInitializingThread = null;
    private ProcessingRunnable mProcessingRunnable = null;
    private Thread mProcessingThread = null;
    /**
     * True from start until stop; while it is set, initPlayer, initExporter and start refuse and
     * return false.
     */
    volatile private boolean mActiveState = false;
    private final List<SoundProcessorInterface> mProcessors = new ArrayList<SoundProcessorInterface>();
    private final SoundInitializer mSoundInitializer = new SoundInitializer();
    private final InnerEventHandler mInnerEventHandler = new InnerEventHandler();

    public SoundMixer(SoundMixerInterface soundMixerInterface) {
        mSoundMixerInterface = soundMixerInterface;
    }

    /**
     * The handler is bound to the first Looper seen and is never rebound. Clearing the processor
     * list means each init* call leaves exactly the one processor it adds. A null model is
     * accepted here, but start then throws IllegalStateException.
     */
    private void init(SoundModel soundModel) {
        if (mEventHandler == null) {
            Looper eventLooper = Looper.myLooper();
            if (eventLooper == null) {
                Log.e(TAG, "init(): shall be called in thread with Looper",
                        new Throwable());
            } else {
                mEventHandler = new Handler(eventLooper, mInnerEventHandler);
            }
        }
        mSoundModel = soundModel;
        if (soundModel != null) {
            mSoundModel.setSoundMixerInterface(mSoundMixerInterface);
        }
        mProcessors.clear();
    }

    public synchronized boolean initPlayer(SoundModel soundModel) {
        if (mActiveState) {
            return false;
        } else {
            init(soundModel);
            mProcessors.add(new SoundProcessorPlayer(
                    mSoundMixerInterface.getSoundMixerContext()));
        }
        return true;
    }

    public synchronized boolean initExporter(SoundModel soundModel,
            Mpeg4Writer mp4Writer) {
        if (mActiveState) {
            return false;
        } else {
            init(soundModel);
            mProcessors.add(new SoundProcessorExporter(mp4Writer));
        }
        return true;
    }

    /**
     * The new thread blocks on the mixer monitor until the calling start has returned, so stop and
     * onSoundMixerError happen after start has already returned true.
     */
    private void raiseErrorMsg(final int errCode, final String errMsg) {
        (new Thread("SoundErrorShowingThread") {
            @Override
            public void run() {
                mInnerEventHandler.innerOnErrorHandler(errCode, errMsg);
            }
        }).start();
    }

    public synchronized boolean isActive() {
        return mActiveState;
    }

    /**
     * Returns 0 while no processing runnable exists, that is before start or after stop.
     */
    public synchronized long getSamplesLeft() {
        return (mProcessingRunnable == null) ? 0 : mProcessingRunnable
                .getSamplesLeft();
    }

    /**
     * Minimum exporter timestamp in microseconds; with only a player processor no exporter exists
     * and the result stays Long.MAX_VALUE.
     */
    public synchronized long getCurrentExportTimestamp() {
        if (mProcessors == null) {
            return 0;
        }
        long currentTimestamp = Long.MAX_VALUE;
        for (SoundProcessorInterface spi : mProcessors) {
            if (spi instanceof SoundProcessorExporter) {
                currentTimestamp = Math.min(currentTimestamp,
                        ((SoundProcessorExporter) spi).getCurrentTimestamp());
            }
        }
        return currentTimestamp;
    }

    /**
     * Short-circuit order matters: getSamplesLeft() > 0 implies mProcessingRunnable is non-null,
     * which guards the isAlive call. For example, an exporter at 500000 us with ptsMicrosec
     * 1000000, samples left and a live thread gives true.
     */
    public synchronized boolean isCurrentPositionBeforePts(long ptsMicrosec) {
        return (getCurrentExportTimestamp() < ptsMicrosec)
                && (getSamplesLeft() > 0)
                && isActive()
                && mProcessingRunnable.isAlive();
    }

    /**
     * Returns false only when already active; every later failure returns true and is reported
     * asynchronously.
     */
    public synchronized boolean start(int startPositionMS) {
        if (mActiveState) {
            return false;
        }
        if ((mSoundModel == null) || (mEventHandler == null)) {
            throw new IllegalStateException(
                    "initPreview() or initExport() must succeed first");
        }
        // Set before the failure checks so the error handler's isActive test passes and stop tears
        // down the initializing thread.
        mActiveState = true;
        // Created before mSoundModel.init so a decoder that calls
        // SoundInitializer.initSoundDecoder during that init finds a runnable to queue on.
        mInitializingRunnable = new InitializingRunnable(mEventHandler);
        mInitializingThread = new Thread(mInitializingRunnable,
                "SoundInitializerThread");
        mInitializingThread.start();
        // once activated, errors are reported asynchronously through the callback
        if ((mProcessors == null) || (mProcessors.size() == 0)) {
            raiseErrorMsg(ErrorCodes.PROCESSORS_ARE_NOT_DEFINED, "");
            return true;
        }
        try {
            // start processors
            for (SoundProcessorInterface soundProcessor : mProcessors) {
                soundProcessor.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
            raiseErrorMsg(ErrorCodes.START_PROCESSOR_ERROR, e.getMessage());
            return true;
        }
        if ((mSoundModel == null) || (mSoundModel.size() == 0)) {
            raiseErrorMsg(ErrorCodes.TRACKS_ARE_NOT_DEFINED, "");
            return true;
        }
        try {
            // Every track decoder is positioned at the same start time in milliseconds.
            mSoundModel.init(startPositionMS);
        } catch (Exception e) {
            raiseErrorMsg(ErrorCodes.INIT_SOUND_ERROR, e.getMessage());
            return true;
        }
        mProcessingRunnable = new ProcessingRunnable(mEventHandler, mSoundModel,
                mProcessors, startPositionMS);
        mProcessingThread = new Thread(mProcessingRunnable,
                "SoundProcessingThread");
        mProcessingThread.start();
        return true;
    }

    /**
     * Does nothing when not active, so a second stop is harmless.
     */
    public synchronized void stop() {
        if (!mActiveState) {
            return;
        }
        // Refused from the mixer's own threads, because the join loop would wait on the current
        // thread, which stays alive.
        if ((mProcessingThread != null)
                && (mProcessingThread.getId() == Thread.currentThread()
                        .getId())) {
            Log.e(TAG, "stop(): called from processing thread",
                    new Throwable());
            return;
        }
        if ((mInitializingThread != null)
                && (mInitializingThread.getId() == Thread.currentThread().getId())) {
            Log.e(TAG, "stop(): called from initializing thread",
                    new Throwable());
            return;
        }
        mActiveState = false;
        // Interrupts and joins in 10 ms steps until the processing thread exits; there is no upper
        // bound on this wait.
        while ((mProcessingThread != null) && mProcessingThread.isAlive()) {
            mProcessingThread.interrupt();
            try {
                // An interrupt of the caller only ends this join early; the loop still continues.
                mProcessingThread.join(10);
            } catch (InterruptedException e) {
            }
        }
        mProcessingRunnable = null;
        mProcessingThread = null;
        // The initializing thread gets a single interrupt and a 10 ms join, so it may still be
        // running when its references are cleared.
        if ((mInitializingThread != null) && mInitializingThread.isAlive()) {
            mInitializingThread.interrupt();
            try {
                mInitializingThread.join(10);
            } catch (InterruptedException e) {
            }
        }
        mInitializingRunnable = null;
        mInitializingThread = null;
        if (mProcessors != null) {
            for (SoundProcessorInterface soundProcessor : mProcessors) {
                soundProcessor.stop();
            }
        }
        // mSoundModel is non-null here because start refused to activate without it.
        mSoundModel.release();
    }

    SoundInitializer getSoundInitializer() {
        return mSoundInitializer;
    }

    /**
     * Handler callback run on the Looper given to init; it also serves the error thread started by
     * raiseErrorMsg.
     */
    class InnerEventHandler implements Handler.Callback {

        private void innerOnErrorHandler(int errCode, String errMsg) {
            synchronized (SoundMixer.this) {
                // The isActive test makes repeated finish or error events harmless: only the first
                // one after start stops the mixer and notifies the owner.
                if (isActive()) {
                    stop();
                    if (mSoundMixerInterface != null) {
                        mSoundMixerInterface.onSoundMixerError(errCode, errMsg);
                    }
                }
            }
        }

        private void innerOnFinishHandler() {
            synchronized (SoundMixer.this) {
                if (isActive()) {
                    stop();
                    if (mSoundMixerInterface != null) {
                        mSoundMixerInterface.onSoundMixerFinish();
                    }
                }
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Other message codes return false, so the Handler may treat them itself.
            switch (msg.what) {
                case MSG_FINISH:
                    innerOnFinishHandler();
                    return true;
                case MSG_ERROR:
                    // arg1 carries the error code and obj carries the message string.
                    innerOnErrorHandler(msg.arg1, (String) msg.obj);
                    return true;
            }
            return false;
        }
    }
}
