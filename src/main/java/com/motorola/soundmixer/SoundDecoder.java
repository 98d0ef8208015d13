/*
 * Decodes the audio track of a sound item's media file with MediaExtractor and MediaCodec. It
 * passes the 16-bit output through a resampler chosen by the track's sample rate and hands it to
 * the sample container. init must run before decode: it opens the file, takes the first audio
 * track whose rate has a resampler, starts the codec and seeks to the item's start plus the start
 * shift. Each decode call queues at most one compressed sample and drains at most one output
 * buffer, both without blocking. Once input runs out, an error occurs or init could not set up a
 * codec, the end-of-file flag is set and later calls push 1024 zeroed samples instead. release
 * frees the codec and extractor.
 */
package com.motorola.soundmixer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

class SoundDecoder extends BaseSoundDecoder {

    private static final boolean DEBUG = false;

    private static final String TAG = "SoundDecoder";

    private static final String MIME_TYPE_AUDIO = "audio";

    /**
     * Number of consecutive decode calls that may find no free codec input buffer before the
     * stream is treated as ended; the counter resets whenever a buffer is obtained.
     */
    private static final int MAX_NO_INPUT_BUFFER = 50;

    private BaseResampler mResampler = null;

    private MediaCodec.BufferInfo mBufferInfo = null;

    private MediaExtractor mMediaExtractor = null;

    private MediaCodec mMediaCodec = null;

    /**
     * Buffer arrays cached from the codec only below API 21 (Lollipop); newer versions fetch each
     * buffer by index instead.
     */
    private ByteBuffer[] mInputBuffers = null;

    private ByteBuffer[] mOutputBuffers = null;

    /**
     * Set once decoding can no longer produce samples; from then on decode emits silence without
     * touching the codec.
     */
    private boolean mEOF = false;

    private int mNoInputBufferCounter = 0;

    SoundDecoder(SoundTrackDecoderInterface soundSampleContainer, SoundItem soundItem, int shift) throws IllegalArgumentException {
        super(soundSampleContainer, soundItem, shift);
    }

    /**
     * Only the nine listed rates are supported; any other rate returns null, which init treats as
     * an unsupported track.
     */
    private BaseResampler createResampler(int sampleRate, int channels) {
        BaseResampler result = null;
        switch (sampleRate) {
            case 8000:
                result = new Resampler8000(channels);
                break;
            case 11025:
                result = new Resampler11025(channels);
                break;
            case 12000:
                result = new Resampler12000(channels);
                break;
            case 16000:
                result = new Resampler16000(channels);
                break;
            case 22050:
                result = new Resampler22050(channels);
                break;
            case 24000:
                result = new Resampler24000(channels);
                break;
            case 32000:
                result = new Resampler32000(channels);
                break;
            case 44100:
                result = new Resampler44100(channels);
                break;
            case 48000:
                result = new Resampler48000(channels);
                break;
        }

        return result;
    }

