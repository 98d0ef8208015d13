/*
 * Resampler24000 supplies the fixed parameters that BaseUpsampler reads through overridden
 * getters: a 147-row table, a shift of 16 and a stereo output size rule. It keeps no per-instance
 * state of its own, so all instances share the same static table.
 */
package com.motorola.soundmixer;

class Resampler24000 extends BaseUpsampler {
	/**
	 * Must stay equal to the number of rows in BLOCK_DATA (147), because getResampleTableSize
	 * reports it alongside that table.
	 */
	private static final int DST_BLOCK_SIZE = 147;
	/**
	 * Returned by getResampleDataShift; a shift of 16 corresponds to a factor of 65536.
	 */
	private static final int BLOCK_DATA_SHIFT = 16;

	/**
	 * Each row holds two ints, and the first column is only ever 0 or 1; rows are read in order,
	 * one per output position of a block.
	 */
	private static final int[][] BLOCK_DATA = {
			{ 0, 0 },
			{ 1, 35665 },
			{ 0, 5795 },
			{ 1, 41461 },
			{ 0, 11591 },
			{ 1, 47257 },
			{ 0, 17387 },
			{ 1, 53052 },
			{ 0, 23182 },
			{ 1, 58848 },
			{ 0, 28978 },
			{ 1, 64644 },
			{ 1, 34774 },
			{ 0, 4904 },
			{ 1, 40569 },
			{ 0, 10699 },
			{ 1, 46365 },
			{ 0, 16495 },
			{ 1, 52161 },
			{ 0, 22291 },
			{ 1, 57957 },
			{ 0, 28086 },
			{ 1, 63752 },
			{ 1, 33882 },
			{ 0, 4012 },
			{ 1, 39678 },
			{ 0, 9808 },
			{ 1, 45473 },
			{ 0, 15603 },
			{ 1, 51269 },
			{ 0, 21399 },
			{ 1, 57065 },
			{ 0, 27195 },
			{ 1, 62861 },
			{ 1, 32990 },
			{ 0, 3120 },
			{ 1, 38786 },
			{ 0, 8916 },
			{ 1, 44582 },
			{ 0, 14712 },
			{ 1, 50378 },
			{ 0, 20507 },
			{ 1, 56173 },
			{ 0, 26303 },
			{ 1, 61969 },
			{ 1, 32099 },
			{ 0, 2229 },
			{ 1, 37894 },
			{ 0, 8024 },
			{ 1, 43690 },
			{ 0, 13820 },
			{ 1, 49486 },
			{ 0, 19616 },
			{ 1, 55282 },
			{ 0, 25411 },
			{ 1, 61077 },
			{ 1, 31207 },
			{ 0, 1337 },
			{ 1, 37003 },
			{ 0, 7133 },
			{ 1, 42799 },
			{ 0, 12928 },
			{ 1, 48594 },
			{ 0, 18724 },
			{ 1, 54390 },
			{ 0, 24520 },
			{ 1, 60186 },
			{ 1, 30315 },
			{ 0, 445 },
			{ 1, 36111 },
			{ 0, 6241 },
			{ 1, 41907 },
			{ 0, 12037 },
			{ 1, 47703 },
			{ 0, 17832 },
			{ 1, 53498 },
			{ 0, 23628 },
			{ 1, 59294 },
			{ 0, 29424 },
			{ 1, 65090 },
			{ 1, 35220 },
			{ 0, 5349 },
			{ 1, 41015 },
			{ 0, 11145 },
			{ 1, 46811 },
			{ 0, 16941 },
			{ 1, 52607 },
			{ 0, 22736 },
			{ 1, 58402 },
			{ 0, 28532 },
			{ 1, 64198 },
			{ 1, 34328 },
			{ 0, 4458 },
			{ 1, 40124 },
			{ 0, 10253 },
			{ 1, 45919 },
			{ 0, 16049 },
			{ 1, 51715 },
			{ 0, 21845 },
			{ 1, 57511 },
			{ 0, 27641 },
			{ 1, 63306 },
			{ 1, 33436 },
			{ 0, 3566 },
			{ 1, 39232 },
			{ 0, 9362 },
			{ 1, 45028 },
			{ 0, 15157 },
			{ 1, 50823 },
			{ 0, 20953 },
			{ 1, 56619 },
			{ 0, 26749 },
			{ 1, 62415 },
			{ 1, 32545 },
			{ 0, 2674 },
			{ 1, 38340 },
			{ 0, 8470 },
			{ 1, 44136 },
			{ 0, 14266 },
			{ 1, 49932 },
			{ 0, 20062 },
			{ 1, 55727 },
			{ 0, 25857 },
			{ 1, 61523 },
			{ 1, 31653 },
			{ 0, 1783 },
			{ 1, 37449 },
			{ 0, 7578 },
			{ 1, 43244 },
			{ 0, 13374 },
			{ 1, 49040 },
			{ 0, 19170 },
			{ 1, 54836 },
			{ 0, 24966 },
			{ 1, 60631 },
			{ 1, 30761 },
			{ 0, 891 },
			{ 1, 36557 },
			{ 0, 6687 },
			{ 1, 42353 },
			{ 0, 12483 },
			{ 1, 48148 },
			{ 0, 18278 },
			{ 1, 53944 },
			{ 0, 24074 },
			{ 1, 59740 },
			{ 1, 29870 },
	};

	/**
	 * channelCount is passed to the base class unchanged, with no check here.
	 */
	public Resampler24000(int channelCount) {
		super(channelCount);
	}

	@Override
	protected int[][] getResampleTable() {
		return BLOCK_DATA;
	}

	@Override
	protected int getResampleTableSize() {
		return DST_BLOCK_SIZE;
	}

	@Override
	protected int getResampleDataShift() {
		return BLOCK_DATA_SHIFT;
	}

	@Override
	protected int getResampledStereoDataSize(int sampleCount) {
		return sampleCount << 1;
	}
}
