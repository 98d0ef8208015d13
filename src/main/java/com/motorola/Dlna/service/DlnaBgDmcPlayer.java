package com.motorola.Dlna.service;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.motorola.Dlna.DLNAApplication;
import com.motorola.Dlna.Dmc.ObjectFromBrowser;
import com.motorola.android.dlna.avcontrolpoint.DlnaAVControlPointService;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpResourceProperties;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvtInterface;
import com.motorola.android.dlna.avcontrolpoint.cds.DlnaCdsInterface;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaCmsInterface;
import com.motorola.android.dlna.avcontrolpoint.rcs.DlnaRcsInterface;
import com.motorola.android.dlna.virtualdir.DlnaVdInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.RemoteException;
import android.os.SystemClock;
import com.motorola.MotGallery2.R;
import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpValueRange;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpGetPositionInfoResultEvent;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpGetTransportInfoResultEvent;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpPauseResultEvent;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpPlayResultEvent;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpSeekResultEvent;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpStopResultEvent;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaAvcpGetProtocolInfoResultEvent;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaAvcpPlayToResultEvent;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaAvcpTransportStateUpdateEvent;
import com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpGetVolumeResultEvent;
import com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpSetMuteResultEvent;
import com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpSetVolumeResultEvent;
import com.motorola.android.dlna.virtualdir.DlnaVdGetFileInfoRequestEvent;
import com.motorola.providers.Dlna.DlnaVisitors;
import java.io.File;
import java.util.TimerTask;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Toast;
import com.motorola.android.dlna.DlnaManager;
import com.motorola.Dlna.DlnaProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpAudioObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpImageObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpVideoObjectProperties;
import android.content.ContentUris;
import android.provider.MediaStore;
import android.view.KeyEvent;
import com.motorola.Dlna.Dmc.LocalObjectProperty;
import com.motorola.android.dlna.utility.DlnaProtocolInfo;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import android.widget.RemoteViews;
import com.motorola.Dlna.DlnaDmcPlayer;
import android.os.Parcel;
import com.motorola.Dlna.DlnaCdsManager;
import com.motorola.Dlna.DlnaProfileService;
import android.content.ContentValues;
import android.os.IBinder;
import android.text.format.DateUtils;
import com.motorola.Dlna.DlnaAutoStartService;
import com.motorola.Dlna.Dmc.ObjectNode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Background Service that drives a remote DLNA renderer. UI and lock-screen actions reach it as
 * messages on playerHandler, and it reports back to registered callbacks through the DLNA
 * service's callback list.
 */
@SuppressWarnings("unchecked")
public class DlnaBgDmcPlayer extends Service {

    private static final boolean DEBUG = true;

    private static String TAG = "DlnaBgDmcPlayer";

    private static String mDownloadUrl;
    // Local folder to store downloaded album art
    public static final String JpegSmDir = Environment.getExternalStorageDirectory().toString() + "/.dlnaimage";
    public static final String videotmbDir= Environment.getExternalStorageDirectory().toString() + "/.dlnavideothumb";
    // Index to track list of stored files
    public static int jpegSmIndex = 0;
    public static int jpegTnIndex = 0;

    // Max no of downloaded art files to store
     public static final int maxJpegSmCount = 5;
     public static final int maxJpegTNCount = 10;

    // Currently track album art file names
    public static String[] jpegFileList = new String[maxJpegSmCount];
    public static String[] tmbFileList = new String[maxJpegTNCount];
    // track file names suffix
    public static final String sufJpegSm = "jpeg_sm";
    public static final String sufAlbArt = "album_art";
    public static final String sufJpegTn = "JPEG_TN";

    public static final String CMP_BUFFERING_CHANGE = "com.android.music.cmpbufferingchange";

    private static final String LOCKSCREEN_DLNA_PLAY = "com.motorola.music.Dlna.service.play";
    private static final String LOCKSCREEN_DLNA_PAUSE = "com.motorola.music.Dlna.service.pause";
    private static final String LOCKSCREEN_DLNA_PREV = "com.motorola.music.Dlna.service.prev";
    private static final String LOCKSCREEN_DLNA_NEXT = "com.motorola.music.Dlna.service.next";

    public static boolean view_content_flag = false;
    public static boolean view_music_content = false;

    /**
     * Fixed top of the volume scale, separate from mMaxVolume, which is set at run time.
     */
    public static final int MAX_VOLUME = 20;
    public static int mVolume = 0;
    private static int mVolumeStep = 0;
    public static int mMaxVolume = 0;
    private static boolean mVolumeReady = false;
    private static boolean mMuted = false;
    private static int MAX_PROGRESS = 100;

    private static int UPDATETIMES = 100;

    private static boolean mGetPositionInfoEnabled = false;
    // whether we are already running the getPositionInfo timer
    private static boolean mposTimerStarted = false;

    // Prevent stacked requests for positionInfo data
    private static boolean outstandingInfoRequest = false;

    /**
     * Time values use the HH:MM:SS text form, and this is the starting value for position and
     * duration.
     */
    private static String ZERO_TIME = "00:00:00";

    // Number of time segments to be updated
    private static int TIME_SEGMENTS = 3;

    // Length of the current track
    private static long mTrackLength = 0;

    private static String mTrackDuration = ZERO_TIME;

    // mJustSeeked sets if the user clicks seek in Audio player
    private static boolean mJustSeeked = false;

    public static final int PROCESS_EXTRAS = 20;

    private static final int IDLE_DELAY = 1000;

    public static final int RENDER_ERR_NETWORK = 1001;

    public static final int DLNA_PLAYBACKSERVICE_STATUS = 0xfe;
    public static final int DLNA_PLAYBACKERROR_STATUS = 0xfd;

    /**
     * Upper bound for mRetryCount.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private static final String DLNA_SERVICE_CHECK_STATUS = "com.motorola.music.dlna.service.status";
    private static final String DLNA_SERVICE_REPLY_STATUS = "com.motorola.music.dlna.service.reply";

    public static String mSortOrder = "";

    public static String mWhereArgs = null;

    private static String dtFrmt2 = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * SimpleDateFormat is not thread-safe, so this shared static instance must be used by one
     * thread at a time. The quoted 'T' is a literal separator between date and time.
     */
    private static DateFormat mDate = new SimpleDateFormat(dtFrmt2);

    public static String mVdPath = "VD";

    public static final String ACTION_PIC_UPDATED ="com.motorola.dlna.service.dbupdated1";

    public static final String ACTION_DB_UPDATED ="com.motorola.dlna.service.dbupdated";

    public static final String ACTION_VIDEO_UPDATED ="com.motorola.dlna.service.dbupdated2";

    public static final String ACTION_PLAYSTATE_CHANGED = "com.motorola.dlna.service.playstatechanged";
    public static final String ACTION_VIDEO_PLAYSTATE_CHANGED = "com.motorola.dlna.service.playstatechanged2";
    public static final String ACTION_META_VIDEO_CHANGED = "com.motorola.dlna.service.metachanged2";
    public static final String ACTION_META_PIC_CHANGED = "com.motorola.dlna.service.metachanged1";
    public static final String ACTION_QUEUE_CHANGED = "com.motorola.dlna.service.queuechanged";

    public static final int PLAY_STATE = 0;
    public static final int HANDLE_PLAY = 1;
    public static final int HANDLE_NEXT = 2;
    public static final int HANDLE_PREV = 3;
    public static final int HANDLE_PAUSE = 4;
    public static final int HANDLE_STOP = 5;
    public static final int HANDLE_REPEAT = 6;
    public static final int HANDLE_SHUFFLE = 7;
    public static final int HANDLE_SEEK_PROGRESS = 8;
    public static final int HANDLE_SEEK_STOPTOUCH = 9;
    public static final int HANDLE_SEEK_STARTTOUCH = 10;
    public static final int HANDLE_MUTE = 11;
    public static final int HANDLE_VOLUME = 12;
    public static final int HANDLE_CLICK = 13;
    public static final int MIX_THIS = 14;
    public static final int ADD_TO_PLAYLIST = 15;
    public static final int HANDLE_PLAY_NEW = 16;
    public static final int SET_FILE_BITMAP = 17;
    public static final int HANDLE_DISCONNECT = 18;
    public static final int INIT_SESSION = 19;
    public static final int PICTURE_PLAY_TIME_OUT = 2001;
    public Bundle bundle;
    Bitmap mLockScreenBitmap;
    private Bitmap mBitmap;
    private Bundle metaDataBundle;
    private int mMediaProg;
    private String mMdiaCntType;

    public boolean mIsPlaying = false;
    private boolean isPlayQueue = false;
    private String mContentUri = null;
    private ArrayList<String> mUriList = null;
    private ArrayList<Integer> mIdList = null;
    private String mNotificationIntent = null;

    private DlnaAVControlPointService mAvcpSdk = null;
    private DlnaAvtInterface mAvt = null;
    private DlnaCdsInterface mCds = null;
    private DlnaCmsInterface mCms = null;
    private DlnaRcsInterface mRcs = null;
    private DlnaVdInterface mVd = null;

    /**
     * Gates MSG_START_SERVICE: the service restarts itself only while this is true.
     */
    private boolean mWaitingForNullIntent = false;

    private String mNetworkInterface = "wlan0";

    private DlnaBgSessionManager mSessionMgr = DlnaBgSessionManager.getInstance();
    private Vector<ObjectFromBrowser> mObjList = null;
    private Vector<ObjectFromBrowser> objList = null;

    public DlnaAvcpObjectProperties mObjProp = null;

    private Integer playList = null;
    private Integer curPlayListIndex = null;
    public int mIndex = -1;
    private int mCurIndex = -1;
    private int mNextIndex = -1;
    private long mContainerIndex = -1;
    private String mTitle = null;
    private String mMode = null;
    private String mMsUdn = null;
    private String mRdUdn = null;
    public String mRdName = null;
    private boolean mRepeat = false;
    private boolean mLoop = false;
    private boolean mShuffle = false;
    private boolean mLandscape = false;
    private boolean mPicture = false;
    private boolean isLocal = false;
    private boolean requestSent = false;
    private boolean addRows = false;
    private boolean removeRows = false;
    private boolean isOnPrevButtonClick;
    private String deleteRowId = "";
    private ArrayList<String> addObjIdList = new ArrayList<String>();

    private DlnaAvcpResourceProperties mResProp = null;
    /**
     * Fixed capacity of 20 resource entries.
     */
    private DlnaAvcpResourceProperties[] mResArry = new DlnaAvcpResourceProperties[20];
    private int currentPlayingLoc = 0;

    private int mSessionId = -1;
    String mState = null;
    String mStatus = null;
    String mPlaySpeed = "1";

    private boolean mMsSubscription = false;
    private boolean mRdSubscription = false;

    private boolean mNewSession = true;

    private Timer mPicturePlayTimer = null;
    private NotificationManager mNm;
    private String mObject;
    private String mURL;
    /* package */int mAudioSongId;
    int mAudioAlbumId;
    ObjectFromBrowser mCurrentObjProp;

    private int mServiceStartId = -1;
    private boolean mServiceInUse = false;

    private boolean isShuffleEnabled = false;

    private String mChannel = "Master";

    private Timer positionTimer = null;

    private String my_image = null;

    private int mSeekProgress = 0;

    private String mPosi = ZERO_TIME;

    private int mSource;

    private long mStartTime;

    private int mPosition;

    private String mPicPostion;

    private BgLocalListContainer mLocalAdapter = null;

    private BgLocalListContainer mLocalImageAdapter = null;

    private BgLocalListContainer mLocalVideoAdapter = null;

    public String AUDIO_CONTENT_URI = "";
    public String Q_AUDIO_CONTENT_URI = "";
    public String PICTURE_CONTENT_URI = "";

    private Random mRgen;

    private int mRemotePadding = -1;
    DlnaBgSessionManager sessionMgr = DlnaBgSessionManager.getInstance();

    private String mPlay_type = "";
    private int mPlayState = 0;
    private boolean mStopHandled = false;
    private String mAvtState = "NO_MEDIA_PRESENT";

    Uri qUri = null;
    String qId = null;
    String qData = null;
    String qSize = null;
    String qMimetype = null;
    String qDatemodified = null;

    private int mProg = 0;
    private boolean mIgnoreStop = true;

    private String mSourceProtocolInfo = null;
    private String mSinkProtocolInfo = null;

    private ArrayList<Integer> mHistory;

    private static final int MAX_HISTORY_SIZE = 100;

    private String notificationIntent;

    private int remoteRepeatMode;

    private Intent mIntent;

    private boolean isRemoteRepeatMode;

    private boolean isRemoteContent = false;

    private String mTitleIntent;

    boolean mShowWarning = true;

    private static final int Info_Dlg_Times_Out = 5;

    private boolean mReceviedPlayToResult = false;

    private Timer mPlayToTimer = null;

    private boolean mSessionCleaned = false;

    private boolean mKeyLock = false;

    private boolean mPictureFirstPlay = true;
    private boolean mDuplicateAlert = false;
    private boolean mWarningSent = false;
    private boolean mPicFlag = false;
    private boolean mIsPicture = false;

    private boolean mPictureStopReceived = false;
    private int mRetryCount = 0;
    private ObjectFromBrowser currentPlayingObj;
    private String objId;
    private String checkInErrorString = "playback fail";
    private String IPString=null;
    private int portNum=0;
    /**
     * Created in a field initializer with no Looper argument, so it binds to the thread that
     * constructs the service, normally the main thread. All cases below therefore run one at a
     * time, in the order posted.
     */
    Handler playerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
               case HANDLE_SEEK_PROGRESS: {
                   onSeekProgressChanged(msg.arg1);
                   break;
               }
               case HANDLE_SEEK_STOPTOUCH: {
                   onSeekStopTrackingTouch();
                   break;
               }
               case HANDLE_MUTE: {
                   handleMute();
                   break;
               }
               // arg1 selects the transport action
               case HANDLE_CLICK: {
                 switch (msg.arg1) {
                   case HANDLE_NEXT: {
                       onNextButtonClick();
                       break;
                   }

                   case HANDLE_PREV: {
                       onPrevButtonClick();
                       break;
                   }

                   case HANDLE_PAUSE: {
                       onPauseButtonClick();
                       break;
                   }
                   // Goes idle before sending the stop action.
                   case HANDLE_STOP: {
                        gotoIdleState();
                        onStopButtonClick();
                        break;
                       }

                   case HANDLE_REPEAT: {
                       onRepeatButtonClick();
                       break;
                   }

                   case HANDLE_SHUFFLE: {
                       onShuffleButtonClick();
                       break;
                   }

                   // arg2 carries the volume value.
                   case HANDLE_VOLUME: {
                       handleVolume(msg.arg2);
                       break;
                   }

                    // arg2 carries the track index to play.
                    case HANDLE_PLAY: {
                        if (DEBUG)
                            Log.i(TAG, "handle_play " + msg.arg2);
                        playThisTrack(msg.arg2);
                       break;
                   }
                   case HANDLE_PLAY_NEW: {
                         startNewSession();
                         onPauseButtonClick();
                       break;
                   }
                   // On disconnect, go idle, stop playback and stop the service.
                   case HANDLE_DISCONNECT: {
                       gotoIdleState();
                       onStopButtonClick();
                       checkInErrorString = "disconnect";
                       stopSelf();
                       break;
                   }
                   }

                   break;
               }

