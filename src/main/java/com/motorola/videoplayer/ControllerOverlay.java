package com.motorola.videoplayer;

import android.view.View;

/**
 * Playback controls shown over the video. User actions are reported back through Listener.
 */
public interface ControllerOverlay {
    public interface Listener {
        void onPlayPause();

        void onSeekStart();

        /**
         * Called repeatedly while a seek drag is in progress, between onSeekStart and onSeekEnd.
         */
        void onSeekMove(int time);

        void onSeekEnd(int time);

        void onShown();

        void onHidden();

        void onReplay();

        void onChangeSpeed();
    }

    void setListener(Listener listener);

    void setCanReplay(boolean canReplay);

    View getView();

    // Show the progress spinner
    void showLoading();

    // Use this one for initialize the controller or resume the player
    void showPlaying();

    void toggleSpeedControlAvailability(boolean avail);

    void enabledisableSpeedControl(boolean enable);

    void updatePlaybackSpeed(int speed);

    // Use this one for pause the player
    void showPaused();

    void showEnded();

    /**
     * Sets the position and total duration shown by the controls.
     */
    void setTimes(int currentTime, int totalTime);

    void resetTime();

    void show();

    void hide();

    void showErrorMessage(String message);
    
    void setLiveStreamMode(boolean isLiveStream);
}
