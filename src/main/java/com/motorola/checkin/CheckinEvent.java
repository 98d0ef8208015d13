/*
 * Wraps a checkin event whose classes are reached only through reflection, so the code still runs
 * where those classes are absent. The static block looks up the event constructor, setValue and
 * publish once. Callers construct an event, add name/value pairs with setValue (int and long are
 * turned into decimal strings), then publish it through a ContentResolver with checkin. If the
 * lookup failed, every method does nothing; if a later reflective call fails, it is rethrown as a
 * RuntimeException.
 */
package com.motorola.checkin;

import android.content.ContentResolver;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class CheckinEvent {
    private static final String TAG = "CheckinEvent";
    /**
     * Set only after every class and member lookup in the static block succeeds; each instance
     * method checks it first.
     */
    private static boolean sCheckinAvailable;

    private static final String CLASS_CHECKINLOG =
        "com.motorola.android.provider.CheckinEvent";
    private static final String CLASS_EVENT =
        "com.motorola.data.event.api.Event";
    private static final String CLASS_SEGMENT =
        "com.motorola.data.event.api.Segment";

    private static final String METHOD_SETVALUE = "setValue";
    private static final String METHOD_PUBLISH = "publish";
    private static final String METHOD_ADD_SEGMENT = "addSegment";

    private static Constructor<?> sMethodConstructor;
    private static Method sMethodSetValue;
    private static Method sMethodPublish;

    static {
        try {
            Class<?> clsEvent = Class.forName(CLASS_CHECKINLOG);
            Class<?> clsCkEvent = Class.forName(CLASS_EVENT);
            // The result is not used: this class only has to exist for checkin to count as
            // available.
            Class.forName(CLASS_SEGMENT);

            sMethodConstructor = clsEvent.getDeclaredConstructor(String.class,
                    String.class, String.class, long.class);
            sMethodSetValue = clsCkEvent.getDeclaredMethod(METHOD_SETVALUE,
                    String.class, String.class);
            sMethodPublish = clsEvent.getDeclaredMethod(METHOD_PUBLISH, Object.class);

            sCheckinAvailable = true;
        } catch (Exception e) {
            // no class for me
            Log.e(TAG, "exception in static initializer", e);
            // Clears any lookups that succeeded before the failure; sCheckinAvailable stays false,
            // so the null fields are never invoked.
            sMethodSetValue = null;
            sMethodPublish = null;
            sMethodConstructor = null;
        }
    }

    private Object mEventObject;

    public CheckinEvent(String tag, String eventName, String version, long timestamp) {
        if (sCheckinAvailable) {
            try {
                mEventObject = sMethodConstructor.newInstance(tag, eventName, version, timestamp);
            }
            catch (Throwable th) {
                // Wraps any reflective failure, including an exception thrown by the target
                // constructor, in one unchecked type.
                throw new RuntimeException(th);
            }
        }
    }

    public void setValue(String name, String value) {
        if (sCheckinAvailable) {
            try {
                sMethodSetValue.invoke(mEventObject, name, value);
            }
            catch (Throwable th) {
                throw new RuntimeException(th);
            }
        }
    }

    public void setValue(String name, int value) {
        if (sCheckinAvailable) {
            // Turns the number into decimal text, for example 42 becomes "42", and reuses the
            // String overload.
            setValue(name, Integer.toString(value));
        }
    }

    public void setValue(String name, long value) {
        if (sCheckinAvailable) {
            setValue(name, Long.toString(value));
        }
    }

    public void checkin(ContentResolver resolver) {
        if (sCheckinAvailable) {
            try {
                // The resolver is passed as the single Object parameter that publish was looked up
                // with.
                sMethodPublish.invoke(mEventObject, resolver);
            }
            catch (Throwable th) {
                throw new RuntimeException(th);
            }
        }
    }

}