    /**
     * Initialize audio decoder
     */
    @Override
    public synchronized void init() throws IllegalArgumentException {
        // Resets all per-run state so a repeated init starts from scratch.
        mInitialized = false;
        mEOF = false;
        mNoInputBufferCounter = 0;
        mBufferInfo = new MediaCodec.BufferInfo();
        mMediaExtractor = new MediaExtractor();
        try {
            mMediaExtractor.setDataSource(mSoundItem.getMediaName());
            boolean soundExists = false;
            for (int i = 0; i < mMediaExtractor.getTrackCount(); ++i) {
                MediaFormat format = mMediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith(MIME_TYPE_AUDIO)) {
                    soundExists = true;

                    int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

                    // WMA version 1 switches the decoder type to audio/x-ms-wma-pro and version 2
                    // to audio/x-ms-wma-lossless; a missing key leaves profile 0 and the base MIME
                    // type unchanged.
                    if (mime.equals("audio/x-ms-wma")) {
                        int profile = 0;
                        try {
                            profile = format.getInteger("wma-version");
                        } catch (Exception e) {
                            Log.e(TAG, "WMA version is not specified");
                        }

                        switch (profile) {
                            case 1:
                                mime += "-pro";
                                Log.w(TAG, String.format("reset mime type: %s", mime));
                                break;
                            case 2:
                                mime += "-lossless";
                                Log.w(TAG, String.format("reset mime type: %s", mime));
                                break;
                        }
                    }

                    // A null resampler means the rate is unsupported, so the loop moves on to the
                    // next audio track; the break below stops at the first supported one.
                    mResampler = createResampler(sampleRate, channels);
                    if (mResampler != null) {
                        mMediaCodec = MediaCodec.createDecoderByType(mime);
                        mMediaCodec.configure(format, null, null, 0);
                        mMediaCodec.start();
                        // Before Lollipop buffers are reachable only through these arrays, which
                        // are valid only after start.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            mInputBuffers = mMediaCodec.getInputBuffers();
                            mOutputBuffers = mMediaCodec.getOutputBuffers();
                        }
                        mMediaExtractor.selectTrack(i);
                        // seekTo takes microseconds, e.g. fromMS 1500 with a shift of 500 seeks to
                        // 2,000,000 us, landing on the closest sync sample rather than exactly
                        // there.
                        mMediaExtractor.seekTo((mSoundItem.getFromMS() + mStartShift) * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        mInitialized = true;
                        break;
                    }

                }
            }

            // Both branches end initialized with mEOF set, so the item still plays as silence
            // instead of failing the mix.
            if (!mInitialized)
            {
                if (soundExists)
                {
                    Log.w(TAG, "Unsupported audio parameters");
                    mEOF = true;
                    mInitialized = true;
                }
                else
                {
                    Log.w(TAG, "Media without audio was specified");
                    mEOF = true;
                    mInitialized = true;
                }
            }
        } catch (Exception e) {
            // Any exception during setup is caught here, so decode will only emit silence for this
            // item.
            Log.w(TAG, "SoundDecoder initialization error. Silence block will be added.");
            e.printStackTrace();
            mEOF = true;
            mInitialized = true;
        }
    }

    /**
     * Release audio decoder
     */
    @Override
    public synchronized void release() {
        mInputBuffers = null;
        mOutputBuffers = null;

        // stop can throw in a wrong codec state; release still runs in finally so the codec is
        // freed either way.
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "MediaCodec stop failed", e);
            } finally {
                mMediaCodec.release();
                mMediaCodec = null;
            }
        }
        if (mMediaExtractor != null) {
            mMediaExtractor.release();
            mMediaExtractor = null;
        }
        mInitialized = false;
    }

    /**
     * Decode a block of sound samples and pass the result to the sample container
     */
    @Override
    protected synchronized boolean decode()
    {
        // Returns true without pushing samples when init has not run or release has been called.
        if (!mInitialized) {
            Log.w(TAG, "decode(): not initialized");
            return true;
        }

        // If decoding is completed, insert silence block
        // to keep sound track synchronized.
        if (mEOF)
        {
            // A new zeroed 1024-sample buffer is allocated on each call.
            ShortBuffer silenceBuffer = ShortBuffer.allocate(1024);
            mSoundSampleContainer.pushSamples(silenceBuffer, 1024, this);
            return true;
        }

        try {
            // Timeout 0 makes the dequeue non-blocking; a negative index means no input buffer is
            // free right now.
            int inputBufIndex = mMediaCodec.dequeueInputBuffer(0);
            if (inputBufIndex >= 0) {
                mNoInputBufferCounter = 0;

                ByteBuffer inputBuffer;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    inputBuffer = mInputBuffers[inputBufIndex];
                } else {
                    inputBuffer = mMediaCodec.getInputBuffer(inputBufIndex);
                }
                int sampleSize = mMediaExtractor.readSampleData(inputBuffer, 0);
                inputBuffer.clear();
                long presentationTimeUs = mMediaExtractor.getSampleTime();
                // readSampleData returns a negative size when the extractor has no more samples;
                // an empty end-of-stream buffer is queued and decode switches to silence from the
                // next call on.
                if (sampleSize < 0) {
                    mMediaCodec.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    Log.w(getClass().getSimpleName(), "EOS is reached!");
                    mEOF = true;
                    return true;
                } else {
                    mMediaCodec.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, 0);
                    mMediaExtractor.advance();
                }
            } else {
                // With the limit of 50, the 51st consecutive call without a free buffer ends
                // decoding.
                mNoInputBufferCounter++;

                if (mNoInputBufferCounter > MAX_NO_INPUT_BUFFER) {
                    Log.w(getClass().getSimpleName(), "cannot get available input buffer!");
                    mEOF = true;
                    return true;
                }
            }

            // Output is drained whether or not input was queued in this call, again without
            // waiting.
            int res = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 0);
            switch (res) {
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    break;
                // Matters only below Lollipop, where output buffers are read from the cached
                // array.
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    mOutputBuffers = mMediaCodec.getOutputBuffers();
                    break;
                default:
                    ByteBuffer outputBuffer;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        outputBuffer = mOutputBuffers[res];
                    } else {
                        outputBuffer = mMediaCodec.getOutputBuffer(res);
                    }

                    // BufferInfo.size is in bytes and the output is read as 16-bit samples, so
                    // shifting right by one gives the sample count, e.g. 4096 bytes yield 2048
                    // samples.
                    ShortBuffer sampleBuffer = outputBuffer.asShortBuffer();
                    int sampleBufferSize = (mBufferInfo.size >> 1);

                    if (sampleBufferSize > 0) {
                        // Resample the decoded samples before passing them on
                        if (mResampler != null) {
                            BaseResampler.SampleBufferDescriptor sampleBufferDescriptor =
                                    mResampler.resample(sampleBuffer, sampleBufferSize);
                            // The resampler may return a different buffer and count; those, not
                            // the raw codec output, are pushed.
                            sampleBuffer = sampleBufferDescriptor.getSampleBuffer();
                            sampleBufferSize = sampleBufferDescriptor.getSize();
                        }

                        mSoundSampleContainer.pushSamples(sampleBuffer, sampleBufferSize, this);
                    }
                    outputBuffer.clear();
                    if (mMediaCodec != null) {
                        // Returns the buffer to the codec for reuse; render is false since the
                        // codec was configured without a surface.
                        mMediaCodec.releaseOutputBuffer(res, false);
                    }
                    break;
            }
        } catch (IllegalStateException e) {
            // Any error during a decode step ends decoding, leaving the rest of the item as
            // silence.
            mEOF = true;
        } catch (Exception e) {
            mEOF = true;
            e.printStackTrace();
        }

        // Every path returns true.
        return true;
    }
}
