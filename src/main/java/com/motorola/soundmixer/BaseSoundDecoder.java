/*
 * Holds what every sound decoder shares: the item being decoded, a start offset in milliseconds
 * and the number of values left to produce from that offset. syncDecode() refuses to decode before
 * the decoder has been initialized. It first waits on the mixer's shared init lock so that an
 * initialization running on another thread can finish.
 */
package com.motorola.soundmixer;

import android.util.Log;

abstract class BaseSoundDecoder {

    private static final String TAG = "BaseSoundDecoder";
    private final long mSampleCount;
    protected final SoundTrackDecoderInterface mSoundSampleContainer;
    protected final SoundItem mSoundItem;
    protected final int mStartShift;

    protected static final String STRERR_DECODER_WAS_NOT_INITIALIZED = "decoder was not initialized";
    /**
     * Volatile so that the unlocked check in syncDecode() sees a flag set by the initializing
     * thread.
     */
    protected volatile boolean mInitialized = false;


    BaseSoundDecoder(SoundTrackDecoderInterface trackDecoderIF, SoundItem soundItem, int startShift) throws IllegalArgumentException {
        this.mSoundSampleContainer = trackDecoderIF;
        this.mSoundItem = soundItem;
        this.mStartShift = startShift;
        // Rejects missing arguments and a start offset at or past the item's end.
        if (null == mSoundSampleContainer || null == mSoundItem || startShift >= soundItem.getDurationMS())
            throw new IllegalArgumentException();

        // Uses 88200 values per second of remaining time, computed in long; e.g. 2000 ms with a
        // 500 ms shift gives 1500 * 88200 / 1000 = 132300.
        mSampleCount = (mSoundItem.getDurationMS() - mStartShift) * 88200L / 1000L;
    }

    public abstract void init();

    public abstract void release();

    protected abstract boolean decode();

    public long getSampleCount() {
        return mSampleCount;
    }

    public SoundItem getSoundItem() {
        return this.mSoundItem;
    }

    public int getStartShift() {
        return this.mStartShift;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public boolean syncDecode() {
        if (!isInitialized()) {//just first checking
            mSoundSampleContainer.audioDecoderWaiting();
            // The background initializer holds this lock while it runs init() on queued decoders,
            // so this blocks until that batch ends. Only then is the flag checked again, and a
            // decoder that is still not initialized makes this throw IllegalStateException.
            synchronized (SoundMixer.getInitSyncObject()) {
                if (!isInitialized()) {
                    String error = "SoundDecoder is not initialized: " + mSoundItem.getMediaName();
                    Log.e(TAG, error);
                    throw new IllegalStateException(STRERR_DECODER_WAS_NOT_INITIALIZED);
                }
            }
        }

        return decode();
    }
}
