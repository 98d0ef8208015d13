/*
 * Base class for one clip item on the timeline: it is prepared, played and released on a worker
 * thread, and it reports progress to the player's handler. create picks the subclass from the clip
 * item's type. schedulePrepare and scheduleRelease post MSG_PREPARE and MSG_RELEASE to a handler
 * on the worker's looper. handleMessage then runs prepare or release there; each calls the
 * subclass hook and sends MSG_PLAYABLE_PREPARED or MSG_PLAYABLE_RELEASED back. Every setState
 * signals a condition that other threads wait on in waitUntil and waitWhile.
 */
package com.motorola.hlrplayer.core;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.motorola.hlrplayer.model.ClipFakeImageItem;
import com.motorola.hlrplayer.model.ClipImageItem;
import com.motorola.hlrplayer.model.ClipPlayableItem;
import com.motorola.hlrplayer.model.ClipTextItem;
import com.motorola.hlrplayer.model.ClipVideoItem;
import com.motorola.hlrplayer.model.Transition;
import com.motorola.hlrplayer.renderer.GlModeller;
import com.motorola.hlrplayer.renderer.ReelLayer;
import com.motorola.hlrplayer.renderer.RenderSourceInfo;
import com.motorola.hlrplayer.renderer.effects.ReelEffect;

