/*
 * Looks up optional platform classes by name at run time, so the player can use them when they
 * exist and carry on when they do not. isMediaPlayerExtEnabled and isMotOSEnabled each probe for a
 * class and cache it in a static field. initPlaybackRateMethod wraps a given MediaPlayer in the
 * extension class, resolves its setPlaybackRate(int) method, and overwrites the SPEED_ values with
 * constants read from the nested PlaybackRate class. setSpeedRate then invokes that method on the
 * wrapper, so initPlaybackRateMethod must succeed first or setSpeedRate returns false. All state
 * is static, and every failure is logged and swallowed rather than thrown.
 */
package com.motorola.videoplayer;

import android.media.MediaPlayer;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class Reflection {
    private static final String MotOsCustIdClass = "com.motorola.os.Build";
    private static final String MediaPlayerExtClass = "com.motorola.android.media.MediaPlayerExt";
    private static final String MotOsCustIDField = "CUSTOMERID";
    private static final String setPlaybackRateApi = "setPlaybackRate";
    private static final String PlaybackRateClass = "PlaybackRate";
    private static final String mMediaPlaybackRateNormal = "MEDIA_PLAYBACK_RATE_NORMAL";
    private static final String mMediaPlaybackRate1_2x = "MEDIA_PLAYBACK_RATE_SLOW_2X";
    private static final String mMediaPlaybackRate1_4x = "MEDIA_PLAYBACK_RATE_SLOW_4X";
    private static final String mMediaPlaybackRate1_8x = "MEDIA_PLAYBACK_RATE_SLOW_8X";
    private static final String TAG = "MoviePlayerReflection";

    // MotOs Reflection Objects
    private static Class<?> mMotOsClass;

    // MediaPlayerExt Reflection Objects
    private static Class<?> mMediaPlayerExtClass;
    private static Constructor mMediaPlayerExtConstructor;
    private static Method mSetPlaybackRateMethod;
    /**
     * Extension instance wrapping the MediaPlayer last passed to initPlaybackRateMethod; it stays
     * null until a constructor call succeeds, and setSpeedRate checks it before invoking.
     */
    private static Object mMediaPlayerExtObject = null;

    // Setting MediaPlayerExt Default
    public static int SPEED_1X = 1;
    /**
     * These defaults hold until initPlaybackRateMethod finds a nested class named PlaybackRate and
     * replaces all four with its static field values, so callers should read them after that call.
     */
    public static int SPEED_1_2X = 2;
    public static int SPEED_1_4X = 4;
    public static int SPEED_1_8X = 8;

    private static Reflection mReflectionInstance = null;

    /**
     * Constructor is private. Please use reflection methods
     */
    private Reflection() {
    }

    /**
     * Lazily creates the single instance; synchronized so two threads calling at once cannot each
     * create one. The instance carries no state of its own, since every other member is static.
     */
    public synchronized static Reflection getReflectionInst() {
        if (mReflectionInstance == null) {
            mReflectionInstance = new Reflection();
        }
        return mReflectionInstance;
    }

    /**
     * Check if MediaPlayer Ext class is enabled on the customer build
     * 
     * @return boolean
     */
    public static boolean isMediaPlayerExtEnabled() {
        // Starts true and is cleared only if Class.forName throws; a found class also stays cached
        // in mMediaPlayerExtClass for initPlaybackRateMethod to reuse.
        boolean bool = true;
        try {
            mMediaPlayerExtClass = Class.forName(MediaPlayerExtClass);
        } catch (Throwable t) {
            bool = false;
            Log.e(TAG, "MediaPlayerExt is disabled", t);
        }
        return bool;
    }

    /**
     * Init Playback Rate Method to change Playback speed Only iff
     * MediaPlayerExt is enabled
     */
    public static void initPlaybackRateMethod(MediaPlayer mp) {

        try {
            // Reuses the class cached by isMediaPlayerExtEnabled when that ran first; otherwise it
            // is loaded here, and a missing class lands in the catch below.
            if (mMediaPlayerExtClass == null) {
                mMediaPlayerExtClass = Class.forName(MediaPlayerExtClass);
            }
            @SuppressWarnings("rawtypes")
            Class[] params = new Class[] {
                MediaPlayer.class
            };
            Object[] args = new Object[] {
                mp
            };
            // Requires a public constructor taking exactly one MediaPlayer; getConstructor throws
            // NoSuchMethodException otherwise, and mMediaPlayerExtObject keeps its earlier value.
            mMediaPlayerExtConstructor = mMediaPlayerExtClass.getConstructor(params);
            mMediaPlayerExtObject = mMediaPlayerExtConstructor.newInstance(args);

            // Resolved with a primitive int parameter, matching the int that setSpeedRate passes
            // in.
            mSetPlaybackRateMethod = mMediaPlayerExtClass.getMethod(setPlaybackRateApi, int.class);

            @SuppressWarnings("rawtypes")
            Class[] classes = mMediaPlayerExtClass.getClasses();
            // getClasses returns the public member classes. The one whose simple name is
            // PlaybackRate supplies the rate values, read with get(null) because they are static
            // fields. If none matches, the SPEED_ values keep their defaults.
            for (Class<?> speedRate : classes) {

                if (speedRate.getSimpleName().equals(PlaybackRateClass)) {
                    SPEED_1X = (Integer)speedRate.getField(mMediaPlaybackRateNormal).get(null);
                    SPEED_1_2X = (Integer)speedRate.getField(mMediaPlaybackRate1_2x).get(null);
                    SPEED_1_4X = (Integer)speedRate.getField(mMediaPlaybackRate1_4x).get(null);
                    SPEED_1_8X = (Integer)speedRate.getField(mMediaPlaybackRate1_8x).get(null);
                }
            }
        } catch (Throwable t) {
            // Any failure is only logged, including a field missing part way through the loop;
            // values assigned before the failure stay in place.
            Log.e(TAG, "initPlaybackRateMethod failed due to ", t);
        }
    }

    /**
     * Call to this method to set slow motion playback mode
     * 
     * @return boolean
     * @param Rate
     */
    public static boolean setSpeedRate(int Rate) {
        boolean SpeedRateSet = false;
        try {
            // Both are set only by a successful initPlaybackRateMethod; without them the call is
            // skipped and false is returned.
            if ((mSetPlaybackRateMethod != null) && (mMediaPlayerExtObject != null)) {
                Boolean setSpeed = (Boolean)mSetPlaybackRateMethod.invoke(
                        mMediaPlayerExtObject, Rate);
                // A null result from invoke leaves the answer false; otherwise the returned
                // Boolean is passed through.
                if (setSpeed != null) {
                    SpeedRateSet = setSpeed;
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "mSetPlaybackRateMethod failed due to", t);
        }
        return SpeedRateSet;
    }

    /**
     * Check if Mot OS build class is enabled on the customer build
     * 
     * @return boolean
     */
    public static boolean isMotOSEnabled() {
        boolean bool = true;
        try {
            // Caches the class so getMotOsCustomerID can skip its own lookup.
            mMotOsClass = Class.forName(MotOsCustIdClass);
        } catch (Throwable t) {
            bool = false;
            Log.e(TAG, "Mot OS class disabled", t);
        }
        return bool;
    }

    /*
     * Return Motorola Customer Id, Null if any failure
     */
    public static String getMotOsCustomerID() {
        String custId = null;
        try {
            if (mMotOsClass == null) {
                mMotOsClass = Class.forName(MotOsCustIdClass);
            }
            // CUSTOMERID is read as a static field and cast to String; a missing field or a
            // non-String value is caught, and null is returned.
            custId = (String)(mMotOsClass.getField(MotOsCustIDField)).get(null);
        } catch (Throwable t) {
            Log.e(TAG, "getMotOsCustomerId failed, due to ", t);
        }
        return custId;
    }
}
