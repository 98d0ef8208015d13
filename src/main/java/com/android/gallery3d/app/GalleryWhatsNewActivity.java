/*
 * Full-screen, title-less information screen with scrollable text and public View-taking click
 * handlers that close it, open the tutorial, open a privacy policy or show license info. The
 * screen closes itself whenever it is paused, so it is never resumed.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryUtils;
import com.motorola.MotGallery2.R;

public class GalleryWhatsNewActivity extends Activity {

    private static final String TAG = GalleryWhatsNewActivity.class.getSimpleName();

    private static final String EXTRA_TOPIC_ID = "topic_id";
    private static final String ID_HLR = "hlr";

    private static final String ACTION_MOTO_PRIVACY
            = "com.motorola.intent.action.MOTOROLA_FULL_PRIVACY_POLICY";
    private static final String ACTION_SECONDARY_MOTO_PRIVACY
            = "com.motorola.intent.action.MOTOROLA_PRIVACY_SECONDARY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.gallery_whatsnew);
        TextView mContent = (TextView) findViewById(R.id.content);
        mContent.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    protected void onPause() {
        // Leaving the screen in any way ends it, so returning to the app does not bring it back.
        super.onPause();
        finish();
    }

    public void dismissActivity(View view) {
        finish();
    }

    /**
     * Opens the tutorial and then closes this screen.
     */
    public void launchTutorial(View view) {
        GalleryUtils.launchHLRTutorial(this);
        dismissActivity(view);
    }

    /**
     * Admin users always get the primary action. Other users get it only when an activity handles
     * it, and otherwise get the secondary one.
     */
    public void launchPrivacyPolicy(View view) {
        String action;
        if (GalleryUtils.isAdminUser(this)) {
            action = ACTION_MOTO_PRIVACY;
        } else {
            if (GalleryUtils.isIntentAvailable(this, ACTION_MOTO_PRIVACY)) {
                action = ACTION_MOTO_PRIVACY;
            } else {
                action = ACTION_SECONDARY_MOTO_PRIVACY;
            }
        }

        Intent intent = new Intent(action);
        // action always holds one of the two constants, so this reference comparison is true
        // exactly when the primary action was chosen, and only that intent carries the topic
        // extra.
        if (action == ACTION_MOTO_PRIVACY) {
            // FULL_PRIVACY_POLICY
            intent.putExtra(EXTRA_TOPIC_ID, ID_HLR);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Motorola Privacy app not found");
        }
    }

    public void showOpenSourceLicenseInfo(View view) {
        GalleryUtils.showOpenSurceLicenseInfo(this);
    }
}
