/*
 * Callback through which decoders hand back samples and report waiting.
 */
package com.motorola.soundmixer;

import java.nio.ShortBuffer;

interface SoundTrackDecoderInterface {
    public void pushSamples(ShortBuffer buffer, int length, BaseSoundDecoder soundDecoder);
    public void audioDecoderWaiting();
}
