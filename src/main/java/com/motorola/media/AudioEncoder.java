/*
 * Encodes raw audio buffers into AAC-LC with MediaCodec and passes the compressed samples to a
 * shared muxer. Callers must call initAudio, then start, then encodeAudioBuffer repeatedly, then
 * stop. start builds the codec from the stored settings. Each encode call first drains pending
 * output without blocking; the drain registers the track when the output format arrives and waits
 * for the muxer to start before writing. stop queues an end-of-stream buffer, drains the remaining
 * output and releases the codec.
 */
package com.motorola.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;

public class AudioEncoder {
    private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
    /**
     * Below API 21 the per-index getInputBuffer and getOutputBuffer calls do not exist, so the
     * array-returning calls are used there instead.
     */
    private static final boolean OLD_API = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    
    private static final boolean DEBUG = false;
    private static final String TAG = "AudioEncoder";
    private boolean mIsRunning = false;

    private MediaCodec mEncoder;
    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * This encoder's muxer track; it stays -1 until the output format arrives and addTrack assigns
     * it.
     */
    private int mTrackIndex;

    private final MuxerWrapperInterface mMuxerWrapper;
    //aac properties
    private int mSampleRate;
    private int mNumOfChannels;
    private int mAudioBufferSize;
    private int mAudioBitRate;

    /**
     * stop() sets this before it takes the monitor, so a drain that holds the lock inside
     * encodeAudioBuffer can see it and stop waiting for the muxer; volatile makes that
     * cross-thread write visible.
     */
    private volatile boolean mStopWasCalled = false;

    public AudioEncoder(MuxerWrapperInterface muxer) {
        mMuxerWrapper = muxer;
    }

    /**
     * Only validates and stores the settings; nothing is built until start(), which reads these
     * fields, so this must come first and a second call replaces the values used for the next
     * codec.
     */
    public synchronized void initAudio(int sampleRate, int numOfChannels, int audioBitRate, int audioBufferSize) throws IllegalStateException, IllegalArgumentException  {
        if (numOfChannels < 1 || numOfChannels > 2) {
            throw new IllegalArgumentException("Number of channels should be either 1 (mono) or 2 (stereo). Multiple channels are not supported by OMX encoder");
        }
        mSampleRate = sampleRate;
        mNumOfChannels = numOfChannels;
        mAudioBufferSize = audioBufferSize;
        mAudioBitRate = audioBitRate;
    }

