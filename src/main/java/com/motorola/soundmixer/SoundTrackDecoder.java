/*
 * Turns a sound track into one continuous stream of 16-bit samples by decoding its items in order,
 * each through a silence or sound decoder chosen by item type. Two decoder slots alternate: one
 * decodes the current item while the other holds the next item, created ahead of time. Decoders
 * return output through pushSamples, which trims it to the item's length, applies volume and
 * fades, and copies it into a ring buffer of 1024-sample blocks that are flagged ready once fully
 * written. A reader calls init, then prepareSoundBuffer for each block, then resetReadyBlock after
 * reading that block.
 */
package com.motorola.soundmixer;

import android.util.Pair;

import java.nio.ShortBuffer;

/**
 *  The DecoderAdddon decodes sound track - sequence of sound items, each item
 * can be a sound decoder or silence decoder
 */
class SoundTrackDecoder implements SoundTrackDecoderInterface {
    /**
     * Debug variables and methods
     */
    private static final String TAG = "SoundTrackDecoder";
    private static final boolean DEBUG = false;
    private static final String STRERR_SOUND_DECODER_REMOVE = "sound decoder was not removed";
    private static final String STRERR_SOUND_TYPE = "incorrect sound type";
    private static final String STRERR_SOUND_TRACK_TS =
            "incorrect timestamp to start playing sound track";

    /**
     * Class variables and methods
     */
    // output buffer constants
    public static final int VOLUME_SHIFT = 8;
    public static final int PLAYABLE_BLOCK_SHIFT = 10;
    public static final int PLAYABLE_BLOCK_SIZE = (1 << PLAYABLE_BLOCK_SHIFT); // 1024 samples
    /**
     * The ring holds 256 blocks, so PLAYABLE_BUFFER_SIZE is 256 << 10 = 262144 samples.
     */
    public static final int PLAYABLE_BLOCK_NUM = 256;
    public static final int PLAYABLE_BUFFER_SIZE = (PLAYABLE_BLOCK_NUM << PLAYABLE_BLOCK_SHIFT);
    // we use two sound decoders to create overlapping
    public static final int SOUND_DECODER_COUNT = 2;

    /**
     * Member variables and methods
     */
    private boolean[] mReadyBuffers = new boolean[PLAYABLE_BLOCK_NUM];
    /**
     * Block i covers indices (i << 10) up to ((i + 1) << 10); its flag in mReadyBuffers is set
     * once a write has reached its end.
     */
    public short mSoundBuffer[] = new short[PLAYABLE_BUFFER_SIZE];
    /**
     * Next write index into mSoundBuffer, kept below PLAYABLE_BUFFER_SIZE.
     */
    private int mSamplePointer;
    private boolean mLooping = false;


    // number of samples that per decoder played
    private long mPlayedSamplesCount = 0;

    // common number of samples played from beginning
    private long mCommonPlayedSamplesCount = 0;
    // start position in milliseconds
    private int mStartedMS = 0;
    private SoundTrack mSoundTrack;
    /**
     * Slot mDecoderIndex plays the current item; the other slot holds the next item's decoder, or
     * null at the end of a non-looping track.
     */
    private BaseSoundDecoder[] mSoundDecoders = new BaseSoundDecoder[SOUND_DECODER_COUNT];
    private int mDecoderIndex = 0;
    private int mSoundItemIndex = 0;
    private SoundMixer.SoundInitializer mSoundInitializer;
    private SoundMixer.SoundMixerInterface mSoundMixerInterface = null;

    public SoundTrackDecoder(SoundTrack soundTrack,
            SoundMixer.SoundInitializer soundInitializer) {
        mSoundTrack = soundTrack;
        mSoundInitializer = soundInitializer;
    }

    public void setSoundMixerInterface(SoundMixer.SoundMixerInterface soundMixerInterface) {
        mSoundMixerInterface = soundMixerInterface;
    }

