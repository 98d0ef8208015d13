/*
 * Wraps a MediaMuxer writing MPEG-4 so that several encoders can share it. It counts added tracks
 * and starts the muxer on its own once the expected number is reached. Samples written before that
 * point, or after stop, are dropped without error. init must come before addTrack, and all methods
 * share one monitor.
 */
package com.motorola.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MuxerWrapper implements MuxerWrapperInterface {
    private static final String TAG = "MuxerWrapper";
    private static final boolean DEBUG = false;
    private MediaMuxer mMuxer = null;
    private boolean mMuxerStarted = false;
    private int mNumberOfTracks = 0;
    /**
     * The track count at which addTrack starts the muxer; with 2, for example, the first addTrack
     * leaves it stopped and the second starts it.
     */
    private int mNumberOfTracksForStart = 0;

    public synchronized void init(String filename, int numTracksForStart) {
        mNumberOfTracksForStart = numTracksForStart;
        try {
            mMuxer = new MediaMuxer(filename, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            throw new RuntimeException("MediaMuxer creation failed", e);
        }
        mMuxerStarted = false;
        mNumberOfTracks = 0;
    }

    public synchronized void stop() {
        if (mMuxer != null) {
            try {
                // MediaMuxer.stop is valid only after start, so a muxer that never received all
                // its tracks is just released.
                if (mMuxerStarted) mMuxer.stop();
                mMuxer.release();
            }
            catch (IllegalStateException e) {} //ignore; the muxer is dropped either way
            finally {
                mMuxer = null;
            }
        }
        mMuxerStarted = false;
        mNumberOfTracks = 0;
    }

    @Override
    public synchronized boolean isMuxerStarted() {
        return mMuxerStarted;
    }

    @Override
    public synchronized int addTrack(MediaFormat trackFormat) {
        int index = mMuxer.addTrack(trackFormat);
        mNumberOfTracks++;
        // start once every expected track has been added
        if (mNumberOfTracks == mNumberOfTracksForStart) {
            mMuxer.start();
            mMuxerStarted = true;
        }
        return index;
    }

    @Override
    public synchronized void writeSampleData(int trackIndex, ByteBuffer byteBuf,
            MediaCodec.BufferInfo bufferInfo) {
        if (mMuxer != null && mMuxerStarted) {
            mMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        }
    }

}
