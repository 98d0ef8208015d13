/*
 * Plays one video clip on the timeline: it gets a decoder from the shared DecoderPool, decodes one
 * frame per MSG_DECODE message and shows the queued frame closest to the clock time on mLayer.
 * While the state is PREPARING or PLAYING, each decode step posts the next one. Once
 * onDecoderDeficit has been called and the clock reaches the buffering point, the remaining frames
 * are copied into a GL frame buffer keyed by timeline PTS. The decoder is then released and
 * returned to the pool, and getSourceInfo serves those textures instead. Shared fields are guarded
 * by this object's monitor, and with a stepped clock, decodeNextFrame and waitForItemReady hand
 * off through mReadyForTime and notifyAll.
 */
package com.motorola.hlrplayer.core;

import android.opengl.GLES20;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.hlrplayer.media.Decoder;
import com.motorola.hlrplayer.media.MediaInfo;
import com.motorola.hlrplayer.media.ReadyBuffers;
import com.motorola.hlrplayer.media.Stats;
import com.motorola.hlrplayer.media.Status;
import com.motorola.hlrplayer.model.ClipVideoItem;
import com.motorola.hlrplayer.model.Transition;
import com.motorola.hlrplayer.renderer.GlFramesBuffer;
import com.motorola.hlrplayer.renderer.RenderSourceInfo;
import com.motorola.hlrplayer.renderer.utils.FramePool;

import java.util.Map;
import java.util.TreeMap;

public class PlayableVideo extends Playable implements DecoderPool.DecoderUser {

    private static final String TAG = PlayableVideo.class.getSimpleName();

    private static final boolean DEBUG = false;
    private static final boolean PERFORMANCE = false;

    /**
     * Message codes dispatched by handleMessage; any other code falls through to the superclass
     * handler.
     */
    private static final int MSG_DECODE = 272;
    private static final int MSG_INTERRUPT_SEEK = 275;
    private static final int MSG_DECODER_AVAILABLE = 288;
    /**
     * Number of textures createBuffer allocates when switching to buffered playback.
     */
    private static final int FRAME_BUFFER_SIZE = 15;
    private Decoder mDecoder;
    /**
     * True between a refused requestDecoder in onPrepare and handleDecoderAvailable or onRelease;
     * onRelease uses it to call returnDecoder even though no decoder is held.
     */
    private boolean mIsWaitingForDecoder;

    /**
     * Decoded output buffers not yet shown, looked up by presentation time; set to null by
     * onRelease.
     */
    private ReadyBuffers mReadyBuffers = new ReadyBuffers();
    /**
     * Item time of the latest updateTexture request; later requests must not be earlier.
     */
    private long mLastRequestedTimeMs = -1L;
    /**
     * PTS of the last frame handed to the layer, -1 until the first one; bufferFakeImageIfNeeded
     * passes it to the layer.
     */
    private long mTimeOfLastReturnedFrame = -1L;
    private GlFramesBuffer mFramesBuffer;
    private Stats mStats = new Stats();
    private final Decoder.FrameInfo mFrameInfo = new Decoder.FrameInfo();
    /**
     * Timeline PTS to texture id of each frame copied into mFramesBuffer; read with floorEntry in
     * getSourceInfo.
     */
    private final TreeMap<Long, Integer> mPtsToTexMap = new TreeMap<Long, Integer>();
    private final RenderSourceInfo mBufferSourceInfo = new RenderSourceInfo();
    private boolean mIsBuffering;
    /**
     * Volatile because it is read by getSourceInfo callers; set once the decoder has been given up
     * after buffering.
     */
    private volatile boolean mPlayFromBuffer;
    /**
     * Previous timeline time seen by bufferFakeImageIfNeeded, so the fake image is captured when
     * playback crosses mFakeImagePts.
     */
    private long mPrevTimelinePtsMs = -1L;
    /**
     * Timeline time of the fake image, or -1 when the clip has none (mFakeImageKey is then null).
     */
    private final long mFakeImagePts;
    private final String mFakeImageKey;
    /**
     * Clock time from which buffering may start: the start of the following transition, or the
     * clip's timeline end when there is none.
     */
    private final long mBufferFromMs;
    /**
     * Clock time for which a frame was last made ready with a stepped clock; waitForItemReady
     * waits until it equals the clock time.
     */
    private long mReadyForTime = -1L;
    /**
     * Set from another thread by onDecoderDeficit and cleared by decodeNextFrame after the frames
     * are buffered.
     */
    private volatile boolean mFreeDecoderAsap;
    /**
     * Requested item time minus the PTS of the frame returned for it, read through getLateByMs.
     */
    private volatile long mLateByMs;
    private static final long ALLOWED_DELTA_MS = 100L;

