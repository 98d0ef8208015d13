/*
 * Exports the timeline one frame at a time while holding at most two Playable items: the one shown
 * now and the one that follows it. Each item is bound to one of two ItemContext objects, and the
 * two contexts swap roles as the cursor advances. prepare() positions the cursor, creates both
 * items, checks the estimated clip size against free external storage and starts preparing the
 * current item. onPrepared() counts completions in mItemsToPrepare and moves the state from
 * PREPARING to PLAYING when the count reaches zero. drawExportFrame(pts) advances items until one
 * is shown at pts, refreshes its texture and any overlapping next item's texture, reports
 * progress, then draws. Shared fields are guarded by the player's monitor.
 */
package com.motorola.hlrplayer.core;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.hlrplayer.media.Status;
import com.motorola.hlrplayer.renderer.ReelRenderer;
import com.motorola.hlrplayer.renderer.effects.ReelEffect;

/**
 * Concrete player class to render current single item. It renders current
 * and next item using {@link Playable} to straightforward Open GL framebuffer.
 */
@SuppressWarnings("SuspiciousNameCombination")
public class PlayerExportSingle extends PlayerExportBase implements Playable.Callback {
    private static final String TAG = "PlayerExportSingle";



    /**
     * Creates player instance.
     * @param appContext Reference to application {@link Context}.
     */
    public PlayerExportSingle(Context appContext) {
        // The renderer is also registered statically with ReelEffect, so effects created
        // afterwards draw into this player's renderer.
        mRenderer = new ReelRenderer();
        ReelEffect.setRenderer(mRenderer);
        // Two contexts exist so the current and next items never share one; both report render
        // requests back to this player.
        mCurrentItemContext = new ItemContext(null);
        mCurrentItemContext.setAppContext(appContext);
        mNextItemContext = new ItemContext(null);
        mNextItemContext.setAppContext(appContext);
        mCurrentItemContext.setRenderNotifier(this);
        mNextItemContext.setRenderNotifier(this);
    }

    @Override
    protected void prepare() {
        synchronized (PlayerExportSingle.this) {
            // Only one preparation round may run at a time; a nonzero count means an earlier round
            // has not finished its onPrepared callbacks.
            if (mItemsToPrepare != 0) {
                throw new IllegalStateException(
                        "Expect mItemsToPrepare == 0, got " + mItemsToPrepare);
            }
            if (Mode.EXPORT != mMode) {
                throw new IllegalStateException(
                        "Expect EXPORT mode, got " + mMode);
            }

            try {
                setState(State.PREPARING);
                mCursor.setPosition(mPosition);
                // The flip result decides which of the two contexts the current item gets, so the
                // next item receives the other one.
                boolean areFlipped =
                        areItemsFlipped(mModel.getItemFlipTimes(), mPosition);
                mCurrentItem = Playable.create(this, mCursor.getCurrentVideoItem(),
                        areFlipped ? mNextItemContext : mCurrentItemContext);
                mCurrentItem.seek(mPosition);
                // Only the current item is counted here; the next item is counted later, in
                // drawExportFrame, when it is prepared.
                mItemsToPrepare = 1;
                mPrepareStatus = Status.OK;
                if (mCursor.getNextVideoItem() != null) {
                    mNextItem = Playable.create(this, mCursor.getNextVideoItem(),
                            areFlipped ? mCurrentItemContext : mNextItemContext);
                }
                // Disk space is estimated from the output frame size, the full timeline duration,
                // a fixed 30 fps and a 128 * 1024 audio bitrate.
                long clipDuration = mModel.getTimelineDuration();
                int width = getOutputFrameWidth();
                int height = getOutputFrameHeight();

                //
                // Calculate if enough disk space is available
                //
                int frameRate = 30;
                int audioBitrate = 128 * 1024;
                long storageAvailable = FsUtils.getExternalStorageAvailableSpace();
                long spaceNeeded = FsUtils.getExtimatedClipSizeInMb(width, height, frameRate,
                        clipDuration, audioBitrate);
                if (spaceNeeded > storageAvailable) {
                    throw new IllegalStateException(
                           "Not enough space on sdcard!");
                }
                mCurrentItem.prepare();
            } catch (Exception ex) {
                // Any failure, including the storage check, leaves the player in the error state
                // instead of propagating.
                ex.printStackTrace();
                setErrorState(Error.UNKNOWN);
            }
        }
    }

