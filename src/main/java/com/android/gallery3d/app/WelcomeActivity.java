/*
 * Shows a welcome layout, starts the PreprocessMediaItems service and waits for a local broadcast
 * with action PREPROCESS_COMPLETE. When the broadcast arrives, the activity returns RESULT_OK to
 * its caller, finishes and fades out.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.motorola.MotGallery2.R;
import com.motorola.utils.PreprocessMediaItems;

public class WelcomeActivity extends Activity {

    public static final String PREPROCESS_COMPLETE = "preprocess-complete";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        // Registered before the service is started, so a completion sent right away is still
        // received; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter(PREPROCESS_COMPLETE));
        getIntent();
        Intent preprocessIntent = new Intent(this, PreprocessMediaItems.class);
        startService(preprocessIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    // Receives the preprocess-complete broadcast
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyCallerActivity();
            finish();
            overridePendingTransition(0, R.anim.fadeout);
        }
    };

    /**
     * The result must be set before finish for the caller to receive it.
     */
    private void notifyCallerActivity() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", "result");
        setResult(RESULT_OK, returnIntent);

    }

}
