/*
 * Hosts the highlight reel preview screen: it shows a splash image until a video engine service
 * and the UI are both ready, then adds a ReelView, feeds the engine the reel index, title, audio
 * track and creation time, and drives playback through a PlayerControl. Public calls and lifecycle
 * callbacks mostly post event bits to a Handler instead of touching the engine directly; the
 * Handler ORs each bit into mEventState and acts once every bit a step needs is present, so engine
 * connection and UI readiness may arrive in either order. Engine progress callbacks are moved onto
 * the UI thread to update the controls. Setting tabs forward clicks to a Listener, and a temporary
 * orientation listener unlocks rotation after a fullscreen toggle.
 */
package com.motorola.highlightreel.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.HLRUtils;
import com.motorola.highlightreel.services.VideoEngineService;
import com.motorola.highlightreel.ui.PlayerControl;
import com.motorola.highlightreel.utils.Utils;
import com.motorola.hlrplayer.renderer.ReelView;
import com.motorola.videoengine.VideoEngine;
import com.sydatra.frserviceinterface.FRHighlightReelIndex;

public class PreviewFragment extends Fragment {

    /**
     * Callbacks to the host: one per setting tab, the save button, and preview errors reported by
     * the engine; each is called on the UI thread.
     */
    public interface Listener {
        public void onSaveClick();
        public void onMusicBtnClick();
        public void onMediaBtnClick();
        public void onPeopleBtnClick();
        public void onDurationBtnClick();
        public void onPreviewError();
    }

    /**
     * Screen phases applied by setState(); each value fixes which of the progress, reel, controls
     * and splash views are visible.
     */
    private static enum State {
        STATE_SPLASH_SCREEN, STATE_PREVIEW_PLAYING, STATE_PREVIEW_GENERATING, STATE_PREVIEW_READY
    }

    /**
     * Identifies a setting tab for showTab() and highlightTab().
     */
    public enum SettingTabs {
        TAB_MUSIC, TAB_MEDIA, TAB_DURATION, TAB_PEOPLE
    }

    private final String TAG = PreviewFragment.class.getName();

    // Delay in milliseconds before follow-up events are processed, giving the video engine
    // time to apply the previous change.
    public final static int VIDEO_ENGINE_PROCESSING_DELAY = 100;

    /**
     * Created in onCreateView(), so the engine callbacks below assume the view has been inflated
     * before they fire.
     */
    private PlayerControl mPlayerControl = null;

    // Bitmask of the events received so far. Some steps need several events
    // (e.g. EVENT_VIDEO_ENGINE_CONNECTED and EVENT_UI_READY), which may arrive in any order,
    // so the handler records each event here and proceeds once all required ones are set.
    private int mEventState = 0;

    private View mContentView = null;
    private View mPreviewLayout = null;
    private View mControlsLayout = null;
    private View mProgressLayout = null;
    private View mTabsLayout = null;
    private View mTabsHeaderLayout = null;
    private View mTabsFooterLayout = null;

    private ImageView mBackgroundImage = null;
    private Bitmap mSplashImage = null;
    private ReelView mReelView = null;
    private ProgressBar mReelViewProgressBar = null;
    private ProgressBar mGenerationProgressBar = null;
    private View mMusicBtn;
    private View mMediaBtn;
    private View mDurationBtn;
    private View mPeopleBtn;
    private View mMusicBtnHover;
    private View mMediaBtnHover;
    private View mDurationBtnHover;
    private View mPeopleBtnHover;

    Listener mListener;

    private Handler mHandler = null;

    public final static int EVENT_VIDEO_ENGINE_CONNECTED = 0x1;
    public final static int EVENT_UI_READY = 0x2;
    public final static int EVENT_UPDATE_VIDEO_INDEX = 0x4;
    public final static int EVENT_UPDATE_AUDIO_TRACK = 0x8;
    public final static int EVENT_UPDATE_TITLE = 0x10;
    public final static int EVENT_PREVIEW_INITIALIZED = 0x20;
    public final static int EVENT_START_PREVIEW = 0x40;
    public final static int EVENT_RESUME_PREVIEW = 0x80;
    public final static int EVENT_PAUSE_PREVIEW = 0x100;
    public final static int EVENT_UPDATE_DURATION = 0x200;

    /**
     * Static, so one connection is shared by every instance of this class; null until
     * onVideoEngineServiceConnected() and again after a disconnect, which is why each engine call
     * below checks it first.
     */
    protected static VideoEngineService mVideoEngineService = null;

