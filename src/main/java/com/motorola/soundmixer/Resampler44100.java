/*
 * Converts 16-bit sample buffers to interleaved stereo without changing the rate: mono input is
 * expanded by writing each sample twice, and stereo input is returned as the same buffer and size.
 */
package com.motorola.soundmixer;

import java.nio.Buffer;
import java.nio.ShortBuffer;

class Resampler44100 extends BaseResampler
{
    public Resampler44100 (int channelCount)
    {
        super (channelCount);
    }

    @Override
    protected SampleBufferDescriptor resampleMono16 (ShortBuffer buffer,
                                                     int size)
    {
        // Two output shorts per input sample, so a mono chunk of 100 samples becomes 200.
        int resampledSize = size << 1;
        ShortBuffer scratch = ShortBuffer.allocate (resampledSize);
        
        // Relative get advances the source buffer's position by size samples.
        for (int i = 0; i < size; i++)
        {
            short data = buffer.get ();
            scratch.put (data);
            scratch.put (data);
        }
        ((Buffer) scratch).rewind ();
        
        return new SampleBufferDescriptor (scratch, resampledSize);
    }

    @Override
    protected SampleBufferDescriptor resampleStereo16 (ShortBuffer buffer,
                                                       int size)
    {
        /**
         * Resampling is unnecessary
         */
        return new SampleBufferDescriptor (buffer, size);

    }

}
