package com.motorola.Dlna.service;
import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;

import com.motorola.Dlna.DLNAApplication;
import com.motorola.MotGallery2.R;
import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.avcontrolpoint.DlnaAVControlPointService;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvtInterface;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaCmsInterface;
import com.motorola.android.dlna.avcontrolpoint.rcs.DlnaRcsInterface;
import com.motorola.android.dlna.virtualdir.DlnaVdInterface;
import java.util.ArrayList;
import java.util.Timer;

public class DlnaBgDmcPlayer extends Service{

    /**
     * Volume state is static, so all instances of the service share it.
     */
    public static int mVolume = 0;
    private static int mVolumeStep = 0;
    public static int mMaxVolume = 0;
    private static boolean mVolumeReady = false;
    private static boolean mMuted = false;
    private static boolean mGetPositionInfoEnabled = false;
    public static String mSortOrder = "";
    public static String mWhereArgs = null;
    public static String mVdPath = "VD";
    public Bundle bundle;
    private Intent mIntent;
    private int mMediaProg;
    private int mPosition;
    private int mSource;

    public boolean mIsPlaying = false; // Is music playing or not
    private int remoteRepeatMode = 0;

    private String mContentUri = null;
    private ArrayList<String> mUriList = null;
    private ArrayList<Integer> mIdList = null;
    private String mMdiaCntType;
    private String mNotificationIntent = null;

    private DlnaAVControlPointService mAvcpSdk = null;
    private DlnaAvtInterface mAvt = null;
    private DlnaCmsInterface mCms = null;
    private DlnaRcsInterface mRcs = null;
    private DlnaVdInterface mVd = null;

    private Integer playList = null;
    private Integer curPlayListIndex = null;
    public int mIndex = -1; // Play list index
    private int mCurIndex = -1; // Play list index
    private String mMode = null;
    private boolean mRepeat = false;
    private boolean mLoop = false;
    // UPnP
    private static String TAG = "DlnaBgDmcPlayer";
    /**
     * -1 means no session. cleanupSession resets it only after the session is terminated.
     */
    private int mSessionId = -1;
    String mPlaySpeed = "1"; // play at normal rate
    private String mChannel = "Master";
    private Timer positionTimer = null;
    private String mPlay_type = "";
    private int mPlayState = 0;
    private String mAvtState = "NO_MEDIA_PRESENT";

    Uri qUri = null;
    String qId = null;
    String qData = null;
    String qSize = null;
    String qMimetype = null;
    String qDatemodified = null;

    private boolean mKeyLock = false;

    private boolean mWarningSent = false; //to make sure DlnaException Warning is only show once
    private boolean mPicFlag = false;
    private boolean mIsPicture = false;

    // ---------------------------------------------------------------------

