/*
 * Shows one still frame taken from a video at the clip's extractFrom time. onPrepare first looks
 * up a cached frame in FramePool under the path:pts key and plays it at once if one is found.
 * Otherwise it creates a Decoder, decodes on the worker thread and renders the first frame whose
 * pts is past the target into the surface texture, then releases the decoder. PLAYING is reached
 * only after both onPrepared and the frame render have happened, which mIsPrepared and
 * mWasFrameRendered track.
 */
package com.motorola.hlrplayer.core;

import android.opengl.GLES20;
import android.util.Log;

import com.motorola.hlrplayer.media.Decoder;
import com.motorola.hlrplayer.media.MediaInfo;
import com.motorola.hlrplayer.media.Status;
import com.motorola.hlrplayer.model.ClipFakeImageItem;
import com.motorola.hlrplayer.renderer.utils.FramePool;

public class PlayableFakeImage extends Playable {

    private static final String TAG = PlayableFakeImage.class.getSimpleName();
    private static final boolean LOG_ENTRY_EXIT = false;
    private static final boolean DEBUG = false;

    private static final long PTS_INVALID = -1;
    private Decoder mDecoder;
    private String mFakeImageKey;
    private long mFakeImagePts = PTS_INVALID;
    private FramePool.Entry mFrame;
    private boolean mWasFrameRendered;
    private boolean mIsPrepared;
    private boolean mWasUpdated;

    public PlayableFakeImage(Params params) {
        super(params);
        ClipFakeImageItem fakeImageItem = (ClipFakeImageItem) params.clipItem;
        // The target pts and the cache key are set here at construction, and onRelease clears
        // them.
        mFakeImagePts = fakeImageItem.getExtractFrom();
        mFakeImageKey = makeFakeImageKey(fakeImageItem.getPath(), mFakeImagePts);
    }

