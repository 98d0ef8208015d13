/*
 * Immutable holder for one decode-to time in milliseconds, fixed at construction.
 */
package com.motorola.hlrplayer.media;

public class DecodeOptions {
    private final long mDecodeToMs;

    public DecodeOptions(long decodeToMs) {
        mDecodeToMs = decodeToMs;
    }

    public long getDecodeToMs() {
        return mDecodeToMs;
    }
}