               case ADD_TO_PLAYLIST: {

                   int[] idListParam = null;
                   String sortParam = null;

                   // Content marked "Remote content" (case ignored) is added by position from
                   // arg1/arg2. Anything else, including a missing source, rebuilds the list from
                   // the message data.
                   String source = (String) mSessionMgr
                           .getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_CONTENT_SOURCE_TYPE);
               if (null != source && source.equalsIgnoreCase("Remote content")) {
                    addTrack(msg.arg1, msg.arg1, msg.arg2);
               } else {
                    Bundle data = msg.getData();

                    // With no data bundle, updatePlayList receives null for both the id list and
                    // the sort order.
                    if (data != null) {
                        idListParam = data.getIntArray("List");
                        sortParam = data.getString("SortOrder");
                    }
                    updatePlayList(idListParam, sortParam);
               }
                   break;
               }
               case SET_FILE_BITMAP: {
                   metaDataBundle.putParcelable("bmp", mBitmap);
                   if (DLNAApplication.getDlnaService() != null) {
                    // All three broadcasters lock the same service object, so broadcasts from the
                    // handler and from the receiver never overlap.
                    synchronized (DLNAApplication.getDlnaService()) {
                         int j = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                         Log.i(TAG, "J value is "+ j);
                         // Walks the callbacks from the highest index down. Each call is wrapped
                         // on its own, so one failing listener neither skips the rest nor prevents
                         // finishBroadcast below.
                         while(j > 0) {
                             j--;
                         try {
                          DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j).setFileInfo(metaDataBundle);
                        } catch (Exception e) {
                        }
                     }
                     // Must follow every beginBroadcast. Leaving a broadcast open makes the next
                     // beginBroadcast on the same list fail.
                     DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                   }
                 }
                  break;
                  }

               case INIT_SESSION:
               {
                   Log.i(TAG, "Into Init session handler");
                   final Bundle tempBundle = (Bundle)msg.obj;
                   final Bundle b = tempBundle;
                   if(tempBundle != null) {
                      // The flag is set on the bundle before the background work starts.
                      // tempBundle and b are the same object, so processExtras later sees it too.
                      tempBundle.putBoolean("isInitSessionDone",true);
                     // initSession runs off the handler thread so the handler is not blocked. The
                     // result is handed back as a PROCESS_EXTRAS message, so processExtras still
                     // runs on the handler thread.
                     DLNAApplication.runInBackground(new Runnable() {
                       @Override
                       public void run() {

                        // When connecting to the current renderer, the existing session is kept
                        // and no PROCESS_EXTRAS is posted.
                        if(!b.getBoolean("connectToCurrentRenderer"))
                        {
                            // The old session is cleaned up before a new one is set up. If
                            // initSession fails, nothing further is sent.
                            cleanupSession();
                            if (!initSession()) {
                                if (DEBUG) Log.i(TAG, "Return from the initSession");
                            }
                            else {
                                Message msge = getMyHandler().obtainMessage();
                                msge.what = PROCESS_EXTRAS;
                                msge.obj = b;
                                msge.sendToTarget();
                            }
                        }

                          }
                       });
                   }
                   break;

               }

               case PROCESS_EXTRAS:
               {
                 if (DLNAApplication.getDlnaService() != null) {
                   synchronized (DLNAApplication.getDlnaService()) {
                        int j = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                        // Listeners are told playback started before processExtras acts on the
                        // bundle.
                        while(j > 0) {
                            j--;
                        try {
                         DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j).updateProgress(DLNAApplication.PLAYBACK_STARTED,"PlaybackStarted");
                       } catch (Exception e) {
                       }
                    }
                    DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                  }
                   processExtras((Bundle) msg.obj);
                  Context context = getApplicationContext();
                  SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                  // Repeat preference defaults to off when never set. It is stored as 1 for on and
                  // 0 for off.
                  isRemoteRepeatMode = pref.getBoolean("RepeatOn", false);
                  Log.d(TAG, "RemoteRepatMode Value is " + isRemoteRepeatMode);
                  if(isRemoteRepeatMode) {
                      remoteRepeatMode = 1;
                  }
                  else {
                      remoteRepeatMode = 0;
                  }
                  // A null token removes every pending callback and message on that handler,
                  // cancelling any delayed stop already scheduled.
                  mDelayedStopHandler.removeCallbacksAndMessages(null);
                  DlnaBgSessionManager.getInstance();


                }
                   break;
               }

               // In a Java switch the position of default does not matter, so case
               // MSG_START_SERVICE below is still matched.
               default:
                    break;

                // Restarts this service with the renderer-controller action, addressed explicitly
                // to this class, but only while mWaitingForNullIntent is set. Otherwise the
                // message is dropped.
                case DLNAApplication.MSG_START_SERVICE:
                {
                    if (mWaitingForNullIntent == true)
                    {
                      Log.i(TAG, "send START message");
                      Intent intent = new Intent("com.motorola.Dlna.service.action.RENDERER_CONTROLLER");
                      intent.setClass(DlnaBgDmcPlayer.this, DlnaBgDmcPlayer.class);
                      startService(intent);
                    }
                    break;
                }

            }
        }
    };

    private BroadcastReceiver stopAllServicesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Tells every registered listener about a network render error.
            if (intent.getAction().equals("com.motorola.Dlna.STOP_ALL_SERVICES")) {
                Log.i(TAG, "in broadcast receiver, stoping all dlna services");
             int i = 0;
             if (DLNAApplication.getDlnaService() != null) {
              synchronized (DLNAApplication.getDlnaService()) {
                   i = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                   int j=i;
                     while(j > 0) {
                         j--;
                      try {
                       DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j).updateTransportState(RENDER_ERR_NETWORK, 0, true);
                     } catch (Exception e) {
                     }
                }
             DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
               }
              } // End of DLNA Service null Check
                // i is still 0 when the DLNA service is absent or no listener is registered. In
                // that case nobody else will react, so the service posts a disconnect to itself,
                // which stops playback and calls stopSelf. When listeners exist, only they are
                // notified here.
                if (i<= 0) {
                        if( getMyHandler() != null)
                        {
                            Message msg = getMyHandler().obtainMessage();
                            msg.what = HANDLE_CLICK;
                            msg.arg1 = HANDLE_DISCONNECT;
                            msg.sendToTarget();
                        }
                  }
            }
        }
    };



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
                    if (cursor != null) {
                        cursor.close();
                    }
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
                        if (e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                                || e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                            if (!mWarningSent) {
                                mWarningSent = true;
                                DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                    getApplicationContext(), e);
                            }
                            return;
                        } else if (e.getErrorCode() == DLNAApplication.JNI_VM_ERROR) {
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
                                if (ee.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                                    || ee.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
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

                    if (eventPlayTo.resultCode() == DLNAApplication.DLNA_AVT_TRANSPORT_IS_LOCKED) {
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
                                        cb = DLNAApplication
                                            .getDlnaService().getServiceCallback()
                                            .getBroadcastItem(z);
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
                    } else if (eventPlayTo.resultCode() == DLNAApplication.JNI_IPC_ERROR) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), DlnaBgExceptionHandling.DlnaCriticalExceptions.JNI_IPC_ERROR);
                        }
                        return;
                    } else if (eventPlayTo.resultCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), DlnaBgExceptionHandling.DlnaCriticalExceptions.DLNA_UPNPSRV_NOT_AVAILABLE);
                        }
                        return;
                    } else if (eventPlayTo.resultCode() == DLNAApplication.JNI_VM_ERROR) {
                        renderAlertCancel(
                            getString(R.string.render_error_remote_no_response),
                            eventPlayTo.resultCode());
                        return;
                    } else if (eventPlayTo.resultCode() == DLNAApplication.DLNA_CMS_INCOMPATIBLE_PROTOCOL_INFO
                        || eventPlayTo.resultCode() == DLNAApplication.DLNA_AVT_ILLEGAL_MIME_TYPE
                        || eventPlayTo.resultCode() == DLNAApplication.DLNA_NO_MATCHED_RES) {
                        // Media is currently unsupported
                        mKeyLock = false;
                        notifyUser(getString(R.string.media_un_supported_prompt));
                        return;
                    } else if (eventPlayTo.resultCode() == -552
                        || eventPlayTo.resultCode() == -553
                        || eventPlayTo.resultCode() == -554
                        || eventPlayTo.resultCode() == -556
                        || eventPlayTo.resultCode() == DLNAApplication.DLNA_AVT_CONTENT_BUSY) {
                        renderAlertCancel(
                            getString(R.string.render_error_connection_failed),
                            eventPlayTo.resultCode());
                        return;
                    } else if (eventPlayTo.resultCode() == DLNAApplication.DLNA_AVT_TRANSPORT_IS_LOCKED) {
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
                        if (e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                            || e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                            if (!mWarningSent) {
                                mWarningSent = true;
                                DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                    getApplicationContext(), e);
                            }
                            return;
                        } else if (e.getErrorCode() == DLNAApplication.JNI_VM_ERROR) {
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
                                if (ee.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                                    || ee.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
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
                                if (e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                                    || e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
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
                                                cb = DLNAApplication
                                                    .getDlnaService()
                                                    .getServiceCallback()
                                                    .getBroadcastItem(y);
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
                                            cb = DLNAApplication
                                                .getDlnaService().getServiceCallback()
                                                .getBroadcastItem(p);
                                            cb.setSeekProgress(0);
                                            cb.updateTransportState(DLNAApplication.CMP_MEDIA_PLAYER_STOPPED, DLNAApplication.CMP_MEDIA_PLAYER_STOPPED, false);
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
                                            cb = DLNAApplication
                                                .getDlnaService().getServiceCallback()
                                                .getBroadcastItem(p);
                                            cb.updateTransportState(DLNAApplication.CMP_MEDIA_PLAYER_PAUSED, DLNAApplication.CMP_MEDIA_PLAYER_PAUSED, false);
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
                                                    cb = DLNAApplication
                                                        .getDlnaService()
                                                        .getServiceCallback()
                                                        .getBroadcastItem(r);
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

                    if (eventTranportInfoResult.resultCode() == DLNAApplication.JNI_IPC_ERROR) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), DlnaBgExceptionHandling.DlnaCriticalExceptions.JNI_IPC_ERROR);
                        }
                    } else if (eventTranportInfoResult.resultCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), DlnaBgExceptionHandling.DlnaCriticalExceptions.DLNA_UPNPSRV_NOT_AVAILABLE);
                        }
                    } else if (eventTranportInfoResult.resultCode() == DLNAApplication.JNI_VM_ERROR) {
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
                        if (e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                            || e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                            if (!mWarningSent) {
                                mWarningSent = true;
                                DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                    getApplicationContext(), e);
                            }
                            return;
                        } else if (e.getErrorCode() == DLNAApplication.JNI_VM_ERROR) {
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

                                if (ee.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                                    || ee.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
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
                            if (e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                                || e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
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
                            if (e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                                || e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                                if (!mWarningSent) {
                                    mWarningSent = true;
                                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                        getApplicationContext(), e);
                                }
                                return;
                            } else if (e.getErrorCode() == DLNAApplication.JNI_VM_ERROR) {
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
                                    if (ee.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                                        || ee.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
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
                                if (e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                                    || e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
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
                            if (e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                                || e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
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
                            if (e.getErrorCode() != DLNAApplication.JNI_IPC_ERROR
                                && e.getErrorCode() != DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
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
                            if (positionInfoResult.resultCode() == DLNAApplication.JNI_IPC_ERROR) {
                                Log.d(TAG, "received AVCP_GET_POSITION_INFO_RESULT"
                                    + " jni_ipc_error");
                                if (!mWarningSent) {
                                    mWarningSent = true;
                                    DlnaBgExceptionHandling.handleCriticalDlnaException(
                                        getApplicationContext(), DlnaBgExceptionHandling.DlnaCriticalExceptions.JNI_IPC_ERROR);
                                }
                            } else if (positionInfoResult.resultCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                                Log.d(TAG,
                                        "received AVCP_GET_POSITION_INFO_RESULT"
                                                + " upnpsrv_not_available");
                                if (!mWarningSent) {
                                    mWarningSent = true;
                                    DlnaBgExceptionHandling.handleCriticalDlnaException(
                                        getApplicationContext(), DlnaBgExceptionHandling.DlnaCriticalExceptions.DLNA_UPNPSRV_NOT_AVAILABLE);
                                }
                            } else if (positionInfoResult.resultCode() == DLNAApplication.JNI_VM_ERROR) {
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
                                                    cb = DLNAApplication.getDlnaService()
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
                                                    cb = DLNAApplication.getDlnaService()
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
                                                    if ((e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                                                            || e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE)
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

                    if (stopResult.resultCode() == DLNAApplication.JNI_IPC_ERROR) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), DlnaBgExceptionHandling.DlnaCriticalExceptions.JNI_IPC_ERROR);
                        }
                    } else if (stopResult.resultCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), DlnaBgExceptionHandling.DlnaCriticalExceptions.DLNA_UPNPSRV_NOT_AVAILABLE);
                        }
                    } else if (stopResult.resultCode() == DLNAApplication.JNI_VM_ERROR) {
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
                                cb = DLNAApplication.getDlnaService()
                                    .getServiceCallback().getBroadcastItem(j);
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
                                if (e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                                    || e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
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

                                if (e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                                    || e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                                    if (!mWarningSent) {
                                        mWarningSent = true;
                                        DlnaBgExceptionHandling.retrieveCriticalDlnaException(
                                            getApplicationContext(), e);
                                    }
                                    return;
                                } else if (e.getErrorCode() == DLNAApplication.JNI_VM_ERROR) {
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
                                        if (ee.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                                            || ee.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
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
                                    if (e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                                        || e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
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
                                if (e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                                    || e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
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

                                if (e.getErrorCode() != DLNAApplication.JNI_IPC_ERROR
                                    && e.getErrorCode() != DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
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

                    if (playResult.resultCode() == DLNAApplication.JNI_IPC_ERROR) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), DlnaBgExceptionHandling.DlnaCriticalExceptions.JNI_IPC_ERROR);
                        }
                        break;
                    } else if (playResult.resultCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), DlnaBgExceptionHandling.DlnaCriticalExceptions.DLNA_UPNPSRV_NOT_AVAILABLE);
                        }
                        break;
                    } else if (playResult.resultCode() == DLNAApplication.JNI_VM_ERROR) {
                        renderAlertCancel(getString(
                            R.string.render_error_playback_exit),
                            playResult.resultCode());
                        break;
                    } else if (
                        playResult.resultCode() == DLNAApplication.DLNA_AVT_FORMAT_NOT_SUPPORT_FOR_PLAY
                        || playResult.resultCode() == DLNAApplication.DLNA_AVT_CONTENT_BUSY
                        || playResult.resultCode() == DLNAApplication.DLNA_AVT_TRANSPORT_IS_LOCKED) {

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
                    if (pauseEvent.resultCode() == DLNAApplication.JNI_IPC_ERROR) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), DlnaBgExceptionHandling.DlnaCriticalExceptions.JNI_IPC_ERROR);
                        }
                    } else if (pauseEvent.resultCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                        if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.handleCriticalDlnaException(
                                getApplicationContext(), DlnaBgExceptionHandling.DlnaCriticalExceptions.DLNA_UPNPSRV_NOT_AVAILABLE);
                        }
                    } else if (pauseEvent.resultCode() == DLNAApplication.JNI_VM_ERROR) {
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
            case DlnaBgExceptionHandling.RENDER_EXCEP_CLOSE: {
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
                if (msg.arg1 == DlnaBgExceptionHandling.DlnaCriticalExceptions.SDCARD_REMOVED) {
                    title = getString(R.string.dlna_sdcard_crtexp_title);
                    getString(R.string.dlna_sdcard_crtexp_errmsg);
                    header = getString(R.string.dlna_sdcard_crtexp_cnttxt);
                    errTypeCode = DLNAApplication.SDCARD_FAILED;
                    errDesc = getString(R.string.sdcard_removed_msg);
                    checkInErrorString = "sdcard removed";
                    // Only the sdcard case sets mDuplicateAlert.
                    mDuplicateAlert = true;
                }
                else if (msg.arg1 == DlnaBgExceptionHandling.DlnaCriticalExceptions.CURRENT_DMR_REMOVED ||
                        msg.arg1 == DlnaBgExceptionHandling.DlnaCriticalExceptions.CURRENT_DMR_SLEEP) {
                    Log.w(TAG, "*** DMR Removed or Went to Sleep");
                    title = getString(R.string.dlna_dmr_crtexp_title);
                    getString(R.string.dlna_dmr_crtexp_errmsg);
                    header = getString(R.string.dlna_dmr_crtexp_cnttxt);
                    errTypeCode = DLNAApplication.RENDERER_LOST;
                    errDesc = getString(R.string.invoke_player_fail);
                    checkInErrorString = "dmr lost";
                }
                else if (msg.arg1 == DlnaBgExceptionHandling.DlnaCriticalExceptions.WIFI_LINK_LOST ||
                        msg.arg1 == DlnaBgExceptionHandling.DlnaCriticalExceptions.WIFI_IP_CHANGED_ZERO) {
                    Log.w(TAG, "*** Wifi Connection dropped");
                    title = getString(R.string.dlna_wifi_crtexp_title);
                    getString(R.string.dlna_wifi_crtexp_errmsg);
                    header = getString(R.string.dlna_wifi_crtexp_cnttxt);
                    errTypeCode = DLNAApplication.CONNECTION_FAILED;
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
                                    cb = DLNAApplication
                                        .getDlnaService().getServiceCallback()
                                        .getBroadcastItem(f);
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
            case PICTURE_PLAY_TIME_OUT: {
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


    /**
     * The mute flag is toggled before the renderer call. Error codes -802 and -101 return early
     * and skip updateVolume, while any other DlnaException still falls through to it.
     */
    private View.OnClickListener mVolumeListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d(TAG,"*** OnClickListener, mMuted is "+mMuted);
        mMuted = !mMuted;
        Log.d(TAG,"*** after toggle, mMuted is "+mMuted);

        if (mMuted == true) {
          Log.d(TAG,"*** try to call setMute with mSessionId as "+mSessionId);
          if (mSessionId != -1) {
            try {
              Log.d(TAG,"*** Try to set Volume to mute");
              mRcs.setMute(mSessionId, mChannel, true, 1999);
            } catch (DlnaException e) {
              Log.d(TAG,"*** Can't set Volume to mute");
              if (e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR ||
                    e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                if (!mWarningSent) { // avoid duplicated exception warning
                  mWarningSent = true;
                  DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
                }
                return;
              }
            }
          }
        } else {
          // Unmuting restores the volume only when mVolume is above 0 and not above mMaxVolume,
          // and a session exists.
          if (mVolume <= mMaxVolume && mSessionId != -1) {
            if (mVolume > 0) {
              Log.d(TAG, "*** Unmute to volume " + mVolume);
              try {
                mRcs.setMute(mSessionId, mChannel, false, 1999);
                mRcs.setVolume(mSessionId, mChannel, mVolume, 1999);
              } catch (DlnaException e) {
                Log.d(TAG, "*** Can't set Volume");
                if (e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR ||
                    e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                  if (!mWarningSent) { // avoid duplicated exception warning
                    mWarningSent = true;
                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
                  }
                  return;
                }
              }
            }
          }
        }
        updateVolume();
      }
    };

    /**
     * A PLAYING or PAUSED_PLAYBACK transport state counts as playing, even when mIsPlaying is
     * false.
     */
    boolean getIsPlaying() {
        if (mAvtState.equalsIgnoreCase("PLAYING") ||
                mAvtState.equalsIgnoreCase("PAUSED_PLAYBACK")) {
            return true;
                }
        return mIsPlaying;
    }

    public String getAvtState() {
        return mAvtState;
    }

    public String getPlayMode() {
        return mMode;
    }

    /**
     * Writes the display keys "date" and "size" into the stored bundle itself and returns that
     * same bundle, or null when there is no metadata.
     */
    public Bundle getMetaDataBundle() {
        Bundle data = null;
        if (metaDataBundle != null) {
              String val = metaDataBundle.getString("dateori");
              val = convertDateToSysFormat(val);
              if (val != null) {
                  metaDataBundle.putString("date", val);
              }
              // getLong returns 0 for a missing key, so a size entry is written whenever the
              // bundle exists.
              Long sizeValue = metaDataBundle.getLong("sizeori");
              if (sizeValue != null) {
                  metaDataBundle.putString("size", convertToMB(sizeValue));
              }
              data = metaDataBundle;
          }
          return data;
    }

    public int getProgress() {
        return mProg;
    }

    /**
     * Moves one track from srcpos to destpos and returns where the current track ends up.
     * Positions past the end are clamped to the last index, equal positions change nothing, and a
     * null vector returns 0.
     */
    public int moveQueueInternal(Vector<ObjectFromBrowser> vecTracks, int srcpos, int destpos, int curPlayPos) {
        if (vecTracks != null) {
            if (srcpos >= vecTracks.size()) srcpos = vecTracks.size() - 1;
            if (destpos >= vecTracks.size()) destpos = vecTracks.size() -1;

            if ( srcpos < destpos) {
                ObjectFromBrowser tmp = vecTracks.remove(srcpos);
                vecTracks.insertElementAt(tmp, destpos);

                // When the current track is the moved one, it follows the move to destpos.
                if (curPlayPos == srcpos)
                    curPlayPos = destpos ;
                else if(curPlayPos >= srcpos && curPlayPos <= destpos) {
                    // Moving down shifts the tracks between the two positions up by one. For
                    // example, with src=1, dest=3 and cur=2, the current track ends up at index 1.
                    curPlayPos--;
                }
            } else if ( destpos < srcpos) {
                ObjectFromBrowser tmp = vecTracks.remove(srcpos);
                vecTracks.insertElementAt(tmp, destpos);

                if (curPlayPos == srcpos)
                    curPlayPos = destpos ;
                else if(curPlayPos >= destpos && curPlayPos <= srcpos) {
                    // Moving up shifts the tracks between the two positions down by one. For
                    // example, with src=3, dest=1 and cur=2, the current track ends up at index 3.
                    curPlayPos++;
                }
            }
        } else {
            curPlayPos = 0;
        }
        Log.i("curPlayPos ...",""+curPlayPos);
        return curPlayPos;
    }

    /**
     * Uses currentPlayingLoc as the playing position. The snapshot left in objList is dropped
     * afterwards, and removeRows is set only when something was removed.
     */
    public int removeTracks(int mStartPos, int mEndPos) {
        int numremoved = removeTracksInternal(mStartPos, mEndPos, currentPlayingLoc);
        objList = null;
        if (numremoved > 0) {
            removeRows = true;
        }
        return numremoved;
    }

    public void addTrack(int mStartPos, int mEndPos, int sId) {
      int numadded = addTracksInternal(mStartPos, mEndPos, sId);
      if (numadded > 0) {
          addRows = true;
      }
    }

    private int addTracksInternal(int mStartPos, int mEndPos, int sId) {
      int numadded = 0;
      return numadded;
    }

    /**
     * Removes the inclusive range first..last from the session play list. It returns the count
     * after clamping first to 0 and last to the final index, and 0 when last is before first.
     */
    private int removeTracksInternal(int first, int last, int curPosPlay) {
      synchronized (this) {
          if (last < first)
              return 0;
          if (first < 0)
              first = 0;

          Vector<ObjectFromBrowser> list = (Vector<ObjectFromBrowser>) mSessionMgr.getSessionData(playList);

              // The clone keeps the original order, so the loop below can read elements by their
              // old indices while the live list shrinks.
              objList = (Vector<ObjectFromBrowser>) list.clone();

              if (last >= list.size())
                  last = list.size() - 1;

              boolean gotonext = false;
              // If the current track is inside the removed range, the position moves to first,
              // where the next surviving track now sits, and playback has to move on.
              if (first <= curPosPlay && curPosPlay <= last) {
                  curPosPlay = first;
                  gotonext = true;
              } else if (curPosPlay > last) {
                  // If the current track is after the range, it shifts back by the number removed.
                  // For example, with first=2, last=4 and cur=7, the new position is 4.
                  curPosPlay = curPosPlay - (last + 1 - first);
              }
              // A row id is recorded only for a single-row removal.
              if(first == last) {
                  deleteRowId = list.elementAt(first).getObjectProperty().objectId();
              }

              // remove by element from the snapshot so indices stay stable
              for (int i = first; i <= last; i++) {
                  ObjectFromBrowser currentNode = objList.elementAt(i);
                  list.remove(currentNode);
              }
              if (mSessionMgr != null) {
                  mSessionMgr.setSessionData(playList, list);
              }

              if (gotonext) {
              // When the list is empty, the player goes idle and stops, and the index becomes -1.
              if (list.size() == 0) {
                  gotoIdleState();
                  onStopButtonClick();
                  curPosPlay = -1;
              } else {
                  // If the range ran to the end of the list, playback wraps to the first track.
                  if (curPosPlay >= list.size())
                      curPosPlay = 0;

                  // go to curPosPlay track.
                  mIndex = curPosPlay;
                  // A player that was playing starts the new track. Otherwise the position, track
                  // length and play state 4 are reset, so the stale track's progress is not shown.
                  boolean wasPlaying = mIsPlaying;
                  if (wasPlaying) {
                      playThisTrack(mIndex);
                  } else {
                      Log.i(TAG,"Removed when not playing");
                     mPosi = ZERO_TIME;
                     mTrackLength = (long) 0;
                     if (mPlayState == 4) {
                         mPlayState = 0;
                     }

                      // reset the seek progress of every registered callback
                      if (DLNAApplication.getDlnaService() != null) {
                  synchronized (DLNAApplication.getDlnaService()) {
                      // beginBroadcast returns the number of registered callbacks, and every begin
                      // here is paired with finishBroadcast. A RemoteException from one callback
                      // is logged and the loop goes on to the rest.
                      int j = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                      while (j > 0) {
                          j--;
                          try {
                              DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j).setSeekProgress(0);
                          } catch (RemoteException e) {
                              Log.i(TAG,"Exception in broadcast");
                          }
                      }
                      DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                  }
                  }
              }
          }
              }

          Log.i("Remove Tracks mIdex before ",String.valueOf(mIndex));
          // mIndex takes the adjusted position on every path, including -1 when the list became
          // empty.
          mIndex = curPosPlay;
          Log.i("Remove Tracks mIdex is ",String.valueOf(mIndex));

          return last - first + 1;
      }
    }

      public Handler getMyHandler(){
          return playerHandler;
      }

      @Override
        public void onCreate() {
            super.onCreate();

            IntentFilter commandFilter = new IntentFilter();
          commandFilter.addAction("com.motorola.dlna.service.sessionstop");
          commandFilter.addAction("com.motorola.dlna.service.playerstop");
          commandFilter.addAction("com.motorola.dlna.service.player_addtoqueue");
          commandFilter.addAction("com.motorola.dlna.service.player.DISCONNECT");
          registerReceiver(mIntentReceiver, commandFilter);
          mHistory = new ArrayList<Integer>();

          //Lock Screen Intent Filters
          IntentFilter ifilter = new IntentFilter();
          ifilter.addAction("com.motorola.music.dlna.service.status");
          ifilter.addAction(LOCKSCREEN_DLNA_NEXT);
          ifilter.addAction(LOCKSCREEN_DLNA_PREV);
          ifilter.addAction(LOCKSCREEN_DLNA_PAUSE);
          registerReceiver(mDlnaStatusListener, ifilter);

          mRdName = (String) mSessionMgr.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_NAME);
          playList = DlnaBgSessionManager.SESSION_DATA_KEY_BRW_FILE_LIST;
          curPlayListIndex = DlnaBgSessionManager.SESSION_DATA_KEY_BRW_CUR_FILE_INDEX;
          Log.d(TAG, "onCreate():: curPlayListIndex=" + curPlayListIndex);

            mNm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // The flag is set before the first message is posted, and that message is delayed by 2
            // seconds.
            mWaitingForNullIntent = true;
            playerHandler.sendEmptyMessageDelayed(DLNAApplication.MSG_START_SERVICE, 2000L);  // initially delayed 2 second.

            /*
             * Register a receiver for the stop-all-services broadcast
             */

           IntentFilter filter = new IntentFilter();
           filter.addAction("com.motorola.Dlna.STOP_ALL_SERVICES");
           registerReceiver(stopAllServicesReceiver, filter);

        }


    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A stop request ends the service only when no DLNA service exists.
            if (( action.equals("com.motorola.dlna.service.sessionstop")) ||
                    (action.equals("com.motorola.dlna.service.playerstop"))) {
                Log.i(TAG,"Stop called from App");
            if (DLNAApplication.getDlnaService() == null) {
                stopSelf();
                }
            } else if (action.equals("com.motorola.dlna.service.player_addtoqueue")) {
                Log.i(TAG,"ADDTOQUEUE");
                DlnaBgDmcPlayer.this.addTrack(intent.getIntExtra("From", 0),intent.getIntExtra("To", 0), intent.getIntExtra("ServiceId", 0));
            } else if (action.equals("com.motorola.dlna.service.player.DISCONNECT")) {
                Log.i(TAG,"DISCONNECT");
                isPlayQueue = false;
                // The callback count is read only while the DLNA service exists. Because of that,
                // the stop below happens exactly when that service is absent.
                int mAppUiIsActive = 0;
                if (DLNAApplication.getDlnaService() != null) {
                    synchronized (DLNAApplication.getDlnaService()) {
                        mAppUiIsActive = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                        DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                    }
                }

                /*
                 * Stop only when no callback is registered and no DLNA
                 * service is available.
                 */
                if (mAppUiIsActive <= 0 && DLNAApplication.getDlnaService() == null) {
                    stopSelf();
                }
            }
        }
    };

    private BroadcastReceiver mDlnaStatusListener = new BroadcastReceiver() {
      // Set to true only while playing an object whose type is 2.
      boolean playbackStatus = false;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equals("com.motorola.music.dlna.service.status")){
            if(mIsPlaying && mObjProp != null) {
                if( mObjProp.objectType() == 2) {
                    playbackStatus = true;
                } else {
                    playbackStatus = false;
                }
              }else{
                playbackStatus = false;
              }
              Log.i(TAG,"playbackStatus is "+playbackStatus);
            } else if (action!= null && action.equals("com.motorola.music.Dlna.service.next")) {
                Log.i(TAG,"Action is of lockscreen");
                DlnaBgDmcPlayer.this.onNextButtonClick();
            } else if (action!= null && action.equals("com.motorola.music.Dlna.service.prev")) {
                DlnaBgDmcPlayer.this.onPrevButtonClick();
            } else if (action!= null && action.equals("com.motorola.music.Dlna.service.pause")) {
                DlnaBgDmcPlayer.this.onPauseButtonClick();
            }
        }
    };

    private Handler mDelayedStopHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG,"On delayed stop entered");
                // If we're playing, or there is an active scan, then bail
                // immediately.
                if (mIsPlaying || mServiceInUse
                        || (DLNAApplication.getDeviceListService() != null && DLNAApplication.getDeviceListService().isScanInProgress(
                                3))) {
                    if (DLNAApplication.getDeviceListService() != null
                            && DLNAApplication.getDeviceListService().isScanInProgress(3)) {
                        gotoIdleState();
                    }
                    return;
                }
            Log.i(TAG,"On delayed stop exit");
                int mAppUiIsActive = 0;
                if (DLNAApplication.getDlnaService() != null) {
                    synchronized (DLNAApplication.getDlnaService()) {
                        mAppUiIsActive = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                        DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                    }
                }

                /*
                 * Stop only when no callback is registered and no DLNA
                 * service is available.
                 */
                if (mAppUiIsActive <= 0 && DLNAApplication.getDlnaService() == null) {
                    stopSelf();
                }
            }
        };

    public String getIPAddress() {
        return IPString;
    }

    public int getPortNumber() {
        return portNum;
    }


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
            if (ex1.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                    || ex1.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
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
            if (ex1.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                    || ex1.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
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
                if (ex2.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                        || ex2.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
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
                    // Off the main thread, the retry of getProtocolInfo follows this
                    // ten-second sleep when the error is -151 or -310. Because initSession is
                    // synchronized, the caller's thread and this object's monitor are held for
                    // that whole time.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        Thread.sleep(10000);
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
            if (ex1.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                    || ex1.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                if (!mWarningSent) {
                    mWarningSent = true;
                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(this, ex1);
                }
                return false;
            }
            // -800 is reported to callbacks with its own code rather than 100, and it gets no
            // retry.
            if (ex1.getErrorCode() == DLNAApplication.JNI_VM_ERROR) {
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
                if (ex2.getErrorCode() == DLNAApplication.JNI_IPC_ERROR
                        || ex2.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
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


    /**
     * Fills the player state from mObjProp for the item at mCurIndex. Returns true only when
     * mObjProp is set and the index is valid.
     */
    private boolean getNextMedia() {
        Log.d(TAG, "entering getNextMedia()");
        mIsPicture = false;
        Log.d(TAG, "get object property list");
        Log.i(TAG, "mIndex is " + mCurIndex);
        // object type 1 is an image
        if ((mCurIndex < mIdList.size()) && (mObjProp != null) &&
                (mObjProp.objectType() == 1) &&
                ((DlnaProperties.getPropertyAsBool("DLNA_DMC_LOOP_PICTURE") == true))) {
            // Even in the image loop case a negative index ends playback.
            if (mCurIndex < 0) {
                Log.d(TAG, "play index reached the end or head of list");
                return false;
            }
            if (mCurIndex >= mIdList.size()) {
                 Log.d(TAG, "loop back for picture, play index reached the end or head of list");
                 mCurIndex = mCurIndex % mIdList.size();
            }
        }
        else if (mCurIndex >= mIdList.size() || mCurIndex < 0) {
            Log.d(TAG, "play index reached the end or head of list");
            return false;
        }

        // A missing object shows an error to the user and returns false at the end.
        if (mObjProp == null) {
            notifyUser(getString(R.string.render_error_no_playable_media));
        } else {
            Log.d(TAG, "get object property at index " + mCurIndex);
            Log.d(TAG, "play mode = " + mMode);
            Log.d(TAG, "content source type = " + mSource);
            // Types 1, 2 and 3 are image, audio and video. Any other type still returns true but
            // sets nothing.
            switch (mObjProp.objectType()) {
            case 1 : { // image
                Log.i(TAG, "In getNextMedia: mObjProp.objectType is Image ");
                mIsPicture = true;
                if (mPictureFirstPlay && mMode.equalsIgnoreCase("Play_One")) {
                  Log.d(TAG, "first time play picture in play one mode, change mPictureFirstPlay = false");

                }
                else if (!mPictureFirstPlay && mMode.equalsIgnoreCase("Play_One") && (view_content_flag == false)) {
                  Log.d(TAG, "change play mode to play all for picture after first play");
                  mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_MODE, "Play_All");
                }
                mPicture = true;
                DlnaAvcpImageObjectProperties ImageObjProp = (DlnaAvcpImageObjectProperties)mObjProp;

                if ((null != ImageObjProp))
                {
                    if ((ImageObjProp.resourceProperties() != null) && (ImageObjProp.resourceProperties()[0] != null))
                    {
                        Log.d(TAG,  "In getNextMedia: Orinigal Image Size passed in is: " + Long.toString(ImageObjProp.resourceProperties()[0].size()));
                    }

                    try
                    {
                        // Sizes above DLNAApplication.KB_SIZE are shown in MB, others in KB. A
                        // conversion error is only logged.
                        String ConvertedImageSize = (ImageObjProp.resourceProperties()[0].size() > DLNAApplication.KB_SIZE) ? convertToMB(ImageObjProp.resourceProperties()[0].size()) :
                              convertToKB(ImageObjProp.resourceProperties()[0].size());
                        Log.i(TAG,  "Original string for Image size is " + ConvertedImageSize);
                        Log.i(TAG, "Image file size is " + ConvertedImageSize);

                      } catch (IllegalArgumentException e)
                      {
                        Log.e(TAG, "in playing Number-IllegalArgumentException: " + e.getMessage());
                       }
                    // Null, empty and "0000-00-00" dates are skipped and not converted.
                    if ((ImageObjProp.date() != null) && ((ImageObjProp.date().length()) != 0) &&((!ImageObjProp.date().equals("0000-00-00"))))
                    {
                        try
                        {
                            Log.i(TAG, "Original string for image Date is " + ImageObjProp.date());
                            String PrintdateInfo = ConvertDate(ImageObjProp.date());
                            Log.i(TAG,  "Converted string for image Date is " + PrintdateInfo);

                        } catch (IllegalArgumentException e)
                        {
                            Log.e(TAG, "in onCreate IllegalArgumentException: " + e.getMessage());
                        }
                    }
                    // mURL, mObject and mTitleIntent are set only for images, so after audio or
                    // video they keep the previous image's values.
                    mURL = ImageObjProp.resourceProperties()[0].URL();
                    mObject = ImageObjProp.objectId();
                    mTitleIntent = ImageObjProp.title();
                    Log.d(TAG, "getNextMedia  mPosition = " + mPosition + " mURL = " + mURL + " mObject = " + mObject + " mTitleIntent = " +
                            mTitleIntent);
                }

                break;
            }
            case 2 : { // audio
                Log.d(TAG, "In getNextMedia: mObjProp.objectType is Audio ");
                // Audio always widens Play_One to Play_All.
                if (mMode.equalsIgnoreCase("Play_One")) {
                    Log.d(TAG, "change play mode to play all for audio");
                    mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_MODE, "Play_All");
                }

                mPicture = false;
                DlnaAvcpAudioObjectProperties AudioObjProp = (DlnaAvcpAudioObjectProperties)mObjProp;

                if ((null != AudioObjProp)) {
                     if ((AudioObjProp.resourceProperties() != null) && (AudioObjProp.resourceProperties()[0] != null))
                     {
                        Log.d(TAG, "In getNextMedia: Audio Size view is: " + AudioObjProp.genre() + "  " + Long.toString(AudioObjProp.resourceProperties()[0].size()));
                       }
                    Log.d(TAG, "In getNextMedia: Audio line2 view is: " + AudioObjProp.artist());
                }

                break;
            }
            case 3 : { // video
                Log.d(TAG, "In getNextMedia: mObjProp.objectType is Video ");
                mPicture = false;
                DlnaAvcpVideoObjectProperties VideoObjProp = (DlnaAvcpVideoObjectProperties)mObjProp;

                if (null != VideoObjProp) {
                    Log.d(TAG, "In getNextMedia: VideoObjProp is not null Video ");
                   if ((VideoObjProp.resourceProperties() != null) && (VideoObjProp.resourceProperties()[0] != null))
                   {
                      try
                      {
                      String ConvertedVideoSize = (VideoObjProp.resourceProperties()[0].size() > DLNAApplication.KB_SIZE) ? convertToMB(VideoObjProp.resourceProperties()[0].size()) :
                              convertToKB(VideoObjProp.resourceProperties()[0].size());
                      Log.i(TAG,  "converted string for Video size is " + ConvertedVideoSize);
                      Log.i(TAG, "Video file size is " + ConvertedVideoSize);

                     } catch (IllegalArgumentException e)
                       {
                        Log.e(TAG, "in playing Number-IllegalArgumentException: " + e.getMessage());
                       }

                   }

                   if ((VideoObjProp.date() != null) && ((VideoObjProp.date().length()) != 0) &&((!VideoObjProp.date().equals("0000-00-00"))) ){
                       try {
                           Log.i(TAG, "Original string for video Date is " + VideoObjProp.date());
                           String PrintdateInfo = ConvertDate(VideoObjProp.date());
                           Log.i(TAG,  "Converted string for video Date is " + PrintdateInfo);

                        } catch (IllegalArgumentException e) {
                        Log.e(TAG, "in onCreate IllegalArgumentException: " + e.getMessage());
                       }
                   }
                }

                break;
            }
            default:
                break;
          }
          return true;
        }
        return false;
  }

    /**
     * Checks whether mCurIndex + relativelocation is a position playback may move to, without
     * changing any index.
     */
    private boolean checkMedia(int relativelocation) {
        Log.d(TAG, "entering checkMedia()" + relativelocation);
        boolean returnvalue = false;
        // With no play mode in the session the move is always refused. Playlist mode accepts any
        // move without a range check.
        if( mSessionMgr.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_MODE) != null) {
            if(((String)mSessionMgr.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_MODE)).equals("Playlist")) {
                Log.d(TAG, "playlist mode, return true");
                returnvalue = true;
                return returnvalue;

            }
            Log.d(TAG, "current play index = " + mCurIndex);
            // When the current item is an image and picture looping is enabled, only a negative
            // target is refused, so moving past the end is allowed.
            if ((mObjProp != null) && (mObjProp.objectType() == 1) &&
                    ((DlnaProperties.getPropertyAsBool("DLNA_DMC_LOOP_PICTURE") == true))) {
                if (((mCurIndex + relativelocation) < 0)) {
                  Log.d(TAG, "play index reached the end or head of list");
                  return returnvalue;
                 }
            }
            else if (((mLoop) && ((mCurIndex + relativelocation) > mIdList.size() || ((mCurIndex + relativelocation) < 0)))
                    || (!mLoop && ((mCurIndex + relativelocation) >= mIdList.size() || ((mCurIndex + relativelocation) < 0)))) {
                Log.d(TAG, "check media failed, reached head or end of list");
                return returnvalue;
            }
            returnvalue = true;
        }
        return returnvalue;
    }
    /**
     * Adds relativelocation to mCurIndex. Returns false, after going idle and broadcasting
     * playback complete, when the new index leaves the list.
     */
    private boolean setNextMedia(int relativelocation) {
        boolean ret = true;
        int loc;
        Log.i(TAG, "entering setNextMedia() nextindex is " + mCurIndex + relativelocation);
        loc = mCurIndex + relativelocation;
        // mCurIndex moves before any range check, so it changes even when this method returns
        // false; each branch below then repairs or keeps it.
        mCurIndex += relativelocation;
        Log.d(TAG, "loc = " + loc);
        Log.d(TAG, "current play index = " + mCurIndex);
        Log.d(TAG, "mLoop value is " + mLoop);
        Log.d(TAG, "mObjProPlistSize value is " + mIdList.size());
        // With mLoop set, only a negative new index ends playback here. A looped index past the
        // end falls through to the branches below.
        if (mLoop && (mCurIndex < 0)) {
            if (loc >= mIdList.size() || loc < 0) {
                /* Reached the end */
                Log.d(TAG, "Sending DLNAApplication.ACTION_PLAYBACK_COMPLETE");
                gotoIdleState();
                if(DLNAApplication.getDlnaService() != null)
                {
                  // Begin and finish of a broadcast must pair. Locking the service object keeps
                  // two completion broadcasts from overlapping.
                  synchronized(DLNAApplication.getDlnaService())
                  {
                    int i = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                    // Items are visited from the last down to index 0. A failing callback is
                    // ignored so the rest still get the completion update at 100.
                    while (i > 0)
                    {
                      i--;
                      try {
                          DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).updateProgress(100,"com.motorola.dlna.service.playbackcomplete");
                      }
                      catch (Exception e) { }
                    }
                    DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                  }
                }
                else
                {
                  /* Reset play list current index */
                  mCurIndex = -1;
                }
                ret = false;
            }
        } else if ((loc < mIdList.size()) && loc >= 0) {
            int listIndex = mCurIndex;
            // mNextIndex follows the index only when the move stays inside the list.
            mNextIndex = mCurIndex;
            Log.d(TAG , "setNextMedia()::3 curPlayListIndex=" + mCurIndex);
            Log.i(TAG, "***** set play index = " + listIndex);
        } else {
            Log.i(TAG, "play index reached the end or head of list" + mCurIndex);
            Log.d(TAG, "sending DLNAApplication.ACTION_PLAYBACK_COMPLETE (2)");
            gotoIdleState();
            mPlayState = 3;
            if(DLNAApplication.getDlnaService() != null)
            {
              synchronized(DLNAApplication.getDlnaService())
              {
                int i = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                while (i > 0)
                {
                  i--;
                  try {
                      DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).updateProgress(100,"com.motorola.dlna.service.playbackcomplete");
                  }
                  catch (Exception e) { }
                }
                DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
              }
              // At the end of the list the index is clamped to the last item, and at the head to
              // the first, so the next call starts inside the list again. Example: 5 items,
              // mCurIndex 4, relativelocation 1 gives loc 5 and mCurIndex back to 4.
              if(loc >= mIdList.size())
                  mCurIndex = mIdList.size() - 1;
              else
                  mCurIndex = 0;
            }
            else
            {
              /* Reset play list current index */
              mCurIndex = -1;
            }
            ret = false;
        }

        return ret;
    }

    /**********************************Session Management Starts*******************************************/
    private void subscribeSession() {
        Log.d(TAG, "entered " + "subscribeSession");
        if (mSessionId != -1) {
            if (mCms == null) {
                Log.d(TAG, "mCms = null, didn't subscribeSession, return");
            } else {
                try {
                    mCms.subscribeSession(mSessionId, "AVTransportEvent", 1966);
                    Log.d(TAG, "subscribe session AVCP_AVTRANSPORT_EVENT, mSessionId = " + mSessionId);
                } catch (DlnaException e) {
                    Log.d(TAG, "subscribe session AVCP_AVTRANSPORT_EVENT failed, mSessionId = " + mSessionId);
                    // Codes -802 and -101 go to the critical handler, and only once while
                    // mWarningSent stays true. Code -800 alerts the user with no retry. Any other
                    // code retries once right away.
                    if (e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR || e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                         if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.retrieveCriticalDlnaException(DlnaBgDmcPlayer.this, e);
                        }
                    } else if (e.getErrorCode() == DLNAApplication.JNI_VM_ERROR) {
                            renderAlertCancel(getString(R.string.render_error_remote_no_response),e.getErrorCode());
                    } else {
                        try {
                            mCms.subscribeSession(mSessionId, "AVTransportEvent", 1966);
                            Log.d(TAG, "re-try, subscribe session AVCP_AVTRANSPORT_EVENT, mSessionId = " + mSessionId);
                        } catch (DlnaException e1) {
                            Log.i(TAG, "re-try, mCms.subscribeSession, failed");
                            // After a failed retry, anything but -802 or -101 alerts the user.
                            if (e1.getErrorCode() == DLNAApplication.JNI_IPC_ERROR || e1.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                                if (!mWarningSent) {
                                    mWarningSent = true;
                                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(DlnaBgDmcPlayer.this, e1);
                                }
                            } else {
                                renderAlertCancel(getString(R.string.render_error_remote_no_response),e1.getErrorCode());
                            }
                        }
                    }
                }
            }
        }
    }

    private void unsubscribeSession() {
        Log.d(TAG, "entered "+ "unsubscribeSession");
        if (mSessionId != -1) {
            if (mCms == null) {
                Log.d(TAG, "mCms = null, didn't unsubscribeSession, return");
            } else {
                try {
                    mCms.unsubscribeSession(mSessionId,
                            "AVTransportEvent", 1966);
                    Log.d(TAG, "unsubscribeSession AVCP_AVTRANSPORT_EVENT, mSessionId = "
                                    + mSessionId);
                } catch (DlnaException e) {
                    Log.d(TAG, "unsubscribe session AVCP_AVTRANSPORT_EVENT failed " + e.getErrorCode());
                    if (e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR || e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                        if (!mWarningSent) {
                          mWarningSent = true;
                          DlnaBgExceptionHandling.retrieveCriticalDlnaException(DlnaBgDmcPlayer.this, e);
                        }
                    } else if (e.getErrorCode() == DLNAApplication.JNI_VM_ERROR) {
                            renderAlertCancel(getString(R.string.render_error_remote_no_response),e.getErrorCode());
                    }
                     else {
                        try {
                            // Waits 4 seconds on the calling thread before the single retry; an
                            // interrupt only cuts the wait short.
                            Thread.sleep(4000);
                        } catch (Exception ex) {
                        }
                        try {
                            mCms.unsubscribeSession(mSessionId,
                                            "AVTransportEvent",
                                            1966);
                            Log.d(TAG, "re-try, unsubscribeSession AVCP_AVTRANSPORT_EVENT, mSessionId = "
                                                            + e.getErrorCode());
                        } catch (DlnaException e1) {
                            Log.i(TAG, "re-try, mCms.unsubscribeSession, failed");
                            if (e1.getErrorCode() == DLNAApplication.JNI_IPC_ERROR || e1.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                              if (!mWarningSent) {
                                mWarningSent = true;
                                DlnaBgExceptionHandling.retrieveCriticalDlnaException(DlnaBgDmcPlayer.this, e1);
                              }
                            } else {
                                if (e.getErrorCode() == DLNAApplication.JNI_VM_ERROR) {
                                    renderAlertCancel(getString(R.string.render_error_remote_no_response),e.getErrorCode());
                                } else {
                                    // Clearing mCms and mSessionId makes later subscribe and
                                    // unsubscribe calls do nothing.
                                    Log.i(TAG, "reset the parameters");
                                    mCms = null;
                                    mSessionId = -1;

                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /************************************Session Management Ends*******************************************/
  private long convertDuration(String duration) {
    long timestamp = 0;
    String ret = duration;
    /* remove subseconds */
    if(-1 != ret.indexOf('.')) {
      ret = ret.substring(0, ret.indexOf('.'));
    }
    Log.d(TAG, "time_string is " + ret);
    String[] values = ret.split(":");
    try {
      if (values != null) {
        if (values.length == TIME_SEGMENTS) {
          long hours = Long.parseLong(values[0]) * 60 * 60;
          long minutes = Long.parseLong(values[1]) * 60;
          long second = Long.parseLong(values[2]);
          timestamp = hours + minutes + second;
          timestamp = timestamp * 1000;
        }
      }
    } catch (NumberFormatException nfe) {
      Log.d(TAG, "Caught exception when caling convertDuration()->duration=" + ret);
     }
    return timestamp;
  }

 /**
  * Formats milliseconds as "hh:mm:ss". Example: 3723000 gives "01:02:03". Returns null when the
  * value is under one second.
  */
 private String convertDuration(long duration) {
      int Seconds = (int)duration / 1000;
      String ret = null;
      Integer sec = Seconds % 60;
      Log.d(TAG, "sec =" + sec.toString());
      Integer min = (Seconds / 60) % 60;
      Log.d(TAG, "min =" + min.toString());
      Integer hr = (Seconds/60/60) % 60;
      Log.d(TAG, "hr =" +hr.toString());
      if((sec > 0) || (min > 0) || (hr > 0) ) {
        ret = String.format("%02d:%02d:%02d",hr,min,sec);
      }
      return ret;
 }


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
                            String mime = (mIdList == null) ? null : getMimeType(mContentUri,mIdList.get(mCurIndex));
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
                                                DLNAApplication
                                                        .getDlnaService().getServiceCallback()
                                                        .getBroadcastItem(N).updateProgress(100,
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
                                                DLNAApplication
                                                        .getDlnaService().getServiceCallback()
                                                        .getBroadcastItem(N).updateProgress(100,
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
                if ((ex.getErrorCode() == DLNAApplication.JNI_IPC_ERROR) || (ex.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE)) {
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
            if ((ex.getErrorCode() == DLNAApplication.JNI_IPC_ERROR) || (ex.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE)) {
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
                if ((ex.getErrorCode() == DLNAApplication.JNI_IPC_ERROR) || (ex.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE)) {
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
            if ((ex.getErrorCode() == DLNAApplication.JNI_IPC_ERROR) || (ex.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE)) {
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
                    if ((ex.getErrorCode() == DLNAApplication.JNI_IPC_ERROR) || (ex.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE)) {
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
                    if ((ex2.getErrorCode() == DLNAApplication.JNI_IPC_ERROR) || (ex2.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE)) {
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

                            if ((ex.getErrorCode() == DLNAApplication.JNI_IPC_ERROR) || (ex.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE)) {
                                if (!mWarningSent) { //report a critical error only once
                                    mWarningSent = true;
                                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), ex);
                                }
                            }
                            else {
                                // -800 gets no retry. Any code other than -802, -101 and -800 gets
                                // exactly one retry.
                                if (ex.getErrorCode() != DLNAApplication.JNI_VM_ERROR){
                                    try {
                                        mAvt.play(mSessionId,mPlaySpeed, 1966);
                                        Log.d(TAG, "resume play");

                                        if (mIsPicture && mMode.equalsIgnoreCase("Play_All")) { // picture case
                                            startPlayPictureTimer(7000L);
                                            Log.d(TAG,"called startPlayPictureTimer");
                                        }
                                    } catch (DlnaException e) {
                                        Log.i(TAG, "re-try, mAvt.play, failed");
                                        if (((e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR) || (e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE)) && !mWarningSent) {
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
                        if ((ex.getErrorCode() == DLNAApplication.JNI_IPC_ERROR) || (ex.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE)) {
                            if (!mWarningSent) {                     //report a critical error only once
                                mWarningSent = true;
                                DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), ex);
                            }
                            return;
                        }
                        // After -800 the method returns without retrying, and the state stays 4.
                        if (ex.getErrorCode() == DLNAApplication.JNI_VM_ERROR){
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
                                if (((e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR) || (e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE)) && !mWarningSent) {                     //report a critical error only once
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
                            DLNAApplication
                                    .getDlnaService().getServiceCallback()
                                    .getBroadcastItem(N).setSeekProgress(0);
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
                if ((ex.getErrorCode() == DLNAApplication.JNI_IPC_ERROR) || (ex.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE)) {
                    if (!mWarningSent) {                     //report a critical error only once
                       mWarningSent = true;
                       DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), ex);
                    }
                }
                else if(ex.getErrorCode() == DLNAApplication.JNI_VM_ERROR) {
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
                            if (((e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR) || (e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE)) && !mWarningSent) {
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


  /**
   * Function to shuffle the queued list.
   */
  public void onShuffleButtonClick (){

    if(!isShuffleEnabled){
      isShuffleEnabled = true;
    } else {
      isShuffleEnabled = false;
     }

    // Get the size of the intial list before the modification
    int finalSize = mIdList.size();
    // mObjTempList is the session playlist itself, so the later list edits work on the stored
    // session data.
    Vector<ObjectFromBrowser> mObjTempList = (Vector<ObjectFromBrowser>)mSessionMgr.getSessionData(playList);
    if(mSessionMgr.getSessionData(curPlayListIndex)!=null) {
      currentPlayingLoc =  (Integer)mSessionMgr.getSessionData(curPlayListIndex);
    }

    // mShuffle is cleared on every click, whichever way isShuffleEnabled is toggled.
    mShuffle= false;
    Log.d( TAG , "Set mShuffle to false");
    Log.d( TAG , "Index while shuffle off before sort" + currentPlayingLoc);

    // Get the current object 's index and make it the first position in the list
    try{
      objId = mObjProp.objectId();
      Log.i("B4 moving queue internal", "objtemplist and current loc" +mObjTempList.size()+" " +currentPlayingLoc);

      // The current item is moved to the head so it keeps playing while only the entries after it
      // are reshuffled.
      if(currentPlayingLoc!=0){
        Log.i("Not", "At FirstPosition");
        mSessionMgr.setSessionData(playList, mObjTempList);
        currentPlayingLoc  =moveQueueInternal(mObjTempList, currentPlayingLoc, 0, currentPlayingLoc);

      } else {
        Log.i("Already", "At the Fitsr Position");
      }
      Log.i("Afer moving queue internal", "objtemplist and current loc" +mObjTempList.size()+" " +currentPlayingLoc);

    }catch (Exception e){

    }

    //Remove other tracks and shuffle the list and place the other tracks at last
    Log.i("Size of mObjTempList b4" , "" +mObjTempList.size());
    mSessionMgr.setSessionData(playList, mObjTempList);
    removeTracksInternal(1, mObjTempList.size(), currentPlayingLoc);
    Log.i("Size of mObjTempList after " , "" +mObjTempList.size());
    // objList must be filled again before each call, because this method sets it to null at the
    // end. ObjectFromBrowser must be Comparable for the sort.
    Collections.sort(objList);

    if(currentPlayingLoc != -1 && Collections.binarySearch(objList, currentPlayingObj) >= 0){
      int lastPos = finalSize-1;
    }

    // Get the object properties list and add other tracks
    Vector<ObjectFromBrowser> finalList = (Vector<ObjectFromBrowser>)mSessionMgr.getSessionData(playList);

    boolean removedOnce = false;

    // Only the first entry matching the current object id is skipped, because that item already
    // sits at position 0. Later entries with the same id are still appended.
    for(int j= 0, i=0 ; i<objList.size();i++ , j++){
      ObjectFromBrowser curNode = objList.elementAt(i);
      if(objId!=null  && objId.equals(curNode.getObjectProperty().objectId())&& !removedOnce){
        removedOnce = true;
        j--;
        continue;
      } else {
        finalList.add(curNode);
      }
    }

    Log.i("finalList is", "" +finalList.size());
    mSessionMgr.setSessionData(playList, finalList);

    // Shuffle every item after the first one
    if(finalList.size()>2){
      shuffleThisList(1, finalList.size());
    }

    Log.i("cur index", "" +mIndex);
    Log.i(TAG, "If final list not null : " + objList.size());
    mSessionMgr.setSessionData(curPlayListIndex,currentPlayingLoc);
    mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_BRW_OBJECTID,objId);
    mIndex = currentPlayingLoc;
    objList= null;
  }

  /**
   * Swaps each position i in [from, to) with a random index in [0, to) that is neither i nor
   * mIndex. The retry loop needs at least one such index or it never ends. For example, to=3, i=1
   * and mIndex=0 leave only 2. The to value must not exceed the list size.
   */
  public void shuffleThisList(int from, int to ) {

    Vector<ObjectFromBrowser> list = (Vector<ObjectFromBrowser>)mSessionMgr.getSessionData(playList);
    Log.i("ShuffleThisList"  ,"list size " + (list == null ? 0 : list.size()));
    if(list!= null && list.size() >1){
        // initialize random number generator
        Random r = new SecureRandom();
      int tempList =  to;
        for (int i = from; i < tempList; i++) {

          int randomIdx = i;
          Log.i("ShuffleThisList"  ,"i " + randomIdx);
          while(randomIdx == i || randomIdx == mIndex) {
              randomIdx = r.nextInt(tempList);
              Log.i("ShuffleThisList"  ,"randomIdx " + randomIdx);
          }
          Collections.swap(list, i , randomIdx);
        }

        mSessionMgr.setSessionData(playList, list);
    } else {
      Log.i("ShuffleThisList Null"  ,"list is null or size less than 1");
    }
  }

  /**
   * Performs prev operation called from user request from Media Controller.
   */
  public void onPrevButtonClick() {
    Log.d(TAG, "entered previous listener");
    mPictureStopReceived = false;
    cancelPositionInfoTimer();
    mPicFlag = true;

    // There are three paths: a renderer playlist (neither gallery nor online), online content, and
    // gallery content.
    if (!mIntent.getBooleanExtra("Play_on_Gallery", false) && !mIntent.getBooleanExtra("Online", false)) {

      if (mPlay_type != null && (mPlay_type.equals("ImagePlayOn") || mPlay_type.equals("VideoPlayOn"))) {
        if (mIdList == null || mIdList.size() <= 0) {
          return;
        }
      }

      Log.i(TAG, "mCurIndex is " + mCurIndex);
      Log.i(TAG, "prv btn click");
      cancelPlayPictureTimer();

      // -1 means no item is current, so only the buffer state is refreshed.
      if (mCurIndex == -1) {
        asyncBufferUpdate(false);
        return;
      }

      // Performing Stop and the Start with the new details.
      mMode = "Play_One";

      try {
        // A successful stop returns here, so the seek reset and startPrevNext at the end of the
        // method run in this branch only when stop throws and checkMedia(-1) is true.
        mPlayState = 5;
        mAvt.stop(mSessionId, 1966);
        Log.d(TAG, "onPrevButtonClick():: called stop");
        return;
      } catch (Exception e) {
        Log.d(TAG, "onPrevButtonClick():: stop failed e=" + e);
        // When checkMedia(-1) is false, listeners get progress 100 on the metachanged action and
        // the method returns without starting another item.
        if (!checkMedia(-1))
         {
          if (DLNAApplication.getDlnaService() != null) {
            DlnaCommonService dlnaService;
            dlnaService = DLNAApplication.getDlnaService();
            synchronized (dlnaService) {
              int j = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
              while (j > 0) {
                j--;

                try {
                  DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j)
                      .updateProgress(100, "com.motorola.dlna.service.metachanged");
                } catch (Exception e1) {

                }
              }
              DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
            }
          }
          return;
        }
      }
    } else if (mIntent.getBooleanExtra("Online", false)) {
      Log.i(TAG, "NOt ONLINE");
      String tPlayOnType1 = mIntent.getStringExtra("PlayOnType");
      // PlayOnType must be present in the intent on the online path, or this call throws.
      if (tPlayOnType1.equals("ImagePlayOn")) {
        playNextPicture(false);
      } else {
        cleanupSession();
        setUpLocalVideoContentList(mIntent);
      }
    } else {
      Log.d(TAG, "onPrevButtonClick:: mLocalAdapter=" + mLocalAdapter);
      Log.d(TAG, "onPrevButtonClick mPlay_type = " + mPlay_type + " IMAGEURI = " + mIntent.getStringExtra("IMAGEURI"));

      Log.d(TAG, "onStart():: Enter mPlayState=" + mPlayState);
      Log.d(TAG, "onStart():: DLNAApplication.getBgDmc()=" + DLNAApplication.getBgDmc());
      if (DLNAApplication.getBgDmc() != null) {
        Log.d(TAG, "onStart():: getIsPlaying=" + DLNAApplication.getBgDmc().getIsPlaying());
      }

      boolean hasMapData = false;
      Map tmap = null;

      String tImageUri = mIntent.getStringExtra("IMAGEURI");
      // Without an image URI or a local adapter there is nothing to step back to.
      if (tImageUri == null || "".equals(tImageUri) || mLocalAdapter == null) {
        return;
      }

      Log.d(TAG, "onPrevButtonClick:: calling mLocalAdapter.getLocalDBContent ");
      Log.d(TAG, "onPrevButtonClick:: mLocalAdapter" + mLocalAdapter);

      // Performing stop with the new details.
      String tPlayOnType = mIntent.getStringExtra("PlayOnType");
      String isNewSession = mIntent.getStringExtra("WiproNewSession");

      Log.d(TAG, "onPrevButtonClick:: Received tPlayOnType " + tPlayOnType);
      Log.d(TAG, "onPrevButtonClick:: Received mPlay_type " + mPlay_type);
      Log.d(TAG, "onPrevButtonClick:: Received isNewSession " + isNewSession);

      // Switching between image and video always needs a new session
      if (tPlayOnType != null && mPlay_type != null && isNewSession != null) {
        if (!Boolean.parseBoolean(isNewSession)
            && (tPlayOnType.equals("ImagePlayOn") && mPlay_type.equals("VideoPlayOn") || tPlayOnType
                .equals("VideoPlayOn") && mPlay_type.equals("ImagePlayOn"))) {
          isNewSession = "true";
          mIntent.putExtra("WiproNewSession", "true");
        }
      }
      if (Boolean.parseBoolean(isNewSession)) {
        /* Start a new session */
        startNewSession();
        mPlay_type = tPlayOnType;
        // tPlayOnType must be non-null whenever the intent already asks for a new session, or this
        // comparison throws.
        if (tPlayOnType.equals("VideoPlayOn")) {
          Log.d(TAG, "onPrevButtonClick:: setUpLocalVideoContentList");
          setUpLocalVideoContentList(mIntent);
        } else {
          Log.d(TAG, "onPrevButtonClick:: setUpLocalPictureContentList");
          setUpLocalPictureContentList(mIntent);
        }
        return;
      }

      Log.d(TAG, "onPrevButtonClick:: tmap=" + tmap);

      if (mPlay_type.equals("ImagePlayOn")) {
        if (!hasMapData) {
          return;
        } else {
          String tUrl = (String) tmap.get("url");
          String tPhyPath = (String) tmap.get("physicalpath");
          String tfSize = (String) tmap.get("size");
          if (tfSize == null)
            tfSize = "0";
          String sDuration = (String) tmap.get("duration");
          String sRating = (String) tmap.get("rating");
          String sSampleRate = (String) tmap.get("sampleRate");
          String sChannelNumber = (String) tmap.get("channelNumber");
          String tmimetype = (String) tmap.get("mimetype");
          Log.d(TAG, "tmimetype" + tmimetype);
          String tProInfo = DlnaProtocolInfo.buildProtocolInfo(tmimetype, 4, 0);
          String tWdt = (String) tmap.get("width");
          String tHt = (String) tmap.get("height");
          String tDim = tWdt + "x" + tHt;
          String tTitle = (String) tmap.get("title");
          Log.d(TAG, "onPrevButtonClick:: tTitle=" + tTitle);
          mObjProp.setTitle(tTitle);

          // Guessing the id of the image from the URI received
          String tID = tImageUri.substring(tImageUri.lastIndexOf("/") + 1);

          if (tID != null && !"".equals(tID)) {
            int id = Integer.parseInt(tID);
            Log.d(TAG, "onPrevButtonClick:: id=" + id);
            mPicPostion = id + "";
          }
          Log.d(TAG, "onPrevButtonClick:: tUrl=" + tUrl);
          Log.d(TAG, "onPrevButtonClick:: tPhyPath=" + tPhyPath);
          Log.d(TAG, "onPrevButtonClick:: tfSize=" + tfSize);
          Log.d(TAG, "onPrevButtonClick:: tProInfo=" + tProInfo);
          Log.d(TAG, "onPrevButtonClick:: tDim=" + tDim);
          isOnPrevButtonClick = true;
          Vector<ObjectFromBrowser> objPropList = (Vector<ObjectFromBrowser>) mSessionMgr.getSessionData(playList);
          ObjectFromBrowser brwObj = objPropList.get(0);
          DlnaAvcpObjectProperties dlnaAvcpObjPro = brwObj.getObjectProperty();
          Log.d(TAG, "onStart():: mPlay_type=" + mPlay_type);
          Log.d(TAG, "onStart():: In IMAGE");

          if (hasMapData) {
            String tDate = (String) tmap.get("datetaken");
            Log.d(TAG, "onPrevButtonClick:: tDate=" + tDate);
            ((DlnaAvcpImageObjectProperties) mObjProp).setDate(tDate);
          }

          DlnaAvcpImageObjectProperties avcpImgObjProp = (DlnaAvcpImageObjectProperties) dlnaAvcpObjPro;
          Log.d(TAG, "onPrevButtonClick():: avcpImgObjProp=" + avcpImgObjProp);
          // This replaces the first resource of the object at playlist position 0, not of
          // mObjProp. A missing size is treated as "0".
          avcpImgObjProp.resourceProperties()[0] = new LocalObjectProperty(Integer.parseInt(tfSize), tProInfo, tUrl,
              "0", "", 0, 0, 0, 0, tDim, 0, "", tPhyPath);
        }
      } else if (mPlay_type.equals("VideoPlayOn")) {
        if (!hasMapData) {
          return;
        } else {
          String tUrl = (String) tmap.get("url");
          Log.d(TAG, "onPrevButtonClick:: tUrl=" + tUrl);
          String tfSize = (String) tmap.get("size");
          if (tfSize == null)
            tfSize = "0";
          Log.d(TAG, "onPrevButtonClick:: tfSize=" + tfSize);
          String tduration = (String) tmap.get("duration");
          Log.d(TAG, "onPrevButtonClick:: tduration=" + tduration);

          String tRating = (String) tmap.get("rating");
          Log.d(TAG, "onPrevButtonClick:: tRating=" + tRating);
          String tsampleRate = (String) tmap.get("sampleRate");
          Log.d(TAG, "onPrevButtonClick:: tsampleRate=" + tsampleRate);
          String tchannelNumber = (String) tmap.get("channelNumber");
          Log.d(TAG, "onPrevButtonClick:: tchannelNumber=" + tchannelNumber);
          String tmimetype = (String) tmap.get("mimetype");
          Log.d(TAG, "tmimetype" + tmimetype);
          String tProInfo = (String) tmap.get("protocolinfo");
          Log.d(TAG, "onPrevButtonClick:: tProInfo=" + tProInfo);

          String tTitle = (String) tmap.get("title");
          mObjProp.setTitle(tTitle);

          // Guessing the id of the image from the URI received
          String tID = tImageUri.substring(tImageUri.lastIndexOf("/") + 1);
          Log.d(TAG, "onPrevButtonClick:: tID=" + tID);
          mPicPostion = tID;
          isOnPrevButtonClick = true;

          Vector<ObjectFromBrowser> objPropList = (Vector<ObjectFromBrowser>) mSessionMgr.getSessionData(playList);
          ObjectFromBrowser brwObj = objPropList.get(0);
          DlnaAvcpObjectProperties dlnaAvcpObjPro = brwObj.getObjectProperty();
          Log.d(TAG, "onStart():: In VIDEO");

          if (hasMapData) {
            String tDate = (String) tmap.get("datetaken");
            Log.d(TAG, "onPrevButtonClick:: tDate=" + tDate);
            ((DlnaAvcpVideoObjectProperties) mObjProp).setDate(tDate);
          }

          DlnaAvcpVideoObjectProperties avcpVideoObjProp = (DlnaAvcpVideoObjectProperties) dlnaAvcpObjPro;
          Log.d(TAG, "onPrevButtonClick():: avcpVideoObjProp=" + avcpVideoObjProp);
          // Unlike size, a missing rating, sample rate or channel number is not defaulted, so
          // parseInt throws NumberFormatException.
          avcpVideoObjProp.resourceProperties()[0] = new DlnaAvcpResourceProperties(Integer.parseInt(tfSize), tProInfo,
              tUrl, tduration, "", Integer.parseInt(tRating), 0, Integer.parseInt(tsampleRate), Integer
                  .parseInt(tchannelNumber), "", 0, "");
        }
      }

      Log.i(TAG, "Session id is " + mSessionId);
      try {
        mPlayState = 5;
        mAvt.stop(mSessionId, 1966);
        Log.d(TAG, "onPrevButtonClick():: called stop");
      } catch (Exception e) {
        Log.d(TAG, "onPrevButtonClick():: stop failed e=" + e);
      }
    }

    if (DLNAApplication.getDlnaService() != null) {
      // beginBroadcast and finishBroadcast must always be paired, and only one broadcast may be
      // open at a time, so the whole loop is done under the service lock.
      synchronized (DLNAApplication.getDlnaService()) {
        int j = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
        // The loop counts down from the count returned by beginBroadcast, so index j stays in
        // range.
        while (j > 0) {
          j--;
          try {
            DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j)
                .setSeekProgress(0);
          } catch (RemoteException e) {
            // The RemoteCallbackList will take care of removing
            // the dead object for us.
          }
        }
        DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
      }
    }

    // A renderer that is already STOPPED or has no media can start the previous item at once.
    // Otherwise it is stopped first.
    mPlayState = 5;
    if (mAvtState.equals("STOPPED") || mAvtState.equals("NO_MEDIA_PRESENT")) {
      startPrevNext(false);
      init();
    } else {
      startStop();
    }
    updateMdCntTypChkinLg(mSource);
  }

	/**
	 * This method handles media next button click event .
	 */
	
	public void onNextButtonClick(){
		Log.d(TAG, "ONNEXTBUTTONCLICK mPlay_type = "+mPlay_type+" mPosition = "+mPosition+" mURL = "+mURL+" mObject = "+mObject+" mTitleIntent = "+mTitleIntent);
		mPlay_type = (mPlay_type != null) ? mPlay_type : mIntent.getStringExtra("PlayOnType");
		mPictureStopReceived = false;
		cancelPositionInfoTimer();
		isShuffleEnabled= true;
    	// Gallery or online launches take the intent-driven path. All other launches step through
    	// mIdList.
    	if(mIntent.getBooleanExtra("Play_on_Gallery",false) || mIntent.getBooleanExtra("Online", false)){
    		if(mIntent.getBooleanExtra("Online",false)){
    			String tPlayOnType= mPlay_type;
        		if(tPlayOnType.equals("ImagePlayOn")){
        			Log.i(TAG, "PlayOn type is " + tPlayOnType);
        			cleanupSession();
        			playSession(1);
                    setUpLocalPictureContentList(mIntent);		
                    
                }
                else{
                	cleanupSession();
            		playSession(1);
                	setUpLocalVideoContentList(mIntent);
                }	
    			
       	}
    		else {

        		Log.d(TAG, "onStart():: DLNAApplication.getBgDmc()="+DLNAApplication.getBgDmc());
        		if (DLNAApplication.getBgDmc() != null)
        			Log.d(TAG, "onStart():: getIsPlaying="+DLNAApplication.getBgDmc().getIsPlaying());
        		
        		int i = 0;
    			Map tmap = null;
    			String tImageUri = mIntent.getStringExtra("IMAGEURI");
    			
    			// Without an image URI or a local adapter the method returns with nothing stopped
    			// or broadcast.
    			if((tImageUri == null) || ("".equals(tImageUri)) || mLocalAdapter == null){
    				return;
    			}
    			Log.d(TAG, "ONNEXTBUTTONCLICK:: calling mLocalAdapter.getLocalDBContent ");
    			Log.d(TAG, "ONNEXTBUTTONCLICK:: mLocalAdapter"+mLocalAdapter);
    	    	
	    		String tPlayOnType = mIntent.getStringExtra("PlayOnType");                	
	    		
	      	    String isNewSession = mIntent.getStringExtra("WiproNewSession");
	      	  
	        	Log.d(TAG, "ONNEXTBUTTONCLICK:: Received tPlayOnType "+tPlayOnType);
	        	Log.d(TAG, "ONNEXTBUTTONCLICK:: Received mPlay_type "+mPlay_type);
    	    	Log.d(TAG, "ONNEXTBUTTONCLICK:: Received isNewSession "+isNewSession);
                
        		// Boolean.parseBoolean gives false for null and true for "true" in any case. A new
        		// session returns early, so the stop below is skipped.
        		if (Boolean.parseBoolean(isNewSession)){
        			startNewSession();
        			mPlay_type = tPlayOnType;
        			if(tPlayOnType.equals("VideoPlayOn")){
        				Log.d(TAG, "ONNEXTBUTTONCLICK:: setUpLocalVideoContentList");
	                    setUpLocalVideoContentList(mIntent);
                    }	
                    else{
                    	Log.d(TAG, "ONNEXTBUTTONCLICK:: setUpLocalPictureContentList");
	           		    setUpLocalPictureContentList(mIntent);		
                    }
	    	 	    return;
        		}
        		Log.d(TAG, "ONNEXTBUTTONCLICK:: tmap="+tmap);
    			if (mPlay_type.equals("ImagePlayOn")){
    				if(i == 0 || tmap.isEmpty()){
    					return;
    				}
    					
    				String tUrl=(String)tmap.get("url");
    				String tPhyPath=(String)tmap.get("physicalpath");
    				String tfSize=(String)tmap.get("size");
    				// A missing size becomes "0" so that Integer.parseInt below accepts it.
    				if(tfSize == null){
    					tfSize="0";
    				}
    					
    				String tDurationImg=(String)tmap.get("duration");
    				String tRatingImg=(String)tmap.get("rating");
    				String tSampleRateImg= (String)tmap.get("sampleRate");
    				String tChannelNumImg= (String) tmap.get("channelNumber");
    				String tmimetype=(String)tmap.get("mimetype");
	    			Log.d(TAG, "tmimetype"+tmimetype);
    				String tProInfo=DlnaProtocolInfo.buildProtocolInfo(tmimetype, 4, 0);
    				String tWdt=(String)tmap.get("width");
    				String tHt=(String)tmap.get("height");
    				String tDim=tWdt + "x" +tHt;
    				//Update DLNAAVCPObjectProperties   		
    					
	   				String tTitle=(String)tmap.get("title");
	   				Log.d(TAG, "ONNEXTBUTTONCLICK:: tTitle="+tTitle);
	   				mObjProp.setTitle(tTitle);
	         		
	   				// The ID is the text after the last '/', for example "42" from a URI ending in
	   				// "/42". It must be numeric for parseInt.
	   				String tID = tImageUri.substring(tImageUri.lastIndexOf("/") + 1);
	   				if(tID != null && !"".equals(tID)){
	   					int id=Integer.parseInt(tID);
	   					Log.d(TAG, "ONNEXTBUTTONCLICK:: id="+id);
	   					mPicPostion = ""+id;
	   				}
	   				Log.d(TAG, "ONNEXTBUTTONCLICK:: tUrl="+tUrl);
			   		Log.d(TAG, "ONNEXTBUTTONCLICK:: tPhyPath="+tPhyPath);
			   		Log.d(TAG, "ONNEXTBUTTONCLICK:: tfSize="+tfSize);
			   		Log.d(TAG, "ONNEXTBUTTONCLICK:: tProInfo="+tProInfo);
			   		Log.d(TAG, "ONNEXTBUTTONCLICK:: tDim="+tDim);
			   		isOnPrevButtonClick = true;
                	Vector<ObjectFromBrowser> objPropList1 = (Vector<ObjectFromBrowser>)mSessionMgr.getSessionData(playList);
                	// Only the first object stored for playList is updated.
                	ObjectFromBrowser brwObj = objPropList1.get(0);
                	DlnaAvcpObjectProperties dlnaAvcpObjPro = brwObj.getObjectProperty();
    				
                	Log.d(TAG, "onStart():: mPlay_type="+mPlay_type);
	    			Log.d(TAG, "onStart():: In IMAGE");	
	    			if(i != 0){
	    				String tDate = (String)tmap.get("datetaken");
	    				Log.d(TAG, "ONNEXTBUTTONCLICK:: tDate="+tDate);
	    				((DlnaAvcpImageObjectProperties)mObjProp).setDate(tDate);
	    			}
	    			DlnaAvcpImageObjectProperties avcpImgObjProp = (DlnaAvcpImageObjectProperties) dlnaAvcpObjPro;
	    			Log.d(TAG, "onNextButtonClick():: avcpImgObjProp="+avcpImgObjProp);
	    		    // Only the resource at index 0 is created, so it is replaced here
	    			avcpImgObjProp.resourceProperties()[0] = new LocalObjectProperty(Integer.parseInt(tfSize),
																				tProInfo,
																				tUrl,
																				"0", 
																				"", 
			                                                                    0,
			                                                                    0,
			                                                                    0,
			                                                                    0,
			                                                                    tDim, 
			                                                                    0, 
			                                                                    "",
			                                                                    tPhyPath);
	    				
				}else if(mPlay_type.equals("VideoPlayOn")){
					if(i == 0 || tmap.isEmpty()){
						return;
					}
	    			String tUrl=(String)tmap.get("url");
	        		Log.d(TAG, "ONNEXTBUTTONCLICK:: tUrl="+tUrl);
	        		String tfSize=(String)tmap.get("size"); 
	        		if(tfSize == null){
	        			tfSize="0";
	        		}
	        		Log.d(TAG, "ONNEXTBUTTONCLICK:: tfSize="+tfSize);
	        		String tduration=(String)tmap.get("duration");
	        		Log.d(TAG, "ONNEXTBUTTONCLICK:: tduration="+tduration);
	        		String tRating= (String)tmap.get("rating");
	        		Log.d(TAG, "ONNEXTBUTTONCLICK:: tRating="+tRating);
	        		String tsampleRate= (String)tmap.get("sampleRate");
	        		Log.d(TAG, "ONNEXTBUTTONCLICK:: tsampleRate="+tsampleRate);
	        		String tchannelNumber= (String) tmap.get("channelNumber");
	        		Log.d(TAG, "ONNEXTBUTTONCLICK:: tchannelNumber="+tchannelNumber);
	        		String tmimetype=(String)tmap.get("mimetype");
		    		Log.d(TAG, "tmimetype"+tmimetype);
	        		String tProInfo=(String)tmap.get("protocolinfo");
	        		Log.d(TAG, "ONNEXTBUTTONCLICK:: tProInfo="+tProInfo);
	        		String tTitle = (String)tmap.get("title");
	        		mObjProp.setTitle(tTitle);
	        		String tID = tImageUri.substring(tImageUri.lastIndexOf("/") + 1);
	        		Log.d(TAG, "ONNEXTBUTTONCLICK:: tID="+tID);
	        		mPicPostion = tID;
	        			
	        		isOnPrevButtonClick = true;
		    		Vector<ObjectFromBrowser> objPropList1 = (Vector<ObjectFromBrowser>)mSessionMgr.getSessionData(playList);
	    			ObjectFromBrowser brwObj = objPropList1.get(0);
	    			DlnaAvcpObjectProperties dlnaAvcpObjPro = brwObj.getObjectProperty();
	    					
		    		Log.d(TAG, "onStart():: In VIDEO");	
		    				
		    		if(i != 0){
		    			String tDate = (String)tmap.get("datetaken");
		    			Log.d(TAG, "ONNEXTBUTTONCLICK:: tDate="+tDate);
		    			((DlnaAvcpVideoObjectProperties)mObjProp).setDate(tDate);
		    		}
		    			
		    		DlnaAvcpVideoObjectProperties avcpVideoObjProp = (DlnaAvcpVideoObjectProperties) dlnaAvcpObjPro;
		    		Log.d(TAG, "onNextButtonClick():: avcpVideoObjProp="+avcpVideoObjProp);
		    		// Only the resource at index 0 is created, so it is replaced here
		    				
		    		if((tRating== null )||(tRating.equals("")))
		    			tRating="0" ;
		    		// Empty or missing numeric fields default to "0" so each Integer.parseInt
		    		// below accepts them.
		    		if((tfSize == null)||(tfSize.equals("")))
		    			tfSize="0" ;
		    		if((tsampleRate== null )||(tsampleRate.equals("")))
		    			tsampleRate="0" ;
		    		if((tchannelNumber== null )||(tchannelNumber.equals("")))
		    			tchannelNumber="0" ;
	        		avcpVideoObjProp.resourceProperties()[0] = new DlnaAvcpResourceProperties( Integer.parseInt(tfSize),
	    																						tProInfo,
	    					   													                        tUrl,
	    					   													                        tduration, 
	    					   													                        "", 
	    									                                                        Integer.parseInt(tRating),
	    									                                                        0,
	    									                                                        Integer.parseInt(tsampleRate),
	    									                                                        Integer.parseInt(tchannelNumber),
	    			                                                                                "", 
	    			                                                                                0, 
	    			                                                                                "");
				}
        		
    			// stop the current playback before the next item is played
    			Log.i(TAG, "Session id on next is " + mSessionId);
				try {
					// The play state is set to 6 before stop is sent, matching playThisTrack.
					mPlayState = 6;
					mAvt.stop(mSessionId, 1966);
                	Log.d(TAG, "onNextButtonClick():: called stop");
				} catch (Exception e) {
                	Log.d(TAG, "onNextButtonClick():: stop failed e="+e);
            	}
        	}
    	}
    	else{
    		// Key presses are dropped while mKeyLock is set, before any index or timer changes.
    		if(mKeyLock == true) {
    			Log.d(TAG, "mKeyLock == true, ignore key press");
    			return;
    		} 
    		if(mPlay_type != null && (mPlay_type.equals("ImagePlayOn") || mPlay_type.equals("VideoPlayOn")))
    		{
    			cancelPlayPictureTimer();
    			mMode = "Play_One";
    			// While mCurIndex is inside mIdList, the next picture is played and the method
    			// returns here. Past the end, buffer updates stop and session 0 is replayed.
    			if (mCurIndex < mIdList.size())
    			{
    				playNextPicture(true);
    				return;
    			}
    			else
    			{
    				asyncBufferUpdate(false);
    				playSession(0);
    			}
    		}
    	}
		// If checkMedia(1) fails, listeners only get a metachanged update at 100. Otherwise the
		// seek bar and position are reset and the next item is started.
		if(!checkMedia(1))
		{
			if (DLNAApplication.getDlnaService()!=null)
			{
				synchronized (DLNAApplication.getDlnaService()) {
                    final int tN=DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                    // Callbacks are walked from index tN-1 down to 0. A callback that throws is
                    // skipped, so the rest are still notified before finishBroadcast.
                    for (int i=tN;i>0 ;) {
                        i--;
                        try {
                            DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).updateProgress(100, "com.motorola.dlna.service.metachanged");
                            
                        } catch (Exception e) {
                            
                        }
                    }
                    DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                }
			}
		}
		else
		{
			mPlayState = 6;
			
			// notify the registered callbacks
			if(DLNAApplication.getDlnaService()!= null){
		 		synchronized (DLNAApplication.getDlnaService()){
		 			final int tN=DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
			        for (int i=tN;i>0 ;) {
			             i--;
			             try {
			            	 DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).setSeekProgress(0); 
			             } catch (RemoteException e) {
			             }
			         }
			         DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();	
		 		    } 
			 	}
			
			mPosi = ZERO_TIME;
			
			// An idle renderer (STOPPED or NO_MEDIA_PRESENT) can start the next item directly. Any
			// other state goes through startStop first.
			if(mAvtState.equals("STOPPED") ||
					mAvtState.equals("NO_MEDIA_PRESENT"))
			{
				startPrevNext(true);
				init();
			}
			else{
			startStop();
			}
			updateMdCntTypChkinLg(mSource);
		}

	}
	
	/**
	 * This method start a new session .
	 */
	public void startNewSession(){
 	  	String tempRdUdn=(String) mSessionMgr.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_UDN);
        
 	  	// The new session is refused only when the requested renderer has the same UDN as the
 	  	// current one and that renderer is still buffering. Any other renderer is accepted.
 	  	if (mRdUdn!=null && mRdUdn.equalsIgnoreCase(tempRdUdn)) {
            if (isRendererBuffering(mAvtState)){
                notifyUser (getString(R.string.invoke_player_fail));
                
                return;
            }
        }
 	  	mPosi = ZERO_TIME;
 	  	
 	  	// An unset or out-of-range index is clamped to the last item. For example, a list of 5
 	  	// gives 4, and an empty list gives -1.
 	  	if(mCurIndex == -1 || mCurIndex >= mIdList.size())
 	  	{
 	  		mCurIndex = mIdList.size() - 1;
     		Log.i(TAG, "currentind is -1 setting to: " + mCurIndex);
     	}
 	  	cleanupSession();
 	  	// The check-in is logged with the previous mStartTime and mRdName, so it must come before
 	  	// both are replaced. mStartTime is reset on the next line and mRdName is reread after
 	  	// initSession.
 	  	DLNAApplication.checkInLog(getApplicationContext().getContentResolver(), mStartTime,"playon", "dmr changed",mRdName);
 	  	mStartTime=System.currentTimeMillis();
 	  	if (mMode == "Play_All") {
 	  		stopSlideShow();
 	  	}
 	  	initSession();
 	  	init();    
        mRdName = (String) mSessionMgr.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_NAME);
        
       //session started for add. media
        	if(DLNAApplication.getDlnaService()!=null){
		 		synchronized (DLNAApplication.getDlnaService()){
     	   		final int iC=DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                  for (int i=iC;i>0 ;) {
                       i--;
                       try {
                       	DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).updateProgress(100, "com.motorola.dlna.service.rndchanged");
                            
                        } catch (Exception e) {
                            
                        }
                   }
                   DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
 	   		    } 
	    	}
        		
 	   	}
	
	
	/**
	 * Switches playback to the item at index by stopping the current one.
	 */
	public void playThisTrack(int index) {
        Log.i(TAG,"entered next listener");
        
        mPlayState = 6;
        // The requested index is recorded before stop is sent, and the seek bar is reset to 0 for
        // all callbacks.
        mNextIndex = index;
                
        // notify the registered callbacks
		if(DLNAApplication.getDlnaService()!= null){
	 		synchronized (DLNAApplication.getDlnaService()){
	 			final int tN=DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
		        for (int i=tN;i>0 ;) {
		             i--;
		             try {
		            	 DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).setSeekProgress(0); 
		             } catch (RemoteException e) {
		             }
		         }
		         DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();	
	 		    } 
		 	}
        
        try {
            mAvt.stop(mSessionId, 1966);
            Log.i(TAG, "called stop");
        } 
        catch (DlnaException e) {
            Log.i(TAG, "stop failed");
            // A failed stop is handled by error code. For -802 or -101 the warning is shown once
            // and there is no retry. For -800 nothing further happens. Any other code gets exactly
            // one more stop attempt.
            if ((e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR)|| (e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE)) {
            	if(!mWarningSent){
            		mWarningSent = true;
            		DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
            	}
            }
            
            else if (e.getErrorCode() != DLNAApplication.JNI_VM_ERROR) {
                    try {
                        mAvt.stop(mSessionId, 1966);
                        Log.d(TAG, "called stop");
                    } catch (DlnaException f) {
                            Log.i(TAG, "re-try, mAvt.stop, failed");
                            if ((f.getErrorCode() == DLNAApplication.JNI_IPC_ERROR)|| (f.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE)) {
                            	if (!mWarningSent) {
                            		mWarningSent = true;
                            		DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), f);
                            	}
                            }
                        
                    }
            }
        }
        
    }
	
	/**
	 * Only updates mSeekProgress and the callbacks' seek bars. The actual seek is sent from
	 * onSeekStopTrackingTouch.
	 */
	public void onSeekProgressChanged(int progress){
		Log.d(TAG,"***Seek operation is triggered with progress "+progress);
		Log.d(TAG,"***mTrackLength is "+mTrackLength);

		// A progress of 0 or less is ignored, so mSeekProgress keeps its previous value.
		if (progress > 0 )
		{
			mSeekProgress=progress;
			Log.d(TAG,"*** mSeekProgress is "+mSeekProgress);
			
			String seekTime;

			if (mTrackLength>0)
			{
				// Progress is a percentage of MAX_PROGRESS, and mTrackLength is taken as seconds.
				// The multiply happens in long arithmetic before the divide. For example, 240 s at
				// 25 gives 60 s, and 240 s at 33 gives 79 s because 79.2 is truncated.
				long tTargetTrackPosInSecond=mTrackLength*mSeekProgress/MAX_PROGRESS;
				seekTime = convertDuration(tTargetTrackPosInSecond);
		       	Log.d(TAG,"***target seek time position is "+seekTime);
			
				//don't notify if paused
		       	if (seekTime!=null && mPlayState != 4) {
					if(DLNAApplication.getDlnaService()!= null){
						synchronized (DLNAApplication.getDlnaService()){
				    		int i;
			           	   	final int tN=DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
			                for (i=tN;i>0 ;) {
			                    i--;
			                    try {
				                   	DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).setSeekProgress(mSeekProgress);
				                   
			                    } catch (RemoteException e) {
			                    }
			                }
			                DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();	
						    }
					}	    				        	
				}
			}
		}
		
	}

	/**
	 * This method performs seek operation.
	 */
	public void onSeekStopTrackingTouch()
	{
		String seekTime;
		int i;
		
		Log.d(TAG,"***onStopTrackingTouch");
		//seek only while the renderer is playing, transitioning or buffering
		if(!(mAvtState.equalsIgnoreCase("PLAYING") 
				|| mAvtState.equalsIgnoreCase("bufferingStopped")
				|| mAvtState.equalsIgnoreCase("TRANSITIONING") 
				|| mAvtState.equalsIgnoreCase("BUFFERING_STARTED") 
				|| mAvtState.equalsIgnoreCase("BUFFERING_STOPPED")
				|| mAvtState.equalsIgnoreCase("bufferingStarted"))
				)
		{
			// The renderer is in no seekable state, so the bar is not left at the dragged spot. If
			// playback is not paused the bar goes back to 0; if it is paused (mPlayState 4) it
			// goes back to mProg.
			if(mPlayState != 4) {
				Log.d(TAG,"***not just paused");
				if(DLNAApplication.getDlnaService()!= null){
							synchronized (DLNAApplication.getDlnaService()){
								final int tN=DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
								for (i=tN;i>0 ;) {
									i--;
									try {
										DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).setSeekProgress(0); 
									} catch (RemoteException e) {
									}
								}
								DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
								}
							}
			}
			else {
				Log.d(TAG,"*** just paused");
				if(DLNAApplication.getDlnaService()!= null){
		 		synchronized (DLNAApplication.getDlnaService()){
	 			final int tN=DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
		        for (i=tN;i>0 ;) {
		             i--;
		             try {
		            	 DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).setSeekProgress(mProg); 
		             } catch (RemoteException e) {
		             }
		         }
		         DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();	
	 		    } 
			
				}
			}
		}
		else
		{
			// Buffer updates are turned off before seeking from PLAYING. Other accepted states
			// seek without this.
			if (mAvtState.equalsIgnoreCase("PLAYING")) {
				asyncBufferUpdate(false);
			}
			
			if (mTrackLength>0 && mSeekProgress>0)
			{
				// This is the same percentage-to-seconds mapping as in onSeekProgressChanged, so
				// the bar position and the seek target agree. For example, 600 s at 50 gives 300
				// s.
				long tTargetTrackPosInSecond=mTrackLength*mSeekProgress/MAX_PROGRESS;

				seekTime = convertDuration(tTargetTrackPosInSecond);
		       	Log.d(TAG,"***target seek time position is "+seekTime);
			
		       	// No seek is sent without a session, and -1 means no session is open.
		       	if (seekTime!=null && mSessionId!=-1)
		       	{
		       		Log.d(TAG,"***try to seek ");

		       		try {
		   		    	mAvt.seek(mSessionId, "REL_TIME",	seekTime, 1999);
					}                 
		       		catch (DlnaException e) {
		       			Log.d(TAG, "Caught exception when calling seek()");
		       			// Codes -802 and -101 raise the critical warning at most once while
		       			// mWarningSent stays set, and they return before mJustSeeked is set. Any
		       			// other error code falls through, so mJustSeeked is still set.
		       			if ((e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR)	|| (e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE)) {
			       			if (!mWarningSent) {
			       				mWarningSent = true;
			       				DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
			       			}
		       				return;
		       			}
		       			
		       		}
		       	
		       		// mJustSeeked is static, so the flag is shared by every instance of this
		       		// service.
		       		mJustSeeked = true;
		       		
		       	}
			}	
		}
	}


	private void updateVolume() {
	}

	/**
	 * Toggles the static flag first, so it flips even when no session is open or the renderer call
	 * fails, and the next call always takes the other branch. Muting sends setMute only while
	 * mSessionId is not -1.
	 */
	private void handleMute() {
		mMuted = !mMuted;
		if (mMuted) {
			Log.d(TAG, "*** try to call setMute with mSessionId as " + mSessionId);
			if (mSessionId != -1) {
				try {
					Log.d(TAG, "*** Try to set Volume to mute");
					mRcs.setMute(mSessionId, mChannel, true, 1999);
				} catch (DlnaException e) {
					notifyUser(getString(R.string.set_mute_failed));
					Log.d(TAG, "*** Can't set Volume to mute");
					// Only the first -802 or -101 error is passed to DlnaBgExceptionHandling; once
					// mWarningSent is set, later ones get only the user notice above.
					if ((e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR || e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) && !mWarningSent) {
						mWarningSent = true;
						DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
					}
				}
			}
			Log.d(TAG, "Set menu to Unmute");
		} else {
			// Restore the last known volume only if it is within range
			if (mVolume <= mMaxVolume && mSessionId != -1 && mVolume > 0) {
				Log.d(TAG, "*** Unmute to volume " + mVolume);
				try {
					mRcs.setMute(mSessionId, mChannel, false, 1999);
					mRcs.setVolume(mSessionId, mChannel, mVolume, 1999);
				} catch (DlnaException e) {
					notifyUser(getString(R.string.set_vol_failed));
					Log.d(TAG, "*** Can't set Volume");
					if ((e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR || e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) && !mWarningSent) {
						mWarningSent = true;
						DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
					}
				}
			}
			Log.d(TAG, "Set menu to mute");
		}
	}

	private void updatePausePlay() {
		// Rebuilds the whole notification on each call; posting under the fixed id 254 replaces
		// the earlier one instead of adding another.
		NotificationManager nm = (NotificationManager) getSystemService("notification");
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.statusbar);
		Notification status = new Notification();
		Intent cancelIntent = new Intent();
		cancelIntent.setAction("com.motorola.Dlna.STOP_ALL_SERVICES");
		status.contentView = views;
		status.flags |= Notification.FLAG_ONGOING_EVENT;
		status.icon = R.drawable.stat_notify_play_on;
		Intent contentIntent = new Intent(this, DlnaDmcPlayer.class);
		contentIntent.putExtra("Viewer", true);
		status.contentView.setImageViewResource(R.id.thumbItem, R.drawable.stat_notify_play_on);
		// mObjProp must be non-null here, since the title is read unconditionally.
		views.setTextViewText(R.id.trackname, mObjProp.title());
		// 0 == visible
		views.setViewVisibility(R.id.thumbItem, 0);
		views.setViewVisibility(R.id.playon, 0);
		views.setViewVisibility(R.id.cancel_layout, 0);
		views.setTextViewText(R.id.playon, getString(R.string.playing_on, mRdName));
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for request code 0, so a tap always
		// carries this intent's "Viewer" extra.
		PendingIntent launchPendingIntent = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, 0);
		status.contentView.setOnClickPendingIntent(R.id.cancel_icon, cancelPendingIntent);
		status.contentView.setOnClickPendingIntent(R.id.playon_data, launchPendingIntent);
		nm.notify(254, status);
	}

	/**
	 * Moves by direction via setNextMedia and plays only if that succeeds and the index is still
	 * inside mIdList. Otherwise playback ends: idle state, keys unlocked, then either the service
	 * stops or callbacks get "playbackcomplete".
	 */
	private void playSession(int direction) {
		Log.d(TAG, "entered playSession " + direction);

		if (setNextMedia(direction) == true && mCurIndex < mIdList.size()) {
			playNewSession();
			mIsPlaying = false;
		} else {
			if (mCurIndex >= mIdList.size())
				Log.i(TAG, "mCurIndex: " + mCurIndex +"  mIdList.size: "+mIdList.size());
			else
				Log.i(TAG, "setNextMedia is false");
			if(mMode == "Play_All") stopSlideShow();
			gotoIdleState();
			mKeyLock =false;
			if(DLNAApplication.getDlnaService() == null) {
				mCurIndex = -1;
				// Overrides the default "playback fail" so this end counts as normal completion.
				checkInErrorString = "playback complete";
				stopSelf();
			}
			else{
				synchronized(DLNAApplication.getDlnaService()) {
					final int number = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
					// i is decremented inside the try before the call, so a throwing callback is
					// skipped and the loop still ends. A failing callback never blocks the others
					// or the finishBroadcast below.
					for (int i = number; i > 0;) {
						try {
							i--;
							DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).updateProgress(100, "com.motorola.dlna.service.playbackcomplete");
						} catch (Exception e) {
						}
					}
					DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
				}
			}
		}
	}

	/**
	 * Resets per-track state and cancels the position timer before a new item starts. After a
	 * resource is chosen, any open session is terminated, then playTo is sent; both steps get one
	 * retry on errors other than -802, -101 and -800.
	 */
	private void playNewSession() {
		Log.d(TAG, "entered playNewSession ");
		String tempMimeType = "";

		mIsPlaying = false;
		mKeyLock = true;
		mJustSeeked = false;
		Log.d(TAG, "set mKeyLock = true");
		mTrackLength = 0;

		if (positionTimer != null) {
			positionTimer.cancel();
			positionTimer = null;
		}
        getDevice();

		if (mIdList == null) {
			mPlayState = 0;
		} else {
			// mCurIndex must be a valid index into mIdList here.
			tempMimeType = getMimeType(this.mContentUri,  mIdList.get(mCurIndex).intValue());
			// Substring match on the MIME type; an item that is neither video nor image leaves
			// mSource as it was for the previous item.
			if (tempMimeType != null && tempMimeType.contains("video")) {
				mSource = 3;//Video
				setUpLocalVideoContentList(mIntent);
			} else if (tempMimeType != null && tempMimeType.contains("image")) {
				mSource = 1;//picture
				setUpLocalPictureContentList(mIntent);
			}

            if(DLNAApplication.getDlnaService() != null)
            {
            	synchronized(DLNAApplication.getDlnaService()) {
    				final int number = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
    				for (int i = number; i > 0;) {
    					try {
    						i--;
    						DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).updateProgress(100, "com.motorola.dlna.service.metachanged");
    					} catch (Exception e) {
    					}
    				}
    				DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
    			}
            }

			// Both checks are needed: parseResource calls mSinkProtocolInfo.contains without a
			// null check.
			if (getNextMedia() == false || this.mSinkProtocolInfo == null) {
				Log.d(TAG, "getNextMedia failed");
				mPlayState = 0;
			} else {

				Log.d(TAG, "start to parseResouce");
				mRetryCount = 0;

				if(parseResource() == false)
				{
					Log.d(TAG, "parse resource failed");

					// In Play_All an unplayable item is skipped by calling playSession(1), which
					// can call back into this method. Each unplayable item in a row adds one level
					// of recursion.
					if(mMode.equalsIgnoreCase("Play_All"))
					{
						Log.d(TAG, "in PlayAll mode, parse next media");
						playSession(1);
					}
					else
					{
					    Log.d(TAG, "none PlayAll mode, and no resouce found at all");

					    notifyUser(getString(R.string.render_error_unsupported_media_format));

					    mPlayState = 0;
					    mKeyLock = false;
					    mAvtState = "NO_MEDIA_PRESENT";
					    gotoIdleState();

					    if(DLNAApplication.getDlnaService() != null)
					    {
					    	synchronized(DLNAApplication.getDlnaService()) {
			    				final int number = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
			    				for (int i = number; i > 0;) {
			    					try {
			    						i--;
			    						DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i).updateProgress(100, "com.motorola.dlna.service.playbackcomplete");
			    					} catch (Exception e) {
			    					}
			    				}
			    				DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
			    			}
					    }
						Log.d(TAG, "set mKeyLock = false");
					}
				}
				else
				{
					// Stores the first resource's URL, not the matched one; checkNewSession
					// compares it with the play-list entry's first-resource URL.
					mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAYING_URL, mObjProp.resourceProperties()[0].URL());
					Log.d(TAG, "save playing url = " + mObjProp.resourceProperties()[0].URL());

					unsubscribeSession();

		        	if(mCms == null){
		        		renderAlertCancel(getString(R.string.render_error_remote_no_response), 100);
        			}else{
                            // -1 marks no open session; any previous one is terminated before
                            // playTo.
                            if (mSessionId != -1){
    	        			try{
    		        			mCms.terminateSession(mSessionId);
    		        			Log.d(TAG, "terminated session: " + mSessionId);
    		        			mSessionId = -1;

    	        			}catch (DlnaException e1){
    	        				Log.d(TAG, "terminate session failed, session: " + mSessionId);
    	        				// -802 and -101 abort after a one-time escalation, and -800 aborts
    	        				// with an alert. Any other code gets one retry of
    	        				// terminateSession.
    	        				if (e1.getErrorCode()==DLNAApplication.JNI_IPC_ERROR || e1.getErrorCode()==DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE ) {
                                                if(!mWarningSent) {
                                                     mWarningSent = true;
                                                     DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e1);
                                                }
                                                return;
    	        				} else if(e1.getErrorCode()==DLNAApplication.JNI_VM_ERROR){
                                renderAlertCancel(getString(R.string.invoke_player_fail), e1.getErrorCode());
                                return;

                            } else {

                                try{
                                    // Give re-try option to recover
                                    mCms.terminateSession(mSessionId);
                                    Log.d(TAG, "terminated session: " + mSessionId);
                                    mSessionId = -1;

                                }catch (DlnaException f){
                                    Log.i(TAG, "re-try, mCms.terminateSession, failed");
                                    if(f.getErrorCode()==DLNAApplication.JNI_IPC_ERROR || f.getErrorCode()==DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE){
                                        if(!mWarningSent) {
                                            mWarningSent = true;
                                            DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), f);
                                        }
                                        return;
                                    }
                                    //still fail after two try.
                                    renderAlertCancel(getString(R.string.invoke_player_fail), f.getErrorCode());
                                    return;
                                }
    	        			}
        				}
                            }
        			}
					mPlayState = 2;
					init();
					mProg = 0;
					mIgnoreStop = true;
					Log.d(TAG, "set mIgnoreStop = " + mIgnoreStop);
					updateMdCntTypChkinLg(mSource);

					try {
						// Cleared before each playTo so receviedPlayToResult() reflects only this
						// request.
						mReceviedPlayToResult = false;

						// mSource 7 sends the 3-box form with the media server UDN and 1966. Every
						// other source sends the 2-box form with a null server UDN and 0.
						if(mSource == 7)
						{
							Log.d(TAG, "3-box, called playTo");
							Log.d(TAG, "mResProp = "+mResProp+" mObjProp = "+mObjProp+"mMsUdn = "+mMsUdn +" mRdUdn"+mRdUdn);
							mCms.playTo(mResProp, mObjProp, mMsUdn, mRdUdn, 1966);
						}
						else
						{
							Log.d(TAG, "2-box, called playTo");
							Log.d(TAG, "mResProp = "+mResProp+" mObjProp = "+mObjProp+"mMsUdn = "+ null +" mRdUdn"+mRdUdn);
							mCms.playTo(mResProp, mObjProp, null, mRdUdn, 0);
						}
						mPlayToTimer = new Timer();
						mPlayToTimer.schedule(new TimerTask() {
							public void run() {
								if (DLNAApplication.getBgDmc() != null) {
									if(!DLNAApplication.getBgDmc().receviedPlayToResult()) {
									}
								}
							}
						}, 30000L);
					} catch (DlnaException e) {
						Log.d(TAG, "playto failed");
					    // Same policy as terminateSession: escalate -802 and -101 once, alert on
					    // -800, otherwise retry playTo once. A second failure alerts unless it is
					    // -802 or -101.
					    if (e.getErrorCode()==DLNAApplication.JNI_IPC_ERROR || e.getErrorCode()==DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE ) {
                                                if(!mWarningSent) {
                                                    mWarningSent = true;
                                                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
                                                }
                                            }else if(e.getErrorCode()==DLNAApplication.JNI_VM_ERROR){
                                                renderAlertCancel(getString(R.string.render_error_remote_no_response), e.getErrorCode());
                                            } else  {

    	        			    try {
    	        			        mReceviedPlayToResult = false;

    	        			        if(mSource == 7)
    	        			        {
    	        			        	Log.d(TAG, "3-box, called playTo");
    	        			        	Log.d(TAG, "mResProp = "+mResProp+" mObjProp = "+mObjProp+"mMsUdn = "+mMsUdn +" mRdUdn"+mRdUdn);
    	        					    mCms.playTo(mResProp, mObjProp, mMsUdn, mRdUdn, 1966);
    	        				    }
    	        				    else
    	        				    {
    	        				    	Log.d(TAG, "2-box, called playTo");
    	        				    	Log.d(TAG, "mResProp = "+mResProp+" mObjProp = "+mObjProp+"mMsUdn = "+ null +" mRdUdn"+mRdUdn);
    	        				        mCms.playTo(mResProp, mObjProp, null, mRdUdn, 0);
    	        			        }
    	        			    } catch (DlnaException f) {
                                    	Log.i(TAG, "re-try, mCms.terminateSession, failed");
                                        if(f.getErrorCode()==DLNAApplication.JNI_IPC_ERROR || f.getErrorCode()==DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE ) {
                                              if(!mWarningSent) {
                                                  mWarningSent = true;
                                                  DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), f);
                                              }
                                        } else{
                                              renderAlertCancel(getString(R.string.render_error_remote_no_response), f.getErrorCode());
                                        }
    	        			    }
					    }
					}
				}
			}
		}
	}

	/**
	 * Picks the first resource whose protocolInfo, cut to its first three colon-separated fields,
	 * appears in mSinkProtocolInfo. Null entries are skipped. A null or short protocolInfo stops
	 * the scan for all later resources. Returns false when mObjProp or the first resource is null.
	 */
	private boolean parseResource() {

        Log.d(TAG, "entered parseResource");
		if ( mObjProp != null && mObjProp.resourceProperties() != null && mObjProp.resourceProperties()[0] != null) {

			Log.d(TAG, "objectType = "+mObjProp.objectType());
			Log.d(TAG, "totalChildrenCount = "+mObjProp.totalChildrenCount());
			Log.d(TAG, "hasThumbnail = "+mObjProp.hasThumbnail());
			Log.d(TAG, "objectID = "+mObjProp.objectId());
			Log.d(TAG, "parentID = "+mObjProp.parentId());
			Log.d(TAG, "objectTitle = "+mObjProp.title());

			Log.d(TAG, "mSinkProtocolInfo = "+mSinkProtocolInfo);

			mResProp = null;
			for(int i = 0;i< mObjProp.resourceProperties().length;i++)
			{
				if(mObjProp.resourceProperties()[i] == null)
				{
					continue;
				}

				String resProtocol = mObjProp.resourceProperties()[i].protocolInfo();
				Log.d(TAG, "resProtocol = "+resProtocol);

				if(resProtocol == null)
				{
					Log.d(TAG, "resProtocol = null");
					break;
				}
				String[] s = resProtocol.split(":");

				if(s.length < 4)
				{
					Log.d(TAG, "invalid resProtocol");
					break;
				}
				// e.g. "http-get:*:video/mp4:DLNA.ORG_PN=AVC" becomes "http-get:*:video/mp4"; the
				// fourth field is ignored when matching.
				resProtocol  = s[0]+":"+s[1]+":"+s[2];
				Log.d(TAG, "chopped resProtocol = "+resProtocol);

				// Plain substring search over the whole sink string, not a per-entry comparison.
				if(mSinkProtocolInfo.contains(resProtocol))
				{
					Log.d(TAG, "found matched protocol");
					mResProp = mObjProp.resourceProperties()[i];
					break;
				}
			}

			if(mResProp == null)
			{
				Log.d(TAG, "can't find playable resource!!");

				// In Play All mode, warn the user at most once per timeout period.
				if(mMode.equalsIgnoreCase("Play_All") && mShowWarning)
				{
					Log.d(TAG, "start warning timer");
					mShowWarning = false;
				    String type = "None";
			        // The type shown is the third field of the first resource, e.g. "audio/x-flac"
			        // from "http-get:*:audio/x-flac:*", or "None" when absent.
			        if ( mObjProp.resourceProperties().length > 0 && mObjProp.resourceProperties()[0].protocolInfo() != null) {
			            String[] t = mObjProp.resourceProperties()[0].protocolInfo().split(":");
			            if (t.length > 2) {
			                type = t[2];
			            }
			        }
					String string = getString(R.string.render_error_skipping_file_1) +  type + getString(R.string.render_error_skipping_file_2);
					notifyUser(string);
					Timer timer = new Timer();
				    timer.schedule(new TimerTask () {
				        public void run () {
				            if (DLNAApplication.getBgDmc() != null) {
				            	DLNAApplication.getBgDmc().mShowWarning = true;
				            }
				        }
				    }, 30000L);
				}
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * True only when the controller status is "RENDERER CONTROLLER STARTED", the renderer UDN
	 * equals the playing renderer UDN, and the current play-list URL equals the saved playing URL.
	 * A missing status, playing UDN or playing URL returns false.
	 */
	public boolean checkNewSession(){
		Vector<ObjectFromBrowser> checkIDList = new Vector<ObjectFromBrowser>();

        Log.i(TAG,"checkNewSession enter");
        DlnaBgSessionManager checkInSession = DlnaBgSessionManager.getInstance();

        if( checkInSession == null){
        	return false;
        }

        //get status
        String checkInStatus = null;
        if(checkInSession.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_CONTROLLER_STATUS) == null){
        	return false;
        }
        else{
        	checkInStatus = (String)checkInSession.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_CONTROLLER_STATUS);
        }

        //get parameter
        String rendererUdn = null;
        rendererUdn = (String)checkInSession.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_UDN);

        String playingRendererUdn = null;
        if(checkInSession.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAYING_RENDER_UDN) == null){
        	return false;
        }
        else{
        	playingRendererUdn = (String)checkInSession.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAYING_RENDER_UDN);
        }

        // URL of the current item in the stored play list
        checkIDList = (Vector<ObjectFromBrowser>)checkInSession.getSessionData(playList);
        // The stored index must be present and within the stored list.
        int k = (Integer)checkInSession.getSessionData(curPlayListIndex);

        String currentItemUrl = null;
        currentItemUrl = checkIDList.elementAt(k).getObjectProperty().resourceProperties()[0].URL();

        String playingUrl = null;
        if(checkInSession.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAYING_URL) == null){
        	return false;
        }
        else{
        	playingUrl = (String)checkInSession.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAYING_URL);
        }

		Log.d(TAG, " status = " + checkInStatus);
		Log.d(TAG, " s1 = " + rendererUdn);
		Log.d(TAG, " s2 = " + playingRendererUdn);
		Log.d(TAG, " s3 = " + currentItemUrl);
		Log.d(TAG, " s4 = " + playingUrl);
		boolean ret = false;
		if( checkInStatus == null || checkInStatus.equals("RENDERER CONTROLLER STARTED") == false
				|| rendererUdn.equals(playingRendererUdn) == false || currentItemUrl.equals(playingUrl) == false) {
        	ret = false;
        }
        else{
        	ret = true;
        }
		return ret;
	}

	/**
	 * Checks only the controller status, not the renderer or URL.
	 */
	public static boolean checkInitSession(){
        boolean ret = false;
        DlnaBgSessionManager checkInSession = DlnaBgSessionManager.getInstance();
        Log.i(TAG,"checkInitSession enter");

        if(checkInSession.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_CONTROLLER_STATUS) == null){
        	return false;
        }

        String checkInstatus = (String)checkInSession.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_CONTROLLER_STATUS);
        if(checkInstatus != null && checkInstatus.equals("RENDERER CONTROLLER STARTED")){
        	ret = true;
        }
        else{
        	ret = false;
        }
        return ret;

	}


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        mStartTime = System.currentTimeMillis();

        //Check whether DlnaProfileService is running or not. If not running then start it.
        if (!DlnaProfileService.isServiceStarted()) {
            Intent mDFSIntent = new Intent();
            mDFSIntent.setClass(this, DlnaProfileService.class);
            startService(mDFSIntent);
        }

        Log.i(TAG, "Into onStart");

        mWaitingForNullIntent = false;
        // A start with no intent or no extras only cancels notification 254. The service stops
        // itself only when DLNAApplication.getDlnaService() is null. Either way it returns before
        // WiFi is locked or mIntent is replaced.
        if (intent == null || intent.getExtras() == null) {
            Log.d(TAG, "intent is null");
            NotificationManager mng = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            mng.cancel(254);
            
            if (DLNAApplication.getDlnaService() == null) {
                Log.i(TAG, "stopping self");

                this.stopSelf();
            }

            return;
        }
        if (mJustSeeked) {
            mJustSeeked = false;
        }
        // WiFi is locked only for starts that carry extras.
        DLNAApplication.lockWiFi(getApplicationContext());
        intent.getAction();
        mIntent = intent;

        bundle = intent.getBundleExtra("Bundle");
        if (bundle != null)
            intent.putExtras(bundle);
        if (bundle != null)
            Log.i(TAG, "BUndle not null");
        else
            Log.i(TAG, "BUNDLE NULL ###");

        String tempRdUdn = (String) mSessionMgr.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_UDN);

        // Refuse the request only when all four hold: the bundle does not ask for
        // connectToCurrentRenderer, a renderer UDN is remembered, it matches the session's
        // renderer (case ignored), and that renderer is still buffering. Clients get progress 127
        // "PlaybackStarted" and the user sees the failure text.
        if (bundle != null && !bundle.getBoolean("connectToCurrentRenderer") && mRdUdn != null
                && mRdUdn.equalsIgnoreCase(tempRdUdn) && isRendererBuffering(mAvtState)) {
            // the same renderer is still buffering, report and refuse the new request
            if (DLNAApplication.getDlnaService() != null) {
                // Each broadcast locks the service object and counts down from the value
                // beginBroadcast returned. Errors from each callback are swallowed so one failing
                // client neither stops the rest nor skips finishBroadcast, which must always pair
                // with beginBroadcast.
                synchronized (DLNAApplication.getDlnaService()) {
                    int j = 0;
                    j = DLNAApplication.getDlnaService()
                            .getServiceCallback().beginBroadcast();
                    while (j > 0) {
                        j--;
                        try {
                            DLNAApplication
                                    .getDlnaService().getServiceCallback()
                                    .getBroadcastItem(j)
                                    .updateProgress(DLNAApplication.PLAYBACK_STARTED, "PlaybackStarted");
                        } catch (Exception e) {
                        }
                    }
                    DLNAApplication.getDlnaService().getServiceCallback()
                            .finishBroadcast();
                }
            }
            notifyUser(getString(R.string.invoke_player_fail));
        } else if (bundle != null && !bundle.getBoolean("connectToCurrentRenderer")) {
            Message msg1 = getMyHandler().obtainMessage();

            msg1.what = INIT_SESSION;
            msg1.obj = bundle;
            msg1.sendToTarget();

        } else {
            Message msg1 = getMyHandler().obtainMessage();

            msg1.what = PROCESS_EXTRAS;
            msg1.obj = bundle;
            msg1.sendToTarget();

        }
    }

    /**
     * This returns early when mCurIndex is outside mIdList. Pause/play and repeat images are
     * refreshed only when an object property is set.
     */
    private void init() {
        if (mIdList != null) {
            if (mCurIndex >= mIdList.size() || mCurIndex < 0) {
                Log.d(TAG, "play index reached the end or head of list");
                return;
            }
            if (mObjProp != null) {
                Log.d(TAG, "get object property at index " + mIndex);
                updatePausePlay();
                setRepeatButtonImage();
            }
        } else
            Log.d(TAG, "Session data not set");

    }

    /**
     * addObjIdList is rebuilt from scratch on every call, and addRows is set once all ids have
     * been processed.
     */
    private void updatePlayList(int[] list, String sortOrder) {
        DlnaAvcpObjectProperties objProp;
        ObjectFromBrowser objNode;

        BgLocalListContainer mNewList = new BgLocalAudioListContainer(DlnaBgDmcPlayer.this);

        addObjIdList.clear();
        Object stored = mSessionMgr.getSessionData(playList);
        Vector<ObjectFromBrowser> addList = (stored instanceof Vector) ? (Vector<ObjectFromBrowser>) stored : new Vector<ObjectFromBrowser>();
        for (int i = 0; i < list.length; i++) {
            Cursor cursor = null;
            // mRemotePadding of -1 means every id is treated as local audio. Otherwise only ids
            // below it are queried, so ids at or above it add nothing to addObjIdList.
            if (mRemotePadding == -1 || list[i] < mRemotePadding) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, list[i]);
                if (DlnaCdsManager.mCpTypeDlna) {
                    // The "distinct" query parameter is added only in DLNA mode.
                    cursor = getContentResolver().query(uri.buildUpon().appendQueryParameter("distinct", "true").build(),
                                                        DlnaBgDataSourceCommonUtility.AUDIO_ALL_PROJECTION,
                                                        null,
                                                        null,
                                                        null);
                }else{
                    cursor = getContentResolver().query(
                            uri, DlnaBgDataSourceCommonUtility.AUDIO_ALL_PROJECTION, null, null, null);
                    
                }
                // This makes the next viewContent call return without saving.
                requestSent = true;

                ((BgLocalAudioListContainer) mNewList).createMediaObjectNode("4", cursor, 2);
                // Each id is queried on its own, so only the first object built from it is kept.
                // Clearing the container after every id keeps get(0) pointing at the current id's
                // object.
                if (mNewList.getObjectsAdded() != null && mNewList.getObjectsAdded().size() > 0) {
                    objNode = mNewList.getObjectsAdded().get(0);
                    objProp = objNode.getObjectProperty();
                    addObjIdList.add(objProp.objectId());
                    addList.add(objNode);
                }
                if (cursor != null) {
                    cursor.close();
                }
                mNewList.clearObjectsAdded();
            }
        }

        // This stores the play list with the newly built objects appended under the playList key.
        mSessionMgr.setSessionData(playList, addList);
        addRows = true;
    }

    private void setUpLocalPictureContentList(Intent intent) {
        Log.i(TAG, "setUpLocalPictureContentList:: intent=" + intent);
        DlnaBgSessionManager.getInstance();
        if (intent.getBooleanExtra("Online", false)) {
            Log.i(TAG, "IS ONLINE");
            Vector<ObjectFromBrowser> mObjListToRender = new Vector<ObjectFromBrowser>();
            mObjListToRender.clear();

            if (mLocalImageAdapter == null) {
                mLocalImageAdapter = new BgLocalImageListContainer(DlnaBgDmcPlayer.this, true,intent);
            } else {
                
                mLocalImageAdapter.clearObjectsAdded();
            }
            mLocalAdapter = mLocalImageAdapter;

            String[] lsUri = intent.getStringArrayExtra("Array_URI");
            String tUri = null;

            // The index must be 0 or above and inside Array_URI. When the array is missing,
            // tUri stays null.
            if(lsUri != null && lsUri.length > 0 && mCurIndex >= 0 && mCurIndex < lsUri.length)
                tUri = lsUri[mCurIndex];
            
            Cursor cursor = null;
            cursor = BgLocalImageListContainer.getOnlineCursorForMediaId(DlnaBgDmcPlayer.this, tUri);
            
            mLocalAdapter.createMediaObjectNode("B", cursor, 1);

            if (cursor != null) {
                cursor.close();
            }
            mObjListToRender.addAll(mLocalAdapter.getObjectsAdded());

            Log.i(TAG, "setUpLocalPicContentList:: list size got" + mObjListToRender.size());
            mLocalAdapter.clearObjectsAdded();

            // An empty result shows the "No more pics" alert and leaves mObjProp, mIndex and
            // mObjList as they were.
            if (mObjListToRender.size() == 0) {
                Log.i(TAG, "setUpLocalPicContentList:: list size got" + mObjListToRender.size());
                renderAlertCancel("No more pics", 100);
            } else {

                // the adapter list was cleared above, so take the object from the copied list
                mCurrentObjProp = mObjListToRender.get(0);
                mObjProp = mObjListToRender.get(0).getObjectProperty();
                mIndex = 0;
                mObjList = mObjListToRender;

            }

        }

        else if (intent.getBooleanExtra("Play_on_Gallery", true)) {
            Log.i(TAG, "IS PLAYON");

            if (mLocalImageAdapter == null) {
                mLocalImageAdapter = new BgLocalImageListContainer(DlnaBgDmcPlayer.this);   
            } else {
                mLocalImageAdapter.clearObjectsAdded();
            }
            mLocalAdapter = mLocalImageAdapter;

            Cursor cursor = null;
            if (DlnaCdsManager.mCpTypeDlna) {
                cursor = getContentResolver().query(
                        Uri.parse(mUriList.get(mCurIndex)), DlnaBgDataSourceCommonUtility.IMAGE_ALL_PROJECTION, null, null, null);
            }else{
                cursor = getContentResolver().query(
                        Uri.parse(mUriList.get(mCurIndex)), DlnaBgDataSourceCommonUtility.IMAGE_ALL_PROJECTION, null, null, null);
                
            }
            mLocalAdapter.createMediaObjectNode("B", cursor, 1);

            if (cursor != null) {
                cursor.close();
            }

            // This needs the URI at mCurIndex to yield at least one row. With no rows, get(0)
            // throws.
            mCurrentObjProp = mLocalAdapter.getObjectsAdded().get(0);
            mObjProp = mLocalAdapter.getObjectsAdded().get(0).getObjectProperty();

            getBitmap(getContentResolver(), mIdList.get(mCurIndex).intValue());
            Parcel.obtain();

            if (mObjProp == null)
                Log.i(TAG, "mOBj prop is null");
            metaDataBundle = new Bundle();
            if (mObjProp != null) {
                metaDataBundle.putString("title", mObjProp.title());
                // Size and date go into the bundle twice: "size" and "date" hold display strings,
                // while "sizeori" and "dateori" hold the raw values. Only the first resource's
                // size is used.
                metaDataBundle.putString("size", convertToMB(mObjProp.resourceProperties()[0].size()));
                metaDataBundle.putLong("sizeori", mObjProp.resourceProperties()[0].size());
            }

            String temp = ((DlnaAvcpImageObjectProperties) mObjProp).date();
            Log.i(TAG, "date is " + ConvertDate(temp));
            metaDataBundle.putString("date", convertDateToSysFormat(temp));
            metaDataBundle.putString("dateori", temp);

            metaDataBundle.putParcelable("bmp", mBitmap);
            metaDataBundle.putString("renderer", mRdName);
            // Clear only after the metadata has been read from the container's first object.
            mLocalAdapter.clearObjectsAdded();
            if (DLNAApplication.getDlnaService() != null) {
                    synchronized (DLNAApplication.getDlnaService()) {
                        int j = 0;
                        j = DLNAApplication.getDlnaService()
                                .getServiceCallback().beginBroadcast();
    
                        Log.i(TAG, "J value is " + j);
                        while (j > 0) {
                            j--;
                            try {
                                DLNAApplication
                                        .getDlnaService().getServiceCallback()
                                        .getBroadcastItem(j)
                                        .setFileInfo(metaDataBundle);
                            } catch (Exception e) {
                            }
                        }
                        DLNAApplication.getDlnaService().getServiceCallback()
                                .finishBroadcast();
                    }
                    Log.i(TAG, "Sent get file info");
            }
        }
    }

    /**
     * mIndex is always 0 here, since each query is for the single URI at mCurIndex. The online
     * branch only picks the adapter: it queries nothing and sends no file info.
     */
    private void setUpLocalVideoContentList(Intent intent) {
        mIndex = 0;
        DlnaBgSessionManager.getInstance();
        Log.d(TAG, "Entry setUpLocalVideoContentList");
        mIndex = 0;
        Log.i(TAG, "Received args Position from Single group" + mIndex);
        if (intent.getBooleanExtra("Online", false)) {
            Log.i(TAG, "setUpLocalVideoContentList:: 3argu");
            if (mLocalVideoAdapter == null) {
                mLocalVideoAdapter = new BgLocalVideoListContainer(DlnaBgDmcPlayer.this, true,
                        intent);
            } else {
                mLocalVideoAdapter.clearObjectsAdded();
            }
            mLocalAdapter = mLocalVideoAdapter;

        } else {
            Log.i(TAG, "setUpLocalVideoContentList:: 1argu");
            if (mLocalVideoAdapter == null) {
                mLocalVideoAdapter = new BgLocalVideoListContainer(DlnaBgDmcPlayer.this);
            } else {
                mLocalVideoAdapter.clearObjectsAdded();
            }
            mLocalAdapter = mLocalVideoAdapter;
            Cursor cursor = null;
            if (DlnaCdsManager.mCpTypeDlna) {
                cursor = getContentResolver().query(
                        Uri.parse(mUriList.get(mCurIndex)), DlnaBgDataSourceCommonUtility.VIDEO_ALL_PROJECTION, null, null, null);
            }else{
                cursor = getContentResolver().query(
                        Uri.parse(mUriList.get(mCurIndex)), DlnaBgDataSourceCommonUtility.VIDEO_ALL_PROJECTION, null, null, null);
            }

            mLocalAdapter.createMediaObjectNode("8", cursor, 3);

            if (cursor != null) {
                Log.i(TAG, "Cursor is not null");
                cursor.close();
            }

            // Like the picture path, this throws when the URI yields no row.
            mCurrentObjProp = mLocalAdapter.getObjectsAdded().get(mIndex);
            mObjProp = mLocalAdapter.getObjectsAdded().get(mIndex).getObjectProperty();

            mBitmap = getVideoBitmap(getContentResolver(), mIdList.get(mCurIndex).intValue());

            metaDataBundle = new Bundle();
            metaDataBundle.putString("title", mObjProp.title());
            metaDataBundle.putString("size", convertToMB(mObjProp.resourceProperties()[0].size()));
            metaDataBundle.putLong("sizeori", mObjProp.resourceProperties()[0].size());
            String temp = ((DlnaAvcpVideoObjectProperties) mObjProp).date();
            metaDataBundle.putString("date", convertDateToSysFormat(temp));
            metaDataBundle.putString("dateori", temp);

            metaDataBundle.putParcelable("bmp", mBitmap);
            metaDataBundle.putString("renderer", mRdName);
            mLocalAdapter.clearObjectsAdded();
            if (DLNAApplication.getDlnaService() != null) {
                    synchronized (DLNAApplication.getDlnaService()) {
                        int j = 0;
                        j = DLNAApplication.getDlnaService()
                                .getServiceCallback().beginBroadcast();
    
                        while (j > 0) {
                            j--;
                            try {
                                DLNAApplication
                                        .getDlnaService().getServiceCallback()
                                        .getBroadcastItem(j)
                                        .setFileInfo(metaDataBundle);
                            } catch (Exception e) {
                            }
                        }
                        DLNAApplication.getDlnaService().getServiceCallback()
                                .finishBroadcast();
                    }
            }
        }

    }

    /**
     * This does nothing without an intent carrying a "Parent" extra. It always builds a fresh
     * audio container instead of reusing one.
     */
    private void setUpLocalAudioContentList(Intent intent) {
        if (intent == null || intent.getStringExtra("Parent") == null)
            return;
        DlnaBgSessionManager.getInstance();
        mLocalAdapter = new BgLocalAudioListContainer(DlnaBgDmcPlayer.this);
        Log.i(TAG, "setUpLocalAudioContentList:: " + mIndex);
        if (mIdList != null){

            Vector<ObjectFromBrowser> mObjListToRender = new Vector<ObjectFromBrowser>();
            mObjListToRender.clear();

            if ((mRemotePadding == -1) || (mIdList.get(mIndex) < mRemotePadding)) {
            }
            Cursor cursor = null;
            // mIndex must be a valid position in mIdList; it picks which single audio id is
            // queried.
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mIdList.get(mIndex).intValue());
            if (DlnaCdsManager.mCpTypeDlna) {
                cursor = getContentResolver().query(
                        uri, DlnaBgDataSourceCommonUtility.AUDIO_ALL_PROJECTION, null, null, null);
            }else{
                cursor = getContentResolver().query(
                        uri, DlnaBgDataSourceCommonUtility.AUDIO_ALL_PROJECTION, null, null, null);
            }
            requestSent = true;
            mLocalAdapter.createMediaObjectNode("4", cursor, 2);

            if (cursor != null) {
                cursor.close();
            }

            if (mLocalAdapter.getObjectsAdded().size() == 0) {
                Log.i(TAG, "setUpLocalAudioContentList:: list size got" + mObjListToRender.size());
                renderAlertCancel(getString(R.string.no_local_songs), 100);
            } else {
                // Only one id was queried, so the result is usually a single object. A larger
                // mIndex falls back to 0: for example, mIndex 3 with one object gives 0.
                if (mIndex>=mLocalAdapter.getObjectsAdded().size()) {
                    mIndex = 0;
                }

                mCurrentObjProp = mLocalAdapter.getObjectsAdded().get(mIndex);
                mObjProp = mLocalAdapter.getObjectsAdded().get(mIndex).getObjectProperty();
                mLocalAdapter.clearObjectsAdded();
                // mObjProp must be set before init(), which skips the button updates when it is
                // null.
                initSession();

                init();
                    if (DLNAApplication.getDlnaService() != null) {
                        synchronized (DLNAApplication.getDlnaService()) {
                            int j = 0;
                            j = DLNAApplication.getDlnaService()
                                    .getServiceCallback().beginBroadcast();
                            while (j > 0) {
                                j--;
                                try {
    
                                    DLNAApplication
                                            .getDlnaService().getServiceCallback()
                                            .getBroadcastItem(j)
                                            .updateProgress(
                                                    100,
                                                    "com.motorola.dlna.service.metachanged");
    
                                } catch (Exception e) {
                                }
                            }
                            DLNAApplication.getDlnaService().getServiceCallback()
                                    .finishBroadcast();
                        }
                    }
            }
        }

    }

    public void viewContent() {
        DlnaBgSessionManager sessionMgr = DlnaBgSessionManager.getInstance();
        Log.d(TAG, "In View Content ");

        boolean saved = true;
        // requestSent is a one-shot flag set by the audio queries. The first viewContent call
        // after such a query just clears it and does nothing else, so the following call does the
        // work.
        if (requestSent) {
            requestSent = false;
            return;
        }
        // On the Audio_Content_URI path, source 7 leaves the session untouched. Otherwise the
        // container's list, mIndex and that entry's object id are stored, so mIndex must lie
        // within the list.
        if (mIntent.getStringExtra("Audio_Content_URI") != null) {
            if (mSource == 7) {

                return;
            }

            Vector<ObjectFromBrowser> newList = mLocalAdapter.getObjectsAdded();
            Log.d(TAG, "In View Content newList " + newList.size());
            sessionMgr.setSessionData(playList, newList);
            sessionMgr.setSessionData(curPlayListIndex, Integer.valueOf(mIndex));
            sessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_BRW_OBJECTID, ((newList.get(mIndex)).getObjectProperty()).objectId());

            mLocalAdapter.clearObjectsAdded();

        } else {
            saved = saveObjPropertyListtoSession(mIndex);
        }
        // mWhereArgs is static, so clearing it here affects every instance.
        mWhereArgs = null;

        if (saved && !requestSent) {

            Log.d(TAG, "In View Content set the play mode to all" + mIndex);
            // "Play_All" marks list playback; viewContent1 and viewContent2 store "Play_One"
            // instead.
            sessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_MODE, "Play_All");
            sessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_CONTENT_SOURCE_TYPE, "Local content");

            initSession();

            init();

            Log.d(TAG, "Sending ACTION_PIC_UPDATED(1)");
                    if (DLNAApplication.getDlnaService() != null) {
                        synchronized (DLNAApplication.getDlnaService()) {
                            int j = 0;
                            j = DLNAApplication.getDlnaService()
                                    .getServiceCallback().beginBroadcast();
                            while (j > 0) {
                                j--;
                                try {
    
                                    DLNAApplication
                                            .getDlnaService().getServiceCallback()
                                            .getBroadcastItem(j)
                                            .updateProgress(
                                                    100,
                                                    "com.motorola.dlna.service.metachanged");
    
                                } catch (Exception e) {
                                }
                            }
                            DLNAApplication.getDlnaService().getServiceCallback()
                                    .finishBroadcast();
                        }
                    }
        }
    }

    /**
     * This saves the list at mIndex and, on success, sets single-item local playback before
     * initSession and init.
     */
    public void viewContent1() {
        boolean saved;
        DlnaBgSessionManager sessionMgr = DlnaBgSessionManager.getInstance();
        Log.d(TAG, "In View Content1 ");
        saved = saveObjPropertyListtoSession(mIndex);
        if (saved) {
            Log.d(TAG, "In View Content 1 set the play mode to one");
            sessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_MODE, "Play_One");
            sessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_CONTENT_SOURCE_TYPE, "Local content");

            initSession();
            init();

        }
    }

    /**
     * This does the same steps as viewContent1.
     */
    public void viewContent2() {
        boolean saved;
        DlnaBgSessionManager sessionMgr = DlnaBgSessionManager.getInstance();
        Log.d(TAG, "In View Content2 ");
        saved = saveObjPropertyListtoSession(mIndex);
        if (saved) {
            Log.d(TAG, "In View Content 1 set the play mode to one");
            sessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_MODE, "Play_One");
            sessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_CONTENT_SOURCE_TYPE, "Local content");
            initSession();
            init();

        }
    }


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
                        msg.what = PICTURE_PLAY_TIME_OUT;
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
       int bStatus = DLNAApplication.CMP_MEDIA_BUFFERING_START; // buffering
       if(!isBuffering)
       {
           Log.i(TAG, "Stop Buffering ");
           bStatus = DLNAApplication.CMP_MEDIA_BUFFERING_END; // buffering finished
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


    public void shuffleList() {
        // Each call first pushes the current track onto the history and then picks a random track
        // that is not in the history. It needs at least one unplayed track, because Random.nextInt
        // requires a positive bound.
        Vector<ObjectFromBrowser> mMyList =(Vector<ObjectFromBrowser>) mSessionMgr.getSessionData( playList);
        //history -- add to tail, remove head
        if(mIndex >= 0) {
            mHistory.add(mIndex); //newest is last
        }

        // One entry is added per call, so removing one entry keeps the history at no more than 100
        // entries.
        if(mHistory.size() > 100) {//remove older than 100
            mHistory.remove(0);
        }
        
        final int numTracks = mMyList.size();
        int[] tracks = new int[numTracks];
        int i = 0;
        for(i=0; i < numTracks; i++) {
            tracks[i] = i;
        }
        //rather than create a separate list of unplayed, we will just modify the 
        //song index array. it has the indexes of all the tracks.
        //we remove the played ones from the list by setting their value to -1
        //e.g. [0, 1, 2, 3, 4] (with 5 items)
        //track 3 played. [0, 1, 2, -1, 4]
        //track 0 played. [-1, 1, 2, -1, 4]
        //note that we do not have to worry about the current index because that is covered by adding
        //the current playing track to the history before we remove played songs from the list
        
        
        
        int numHistory = mHistory.size();
        int numUnplayed = numTracks;
        for(i=0; i < numHistory; i++ ) {
            int idx = mHistory.get(i);
            // History entries that are past the end of the current list are ignored. A repeated
            // entry is counted only once, because its slot is already -1.
            if( idx < numTracks && tracks[idx] >= 0) {//if unplayed
                numUnplayed--;
                tracks[idx] = -1;
            }
        }
        
        Random mRand = new Random();
        // skip selects the n-th unplayed slot. For example, with [-1, 1, 2, -1, 4] there are 3
        // unplayed tracks; skip = 1 passes slots 0 and 1 and stops at cnt = 2.
        int skip = mRand.nextInt(numUnplayed);
        int cnt = -1;
        while(true) {
            cnt++;
            if(tracks[cnt] < 0) {
                continue;//if already played
            }
            skip--;
            if(skip < 0) {
                break;
            }
        }
        Log.i(TAG, "mIndex on NEXT **** is %%%% " + cnt);
        
        mIndex = cnt;
    }

    public void getPrevMedia() {
        Log.i(TAG, "Previus here robin ");
        // Takes the newest history entry, so repeated calls step back through earlier tracks. With
        // an empty or null history, mIndex stays unchanged.
        if ((mHistory != null) && !mHistory.isEmpty()) {
            Integer pos = mHistory.remove(mHistory.size() - 1);
            mIndex = pos;
        } 
        Log.i(TAG, "mIndex on PREV **** is %%%% " + mIndex);
    }

    public long getDuration() {
        long l = 0;
        // Only object types 2 and 3 report a length. These are the types mapped to audio and video
        // in updateMdCntTypChkinLg. Any other type, or no object, gives 0.
        if (mObjProp != null && 
                (mObjProp.objectType() == 2 || 
                mObjProp.objectType() == 3)) {
            Log.i(TAG, "mTrackLength is " + mTrackLength);
            l = mTrackLength;
        }
        return l; 
    }

    public long getPosition() {
        long l = 0;

        // Uses the same type check as getDuration, so position and duration are both 0 for images.
        if (mObjProp != null && 
                (mObjProp.objectType() == 2 ||
                mObjProp.objectType() == 3)) {
            l = convertDuration(mPosi);
        }   
        return l;
    }

    public String getPlayingId() {
        return (mObjProp == null ? null : mObjProp.objectId());
    }
    
    public String[] getCurrentQueue() {
        String[] objList = null;
        // Returns null, not an empty array, when there are no ids.
        if (mIdList != null && mIdList.size() > 0) {
            objList = new String[mIdList.size()];
            for (int i = 0; i < mIdList.size(); i++ ) {
                objList[i] = String.valueOf(mIdList.get(i));
            }
        } 
        return objList;
    }

    public int getSourceType() {
        return mSource;
    }

    private void startPrevNext(boolean isNext) {
        // In playlist mode, or when no mode is set, the renderer moves through its own list via
        // next/previous. In any other mode, the local playSession offsets are used.
        if (mMode == null || mMode.equalsIgnoreCase("Playlist")) {
            if(mAvt != null) {
                try {
                    if (isNext) {
                        mAvt.next(mSessionId,1966);
                        Log.d(TAG, "mMode is PlaylistContainer, called next with session = "+mSessionId);
                    }else {
                        mAvt.previous(mSessionId,1966);
                        Log.d(TAG, "mMode is PlaylistContainer, called previous with session = "+mSessionId);
                    }
                } catch (DlnaException e) {                 
                    Log.d(TAG, "next failed");
                    // Errors -802 and -101 report a critical exception only while mWarningSent is
                    // still false, so the user is warned once. Error -800 shows the no-response
                    // alert without a retry. Any other error gets exactly one retry.
                    if( e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR /*0xfffffce0*/ || 
                    e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE/*0xffffff9b*/ ) 
                    {
                        if( mWarningSent == false) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
                        }
                    } else {
                    if (e.getErrorCode() == DLNAApplication.JNI_VM_ERROR) {
                        renderAlertCancel(getString(R.string.render_error_remote_no_response), e.getErrorCode());
                    } else {
                    try {
                        if (isNext) {
                            mAvt.next(mSessionId,1966);
                            Log.d(TAG, "re-try mMode is PlaylistContainer, called next with session = "+mSessionId);
                        }else {
                            mAvt.previous(mSessionId,1966);
                            Log.d(TAG, "re-try, mMode is PlaylistContainer, called previous with session = "+mSessionId);
                        }
                        } catch (DlnaException f) {
                            Log.i(TAG, "re-try, mAvt.next/prev, failed");
                            if( f.getErrorCode() == DLNAApplication.JNI_IPC_ERROR/*0xfffffce0*/ ||
                                f.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE/*0xffffff9b*/) 
                            {
                                if (mWarningSent == false) {
                                    mWarningSent = true;
                                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), f);
                                }
                            } else {
                                renderAlertCancel(getString(R.string.render_error_remote_no_response), f.getErrorCode());
                            }
                        }
                    }
                }
                }
            }
        } else {
            // CURRENT replays offset 0, whatever the direction. Previous while Play_on_Gallery is
            // set passes +1, the same offset as next.
            if (mPlayState == PlayState.CURRENT) {
                playSession(0);
            } else if (!isNext) {
                if(mIntent.getBooleanExtra("Play_on_Gallery", false)) {
                    playSession(1);
                }else {
                    playSession(-1);
                }
            } else {
                playSession(1);
            }
            Log.i(TAG, "mMode is " + mMode + ", playSession(1)");
        }
    }

    private void startStop() {
        if  (mAvt != null) {
            try {
                mAvt.stop(mSessionId,1966);
                Log.d(TAG, "called stop");
            } catch (DlnaException e) {
                Log.d(TAG, "stop failed");
                // Same error policy as startPrevNext: warn once on -802 or -101, alert without
                // retry on -800, otherwise retry stop once.
                if( e.getErrorCode() == DLNAApplication.JNI_IPC_ERROR /*0xfffffce0*/ || 
                    e.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE /*0xffffff9b*/ ) 
                {
                    if( mWarningSent == false) {
                        mWarningSent = true;
                        DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
                    }
                } else {
                if (e.getErrorCode() == DLNAApplication.JNI_VM_ERROR) {
                    renderAlertCancel(getString(R.string.render_error_remote_no_response), e.getErrorCode());
                } else {
                    try {
                        mAvt.stop(mSessionId,1966);
                        Log.d(TAG, "called stop");
                    } catch (DlnaException f) {
                        Log.i(TAG, "re-try, mAvt.stop, failed");
                        if( f.getErrorCode() == DLNAApplication.JNI_IPC_ERROR /*0xfffffce0*/ ||
                            f.getErrorCode() == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE /*0xffffff9b*/) 
                        {
                            if (mWarningSent == false) {
                                mWarningSent = true;
                                DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), f);
                            }
                        } else {
                           renderAlertCancel(getString(R.string.render_error_remote_no_response), f.getErrorCode());
                        }
                    }
                }
                }
            }
        }
    }

    private String getMimeType(String uri, int id) {
        String mimeType = null;
        mLocalImageAdapter = new BgLocalImageListContainer(this, true, mIntent);
        Log.i(TAG, "mCurIndex is " + mCurIndex);
        // mIdList and mCurIndex must already point at a valid entry. The row is looked up under
        // mContentUri with that id appended and filtered by the given id.
        Uri base_uri = ContentUris.withAppendedId(Uri.parse(mContentUri), (mIdList.get(mCurIndex)).intValue());

        Cursor cur = getContentResolver().query(
                base_uri,
                new String[]{ "mime_type"},
                "_id="+id,
                null,
                "");
        // The cursor is closed on both paths. null means no matching row or no cursor.
        if(cur != null && cur.moveToFirst()) {
            cur.getCount();
            cur.moveToFirst();
            int frndName = cur.getColumnIndexOrThrow("mime_type");
            mimeType = cur.getString(frndName);
            cur.close();
            return mimeType;
        } else {
            if(cur != null)
                cur.close();
            return null;
        }
    }
    
    public void startSlideShow() {
        view_content_flag = false;
        // The play mode is written both to the session data and to mMode, so the two stay in step.
        mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_MODE, "Play_All");
        mMode = "Play_All";
        mPlayState = PlayState.CURRENT;
        startPlayPictureTimer(0);
    }
    
    public void stopSlideShow() {
        mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_MODE, "Play_One");
        mMode = "Play_One";
        cancelPlayPictureTimer();
    }

    public String getTitle() {
        String title = null;
        Log.i(TAG, "Get title ");

        if (mObjProp == null) {
            Log.i(TAG, "Object property is null");
        } else {
            // Type 3 is read through the video-properties cast, to get the title. Other types
            // return null.
            if (mObjProp.objectType() == 1) {
                Log.i(TAG, "Image Object type");
                title = ((DlnaAvcpImageObjectProperties)mObjProp).title();
            } else if (mObjProp.objectType() == 3) {
                Log.i(TAG, "Video title is "+((DlnaAvcpVideoObjectProperties)mObjProp).title());
                title = ((DlnaAvcpVideoObjectProperties)mObjProp).title();
            }
        }
        return title;
    }
    private Bitmap getBitmap(final ContentResolver cr, final int id) {
        // The thumbnail is loaded asynchronously. The value returned is whatever an earlier run
        // left in mBitmap, which may be null. The new bitmap lands in mBitmap later and is
        // signalled by message 17 to the DMC handler.
        DLNAApplication.runInBackground(new Runnable() { 
            @Override
            public void run() {
                Bitmap bm;
                bm = MediaStore.Images.Thumbnails.getThumbnail(
                        cr, 
                        Long.valueOf(id),
                        MediaStore.Images.Thumbnails.MINI_KIND,
                        null);
                if (bm != null) {
                    Log.i(TAG, "VBM not null");
                } else {
                    Log.i(TAG, "VBM IS Null");
                }
                mBitmap = bm;
                // The message is dropped if the DMC or its handler is not available.
                if (DLNAApplication.getBgDmc() != null && DLNAApplication.getBgDmc().getMyHandler() != null)
                    DLNAApplication.getBgDmc().getMyHandler().sendEmptyMessage(SET_FILE_BITMAP);
            }   
        });
        return mBitmap;
    }

    private Bitmap getVideoBitmap(final ContentResolver cr, final int id){
        // Same asynchronous pattern as getBitmap, but for video thumbnails. The returned value is
        // the previous result.
        DLNAApplication.runInBackground(new Runnable() {
            @Override
            public void run() {
                Bitmap bm;                  
                bm = MediaStore.Video.Thumbnails.getThumbnail(cr,
                        id,
                        MediaStore.Video.Thumbnails.MINI_KIND,
                        null);
                if(bm!= null)
                    Log.i(TAG,"IBM is not null");
                else
                    Log.i(TAG,"IBM null");
                mBitmap = bm;
                if (DLNAApplication.getBgDmc() != null && 
                    DLNAApplication.getBgDmc().getMyHandler() != null) 
                {
                    DLNAApplication.getBgDmc().getMyHandler().sendEmptyMessage(SET_FILE_BITMAP);
                }
            }
        });
        return mBitmap;
    }
    
    private static String getThumbnailImageFileName(String srcFilePath1) {
        String thumbnailImageFile;
        Log.d(TAG, "&jpeg_sm, getTranscodeImageFileName::srcFilePath1 = "+srcFilePath1);
        // Only the last path segment is kept, with "JPEG_TN" appended. For example,
        // "/sdcard/a/clip.mp4" becomes videotmbDir + "/clip.mp4JPEG_TN". Files with the same name
        // in different folders share one thumbnail path.
        if(-1 != srcFilePath1.lastIndexOf("/")){
            thumbnailImageFile = videotmbDir+"/"+ srcFilePath1.substring(srcFilePath1.lastIndexOf("/") + 1)+"JPEG_TN";
        }else{
            thumbnailImageFile = videotmbDir+"/"+srcFilePath1+"JPEG_TN";
        }
        Log.d(TAG, "&jpeg_tn, thumbnailImageFile = "+thumbnailImageFile);
        return thumbnailImageFile;
    }

    private static String getThumbnail(Bitmap bm, String orig_file) {
        String physical_path = getThumbnailImageFileName(orig_file);
        // A null bitmap gives a null path and writes nothing.
        if (bm == null) {
            physical_path = null;
        } else {
            File mDir = new File(videotmbDir);
            if (!mDir.exists()) {
                Log.d(TAG, "&jpeg_tn, The directory "+videotmbDir+" does not exist, and to create one!");
                // mkdir creates only the last directory level, so the external storage root must
                // already exist.
                if (!mDir.mkdir()) {
                    Log.d(TAG, "&jpeg_tn, The directory "+videotmbDir+" is not created successfully");
                    return null; // since the directory fails to be created, no JPEG_TN file would be created!
                } else {
                    Log.d(TAG, "&jpeg_tn, The directory "+videotmbDir+" is created successfully");
                }
            }
            
            File smFile = new File(physical_path);
            // An existing file is reused as it is. It is neither rewritten nor added to the ring
            // of tracked files.
            if (smFile.exists()) {
                Log.d(TAG, "&jpeg_tn, JPEG_TN file already generated, physical_path = "+physical_path);
            } else {
                try {
                    FileOutputStream outStream = new FileOutputStream(physical_path);
                    if (outStream != null) 
                    {
                        BufferedOutputStream buffered = new BufferedOutputStream(outStream, 4096);
                        if (buffered != null) 
                        {
                            DataOutputStream dataOut = new DataOutputStream(buffered);
                            if (dataOut != null) 
                            {
                                Log.d(TAG, "&jpeg_tn, DataOutputStream success");
                                // JPEG at quality 100. Closing dataOut flushes the buffer and
                                // closes the underlying file stream.
                                bm.compress(Bitmap.CompressFormat.JPEG, 100, dataOut);
                                dataOut.close();
                            } else {
                                Log.d(TAG, "&jpeg_tn, DataOutputStream failed");
                                return null;
                            }
                        } else {
                            Log.d(TAG, "&jpeg_tn, BufferedOutputStream failed");
                            return null;
                        }
                    } else {
                        Log.d(TAG, "&jpeg_tn, FileOutputStream failed");
                        return null;
                    }
                }
                catch (IOException e) {
                    Log.d(TAG, "&jpeg_tn, FileNotFoundException or SecurityException when creating a file stream!");
                    return null;
                }
                Log.d(TAG,"phy path"+physical_path);
                // the last 10 generated thumbnails are kept; the oldest one is deleted when its slot is reused
                jpegTnIndex = jpegTnIndex%10;
                Log.d(TAG, "&jpeg_tn, update cache table, current jpegTnIndex = "+jpegTnIndex);
                // The file that previously held this slot is deleted before the slot is reused.
                // This keeps only the last 10 written thumbnails on disk; a failed delete is only
                // logged.
                if(null!= tmbFileList[jpegTnIndex]) {
                    Log.d(TAG, "&jpeg_tn, tmbFileList["+jpegTnIndex+"] is used by "+tmbFileList[jpegTnIndex]);
                    File f = new File(tmbFileList[jpegTnIndex]);
                    if(null != f) {
                        if(f.exists()) {
                            boolean ret = f.delete();
                            if(ret == false) {
                                Log.d(TAG, "&jpeg_tn, fileList[i].delete() failed");
                            }
                            Log.d(TAG, "deleted file"+tmbFileList[jpegTnIndex]);
                        }
                    }
                } else {
                    Log.d(TAG, "&jpeg_tn, tmbFileList["+jpegTnIndex+"] is not used yet");
                }
                tmbFileList[jpegTnIndex] = physical_path;
                Log.d(TAG, "&jpeg_tn, update tmbFileList["+jpegTnIndex+"] = "+physical_path);
                // Advances to the next slot, wrapping from 9 back to 0.
                jpegTnIndex = (jpegTnIndex+1)%10;
                Log.d(TAG, "&jpeg_tn, update jpegTnIndex = "+jpegTnIndex);
            }
        }
        
        return physical_path;
    }

    private void seekTo(int value) {
        // Posts message 8 with the target value in arg1. Nothing happens if the DMC or its handler
        // is not available.
        if (DLNAApplication.getBgDmc() != null && DLNAApplication.getBgDmc().getMyHandler() != null) {
            Message msg = DLNAApplication.getBgDmc().getMyHandler().obtainMessage();
            msg.what = HANDLE_SEEK_PROGRESS;
            msg.arg1 = value;
            msg.sendToTarget();
        }
    }

    public static class REMOTEREPEATMODE {
        public static final int NONE = 0;
        public static final int FOREVER_REPEAT = 1;
        public static final int SINGLE_REPEAT = 2;
        public static final int REPEAT_ALL = 3;
    }

    public static class PlayState {
        public static final int NONE = 0;
        public static final int INIT = 1;
        public static final int PLAY = 2;
        public static final int STOP = 3;
        public static final int PAUSE = 4;
        public static final int PREVIOUS = 5;
        public static final int NEXT = 6;
        public static final int HARDSTOP = 7;
        public static final int CURRENT = 8;
    }

    private void updateMdCntTypChkinLg(int playType) {
        String mdCntTyp = null;
        // Once the value is "gallery_mixed", it stays that way. The first type seen sets the
        // value; any later different type turns it into "gallery_mixed". For example, image then
        // video gives "gallery_mixed". A playType other than 1, 2 or 3 yields null, which also
        // turns an existing value into "gallery_mixed".
        if (mMdiaCntType == null || !mMdiaCntType.equals("gallery_mixed")) {
            if (playType == 3) {
                mdCntTyp = "gallery_video";
            } else if (playType == 1) {
                mdCntTyp = "gallery_image";
            } else if (playType == 2) {
                mdCntTyp = "gallery_audio";
            }
            if (mMdiaCntType != null && !mMdiaCntType.equals(mdCntTyp)) {
                mMdiaCntType = "gallery_mixed";
            } else {
                mMdiaCntType = mdCntTyp;
            }
        }
    }

    private boolean isRendererBuffering(String state) {
        // The comparison is case-insensitive, and both spellings of the buffering-started state
        // count as buffering.
        return ((state != null) &&
                (state.equalsIgnoreCase("TRANSITIONING") ||
                state.equalsIgnoreCase("Buffering_Started") ||
                state.equalsIgnoreCase("BufferingStarted")));
    }

    private void cancelPositionInfoTimer() {
        // The enabled flag is cleared only when a timer actually existed.
        if (positionTimer != null) {
            Log.d(TAG, "*** Position timer cancelled");
            positionTimer.cancel();
            positionTimer = null;
            mGetPositionInfoEnabled = false;
        }
    }

    private void updateLastUsedTime() {
        // Runs in the background because it does a Wi-Fi query and a content provider update. A
        // row is matched by renderer capability, router BSSID and friendly name.
        DLNAApplication.runInBackground(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Update Last used time");
                String wifiBssid = getWifiBssid();
                getDevice();
                // Without a BSSID, no row can be matched, so nothing is updated.
                if (wifiBssid != null) {
                    String devCap = "DMR";
                    Log.i(TAG,"updating last used time for " + mRdName);
                    ContentValues values = new ContentValues();
                    values.put("lastused_time", System.currentTimeMillis());
                    getContentResolver().update(DLNAApplication.CONTENT_URI,
                            values,
                            "dev_cap = ? AND mac_router = ? AND friend_name = ?",
                            new String[] {devCap, wifiBssid, mRdName});
                }
            }
        });
    }

    private String getWifiBssid() {
        WifiManager wm = (WifiManager) DLNAApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        String wifiBssId = null;
        if (wm == null) {
            wifiBssId = null;
        } else if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            WifiInfo wfInfo = wm.getConnectionInfo();
            if (wfInfo != null) {
                wifiBssId = wfInfo.getBSSID();
            } else {
                wifiBssId = null;
            }
        } else {
            wifiBssId = null;
        }
        return wifiBssId;
    }
}
