/*
 * Resamples 16-bit PCM to interleaved stereo by linear interpolation between adjacent source
 * frames, driven by a cyclic table of 147 {step, weight} entries. Each output sample blends two
 * neighbouring inputs with a 16-bit fixed-point weight, then moves the source index forward by
 * that entry's step. The table cursor and a carried final source frame are kept in instance
 * fields, so successive calls continue one stream without a seam. Calls must therefore supply
 * consecutive chunks of the same stream, and mono and stereo calls share that state.
 */
package com.motorola.soundmixer;

import java.nio.ShortBuffer;

class Resampler48000 extends BaseResampler
{
    /**
     * This table contains data ({srcStep, factor})
     * srcStep is the number of source samples
     * which the current source sample shall be increased by to get
     * the correspondent source sample.
     * factor is the fixed point weight of the next source sample.
     * So, the correspondent resampled sample is resampSample =
     * srcSample + ((nextSrcSample - srcSample) * factor >> BLOCK_DATA_SHIFT)
     */
    
    public Resampler48000 (int channelCount)
    {
        super (channelCount);
        /** 
         * Check if table is defined correctly.
         * BLOCK_DATA.length shall be equal to DST_BLOCK_SIZE
         */
        if (DST_BLOCK_SIZE != BLOCK_DATA.length)
        {
            // Raised at construction, so a table and block size that disagree can never index past
            // the table during resampling.
            throw new RuntimeException ("Resampler 48kHz is broken");
        }
    }

    @Override
    protected SampleBufferDescriptor resampleMono16 (ShortBuffer src,
                                                     int srcSize)
    {
        // Every step is at least 1, so there is at most one output per source sample, counting the
        // carried one; doubled for the duplicated channel.
        ShortBuffer dst = ShortBuffer.allocate (srcSize << 1);
        int dstInd = 0;
        short smp1;
        short smp2;
        short delta;
        // Read before cntSample is incremented, so the carried output uses the table entry that
        // was current when the previous call stopped.
        int mult1 = BLOCK_DATA[cntSample][1];
        
        // The previous call ended on a source sample with no partner; it is paired here with the
        // first new sample. Example: last 1000, first new 2000, factor 32768 gives 1000 + (1000 *
        // 32768 >> 16) = 1500.
        if (needLastSample)
        {
            smp1 = lastSample1;
            smp2 = src.get (0);
            delta = (short) ((smp2 - smp1) * mult1 >> BLOCK_DATA_SHIFT);
            smp1 = (short) (smp1 + delta);
            dst.put (dstInd++, smp1);
            /** 
             * Convert mono to stereo just duplicating mono sample to the left
             * and right channels
             */
            dst.put (dstInd++, smp1);
            cntSample++;
            if (cntSample == DST_BLOCK_SIZE)
            {
                cntSample = 0;
            }            
        }
        
        // The carried sample sits one position before this buffer, so the step of the entry just
        // used, minus one, gives the next start. The modulo recovers that entry even after
        // cntSample wrapped to 0, which gives entry 146 with step 2, so ind starts at 1.
        int ind = needLastSample ? BLOCK_DATA[(cntSample + DST_BLOCK_SIZE - 1) % DST_BLOCK_SIZE][0] - 1 : 0;
        
        // It is necessary to decrease the size because each resampled
        // sample is computed from a pair of adjacent source samples.
        // If ind stops at the last source sample, that sample is kept
        // and the resampled value is computed in the next call.
        int newCntSrc = srcSize - 1;
        
        // Stops while ind + 1 is still a valid index, so both samples of each pair are present.
        while (ind < newCntSrc)
        {
            smp1 = src.get (ind);
            smp2 = src.get (ind + 1);
            // The weight is below 1 << 16, so the result lies between smp1 and smp2.
            delta = (short) ((smp2 - smp1) * BLOCK_DATA[cntSample][1] 
                    >> BLOCK_DATA_SHIFT);
            smp1 = (short) (smp1 + delta);
            dst.put (dstInd++, smp1);
            dst.put (dstInd++, smp1);

            // Steps are 1 or 2; a step of 2 skips a source sample, which is how the output ends up
            // with fewer samples than the input.
            ind = ind + BLOCK_DATA[cntSample][0];
            cntSample++;
            if (cntSample == DST_BLOCK_SIZE)
            {
                cntSample = 0;
            }
        }
        
        // Landing exactly on the last sample means it starts the next pair, so it is saved.
        // Landing one past it, after a step of 2, means the next pair starts at index 0 of the
        // next buffer, so nothing is carried.
        if (ind == newCntSrc)
        {                
            needLastSample = true;
            lastSample1 = src.get (newCntSrc);
        } else {
            needLastSample = false;
        }
         
        // dstInd counts shorts written, two per output frame.
        return new SampleBufferDescriptor (dst, dstInd);
    }
        
