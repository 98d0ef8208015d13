/*
 * Runs a two-slot clip player whose work all happens on one looper thread. Public calls post
 * messages that PlayerThread.handleMessage routes to abstract methods ending in Two, and Playable
 * items post their own callbacks to the same Handler. Each of the two ItemContext slots holds a
 * worker thread, a Playable and a render layer. mCurrentItemIdx picks which slot is current;
 * prepareCommon fills both slots, and drawFrame moves the items forward as the timeline crosses
 * item boundaries. Every state change goes through setState, which notifies the listener and wakes
 * threads blocked in waitUntil. Sound comes from a SoundMixer, and its model is rebuilt lazily
 * after the mix or mute mode changes.
 */
package com.motorola.hlrplayer.core;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.hlrplayer.model.ClipModel;
import com.motorola.hlrplayer.model.ClipPlayableItem;
import com.motorola.hlrplayer.renderer.ReelLayer;
import com.motorola.hlrplayer.renderer.ReelRenderer;
import com.motorola.soundmixer.SoundMixer;
import com.motorola.soundmixer.SoundModel;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class PlayerBase implements SoundMixer.SoundMixerInterface {
    public static final String CURRENT = "current";
    public static final String NEXT = "next";

    protected ClipModel mModel;
    protected Context mAppContext;
    protected SoundModel mSoundModel;

    protected Listener mListener;
    /**
     * When true, the shared decoder pool holds one decoder, and canStartPreparingNext holds back
     * the next item while both items need it.
     */
    protected final boolean mIsSingleDecoder;

    protected static final int MAX_SEEK_MS = -1;

    /**
     * Integer division gives 33 ms, one frame at 30 fps. Its negation also marks mPreviousTime as
     * "nothing drawn yet".
     */
    protected static final int OUTPUT_FRAME_DURATION_MS = 1000/30;

    // Messages. Some of them correspond to public API methods,
    // so they are processed on player thread, not on client thread.
    protected static final int MSG_SET_SOURCE = 2;
    protected static final int MSG_START = 3;
    protected static final int MSG_STOP = 4;
    protected static final int MSG_DRAW = 5;
    protected static final int MSG_SEEK = 6;
    protected static final int MSG_PAUSE = 7;
    protected static final int MSG_RESUME = 8;
    protected static final int MSG_RELEASE = 9;
    protected static final int MSG_DO_STEP = 10;
    protected static final int MSG_CANCEL = 11;

    /**
     * These values go with mMixMode to the sound model generator in initSoundModel; changing
     * either one drops the cached model.
     */
    public static class MuteMode {
        public static final int MUTE_NOTHING          = 0;
        public static final int MUTE_VIDEO_SOUND      = 1;
        public static final int MUTE_BACKGROUND_SOUND = 2;
        public static final int MUTE_ALL              = 3;
    }

    /**
     * setSourceTwo is accepted only in NO_DATA or DATA_SET. stopOrFinishInternal acts only in
     * STOPPING, FINISHING or CANCEL, and drawFrame draws only in PLAYING.
     */
    public enum State {
        NO_DATA,
        DATA_SET,
        PREPARING,
        PLAYING,
        ERROR,
        RELEASING,
        RELEASED,
        STOPPING,
        FINISHING,
        CANCEL }

    /**
     * onPlayerStateChanged runs while setState holds both the object monitor and the state lock,
     * so a listener that blocks there also stalls every waitUntil caller.
     */
    public interface Listener {
        void onPlayerStateChanged(State newState);
        void onError(Error error);
        void onStarted(long fromMs);
        void onPaused();
        void onResumed();
        void onProgress(long currentMs);
        void onStopped();
        void onFinished();
        void onCanceled();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setSource(ClipModel model) {
        // Unlike sendMessage, this posts straight to mHandler with no null check, so the player
        // thread must already have created its Handler.
        mHandler.sendMessage(Message.obtain(mHandler, MSG_SET_SOURCE, model));
    }

    public void start() {
        sendMessage(MSG_START);
    }

    public void stop() {
        sendMessage(MSG_STOP);
    }

    public void seek(long desiredMs) {
        // The long is autoboxed into msg.obj and cast back to Long in handleMessage.
        mHandler.sendMessage(Message.obtain(mHandler, MSG_SEEK, desiredMs));
    }

    public void pause() {
        sendMessage(MSG_PAUSE);
    }

    public void resume() {
        sendMessage(MSG_RESUME);
    }

    public void release() {
        // Blocks the caller until releaseTwoCommon sets RELEASED. Calling this on the player
        // thread itself would block the looper before it could process MSG_RELEASE.
        sendMessage(MSG_RELEASE);
        waitUntil(State.RELEASED);
    }

    public State getState() {
        return mState;
    }

    public int getOutputFrameWidth() {
        // Needs mModel, so it only works after setSourceTwo has run. getTimelineDuration instead
        // guards against null.
        return mModel.getOutputFrameWidth();
    }

    public int getOutputFrameHeight() {
        return mModel.getOutputFrameHeight();
    }

    /**
     * Locks the monitor first and then mStateLock. waitUntil takes only mStateLock, so waiters are
     * woken by the signalAll below.
     */
    protected void setState(State state) {
        synchronized (this) {
            if (state == State.ERROR) {
                Log.w(TAG, "setState(): setting ERROR state. ", new Throwable());
            }

            mStateLock.lock();
            try {
                mState = state;
                if (state == State.STOPPING || state == State.FINISHING || state == State.PLAYING) {
                    // By default, if receive callback via PlayerBase.Listener,
                    // renderer should think we are in playing mode, not paused mode.
                    mIsPaused = false;
                }
                if (null != mListener) {
                    mListener.onPlayerStateChanged(state);
                }

                // Wakes all waiters; each one rechecks the state in its loop and goes back to
                // waiting unless it sees its target.
                mStateCondition.signalAll();
            } finally {
                mStateLock.unlock();
            }
        }
    }

    /**
     * The listener sees the ERROR state change first and then the error detail. The nested monitor
     * entry is reentrant.
     */
    protected void setErrorState(Error error) {
        synchronized (this) {
            setState(State.ERROR);
            if (null != mListener) {
                mListener.onError(error);
            }
        }
    }

    /**
     * mHandler is null before startSync succeeds and after releaseTwoCommon; in either case the
     * message is dropped with a warning.
     */
    protected void sendMessage(int msg) {
        synchronized (this) {
            if (null == mHandler) {
                Log.w(TAG, "sendMessage(): ignored msg.what = " + msg + ", as mHandler == null");
            } else {
                mHandler.sendMessage(Message.obtain(mHandler, msg));
            }
        }
    }

    protected void sendMessageDelayed(int msg, long delayMs) {
        synchronized (this) {
            if (null == mHandler) {
                Log.w(TAG, "sendMessageDelayed(): ignored msg.what = " + msg + ", as mHandler == null");
            } else {
                mHandler.sendMessageDelayed(Message.obtain(mHandler, msg), delayMs);
            }
        }
    }

    private static final String TAG = PlayerBase.class.getSimpleName();

    protected final SoundMixer mSoundMixer = new SoundMixer(this);

    /**
     * DecoderPool.INSTANCE is a process-wide singleton, so every new player resets the pool size
     * for all players: 1 for a single decoder, otherwise 2. No thread is started here.
     */
    public PlayerBase(Context appContext, boolean isSingleDecoder, PtsClock clock) {
        if (appContext == null)
            throw new IllegalArgumentException("appContext is null");
        mAppContext = appContext;
        mIsSingleDecoder = isSingleDecoder;

        int decoderPoolSize = 2;
        if (isSingleDecoder) {
            decoderPoolSize = 1;
        }
        DecoderPool.INSTANCE.setPoolSize(decoderPoolSize);
        mClock = clock;
    }

    /**
     * Built only when missing. setMixMode, setMuteMode and setSourceTwo null the model, so the
     * next call rebuilds it with the current modes. Needs mModel to be set.
     */
    protected void initSoundModel() {
        if (null == mSoundModel) {
            mSoundModel = mModel.getSoundModelGenerator().getSoundModel(
                    mSoundMixer, mMixMode, mMuteMode);
        }
    }

    public void setMixMode(int mixMode) {
        synchronized (this) {
            mMixMode = mixMode;
            mSoundModel = null;
        }
    }

    public int getMixMode() {
        synchronized (this) {
            return mMixMode;
        }
    }

    public void setMuteMode(int muteMode) {
        synchronized (this) {
            mMuteMode = muteMode;
            mSoundModel = null;
        }
    }

    public int getMuteMode() {
        synchronized (this) {
            return mMuteMode;
        }
    }

    public long getTimelineDuration() {
        return mModel == null ? 0 : mModel.getTimelineDuration();
    }

    @Override
    public void onSoundMixerFinish() {
    }

    @Override
    public void onSoundMixerError(int err, String msg) {
        Log.e(TAG, "onSourndMixerError(): errCode = " + err + ", " + msg);
    }

    @Override
    public void onAudioDecoderWaiting(int msec) {
        Log.w(TAG, "onAudioDecoderWaiting(): msec = " + msec);
    }

    @Override
    public Context getSoundMixerContext() {
        // Returns null after releaseTwoCommon clears mAppContext.
        return mAppContext;
    }

    /**
     * Set to mPosition in prepareCommon and to the draw time inside drawFrame. It supplies the
     * current and next video items.
     */
    protected ClipModel.Cursor mCursor;

    /**
     * Timeline position in ms where preparing starts; setSourceTwo and releaseTwoCommon reset it
     * to 0.
     */
    protected long mPosition;

    /**
     * Either 0 or 1, indexing mItemContext for the current slot; the other slot is next.
     */
    protected int mCurrentItemIdx;

    /** Current playing state */
    protected volatile State mState = State.NO_DATA;

    /**
     * The last time, when frame was drawn, or negative if no frame has been drawn since
     * preparing started.
     */
    protected long mPreviousTime;
    /**
     * Reset by prepareCommon. drawFrame fires onStarted only while it is 0 and increments it after
     * each drawn frame.
     */
    protected int mFramesDrawn;

    private static final boolean PERFORMANCE = false;
    private static final boolean DEBUG = false;

    /**
     * Called on the player thread for MSG_PLAYABLE_PREPARED, with the status taken from msg.arg1.
     */
    protected abstract void onPreparedTwo(Playable item, int status);

    protected abstract void onReleasedTwo(Playable item, int status);

    protected abstract void onStartedPlayingTwo(Playable item);

    /**
     * One playback slot. createPlayable builds a new Playable on the slot's thread and layer,
     * while drawFrame and releasePlayable swap the playable field as items advance.
     */
    protected static class ItemContext {
        public WorkerThread thread;
        public Playable playable;
        public ReelLayer layer;
    }
    
    /**
     * Tells whether the two items are flipped at the given time.
     * @param flipTimes a sorted list of flip times
     * @param ptsMs presentation time
     * @return true, if an odd number of flip times lies before the given time.
     */
    protected boolean areItemsFlipped(List<Long> flipTimes, long ptsMs) {
        // A miss returns -(insertionPoint)-1, which becomes the count of flip times strictly below
        // ptsMs. With flips [1000, 3000]: 2000 gives -2, index 1, odd, so flipped. 1000 is found
        // at 0, even, so not flipped yet. 3500 gives -3, index 2, not flipped.
        int index = Collections.binarySearch(flipTimes, ptsMs);
        if (index < 0) {
            index = -index - 1;
        }
        boolean isOddIndex = (index & 1) == 1;
        return isOddIndex;
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    /**
     * A TreeSet with no comparator, so Playable must be Comparable. It keeps each item scheduled
     * at most once and is cleared in releaseTwoCommon.
     */
    protected final Set<Playable> mPreparing = new TreeSet<Playable>();

    /**
     * The contains check stops an item from being asked to prepare twice, for example by
     * prepareCommon and then by drawFrame.
     */
    protected void schedulePrepare(Playable item) {
        if (!mPreparing.contains(item)) {
            mPreparing.add(item);
            item.schedulePrepare();
        }
    }

    /**
     * Appends bits 4 to 11 of the hash code, a value from 0 to 255. For example, hashCode 0x12345
     * gives (0x340 >> 4) = 52. This is only a log label and is not unique.
     */
    public String getId() {
        return PlayerBase.this.getClass().getSimpleName()
                + ((PlayerBase.this.hashCode() & 0xff0) >> 4);
    }

    protected Playable createPlayable(Handler handler, ClipPlayableItem clpi,
            boolean isNamedCurrent) {
        // isNamedCurrent picks slot 0 when true and slot 1 when false. It is a slot index, not a
        // role, so callers pass the value that matches the slot the item goes into.
        WorkerThread thread = mItemContext[isNamedCurrent ? 0 : 1].thread;
        SurfaceTexture surfaceTexture =
                mItemContext[isNamedCurrent ? 0 : 1].layer.getSurfaceTexture();
        Playable.Params params = new Playable.Params(handler, clpi, thread, surfaceTexture,
                mItemContext[isNamedCurrent ? 0 : 1].layer, mClock, getRenderMode());
        Playable playable = Playable.create(params);
        // Items that need a decoder are registered with the shared pool, whose size the
        // constructor set.
        if (playable instanceof DecoderPool.DecoderUser) {
            DecoderPool.INSTANCE.addUser((DecoderPool.DecoderUser) playable);
        }
        return playable;
    }

    /**
     * Matches by identity and returns null when neither slot holds the item.
     */
    protected ItemContext getContext(Playable playable) {
        if (mItemContext[0].playable == playable) {
            return mItemContext[0];
        } else if (mItemContext[1].playable == playable) {
            return mItemContext[1];
        }
        return null;
    }

    protected ItemContext currentContext() { return mItemContext[mCurrentItemIdx]; }
    /**
     * (idx + 1) & 1 toggles between 0 and 1.
     */
    protected ItemContext nextContext() { return mItemContext[(mCurrentItemIdx + 1) & 1]; }

    protected Playable currentPlayable() { return currentContext().playable; }
    protected Playable nextPlayable() { return nextContext().playable; }

    protected ReelLayer currentLayer() { return currentContext().layer; }
    protected ReelLayer nextLayer() { return nextContext().layer; }

    protected WorkerThread currentThread() { return currentContext().thread; }
    protected WorkerThread nextThread() { return nextContext().thread; }

    /**
     * Both slots always exist; their thread and layer are not set here.
     */
    protected ItemContext[] mItemContext = new ItemContext[] { new ItemContext(), new ItemContext() };

    /**
     * Renderer renders output from playback items.
     */
    protected ReelRenderer mRenderer = new ReelRenderer();
    /**
     * Checked by assertPlayerThread and nulled in releaseTwoCommon.
     */
    protected PlayerThread mPlayerThread;
    /**
     * Created on the player thread inside run. Other threads post to it, and sendMessage treats
     * null as "no thread".
     */
    protected Handler mHandler;

    /**
     * Pairs with mStateCondition so waitUntil can sleep until setState signals.
     */
    private final Lock mStateLock = new ReentrantLock();
    private final Condition mStateCondition = mStateLock.newCondition();

    /** Current mixing mode. */
    protected int mMixMode = 1;

    /** Current mute mode. See {@link MuteMode} for possible values */
    protected int mMuteMode = MuteMode.MUTE_NOTHING;

    /** Flag that indicates that currently some track is paused */
    protected boolean mIsPaused;

    /**
     * Passed into every Playable's parameters by createPlayable.
     */
    protected abstract Playable.RenderMode getRenderMode();

    /**
     * All of these run on the player thread, called from handleMessage.
     */
    protected abstract void startTwo();
    protected abstract void stopTwo();
    protected abstract void seekTwo(long desiredMs);
    protected abstract void doStep();
    protected abstract void pauseTwo();
    protected abstract void resumeTwo();
    protected abstract void releaseTwo();
    protected abstract void drawTwo();

    /**
     * Called by drawFrame with the pts it could not draw, when an item it needs is not ready.
     */
    protected abstract void switchToPreparing(long ptsMillis);

    protected void beforeLooperCreated() {
        // Override, if you need to operate from looper thread
        // before the looper is created.
        // This is executed directly from Player thread.
    }

    protected void afterLooperCreated() {
        // Override, if you need to perform some action in the looper thread,
        // after the looper has been created.
        // Executed directly from Player thread.
    }

    protected boolean onHandleMessage(Message msg) {
        // Override, if you need to handle messages in the looper thread.
        //
        // Return false, if you want basic processing to be performed in the base class.
        return false;
    }

    /**
     * Owns the looper. The thread object itself is the Handler callback, and its monitor is used
     * for the startup handshake.
     */
    protected class PlayerThread extends Thread implements Handler.Callback {
        private static final String TAG = "PlayerThread";

        @Override
        public void run() {
            try {
                beforeLooperCreated();

                Looper.prepare();
                // mHandler is assigned before the notify, so the loop in startSync sees it as
                // non-null when it wakes.
                mHandler = new Handler(this);

                afterLooperCreated();

                // Now notify main thread
                synchronized (this) {
                    notifyAll();
                }

                // Blocks until releaseTwoCommon quits this thread's looper.
                Looper.loop();
            }
            catch (Throwable t) {
                // On a crash it still notifies, so startSync stops waiting and returns false once
                // the thread dies; then it releases resources.
                Log.e(TAG, "thread crashed " + getName(), t);
                synchronized (this) {
                    notifyAll();
                }
                releaseTwo();
            }
        }

        @Override
        public synchronized void start() {
            // Forces callers through startSync, which calls super.start and then waits for the
            // Handler.
            throw new IllegalStateException("Use startSync() rather, than start()");
        }

        /**
         * Attempt to start the thread and wait for its creation.
         * @return true, if thread has been created successfully
         */
        public boolean startSync() {
            super.start();
            synchronized (this) {
                // The while loop also guards against spurious wakeups; it exits when the Handler
                // exists or the thread has died.
                while (isAlive() && null == mHandler) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        Log.w(TAG, "startSync(): interrupted", e);
                        break;
                    }
                }
            }
            // True only when the thread is alive and its Handler exists; an interrupt can return
            // false early.
            return isAlive() && null != mHandler;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // A subclass that returns true here takes over the message completely.
            if (onHandleMessage(msg)) {
                return true;
            }
            // Codes 256, 257 and 258 are posted by Playable items, with the item in obj and, for
            // 256 and 257, the status in arg1.
            switch(msg.what) {
                case MSG_SET_SOURCE:
                    setSourceTwo((ClipModel) msg.obj);
                    break;
                case MSG_START:
                    startTwo();
                    break;
                case MSG_STOP:
                    stopTwo();
                    break;
                case MSG_DRAW:
                    if (mHandler != null) {
                        // Drops every other queued or delayed draw request, so pending draws
                        // collapse into this single pass.
                        mHandler.removeMessages(MSG_DRAW);
                    }
                    drawTwo();
                    break;
                case MSG_SEEK:
                    seekTwo((Long) msg.obj);
                    break;
                case MSG_PAUSE:
                    pauseTwo();
                    break;
                case MSG_RESUME:
                    resumeTwo();
                    break;
                case MSG_RELEASE:
                    releaseTwo();
                    break;
                case MSG_DO_STEP:
                    if (mHandler != null) {
                        // Collapses pending step requests the same way before doStep runs.
                        mHandler.removeMessages(MSG_DO_STEP);
                    }
                    doStep();
                    break;
                // Callbacks sent by Playable items
                case Playable.MSG_PLAYABLE_PREPARED:
                    onPreparedTwo((Playable) msg.obj, msg.arg1);
                    break;
                case Playable.MSG_PLAYABLE_RELEASED:
                    onReleasedTwo((Playable) msg.obj, msg.arg1);
                    break;
                case Playable.MSG_PLAYABLE_PLAYING:
                    onStartedPlayingTwo((Playable) msg.obj);
                    break;
                default:
                    Log.w(TAG, "handleMessage(): unexpected message msg.what = " + msg.what);
            }
            return true;
        }
    }

    /**
     * Accepted only in NO_DATA or DATA_SET; any other state moves to ERROR without calling
     * onError.
     */
    protected void setSourceTwo(ClipModel model) {
        synchronized (this) {
            State state = getState();
            if (state != State.NO_DATA && state != State.DATA_SET) {
                setState(State.ERROR);
                Log.e(TAG, "setSourceTwo(): failed as in state " + state);
                return;
            }
            mModel = model;
            mSoundModel = null;
            mCursor = new ClipModel.Cursor(mModel);
            mPosition = 0;
            mCurrentItemIdx = 0;

            // These static fields are shared by every Playable, so the last source set decides the
            // output size for all of them.
            Playable.sOutputFrameWidth = getOutputFrameWidth();
            Playable.sOutputFrameHeight = getOutputFrameHeight();
            setState(State.DATA_SET);
        }
    }

    /**
     * Asserts that current thread is player thread
     */
    protected void assertPlayerThread() {
        // Only logs a mismatch and does not throw.
        if (mPlayerThread.getId() != Thread.currentThread().getId()) {
            Log.e(TAG, "Expect thread " + mPlayerThread.getId() + ", running in "
                    + Thread.currentThread().getId());
        }
    }

	/**
	 * Releases the next item and then the current one, each call blocking until that item is
	 * released.
	 */
	protected void stopOrFinishInternal() {
		SystemClock.elapsedRealtime();
		if (State.STOPPING != getState() && State.FINISHING != getState()
				&& State.CANCEL != getState()) {
			Log.w(TAG, "stopOrFinishInternal(): exiting as in state " + getState());
			return;
		}
		// This class only increments mItemsToStop; a nonzero value here is only logged.
		if (mItemsToStop != 0) {
			Log.w(TAG, "stopOrFinishInternal(): expect zero items to stop, got " + mItemsToStop);
		}
		releasePlayable(nextContext());
		releasePlayable(currentContext());
	}

	/**
     * Tells whether the next item may start preparing now: not, if both items need a decoder
     * and only a single decoder is available.
     * @return true, if there's no reason to defer preparing of the next item
     */
    protected boolean canStartPreparingNext() {
        // Assumes both slots hold playables. Example: with a single decoder and both items using
        // it, this returns false and the next item waits.
        return !nextPlayable().willUseOrUsesDecoder() ||
                !mIsSingleDecoder ||
                !currentPlayable().willUseOrUsesDecoder();
    }

    /**
     * A real-time clock lets drawFrame fall back to preparing when an item is late; otherwise
     * drawFrame blocks until items are ready.
     */
    protected PtsClock mClock;

    protected void prepareCommon() throws Exception {
        setState(State.PREPARING);

        mCursor.setPosition(mPosition);

        // Initially, we are not playing, so set mPreviousTime to time,
        // that cannot be a PTS timestamp.
        mPreviousTime = - OUTPUT_FRAME_DURATION_MS;
        mFramesDrawn = 0;

        // Find the right decoder, matching the current position, name them (current, next).
        boolean flipped = areItemsFlipped(mModel.getItemFlipTimes(), mPosition);
        // If an odd number of flips lies before mPosition, the current item lives in slot 1.
        mCurrentItemIdx = flipped ? 1 : 0;

        // Passing !flipped makes createPlayable use the slot that mCurrentItemIdx now names as
        // current.
        currentContext().playable = createPlayable(mHandler, mCursor.getCurrentVideoItem(),
                !flipped);
        // Both items are seeked to mPosition itself, not to their own start times.
        currentPlayable().seek(mPosition);

        // Initialize the second next video decoder
        if (mCursor.getNextVideoItem() != null) {
            nextContext().playable = createPlayable(mHandler, mCursor.getNextVideoItem(), flipped);
            nextPlayable().seek(mPosition);
        }

        // Schedule preparing of decoders
        schedulePrepare(currentPlayable());
        if (nextPlayable() != null) {
            schedulePrepare(nextPlayable());
        }
    }

    /**
     * Incremented for each release request in releasePlayable.
     */
    protected int mItemsToStop;

    /**
     * Blocks the calling thread. It interrupts waiting on the layer's update, schedules the
     * release, and waits for RELEASED; the slot is cleared only after that.
     */
    protected void releasePlayable(ItemContext context) {
        if (context.playable != null) {
            SystemClock.elapsedRealtime();
            mItemsToStop++;
            context.layer.interruptWaitingForUpdate();
            context.playable.scheduleRelease();
            SystemClock.elapsedRealtime();
            context.playable.waitUntil(Playable.State.RELEASED);
            SystemClock.elapsedRealtime();
            context.playable = null;
            SystemClock.elapsedRealtime();
        }
    }

    /**
     * Quits a slot's worker thread and clears it; does nothing if the thread was already removed.
     */
    protected static void exitThread(ItemContext context) {
        if (context.thread != null) {
            context.thread.quit();
            context.thread = null;
        }
    }

    /**
     * Must run on the player thread, because Looper.myLooper() returns the calling thread's
     * looper. Playables are released before their worker threads quit, and RELEASED is set last so
     * release() returns only after all cleanup.
     */
    protected void releaseTwoCommon() {
        if (mRenderer != null) {
            mRenderer.release();
            mRenderer = null;
        }
        mModel = null;
        mCursor = null;
        mPosition = 0;
        mPreviousTime = - OUTPUT_FRAME_DURATION_MS;
        mClock = null;

        releasePlayable(nextContext());
        releasePlayable(currentContext());

        // Release threads
        exitThread(nextContext());
        exitThread(currentContext());

        mPreparing.clear();

        mSoundMixer.stop();

        // Release player thread
        Looper.myLooper().quit();
        mHandler = null;
        mPlayerThread = null;
        mListener = null;
        mAppContext = null;
        // mListener is already null here, so the RELEASED change is not reported to any listener.
        setState(State.RELEASED);
    }

    /**
     * Draws the frame at the given timeline position.
     * @return true, if a frame has been drawn
     */
    protected boolean drawFrame(long ptsMillis) {
        SystemClock.elapsedRealtime();
        if (State.PLAYING != getState()) {
            Log.w(TAG, "drawFrame(): expect PLAYING state, got " + getState() + ", pts = " +
                    ptsMillis);
            return false;
        }
        // Example: duration 10000 and pts 10020. If nothing has been drawn since preparing
        // (mPreviousTime < 0), pts is clamped to 9999 so a last frame is shown; otherwise playback
        // finishes and both items are released.
        if (ptsMillis >= mModel.getTimelineDuration()) {
            // Can reach the end on the last frame, when we wake up, when are already past the end.
            if (mPreviousTime < 0 && mModel.getTimelineDuration() > 0) {
                // Waking up: count for the playback here:
                ptsMillis = mModel.getTimelineDuration() - 1;
            } else {
                setState(State.FINISHING);
                stopOrFinishInternal();
                return false;
            }
        }


        // Move on to the next items until the current one is shown at the given time
        while (!currentPlayable().isShownAt(ptsMillis)) {
            /**
             * The current item must have been shown before the given time.
             */
            if (!currentPlayable().isShownBefore(ptsMillis)) {
                Log.e(TAG, "Expect mCurrentItem to be shown at " + ptsMillis + ", from " +
                        currentPlayable().getClipItem().getTimelineFromMs() + ", to " +
                        currentPlayable().getClipItem().getTimelineToMs() + ", id = " + getId());
                return false;
            }

            /**
             * The next item should become current.
             */
            try {
                // The cursor's new position decides which item must become current; if it throws,
                // the player moves to the error state.
                mCursor.setPosition(ptsMillis);
            } catch (Exception e) {
                setErrorState(Error.UNKNOWN);
                Log.e(TAG, "setPosition() failed", e);
                return false;
            }
            ClipPlayableItem cpiNext, cpiNewCurrent;
            if (null != nextPlayable()) {
                cpiNext = nextPlayable().getClipItem();
                cpiNewCurrent = mCursor.getCurrentVideoItem();
                // The item that was next must be the one the cursor now reports as current, or the
                // two slots are out of step.
                if (!cpiNext.equals(cpiNewCurrent)) {
                    Log.e(TAG, "Expect next item to become current: next item id = " +
                            cpiNext.getId() + ", new current item id = " + cpiNewCurrent.getId());
                    setErrorState(Error.UNKNOWN);
                    return false;
                }
            }
            // Prepare to release current item, swap decoders and start seeking the next item on
            // the same decoder
            boolean isCurrent = mCurrentItemIdx == 0;
            // An item already past DATA_SET has its seek interrupted before it becomes current.
            if (nextPlayable() != null && nextPlayable().getState() != Playable.State.DATA_SET) {
                nextPlayable().interruptSeek();
            }

            // Blocks until the old current item is released, which frees its slot for the new next
            // item.
            releasePlayable(currentContext());
            mCurrentItemIdx = (mCurrentItemIdx + 1) & 1;
            if (mCursor.getNextVideoItem() == null) {
                // When the cursor has no further item, the next slot stays empty.
                nextContext().playable = null;
            } else {
                nextContext().playable = createPlayable(mHandler, mCursor.getNextVideoItem(), isCurrent);
                schedulePrepare(nextPlayable());
            }
        }
        // The current item is not ready, so the player drops back to preparing instead of drawing.
        if (currentPlayable().getState() == Playable.State.PREPARING) {
            switchToPreparing(ptsMillis);
            return false;
        } else if (currentPlayable().getState() == Playable.State.DATA_SET) {
            // The item was never scheduled; schedulePrepare does nothing if mPreparing already
            // holds it.
            schedulePrepare(currentPlayable());
            switchToPreparing(ptsMillis);
            return false;
        } else {
            if (mClock.isRealTime()) {
                long lateMs = currentPlayable().getLateByMs();
                long tenth = 100;
                // With a real-time clock, if the current item is at least 100 ms late while the
                // next item is still preparing, the player returns to preparing.
                if (lateMs >= tenth && nextPlayable() != null &&
                        mPreparing.contains(nextPlayable())) {
                    switchToPreparing(ptsMillis);
                    return false;
                }
            } else {
                // With a clock that is not real-time, it blocks until the current item's frame is
                // ready.
                currentPlayable().waitForItemReady();
            }
        }

        // If the next item is shown at this time as well, it must be ready too
        if (null != nextPlayable() && nextPlayable().isShownAt(ptsMillis)) {
            Playable.State plState = nextPlayable().getState();
            if (plState == Playable.State.PREPARING || plState == Playable.State.DATA_SET) {
                /**
                 * It might be that the next item is released from mPreparing queue,
                 * so we add it here
                 */
                mPreparing.add(nextPlayable());
                switchToPreparing(ptsMillis);
                return false;
            }
            if (!mClock.isRealTime()) {
                nextPlayable().waitForItemReady();
            }
        }
        if (null != mListener) {
            // onStarted fires only for the first frame after prepareCommon, with that frame's pts.
            if (mFramesDrawn == 0) {
                mListener.onStarted(ptsMillis);
            }
            mListener.onProgress(ptsMillis);
        }
        mFramesDrawn++;

        // mPreviousTime is now non-negative, so the end-of-timeline clamp above no longer applies.
        mPreviousTime = ptsMillis;

        // Prepare view layers for drawing
        mRenderer.drawFrame(ptsMillis);
        return true;
    }
    /**
     * Blocks until the player reaches the given state.
     */
    protected void waitUntil(State state) {
        // Wakes only through setState's signalAll. An interrupt ends the wait early, and the check
        // below then logs the state it found.
        mStateLock.lock();
        try {
            while (getState() != state) {
                mStateCondition.await();
            }
        }
        catch (InterruptedException e) {
            Log.w(TAG, "waitUntil(): interrupted");
        }
        finally {
            mStateLock.unlock();
        }
        if (getState() != state) {
            // This should not happen.
            Log.w(TAG, "waitUntil(): expect state " + state + ", got " + getState());
        }
    }
}