        private void processExtras(Bundle bundle)
        {
            Log.i(TAG, "process extras");
            if (bundle != null) {
                mNotificationIntent = bundle
                        .getString("NotificationIntent");
                mSource = bundle.getInt("ContentSource");
                mPosition = bundle
                .getInt("Position");
                mSortOrder = bundle.getString("SortOrder");
                mWhereArgs = bundle.getString("WhereArgs");
                    mContentUri = bundle
                            .getString("ContentUri");
                mUriList = bundle
                        .getStringArrayList("UriList");
                    mIdList = bundle
                            .getIntegerArrayList("List");
                    mMediaProg = bundle.getInt("Seek");
                    boolean connectToCurrentRenderer = bundle
                            .getBoolean("connectToCurrentRenderer");
                    Log.i(TAG, "connectToCurrentRenderer value is "
                            + connectToCurrentRenderer);
                    mIndex = 0;
                    Log.i(TAG, "mPosition is "+mPosition);
                    // The Position extra is only logged. Both indexes are then reset, so non-queue
                    // playback always starts at the first entry of the list.
                    mPosition = 0;
                    mCurIndex = mPosition;
                    mPlay_type = mIntent.getStringExtra("PlayOnType");
                    // This overrides the ContentSource read from the bundle with the intent's
                    // value, defaulting to 3, the video source. mIntent must be non-null here.
                    mSource = mIntent.getIntExtra("ContentSource", 3);
                    mMode = "Play_One";
                    if(mUriList == null) {
                        mUriList = new ArrayList<String>();
                    }
                    if (mIdList != null) {
                        for (int i = 0; i<mIdList.size();i++) {
                            // IDs are appended after any URIs already taken from the UriList
                            // extra. With ContentUri ".../audio/media" and ID 42 the entry is
                            // ".../audio/media/42".
                            mUriList.add(String.valueOf(ContentUris.withAppendedId(Uri
                                    .parse(mContentUri),mIdList.get(i))));
                            Log.i(TAG, "URI LIST ADDED IS "+ContentUris.withAppendedId(Uri
                                    .parse(mContentUri),mIdList.get(i)));
                        }
                    // mCurIndex is 0 at this point, so this only rejects a non-null, empty ID
                    // list.
                    if ((mIdList == null) || (mCurIndex < mIdList.size())) {
                        mPicFlag = false;
                        mKeyLock = false;
                        // stop the current playback unless the session is already initialised
                        if(!bundle.getBoolean("isInitSessionDone"))
                        {
                          onStopButtonClick();
                        }
                        gotoIdleState();


                        if (connectToCurrentRenderer) {
                            Log.i(TAG, "Play new session from process extras");
                            Log.i(TAG, "mKeyLock is "+mKeyLock);
                            //connect to current renderer
                            playNewSession();
                        }
                        else {
                            Log.i(TAG, "mSessionId is onstart is "+mSessionId);
                            // Any running remote playback is stopped before switching to the new
                            // content. A failure here is ignored.
                            if (mSessionId != -1 && mAvt != null) {
                                try {
                                    mAvt.stop(mSessionId, 1966);
                                }
                                catch (Exception ex) {
                                    ex.getMessage();
                                }
                            }
                            String mime = getMimeType(mContentUri,mIdList.get(mCurIndex));
                            if (mime!= null) {
                            // When the MIME type is known it overrides the source again. The first
                            // of image, audio or video contained in it wins, so "image/jpeg" gives
                            // source 1. A null or unmatched type keeps the intent's value.
                            if (mime.contains("image")) {
                                Log.i(TAG,"mSource image");
                                mSource = 1;
                                mPlay_type = "ImagePlayOn";
                            }
                            else if (mime.contains("audio")) {
                                Log.i(TAG,"mSource audio");
                                mSource = 2;
                                mPlay_type = "AudioPlayOn";
                            }
                            else if (mime.contains("video")) {
                                Log.i(TAG,"mSource video");
                                mSource = 3;
                                mPlay_type = "VideoPlayOn";
                            }
                            }
                            Log.i(TAG, "mContentUri is "+mContentUri);
                            Log.i(TAG, "mSource ... is "+mSource);
                            mIndex = 0;

                            // Source 7 takes the play-queue path below. The others are handled by
                            // type: 1 and 6 are pictures, 2 and 4 audio, 3 and 5 video, as their
                            // log tags say.
                            if (mSource != 7) {
                            switch (mSource) {
                            case 1:
                            case 6: {
                                Log.d(TAG, "local picture content");
                                if (DLNAApplication.getDlnaService() != null)
                                {
                                        synchronized (DLNAApplication.getDlnaService()) {
                                        // Listeners are walked from the last index down. A failing
                                        // listener is ignored so the rest still get the update.
                                        // finishBroadcast closes this beginBroadcast and must stay
                                        // paired with it inside the lock.
                                        int N = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                                        while (N > 0) {
                                            N--;
                                            try {
                                                ((IDlnaServiceCallbacks)DLNAApplication
                                                        .getDlnaService().getServiceCallback()
                                                        .getBroadcastItem(N)).updateProgress(100,
                                                                "com.motorola.dlna.service.metachanged");
                                            } catch (Exception exception) {
                                            }
                                        }
                                        DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                                    }
                                    break;
                                }
                                // Without a DLNA service the picture case returns before
                                // updateMdCntTypChkinLg runs. The video case below only skips the
                                // broadcast and still reaches it.
                                return;
                            }
                            case 2:
                            case 4: {
                                Log.d(TAG, "local audio content");
                                setUpLocalAudioContentList(mIntent);
                            }
                            break;
                            case 3:
                            case 5: {
                                Log.d(TAG, "local VIDEO content");
                                if (DLNAApplication.getDlnaService() != null)
                                {
                                        synchronized (DLNAApplication.getDlnaService()) {
                                        int N = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                                        while (N > 0) {
                                            N--;
                                            try {
                                                ((IDlnaServiceCallbacks)DLNAApplication
                                                        .getDlnaService().getServiceCallback()
                                                        .getBroadcastItem(N)).updateProgress(100,
                                                                "com.motorola.dlna.service.metachanged");
                                            } catch (Exception exception) {
                                            }
                                        }
                                        DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                                    }
                                }
                            }
                            break;
                            default:
                            break;
                        }
                            }
                            else {
                                // play queue: the session data comes from the service's bundle
                                if(this.bundle.getBoolean("PlayQueue"))
                                {
                                        playList = DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_QUEUE_FILE_LIST;
                                        curPlayListIndex = DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_QUEUE_CUR_FILE_INDEX;
                                    mIndex = this.bundle.getInt("Position");
                                        mCurIndex = this.bundle.getInt("Position");
                                        String uri = this.bundle.getString("Audio_Content_URI");
                                        String quri = this.bundle.getString("Q_Audio_Content_URI");
                                        String[] projection =
                                        this.bundle.getStringArray("Projection");
                                        int[] list = this.bundle.getIntArray("List");

                                        createObjectListFromPlayQueue(uri, projection, list, quri);
                                }
                                initSession();
                                init();
                            }
                            updateMdCntTypChkinLg(mSource);
                        }
                    }
                    }
        }
    }


