/*
 * Lets the owner of the current account replace its password. onCreate cancels when no account is
 * found; otherwise it enables account change callbacks and builds the current and new password
 * editors. onResume cancels whenever the account is no longer a verified Motorola-provider
 * account. A click on the change button validates both fields, and only when both pass does the
 * two-argument changePassword send a request. onRequestSent shows progress, and
 * onLoginResponseReceived dismisses it and turns the error code into an inline error, an error
 * dialog or the success dialog.
 */
package com.motorola.ccc.sso.ui.motorola;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import com.motorola.blur.service.blur.ErrorTranslator;
import com.motorola.ccc.cce.R;
import com.motorola.ccc.sso.accounts.MotoAccount;
import com.motorola.ccc.sso.accounts.Utils;
import com.motorola.ccc.sso.client.BaseClient;
import com.motorola.ccc.sso.ui.LoginActivity;
import com.motorola.ccc.sso.ui.widget.PasswordEditor;
import com.motorola.ccc.util.StringUtils;

public class ChangePasswordActivity extends LoginActivity implements View.OnClickListener {

    private static final String TAG = "MotAcct.ChangePassword";

    /**
     * Checked on every call, so a change to the tag's log level takes effect without restarting
     * the screen.
     */
    private static boolean DEBUG() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    private static boolean VERBOSE() {
        return Log.isLoggable(TAG, Log.VERBOSE);
    }
    private MotoAccount mAccount;
    private PasswordEditor mPasswordEditor, mNewPasswordEditor;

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

        // Returning right after onCancel skips initContentView, so the editors are never created
        // when there is no account.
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

        // cancel if the password of this account can no longer be changed
        if (!canChangePassword()) {
            // onResume also runs on return from another screen, such as ResetPasswordActivity, so
            // changes made to the account meanwhile are caught here.
            onCancel();
        }
    }

    private void initContentView() {
        setContentView(R.layout.motoid_change_password);
        setCustomBackButtonEnabled(true);

        // current password editor
        mPasswordEditor = (PasswordEditor) findViewById(R.id.current_password_editor);
        // Editing the current password clears the new-password error, because the "same as
        // current" error depends on both fields.
        mPasswordEditor.setTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {/*nothing*/}
            public void onTextChanged(CharSequence s, int start, int before, int count) {/*nothing*/}
            public void afterTextChanged(Editable s) {
                mNewPasswordEditor.resetError();
            }
        });

        // new password editor
        mNewPasswordEditor = (PasswordEditor) findViewById(R.id.new_password_editor);
        // The 6 is passed as the format argument of the minimum-length hint string.
        mNewPasswordEditor.setOuterHint(getString(R.string.motoid_min_characters_hint, 6));
    }

    private void resetFocus() {
        // set focus on the root view to prevent password editors from getting focus by default
        findViewById(R.id.change_password_layout).requestFocus();
    }

    public void onClick(final View v) {
        // Both the reset and change paths start with the keyboard hidden and focus moved to the
        // root layout.
        hideKeyboard();
        resetFocus();

        final int id = v.getId();
        if (id == R.id.forgot_password_button) {
            startPasswordReset();
        } else if (id == R.id.change_password_button) {
            changePassword();
        }
    }

    private void startPasswordReset() {
        startActivity(new Intent(this, ResetPasswordActivity.class));
    }

    /**
     * Both conditions must hold: the provider is Motorola and the account is verified. onResume
     * uses this check, and so does the NotAllowedError response.
     */
    private boolean canChangePassword() {
        return getProvider(mAccount) == MotoAccount.Provider.Motorola && isVerified(mAccount);
    }

    private String getPassword() {
        return mPasswordEditor.getPassword();
    }

    private String getNewPassword() {
        return mNewPasswordEditor.getPassword();
    }

    private boolean validatePassword(final String password) {
        final boolean ok;

        // TextUtils.isEmpty is true for both null and a zero-length password.
        if (TextUtils.isEmpty(password)) {
            mPasswordEditor.setError(getString(R.string.motoid_inline_error_empty_current_password));
            ok = false;
        } else {
            ok = true;
        }

        return ok;
    }

    private boolean validateNewPassword(final String password, final String currentPassword) {
        final boolean ok;

        final Utils.Validation.Result res = Utils.Validation.validatePassword(password, this);
        if (res.status != Utils.Validation.Status.Ok) {
            // An empty new password gets this screen's own empty-field message; any other failed
            // status shows the error text the validator returned.
            final String error = res.status==Utils.Validation.Status.Empty?getString(R.string.motoid_inline_error_empty_new_password):res.error;
            mNewPasswordEditor.setError(error);
            ok = false;
        } else if (TextUtils.equals(password, currentPassword)) {
            mNewPasswordEditor.setError(getString(R.string.motoid_inline_error_new_password_same_as_current));
            ok = false;
        } else {
            ok = true;
        }

        return ok;
    }

    private void changePassword() {
        final String currentPassword = getPassword();
        final String newPassword = getNewPassword();

        // we must call the validations separately
        if (validatePassword(currentPassword) & validateNewPassword(newPassword, currentPassword)) {
            changePassword(currentPassword, newPassword);
        }
    }

    @Override
    protected void onRequestSent(final BaseClient.Request req) {
        showProgressDialog();
    }

    @Override
    protected void onLoginResponseReceived(final com.motorola.ccc.sso.client.ChangePassword.Response resp) {
        // The progress dialog shown in onRequestSent is dismissed before any outcome is handled.
        dismissProgressDialog();

        final ErrorTranslator.ErrorCodes err = getResponseError(resp);
        switch (err) {
        case None:
            onSuccess();
            break;

        case InvalidCredsError:
            // A wrong current password is flagged on the current-password field instead of in a
            // dialog.
            mPasswordEditor.setError(getString(R.string.motoid_inline_error_wrong_password));
            break;

        case InvalidParamsError:
            showErrorDialog(err);
            break;

        case NotAllowedError:
            // The extra flag passed to showErrorDialog is true when the account has lost the right
            // to change its password.
            showErrorDialog(err, !canChangePassword());
            break;

        default:
            showErrorDialog(err);
            break;
        }
    }

    protected void onSuccess() {
        // The OK result is set before the confirmation dialog is built and shown.
        setResult(RESULT_OK);
        final AlertDialog.Builder b = new AlertDialog.Builder(this)
            .setTitle(R.string.motoid_password_changed_dialog_title)
            .setMessage(getString(R.string.motoid_password_changed_dialog_text))
            .setPositiveButton(R.string.ok, null);

        showCustomDialog(b, true);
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

}
