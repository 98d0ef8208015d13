/*
 * Sends a password reset email for a Motorola account. onCreate cancels when the Motorola provider
 * is not supported. Otherwise it registers for the reset-password response broadcast and prefills
 * the email field from the "login" extra or from the current account's login. sendEmail validates
 * the trimmed address, refuses while mRequest is still pending, and otherwise asks the user auth
 * client for a request, which it tracks while showing progress. onResponseReceived dismisses
 * progress, shows a success or error dialog and clears mRequest.
 */
package com.motorola.ccc.sso.ui.motorola;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.motorola.blur.service.blur.ErrorTranslator;
import com.motorola.ccc.cce.R;
import com.motorola.ccc.sso.accounts.MotoAccount;
import com.motorola.ccc.sso.accounts.Utils;
import com.motorola.ccc.sso.client.ResetPassword;
import com.motorola.ccc.sso.ui.MotoAccountActivity;

public class ResetPasswordActivity extends MotoAccountActivity implements View.OnClickListener {

    private static final String TAG = "MotAcct.ResetPassword";

    private static boolean DEBUG() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    @Override
    protected String logTag() {
        return TAG;
    }

    /**
     * Holds the outstanding reset request. It is null before the first send and after its response
     * arrives, and sendEmail checks it to avoid a second request.
     */
    private ResetPassword.Request mRequest;
    private EditText mEmailEditor;
    /**
     * Shows the email validation error; the watcher on the email field clears it on each edit.
     */
    private TextView mEmailError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DEBUG()) {
            Log.d(TAG, "started");
        }

        if (!isProviderSupported(MotoAccount.Provider.Motorola)) {
            Log.w(TAG, MotoAccount.Provider.Motorola + " provider is not supported");
            onCancel();
            return;
        }

        // register receiver
        final IntentFilter filter = new IntentFilter();
        // This action string must match the one tested in onResponseReceived; a response with any
        // other action there only dismisses progress.
        filter.addAction("com.motorola.ccc.sso.client.reset.password.response");
        enableResponseReceiver(filter);

        // initialize
        initContentView();
    }

    private void initContentView() {
        setContentView(R.layout.motoid_reset_password);
        setCustomBackButtonEnabled(true);

        // error text
        mEmailError = (TextView) findViewById(R.id.email_error);

        // email editor
        mEmailEditor = (EditText) findViewById(R.id.email);
        // The length filter caps the email at 128 characters.
        mEmailEditor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(128)});
        final String login = getStringExtra(getIntent(), "login");
        // A non-empty "login" extra wins; otherwise the current account's login is used.
        final String defaultEmail = !TextUtils.isEmpty(login) ? login : getLogin(getAccount());
        replaceText(mEmailEditor, defaultEmail);
        mEmailEditor.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {/*nothing*/}
            public void onTextChanged(CharSequence s, int start, int before, int count) {/*nothing*/}
            public void afterTextChanged(Editable s) {
                hideEmailError();
            }
        });
    }

    private void resetFocus() {
        // set focus on the root view to prevent email editor from getting focus by default
        findViewById(R.id.reset_password_layout).requestFocus();
    }

    public void onClick(final View v) {
        hideKeyboard();
        resetFocus();

        final int id = v.getId();
        if (id == R.id.send_email_button) {
            sendEmail();
        }
    }

    private void showEmailError(final String errorMsg) {
        mEmailError.setText(errorMsg);
    }

    private void hideEmailError() {
        // Setting null text empties the error view.
        showEmailError(null);
    }

    private String getEmail() {
        return getTrimmedText(mEmailEditor);
    }

    private boolean validateEmail(final String email) {
        final boolean ok;

        final Utils.Validation.Result res = Utils.Validation.validateEmail(email, this);
        if (res.status == Utils.Validation.Status.Ok) {
            //all ok
            ok = true;
        } else {
            showEmailError(res.error);
            ok = false;
        }

        return ok;
    }

    private void sendEmail() {
        final String email = getEmail();

        if (validateEmail(email)) {
            // Checked only after validation passes, so an invalid address still shows its error
            // while a request is pending.
            if (hasPendingRequest(mRequest)) {
                Log.w(TAG, "still waiting for a previous request to be processed");
                return;
            }

            if (DEBUG()) {
                Log.d(TAG, "request to send password reset email");
            }

            // create a reset password request
            mRequest = getUserAuthClient().resetPassword(email);
            // A null request means nothing was sent. It is reported as InternalError, and no
            // progress dialog is shown.
            if (mRequest != null) {
                showProgressDialog();
                addPendingRequest(mRequest);
            } else {
                onRequestSendingError();
            }
        }
    }

    private void onRequestSendingError() {
        final ErrorTranslator.ErrorCodes err = ErrorTranslator.ErrorCodes.InternalError;
        showErrorDialog(err);
    }

    @Override
    protected void onResponseReceived(Intent intent) {
        final String action = intent.getAction();

        if (DEBUG()) {
            Log.d(TAG, "got response " + action);
        }

        // Progress is dismissed before the action is checked, so it goes away for any response
        // delivered here.
        dismissProgressDialog();

        if ("com.motorola.ccc.sso.client.reset.password.response".equals(action)) {
            final ResetPassword.Response response = ResetPassword.Response.fromIntent(intent);
            final ErrorTranslator.ErrorCodes err = getResponseError(response);

            switch (err) {
                // None and InvalidParamsError both show the email-sent message,
                // AccountUnverifiedError shows the verification-required message, and any other
                // code shows an error dialog.
                case None: // go through
                case InvalidParamsError:
                    onSuccess(response.getLogin(), true);
                    break;

                case AccountUnverifiedError:
                    onSuccess(response.getLogin(), false);
                    break;

                default:
                    showErrorDialog(err);
                    break;
            }
            
            // clean up finished request
            mRequest = null;
        }
    }

    private void onSuccess(final String login, final boolean verifiedAccount) {
        final Intent intent = new Intent();
        // The login from the response goes back to the caller under "login", the same key this
        // screen reads as input.
        intent.putExtra("login", login);
        setResult(RESULT_OK, intent);

        final int msg;
        if (verifiedAccount) {
            msg = R.string.motoid_password_reset_email_sent_dialog_text;
        } else {
            msg = R.string.motoid_verification_required_dialog_text;
        }
        final AlertDialog.Builder b = new AlertDialog.Builder(this)
            .setMessage(Html.fromHtml(getString(msg, login)))
            .setPositiveButton(R.string.ok, null);

        showCustomDialog(b, true);
    }
}
