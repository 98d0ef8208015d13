/*
 * Shows a titleless opt-in dialog for people tagging, with yes, not-now and privacy-link controls,
 * and holds the host activity in portrait while it is up. Yes and not now both dismiss before
 * notifying the listener, and the back key behaves like not now. The privacy link opens the policy
 * and leaves the dialog open.
 */
package com.motorola.highlightreel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.android.gallery3d.util.GalleryUtils;
import com.motorola.MotGallery2.R;

public class PeopleTaggingOptDialog extends Dialog {

    private final Listener mListener;
    private final Activity mActivity;

    public PeopleTaggingOptDialog(Activity activity, Listener listener) {
        super(activity, R.style.FadeInOutDialog);
        mActivity = activity;
        mListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.people_tagging_opt_dlg);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on key-up makes one press fire once, and returning true consumes the
                // key so the default back handling does not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                    mListener.onNotNow();
                    return true;
                }
                return false;
            }
        });

        View yesBtn = findViewById(R.id.yesBtn);
        // Each control is looked up with a null check, so the layout may omit any of them.
        if (yesBtn != null) {
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mListener.onYesImIn();
                }
            });
        }

        View notNowBtn = findViewById(R.id.notNowBtn);
        if (notNowBtn != null) {
            notNowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mListener.onNotNow();
                }
            });
        }

        View privacyBtn = findViewById(R.id.privacy_link);
        if (privacyBtn != null) {
            privacyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open, so the user returns to it after reading the policy.
                    GalleryUtils.launchPrivacyPolicy(mActivity);
                }
            });
        }
    }

    @Override
    public void show() {
        // Portrait is requested before the window appears.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.show();
    }

    @Override
    public void dismiss() {
        // Restores sensor orientation rather than whatever orientation the activity requested
        // before show.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        super.dismiss();
    }

    public interface Listener {
        void onYesImIn();

        void onNotNow();
    }
}