    public int getLengthMS() {
        return mSoundTrack.getLengthMS();
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public boolean getLooping() {
        return mLooping;
    }

    /**
     * The slot must already be empty, or an IllegalStateException is thrown; an unknown item type
     * also throws.
     */
    private void createDecoder(int index, SoundItem soundItem, int timestamp)
            throws IllegalStateException {
        if (mSoundDecoders[index] != null)
            throw new IllegalStateException(STRERR_SOUND_DECODER_REMOVE);
        switch (soundItem.getType()) {
        case SoundItem.SoundItemType.SILENCE: // silence item
            mSoundDecoders[index] = new SilenceDecoder(this, soundItem, timestamp);
            break;

        case SoundItem.SoundItemType.SOUND: // sound item
            mSoundDecoders[index] = new SoundDecoder(this, soundItem, timestamp);
            break;

        default:
            throw new IllegalStateException(STRERR_SOUND_TYPE);
        }
    }

    private void releaseDecoder(int index) {
        if (mSoundDecoders[index] != null) {
            mSoundDecoders[index].release();
            mSoundDecoders[index] = null;
        }
    }

    /**
     * The pair from findPosition gives the item index and the offset inside that item; null means
     * ts lies outside the track. With looping on, ts is first reduced modulo the length, e.g.
     * 25000 on a 10000 ms track starts at 5000.
     */
    public void init(int ts) throws IllegalArgumentException, IllegalStateException {
        mPlayedSamplesCount = 0;
        mStartedMS = ts;
        mCommonPlayedSamplesCount = 0;
        for (int i = 0; i < PLAYABLE_BLOCK_NUM; i++)
            mReadyBuffers[i] = false;
        mSamplePointer = 0;
        if (mLooping)
            ts = ts % mSoundTrack.getLengthMS();
        Pair<Integer, Integer> initPair = mSoundTrack.findPosition(ts);
        if (initPair == null)
            throw new IllegalArgumentException(STRERR_SOUND_TRACK_TS);
        mSoundItemIndex = initPair.first;
        mDecoderIndex = 0;
        // Both slots are released first because createDecoder refuses an occupied slot.
        for (int i = 0; i < SOUND_DECODER_COUNT; i++) {
            releaseDecoder(i);
        }
        SoundItem soundItem = mSoundTrack.get(initPair.first);
        createDecoder(mDecoderIndex, soundItem, initPair.second);
        // Both decoders are initialized inline here; later switches hand initialization to the
        // SoundInitializer instead.
        mSoundDecoders[0].init();
        // make ready second one
        genNextSoundDecoder(1, true);
    }

    public void release() {
        for (int i = 0; i < SOUND_DECODER_COUNT; i++) {
            releaseDecoder(i);
        }
    }

    public boolean isReadyBlock(int index) {
        return mReadyBuffers[index];
    }

    /**
     * The reader clears a block after consuming it, so prepareSoundBuffer waits for it to be
     * refilled on the next pass around the ring.
     */
    public void resetReadyBlock(int index) {
        mReadyBuffers[index] = false;
    }

    /**
     * The argument is a block index into mReadyBuffers, not a sample position. Decoding continues
     * until that block is flagged. The method returns false if there is no current decoder, if
     * syncDecode fails, or if the thread is interrupted.
     */
    public boolean prepareSoundBuffer(int samplePointer) {
        while (!mReadyBuffers[samplePointer]) {
            if (!decodeBlock(samplePointer) || Thread.currentThread().isInterrupted())
                return false;
        }
        return true;
    }

    private boolean decodeBlock(int samplePointer) {
        BaseSoundDecoder soundDecoder = mSoundDecoders[mDecoderIndex];
        if (soundDecoder == null)
            return false;
        if (!soundDecoder.syncDecode())
            return false;
        return true;
    }

    /**
     * Fills slot num with the item after mSoundItemIndex, starting from its beginning. If there is
     * no such item, the index equals size() and the slot stays null.
     */
    public void genNextSoundDecoder(int num, boolean sync) throws IllegalArgumentException,
            IllegalStateException {
        int next = nextSoundItemIndex(mSoundItemIndex);
        if (next < mSoundTrack.size()) {
            SoundItem soundItem = mSoundTrack.get(next);
            createDecoder(num, soundItem, 0);
            if (sync)
                mSoundDecoders[num].init();
            else
                mSoundInitializer.initSoundDecoder(mSoundDecoders[num]);
        }
    }

    /**
     * The index wraps to 0 only when looping; otherwise it can equal size(), which means past the
     * end.
     */
    private int nextSoundItemIndex(int currentIndex) {
        int nextIndex = currentIndex + 1;
        if (mLooping && (nextIndex == mSoundTrack.size()))
            nextIndex = 0;
        return nextIndex;
    }

    /**
     * The index advances before genNextSoundDecoder runs, so the freed slot gets the item after
     * the new current one. Then mDecoderIndex flips. Example: item 0 plays in slot 0 with item 1
     * in slot 1; slot 0 then receives item 2 and slot 1 becomes current.
     */
    private void changeSoundDecoder() {
        releaseDecoder(mDecoderIndex);
        mSoundItemIndex = nextSoundItemIndex(mSoundItemIndex);
        genNextSoundDecoder(mDecoderIndex, false);
        if (++mDecoderIndex == SOUND_DECODER_COUNT)
            mDecoderIndex = 0;
    }

    /**
     * Scales the volume linearly over the fade time at both ends, using 88200 samples per second.
     * For example, a 500 ms fade is 44100 samples, so at 11025 played samples the volume is a
     * quarter. With a zero fade neither test can be true, so there is no division by zero.
     */
    private int getCurrentVolumeLevel(BaseSoundDecoder soundDecoder) {
        SoundItem soundItem = soundDecoder.getSoundItem();
        int volume = soundItem.getInnerSoundVolume();
        long fadeSamples = (soundItem.getFadeTime() * 88200L / 1000L);
        if (mPlayedSamplesCount > soundDecoder.getSampleCount()) {
            volume = 0;
        } else {
            if (mPlayedSamplesCount < fadeSamples)
                volume = (int) (volume * mPlayedSamplesCount / fadeSamples);
            if (soundDecoder.getSampleCount() - mPlayedSamplesCount < fadeSamples)
                volume =
                    (int) (volume * (soundDecoder.getSampleCount() - mPlayedSamplesCount) / fadeSamples);
        }
        return volume;
    }

    /**
     * Each sample becomes (sample * volume) >> 8, so a volume of 256 keeps it and 128 halves it. A
     * block where the write stops midway stays unflagged until a later write finishes it.
     */
    private void processOutputBuffer(ShortBuffer buffer, int length, int volume) {
        int samplePointer = mSamplePointer + length;
        // Wrap example: with the pointer at 261000 and a length of 2048, 1144 samples fill the
        // tail and flag blocks 254–255. The other 904 go to the start, and block 0 stays
        // unflagged.
        if (samplePointer > PLAYABLE_BUFFER_SIZE) {
            int first = PLAYABLE_BUFFER_SIZE - mSamplePointer;
            buffer.get(mSoundBuffer, mSamplePointer, first);
            for (int i = mSamplePointer; i < PLAYABLE_BUFFER_SIZE; i++)
                mSoundBuffer[i] = (short) (mSoundBuffer[i] * volume >> VOLUME_SHIFT);
            for (int i = mSamplePointer >> PLAYABLE_BLOCK_SHIFT; i < PLAYABLE_BLOCK_NUM; i++)
                mReadyBuffers[i] = true;
            mSamplePointer = samplePointer - PLAYABLE_BUFFER_SIZE;
            buffer.get(mSoundBuffer, 0, mSamplePointer);
            for (int i = 0; i < mSamplePointer; i++)
                mSoundBuffer[i] = (short) (mSoundBuffer[i] * volume >> VOLUME_SHIFT);
            for (int i = 0; i < (mSamplePointer >> PLAYABLE_BLOCK_SHIFT); i++)
                mReadyBuffers[i] = true;
        } else {
            buffer.get(mSoundBuffer, mSamplePointer, length);
            for (int i = mSamplePointer; i < samplePointer; i++)
                mSoundBuffer[i] = (short) (mSoundBuffer[i] * volume >> VOLUME_SHIFT);
            for (int i = mSamplePointer >> PLAYABLE_BLOCK_SHIFT; i < (samplePointer >> PLAYABLE_BLOCK_SHIFT); i++)
                mReadyBuffers[i] = true;
            // Ending exactly at the buffer end restarts at 0.
            mSamplePointer = (samplePointer == PLAYABLE_BUFFER_SIZE) ? 0 : samplePointer;
        }
    };

    @Override
    public void pushSamples(ShortBuffer buffer, int length, BaseSoundDecoder soundDecoder) {
        // This total is counted before trimming, so reported positions include samples dropped
        // past an item's end.
        mCommonPlayedSamplesCount += length;
        mPlayedSamplesCount += length;
        // remove excessive length in sound output
        if (mPlayedSamplesCount > soundDecoder.getSampleCount()) {
            // Example: sample count 1000, 900 already played, and a 256-sample chunk give a length
            // of 100 and a played count of 1000.
            length = (int) (length + soundDecoder.getSampleCount() - mPlayedSamplesCount);
            mPlayedSamplesCount = soundDecoder.getSampleCount();
        }
        if (length > 0) {
            int volume = getCurrentVolumeLevel(soundDecoder);
            processOutputBuffer(buffer, length, volume);
        }
        if (mPlayedSamplesCount >= soundDecoder.getSampleCount()) {
            mPlayedSamplesCount = 0;
            changeSoundDecoder();
        }
    }

    @Override
    public void audioDecoderWaiting() {
        if (mSoundMixerInterface != null) {
            // Start time plus samples at 88200 per second; e.g. start 1000 ms and 176400 samples
            // gives 3000 ms.
            int ms = mStartedMS + (int) (mCommonPlayedSamplesCount * 1000L / 88200L);
            mSoundMixerInterface.onAudioDecoderWaiting(ms);
        }
    }
}
