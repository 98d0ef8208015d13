/*
 * Shows the video preference screen built from an XML resource. PreferenceActivity stores its
 * values in default shared preferences, which CaptionPlayer reads on each play.
 */
package com.motorola.gallery3d.app.caption;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.motorola.MotGallery2.R;

public class CaptionSettings extends PreferenceActivity {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        addPreferencesFromResource(R.xml.video_preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
