package com.motorola.soundmixer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.nio.ShortBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reel export brings every sound to 44100 Hz stereo through the resamplers SoundDecoder picks. */
@RunWith(RobolectricTestRunner.class)
public class ResamplerTest {

    private static short[] out(BaseResampler.SampleBufferDescriptor d) {
        short[] s = new short[d.getSize()];
        for (int i = 0; i < s.length; i++) {
            s[i] = d.getSampleBuffer().get(i);
        }
        return s;
    }

    @Test
    public void stereo22050DoublesAndInterpolatesAcrossBuffers() {
        Resampler22050 r = new Resampler22050(2);
        short[] first = out(r.resample(ShortBuffer.wrap(new short[] {0, 100, 10, 200}), 4));
        assertArrayEquals(new short[] {0, 100, 5, 150, 10, 200}, first);
        short[] second = out(r.resample(ShortBuffer.wrap(new short[] {20, 0}), 2));
        assertArrayEquals(new short[] {15, 100, 20, 0}, second);
    }

    @Test
    public void monoIsWrittenAsStereoAndOtherChannelCountsAreRefused() {
        short[] mono = out(new Resampler22050(1).resample(ShortBuffer.wrap(new short[] {-3, 0}), 2));
        assertArrayEquals(new short[] {-3, -3, -2, -2, 0, 0}, mono);
        assertNull(new Resampler22050(3).resample(ShortBuffer.wrap(new short[] {1}), 1));
    }
}
