/*
 * Drives a screen that controls media playing on a DLNA renderer through a bound IDlnaService.
 * onStart binds the service. onServiceConnected registers mCommonCallbacks, loads the current
 * metadata and picks a video or picture layout from the service's content source type. onStop and
 * onDestroy unregister and unbind through prepareForFinish. Service callbacks only post Messages
 * to myHandler, whose handleMessage updates views, toggles the loading spinner and launches
 * ExceptionHandler on errors, while button listeners and volume keys forward transport commands to
 * the service. Title, size, date, artwork and seek position are cached in fields and preferences
 * so they can be repainted after a rotation.
 */
package com.motorola.Dlna;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.Dlna.Dmc.RepeatingImageButton;
import com.motorola.Dlna.service.IDlnaService;
import com.motorola.Dlna.service.IDlnaServiceCallbacks;
import com.motorola.MotGallery2.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;

public class DlnaDmcPlayer extends Activity{

    /**
     * Remote interface to the player service. It is null until onServiceConnected and again after
     * onServiceDisconnected, so calls on it are either null-checked or wrapped in a catch.
     */
    private IDlnaService mDlnaCommonService = null;
    /**
     * Result of bindService in onStart, and set again on connect. prepareForFinish only
     * unregisters and unbinds while it is true.
     */
    private boolean mDLNAServiceIsBound = false;
    static final int OPTIONS_MENU_ITEM_MUTE = 1;
    static final int OPTIONS_MENU_ITEM_DOWNLOAD = 2;
    static final int OPTIONS_MENU_ITEM_UPLOAD = 3;
    static final int OPTIONS_MENU_ITEM_DISCONNECT = 4;
    static final int OPTIONS_MENU_ITEM_MEDIASOURCE = 5;
    static final int OPTIONS_MENU_ITEM_PLAYBACK = 6;
    static final int OPTIONS_MENU_ITEM_SETTING = 7;
    public static final String INTENT_KEY_UPLOAD = "UPLOAD";
    public static final String INTENT_VALUE_UPLOAD_ITEMS = "UPLOAD ITEMS";
    private int[] mNowPlaying = null;
    private boolean isLocal = false;
    private boolean playQueueCreated = false;
    private String mPlayMode = null;
    /**
     * True while playback is paused. setPauseButtonImage shows the play button while it is set,
     * even if the service still reports playing.
     */
    private boolean isPaused = false;
    /**
     * Whether a picture slideshow is running. It chooses the slideshow button label and whether a
     * click starts or exits the slideshow. It is set from the Play_All play mode on connect, and
     * cleared by next, previous, playback complete and a renderer change.
     */
    private boolean isSlideShow;
    private static final boolean DEBUG = true;
    private boolean mIsPlaying = false;
    public static final int DISCONNECT_KEY = 1;
    public static final int WIFI_LOST_KEY = 2;
    public static final int RENDERER_BUSY_KEY = 3;
    private final int RESCAN = 1;
    private Bitmap bmp = null;
    private Bitmap mBmp;
    private static final String DLNA_ART =
            "com.motorola.blur.music.dlna.player_albumart";
    private int mIndex = -1;
    private String mMode = null;
    private String mSource = null;
    private String mMsUdn = null;
    private String mRdUdn = null;
    private String mRdName = null;
    private boolean mRepeat = false;
    private boolean mLoop = false;
    private boolean mShuffle = false;
    private boolean mLandscape = false;
    private boolean mPicture = false;
    private int mSessionId = -1;
    String mState = null;
    String mStatus =null;
    String mPlaySpeed = "1";
    private boolean mMsSubscription = false;
    private boolean mRdSubscription = false;
    private boolean mNewSession = true;
    public static String mVdPath="VD";
    public static final Uri CONTENT_URI = Uri.parse("content://com.motorola.provider.dlnaaudio/remotecontent");
    public static final Uri LOCAL_CONTENT_URI = Uri.parse("content://com.motorola.provider.dlnaaudio/localcontent");
    public static final Uri Q_CONTENT_URI = Uri.parse("content://com.motorola.provider.dlnaaudio/remoteplayqueue");
    public static final Uri LOCAL_Q_CONTENT_URI = Uri.parse("content://com.motorola.provider.dlnaaudio/localplayqueue");
    public static final String AUTHORITY = "com.motorola.provider.dlnaaudio";
    private Timer mPicturePlayTimer =null;
    private static String TAG = "DlnaDmcPlayer";
    private String mThumbnailFolder;
    private String mThumbnailBaseFolder;
    /**
     * Seek bar maximum set in onCreate. Progress values from the service are percentages, and
     * setVideoLayout shows a progress equal to this limit as 0.
     */
    private static int MAX_PROGRESS = 100;
    /**
     * Static, so the last volume read from the service outlives this instance and prefills the
     * volume bar in onCreate and after rotation.
     */
    private static int mVolume = 0;
    private static int mVolumeStep = 0;
    private static int mMaxVolume = 0;
    public static final int MAX_VOLUME = 20;
    private static boolean mVolumeReady = false;
    private static final int Info_Dlg_Times_Out = 5;
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Delay in milliseconds that refreshNow returns when the service is missing, the renderer is
     * paused or a remote call fails.
     */
    private static final long REFRESH_RATE = 500L;
    private boolean mMuted = false;
    private static boolean mGetPositionInfoEnabled = false;
    private static boolean mposTimerStarted = false;
    private static boolean outstandingInfoRequest =false;
    private int mPlayState = PlayState.NONE;
    private static final String LOCAL_CONTENT_INDICATER = "DLNA LOCAL CONTENT";
    private static String ZERO_TIME = "00:00";
    private static int TIME_SEGMENTS = 3;
    private Timer positionTimer = null;
    /**
     * Message code for errors forwarded by reportError. It differs from the other message codes so
     * handleMessage can switch on it.
     */
    private static final int HANDLE_ERROR = 5;
    private boolean mStopHandled = false;
    Uri qUri = null;
    String qId = null;
    String qData  = null;
    String qSize  = null;
    String qMimetype  = null;
    String qDatemodified = null;
    private int mProg = 0;
    private boolean mIgnoreStop = true;
    private static int mSeekProgress = 0;
    private static boolean mJustSeeked = false;
    private Button mSlideShow;
    private boolean mReceviedPlayToResult= false;
    public static final String ACTION_META_CHANGED = "com.motorola.dlna.service.metachanged";
    public static final String ACTION_PLAYBACK_COMPLETE = "com.motorola.dlna.service.playbackcomplete";
    public static final String ACTION_PLAYSTATE_CHANGED = "com.motorola.dlna.service.playstatechanged";
    public static final String DLNA_PLAYER_DISCONNECT = "com.motorola.dlna.service.player.DISCONNECT";
    private boolean mShowWarning = true;
    private Timer mPlayToTimer = null;
    private boolean isDmuIncluded;
    private boolean isDmdIncluded;
    public static final String ACTION_DB_UPDATED = "com.motorola.dlna.service.dbupdated";
    private boolean mSessionCleaned = false;
    private boolean mKeyLock = false;
    private boolean mPictureFirstPlay = true;
    private static long mTracklength = 0;
    private static String mTrackDuration = ZERO_TIME;
    /**
     * Set by the first renderAlertCancel call and cleared nowhere in this class, so an instance
     * shows at most one render alert.
     */
    private boolean mDuplicateAlert = false;
    public static final String DLNA_SESSION_STOP = "com.motorola.Dlna.dlnastop";
    public static final String DLNA_DMS_LOST = "com.motorola.Dlna.dmsserverlost";
    public static final String ACTION_STOP_PROGRESS = "com.android.music.dlna.stopprogress";
    private LinearLayout mButtonHolder;
    private RepeatingImageButton mPauseButton;
    private ProgressBar mVolumeAdjustBar;
    private Toast mVolumeAdjustDialog;
    private View mVolumeAdjustView;
    private ProgressBar mLoadingIndicator;
    private ImageView mSmallStreamIcon;
    private ImageView mLargeStreamIcon;
    private TextView mAdditionalMessage;
    private Dialog mWifiDialog;
    private ProgressDialog pd;
    private AlbumView mAlbum;
    private RepeatingImageButton mNextButton;
    private RepeatingImageButton mPlayButton;
    private ImageButton mStopButton;
    private SeekBar mProgress;
    private TextView mTimeDurationView;
    private TextView mCurrentTimeView;
    private TextView mFileName;
    private TextView mLine2View;
    private TextView mPlayOnView;
    /**
     * Title, size and date text from the last setFileInfo. They are kept so onConfigurationChanged
     * and setNotification can repaint them onto newly inflated views.
     */
    private String mFileSize;
    private String mFileNameText;
    private String date;
    private long mDuration;
    /**
     * elapsedRealtime of the last seek sent while dragging. It limits user seeks to one per 250
     * ms.
     */
    private long mLastSeekEventTime;
    private String mMediaType;
    private Random mRgen;
    private boolean mWarningSent = false;
    private boolean mPicFlag = false;
    private boolean mIsPicture = false;
    private boolean mPictureStopReceived =false;
    private TextView mSizeView;
    private boolean mIsDownloadCalled = false;
    private boolean mIsUploadCalled = false;
    private int mRetryCount = 0;
    private boolean mFromTouch = false;
    private ActionBar mActionBar = null;
    private ImageView mPlayOnButton = null;
    private TextView mActBarPlayonText = null;
    /**
     * Whether the loading spinner should be visible. onConfigurationChanged passes it to
     * showLoadingIndicator so the spinner state survives a layout swap.
     */
    private boolean isShown = false;
    public static final String OBJ_TITLE ="obj_title";
    /**
     * Default shared preferences key under which saveProgress stores the last seek bar value;
     * onConfigurationChanged reads it back.
     */
    public static final String DLNAPLAYERPROGRESS = "playerprogress";
    public static final String OBJ_ARTIST="obj_artist";
    public static final String OBJ_ALBUM="obj_album";
    public static final String OBJ_GENRE="obj_genre";
    public static final String OBJ_ALBUM_ART="obj_album_art";
    public static final String OBJ_DURATION="obj_duration";
    public static final String OBJ_URL = "obj_url";
    public static final String OBJ_SIZE = "obj_size";
    public static final String OBJ_HAS_AUDIO = "obj_has_audio";
    public static final String OBJ_PINFO="obj_pInfo";
    public static final String OBJ_TYPE="obj_type";
    public static final String OBJ_NUM_ITEMS="obj_num_items";
    public static final String OBJ_CHILDREN="obj_children";
    public static final String OBJ_PARENT_ID="obj_parent_id";
    public static final String OBJ_HAS_ART = "obj_has_artwork";
    public static final String OBJ_ID="obj_id";
    public static final String OBJ_SERVICE_ID="obj_service_id";
    public static final String OBJ_DATE_LYRICS_ADDED = "obj_date_lyrics_added";
    public static final String OBJ_LYRICS = "obj_lyrics";
    public static final String ID ="id";
    public static final String KEY_LIST="List";
    public static final String KEY_PARENT="Parent";
    public static final String KEY_INDEX="Index";
    public static final String KEY_POSITION="Position";
    public static final String KEY_SORTORDER="SortOrder";
    public static final String KEY_PROJ= "Projection";
    public static final String KEY_TITLE = "Title";
    public static final String KEY_REMOTE = "RemoteContent";
    public static final String KEY_PLAYQ = "PlayQueue";
    public static final String KEY_NOTINTENT = "NotificationIntent";
    public static final String KEY_AUDIO_URI = "Audio_Content_URI";
    public static final String KEY_QAUDIO_URI = "Q_Audio_Content_URI";
    public static final int PICTURE_PLAY_TIME_OUT = 2001;
    /**
     * Message what values posted by mCommonCallbacks to myHandler, together with SEEK_PROGRESS and
     * HANDLE_ERROR.
     */
    public static final int UPDATE_TRANSPORT_STATE = 2;
    public static final int SET_FILE_INFO = 1;
    public static final int UPDATE_PROGRESS_STATUS = 3;
    public static final int SEEK_PROGRESS = 4;
    /**
     * Error code in an UPDATE_TRANSPORT_STATE message that makes the handler disconnect from the
     * renderer and finish.
     */
    public static final int RENDER_ERR_NETWORK = 1001;
    /**
     * Dialog id for onCreateDialog, not a message code, even though its value equals
     * SEEK_PROGRESS.
     */
    public static final int LOADING_DIALOG = 4;
    public static final String[] Q_PROJECTION = new String[] {ID, OBJ_TITLE,OBJ_ID,OBJ_ARTIST,OBJ_ALBUM,
        OBJ_GENRE,OBJ_DURATION,OBJ_ALBUM_ART,OBJ_URL,OBJ_SIZE,OBJ_HAS_ART};
        /**
         * Current repeat mode, one of the REMOTEREPEATMODE values. It starts at NONE and only
         * cycleRepeat changes it.
         */
        private int remoteRepeatMode;
        public static class REMOTEREPEATMODE {
            public static final int NONE = 0;
            public static final int FOREVER_REPEAT = 1;
            public static final int SINGLE_REPEAT = 2;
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
        }
        /**
         * Advances the repeat mode from NONE to FOREVER_REPEAT to SINGLE_REPEAT and back to NONE.
         * Each step sets mLoop (repeat all) and mRepeat (repeat current) so that at most one is
         * true, shows a short toast and swaps the repeat button icon. An unknown mode is left
         * unchanged.
         */
        private void cycleRepeat() {
            switch (remoteRepeatMode) {
                case REMOTEREPEATMODE.NONE://none->forever
                    remoteRepeatMode = REMOTEREPEATMODE.FOREVER_REPEAT;
                    mRepeat = false;
                    mLoop = true;
                    Toast.makeText(this, getString(R.string.repeat_all), Toast.LENGTH_SHORT).show();
                    if (mRepeatButton != null) mRepeatButton.setImageResource(R.drawable.ic_control_repeat_on);
                    break;
                case REMOTEREPEATMODE.FOREVER_REPEAT://forever->single
                    remoteRepeatMode = REMOTEREPEATMODE.SINGLE_REPEAT;
                    mLoop =false;
                    mRepeat=true;
                    Toast.makeText(this, getString(R.string.repeat_current), Toast.LENGTH_SHORT).show();
                    if (mRepeatButton != null) mRepeatButton.setImageResource(R.drawable.ic_control_repeat_once_on);
                    break;
                case REMOTEREPEATMODE.SINGLE_REPEAT://single->none
                    remoteRepeatMode = REMOTEREPEATMODE.NONE;
                    mRepeat = false;
                    mLoop =false;
                    Toast.makeText(this, getString(R.string.repeat_off), Toast.LENGTH_SHORT).show();
                    if (mRepeatButton != null) mRepeatButton.setImageResource(R.drawable.ic_control_repeat);
                    break;
                default:
                    break;
            }
        }
        /**
         * Repaints the repeat button for the current mode without changing the mode. onCreate
         * calls it so a newly inflated button matches remoteRepeatMode.
         */
        private void setRepeatButtonImage() {
            if (mRepeatButton != null) {
                switch (remoteRepeatMode) {
                    case REMOTEREPEATMODE.FOREVER_REPEAT:
                        if (mRepeatButton != null) mRepeatButton.setImageResource(R.drawable.ic_control_repeat_on);
                        break;
                    case REMOTEREPEATMODE.SINGLE_REPEAT:
                        if (mRepeatButton != null) mRepeatButton.setImageResource(R.drawable.ic_control_repeat_once_on);
                        break;
                    default:
                        if (mRepeatButton != null) mRepeatButton.setImageResource(R.drawable.ic_control_repeat);
                        break;
                }
            }
        }
        private void updateVolume() {
        }