    private String mAudioTrackPath = "";
    private String mTitle = "";
    /**
     * Passed to the engine together with the index in updateVideoIndex().
     */
    private long mCreateTime;

    // Flag to determine source audio inclusion of the incoming audio.
    private boolean mIncludeSourceAudio = true;

    /**
     * Starts true and is consumed by the first updateVideoIndex() with a non-null index, so only
     * the first loaded reel starts by itself; onPause() also clears it.
     */
    private boolean mAutoPlay = true;
    /**
     * Last playback position reported by the engine; updateVideoIndex() seeks back to it when it
     * is above zero, it returns to 0 when playback finishes or a new reel is given.
     */
    private long mAutoPlayPosition = 0;
    /**
     * Target of a seek still in flight, or -1 when none; while set, onPreviewProgress() ignores
     * positions other than this target so the slider does not jump back to the old position.
     */
    private volatile long mSeekRequestTime = -1;

    private FRHighlightReelIndex mIndex;

    private OrientationEventListener mOrientationEventListener;

    /**
     * Engine callbacks may come from another thread, so each one posts its UI work with
     * runOnUiThread; play-like events turn on play mode and keep the screen on, stop-like events
     * turn both off.
     */
    VideoEngine.PreviewProgressListener mPreviewListener = new VideoEngine.PreviewProgressListener() {

        @Override
        public void onPreviewStop() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayerControl.setPlayMode(false);
                    if (mReelView != null) {
                        mReelView.setKeepScreenOn(false);
                    }
                }
            });
        }

        @Override
        public void onPreviewStarting() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayerControl.setPlayMode(true);
                    if (mReelView != null) {
                        mReelView.setKeepScreenOn(true);
                    }
                }
            });
        }

        @Override
        public void onPreviewStart(final long duration) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayerControl.setPlayMode(true);
                    if (mReelView != null) {
                        mReelView.setKeepScreenOn(true);
                    }
                }
            });
        }

        @Override
        public void onPreviewProgress(final long position) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Worked case: after a seek to 5000, a late report of 4800 is dropped; the
                    // report of exactly 5000 is shown and clears the pending seek, and later
                    // reports pass through again.
                    synchronized(this) {
                        if(mSeekRequestTime == -1) {
                            mAutoPlayPosition = position;
                            mPlayerControl.setPreviewProgress((int)position);
                        } else if(mSeekRequestTime == position) {
                            mAutoPlayPosition = position;
                            mPlayerControl.setPreviewProgress((int)position);
                            mSeekRequestTime = -1;
                        }
                    }
                }
            });
        }

        @Override
        public void onPreviewError(com.motorola.hlrplayer.core.Error error) {
            Log.d(TAG, "onPreviewError() error = " + error);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onPreviewError();
                    }
                }
            });
        }

        // Unlike a pause or stop, finishing resets the stored position to 0, so a reload of the
        // reel starts from the beginning.
        @Override
        public void onPreviewFinish() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayerControl.setPlayMode(false);
                    if (mReelView != null) {
                        mReelView.setKeepScreenOn(false);
                    }
                    mAutoPlayPosition = 0;
                }
            });
        }

        @Override
        public void onPreviewPaused() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayerControl.setPlayMode(false);
                    if (mReelView != null) {
                        mReelView.setKeepScreenOn(false);
                    }
                }
            });
        }

        @Override
        public void onPreviewResumed() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayerControl.setPlayMode(true);
                    if (mReelView != null) {
                        mReelView.setKeepScreenOn(true);
                    }
                }
            });
        }

        // Toggles the spinner shown over the reel while the engine is busy; INVISIBLE keeps its
        // space in the layout.
        @Override
        public void onPreviewBusy(final boolean isBusy) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mReelViewProgressBar.setVisibility(isBusy ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
    };

    public void setListener(Listener value) {
        mListener = value;
    }

    /**
     * True when any bit of value is set, so callers pass one event constant at a time.
     */
    private boolean hasEventState(int value) {
        return (mEventState & value) != 0;
    }

    private void addEventState(int value) {
        mEventState |= value;
    }

    private void removeEventState(int value) {
        mEventState &= ~value;
    }

    /**
     * Inflates the layout, wires the player control and the tab buttons, hides the tabs and starts
     * in the splash state; the ReelView is not created here but later in initPreview().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.hlr_fragment_preview, container, false);

        mBackgroundImage = (ImageView) mContentView.findViewById(R.id.splashImage);
        mPreviewLayout = mContentView.findViewById(R.id.previewLayout);
        mControlsLayout = mContentView.findViewById(R.id.controlsLayout);
        mProgressLayout = mContentView.findViewById(R.id.progressLayout);
        mTabsLayout = mContentView.findViewById(R.id.tabsLayout);
        mTabsHeaderLayout = mContentView.findViewById(R.id.tabsHeader);
        mTabsFooterLayout = mContentView.findViewById(R.id.tabsFooter);

        mReelViewProgressBar = (ProgressBar) mContentView.findViewById(R.id.preparing_indicator);
        Utils.adjustProgressBarColor(mReelViewProgressBar);
        mGenerationProgressBar = (ProgressBar) mContentView.findViewById(R.id.progress);
        Utils.adjustProgressBarColor(mGenerationProgressBar);

        mPlayerControl = new PlayerControl(mContentView, getActivity());
        mPlayerControl.setListener(new PlayerControl.Listener() {
            @Override
            public void onSeek(int progress) {
                // Seeks are ignored while no engine is connected; otherwise the slider is moved at
                // once and the target is recorded for onPreviewProgress().
                if (mVideoEngineService != null) {
                    mVideoEngineService.seekPreview(progress);
                    synchronized(this) {
                        mPlayerControl.setPreviewProgress(progress);
                        mSeekRequestTime = progress;
                    }
                }
            }

            @Override
            public void onPlayClick() {
                // Play and pause go through the handler so they take effect only once the preview
                // is initialized.
                mHandler.sendEmptyMessage(EVENT_RESUME_PREVIEW);
            }

            @Override
            public void onPauseClick() {
                mHandler.sendEmptyMessage(EVENT_PAUSE_PREVIEW);
            }

            @Override
            public void onFullscreenRequest(boolean value) {
                switchToFullscreen(value);
            }

            @Override
            public void onSaveClick() {
                if(mListener != null) {
                    mListener.onSaveClick();
                }
            }
        });

        // May be null here; updateSplashPhoto() sets the bitmap later when its thumbnail is ready.
        mBackgroundImage.setImageBitmap(mSplashImage);

        mMusicBtn = mContentView.findViewById(R.id.musicBtn);
        mMediaBtn = mContentView.findViewById(R.id.mediaBtn);
        mDurationBtn = mContentView.findViewById(R.id.durationBtn);
        mPeopleBtn = mContentView.findViewById(R.id.peopleBtn);

        mMusicBtnHover = mContentView.findViewById(R.id.musicBtnHover);
        mMediaBtnHover = mContentView.findViewById(R.id.mediaBtnHover);
        mDurationBtnHover = mContentView.findViewById(R.id.durationBtnHover);
        mPeopleBtnHover = mContentView.findViewById(R.id.peopleBtnHover);

        mMusicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onMusicBtnClick();
                }
                highlightTab(SettingTabs.TAB_MUSIC);
            }
        });

        mMediaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onMediaBtnClick();
                }
                highlightTab(SettingTabs.TAB_MEDIA);
            }
        });

        mDurationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onDurationBtnClick();
                }
                highlightTab(SettingTabs.TAB_DURATION);
            }
        });

        // The people tab is removed from the layout entirely, not just hidden, when tagging is not
        // supported.
        mPeopleBtn.setVisibility(HLRUtils.isTaggingSupported(getActivity()) ? View.VISIBLE : View.GONE);
        mPeopleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onPeopleBtnClick();
                }
                highlightTab(SettingTabs.TAB_PEOPLE);
            }
        });

        // Tabs stay hidden until setState() reaches a ready or playing state in portrait.
        showTabs(false);

        setState(State.STATE_SPLASH_SCREEN);

        return mContentView;
    }

    /**
     * Locks rotation to the requested orientation, then enables the orientation listener, which
     * returns the activity to free sensor rotation once the device is physically held in the
     * matching orientation.
     */
    public void switchToFullscreen(boolean value) {
        getActivity().setRequestedOrientation(value ?
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        mOrientationEventListener.enable();
    }

    /**
     * Creates the handler and the orientation listener; both are used from onResume() on, so this
     * must run before any event is posted.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        updateViewsForConfiguration(isLandscape());

        // Runs on the thread that created it, so every engine step below is serialized there. The
        // checks are ordered: initialization first, then content updates, then start, resume,
        // pause and duration, so one message can run several steps in sequence.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                Log.d(TAG, "got message: " + msg.what + " (in state: " + mEventState + ")");

                // See comment next to the member declaration for details.
                addEventState(msg.what);

                // The PREVIEW_INITIALIZED guard makes this run once per UI session;
                // releasePreview() clears the bit so it runs again after the next resume. If
                // initPreview() fails the bit stays clear and it is retried on the next message.
                if (hasEventState(EVENT_UI_READY) && hasEventState(EVENT_VIDEO_ENGINE_CONNECTED) &&
                        (!hasEventState(EVENT_PREVIEW_INITIALIZED))) {

                    initPreview();
                }
                if (hasEventState(EVENT_UPDATE_VIDEO_INDEX) &&
                        hasEventState(EVENT_VIDEO_ENGINE_CONNECTED) &&
                        hasEventState(EVENT_UI_READY)) {
                    // The audio bit is dropped too because updateVideoIndex() also sets the audio
                    // track.
                    removeEventState(EVENT_UPDATE_VIDEO_INDEX);
                    removeEventState(EVENT_UPDATE_AUDIO_TRACK);

                    updateVideoIndex();
                    // Read the duration after a delay, giving the engine time to process the
                    // newly added index.
                    mHandler.sendEmptyMessageDelayed(EVENT_UPDATE_DURATION, VIDEO_ENGINE_PROCESSING_DELAY);
                }
                if (hasEventState(EVENT_UPDATE_AUDIO_TRACK) &&
                        hasEventState(EVENT_VIDEO_ENGINE_CONNECTED) &&
                        hasEventState(EVENT_UI_READY)) {
                    removeEventState(EVENT_UPDATE_AUDIO_TRACK);

                    updateAudioTrack();

                    // Clearing the start bit before scheduling keeps the start check below from
                    // firing now; playback starts only when the delayed message arrives.
                    removeEventState(EVENT_START_PREVIEW);
                    mHandler.sendEmptyMessageDelayed(EVENT_START_PREVIEW, VIDEO_ENGINE_PROCESSING_DELAY);
                }
                if (hasEventState(EVENT_UPDATE_TITLE) &&
                    hasEventState(EVENT_VIDEO_ENGINE_CONNECTED) &&
                    hasEventState(EVENT_UI_READY)) {
                    removeEventState(EVENT_UPDATE_TITLE);

                    updateTitle();

                    removeEventState(EVENT_START_PREVIEW);
                    mHandler.sendEmptyMessageDelayed(EVENT_START_PREVIEW, VIDEO_ENGINE_PROCESSING_DELAY);
                }
                // A start that arrives before initialization leaves its bit set, so it runs as
                // soon as initPreview() sets PREVIEW_INITIALIZED. Starting clears any pending
                // resume since both would begin playback.
                if (hasEventState(EVENT_START_PREVIEW) && hasEventState(EVENT_PREVIEW_INITIALIZED)) {
                    removeEventState(EVENT_START_PREVIEW);
                    removeEventState(EVENT_RESUME_PREVIEW);
                    startPreview();
                }
                if (hasEventState(EVENT_RESUME_PREVIEW) && hasEventState(EVENT_PREVIEW_INITIALIZED)) {
                    removeEventState(EVENT_START_PREVIEW);
                    removeEventState(EVENT_RESUME_PREVIEW);
                    setState(State.STATE_PREVIEW_PLAYING);
                    resumePreview();
                }
                // Pause and duration have no prerequisites and are cleared as soon as they run.
                if (hasEventState(EVENT_PAUSE_PREVIEW)) {
                    removeEventState(EVENT_PAUSE_PREVIEW);
                    pausePreview();
                }
                if (hasEventState(EVENT_UPDATE_DURATION)) {
                    removeEventState(EVENT_UPDATE_DURATION);

                    updatePreviewDuration();
                }
            }
        };

        // Device angles within 20 degrees of 0 count as portrait and within 20 degrees of 90 or
        // 270 as landscape, e.g. 85 gives landscape and 45 stays undefined. Only when this matches
        // the current configuration is rotation handed back to the sensor and the listener turned
        // off.
        mOrientationEventListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                final int ORIENTATION_PORTRAIT = 1;
                final int ORIENTATION_LANDSCAPE = 2;
                final int ANGLE_RANGE = 20;

                int currentOrientation = Configuration.ORIENTATION_UNDEFINED;
                if (!(orientation <= 360 - ANGLE_RANGE && orientation >= ANGLE_RANGE)) {
                    currentOrientation = ORIENTATION_PORTRAIT;
                } else if (Math.abs(orientation - 270) < ANGLE_RANGE ||
                           Math.abs(orientation - 90) < ANGLE_RANGE) {
                    currentOrientation = ORIENTATION_LANDSCAPE;
                }

                if (getResources().getConfiguration().orientation == currentOrientation) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    mOrientationEventListener.disable();
                }
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateViewsForConfiguration(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * UI_READY is resent on each resume because onPause() clears it. The listener is registered
     * again here because releasePreview() set it to null.
     */
    @Override
    public void onResume() {
        super.onResume();

        mHandler.sendEmptyMessage(EVENT_UI_READY);
        // Re-enabled only while a fullscreen toggle is still holding the orientation lock.
        if(getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            mOrientationEventListener.enable();
        }

        if (mVideoEngineService != null) {
            mVideoEngineService.setPreviewProgressListener(mPreviewListener);
        }
    }

    /**
     * Clearing UI_READY stops the handler from touching the engine until the next resume;
     * releasePreview() then removes the ReelView and stops the engine.
     */
    @Override
    public void onPause() {
        super.onPause();

        removeEventState(EVENT_UI_READY);
        mAutoPlay = false;

        releasePreview();

        mOrientationEventListener.disable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The view lets go of the bitmap before it is recycled so it never draws a recycled
        // bitmap.
        mBackgroundImage.setImageBitmap(null);
        if(mSplashImage != null) {
            mSplashImage.recycle();
            mSplashImage = null;
        }
    }

    public void show(boolean value) {
        mContentView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * Must be called after onActivityCreated(), since it posts to mHandler.
     */
    public void onVideoEngineServiceConnected(VideoEngineService videoEngineService) {
        Log.d(TAG, "onVideoEngineServiceConnected");

        mVideoEngineService = videoEngineService;

        mVideoEngineService.setPreviewProgressListener(mPreviewListener);

        mHandler.sendEmptyMessage(EVENT_VIDEO_ENGINE_CONNECTED);
    }

    public void onVideoEngineServiceDisconnected() {
        Log.d(TAG, "onVideoEngineServiceDisconnected");

        mVideoEngineService = null;

        removeEventState(EVENT_VIDEO_ENGINE_CONNECTED);

        // Reuses the stop callback to reset play mode and release keep-screen-on.
        mPreviewListener.onPreviewStop();
    }

    // initPreview() dynamically adds a ReelView to the preview layout once
    // EVENT_UI_READY and EVENT_VIDEO_ENGINE_CONNECTED have both been received.
    // releasePreview() dynamically removes the ReelView again.
    private void initPreview() {
        // Without a connected engine nothing happens and PREVIEW_INITIALIZED stays clear.
        if (mVideoEngineService != null) {
            if (mReelView == null && mPreviewLayout instanceof FrameLayout) {
                ReelView rv = new ReelView(getActivity());
                rv.setId(R.id.reelview);
                rv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                FrameLayout layout = (FrameLayout) mPreviewLayout;
                // Inserted at index 0 so the reel sits beneath the other children of the preview
                // layout.
                layout.addView(rv, 0);

                mReelView = (ReelView) layout.findViewById(R.id.reelview);

                // Re-run now that a ReelView exists, since this method does nothing without one.
                updateViewsForConfiguration(isLandscape());
            }

            if (mReelView == null) {
                Log.e(TAG, "initPreview(): mReelView is null");
            }

            if (mVideoEngineService.initPreview(mReelView, mReelViewProgressBar)) {
                addEventState(EVENT_PREVIEW_INITIALIZED);
                mPlayerControl.reset();

                // If the engine already holds a model, playback starts from it; otherwise a ready
                // index is pushed first, which in turn schedules the start.
                if (mVideoEngineService.isModelInitialized() && isPreviewEnabled()) {
                    Log.d(TAG, "ModelInitialized -> startPreview");
                    mHandler.sendEmptyMessage(EVENT_START_PREVIEW);
                }

                if (!mVideoEngineService.isModelInitialized() && isIndexReady()) {
                    Log.d(TAG, "!ModelInitialized -> EVENT_UPDATE_VIDEO_INDEX");
                    mHandler.sendEmptyMessage(EVENT_UPDATE_VIDEO_INDEX);
                }

            }
        }
    }

    /**
     * Clears PREVIEW_INITIALIZED first so that later events wait for a new initPreview().
     */
    private void releasePreview() {
        removeEventState(EVENT_PREVIEW_INITIALIZED);

        if (mReelView != null && mPreviewLayout instanceof FrameLayout) {
            FrameLayout layout = (FrameLayout) mPreviewLayout;
            layout.removeView(mReelView);
            mReelView = null;
        }

        if (mVideoEngineService != null) {
            mVideoEngineService.setPreviewProgressListener(null);
            mVideoEngineService.stopPreview();
            mVideoEngineService.releasePreview();
        }
    }

    /**
     * Stores everything under a class-wide lock and resets the stored position so the new reel
     * plays from its start; the engine is updated later by updateVideoIndex() from the handler.
     */
    public void playHighlightReelIndex(FRHighlightReelIndex index, String title, long createTime,
            String audioTrackPath, boolean includeSourceAudio) {
        synchronized(PreviewFragment.class) {
            mIndex = index;
            mTitle = title;
            mCreateTime = createTime;
            mAudioTrackPath = audioTrackPath;
            mIncludeSourceAudio = includeSourceAudio;
            mAutoPlayPosition = 0;
        }
        mHandler.sendEmptyMessage(EVENT_UPDATE_VIDEO_INDEX);
    }

    /**
     * When the preview is not enabled the new values are only stored; the next updateVideoIndex()
     * applies them along with the index.
     */
    public void updateAudio(String audioTrackPath, boolean includeSourceAudio) {
        synchronized(PreviewFragment.class) {
            mAudioTrackPath = audioTrackPath;
            mIncludeSourceAudio = includeSourceAudio;
        }
        if(isPreviewEnabled()) {
            mHandler.sendEmptyMessage(EVENT_UPDATE_AUDIO_TRACK);
        }
    }

    /**
     * Queued only if the engine already has a model and the preview is enabled; otherwise the
     * stored title is applied by the next updateVideoIndex().
     */
    public void updateTitle(String title) {
        mTitle = title;
        if(mVideoEngineService != null && mVideoEngineService.isModelInitialized() && isPreviewEnabled()) {
            mHandler.sendEmptyMessage(EVENT_UPDATE_TITLE);
        }
    }

    /**
     * Stops playback and resets the controls before loading. A null index leaves a ready screen
     * with zero duration; otherwise the index, title, audio and creation time are pushed, the
     * earlier position is restored, and autoplay is queued at most once.
     */
    private void updateVideoIndex() {
        Log.d(TAG, "updateVideoIndex()");
        if (mVideoEngineService != null) {
            mVideoEngineService.stopPreview();
            mPlayerControl.reset();

            if(mIndex == null) {
                setState(State.STATE_PREVIEW_READY);
                mPlayerControl.setPreviewDuration(0);
            } else {
                mVideoEngineService.addIndex(mIndex);
                mVideoEngineService.setTitle(mTitle);
                mVideoEngineService.setAudioTrack(mAudioTrackPath, mIncludeSourceAudio);
                mVideoEngineService.setCreateTime(mCreateTime);

                Log.d(TAG, "mAutoPlay = " + mAutoPlay + ", mAutoPlayPosition = " + mAutoPlayPosition);

                if(mAutoPlayPosition > 0) {
                    mVideoEngineService.seekPreview((int)mAutoPlayPosition);
                    mPlayerControl.setPreviewProgress((int)mAutoPlayPosition);
                }

                if(mAutoPlay) {
                    mHandler.sendEmptyMessage(PreviewFragment.EVENT_START_PREVIEW);
                    mAutoPlay = false;
                }

                setState(State.STATE_PREVIEW_READY);
                // The save button appears only for a non-empty index in landscape.
                mPlayerControl.showSaveBtn(!mIndex.isEmpty() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }

    private void updatePreviewDuration() {
        if (mVideoEngineService != null) {
            mPlayerControl.setPreviewDuration(mVideoEngineService.getDuration());
        }
    }

    // Re-applies the current audio track to the video engine.
    private void updateAudioTrack() {
        // The preview is stopped first; the handler queues a delayed start right after this
        // returns.
        if (mVideoEngineService != null) {
            mVideoEngineService.stopPreview();
            mPlayerControl.reset();
            mVideoEngineService.setAudioTrack(mAudioTrackPath, mIncludeSourceAudio);
        }
    }

    private void updateTitle() {
        if (mVideoEngineService != null) {
            mVideoEngineService.stopPreview();
            mPlayerControl.reset();
            mVideoEngineService.setTitle(mTitle);
        }
    }

    /**
     * The duration is read right after starting so the slider range matches the current model.
     */
    private void startPreview() {
        if (mVideoEngineService != null) {
            mVideoEngineService.startPreview();
            mPlayerControl.setPreviewDuration(mVideoEngineService.getDuration());
            setState(State.STATE_PREVIEW_PLAYING);
        }
    }

    private void resumePreview() {
        if (mVideoEngineService != null) {
            mVideoEngineService.resumePreview();
            setState(State.STATE_PREVIEW_PLAYING);
        }
    }

    private void pausePreview() {
        if (mVideoEngineService != null) {
            mVideoEngineService.pausePreview();
        }
    }

    /**
     * Does nothing until a ReelView exists. In landscape the content is pushed down to center the
     * preview vertically, e.g. a display 1080 high and a preview 960 high give a top margin of 60.
     */
    private void updateViewsForConfiguration(boolean isLandscape) {
        if (mReelView != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point displaySize = new Point();
            display.getSize(displaySize);

            Point previewSize = calcPreviewSize(isLandscape);

            mPreviewLayout.getLayoutParams().height = previewSize.y;

            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) mContentView.getLayoutParams();
            if (lp != null) {
                lp.topMargin = isLandscape ? (displaySize.y - previewSize.y) / 2 : 0;
            }

            mReelView.getLayoutParams().width = previewSize.x;
            mReelView.getLayoutParams().height = previewSize.y;

            mBackgroundImage.getLayoutParams().width = previewSize.x;
            mBackgroundImage.getLayoutParams().height = previewSize.y;

            mPlayerControl.setFullScreen(isLandscape);
            mPlayerControl.showSaveBtn(isLandscape ? isIndexReady() : false);

            // Tabs show only in portrait and only when the controls are visible.
            showTabs(!isLandscape && isPreviewEnabled());

            mTabsHeaderLayout.getLayoutParams().height = isLandscape ?
                (int)getResources().getDimension(R.dimen.hlr_preview_controls_padding_landscape) :
                (int) getResources().getDimension(R.dimen.hlr_tabs_height_half);
        }
    }

    // Calculates the preview size from the display width and the output frame ratio,
    // falling back to 16:9 when the frame size is unknown.
    private Point calcPreviewSize(boolean fullscreen) {
        // Starts from the display size and keeps its width; only the height is replaced.
        Point point = new Point();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getSize(point);

        final float DEFAULT_PREVIEW_RATIO = 0.5625F;
        float previewRatio = DEFAULT_PREVIEW_RATIO;
        if (mVideoEngineService != null) {
            // The ratio is the output frame height over its width, e.g. a 1920x1080 frame gives
            // 0.5625 and a display 1080 wide gets a height of 607. Either dimension being zero
            // keeps the default.
            int width = mVideoEngineService.getOutputFrameHeight();
            int height = mVideoEngineService.getOutputFrameWidth();
            if (width > 0 && height > 0) {
                previewRatio = (float)width / height;
            }
        }
        point.y = (int) (point.x * previewRatio);
        return point;
    }

    /**
     * Builds the thumbnail on a new thread, then swaps it in through mHandler on the UI thread,
     * recycling the bitmap it replaces. Needs mHandler to exist, so it must follow
     * onActivityCreated().
     */
    public void updateSplashPhoto(final String mediaPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Point previeSize = calcPreviewSize(false);
                final Bitmap bitmap = Utils.createThumbnail(getActivity(), mediaPath, previeSize.x, previeSize.y);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mBackgroundImage != null) {
                            mBackgroundImage.setImageBitmap(bitmap);
                        }
                        if(mSplashImage != null) {
                            mSplashImage.recycle();
                            mSplashImage = null;
                        }
                        mSplashImage = bitmap;
                    }
                });
            }
        }).start();
    }

    /**
     * Example: SPLASH shows progress and splash and hides reel and controls; GENERATING keeps
     * progress, shows the splash only when no index is loaded and stops playback; PLAYING and
     * READY show the reel and controls and, in portrait, the tabs.
     */
    private void setState(State state) {
        mProgressLayout.setVisibility(state == State.STATE_SPLASH_SCREEN || state == State.STATE_PREVIEW_GENERATING ? View.VISIBLE : View.GONE);
        if(mReelView != null) {
            mReelView.setVisibility(state == State.STATE_SPLASH_SCREEN ? View.GONE : View.VISIBLE);
        }
        mControlsLayout.setVisibility(state == State.STATE_PREVIEW_PLAYING || state == State.STATE_PREVIEW_READY ? View.VISIBLE : View.GONE);
        mBackgroundImage.setVisibility(
                state == State.STATE_SPLASH_SCREEN || (state == State.STATE_PREVIEW_GENERATING && mIndex == null) ?
                View.VISIBLE : View.GONE
        );

        // Every state change resets the bar to indeterminate; setProgress() switches it back to a
        // determinate value.
        mGenerationProgressBar.setIndeterminate(true);

        switch(state) {
        case STATE_PREVIEW_GENERATING:
            if (mVideoEngineService != null) {
                mVideoEngineService.stopPreview();
            }
            break;

        case STATE_PREVIEW_PLAYING:
        case STATE_PREVIEW_READY:
            if(!isLandscape()) {
                showTabs(true);
            }
            break;
        }
    }

    public void disablePreview() {
        setState(State.STATE_PREVIEW_GENERATING);
    }

    /**
     * The controls layout is shown only in the playing and ready states, so its visibility stands
     * for those states.
     */
    private boolean isPreviewEnabled() {
        return mControlsLayout.getVisibility() == View.VISIBLE;
    }

    private boolean isIndexReady() {
        return mIndex != null && !mIndex.isEmpty();
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 0 and values above 100 show an indeterminate bar; for example 50 shows a half-filled bar.
     */
    public void setProgress(int value) {
        if(mGenerationProgressBar != null) {
            mGenerationProgressBar.setIndeterminate(value == 0 || value > 100);
            mGenerationProgressBar.setProgress(value);
        }
    }

    /**
     * Skipped when the fragment is not attached, since getResources() needs an activity. The
     * footer height reserves room for the tabs and drops to 0 when they are hidden.
     */
    private void showTabs(boolean value) {
        if(isAdded()) {
            mTabsLayout.setVisibility( value ? View.VISIBLE : View.GONE);
            mTabsFooterLayout.getLayoutParams().height = value ?
                    (int)getResources().getDimension(R.dimen.hlr_tabs_height_half) : 0;
        }
    }

    public void showTab(SettingTabs tab, boolean value) {
        switch (tab) {
        case TAB_DURATION:
            mDurationBtn.setVisibility(value ? View.VISIBLE : View.GONE);
            break;
        case TAB_MEDIA:
            mMediaBtn.setVisibility(value ? View.VISIBLE : View.GONE);
            break;
        case TAB_MUSIC:
            mMusicBtn.setVisibility(value ? View.VISIBLE : View.GONE);
            break;
        case TAB_PEOPLE:
            mPeopleBtn.setVisibility(value ? View.VISIBLE : View.GONE);
            break;
        default:
            break;
        }
    }

    /**
     * Returns 0 when the fragment is not attached.
     */
    public int getTabsHeight() {
        return isAdded() ? getResources().getDimensionPixelSize(R.dimen.hlr_tabs_height) : 0;
    }

    /**
     * Exactly one tab gets its hover view and selected state; the other three are cleared.
     */
    public void highlightTab(SettingTabs value) {
        mMusicBtnHover.setVisibility(value == SettingTabs.TAB_MUSIC ? View.VISIBLE : View.GONE);
        mMediaBtnHover.setVisibility(value == SettingTabs.TAB_MEDIA ? View.VISIBLE : View.GONE);
        mDurationBtnHover.setVisibility(value == SettingTabs.TAB_DURATION ? View.VISIBLE : View.GONE);
        mPeopleBtnHover.setVisibility(value == SettingTabs.TAB_PEOPLE ? View.VISIBLE : View.GONE);

        mMusicBtn.setSelected(value == SettingTabs.TAB_MUSIC);
        mMediaBtn.setSelected(value == SettingTabs.TAB_MEDIA);
        mDurationBtn.setSelected(value == SettingTabs.TAB_DURATION);
        mPeopleBtn.setSelected(value == SettingTabs.TAB_PEOPLE);
    }

    public void setSaveBtnText(String value) {
        mPlayerControl.setSaveBtnText(value);
    }

}
