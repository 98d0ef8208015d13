/*
 * Asks the user to retype the password of the existing account and signs that account in with it.
 * onCreate cancels when there is no account; otherwise it enables account callbacks and shows the
 * account's login in a disabled email field. onResume cancels once needPasswordConfirmation no
 * longer holds. Sign-in validates only the password and then calls the two-argument loginUser.
 * onLoginResponseReceived turns the result into success, an inline error, a cancel or a dialog.
 * Account callbacks from elsewhere either cancel the screen or, when this login becomes
 * authenticated, finish it as a success.
 */
package com.motorola.ccc.sso.ui.motorola;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.motorola.blur.service.blur.ErrorTranslator;
import com.motorola.ccc.cce.R;
import com.motorola.ccc.sso.accounts.MotoAccount;
import com.motorola.ccc.sso.client.BaseClient;
import com.motorola.ccc.sso.ui.LoginActivity;
import com.motorola.ccc.sso.ui.widget.PasswordEditor;
import com.motorola.ccc.util.StringUtils;

public class ConfirmPasswordActivity extends LoginActivity implements View.OnClickListener {

    private static final String TAG = "MotAcct.RetypePassword";

    private static boolean DEBUG() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    private static boolean VERBOSE() {
        return Log.isLoggable(TAG, Log.VERBOSE);
    }

    private MotoAccount mAccount;
    private PasswordEditor mPasswordEditor;

    @Override
    protected String logTag() {
        return TAG;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DEBUG()) {
            Log.d(TAG, "started");
        }

        mAccount = getAccount();
        if (mAccount == null) {
            Log.w(TAG, "found no account");
            onCancel();
            return;
        }

        enableAccountChangeListener();
        initContentView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // cancel if the account no longer needs a password confirmation
        if (!needPasswordConfirmation(mAccount)) {
            onCancel();
        }
    }

    private boolean shouldHideBackButton() {
        final Intent intent = getIntent();
        // The "hideUpButton" extra defaults to false, so the back button is shown unless the
        // caller asks otherwise.
        return getBoolExtra(intent, "hideUpButton", false);
    }

    private void initContentView() {
        setContentView(R.layout.motoid_confirm_password);
        setCustomBackButtonEnabled(!shouldHideBackButton());

        // email editor
        final EditText emailEditor = (EditText) findViewById(R.id.email);
        // The login is shown read-only; only the password can be typed.
        emailEditor.setText(getEmail());
        emailEditor.setEnabled(false);

        // password editor
        mPasswordEditor = (PasswordEditor) findViewById(R.id.password_editor);
    }

    private void resetFocus() {
        // set focus on the root view to prevent password editor from getting focus by default
        findViewById(R.id.confirm_password_layout).requestFocus();
    }

    public void onClick(final View v) {
        hideKeyboard();
        resetFocus();

        final int id = v.getId();
        if (id == R.id.forgot_password_button) {
            startPasswordReset();
        } else if (id == R.id.sign_in_button) {
            loginUser();
        }
    }

    private void startPasswordReset() {
        startActivity(new Intent(this, ResetPasswordActivity.class));
    }

    private String getEmail() {
        return getLogin(mAccount);
    }

    private String getPassword() {
        return mPasswordEditor.getPassword();
    }

    private boolean validatePassword(final String password) {
        final boolean ok;

        if (!TextUtils.isEmpty(password)) {
            ok = true;
        } else {
            mPasswordEditor.setError(getString(R.string.motoid_inline_error_empty_password));
            ok = false;
        }

        return ok;
    }

    private void loginUser() {
        final String username = getEmail();
        final String password = getPassword();

        // If the account has no login there is nothing to confirm, so the screen cancels instead
        // of flagging the password field.
        if (TextUtils.isEmpty(username)) {
            onCancel();
            return;
        }

        if (validatePassword(password)) {
            loginUser(username, password);
        }
    }

    @Override
    protected void onRequestSent(final BaseClient.Request req) {
        showProgressDialog();
    }

    @Override
    protected void onLoginResponseReceived(final com.motorola.ccc.sso.client.LoginUser.Response resp) {
        dismissProgressDialog();

        final ErrorTranslator.ErrorCodes err = getResponseError(resp);
        switch (err) {
            case None:
                onSuccess(resp.getLogin());
                break;

            case InvalidCredsError:
            // A wrong password, an unknown account and bad parameters all show the same
            // wrong-password message on the password field.
            case AccountNotFound:
            case InvalidParamsError:
                mPasswordEditor.setError(getString(R.string.motoid_inline_error_wrong_password));
                break;

            case NotAllowedError:
                // If NotAllowedError arrives after the account stopped needing confirmation, the
                // screen closes quietly; otherwise the error is shown in a dialog.
                if (!needPasswordConfirmation(mAccount)) {
                    onCancel();
                } else {
                    showErrorDialog(err);
                }
                break;

            default:
                showErrorDialog(err);
                break;
        }
    }

    @Override
    public void onAccountCreated(String email) {
        if (VERBOSE()) {
            Log.v(TAG, "account created: " + StringUtils.obfuscate(email));
        }
        onCancel();
    }

    @Override
    public void onAccountRemoved(String email) {
        if (VERBOSE()) {
            Log.v(TAG, "account removed: " + StringUtils.obfuscate(email));
        }
        onCancel();
    }

    @Override
    public void onAccountAuthChanged(String email, boolean isAuthenticated) {
        if (VERBOSE()) {
            Log.v(TAG, "account auth changed: " + isAuthenticated);
        }
        // A null email or a false isAuthenticated is ignored. The login is compared ignoring case,
        // so a login that differs only in letter case still counts as a match and finishes as a
        // success.
        if (email != null) {
            if (email.equalsIgnoreCase(getEmail()) && isAuthenticated) {
                onSuccess(email);
            }
        }
    }
}