        /**
         * Logs the session index, refreshes the play or pause button and rewinds the seek bar to
         * 0.
         */
        private void  playSession(int i){
            if(DEBUG) Log.d(TAG, "entered playSession "+i);
            if(DEBUG) Log.d(TAG, "play session failed, i = "+i);
            setPauseButtonImage();
            mProgress.setProgress(0);
        }

        private void playNewSession() {
        }

        /**
         * Reads the renderer's maximum and current volume from the service, scales the bar to that
         * maximum and shows the volume toast centred vertically. If a remote call fails, the stack
         * trace is printed and the bar keeps the values from the previous read. A volume of 0
         * shows the muted icon; a positive volume also clears mMuted. Without a service nothing is
         * shown.
         */
        public void showVolumeBar(){
            if (mDlnaCommonService != null) {
                try{
                    mMaxVolume = mDlnaCommonService.getMaxVolume();
                    mVolume = mDlnaCommonService.getCurVolume();
                }
                catch(RemoteException e){
                    e.printStackTrace();
                }
            mVolumeAdjustBar.setMax(mMaxVolume);
            mVolumeAdjustBar.setProgress(mVolume);
            mAdditionalMessage.setVisibility(View.VISIBLE);
            mAdditionalMessage.setText(getString(R.string.adjust_volume_volume));
            mLargeStreamIcon.setVisibility(View.VISIBLE);
            mSmallStreamIcon.setVisibility(View.VISIBLE);
            mSmallStreamIcon.setImageResource(mVolume > 0 ? R.drawable.ic_volume_small : R.drawable.ic_volume_off_small);
            if (mVolume > 0) {
                mMuted = false;
            }
            mVolumeAdjustDialog.setView(mVolumeAdjustView);
            mVolumeAdjustDialog.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            mVolumeAdjustDialog.show();
           }
        }
        @Override
        protected void onPause() {
            if(DEBUG) Log.d(TAG, "entered onPause, taskID = "+getTaskId());
            super.onPause();
        }
        private boolean isPlayQueue = false;

        @Override
        protected void onResume() {
            if (DEBUG) Log.d(TAG, "entered onResume, taskID = "+getTaskId());
            // Clears the play-on button guard after returning from the device list, and reapplies
            // the layout in case the source type changed meanwhile.
            isDlnaLaunched = false;
            setLayouts();
            super.onResume();
        }

        @Override
        protected void onStart() {
            if(DEBUG) Log.d(TAG, "entered onStart, taskID = "+getTaskId());

            // The connection is made in onStart and released in onStop through prepareForFinish.
            // Callback registration follows later, in onServiceConnected.
            mDLNAServiceIsBound = bindService(new Intent(IDlnaService.class.getName()), mDLNAConnection, Context.BIND_AUTO_CREATE);
            // Registers this activity as the current player so renderAlertCancel can reach it
            // through DLNAApplication.getDmc; onStop clears it.
            DLNAApplication.setDmc(this);
            super.onStart();
        }