import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class Playable
        implements Comparable<Playable>, Handler.Callback {

    private static final boolean DEBUG = false;
    private static final String TAG = Playable.class.getSimpleName();

    /**
     * These codes are handled on this playable's worker handler; the MSG_PLAYABLE_ codes below go
     * to the player's handler, with this playable as the message object.
     */
    protected static final int MSG_DECODE = 0x110;
    protected static final int MSG_PREPARE = 0x111;
    protected static final int MSG_RELEASE = 0x112;
    protected static final int MSG_INTERRUPT_SEEK = 0x113;

    public static final int MSG_PLAYABLE_PREPARED = 0x100;
    public static final int MSG_PLAYABLE_RELEASED = 0x101;
    public static final int MSG_PLAYABLE_PLAYING = 0x102;

    public static enum RenderMode {
        CONTINUOUS,
        ON_DEMAND
    }

    protected RenderMode mMode = RenderMode.CONTINUOUS;

    public enum State {
        /** The state the playable is in right after being constructed. */
        DATA_SET,
        PREPARING,
        PLAYING,
        /** When the video portion of clip reaches end of data */
        END_OF_DATA,
        ERROR,
        RELEASING,
        RELEASED
    }

    /**
     * These fields are static, so one output frame size is shared by every playable.
     */
    public static int sOutputFrameWidth;
    public static int sOutputFrameHeight;


    /** Represents no presentation timestamp. */
    public static final long PTS_NONE = -1;

    /**
     * The reentrant lock guarding state changes and signalling waiting threads.
     */
    private final Lock mPlayableLock = new ReentrantLock();
    /**
     * setState signals this condition, and waitUntil and waitWhile await it while holding
     * mPlayableLock.
     */
    private final Condition mPlayableStateChanged = mPlayableLock.newCondition();
    protected Handler mHandler;
    private final ClipPlayableItem mClipItem;

    /**
     * The handler to contact the player
     */
    protected Handler mPlayerHandler;

    private final WorkerThread mWorkerThread;
    /**
     * Volatile so that getState can read it without taking the lock; writes through setState also
     * wake a waiter.
     */
    private volatile State mState;

    /**
     * Represents texture from which Surface will consume data. Effectively, defines destination of
     * decoded image.
     */
    protected final SurfaceTexture mSurfaceTexture;
    /**
     * Position in ms in extraction subject to seek.
     * <p>
     * Item may be seeked to a position within extraction while it prepares data.
     * In most cases it is the very beginning of extraction, but not always.
     */
    protected long mInitialPositionMs;

    /**
     * A layer into which this playable draws.
     */
    protected final ReelLayer mLayer;

    /** {@link RenderSourceInfo} instance */
    protected final RenderSourceInfo mSourceInfo = new RenderSourceInfo();
    /**
     * Used only by lockSourceInfo and unlockSourceInfo, and kept separate from the state lock.
     */
    private final Lock mRenderSourceLock = new ReentrantLock();
    /** Clock for this Playable. */
    protected final PtsClock mClock;
    public static class Params {

        public final Handler handler;
        public final ClipPlayableItem clipItem;
        public final WorkerThread workerThread;
        public final SurfaceTexture surfaceTexture;
        public final ReelLayer reelLayer;
        public final PtsClock clock;
        public final RenderMode renderMode;

        public Params(Handler handler, ClipPlayableItem clipItem, WorkerThread workerThread,
                      SurfaceTexture surfaceTexture, ReelLayer reelLayer,
                      PtsClock clock, RenderMode renderMode) {
            this.handler = handler;
            this.clipItem = clipItem;
            this.workerThread = workerThread;
            this.surfaceTexture = surfaceTexture;
            this.reelLayer = reelLayer;
            this.clock = clock;
            this.renderMode = renderMode;
        }
    }

    /**
     * Handler, clip item, surface texture and layer are required. mHandler is bound to the worker
     * thread's looper, so MSG_ codes run on that thread, and playback starts at the clip's
     * extractFrom.
     */
    protected Playable(Params params) {
        if (params.handler == null) {
            throw new IllegalArgumentException("Expect non-null " + "handler");
        }
        if (params.clipItem == null) {
            throw new IllegalArgumentException("Expect non-null " + "clipItem");
        }
        if (params.surfaceTexture == null) {
            throw new IllegalArgumentException("Expect non-null " + "surfaceTexture");
        }

        if (params.reelLayer == null) {
            throw new IllegalArgumentException("Expect non-null " + "reelLayer");
        }

        mPlayerHandler = params.handler;
        mClipItem = params.clipItem;
        mWorkerThread = params.workerThread;
        mSurfaceTexture = params.surfaceTexture;
        mLayer = params.reelLayer;
        mClock = params.clock;
        mHandler = new Handler(mWorkerThread.getHandler().getLooper(), this);
        mInitialPositionMs = mClipItem.getExtractFrom();
        mState = State.DATA_SET;
    }

    /**
     * Factory method.
     *
     * @param params {@link Params}
     * @return {@link Playable} instance.
     */
    public static Playable create(Params params) {
        Playable rv;
        // Tests the clip item class against each known type in turn; an unknown type throws
        // instead of returning null.
        if (params.clipItem instanceof ClipVideoItem) {
            rv = new PlayableVideo(params);
        } else if (params.clipItem instanceof ClipImageItem) {
            rv = new PlayableImage(params);
        } else if (params.clipItem instanceof ClipTextItem) {
            rv = new PlayableText(params);
        } else if (params.clipItem instanceof ClipFakeImageItem) {
            rv = new PlayableFakeImage(params);
        } else {
            throw new IllegalArgumentException("Unrecognized clipItem type "
                    + params.clipItem.getClass().toString());
        }
        return rv;
    }

    /**
     * @return {@link WorkerThread} used by this {@link Playable}
     */
    public WorkerThread getThread() {
        return mWorkerThread;
    }

    /**
     * Implementations should interrupt decoding operation and return ASAP.
     */
    public void interruptDecoding() {
    }

    /**
     * Implementations should interrupt possible seeking operation and return ASAP.
     */
    public void interruptSeek() {
    }

    /**
     * Seek to given position
     *
     * @param timelinePositionMs
     *            in milliseconds of timeline.
     */
    public void seek(long timelinePositionMs) {
        synchronized (this) {
            if (mClipItem == null) {
                throw new IllegalStateException("Expect mClipItem != null");
            }
            // Example: a clip placed at timeline 5000 ms and extracted from 2000 ms maps a seek to
            // 6500 onto 3500. The new value is kept only inside [extractFrom, extractTo);
            // otherwise the previous initial position stays.
            final long initialPosition = timelineToItemTime(timelinePositionMs);
            if ((mClipItem.getExtractFrom() <= initialPosition) && (initialPosition < mClipItem.getExtractTo())) {
                mInitialPositionMs = initialPosition;
            }
        }
    }

    public RenderSourceInfo getSourceInfo(long ptsMs) {
        return mSourceInfo;
    }

    public boolean needsMipMap() {
        return false;
    }

    /**
     * First select state manually and then call this method
     */
    protected void sendPreparedMsg(int status) {
        // The playable travels as msg.obj and the status as arg1, so the player can tell which
        // item has finished.
        mPlayerHandler.sendMessage(
                Message.obtain(mPlayerHandler, MSG_PLAYABLE_PREPARED, status, 0, this)
        );
    }

    /**
     * First select state manually and then call this method
     */
    protected void sendReleasedMsg(int status) {
        mPlayerHandler.sendMessage(
                Message.obtain(mPlayerHandler, MSG_PLAYABLE_RELEASED, status, 0, this));
    }

    protected void sendPlayingMsg() {
        mPlayerHandler.sendMessage(Message.obtain(mPlayerHandler, MSG_PLAYABLE_PLAYING, this));
    }

    protected void sendMsg(int what) {
        mHandler.sendMessage(Message.obtain(mHandler, what));
    }

    protected void sendDecodeMsgDelayed(long delay) {
        mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_DECODE), delay);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only prepare and release are handled here; any other code returns false to mark it
        // unhandled.
        switch (msg.what) {
            case MSG_PREPARE:
                prepare(); break;
            case MSG_RELEASE:
                release(); break;
            default:
                return false;
        }
        return true;
    }

    public void prepare() {
        synchronized (this) {
            // A repeated prepare on a playing item is ignored, and any other state but DATA_SET
            // throws, so a playable is prepared at most once.
            if (getState() == State.PLAYING) {
                return;
            }
            if (State.DATA_SET != getState()) {
                throw new IllegalStateException("Expect state DATA_SET, got " + getState());
            }
            assertWorkerThread();
            int rv;
            // Resources for the following transition are set up before onPrepare runs; release
            // frees only the preceding transition.
            Transition tra = getClipItem().getTranstionAfter();
            if (null != tra) {
                ResourceManager.getInstance().prepare(tra);
            }
            mLayer.resetWaitForUpdateInfo();
            // The status from onPrepare goes to the player unchanged, whatever state the subclass
            // has set.
            rv = onPrepare();
            sendPreparedMsg(rv);
        }
    }

    protected abstract int onPrepare();

    protected abstract void onRelease();

    public void release() {
        synchronized (this) {
            assertWorkerThread();
            // RELEASING is set first, so waits that scheduleRelease interrupts see it and skip
            // their error log.
            setState(State.RELEASING);
            onRelease();
            // Pending messages are dropped before mHandler is cleared, so nothing queued for this
            // playable runs after release.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
            Transition trb = getClipItem().getTransitionBefore();
            if (null != trb) {
                ResourceManager.getInstance().free(trb.getId());
            }
            Thread.interrupted(); // clear interruption flag
            sendReleasedMsg(0);
            // The player handler is cleared only after the released message is sent. RELEASED
            // comes last, after all cleanup, so waitUntil(RELEASED) returns only when release is
            // done.
            mPlayerHandler = null;
            setState(State.RELEASED);
        }
    }

    public boolean willUseOrUsesDecoder() {
        return false;
    }

    public void schedulePrepare() {
        sendMsg(MSG_PREPARE);
    }

    @Override
    public int compareTo(Playable another) {
        if (another == null) {
            throw new NullPointerException();
        }
        // Ordering by identity hash makes each instance its own key; equals agrees with this
        // order, and hashCode keeps Object's identity hash.
        final long diff = System.identityHashCode(this) - System.identityHashCode(another);
        return (diff > 0) ? 1 : ((diff < 0) ? -1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Playable) && (compareTo((Playable) o) == 0);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public boolean isShownAt(long timelinePtsMs) {
        return mClipItem.containsMoment(timelinePtsMs);
    }

    public boolean isShownBefore(long globalPtsMs) {
        // True once the clip's timeline end is at or before the given time; for example, an end of
        // 8000 and a pts of 8000 gives true.
        return mClipItem.getTimelineToMs() <= globalPtsMs;
    }

    public void scheduleRelease() {
        mLayer.stopShowItem(this);
        // Interrupts the worker so that work blocked in interruptible calls ends and the queued
        // release can run; queued after the interrupt, the release clears it, so the thread's
        // next item doesn't inherit it.
        mWorkerThread.interrupt();
        sendMsg(MSG_RELEASE);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        synchronized (this) {
            // This monitor is held as well, so state changes are ordered with prepare and release.
            // signal wakes only one waiting thread per change.
            mPlayableLock.lock();
            mState = state;
            try {
                mPlayableStateChanged.signal();
            } finally {
                mPlayableLock.unlock();
            }
        }
    }

    public ClipPlayableItem getClipItem() {
        return mClipItem;
    }

    /**
     * Converts global {@code timelineTime} to corresponding time in extraction
     *
     * @return time in ms
     */
    protected long timelineToItemTime(long timelineTime) {
        // Example: timelineFrom 5000 and extractFrom 2000 map timeline 6500 to item time 3500;
        // itemToTimelineTime turns 3500 back into 6500.
        return timelineTime - mClipItem.getTimelineFromMs()
                + mClipItem.getExtractFrom();
    }

    /**
     * Converts time in extraction to global {@code timelineTime}
     *
     * @return time in ms
     */
    protected long itemToTimelineTime(long itemTime) {
        return mClipItem.getTimelineFromMs() + itemTime
                - mClipItem.getExtractFrom();
    }

    @Override
    public String toString() {
        return "id = " + getId() + ", state = " + mState;
    }

    /**
     * @return id used to identify playable among thread mates.
     */
    public String getId() {
        // Uses the low 8 bits of the hash code, so 0x1234 gives the suffix 52; ids are short but
        // may repeat among many playables.
        return this.getClass().getSimpleName() + (hashCode() & 0xFF);
    }


    public void waitUntil(State aState) {
        mPlayableLock.lock();
        try {
            // RELEASED and ERROR also end the wait, so an item that failed or was released doesn't
            // block its caller forever.
            while (true) {
                State currentState = getState();
                if ((aState == currentState) || (State.RELEASED == currentState)
                        || (State.ERROR == currentState)) {
                    break;
                }
                mPlayableStateChanged.await();
            }
        } catch (InterruptedException e) {
            if (getState() != State.RELEASING) {
                Log.e(TAG, e.toString());
            }
        } finally {
            mPlayableLock.unlock();
        }

        // Nothing is returned, so callers check getState to learn whether the target state was
        // reached.
        if (getState() != aState) {
            Log.w(TAG, "waitUntil(" + aState + "): returning in state " + getState());
        }
    }

    /**
     * Waits while state matches {@code aState}.
     */
    public void waitWhile(State aState) {
        mPlayableLock.lock();
        try {
            // Unlike waitUntil, this returns only when the state changes away from aState;
            // RELEASED and ERROR don't end it early.
            while (true) {
                State currentState = getState();
                if (aState != currentState) {
                    break;
                }
                mPlayableStateChanged.await();
            }
        } catch (InterruptedException e) {
            if (getState() != State.RELEASING) {
                Log.e(TAG, e.toString());
            } else {
                Log.w(TAG, "waitWhile(" + aState + "): return in state " + getState());
            }
        } finally {
            mPlayableLock.unlock();
        }

    }

    protected void assertWorkerThread() {
        long tid = mWorkerThread.getId();
        long currentTid = Thread.currentThread().getId();
        // A thread id of 0 turns the check off; otherwise a call from any other thread throws.
        if ((0 != tid) && (currentTid != tid) ) {
            throw new IllegalStateException("Expect to be called in thread " + tid
                    + ", got called in " + currentTid);
        }
    }

    /**
     * The key is the path, a colon and the pts, so "/a.mp4" and 1200 give "/a.mp4:1200";
     * PlayableFakeImage uses it to look up cached frames in FramePool.
     */
    protected String makeFakeImageKey(String path, long pts) {
        StringBuilder sb = new StringBuilder();
        sb.append(path).append(":").append(String.valueOf(pts));
        return sb.toString();
    }

    public List<ReelEffect> getEffects() {
        return GlModeller.generateEffects(getClipItem());
    }

    public long getLateByMs() {
        return 0;
    }

    public void waitForItemReady() {
    }

    public void lockSourceInfo() {
        // Must be paired with unlockSourceInfo on the same thread, because ReentrantLock throws
        // IllegalMonitorStateException when a thread that doesn't hold it unlocks.
        mRenderSourceLock.lock();
    }

    public void unlockSourceInfo() {
        mRenderSourceLock.unlock();
    }
}
