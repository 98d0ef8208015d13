/*
 * Drives one video and one audio encoder that write into a single MP4 file through a shared
 * MuxerWrapper. initVideo and initAudio each count a track, and start opens the muxer expecting
 * that many tracks before starting both encoders. stop shuts both encoders before the muxer, so
 * their final drained output is written before the file is closed.
 */
package com.motorola.media;

import java.nio.ByteBuffer;

/**
 * A muxer that encodes MPEG4 frames
 */
public class Mpeg4Writer {
    private static final boolean DEBUG = false;
    private static final String TAG = "Mpeg4Writer";
    private boolean mIsRunning = false;
    private String mFileName; //video filename

    /**
     * The track count handed to the muxer; each init call adds one, so calling initAudio twice
     * counts two tracks.
     */
    private int numberOfTracks = 0;

    private MuxerWrapper mMediaMuxerWrapper;
    private AudioEncoder mAudioEncoder;
    private VideoEncoder mVideoEncoder;

    public Mpeg4Writer() {
        mMediaMuxerWrapper = new MuxerWrapper();
        mAudioEncoder = new AudioEncoder(mMediaMuxerWrapper);
        mVideoEncoder = new VideoEncoder(mMediaMuxerWrapper);
    }

    public synchronized void initVideo(String filename,
                                       int width,
                                       int height,
                                       int fps) throws IllegalStateException {
        mFileName = filename;
        mVideoEncoder.initVideo(filename, width, height, fps);
        numberOfTracks++; //initVideo always add a track
    }

    public synchronized void initAudio(int sampleRate, int numOfChannels, int audioBitRate, int audioBufferSize) throws IllegalStateException, IllegalArgumentException  {
        mAudioEncoder.initAudio(sampleRate, numOfChannels, audioBitRate, audioBufferSize);
        numberOfTracks++;
    }

    public boolean isMuxerStarted() {
        return mMediaMuxerWrapper.isMuxerStarted();
    }

    public synchronized boolean start() throws IllegalStateException {
        if (mIsRunning) {
            throw new IllegalStateException("Can't call start() while running");
        }
        // mFileName is set only by initVideo, so initVideo must run before start.
        mMediaMuxerWrapper.init(mFileName, numberOfTracks);
        mVideoEncoder.start();
        mAudioEncoder.start();
        mIsRunning = true;
        
        return true;
    }

    public synchronized boolean stop() {
        if (mIsRunning) {
            mVideoEncoder.stop();
            mAudioEncoder.stop();
            mMediaMuxerWrapper.stop();
            // Resetting the count means both init methods must be called again before the next
            // start.
            numberOfTracks = 0;
            mIsRunning = false;
        }

        return true;
    }

    /**
     * Not synchronized: it only checks the running flag and delegates, leaving the locking to the
     * encoder.
     */
    public boolean encodeFrame(long pts) {
        if (mIsRunning) {
            return mVideoEncoder.encodeFrame(pts);
        }
        return false;
    }

    public boolean encodeAudioBuffer(ByteBuffer buffer, long pts) {
        if (mIsRunning) {
            return mAudioEncoder.encodeAudioBuffer(buffer, pts);
        }
        return false;
    }

    public String getFileName() {
        return mFileName;
    }
}