    @Override
    protected SampleBufferDescriptor resampleStereo16 (ShortBuffer src,
                                                       int srcSize)
    {
        // Stereo input already has two shorts per frame, so srcSize shorts bound the output just
        // as in the mono case.
        ShortBuffer dst = ShortBuffer.allocate (srcSize);
        int dstInd = 0;
        short smp11;
        short smp12;
        short smp21;
        short smp22;
        short delta1;
        short delta2;        
        // Both channels of the carried frame share this weight, taken before the cursor advances.
        int mult1 = BLOCK_DATA[cntSample][1];
        
        if (needLastSample)
        {
            smp11 = lastSample1;
            smp21 = src.get (0);
            delta1 = (short) ((smp21 - smp11) * mult1 >> BLOCK_DATA_SHIFT);
            smp11 = (short) (smp11 + delta1);
            smp12 = lastSample2;
            smp22 = src.get (1);
            delta2 = (short) ((smp22 - smp12) * mult1 >> BLOCK_DATA_SHIFT);
            smp12 = (short) (smp12 + delta2);
            dst.put (dstInd++, smp11);
            dst.put (dstInd++, smp12);
            cntSample++;
            if (cntSample == DST_BLOCK_SIZE)
            {
                cntSample = 0;
            }
        }
        
        // Same step-minus-one rule as in the mono case, scaled by two shorts per frame.
        int ind = needLastSample ? (BLOCK_DATA[(cntSample + DST_BLOCK_SIZE - 1) % DST_BLOCK_SIZE][0] - 1) << 1 : 0;
        //decrease until 2 because we shall additionaly skip second channel
        int newCntSrc = srcSize - 2;
        // Each pass reads frame ind and frame ind + 2, interpolating left and right separately
        // with the same weight.
        while (ind < newCntSrc)
        {
            int mult = BLOCK_DATA[cntSample][1];
            smp11 = src.get (ind);
            smp12 = src.get (ind + 1);
            smp21 = src.get (ind + 2);
            smp22 = src.get (ind + 3);           
            delta1 = (short) ((smp21 - smp11) * mult >> BLOCK_DATA_SHIFT);
            smp11 = (short) (smp11 + delta1);
            delta2 = (short) ((smp22 - smp12) * mult >> BLOCK_DATA_SHIFT);
            smp12 = (short) (smp12 + delta2);
            dst.put (dstInd++, smp11);
            dst.put (dstInd++, smp12);
            
            // The step counts frames, so it is doubled to move in shorts.
            ind = ind + (BLOCK_DATA[cntSample][0] << 1);
            cntSample++;
            if (cntSample == DST_BLOCK_SIZE)
            {
                cntSample = 0;
            }
        }
        // The left and right samples of the last frame are both carried when it has no partner
        // yet.
        if (ind == newCntSrc)
        {                
            needLastSample = true;
            lastSample1 = src.get (newCntSrc);
            lastSample2 = src.get (newCntSrc + 1);
        } else {
            needLastSample = false;
        }
        
        return new SampleBufferDescriptor (dst, dstInd);
    }
    
    /**
     * This constant determines the size performing resampling procedure on.
     * The size of resampling table shall be equal to this constant
     */
    private static final int DST_BLOCK_SIZE = 147;
    
    /**
     * This constant determines the number of fractional bits of the
     * resampling multipliers
     */
    private static final int BLOCK_DATA_SHIFT = 16;
    
    /**
     * Index of the table entry for the next output; wraps to 0 at 147 and persists across calls,
     * keeping the interpolation phase continuous.
     */
    private int cntSample = 0;
    