        @Override
        protected void onStop() {
            if(DEBUG) Log.d(TAG, "entered onStop, taskID = "+getTaskId());
            // Pending handler messages are dropped after unbinding, so no queued callback updates
            // the views of a stopped activity.
            prepareForFinish();
            if (myHandler != null)
                myHandler.removeCallbacksAndMessages(null);
            DLNAApplication.setDmc(null);
            super.onStop();
        }
        /**
         * Stops the player service only when the renderer reports NO_MEDIA_PRESENT, so a renderer
         * that still holds media keeps playing after this screen goes away. The callback is then
         * unregistered and the connection unbound. Remote errors are printed. Any exception from
         * unbindService, such as for a connection an earlier call already released, is swallowed.
         */
        private void prepareForFinish() {
            Log.i(TAG,"prepare for finish");
            if (mDLNAServiceIsBound) {
                if (mDlnaCommonService != null) {
                    try {
                        if (mDlnaCommonService.getAvtState() != null) {
                            if (mDlnaCommonService.getAvtState().equalsIgnoreCase("NO_MEDIA_PRESENT")) {
                                    mDlnaCommonService.stopPlayerService();
                            }
                        }
                        mDlnaCommonService.unregisterCallback(mCommonCallbacks);
                    } catch(RemoteException e) {
                      e.printStackTrace();
                    }
                }
                try {
                    unbindService(mDLNAConnection);
                } catch(Exception e) {
                }
            }
        }
        @Override
        public void finish() {
                super.finish();
        }
        @Override
        protected void onDestroy() {
            // Hides the spinner before the handler is dropped; from then on getHandler returns
            // null.
            showLoadingIndicator(false);
            if (myHandler != null) {
                myHandler.removeCallbacksAndMessages(null);
                myHandler = null;
            }
            prepareForFinish();
            super.onDestroy();
        }
        /**
         * Handles rotation in place. It inflates the layout for the new orientation, finds every
         * view again and rebuilds the volume toast. It then restores title, size, date, artwork,
         * current time, spinner state and seek position from the cached fields and preferences.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
          if (DEBUG) Log.d(TAG, "entered onConfigurationChanged");
          // Only portrait and landscape reinflate the layout; any other orientation goes straight
          // to super.
          if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE||newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
          // Captured before setContentView replaces the views, then written into the new current
          // time view.
          String backupCurTimeViewStr = mCurrentTimeView.getText().toString();
          mProgress.getProgress();
          if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
              if (DEBUG) Log.d(TAG, "Slide changed to ORIENTATION_LANDSCAPE");
              setContentView(R.layout.rendering_media_player_land);
              mLandscape = true;
              if (DEBUG) Log.d(TAG,"mLandscape == true");
          }
          else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
              if (DEBUG) Log.d(TAG, "Slide changed to ORIENTATION_PORTRAIT");
              setContentView(R.layout.rendering_media_player);
              mLandscape = false;
              if (DEBUG) Log.d(TAG,"mLandscape == false");
          }
          // setAllListeners finds the new buttons and seek bar and attaches the same listener
          // objects, so listener state carries across the swap.
          setAllListeners();
          mPauseButton = (RepeatingImageButton) findViewById(R.id.pause);
          mPlayButton = (RepeatingImageButton) findViewById(R.id.play);
          mTimeDurationView = (TextView) findViewById(R.id.tv_time);
          mCurrentTimeView = (TextView) findViewById(R.id.tv_current_time);
          mAlbum = (AlbumView) findViewById(R.id.album);
          mFileName = (TextView) findViewById(R.id.trackname);
          mLine2View  = (TextView) findViewById(R.id.dateview);
          mNextButton = (RepeatingImageButton) findViewById(R.id.next);
          mPreviousButton = (RepeatingImageButton) findViewById(R.id.prev);
          mSizeView = (TextView)findViewById(R.id.sizeview);
          mButtonHolder = (LinearLayout) findViewById(R.id.button_holder);
          if (mButtonHolder != null)
              mButtonHolder.setVisibility(View.INVISIBLE);
          mProgress = (SeekBar) findViewById(R.id.sb_progress);
          LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
          // The volume toast and its view are rebuilt so showVolumeBar updates widgets of the
          // current configuration.
          mVolumeAdjustDialog = new Toast(this);
          mVolumeAdjustView = inflater.inflate(R.layout.volume_adjust, null);
          mAdditionalMessage = (TextView)mVolumeAdjustView.findViewById(R.id.additional_message);
          mSmallStreamIcon = (ImageView)mVolumeAdjustView.findViewById(R.id.other_stream_icon);
          mLargeStreamIcon = (ImageView)mVolumeAdjustView.findViewById(R.id.ringer_stream_icon);
          mVolumeAdjustBar = (ProgressBar)mVolumeAdjustView.findViewById(R.id.pb_volume);
          mVolumeAdjustBar.setProgress(mVolume);
          mLoadingIndicator = (ProgressBar)findViewById(R.id.dlna_progress);
                // setLayouts sets video or picture visibility, which needs the view fields above
                // to be assigned first.
                setLayouts();
                setPauseButtonImage();
                mFileName.setText(mFileNameText);
                mSizeView.setText(mFileSize);
                if (mAlbum != null) {
                if (mBmp != null)
                mAlbum.setImageBitmap(mBmp);
                }
                mCurrentTimeView.setText(backupCurTimeViewStr);
                showLoadingIndicator(isShown);
                if(date!=null){
                    mLine2View.setText(date);
                    }
                else
                    mLine2View.setText(getString(R.string.unknown_date));
                // Restores the last percentage that saveProgress stored from SEEK_PROGRESS, or 0
                // if none has been saved.
                int prog = PreferenceManager.getDefaultSharedPreferences(this).getInt(DLNAPLAYERPROGRESS,0);
                Log.i(TAG,"prog on resume is "+prog);
                if (mProgress != null) {
                    mProgress.setProgress(prog);
                }
                // Without artwork from a metadata bundle, a generic picture placeholder is drawn.
                if (mAlbum != null) {
                    if (mBmp == null) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap art = BitmapFactory.decodeResource(getResources(),R.drawable.ic_card_dashboard_generic_picture, opts);
                        mAlbum.setArtwork(art);
                    }
                }
                Log.i(TAG,"onCofing changed ");
                super.onConfigurationChanged(newConfig);
            }
            else {
                Log.d(TAG, "Slide changed to invalid orientation = " + newConfig.orientation);
                super.onConfigurationChanged(newConfig);
            }
        }

        /**
         * Shows a non-cancelable alert whose Done button finishes the player registered in
         * DLNAApplication. Nothing is shown when no player is registered, as after onStop, or when
         * this instance has already shown one.
         */
        private void renderAlertCancel(String message) {

            if (DEBUG) Log.d(TAG, "entered renderAlert");
            if (DLNAApplication.getDmc() == null) {
                return;
            }
            else if (mDuplicateAlert) {
                return;
            }
            else {
                mDuplicateAlert = true;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.render_alert_title))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.alert_dialog_Done), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (DEBUG) Log.d(TAG, "clicked Done button, try to call finish()");
                        if (DLNAApplication.getDmc() != null) {
                            DLNAApplication.getDmc().finish();
                        }
                        dialog.dismiss();
                    }
                });
            AlertDialog alert = builder.create();
            alert.show();
        }
        private void notifyUser(String info) {
            if (DEBUG) Log.d(TAG, "entered notifyUser, toast message = "+info);
            Toast.makeText(this, info, 20000).show();
            return;
        }
        /**
         * Formats a byte count as megabytes with one decimal, followed by the size suffix string.
         * For example, 1572864 bytes gives 1.5 plus the suffix. The decimal separator follows the
         * default locale.
         */
        private String convertToMB(long size){
            DecimalFormat numberFormat = (DecimalFormat)NumberFormat.getInstance();
            numberFormat.applyPattern("0.0");
            String size_str = numberFormat.format((double)size/(double)(1024*1024)) + getString(R.string.size);
            Log.i(TAG,"Image file size is "+size_str);
            return size_str;
        }
        /**
         * Same as convertToMB but divides by 1024, so 2048 bytes gives 2.0 plus the KB suffix.
         */
        private String convertToKB(long size){
            DecimalFormat numberFormat = (DecimalFormat)NumberFormat.getInstance();
            numberFormat.applyPattern("0.0");
            String size_str = numberFormat.format((double)size/(double)1024) + getString(R.string.size_kb);
            Log.i(TAG,"convertToKB:Image file size is "+size_str);
            return size_str;
        }
        /**
         * Parses a yyyy-MM-dd string, reformats it with a full month name and parses that back to
         * milliseconds. DateUtils then formats it with day and year for the device locale. If the
         * first parse fails it returns null; if the second fails it returns the intermediate
         * month-name text.
         */
        private String convertDate(String date){
            long longDate;
            String str = null;
            try {
            SimpleDateFormat dateFormat;
            // The DateFormat instance is cast to SimpleDateFormat so applyPattern can reuse one
            // formatter for both patterns.
            dateFormat = (SimpleDateFormat)DateFormat.getInstance();
            dateFormat.applyPattern("yyyy-MM-dd");
            Date d1 = dateFormat.parse(date);
            dateFormat.applyPattern("MMMM d, yyyy");
            str = dateFormat.format(d1);
            Date d = dateFormat.parse(str);
            longDate = d.getTime();
            str = DateUtils.formatDateRange(this, longDate, longDate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            }
            catch (ParseException pe1) {
                Log.e(TAG, "in onCreate ParseException: "+pe1.getMessage());
            }
            return str;
        }
        /**
         * Updates the current time view and the seek bar from the service's position and duration,
         * and returns the delay in milliseconds until the next refresh. The delay is 1000 - pos %
         * 1000, which lands on the next whole second: a position of 2300 gives 700. A paused
         * renderer, a remote error or a missing service give REFRESH_RATE instead, and a missing
         * service leaves the views untouched.
         */
        private long refreshNow() {
            long delay = REFRESH_RATE;
            long pos;
            if (mDlnaCommonService == null) {
                int progress = PreferenceManager.getDefaultSharedPreferences(this).getInt(DLNAPLAYERPROGRESS,0);
                return delay;
            }
            try {
                pos = mDlnaCommonService.position();
                mDuration = mDlnaCommonService.duration();
                delay = 1000 - (pos % 1000);
                Log.i(TAG,"pos is :"+pos);
                // With a non-negative position and a known duration the bar is set. A negative
                // position with a known duration shows 00:00:00, and an unknown duration shows
                // --:--; both set the bar to 0.
                if (pos >= 0 && mDuration > 0) {
                    if (mDlnaCommonService.isPlaying()) {
                        mCurrentTimeView.setVisibility(View.VISIBLE);
                    }
                    else {
                        int vis = mCurrentTimeView.getVisibility();
                        delay = REFRESH_RATE;
                        setPauseButtonImage();
                    }
                    if (pos == 0) {
                        long progress = 1000 * pos / mDuration;
                        Log.i(TAG,"progress is :"+progress);
                        mProgress.setProgress((int)progress);
                    }
                    long progress = 1000 * pos / mDuration;
                    mProgress.setProgress((int)pos);
                } else if(mDuration > 0) {
                    mCurrentTimeView.setText("00:00:00");
                    long progress = 1000 * pos / mDuration;
                    mProgress.setProgress(0);
                }
                else {
                    mCurrentTimeView.setText("--:--");
                    mProgress.setProgress(0);
                }
            } catch (RemoteException ex) {
                delay = REFRESH_RATE;
            }
            return delay;
        }

        protected void updateTrackInfo() {
        }
        /**
         * For source type 3, which setLayouts treats as video, shows exactly one of the pause and
         * play buttons. Pause shows while the service is playing and isPaused is clear; play shows
         * otherwise. Other source types and a disconnected service leave both buttons as they are,
         * and remote errors are swallowed.
         */
        private void setPauseButtonImage() {
            try{
                IDlnaService service = mDlnaCommonService;
                if(service != null){
                    if (DEBUG) Log.i(TAG, "mDlnaCommonService.isPlaying( is "+mDlnaCommonService.isPlaying());
                    if (DEBUG) Log.i(TAG, "is Paused value is "+isPaused);
                    // Only video sources toggle between the play and pause buttons
                    if(mDlnaCommonService.getContentSourceType()!=1 && mDlnaCommonService.getContentSourceType()==3){
                        if ((mDlnaCommonService.isPlaying())&&(isPaused!=true)) {
                            if (DEBUG) Log.i(TAG, "Pause Button");
                            mPauseButton.setVisibility(View.VISIBLE);
                            mPlayButton.setVisibility(View.GONE);
                        } else {
                            if (DEBUG) Log.i(TAG, "Play Button");
                            mPlayButton.setVisibility(View.VISIBLE);
                            mPauseButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
            catch(Exception ex){}
        }
        /**
         * Picture layout. It hides the seek bar, both time views and the play and pause buttons,
         * keeps title, date and size visible, and labels the slideshow button from isSlideShow. A
         * generic picture placeholder is drawn when no artwork bitmap has arrived.
         */
        public void setPictureLayout(){
            mProgress.setVisibility(View.GONE);
            if (mRepeatButton != null) {
                mRepeatButton.setVisibility(View.VISIBLE);
            }
            if (mShuffleButton != null) {
                mShuffleButton.setVisibility(View.VISIBLE);
            }
            mTimeDurationView.setVisibility(View.GONE);
            mCurrentTimeView.setVisibility(View.GONE);
            if (mButtonHolder != null)
                mButtonHolder.setVisibility(View.INVISIBLE);
            mLine2View.setVisibility(View.VISIBLE);
            mFileName.setVisibility(View.VISIBLE);
            mSizeView.setVisibility(View.VISIBLE);
            mPauseButton.setVisibility(View.GONE);
            mPlayButton.setVisibility(View.GONE);
            if (!isSlideShow) {
                mSlideShow.setText(getString(R.string.dlna_start_slideshow));
                isSlideShow = false;
            }
            else {
                mSlideShow.setText(getString(R.string.dlna_stop_slideshow));
                isSlideShow = true;
            }
            if(mAlbum != null){
                if(mBmp == null){
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap art = BitmapFactory.decodeResource(getResources(),R.drawable.ic_card_dashboard_generic_picture, opts);
                    mAlbum.setArtwork(art);
                }
            }
        }
        /**
         * Video layout. It shows the seek bar and time views, greys out the slideshow button, then
         * reads progress and duration from the service. A progress equal to MAX_PROGRESS counts as
         * finished and is shown as 0 with zero time. The duration in milliseconds is divided by
         * 1000 for makeTimeString, so 95000 shows as 01:35. Service failures are swallowed after
         * the visibility part has run.
         */
        public void setVideoLayout(){
            mProgress.setVisibility(View.VISIBLE);

            if (mRepeatButton != null) {
                mRepeatButton.setVisibility(View.VISIBLE);
            }
            if (mShuffleButton != null) {
                mShuffleButton.setVisibility(View.VISIBLE);
            }
            mTimeDurationView.setVisibility(View.VISIBLE);
            mCurrentTimeView.setVisibility(View.VISIBLE);
            if (mButtonHolder != null)
                mButtonHolder.setVisibility(View.INVISIBLE);
            mLine2View.setVisibility(View.VISIBLE);
            mFileName.setVisibility(View.VISIBLE);
            mSizeView.setVisibility(View.VISIBLE);
            mSlideShow.setVisibility(View.VISIBLE);
            mSlideShow.setEnabled(false);
            mSlideShow.setAlpha((float) 0.5);
            if(mAlbum != null){
                if(mBmp == null){
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap art = BitmapFactory.decodeResource(getResources(),R.drawable.ic_card_dashboard_generic_video, opts);
                    mAlbum.setArtwork(art);
                }
            }
            try{
                if(mDlnaCommonService != null){
                        int progress = mDlnaCommonService.getProgress();
                        if(progress==MAX_PROGRESS){
                            progress = 0;
                        }
                        mProgress.setProgress(progress);
                        if(progress == 0 && null != mCurrentTimeView){
                            mCurrentTimeView.setText(ZERO_TIME);
                        }
                        mDuration = mDlnaCommonService.duration();
                        if(mTimeDurationView != null){
                            mTimeDurationView.setText(makeTimeString(mDuration / 1000));
                        }
                 }
            }
            catch(Exception ex){}
        }

        /**
         * Exposes the handler that applies service updates to the views. It is null after
         * onDestroy.
         */
        public Handler getHandler(){
            return myHandler;
        }
        /**
         * Formats seconds as [HH:]MM:SS with two-digit fields. Hours appear only when non-zero,
         * and a negative input gets a leading minus and is formatted by its magnitude. For
         * example, 3725 gives 01:02:05, 59 gives 00:59 and -65 gives -01:05. A count of 100 hours
         * or more prints all its digits.
         */
        public static String makeTimeString(long secs) {
            StringBuilder result = new StringBuilder("");
            if(secs<0){
                secs = secs * (-1);
                result.append("-");
            }
            long seconds = secs % 60;
            long minutes = (secs % 3600) / 60;
            long hours = secs / 3600;
            if (hours > 0) {
                if(hours>=10){
                    result.append(hours).append(":");
                }
                else {
                    result.append("0").append(hours).append(":");
                }
            }
            if (minutes > 0) {
                if (minutes >= 10) {
                    result.append(minutes).append(":");
                } else {
                    result.append("0").append(minutes).append(":");
                }
            } else {
                result.append("00").append(":");
            }
            if (seconds > 0) {
                if (seconds >= 10) {
                    result.append(seconds);
                } else {
                    result.append("0").append(seconds);
                }
            } else {
                result.append("00");
            }
            return result.toString();
        }
        private RepeatingImageButton mPreviousButton;
        private ImageButton mRepeatButton;
        private ImageButton mShuffleButton;


         private View.OnClickListener mVolumeListener = new View.OnClickListener() {
                public void onClick(View v) {
                }
            };

        /**
         * Shared by the play and pause buttons: the service's pause call is used in both
         * directions and isPaused is flipped locally. Going from paused to playing also shows the
         * spinner until a transport or seek message hides it. Nothing happens while the service is
         * disconnected.
         */
        private View.OnClickListener mPauseListener = new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG," onPause Click");
                if (mDlnaCommonService != null){
                    try {
                        mDlnaCommonService.pause();
                    } catch (RemoteException e) {
                    }
            if (!isPaused) {
                Log.i(TAG, "isPaused false settign to true");
                isPaused = true;
            } else {
                isShown = true;
                showLoadingIndicator(true);
                Log.i(TAG, "isPaused true settign to fasle");
                isPaused = false;
            }
            setPauseButtonImage();
                          }
                                }
            };

        private View.OnClickListener mStopListener = new View.OnClickListener() {
            public void onClick(View v) {
            }
        };

        /**
         * Starts or exits the renderer slideshow according to isSlideShow and relabels the button
         * with the opposite action. Any failure leaves the state unchanged.
         */
        private View.OnClickListener mSlideListener = new View.OnClickListener() {
            public void onClick(View v) {
                IDlnaService service = mDlnaCommonService;
                try {
                    if (null != service) {
                        if (!isSlideShow) {
                            mDlnaCommonService.startSlideShow(0, 0, true);
                            mSlideShow.setText(getString(R.string.dlna_stop_slideshow));
                            isSlideShow = true;
                        } else {
                            mDlnaCommonService.exitSlideShow();
                            mSlideShow.setText(getString(R.string.dlna_start_slideshow));
                            isSlideShow = false;
                        }

                    }
                } catch (Exception e) {
                }

            }
        };

        /**
         * Repeat state lives only in this activity; cycleRepeat sends nothing to the service.
         */
        private View.OnClickListener mRepeatListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (DEBUG) Log.d(TAG, "entered repeat listener");
                cycleRepeat();
            }
        };

        private View.OnClickListener mShuffleListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (mDlnaCommonService != null) {
                }
            }
        };


        /**
         * Clears the paused flag and resets the slideshow label before moving to another item. It
         * then shows the spinner, which keeps next and previous disabled until a buffering end,
         * stop, pause, seek or error message hides it.
         */
        private View.OnClickListener mPreviousListener = new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = false;
                if(mSlideShow!=null){
                    mSlideShow.setText(getString(R.string.dlna_start_slideshow));
                    isSlideShow = false;
                }
                if(mDlnaCommonService != null){
                    isShown = true;
                    showLoadingIndicator(true);
                    try{
                            mDlnaCommonService.prev();
                    }
                    catch(RemoteException e){
                    }
                }
            }
        };

        /**
         * Same sequence as the previous button, but asks the service for the next item.
         */
        private View.OnClickListener mNextListener = new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = false;
                if(mSlideShow!=null){
                    mSlideShow.setText(getString(R.string.dlna_start_slideshow));
                    isSlideShow = false;
                }
                if(mDlnaCommonService != null){
                    isShown = true;
                    showLoadingIndicator(true);
                    try{
                        mDlnaCommonService.next();
                    }
                    catch(RemoteException e){ }
                }
            }
        };
        /**
         * Only user drags send seeks, at most one per 250 ms. The handler's setProgress calls
         * arrive with fromUser false and never seek.
         */
        private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    long now = SystemClock.elapsedRealtime();
                    Log.i(TAG,"Progress is "+progress);
                    if (fromUser && (now - mLastSeekEventTime) > 250) {
                            mLastSeekEventTime = now;
                        try {
                            // The bar value, 0 to MAX_PROGRESS, is passed as is. With no service
                            // the call throws and the seek is dropped.
                            mDlnaCommonService.seek(progress);
                        }
                        catch(Exception e) {
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (DEBUG) Log.d(TAG, "***OnStartTrackingTouch");
                    // Resetting to 0 lets the first movement of a new drag always pass the 250 ms
                    // check.
                    mLastSeekEventTime = 0;
                    mFromTouch = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mFromTouch = false;
                    if (mDlnaCommonService != null) {
                        try {
                            mDlnaCommonService.seekStopTouch();
                        }
                        catch (Exception E) {
                        }
                    }
                }

            };

        private ServiceConnection mDLNAConnection = new ServiceConnection() {

            // Sets up the screen once the service binds. It registers the callbacks, reads the
            // play mode and finishes at once when the service returns no playerServiceStatus data.
            // A Play_All mode counts as a running slideshow. The metadata bundle fills title,
            // size, date, art and renderer, setLayouts picks the layout, and the spinner shows
            // only while the AV transport state is BUFFERING_STARTED.
            public void onServiceConnected(ComponentName className, IBinder service) {
                if (DEBUG) Log.d(TAG,
                        "DLNA Player Service has been connected...");
                mDlnaCommonService = IDlnaService.Stub.asInterface(service);
                try {
                    mDLNAServiceIsBound = true;
                    mDlnaCommonService.registerCallback(mCommonCallbacks);
                    if(mTimeDurationView!=null)
                        mTimeDurationView.setText(ZERO_TIME);
                    try {
                    mPlayMode = mDlnaCommonService
                            .getPlayMode();
                    Object o= mDlnaCommonService.getData("playerServiceStatus");
                if(o==null)
                {
                    // The return leaves onServiceConnected, so no metadata or layout is applied to
                    // a finishing activity.
                    finish();
                    return;
                }
                } catch (RemoteException e) {
                }
                Log.i(TAG,"playmode: "+mPlayMode);
                if(mPlayMode!=null && mPlayMode.equalsIgnoreCase("Play_All")){
                    isSlideShow = true;
                }
                else{
                    isSlideShow = false;
                }
                try{
                    Object o = mDlnaCommonService.getData("metadata");
                    setFileInfo((Bundle)o);
                }
                catch(RemoteException e){
                    Log.i(TAG,"exception here ");
                }
            } catch (RemoteException ex) {
                }
                Log.i(TAG,"proceeded here ");
                setLayouts();
                try{
                    if(mDlnaCommonService != null && mDlnaCommonService.getAvtState() != null){
                        if(mDlnaCommonService.getAvtState().equalsIgnoreCase("BUFFERING_STARTED")){
                            isShown = true;
                            showLoadingIndicator(true);
                        }
                        else{
                            isShown = false;
                            showLoadingIndicator(false);
                        }
                    }
                    else{
                        isShown = false;
                        showLoadingIndicator(false);
                    }
                }
                catch(Exception ex){}
            }
            // Losing the service ends the screen. The null reference turns later listener calls
            // into skipped or caught calls.
            public void onServiceDisconnected(ComponentName className) {
                mDlnaCommonService = null;
                mDLNAServiceIsBound = false;
                finish();
             }
        };



    /**
     * Each method only copies its arguments into a Message for myHandler, so views are changed on
     * the handler's thread, not the thread the service calls back on. The device list, device
     * status and user notice callbacks do nothing on this screen.
     */
    private IDlnaServiceCallbacks mCommonCallbacks = new IDlnaServiceCallbacks.Stub() {

        public void reportError(int errCode, String friendlyName) {
            Log.i(TAG, "HAndler .. ");
            // myHandler must still exist here. onStop unregisters these callbacks through
            // prepareForFinish before onDestroy clears the handler.
            Message msg = myHandler.obtainMessage();
            msg.what = HANDLE_ERROR;
            msg.arg1 = errCode;
            msg.obj = friendlyName;
            msg.sendToTarget();
        }

        public void notifyUser(String friendlyName) {

        }
        public void setFileInfo(Bundle b) {
        Log.i(TAG,"set file info called");
        Message msg = myHandler.obtainMessage();
        msg.what = SET_FILE_INFO;
        msg.obj = b;
        msg.sendToTarget();
        }
        public void updateDevicesList(int deviceType, String[] udnList, String [] nameList){

        }
        public void updateDeviceStatus(int deviceType, String udn, String name,
                boolean remove){

        }
        public void addDevice(int deviceType, String deviceUdn, String deviceName) {
        }
        public void removeDevice(int deviceType, String deviceUdn, String deviceName) {
        }
       // Only errCode is forwarded, as arg1, and handleMessage reads it as the transport event;
       // transportState and sameSession are not passed on.
       public void updateTransportState(int errCode, int transportState, boolean sameSession){
           Log.i(TAG,"Progress status");
           Message msg = myHandler.obtainMessage();
           msg.what = UPDATE_TRANSPORT_STATE;
           msg.arg1 = errCode;
           msg.sendToTarget();
       }
       // The action string travels in obj and is compared with the ACTION_ constants in
       // handleMessage, so it must not be null.
       public void updateProgress(int progressStatus, String action) {
           Log.i(TAG,"Update progress");
           Message msg = myHandler.obtainMessage();
           msg.what = UPDATE_PROGRESS_STATUS;
           msg.arg1 = progressStatus;
           msg.obj = action;
           msg.sendToTarget();
       }
       // seekProgress is a percentage of the duration; handleMessage uses it for both the bar and
       // the current time text.
       public void setSeekProgress(int seekProgress) {
           Log.i(TAG,"Seek Bar");
           Message msg = myHandler.obtainMessage();
           msg.what = SEEK_PROGRESS;
           msg.arg1 = seekProgress;
           msg.sendToTarget();
       }
       public void setDevice(boolean successFailure, String name, String status) {

       }
     };
    /**
     * Runs on the looper of the thread that created the activity, so every view update coming from
     * the service happens there.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {

            switch (msg.what) {
                case SET_FILE_INFO:
                {
                    final Bundle b = (Bundle) msg.obj;
                    setFileInfo(b);
                    break;
                }
                case UPDATE_TRANSPORT_STATE:
                    Log.i(TAG, "UPDATE_TRANSPORT_STATE is " +  msg.arg1);
                    // A stop reported by the renderer only hides the spinner; the buttons stay as
                    // they are.
                    if(msg.arg1 == DLNAApplication.CMP_MEDIA_PLAYER_STOPPED){
                        isShown = false;
                        showLoadingIndicator(false);
                    }
                    else if (msg.arg1 == DLNAApplication.CMP_MEDIA_BUFFERING_END) {
                        try {
                            if (mDlnaCommonService != null)
                                mRdName = mDlnaCommonService.getRendererName();
                        } catch (RemoteException ex) {
                        }
                        if ((mRdName != null) && (mActBarPlayonText != null)) {
                            mActBarPlayonText.setText(getString(R.string.playing_on_actionbar, mRdName));
                        }
                        isShown = false;
                        showLoadingIndicator(false);
                    }
                    else if(msg.arg1 == DLNAApplication.CMP_MEDIA_BUFFERING_START)
                    {
                        Log.i(TAG, "Show Dialog");
                        isShown = true;
                        showLoadingIndicator(true);
                    }
                    else if(msg.arg1 == RENDER_ERR_NETWORK){
                            try{
                                if(mDlnaCommonService != null){
                                    mDlnaCommonService.disconnect(false);
                                }
                            }
                            catch(RemoteException e){
                            }
                            finish();
                    }
                    else if (msg.arg1 == DLNAApplication.CMP_MEDIA_PLAYER_PAUSED) {
                        isPaused = true;
                        setPauseButtonImage();
                        isShown = false;
                        showLoadingIndicator(false);
                    }
                    break;
                case UPDATE_PROGRESS_STATUS:
                    // msg.obj is the action string from updateProgress.
                    if (msg.obj.equals(ACTION_META_CHANGED)) {
                        updateTrackInfo();
                        setLayouts();
                        setPauseButtonImage();
                    } else if (msg.obj.equals(ACTION_PLAYBACK_COMPLETE)) {
                        isPaused = true;
                        isSlideShow = false;
                        setLayouts();
                        isShown=false;
                        showLoadingIndicator(false);
                        setPauseButtonImage();
                    } else if (msg.obj.equals(ACTION_PLAYSTATE_CHANGED)) {
                        setPauseButtonImage();
                    } else if (msg.obj.equals("com.motorola.dlna.service.rndchanged")) {
                        isPaused = true;
                        isSlideShow = false;
                    }
                    break;
                case SEEK_PROGRESS:
                    {
                        // A seek report hides the spinner and refreshes the duration text.
                        // isPaused is cleared unless the transport state is PAUSED_PLAYBACK.
                        isShown = false;
                        showLoadingIndicator(false);
                        try {
                            mDlnaCommonService.position();
                            mDuration = mDlnaCommonService.duration();
                            Log.i(TAG,"muration is "+mDuration);
                            mTimeDurationView.setText(makeTimeString(mDuration / 1000));
                            try {
                                if(mDlnaCommonService!=null && mDlnaCommonService.getAvtState()!= null && !mDlnaCommonService.getAvtState().equalsIgnoreCase("PAUSED_PLAYBACK")) {
                                    isPaused = false;
                                    setPauseButtonImage();
                                }
                            } catch (Exception e) { }
                        } catch (Exception ex) {}
                        if (mProgress != null) {
                            Log.i(TAG,"set progress "+msg.arg1);
                            mProgress.setProgress(msg.arg1);
                            // Saved so onConfigurationChanged can restore the bar after rotation.
                            saveProgress(msg.arg1);
                        }
                        if(mDuration > 0)
                        {
                            // Current time is derived from the percentage. A duration of 200000 ms
                            // at 50 gives 200000 * 50 / 100 / 1000 = 100 s, shown as 01:40.
                            // Multiplying before dividing keeps the integer result from collapsing
                            // to 0.
                            mCurrentTimeView.setText(makeTimeString(mDuration * msg.arg1 / 100 / 1000));
                        }
                    }
                    break;
                case HANDLE_ERROR:
                    Log.i(TAG,"Error Handler");
                    Log.i(TAG,"Error code " + msg.arg1);
                    // The flag starts true and no branch clears it, so every error code opens
                    // ExceptionHandler. The branches only choose the dialog_key extra and whether
                    // the renderer name is added.
                    boolean isTrigExcpHnd  = true;
                    isShown = false;
                    showLoadingIndicator(false);

                    Intent intent = new Intent();
                    intent.setClass(DlnaDmcPlayer.this, ExceptionHandler.class);
                    // JNI_VM_ERROR adds no dialog_key, so ExceptionHandler receives the intent
                    // without one.
                    if (msg.arg1 == DLNAApplication.JNI_VM_ERROR) {
                        isTrigExcpHnd = true;
                    } else if (msg.arg1 == DLNAApplication.DLNA_AVT_CONTENT_BUSY) {
                        intent.putExtra("dialog_key", ExceptionHandler.DEVICE_BUSY);
                    } else if (msg.arg1 == DLNAApplication.DLNA_AVT_ILLEGAL_MIME_TYPE ||
                            msg.arg1 == DLNAApplication.DLNA_NO_MATCHED_RES) {
                        intent.putExtra("renderer", mRdName);
                        intent.putExtra("dialog_key", ExceptionHandler.MEDIA_UN_SUPPORTED);
                    } else if (msg.arg1 == DLNAApplication.DLNA_AVT_TRANSPORT_IS_LOCKED) {
                        if (DEBUG) Log.i(TAG, "Locked");
                        intent.putExtra("dialog_key", ExceptionHandler.DEVICE_BUSY);
                    } else if (msg.arg1 == DLNAApplication.DLNA_AVT_FORMAT_NOT_SUPPORT_FOR_PLAY ||
                            msg.arg1 == DLNAApplication.DLNA_CMS_INCOMPATIBLE_PROTOCOL_INFO) {
                        isTrigExcpHnd = true;
                        intent.putExtra("renderer", mRdName);
                        intent.putExtra("dialog_key", ExceptionHandler.MEDIA_UN_SUPPORTED);
                    } else if (msg.arg1 == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
                        intent.putExtra("dialog_key", ExceptionHandler.DEVICE_OFFLINE);
                    } else if (msg.arg1 == DLNAApplication.JNI_IPC_ERROR) {
                        intent.putExtra("dialog_key", ExceptionHandler.ERROR_PROCESSING_PLAYON);
                    } else if (msg.arg1 == DLNAApplication.CONNECTION_FAILED) {
                        isTrigExcpHnd = true;
                        intent.putExtra("dialog_key", ExceptionHandler.DEVICE_OFFLINE);
                    } else if (msg.arg1 == DLNAApplication.RENDERER_LOST) {
                        isTrigExcpHnd = true;
                        intent.putExtra("dialog_key", ExceptionHandler.RENDERER_LOST);
                        intent.putExtra("renderer", mRdName);
                    } else if (msg.arg1 == DLNAApplication.DLNA_WIFI_LINK_LOST ||
                            msg.arg1 == 0) {
                        intent.putExtra("dialog_key", ExceptionHandler.WIFI_LOST_KEY);
                    } else if (msg.arg1 == DLNAApplication.DLNA_ACTION_FAILED) {
                        isTrigExcpHnd = true;
                        intent.putExtra("dialog_key", ExceptionHandler.ERROR_PROCESSING_PLAYON);
                    } else {
                        intent.putExtra("dialog_key", ExceptionHandler.ERROR_PROCESSING_PLAYON);
                    }
                    if (isTrigExcpHnd)
                        startActivityForResult(intent, DLNAApplication.DLNA_STOP_ALL_SERV_REQ_CODE);
                    break;
            default:
            break;
            }
        }
    };



    /**
     * Finds the control views of the current layout and attaches the listener fields to each one
     * present; a layout without a given control skips it. Play and pause share mPauseListener. It
     * must run after setContentView, and again after every layout swap.
     */
    private void setAllListeners() {
        mSlideShow = (Button) findViewById(R.id.slide_show);
        if (mSlideShow != null) {
            mSlideShow.requestFocus();
            mSlideShow.setOnClickListener(mSlideListener);
        }
        mPauseButton = (RepeatingImageButton) findViewById(R.id.pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }
        mPlayButton = (RepeatingImageButton) findViewById(R.id.play);
        if (mPlayButton != null) {
            mPlayButton.requestFocus();
            mPlayButton.setOnClickListener(mPauseListener);
        }
        mPreviousButton = (RepeatingImageButton) findViewById(R.id.prev);
        if (mPreviousButton != null) {
            mPreviousButton.setOnClickListener(mPreviousListener);
        }

        mNextButton = (RepeatingImageButton) findViewById(R.id.next);
        if (mNextButton != null) {
            mNextButton.setOnClickListener(mNextListener);
        }

        mRepeatButton = (ImageButton) findViewById(R.id.repeat);
        if (mRepeatButton != null) {
            mRepeatButton.setOnClickListener(mRepeatListener);
        }

        mShuffleButton = (ImageButton) findViewById(R.id.shuffle);
        if (mShuffleButton != null) {
            mShuffleButton.setOnClickListener(mShuffleListener);
        }

        mProgress = (SeekBar) findViewById(R.id.sb_progress);
        if (mProgress != null) {
            mProgress.setOnSeekBarChangeListener(mSeekListener);
        }
    }
    private static int UPDATETIMES = 100;

    /**
     * Only LOADING_DIALOG is built: an indeterminate progress dialog, kept in pd, that a touch
     * outside does not close. Other ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        Dialog dialog = null;
            switch (id) {
                case LOADING_DIALOG:
                    pd = new ProgressDialog(this);
                    pd.setTitle("");
                    pd.setMessage(getString(R.string.loading_please_wait));
                    pd.setIndeterminate(true);
                    pd.setCanceledOnTouchOutside(false);
                    dialog =pd;
                    break;
            }
            return dialog;
    }

    /**
     * Inflates the portrait or landscape layout, builds the volume toast view and the custom
     * action bar, wires the listeners and shows the spinner until the service reports a state.
     * Initial metadata comes from the launching intent's extras when there are any, and otherwise
     * from the cached fields through setNotification.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) Log.d(TAG, "entered onCreate");
        if (DEBUG) Log.d(TAG, "task ID = "+getTaskId());

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mVolumeAdjustDialog = new Toast(this);
        mVolumeAdjustView = inflater.inflate(R.layout.volume_adjust, null);
        mAdditionalMessage = (TextView)mVolumeAdjustView.findViewById(R.id.additional_message);
        mSmallStreamIcon = (ImageView)mVolumeAdjustView.findViewById(R.id.other_stream_icon);
        mLargeStreamIcon = (ImageView)mVolumeAdjustView.findViewById(R.id.ringer_stream_icon);
        mVolumeAdjustBar = (ProgressBar)mVolumeAdjustView.findViewById(R.id.pb_volume);
        mNextButton = (RepeatingImageButton) findViewById(R.id.next);
        mPreviousButton = (RepeatingImageButton) findViewById(R.id.prev);
        mVolumeAdjustBar.setProgress(mVolume);
        mLoadingIndicator = (ProgressBar)findViewById(R.id.dlna_progress);
        mRdName = getIntent().getStringExtra("renderer");
        mIsPlaying = false;
        mWarningSent = false;
        mMuted = false;
        mIsDownloadCalled = false;
        mIsUploadCalled = false;
        mPicFlag = false;
        mPicturePlayTimer = null;
        mPlayState = PlayState.INIT;
        mPictureFirstPlay = true;
        mKeyLock = true;
        if (getResources() != null && getResources().getConfiguration() != null){
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                setContentView(R.layout.rendering_media_player);
                mLandscape = false;
            }
            else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                setContentView(R.layout.rendering_media_player_land);
                mLandscape = true;
            }
            else{

                // An undefined orientation returns before any content view is set, leaving the
                // view fields unassigned.
                Log.d(TAG, "in OnCreate() phone is in invalid orientation = "+getResources().getConfiguration().orientation);
                return;
            }
        }

        // The action bar holds a custom view with the renderer name and a play-on button. Without
        // an action bar neither exists, and later text updates skip it because mActBarPlayonText
        // stays null.
        mActionBar = getActionBar();
        if (mActionBar == null)
            Log.i(TAG,"actionbar null");
        else {
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            View customActionBarView = getLayoutInflater().inflate(R.layout.playon_actionbar,null);
            mActionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            Log.i(TAG,"actionbar not null");
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActBarPlayonText = (TextView)customActionBarView.findViewById(R.id.playontext_actionbar);
            mActBarPlayonText.setText(getString(R.string.playing_on_actionbar,mRdName));
            mPlayOnButton = (ImageView)customActionBarView.findViewById(R.id.playon_image);
            mPlayOnButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isDlnaLaunched stops repeated taps from opening several device lists until
                    // onResume clears it. The device list receives this activity's extras plus
                    // InPlayOnSession and answers under request code 1 in onActivityResult.
                    if ( !isDlnaLaunched ) {
                        isDlnaLaunched = true;
                        Bundle bundle = getIntent().getExtras();
                        Intent mIntent = new Intent(DlnaDmcPlayer.this, DlnaDeviceListActivity.class);
                        if (bundle != null)
                            mIntent.putExtras(bundle);
                        mIntent.putExtra("InPlayOnSession",true);
                        DlnaDmcPlayer.this.startActivityForResult(mIntent, 1);
                    }
                }
            });
        }
        mAlbum = (AlbumView) findViewById(R.id.album);
        mAlbum.setVisibility(View.VISIBLE);
        IntentFilter f = new IntentFilter();
        f.addAction("com.motorola.dlna.bmp.dlnadmcPlayer");
        // The spinner, with next, previous and slideshow disabled, stays up until a transport,
        // seek or error message hides it, or onServiceConnected finds no buffering.
        isShown = true;
        showLoadingIndicator(true);

        mProgress = (SeekBar) findViewById(R.id.sb_progress);
        if (mProgress != null) {
            // Progress values are percentages, so the bar is capped at MAX_PROGRESS.
            mProgress.setMax(MAX_PROGRESS);
            mProgress.setOnSeekBarChangeListener(mSeekListener);
        }


        mTimeDurationView = (TextView) findViewById(R.id.tv_time);
        mCurrentTimeView = (TextView) findViewById(R.id.tv_current_time);
        if(mCurrentTimeView!=null)
            mCurrentTimeView.setText(ZERO_TIME);
        if(mTimeDurationView!=null)
            mTimeDurationView.setText(ZERO_TIME);
        mFileName = (TextView) findViewById(R.id.trackname);
        mLine2View  = (TextView) findViewById(R.id.dateview);
        mSizeView = (TextView) findViewById(R.id.sizeview);

        setAllListeners();
        mButtonHolder = (LinearLayout) findViewById(R.id.button_holder);
        // Before the service connects mDlnaCommonService is null, so this leaves the play and
        // pause buttons as inflated.
        setPauseButtonImage();
        if (getIntent() != null && getIntent().getExtras() != null) {
            setFileInfo(getIntent().getExtras());
            mRdName = getIntent().getStringExtra("renderer");
            if ((mRdName != null) && (mActBarPlayonText != null)) {
                mActBarPlayonText.setText(getString(R.string.playing_on_actionbar, mRdName));
            }
        }
        else {
            setNotification();
        }
        setRepeatButtonImage();
        if (mShuffleButton != null) {
            mShuffleButton.setImageResource(R.drawable.ic_control_shuffle);
        }
    }
    private boolean isDlnaLaunched=false;

    /**
     * Stores the seek bar value asynchronously with apply. Failures are ignored; the value only
     * restores the bar after rotation.
     */
    private void saveProgress(int prog) {
        try{
            if (DEBUG) {
                Log.i(TAG,"Progress on save is "+prog);
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt(DLNAPLAYERPROGRESS, prog);
            ed.apply();
        }
        catch(Exception ex){}
    }
    /**
     * Writes the cached title, size and date under name, size and date with a synchronous commit;
     * failures are ignored.
     */
    private void saveFileInfo(){
        try{
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("name", mFileNameText);
            ed.putString("size", mFileSize);
            ed.putString("date", date);
            ed.commit();
        }
        catch(Exception ex){}
    }
    /**
     * Handles two requests: the ExceptionHandler result, which stops every DLNA service and
     * finishes, and request code 1 from the device list. For the device list, a disconnect result
     * disconnects and finishes, and a completed rescan clears isPaused and starts a new session.
     * Any other result stops the player service and finishes only when nothing is playing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onactivity result, requestCode: " + requestCode + " resultCode:" + resultCode);
        switch (requestCode) {
            case DLNAApplication.DLNA_STOP_ALL_SERV_REQ_CODE:
                if (DEBUG) Log.d(TAG, "DLNA_STOP_ALL_SERV_REQ_CODE");
                try {
                    if(mDlnaCommonService != null)
                        mDlnaCommonService.stopDlnaServices();
                } catch(Exception ex) {
                    if (DEBUG) Log.d(TAG, "DLNA_STOP_ALL_SERV_REQ_CODE:: ex=" + ex);
                }
                finish();
                break;
            // Request code 1 is the device list opened by the play-on button in onCreate.
            case 1:
                try {
                     if (resultCode == DLNAApplication.RESCAN_RESULT_DISCONNECT) {
                         if(mDlnaCommonService != null)
                             mDlnaCommonService.disconnect(false);
                         Log.i(TAG,"finishing the activity");
                         finish();
                     }
                     else if(resultCode == DLNAApplication.RESCAN_RESULT_COMPLETE){
                         if(mDlnaCommonService != null){
                         Log.i(TAG,"Service bounded hence start new session...");
                         isPaused = false;
                         mDlnaCommonService.startNewSession();
                     }
                     }
                     else {
                        if(mDlnaCommonService != null){
                        // While the renderer is still playing the screen stays open. Otherwise the
                        // player service is stopped and the screen closes.
                        if (mDlnaCommonService.isPlaying()==true){
                            Log.i(TAG,"isplaying true");
                        }
                        else{
                        Log.i(TAG,"isplaying false");
                        mDlnaCommonService.stopPlayerService();
                            finish();
                    }
                     }
                     }
                } catch (RemoteException e) {
                }
            break;
        default:
            break;
        }
    }

    /**
     * Showing the spinner disables next, previous and slideshow at half opacity. Hiding it
     * re-enables next and previous, enables slideshow only for source type 1, the picture type in
     * setLayouts, and keeps it disabled for type 3. Views not yet found are looked up first. The
     * parameter shadows the isShown field, which callers set themselves.
     */
    public void showLoadingIndicator(boolean isShown) {
        if (isShown) {
            if (mLoadingIndicator != null) {
                mLoadingIndicator.setVisibility(View.VISIBLE);
            }
            else {
                mLoadingIndicator = (ProgressBar) findViewById(R.id.dlna_progress);
                mLoadingIndicator.setVisibility(View.VISIBLE);
            }
            if (mNextButton != null) {
                mNextButton.setVisibility(View.VISIBLE);
                mNextButton.setEnabled(false);
                mNextButton.setAlpha((float) 0.5);
            }
            else {
                mNextButton = (RepeatingImageButton) findViewById(R.id.next);
                mNextButton.setVisibility(View.VISIBLE);
                mNextButton.setEnabled(false);
                mNextButton.setAlpha((float) 0.5);
            }
            if (mPreviousButton != null) {
                mPreviousButton.setVisibility(View.VISIBLE);
                mPreviousButton.setEnabled(false);
                mPreviousButton.setAlpha((float) 0.5);
            }
            else {
                mPreviousButton = (RepeatingImageButton) findViewById(R.id.prev);
                mPreviousButton.setVisibility(View.VISIBLE);
                mPreviousButton.setEnabled(false);
                mPreviousButton.setAlpha((float) 0.5);
            }
            if (mSlideShow != null) {
                    Log.i(TAG,"Set Picture");
                    mSlideShow.setEnabled(false);
                    mSlideShow.setAlpha((float) 0.5);
            }
            else {
                mSlideShow = (Button) findViewById(R.id.slide_show);
                mSlideShow.setEnabled(false);
                mSlideShow.setAlpha((float) 0.5);
            }
        }
        else {
            if (mLoadingIndicator != null) {
                mLoadingIndicator.setVisibility(View.GONE);
            }
            else {
                mLoadingIndicator = (ProgressBar) findViewById(R.id.dlna_progress);
                mLoadingIndicator.setVisibility(View.GONE);
            }
            if (mNextButton != null) {
                mNextButton.setVisibility(View.VISIBLE);
                mNextButton.setEnabled(true);
                mNextButton.setAlpha((float) 1.0);
            }
            else {
                mNextButton = (RepeatingImageButton) findViewById(R.id.next);
                mNextButton.setVisibility(View.VISIBLE);
                mNextButton.setEnabled(true);
                mNextButton.setAlpha((float) 1.0);
            }
            if (mPreviousButton != null) {
                mPreviousButton.setVisibility(View.VISIBLE);
                mPreviousButton.setEnabled(true);
                mPreviousButton.setAlpha((float) 1.0);
            }
            else {
                mPreviousButton = (RepeatingImageButton) findViewById(R.id.prev);
                mPreviousButton.setVisibility(View.VISIBLE);
                mPreviousButton.setEnabled(true);
                mPreviousButton.setAlpha((float) 1.0);
            }
            // getContentSourceType throws while the service is disconnected; the catch only logs,
            // leaving the slideshow button as it was.
            try {
            if (mSlideShow != null) {
                    if(mDlnaCommonService.getContentSourceType()==3)
                    {
                        mSlideShow.setEnabled(false);
                        mSlideShow.setAlpha((float) 0.5);
                    }
                    else if(mDlnaCommonService.getContentSourceType()==1){
                        mSlideShow.setEnabled(true);
                        mSlideShow.setAlpha((float) 1.0);
                    }
            }
            else {
                mSlideShow = (Button) findViewById(R.id.slide_show);
                if(mDlnaCommonService.getContentSourceType()==3)
                {
                    mSlideShow.setEnabled(false);
                    mSlideShow.setAlpha((float) 0.5);
                }
                else if(mDlnaCommonService.getContentSourceType()==1){
                    mSlideShow.setEnabled(true);
                    mSlideShow.setAlpha((float) 1.0);
                }
            }
            }
            catch(Exception ex){Log.i(TAG,"For SlideShow"+ex.getMessage());}
        }
     }

    /**
     * Returns true when the class name of any running service's component equals className. An
     * empty list or no match gives false.
     */
    public static boolean isServiceRunning(Context context, String className) {
        boolean error = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);

        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
            ComponentName serviceName = serviceInfo.service;
            if (serviceName.getClassName().equals(className)) {
                    return true;
            }
        }
        return error;
    }

    /**
     * Copies title, size, artwork bitmap, date and renderer from the metadata bundle into the
     * views and into the cached fields used after rotation. A missing size leaves the size view
     * unchanged, and a missing date shows the unknown date string. A missing renderer clears
     * mRdName but keeps the old action bar text. A null bundle changes nothing.
     */
    protected void setFileInfo(Bundle b){
        if(b!=null){
            if(mFileName!=null)
                mFileName.setText(b.getString("title"));
                mFileNameText = b.getString("title");
                mFileSize = b.getString("size");
                if(mFileSize!=null)
                mSizeView.setText(b.getString("size"));
                mBmp = (Bitmap) b.getParcelable("bmp");
                if(mAlbum!=null)
                mAlbum.setImageBitmap((Bitmap) b.getParcelable("bmp"));
                date =  b.getString("date");
                if(date!=null)
                {
                if(mLine2View!=null)
                mLine2View.setText(date);
                }
                else
                {
                if(mLine2View!=null)
                    mLine2View.setText(getString(R.string.unknown_date));
                    }
                mRdName = b.getString("renderer");
                if((mActBarPlayonText != null) && (mRdName != null)) {
                    mActBarPlayonText.setText(getString(R.string.playing_on_actionbar, mRdName));
                }
        }
    }
    /**
     * Repaints title, size, artwork and date from the cached fields without asking the service;
     * onCreate uses it when the intent has no extras. Only the date falls back to the unknown date
     * string when unset.
     */
    protected void setNotification(){
        if(mFileNameText!=null && mFileName!=null)
            mFileName.setText(mFileNameText);
        if(mFileSize!=null && mSizeView!=null)
            mSizeView.setText(mFileSize);
        if(mBmp!=null && mAlbum!=null)
            mAlbum.setImageBitmap(mBmp);
        if(date!=null)
        {
            if(mLine2View!=null)
                mLine2View.setText(date);
        }
        else
        {
            if(mLine2View!=null)
                mLine2View.setText(getString(R.string.unknown_date));
        }

    }
    /**
     * Only replaces the stored intent. Later getIntent calls, such as the play-on button's, see
     * the new extras, but the views are not refreshed here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
    }
    /**
     * Picks the video layout for source type 3 and the picture layout for type 1, recording the
     * media type; other types change nothing. Before the service connects, the call on the null
     * service throws and is swallowed, and onServiceConnected applies the layout once bound.
     */
    public void setLayouts(){
       Log.i(TAG,"set Layouts");
      try{
        Log.i(TAG,"Souce type is "+mDlnaCommonService.getContentSourceType());
        if (mDlnaCommonService.getContentSourceType() == 3) {
            Log.i(TAG,"Video ");
        mMediaType = "Video";
        setVideoLayout();
        updateTrackInfo();
        }
        else if (mDlnaCommonService.getContentSourceType() == 1) {
            Log.i(TAG,"Set Picture");
            mMediaType = "Image";
            setPictureLayout();
        }
      }
      catch(Exception e){}
    }

     /**
      * Once the service and the volume widgets exist, volume keys are sent to the renderer instead
      * of the phone and the event is reported as handled. Every other key, and volume keys before
      * the service connects, get the default handling.
      */
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean stop = true;
        if (mVolumeAdjustDialog == null || mVolumeAdjustBar == null || mDlnaCommonService == null){
            stop = super.onKeyDown(keyCode, event);
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (DEBUG) Log.d(TAG, "*** KEYCODE_VOLUME_DOWN ");
            // The value is the Android key code of the volume down key, so the service receives
            // the same code the event carried.
            int keyVolumeDown = 25;
                try {
                    if (DEBUG) Log.d(TAG, "caling Mute from Key down");
                    mDlnaCommonService.keyVolume(keyVolumeDown);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                showVolumeBar();
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (DEBUG) Log.d(TAG, "*** KEYCODE_VOLUME_UP ");
            // Likewise the Android key code of the volume up key.
            int keyVolumeUp = 24;
                try {
                    if (DEBUG) Log.d(TAG, "caling Mute from Key down");
                    mDlnaCommonService.keyVolume(keyVolumeUp);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                showVolumeBar();
            }
        else{
            stop = super.onKeyDown(keyCode, event);
                }
        return stop;
    }

}
