/*
 * Shows which account is currently linked and lets the user either pick a different Google account
 * or unlink the current one. The login shown comes from getAccountLogin() and is cached in mLogin,
 * and the layout is rebuilt only when that value changes. Unlinking asks for confirmation, sends a
 * logout request, waits for the logout response broadcast, and then finishes on success or shows
 * an error. The account change listener is registered in onCreate and removed in onDestroy. An
 * account being created or removed makes the screen close, either at once or at the next onResume.
 */
package com.motorola.ccc.sso.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.motorola.blur.service.blur.ErrorTranslator;
import com.motorola.ccc.cce.R;
import com.motorola.ccc.sso.accounts.MotoAccountManager;
import com.motorola.ccc.sso.client.LogoutUser;
import com.motorola.ccc.sso.client.UserLogoutClient;
import com.motorola.ccc.sso.ui.google.LoginWithGoogleActivity;
import com.motorola.ccc.util.StringUtils;

public class ChangeAccountActivity extends MotoAccountActivity
        implements View.OnClickListener, MotoAccountManager.AccountChangeListener {
    private static final String TAG = "MotAcct.ChangeAccount";

    /**
     * Set by onAccountChanged so that an account change seen while the screen is in the background
     * makes the next onResume finish the screen instead of rebuilding it.
     */
    private boolean mShouldFinish = false;
    private String mLogin = null;

    @Override
    protected String logTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Log.isLoggable(TAG, Log.DEBUG)) { Log.d(TAG, "started"); }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.motorola.ccc.sso.client.logout.response");
        // Only the logout response action is registered, which is the one action onResponseReceive
        // acts on.
        enableResponseReceiver(filter);
        getMotoAccountManager().addAccountChangeListener(this);
        // mLogin is still null here, so this first build shows an empty picker and hides the
        // unlink link; onResume then fills them in if a login exists.
        initContentView();
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateContentView();
    }

    /**
     * Returns true only when the stored login differs from mLogin, comparing with TextUtils.equals
     * so null and null count as equal, and caches the new value. For example, null then "a@x"
     * returns true, while "a@x" then "a@x" returns false.
     */
    private boolean pullAccountData() {
        String login = getAccountLogin();
        boolean needUpdate = !TextUtils.equals(mLogin, login);
        if (needUpdate) {
            mLogin = login;
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "login: " + StringUtils.obfuscate(mLogin));
            }
        }
        return needUpdate;
    }
    
    private boolean isAccountLinked() {
        return !TextUtils.isEmpty(mLogin);
    }
    
    /**
     * Nothing happens when the login is unchanged, so an account change while paused finishes the
     * screen only if the login actually differs.
     */
    private void updateContentView() {
        if (pullAccountData()) {
            if (mShouldFinish) {
                finish();
            } else {
                initContentView();
            }
        }
    }
    
    /**
     * Each call re-inflates the whole layout, so any view state from an earlier build is lost.
     */
    private void initContentView() {
        setContentView(R.layout.change_motoid);
        Button picker = (Button) findViewById(R.id.google_account_picker);
        picker.setText(isAccountLinked() ? mLogin : "");
        
        String unlink = getString(R.string.unlink);
        // The localized unlink word replaces the "{1}" placeholder, and its first occurrence in
        // the result becomes the clickable range. For example, "Tap {1} to remove" with "Unlink"
        // gives a span from 4 to 10.
        String text = getString(R.string.change_account_unlink_text).replace("{1}",
                unlink);
        SpannableString ss = new SpannableString(text);
        // If the unlink word is empty, no span is added, which avoids a zero-length span at index
        // 0.
        if (!TextUtils.isEmpty(unlink)) {
            int start = text.indexOf(unlink);
            int end = start + unlink.length();
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    unlinkAccount();
                }
            }, start, end, 0);
        }
        TextView link = (TextView) findViewById(R.id.unlink_account_option);
        link.setText(ss);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        link.setMovementMethod(LinkMovementMethod.getInstance());
        link.setVisibility(isAccountLinked() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        // Any other view id is ignored.
        if (vid == R.id.google_account_picker) {
            Intent intent = new Intent(this, LoginWithGoogleActivity.class);
            startActivity(intent);
        } 
    }
    
    private void unlinkAccount() {
        showCustomDialog(new AlertDialog.Builder(this)
            .setTitle(getString(R.string.unlink_account_title))
            .setMessage(getString(R.string.unlink_account_text))
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The progress dialog stays up until onResponseReceive dismisses it.
                    showProgressDialog();
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "request logout user");
                    }
                    // A null request means no request was sent, so there is nothing to wait for.
                    LogoutUser.Request request = getUserAuthClient().logoutUser();
                    if (request != null) {
                        startWaitingForResponse(request.getId());
                    } else {
                        showErrorDialog(ErrorTranslator.ErrorCodes.NullPointerError);
                    }
                }
            })
        .setNegativeButton(R.string.cancel, null));
    }
    
    @Override
    protected void onResponseReceive(Intent response) {
        String action = response.getAction();
        if (Log.isLoggable(TAG, Log.DEBUG)) { Log.d(TAG, "got response "+action); }
        // The dialog is dismissed before the action is checked, so it closes for any received
        // action.
        dismissProgressDialog();
        if ("com.motorola.ccc.sso.client.logout.response".equals(action)) {
            UserLogoutClient.Response ulrResponse =
                    UserLogoutClient.Response.expand(response);
            // A broadcast that cannot be expanded is treated as NullPointerError, so it shows an
            // error dialog instead of closing the screen.
            ErrorTranslator.ErrorCodes error =
                    (ulrResponse != null) ? ulrResponse.getError()
                            : ErrorTranslator.ErrorCodes.NullPointerError;
            if (error == ErrorTranslator.ErrorCodes.None) {
                finish();
            } else {
                showErrorDialog(error);
            }
        }
    }
    
    @Override
    protected void onResponseTimeout() {
        showErrorDialog(ErrorTranslator.ErrorCodes.OperationTimeoutError);
    } 
    
    /**
     * The login argument is not used; created and removed events are handled the same way.
     */
    private void onAccountChanged(String login) {
        mShouldFinish = true;
        if (isInForeground()) {
            finish();
        }
    }
    
    // ========== AccountChangeListener implementation ==========

    @Override
    public void onAccountCreated(String login) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) { Log.v(TAG, "account created: " + StringUtils.obfuscate(login)); }
        onAccountChanged(login);
    }

    @Override
    public void onAccountRemoved(String login) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) { Log.v(TAG, "account removed: " + StringUtils.obfuscate(login)); }
        onAccountChanged(login);
    }

    @Override
    public void onAccountAuthChanged(String login, boolean authenticated) {
        // do nothing
    }

    @Override
    public void onAppAccountRemoved(String login) {
        // do nothing
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getMotoAccountManager().removeAccountChangeListener(this);
    }
}