    @Override
    protected int onPrepare() {
        setState(Playable.State.PREPARING);

        int status = Status.OK;

        if (mFrame == null) {
            mFrame = FramePool.INSTANCE.getEntry(mFakeImageKey);
        }

        // A cached frame skips decoding: its texture, size and orientation feed the render info
        // directly with a 2D texture target, and status stays OK.
        if (mFrame != null) {
            mSurfaceTexture.setDefaultBufferSize(mFrame.width, mFrame.height);
            mSourceInfo.width = mFrame.width;
            mSourceInfo.height = mFrame.height;
            mSourceInfo.rotation = mFrame.orientation;
            mSourceInfo.texId = mFrame.texId;
            mSourceInfo.texTarget = GLES20.GL_TEXTURE_2D;
            setState(Playable.State.PLAYING);
            sendPlayingMsg();
        } else {
            try {
                // Clears any leftover interrupt, so the decode loop below, which stops on
                // interrupt, isn't cut short.
                Thread.interrupted();
                mDecoder = new Decoder(new Decoder.Params(getClipItem().getPath(), "video/", mSurfaceTexture, null));
                status = mDecoder.prepare(mFakeImagePts);
                if (status == Status.OK) {
                    // prepare is expected to return OK_CONTINUE, and OK is treated the same way so
                    // that decoding still runs.
                    Log.w(TAG, "onPrepare(): unexpectd status OK returned by mDecoder.prepare()");
                    status = Status.OK_CONTINUE;
                }

                if (Status.OK_CONTINUE != status) {
                    setState((status == Status.OK) ? Playable.State.PLAYING : Playable.State.ERROR);
                } else {
                    // Decodes until the frame after mFakeImagePts is rendered into the layer.
                    onPrepared(Status.OK, mDecoder.getMediaInfo());
                    final Decoder.FrameInfo frame = new Decoder.FrameInfo();
                    int rc = Status.OK;
                    // The loop ends when onFrameDecoded has rendered a frame and nulled mDecoder,
                    // when decodeFrame returns anything other than OK or OK_CONTINUE, or when the
                    // thread is interrupted, for example by scheduleRelease.
                    while (mDecoder != null && (rc == Status.OK || rc == Status.OK_CONTINUE)
                            && !Thread.currentThread().isInterrupted()) {
                        rc = mDecoder.decodeFrame(frame);
                        if (rc == Status.OK) {
                            // The layer's update lock is held around handling the frame, and once
                            // the frame is rendered the loop waits on the layer before it exits.
                            mLayer.lockUpdateLock();
                            try {
                                onFrameDecoded(frame.outputBufferIndex, frame.ptsMs);
                                if (mWasFrameRendered) {
                                    mLayer.waitUntilUpdated();
                                }
                            } finally {
                                mLayer.unlockUpdateLock();
                            }
                        }
                    }
                    // Ending without a rendered frame, for example at the end of the stream or on
                    // an interrupt, counts as an error.
                    if (!mWasFrameRendered) {
                        setState(Playable.State.ERROR);
                        status = Status.ERROR;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                setState(Playable.State.ERROR);
                status = Status.ERROR;
            } finally {
                // Releases the decoder on the error paths. On success, onFrameDecoded has already
                // released it and status is still OK_CONTINUE, which is what the player receives.
                if (mDecoder != null && status != Status.OK_CONTINUE) {
                    mDecoder.release();
                    mDecoder = null;
                }
            }
        }
        return status;
    }

    @Override
    protected void onRelease() {
        mFakeImagePts = PTS_INVALID;
        mFakeImageKey = null;
        mFrame = null;
        if (mDecoder != null) {
            mDecoder.release();
            mDecoder = null;
        }
        mWasFrameRendered = false;

    }

    @Override
    public boolean willUseOrUsesDecoder() {
        synchronized (this) {
            return (mFrame == null && (
                    mDecoder != null ||
                            mWasFrameRendered == false)
            );
        }
    }

    @Override
    public boolean needsMipMap() {
        return true;
    }

    public boolean canStartPreparing() {
        synchronized (this) {
            // Once a cache entry is found it is kept, so onPrepare then takes the cached path.
            if (mFrame == null) {
                mFrame = FramePool.INSTANCE.getEntry(mFakeImageKey);
            }
            return mFrame != null;
        }
    }

    private void onPrepared(int status, MediaInfo mediaInfo) {
        synchronized (this) {
            if (status != Status.OK) {
                Log.w(TAG, "onPrepared(): return as status = " + status + ", id = " + getId());
                setState(Playable.State.ERROR);
                sendPreparedMsg(Status.ERROR);
            } else {
                mSourceInfo.width = mediaInfo.width;
                mSourceInfo.height = mediaInfo.height;
                mSourceInfo.rotation = mediaInfo.rotation;
                mIsPrepared = true;
                // PLAYING needs both decoder preparation and a rendered frame. Whichever of the
                // two arrives second sends the playing message.
                if (getState() == Playable.State.PREPARING) {
                    if (mWasFrameRendered) {
                        setState(Playable.State.PLAYING);
                        sendPlayingMsg();
                    }
                }
            }
        }
    }

    private void onFrameDecoded(int outputBufferIndex, long pts) {
        synchronized (this) {
            // Frames at or before the target are dropped without rendering; with target 1000,
            // frames at 967 and 1000 are discarded and 1033 is rendered. The decoder is released
            // right after that one frame is shown.
            if ((pts > mFakeImagePts) && (mWasFrameRendered == false)) {
                mDecoder.releaseOutputBuffer(outputBufferIndex, true);
                mWasFrameRendered = true;
                mDecoder.release();
                mDecoder = null;
                if (getState() == Playable.State.PREPARING) {
                    if (mIsPrepared) {
                        setState(Playable.State.PLAYING);
                        sendPlayingMsg();
                    }
                }
            } else if (mDecoder != null) {
                mDecoder.releaseOutputBuffer(outputBufferIndex, false);
            }
        }
    }
}