    private boolean queryPrep(String toStrUri) {
        Log.d(TAG,"entered queryPrep");
        boolean valid = false;

        // Matching is on the literal text of the constant's name, not on the content URI it holds.
        // Audio is tested first and gets a distinct=true query parameter.
        if (toStrUri.indexOf("MediaStore.Audio.Media.EXTERNAL_CONTENT_URI") != -1) {
            qUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                    .appendQueryParameter("distinct", "true").build();
            qId = MediaStore.MediaColumns._ID;
            qData = MediaStore.MediaColumns.DATA;
            qSize = MediaStore.MediaColumns.SIZE;
            qMimetype = MediaStore.MediaColumns.MIME_TYPE;
            qDatemodified = MediaStore.MediaColumns.DATE_MODIFIED;
            valid = true;
        } else if (toStrUri.indexOf("MediaStore.Images.Media.EXTERNAL_CONTENT_URI") != -1) {
            qUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            qId = MediaStore.MediaColumns._ID;
            qData = MediaStore.MediaColumns.DATA;
            qSize = MediaStore.MediaColumns.SIZE;
            qMimetype = MediaStore.MediaColumns.MIME_TYPE;
            qDatemodified = MediaStore.MediaColumns.DATE_MODIFIED;
            valid = true;
        } else if (toStrUri.indexOf("MediaStore.Video.Media.EXTERNAL_CONTENT_URI") != -1) {
            qUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            qId = MediaStore.MediaColumns._ID;
            qData = MediaStore.MediaColumns.DATA;
            qSize = MediaStore.MediaColumns.SIZE;
            qMimetype = MediaStore.MediaColumns.MIME_TYPE;
            qDatemodified = MediaStore.MediaColumns.DATE_MODIFIED;
            valid = true;
        }
        else
        {
                Log.d(TAG,"can't find valid URI");
        }

        // On false the q fields keep whatever an earlier call set.
        return valid;
    }

    public void cleanupSession() {
        Log.d(TAG,"entered cleanupSession");

        mMdiaCntType = null;

        cancelPlayPictureTimer();

        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
            mGetPositionInfoEnabled = false;
            Log.d(TAG,"*** Position timer cancelled");
        }