    @Override
    public void onPrepared(Playable playable, Status result) {
        synchronized (PlayerExportSingle.this) {
            // A callback that arrives after the player has left PLAYING or PREPARING still
            // consumes its pending count, so a later prepare() finds zero.
            if (State.PLAYING != getState() && State.PREPARING != getState()) {
                Log.w(TAG, "onPrepareTwo(): exiting as in state " + getState());
                if (mItemsToPrepare > 0) {
                    mItemsToPrepare--;
                }
            } else if (mItemsToPrepare <= 0) {
                // With nothing pending, the callback is only logged and no state changes.
                Log.e(TAG, "Expect positive mItemsToPrepare, got " + mItemsToPrepare);
            } else {
                if (result == Status.OK) {
                    setLayerEffects(playable);
                } else {
                    Log.e(TAG, "onPreparedTwo(): status = " + result);
                    mPrepareStatus = Status.ERROR;
                    setErrorState(Error.UNKNOWN);

                }
                mItemsToPrepare--;
                // The state advances only when the last pending item of a PREPARING round reports.
                // Items prepared while already PLAYING just lower the count.
                if (mItemsToPrepare == 0 && State.PREPARING == getState()) {
                    if (Status.OK == mPrepareStatus) {
                        setState(State.PLAY_READY);
                    }
                    // Resetting the frame counter makes drawExportFrame fire onExportStarted on
                    // the first frame drawn after this round.
                    mFramesDrawn = 0;
                    setState(State.PLAYING);
                }
            }
        }
    }

