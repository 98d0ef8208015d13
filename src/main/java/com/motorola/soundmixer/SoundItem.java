/*
 * Describes one item of the mix: either a span of a media file, checked on construction, or a
 * silence block of a given length. The sound constructor checks the name, fade time (10 to 5000
 * ms), volume (1 to 100) and start, resolves FULL_DURATION from the file's metadata, and rejects
 * spans shorter than 250 ms. The silence constructor checks nothing. Volume is stored scaled by
 * 256/100 for the decoders.
 */
package com.motorola.soundmixer;

import android.media.MediaMetadataRetriever;

public class SoundItem {

    private static final boolean DEBUG = false;

    private static final String TAG = "SoundItem";

    private static final String STRERR_MEDIA_NAME = "incorrect media file";

    private static final String STRERR_TIME_INTERVAL = "audio item time interval is not valid";
    private static final String STRERR_FADE_TIME = "specified fade time is not valid";
    private static final String STRERR_VOLUME_LEVEL = "specified volume level is not valid";

    private static final int MAX_FADE_TIME = 5000;  /* msec */
    private static final int MIN_FADE_TIME = 10;    /* msec */

    private static final int MIN_AUDIO_ITEM_LENGTH = 250;    /* msec */

    private static final int MAX_VOLUME_LEVEL = 100;

    /**
     * Passed as durationMS to mean from fromMS to the end of the media.
     */
    public static final int FULL_DURATION = -1;

    public static class SoundItemType {
        public static final int SILENCE = 0;
        public static final int SOUND = 1;
    }

    private int mType;

    private String mMediaName;

    private int mSoundVolume;

    private int mFadeTime;

    private int mFromMS;

    private int mDurationMS;

    public SoundItem(String mediaName,
                     int fromMS,
                     int durationMS,
                     int fadeTime,
                     int soundVolume) throws IllegalArgumentException {

        if (mediaName == null) {
            throw new IllegalArgumentException(STRERR_MEDIA_NAME);
        }

        if (fadeTime > MAX_FADE_TIME || fadeTime < MIN_FADE_TIME) {
            throw new IllegalArgumentException(STRERR_FADE_TIME);
        }

        if (soundVolume > MAX_VOLUME_LEVEL || soundVolume <= 0) {
            throw new IllegalArgumentException(STRERR_VOLUME_LEVEL);
        }

        mType = SoundItemType.SOUND;
        mMediaName = mediaName;
        mFromMS = fromMS;
        mDurationMS = durationMS;
        mFadeTime = fadeTime;

        // Integer scaling maps 1..100 onto 2..256, e.g. 50 gives 12800/100 = 128 and 100 gives
        // 256.
        mSoundVolume = (soundVolume << 8) / MAX_VOLUME_LEVEL;

        // Runs after the fields are assigned, but the thrown exception still discards the object.
        if (fromMS < 0) {
            throw new IllegalArgumentException(STRERR_TIME_INTERVAL);
        }

        if (durationMS == FULL_DURATION) {
            int mediaLength = getMediaLength(mediaName);

            // E.g. a 10000 ms file read from 2500 ms gives 7500; a start past the end yields a
            // negative length that the next check rejects.
            mDurationMS = mediaLength - fromMS;
        }

        if (mDurationMS < MIN_AUDIO_ITEM_LENGTH) {
            throw new IllegalArgumentException(STRERR_TIME_INTERVAL);
        }
    }

    public SoundItem(String mediaName,
                     int fromMS,
                     int durationMS,
                     int fadeTime) throws IllegalArgumentException {

        this(mediaName, fromMS, durationMS, fadeTime, MAX_VOLUME_LEVEL);
    }

    /**
     * Silence items skip all validation, so any duration, including zero or negative, is accepted.
     */
    public SoundItem(int durationMS) {
        mType = SoundItemType.SILENCE;
        mFromMS = 0;
        mDurationMS = durationMS;
        mMediaName = "";
        mSoundVolume = 0;
        mFadeTime = 0;
    }

    private int getMediaLength(String mediaName) throws IllegalArgumentException {
        int mediaLength = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(mediaName);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration tag leaves the length at 0, so a FULL_DURATION item is then
            // rejected as too short.
            if (duration != null)
            {
                mediaLength = Integer.parseInt(duration);
            }
        } catch (RuntimeException ex) {
            throw new IllegalArgumentException(STRERR_MEDIA_NAME + ": " + mediaName);
        } finally {
            // The checked exception from release is ignored so it cannot hide the result or the
            // earlier error.
            try { mmr.release(); } catch (java.io.IOException ex) { }
        }

        return mediaLength;
    }

    public int getType() {
        return mType;
    }

    public String getMediaName() {
        return mMediaName;
    }

    public int getFadeTime() {
        return mFadeTime;
    }

    public int getFromMS() {
        return mFromMS;
    }

    public int getDurationMS() {
        return mDurationMS;
    }

    public int getInnerSoundVolume() {
        return mSoundVolume;
    }

}
