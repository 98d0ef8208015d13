package com.motorola.Dlna.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.motorola.Dlna.DLNAApplication;
import com.motorola.Dlna.DlnaAutoStartService;
import com.motorola.Dlna.Dmc.ObjectFromBrowser;
import com.motorola.Dlna.Dmc.ObjectNode;
import com.motorola.MotGallery2.R;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpAudioObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpImageObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpResourceProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpVideoObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvtInterface;
import com.motorola.android.dlna.utility.DlnaProtocolInfo;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class DlnaBgDmcPlayer extends Service {

    private static String TAG = "DlnaBgDmcPlayer";

    public boolean mIsPlaying = false;
    private boolean isPlayQueue = false;
    private ArrayList<Integer> mIdList = null;

    private DlnaAvtInterface mAvt = null;

    private DlnaBgSessionManager mSessionMgr = DlnaBgSessionManager.getInstance();
    private Integer playList = null;
    private Integer curPlayListIndex = null;

    public int mIndex = -1;
    public String mRdName = null;
    private int mSessionId = -1;
    private Timer mPicturePlayTimer = null;

    private boolean mServiceInUse = false;
    private static String mDownloadUrl;

    private BgLocalListContainer mLocalAdapter = null;

    private int mPlayState = 0;

    private boolean mStopHandled = false;
    private NotificationManager mNm;

    private String mAvtState = "NO_MEDIA_PRESENT";

    private boolean mReceviedPlayToResult = false;

    private long mStartTime;
    private boolean mSessionCleaned = false;

    // set once an error has been reported, so it is reported only once
    private boolean mDuplicateAlert = false;

    private boolean mPicFlag = false;
    private boolean mPictureStopReceived = false;

    private String checkInErrorString = "playback fail";

    private Intent mIntent;

    /**
     * Object types 1, 2 and 3 are rebuilt as image, audio and video properties carrying only the
     * first resource. Any other type is returned unchanged. For types 1 to 3, resourceProperties()
     * must have at least one element.
     */
    private DlnaAvcpObjectProperties createDerivedObjectProperties(DlnaAvcpObjectProperties objBase) {
        DlnaAvcpObjectProperties derivedObj = null;
        DlnaAvcpResourceProperties resProp = null;
        DlnaAvcpResourceProperties[] resList = null;
        DlnaAvcpImageObjectProperties imageObj;
        DlnaAvcpAudioObjectProperties audioObj;
        DlnaAvcpVideoObjectProperties videoObj;

        switch(objBase.objectType()) {
        case 0:
            derivedObj = objBase;
            break;
        case 1:
            // Images carry over only size, protocol info and URL. Audio and video also keep
            // duration, bit rate, sample frequency and channel count.
            resProp = new DlnaAvcpResourceProperties(
                    objBase.resourceProperties()[0].size(),
                    objBase.resourceProperties()[0].protocolInfo(),
                    objBase.resourceProperties()[0].URL(),
                    "",
                    "",
                    0,
                    0,
                    0,
                    0,
                    "",
                    0,
                    "");

            resList = new  DlnaAvcpResourceProperties[1];
            resList[0] = resProp;

            imageObj = new DlnaAvcpImageObjectProperties(
                    1,
                    0,
                    false,
                    objBase.objectId(),
                    objBase.parentId(),
                    objBase.title(),
                    "dmc_user",
                    objBase.title(),
                    "phone",
                    "",
                    objBase.title(),
                    "",
                    "",
                    "",
                    resList);
            derivedObj = imageObj;

            break;
        case 2:
            resProp = new DlnaAvcpResourceProperties(
                    objBase.resourceProperties()[0].size(),
                    objBase.resourceProperties()[0].protocolInfo(),
                    objBase.resourceProperties()[0].URL(),
                    objBase.resourceProperties()[0].duration(),
                    "",
                    objBase.resourceProperties()[0].bitRate(),
                    objBase.resourceProperties()[0].sampleFrequency(),
                    0,
                    objBase.resourceProperties()[0].NRAudioChannels(),
                    "",
                    0,
                    "");

            resList = new  DlnaAvcpResourceProperties[1];
            resList[0] = resProp;

            audioObj = new DlnaAvcpAudioObjectProperties(
                    2,
                    0,
                    false,
                    objBase.objectId(),
                    objBase.parentId(),
                    objBase.title(),
                    "dmc_user",
                    "",
                    objBase.title(),
                    objBase.title(),
                    "dmc_user",
                    "", "", "", "", "",
                    null,
                    resList);
            derivedObj = audioObj;

            break;
        case 3:
            resProp = new DlnaAvcpResourceProperties(
                    objBase.resourceProperties()[0].size(),
                    objBase.resourceProperties()[0].protocolInfo(),
                    objBase.resourceProperties()[0].URL(),
                    objBase.resourceProperties()[0].duration(),
                    "",
                    objBase.resourceProperties()[0].bitRate(),
                    objBase.resourceProperties()[0].sampleFrequency(),
                    0,
                    objBase.resourceProperties()[0].NRAudioChannels(),
                    "",
                    0,
                    "");

            resList = new  DlnaAvcpResourceProperties[1];
            resList[0] = resProp;

            videoObj = new DlnaAvcpVideoObjectProperties(
                    3,
                    0,
                    false,
                    objBase.objectId(),
                    objBase.parentId(),
                    objBase.title(),
                    "dmc_user",
                    "",
                    objBase.title(),
                    objBase.title(),
                    "dmc_user",
                    "",
                    "",
                    "",
                    "dmc_user",
                    "dmc_user",
                    "dmc_user",
                    "",
                    resList);
            derivedObj = videoObj;

            break;
        default:
            derivedObj = objBase;
            break;
        }

        return derivedObj;
    }

    /**
     * Builds the list of playable objects, stores it under the playList session key and returns
     * true. Returns false, writing no list, when nothing is playable.
     */
    private boolean saveObjPropertyListtoSession(int cur_pos) {
        Log.d(TAG, "saveObjPropertyListtoSession():: cur_pos="+cur_pos);
        ArrayList<ObjectNode> ObjList = mLocalAdapter.getObjectsList();
        Vector<ObjectFromBrowser> mObjListToRender = new Vector<ObjectFromBrowser>();
        int j = 0;
        Log.d(TAG, " Enter saveObjPropertyListtoSession");
        mObjListToRender.clear();
        int size = ObjList.size();
        Log.d(TAG, " Enter saveObjPropertyListtoSession size is " +size);

        // Gallery image or video play-on, and online play, render only the first object. When
        // Play_on_Gallery is true the intent must carry PlayOnType, because it is dereferenced
        // here. mIntent must be non-null before this line.
        if( (mIntent.getBooleanExtra("Play_on_Gallery", false)
                && (mIntent.getStringExtra("PlayOnType").equals("ImagePlayOn")
                || mIntent.getStringExtra("PlayOnType").equals("VideoPlayOn"))) ||
                (mIntent.getBooleanExtra("Online", false))) {

            Log.d(TAG, " saveObjPropertyListtoSession Inside IF");
              // only the first object is rendered
              if(ObjList.size() >0){
                  int i = 0;
               ObjectNode ObjNode = ObjList.get(i);
                if (ObjNode.isPlayablItem()) {
                    mObjListToRender.add(new ObjectFromBrowser(
                            ObjNode.getObjectProperty(), i));
                    Log.d(TAG, "saveObjPropertyListtoSession():: curPlayListIndex="+curPlayListIndex);
                    // j is still 0 here, the position of the only rendered entry.
                    mSessionMgr.setSessionData(curPlayListIndex, j);
                    mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_BRW_OBJECTID,
                            ObjNode.getObjectId());
                    Log.d(TAG, "***objecttitle of "+j+"th element is"+mObjListToRender.elementAt(j).getObjectProperty().title());

                }

              }

            }else {
                Log.d(TAG, " saveObjPropertyListtoSession Inside ELSE");
                // The queue branch applies only when PlayQueue is set and no SortOrder is given. A
                // null or empty List falls through to the general loop below.
                if (mIntent != null
                        && mIntent.getBooleanExtra("PlayQueue", false)
                        && mIntent.getStringExtra("SortOrder") == null) {
                    int[] list = mIntent.getIntArrayExtra("List");

                    if (list != null) {
                        if (list.length > 0) {
                            for (int i = 0; i < list.length; i++) {
                                Log.d(TAG, " saveObjPropertyListtoSession i " + list[i]);
                                int k = 0;
                                // The queue ids are matched against each node's getTotalChildren()
                                // value, by linear search. For example, List {7,3} against totals
                                // {3,5,7} finds k=2 and then k=0.
                                for (; k < ObjList.size() && ObjList.get(k).getTotalChildren() != list[i]; k++) {
                                    Log.d(TAG, " getTotalChildren " + ObjList.get(k).getTotalChildren());
                                }
                                if (k < ObjList.size()) {
                                    Log.d(TAG, " saveObjPropertyListtoSession id " + ObjList.get(k).getTotalChildren());
                                    ObjectNode ObjNode = ObjList.get(k);
                                    if (ObjNode.isPlayablItem()) {
                                        // In this branch an entry keeps its position in List, not
                                        // in the adapter, and the current index is stored as that
                                        // position. Ids that match no node, or match a node that
                                        // is not playable, leave a gap in the numbering.
                                        mObjListToRender.add(new ObjectFromBrowser(ObjNode.getObjectProperty(), i));
                                        if (i == cur_pos) {
                                            mSessionMgr.setSessionData(curPlayListIndex, i);
                                            mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_BRW_OBJECTID,
                                                    ObjNode.getObjectId());
                                        }
                                    }
                                }
                            }
                            if (mObjListToRender.isEmpty())
                                return false;
                            else {
                                mSessionMgr.setSessionData(playList, mObjListToRender);
                                return true;
                            }
                        }
                    }
                }

                // Each entry keeps its adapter position i, while j counts only the rendered
                // entries. The current index is stored as j. For example, with a folder at 0 and
                // items at 1 and 2, cur_pos=2 stores index 1.
                for (int i = 0; i < ObjList.size(); i++) {
                    ObjectNode ObjNode = ObjList.get(i);
                    if (ObjNode.isPlayablItem()) {
                        mObjListToRender.add(new ObjectFromBrowser(
                                ObjNode.getObjectProperty(), i));

                        if (i == cur_pos ) {
                            mSessionMgr.setSessionData(curPlayListIndex, j);
                            mSessionMgr
                                    .setSessionData(
                                            DlnaBgSessionManager.SESSION_DATA_KEY_BRW_OBJECTID,
                                            ObjNode.getObjectId());
                        }
                        Log.d(TAG, "***objecttitle of " + j + "th element is" + mObjListToRender.elementAt(j).getObjectProperty().title());
                        Log.d(TAG, "URL is  "+ mObjListToRender.elementAt(j).getObjectProperty().resourceProperties()[0].URL() );
                        j++;
                    }
                }
            }

        // An empty render list returns false and leaves the stored playlist as it was.
        if (mObjListToRender.isEmpty()) return false;
        else {
            mSessionMgr.setSessionData(playList, mObjListToRender);
            return true;
        }
    }

    protected void finalize() throws Throwable {
        Log.d( TAG, "entered finalize");
        super.finalize();
    }

    /**
     * finish() clears the global background DMC reference, after which timer ticks and error
     * reports are dropped. mSessionCleaned is set last.
     */
    public void finish() {
        cleanupSession();
        mIsPlaying = false;
        gotoIdleState();
        isPlayQueue = false;
        Log.d(TAG, "set controller status to stopped");
        mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_CONTROLLER_STATUS, "RENDERER CONTROLLER STOPPED");
        DLNAApplication.setBgDmc(null);
        mSessionCleaned = true;
    }

    /**
     * Both handlers are emptied and cleared before finish(). Clearing mHandler makes
     * getRenderHandle return null, so a late picture tick finds nothing to send to.
     */
    public void onDestroy() {
        Log.i(TAG, "Destroying Service");
        DLNAApplication.checkInLog(getApplicationContext().getContentResolver(), mStartTime,
                "playon", checkInErrorString, mRdName);
        mStartTime = 0;

        mNm = null;
        mDownloadUrl = null;
        if (playerHandler != null) {
            playerHandler.removeCallbacksAndMessages(null);
            playerHandler = null;
        }
        if(mHandler != null) {
        	mHandler.removeCallbacksAndMessages(null);
        	mHandler = null;
        }
        finish();

        DLNAApplication.unlockWiFi();

        if (DlnaAutoStartService.isAutoStartServiceStarted() && DLNAApplication.getDlnaService() == null ) {
            DlnaAutoStartService.stopAutoStartService(getApplicationContext());
        }
        // The exception Android throws for a receiver that is not currently registered is ignored
        // here.
        try {
            unregisterReceiver(mDlnaStatusListener);
            unregisterReceiver(mIntentReceiver);
            unregisterReceiver(stopAllServicesReceiver);
        } catch (IllegalArgumentException e) {

        }
        System.gc();
        super.onDestroy();
    }

    private void gotoIdleState() {
        Log.i(TAG, "Goto Idle State");
        mIsPlaying = false;
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // This id must match the one used when the playback notification was posted.
        nm.cancel(254);
    }

    public Handler getRenderHandle() {
        return mHandler;
    }

    public boolean receviedPlayToResult() {
        return mReceviedPlayToResult;
    }

    /**
     * Reports an error at most once per instance, because mDuplicateAlert is set before
     * broadcasting. It reports only while a background DMC is registered.
     */
    private void renderAlertCancel(String title, int errorCode) {

        Log.d(TAG, "entered renderAlert");
        if (DLNAApplication.getBgDmc() != null && !mDuplicateAlert) {
            mDuplicateAlert = true;
            if (DLNAApplication.getDlnaService() != null) {
                synchronized (DLNAApplication.getDlnaService()) {
                    final int j = DLNAApplication.getDlnaService()
                            .getServiceCallback().beginBroadcast();
                    // Callbacks are walked from last to first. A failure in one client is
                    // swallowed so the others are still told. beginBroadcast and finishBroadcast
                    // must stay paired.
                    for (int i = j; i > 0; i--) {
                        try {
                            DLNAApplication.getDlnaService()
                                    .getServiceCallback().getBroadcastItem(i - 1)
                                    .reportError(errorCode,getString(R.string.invoke_player_fail));
                        } catch (Exception e) {

                        }
                    }
                    DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                }
            }
        } else {
            Log.d(TAG, "entered renderAlert dmc is null");
        }

    }

    /**
     * The timer is cancelled first so no further tick arrives while the stop request is pending.
     * Once a picture stop has been received, this does nothing.
     */
    private void playNextPicture(boolean isNext) {
        Log.d(TAG, "entered playNextPicture");
        cancelPlayPictureTimer();
        mPicFlag = false;

        if (mPictureStopReceived) {
            Log.d(TAG, "mPictureStopReceived == true, return");
            return;
        } else {

            Log.d(TAG,"win7, send stop command");
            // mPicFlag and mStopHandled are set before the stop call, so they are already in place
            // when its result comes back.
            mPicFlag = true;
            mStopHandled = false;
        if(mPlayState != 8) {
        if (isNext) {
            mPlayState = 6;
        } else {
            mPlayState = 5;
        }
    }
    mPicFlag = true;
    mStopHandled = false;
    try {
        mAvt.stop(mSessionId, 1966);
    }
    catch(Exception e){
        Log.d(TAG,"win7, stop failed");
    }
        }
    }

    /**
     * The first tick comes after offset ms, then one every 7000 ms. If a timer already exists the
     * call does nothing, so cancel it first to restart with a new offset.
     */
    private void startPlayPictureTimer(long offset) {

        Log.d(TAG, "entered startPlayPictureTimer");
        if (mPicturePlayTimer == null) {
            Log.d(TAG, "mPicturePlayTimer == null, start PlayPictureTimer");
            Log.i(TAG, "offset: " + offset);
            mPictureStopReceived = false;
            mPicturePlayTimer = new Timer();

            // asks the player to show the next picture every 7 seconds
            mPicturePlayTimer.schedule(new TimerTask() {
                // This runs on the Timer's own thread, so it only posts message 2001 to the render
                // handler. If the background DMC or its handler is gone, the tick is dropped.
                public void run() {

                    if (DLNAApplication.getBgDmc() != null
                            && DLNAApplication.getBgDmc().getRenderHandle() != null) {
                        Log.d(TAG, "mPicturePlayTimer times out, send msg to player");
                        Message msg = DLNAApplication.getBgDmc().getRenderHandle().obtainMessage();
                        msg.what = 2001;
                        msg.obj = msg;
                        msg.sendToTarget();
                    } else {
                        Log.d(TAG, "mPicturePlayTimer times out, send msg to player failed.");
                    }
                }
            }, offset, 7000);

        } else {
            Log.d(TAG, "mPicturePlayTimer == null, simply return");
        }
    }

    private void cancelPlayPictureTimer() {
        Log.d(TAG, "entered cancelPlayPictureTimer");
        if (mPicturePlayTimer != null) {
            Log.d(TAG, "cancel mPicturePlayTimer");
            mPicturePlayTimer.cancel();
            mPicturePlayTimer = null;
        } else {
            Log.d(TAG, "mPicturePlayTimer == null, simply return");
        }
    }

    private void notifyUser(String errorString) {
    	Log.d(TAG, "entered notifyUser, toast message = " + errorString);
    	Toast.makeText(this, errorString, 10000).show();
    }

    /**
     * Sizes under 102400 bytes (100 KB) are shown in KB instead. For example, 2621440 gives
     * "2.5MB" and 51200 gives "50.0KB". The decimal separator follows the default locale.
     */
    private String convertToMB(long filesize) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.applyPattern("0.0");
        String nSize = df.format((double) filesize / 1048576) + "MB"; // gets size in MB as String

        Log.i(TAG, " file size is " + nSize);
        if (filesize < 102400)
            nSize = convertToKB(filesize);
        return nSize;
    }

    private String convertToKB(long filesize) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.applyPattern("0.0");
        String nSize = df.format((double) filesize / 1024) + "KB"; // gets size in KB as String

        Log.i(TAG, "convertToKB: file size is " + nSize);
        return nSize;
    }

    /**
     * Input must match yyyy-MM-dd. The result has the full month name, the day and the year, or is
     * null when parsing fails.
     */
    private String ConvertDate(String origDate) {
        SimpleDateFormat dateformat = (SimpleDateFormat) DateFormat.getInstance();
        dateformat.applyPattern("yyyy-MM-dd");
        String day = null;
        try {

            // Parse the date string
            Date date1 = dateformat.parse(origDate);
            // Create the date format you want
            dateformat.applyPattern("MMMM d, yyyy");
            // and do it
            day = dateformat.format(date1);

        } catch (ParseException e) {
            Log.e(TAG, "ParseException: " + e.getMessage());
        }
        return day;
    }
    private static DateFormat mDate = new SimpleDateFormat(dtFrmt2);

    /** Convenience function for formatting date-time to system specific format */
    private String convertDateToSysFormat(String dt){
        String dtRet = null;
        Date dtTmp = null;

        if(dt!=null){
            //Convert the date-time to system specific format
            try{
                dtTmp = mDate.parse(dt);
                dtRet = DateUtils.formatDateTime(getApplicationContext(), dtTmp.getTime(),
                        DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_SHOW_YEAR);
            }catch(Exception e){
                Log.d(TAG, "convertDateToSysFormat:: Exception=", e);
            }
        }

        return dtRet;
    }

    /**
     * Binding cancels any pending delayed stop. Returning null means clients get no interface from
     * the binding.
     */
    public IBinder onBind(Intent intent) {
        mServiceInUse = true;
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        return null;
    }

    public void onRebind(Intent intent) {
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        mServiceInUse = true;
    }

    /**
     * Returning true makes Android call onRebind for later binds. While playing, no stop is
     * scheduled. Otherwise a stop is queued for 1 second later, and onBind or onRebind cancel it.
     */
    public boolean onUnbind(Intent intent) {
        mServiceInUse = false;
        Message msg;
        if (mIsPlaying) {
            Log.i(TAG, "On DmcPlayerUnBind setting return true");
            return true;
        } else if (!mIsPlaying && mIndex >= 0) {
            msg = mDelayedStopHandler.obtainMessage();
            mDelayedStopHandler.sendMessageDelayed(msg, 1000L);
            Log.i(TAG, "On delayed stop called");
        } else if (mIndex < 0) {
            msg = mDelayedStopHandler.obtainMessage();
            mDelayedStopHandler.sendMessageDelayed(msg, 1000L);
            Log.i(TAG, "On delayed stop called");
        }
        return true;
    }

    private void createObjectListFromPlayQueue(String uri, String[] projection, int [] list, String qUri) {

        // The projection must place columns so that 1 is title, 2 is object id, 6 is duration, 8
        // is URI and 9 is size, because they are read by index below.
        Cursor c = getContentResolver().query(Uri.parse(uri),
                projection, null, null, null);

        DlnaAvcpAudioObjectProperties audioObjProp;

        // A null or empty cursor returns early, leaving the play queue session data untouched.
        if (c == null || !c.moveToFirst()){
            if (c != null)
                c.close();
            return;
        }

        DlnaAvcpResourceProperties resProp;
        DlnaAvcpResourceProperties[] resList = null;
        ContentValues cv = new ContentValues();
        // Every queue row is described with the same audio/mpeg protocol info.
        String pInfo = DlnaProtocolInfo.buildProtocolInfo("audio/mpeg",4,0);

        // The loop runs once per List entry. When the cursor passes the last row it rewinds and
        // that pass builds nothing. For example, 2 rows and 5 entries give row0, row1, skip, row0,
        // row1.
        for (int i = 0; i < list.length; i++){
            cv.clear();
            if(c.isAfterLast()) {
                // wrap around to the first row
                c.moveToFirst();
                continue;
            }

             resProp = new DlnaAvcpResourceProperties(
                    c.getInt(9),           // int size
                    pInfo, // String protocolInfo
                    c.getString(8),        // String uri
                    c.getString(6),        // String duration
                    "",                    // String protocol
                    0,                     // int bitrate
                    0,                     // int samplerate
                    0,
                    0,
                    "",                    // String colorDepth
                    0,                     // int protectionType
                    ""                     // String drmId
                    );

            if(resList == null)
                resList = new DlnaAvcpResourceProperties[1];

            resList[0] = resProp;

            audioObjProp =
                new DlnaAvcpAudioObjectProperties(
                        2,
                        0,
                        false,
                        c.getString(2),                    // String objectId
                        null,                              // String parentId
                        c.getString(1),                    // String title
                        "dmc_user",
                        "",
                        c.getString(1),
                        c.getString(1),
                        "dmc_user",
                        "",
                        "",
                        "",
                        "",
                        c.getString(3),
                        c.getString(4),
                        null,
                        resList
                        );

                c.moveToNext();

        }

        if(c != null)
            c.close();

        // The session receives mIdList and mIndex, and the play mode is set to Play_All.
        mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_QUEUE_FILE_LIST, mIdList);
        mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_QUEUE_CUR_FILE_INDEX, mIndex);
        mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_MODE, "Play_All");
    }

    void asyncBufferUpdate(boolean isBuffering)
    {
       Log.i(TAG, "isBuffering is " +isBuffering);
       int bStatus = 2; // buffering
       if(!isBuffering)
       {
           Log.i(TAG, "Stop Buffering ");
           bStatus = 3; // buffering finished
       }

       if (DLNAApplication.getDlnaService() != null) {
           synchronized (DLNAApplication.getDlnaService()) {
               final int j = DLNAApplication.getDlnaService()
                       .getServiceCallback().beginBroadcast();
               Log.i(TAG, "J value is " + j);

               // Same broadcast pattern as the error report. 2 means buffering and 3 means
               // finished, passed as both state arguments.
               for (int i = j; i > 0; i--) 
               {
                   try {
                       DLNAApplication.getDlnaService().getServiceCallback()
                               .getBroadcastItem(i - 1)
                               .updateTransportState(bStatus, bStatus, false);
                   } catch (Exception e) {
                   }

               }
               DLNAApplication.getDlnaService().getServiceCallback()
                       .finishBroadcast();
           }
       }

       Log.i(TAG, "mAvtState is " +mAvtState);
       Log.i(TAG, "bStatus is " +bStatus);
    }

}