    //
    // Updates texture of exported item.
    // Waits until it is actually updated.
    //
    private void updateExportedItem(Playable playable, long pts) {
        try {
            Playable.UpdateTextureExtra updateExtra =
                    new Playable.UpdateTextureExtra();
            updateExtra.waitUntilTextureUpdated = true;
            // At most four updateTexture attempts are made, with a 40 ms sleep after each of the
            // first three failures. Four failures leave cnt at 4, which the check below reports. A
            // success stops the loop before cnt is incremented, so cnt stays at 3 or less.
            int cnt = 0;
            if (playable.needDecodeFrame(pts)) {
                playable.decodeFrame();
            }
            while (!playable.updateTexture(pts, updateExtra) && ++cnt <= 3) {
                Thread.sleep(40);
            }
            if (cnt > 3) {
                Log.w(TAG, "updateExportedItem(): giving up waiting for better frame");
            }
        } catch (InterruptedException ex) {
            Log.w(TAG, ex.toString());
        }
    }
    @Override
     protected void drawExportFrame(long pts) {
        SystemClock.elapsedRealtime();
        if (null != mModel) {
            synchronized (PlayerExportSingle.this) {
                // Frames are drawn only in PLAYING; any other state silently skips the frame.
                if (State.PLAYING != getState()) {
                    Log.w(TAG, "drawExportFrame(): expect PLAYING state, got " + getState());
                    return;
                }
                // pts must lie inside the timeline, so the last valid frame is at duration - 1.
                if (pts >= mModel.getTimelineDuration()) {
                    throw new IllegalStateException(
                            "Expect pts < " + mModel.getTimelineDuration() + ", pts = " + pts);
                }
            }

            // The lock is released between the two blocks of each pass, so each block rechecks
            // PLAYING before touching the items.
            while (true) {
                synchronized (PlayerExportSingle.this) {
                    if (State.PLAYING != getState()) {
                        Log.w(TAG,
                            "drawExportFrame():2: return as state is " + getState());
                        return;
                    }
                    // Stops advancing once the current item covers pts. An item that is neither
                    // shown at pts nor finished before it is only logged, and the loop stops.
                    if (mCurrentItem.isShownAt(pts)) {
                        updateExportedItem(mCurrentItem, pts);
                        break;
                    } else if (!mCurrentItem.isShownBefore(pts)) {
                        Log.e(TAG, "Expect mCurrentItem to be shown at " + pts);
                        break;
                    }
                }
                // Reaching here means the current item ended before pts, so the cursor moves to
                // pts and the next item is promoted.
                synchronized (PlayerExportSingle.this) {
                    if (State.PLAYING != getState()) {
                        Log.w(TAG, "drawExportFrame():3: return as state is " + getState());
                        return;
                    }
                    try {
                        mCursor.setPosition(pts);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(TAG, "setPosition() failed");
                        return;
                    }

                    // The cursor's new current item must be the item already built as next;
                    // otherwise the two would disagree about what is shown.
                    if (mNextItem != null && !mNextItem.getClipItem().equals(mCursor.getCurrentVideoItem())) {
                        throw new IllegalStateException("Expect next item to become current");
                    }
                    // The released item's context is kept and handed to the newly created next
                    // item, so the two contexts keep alternating.
                    ItemContext itemContext = mCurrentItem.getItemContext();
                    mCurrentItem.release();
                    mCurrentItem = null;
                    swapCurrentAndNext();
                    // A promoted item that is not yet prepared adds to the pending count before
                    // its prepare() starts.
                    if (!mCurrentItem.isPrepared()) {
                        mItemsToPrepare++;
                        mCurrentItem.prepare();
                    }
                    // When the cursor has no following item, mNextItem becomes null and later
                    // frames draw only the current item.
                    if (mCursor.getNextVideoItem() == null) {
                        mNextItem = null;
                    } else {
                        Log.d(TAG, "create mNextItem");
                        mNextItem = Playable.create(this, mCursor.getNextVideoItem(), itemContext);
                    }
                }
            }
            synchronized (PlayerExportSingle.this) {
                if (State.PLAYING != getState()) {
                    Log.w(TAG, "drawExportFrame():4: return as state is " + getState());
                    return;
                }
                // The next item is refreshed only when it is also shown at pts, which happens
                // while the two items overlap.
                if (mNextItem != null && mNextItem.isShownAt(pts)) {
                    // Buffer the rest of the current video before the next
                    // video item gets prepared.
                    if (!mNextItem.isPrepared()) {
                        if (mCurrentItem instanceof PlayableVideo && mNextItem instanceof PlayableVideo) {
                            long clipDuration = mModel.getTimelineDuration();
                            ((PlayableVideo)mCurrentItem).decodeAndBufferAll(pts, clipDuration);
                            ((PlayableVideo)mCurrentItem).playFromBuffer(true);
                        }
                    }
                    // The pending count is raised before prepare() so onPrepared can balance it.
                    if (!mNextItem.isPrepared()) {
                        mItemsToPrepare++;
                        mNextItem.prepare();
                        updateExportedItem(mNextItem, pts);
                    } else {
                        updateExportedItem(mNextItem, pts);
                    }
                }

                if (mExportListener != null) {
                    // mFramesDrawn is zero only on the first frame after onPrepared resets it.
                    if (mFramesDrawn == 0) {
                        mExportListener.onExportStarted();
                    }
                    mExportListener.onExportProgress((int) pts);
                }
                mFramesDrawn++;
            }
            // Rendering runs outside the lock, after the textures for pts have been updated.
            mRenderer.setPts(pts);
            mRenderer.onDrawFrame(null);
        } else {
            Log.e(TAG, "Model is not yet initialized ");
        }
    }
}
