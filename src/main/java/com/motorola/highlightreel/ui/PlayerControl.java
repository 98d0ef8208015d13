/*
 * Drives the player's on-screen controls (play/pause button, seek bar with elapsed and total time
 * labels, fullscreen toggle and save button) and forwards user actions to one Listener. A private
 * PlayState records stopped, playing or seeking. Taps and seek-bar releases move it, and
 * setPlayMode reconciles it with what the host reports and picks the button icon. The host pushes
 * length and position through setPreviewDuration and setPreviewProgress. Nothing is forwarded
 * until setListener is called, because every callback is guarded by a null check.
 */
package com.motorola.highlightreel.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.utils.Utils;

public class PlayerControl {

	private View mControlsLayout = null;
    private View mSeekControlsLayout = null;
    private ImageView mPlayBtn = null;
    private ImageView mFullscreenView = null;
    private SeekBar mSeekPreview = null;
    private TextView mPlayingTime = null;
    private TextView mDuration = null;
    private TextView mSaveBtn = null;
    private View mDivider1 = null;
    private View mDivider2 = null;
    /**
     * Starts STOPPED. Only a seek-bar release while a listener is set makes it SEEKING, and only
     * setPlayMode makes it PLAYING or STOPPED.
     */
    private PlayState mPlayState = PlayState.STATE_STOPPED;
    private Listener mListener;
    /**
     * Mirrors the last value given to setFullScreen. The fullscreen button only asks for the
     * opposite and does not flip it.
     */
    private boolean mIsFullscreen = false;
    /**
     * True between the start and stop of a user drag on the seek bar, so setPreviewProgress can
     * leave the thumb where the finger is.
     */
    private boolean mIsSeekTrackingByUser = false;

    public static interface Listener {
        public void onFullscreenRequest(boolean fullscreen);
        public void onSaveClick();
        public void onSeek(int ms);
        public void onPlayClick();
        public void onPauseClick();
    }

    /**
     * SEEKING acts like STOPPED for taps, since a tap sends play, but like PLAYING for the icon,
     * since only STOPPED shows the play icon.
     */
    private static enum PlayState {
        STATE_STOPPED, STATE_PLAYING, STATE_SEEKING
    }

