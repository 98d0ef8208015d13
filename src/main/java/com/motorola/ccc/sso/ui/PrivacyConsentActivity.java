/*
 * Shows a privacy-consent screen with an email marketing opt-in checkbox and a policy prompt
 * carrying a clickable link; it runs only in the proxy app with an existing account and otherwise
 * cancels at once. The checkbox starts from a configured default, and its state is broadcast with
 * the account login when the activity stops: on the first stop regardless, later only when the
 * value changed. Done sets RESULT_OK and finishes.
 */
package com.motorola.ccc.sso.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.motorola.blur.service.blur.BSUtils;
import com.motorola.blur.service.blur.Configuration;
import com.motorola.ccc.cce.CCESettings;
import com.motorola.ccc.cce.CCEUtils;
import com.motorola.ccc.cce.R;
import com.motorola.ccc.sso.ui.widget.StyleUtils;

public class PrivacyConsentActivity extends MotoAccountActivity implements View.OnClickListener {
    private static final String TAG = "MotAcct.PrivacyConsent";
    private static boolean DEBUG() { return Log.isLoggable(TAG, Log.DEBUG); }
    private static final String PRIVACY_POLICY_ACTION = "com.motorola.intent.action.MOTOROLA_FULL_PRIVACY_POLICY";

    private CheckBox mOptInCheckbox;
    /**
     * Holds the last submitted value, or the configured default before any submission; compared
     * against the checkbox in submitOptInState.
     */
    private boolean mOptInState = false;
    /**
     * Forces the first stop to broadcast even when the user left the default untouched.
     */
    private boolean mIsSubmitted = false;

    @Override
    protected String logTag() {
        return TAG;
    }


    ////
    //    Activity lifecycle
    ///

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG()) Log.d(TAG, "started");

        // The proxy-app check runs before the account check; either failure cancels without
        // building the layout.
        if (!CCEUtils.amIProxyApp(this)) {
            Log.w(TAG, "allowed in proxy app only");
            onCancel();

        } else if (!accountExists()) {
            Log.w(TAG, "found no account");
            onCancel();

        } else {
            // Read before the layout is built so the checkbox is initialised with it.
            mOptInState = getDefaultOptInState();
            Log.i(TAG, "default email opt-in state: " + mOptInState);
            initContentView();
        }
    }

    private void initContentView() {
        setContentView(R.layout.motoid_privacy_consent);

        mOptInCheckbox = (CheckBox) findViewById(R.id.email_optin_checkbox);
        mOptInCheckbox.setChecked(mOptInState);

        // the prompt holds a "{1}" placeholder that is replaced by a clickable policy link
        String link = getString(R.string.motoid_privacy_policy);
        String string = getString(R.string.motoid_privacy_consent_policy_prompt).replace("{1}", link);
        SpannableString spanLink = new SpannableString(string);

        if (!TextUtils.isEmpty(link)) {
            // The span covers the inserted link text; for a 14-character link found at index 30 it
            // spans 30 to 44.
            int start = string.indexOf(link);
            int end = start + link.length();

            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    try {
                        startActivity(new Intent(PRIVACY_POLICY_ACTION));
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "failed to show privacy policy: " + e.getMessage());
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Colours the link with the accent colour and drops the default underline.
                    ds.setColor(StyleUtils.getAccentColor(getResources()));
                    ds.setUnderlineText(false);
                }
            };

            spanLink.setSpan(clickable, start, end, 0);
         }

        TextView policyPromptTextView = (TextView)findViewById(R.id.privacy_policy_prompt);
        policyPromptTextView.setText(spanLink);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        policyPromptTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Hides the back button, leaving Done as the on-screen way out.
        hideNavigationBackButton();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Submitting on stop sends the state whether the user taps Done or leaves another way.
        submitOptInState();
    }


    /////////
    //      Action handlers
    ////

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.done_button) {
            onComplete();

        } else if (id == R.id.email_optin_checkbox) {
            // A checkbox click only logs; the value is read when the activity stops.
            if (DEBUG()) {
                Log.d(TAG, "changed email opt-in state: " + getCurrentOptInState());
            }
        }
    }

    protected void onComplete() {
        setResult(RESULT_OK);
        finish();
    }

    private void submitOptInState() {
        String login = getLogin(getAccount());
        // An account without a login cancels instead of broadcasting.
        if (TextUtils.isEmpty(login)) {
            onCancel();
        } else {
            boolean isChanged = getCurrentOptInState();
            // Example: default false and the box never touched gives a broadcast of false on the
            // first stop and none on later stops; checking it before a later stop sends true.
            if (mOptInState != isChanged || !mIsSubmitted) {
                mOptInState = isChanged;
                Log.i(TAG, "submit email opt-in state: " + mOptInState);

                Intent intent = new Intent("com.motorola.ccc.cce.email.action.SUBMIT_M7G_OPTIN_STATE");
                intent.putExtra("email", login);
                intent.putExtra("optin", mOptInState);
                BSUtils.sendBroadcast(this, intent);
                mIsSubmitted = true;
            }
        }
    }

    private boolean getCurrentOptInState() {
        return mOptInCheckbox.isChecked();
    }

    private boolean getDefaultOptInState() {
        String value = CCESettings.getValue(this, Configuration.EMAIL_MARKETING_OPTIN_DEFAULT.dbName(),
                Configuration.EMAIL_MARKETING_OPTIN_DEFAULT.defaultValue());
        // parseBoolean gives true only for "true" in any case; any other value, including null,
        // gives false.
        return Boolean.parseBoolean(value);
    }
}