    private void prepareEncoder() {
        //init audio settings
        mBufferInfo = new MediaCodec.BufferInfo();
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, AUDIO_MIME_TYPE);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE,
                mSampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT,
                mNumOfChannels);
        format.setInteger(MediaFormat.KEY_BIT_RATE,
                mAudioBitRate);
        // The input-size cap tells the codec the largest chunk that encodeAudioBuffer will copy
        // into one input buffer.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,
                mAudioBufferSize);

        //init encoder
        try {
            mEncoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
        } catch (Exception e) {
            throw new RuntimeException("Cannot create encoder");
        }

        // If configure or start fails, the half-built codec is released and cleared so that
        // releaseEncoder skips it later, and the error is then rethrown.
        try {
            mEncoder.configure(format, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            mEncoder.start();
        } catch (RuntimeException e) {
            mEncoder.release();
            mEncoder = null;
            throw e;
        }
        mTrackIndex = -1;
    }

    private void releaseEncoder() {
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
    }

    private void drainEncoder(boolean endOfStream) {
        // Each dequeue attempt waits at most 10 ms.
        final int TIMEOUT_USEC = 10000;

        ByteBuffer[] encoderOutputBuffers = null;
        if (OLD_API) encoderOutputBuffers = mEncoder.getOutputBuffers();

        while (true) {
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            // With endOfStream false, the loop exits at the first empty poll, so the caller never
            // blocks here; with it true, polling continues until the EOS-flagged buffer arrives.
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet; keep spinning only while awaiting EOS
                if (!endOfStream) {
                    break;      // out of while
                }
            } else if (OLD_API && encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = mEncoder.getOutputBuffers();
                Log.d(TAG, "encoder output buffers changed");
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (mMuxerWrapper.isMuxerStarted()) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = mEncoder.getOutputFormat();
                Log.d(TAG, "encoder output format changed: " + newFormat);

                // register the track; the muxer starts once all tracks are added
                mTrackIndex = mMuxerWrapper.addTrack(newFormat);
            } else if (encoderStatus < 0) {
                // let's ignore it
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderStatus);
            } else {
                ByteBuffer encodedData = null;
                if (OLD_API) {
                    encodedData = encoderOutputBuffers[encoderStatus];
                } else {
                    encodedData = mEncoder.getOutputBuffer(encoderStatus);
                }

                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    mBufferInfo.size = 0;
                }

                if (mBufferInfo.size != 0) {
                    // The muxer starts only after every expected track has been added, so audio
                    // output can appear before the other track registers; this loop polls every
                    // 100 ms until then.
                    while (!mMuxerWrapper.isMuxerStarted()) {
                        try {
                          //if we got a stop() call when we were waiting the mediamuxer to start, break
                          if (mStopWasCalled) {
                              // release the current unprocessed buffer and exit
                              mEncoder.releaseOutputBuffer(encoderStatus, false);
                              // Leaving here drops this sample and ends the drain, whether the
                              // caller was encodeAudioBuffer or stop itself.
                              return;
                          }
                          //wait for the muxer to start
                          Thread.sleep(100);
                        } catch (Exception e) {
                            //Thread.sleep error, ignore
                        }
                    }

                    if (!mMuxerWrapper.isMuxerStarted()) throw new RuntimeException("muxer hasn't started");

                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(mBufferInfo.offset);
                    // For example, offset 0 and size 371 give position 0 and limit 371, so the
                    // muxer reads exactly the encoded bytes.
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxerWrapper.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                }

                // Every dequeued buffer goes back to the codec, written or not; without this the
                // codec would run out of output buffers.
                mEncoder.releaseOutputBuffer(encoderStatus, false);

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    }
                    break;      // out of while
                }
            }
        }
    }

    public synchronized boolean start() throws IllegalStateException {
        if (mIsRunning) {
            throw new IllegalStateException("Can't call start() while running");
        }
        // The codec is built before the flags are set, so a creation failure leaves the encoder
        // not running and start can be called again; the stop flag from the last session is then
        // cleared.
        prepareEncoder();
        mStopWasCalled = false;
        mIsRunning = true;
        return true;
    }

    public boolean stop() {
        mStopWasCalled = true;
        synchronized (this) {
            if (mIsRunning) {
                try {
                    final int TIMEOUT_USEC = -1; //we want to wait or else we won't be able to give the EOS
                    int inputBufferIndex = mEncoder.dequeueInputBuffer(TIMEOUT_USEC);
                    if (inputBufferIndex >= 0) {
                        // The end-of-stream marker carries four zero bytes of payload.
                        byte[] empty = new byte[4];
                        ByteBuffer inputBuffer;
                        if (OLD_API) {
                            inputBuffer = mEncoder.getInputBuffers()[inputBufferIndex];
                        } else {
                            inputBuffer = mEncoder.getInputBuffer(inputBufferIndex);
                        }
                        inputBuffer.clear();
                        inputBuffer.put(empty);
                        long eosTimestamp = lastPts; //EOS uses the last queued PTS
                        mEncoder.queueInputBuffer(inputBufferIndex, 0, empty.length, eosTimestamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                    // With endOfStream true, this keeps polling until the codec emits its
                    // EOS-flagged buffer.
                    drainEncoder(true);
                } finally {
                    // The finally block releases the codec even if queuing or draining throws.
                    releaseEncoder();
                }

                mIsRunning = false;
            }
        }
        return true;
    }

    /**
     * Each queued input buffer sets this and stop reads it; both accesses happen under the
     * object's monitor.
     */
    long lastPts = 0; //used to determine the last PTS

    public synchronized boolean encodeAudioBuffer(ByteBuffer buffer, long pts) {
        if (mIsRunning) {
            // Draining first frees output buffers so the codec can take more input; it cannot
            // block, because endOfStream is false.
            drainEncoder(false);
            try {
                final int TIMEOUT_USEC = -1; //wait until an input buffer is available
                int inputBufferIndex = mEncoder.dequeueInputBuffer(TIMEOUT_USEC);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer;
                    if (OLD_API) {
                        inputBuffer = mEncoder.getInputBuffers()[inputBufferIndex];
                    } else {
                        inputBuffer = mEncoder.getInputBuffer(inputBufferIndex);
                    }
                    inputBuffer.clear();
                    // put copies all remaining bytes and moves the source buffer's position to its
                    // limit; a source larger than the input buffer throws BufferOverflowException,
                    // which the catch below logs.
                    inputBuffer.put(buffer);

                    long pts1 = pts;
                    lastPts = pts1;
                    // The queued size is the number of bytes just copied; for example, 2048
                    // remaining bytes leave the position at 2048.
                    mEncoder.queueInputBuffer(inputBufferIndex, 0, inputBuffer.position(), pts1, 0);
                }
            } catch (Throwable t) {
                Log.e(TAG, "encodeAudioBuffer exception", t);
            }
            // Returns true whenever the encoder is running, even if queuing failed and was only
            // logged; false means it was not started.
            return true;
        }
        return false;
    }
}