    public PlayableVideo(Params params) {
        super(params);
        ClipVideoItem videoItem = (ClipVideoItem) params.clipItem;
        if (videoItem.getFakeImagePts() >= 0L) {
            // The fake image PTS is given in item time and stored in timeline time, so it can be
            // compared with clock times.
            mFakeImagePts = itemToTimelineTime(videoItem.getFakeImagePts());
            mFakeImageKey = makeFakeImageKey(videoItem.getPath(), videoItem.getFakeImagePts());
        } else {
            mFakeImagePts = -1L;
            mFakeImageKey = null;
        }
        Transition tr = videoItem.getTranstionAfter();
        // For example, with a transition starting at timeline 9000 buffering may begin at 9000;
        // without one it begins at the clip's timeline end.
        mBufferFromMs = tr == null ? videoItem.getTimelineToMs() : tr.getTimelineFromMs();
    }

    public ClipVideoItem getClipVideoItem() {
        return (ClipVideoItem)getClipItem();
    }

    @Override
    public boolean needsMipMap() {
        return true;
    }

    @Override
    protected int onPrepare() {
        // Returns OK_CONTINUE when the pool has no decoder free; preparation then continues in
        // handleDecoderAvailable. A second call while a decoder is held returns ERROR.
        int status;

        synchronized (this) {
            if (mDecoder != null) {
                Log.e(TAG, "onPrepare(): expect mDecoder == null");
                status = Status.ERROR;
            } else {
                setState(State.PREPARING);

                DecoderPool pool = DecoderPool.INSTANCE;
                if (!pool.requestDecoder(this)) {
                    mIsWaitingForDecoder = true;
                    status = Status.OK_CONTINUE;
                } else {
                    status = prepareDecoder();
                }
            }
        }

        return status;
    }

