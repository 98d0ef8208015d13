package com.android.gallery3d.app;

import android.view.View;

/**
 * Player controls drawn over the video. The owner pushes state through the show and set calls and
 * receives user actions through Listener.
 */
public interface ControllerOverlay {
    interface Listener {
        void onPlayPause();

        // To prevent seek bar flickering, we ignore the first update from
        // setTimes() after this event.
        void onSeekStart();

        // Called when the thumb is moved, not necessary a finger action. It may
        // be triggered by auto-scrolling.
        void onSeekMove(int time);

        void onSeekEnd(int time);

        void onShown();

        void onHidden();

        /**
         * Sent after showEnded() when the user asks to play again.
         */
        void onReplay();
        
        /**
         * The user asked for a different playback speed. The listener chooses the new rate.
         */
        void onChangeSpeed();
    }

    void setListener(Listener listener);

    void setCanReplay(boolean canReplay);

    // Sets the playing time and the total time.
    void setTimes(int currentTime, int totalTime);

    // Shows the loading icon.
    void showLoading();

    // Shows the error message.
    void showErrorMessage(String message);

    // Shows the play button. Used at the beginning and when pause.
    void showPlaying();

    // Shows the pause button.
    void showPaused();

    // Shows the ended message with the replay icon;
    void showEnded();

    void show();

    // Return the root element of this overlay.
    View getView();

    void setLiveStreamMode(boolean isLiveStreaming);

    void enabledisableSpeedControl(boolean enable);

    void toggleSpeedControlAvailability(boolean enable);
    
    void updatePlaybackSpeed(int speed);
}
