/*
 * Extends VideoView so that an optional CaptionPlayer follows playback. start, resume, and a seek
 * made while playing start captions from the current position. pause, suspend and stopPlayback
 * stop them. Without a CaptionPlayer the view behaves as a plain VideoView.
 */
package com.motorola.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.motorola.videoplayer.caption.CaptionPlayer;

public class CustomVideoView extends VideoView {
    private CaptionPlayer mCaptionPlayer;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * May be set to null to detach captions, since every caption call checks for null first.
     */
    public void setCaptionPlayer(CaptionPlayer caption) {
        mCaptionPlayer = caption;
    }

    @Override
    public void start() {
        super.start();
        startCaption();
    }

    @Override
    public void pause() {
        super.pause();
        stopCaption();
    }

    @Override
    public void suspend() {
        super.suspend();
        stopCaption();
    }

    @Override
    public void resume() {
        super.resume();
        startCaption();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        stopCaption();
    }

    /**
     * Captions restart from the new position after a seek while the video plays; a paused video's
     * captions start again with start() or resume().
     */
    @Override
    public void seekTo(int msec) {
        super.seekTo(msec);
        if (isPlaying()) startCaption();
    }

    private void startCaption() {
        // Called after the VideoView call, so the position passed is the one playback continues
        // from.
        if (mCaptionPlayer != null) mCaptionPlayer.play(getCurrentPosition());
    }

    private void stopCaption() {
        if (mCaptionPlayer != null) mCaptionPlayer.stop();
    }
}