    /**
     * Builds the decoder on mSurfaceTexture, seeks it to mInitialPositionMs and starts the decode
     * loop only when prepare returns OK. Any exception is logged and mapped to ERROR.
     */
    private int prepareDecoder() {
        int status;

        try {
            final Decoder.Params params = new Decoder.Params(getClipVideoItem().getPath(),
                    "video/", mSurfaceTexture, mStats);
            mDecoder = new Decoder(params);
            status = mDecoder.prepare(mInitialPositionMs);
            if (status == Status.OK) {
                sendMsg(MSG_DECODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = Status.ERROR;
        }

        return status;
    }

    @Override
    protected void onRelease() {
        synchronized (this) {
            // The pool slot is returned both when a decoder is held and while still waiting, so
            // the pool stops counting this item.
            if ((mDecoder != null) || mIsWaitingForDecoder) {
                DecoderPool pool = DecoderPool.INSTANCE;
                pool.returnDecoder(this);
            }
            mIsWaitingForDecoder = false;

            if (mDecoder != null) {
                // Ready buffers are cleared through the decoder before it is released.
                mReadyBuffers.clear(mDecoder);
                mDecoder.release();
                mDecoder = null;
            }

            deleteBuffer();

            mReadyBuffers = null;
            mLastRequestedTimeMs = -1L;
            mTimeOfLastReturnedFrame = -1L;
            mStats = null;
            mIsBuffering = false;
            mPlayFromBuffer = false;
        }
    }

    /**
     * Returns whether more frames should be requested: false when nothing is queued or playback is
     * from the buffer. If the closest frame is still in the future and one is already shown, it
     * returns true without changing the picture. For example, a request at 1000 with the closest
     * frame at 1033 keeps the current frame; with the closest at 967 that frame is shown and
     * mLateByMs is 33. Otherwise the result is false only when findClosestBuffer returned 1.
     */
    private boolean updateTexture(long timelineTimeMs) {
        boolean requestMore;
        final ReadyBuffers.ReadyBufferInfo readyBufferInfo = new ReadyBuffers.ReadyBufferInfo();
        final int rc;

        synchronized (this) {
            long itemTime = timelineToItemTime(timelineTimeMs);
            // Requests are expected in non-decreasing time order; going back throws rather than
            // showing a stale frame.
            if (itemTime < mLastRequestedTimeMs) {
                throw new IllegalArgumentException("Expect time not earlier, than " +
                        mLastRequestedTimeMs + ", got " + itemTime);
            }
            mLastRequestedTimeMs = itemTime;

            if (mReadyBuffers.size() == 0) {
                if (mTimeOfLastReturnedFrame < 0) {
                    Log.e(TAG, "frame not ready");
                }
                return false;
            }

            if (mPlayFromBuffer) {
                bufferFakeImageIfNeeded(timelineTimeMs);
                return false;
            }

            rc = mReadyBuffers.findClosestBuffer(itemTime,
                    mStats.getFrameDuration(), readyBufferInfo, mDecoder);

            // Keeps the frame already on screen instead of showing one early; before the first
            // frame the future frame is shown anyway.
            if ((itemTime < readyBufferInfo.mPresentationTimeMs) &&
                    (mTimeOfLastReturnedFrame >= 0)) {
                return true;
            }

            mTimeOfLastReturnedFrame = readyBufferInfo.mPresentationTimeMs;

            mLateByMs = itemTime - mTimeOfLastReturnedFrame;
            if (mLateByMs >= ALLOWED_DELTA_MS) {
                Log.w(TAG, "(requested PTS - returned PTS) = " + mLateByMs);
            }

            // The buffer is removed under the lock; rendering happens after it is released, so the
            // layer wait does not block other users of this monitor.
            mReadyBuffers.removeBuffer(mTimeOfLastReturnedFrame, mDecoder);
        }

        // Index -1 means the frame was queued while buffering and has already been rendered by
        // bufferFrame, so nothing is released here.
        if (readyBufferInfo.mOutputBufferIndex >= 0) {
            mLayer.lockUpdateLock();
            try {
                if (mDecoder.releaseOutputBuffer(
                        readyBufferInfo.mOutputBufferIndex, true)) {
                    mLayer.waitUntilUpdated();
                }
            } finally {
                mLayer.unlockUpdateLock();
            }
        }

        synchronized (this) {
            // Runs after the frame is on the layer, so bufferFakeImage copies the new picture.
            bufferFakeImageIfNeeded(timelineTimeMs);
            requestMore = (rc != 1);
        }

        return requestMore;
    }

    /**
     * Captures the layer into FramePool only when time crosses the fake image PTS between calls
     * and the pool lacks the key. For example, with prev 4980, fake 5000 and now 5013 it buffers;
     * at 5046 prev is 5013 and it does not.
     */
    private void bufferFakeImageIfNeeded(long timelinePtsMs) {
        if (mFakeImageKey != null) {
            if ((mPrevTimelinePtsMs < mFakeImagePts) && (mFakeImagePts <= timelinePtsMs)) {
                final FramePool pool = FramePool.INSTANCE;
                if (pool.getEntry(mFakeImageKey) == null) {
                    final RenderSourceInfo rsi = mLayer.bufferFakeImage(mTimeOfLastReturnedFrame);
                    if (rsi == null) {
                        Log.w(TAG, "failed to buffer fake image");
                    } else {
                        pool.putFrame(mFakeImageKey, rsi.texId,
                                rsi.width, rsi.height, rsi.rotation);
                    }
                }
            }
            mPrevTimelinePtsMs = timelinePtsMs;
        }
    }

    @Override
    public RenderSourceInfo getSourceInfo(long ptsMs) {
        RenderSourceInfo rsi;

        synchronized (this) {
            if (!mPlayFromBuffer) {
                rsi = super.getSourceInfo(ptsMs);
                return rsi;
            }

            Map.Entry<Long, Integer> entry = mPtsToTexMap.floorEntry(ptsMs);
            if (entry == null) {
                Log.w(TAG, "getSourceInfo(): mPtsToTexMap doesn't have entry for ptsMs = " +
                        ptsMs);
                rsi = super.getSourceInfo(ptsMs);
                return rsi;
            }
            mTimeOfLastReturnedFrame = entry.getKey();
            mBufferSourceInfo.texId = entry.getValue();
            rsi = mBufferSourceInfo;
        }

        return rsi;
    }

    /**
     * Renders the decoder output (when obi >= 0) onto the layer, then copies the layer into a free
     * texture of mFramesBuffer. The mapping is stored under the frame's timeline PTS.
     */
    private void bufferFrame(int obi, long itemPtsMs) {
        long ptsMs;
        final int texId;

        if (mDecoder == null) {
            Log.w(TAG, "bufferFrame(2): mDecoder is null");
            return;
        }

        if (obi >= 0) {
            mLayer.lockUpdateLock();
            try {
                if (mDecoder.releaseOutputBuffer(obi, true)) {
                    mLayer.waitUntilUpdated();
                }
            } finally {
                mLayer.unlockUpdateLock();
            }
        }

        // Item to timeline time: with itemPtsMs 2500, extractFrom 2000 and timelineFrom 8000,
        // ptsMs is 8500.
        ptsMs = itemPtsMs - getClipItem().getExtractFrom() + getClipItem().getTimelineFromMs();

        texId = mFramesBuffer.useFrame();
        if (-1 == texId) {
            Log.w(TAG, "bufferFrame(1): #1 no texture to buffer frame into");
            return;
        }

        mLayer.bufferFrame(texId, mBufferSourceInfo.width, mBufferSourceInfo.height);

        // The first buffered frame is stored at PTS 0
        if (mPtsToTexMap.isEmpty()) {
            // Keying the first frame at 0 lets floorEntry find a frame for any time before the
            // later keys.
            ptsMs = 0L;
        }

        // For a duplicate PTS the first texture stays mapped; the texture taken by useFrame is
        // still consumed.
        if (!mPtsToTexMap.containsKey(ptsMs)) {
            mPtsToTexMap.put(ptsMs, texId);
        } else {
            Log.w(TAG, "bufferFrame(2): returning as frame at " + ptsMs + " is already buffered");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DECODE:
                decodeNextFrame();
                break;

            case MSG_INTERRUPT_SEEK:
                // Ends preparation early with the current media info, without waiting for a frame
                // near the initial position.
                if (getState() == State.PREPARING && mDecoder != null) {
                    onPrepared(Status.OK,
                            mDecoder.getMediaInfo());
                }
                break;

            case MSG_DECODER_AVAILABLE:
                handleDecoderAvailable();
                break;

            default:
                return super.handleMessage(msg);
        }

        return true;
    }

    /**
     * One step of the decode loop: decode a frame, update state and preparation, buffer or show
     * frames, and post the next step.
     */
    private void decodeNextFrame() {
        final State state = getState();

        if ((state != State.PREPARING) && (state != State.PLAYING)) {
            Log.w(TAG, "decodeTwo(): return as in state " + state + ", id = " + getId());
            return;
        }

        if (!mClock.isRealTime()) {
            // With a stepped clock, once a frame is ready for the current time, it waits for the
            // clock to move instead of decoding ahead. If waitForStep returns false, the step is
            // re-posted.
            if (mReadyForTime == mClock.getTime()) {
                final boolean result = mClock.waitForStep(mReadyForTime);
                if (!result) {
                    if ((getState() == State.PREPARING) || (getState() == State.PLAYING)) {
                        sendMsg(MSG_DECODE);
                    }
                    return;
                }
            }
        }

        // Decoding runs outside the lock, so a blocking decode does not hold up getSourceInfo or
        // waitForItemReady.
        final int status = mDecoder.decodeFrame(mFrameInfo);

        synchronized (this) {
            if (status == Status.END_OF_DATA) {
                if (getState() == State.PREPARING) {
                    onPrepared(Status.OK,
                            mDecoder.getMediaInfo());
                }
                setState(State.END_OF_DATA);
            } else if (status == Status.ERROR) {
                setState(State.ERROR);
            } else if (status == Status.OK_CONTINUE) {
                // pending: nothing decoded this time
            } else if (status == Status.OK) {
                // A frame at or past extractTo ends the clip; preparation is completed first, so a
                // clip with no usable frames still reaches PLAYING before END_OF_DATA.
                if (mFrameInfo.ptsMs >= getClipItem().getExtractTo()) {
                    if (getState() == State.PREPARING) {
                        onPrepared(Status.OK,
                                mDecoder.getMediaInfo());
                    }

                    setState(State.END_OF_DATA);
                } else {
                    onFrameDecoded(mFrameInfo.outputBufferIndex, mFrameInfo.ptsMs);
                    if (getState() == State.PREPARING) {
                        // prepared once a frame close enough to the initial position is decoded
                        if (mInitialPositionMs <= mFrameInfo.ptsMs + 17L) {
                            onPrepared(Status.OK,
                                    mDecoder.getMediaInfo());
                        }
                    }
                }
            } else {
                Log.e(TAG, "decodeTwo(): unexpected status " + status);
                setState(State.ERROR);
            }

            if (getState() == State.ERROR) {
                Log.e(TAG, "decodeTwo(): return as in state ERROR, status = " + status);
                return;
            }

            long pts = mClock.getTime();
            // Buffering starts once the clock passes the buffering point or data has ended, and
            // only after a deficit was signalled. The flag is cleared, so frames are copied only
            // once.
            if ((pts >= mBufferFromMs) || (getState() == State.END_OF_DATA)) {
                if (mFreeDecoderAsap) {
                    mIsBuffering = true;
                    createBuffer(FRAME_BUFFER_SIZE);

                    // don't forget first (current) decoded
                    bufferFrame(-1, mTimeOfLastReturnedFrame);

                    for (int i = 0; i < mReadyBuffers.size(); i++) {
                        ReadyBuffers.ReadyBufferInfo rbi = mReadyBuffers.at(i);
                        bufferFrame(rbi.mOutputBufferIndex, rbi.mPresentationTimeMs);
                    }

                    mFreeDecoderAsap = false;
                }
            }

            // While buffering, decoding continues into the buffer. Once the state leaves PREPARING
            // and PLAYING, the decoder is released and returned, and playback switches to the
            // buffer.
            if (mIsBuffering) {
                if (getState() == State.PREPARING || getState() == State.PLAYING) {
                    sendMsg(MSG_DECODE);
                } else if (mDecoder != null) {
                    // we must free up decoder *asap*
                    mDecoder.release();
                    mDecoder = null;

                    DecoderPool pool = DecoderPool.INSTANCE;
                    pool.returnDecoder(this);

                    mPlayFromBuffer = true;
                }
            } else {
                // With a stepped clock, mReadyForTime is set and waiters are woken when
                // updateTexture returns true or data has ended.
                if (isShownAt(pts) &&
                        (getState() == State.PLAYING || getState() == State.END_OF_DATA)) {
                    if (mClock.isRealTime()) {
                        updateTexture(pts);
                    } else {
                        final boolean brv = updateTexture(pts);
                        if (brv || (!brv && getState() == State.END_OF_DATA)) {
                            mReadyForTime = pts;
                            this.notifyAll();
                        }
                    }
                }

                if (getState() == State.PREPARING || getState() == State.PLAYING) {
                    sendMsg(MSG_DECODE);
                }
            }
        }
    }

    @Override
    public void waitForItemReady() {
        long fromMs = SystemClock.elapsedRealtime();
        
        synchronized (this) {
            if (!mPlayFromBuffer && (getState() == State.PLAYING)) {
                long pts = mClock.getTime();
                // Polls every 2 ms until the frame for the current clock time is shown. It stops
                // early at the buffering point or once the item is no longer PLAYING, and
                // exceptions from wait are ignored.
                while (mReadyForTime != pts) {
                    if (pts >= mBufferFromMs) {
                        break;
                    }
                    if (getState() != State.PLAYING) {
                        break;
                    }
                    try {
                        wait(2);
                        pts = mClock.getTime();
                    } catch (Exception e) {}
                }
            }
        }
        
        long durMs = SystemClock.elapsedRealtime() - fromMs;
        if (durMs > 10L) {
            Log.i(TAG, "waitForItemReady(): spent, ms " + durMs);
        }
    }

    /**
     * Reached from several paths; the PREPARING check makes only the first successful call copy
     * the dimensions, enter PLAYING and send the playing message.
     */
    private void onPrepared(int status, MediaInfo mediaInfo) {
        synchronized (this) {
            if (getState() != State.PREPARING) {
                Log.w(TAG, "onPrepared(): return as in state " + getState() + ", id = " + getId());
                return;
            }

            if (Status.OK != status) {
                Log.w(TAG, "onPrepared(): status = " + status + ", - returning");
                return;
            }

            mSourceInfo.width = mediaInfo.width;
            mSourceInfo.height = mediaInfo.height;
            mSourceInfo.rotation = mediaInfo.rotation;

            setState(State.PLAYING);
            sendPlayingMsg();
        }
    }

    /**
     * Queues a decoded frame, or drops it by releasing it unrendered when addBuffer refuses it.
     */
    private void onFrameDecoded(int outputBufferIndex, long pts) {
        State state = getState();

        if ((state != State.PLAYING) && (state != State.PREPARING)) {
            return;
        }

        mStats.onFrameDecoded(SystemClock.elapsedRealtime());

        int normalizedOutputBufferIndex = -1;
        // While buffering, the queued index is -1 so updateTexture will not render it again;
        // bufferFrame renders it right away.
        if (!mIsBuffering) {
            normalizedOutputBufferIndex = outputBufferIndex;
        }

        if (getState() != State.PLAYING) {
            if (getState() == State.PREPARING) {
                // During preparation only the newest decoded frame is kept, so the one near the
                // initial position is shown first.
                mReadyBuffers.clear(mDecoder);
            }
        }
        if (!mReadyBuffers.addBuffer(normalizedOutputBufferIndex, pts)) {
            mDecoder.releaseOutputBuffer(outputBufferIndex, false);
        } else if (mIsBuffering) {
            bufferFrame(outputBufferIndex, pts);
        }
    }

    @Override
    public synchronized boolean willUseOrUsesDecoder() {
        return (getState() == State.DATA_SET) || (mDecoder != null);
    }

    /**
     * Scales the buffer so its smaller side fits the output frame's smaller side, keeping the
     * aspect ratio. For example, 1920x1080 content with a 1280x720 output gives k = 1.5 and
     * 1280x720; fractions are truncated.
     */
    private void createBuffer(int maxFrames) {
        mFramesBuffer = new GlFramesBuffer();

        int width = mSourceInfo.width;
        int height = mSourceInfo.height;

        // if content is bigger than the output frame, decrease its size
        final int contentMinDim = Math.min(width, height);
        final int maxMinFrameDim = Math.min(sOutputFrameHeight, sOutputFrameWidth);
        if (contentMinDim > maxMinFrameDim) {
            final float k = (float)contentMinDim/maxMinFrameDim;
            width = (int) (width/k);
            height = (int) (height/k);
        }

        mBufferSourceInfo.width = width;
        mBufferSourceInfo.height = height;
        mBufferSourceInfo.rotation = mSourceInfo.rotation;
        mBufferSourceInfo.texTarget = GLES20.GL_TEXTURE_2D;
        mFramesBuffer.create(maxFrames, width, height);
    }

    /**
     * Frees the GL textures and clears the PTS map, which would otherwise point at deleted
     * textures.
     */
    private void deleteBuffer() {
        if (mFramesBuffer != null) {
            mFramesBuffer.delete();
            mFramesBuffer = null;
        }
        mPtsToTexMap.clear();
    }

    @Override
    public void interruptSeek() {
        sendMsg(MSG_INTERRUPT_SEEK);
    }

    @Override
    public String toString() {
        return "id = " + getId() + ", state = " + getState();
    }

    @Override
    public void onDecoderAvailable() {
        sendMsg(MSG_DECODER_AVAILABLE);
    }

    /**
     * Valid only while PREPARING without a decoder; the prepare status is reported through
     * sendPreparedMsg.
     */
    private void handleDecoderAvailable() {
        synchronized (this) {
            if (mDecoder == null && getState() == State.PREPARING) {
                int status;
                mIsWaitingForDecoder = false;
                status = prepareDecoder();
                sendPreparedMsg(status);
            } else {
                Log.e(TAG, "onDecoderAvailable(): expect mDecoder null and " +
                        "state PREPARING, got " + mDecoder + ", " + getState());
            }
        }
    }

    @Override
    public void onDecoderDeficit() {
        // Only sets the flag; decodeNextFrame acts on it once the buffering point is reached.
        mFreeDecoderAsap = true;
    }

    @Override
    public long getLateByMs() {
        return mLateByMs;
    }
}
