/*
 * Reports to one Listener per instance whether any device camera is busy, based on native
 * callbacks that arrive in the static onCameraStateChanged. A static bit mask of busy camera ids
 * is shared by all instances. A static set of NativeListener adapters passes each change on, and
 * the first instance added loads the library and starts native monitoring, while the last one
 * removed stops it. Each instance ignores busy events while its app's activity is in the
 * foreground (learned from broadcasts) or while a camera status content provider reports the
 * camera in use. Busy is reported at once, idle only after a delay, and repeats are suppressed.
 * Every constructed instance needs a matching shutdown call.
 */
package com.sydatra.camlistener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.android.gallery3d.util.GalleryUtils;
import com.motorola.highlightreel.utils.Constants;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public final class CameraStateInformer {
    /**
     * STATE_IDLE's ordinal is 0, which is the mask value that means no camera is busy.
     */
    public static enum CameraState {
        STATE_IDLE,
        STATE_BUSY
    }

    private static final String TAG = "CameraStateInformer";

    /**
     * Loaded once, when the first instance registers.
     */
    private static final String CAMERA_LISTENER_LIB_NAME = GalleryUtils.isM() ? "camlistener_jni_m"
            : "camlistener_jni";
    /**
     * Delay in milliseconds before an idle state is reported.
     */
    private static final int CAMERA_AVAILABILITY_TIMEOUT = 2000;

    // Callback handlers
    public interface Listener {
        /**
         * Callbacks may run on the constructing thread, on the thread the native code calls back
         * on, or on a Timer thread.
         */
        void onCameraBusy();

        void onCameraIdle();
    }

    // Receives camera state changes reported by the native listener
    protected interface NativeListener {
        void onCameraStateChanged();
    }

    /**
     * Called as init then start for the first listener, and stop then release after the last one
     * is removed.
     */
    protected static native void init();

    protected static native void release();

    protected static native boolean start();

    protected static native void stop();

    /**
     * Shared by all instances and guarded by its own monitor; whether it is empty decides the
     * native lifecycle.
     */
    protected static Set<NativeListener> mNativeListeners = new HashSet<NativeListener>();

    private Listener mListener = null;

    // Bit mask of busy cameras, one bit per camera id
    private static int mState = CameraState.STATE_IDLE.ordinal();
    private Context mContext = null;
    private Timer mTimer = null;
    /**
     * Starts as false, meaning idle, so a camera that is idle at startup produces no callback.
     */
    private boolean mLastNotificationState = false;
    private Boolean mIsForeground = false;

    /**
     * A camera already marked busy is reported before this constructor returns, and the foreground
     * filter is not applied to that first report.
     */
    public CameraStateInformer(Listener listener, Context context) {
        mContext = context.getApplicationContext();
        mListener = listener;

        addNativeListener(mNativeListener);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.BROADCAST_HLR_ACTIVITY_FOREGROUND);
        filter.addAction(Constants.BROADCAST_HLR_ACTIVITY_BACKGROUND);
        // Only senders that hold the app's signature permission, as for ProcessMediaService.
        mContext.registerReceiver(mActivityStateReceiver, filter,
                Constants.PERMISSION_HLR_ACTIVITY_STATE, null);
    }

    /**
     * mListener is cleared first, so a timer task that is already running reports nothing. Calling
     * this twice would make unregisterReceiver throw.
     */
    public void shutdown() {
        mListener = null;
        removeNativeListener(mNativeListener);

        cancelTimer();

        mContext.unregisterReceiver(mActivityStateReceiver);
    }

    private void addNativeListener(NativeListener listener) {
        synchronized (mNativeListeners) {
            // The check and the add happen under the same lock, so only one instance loads and
            // starts the native side.
            boolean firstTime = mNativeListeners.isEmpty();

            mNativeListeners.add(listener);

            if (firstTime) {
                Log.d(TAG, "init");

                try {
                    System.loadLibrary(CAMERA_LISTENER_LIB_NAME);
                    init();
                    start();
                } catch (java.lang.UnsatisfiedLinkError e) {
                    Log.e(TAG, "UnsatisfiedLinkError " + e.getMessage());
                }
            }
        }

        // Called outside the lock; it reports the current mask to the new listener.
        notifyListener();
    }

    private void removeNativeListener(NativeListener listener) {
        synchronized (mNativeListeners) {
            mNativeListeners.remove(listener);

            if (mNativeListeners.isEmpty()) {
                Log.d(TAG, "release");

                try {
                    stop();
                    release();
                } catch (java.lang.UnsatisfiedLinkError e) {
                    Log.e(TAG, "UnsatisfiedLinkError " + e.getMessage());
                }
            }
        }
    }

    private NativeListener mNativeListener = new NativeListener() {
        public void onCameraStateChanged() {
            handleCameraStateChanged();
        }
    };

    /**
     * mListener is copied to a local so that a concurrent shutdown cannot null it between the
     * check and the call.
     */
    private void notifyListener() {
        Listener listener = mListener;
        if (listener != null) {
            boolean cameraBusy = getState() != CameraState.STATE_IDLE.ordinal();

            Log.d(TAG, "notifyListener state = " + cameraBusy);

            if (mLastNotificationState == cameraBusy) {
                Log.d(TAG, "notifyListener ignored, state not changed");
                return;
            }

            mLastNotificationState = cameraBusy;

            if (cameraBusy) {
                listener.onCameraBusy();
            } else {
                listener.onCameraIdle();
            }
        }
    }

    /**
     * A filtered busy event leaves any pending idle timer running. Example: after busy has been
     * reported, an idle event schedules a timer; if busy returns within 2000 ms, the timer is
     * cancelled and the busy report is dropped as unchanged, so idle gaps shorter than the delay
     * cause no callbacks.
     */
    private void handleCameraStateChanged() {
        boolean cameraBusy = getState() != CameraState.STATE_IDLE.ordinal();

        if (cameraBusy && isForeground()) {
            Log.d(TAG, "ignored STATE_BUSY as app is in foreground");
            return;
        }

        if (cameraBusy && isAttentiveDisplayUsingCamera()) {
            Log.d(TAG, "ignored STATE_BUSY as used by AttentiveDisplay");
            return;
        }

        cancelTimer();

        if (cameraBusy) {
            notifyListener();
        } else {
            final Timer timer = new Timer();
            synchronized (this) {
                // Assigned under the same lock that cancelTimer uses, so a later event can cancel
                // this timer.
                mTimer = timer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The mask is read when the timer fires, so a camera that became busy in
                        // the meantime is reported as busy.
                        notifyListener();

                        synchronized (CameraStateInformer.this) {
                            timer.cancel();
                            // A newer timer may already have replaced this one, so mTimer is
                            // cleared only if it still refers to this one.
                            if (mTimer == timer) {
                                mTimer = null;
                            }
                        }
                    }
                }, CAMERA_AVAILABILITY_TIMEOUT);
            }
        }
    }

    private synchronized void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    // Called from native code
    public static void onCameraStateChanged(int cameraId, int state) {
        Log.d(TAG, "Camera " + cameraId + " changed it's state to " + state);

        CameraState cs = (state == 0) ? CameraState.STATE_IDLE : CameraState.STATE_BUSY;
        setState(cameraId, cs);

        synchronized (mNativeListeners) {
            for (NativeListener l : mNativeListeners) {
                l.onCameraStateChanged();
            }
        }
    }

    private static void setState(int cameraId, CameraState state) {
        synchronized (CameraStateInformer.class) {
            if (state == CameraState.STATE_IDLE) {
                // Example: with cameras 0 and 1 busy the mask is 3, and idling camera 1 leaves 1.
                // Java takes the shift distance modulo 32, so id 32 maps to bit 0.
                mState &= ~(1 << cameraId);
            } else {
                mState |= (1 << cameraId);
            }
        }
    }

    private static int getState() {
        synchronized (CameraStateInformer.class) {
            return mState;
        }
    }

    // Checks whether AttentiveDisplay currently uses the camera
    private boolean isAttentiveDisplayUsingCamera() {
        int AD_CAMERA_COLUMN = 0;
        Uri AD_STATUS_URI = Uri.parse("content://com.motorola.attentivedisplay.camera.status/get");

        // True only when the provider returns a row whose first column is 1; a null cursor, an
        // empty result or an exception counts as not in use.
        boolean result = false;
        Cursor c = null;

        try {
            c = mContext.getContentResolver().query(AD_STATUS_URI, null, null, null, null);
            if (c != null) {
                result = c.moveToFirst() && c.getInt(AD_CAMERA_COLUMN) == 1;
            }
        } catch (Exception e) {
            Log.d(TAG, "isAttentiveDisplayUsingCamera failed " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    private final BroadcastReceiver mActivityStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with no action, or with any action other than the two registered ones,
            // change nothing.
            if ((intent == null) || (intent.getAction() == null))
                return;

            Log.v(TAG, "received notification " + intent.getAction());

            if (intent.getAction().equals(Constants.BROADCAST_HLR_ACTIVITY_FOREGROUND)) {
                setIsForeground(true);
            } else if (intent.getAction().equals(Constants.BROADCAST_HLR_ACTIVITY_BACKGROUND)) {
                setIsForeground(false);
            }
        }
    };

    /**
     * This runs on the receiver's thread, while isForeground is read on the native callback
     * thread, so both use the instance monitor.
     */
    private void setIsForeground(boolean value) {
        synchronized (this) {
            mIsForeground = value;
        }
    }

    private boolean isForeground() {
        synchronized (this) {
            return mIsForeground.booleanValue();
        }
    }
}
