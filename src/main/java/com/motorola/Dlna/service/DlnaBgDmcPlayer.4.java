package com.motorola.Dlna.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.motorola.Dlna.DLNAApplication;
import com.motorola.MotGallery2.R;
import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaManager;
import com.motorola.android.dlna.avcontrolpoint.DlnaAVControlPointService;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvtInterface;
import com.motorola.android.dlna.avcontrolpoint.cds.DlnaCdsInterface;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaCmsInterface;
import com.motorola.android.dlna.avcontrolpoint.rcs.DlnaRcsInterface;
import com.motorola.android.dlna.virtualdir.DlnaVdInterface;
import java.util.Timer;

/**
 * Background DLNA digital media controller player service.
 */
public class DlnaBgDmcPlayer extends Service {

    private static String TAG = "DlnaBgDmcPlayer";

    public static String mVdPath = "VD";

    public boolean mIsPlaying = false;

    private DlnaAVControlPointService mAvcpSdk = null;

    private DlnaAvtInterface mAvt = null;
    private DlnaCdsInterface mCds = null;
    private DlnaCmsInterface mCms = null;
    private DlnaRcsInterface mRcs = null;
    private DlnaVdInterface mVd = null;
    private static boolean mMuted = false;
    private String mNetworkInterface = "wlan0";

    private DlnaBgSessionManager mSessionMgr = DlnaBgSessionManager.getInstance();

    private String mMsUdn = null;
    private String mRdUdn = null;
    public String mRdName = null;

    private boolean mMsSubscription = false; // server subscription?
    private boolean mRdSubscription = false; // renderer subscription?

    private Timer mPicturePlayTimer = null;
    private int mPlayState = 0;

    private String mSourceProtocolInfo = null;
    private String mSinkProtocolInfo = null;

    private boolean mSessionCleaned = false;

    private boolean mKeyLock = false;
    private boolean mPictureFirstPlay = true;
    private boolean mDuplicateAlert = false;

    private boolean mWarningSent = false;
    private boolean mPicFlag = false;
    private String IPString = null;
    private int portNum = 0;

    /**
     * This function is to initialize the session.
     *
     * @return true if the session start successful, returns false if any
     *         exception occurs
     */
    public synchronized boolean initSession() {

        // Sets up the AV control point, its five service interfaces, the virtual directory and the
        // renderer's protocol info, in that order. Every later step needs the interfaces. Returns
        // true only if all steps succeed. It is safe to call again, because the SDK and interfaces
        // already created are reused.
        mIsPlaying = false;
        mWarningSent = false;
        // mMuted is static, so this resets the muted state shared by every instance.
        mMuted = false;

        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notification posted under id 254 before a new session starts.
        nm.cancel(254);

        DLNAApplication.setBgDmc(this);

        if (mAvcpSdk == null) {
            mAvcpSdk = (DlnaAVControlPointService) DlnaManager.createService("AVControlPoint");
        }
        // This is checked again because createService may also return null.
        if (mAvcpSdk == null) {
            Log.d(TAG, "create service failed");
            if (DLNAApplication.getDlnaService() != null) {
                // Broadcasts run while holding the DLNA service object's lock, so begin/finish
                // pairs from different threads cannot overlap. The per-item catch makes sure
                // finishBroadcast is always reached after beginBroadcast.
                synchronized (DLNAApplication.getDlnaService()) {
                    int i = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                    while (i > 0) {
                        i--;
                        try {
                            DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).reportError(100,
                                    getString(R.string.invoke_player_fail));
                        } catch (Exception e) {
                            // skip callbacks that fail
                        }
                    }
                    DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                }

            }
            return false;
        }
        Log.d(TAG, "created AVCP service");

