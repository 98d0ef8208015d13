/*
 * Routes a block of 16-bit samples to the mono or stereo resampling routine a subclass supplies.
 * The routine is picked by the channel count fixed at construction, and the output comes back
 * wrapped with its count of valid values.
 */
package com.motorola.soundmixer;

import android.util.Log;

import java.nio.ShortBuffer;

abstract class BaseResampler {

    private final static boolean DEBUG = false;
    private final static String TAG = "BaseResampler";
    private int mChannelCount;

    /**
     * Pairs an output buffer with the number of valid values in it. The buffer's capacity can
     * exceed that count, so readers go by getSize() rather than the buffer's limit.
     */
    class SampleBufferDescriptor {
        private ShortBuffer mSampleBuffer;
        private int mSize;

        SampleBufferDescriptor(ShortBuffer sampleBuffer, int size) {
            this.mSampleBuffer = sampleBuffer;
            this.mSize = size;
        }

        ShortBuffer getSampleBuffer() {
            return mSampleBuffer;
        }

        int getSize() {
            return mSize;
        }
    }

    BaseResampler(int channelCount) {
        this.mChannelCount = channelCount;
    }

    protected abstract SampleBufferDescriptor resampleMono16(ShortBuffer buffer, int size);

    protected abstract SampleBufferDescriptor resampleStereo16(ShortBuffer buffer, int size);

    protected int getChannelCount() {
        return mChannelCount;
    }

    /**
     * A zero size skips the subclass and returns the given buffer with size 0. A channel count
     * other than 1 or 2 is logged and yields null, so callers must handle a null result.
     */
    public SampleBufferDescriptor resample(ShortBuffer buffer, int size) {
        SampleBufferDescriptor retval = null;
        if (0 == size) {
            Log.e(TAG, "buffer size == 0");
            retval = new SampleBufferDescriptor(buffer, size);
        } else {
            switch (getChannelCount()) {
                case 1:
                    retval = resampleMono16(buffer, size);
                    break;
                case 2:
                    retval = resampleStereo16(buffer, size);
                    break;
                default:
                    Log.e(TAG, "Incorrect channel count");
                    break;
            }
        }

        return retval;
    }
}