    /**
     * Carried last source sample: the mono sample, or the left channel of a stereo frame.
     */
    private short lastSample1 = 0;
    
    /**
     * Right channel of the carried stereo frame; unused by the mono path.
     */
    private short lastSample2 = 0;
    
    /**
     * Set when the previous chunk ended on an unpaired source sample that the next call must
     * interpolate first.
     */
    private boolean needLastSample = false;

    /**
     * Every step is 1 or 2, and every factor is below 65536, so each weight lies in [0, 1).
     */
    private final static int [][] BLOCK_DATA =
    {
        { 1,0,},
        { 1,5795,},
        { 1,11591,},
        { 1,17387,},
        { 1,23182,},
        { 1,28978,},
        { 1,34774,},
        { 1,40569,},
        { 1,46365,},
        { 1,52161,},
        { 1,57957,},
        { 2,63752,},
        { 1,4012,},
        { 1,9808,},
        { 1,15603,},
        { 1,21399,},
        { 1,27195,},
        { 1,32990,},
        { 1,38786,},
        { 1,44582,},
        { 1,50378,},
        { 1,56173,},
        { 2,61969,},
        { 1,2229,},
        { 1,8024,},
        { 1,13820,},
        { 1,19616,},
        { 1,25411,},
        { 1,31207,},
        { 1,37003,},
        { 1,42799,},
        { 1,48594,},
        { 1,54390,},
        { 2,60186,},
        { 1,445,},
        { 1,6241,},
        { 1,12037,},
        { 1,17832,},
        { 1,23628,},
        { 1,29424,},
        { 1,35220,},
        { 1,41015,},
        { 1,46811,},
        { 1,52607,},
        { 1,58402,},
        { 2,64198,},
        { 1,4458,},
        { 1,10253,},
        { 1,16049,},
        { 1,21845,},
        { 1,27641,},
        { 1,33436,},
        { 1,39232,},
        { 1,45028,},
        { 1,50823,},
        { 1,56619,},
        { 2,62415,},
        { 1,2674,},
        { 1,8470,},
        { 1,14266,},
        { 1,20062,},
        { 1,25857,},
        { 1,31653,},
        { 1,37449,},
        { 1,43244,},
        { 1,49040,},
        { 1,54836,},
        { 2,60631,},
        { 1,891,},
        { 1,6687,},
        { 1,12483,},
        { 1,18278,},
        { 1,24074,},
        { 1,29870,},
        { 1,35665,},
        { 1,41461,},
        { 1,47257,},
        { 1,53052,},
        { 1,58848,},
        { 2,64644,},
        { 1,4904,},
        { 1,10699,},
        { 1,16495,},
        { 1,22291,},
        { 1,28086,},
        { 1,33882,},
        { 1,39678,},
        { 1,45473,},
        { 1,51269,},
        { 1,57065,},
        { 2,62861,},
        { 1,3120,},
        { 1,8916,},
        { 1,14712,},
        { 1,20507,},
        { 1,26303,},
        { 1,32099,},
        { 1,37894,},
        { 1,43690,},
        { 1,49486,},
        { 1,55282,},
        { 2,61077,},
        { 1,1337,},
        { 1,7133,},
        { 1,12928,},
        { 1,18724,},
        { 1,24520,},
        { 1,30315,},
        { 1,36111,},
        { 1,41907,},
        { 1,47703,},
        { 1,53498,},
        { 1,59294,},
        { 2,65090,},
        { 1,5349,},
        { 1,11145,},
        { 1,16941,},
        { 1,22736,},
        { 1,28532,},
        { 1,34328,},
        { 1,40124,},
        { 1,45919,},
        { 1,51715,},
        { 1,57511,},
        { 2,63306,},
        { 1,3566,},
        { 1,9362,},
        { 1,15157,},
        { 1,20953,},
        { 1,26749,},
        { 1,32545,},
        { 1,38340,},
        { 1,44136,},
        { 1,49932,},
        { 1,55727,},
        { 2,61523,},
        { 1,1783,},
        { 1,7578,},
        { 1,13374,},
        { 1,19170,},
        { 1,24966,},
        { 1,30761,},
        { 1,36557,},
        { 1,42353,},
        { 1,48148,},
        { 1,53944,},
        { 2,59740,}
   };
}