        Log.i(TAG,"AVT state in cleanupsession "+ mAvtState);
        // Stop is sent only when the renderer is in a state other than STOPPED or
        // NO_MEDIA_PRESENT, compared case-insensitively. Because the state starts as
        // NO_MEDIA_PRESENT, a session that never played skips it.
        if (!(mAvtState.equalsIgnoreCase("STOPPED")) && !(mAvtState.equalsIgnoreCase("NO_MEDIA_PRESENT"))) {
            try {
                if(mAvt != null){
                    mPlayState = 7;
                    mAvt.stop(mSessionId, 1966);
                    Log.d(TAG,"called stop");
                }
                else {
                    Log.d(TAG,"mAvt is null, didn't call stop");
                }
            } catch (DlnaException ex) {
                Log.d(TAG,"stop failed");
                // Error codes -802 and -101 end the teardown here, leaving the later references
                // and the session id untouched. Any other code falls through and cleanup
                // continues.
                if ((ex.getErrorCode() == -802) || (ex.getErrorCode() == -101)) {
                    if (!mWarningSent) {                     //report a critical error only once
                       mWarningSent = true;
                       DlnaBgExceptionHandling.retrieveCriticalDlnaException(this, ex);
                    }
                    return;
    }
            }
        }
        // The transport and rendering references are cleared only after the stop attempt, since
        // stop needs mAvt.
        mAvt = null;
        mRcs = null;
        try {
            if(mVd != null){
                // mVdPath is static, so every instance removes the same virtual directory name.
                mVd.removeVirtualDir(mVdPath);
                mVd = null;
                Log.d(TAG,"VD removeVirtualDir(mVdPath)");
            }
            else {
                Log.d(TAG,"mVd is null , didn't removeVirtualDir(mVdPath)");
            }
        } catch (DlnaException ex) {
            Log.d(TAG,"VD removeVirtualDir(mVdPath) failed !!");
            if ((ex.getErrorCode() == -802) || (ex.getErrorCode() == -101)) {
                if (!mWarningSent) {                     //report a critical error only once
                    mWarningSent = true;
                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(this, ex);
                }
                return;
            }
        }
        // Subscriptions are dropped before the session is terminated.
        if (mSessionId != -1) {
            unsubscribeSession();
            Log.d(TAG,"called unsubscribeSession");
        }
        else {
            Log.d(TAG,"no need to unsubscribe");
        }
        if (mSessionId != -1) {
            try {
                if (mCms != null) {
                    mCms.terminateSession(mSessionId); // Session terminate
                    Log.d(TAG,"terminated session: "+ mSessionId);
                    // The id returns to -1 only after a successful terminate. A null mCms or a
                    // failed call leaves it set.
                    mSessionId = -1;
                }
                else {
                    Log.d(TAG,"mCms is null, didn't terminateSession");
                }
            } catch (DlnaException ex) {
                Log.d(TAG,"terminate session failed, session: "+ mSessionId);
                if ((ex.getErrorCode() == -802) || (ex.getErrorCode() == -101)) {
                    if (!mWarningSent) {                     //report a critical error only once
                       mWarningSent = true;
                       DlnaBgExceptionHandling.retrieveCriticalDlnaException(this, ex);
                    }
                    return;
                }
            }
        }
        mCms = null;
        try {
            if (mAvcpSdk != null) {
            Log.d(TAG,"called mAvcpSdk.stop");
            mAvcpSdk.stop();
            mAvcpSdk = null;
            }
            else {
                Log.d(TAG,"mAvcpSdk is null, didn't call mAvcpSdk.stop");
            }
        } catch (DlnaException ex) {
            Log.d(TAG,"stop service failed");
            if ((ex.getErrorCode() == -802) || (ex.getErrorCode() == -101)) {
                if (!mWarningSent) {                     //report a critical error only once
                    mWarningSent = true;
                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(this, ex);
            }
        }
        }

    }

    public void handleVolume(int keyCode)
    {

        Log.i(TAG, "KeyDown=" + keyCode+"mSessionId is"+ mSessionId);

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            if ((mVolumeReady == false) || (mSessionId == -1))
            {
                Log.d(TAG, "*** The volume control is not ready");
            }

            // Example with step 3 and max 30: 10 becomes 7 and 7 is sent. From 2 the result is -1,
            // so the range check skips setVolume and the value is then clamped to 0 and marked
            // muted.
            if ((mVolume - mVolumeStep) < mMaxVolume)
            {
                mVolume -= mVolumeStep;
            }

            if (mVolume >= 0 && mVolume <= mMaxVolume)
            {
                try
                {
                    mRcs.setVolume(mSessionId, mChannel, mVolume, 1999);
                }
                catch (DlnaException ex)
                {
                    Log.d(TAG, "*** Can't set Volume");
                    if ((ex.getErrorCode() == -802) || (ex.getErrorCode() == -101)) {
                        if (!mWarningSent) {                     //report a critical error only once
                            mWarningSent = true;
                            DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), ex);
                }
            }
                }
            }

            if (mVolume <= 0)
            {
                mVolume = 0;
                mMuted = true;
                updateVolume();
            }
            }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            if ((mVolumeReady == false) || (mSessionId == -1))
            {
                Log.d(TAG, "*** The volume control is not ready mSessionId is"+mSessionId);
            }

            // The step is applied only if the result stays within max. With step 3 and max 30, 28
            // stays 28 and 28 is sent again. Any positive volume then clears mute and calls
            // updateVolume.
            if ((mVolume + mVolumeStep) <= mMaxVolume)
            {
                mVolume += mVolumeStep;
            }

            if (mVolume >= 0 && mVolume <= mMaxVolume)
            {
                try
                {
                    mRcs.setVolume(mSessionId, mChannel, mVolume, 1999);
                }
                catch (DlnaException ex2)
                {
                    Log.d(TAG, "*** Can't set Volume");
                    if ((ex2.getErrorCode() == -802) || (ex2.getErrorCode() == -101)) {
                        if (!mWarningSent) {                     //report a critical error only once
                            mWarningSent = true;
                            DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), ex2);
                        }
                    }
                }
                if (mVolume > 0)
                {
                    mMuted = false;
                    updateVolume();
                }

        }
    }
    }

    public void onPauseButtonClick() {
        Log.d(TAG,"entered play and pause listener");

        if (mKeyLock) {
            Log.d(TAG,"mKeyLock == true, ignore key press");
        } else {
            Log.d(TAG, "mIsPlaying = " + mIsPlaying);

            // State 4 is paused and 3 is stopped. mIsPlaying is set true for those two, meaning
            // this press should start playback, and false for any other state, meaning pause.
            if (mPlayState == 4) {
                Log.i(TAG, "Playstate paused");
                mIsPlaying = true;
            }
            else if(mPlayState == 3){
                Log.i(TAG, "Playstate stop");
                mIsPlaying = true;
            }
            else {
                Log.i(TAG, "Playstate playing");
                mIsPlaying = false;

            }



            if (mIsPlaying) { //if it is stopped or paused, play
                if (mPlayState == 4) {
                    Log.d(TAG, "in PAUSED state");

                    if(mSessionId != -1) {
                        // The state is set to playing before the call, so it stays 2 even when
                        // both play attempts fail.
                        mPlayState = 2;
                        try {
                            mAvt.play(mSessionId,mPlaySpeed, 1966);
                            Log.d(TAG, "resume play");

                            // The 7000 ms picture timer is restarted only for pictures in Play_All
                            // mode. mMode must be non-null whenever mIsPicture is set.
                            if (mIsPicture && mMode.equalsIgnoreCase("Play_All")) { // picture case
                                startPlayPictureTimer(7000L);
                                Log.d(TAG,"called startPlayPictureTimer");
                            }
                        } catch (DlnaException ex) {
                            Log.d(TAG, "play button triggered, but play failed");

                            if ((ex.getErrorCode() == -802) || (ex.getErrorCode() == -101)) {
                                if (!mWarningSent) { //report a critical error only once
                                    mWarningSent = true;
                                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), ex);
                                }
                            }
                            else {
                                // -800 gets no retry. Any code other than -802, -101 and -800 gets
                                // exactly one retry.
                                if (ex.getErrorCode() != -800){
                                    try {
                                        mAvt.play(mSessionId,mPlaySpeed, 1966);
                                        Log.d(TAG, "resume play");

                                        if (mIsPicture && mMode.equalsIgnoreCase("Play_All")) { // picture case
                                            startPlayPictureTimer(7000L);
                                            Log.d(TAG,"called startPlayPictureTimer");
                                        }
                                    } catch (DlnaException e) {
                                        Log.i(TAG, "re-try, mAvt.play, failed");
                                        if (((e.getErrorCode() == -802) || (e.getErrorCode() == -101)) && !mWarningSent) {
                                            mWarningSent = true;
                                            DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else { //STOPPED
                    // From stopped, a whole new session is opened rather than resuming the old
                    // one.
                    mPlayState = 2;
                    playNewSession();
                }
            } else { // else if it is playing, pause
                if(mSessionId == -1)
                {
                    Log.d(TAG, "playing session not finished yet, can't pause");
                }
                else {
                    // As with resume, the paused state is recorded before the call succeeds.
                    mPlayState = 4;
                    try {
                        mAvt.pause(mSessionId, 1966);
                        Log.d(TAG, "called pause");
                        cancelPlayPictureTimer();
                        cancelPositionInfoTimer();
                        Log.d(TAG,"called cancelPlayPictureTimer");
                    } catch (DlnaException ex) {
                        Log.d(TAG, "pause failed");
                        if ((ex.getErrorCode() == -802) || (ex.getErrorCode() == -101)) {
                            if (!mWarningSent) {                     //report a critical error only once
                                mWarningSent = true;
                                DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), ex);
                            }
                            return;
                        }
                        // After -800 the method returns without retrying, and the state stays 4.
                        if (ex.getErrorCode() == -800){
                            return;
                        }
                        else {
                            try {
                                mAvt.pause(mSessionId, 1966);
                                Log.d(TAG, "called pause");
                                cancelPlayPictureTimer();
                                Log.d(TAG,"called cancelPlayPictureTimer");
                            } catch (DlnaException e) {
                                Log.i(TAG, "re-try, mAvt.pause, failed");
                                if (((e.getErrorCode() == -802) || (e.getErrorCode() == -101)) && !mWarningSent) {                     //report a critical error only once
                                    mWarningSent = true;
                                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
                                }
                                return;
                            }
                        }
                    }
                    Log.d(TAG, "state changed to PAUSED");
                }
            }
        }
    }

    public void onStopButtonClick() {
        Log.d(TAG,"entered stop listener");

        if (mKeyLock) {
            Log.d(TAG,"mKeyLock == true, ignore key press");
        } else {
            mPlayState = 7;
            //updating seekbar to 0:00 on stop
            if (DLNAApplication.getDlnaService() != null)
            {
                    synchronized (DLNAApplication.getDlnaService()) {
                    int N = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                    while (N > 0) {
                        N--;
                        try {
                            ((IDlnaServiceCallbacks)DLNAApplication
                                    .getDlnaService().getServiceCallback()
                                    .getBroadcastItem(N)).setSeekProgress(0);
                        } catch (RemoteException exception) {
                        }
                    }
                    DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                }
            }
            try {
                // mAvt must be non-null here. The call uses the current session id even when it is
                // -1.
                mAvt.stop(mSessionId,1966);
                Log.d(TAG,"called stop");
            } catch (DlnaException ex) {
                Log.d(TAG,"stop failed");
                if ((ex.getErrorCode() == -802) || (ex.getErrorCode() == -101)) {
                    if (!mWarningSent) {                     //report a critical error only once
                       mWarningSent = true;
                       DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), ex);
                    }
                }
                else if(ex.getErrorCode() == -800) {
                       // -800 shows the no-response alert instead of retrying. Other codes besides
                       // -802 and -101 get one retry.
                       renderAlertCancel(getString(R.string.render_error_remote_no_response),ex.getErrorCode());
                    }
                else {
                        try {
                            mAvt.stop(mSessionId, 1966);
                            Log.d(TAG,"called stop");
                        } catch (DlnaException e) {
                            Log.i(TAG, "re-try, mAvt.stop, failed");
                            if (((e.getErrorCode() == -802) || (e.getErrorCode() == -101)) && !mWarningSent) {
                                mWarningSent = true;
                                DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
                            }
                        }
        }
            }
        }
    }

        /**
         * Only modes 0 and 1 are handled, toggling between no repeat and loop. mRepeat is always
         * cleared. Any other value leaves all three fields unchanged.
         */
        private void cycleRepeat() {
            switch (remoteRepeatMode) {
            case 0:
                remoteRepeatMode= 1;
                mRepeat = false;
                mLoop = true;
                break;

            case 1:
                remoteRepeatMode = 0;
                mLoop = false;
                mRepeat = false;
                break;
            }
        }


        private void setRepeatButtonImage() {
            switch (remoteRepeatMode) {
                case 1:
                break;
            case 0:
                break;
    }
    }

        /**
         * This changes only local flags; nothing is sent to the renderer.
         */
        public void onRepeatButtonClick() {
            Log.d(TAG,"entered repeat listener");

        cycleRepeat();
    }

}
