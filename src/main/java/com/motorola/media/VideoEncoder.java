package com.motorola.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.util.Log;
import android.view.Surface;

import com.motorola.hlrplayer.renderer.utils.EglHelper;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;

/**
 * Encodes what is drawn with OpenGL to H.264 and writes it as one track of the shared muxer. Call
 * initVideo, then start on the thread that draws: it makes an EGL context current there whose
 * window is the encoder's input surface. Each encodeFrame posts the drawn frame with its
 * presentation time; stop ends the stream.
 */
public class VideoEncoder {
    private static final String TAG = "VideoEncoder";
    private static final String VIDEO_MIME_TYPE = "video/avc";
    private static final int I_FRAME_INTERVAL_SEC = 1;
    private static final int TIMEOUT_USEC = 10000;
    /** How long a sample waits for the other tracks to start the muxer before it is handed on. */
    private static final int MUXER_WAIT_MS = 2000;

    private final MuxerWrapperInterface mMuxerWrapper;
    private final EglHelper mEglHelper = new EglHelper();
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private String mFileName;
    private int mWidth;
    private int mHeight;
    private int mFps;
    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private int mTrackIndex = -1;

    public VideoEncoder(MuxerWrapperInterface muxer) {
        mMuxerWrapper = muxer;
    }

    /**
     * Bits per second for the given frame height: 16 Mbit/s from 1080 lines, 8 from 720, else 4.
     */
    public static int calculateVideoBitrate(int height) {
        if (height >= 1080) {
            return 16000000;
        } else if (height >= 720) {
            return 8000000;
        }
        return 4000000;
    }

    /** Only stores the settings; they are applied at start(). */
    public synchronized void initVideo(String fileName, int width, int height, int fps) {
        mFileName = fileName;
        mWidth = width;
        mHeight = height;
        mFps = fps;
    }

    public synchronized boolean start() {
        if (mEncoder != null) {
            throw new IllegalStateException("Can't call start() while running");
        }
        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, calculateVideoBitrate(mHeight));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_SEC);
        try {
            mEncoder = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mInputSurface = mEncoder.createInputSurface();
            mEncoder.start();
            mEglHelper.initEgl(EGL10.EGL_NO_CONTEXT, mInputSurface);
        } catch (Exception e) {
            Log.e(TAG, "start() failed for " + mFileName, e);
            release();
            return false;
        }
        mTrackIndex = -1;
        return true;
    }

    /** Posts the frame drawn since the last call. Returns false when the encoder fails. */
    public synchronized boolean encodeFrame(long ptsNs) {
        if (mEncoder == null) {
            return false;
        }
        try {
            EGLExt.eglPresentationTimeANDROID(EGL14.eglGetCurrentDisplay(),
                    EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW), ptsNs);
            if (!mEglHelper.swapBuffers()) {
                Log.e(TAG, "eglSwapBuffers failed");
                return false;
            }
            drainEncoder(false);
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "encodeFrame() failed", e);
            return false;
        }
    }

    public synchronized boolean stop() {
        if (mEncoder == null) {
            return false;
        }
        try {
            mEncoder.signalEndOfInputStream();
            drainEncoder(true);
        } finally {
            release();
        }
        return true;
    }

    private void release() {
        mEglHelper.close();
        if (mEncoder != null) {
            try {
                mEncoder.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            mEncoder.release();
            mEncoder = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
    }

    /**
     * Moves the ready output to the muxer; with endOfStream, until the end-of-stream buffer.
     * Samples are written only once the muxer has started, that is once every track has its
     * format.
     */
    private void drainEncoder(boolean endOfStream) {
        while (true) {
            int status = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (mMuxerWrapper.isMuxerStarted()) {
                    throw new RuntimeException("format changed twice");
                }
                mTrackIndex = mMuxerWrapper.addTrack(mEncoder.getOutputFormat());
            } else if (status >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(status);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Sent to the muxer with the format.
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0) {
                    for (int waited = 0; !mMuxerWrapper.isMuxerStarted() && waited < MUXER_WAIT_MS; waited += 10) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxerWrapper.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                mEncoder.releaseOutputBuffer(status, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }
}
