/*
 * Holds a synchronized free list of byte buffers of one fixed size. get() hands out the most
 * recently recycled buffer or allocates a new one, and recycle() takes back a buffer with its
 * offset and length reset, until mPoolSize are held.
 */
package com.android.gallery3d.data;

import java.util.ArrayList;

/** A few reusable byte buffers, for reading cached thumbnails without new allocations. */
public class BytesBufferPool {
    public static class BytesBuffer {
        public byte[] data;
        public int offset;
        public int length;

        private BytesBuffer(int capacity) {
            data = new byte[capacity];
        }
    }

    private final int mPoolSize;
    private final int mBufferSize;
    private final ArrayList<BytesBuffer> mList;

    public BytesBufferPool(int poolSize, int bufferSize) {
        mList = new ArrayList<BytesBuffer>(poolSize);
        mPoolSize = poolSize;
        mBufferSize = bufferSize;
    }

    public synchronized BytesBuffer get() {
        int n = mList.size();
        return n > 0 ? mList.remove(n - 1) : new BytesBuffer(mBufferSize);
    }

    public synchronized void recycle(BytesBuffer buffer) {
        // A buffer of another capacity is dropped instead of being pooled.
        if (buffer.data.length != mBufferSize) return;
        if (mList.size() < mPoolSize) {
            buffer.offset = 0;
            buffer.length = 0;
            mList.add(buffer);
        }
    }
}
