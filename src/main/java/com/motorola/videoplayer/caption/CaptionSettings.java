/*
 * Shows a settings screen whose preferences are inflated from the video_preferences XML resource
 * when the activity is created; resuming adds no behaviour of its own.
 */
package com.motorola.videoplayer.caption;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.motorola.MotGallery2.R;

public class CaptionSettings extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.video_preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
