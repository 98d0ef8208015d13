/*
 * Sink for mixed interleaved 16-bit buffers, started before processing begins.
 */
package com.motorola.soundmixer;

interface SoundProcessorInterface {
    void start();
    void stop();
    void process(short[] audioBuffer, int size);
}
