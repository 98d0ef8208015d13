package com.motorola.Dlna.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.Dlna.DLNAApplication;
import com.motorola.MotGallery2.R;
import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.avcontrolpoint.DlnaAVControlPointService;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpValueRange;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpGetPositionInfoResultEvent;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpGetTransportInfoResultEvent;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpPauseResultEvent;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpPlayResultEvent;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpSeekResultEvent;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpStopResultEvent;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvtInterface;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaAvcpGetProtocolInfoResultEvent;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaAvcpPlayToResultEvent;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaAvcpTransportStateUpdateEvent;
import com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpGetVolumeResultEvent;
import com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpSetMuteResultEvent;
import com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpSetVolumeResultEvent;
import com.motorola.android.dlna.avcontrolpoint.rcs.DlnaRcsInterface;
import com.motorola.android.dlna.virtualdir.DlnaVdGetFileInfoRequestEvent;
import com.motorola.android.dlna.virtualdir.DlnaVdInterface;
import com.motorola.providers.Dlna.DlnaVisitors;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background service that drives playback on a remote renderer through the AV control point SDK.
 * SDK results and events reach mHandler as messages keyed by msg.what, and most state changes
 * happen there. The one exception is the position timer task, which runs on a java.util.Timer
 * thread and reads and writes mGetPositionInfoEnabled, outstandingInfoRequest and mSessionId.
 */
public class DlnaBgDmcPlayer extends Service {

    /**
     * The fields below up to mJustSeeked are static. A new service instance in the same process
     * sees the values left by the previous one until they are overwritten.
     */
    private static String TAG = "DlnaBgDmcPlayer";

    public static int mVolume = 0;
    private static int mVolumeStep = 0;
    public static int mMaxVolume = 0;
    private static boolean mVolumeReady = false;
    private static boolean mMuted = false;

    /**
     * MAX_PROGRESS is the progress value sent when a track is treated as finished. UPDATETIMES is
     * the number of position polls spread over one track length.
     */
    private static int MAX_PROGRESS = 100;
    private static int UPDATETIMES = 100;

    /**
     * Set by a playing or buffering state. It gates both the timer task and progress broadcasts.
     */
    private static boolean mGetPositionInfoEnabled = false;
    /**
     * Allows at most one getPositionInfo request in flight. It is set before each request and
     * cleared when a successful result arrives or the request cannot be sent. While it stays true,
     * the timer task sends nothing.
     */
    private static boolean outstandingInfoRequest = false;
    private static long mTrackLength = 0;
    private static String mTrackDuration = DlnaBgDmcPlayer.ZERO_TIME;

    /**
     * While true, mProg only moves once the reported progress reaches mSeekProgress. This stops
     * position reports from before the seek from pulling the slider back. A failed seek also
     * clears it.
     */
    private static boolean mJustSeeked = false;

    public boolean mIsPlaying = false;

    private DlnaAVControlPointService mAvcpSdk = null;
    private DlnaAvtInterface mAvt = null;
    private DlnaRcsInterface mRcs = null;
    private DlnaVdInterface mVd = null;

    public DlnaAvcpObjectProperties mObjProp = null;

    private String mMode = null;
    private boolean mRepeat = false;

    /**
     * -1 means no session. Every SDK call that takes a session checks this first.
     */
    private int mSessionId = -1;

    String mState = null;
    String mStatus = null;
    String mPlaySpeed = "1";
    private String mChannel = "Master";

    private java.util.Timer positionTimer = null;

    private int mSeekProgress = 0;
    //mPosi is the String value corresponding to mProg
    private String mPosi = ZERO_TIME;

    /**
     * Values used in this class: 2 play, 3 after a Play_One track finished, 4 paused, 5 previous,
     * 6 next, 7 hard stop, 8 also moves forward on stop.
     */
    private int mPlayState = 0;

    /**
     * True between AVCP_STOP_RESULT and the STOPPED transport event that belongs to the same stop.
     */
    private boolean mStopHandled = false;

    //State received from eventing, set to NO_MEDIA_PRESENT before
    //first event received
    private String mAvtState = "NO_MEDIA_PRESENT";

    // Query qualifications prepared by queryPrep()
    Uri qUri = null;
    String qId = null;
    String qData = null;
    String qSize = null;
    String qMimetype = null;
    String qDatemodified = null;

    //mProg is used to save the slider bar's position
    private int mProg = 0;

    /**
     * Starts true, so a STOPPED event that arrives before the media first plays neither ends the
     * session nor advances Play_All. It is cleared by the first PLAYING or buffering state.
     * Nothing in this class sets it back to true.
     */
    private boolean mIgnoreStop = true;

    private String mSourceProtocolInfo = null;
    private String mSinkProtocolInfo = null;

    private boolean mReceviedPlayToResult = false;
    private Timer mPlayToTimer = null;

    /**
     * When true, mHandler ignores every message.
     */
    private boolean mSessionCleaned = false;

    /**
     * Cleared by protocol info and play results, by -601 errors, and by unsupported media.
     */
    private boolean mKeyLock = false;
    private boolean mDuplicateAlert = false;
    private boolean mWarningSent = false;

    /**
     * When true, the next successful stop in play state 2 is consumed without restarting play.
     */
    private boolean mPicFlag = false;
    private boolean mIsPicture = false;
    private boolean mPictureStopReceived = false;

    /**
     * Replaced with a short reason by the critical-exception case.
     */
    private String checkInErrorString = "playback fail";


