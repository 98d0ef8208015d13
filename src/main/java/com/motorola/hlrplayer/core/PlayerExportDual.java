/*
 * Exports the timeline through two item slots, each bound to its own worker thread and
 * ItemContext. prepare() builds the current and, if any, the next Playable at mPosition, checks
 * free storage and schedules preparation. Each onPrepared callback is handed to a new thread,
 * counts down mItemsToPrepare and, once all items are ready, moves the player to PLAYING, which
 * the export thread waits for before its frame loop. drawExportFrame(pts) then updates the texture
 * of the item shown at pts. When the current clip has ended, it releases that clip, promotes next
 * to current and prepares a new next item on the freed context. Every step synchronizes on the
 * player and rechecks PLAYING, because cancel or error can change the state between locks.
 */
package com.motorola.hlrplayer.core;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.hlrplayer.media.Status;
import com.motorola.hlrplayer.renderer.ReelRenderer;
import com.motorola.hlrplayer.renderer.effects.ReelEffect;

/**
 * Export API implementation.
 */
public class PlayerExportDual extends PlayerExportBase implements Playable.Callback {
    private final static String TAG = "PlayerExportDual";

    /**
     * Both contexts report to this player as render notifier, and their worker threads are started
     * only after both contexts exist.
     */
    public PlayerExportDual(Context appContext) {
        mRenderer = new ReelRenderer();
        ReelEffect.setRenderer(mRenderer);

        WorkerThread wtCurrent = new WorkerThread("current");
        mCurrentItemContext = new ItemContext(wtCurrent);
        mCurrentItemContext.setAppContext(appContext);

        WorkerThread wtNext = new WorkerThread("next");
        mNextItemContext = new ItemContext(wtNext);
        mNextItemContext.setAppContext(appContext);
        wtCurrent.start();
        wtNext.start();

        mCurrentItemContext.setRenderNotifier(this);
        mNextItemContext.setRenderNotifier(this);
    }

