/*
 * Upsamples by four with linear interpolation built from repeated halving. Between each pair of
 * input frames it emits the quarter, half and three-quarter points, then the second frame itself.
 * Mono input is written to both channels of interleaved stereo output. The last input frame is
 * kept between calls, so a later block first interpolates from it to its own first frame. The
 * first block instead starts with its first frame copied as is.
 */
package com.motorola.soundmixer;

import java.nio.ShortBuffer;

class Resampler11025 extends BaseResampler {

    /**
     * Set after the first block, so only the very first block takes the plain-copy start.
     */
    private boolean needLastSample = false;
    private short lastSample1, lastSample2;

    public Resampler11025(int channelCount) {
        super(channelCount);

        lastSample1 = 0;
        lastSample2 = 0;
    }

    @Override
    protected SampleBufferDescriptor resampleMono16(ShortBuffer inBuffer, int size) {
        //--alloc buffer!!!
        ShortBuffer outBuffer = ShortBuffer.allocate((size << 3) + 2);
        int nSize = 0;
        short sampleF, sampleS, sampleQO, sampleTO, sampleTF;
        if (needLastSample) {
            nSize = 0;
            sampleS = inBuffer.get(nSize);

            // Sums are taken in int before the shift, so they cannot overflow a short, and >>
            // rounds toward negative infinity. E.g. a previous 0 and a current 400 give midpoint
            // 200, quarter 100 and three-quarter 300.
            sampleQO = (short) (sampleS + lastSample1 >> 1);
            sampleTO = (short) (sampleQO + lastSample1 >> 1);
            sampleTF = (short) (sampleS + sampleQO >> 1);

            //1 output value is required
            //previous sample + 1 insertions
            outBuffer.put(0, sampleTO);
            outBuffer.put(1, sampleTO);
            //2 insertions
            outBuffer.put(2, sampleQO);
            outBuffer.put(3, sampleQO);
            //3 insertions
            outBuffer.put(4, sampleTF);
            outBuffer.put(5, sampleTF);
            //4 insertion
            outBuffer.put(6, sampleS);
            outBuffer.put(7, sampleS);

            nSize = 8;
        } else {
            // First block: with no previous frame, the first input value is emitted once,
            // unchanged.
            sampleF = inBuffer.get(nSize);
            outBuffer.put(0, sampleF);
            outBuffer.put(1, sampleF);

            nSize = 2;
        }
        final int decSize = size - 1;
        // nSize advances by 8 per input pair in the loop header.
        for (int i = 0; i < decSize; i++, nSize += 8) {
            sampleF = inBuffer.get(i);
            sampleS = inBuffer.get(i + 1);

            sampleQO = (short) (sampleF + sampleS >> 1);
            sampleTO = (short) (sampleF + sampleQO >> 1);
            sampleTF = (short) (sampleQO + sampleS >> 1);

            //1 output value is required
            //previous sample + 1 insertions
            outBuffer.put(nSize, sampleTO);
            outBuffer.put(nSize + 1, sampleTO);
            //2 insertions
            outBuffer.put(nSize + 2, sampleQO);
            outBuffer.put(nSize + 3, sampleQO);
            //3 insertions
            outBuffer.put(nSize + 4, sampleTF);
            outBuffer.put(nSize + 5, sampleTF);
            //4 insertion
            outBuffer.put(nSize + 6, sampleS);
            outBuffer.put(nSize + 7, sampleS);
        }
        needLastSample = true;
        // The last input value becomes the left end for the next call.
        lastSample1 = inBuffer.get(decSize);
        lastSample2 = inBuffer.get(decSize + 1);
        return new SampleBufferDescriptor(outBuffer, nSize);
    }

    @Override
    protected SampleBufferDescriptor resampleStereo16(ShortBuffer inBuffer, int size) {
        //--alloc buffer!!!
        ShortBuffer outBuffer = ShortBuffer.allocate((size << 2) + 2);
        int nSize = 0;
        short sampleFL, sampleSL, sampleQOL, sampleTOL, sampleTFL;
        short sampleFR, sampleSR, sampleQOR, sampleTOR, sampleTFR;
        // Same bridging as the mono path, done per channel from the kept left and right values.
        if (needLastSample) {
            nSize = 0;
            sampleSL = inBuffer.get(nSize);
            sampleSR = inBuffer.get(nSize + 1);

            sampleQOL = (short) (sampleSL + lastSample1 >> 1);
            sampleTOL = (short) (sampleQOL + lastSample1 >> 1);
            sampleTFL = (short) (sampleSL + sampleQOL >> 1);

            sampleQOR = (short) (sampleSR + lastSample2 >> 1);
            sampleTOR = (short) (sampleQOR + lastSample2 >> 1);
            sampleTFR = (short) (sampleSR + sampleQOR >> 1);

            //1 output value is required
            //previous sample + 1 insertions
            outBuffer.put(0, sampleTOL);
            outBuffer.put(1, sampleTOR);
            //2 insertions
            outBuffer.put(2, sampleQOL);
            outBuffer.put(3, sampleQOR);
            //3 insertions
            outBuffer.put(4, sampleTFL);
            outBuffer.put(5, sampleTFR);
            //4 insertion
            outBuffer.put(6, sampleSL);
            outBuffer.put(7, sampleSR);

            nSize = 8;
        } else {
            sampleSL = inBuffer.get(0);
            sampleSR = inBuffer.get(1);
            outBuffer.put(nSize, sampleSL);
            outBuffer.put(nSize + 1, sampleSR);

            nSize = 2;
        }

        // Index of the last frame's left value; i steps one frame, two values, at a time.
        final int decSize = size - 2;
        for (int i = 0; i < decSize; i += 2, nSize += 8) {
            sampleFL = inBuffer.get(i);
            sampleFR = inBuffer.get(i + 1);

            sampleSL = inBuffer.get(i + 2);
            sampleSR = inBuffer.get(i + 3);

            sampleQOL = (short) (sampleSL + sampleFL >> 1);
            sampleTOL = (short) (sampleQOL + sampleFL >> 1);
            sampleTFL = (short) (sampleSL + sampleQOL >> 1);

            sampleQOR = (short) (sampleSR + sampleFR >> 1);
            sampleTOR = (short) (sampleQOR + sampleFR >> 1);
            sampleTFR = (short) (sampleSR + sampleQOR >> 1);

            //1 output value is required
            //previous sample + 1 insertions
            outBuffer.put(nSize, sampleTOL);
            outBuffer.put(nSize + 1, sampleTOR);
            //2 insertions
            outBuffer.put(nSize + 2, sampleQOL);
            outBuffer.put(nSize + 3, sampleQOR);
            //3 insertions
            outBuffer.put(nSize + 4, sampleTFL);
            outBuffer.put(nSize + 5, sampleTFR);
            //4 insertion
            outBuffer.put(nSize + 6, sampleSL);
            outBuffer.put(nSize + 7, sampleSR);
        }
        needLastSample = true;
        // The last frame is kept for the next call's bridge.
        lastSample1 = inBuffer.get(decSize);
        lastSample2 = inBuffer.get(decSize + 1);

        return new SampleBufferDescriptor(outBuffer, nSize);
    }

}
