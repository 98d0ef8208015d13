/*
 * Pushes a single 1024-sample block of zeroed shorts to the sample container on every decode call,
 * reusing it, so a silent item advances the track like a decoding one.
 */
package com.motorola.soundmixer;

import java.nio.ShortBuffer;

class SilenceDecoder extends BaseSoundDecoder {

	private ShortBuffer mSilenceBuffer = null;

	SilenceDecoder(SoundTrackDecoderInterface soundSampleContainer, SoundItem soundItem, int shift) throws IllegalArgumentException {
		super(soundSampleContainer, soundItem, shift);
	}

	@Override
	public void init() {
        mSilenceBuffer = ShortBuffer.allocate(1024);
		mInitialized = true;
	}

	@Override
	public void release() {
		mInitialized = false;
	}

	@Override
	protected boolean decode() {
		// Resets the position to zero before each push, since the same buffer is handed out on
		// every call.
		mSilenceBuffer.rewind();
		mSoundSampleContainer.pushSamples(mSilenceBuffer, 1024, this);
		return true;
	}

}
