/*
 * Keeps a ring of up to 20 decoded frames, each an output buffer index with a presentation time,
 * in strictly increasing time order. addBuffer appends at the tail; findClosestBuffer picks the
 * frame for a playback time and drops older ones, removeBuffer drops a given frame and everything
 * before it, and clear drops all, each passing dropped indexes to Decoder.releaseOutputBuffer
 * without rendering. The public mutators lock this instance, and the min and max times track head
 * and tail, both -1 when empty.
 */
package com.motorola.hlrplayer.media;

import android.util.Log;

import java.security.InvalidParameterException;

public class ReadyBuffers {
    private static final String TAG = ReadyBuffers.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static final int MAX_READY_BUFFERS = 20;

    /**
     * Slots are allocated once and reused; logical item i lives at (mFirst + i) % 20, so with
     * mFirst 18 and four items the tail sits at index 1.
     */
    private final ReadyBufferInfo[] mBuffers;
    private int mFirst;
    private int mItemsCount;
    private long mMaxPresentationTime;
    private long mMinPresentationTime;

    public long getMaxPresentationTime() {
        return mMaxPresentationTime;
    }
    public long getMinPresentationTime() {
        return mMinPresentationTime;
    }

    public ReadyBuffers() {
        mBuffers = new ReadyBufferInfo[MAX_READY_BUFFERS];
        for (int i = 0; i < mBuffers.length; i ++)
            mBuffers[i] = new ReadyBufferInfo();

        mItemsCount = 0;
        mFirst = 0;
        mMaxPresentationTime = -1;
        mMinPresentationTime = -1;
    }

    /**
     * Callers already hold the lock; returns null when empty.
     */
    private ReadyBufferInfo getLast() {
        return mItemsCount == 0
                ? null
                : mBuffers[(mFirst + mItemsCount - 1) % ReadyBuffers.MAX_READY_BUFFERS];
    }


    /**
     * Rejects negative times, any time not after the current maximum (so duplicates and
     * out-of-order frames) and any add when full, logging each; returns true only when stored.
     * While empty the maximum is -1, so any time from 0 up is accepted.
     */
    public boolean addBuffer(final int outputBufferIndex, final long presentationTimeMs) {
        boolean rv = false;
        synchronized (this) {
            if (presentationTimeMs <= getMaxPresentationTime()
                    || presentationTimeMs < 0) {
                Log.e(TAG,"Invalid buffer index " + outputBufferIndex
                        + " or presentation time " + presentationTimeMs
                        + ", skipping");
            } else if (MAX_READY_BUFFERS == mItemsCount) {
                Log.e(TAG,"buffer is going to overflow, skipping");
            } else {
                final int idx = (mFirst + mItemsCount) % MAX_READY_BUFFERS;
                mBuffers[idx].mOutputBufferIndex = outputBufferIndex;
                mBuffers[idx].mPresentationTimeMs = presentationTimeMs;
                mItemsCount ++;

                // The first item also sets the minimum; later items are newer, so only the maximum
                // moves.
                if (1 == size())
                    mMaxPresentationTime = mMinPresentationTime = presentationTimeMs;
                else
                    mMaxPresentationTime = presentationTimeMs;

                rv = true;
            }
        }
        return rv;
    }


    /**
     * finds the latest stored buffer whose time is not after the given time and releases the
     * buffers before it. Returns -1 (first buffer) if the time precedes all stored buffers, 1 (last
     * buffer) if it is past the last one by more than a frame duration, otherwise 0.
     */
    public int findClosestBuffer(long t, long frameDuration, ReadyBufferInfo rrbi, Decoder decoder) {
        synchronized (this) {
            if (t < 0 || frameDuration <= 0 || rrbi == null)
                throw new IllegalArgumentException();
            if (mItemsCount == 0)
                throw new IllegalStateException();

            int rv = -2;
            if (t < getMinPresentationTime()) {
                rv = -1;
                rrbi.assign(mBuffers[mFirst]);
            } else if (t > getMaxPresentationTime() + frameDuration) {
                rrbi.assign(getLast());
                rv = 1;
            } else {
                // Walks back from the tail to the latest entry not after t, reaching the head at
                // worst since t is at least the minimum. With times 100, 133, 166 and t 150 it
                // stops at 133, releases 100 and returns 0; the -1 and 1 cases release nothing.
                int i = (mFirst + mItemsCount - 1) % ReadyBuffers.MAX_READY_BUFFERS;
                while (mBuffers[i].mPresentationTimeMs > t)
                    i = (i - 1 + ReadyBuffers.MAX_READY_BUFFERS) % ReadyBuffers.MAX_READY_BUFFERS;

                rrbi.assign(mBuffers[i]);
                if (i != mFirst)
                    releaseBuffers(i, decoder);
                rv = 0;
            }

            return rv;
        }
    }


