/*
 * Builds, in code, a full-screen overlay with a centred message and a bottom bar: play/pause icon,
 * time text, seek bar and speed label. It reports user actions to the Listener the player sets.
 * The player drives the state through showPlaying, showPaused and showEnded, which swap the icon
 * and hide the message. While playing, mHider runs HIDE_DELAY ms after the bar is shown, hides it
 * and tells the listener. Every click and the end of every seek show the bar again, which restarts
 * that delay.
 */
package com.android.gallery3d.app;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryUtils;
import com.motorola.MotGallery2.R;

/**
 * The player's controls over the video: a bar at the bottom with play/pause (replay once ended), the
 * time bar, the times and the playback speed, and a message in the middle for loading and errors. While
 * playing, the bar hides itself a few seconds after it is shown.
 */
public class MovieControllerOverlay extends FrameLayout implements ControllerOverlay,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Auto-hide delay in milliseconds.
     */
    private static final long HIDE_DELAY = 3000;

    private Listener mListener;
    /**
     * Defaults to true, so an ended video shows the replay icon unless the player turns replay
     * off.
     */
    private boolean mCanReplay = true;
    private boolean mPlaying;
    private boolean mEnded;
    private final LinearLayout mBar;
    private final ImageView mPlayPause;
    private final SeekBar mTimeBar;
    private final TextView mTimes;
    private final TextView mSpeed;
    private final TextView mMessage;

    private final Runnable mHider = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public MovieControllerOverlay(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMessage = new TextView(context);
        mMessage.setTextColor(0xFFFFFFFF);
        addView(mMessage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        mBar = new LinearLayout(context);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mBar.setBackgroundColor(0x99000000);
        mPlayPause = new ImageView(context);
        mPlayPause.setOnClickListener(this);
        mBar.addView(mPlayPause);
        mTimes = new TextView(context);
        mTimes.setTextColor(0xFFFFFFFF);
        mBar.addView(mTimes);
        mTimeBar = new SeekBar(context);
        mTimeBar.setOnSeekBarChangeListener(this);
        // A width of 0 with weight 1 gives the seek bar all the bar width the other views leave.
        mBar.addView(mTimeBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSpeed = new TextView(context);
        mSpeed.setTextColor(0xFFFFFFFF);
        mSpeed.setPadding(16, 16, 16, 16);
        mSpeed.setOnClickListener(this);
        // Stays hidden until enabledisableSpeedControl(true); its label is preset to "1x" on the
        // next line.
        mSpeed.setVisibility(View.GONE);
        updatePlaybackSpeed(Reflection.SPEED_1X);
        mBar.addView(mSpeed);
        addView(mBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        // Starts in the paused state: play icon, message hidden, no auto-hide pending.
        showPaused();
    }

    @Override
    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void setCanReplay(boolean canReplay) {
        mCanReplay = canReplay;
    }

    @Override
    public void setTimes(int currentTime, int totalTime) {
        // A negative total is clamped to 0, so an unknown length gives an empty bar. The text is
        // in seconds: 65000 ms and 180000 ms format as 65 and 180 seconds.
        mTimeBar.setMax(Math.max(totalTime, 0));
        mTimeBar.setProgress(currentTime);
        mTimes.setText(GalleryUtils.formatDuration(getContext(), currentTime / 1000) + " / "
                + GalleryUtils.formatDuration(getContext(), Math.max(totalTime, 0) / 1000));
    }

    @Override
    public void showLoading() {
        showMessage(getContext().getString(R.string.loading_video));
    }

    @Override
    public void showErrorMessage(String message) {
        showMessage(message);
    }

    private void showMessage(String message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPlaying() {
        setState(true, false, android.R.drawable.ic_media_pause);
    }

    @Override
    public void showPaused() {
        setState(false, false, android.R.drawable.ic_media_play);
    }

    @Override
    public void showEnded() {
        // Shows the rotate icon only when replay is allowed, and the play icon otherwise. show()
        // makes the bar visible at the end, and because mPlaying is now false no auto-hide is
        // queued.
        setState(false, true, mCanReplay ? android.R.drawable.ic_menu_rotate
                : android.R.drawable.ic_media_play);
        show();
    }

    private void setState(boolean playing, boolean ended, int icon) {
        mPlaying = playing;
        mEnded = ended;
        mPlayPause.setImageResource(icon);
        // Any state change hides a loading or error message.
        mMessage.setVisibility(View.GONE);
        // The hide is rescheduled only while the bar is visible; if the bar is hidden, the next
        // show() schedules it.
        if (playing && mBar.getVisibility() == View.VISIBLE) {
            removeCallbacks(mHider);
            postDelayed(mHider, HIDE_DELAY);
        }
    }

    @Override
    public void show() {
        mBar.setVisibility(View.VISIBLE);
        // Removes any pending hide before posting, so repeated shows restart one timer instead of
        // queuing several.
        removeCallbacks(mHider);
        if (mPlaying) {
            postDelayed(mHider, HIDE_DELAY);
        }
        if (mListener != null) {
            mListener.onShown();
        }
    }

    public void hide() {
        // A pending hide is cancelled so it cannot fire again later.
        removeCallbacks(mHider);
        mBar.setVisibility(View.GONE);
        if (mListener != null) {
            mListener.onHidden();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setLiveStreamMode(boolean isLiveStreaming) {
        // A live stream has no length to seek in.
        mTimeBar.setEnabled(!isLiveStreaming);
    }

    @Override
    public void enabledisableSpeedControl(boolean enable) {
        mSpeed.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void toggleSpeedControlAvailability(boolean enable) {
        mSpeed.setEnabled(enable);
    }

    @Override
    public void updatePlaybackSpeed(int speed) {
        // Maps the speed constant to its divisor: SPEED_1_4X gives 4 and the label "1/4x"; any
        // other value gives "1x".
        int slower = speed == Reflection.SPEED_1_2X ? 2 : speed == Reflection.SPEED_1_4X ? 4
                : speed == Reflection.SPEED_1_8X ? 8 : 1;
        mSpeed.setText(slower == 1 ? "1x" : "1/" + slower + "x");
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        // A speed tap asks to change speed; after the end, a tap replays when replay is allowed;
        // otherwise the tap toggles play/pause, and this includes an ended video that cannot be
        // replayed.
        if (v == mSpeed) {
            mListener.onChangeSpeed();
        } else if (mEnded && mCanReplay) {
            mListener.onReplay();
        } else {
            mListener.onPlayPause();
        }
        // Shows the bar after every click, so it stays up; whether the hide timer starts depends
        // on mPlaying at this point.
        show();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops auto-hide while the thumb is dragged.
        removeCallbacks(mHider);
        if (mListener != null) {
            mListener.onSeekStart();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser filters out the progress changes that setTimes makes, so only drags are
        // reported as seeks.
        if (fromUser && mListener != null) {
            mListener.onSeekMove(progress);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mListener != null) {
            mListener.onSeekEnd(seekBar.getProgress());
        }
        // Shows the bar after the drag, which restarts the hide delay when the video is playing.
        show();
    }
}
