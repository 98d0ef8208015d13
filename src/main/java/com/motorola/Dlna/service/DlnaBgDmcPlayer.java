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

/**
 * Background Service that drives a remote DLNA renderer. UI and lock-screen actions reach it as
 * messages on playerHandler, and it reports back to registered callbacks through the DLNA
 * service's callback list.
 */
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
     * Gates message 123: the service restarts itself only while this is true.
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
                          ((IDlnaServiceCallbacks)
                          DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j)).setFileInfo(metaDataBundle);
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
                         ((IDlnaServiceCallbacks)
                         DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j)).updateProgress(127,"PlaybackStarted");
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

               // In a Java switch the position of default does not matter, so case 123 below is
               // still matched.
               default:
                    break;

                // Restarts this service with the renderer-controller action, addressed explicitly
                // to this class, but only while mWaitingForNullIntent is set. Otherwise the
                // message is dropped.
                case 123:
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
                       ((IDlnaServiceCallbacks)DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j)).updateTransportState(RENDER_ERR_NETWORK, 0, true);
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
}