    public PlayerControl(View paretnView, final Activity activity) {
        mControlsLayout = paretnView.findViewById(R.id.controlsLayout);
        mSeekControlsLayout = paretnView.findViewById(R.id.seekControlsLayout);
        mPlayBtn = (ImageView) paretnView.findViewById(R.id.playBtn);
        mFullscreenView = (ImageView) paretnView.findViewById(R.id.hlr_fullscreen_btn);
        mSaveBtn = (TextView) paretnView.findViewById(R.id.saveBtn);
        mDivider1 = paretnView.findViewById(R.id.divider1);
        mDivider2 = paretnView.findViewById(R.id.divider2);

        mPlayingTime = (TextView) paretnView.findViewById(R.id.editPlayingTime);
        mDuration = (TextView) paretnView.findViewById(R.id.editMovieTime);
        mSeekPreview = (SeekBar) paretnView.findViewById(R.id.seekBarMovie);
        Utils.adjustSeekBarColor(mSeekPreview);

        // A touch outside the seek row, or on the play button inside it, toggles playback
        // according to the current state.
        mControlsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw coordinates are screen-relative, which matches the getLocationOnScreen
                // rectangles built by isViewContains.
                if (!isViewContains(mSeekControlsLayout, event.getRawX(), event.getRawY()) || isViewContains(mPlayBtn, event.getRawX(), event.getRawY())) {
                    if(mListener != null) {
                        switch (mPlayState) {
                        case STATE_PLAYING:
                            mListener.onPauseClick();
                            break;
                        case STATE_STOPPED:
                        case STATE_SEEKING:
                            mListener.onPlayClick();
                            break;
                        default:
                            break;
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so views under the touch still
                // receive it.
                return false;
            }
        });

        mSeekPreview.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last progress the bar reported, whether set by the user or by
            // setPreviewProgress, and sends it on release.
            int position = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                position = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mIsSeekTrackingByUser = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mIsSeekTrackingByUser = false;
                if (mListener != null) {
                    // State is set before onSeek so that a setPlayMode call made from inside the
                    // listener starts from SEEKING.
                    mPlayState = PlayState.STATE_SEEKING;
                    mListener.onSeek(position);
                }
            }
        });

        mFullscreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a request; the host must call setFullScreen to update the icon, dividers
                // and flag.
                if (mListener != null) mListener.onFullscreenRequest(!mIsFullscreen);
            }
        });

        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSaveClick();
                }
            }
        });

        //This is a workaround for fixing control layout width.
        paretnView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Sizes both time labels to 1.2 times the measured width of a formatted zero, so
                // they stay fixed as the digits change; for example, text measuring 100 px gives
                // both labels 120 px.
                int textWidth = (int)(mPlayingTime.getPaint().measureText(Utils.formatMilliseconds(0L)) * 1.2f);
                mPlayingTime.getLayoutParams().width = textWidth;
                mDuration.getLayoutParams().width = textWidth;
                v.requestLayout();
                // The listener removes itself, so the sizing runs on the first layout only, and
                // requestLayout applies the new widths.
                v.removeOnLayoutChangeListener(this);
            }
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setFullScreen(boolean fullscreen) {
        mIsFullscreen = fullscreen;
        mFullscreenView.setImageResource(fullscreen ? R.drawable.ic_non_fullscreen
                : R.drawable.ic_fullscreen);
        // The dividers are shown only in fullscreen and take no space otherwise.
        mDivider1.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
        mDivider2.setVisibility(fullscreen ? View.VISIBLE: View.GONE);
    }

    public void showSaveBtn(boolean show) {
        mSaveBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setSaveBtnText(String text) {
        mSaveBtn.setText(text);
    }

    /**
     * Rewinds only the bar and the elapsed label; the state and duration are untouched, and the
     * bar is still skipped during a user drag.
     */
    public void reset() {
        setPreviewProgress(0);
    }

    /**
     * With no listener set the state is left as it is and only the icon is refreshed.
     */
    public void setPlayMode(boolean isPlaying) {
        if (mListener != null) {
            switch (mPlayState) {
            case STATE_PLAYING:
                // PLAYING followed by isPlaying true stays PLAYING.
                if (!isPlaying) {
                    mPlayState = PlayState.STATE_STOPPED;
                }
                break;
            case STATE_STOPPED:
            case STATE_SEEKING:
                if (isPlaying) {
                    mPlayState = PlayState.STATE_PLAYING;
                } else {
                   mPlayState = PlayState.STATE_STOPPED;
                }
                break;
            default:
                break;
            }
        }
        mPlayBtn.setImageResource(mPlayState == PlayState.STATE_STOPPED
                ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
    }

    public void setPreviewDuration(int duration) {
        // the seek bar range is zero-based, so its max is one less than the duration
        if (duration == 0) {
            mSeekPreview.setMax(0);
        } else {
            mSeekPreview.setMax(duration - 1);
        }
        mDuration.setText(Utils.formatMilliseconds(duration));
    }

    public void setPreviewProgress(int progress) {
        // During a drag the bar is left alone, but the elapsed label below still follows playback.
        if (!mIsSeekTrackingByUser) {
            mSeekPreview.setProgress(progress);
        }
        mPlayingTime.setText(Utils.formatMilliseconds(progress));
    }
    /**
     * Tests whether a screen point lies in the view's on-screen rectangle; Rect.contains includes
     * the left and top edges but excludes the right and bottom.
     */
    private boolean isViewContains(View view, float rx, float ry) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        Rect rect = new Rect(l[0], l[1], l[0] + view.getWidth(), l[1] + view.getHeight());
        return rect.contains((int) rx, (int) ry);
    }

}
