/*
 * Playback loop. Each pass asks every track decoder to prepare the next piece, reads 1024 values
 * from each track buffer at that piece's offset and mixes them into one array. It then fades the
 * array out over the last second and hands it to every processor in list order. It ends by posting
 * MSG_FINISH when a track has no more data, posting MSG_ERROR when a step throws or nothing is
 * configured, or quietly when interrupted. The played count is shared with getSamplesLeft()
 * callers on other threads.
 */
package com.motorola.soundmixer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

class ProcessingRunnable implements Runnable {
    private static final String TAG = "ProcessingRunnable";

    /**
     * One second at the 88200-values-per-second rate used to convert milliseconds.
     */
    private static final int COMMON_FADE_OUT_SAMPLES_CNT = 88200;
    private static final boolean DEBUG = false;
    private final Handler mEventHandler;
    private final List<SoundProcessorInterface> mProcessors;

    private int mSoundPieceIndex;
    private volatile boolean mAlive = false;
    /**
     * Reused on every pass; processors receive the same array, which is overwritten on the next
     * pass.
     */
    private final short[] playableData = new short[1024];
    private final SoundModel mSoundModel;
    private volatile long mPlayedSamplesCount;
    private final long mLenInSamples;

    ProcessingRunnable(Handler eventHandler, SoundModel soundModel, List<SoundProcessorInterface> processors, int startPositionMS) {
        this.mEventHandler = eventHandler;
        this.mSoundModel = soundModel;
        this.mProcessors = processors;
        this.mSoundPieceIndex = 0;

        // E.g. a 1500 ms start gives 132300 values already played.
        mPlayedSamplesCount = 88200L * startPositionMS / 1000L;

        mLenInSamples = mSoundModel.getLengthInSamples();
    }

    public boolean isAlive() {
        return mAlive;
    }

    private boolean isEmptySoundModel() {
        return null == mSoundModel || 0 == mSoundModel.size();
    }

    private boolean isEmptyProcessors() {
        return null == mProcessors || 0 == mProcessors.size();
    }

    /**
     * Sums two 1024-value slices with soft clipping: when both values share a sign, their product
     * over 32768 is taken off the magnitude so the result stays in short range. E.g. 20000 and
     * 20000 give 40000 - 1 - 12207 = 27792. The destination may be sourceBuffer1 at offset 0,
     * since each value is read before it is written.
     */
    private void mix(short[] destinationBuffer, short[] sourceBuffer1, int from1, short[] sourceBuffer2, int from2) {
        short i1, i2;
        for (int i = 0; i < 1024; i++) {
            i1 = sourceBuffer1[i + from1];
            i2 = sourceBuffer2[i + from2];
            if (i1 > 0 && i2 > 0) {
                destinationBuffer[i] = (short) (i1 + i2 - 1 - (i1 * i2 >> 15));
            } else if (i1 < 0 && i2 < 0) {
                destinationBuffer[i] = (short) (i1 + i2 + 1 + (i1 * i2 >> 15));
            } else {
                destinationBuffer[i] = (short) (i1 + i2);
            }
        }
    }

    /**
     * Interrupting the current thread makes the run loop stop even where a caller does not return
     * at once.
     */
    private void stopOnError(int errornum, String msg) {
        Log.e(TAG, null != msg ? msg : "");
        Thread.currentThread().interrupt();
        mAlive = false;
        mEventHandler.sendMessage(Message.obtain(mEventHandler, SoundMixer.MSG_ERROR, errornum, 0, msg));
    }

    private void stopOnError(int errornum, Exception ex) {
        ex.printStackTrace();
        stopOnError(errornum, ex.getMessage());
    }


    @Override
    public void run() {
        mAlive = true;
        if (isEmptySoundModel()) {
            stopOnError(SoundMixer.ErrorCodes.TRACKS_ARE_NOT_DEFINED, "SoundTracks are not defined");
            return;
        }

        if (isEmptyProcessors()) {
            stopOnError(SoundMixer.ErrorCodes.PROCESSORS_ARE_NOT_DEFINED, "Processors are not defined");
            return;
        }

        while (!Thread.currentThread().isInterrupted()) {
            // A track that cannot prepare this piece ends playback for all tracks.
            for (SoundTrackDecoder trackDecoder : mSoundModel.getSoundTracks()) {
                boolean retval = false;
                try {
                    retval = trackDecoder.prepareSoundBuffer(mSoundPieceIndex);
                } catch (Exception e) {
                    stopOnError(SoundMixer.ErrorCodes.PREPARING_AUDIO_BUFFERS_ERROR, e);
                    return;
                }
                if (!retval) {
                    Thread.currentThread().interrupt();
                    mAlive = false;
                    mEventHandler.sendMessage(Message.obtain(mEventHandler, SoundMixer.MSG_FINISH));
                    return;
                }
                trackDecoder.resetReadyBlock(mSoundPieceIndex);
            }

            // Piece index times 1024; the index wraps after 256, so offsets cycle from 0 to
            // 261120.
            final int from = mSoundPieceIndex << 10;
            mSoundPieceIndex++;
            if (mSoundPieceIndex == 256) {
                mSoundPieceIndex = 0;
            }

            // mix() needs two sources, so a single track is copied as is.
            if (mSoundModel.size() == 1) {
                System.arraycopy(mSoundModel.getSoundTracks().get(0).mSoundBuffer, from, playableData, 0, 1024);
            } else {
                mix(playableData, mSoundModel.getSoundTracks().get(0).mSoundBuffer, from, mSoundModel.getSoundTracks().get(1).mSoundBuffer, from);
                // Each further track is mixed into the running result in place.
                for (int i = 2; i < mSoundModel.getSoundTracks().size(); i++) {
                    mix(playableData, playableData, 0, mSoundModel.getSoundTracks().get(i).mSoundBuffer, from);
                }
            }

            // volatile alone does not make += atomic; this lock pairs with the synchronized
            // getSamplesLeft().
            synchronized (this) {
                mPlayedSamplesCount += 1024L;
            }

            final long len = mLenInSamples - mPlayedSamplesCount;
            if (len < COMMON_FADE_OUT_SAMPLES_CNT) {
                if (len > 0) {
                    // Gain in 1/256 steps that falls linearly toward the end; e.g. 44100 values
                    // left gives (44100 << 8) / 88200 = 128, half volume. len is below 88200 here,
                    // so the int cast is exact.
                    int mult = ((int) len << 8) / COMMON_FADE_OUT_SAMPLES_CNT;
                    for (int i = 0; i < 1024; i++)
                        playableData[i] = (short) (playableData[i] * mult >> 8);
                } else {
                    // At or past the end, the output is silence.
                    for (int i = 0; i < 1024; i++)
                        playableData[i] = 0;
                }
            }

            for (SoundProcessorInterface soundProcessor : mProcessors) {
                try {
                    soundProcessor.process(playableData, 1024);
                } catch (Exception e) {
                    stopOnError(SoundMixer.ErrorCodes.PROCESSING_ERROR, e);
                    return;
                }
            }
        }
        mAlive = false;
    }

    /**
     * Goes negative once playback runs past the model's length.
     */
    public synchronized long getSamplesLeft() {
        return mLenInSamples - mPlayedSamplesCount;
    }


}
