/*
 * Decodes one video or audio track of a local file with MediaCodec, sending output to a Surface
 * built from the caller's SurfaceTexture. Callers construct it with checked Params, call prepare
 * once, call decodeFrame repeatedly and hand each returned output index back through
 * releaseOutputBuffer, then call release. The State field gates these calls, and
 * mFramesInOutputBufferCount counts output buffers handed out but not yet released.
 */
package com.motorola.hlrplayer.media;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.nio.ByteBuffer;

public class Decoder {
    private static final String TAG = Decoder.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Chooses per-index getInputBuffer on API 21 and later, or the cached getInputBuffers array on
     * older releases.
     */
    private static final boolean IS_API21_OR_HIGHER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public static class Params {
        public final String filePath;
        public final String mimePrefix;
        public final SurfaceTexture surfaceTexture;
        public final Stats stats;

        public Params(String filePath,
                      String mimePrefix,
                      SurfaceTexture surfaceTexture,
                      Stats stats) {
            this.filePath = filePath;
            this.mimePrefix = mimePrefix;
            this.surfaceTexture = surfaceTexture;
            this.stats = stats;
        }
    }

    /**
     * Reused by decodeFrame; outputBufferIndex and ptsMs stay -1 whenever no frame was produced.
     */
    public static class FrameInfo {
        public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        public int outputBufferIndex;
        public long ptsMs;
    }

    private enum State {
        CREATED,
        PREPARING,
        SEEKING,
        DECODING,
        RELEASED,
        ERROR
    }

    // params
    private final String mFilePath;
    private final String mMimePrefix;
    private final SurfaceTexture mSurfaceTexture;
    private final Stats mStats;

    // state
    private State mState;
    private MediaExtractor mReader;
    private MediaCodec mCodec;
    private boolean mIsInputEos;
    private boolean mIsOutputEos;
    private long mSeekTo;
    private TrackInfo mTrackInfo;
    private MediaInfo mMediaInfo;
    private ByteBuffer[] mInputBuffers;

    /**
     * Incremented for each output buffer decodeFrame returns, decremented by each
     * releaseOutputBuffer call, reset to zero by release.
     */
    private int mFramesInOutputBufferCount = 0;


    /**
     * Each input or output dequeue waits at most 10,000 microseconds (10 ms).
     */
    private static final long TIMEOUT_US = 10_000L;


    public Decoder(Params params) {
        if (params.filePath == null) {
            throw new IllegalArgumentException("Expect filePath != null");
        }
        if (params.mimePrefix == null) {
            throw new IllegalArgumentException("Expect mimePrefix != null");
        }
        if (params.surfaceTexture == null) {
            throw new IllegalArgumentException("Expect surfaceTexture != null");
        }

        if (!(new File(params.filePath)).exists()) {
            throw new IllegalArgumentException("Expect filePath file exists");
        }

        // must be either video or audio stream
        if (!"video/".equals(params.mimePrefix) && !"audio/".equals(params.mimePrefix)) {
            throw new IllegalArgumentException("Expect mimePrefix equal to 'video/' or 'audio/', got "
                    + params.mimePrefix);
        }

        mFilePath = params.filePath;
        mMimePrefix = params.mimePrefix;
        mSurfaceTexture = params.surfaceTexture;
        mStats = params.stats;

        mState = State.CREATED;
    }

