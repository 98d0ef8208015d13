/*
 * Drives video playback for a movie screen. It wires a CustomVideoView to an optional on-screen
 * controller, restores the position from saved state or a stored bookmark, and keeps the
 * controller's time display, spinner and play/pause state in step with the player through
 * Runnables posted on one Handler. The host activity must forward onPause, onResume,
 * onSaveInstanceState and onDestroy: onPause suspends the view and stores a bookmark, and onResume
 * seeks back and resumes it. Speed control depends on a value in private shared preferences that
 * onPrepared fixes once from a Reflection probe. Captions are built only when isEnableCaption
 * passes and are reconfigured from default preferences on each resume.
 */
package com.motorola.videoplayer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.gallery3d.util.GalleryUtils;
import com.motorola.MotGallery2.R;
import com.motorola.videoplayer.caption.CaptionPlayer;

public class MoviePlayer implements
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        ControllerOverlay.Listener,
        MediaPlayer.OnInfoListener {
    private static final String TAG = "MoviePlayer";
    private static final String CMDNAME = "command";
    private static final String CMDPAUSE = "pause";
    /**
     * Action used both to ask a music service to pause at startup and, through mCommandReceiver,
     * to receive play/pause commands; the extra named by CMDNAME carries the command string.
     */
    private static final String SERVICECMD = "com.android.music.musicservicecommand";
    /**
     * Window during which a paused session may continue playing: onPause sets mResumeableTime to
     * now plus 180000 ms, and onResume pauses instead once that moment has passed.
     */
    private static final long RESUMEABLE_TIMEOUT = 3 * 60 * 1000; // 3 mins
    /**
     * Bundle keys written by onSaveInstanceState and read back in the constructor when the
     * activity is recreated.
     */
    private static final String KEY_RESUMEABLE_TIME = "resumeable-timeout";
    private static final String KEY_VIDEO_POSITION = "video-position";
    private static final String KEY_CURRENT_VIDEO_SPEED = "key_current_video_speed";
    /**
     * Key in the MOVIE_PREFERENCES file whose value is one of the three SPEED_ strings below;
     * SPEED_NOTSET is only the read default, and onPrepared replaces it with SPEED_ENABLED or
     * SPEED_DISABLED.
     */
    private static final String SPEED_CONTROL = "speed_control";
    private static final String MOVIE_PREFERENCES = "movie_preferences";
    private static final String SPEED_ENABLED = "speed_enabled";
    private static final String SPEED_DISABLED = "speed_disabled";
    private static final String SPEED_NOTSET = "speed_notset";
    /**
     * Delay in ms before mSpeedChecker first runs after prepare, and between its retries while the
     * player is not ready.
     */
    private static final int SPEED_CONTROL_DISPLAY_TIMER = 100;

    // True while the player reports buffering.
    private boolean mIsBuffering = false;

    // Carriers for which captions are enabled.
    private static final String[] SUPPORT_CARRIERS = {
         "SKT", "KT", "KDDI", "Softbank"
    };


    /**
     * Set from the useCaption intent extra; when true, isEnableCaption returns true without
     * looking at the carrier.
     */
    private boolean mForceEnableCaption = false;

    /**
     * Captured in onPause: true when the video was not playing at that moment, so onResume shows
     * the paused state and does not start the progress checker.
     */
    private boolean mPausedWhenInterrupted = false;

    /**
     * PLAY, PAUSE and PLAYPAUSE all toggle through onPlayPause, so a PLAY command while already
     * playing pauses the video. Other command strings, including the lowercase pause this class
     * broadcasts at startup, are ignored.
     */
    private BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(SERVICECMD)) {
                String command = intent.getStringExtra(CMDNAME);
                Log.d(TAG, "received media button intent.  command = " + command);
                if ("PLAY".equals(command) || "PAUSE".equals(command) || "PLAYPAUSE".equals(command)) {
                    Log.v(TAG, "mCommandReceiver calling onPlayPause()");
                    onPlayPause();
                }
            }
        }
    };

    /**
     * Must be a ViewGroup, since the controller's view is added to and removed from it by cast.
     */
    View mRootView = null;
    /**
     * Null in fullscreen mode and after onDestroy, so callers check it before use.
     */
    private ControllerOverlay mController;
    private final CustomVideoView mVideoView;

    private final Bookmarker mBookmarker;
    private final Uri mUri;
    private final Handler mHandler = new Handler();
    private final AudioBecomingNoisyReceiver mAudioBecomingNoisyReceiver;
    private MovieActivity mActivity;
    private final ActionBar mActionBar;

    /**
     * Wall-clock deadline in ms; Long.MAX_VALUE means no deadline until the first onPause sets
     * one.
     */
    private long mResumeableTime = Long.MAX_VALUE;
    /**
     * Position in ms captured in onPause and saved in the bundle; onResume seeks here only when it
     * is non-zero.
     */
    private int mVideoPosition = 0;
    /**
     * Set once the view has been suspended, by onPause or by a bundle restore, which tells
     * onResume to seek and resume.
     */
    private boolean mHasPaused = false;
    /**
     * True for every rate except 1x; the music stream is muted while it is set, and onPause
     * unmutes it.
     */
    private boolean mMuteAudio = false;
    /**
     * Result of checkSpeedControl; play and pause toggle the controller's speed control only when
     * it is true.
     */
    private boolean controlSpeedEnabled = false;
    private Context mContext = null;
    private Reflection mReflect = null;
    /**
     * From the loopVideo extra and applied with setLooping once the player is prepared.
     */
    private boolean mLoopPlayback = false;
    /**
     * Fullscreen mode builds no controller and hides the navigation bar from the start.
     */
    private boolean mFullScreen = false;
    /**
     * When set, revealing the navigation bar finishes the activity.
     */
    private boolean mTouchToExit = false;

    private static final String LOOP_VIDEO = "loopVideo";
    private static final String FULLSCREEN = "fullscreen";
    private static final String TOUCH_EXIT = "touchToExit";

    /**
     * Created only when captions are enabled; cleared by initVariablesCaption.
     */
    private CaptionPlayer mCaptionPlayer;
    private static final String USE_CAPTION = "useCaption";
    /**
     * Caption settings loaded by readCaptionSetting; -1 and the empty string mark them as not yet
     * read.
     */
    private boolean mDisplayCaption;
    private int mFontSize;
    private String mLanguage;
    /**
     * The player handed to onPrepared; cleared in onPause after the view is suspended, which makes
     * mSpeedChecker wait until the next prepare.
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * Reposts every SPEED_CONTROL_DISPLAY_TIMER ms until the player is prepared and playing and a
     * controller exists, then acts once: a rate other than 1x, such as one restored from the
     * bundle, is reapplied, otherwise checkSpeedControl decides whether to offer speed control.
     */
    private final Runnable mSpeedChecker = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer == null || !mMediaPlayer.isPlaying() || mController == null) {
                mHandler.postDelayed(mSpeedChecker, SPEED_CONTROL_DISPLAY_TIMER);
            } else if (mCurrentSpeed != mReflect.SPEED_1X){
                setVideoSpeed(mCurrentSpeed, mMuteAudio);
            } else {
                checkSpeedControl();
            }
        }
    };

    // The codes related to speed control.
    private AudioManager mAudioManager;
    /**
     * Saved and restored with the instance state so mSpeedChecker can reapply it after recreation.
     */
    private int mCurrentSpeed = 1;

    /**
     * Posted by startVideo for http and rtsp URIs. It checks every 250 ms and, once the view plays
     * and no buffering is reported, swaps the spinner for the playing state and stops reposting.
     */
    private final Runnable mPlayingChecker = new Runnable() {
        @Override
        public void run() {
            if (mVideoView.isPlaying() && !mIsBuffering) {
                if (mController != null) {
                    mController.showPlaying();
                }
            } else {
                mHandler.postDelayed(mPlayingChecker, 250);
            }
        }
    };

    /**
     * Refreshes the time display and reposts itself aligned to the next whole second: at 3250 ms
     * the delay is 1000 - 250 = 750 ms. When setProgress skips (dragging or hidden) it returns 0,
     * giving a flat 1000 ms period.
     */
    private final Runnable mProgressChecker = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            mHandler.postDelayed(mProgressChecker, 1000 - (pos % 1000));
        }
    };

    /**
     * Reads the URI and the extras, builds the controller unless fullscreen, registers receivers
     * and asks the music service to pause, then picks a start path. With a bundle it restores
     * position, rate and deadline and leaves the view suspended for onResume; otherwise it shows a
     * resume dialog when a bookmark exists, or starts at once.
     */
    public MoviePlayer(View rootView, MovieActivity movieActivity, Intent intent, Bundle savedInstance,
            boolean canReplay) {
        mContext = movieActivity.getApplicationContext();
        mActivity = movieActivity;
        mRootView = rootView;
        // The layout must hold a CustomVideoView under surface_view, or this cast fails.
        mVideoView = (CustomVideoView) mRootView.findViewById(R.id.surface_view);
        mBookmarker = new Bookmarker(movieActivity);
        mActionBar = movieActivity.getActionBar();

        mUri = intent.getData();
        mLoopPlayback = intent.getBooleanExtra(LOOP_VIDEO, false);
        mFullScreen = intent.getBooleanExtra(FULLSCREEN, false);
        mTouchToExit = intent.getBooleanExtra(TOUCH_EXIT, false);
        mForceEnableCaption = intent.getBooleanExtra(USE_CAPTION, false);
        mVideoView.setOnPreparedListener(this);

        if (!mFullScreen) {
            mController = new MovieControllerOverlay(mContext);
            ((ViewGroup) mRootView).addView(mController.getView());
            mController.setListener(this);
            mController.setCanReplay(canReplay);
        } else {
            mController = null;
            showSystemUi(false);
        }
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setVideoURI(mUri);

        if (!mFullScreen) {
            // Any touch re-shows the controller and consumes the event; in fullscreen mode no
            // touch handler is installed.
            mVideoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mController != null) {
                        mController.show();
                    }
                    return true;
                }
            });
        }

        // Runs when the navigation bar becomes visible again (HIDE_NAVIGATION bit cleared), for
        // instance after a touch in fullscreen mode; it re-shows the controller and, with
        // touchToExit, closes the activity.
        mVideoView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    if (mController != null) {
                        mController.show();
                    }
                    if (mTouchToExit) {
                        mActivity.finish();
                    }
                }
            }
        });

        // Initializing caption settings
        initVariablesCaption();
        // initVariablesCaption runs first, so createCaption sees a null caption player and builds
        // one when captions are enabled.
        createCaption(movieActivity, mVideoView);

        mAudioBecomingNoisyReceiver = new AudioBecomingNoisyReceiver();
        // Unregistered in onDestroy; the two must stay paired, since unregistering a receiver that
        // is not registered throws.
        mAudioBecomingNoisyReceiver.register();
        registerMediaButtons();

        // Ask the music service to pause.
        Intent i = new Intent(SERVICECMD);
        i.putExtra(CMDNAME, CMDPAUSE);
        movieActivity.sendBroadcast(i);

        mReflect = Reflection.getReflectionInst();
        if (savedInstance != null) {
            mVideoPosition = savedInstance.getInt(KEY_VIDEO_POSITION, 0);
            mResumeableTime = savedInstance.getLong(KEY_RESUMEABLE_TIME, Long.MAX_VALUE);
            mCurrentSpeed = savedInstance.getInt(KEY_CURRENT_VIDEO_SPEED, 1);
            // Starting and then suspending leaves the view in the same suspended state onPause
            // would have produced; mHasPaused makes onResume seek to the restored position and
            // resume.
            mVideoView.start();
            mVideoView.suspend();
            mHasPaused = true;
        } else {
            // Null means nothing is stored for this URI, so playback starts immediately.
            Integer bookmark = mBookmarker.getBookmark(mUri);
            if (bookmark != null) {
                showResumeDialog(movieActivity, bookmark);
            } else {
                startVideo();
            }
        }
    }

    /**
     * Hidden mode combines HIDE_NAVIGATION with LOW_PROFILE; visible passes 0, clearing both
     * flags.
     */
    private void showSystemUi(boolean visible) {
        int flag = visible ? 0 : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        mVideoView.setSystemUiVisibility(flag);
    }

    /**
     * Saves the fields as they stand; the position is the one the last onPause recorded, not a
     * fresh read from the view.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_VIDEO_POSITION, mVideoPosition);
        outState.putLong(KEY_RESUMEABLE_TIME, mResumeableTime);
        outState.putInt(KEY_CURRENT_VIDEO_SPEED, mCurrentSpeed);
    }

    /**
     * Offers resume or restart for a bookmark in ms; the message shows it in seconds, so 125000
     * becomes 125 for formatDuration. Resume seeks and then starts, restart starts from zero, and
     * cancel calls the no-op onCompletion, so nothing plays.
     */
    private void showResumeDialog(Context context, final int bookmark) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.resume_playing_title);
        builder.setMessage(String.format(
                context.getString(R.string.resume_playing_message),
                GalleryUtils.formatDuration(context, bookmark / 1000)));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCompletion();
            }
        });
        builder.setPositiveButton(
                R.string.resume_playing_resume, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mVideoView.seekTo(bookmark);
                startVideo();
            }
        });
        builder.setNegativeButton(
                R.string.resume_playing_restart, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startVideo();
            }
        });
        builder.show();
    }

    /**
     * Records whether playback was running, cancels all posted work, stores position and bookmark,
     * suspends the view and opens the three-minute resume window. A speed-related mute is lifted
     * first so the music stream is not left muted while away.
     */
    public void onPause() {
            Log.v(TAG, "onPause(): ");
        mHasPaused = true;
        if (mMuteAudio) {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        if (mVideoView.isPlaying()) {
            mPausedWhenInterrupted = false;
        } else {
            mPausedWhenInterrupted = true;
        }
        // Null removes every callback and message on this handler, so the progress, playing, speed
        // and exit Runnables all stop.
        mHandler.removeCallbacksAndMessages(null);
        mVideoPosition = mVideoView.getCurrentPosition();
        mBookmarker.setBookmark(mUri, mVideoPosition, mVideoView.getDuration());
        mVideoView.suspend();
        mResumeableTime = System.currentTimeMillis() + RESUMEABLE_TIMEOUT;
        mMediaPlayer = null;
    }

    /**
     * Reloads caption settings each time. For a suspended view it seeks to the saved position,
     * resumes, and restores the controller's play or pause state; once the resume window has
     * expired it pauses.
     */
    public void onResume() {
            Log.v(TAG, "onResume():  mHasPaused = " + mHasPaused);
        initCaption();
        if (mHasPaused) {
            // Zero is treated as the start, so no seek is issued.
            if (mVideoPosition != 0) {
                    Log.i(TAG, "onResume():  calling mVideoView.seekTo(mVideoPosition");
                mVideoView.seekTo(mVideoPosition);
            }
            mVideoView.resume();
            if (mController != null) {
                if (!mPausedWhenInterrupted) {
                    mController.showPlaying();
                } else {
                    mController.showPaused();
                }
            }

            // Example: paused at 10:00:00 gives a deadline of 10:03:00; returning at 10:05:00
            // leaves the video paused.
            if (System.currentTimeMillis() > mResumeableTime) {
                pauseVideo();
            }
        }
        // Only start the progress checker if the video was playing
        // when it was interrupted.
        if (!mPausedWhenInterrupted) {
            mHandler.post(mProgressChecker);
        }
    }

    /**
     * Stops playback, unregisters both receivers and the media-button registration, detaches the
     * controller view and clears caption state; nulling mActivity makes a still-pending mExitApp
     * do nothing.
     */
    public void onDestroy() {
        mVideoView.stopPlayback();
        mAudioBecomingNoisyReceiver.unregister();
        unregisterMediaButtons();
        mActivity = null;
        if (mController != null) {
            mController.hide();
            ((ViewGroup) mRootView).removeView(mController.getView());
            mController = null;
        }
        initVariablesCaption();
    }

    /**
     * Updates the controller only when the seek bar is not being dragged and the controller is
     * visible, otherwise returns 0. A duration of zero or less switches the controller to
     * live-stream mode.
     */
    private int setProgress() {
        int position = 0;
        if (!mDragging && mShowing) {
            position = mVideoView.getCurrentPosition();
            int duration = mVideoView.getDuration();
            if (mController != null) {
                if (duration <= 0) {
                    mController.setLiveStreamMode(true);
                } else {
                    mController.setLiveStreamMode(false);
                }
                mController.setTimes(position, duration);
            }
        }
        return position;
    }

    /**
     * http and rtsp URIs show a spinner and start mPlayingChecker; other URIs show the playing
     * state at once. The progress checker is removed before posting so only one copy runs.
     */
    private void startVideo() {
        // For streams that we expect to be slow to start up, show a
        // progress spinner until playback starts.
        String scheme = mUri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "rtsp".equalsIgnoreCase(scheme)) {
            if (mController != null) {
                mController.showLoading();
            }
            mHandler.removeCallbacks(mPlayingChecker);
            mHandler.postDelayed(mPlayingChecker, 250);
        } else if (mController != null) {
            mController.showPlaying();
        }
        // Uses mActivity, so this must not run after onDestroy has cleared it.
        mActivity.updateShareCapability();
        mVideoView.start();
        setProgress();
        mHandler.removeCallbacks(mProgressChecker);
        mHandler.post(mProgressChecker);
    }

    /**
     * Steps through a fixed cycle, 1X to 1_2X to 1_4X to 1_8X and back to 1X, muting audio for
     * every rate but 1X; any unrecognised current rate also returns to 1X.
     */
    @Override
    public void onChangeSpeed() {
        if (mReflect == null || mController == null){
            Log.e(TAG, "mReflect or mController is null in onChangeSpeed");
        } else {
            int setRate = mReflect.SPEED_1X;

            mMuteAudio = false;
            if (mCurrentSpeed == mReflect.SPEED_1X) {
                setRate = mReflect.SPEED_1_2X;
                mMuteAudio = true;
            } else if (mCurrentSpeed == mReflect.SPEED_1_2X) {
                setRate = mReflect.SPEED_1_4X;
                mMuteAudio = true;
            } else if (mCurrentSpeed == mReflect.SPEED_1_4X) {
                setRate = mReflect.SPEED_1_8X;
                mMuteAudio = true;
            } else {
                setRate = mReflect.SPEED_1X;
                mMuteAudio = false;
            }
            setVideoSpeed(setRate, mMuteAudio);
        }
    }

    /**
     * Applies the rate only while the view is playing and setSpeedRate accepts it; the controller
     * and mCurrentSpeed are updated only after that. A paused view or a refused rate returns
     * false, and any Throwable is logged and also yields false. Muting is skipped when the music
     * volume is already zero.
     */
    public boolean setVideoSpeed(int setRate, boolean muteAudio) {
        boolean speedSet = false;
        boolean playing = mVideoView.isPlaying();
        try {
            if (playing) {
                if (!mReflect.setSpeedRate(setRate)) {
                    return false;
                }
                mController.updatePlaybackSpeed(setRate);
                mCurrentSpeed = setRate;
                if (mMuteAudio) {
                    if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    }
                } else {
                    mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                }
                speedSet = true;
            }
        } catch (Throwable t) {
            Log.e(TAG, "Unable to setPlaybackRate ", t);
        }
        return speedSet;
    }

    /**
     * Offers speed control only when the stored preference is SPEED_ENABLED and a trial
     * setSpeedRate to 1X succeeds; any Throwable counts as unsupported. The result goes straight
     * to the controller, which mSpeedChecker has checked to be non-null.
     */
    private void checkSpeedControl() {
        controlSpeedEnabled = false;
        try {
            if (mReflect != null) {
                if (SPEED_ENABLED.equals(checkSpeedPreferences())) {
                    if (mReflect.setSpeedRate(Reflection.SPEED_1X)) {
                        controlSpeedEnabled = true;
                    }
                }
            }
        } catch (Throwable t) {
            Log.v(TAG, "checkSpeedControl: ", t);
            controlSpeedEnabled = false;
        }
        if (controlSpeedEnabled) {
            // need to enable the speed control
            mController.enabledisableSpeedControl(true);
        } else {
            // need to disable the speed control
            mController.enabledisableSpeedControl(false);
        }
    }

    /**
     * Continues from the current position; unlike startVideo it shows no spinner and does not
     * refresh the share capability, and it re-enables speed control if that was offered.
     */
    private void playVideo() {
        mVideoView.start();
        if (mController != null) {
            mController.showPlaying();
            if (controlSpeedEnabled) {
                mController.toggleSpeedControlAvailability(true);
            }
        }
        setProgress();
        mHandler.removeCallbacks(mProgressChecker);
        mHandler.post(mProgressChecker);
    }

    /**
     * Also stops the progress checker, so the time display freezes at the pause position until
     * playVideo posts it again.
     */
    private void pauseVideo() {
        mVideoView.pause();
        mHandler.removeCallbacks(mProgressChecker);
        if (mController != null) {
            mController.showPaused();
            if (controlSpeedEnabled) {
                mController.toggleSpeedControlAvailability(false);
            }
        }
    }

    /**
     * Handles every engine error the same way: cancels pending work, shows an empty error message
     * and a toast, and finishes the activity 250 ms later through mExitApp. Returning true tells
     * MediaPlayer the error is handled, so the completion listener is not called.
     */
    @Override
    public boolean onError(MediaPlayer player, int arg1, int arg2) {
        mHandler.removeCallbacksAndMessages(null);
            Log.e(TAG,"MoviePlayer app received failure from engine level, exiting. . . ");
        if (mController != null) {
            mController.showErrorMessage("");
        }
        Toast toast = Toast.makeText(mActivity,
                    com.motorola.MotGallery2.R.string.VideoView_error_text_unknown,
                    Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        // Just exit.
        mHandler.postDelayed(mExitApp, 250);
        return true;
    }

    private final Runnable mExitApp = new Runnable() {
        @Override
        public void run() {
                Log.v(TAG,
                        "mExitApp calling mActivity.finish(): mActivity = "
                                + mActivity);
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    };

    /**
     * Marks the controller as ended, then calls the public no-op onCompletion, which the resume
     * dialog's cancel path also uses.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
            Log.v(TAG,"onCompletion(mp) listener callback called ");
        if (mController != null) {
            mController.showEnded();
        }
        onCompletion();
    }

    public void onCompletion() {
        // Keep this method defined.
            Log.v(TAG, "Empty onCompletion() called");
    }

    /**
     * Toggles based on the view's live state; also the target of SERVICECMD play and pause
     * commands.
     */
    @Override
    public void onPlayPause() {
        if (mVideoView.isPlaying()) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    /**
     * mDragging is true between onSeekStart and onSeekEnd, and mShowing follows controller
     * visibility; setProgress updates the display only when not dragging and showing.
     */
    private boolean mDragging;
    private boolean mShowing;

    @Override
    public void onSeekStart() {
        mDragging = true;
    }

    @Override
    public void onSeekMove(int time) {
        // Seeks on every move while dragging; the time display stays unchanged until onSeekEnd.
        mVideoView.seekTo(time);
    }

    @Override
    public void onSeekEnd(int time) {
        mDragging = false;
        mVideoView.seekTo(time);
        setProgress();
    }

    /**
     * Reveals the action bar and system bars together with the controller and refreshes the time
     * at once rather than waiting for the next progress tick.
     */
    @Override
    public void onShown() {
        mShowing = true;
        mActionBar.show();
        showSystemUi(true);
        setProgress();
    }

    @Override
    public void onHidden() {
        mShowing = false;
        mActionBar.hide();
        showSystemUi(false);
    }

    /**
     * Restarts through startVideo, so network URIs show the spinner again.
     */
    @Override
    public void onReplay() {
        startVideo();
    }

    /**
     * Can run more than once for one view, so each call stores the player it is given. The speed
     * preference is probed only while unset, from isMediaPlayerExtEnabled; once stored it is not
     * probed again here. mSpeedChecker is posted last, after the options menu refresh.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mMediaPlayer = mp;
        // Check speed control
        if (SPEED_NOTSET.equals(checkSpeedPreferences())) {
            if ((mReflect != null) && mReflect.isMediaPlayerExtEnabled()) {
                updateSpeedCheckEnabled(true);
            } else {
                updateSpeedCheckEnabled(false);
            }
        }

        if ((mReflect != null) && SPEED_ENABLED.equals(checkSpeedPreferences())) {
            // Only an enabled preference hooks the playback-rate method onto this player.
            mReflect.initPlaybackRateMethod(mp);
        }
        mMediaPlayer.setOnInfoListener(this);
        if (mLoopPlayback) {
            mMediaPlayer.setLooping(true);
        }
        mActivity.updateOptionsMenu();
        mHandler.postDelayed(mSpeedChecker, SPEED_CONTROL_DISPLAY_TIMER);
    }

    /**
     * Inner class to handle the audio becoming noisy broadcasts
     */
    private class AudioBecomingNoisyReceiver extends BroadcastReceiver {

        /**
         * Registered on the application context, so it must be paired with unregister in
         * onDestroy.
         */
        public void register() {
            mContext.registerReceiver(this,
                    new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }

        public void unregister() {
            mContext.unregisterReceiver(this);
        }

        /**
         * Fires when audio is about to be rerouted, such as on a headphone unplug; it pauses but
         * never resumes on its own.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mVideoView.isPlaying()) {
                pauseVideo();
            }
        }
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * Return if the player can display caption or not
     */
    public boolean canDisplayCaption() {
        return mDisplayCaption && mCaptionPlayer != null && mCaptionPlayer.hasCaptionFile();
    }

    /**
     * Show the caption synchronization controller
     */
    public void showCaptionSync() {
        if (mCaptionPlayer != null) {
            mCaptionPlayer.displaySyncController();
        }
    }

    /**
     * True for the useCaption extra, or when the carrier matches SUPPORT_CARRIERS ignoring case.
     * The carrier is Build.BRAND unless Reflection reports isMotOSEnabled, in which case
     * getMotOsCustomerID supplies it. Also reassigns mReflect.
     */
    public boolean isEnableCaption() {
        if (mForceEnableCaption) {
            return true;
        }
        mReflect = Reflection.getReflectionInst();
        String carrier = Build.BRAND;
        if (mReflect != null && mReflect.isMotOSEnabled()) {
            carrier = mReflect.getMotOsCustomerID();
        }
        if (carrier != null) {
            for (String supportCarrier: SUPPORT_CARRIERS) {
                if (supportCarrier.equalsIgnoreCase(carrier)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets settings to their unread values and detaches any caption player from the view; runs
     * before creation in the constructor and again in onDestroy.
     */
    private void initVariablesCaption() {
        mCaptionPlayer = null;
        mFontSize = -1;
        mLanguage = "";
        mDisplayCaption = false;
        if (mVideoView != null) {
            mVideoView.setCaptionPlayer(null);
        }
    }

    // It is done in the constructor
    private void createCaption(Activity activity, CustomVideoView video) {
        // Builds the caption player only while none exists, so repeated calls keep the first one.
        if (isEnableCaption() && mCaptionPlayer == null) {
                Log.e(TAG, "createCaption");
            mCaptionPlayer = new CaptionPlayer(activity, video);
        }
    }

    // It is done in the onResume
    private void initCaption() {
        // Settings are read before the enable check, so they refresh even when captions are off.
        readCaptionSetting();
        if (isEnableCaption() && mCaptionPlayer != null) {
            mCaptionPlayer.setCaptionSettings(mDisplayCaption, mFontSize, mLanguage);
            // Look up the caption file for the media uri.
            mCaptionPlayer.setCaptionFile(mUri);

            // Set caption player object to the view
            mVideoView.setCaptionPlayer(mCaptionPlayer);
        }
    }

    private void readCaptionSetting() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mDisplayCaption = prefs.getBoolean(
                "pref_gallery_display_subtitle", true);
        // The font size is stored as a string and parsed here; a non-numeric value throws
        // NumberFormatException.
        mFontSize = Integer.valueOf(prefs.getString(
                "pref_gallery_subtitle_font_size",
                mContext.getResources().getString(
                        R.string.default_value_pref_gallery_subtitle_font_size)));
        mLanguage = prefs.getString(
                "pref_gallery_subtitle_language",
                mContext.getResources().getString(
                        R.string.default_value_pref_gallery_subtitle_language));
    }

    /**
     * Also sets mAudioManager, which the speed and mute paths rely on; the constructor calls this
     * before any speed change can happen.
     */
    private void registerMediaButtons() {
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(SERVICECMD);
        mContext.registerReceiver(mCommandReceiver, commandFilter);
        // Register for MediaButton events as well.
        // Get the audio manager
        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        // Use the audio manager to register the MediButton broadcast receiver
        mAudioManager.registerMediaButtonEventReceiver(new ComponentName(mContext.getPackageName(),
                MediaButtonReceiver.class.getName()));
    }

    /**
     * Must mirror registerMediaButtons: the same receiver and the same component name.
     */
    private void unregisterMediaButtons() {
        mContext.unregisterReceiver(mCommandReceiver);
        // Unregister MediaButton broadcast receiver for this sessions.
        mAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(mContext.getPackageName(),
                MediaButtonReceiver.class.getName()));
    }

    /**
     * Returns true only for buffering start and end; the buffering flag keeps mPlayingChecker from
     * clearing the spinner while data is still loading.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        boolean ret = true;
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Show loading view only if buffering.
                if (mController != null) {
                    mController.showLoading();
                }
                mIsBuffering = true;
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (mController != null) {
                    mController.showPlaying();
                }
                mIsBuffering = false;
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }
    /**
     * Reads the view directly, unlike mVideoPosition, which changes only in onPause or a restore.
     */
    public int getVideoPosition() {
        return mVideoView.getCurrentPosition();
    }

    /**
     * Commits synchronously, so the checkSpeedPreferences call that follows in onPrepared already
     * sees the new value.
     */
    private void updateSpeedCheckEnabled(boolean isSupport) {
        SharedPreferences pref = mContext.getSharedPreferences(
                MOVIE_PREFERENCES, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor prefEditor = pref.edit();
            if (isSupport) {
                prefEditor.putString(SPEED_CONTROL, SPEED_ENABLED);
            } else {
                prefEditor.putString(SPEED_CONTROL, SPEED_DISABLED);
            }
            prefEditor.commit();
        }
    }

    /**
     * Returns SPEED_NOTSET when nothing is stored yet.
     */
    private String checkSpeedPreferences() {
        SharedPreferences prefs = mContext.getSharedPreferences(
                MOVIE_PREFERENCES, Context.MODE_PRIVATE);
        String showSpeedControl = prefs.getString(SPEED_CONTROL, SPEED_NOTSET);
        return showSpeedControl;
    }

}