    /*
     * (non-Javadoc)
     * @see com.motorola.hlrplayer.core.PlayerExportBase#prepare()
     */
    @Override
    protected void prepare() {
        synchronized (this) {
            // These two checks sit outside the try block, so their exceptions reach the caller
            // instead of setting ERROR; a second prepare() before all prepare callbacks have
            // arrived fails here.
            if (mItemsToPrepare != 0) {
                throw new IllegalStateException("Expect mItemsToPrepare == 0, got " +
                        mItemsToPrepare);
            }
            if (Mode.EXPORT != mMode) {
                throw new IllegalStateException("Expect EXPORT mode, got " + mMode);
            }
            try {
                setState(State.PREPARING);
                mCursor.setPosition(mPosition);
                // The model's flip times at mPosition decide which context the current item uses;
                // the next item always gets the other one, so the two items never share a worker
                // thread.
                boolean areFlipped = areItemsFlipped(mModel.getItemFlipTimes(), mPosition);
                mCurrentItem = Playable.create(this, mCursor.getCurrentVideoItem(),
                        areFlipped ? mNextItemContext : mCurrentItemContext);
                mCurrentItem.seek(mPosition);
                // The counter equals the number of items scheduled below, 1 or 2, and
                // onPreparedTwo counts it back down.
                mItemsToPrepare = 1;
                if (mCursor.getNextVideoItem() != null) {
                    mNextItem = Playable.create(this, mCursor.getNextVideoItem(),
                            areFlipped ? mCurrentItemContext : mNextItemContext);
                    mNextItem.seek(mPosition);
                    mItemsToPrepare = 2;
                }
                mPrepareStatus = Status.OK;

                // sdcard availability check
                long clipDuration = mModel.getTimelineDuration();
                int width = getOutputFrameWidth();
                int height = getOutputFrameHeight();
                int fps = 30;
                int audioBitRate = 128 * 1024;

                // Any exception in this block, including the space check, is caught below and
                // turns into ERROR, which the export thread's wait loop sees and then stops.
                long availableSizeOnSdCardInMb = FsUtils.getExternalStorageAvailableSpace();
                long expectedClipSizeInMb = FsUtils.getExtimatedClipSizeInMb(width, height, fps,
                        clipDuration, audioBitRate);

                if (expectedClipSizeInMb > availableSizeOnSdCardInMb) {
                    throw new IllegalStateException("Not enough space on sdcard!");
                }

                mCurrentItem.schedulePrepare();
                if (mNextItem != null) {
                    mNextItem.schedulePrepare();
                }

            } catch (Exception e) {
                e.printStackTrace();
                setErrorState(Error.UNKNOWN);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.motorola.hlrplayer.core.Playable.Callback#onPrepared(com.motorola
     * .hlrplayer.core.Playable,
     * com.motorola.hlrplayer.media.Status)
     */
    @Override
    public void onPrepared(final Playable item, final Status status) {
        // Each callback gets a fresh thread, so onPreparedTwo takes the player lock off the worker
        // thread that reported it.
        Thread viaLooper = new Thread(new Runnable() {
            @Override
            public void run() {
                PlayerExportDual.this.onPreparedTwo(item, status);
            }
        });

        viaLooper.start();
    }

    private void playReady() {
        // PLAY_READY is set only after a successful prepare, but PLAYING follows in either case;
        // mFramesDrawn is reset so the first drawn frame fires onExportStarted.
        if (Status.OK == mPrepareStatus) {
            setState(State.PLAY_READY);
        }
        // make the player start immediately
        mFramesDrawn = 0;
        setState(State.PLAYING);
    }

    /**
     * @param item
     * @param status
     */
    private void onPreparedTwo(Playable item, Status status) {
        synchronized (this) {
            // Late callbacks after cancel, stop or error still decrement the counter, so the next
            // prepare() finds it at zero.
            if (State.PLAYING != getState() && State.PREPARING != getState()) {
                Log.w(TAG, "onPrepareTwo(): exiting as in state " + getState());
                if (mItemsToPrepare > 0) {
                    // Keep the counting straight so that we can start export properly
                    mItemsToPrepare--;
                }
                return;
            }
            if (mItemsToPrepare <= 0) {
                Log.e(TAG, "Expect positive mItemsToPrepare, got " + mItemsToPrepare);
                return; // it's over, don't mess up with playback state
            }
            if (Status.OK != status) {
                Log.e(TAG, "onPreparedTwo(): status = " + status);
                mPrepareStatus = Status.ERROR;
                setErrorState(Error.UNKNOWN);
                return;
            }

            // Request first decode cycle to start
            item.scheduleDecode();

            setLayerEffects(item);

            mItemsToPrepare--;
            // Only the last pending callback in PREPARING starts playback; in PLAYING, the
            // decrement just balances the increment made when a new next item is created
            // mid-export.
            if (mItemsToPrepare == 0 && State.PREPARING == getState()) {
                playReady();
                return;
            }
        }
    }

    /**
     * Retries updateTexture until it succeeds: after failures 1 to 3 it sleeps 40 ms each, and the
     * fourth failure gives up, so at most four calls and about 120 ms of sleep per item. An
     * interrupt just logs and stops trying.
     */
    private void updateExportedItem(Playable item, long pts) {
        try {
            Playable.UpdateTextureExtra updateTextureExtra = new Playable.UpdateTextureExtra();
            updateTextureExtra.waitUntilTextureUpdated = true;
            int numTries = 0;
            while (!item.updateTexture(pts, updateTextureExtra)) {
                if (++numTries > 3) {
                    Log.w(TAG, "updateExportedItem(): giving up waiting for better frame");
                    break;
                }
                Thread.sleep(40);
            }
        } catch (InterruptedException e) {
            Log.w(TAG, e.toString());
        }
    }

    /*
     * (non-Javadoc)
     * @see com.motorola.hlrplayer.core.PlayerExportBase#drawExportFrame(long)
     */
    @Override
    protected void drawExportFrame(long pts) {
        SystemClock.elapsedRealtime();
        if (mModel == null) {
            Log.e(TAG, "Model is not yet initialized ");
            return;
        }
        synchronized (this) {
            if (State.PLAYING != getState()) {
                Log.w(TAG, "drawExportFrame(): expect PLAYING state, got " + getState());
                return;
            }
            // The export loop in the base class keeps pts below the timeline duration, so reaching
            // it here is treated as a broken caller.
            if (pts >= mModel.getTimelineDuration()) {
                throw new IllegalStateException("Expect pts < " + mModel.getTimelineDuration() +
                        ", pts = " + pts);
            }
        }

        boolean waitUntilNextReady = false;

        synchronized (this) {

            if (State.PLAYING != getState()) {
                Log.w(TAG, "drawExportFrame():2: return as state is " + getState());
                return;
            }
            // Three cases: the current clip still covers pts, the current clip ended before pts
            // and must be replaced, or pts lies before the current clip, which is only logged.
            if (mCurrentItem.isShownAt(pts)) {
                // Current data item stays in use
                updateExportedItem(mCurrentItem, pts);
                // fall through
            }
            else if (mCurrentItem.isShownBefore(pts)) {
                synchronized (this) {
                    if (State.PLAYING != getState()) {
                        Log.w(TAG, "drawExportFrame():3: return as state is " + getState());
                        return;
                    }
                    try {
                        // If moving the cursor fails, the method returns without drawing, yet the
                        // caller still encodes a frame for this pts.
                        mCursor.setPosition(pts);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "setPosition() failed");
                        return;
                    }
                    if (mNextItem != null) {
                        // After the cursor moves, the old next item must be the cursor's current
                        // clip, or the swap below would show the wrong clip.
                        if (!mNextItem.getClipItem().equals(mCursor.getCurrentVideoItem())) {
                            throw new IllegalStateException("Expect next item to become current");
                        }
                    }
                    // Request mNext flips into mCurrent
                    ItemContext tmpContext = mCurrentItem.getItemContext();
                    mCurrentItem.releaseEx(false);
                    mCurrentItem.waitUntilReleased();
                    swapCurrentAndNext();
                    updateExportedItem(mCurrentItem, pts);

                    // Initialize next data item
                    if (mCursor.getNextVideoItem() != null) {
                        mNextItem = Playable.create(this, mCursor.getNextVideoItem(), tmpContext);
                        // Counted like in prepare(), so the PLAYING branch of onPreparedTwo has a
                        // matching decrement.
                        mItemsToPrepare++;
                        mNextItem.schedulePrepare();
                        waitUntilNextReady = true;
                    }
                    else {
                        mNextItem = null;
                        // Last clip in a set
                        // fall through
                    }
                }
            } else {
                Log.e(TAG, "Expect mCurrentItem to be shown at " + pts);
                // fall through
            }
        }
        // onPreparedTwo synchronizes on this player, so waiting while holding the lock would keep
        // it blocked until the wait ended.
        if (waitUntilNextReady) {
            // Wait till Next object is ready for showing at a given pts!
            // Not a big deal to do it outside of the lock.
            mNextItem.waitUntilReady();
        }
        synchronized (this) {
            if (State.PLAYING != getState()) {
                Log.w(TAG, "drawExportFrame():4: return as state is " + getState());
                return;
            }

            // When both clips cover pts, the next item's texture is updated as well.
            if (mNextItem != null && mNextItem.isShownAt(pts)) {
                updateExportedItem(mNextItem, pts);
            }

            // Progress is reported as the frame's pts in milliseconds, cast to int;
            // onExportStarted fires only on the first frame after playReady reset the count.
            if (mExportListener != null) {
                if (mFramesDrawn == 0) {
                    mExportListener.onExportStarted();
                }
                mExportListener.onExportProgress((int) pts);
            }
            mFramesDrawn++;
        }

        // The renderer draws at the same pts that the base class then passes to the encoder in
        // nanoseconds.
        mRenderer.setPts(pts);
        // no GL instance is passed when drawing for export
        mRenderer.onDrawFrame(null);
    }

}