        try {
            mAvcpSdk.start(mHandler, mNetworkInterface);
        } catch (DlnaException ex1) {
            Log.d(TAG, "start Avcp service failed");
            // Only -802 and -101 count as critical. The critical warning is raised at most once
            // per session through mWarningSent. Other start failures return false without telling
            // any callback.
            if (ex1.getErrorCode() == -802
                    || ex1.getErrorCode() == -101) {
                if (!mWarningSent) {
                    mWarningSent = true;
                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(this, ex1);
                }

                if (DLNAApplication.getDlnaService() != null) {
                    synchronized (DLNAApplication.getDlnaService()) {
                        int i = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                        while (i > 0) {
                            i--;
                            try {
                                DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i)
                                        .reportError(100, getString(R.string.invoke_player_fail));
                            } catch (Exception e) {
                                // skip callbacks that fail
                            }
                        }
                        DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                    }

                }
            }
            return false;
        }

        Log.d(TAG, "started Avcp service");

        if (mVd == null) {
            mVd = (DlnaVdInterface) mAvcpSdk.getInterface("VirtualDirectory");
        }

        if (mAvt == null) {
            mAvt = (DlnaAvtInterface) mAvcpSdk.getInterface("AVTransport");
        }

        if (mCds == null) {
            mCds = (DlnaCdsInterface) mAvcpSdk.getInterface("ContentDirectory");

        }

        if (mRcs == null) {
            mRcs = (DlnaRcsInterface) mAvcpSdk.getInterface("RenderingControl");
        }

        if (mCms == null) {
            mCms = (DlnaCmsInterface) mAvcpSdk.getInterface("ConnectionManager");

        }

        // All five interfaces are required. If any one is missing, the session fails even though
        // the others were obtained.
        if (mAvt == null || mCds == null || mRcs == null || mCms == null || mVd == null) {
            Log.d(TAG, "getInterface failed");
            if (DLNAApplication.getDlnaService() != null) {
                synchronized (DLNAApplication.getDlnaService()) {
                    int i = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                    while (i > 0) {
                        i--;
                        try {
                            DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).reportError(100,
                                    getString(R.string.invoke_player_fail));
                        } catch (Exception e) {
                            // skip callbacks that fail
                        }
                    }
                    DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                }

            }
            return false;
        }
        Log.d(TAG, "created all interfaces");

        // These lookups only log on failure. IPString and portNum then keep their previous values,
        // which start as null and 0.
        try {
            IPString = mVd.getServerIpAddress();
        } catch (DlnaException ex1) {
            Log.e(TAG, "Caught exception in getting IPString, message:" + ex1.getMessage() + "Error code:"
                    + ex1.getLocalizedMessage());
        }
        try {
            portNum = mVd.getServerPort();
        } catch (DlnaException ex1) {
            Log.e(TAG, "Caught exception in getting server port, message:" + ex1.getMessage() + "Error code:"
                    + ex1.getLocalizedMessage());
        }

        try {
            Log.i(TAG, "register VD, called addVirtualDir()");
            mVd.addVirtualDir(mVdPath);
        } catch (DlnaException ex1) {
            Log.d(TAG, "register VD failed");
            if (ex1.getErrorCode() == -802
                    || ex1.getErrorCode() == -101) {
                // A critical registration error never gets a retry. If no DLNA service exists to
                // report to, this service stops itself.
                if (!mWarningSent) {
                    mWarningSent = true;
                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(this, ex1);
                }

                if (DLNAApplication.getDlnaService() == null) {
                    Log.i(TAG, "dlnaservice is null");
                    stopSelf();
                }
                return false;
            }

            // Any non-critical registration error gets exactly one retry. A critical error on the
            // retry raises the warning but broadcasts nothing.
            try {
                Log.i(TAG, "re-try, register VD, called addVirtualDir()");
                mVd.addVirtualDir(mVdPath);
            } catch (DlnaException ex2) {
                Log.i(TAG, "re-try, register VD, failed err code:" + ex2.getErrorCode() + "str");
                ex2.printStackTrace();
                if (ex2.getErrorCode() == -802
                        || ex2.getErrorCode() == -101) {
                    if (!mWarningSent) {
                        mWarningSent = true;
                        DlnaBgExceptionHandling.retrieveCriticalDlnaException(this, ex2);
                    }

                } else {
                    if (DLNAApplication.getDlnaService() != null) {
                        synchronized (DLNAApplication.getDlnaService()) {
                            int i = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                            while (i > 0) {
                                i--;
                                try {
                                    DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i)
                                            .reportError(100, getString(R.string.invoke_player_fail));
                                } catch (Exception e) {
                                    // skip callbacks that fail
                                }
                            }
                            DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                        }

                    }
                }
                return false;
            }
        }
        mPicFlag = false;
        // Cancelling happens before the reference is dropped, so an earlier picture timer cannot
        // keep firing.
        cancelPlayPictureTimer();
        mPicturePlayTimer = null;
        // mPlayState passes through 1 to 2 within the same synchronized call, so other
        // synchronized methods never see 1 from here.
        mPlayState = 1;

        mPictureFirstPlay = true;
        mKeyLock = true;
        Log.d(TAG, "set mKeyLock = true");
        mPlayState = 2;

        Log.d(TAG, "calling getProtocolInfo");

        // Protocol info is cleared before the new request, so no earlier session's values remain.
        mSourceProtocolInfo = null;
        mSinkProtocolInfo = null;
        // rudn is passed on as read and may be null if the session data lacks a renderer UDN.
        String rudn = (String) mSessionMgr.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_UDN);

        try {
            mCms.getProtocolInfo(rudn, 1966);
        } catch (DlnaException ex1) {
            Log.d(TAG, "mCms.getProtocolInfo call failed");
            Log.i(TAG, "error code is " + ex1.getErrorCode());
            if (ex1.getErrorCode() == -151
                    || ex1.getErrorCode() == -310) {
                Log.i(TAG, "error starting timer");
                try {
                    // Both the first attempt and the retry of getProtocolInfo follow this
                    // ten-second sleep when the error is -151 or -310. Because initSession is
                    // synchronized, the caller's thread and this object's monitor are held for
                    // that whole time.
                    Thread.sleep(10000);
                } catch (Exception e) {
                    // ignored
                }
            }
            if (ex1.getErrorCode() == -802
                    || ex1.getErrorCode() == -101) {
                if (!mWarningSent) {
                    mWarningSent = true;
                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(this, ex1);
                }
                return false;
            }
            // -800 is reported to callbacks with its own code rather than 100, and it gets no
            // retry.
            if (ex1.getErrorCode() == -800) {
                if (DLNAApplication.getDlnaService() != null) {
                    synchronized (DLNAApplication.getDlnaService()) {
                        int i = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                        while (i > 0) {
                            i--;
                            try {
                                DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i)
                                        .reportError(ex1.getErrorCode(), getString(R.string.invoke_player_fail));
                            } catch (Exception e) {
                                // skip callbacks that fail
                            }
                        }
                        DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                    }
                }
                return false;
            }

            try {
                Log.i(TAG, "re-try, mCms.getProtocolInfo");
                mCms.getProtocolInfo(rudn, 1966);
            } catch (DlnaException ex2) {
                Log.i(TAG, "re-try, mCms.getProtocolInfo, failed");
                Log.i(TAG, "Error code is " + ex2.getErrorCode());
                if (ex2.getErrorCode() == -802
                        || ex2.getErrorCode() == -101) {
                    if (!mWarningSent) {
                        mWarningSent = true;
                        DlnaBgExceptionHandling.retrieveCriticalDlnaException(this, ex2);
                    }
                } else {
                    // When the DLNA service is missing, this returns false without reporting
                    // anything.
                    if (DLNAApplication.getDlnaService() == null)
                        return false;
                    synchronized (DLNAApplication.getDlnaService()) {
                        int i = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                        while (i > 0) {
                            i--;
                            try {
                                DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i)
                                        .reportError(100, getString(R.string.invoke_player_fail));
                            } catch (Exception e) {
                                // skip callbacks that fail
                            }
                        }
                        DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                    }
                }
                return false;
            }
        }

        // The controller status is written only once every step has succeeded.
        mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_CONTROLLER_STATUS,
                "RENDERER CONTROLLER STARTED");
        // Reset only on success, so a failed initSession leaves mSessionCleaned and
        // mDuplicateAlert as they were.
        mSessionCleaned = false;

        mDuplicateAlert = false;

        return true;
    }

    /**
     * This function is to subscribe the servers and renders.
     */
    private void subscribeDevices() {
        // Subscribes the server and the renderer to the same five state variables, with the same
        // numeric argument as every other AV control point call here. A device already subscribed,
        // or with a null UDN, is skipped.
        Log.d(TAG, "entered subscribeDevices");
        // The flag is set only after all five subscriptions succeed. A failure partway leaves it
        // false, so the next call subscribes all five again, including those that already went
        // through.
        if (mMsSubscription == false && mMsUdn != null) {
            try {
                mAvcpSdk.subscribe(mMsUdn, "ContainerUpdateIDs", 1966);
                mAvcpSdk.subscribe(mMsUdn, "CurrentConnectionIDs", 1966);
                mAvcpSdk.subscribe(mMsUdn, "SinkProtocolInfo", 1966);
                mAvcpSdk.subscribe(mMsUdn, "SourceProtocolInfo", 1966);
                mAvcpSdk.subscribe(mMsUdn, "SystemUpdateID", 1966);
                mMsSubscription = true;
            } catch (DlnaException ex1) {
                Log.d(TAG, "calling subscribe() subscibe a server failed");
                // display the toast for exception
                Toast.makeText(this, getString(R.string.invoke_player_fail), 5000).show();
            }
        }

        if (mRdSubscription == false && mRdUdn != null) {
            try {
                mAvcpSdk.subscribe(mRdUdn, "ContainerUpdateIDs", 1966);
                mAvcpSdk.subscribe(mRdUdn, "CurrentConnectionIDs", 1966);
                mAvcpSdk.subscribe(mRdUdn, "SinkProtocolInfo", 1966);
                mAvcpSdk.subscribe(mRdUdn, "SourceProtocolInfo", 1966);
                mAvcpSdk.subscribe(mRdUdn, "SystemUpdateID", 1966);
                mRdSubscription = true;
            } catch (DlnaException ex1) {
                Log.d(TAG, "calling subscribe() to subscibe a renderer failed");
                // display the toast for exception
                Toast.makeText(this, getString(R.string.invoke_player_fail), 5000).show();
            }

        }
    }

    /**
     * This function is to unsubscribe the servers and renders when exiting the
     * session.
     */
    private void unsubscribeDevices() {
        // Reverses subscribeDevices for whichever devices are still flagged as subscribed.
        Log.d(TAG, "entered unsubscribeDevices");
        // The flag stays true if any unsubscribe fails. The next call then repeats all five,
        // including those already removed.
        if (mMsSubscription == true && mMsUdn != null) {
            try {
                mAvcpSdk.unsubscribe(mMsUdn, "ContainerUpdateIDs", 1966);
                mAvcpSdk.unsubscribe(mMsUdn, "CurrentConnectionIDs", 1966);
                mAvcpSdk.unsubscribe(mMsUdn, "SinkProtocolInfo", 1966);
                mAvcpSdk.unsubscribe(mMsUdn, "SourceProtocolInfo", 1966);
                mAvcpSdk.unsubscribe(mMsUdn, "SystemUpdateID", 1966);
                mMsSubscription = false;
            } catch (DlnaException ex) {
                Log.d(TAG, "calling unsubscribe() to unsubscibe a server failed");
                // display the toast for exception
                Toast.makeText(this, getString(R.string.invoke_player_fail), 5000).show();
            }
        }

        if (mRdSubscription == true && mRdUdn != null) {
            try {
                mAvcpSdk.unsubscribe(mRdUdn, "ContainerUpdateIDs", 1966);
                mAvcpSdk.unsubscribe(mRdUdn, "CurrentConnectionIDs", 1966);
                mAvcpSdk.unsubscribe(mRdUdn, "SinkProtocolInfo", 1966);
                mAvcpSdk.unsubscribe(mRdUdn, "SourceProtocolInfo", 1966);
                mAvcpSdk.unsubscribe(mRdUdn, "SystemUpdateID", 1966);
                mRdSubscription = false;
            } catch (DlnaException ex) {
                Log.d(TAG, "calling unsubscribe() to unsubscribe a renderer failed");
                // display the toast for exception
                Toast.makeText(this, getString(R.string.invoke_player_fail), 5000).show();
            }
        }
    }

    /**
     * This function reads the server and renderer of the session from the
     * session data.
     */
    private void getDevice() {
        // Must run before subscribeDevices, which relies on mMsUdn and mRdUdn set here.
        Log.d(TAG, "entering getDevice()");
        mMsUdn = (String) mSessionMgr.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_SEVER_UDN);
        if (null == mMsUdn) {
            // A missing server UDN falls back to this fixed name, so mMsUdn is never null after
            // this method. The renderer UDN has no fallback and may stay null, which makes
            // subscribeDevices skip the renderer.
            mMsUdn = "DLNA LOCAL CONTENT";
        }
        mRdUdn = (String) mSessionMgr.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_UDN);
        Log.d(TAG, "mMsUdn = " + mMsUdn);
        Log.d(TAG, "mRdUdn = " + mRdUdn);
        // The playing-renderer UDN is written even when mRdUdn is null, overwriting any earlier
        // value.
        mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAYING_RENDER_UDN, mRdUdn);
        mRdName = (String) mSessionMgr.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_NAME);
    }
}