    public int size() {
        return mItemsCount;
    }


    public boolean isEmpty() {
        return size() == 0;
    }


    /**
     * Index 0 is the oldest item.
     */
    public ReadyBufferInfo at(int i) {
        if (i >= size())
            throw new InvalidParameterException("i = " + i + " must be less than size() = " + size());

        return mBuffers[(mFirst + i) % MAX_READY_BUFFERS];
    }


    /**
     * Drops at least one entry from the front, then more until mFirst reaches tillIdx. Entries whose index is -1 are
     * dropped without calling the decoder. The maximum is kept unless the ring becomes empty.
     */
    private void releaseBuffers(int tillIdx, Decoder decoder) {
        // When the ring is full and tillIdx is (mFirst + 20) % 20, it equals mFirst, so the
        // do-while runs twenty times and empties the ring.
        do {
            if (mBuffers[mFirst].mOutputBufferIndex >= 0) {
                decoder.releaseOutputBuffer(mBuffers[mFirst].mOutputBufferIndex, false);
            }
            mBuffers[mFirst].mOutputBufferIndex = -1;
            mBuffers[mFirst].mPresentationTimeMs = -1;
            mFirst = (mFirst + 1) % ReadyBuffers.MAX_READY_BUFFERS;
            mItemsCount --;
        } while (mFirst != tillIdx);

        if (size() < 0)
            throw new IllegalStateException();
        else if (size() == 0)
            mMaxPresentationTime = mMinPresentationTime = -1;
        else
            mMinPresentationTime = mBuffers[mFirst].mPresentationTimeMs;
    }


    /**
     * Clears the matched entry's index so the decoder is not called for it, then drops it with all
     * older entries, which are released unrendered. With times 100, 133, 166, removing 133
     * releases 100 and leaves 166; an absent time throws IllegalArgumentException.
     */
    public void removeBuffer(long pts, Decoder decoder) {
        synchronized (this) {
            for (int i = 0; i < mItemsCount; i ++) {
                int idx = (mFirst + i) % MAX_READY_BUFFERS;
                if (mBuffers[idx].mPresentationTimeMs == pts) {
                    mBuffers[idx].mOutputBufferIndex = -1;
                    releaseBuffers((idx + 1) % MAX_READY_BUFFERS, decoder);

                    return;
                }
            }

            throw new IllegalArgumentException("Expected to find item with PTS = " + pts + ", but not found.");
        }
    }


    /**
     * Locks the same monitor as the blocks above, releases every stored buffer unrendered and
     * checks the ring ends empty.
     */
    public synchronized void clear(Decoder decoder) {
        if (size() < 0)
            throw new IllegalStateException("Expect non-negative size, got " + size());
        else if (size() != 0) {
            releaseBuffers((mFirst + size()) % MAX_READY_BUFFERS, decoder);

            if (size() != 0)
                throw new IllegalStateException("Expect zero size, got " + size());
        }
    }


    /**
     * Fresh and emptied slots hold -1 in both fields, which isValid reports as invalid.
     */
    public static class ReadyBufferInfo {
        public int mOutputBufferIndex;
        public long mPresentationTimeMs;

        // ctr
        public ReadyBufferInfo() {
            mOutputBufferIndex = -1;
            mPresentationTimeMs = -1;
        }

        /**
         * A null source leaves this object unchanged.
         */
        void assign(ReadyBufferInfo rhs) {
            if (rhs != null) {
                mOutputBufferIndex = rhs.mOutputBufferIndex;
                mPresentationTimeMs = rhs.mPresentationTimeMs;
            }
        }

        public void assign(int obi, long pts) {
            mOutputBufferIndex = obi;
            mPresentationTimeMs = pts;
        }

        public boolean isValid() {
            return mOutputBufferIndex >= 0 && mPresentationTimeMs >= 0;
        }
    }
}
