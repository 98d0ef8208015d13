/*
 * Reaches an optional media extension class and a build class through reflection, so the player
 * can play at slowed rates, convert clips to slow motion and read a customer ID without linking
 * against those classes. All state is static: isMediaPlayerExtEnabled or initPlaybackRateMethod
 * loads the extension class, initPlaybackRateMethod then wraps a MediaPlayer and caches the rate
 * methods and constants, and setSpeedRate and setSlowMotionRate call through that cached wrapper.
 * Reflection failures are logged and returned as false or null rather than thrown, so callers can
 * use the results as feature checks.
 */
package com.android.gallery3d.app;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflection {

    private static final String TAG = "MoviePlayerReflection";
    /**
     * Extension wrapper built by initPlaybackRateMethod; the rate setters invoke on it and do
     * nothing while it is null.
     */
    private static Object mMediaPlayerExtObject = null;
    private static Constructor mMediaPlayerExtConstructor;
    /**
     * Fallback rate codes; initPlaybackRateMethod overwrites all four with the extension's
     * PlaybackRate constants, so read them only after that call.
     */
    public static int SPEED_1X = 1;
    public static int SPEED_1_2X = 2;
    public static int SPEED_1_4X = 4;
    public static int SPEED_1_8X = 8;
    private static Reflection mReflectionInstance = null;
    private static Class<?> mMediaPlayerExtClass = null;
    private static Method mSetPlaybackRateMethod = null;
    private static Method mSetSlowMotionRateMethod = null;
    private static Class<?> mMotOsClass;

    private static final String MediaPlayerExtClass = "com.motorola.android.media.MediaPlayerExt";

    private static final String setPlaybackRateApi = "setPlaybackRate";
    private static final String setSlowMotionRateApi = "setSlowMotionRate";
    private static final String PlaybackRateClass = "PlaybackRate";
    private static final String SlowMotionRateClass = "SlowMotionRate";
    private static final String mMediaPlaybackRateNormal = "MEDIA_PLAYBACK_RATE_NORMAL";
    private static final String mMediaPlaybackRate1_2x = "MEDIA_PLAYBACK_RATE_SLOW_2X";
    private static final String mMediaPlaybackRate1_4x = "MEDIA_PLAYBACK_RATE_SLOW_4X";
    private static final String mMediaPlaybackRate1_8x = "MEDIA_PLAYBACK_RATE_SLOW_8X";

    private static final String SlowMotionEditConverterClass = "com.motorola.android.media.SlowMotionEditConverter";
    private static final String convertToSlowMotionApi = "convertToSlowMotion";

    private static final String MotOsCustIdClass = "com.motorola.os.Build";
    private static final String MotOsCustIDField = "CUSTOMERID";

    private Reflection() {
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     * Every other member is static, so the instance carries no state of its own.
     */
    public static synchronized Reflection getReflectionInst() {
        if (mReflectionInstance == null) {
            mReflectionInstance = new Reflection();
        }
        return mReflectionInstance;
    }

    public static boolean isMediaPlayerExtEnabled() {
        try {
            // Caches the loaded class, which initPlaybackRateMethod and
            // isSlowMotionEditorSupported reuse. Throwable is caught because a missing class can
            // surface as an Error as well as an exception.
            mMediaPlayerExtClass = Class.forName(MediaPlayerExtClass);
        } catch (Throwable e) {
            Log.e(TAG, "MediaPlayerExt is disabled", e);
            return false;
        }

        return true;
    }

    /**
     * Must run before either rate setter; each call replaces the wrapper with one around mp. Steps
     * stop at the first failure and keep what came before it: for example, if setSlowMotionRate is
     * absent, the wrapper and setSpeedRate's method stay cached but SPEED_* keep their fallback
     * values.
     */
    public static void initPlaybackRateMethod(MediaPlayer mp) {
        try {
            if(mMediaPlayerExtClass == null) {
                mMediaPlayerExtClass = Class.forName(MediaPlayerExtClass);
            }
            Class[] params =  {MediaPlayer.class};
            Object[] args = {mp};
            mMediaPlayerExtConstructor = mMediaPlayerExtClass.getConstructor(params);
            mMediaPlayerExtObject = mMediaPlayerExtConstructor.newInstance(args);

            mSetPlaybackRateMethod = mMediaPlayerExtClass.getMethod(setPlaybackRateApi, int.class);
            mSetSlowMotionRateMethod = mMediaPlayerExtClass.getMethod(setSlowMotionRateApi, int.class);
            // Only public nested classes are returned; the rate codes are static fields of the one
            // named PlaybackRate, hence get(null) and the unboxing cast to Integer.
            Class<?>[] classes = mMediaPlayerExtClass.getClasses();
            for (Class<?> c : classes) {

                if (c.getSimpleName().equals(PlaybackRateClass)) {
                    SPEED_1X = (Integer) c.getField(mMediaPlaybackRateNormal).get(null);
                    SPEED_1_2X = (Integer) c.getField(mMediaPlaybackRate1_2x).get(null);
                    SPEED_1_4X = (Integer) c.getField(mMediaPlaybackRate1_4x).get(null);
                    SPEED_1_8X = (Integer) c.getField(mMediaPlaybackRate1_8x).get(null);

                }
            }

        } catch (Throwable t) {
            Log.e(TAG, "initPlaybackRateMethod failed due to ", t);
        }
    }

    /**
     * Returns the extension's own Boolean result. It returns false when initialisation did not run
     * or failed, when the call throws, or when the method returns null.
     */
    public static boolean setSpeedRate(int Rate) {
        Boolean SpeedRateSet = false;
        try {
            if(mSetPlaybackRateMethod != null && mMediaPlayerExtObject != null) {
                Object[] args = {Rate};
                SpeedRateSet = (Boolean) mSetPlaybackRateMethod.invoke(mMediaPlayerExtObject, args[0]);
            }
        } catch (Throwable t) {
            Log.e(TAG, "mSetPlaybackRateMethod failed due to", t);
        }
        if (SpeedRateSet != null) {
            return SpeedRateSet;
        }
        return false;
    }

    /**
     * Needs only the class to be loaded, not a wrapper, so a true result does not let
     * setSlowMotionRate act until initPlaybackRateMethod has built one.
     */
    public static boolean isSlowMotionEditorSupported(){
        boolean slowMotionEditorSupported = false;
        try{
            if( mMediaPlayerExtClass != null) {
                mSetSlowMotionRateMethod = mMediaPlayerExtClass.getMethod(setSlowMotionRateApi, int.class);
                slowMotionEditorSupported = true;
            }
        }
        catch(Throwable th){
            Log.i(TAG, "Slow Motion Editor is not supported");
        }
        return slowMotionEditorSupported;
    }

    /**
     * Behaves like setSpeedRate, returning false in the same cases, but calls the cached
     * setSlowMotionRate method.
     */
    public static boolean setSlowMotionRate(int Rate) {
        Boolean slowMotionRateSet = false;
        try {
            if(mSetSlowMotionRateMethod != null && mMediaPlayerExtObject != null) {
                Object[] args = {Rate};
                slowMotionRateSet = (Boolean) mSetSlowMotionRateMethod.invoke(mMediaPlayerExtObject, args[0]);
            }
        } catch (Throwable t) {
            Log.e(TAG, "mSetPlaybackRateMethod failed due to", t);
        }
        if (slowMotionRateSet != null) {
            return slowMotionRateSet;
        }
        return false;
    }

    /**
     * Looks up the converter's static method on every call and invokes it with a null receiver.
     * The arguments pass straight through, and the result is true only when the converter returns
     * TRUE. Each listed failure is logged and gives false.
     */
    public static boolean convertToSlowMotion(FileDescriptor inputFd, FileDescriptor outputFd,int rate, int[] startTime, int[] endTime, int timeSize) {
        Boolean converted = false;
        try {
            Class<?> objClass = Class.forName(SlowMotionEditConverterClass);
            if(objClass != null) {
                Method convert = objClass.getMethod(convertToSlowMotionApi, FileDescriptor.class, FileDescriptor.class, int.class, int[].class, int[].class , int.class);
                converted =(Boolean) convert.invoke(null,inputFd, outputFd, rate, startTime, endTime, timeSize);
                if (converted != null) {
                    return converted;
                }
            }
        } catch (ClassNotFoundException ncm) {
            Log.w(TAG, "SlowMotionEditConverter clas not found");
        } catch (NoSuchMethodException nex) {
            Log.w(TAG, "No such Method");
        } catch (InvocationTargetException ex) {
            Log.w(TAG, "Invocation Target Exception");
        } catch (IllegalAccessException ilex) {
            Log.w(TAG, "IllegalAccess Exception");
        } catch (RuntimeException rex) {
            Log.w(TAG, "Runtime Exception");
        }
        return false;
    }

    /**
     * Caches the loaded class so getMotOsCustomerID can skip loading it again.
     */
    public static boolean isMotOSEnabled() {
        try {
            mMotOsClass = Class.forName(MotOsCustIdClass);
        } catch (Throwable e) {
            Log.e(TAG, "Mot OS class disabled", e);
            return false;
        }

        return true;
    }

    /**
     * Reads the static String field CUSTOMERID and loads the class itself if isMotOSEnabled was
     * not called first. It returns null when the class or field is missing or the read fails.
     */
    public static String getMotOsCustomerID() {
        String motOsCustId = null;
        try {
            if (mMotOsClass == null) {
                mMotOsClass = Class.forName(MotOsCustIdClass);
            }
            Field CustIdField = mMotOsClass.getField(MotOsCustIDField);
            motOsCustId = (String) CustIdField.get(null);
        } catch(Throwable t) {
            Log.e(TAG, "getMotOsCustomerId failed, due to ", t);
        }

        return motOsCustId;
    }
}
