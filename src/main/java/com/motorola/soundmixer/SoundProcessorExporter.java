/*
 * Turns each mixed buffer of interleaved 16-bit samples into little-endian bytes and passes it to
 * the Mpeg4Writer, stamped with the time of its first sample.
 */
package com.motorola.soundmixer;

import com.motorola.media.Mpeg4Writer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

class SoundProcessorExporter implements SoundProcessorInterface {
    private static final boolean DEBUG = false;
    private static final String TAG = "SoundProcessorExporter";
    private final Mpeg4Writer mMpeg4Writer;
    private long mSamplesCnt;
    private volatile long mTimestamp;

    SoundProcessorExporter(Mpeg4Writer mpeg4Writer) {
        mMpeg4Writer = mpeg4Writer;
    }

    @Override
    public void start() {
        mTimestamp = 0;
        mSamplesCnt = 0;
    }

    @Override
    public void stop() {
    }

    @Override
    public void process(short[] audioBuffer, int size) {
        ByteBuffer audioByteBuffer = ByteBuffer.allocate(size * 2);
        ShortBuffer audioShortBuffer = audioByteBuffer.order(
                ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        audioShortBuffer.put(audioBuffer, 0, size);
        // The timestamp is the position before this buffer, so the first buffer after start is
        // stamped 0.
        mMpeg4Writer.encodeAudioBuffer(audioByteBuffer, mTimestamp);
        mSamplesCnt += size;
        // For example, after 88200 shorts in total the timestamp becomes 88200 * 1000000 / 88200 =
        // 1000000 us.
        mTimestamp = (mSamplesCnt * 1000000)
                / (SoundMixer.OUT_SAMPLE_RATE * SoundMixer.OUT_CHANNEL_COUNT);
    }

    public synchronized long getCurrentTimestamp() {
        return mTimestamp;
    }
}
