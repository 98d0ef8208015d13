/*
 * Creates a new Motorola account from a name, an email and a password. onCreate cancels when the
 * Motorola provider is not supported; otherwise it builds length-limited name and email fields,
 * with the email optionally prefilled from the "login" extra. Sign-up validates all three fields.
 * If an account already exists it is logged out first, and a successful logout response runs
 * createUser again, which then sends the create request. onLoginResponseReceived maps the create
 * result to inline field errors, error dialogs, another logout or onSuccess, which returns the
 * login and shows a confirmation dialog.
 */
package com.motorola.ccc.sso.ui.motorola;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.motorola.blur.service.blur.ErrorTranslator;
import com.motorola.ccc.cce.R;
import com.motorola.ccc.sso.accounts.MotoAccount;
import com.motorola.ccc.sso.accounts.Utils;
import com.motorola.ccc.sso.client.BaseClient;
import com.motorola.ccc.sso.ui.LoginActivity;
import com.motorola.ccc.sso.ui.widget.PasswordEditor;

public class SignUpActivity extends LoginActivity implements View.OnClickListener {

    private static final String TAG = "MotAcct.SignUp";

    private static boolean DEBUG() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    @Override
    protected String logTag() {
        return TAG;
    }
    private EditText mNameEditor, mEmailEditor;
    private PasswordEditor mPasswordEditor;
    /**
     * Error labels under the name and email fields; the password shows its errors on its own
     * editor.
     */
    private TextView mNameError, mEmailError;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DEBUG()) {
            Log.d(TAG, "started");
        }

        if (!isProviderSupported(MotoAccount.Provider.Motorola)) {
            Log.w(TAG, MotoAccount.Provider.Motorola + " provider is not supported");
            onCancel();
            return;
        }

        initContentView();
    }

    private void initContentView() {
        setContentView(R.layout.motoid_sign_up);
        setCustomBackButtonEnabled(true);

        // error text
        mNameError  = (TextView) findViewById(R.id.name_error);
        mEmailError = (TextView) findViewById(R.id.email_error);

        // filter max chars
        mNameEditor = (EditText) findViewById(R.id.name);
        // Names are capped at 100 characters and emails at 128.
        mNameEditor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });

        mEmailEditor = (EditText) findViewById(R.id.email);
        mEmailEditor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(128)});

        // pre-fill the username in case an email address is passed in the extras
        replaceText(mEmailEditor, getStringExtra(getIntent(), "login"));

        // password
        mPasswordEditor = (PasswordEditor) findViewById(R.id.password_editor);
        // The 6 fills the format argument of the minimum-length hint.
        mPasswordEditor.setOuterHint(getString(R.string.motoid_min_characters_hint, 6));

        final TextWatcher listener = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // nothing
            }
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // nothing
            }
            public void afterTextChanged(Editable s) {
                // One watcher serves both fields. It works out which field changed by comparing
                // the hash of the edited text with each field's text, name first, so when both
                // hashes match only the name error is cleared.
                if (mNameEditor.getText().hashCode() == s.hashCode()) {
                    hideNameError();
                } else if (mEmailEditor.getText().hashCode() == s.hashCode()) {
                    hideEmailError();
                }
            }
        };
        mNameEditor.addTextChangedListener(listener);
        mEmailEditor.addTextChangedListener(listener);
    }

    private void resetFocus() {
        // set focus on the root view to prevent email editor from getting focus by default
        findViewById(R.id.sign_up_layout).requestFocus();
    }

    public void onClick(final View v) {
        hideKeyboard();
        resetFocus();

        final int id = v.getId();
        if (id == R.id.sign_up_button) {
            createUser();
        }
    }

    private void showNameError(final String errorMsg) {
        mNameError.setText(errorMsg);
    }

    private void hideNameError() {
        showNameError(null);
    }

    private void showEmailError(final String errorMsg) {
        mEmailError.setText(errorMsg);
    }

    private void hideEmailError() {
        showEmailError(null);
    }

    private String getName() {
        return getTrimmedText(mNameEditor);
    }

    private String getEmail() {
        return getTrimmedText(mEmailEditor);
    }

    private String getPassword() {
        return mPasswordEditor.getPassword();
    }

    private boolean validateName(final String name) {
        final boolean ok;

        final Utils.Validation.Result res = Utils.Validation.validateName(name, this);
        if (res.status == Utils.Validation.Status.Ok) {
            //all ok
            ok = true;
        } else {
            showNameError(res.error);
            ok = false;
        }

        return ok;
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

    private boolean validatePassword(final String password) {
        final boolean ok;

        final Utils.Validation.Result res = Utils.Validation.validatePassword(password, this);
        if (res.status == Utils.Validation.Status.Ok) {
            //all ok
            ok = true;
        } else {
            mPasswordEditor.setError(res.error);
            ok = false;
        }

        return ok;
    }

    private void createUser() {
        final String name = getName();
        final String email = getEmail();
        final String password = getPassword();

        // we must call the validations separately
        if (validateName(name) &
            validateEmail(email) &
            validatePassword(password)) {

            // An account that already exists must be logged out before a new one is created.
            // onLogoutResponseReceived then calls this method again, which re-reads and
            // re-validates the fields.
            if (accountExists()) {
                logoutUser();
            } else {
                createUser(name, email, password);
            }
        }
    }

    @Override
    protected void onRequestSent(final BaseClient.Request req) {
        showProgressDialog();
    }

    @Override
    protected void onLoginResponseReceived(final com.motorola.ccc.sso.client.CreateUser.Response resp) {
        dismissProgressDialog();

        final ErrorTranslator.ErrorCodes err = getResponseError(resp);
        switch (err) {
            case None:
                onSuccess(resp.getLogin());
                break;

            case InvalidNameFormatError:
                showNameError(getString(R.string.motoid_inline_error_bad_name_format));
                break;

            case AlreadyExists:
                showEmailError(getString(R.string.motoid_inline_error_email_already_taken));
                break;

            case InvalidParamsError:
                // Invalid parameters get a fixed message without the error code, unlike the
                // generic dialog below.
                showErrorDialog(getString(R.string.motoid_error_invalid_input_params_nocode));
                break;

            case NotAllowedError:
                // With an existing account this takes the same logout-and-retry path as
                // createUser; without one it falls through to the generic error dialog.
                if (accountExists()) {
                    logoutUser();
                    break;
                }
                // fall-through

            default:
                showErrorDialog(err);
                break;
        }
    }

    @Override
    protected void onLogoutResponseReceived(final com.motorola.ccc.sso.client.LogoutUser.Response resp) {
        dismissProgressDialog();

        final ErrorTranslator.ErrorCodes err = getResponseError(resp);
        switch (err) {
            case None:
                // logout succeeded
                if (accountExists()) {
                    // an account still exists after the logout
                    showErrorDialog(ErrorTranslator.ErrorCodes.InternalError);
                } else {
                    // retry creating the user
                    createUser();
                }
                break;

            default:
                showErrorDialog(err);
                break;
        }
    }

    @Override
    protected void onSuccess(final String email) {
        Utils.Assert.assertArgNotEmpty(email, "email is empty");

        final Intent intent = new Intent();
        intent.putExtra("login", email);
        // The email is returned under the "login" key, the same key this screen reads to prefill
        // the email field.
        setResult(RESULT_OK, intent);

        final AlertDialog.Builder b = new AlertDialog.Builder(this)
            .setTitle(R.string.motoid_sign_up_complete_dialog_title)
            .setMessage(Html.fromHtml(getString(R.string.motoid_sign_up_complete_dialog_text, email)))
            .setPositiveButton(R.string.ok, null);

        showCustomDialog(b, true);
    }
}
