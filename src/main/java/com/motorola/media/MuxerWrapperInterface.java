/*
 * Lets an encoder register its track, check whether the muxer has started, and write encoded
 * samples.
 */
package com.motorola.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface MuxerWrapperInterface {
    public boolean isMuxerStarted();

    public int addTrack(MediaFormat trackFormat) ;

    public void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) ;
}
