/*
 * MoviePlayer plays one video URI in a video view and drives a controller overlay added on top of
 * it, acting as the listener for both. The constructor wires the callbacks and then either
 * restores saved state, offers to resume from a stored bookmark, or starts at once. Handler
 * runnables poll on the main thread for progress, for the end of loading and for speed-control
 * readiness. onPause saves position, bookmark and a resume deadline before suspending; onResume
 * seeks back and resumes unless that deadline has passed. The speed-control choice is stored in
 * shared preferences, settled in onPrepared and applied once playback is running.
 */
package com.android.gallery3d.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.gallery3d.util.GalleryUtils;
import com.motorola.MotGallery2.R;
import com.motorola.gallery3d.app.CustomVideoView;
import com.motorola.gallery3d.app.caption.CaptionPlayer;

/**
 * Receives callbacks from the media player (errors, completion, prepare, buffering info) and from
 * the overlay (play/pause, seeking, visibility, replay, speed), so both sides reach playback only
 * through this object.
 */
public class MoviePlayer implements
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        ControllerOverlay.Listener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = "MoviePlayer";
    private static final String MOVIE_PREFERENCES = "movie_preferences";
    /**
     * Keys for the bundle written by onSaveInstanceState and read back by the constructor when the
     * activity is recreated.
     */
    private static final String KEY_RESUMEABLE_TIME = "resumeable-timeout";
    private static final String KEY_VIDEO_POSITION = "video-position";
    private static final String KEY_CURRENT_VIDEO_SPEED = "key_current_video_speed";
    /**
     * Preference key whose value is one of the three SPEED_ strings below. SPEED_NOTSET is only
     * the default returned when nothing is stored, and onPrepared replaces it on first use.
     */
    private static final String SPEED_CONTROL = "speed_control";
    private static final String SPEED_NOTSET = "speed_notset";
    private static final String SPEED_ENABLED = "speed_enabled";
    private static final String SPEED_DISABLED = "speed_disabled";
    private static final String[] SUPPORT_CARRIERS = {"SKT", "KT", "KDDI", "sbm"};
    private static final long BLACK_TIMEOUT = 500;
    /**
     * If onResume arrives more than 180000 ms after onPause, a non-live video is left paused
     * instead of continuing on its own.
     */
    private static final long RESUMEABLE_TIMEOUT = 3 * 60 * 1000; // 3 mins
    /**
     * Poll interval in milliseconds for mSpeedChecker while it waits for playback to begin.
     */
    private static final int SPEED_CONTROL_DISPLAY_TIMER = 100;
    /**
     * Extra and action of the broadcast the constructor sends to ask a music service to pause.
     */
    private static final String CMDNAME = "command";
    private static final String CMDPAUSE = "pause";
    private static final String SERVICECMD = "com.android.music.musicservicecommand";

    // These are constants in KeyEvent, appearing on API level 11.
    private static final int KEYCODE_MEDIA_PLAY = 126;
    private static final int KEYCODE_MEDIA_PAUSE = 127;

    private final View mRootView;
    private final CustomVideoView mVideoView;
    private MovieControllerOverlay mController;
    private final Uri mUri;
    private final Handler mHandler = new Handler();
    private final Bookmarker mBookmarker;
    private Context mContext;
    private MovieActivity mActivity;

    /**
     * Set and cleared by onInfo on buffering start and end; mPlayingChecker keeps waiting while it
     * is true.
     */
    private boolean mIsBuffering = false;
    /**
     * True between onSeekStart and onSeekEnd, so that setProgress does not move the time bar while
     * the user holds the thumb.
     */
    private boolean mDragging;
    /**
     * Long.MAX_VALUE means no deadline; onPause sets it to now plus RESUMEABLE_TIMEOUT.
     */
    private long mResumeableTime = Long.MAX_VALUE;
    /**
     * Playback position in ms captured by onPause and restored on rotation; 0 means onResume does
     * not seek.
     */
    private int mVideoPosition = 0;
    /**
     * True after onPause or after restoring state. onResume seeks and resumes only when it is set,
     * and onPrepared skips scheduling the speed check while it is set.
     */
    private boolean mHasPaused = false;
    /**
     * Previous system UI flags, kept so the visibility listener can XOR them with the new flags to
     * see which bits changed.
     */
    private int mLastSystemUiVis = 0;
    /**
     * Records whether the video was already stopped at onPause; onResume restarts progress polling
     * only when this is false.
     */
    private boolean mPausedWhenInterrupted = false;
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    /**
     * Chosen by onChangeSpeed: true for every speed other than SPEED_1X. It decides whether
     * setVideoSpeed mutes the music stream, and onPause unmutes when it is set.
     */
    private boolean mMuteAudio = false;
    /**
     * Result of the last checkSpeedControl; play and pause re-enable the overlay's speed control
     * only when it is true.
     */
    private boolean controlSpeedEnabled = false;
    private final AudioBecomingNoisyReceiver mAudioBecomingNoisyReceiver;
    private Reflection mReflect = null;
    /**
     * Current speed constant; saved across rotation, and reapplied by mSpeedChecker when it is not
     * SPEED_1X.
     */
    private int mCurrentSpeed = 1;
    /**
     * Tracks overlay visibility through onShown and onHidden; setProgress reads positions only
     * while it is true.
     */
    private boolean mShowing;

    /**
     * Set by setProgress when a playing video reports duration <= 0; in that mode onResume ignores
     * the resume deadline.
     */
    private boolean mLiveStreamMode = false;

    /**
     * Set only by checkEnableCaption and never cleared; createCaptionPlayer builds nothing while
     * it is false.
     */
    private boolean mIsEnableCaption = false;
    private CaptionPlayer mCaptionPlayer = null;

    // Closes the activity after a playback error.
    private final Runnable mExitApp = new Runnable() {
        @Override
        public void run() {
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    };

    /**
     * Polls every 250 ms until the view is playing and not buffering, then replaces the loading
     * icon with the playing state and stops posting itself.
     */
    private final Runnable mPlayingChecker = new Runnable() {
        @Override
        public void run() {
            if (mVideoView.isPlaying() && mIsBuffering == false) {
                mController.showPlaying();
            } else {
                mHandler.postDelayed(mPlayingChecker, 250);
            }
        }
    };

    /**
     * Clears the black background that the visibility listener paints when the navigation bar
     * reappears.
     */
    private final Runnable mRemoveBackground = new Runnable() {
        @Override
        public void run() {
            mRootView.setBackground(null);
        }
    };

    /**
     * Re-posts itself so that ticks land on whole seconds: with pos 2350 the delay is 1000 - 350 =
     * 650 ms, so the next tick comes near 3000. When setProgress returns 0 (overlay hidden or
     * dragging), the delay is a full 1000 ms.
     */
    private final Runnable mProgressChecker = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            mHandler.postDelayed(mProgressChecker, 1000 - (pos % 1000));
        }
    };

    /**
     * Waits until onPrepared has stored mMediaPlayer and playback is running. It then either
     * reapplies a stored non-1x speed, as after rotation, or checks whether speed control works.
     * Until then it polls every SPEED_CONTROL_DISPLAY_TIMER ms.
     */
    private final Runnable mSpeedChecker = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying() && mController != null) {
                // Change status of the speed control for playback start
                if (mCurrentSpeed != Reflection.SPEED_1X) {
                    setVideoSpeed(mCurrentSpeed, mMuteAudio);
                } else {
                    checkSpeedControl();
                }
            } else {
                mHandler.postDelayed(mSpeedChecker, SPEED_CONTROL_DISPLAY_TIMER);
            }
        }
    };

    public MoviePlayer(View rootView, final MovieActivity movieActivity, Uri videoUri,
                       Bundle savedInstanceState, boolean canReplay) {

        mContext = movieActivity.getApplicationContext();
        mActivity = movieActivity;
        mRootView = rootView;
        mVideoView = (CustomVideoView) rootView.findViewById(R.id.surface_view);
        mBookmarker = new Bookmarker(movieActivity);
        mUri = videoUri;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // The overlay view is added to the root as a later child, so it sits above the video
        // surface.
        mController = new MovieControllerOverlay(mContext);
        ((ViewGroup) rootView).addView(mController.getView());
        mController.setListener(this);
        mController.setCanReplay(canReplay);

        mVideoView.setOnPreparedListener(this);

        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);

        mVideoView.setVideoURI(mUri);
        // Any touch on the video only reveals the controls; returning true consumes the event.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                mController.show();
                return true;
            }
        });
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // XOR yields the bits that changed. The first branch runs only when the
                        // hide-navigation bit has just been cleared, meaning the navigation bar
                        // came back: the controls show and the background turns black at once. Any
                        // other change schedules the background to clear one second later.
                        int diff = mLastSystemUiVis ^ visibility;
                        mLastSystemUiVis = visibility;
                        if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
                                && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            mController.show();
                            mHandler.removeCallbacks(mRemoveBackground);
                            mRootView.setBackgroundColor(0xFF000000);
                        } else {
                            mHandler.removeCallbacks(mRemoveBackground);
                            mHandler.postDelayed(mRemoveBackground, 1000);
                        }
                    }
                });

        // Playback starts full screen with navigation hidden; onShown and onHidden toggle this
        // afterwards.
        showSystemUi(false);

        // Releases any caption player; at construction none exists yet, so nothing changes.
        initializeCaption();

        // Must run before createCaptionPlayer, which reads mIsEnableCaption.
        checkEnableCaption();
        // Before the first start below, so captions follow it.
        createCaptionPlayer();

        mAudioBecomingNoisyReceiver = new AudioBecomingNoisyReceiver();
        mAudioBecomingNoisyReceiver.register();

        // Ask music players to pause
        {
            // Sends the pause command to the music service before video audio starts.
            Intent iService = new Intent(SERVICECMD);
            iService.putExtra(CMDNAME, CMDPAUSE);
            movieActivity.sendBroadcast(iService);
        }

        mReflect = Reflection.getReflectionInst();

        // Do not start the video if the activity is recreate due to screen rotation.
        if (savedInstanceState != null) {
            // After a restore the video is started and then suspended, and mHasPaused is set, so
            // onResume seeks to mVideoPosition, resumes and applies the restored deadline.
            mVideoPosition = savedInstanceState.getInt(KEY_VIDEO_POSITION, 0);
            mResumeableTime = savedInstanceState.getLong(KEY_RESUMEABLE_TIME, Long.MAX_VALUE);
            mCurrentSpeed = savedInstanceState.getInt(KEY_CURRENT_VIDEO_SPEED, 1);
            mVideoView.start();
            mVideoView.suspend();
            mHasPaused = true;
        } else {
            // With a stored bookmark the user picks between seeking to it and starting over, and
            // playback waits for that choice; with none, the video starts immediately.
            final Integer bookmark = mBookmarker.getBookmark(mUri);
            if (bookmark != null) {
                showResumeDialog(movieActivity, bookmark);
            } else {
                startVideo();
            }
        }
    }

    /**
     * The layout flags are always set so content keeps the full-screen layout either way; hiding
     * adds the flags that hide the navigation bar and status bar and dim the system UI.
     */
    private void showSystemUi(boolean visible) {
        int flag = 0;
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        if (!visible) {
            flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            visibility |= flag;
        }
        mVideoView.setSystemUiVisibility(visibility);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_VIDEO_POSITION, mVideoPosition);
        outState.putLong(KEY_RESUMEABLE_TIME, mResumeableTime);
        outState.putInt(KEY_CURRENT_VIDEO_SPEED, mCurrentSpeed);
    }

    /**
     * The bookmark is in ms and formatDuration takes seconds: 95000 becomes 95. Cancelling the
     * dialog calls the onCompletion hook instead of playing.
     */
    private void showResumeDialog(Context context, final int bookmark) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.resume_playing_title);
        builder.setMessage(String.format(context.getString(
                R.string.resume_playing_message), GalleryUtils.formatDuration(context,
                bookmark / 1000)));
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
     * Order matters: the playing state is recorded before suspend would stop it, every pending
     * runnable is removed, and the position is captured and bookmarked before the view is
     * suspended. The deadline is then set to now plus three minutes.
     */
    public void onPause() {
        mHasPaused = true;

        // A speed change may have muted the music stream, and that mute affects the whole device,
        // so it is lifted while the player is in the background.
        if (mMuteAudio == true) {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }

        if (mVideoView.isPlaying()) {
            mPausedWhenInterrupted = false;
        } else {
            mPausedWhenInterrupted = true;
        }

        mHandler.removeCallbacksAndMessages(null);

        // For URIs ending in .m3u8 the position is not re-read, so the previous mVideoPosition is
        // bookmarked.
        if (!mUri.toString().endsWith(".m3u8")) {
            mVideoPosition = mVideoView.getCurrentPosition();
        }
        mBookmarker.setBookmark(mUri, mVideoPosition, mVideoView.getDuration());
        mVideoView.suspend();
        mResumeableTime = System.currentTimeMillis() + RESUMEABLE_TIMEOUT;
    }

    /**
     * Recreates the caption player first. After a pause it seeks to a nonzero saved position and
     * resumes. If the deadline has passed and the stream is not live, it pauses and returns early,
     * leaving mHasPaused set and progress polling off.
     */
    public void onResume() {
        createCaptionPlayer();

        if (mHasPaused) {
            if (mVideoPosition != 0) {
                mVideoView.seekTo(mVideoPosition);
            }
            mVideoView.resume();

            if (mLiveStreamMode == false && System.currentTimeMillis() > mResumeableTime) {
                pauseVideo();
                return;
            }
            mHasPaused = false;
        }
        if (!mPausedWhenInterrupted) {
            mHandler.post(mProgressChecker);
        }
    }

    /**
     * Stops playback and unregisters the receiver registered in the constructor. It releases
     * captions, detaches and drops the overlay, and clears mActivity so a pending mExitApp does
     * nothing.
     */
    public void onDestroy() {
        mVideoView.stopPlayback();
        mAudioBecomingNoisyReceiver.unregister();
        initializeCaption();

        if (mController != null) {
            mController.hide();
            ((ViewGroup) mRootView).removeView(mController.getView());
            mController = null;
        }

        mActivity = null;
    }

    // This updates the time bar display (if necessary). It is called by
    // mProgressChecker and also from places where the time bar needs
    // to be updated immediately.
    private int setProgress() {
        // Returns 0 without touching the overlay while dragging or while the overlay is hidden.
        // Live mode is decided only while playing, so a paused video keeps its last mode.
        int position = 0;
        if (!mDragging && mShowing) {
            position = mVideoView.getCurrentPosition();
            int duration = mVideoView.getDuration();

            if (mVideoView.isPlaying()) {
                if (duration <= 0) {
                    mLiveStreamMode = true;
                    mController.setLiveStreamMode(true);
                } else {
                    mLiveStreamMode = false;
                    mController.setLiveStreamMode(false);
                }
            }
            mController.setTimes(position, duration);
        }
        return position;
    }

    /**
     * For http and rtsp URIs it shows loading and lets mPlayingChecker swap in the playing state
     * once frames arrive; for other schemes it shows playing and hides the overlay. Each poller is
     * removed before posting so that only one chain runs.
     */
    private void startVideo() {
        // For streams that we expect to be slow to start up, show a
        // progress spinner until playback starts.
        String scheme = mUri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "rtsp".equalsIgnoreCase(scheme)) {

            mController.showLoading();
            mHandler.removeCallbacks(mPlayingChecker);
            mHandler.postDelayed(mPlayingChecker, 250);
        } else {
            if (mController != null) {
                mController.showPlaying();
                mController.hide();
            }
        }
        mVideoView.start();
        setProgress();
        mHandler.removeCallbacks(mProgressChecker);
        mHandler.post(mProgressChecker);
    }

    /**
     * Steps through SPEED_1X, SPEED_1_2X, SPEED_1_4X, SPEED_1_8X and back to SPEED_1X; any other
     * current value also goes to SPEED_1X. Every speed except SPEED_1X mutes audio.
     */
    @Override
    public void onChangeSpeed() {
        if (mReflect != null && mController != null) {
            int speed = Reflection.SPEED_1X;

            mMuteAudio = false;
            if (mCurrentSpeed == Reflection.SPEED_1X) {
                speed = Reflection.SPEED_1_2X;
                mMuteAudio = true;
            } else if (mCurrentSpeed == Reflection.SPEED_1_2X) {
                speed = Reflection.SPEED_1_4X;
                mMuteAudio = true;
            } else if (mCurrentSpeed == Reflection.SPEED_1_4X) {
                speed = Reflection.SPEED_1_8X;
                mMuteAudio = true;
            }else {
                // Wrap back to normal speed
                speed = Reflection.SPEED_1X;
                mMuteAudio = false;
            }
            setVideoSpeed(speed, mMuteAudio);
        } else {
            Log.e(TAG, "mReflect or mController is null in onChangeSpeed");
        }
    }

    /**
     * Applies the speed only while playing and only when Reflection.setSpeedRate returns true. On
     * success it updates the overlay and mCurrentSpeed, then mutes or unmutes the music stream
     * according to the mMuteAudio field. When not playing, on rejection, or on any Throwable it
     * returns false and leaves mCurrentSpeed unchanged.
     */
    public boolean setVideoSpeed(int speedRate, boolean muteAudio) {
        boolean result = false;
        final boolean isPlaying = mVideoView.isPlaying();

        try {
            if (isPlaying && Reflection.setSpeedRate(speedRate)) {

                mController.updatePlaybackSpeed(speedRate);

                mCurrentSpeed = speedRate;

                if (mMuteAudio) {
                    // Mute audio only when the music stream volume is nonzero
                    if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    }
                } else {
                    mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                }

                result = true;
            }
        } catch (Throwable e) {
            Log.e(TAG, "Unable to setPlaybackRate ", e);
        }
        return result;
    }

    /**
     * Enabled only when the stored preference is SPEED_ENABLED and setting SPEED_1X succeeds; any
     * Throwable disables it. The overlay is updated in every case.
     */
    private void checkSpeedControl() {
        controlSpeedEnabled = false;
        try {
            if (mReflect!= null && SPEED_ENABLED.equals(checkSpeedPreferences())) {
                if (Reflection.setSpeedRate(Reflection.SPEED_1X)) {
                    controlSpeedEnabled = true;
                }
            }
        } catch (Throwable e) {
            Log.v(TAG, "checkSpeedControl: ", e);
            controlSpeedEnabled = false;
        }
        if (controlSpeedEnabled) {
            mController.enabledisableSpeedControl(true);
        }else {
            mController.enabledisableSpeedControl(false);
        }
    }

    /**
     * Starts the view, shows the playing state, re-enables speed control when allowed, and
     * restarts a single progress polling chain.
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
     * Progress polling stops while paused, so the time bar stays at the pause point.
     */
    private void pauseVideo() {
        mVideoView.pause();
        mHandler.removeCallbacks(mProgressChecker);

        if (mController != null) {
            mController.showPaused();
            if (controlSpeedEnabled) {
                mController.toggleSpeedControlAvailability(true);
            }
        }
    }

    public int getVideoPosition() {
        return mVideoView.getCurrentPosition();
    }

    /**
     * Drops every pending runnable so that no poller touches the failed player, shows a centered
     * toast, and finishes the activity 250 ms later. Returning true marks the error as handled, so
     * MediaPlayer does not also call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer player, int arg1, int arg2) {
        mHandler.removeCallbacksAndMessages(null);
        Toast toast = Toast.makeText(mActivity, R.string.movie_error_text_unknown,
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        mHandler.postDelayed(mExitApp, 250);
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mController.showEnded();
        onCompletion();
    }

    /**
     * Empty hook that subclasses can override; it is also reached when the resume dialog is
     * cancelled.
     */
    public void onCompletion() {
        // override
    }

    @Override
    public void onPlayPause() {
        if (mVideoView.isPlaying()) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    @Override
    public void onSeekStart() {
        // Suppresses setProgress until onSeekEnd.
        mDragging = true;
    }

    @Override
    public void onSeekMove(int time) {
        // Seeks on every move, so the frame follows the thumb during the drag.
        mVideoView.seekTo(time);
    }

    @Override
    public void onSeekEnd(int time) {
        // Clears the drag flag before setProgress so the bar is redrawn at the final position.
        mDragging = false;
        mVideoView.seekTo(time);
        setProgress();
    }

    @Override
    public void onShown() {
        // Refreshes the bar at once, because setProgress skipped updates while the overlay was
        // hidden.
        mShowing = true;
        setProgress();
        showSystemUi(true);
    }

    @Override
    public void onHidden() {
        mShowing = false;
        showSystemUi(false);
    }

    @Override
    public void onReplay() {
        startVideo();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats of a media key are consumed without acting, so holding the key toggles playback
        // only once.
        if (event.getRepeatCount() > 0) {
            return isMediaKey(keyCode);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                if (mVideoView.isPlaying()) {
                    pauseVideo();
                } else {
                    playVideo();
                }
                return true;
            }
            case KEYCODE_MEDIA_PAUSE:
                if (mVideoView.isPlaying()) {
                    pauseVideo();
                }
                return true;
            case KEYCODE_MEDIA_PLAY:
                if (!mVideoView.isPlaying()) {
                    playVideo();
                }
                return true;
            // Next and previous are consumed but do nothing; unlisted keys return false for
            // default handling.
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                return true;
        }

        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the key-up of every media key whose key-down was handled.
        return isMediaKey(keyCode);
    }

    private static boolean isMediaKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KEYCODE_MEDIA_PLAY
                || keyCode == KEYCODE_MEDIA_PAUSE;
    }

    /**
     * Pauses playback when the system reports audio becoming noisy, such as headphones being
     * unplugged. It must be unregistered once, which onDestroy does.
     */
    private class AudioBecomingNoisyReceiver extends BroadcastReceiver {
        public void register() {
            mContext.registerReceiver(this,
                    new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }

        public void unregister() {
            mContext.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mVideoView.isPlaying()) {
                pauseVideo();
            }
        }
    }

    /**
     * Keeps the MediaPlayer for mSpeedChecker, and stores the speed preference on first use
     * depending on whether the extension API is enabled. It sets up the rate method only when the
     * preference is enabled, then listens for buffering info. The speed check is scheduled only
     * when not resuming from a pause.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mMediaPlayer = mp;

        /* If the speed preference is not set yet, store it according to
         whether the MediaPlayerExt API is enabled */
        if (SPEED_NOTSET.equals(checkSpeedPreferences())) {
            if ((mReflect != null) && Reflection.isMediaPlayerExtEnabled()) {
                updateSpeedCheckEnabled(true);
            } else {
                updateSpeedCheckEnabled(false);
            }
        }

        // Set up the playback rate method of MediaPlayerExt
        if ((mReflect != null) && SPEED_ENABLED.equals(checkSpeedPreferences())) {
            Reflection.initPlaybackRateMethod(mp);
        }

        mMediaPlayer.setOnInfoListener(this);

        // Check the speed control once playback has started
        if (!mHasPaused) {
            mHandler.postDelayed(mSpeedChecker, SPEED_CONTROL_DISPLAY_TIMER);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        boolean result = true;

        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                mController.showLoading();
                mIsBuffering = true;
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                mController.showPlaying();
                mIsBuffering = false;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public boolean canDisplayCaption() {
        if (mCaptionPlayer != null) {
            return mCaptionPlayer.canDisplayCaption();
        } else {
            return false;
        }
    }

    public void showCaptionSync() {
        if (mCaptionPlayer != null) {
            mCaptionPlayer.displaySyncController();
        }
    }

    /**
     * The customer ID comes from Build.BRAND, or from Reflection when that OS check passes. A
     * case-insensitive match against SUPPORT_CARRIERS turns captions on; a null ID or no match
     * leaves the flag as it was.
     */
    public void checkEnableCaption() {
        mReflect = Reflection.getReflectionInst();
        String customerID = Build.BRAND;
        if (mReflect != null && Reflection.isMotOSEnabled()) {
            customerID = Reflection.getMotOsCustomerID();
        }
        if (customerID != null) {
            for (String carrier : SUPPORT_CARRIERS) {
                if (carrier.equalsIgnoreCase(customerID)) {
                    mIsEnableCaption = true;
                }
            }
        }
    }

    public boolean isEnableCaption() {
        return mIsEnableCaption;
    }

    /**
     * Releases and drops the caption player so the next createCaptionPlayer builds a new one.
     */
    private void initializeCaption() {
        if (mCaptionPlayer != null) {
            mCaptionPlayer.release();
            mCaptionPlayer = null;
        }
    }

    /**
     * Runs at construction and on every resume. It reuses an existing player, and each call sets
     * the caption file again from the video URI.
     */
    private void createCaptionPlayer() {
        if (isEnableCaption()) {
            if (mCaptionPlayer == null) {
                Log.e(TAG, "createCaption");
                mCaptionPlayer = new CaptionPlayer(mActivity, mVideoView);
            }
            if (mCaptionPlayer != null) {
                mCaptionPlayer.setCaptionFile(mUri);
            }
        }
    }

    /**
     * commit() writes synchronously, so the following checkSpeedPreferences in onPrepared reads
     * the new value.
     */
    private void updateSpeedCheckEnabled(boolean isEnabled) {
        SharedPreferences pref = mContext.getSharedPreferences(MOVIE_PREFERENCES,
                Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (isEnabled) {
                editor.putString(SPEED_CONTROL, SPEED_ENABLED);
            }else {
                editor.putString(SPEED_CONTROL, SPEED_DISABLED);
            }
            editor.commit();
        }
    }

    /**
     * Returns SPEED_NOTSET when nothing has been stored yet.
     */
    private String checkSpeedPreferences() {
           SharedPreferences pref = mContext.getSharedPreferences(MOVIE_PREFERENCES,
               Context.MODE_PRIVATE);
           return pref.getString(SPEED_CONTROL, SPEED_NOTSET);
    }
}
