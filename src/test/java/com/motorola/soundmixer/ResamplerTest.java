/*
 * Checks the resamplers that bring sound to 44100 Hz stereo. Resampler22050 and Resampler48000
 * carry state from one resample call to the next, so the tests feed input in two slices and join
 * the outputs. A 1000 Hz tone at 22050 Hz must keep its values and zero crossings. Mono input must
 * come out duplicated to stereo. A 48000 Hz ramp split at a chosen frame must give exactly the
 * output of a single call.
 */
package com.motorola.soundmixer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ShortBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reel export brings every sound to 44100 Hz stereo through the resamplers SoundDecoder picks. */
@RunWith(RobolectricTestRunner.class)
public class ResamplerTest {

    /**
     * Copies the first getSize() samples by absolute index, leaving the buffer's position
     * unchanged.
     */
    private static short[] out(BaseResampler.SampleBufferDescriptor d) {
        short[] s = new short[d.getSize()];
        for (int i = 0; i < s.length; i++) {
            s[i] = d.getSampleBuffer().get(i);
        }
        return s;
    }

    /**
     * Compares samples step apart, so a step of 2 follows one channel of interleaved stereo; zero
     * counts as non-negative.
     */
    private static int zeroCrossings(short[] samples, int step) {
        int n = 0;
        for (int i = step; i < samples.length; i += step) {
            if ((samples[i - step] < 0) != (samples[i] < 0)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void a22050HzStereoToneComesOutAsTheSameToneAt44100Hz() {
        // 2205 frames is 0.1 s at 22050 Hz; both channels carry the same 1000 Hz tone at amplitude
        // 10000.
        final int frames = 2205;
        short[] in = new short[2 * frames];
        for (int i = 0; i < frames; i++) {
            in[2 * i] = in[2 * i + 1] = (short) Math.round(10000 * Math.sin(2 * Math.PI * 1000 * i / 22050.0));
        }
        // Fed in two buffers, as the decoder hands them on.
        Resampler22050 r = new Resampler22050(2);
        // The split after frame 1000 (1001 frames) tests that state carries into the second call.
        short[] first = out(r.resample(ShortBuffer.wrap(in, 0, 1001 * 2).slice(), 1001 * 2));
        short[] second = out(r.resample(ShortBuffer.wrap(in, 1001 * 2, in.length - 1001 * 2).slice(), in.length - 1001 * 2));
        short[] res = new short[first.length + second.length];
        System.arraycopy(first, 0, res, 0, first.length);
        System.arraycopy(second, 0, res, first.length, second.length);

        // The test expects one frame fewer than double: 2 * 2205 - 1 = 4409 frames, or 8818
        // samples.
        assertEquals(2 * (2 * frames - 1), res.length);
        for (int k = 0; k < res.length / 2; k++) {
            assertEquals(res[2 * k], res[2 * k + 1]);
            // Output frame k must match the same tone sampled at 44100 Hz, within 120.
            assertEquals(10000 * Math.sin(2 * Math.PI * 1000 * k / 44100.0), res[2 * k], 120);
        }
        assertEquals(zeroCrossings(in, 2), zeroCrossings(res, 2));
    }

    @Test
    public void monoIsWrittenAsStereoAndOtherChannelCountsAreRefused() {
        short[] mono = out(new Resampler22050(1).resample(ShortBuffer.wrap(new short[] {-3, 0}), 2));
        // Two mono frames become three stereo frames: -3, then -2 between -3 and 0, then 0, each
        // written to both channels.
        assertArrayEquals(new short[] {-3, -3, -2, -2, 0, 0}, mono);
        // Three channels are refused with a null result.
        assertNull(new Resampler22050(3).resample(ShortBuffer.wrap(new short[] {1}), 1));
    }

    @Test
    public void a48000HzStreamSplitAfterADoubleStepComesOutAsIfWhole() {
        for (int channels = 1; channels <= 2; channels++) {
            short[] in = new short[channels * 480];
            for (int i = 0; i < in.length; i++) {
                // A ramp of step 50 rises to 479 * 50 = 23950, which stays within the short range.
                in[i] = (short) (i * 50);
            }
            short[] whole = out(new Resampler48000(channels).resample(ShortBuffer.wrap(in), in.length));
            // The first buffer ends on frame 11, the row that steps over two frames.
            Resampler48000 r = new Resampler48000(channels);
            // The first slice holds frames 0 to 11 in either channel count.
            short[] first = out(r.resample(ShortBuffer.wrap(in, 0, 12 * channels).slice(), 12 * channels));
            short[] second = out(r.resample(ShortBuffer.wrap(in, 12 * channels, in.length - 12 * channels).slice(),
                    in.length - 12 * channels));
            short[] split = new short[first.length + second.length];
            System.arraycopy(first, 0, split, 0, first.length);
            System.arraycopy(second, 0, split, first.length, second.length);
            assertArrayEquals(whole, split);
        }
    }
}
