/*
 * Hosts a MoviePlayer bound to the movie_view_root layout and the intent's data Uri, and forwards
 * each lifecycle callback, the saved state and key events to it. mFinishOnCompletion is read from
 * the intent once. It decides whether onCompletion finishes the activity, and its negation is
 * passed to the player's constructor. On each preparation, the options menu asks the player which
 * caption items to show.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.motorola.MotGallery2.R;
import com.motorola.gallery3d.app.caption.CaptionSettings;

/**
 * Plays the video that the intent's data names (from the gallery or another app's VIEW) with a
 * MoviePlayer. Its menu shows the caption sync control and opens the caption settings. Unless the
 * intent asks otherwise (MediaStore.EXTRA_FINISH_ON_COMPLETION), it closes when the video ends.
 */
public class MovieActivity extends Activity {
    private MoviePlayer mPlayer;
    private boolean mFinishOnCompletion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_view);
        Intent intent = getIntent();
        // A missing extra counts as true, so a plain VIEW intent closes the activity when the
        // video ends.
        mFinishOnCompletion = intent.getBooleanExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
        // The flag is passed negated, so the player gets true exactly when the activity stays open
        // after the video ends.
        mPlayer = new MoviePlayer(findViewById(R.id.movie_view_root), this, intent.getData(),
                savedInstanceState, !mFinishOnCompletion) {
            @Override
            public void onCompletion() {
                if (mFinishOnCompletion) {
                    finish();
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.movie, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called before each showing of the menu, so the two items follow the player's current
        // caption state.
        menu.findItem(R.id.subtitle_sync).setVisible(mPlayer.canDisplayCaption());
        menu.findItem(R.id.settings).setVisible(mPlayer.isEnableCaption());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.subtitle_sync) {
            mPlayer.showCaptionSync();
            return true;
        } else if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, CaptionSettings.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPlayer.onResume();
    }

    @Override
    public void onPause() {
        // The player pauses before the activity's own pause, and is destroyed before
        // super.onDestroy below.
        mPlayer.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mPlayer.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The superclass saves first, then the player adds its own keys to the same bundle.
        mPlayer.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The player handles each key first; only keys it declines reach the Activity's default
        // handling.
        return mPlayer.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mPlayer.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }
}
