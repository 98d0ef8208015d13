/*
 * Upsamples by linear interpolation driven by a subclass table whose rows are {input step,
 * fraction}. The fraction, scaled by 2 to the power getResampleDataShift(), multiplies the
 * difference between two neighbouring input frames. A row with step 0 emits another value between
 * the same pair, while a nonzero step moves on to later input. The table position and the last
 * input frame persist between calls, so consecutive blocks continue the same phase and interpolate
 * across the block boundary. Mono input is written to both channels of interleaved stereo output.
 */
package com.motorola.soundmixer;

import java.nio.ShortBuffer;

abstract class BaseUpsampler extends BaseResampler {
    /**
     * Last input frame of the previous block; mono uses only lastSample1.
     */
    private short lastSample1, lastSample2;
    /**
     * Current table row; wraps to 0 at the table size and carries over to the next call.
     */
    private int cntSample = 0;
    private boolean needLastSample = false;

    protected abstract int getResampleTableSize();

    protected abstract int getResampleDataShift();

    protected abstract int[][] getResampleTable();

    protected abstract int getResampledStereoDataSize(int size);

    BaseUpsampler(int channelCount) {
        super(channelCount);

        lastSample1 = 0;
        lastSample2 = 0;

        // Runs inside the superclass constructor before subclass fields are set, so the table and
        // size getters must not depend on instance state.
        if (getResampleTableSize() != getResampleTable().length)
            throw new RuntimeException("Resampler " + getClass().getCanonicalName() + " is broken");
    }

    @Override
    protected SampleBufferDescriptor resampleMono16(ShortBuffer inBuffer, int size) {
        // Doubled because every mono output value is written twice, once per channel.
        ShortBuffer outBuffer = ShortBuffer.allocate(getResampledStereoDataSize(size) << 1);
        int nSize = 0;
        short sample1, sample2, sample;
        int sampleDif, shift;
        // Bridges blocks by emitting rows between the previous block's last sample and this
        // block's first, until a row with a nonzero step.
        if (needLastSample) {
            sample1 = lastSample1;
            sample2 = inBuffer.get(0);
            sampleDif = sample2 - sample1;
            do {
                // E.g. a difference of 1000 with coefficient 17832 and shift 16 gives 17832000 >>
                // 16 = 272, which is then added to sample1.
                sample = (short) ((sampleDif * getResampleTable()[cntSample][1] >> getResampleDataShift()) + sample1);

                outBuffer.put(nSize, sample);
                outBuffer.put(nSize + 1, sample);

                // input step taken after this output sample
                shift = getResampleTable()[cntSample][0];
                nSize += 2;

                if (++cntSample == getResampleTableSize())
                    cntSample = 0;
            } while (0 == shift);
        }
        final int decSize = size - 1;
        // Steps by the nonzero input step of the row that ended the inner loop. A one-value block
        // skips this loop and only stores its sample.
        for (int ind = 0; ind < decSize; ind += shift) {
            sample1 = inBuffer.get(ind);
            sample2 = inBuffer.get(ind + 1);
            sampleDif = sample2 - sample1;
            do {
                sample = (short) ((sampleDif * getResampleTable()[cntSample][1] >> getResampleDataShift()) + sample1);

                outBuffer.put(nSize, sample);
                outBuffer.put(nSize + 1, sample);

                shift = getResampleTable()[cntSample][0];
                nSize += 2;

                if (++cntSample == getResampleTableSize())
                    cntSample = 0;
            } while (0 == shift);
        }
        // Keeps the block's final value as the left end of the next call's bridge.
        needLastSample = true;
        lastSample1 = inBuffer.get(decSize);
        return new SampleBufferDescriptor(outBuffer, nSize);
    }

    @Override
    protected SampleBufferDescriptor resampleStereo16(ShortBuffer inBuffer, int size) {
        ShortBuffer outBuffer = ShortBuffer.allocate(getResampledStereoDataSize(size));
        int nSize = 0;
        short sampleL1, sampleL2, sampleR1, sampleR2;
        int sampleDifL = 0, sampleDifR = 0, difL, difR, mult, shift;
        if (needLastSample) {
            sampleL2 = inBuffer.get(0);
            sampleDifL = sampleL2 - lastSample1;

            sampleR2 = inBuffer.get(1);
            sampleDifR = sampleR2 - lastSample2;

            do {
                mult = getResampleTable()[cntSample][1];
                difL = sampleDifL * mult >> getResampleDataShift();
                difR = sampleDifR * mult >> getResampleDataShift();

                outBuffer.put(nSize, (short) (lastSample1 + difL));
                outBuffer.put(nSize + 1, (short) (lastSample2 + difR));

                // input step in interleaved samples (left and right)
                shift = getResampleTable()[cntSample][0] << 1;
                nSize += 2;

                if (++cntSample == getResampleTableSize())
                    cntSample = 0;
            } while (0 == shift);
        }
        // Index of the last frame's left value; each pass pairs the frame at ind with the one at
        // ind + 2.
        final int decSize = size - 2;
        for (int ind = 0; ind < decSize; ind += shift) {
            sampleL1 = inBuffer.get(ind);
            sampleR1 = inBuffer.get(ind + 1);

            sampleL2 = inBuffer.get(ind + 2);
            sampleDifL = sampleL2 - sampleL1;

            sampleR2 = inBuffer.get(ind + 3);
            sampleDifR = sampleR2 - sampleR1;
            do {
                mult = getResampleTable()[cntSample][1];
                difL = sampleDifL * mult >> getResampleDataShift();
                difR = sampleDifR * mult >> getResampleDataShift();

                outBuffer.put(nSize, (short) (sampleL1 + difL));
                outBuffer.put(nSize + 1, (short) (sampleR1 + difR));

                shift = getResampleTable()[cntSample][0] << 1;
                nSize += 2;

                if (++cntSample == getResampleTableSize())
                    cntSample = 0;
            } while (0 == shift);
        }

        // Keeps the final frame, both channels, for the next call.
        needLastSample = true;
        lastSample1 = inBuffer.get(decSize);
        lastSample2 = inBuffer.get(decSize + 1);
        return new SampleBufferDescriptor(outBuffer, nSize);
    }
}
