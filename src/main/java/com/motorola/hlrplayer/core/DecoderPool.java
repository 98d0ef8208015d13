/*
 * Shares a small number of decoders among registered users in the order they were added. Users
 * join with addUser and then call requestDecoder. A request succeeds only if a decoder is still
 * free after one is set aside for each earlier user that has neither asked for one nor been given
 * one. A refused user is marked as waiting, and each user ahead of it gets onDecoderDeficit.
 * returnDecoder removes a user, frees its decoder if it held one, and hands that decoder to the
 * first waiting user. All state is guarded by the enum constant's monitor.
 */
package com.motorola.hlrplayer.core;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

public enum DecoderPool {
    INSTANCE;

    /**
     * Both callbacks run on the calling thread while the pool's monitor is held, because
     * requestDecoder and returnDecoder call them inside their synchronized blocks.
     */
    public static interface DecoderUser {
        void onDecoderAvailable();
        void onDecoderDeficit();
    }

    private static final String TAG = DecoderPool.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * A user's flags are 0 while it is only queued, FLAG_USES_DECODER once it is granted a
     * decoder, and FLAG_REQUESTED_DECODER while it is refused and waiting; each value replaces the
     * one before.
     */
    private static final int FLAG_USES_DECODER = 1;
    private static final int FLAG_REQUESTED_DECODER = 1 << 1;

    private static final int MAX_POOL_SIZE = 2;
    /**
     * Stays 0 until setPoolSize runs, and mDecodersAvailable also starts at 0, so every request
     * before then is refused.
     */
    private int mPoolSize;


    private int mDecodersAvailable;

    private final Queue<DecoderUser> mItemQueue = new ArrayDeque<DecoderUser>(MAX_POOL_SIZE);
    /**
     * Because this is a TreeMap, users are matched by compareTo, and user classes must be
     * comparable with each other or put throws ClassCastException.
     */
    private final Map<DecoderUser, Integer> mItemFlags = new TreeMap<DecoderUser, Integer>();

    public void setPoolSize(int size) {
        synchronized (INSTANCE) {
            // Clamps to 1..MAX_POOL_SIZE, so 0 becomes 1 and 5 becomes 2, and then drops every
            // queued user.
            if (size < 1)
                size = 1;
            else if (size > MAX_POOL_SIZE)
                size = MAX_POOL_SIZE;
            mPoolSize = size;
            clear();
        }
    }

    public void addUser(DecoderUser item) {
        synchronized (INSTANCE) {
            if (mItemFlags.containsKey(item)) {
                Log.w(TAG, "addUser(): item = " + item + " is already queued");
                return;
            }
            mItemQueue.add(item);
            mItemFlags.put(item, Integer.valueOf(0));
        }
    }

    public void clear() {
        synchronized (INSTANCE) {
            mItemQueue.clear();
            mDecodersAvailable = mPoolSize;
            mItemFlags.clear();
        }
    }

    public boolean requestDecoder(DecoderUser user) {
        synchronized (INSTANCE) {
            if ( ! mItemFlags.containsKey(user)) {
                throw new IllegalStateException("item " + user + " isn't in the queue");
            }

            if (mDecodersAvailable > 0) {
                // Counts the decoders left after reserving one for each earlier user still at
                // flags 0; earlier users that already hold one were subtracted when they were
                // granted. Example: with pool size 1 and queue [one, two], a request by two sees
                // one at 0, decoders drops to 0, and two is refused.
                int decoders = mDecodersAvailable;
                for (DecoderUser du : mItemQueue) {
                    if (du.equals(user))
                        break;
                    Integer flags = mItemFlags.get(du);
                    if ((flags.intValue() & FLAG_REQUESTED_DECODER) != 0)
                        Log.w(TAG,
                                "requestDecoder(): unexpected du = " + du
                                + " is marked as requesting decoder, while decoder is available");
                    if (flags.intValue() == 0) {
                        decoders -= 1;
                    }
                }
                if (decoders > 0) {
                    mItemFlags.put(user, Integer.valueOf(FLAG_USES_DECODER));
                    mDecodersAvailable -= 1;

                    return true;
                }

            }
            // A refused user is marked as waiting, and each user queued ahead of it is told of the
            // shortage; in the example above, one gets onDecoderDeficit.
            mItemFlags.put(user, FLAG_REQUESTED_DECODER);
            for (DecoderUser du : mItemQueue) {
                if (du.equals(user))
                    break;
                du.onDecoderDeficit();
            }

        }
        return false;
    }

    public void returnDecoder(DecoderUser user) {
        synchronized (INSTANCE) {
            if( ! mItemFlags.containsKey(user)) {
                Log.w(TAG, "returnDecoder(): user " + user + " isn't in the queue");
                return;
            }
            Integer flags = mItemFlags.get(user);
            // Only a user that holds a decoder gives one back; a waiting or idle user just leaves
            // the queue.
            if ((flags.intValue() & FLAG_USES_DECODER ) != 0) {
                mDecodersAvailable += 1;
            }

            mItemFlags.remove(user);
            mItemQueue.remove(user);

            // Grants the freed decoder to the first waiting user in queue order, so each return
            // grants at most one user.
            for (DecoderUser du : mItemQueue) {
                if (mDecodersAvailable > 0
                        && mItemFlags.get(du).intValue() == FLAG_REQUESTED_DECODER) {
                    mItemFlags.put(du, FLAG_USES_DECODER);
                    mDecodersAvailable -= 1;

                    du.onDecoderAvailable();
                    break;
                }
            }
        }
    }

    /**
     * Resets the shared pool to size 1, dropping any users already queued. Expected outcome: two
     * is refused, then one is granted, and returning one passes the decoder to two through
     * onDecoderAvailable.
     */
    public static void testDecoderPool() {
        INSTANCE.setPoolSize(1);

        DecoderUser userOne = new DummyDecoderUser("one");
        DecoderUser userTwo = new DummyDecoderUser("two");

        INSTANCE.addUser(userOne);
        INSTANCE.addUser(userTwo);

        if (INSTANCE.requestDecoder(userTwo)) {
            Log.e(TAG,
                    "testDecoderPool(): DecoderPool.INSTANCE.requestDecoder(userTwo) "
                    + "returned true, expected false");
        }
        // pool shall release the decoder to userOne.
        if ( ! INSTANCE.requestDecoder(userOne)) {
            Log.e(TAG,
                    "testDecoderPool(): DecoderPool.INSTANCE.requestDecoder(userOne) "
                    + "returned false, expected true");
        }

        INSTANCE.returnDecoder(userOne);
    }

    public static class DummyDecoderUser implements DecoderUser, Comparable<DummyDecoderUser> {
        private final String name;



        DummyDecoderUser(String name){
            this.name = name;
        }

        @Override
        public void onDecoderAvailable() {
            Log.d(TAG,  name + ": onDecoderAvailable()");

        }

        @Override
        public void onDecoderDeficit() {
            Log.d(TAG,  name + ": onDecoderDeficit()");

        }


        @Override
        public int compareTo(DummyDecoderUser another) {
            if (another == null)
                throw new NullPointerException();
            // Ordering by identity hash makes each instance a separate TreeMap key, and equals
            // below agrees with this order.
            long diff = System.identityHashCode(this) - System.identityHashCode(another);
            return (diff > 0) ? 1 : ( (diff < 0) ? -1 : 0 );
        }

        @Override
        public boolean equals(Object o) {
            return (o instanceof DummyDecoderUser) && (compareTo((DummyDecoderUser) o) == 0);
        }

        public String toString() {
            return name;
        };
    }
}
