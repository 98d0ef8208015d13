/*
 * Estimates frame duration from the timestamps of the first frames read and keeps a ring of the
 * last ten decode times.
 */
package com.motorola.hlrplayer.media;

public class Stats {
    private static final String TAG = Stats.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final int MAX_FRAMES = 10;

    private int mFramesRead;
    private int mFramesDecoded;
    private long mFirstFramePts;
    private long mFrameDuration;

    private final long[] mFrameDecodingTimes = new long[10];
    private int mFdtIndex;

    public void onFrameRead(long frameTs) {
        if (mFramesRead <= MAX_FRAMES) {
            mFramesRead ++;
            if (mFramesRead == 1)
                mFirstFramePts = frameTs;
            else {
                // Rounded-up average spacing since the first frame: first at 0 and third at 67
                // gives (67 + 1) / 2 = 34. Updates stop after eleven frames.
                mFrameDuration = (frameTs - mFirstFramePts + mFramesRead - 2) / (mFramesRead - 1);
            }
        }
    }

    public void onFrameDecoded(long decodedAt) {
        mFramesDecoded ++;
        mFrameDecodingTimes[mFdtIndex] = decodedAt;
        mFdtIndex = (mFdtIndex + 1) % MAX_FRAMES;
    }

    public long getFrameDuration() {
        // Falls back to 33 until a positive estimate exists.
        return mFrameDuration > 0 ? mFrameDuration : 33;
    }
}
