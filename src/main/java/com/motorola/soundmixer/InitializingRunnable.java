/*
 * Background worker that runs init() on queued decoders. The queue is guarded by this object's
 * monitor, while each batch of init() calls runs under the mixer's shared init lock.
 * BaseSoundDecoder.syncDecode() takes that same lock, so decoding waits for any batch in progress.
 * An IllegalArgumentException from init() interrupts the thread, posts MSG_ERROR with
 * INIT_SOUND_ERROR and ends the loop.
 */
package com.motorola.soundmixer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

class InitializingRunnable implements Runnable {

    private final static String TAG = "InitializingRunnable";

    private final static boolean DEBUG = false;
    private final Handler mEventHandler;
    private final Queue<BaseSoundDecoder> mTasks = new LinkedList<BaseSoundDecoder>();

    InitializingRunnable(Handler handler) {
        this.mEventHandler = handler;
    }

    @Override
    public void run() {

        while (true) {
            BaseSoundDecoder decoder;

            synchronized (this) {
                try {
                    // Sleeps until a decoder is queued. An interrupt here ends the thread.
                    while (mTasks.isEmpty())
                        this.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }

            // Held across the whole drain, so decoders added meanwhile join this batch.
            synchronized (SoundMixer.getInitSyncObject()) {
                do {
                    decoder = this.poll();
                    // continue goes to the loop test, which fails for null, so an empty queue ends
                    // the batch.
                    if (null == decoder)
                        continue;
                    try {
                        decoder.init();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getMessage());
                        Thread.currentThread().interrupt();
                        mEventHandler.sendMessage(Message.obtain(mEventHandler, SoundMixer.MSG_ERROR, SoundMixer.ErrorCodes.INIT_SOUND_ERROR, 0, e.getMessage()));
                        return;
                    }
                } while (!Thread.currentThread().isInterrupted() && null != decoder);
            }

            // An interrupt raised during a batch stops the worker once the batch is done.
            if (Thread.currentThread().isInterrupted())
                break;
        }
    }

    public synchronized void add(BaseSoundDecoder decoder) {
        mTasks.add(decoder);
    }

    /**
     * Removes decoders not yet taken; a decoder already polled is still initialized.
     */
    public synchronized void clear() {
        mTasks.clear();
    }

    private synchronized BaseSoundDecoder poll() {
        return mTasks.poll();
    }
}
