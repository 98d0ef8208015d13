package com.motorola.hlrplayer.media;

/**
 * SeekOptions provides a set of options for controlling the behavior of
 * Playable.seek() implementations
 *
 * It consists of two components -
 * 1. Seek mode
 * 2. Target seek time.
 */
public class SeekOptions {

    /**
     *  0: Seek to the first sync frame preceding or at
     *     the target seek time.
     */
    public static final int SEEK_TO_PREVIOUS_SYNC = 0;

    /**
     *  1: Seek to the first sync frame succeeding or at
     *     the target seek time.
     */
    public static final int SEEK_TO_NEXT_SYNC = 1;

    /**
     *  2: Seek to the sync frame closest to the (or the same as)
     *     target seek time.
     */
    public static final int SEEK_TO_CLOSEST_SYNC = 2;

    /**
     *  100: Seek to the exact target seek time.
     */
    public static final int SEEK_EXACT = 100;

    /**
     *  101: Best effort to seek to the seek target time.
     */
    public static final int SEEK_BEST_EFFORT = 101;

    /**
     * Modes are not checked; any int is stored.
     */
    private final int mMode;
    private final long mSeekToMs;
    /**
     * Starts as MAX_SEEK_NONE until setMaxSeekMs is called.
     */
    private int mMaxSeekMs;

    /**
     * Sentinel meaning no maximum has been set.
     */
    static  public final int MAX_SEEK_NONE = -1;

    /**
     * Creates a SeekOptions object with a seek mode and target time.
     *
     * @param mode the desired seek mode; must be one of the above seek modes.
     * @param seekToMs target seek time in milliseconds from the beginning
     *                 of a playable item.
     */
    public SeekOptions (int mode, long seekToMs) {
        mMode = mode;
        mSeekToMs = seekToMs;
        mMaxSeekMs = MAX_SEEK_NONE;
    }

    /**
     * @return the seek mode
     */
    public int getMode () {
        return mMode;
    }

    /**
     * @return the target seek time in milliseconds.
     */
    public long getSeekToMs () {
        return mSeekToMs;
    }

    public void setMaxSeekMs (int maxSeekMs) {
        // Every negative value becomes MAX_SEEK_NONE, so -5 is stored as -1. Zero is kept as 0, a
        // real limit distinct from none.
        mMaxSeekMs = maxSeekMs < 0? MAX_SEEK_NONE: maxSeekMs;
    }

    public int getMaxSeekMs () {
        return mMaxSeekMs;
    }
}
