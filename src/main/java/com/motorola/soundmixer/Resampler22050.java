package com.motorola.soundmixer;

import java.nio.ShortBuffer;

/**
 * Resampler from 22050 sample rate to 44100.
 * It is based on averaging between 2 neighbouring samples.
 */
class Resampler22050 extends BaseResampler {
	private short mLastSample1 = 0;
	private short mLastSample2 = 0;

	/**
	 * False only before the first buffer, so the first call emits no leading interpolated frame.
	 */
	private boolean mNeedLastSample = false;

	public Resampler22050(int channelCount) {
		super(channelCount);
	}

	@Override
	protected SampleBufferDescriptor resampleStereo16(ShortBuffer src, int sampleCount) {
		int i;
		// Capacity is 2 shorts per input short plus 2 spare. The output is 2 * sampleCount shorts
		// once a previous frame is held, or 2 * sampleCount - 2 on the first call.
		ShortBuffer dst = ShortBuffer.allocate((sampleCount << 1) + 2);
		int destInd = 0;

		if (mNeedLastSample) {
			// interpolate between the last frame of the previous buffer and the first frame of this one
			short sample1 = src.get(0);
			// Absolute get ignores the buffer position, so src is read from index 0 as interleaved
			// L/R shorts. sampleCount counts shorts and must be even and at least 2.
			short sample2 = src.get(1);
			// The sum is taken in int, so two shorts cannot overflow. >> 1 rounds toward negative
			// infinity: (-3 + 0) >> 1 = -2.
			short avSample1 = (short) ((mLastSample1 + sample1) >> 1);
			short avSample2 = (short) ((mLastSample2 + sample2) >> 1);
			dst.put(0, avSample1);
			dst.put(1, avSample2);
			dst.put(2, sample1);
			dst.put(3, sample2);
			destInd = 4;
		} else {
			dst.put(0, src.get(0));
			dst.put(1, src.get(1));
			destInd = 2;
		}

		for (i = 0; i < sampleCount - 2; i = i + 2) {

			short sample3 = src.get(i + 2);
			short sample4 = src.get(i + 3);

			short avSample1 = (short) ((src.get(i) + sample3) >> 1);
			short avSample2 = (short) ((src.get(i + 1) + sample4) >> 1);

			dst.put(destInd, avSample1);
			dst.put(destInd + 1, avSample2);
			dst.put(destInd + 2, sample3);
			dst.put(destInd + 3, sample4);
			destInd = destInd + 4;
		}
		// remember the last frame to interpolate across the buffer boundary
		mNeedLastSample = true;
		mLastSample1 = src.get(sampleCount - 2);
		mLastSample2 = src.get(sampleCount - 1);
		return new SampleBufferDescriptor(dst, destInd);
	}

	@Override
	protected SampleBufferDescriptor resampleMono16(ShortBuffer src, int sampleCount) {
		int i;
		int destInd = 0;
		// Mono input is written as duplicated L/R pairs, 4 shorts per input sample. That gives 4 *
		// sampleCount in total once a previous sample is held, and sampleCount must be at least 1.
		ShortBuffer dst = ShortBuffer.allocate((sampleCount << 2) + 2);
		short sample1 = src.get(0);

		if (mNeedLastSample) {
			// interpolate between the last sample of the previous buffer and the first sample of this one
			short avSample = (short) ((mLastSample1 + sample1) >> 1);
			dst.put(0, avSample);
			dst.put(1, avSample);
			dst.put(2, sample1);
			dst.put(3, sample1);
			destInd = 4;
		} else {
			dst.put(0, sample1);
			dst.put(1, sample1);
			destInd = 2;
		}

		for (i = 0; i < sampleCount - 1; i++) {
			short sample2 = src.get(i + 1);

			short avSample = (short) ((src.get(i) + sample2) >> 1);

			dst.put(destInd, avSample);
			dst.put(destInd + 1, avSample);
			dst.put(destInd + 2, sample2);
			dst.put(destInd + 3, sample2);
			destInd = destInd + 4;
		}
		// remember the last sample to interpolate across the buffer boundary
		mNeedLastSample = true;
		mLastSample1 = src.get(sampleCount - 1);

		return new SampleBufferDescriptor(dst, destInd);
	}
}