    /**
     * The no-argument Handler binds to the Looper of the thread that creates the service, so these
     * cases run one at a time on that thread. A break reaches the final log line, and a return
     * skips it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the session is cleaned, every late SDK event is dropped.
            if (mSessionCleaned) {
                return;
            }

            switch (msg.what) {
            case 10: {
                Log.d(TAG, "SYS ShutDowm Indication");
                // mWarningSent limits shutdown and critical-error alerts to one per service
                // instance. Every critical path below checks and sets it the same way.
                if (!mWarningSent) {
                    Log.d(TAG, "xxxxx Handling finish in player");
                    mWarningSent = true;
                    renderAlertCancel(getString(R.string.processing_execp), 100);
                }
                break;
            }

            // VD_GET_FILE_INFO_REQUEST
            case 150: {
                Log.d(TAG, "received VD_GET_FILE_INFO_REQUEST");
                DlnaVdGetFileInfoRequestEvent vdFileInfo =
                    (DlnaVdGetFileInfoRequestEvent) msg.obj;
                Log.d(TAG, "serial number = " + vdFileInfo.serialNumber() + " type = "
                    + vdFileInfo.type()
                    + " logical path = " + vdFileInfo.logicalPath());
                ContentResolver cr = getContentResolver();
                Cursor cursor = null;
                // r is never changed and is reported as the return code in the reply.
                int r = 0;

                String lp = vdFileInfo.logicalPath();

                // strip everything from the first dot of the last path segment
                String tlp = lp;
                tlp = tlp.substring(tlp.lastIndexOf("/") + 1, tlp.length());
                Log.d(TAG, "with DOT tlp=" + tlp);
                String id = null;
                if (tlp.indexOf(".") != -1) {
                    id = tlp.substring(0, tlp.indexOf("."));
                } else {
                    id = tlp;
                }
                Log.d(TAG, "afer DOT id=" + id);
                tlp = id;
                lp = lp.substring(0, lp.lastIndexOf("/") + 1);
                lp = lp + tlp;
                Log.d(TAG, "afer DOT lp=" + lp);

                // id is never null here. It is empty when the last segment starts with "." or the
                // path ends with "/", and then no reply is sent.
                if (id == null || id.length() == 0) {
                    Log.d(TAG, "got invalid media ID");
                    break;
                }

                Log.d(TAG, "id = " + id);
                String selection = "";

                // queryPrep fills qUri and the column names used below. When it fails, the request
                // gets no reply.
                if (!queryPrep(lp)) {
                    Log.d(TAG, "prepare DB query failed");
                    return;
                }
                Log.d(TAG, "got query qualifications");
                // The id is bound as a selection argument rather than placed in the SQL text.
                selection = qId + "=?";
                String[] selectionArgs = new String[] { id };

                try {
                    Log.d(TAG, "query DB, uri = " + qUri);
                    Log.d(TAG, " selection = " + selection);
                    // A failed query is only logged. It leaves cursor null, and the check below
                    // then returns.
                    cursor = cr.query(qUri, null, selection, selectionArgs, null);
                } catch (Exception e) {
                    Log.d(TAG, "query failed, uri = " + qUri, e);
                }

                if (cursor == null || cursor.getCount() == 0) {
                    Log.d(TAG, " cursor is null, return");
                    return;
                }

                // Only the first matching row is used.
                cursor.moveToFirst();

                String fullpath = cursor.getString(cursor.getColumnIndex(qData));
                if (fullpath != null) {
                    try {
                        if (fullpath.length() != 0) {
                            String ext = fullpath.substring(fullpath.lastIndexOf("/"),
                                    fullpath.length());
                            ext.substring(ext.lastIndexOf(".") + 1, ext.length());
                        }
                    } catch (IndexOutOfBoundsException e) {
                        Log.d(TAG, "this is for Twonky, expanded mediaUrl failed");
                    }
                }

                // When the provider has no size, the file length on disk is used. File.length()
                // gives 0 for a missing file.
                String size = cursor.getString(cursor.getColumnIndex(qSize));
                if (size == null && fullpath != null && fullpath.length() != 0) {
                    File newFile = new File(fullpath);
                    if (newFile != null) {
                        size = String.valueOf(newFile.length());
                        Log.d(TAG, "file size =" + newFile.length());
                    }
                }

                String mimetype = cursor.getString(cursor.getColumnIndex(qMimetype));
                String changetime = cursor.getString(cursor.getColumnIndex(qDatemodified));

                // Always false in the reply sent here.
                boolean convertflag = false;
                // 272 is the starting value. A stored profile of 272, 0 or -1 counts as unset and
                // is replaced from the mime type below.
                int profile = 272;
                // Looks up the profile stored for the same _id as the media row. Column 1 of the
                // projection holds the profile.
                Cursor cur = cr.query(DlnaVisitors.DlnaProfile.CONTENT_URI,
                    DlnaVisitors.DlnaProfile.DLNA_PROFILE_PROJECTION,
                    "_ID = " + cursor.getInt(cursor.getColumnIndex("_id")), null, null);

                if (cur != null) {
                    if (cur.moveToFirst()) {
                        profile = cur.getInt(1);
                    }
                }
                if (cur != null) {
                    cur.close();
                }

                // no usable profile stored, derive one from the mime type
                if ((profile == 272 ||
                    profile == 0 ||
                    profile == -1)
                    && mimetype != null) {
                    // Exact image types are matched before the generic "image" test, and
                    // "video/mp4" before the generic "video" test. Reordering would give those
                    // types the generic profile. Audio, and any type not listed here, keeps the
                    // current value.
                    if (mimetype.equals("image/jpeg")) {
                        profile = 4;
                    } else if (mimetype.equals("image/png")) {
                        profile = 11;
                    } else if (mimetype.equals("image/gif")) {
                        profile = 12;
                    } else if (mimetype.contains("image")) {
                        profile = 1;
                    } else if (mimetype.equals("video/mp4")) {
                        profile = 248;
                    } else if (mimetype.contains("video")) {
                        // Other video types also report their mime type as "video/mpeg".
                        profile = 47;
                        mimetype = "video/mpeg";
                    } else if (mimetype.contains("audio")) {
                        //audio keeps the profile found so far
                    }
                }
                Log.d(TAG, "Serial number = " + vdFileInfo.serialNumber());
                Log.d(TAG, "return code = " + r);
                Log.d(TAG, "logical path = " + vdFileInfo.logicalPath());
                Log.d(TAG, "physical path = " + fullpath);
                Log.d(TAG, "dlna profile = " + profile);
                Log.d(TAG, "size = " + size);
                Log.d(TAG, "mime type = " + mimetype);
                Log.d(TAG, "change time = " + changetime);
                Log.d(TAG, "convert flag = " + convertflag);
                if (cursor != null) {
                    cursor.close();
                }
                // The reply pattern here is repeated throughout the handler. -802 and -101 go to
                // critical-exception handling once. -800 ends without any alert in this case. Any
                // other error is retried once, and a second failure raises a render alert. With
                // mVd null, no reply is sent.
                if (mVd != null) {
                    try {
                        mVd.getFileInfoResult(vdFileInfo.serialNumber(), r,
                                vdFileInfo.logicalPath(), fullpath, profile, size,
                                mimetype, changetime, convertflag);
                        Log.d(TAG, "called getFileInfoResult");
                        break;
                    } catch (DlnaException e) {
                        Log.d(TAG, "getFileInfoResult failed");
                        if (e.getErrorCode() == -802
                                || e.getErrorCode() == -101) {
                            if (!mWarningSent) {
                                mWarningSent = true;
                                DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                    getApplicationContext(), e);
                            }
                            return;
                        } else if (e.getErrorCode() == -800) {
                            return;
                        } else {
                            try {
                                mVd.getFileInfoResult(vdFileInfo.serialNumber(), r,
                                        vdFileInfo.logicalPath(), fullpath,
                                        profile, size,
                                        mimetype, changetime, convertflag);
                                Log.d(TAG, "re-try, called getFileInfoResult");
                                break;
                            } catch (DlnaException ee) {
                                Log.i(TAG,
                                        "re-try, mVd.getFileInfoResult, failed");
                                if (ee.getErrorCode() == -802
                                    || ee.getErrorCode() == -101) {
                                    if (!mWarningSent) {
                                        mWarningSent = true;
                                        DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                            getApplicationContext(), ee);
                                    }
                                } else {
                                    renderAlertCancel(
                                        getString(R.string.render_error_media_file_cannot_play),
                                        ee.getErrorCode());
                                }
                                return;
                            }
                        }
                    }
                }
                return;
            }

            // AVCP_SUBSCRIBE_RESULT
            case 301: {
                Log.d(TAG, "received AVCP_SUBSCRIBE_RESULT");
                break;
            }

            // AVCP_UNSUBSCRIBE_RESULT
            case 302: {
                Log.d(TAG, "received AVCP_UNSUBSCRIBE_RESULT");
                break;
            }

            // AVCP_BROWSE_OBJECT_PROPERTIES_RESULT
            case 352: {
                Log.d(TAG, "Received AVCP_BROWSE_OBJECT_PROPERTIES_RESULT event");
                break;
            }

            // AVCP_GET_PROTOCOLINFO_RESULT
            case 401: {
                Log.d(TAG, "received AVCP_GET_PROTOCOLINFO_RESULT");
                DlnaAvcpGetProtocolInfoResultEvent ptInfoResult =
                    (DlnaAvcpGetProtocolInfoResultEvent) msg.obj;

                // Keys are unlocked whether or not protocol info was obtained.
                mKeyLock = false;
                Log.d(TAG, "set mKeyLock = false");

                if (ptInfoResult.resultCode() == 0) {
                    mSourceProtocolInfo = ptInfoResult
                        .sourceProtocolInfo();
                    mSinkProtocolInfo = ptInfoResult.sinkProtocolInfo();

                    Log.d(TAG, "mSourceProtocolInfo = "
                        + mSourceProtocolInfo);
                    Log.d(TAG, "mSinkProtocolInfo = "
                        + mSinkProtocolInfo);

                    // Without sink protocol info the media cannot be matched to the renderer, so
                    // the session is cancelled instead of started.
                    if (mSinkProtocolInfo == null) {
                        renderAlertCancel(getString(
                            R.string.render_error_invalid_media_profile),
                            ptInfoResult.resultCode());
                        break;
                    }
                    Log.d(TAG,
                        "called playNewSession" +
                        " after receiving device protocolinfo");
                    playNewSession();
                } else {
                    Log.d(TAG,
                        "AVCP_GET_PROTOCOLINFO_RESULT returned error code"
                        + " = " + ptInfoResult.resultCode());
                    renderAlertCancel(getString(
                        R.string.render_error_invalid_media_profile),
                        ptInfoResult.resultCode());
                }
                break;
            }

            // AVCP_PLAY_TO_RESULT
            case 402: {
                Log.d(TAG, "Received AVCP_PLAY_TO_RESULT event");
                // The result is recorded and the play-to timer cancelled even when the event is
                // ignored below, so the timer does not fire after a late result.
                mReceviedPlayToResult = true;
                if (mPlayToTimer != null) {
                    mPlayToTimer.cancel();
                }

                // A result that arrives after the user has left play state 2 is dropped.
                if (mPlayState != 2) {
                    Log.d(TAG, "not in play state, return");
                    break;
                }
                DlnaAvcpPlayToResultEvent eventPlayTo =
                    (DlnaAvcpPlayToResultEvent) msg.obj;
                if (eventPlayTo.resultCode() != 0) {
                    Log.d(TAG, "AVCP_PLAY_TO_RESULT failed, error code = "
                        + eventPlayTo.resultCode());

                    Log.i(TAG, "Transport state is " + mAvtState);

                    if (eventPlayTo.resultCode() == -605) {
                        // All the listener broadcasts in this class follow the same pattern.
                        // beginBroadcast and finishBroadcast must be paired, and locking on the
                        // service object keeps two broadcasts from overlapping. Items are visited
                        // from count-1 down to 0, and a failing listener is skipped.
                        if (DLNAApplication.getDlnaService() != null) {
                            IDlnaServiceCallbacks cb;

                            synchronized (DLNAApplication.getDlnaService()) {
                                int z;
                                z = DLNAApplication.getDlnaService().getServiceCallback()
                                    .beginBroadcast();

                                while (z > 0) {
                                    z--;
                                    try {
                                        cb = ((IDlnaServiceCallbacks) DLNAApplication
                                            .getDlnaService().getServiceCallback()
                                            .getBroadcastItem(z));
                                        cb.reportError(
                                            eventPlayTo.resultCode(),
                                            getString(R.string.invoke_player_fail));
                                    } catch (Exception e) {
                                    }
                                }
                                DLNAApplication.getDlnaService().getServiceCallback()
                                    .finishBroadcast();
                            }
                        }
                        return;
                    } else if (eventPlayTo.resultCode() == -802) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), 680);
                        }
                        return;
                    } else if (eventPlayTo.resultCode() == -101) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), 681);
                        }
                        return;
                    } else if (eventPlayTo.resultCode() == -800) {
                        renderAlertCancel(
                            getString(R.string.render_error_remote_no_response),
                            eventPlayTo.resultCode());
                        return;
                    } else if (eventPlayTo.resultCode() == -550
                        || eventPlayTo.resultCode() == -614
                        || eventPlayTo.resultCode() == -305) {
                        // Media is currently unsupported
                        mKeyLock = false;
                        notifyUser(getString(R.string.media_un_supported_prompt));
                        return;
                    } else if (eventPlayTo.resultCode() == -552
                        || eventPlayTo.resultCode() == -553
                        || eventPlayTo.resultCode() == -554
                        || eventPlayTo.resultCode() == -556
                        || eventPlayTo.resultCode() == -615) {
                        renderAlertCancel(
                            getString(R.string.render_error_connection_failed),
                            eventPlayTo.resultCode());
                        return;
                    } else if (eventPlayTo.resultCode() == -605) {
                        renderAlertCancel(
                            getString(R.string.render_busy_error),
                            eventPlayTo.resultCode());
                        return;
                    } else {
                        renderAlertCancel(getString(
                            R.string.render_error_connection_reject),
                            eventPlayTo.resultCode());
                        return;
                    }
                }

                // A session id other than -1 leads to getTransportInfo. Its result,
                // AVCP_GET_TRANSPORT_INFO_RESULT, continues the start-up.
                mSessionId = eventPlayTo.sessionId();
                Log.d(TAG, "SessionID = " + mSessionId);
                Log.d(TAG, "MsUdn = " + eventPlayTo.msUdn());
                Log.d(TAG, "MrUdn = " + eventPlayTo.mrUdn());
                Log.d(TAG, "ServiceID = " + eventPlayTo.serviceId());
                Log.d(TAG, "SerialNumber = "
                    + eventPlayTo.serialNumber());
                if (mSessionId != -1) {
                    try {
                        Log.d(TAG, "AVCP_PLAY_TO_RESULT::" +
                            "called getTransportInfo");
                        // The transport interface is fetched from the SDK on first use if it has
                        // not been set yet.
                        if (mAvt == null) {
                            Log.i(TAG, "AVT IS NULL ");
                            mAvt = (DlnaAvtInterface) mAvcpSdk
                                .getInterface("AVTransport");
                        }
                        mAvt.getTransportInfo(mSessionId, 1966);
                        break;
                    } catch (DlnaException e) {
                        Log.d(TAG, "AVCP_PLAY_TO_RESULT::" +
                            "mAvt.getTransportInfo failed");
                        if (e.getErrorCode() == -802
                            || e.getErrorCode() == -101) {
                            if (!mWarningSent) {
                                mWarningSent = true;
                                DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                    getApplicationContext(), e);
                            }
                            return;
                        } else if (e.getErrorCode() == -800) {
                            renderAlertCancel(
                                getString(R.string.render_error_remote_no_response),
                                e.getErrorCode());
                            return;
                        } else {
                            try {
                                Log.d(TAG, "re-try, "
                                        + "AVCP_PLAY_TO_RESULT::"
                                        + "called getTransportInfo");
                                mAvt.getTransportInfo(mSessionId, 1966);
                                break;
                            } catch (DlnaException ee) {
                                Log.i(TAG,
                                        "re-try, mAvt.getTransportInfo,"
                                        + " failed");
                                if (ee.getErrorCode() == -802
                                    || ee.getErrorCode() == -101) {
                                    if (!mWarningSent) {
                                        mWarningSent = true;
                                        DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                            getApplicationContext(), ee);
                                    }
                                } else {
                                    renderAlertCancel(
                                        getString(
                                            R.string
                                                .render_error_remote_no_response),
                                        100);
                                }
                                return;
                            }
                        }
                    }
                }
                // A successful result with session id -1 cannot be played and is reported as a
                // rejected connection.
                Log.d(TAG, "PlayTo received session ID = -1");
                renderAlertCancel(
                    getString(
                        R.string.render_error_connection_reject),
                    eventPlayTo.resultCode());
                return;
            }

            // AVCP_TRANSPORT_STATE_UPDATE
            case 405: {
                Log.d(TAG, "received AVCP_TRANSPORT_STATE_UPDATE");
                DlnaAvcpTransportStateUpdateEvent stateUpdate =
                    (DlnaAvcpTransportStateUpdateEvent) msg.obj;

                Log.d(TAG, "transportstate = "
                    + stateUpdate.transportState());

                // Events for any session other than the current one are ignored and end in return,
                // which skips the final log.
                if (stateUpdate.sessionId() == mSessionId) {

                    mAvtState = stateUpdate.transportState();
                    Log.i(TAG, "mAvtState is " + mAvtState);

                    // This first chain only drives the buffering indicator. Both the upper-case
                    // and camel-case spellings of the buffering states are accepted.
                    if (mAvtState.equalsIgnoreCase("BUFFERING_STOPPED") ||
                        mAvtState.equalsIgnoreCase("bufferingStopped")) {
                        Log.i(TAG, "AVT state is stopped");
                        asyncBufferUpdate(false);
                    }
                    else if (mAvtState.equalsIgnoreCase("BUFFERING_STARTED") ||
                        mAvtState.equalsIgnoreCase("bufferingStarted")) {
                        Log.i(TAG, "AVT state is started");
                        asyncBufferUpdate(true);
                    }
                    else if (mAvtState.equals("TRANSITIONING")) {
                        Log.i(TAG, "AVT state is transitioning");
                        asyncBufferUpdate(true);
                    }
                    else if (mAvtState.equals("STOPPED")) {
                        Log.i(TAG, "AVT state is stopped");

                        //if mStopHandled is true, AVCP_STOP_RESULT has already
                        //been handled for this stop, so reset it and ignore
                        //the current event
                        if (mStopHandled) {
                            Log.d(TAG, "stop event was handled before, " +
                                "reset mStopHandled = false and do nothing");
                            mStopHandled = false;
                            break;
                        }
                    }
                    else if (mAvtState.equals("PLAYING")) {
                        Log.i(TAG, "AVT state is playing");
                        asyncBufferUpdate(false);
                    }

                    Log.i(TAG, "mAvtState is whether playing " + mAvtState);
                    // Any playing or buffering state counts as playing. It enables position
                    // polling and asks for position once, so the timer gets its interval from the
                    // track length.
                    if (mAvtState.equalsIgnoreCase("PLAYING") ||
                        mAvtState.equalsIgnoreCase("bufferingStopped") ||
                        mAvtState.equalsIgnoreCase("BUFFERING_STARTED") ||
                        mAvtState.equalsIgnoreCase("BUFFERING_STOPPED") ||
                        mAvtState.equalsIgnoreCase("bufferingStarted"))
                    {
                        Log.d(TAG, "*** STATE IS PLAYING");
                        // reset mIgnoreStop flag after media is played
                        // successfully
                        mIgnoreStop = false;
                        Log.d(TAG, "set mIgnoreStop = " + mIgnoreStop);
                        asyncBufferUpdate(false);

                        // enable flag mGetPositionInfoEnabled for
                        // the position timer
                        mGetPositionInfoEnabled = true;

                        //If the playstate was PAUSE, then resume playstate to PLAY
                        if (mPlayState == 4) {
                            Log.i(TAG, "Playstate paused");
                            mPlayState = 2;
                            mIsPlaying = true;
                        } else if (mPlayState == 2) {
                            Log.i(TAG, "Playstate play set isPlaying to true");
                            mIsPlaying = true;
                        }

                        // Object type 1 gets no position request here, so no position timer is
                        // started for it from this event.
                        if (mSessionId != -1
                            && mObjProp != null
                            && mObjProp.objectType() != 1)
                        {
                            //Blocking outstanding requests
                            outstandingInfoRequest = true;

                            Log.d(TAG, "*** TRY TO GET POSITION INFO");
                            try {
                                mAvt.getPositionInfo(mSessionId, 0);
                            } catch (DlnaException e) {
                                Log.d(TAG, "***getPositionInfo failed");
                                outstandingInfoRequest = false;
                                if (e.getErrorCode() == -802
                                    || e.getErrorCode() == -101) {
                                    if (!mWarningSent) {
                                        mWarningSent = true;
                                        DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                            getApplicationContext(), e);
                                    }
                                    return;
                                }
                            }
                        }

                    } else {

                        Log.d(TAG, "*** STATE IS NOT PLAYING");
                        outstandingInfoRequest = false;

                        // TRANSITIONING after more than 95 percent is treated as end of track, and
                        // the progress bar is pushed to MAX_PROGRESS.
                        if (mAvtState.equals("TRANSITIONING")) {
                            if (mProg > 95) {
                                Log.d(TAG, "*** mProg > 95 ");

                                if (DLNAApplication.getDlnaService() != null) {
                                    synchronized (DLNAApplication
                                        .getDlnaService()) {
                                        IDlnaServiceCallbacks cb;
                                        int y = DLNAApplication.getDlnaService()
                                            .getServiceCallback().beginBroadcast();
                                        while (y > 0) {
                                            y--;
                                            try {
                                                cb = ((IDlnaServiceCallbacks) DLNAApplication
                                                    .getDlnaService()
                                                    .getServiceCallback()
                                                    .getBroadcastItem(y));
                                                cb.setSeekProgress(MAX_PROGRESS);
                                            } catch (RemoteException e) {
                                            }
                                        }
                                        DLNAApplication.getDlnaService()
                                            .getServiceCallback().finishBroadcast();
                                    }
                                }
                            }
                        } else if (mAvtState.equals("STOPPED") && !mIgnoreStop) {
                            asyncBufferUpdate(false);

                            mIsPlaying = false;

                            Log.d(TAG, "*** State is Stopped, so reset progress!");
                            gotoIdleState();
                            mProg = 0;
                            cancelPositionInfoTimer();
                            if (DLNAApplication.getDlnaService() != null) {
                                synchronized (DLNAApplication.getDlnaService()) {
                                    IDlnaServiceCallbacks cb;
                                    int p;
                                    p = DLNAApplication.getDlnaService()
                                        .getServiceCallback().beginBroadcast();
                                    while (p > 0) {
                                        p--;
                                        try {
                                            cb = ((IDlnaServiceCallbacks) DLNAApplication
                                                .getDlnaService().getServiceCallback()
                                                .getBroadcastItem(p));
                                            cb.setSeekProgress(0);
                                            cb.updateTransportState(4, 4, false);
                                        } catch (RemoteException e) {
                                        }
                                    }
                                    DLNAApplication.getDlnaService().getServiceCallback()
                                        .finishBroadcast();
                                }
                            }
                        } else if (mAvtState.equals("PAUSED_PLAYBACK")) {
                            Log.i(TAG, "DlnaAvcpTransportState.PAUSED_PLAYBACK");
                            cancelPositionInfoTimer();

                            // A pause that started on the renderer side goes through the local
                            // pause path, so local state matches the renderer.
                            if (mIsPlaying) {
                                onPauseButtonClick();
                            }

                            if (DLNAApplication.getDlnaService() != null) {
                                synchronized (DLNAApplication.getDlnaService()) {
                                    IDlnaServiceCallbacks cb;
                                    int p;
                                    p = DLNAApplication.getDlnaService()
                                        .getServiceCallback().beginBroadcast();
                                    while (p > 0) {
                                        p--;
                                        try {
                                            cb = ((IDlnaServiceCallbacks) DLNAApplication
                                                .getDlnaService().getServiceCallback()
                                                .getBroadcastItem(p));
                                            cb.updateTransportState(5, 5, false);
                                        } catch (RemoteException e) {
                                        }
                                    }
                                    DLNAApplication.getDlnaService().getServiceCallback()
                                        .finishBroadcast();
                                }
                            }

                        }
                    }
                    // In Play_All mode a picture gets a 7000 ms timer. When it expires,
                    // PICTURE_PLAY_TIME_OUT moves on to the next picture.
                    if (mAvtState.equalsIgnoreCase("PLAYING") &&
                        mMode.equalsIgnoreCase("Play_All")) {
                        Log.d(TAG, "play media in play all mode");
                        asyncBufferUpdate(false);
                        if (mIsPicture) {
                            startPlayPictureTimer(7000L);
                        }
                        Log.d(TAG, "play picture in play all mode, "
                            + "end of start play picture timer");
                    }
                    //Stop received
                    else if (stateUpdate.transportState().equals("STOPPED")) {

                        if (mPlayState == 7) {
                            Log.d(TAG, "stop caused by hardstop");
                        } else if (mPlayState == 6) {
                            Log.d(TAG, "stop caused by play next");
                        } else if (mPlayState == 5) {
                            Log.d(TAG, "stop caused by play previous");
                        } else if (mPlayState == 2) {

                            if (mRepeat == true) {
                                Log.d(
                                    TAG,
                                    "Repeat is true. Repeat the current music file");

                                playSession(0);
                            } else if (mMode.equalsIgnoreCase("Play_All")) {
                                Log.d(TAG, "mMode = SESSION_DATA_PLAY_MODE_ALL ");
                                // Marks the picture as stopped and drops its pending timer so the
                                // picture timeout does not advance a second time.
                                mPictureStopReceived = true;
                                cancelPlayPictureTimer();
                                mPicFlag = false;
                                Log.d(TAG, "mProg = " + mProg +
                                    " mIgnoreStop = " + mIgnoreStop);
                                if (!mIgnoreStop) {
                                    Log.d(TAG, "handle end of media event");
                                    Log.d(TAG, "play mode all, try to play next media");
                                    playSession(1);
                                } else {
                                    Log.d(TAG,
                                        "media just started, igore Stop event" +
                                        ". mProg = " + mProg);
                                    break;
                                }
                            } else if (mMode.equalsIgnoreCase("Play_One")) {

                                if (!mIgnoreStop) {
                                    Log.d(TAG,
                                        "play mode one, stop");

                                    // 3 marks a finished Play_One session. Listeners get progress
                                    // 100 with the playback-complete action.
                                    mPlayState = 3;
                                    mIsPlaying = false;

                                    gotoIdleState();
                                    if (DLNAApplication.getDlnaService() != null) {
                                        synchronized (DLNAApplication.getDlnaService()) {
                                            int r;
                                            IDlnaServiceCallbacks cb;

                                            r = DLNAApplication.getDlnaService()
                                                .getServiceCallback().beginBroadcast();
                                            while (r > 0) {
                                                r--;
                                                try {
                                                    cb = ((IDlnaServiceCallbacks) DLNAApplication
                                                        .getDlnaService()
                                                        .getServiceCallback()
                                                        .getBroadcastItem(r));
                                                    cb.updateProgress(100,
                                                        "com.motorola.dlna.service.playbackcomplete");
                                                } catch (Exception e) {
                                                }
                                            }

                                            DLNAApplication.getDlnaService().getServiceCallback()
                                                .finishBroadcast();
                                        }
                                        // While the DLNA service exists, this break keeps the
                                        // player running. stopSelf below is reached only when
                                        // getDlnaService() returned null.
                                        break;
                                    }
                                    stopSelf();
                                } else {
                                    Log.d(TAG,
                                        "media just started, igore Stop event" +
                                        ". mProg = " + mProg);
                                    break;
                                }

                            } else {
                                Log.d(TAG, "play mode unknow");
                            }
                        } else {
                            Log.d(TAG, "other playState");
                        }
                    }
                    break;
                }
                return;
            }

            // AVCP_GET_TRANSPORT_INFO_RESULT
            case 452: {
                Log.d(TAG, "received AVCP_GET_TRANSPORT_INFO_RESULT");
                DlnaAvcpGetTransportInfoResultEvent eventTranportInfoResult =
                        (DlnaAvcpGetTransportInfoResultEvent) msg.obj;
                Log.d(TAG, "result = " + eventTranportInfoResult.resultCode());

                // Failures other than -802, -101 and -800 are only logged.
                if (eventTranportInfoResult.resultCode() != 0) {
                    Log.d(TAG, "AVCP_GET_TRANSPORT_INFO_RESULT failed, error code = "
                        + eventTranportInfoResult.resultCode());

                    if (eventTranportInfoResult.resultCode() == -802) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), 680);
                        }
                    } else if (eventTranportInfoResult.resultCode() == -101) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), 681);
                        }
                    } else if (eventTranportInfoResult.resultCode() == -800) {
                        renderAlertCancel(getString(
                            R.string.render_error_remote_no_response),
                            eventTranportInfoResult.resultCode());
                    }
                    break;
                }

                mPlaySpeed = eventTranportInfoResult.playSpeed();
                mState = eventTranportInfoResult.state();
                // mAvtState is also refreshed from the polled state, not only from eventing.
                mAvtState = eventTranportInfoResult.state();
                mStatus = eventTranportInfoResult.status();

                Log.d(TAG, "mPlaySpeed = " + mPlaySpeed);
                Log.d(TAG, "mState = " + mState);
                Log.d(TAG, "mStatus = " + mStatus);
                Log.d(TAG, "mAvtState = " + mAvtState);

                // Play is never sent to a renderer that is not STOPPED. A stop is sent first and
                // this case ends there. The AVCP_STOP_RESULT handler then runs the same subscribe,
                // play and volume sequence for play state 2. mPicFlag is cleared first so that
                // this stop result is not swallowed as a picture stop.
                if (!mAvtState.equalsIgnoreCase("STOPPED")) {
                    mPicFlag = false;
                    try {
                        Log.d(TAG, "mAvtState != DlnaAvcpTransportState." +
                                "Stopped, called mAvt.stop");
                        mAvt.stop(mSessionId, 1966);
                        break;
                    } catch (DlnaException e) {
                        Log.d(TAG, "AVCP_PLAY_TO_RESULT::stop render failed");
                        if (e.getErrorCode() == -802
                            || e.getErrorCode() == -101) {
                            if (!mWarningSent) {
                                mWarningSent = true;
                                DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                    getApplicationContext(), e);
                            }
                            return;
                        } else if (e.getErrorCode() == -800) {
                            renderAlertCancel(
                                getString(R.string.render_error_remote_no_response),
                                e.getErrorCode());
                            return;
                        } else {
                            try {
                                Log.d(TAG, "re-try, mAvtState != DlnaAvcpTransportState." +
                                        "Stopped, called mAvt.stop");
                                mAvt.stop(mSessionId, 1966);
                                break;
                            } catch (DlnaException ee) {
                                Log.i(TAG, "re-try, mAvt.stop, failed");

                                if (ee.getErrorCode() == -802
                                    || ee.getErrorCode() == -101) {
                                    if (!mWarningSent) {
                                        mWarningSent = true;
                                        DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                            getApplicationContext(), ee);
                                    }
                                } else {
                                    renderAlertCancel(
                                        getString(R.string.
                                            render_error_remote_no_response),
                                        ee.getErrorCode());
                                }
                                return;
                            }
                        }
                    }
                }

                // No stop was sent on this path, so no STOPPED event must be skipped. Clearing the
                // flag keeps the next real STOPPED event from being dropped.
                mStopHandled = false;
                if (mSessionId != -1) {
                    // The session is subscribed to before play so that its transport state events
                    // arrive.
                    subscribeSession();
                    Log.d(TAG, "*** subscribeSession() for session "
                        + mSessionId);
                    if (mSessionId != -1) {
                        // The seek modes are only logged. Only -802 and -101 abort the start-up.
                        try {
                            String[] seekMode = mAvt
                                .getAvailableSeekMode(mSessionId);
                            Log.d(
                                TAG,
                                "*** the number of seek mode supporetd is "
                                        + seekMode.length);
                            if (seekMode.length > 0) {
                                for (int i = 0; i < seekMode.length; i++) {
                                    Log.d(TAG, "***seekMode is "
                                        + seekMode[i]);
                                }
                            }
                        } catch (DlnaException e) {
                            Log.d(TAG,
                                    "***Exception caught when getting seekMode ");
                            if (e.getErrorCode() == -802
                                || e.getErrorCode() == -101) {
                                if (!mWarningSent) {
                                    mWarningSent = true;
                                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                        getApplicationContext(), e);
                                }
                                return;
                            }
                        }

                        updatePausePlay();
                        try {
                            Log.d(TAG,
                                    "called play with session = "
                                    + mSessionId);
                            mAvt.play(mSessionId, mPlaySpeed, 1966);
                        } catch (DlnaException e) {
                            Log.d(TAG, "play failed");
                            if (e.getErrorCode() == -802
                                || e.getErrorCode() == -101) {
                                if (!mWarningSent) {
                                    mWarningSent = true;
                                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                        getApplicationContext(), e);
                                }
                                return;
                            } else if (e.getErrorCode() == -800) {
                                renderAlertCancel(getString(
                                    R.string
                                        .render_error_media_file_cannot_play),
                                    e.getErrorCode());
                                return;
                            } else {
                                try {
                                    mAvt.play(mSessionId, mPlaySpeed, 1966);
                                    Log.d(TAG, "re-try, called play with session = " + mSessionId);
                                } catch (DlnaException ee) {
                                    Log.i(TAG, "re-try, mAvt.play, failed");
                                    if (ee.getErrorCode() == -802
                                        || ee.getErrorCode() == -101) {
                                        if (!mWarningSent) {
                                            mWarningSent = true;
                                            DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                                getApplicationContext(), ee);
                                        }
                                    } else {
                                        renderAlertCancel(getString(
                                            R.string
                                                .render_error_media_file_cannot_play),
                                            ee.getErrorCode());
                                    }
                                    return;
                                }
                            }
                        }

                        if (mSessionId != -1) {
                            // The volume range comes from the renderer when it gives a positive
                            // maximum and step. Otherwise 100 and 10 are used. In both cases
                            // volume control is marked ready.
                            DlnaAvcpValueRange range = null;
                            boolean GetRandeSuccess = false;
                            Log.d(TAG, "*** Try to get Volume range + sessionid is "
                                    + mSessionId + "channel is " + mChannel);
                            try {
                                range = mRcs.getVolumeRange(mSessionId, mChannel);
                            } catch (DlnaException e) {
                                Log.d(TAG, "*** Can't get Volume range");
                                if (e.getErrorCode() == -802
                                    || e.getErrorCode() == -101) {
                                    if (!mWarningSent) {
                                        mWarningSent = true;
                                        DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                            getApplicationContext(), e);
                                    }
                                    return;
                                }
                            }
                            if (range != null) {
                                mMaxVolume = range.maxValue();
                                mVolumeStep = range.stepValue();
                                mVolumeReady = true;
                                Log.d(TAG, "*** Volume control ready, max is "
                                    + mMaxVolume + "mVolumeStep is" + mVolumeStep);
                                if (mMaxVolume > 0 && mVolumeStep > 0) {
                                    GetRandeSuccess = true;
                                }
                            }
                            if (!GetRandeSuccess) {
                                Log.d(TAG, "*** Volume range is not obatined");
                                mMaxVolume = 100;
                                mVolumeStep = 10;
                                mVolumeReady = true;
                            }
                        }
                        // The stored mute setting is applied to every new session, so mute carries
                        // over between sessions.
                        try {
                            if (mMuted) {
                                mRcs.setMute(mSessionId, mChannel, true, 1999);
                            } else {
                                mRcs.setMute(mSessionId, mChannel, false, 1999);
                            }
                        } catch (DlnaException e) {
                            Log.d(TAG, "*** Can't Set Mute");
                            if (e.getErrorCode() == -802
                                || e.getErrorCode() == -101) {
                                if (!mWarningSent) {
                                    mWarningSent = true;
                                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                        getApplicationContext(), e);
                                }
                                return;
                            }
                        }
                        Log.d(TAG, "*** Try to get the Volume");
                        try {
                            // The current volume arrives later as the RCS get volume result and is
                            // stored in mVolume.
                            mRcs.getVolume(mSessionId, mChannel, 1999);
                            break;
                        } catch (DlnaException e) {
                            Log.d(TAG, "*** Fail to get the Volume");
                            // Errors other than -802 and -101 from getVolume are ignored, and the
                            // start-up still counts as done.
                            if (e.getErrorCode() != -802
                                && e.getErrorCode() != -101) {
                                break;
                            }
                            if (!mWarningSent) {
                                mWarningSent = true;
                                DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                    getApplicationContext(), e);
                            }
                            return;
                        }
                    }
                    Log.d(TAG, "PlayTo received null session");
                    return;
                }
                Log.d(TAG, "PlayTo received null session");
                // Keys are unlocked here only when there is no session. On success they are
                // unlocked by AVCP_PLAY_RESULT.
                mKeyLock = false;
                Log.d(TAG, "set mKeyLock = false");
                return;
            }

            // AVCP_GET_POSITION_INFO_RESULT
            case 453: {
                // only continue if we're still supposed to have a session
                if (mSessionId != -1) {
                    Log.d(TAG, "received AVCP_GET_POSITION_INFO_RESULT");
                    DlnaAvcpGetPositionInfoResultEvent positionInfoResult =
                        (DlnaAvcpGetPositionInfoResultEvent) msg.obj;
                    if (positionInfoResult.sessionId() == mSessionId) {
                        if (positionInfoResult.resultCode() != 0) {
                            Log.d(TAG,
                                    "received AVCP_GET_POSITION_INFO_RESULT not success");
                            if (positionInfoResult.resultCode() == -802) {
                                Log.d(TAG, "received AVCP_GET_POSITION_INFO_RESULT"
                                    + " jni_ipc_error");
                                if (!mWarningSent) {
                                    mWarningSent = true;
                                    DlnaBgExceptionHandling.handleCriticalDlnaException(
                                        getApplicationContext(), 680);
                                }
                            } else if (positionInfoResult.resultCode() == -101) {
                                Log.d(TAG,
                                        "received AVCP_GET_POSITION_INFO_RESULT"
                                                + " upnpsrv_not_available");
                                if (!mWarningSent) {
                                    mWarningSent = true;
                                    DlnaBgExceptionHandling.handleCriticalDlnaException(
                                        getApplicationContext(), 681);
                                }
                            } else if (positionInfoResult.resultCode() == -800) {
                                Log.d(TAG, "received AVCP_GET_POSITION_INFO_RESULT"
                                    + " jni_vm_error");
                                renderAlertCancel(
                                    getString(
                                        R.string.render_error_remote_no_response),
                                    positionInfoResult.resultCode());
                            }
                            break;
                        }

                        Log.d(TAG, "*** Receive info response at "
                            + SystemClock.uptimeMillis());

                        // A successful result frees the slot for the timer's next request.
                        outstandingInfoRequest = false;

                        Log.d(TAG, "***  positionInfoResult.absoluteTimePositon()is "
                                + positionInfoResult.absoluteTimePositon());
                        Log.d(TAG,
                            "***  positionInfoResult." +
                                "relativeTimePositon() is "
                                + positionInfoResult.relativeTimePositon());
                        convertDuration(positionInfoResult.absoluteTimePositon());
                        long curProgress = convertDuration(
                            positionInfoResult.relativeTimePositon());

                        String curTimePosition =
                            positionInfoResult.relativeTimePositon();
                        //Drop the fractional seconds
                        if (-1 != curTimePosition.indexOf('.')) {
                            curTimePosition = curTimePosition.substring(0,
                                curTimePosition.indexOf('.'));
                        }
                        mPosi = curTimePosition;

                        mTrackLength = convertDuration(
                            positionInfoResult.currentTrackDuration());
                        mTrackDuration = positionInfoResult.currentTrackDuration();

                        // The duration string is shortened the same way. mTrackLength is taken
                        // from the full string before this cut.
                        if (-1 != mTrackDuration.indexOf('.'))  {
                            mTrackDuration = mTrackDuration.substring(0,
                                mTrackDuration.indexOf('.'));
                        }

                        Log.d(TAG, "***  trackduration is " + mTrackDuration);
                        Log.d(TAG, "***  trackduration(long) is " + mTrackLength);
                        long delay = 1000; // 1s as default

                        updatePausePlay();

                        if (mTrackLength > 0) {
                            // Percent of the track played. The product is taken in long before
                            // dividing, e.g. 100 * 45000 / 180000 = 25. A result of 0 is never
                            // broadcast because of the check below.
                            int progress =
                                (int) (100 * curProgress / mTrackLength);
                            if (progress > 0 &&
                                mGetPositionInfoEnabled) {
                                Log.d(TAG, "***  progress is  "
                                    + progress + " ; mSeekProgress is "
                                    + mSeekProgress);

                                // Right after a seek, the reported progress is still broadcast,
                                // but mProg and the flag change only once the renderer has reached
                                // the seek target.
                                if (mJustSeeked) {
                                    if (progress >= mSeekProgress) {
                                        mProg = progress;
                                        mJustSeeked = false;
                                    }
                                    Log.i(TAG, "Set Progress");

                                    if (DLNAApplication.getDlnaService()
                                        != null) {
                                        synchronized (DLNAApplication.getDlnaService()) {
                                            IDlnaServiceCallbacks cb;
                                            int z = DLNAApplication.getDlnaService()
                                                .getServiceCallback()
                                                .beginBroadcast();

                                            Log.i(TAG, "z vaue is " + z);
                                            while (z > 0) {
                                                z--;
                                                try {
                                                    cb = (IDlnaServiceCallbacks)
                                                        DLNAApplication.getDlnaService()
                                                        .getServiceCallback()
                                                        .getBroadcastItem(z);
                                                    cb.setSeekProgress(progress);
                                                } catch (RemoteException e) {
                                                }
                                            }
                                            DLNAApplication.getDlnaService()
                                                .getServiceCallback()
                                                .finishBroadcast();
                                        }
                                    }
                                } else {
                                    // Store new mProg
                                    mProg = progress;
                                    // Drop the fractional seconds
                                    String curTimePos =
                                        positionInfoResult.relativeTimePositon();
                                    if (-1 != curTimePos.indexOf('.')) {
                                        Log.d(TAG, "*** original trackduration is "
                                            + mTrackDuration);
                                        curTimePos =
                                            curTimePos.substring(0,
                                                curTimePos.indexOf('.'));
                                    }

                                    mPosi = curTimePos;

                                    Log.i(TAG, "Set progress ...");
                                    if (DLNAApplication.getDlnaService()
                                        != null) {
                                        synchronized (DLNAApplication.getDlnaService()) {
                                            IDlnaServiceCallbacks cb;
                                            int y = DLNAApplication.getDlnaService()
                                                .getServiceCallback().beginBroadcast();
                                            Log.i(TAG, "Y value is " + y);
                                            while (y > 0) {
                                                y--;
                                                try {
                                                    cb = (IDlnaServiceCallbacks)
                                                        DLNAApplication.getDlnaService()
                                                        .getServiceCallback()
                                                        .getBroadcastItem(y);
                                                    cb.setSeekProgress(progress);
                                                } catch (RemoteException e) {
                                                }
                                            }
                                            DLNAApplication.getDlnaService()
                                                .getServiceCallback().finishBroadcast();
                                        }
                                    }
                                }
                                Log.d(TAG, "***  Progress and time is updated. Progress is  " + progress);
                            }
                            // Poll about UPDATETIMES times per track. The timer uses the quotient
                            // as milliseconds, so a length of 180000 gives a poll every 1800 ms. A
                            // length of 0 or less keeps the 1000 ms default.
                            delay = mTrackLength / UPDATETIMES;
                        }
                        // A timer is only created while positionTimer is null, so later results do
                        // not change the interval of a running timer. A delay of 0 would be
                        // rejected by scheduleAtFixedRate, so it is excluded here.
                        if (positionTimer == null && mGetPositionInfoEnabled
                            && delay > 0) {
                            Log.d(TAG, "*** create new timer with timeout as "
                                + delay + "at time" + SystemClock.uptimeMillis());
                            positionTimer = new java.util.Timer();
                            // The first run comes one interval after scheduling, and runs repeat
                            // at that fixed rate. The task body runs on the Timer's own thread,
                            // not the handler thread.
                            positionTimer.scheduleAtFixedRate(
                                    new TimerTask() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG,
                                                    "*** Position timer task"
                                                            + " runs at "
                                                            + SystemClock
                                                            .uptimeMillis());
                                            // Skip this tick while a request is still pending,
                                            // while polling is disabled, or once the session is
                                            // gone.
                                            if (mGetPositionInfoEnabled
                                                && !outstandingInfoRequest
                                                && mSessionId != -1) {
                                                Log.d(TAG,
                                                        "*** mGetPositionInfoEnabled == true, try to get positionInfo ");
                                                outstandingInfoRequest = true;
                                                try {
                                                    mAvt.getPositionInfo(mSessionId, 0);
                                                } catch (DlnaException e) {
                                                    Log.d(TAG,
                                                            "get exception at"
                                                            + " getPositionInfo, "
                                                            + "reset "
                                                            + "outstandingInfoRequest "
                                                            + e.getErrorCode());
                                                    // If the request was never sent, no result will
                                                    // arrive to clear the flag, so it is cleared here to
                                                    // let the next tick try again.
                                                    outstandingInfoRequest = false;
                                                    if ((e.getErrorCode() == -802
                                                            || e.getErrorCode() == -101)
                                                            && !mWarningSent) {
                                                        mWarningSent = true;
                                                        DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                                            getApplicationContext(), e);
                                                    }
                                                }
                                            } else {
                                                Log.d(TAG,
                                                        "***  mGetPositionInfoEnabled is "
                                                                + mGetPositionInfoEnabled);
                                                Log.d(TAG,
                                                        "***  outstandingInfoRequest is "
                                                                + outstandingInfoRequest);
                                                Log.d(TAG,
                                                        "***  mSessionId is "
                                                                + mSessionId);
                                            }
                                        }
                                    }, delay, delay);
                        }
                        break;
                    }
                }
                return;
            }

            // AVCP_STOP_RESULT
            case 455: {
                Log.i(TAG, "received AVCP_STOP_RESULT");
                DlnaAvcpStopResultEvent stopResult =
                    (DlnaAvcpStopResultEvent) msg.obj;

                if (stopResult.resultCode() != 0) {
                    Log.d(TAG, "AVCP_STOP_RESULT failed, error code = "
                        + stopResult.resultCode());

                    if (stopResult.resultCode() == -802) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), 680);
                        }
                    } else if (stopResult.resultCode() == -101) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), 681);
                        }
                    } else if (stopResult.resultCode() == -800) {
                        renderAlertCancel(getString(
                            R.string.render_error_remote_no_response),
                            stopResult.resultCode());
                    }
                    break;
                }

                // Listeners see progress 0 as soon as the stop is confirmed, before the play-state
                // dispatch below.
                if (DLNAApplication.getDlnaService() != null) {
                    synchronized (DLNAApplication.getDlnaService()) {
                        int j;
                        IDlnaServiceCallbacks cb;
                        j = DLNAApplication.getDlnaService().getServiceCallback()
                            .beginBroadcast();
                        while (j > 0) {
                            j--;
                            try {
                                cb = ((IDlnaServiceCallbacks)
                                    DLNAApplication.getDlnaService()
                                    .getServiceCallback().getBroadcastItem(j));
                                cb.setSeekProgress(0);
                            } catch (RemoteException e) {
                            }
                        }
                        DLNAApplication.getDlnaService().getServiceCallback()
                            .finishBroadcast();
                    }
                }

                Log.d(TAG, "result = " + stopResult.resultCode());
                Log.d(TAG, "sessionID = " + stopResult.sessionId());

                // The renderer also reports this stop as a STOPPED transport event. The flag makes
                // AVCP_TRANSPORT_STATE_UPDATE skip that one event, so the stop is not handled
                // twice. The flag is cleared again when the event arrives.
                mStopHandled = true;
                Log.d(TAG, "set mStopHandled = true");

                // The play state records why the stop was sent. 6 and 8 move forward and 5 moves
                // back, both through startPrevNext. 7 goes idle. 2 restarts playback on the same
                // session, which finishes the stop-then-play sequence begun by
                // AVCP_GET_TRANSPORT_INFO_RESULT.
                if (mPlayState == 6) {
                    startPrevNext(true);
                } else if (mPlayState == 5) {
                    startPrevNext(false);
                } else if (mPlayState == 8) {
                    startPrevNext(true);
                } else if (mPlayState == 7) {
                    Log.d(TAG, "AVCP_STOP_RESULT received, playstate = hardstop");

                    mIsPlaying = false;
                    gotoIdleState();
                } else if (mPlayState == 2) {
                    Log.d(TAG, "AVCP_STOP_RESULT received, playstate = play");
                    // With mPicFlag set, the stop belongs to a picture and is consumed without
                    // restarting play. mStopHandled is reset as well, so the following STOPPED
                    // transport event is not ignored.
                    if (mPicFlag == true) {
                        Log.d(TAG, "mPicFlag == true, just return");
                        mPicFlag = false;
                        mStopHandled = false;
                        break;
                    }
                    if (mSessionId != -1) {
                        subscribeSession();
                        Log.d(TAG, "*** subscribeSession() for session "
                            + mSessionId);
                        if (mSessionId != -1) {
                            try {
                                String[] seekMode = mAvt
                                    .getAvailableSeekMode(mSessionId);
                                Log.d(
                                    TAG,
                                    "*** the number of seek mode supporetd is "
                                            + seekMode.length);
                                if (seekMode.length > 0) {
                                    for (int i = 0; i < seekMode.length; i++) {
                                        Log.d(TAG, "***seekMode is "
                                            + seekMode[i]);
                                    }
                                }
                            } catch (DlnaException e) {
                                Log.d(TAG,
                                        "***Exception caught when getting seekMode ");
                                if (e.getErrorCode() == -802
                                    || e.getErrorCode() == -101) {
                                    if (!mWarningSent) {
                                        mWarningSent = true;
                                        DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                            getApplicationContext(), e);
                                    }
                                    return;
                                }
                            }

                            updatePausePlay();
                            try {
                                mAvt.play(mSessionId, mPlaySpeed, 1966);
                                Log.d(TAG,
                                        "called play with session = "
                                        + mSessionId);
                            } catch (DlnaException e) {
                                Log.d(TAG, "play failed");

                                if (e.getErrorCode() == -802
                                    || e.getErrorCode() == -101) {
                                    if (!mWarningSent) {
                                        mWarningSent = true;
                                        DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                            getApplicationContext(), e);
                                    }
                                    return;
                                } else if (e.getErrorCode() == -800) {
                                    renderAlertCancel(getString(
                                        R.string
                                            .render_error_remote_no_response),
                                        e.getErrorCode());
                                    return;
                                } else {
                                    try {
                                        mAvt.play(mSessionId,
                                                mPlaySpeed,
                                                1966);
                                        Log.d(TAG, "re-try, called play with session = " + mSessionId);
                                    } catch (DlnaException ee) {
                                        Log.i(TAG, "re-try, mAvt.play, failed");
                                        if (ee.getErrorCode() == -802
                                            || ee.getErrorCode() == -101) {
                                            if (!mWarningSent) {
                                                mWarningSent = true;
                                                DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                                    getApplicationContext(), ee);
                                            }
                                        } else if (ee.getErrorCode() == -601) {
                                            mKeyLock = false;
                                        } else {
                                            renderAlertCancel(getString(
                                                R.string
                                                    .render_error_media_file_cannot_play),
                                                ee.getErrorCode());
                                        }
                                        return;
                                    }
                                }
                            }

                            if (mSessionId != -1) {
                                DlnaAvcpValueRange range = null;
                                boolean GetRandeSuccess = false;
                                Log.d(TAG, "*** Try to get Volume range + sessionid is "
                                        + mSessionId + "channel is " + mChannel);
                                try {
                                    range = mRcs.getVolumeRange(mSessionId, mChannel);
                                } catch (DlnaException e) {
                                    Log.d(TAG, "*** Can't get Volume range");
                                    if (e.getErrorCode() == -802
                                        || e.getErrorCode() == -101) {
                                        if (!mWarningSent) {
                                            mWarningSent = true;
                                            DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                                getApplicationContext(), e);
                                        }
                                        return;
                                    }
                                }
                                if (range != null) {
                                    mMaxVolume = range.maxValue();
                                    mVolumeStep = range.stepValue();
                                    mVolumeReady = true;
                                    Log.d(TAG, "*** Volume control ready, max is "
                                        + mMaxVolume + "mVolumeStep is" + mVolumeStep);
                                    if (mMaxVolume > 0 && mVolumeStep > 0) {
                                        GetRandeSuccess = true;
                                    }
                                }
                                if (!GetRandeSuccess) {
                                    Log.d(TAG, "*** Volume range is not obatined");
                                    mMaxVolume = 100;
                                    mVolumeStep = 10;
                                    mVolumeReady = true;
                                }
                            }
                            try {
                                if (mMuted) {
                                    mRcs.setMute(mSessionId, mChannel, true, 1999);
                                } else {
                                    mRcs.setMute(mSessionId, mChannel, false, 1999);
                                }
                            } catch (DlnaException e) {
                                Log.d(TAG, "*** Can't Set Volume");
                                if (e.getErrorCode() == -802
                                    || e.getErrorCode() == -101) {
                                    if (!mWarningSent) {
                                        mWarningSent = true;
                                        DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                            getApplicationContext(), e);
                                    }
                                    return;
                                }
                            }
                            Log.d(TAG, "*** Try to get the Volume");
                            try {
                                mRcs.getVolume(mSessionId, mChannel, 1999);
                                break;
                            } catch (DlnaException e) {
                                Log.d(TAG, "*** Fail to get the Volume");

                                if (e.getErrorCode() != -802
                                    && e.getErrorCode() != -101) {
                                    break;
                                }

                                if (!mWarningSent) {
                                    mWarningSent = true;
                                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                        getApplicationContext(), e);
                                }
                                return;
                            }
                        }
                        Log.d(TAG, "PlayTo received null session");
                        return;
                    } else {
                        Log.d(TAG, "PlayTo received null session");
                        return;
                    }
                } else {
                    Log.d(TAG,
                        "AVCP_STOP_RESULT received, playstate = " +
                        mPlayState);
                }
                break;
            }

            // AVCP_PLAY_RESULT
            case 456: {
                Log.d(TAG, "received AVCP_PLAY_RESULT");

                // Keys are unlocked before the result code is checked, so a failed play also
                // releases them.
                mKeyLock = false;
                Log.d(TAG, "set mKeyLock = false");

                DlnaAvcpPlayResultEvent playResult =
                    (DlnaAvcpPlayResultEvent) msg.obj;

                if (playResult.resultCode() != 0) {
                    Log.d(TAG, "AVCP_PLAY_RESULT failed, error code = "
                        + playResult.resultCode());

                    if (playResult.resultCode() == -802) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), 680);
                        }
                        break;
                    } else if (playResult.resultCode() == -101) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), 681);
                        }
                        break;
                    } else if (playResult.resultCode() == -800) {
                        renderAlertCancel(getString(
                            R.string.render_error_playback_exit),
                            playResult.resultCode());
                        break;
                    } else if (
                        playResult.resultCode() == -604
                        || playResult.resultCode() == -615
                        || playResult.resultCode() == -605) {

                        renderAlertCancel(getString(
                            R.string.render_error_media_file_cannot_play),
                            playResult.resultCode());
                        break;
                    } else if (playResult.resultCode() == -601) {
                        mKeyLock = false;
                        return;
                    } else {
                        renderAlertCancel(getString(
                            R.string.render_error_playback_exit),
                            playResult.resultCode());
                        break;
                    }
                } else {
                    Log.d(TAG, "result = " + playResult.resultCode());
                    Log.d(TAG, "sessionID = " + playResult.sessionId());
                    Log.d(TAG, "playSpeed = " + playResult.playSpeed());
                }
                break;
            }

            // AVCP_PAUSE_RESULT
            case 457: {
                Log.d(TAG, "received AVCP_PAUSE_RESULT");
                DlnaAvcpPauseResultEvent pauseEvent =
                    (DlnaAvcpPauseResultEvent) msg.obj;
                if (pauseEvent.resultCode() != 0) {
                    Log.d(TAG, "AVCP_STOP_RESULT failed, error code = "
                        + pauseEvent.resultCode());
                    if (pauseEvent.resultCode() == -802) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), 680);
                        }
                    } else if (pauseEvent.resultCode() == -101) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), 681);
                        }
                    } else if (pauseEvent.resultCode() == -800) {
                        renderAlertCancel(getString(
                            R.string.render_error_remote_no_response),
                            pauseEvent.resultCode());
                    }
                }
                break;
            }

            // AVCP_SEEK_RESULT
            case 458: {
                if (((DlnaAvcpSeekResultEvent) msg.obj).resultCode() == 0) {
                    Log.i(TAG, "***Seek Result Success!");
                } else {
                    Log.w(TAG, "***Seek Result Failed!");
                    // The seek target will not be reached, so normal progress updates resume.
                    mJustSeeked = false;
                    notifyUser(getString(R.string.seek_failed));
                }
                break;
            }

            // RCS set mute result
            case 506: {
                DlnaAvcpSetMuteResultEvent eventMute =
                    (DlnaAvcpSetMuteResultEvent) msg.obj;
                Log.i(TAG, "==================== DlnaAvcpSetMuteResultEvent ======================");
                Log.d(TAG, "resultCode = " + eventMute.resultCode());
                Log.d(TAG, "sessionID = " + eventMute.sessionId());
                Log.d(TAG, "channel = " + eventMute.channel());
                Log.d(TAG, "isMute = " + eventMute.isMute());
                if (eventMute.resultCode() == 0) {
                    Log.i(TAG, "***setMute Success!");
                } else {
                    notifyUser(getString(R.string.set_mute_failed));
                }
                break;
            }

            // RCS get volume result
            case 507: {
                DlnaAvcpGetVolumeResultEvent volumeEvent =
                    (DlnaAvcpGetVolumeResultEvent) msg.obj;
                Log.d(TAG, "*** get the Volume result");
                // mVolume is static, so the last volume read stays visible after this service
                // instance is gone.
                if (volumeEvent != null) {
                    mVolume = volumeEvent.volume();
                    Log.d(TAG, "*** Current volume is " + mVolume);
                }
                break;
            }

            // RCS set volume result
            case 508: {
                DlnaAvcpSetVolumeResultEvent eventVolume =
                    (DlnaAvcpSetVolumeResultEvent) msg.obj;
                if (eventVolume.resultCode() == 0) {
                    Log.i(TAG, "***setVolume Success!");
                } else {
                    Log.w(TAG, "***setVolume Failed!");
                    notifyUser(getString(R.string.set_vol_failed));
                }
                break;
            }

            // critical exception: renderer, wifi or sdcard lost
            case 660: {
                NotificationManager notificationMgr =
                    (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
                // The previous notification 254 is removed before the error is reported.
                notificationMgr.cancel(254);

                int z = 0;
                Context context = getApplicationContext();
                Notification notifyDetails = new Notification(
                    R.drawable.stat_notify_play_on_error, "", System.currentTimeMillis());
                notifyDetails.flags = Notification.FLAG_AUTO_CANCEL;

                PendingIntent intentback = PendingIntent.getActivity(DlnaBgDmcPlayer.this, 0,
                    null, 0);

                String title = null;
                CharSequence header = null;
                int errTypeCode = -1;
                String errDesc = null;

                // arg1 selects the title, header, error code and message that are sent. Values not
                // listed leave errTypeCode at -1, and nothing is reported.
                if (msg.arg1 == 687) {
                    title = getString(R.string.dlna_sdcard_crtexp_title);
                    getString(R.string.dlna_sdcard_crtexp_errmsg);
                    header = getString(R.string.dlna_sdcard_crtexp_cnttxt);
                    errTypeCode = 101;
                    errDesc = getString(R.string.sdcard_removed_msg);
                    checkInErrorString = "sdcard removed";
                    // Only the sdcard case sets mDuplicateAlert.
                    mDuplicateAlert = true;
                }
                else if (msg.arg1 == 684 ||
                        msg.arg1 == 688) {
                    Log.w(TAG, "*** DMR Removed or Went to Sleep");
                    title = getString(R.string.dlna_dmr_crtexp_title);
                    getString(R.string.dlna_dmr_crtexp_errmsg);
                    header = getString(R.string.dlna_dmr_crtexp_cnttxt);
                    errTypeCode = 128;
                    errDesc = getString(R.string.invoke_player_fail);
                    checkInErrorString = "dmr lost";
                }
                else if (msg.arg1 == 682 ||
                        msg.arg1 == 686) {
                    Log.w(TAG, "*** Wifi Connection dropped");
                    title = getString(R.string.dlna_wifi_crtexp_title);
                    getString(R.string.dlna_wifi_crtexp_errmsg);
                    header = getString(R.string.dlna_wifi_crtexp_cnttxt);
                    errTypeCode = 100;
                    errDesc = getString(R.string.wifi_lost);
                    checkInErrorString = "wifi lost";
                }

                if (errTypeCode != -1) {

                    if (DLNAApplication.getDlnaService() != null) {
                        synchronized (DLNAApplication.getDlnaService()) {
                            IDlnaServiceCallbacks cb;
                            z = DLNAApplication.getDlnaService().getServiceCallback()
                                .beginBroadcast();
                            // z keeps the number of registered listeners for the check below. f is
                            // consumed by the loop.
                            int f = z;

                            while (f > 0) {
                                f--;
                                try {
                                    cb = ((IDlnaServiceCallbacks) DLNAApplication
                                        .getDlnaService().getServiceCallback()
                                        .getBroadcastItem(f));
                                    cb.reportError(errTypeCode, errDesc);
                                } catch (RemoteException e) {
                                }
                            }
                            DLNAApplication.getDlnaService().getServiceCallback()
                                .finishBroadcast();
                        }
                    }

                    // With no listener registered, the error is shown as notification 253 instead,
                    // and both this player and the DLNA service are stopped.
                    if (z <= 0) {
                        Log.d(TAG, "No one bounded.. stopping the player service ");
                        notifyDetails.flags = Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.setLatestEventInfo(context, header,
                            title, intentback);

                        notificationMgr.cancel(253);
                        notificationMgr.notify(253, notifyDetails);

                        if (DLNAApplication.getDlnaService() != null) {
                            DLNAApplication.getDlnaService().stopSelf();
                        }
                        stopSelf();
                    }
                }
                break;
            }

            // PICTURE_PLAY_TIME_OUT
            case 2001: {
                Log.d(TAG, "received DlnaBgDmcPlayer.PICTURE_PLAY_TIME_OUT");
                // The picture timer set in Play_All mode has expired, so the next picture starts.
                playNextPicture(true);
                break;
            }

            default: {
                Log.d(TAG, "default event handler, just return");
                break;
            }
            }
            Log.i(TAG, "Finished processing the message, return! " +
                msg.what);
        }
    };
}