    /**
     * Only a CREATED decoder can be prepared; any other state, RELEASED included, moves it to
     * ERROR, so it cannot be prepared twice or reused after release. Any exception, including the
     * one thrown on mTrackInfo.mime when no track matches the prefix, is logged and returned as
     * Status.ERROR.
     */
    public int prepare(long seekToMs) {
        if (State.CREATED != mState) {
            Log.e(TAG, "Expect CREATED state, got " + mState);
            mState = State.ERROR;
            return Status.ERROR;
        } else {
            int rv = Status.OK;
            try {
                mState = State.PREPARING;

                mMediaInfo = MediaInfo.readMediaInfo(mFilePath);
                mReader = new MediaExtractor();
                mReader.setDataSource(mFilePath);
                mSeekTo = seekToMs;
                mTrackInfo = TrackInfo.selectTrack(mReader, mMimePrefix);
                // Seeks in microseconds to the sync sample at or before the target: seekToMs 2500
                // becomes 2,500,000, so decoding may start somewhat earlier than asked.
                mReader.seekTo(mSeekTo * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                mCodec = MediaCodec.createDecoderByType(mTrackInfo.mime);
                if (mCodec == null)
                    throw new RuntimeException("Failed to create codec");

                // The local Surface wrapper is released in the finally block whether configure and
                // start succeed or fail.
                Surface surface = new Surface(mSurfaceTexture);
                try {
                    mCodec.configure(mTrackInfo.format, surface, null, 0);
                    mCodec.start();
                }
                catch (Exception ex) {
                    Log.e(TAG, "prepare() failed");
                    ex.printStackTrace();
                    rv = Status.ERROR;
                }
                finally {
                    surface.release();
                }

                if (!IS_API21_OR_HIGHER)
                    mInputBuffers = mCodec.getInputBuffers();
            }
            catch (Exception ex) {
                Log.e(TAG, "prepare() failed");
                ex.printStackTrace();
                rv = Status.ERROR;
            }

            if (rv == Status.OK)
                mState = State.DECODING;
            else
                mState = State.ERROR;

            return rv;
        }
    }


    /**
     * Returns ERROR outside DECODING or when dequeueing output throws, END_OF_DATA after the
     * end-of-stream buffer was returned, OK_CONTINUE when no output is ready within the timeout,
     * and OK with frameInfo filled otherwise. Each OK result holds a codec buffer the caller must
     * pass to releaseOutputBuffer.
     */
    public int decodeFrame(FrameInfo frameInfo) {
        frameInfo.outputBufferIndex = -1;
        frameInfo.ptsMs = -1;

        if (mState != State.DECODING) {
            Log.e(TAG, "decodeFrame(): return as in state " + mState);
            return Status.ERROR;
        }

        if (mIsOutputEos) {
            return Status.END_OF_DATA;
        }

        // Queues samples until no input buffer frees up within the timeout or the track ends, so
        // one call may feed several samples.
        while (!mIsInputEos) {
            ByteBuffer inputBuffer = null;
            int inputBufferIndex = mCodec.dequeueInputBuffer(TIMEOUT_US);
            if (inputBufferIndex >= 0) {
                if (IS_API21_OR_HIGHER)
                    inputBuffer = mCodec.getInputBuffer(inputBufferIndex);
                else
                    inputBuffer = mInputBuffers[inputBufferIndex];
            } else {
                break;
            }

            final int chunkSize = mReader.readSampleData(inputBuffer, 0);
            final long ptsUs = mReader.getSampleTime();
            mReader.advance();

            // A negative size means the track has no more samples; an empty buffer flagged
            // END_OF_STREAM lets the codec flush and mark its last output.
            if (chunkSize < 0) {
                mIsInputEos = true;
                int flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                mCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, flags);
                break;
            }
            // Truncated to milliseconds before queueing: 1,033,366 µs becomes 1033.
            long ptsMs = ptsUs / 1000;
            if (mStats != null)
                mStats.onFrameRead(ptsMs);

            mCodec.queueInputBuffer(inputBufferIndex, 0, chunkSize, ptsMs, 0);
        } // while !mIsInputEos

        // Format and, before API 21, buffers-changed notices carry no frame, so the loop dequeues
        // again; any other result ends it.
        while (!mIsOutputEos) {
            try {
                frameInfo.outputBufferIndex = mCodec.dequeueOutputBuffer(frameInfo.bufferInfo, TIMEOUT_US);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return Status.ERROR;
            }

            // API < 21
            if (!IS_API21_OR_HIGHER && frameInfo.outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                continue;
            }
            if (frameInfo.outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                continue;
            }
            break;
        }

        if (frameInfo.outputBufferIndex < 0) {
            return Status.OK_CONTINUE;
        }

        // input samples are queued with millisecond timestamps, so this value is already in ms
        frameInfo.ptsMs = frameInfo.bufferInfo.presentationTimeUs;

        mFramesInOutputBufferCount ++;

        // The buffer carrying END_OF_STREAM is still returned as OK; only the next call reports
        // END_OF_DATA.
        mIsOutputEos |= ((frameInfo.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0);

        return Status.OK;
    }


    /**
     * Stop failures are swallowed so the codec and extractor still get released; the decoder ends
     * in RELEASED and cannot be prepared again.
     */
    public void release() {
        if (mCodec != null) {
            try {
                mCodec.stop();
            }
            catch (Throwable e) {
            }
            mCodec.release();
            mCodec = null;
        }

        if (mReader != null) {
            mReader.release();
            mReader = null;
        }

        mMediaInfo = null;
        mTrackInfo = null;

        mInputBuffers = null;
        mIsInputEos = false;

        mState = State.RELEASED;
        mFramesInOutputBufferCount = 0;
    }


    /**
     * Returns true only when the codec accepted the buffer with doRender set; a negative index or
     * a zero count is logged instead of passed to the codec.
     */
    public boolean releaseOutputBuffer(int obi, boolean doRender) {
        boolean rv = false;
        if (obi >= 0
                && mFramesInOutputBufferCount > 0) {
            try {
                mCodec.releaseOutputBuffer(obi, doRender);
                rv = doRender;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else
            Log.e(TAG, "obi = " + obi + ", framesInOutputBufferCount = " + mFramesInOutputBufferCount);

        mFramesInOutputBufferCount --;
        return rv;
    }


    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }


    public int getFramesInOutputBuffer() {
        return mFramesInOutputBufferCount;
    }
}
