/*
 * Four-step full-screen tutorial in which the button moves forward one step and back moves back
 * one step, each step setting a title, text, image and button label. Moving past the last step or
 * before the first step finishes the activity.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.MotGallery2.R;

public class HLRTutorialActivity extends Activity {

    @SuppressWarnings("unused")
    private static String TAG = HLRTutorialActivity.class.getSimpleName();

    /**
     * Static, so its value is shared across instances, but initScreens() resets it to 0 on every
     * create.
     */
    private static int mCurrentScreen = 0;

    /**
     * Step indices 0 to 3, used as the switch cases in showScreen().
     */
    private static final int CHOOSE_EVENT = 0;
    private static final int MAKE_HLR = 1;
    private static final int PREVIEW = 2;
    private static final int CUSTOMIZE = 3;

    private TextView mTitle;
    private TextView mContent;
    private ImageView mScreen;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.highlight_reel_tutorial);

        initScreens();
    }

    private void initScreens() {
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);
        mScreen = (ImageView) findViewById(R.id.screen);
        mButton = (Button) findViewById(R.id.button);

        showScreen(0);
    }

    /**
     * From CUSTOMIZE (3) the value becomes 4, which reaches the default case and finishes the
     * activity.
     */
    public void clickButton(View v) {
        showScreen(++mCurrentScreen);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the screens instead of closing immediately; from step 0 the value
        // becomes -1 and the default case finishes.
        showScreen(--mCurrentScreen);
    }

    private void showScreen(int screen) {

        switch (screen) {
            case CHOOSE_EVENT:
                mTitle.setText(getResources().getString(R.string.choose_event));
                mContent.setText(getResources().getString(R.string.choose_Event_content));
                mScreen.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_hlr_1));
                mButton.setText(getResources().getString(R.string.next));
                break;
            case MAKE_HLR:
                mTitle.setText(getResources().getString(R.string.make_hlr));
                mContent.setText(getResources().getString(R.string.make_hlr_content));
                mScreen.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_hlr_2));
                mButton.setText(getResources().getString(R.string.next));
                break;
            case PREVIEW:
                mTitle.setText(getResources().getString(R.string.preview));
                mContent.setText(getResources().getString(R.string.preivew_content));
                mScreen.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_hlr_3));
                mButton.setText(getResources().getString(R.string.next));
                break;
            case CUSTOMIZE:
                mTitle.setText(getResources().getString(R.string.customize));
                mContent.setText(getResources().getString(R.string.customize_content));
                mScreen.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_hlr_4));
                // Only the last step shows the done label instead of next.
                mButton.setText(getResources().getString(R.string.done));
                break;
            default:
                finish();
                break;
        }
        // Stored even when the value is out of range and the activity is finishing.
        mCurrentScreen = screen;
        mTitle.invalidate();
        mContent.invalidate();
        mScreen.invalidate();
        mButton.invalidate();
    }

}
