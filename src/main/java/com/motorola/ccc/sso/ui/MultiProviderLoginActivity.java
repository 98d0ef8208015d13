/*
 * Presents a sign-in screen that offers email/password sign-in for the Motorola provider plus a
 * Google button, showing only the panels for providers the base class reports as supported. Clicks
 * go through onClick either to a local field check followed by a login request, or to
 * reset-password, sign-up and third-party activities whose results return in onActivityResult.
 * Login and logout replies arrive through base-class callbacks. When an account already exists but
 * isUserLoggedIn rejects the typed email, the flow logs out first, and the logout callback re-runs
 * loginUser once no account remains. Each successful path ends in onSuccess with the login email.
 */
package com.motorola.ccc.sso.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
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
import com.motorola.ccc.sso.accounts.ProviderAuthenticator;
import com.motorola.ccc.sso.accounts.Utils;
import com.motorola.ccc.sso.client.BaseClient;
import com.motorola.ccc.sso.client.LoginUser;
import com.motorola.ccc.sso.client.LogoutUser;
import com.motorola.ccc.sso.ui.motorola.ResetPasswordActivity;
import com.motorola.ccc.sso.ui.motorola.SignUpActivity;
import com.motorola.ccc.sso.ui.widget.PasswordEditor;

import java.util.HashMap;
import java.util.Map;

public class MultiProviderLoginActivity extends LoginActivity implements View.OnClickListener {
    private static final String TAG = "MotAcct.MultiLogin";
    /**
     * Checked on every call, so changing the log level for TAG at runtime takes effect
     * immediately.
     */
    private static boolean DEBUG() { return Log.isLoggable(TAG, Log.DEBUG); };

    /**
     * Request codes let onActivityResult tell which child activity is returning.
     */
    private static final int REQUEST_RESET_PASSWORD = 0;
    private static final int REQUEST_MOTO_SIGN_UP = 1;
    private static final int REQUEST_3RD_PARTY_LOGIN = 2;

    /**
     * Maps a clicked button id to the third-party provider it starts; onClick consults it only for
     * ids not matched by the Motorola buttons.
     */
    private static final Map<Integer, MotoAccount.Provider> s3rdPartyMap = new HashMap<Integer, MotoAccount.Provider>() {{
        put(R.id.google_sign_in_button, MotoAccount.Provider.Google);
    }};

    private TextView mError;
    private TextView mEmailError;
    private EditText mEmailEditor;
    private PasswordEditor mPasswordEditor;

    @Override
    protected String logTag() {
        return TAG;
    }


    ////
    //    Activity lifecycle
    ///


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG()) Log.d(TAG, "started");
        initContentView();
    }

    private void initContentView() {
        setContentView(R.layout.motoid_sign_in);
        setCustomBackButtonEnabled(true);

        // Google support alone decides whether the whole third-party panel is shown.
        boolean isMotoSupported = isProviderSupported(MotoAccount.Provider.Motorola);
        boolean is3rdPartySupported = isProviderSupported(MotoAccount.Provider.Google);

        View signInPanel = findViewById(R.id.moto_sign_in_panel);
        View signUpPanel = findViewById(R.id.moto_sign_up_panel);
        View promptTextView = findViewById(R.id.third_party_sign_in_prompt);
        View thirdPartyPanel = findViewById(R.id.third_party_sign_in_panel);

        signInPanel.setVisibility(isMotoSupported ? View.VISIBLE : View.GONE);
        signUpPanel.setVisibility(isMotoSupported ? View.VISIBLE : View.GONE);

        // The prompt between the two panels only makes sense when both are visible.
        promptTextView.setVisibility(isMotoSupported && is3rdPartySupported ? View.VISIBLE : View.GONE);
        thirdPartyPanel.setVisibility(is3rdPartySupported ? View.VISIBLE : View.GONE);

        mError = (TextView)findViewById(R.id.moto_sign_in_error);
        mEmailError = (TextView)findViewById(R.id.email_error);

        mEmailEditor = (EditText)findViewById(R.id.email);
        // Caps typed or pasted input at 128 characters.
        mEmailEditor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(128) });
        // Pre-fills the email from the launching intent's "login" extra; an empty or missing value
        // leaves the field as the layout set it.
        String initialEmail = getStringExtra(getIntent(), "login");
        if (!TextUtils.isEmpty(initialEmail)) {
            mEmailEditor.setText(initialEmail);
        }
        mPasswordEditor = (PasswordEditor) findViewById(R.id.password_editor);

        // The watcher is attached only when the Motorola panel is visible, since the error labels
        // it clears live in that panel.
        if (isMotoSupported) {
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
                @Override
                public void afterTextChanged(Editable s) {
                    // The same watcher serves both fields, so comparing hash codes with the email
                    // editor's text decides whether the change came from the email field; a
                    // password edit clears only the general error.
                    if (mEmailEditor.getText().hashCode() == s.hashCode()) {
                        hideEmailError();
                    }
                    hideError();
                }
            };
            mEmailEditor.addTextChangedListener(watcher);
            mPasswordEditor.setTextChangedListener(watcher);
        }
    }

    /**
     * Moves focus off the editors onto the container layout before handling a click.
     */
    private void resetFocus() {
        View v = findViewById(R.id.sign_in_layout);
        v.requestFocus();
    }


    /////////
    //      Action handlers
    ////

    @Override
    public void onClick(View v) {
        hideKeyboard();
        resetFocus();

        int id = v.getId();

        // Checked apart from the chain below, so it does not block the remaining id checks.
        if (id == R.id.forgot_password_button) {
            startPasswordReset();
        }

        if (id == R.id.moto_sign_in_button) {
            loginUser();
        } else if (id == R.id.moto_sign_up_button) {
            startMotoSignUp();

        }  else if (s3rdPartyMap.containsKey(id)) {
            start3rdPartyLogin(s3rdPartyMap.get(id));
        }
    }

    private void startPasswordReset() {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        // getValidEmail yields null for an address that fails validation, so the child screen
        // receives null rather than a malformed email.
        intent.putExtra("login", getValidEmail());
        startActivityForResult(intent, REQUEST_RESET_PASSWORD);
    }

    private void startMotoSignUp() {
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("login", getValidEmail());
        startActivityForResult(intent, REQUEST_MOTO_SIGN_UP);
    }

    private void start3rdPartyLogin(MotoAccount.Provider provider) {
        // Need runtime accounts permission for Google ID creation
        if (Build.VERSION.SDK_INT >= 23
                && provider == MotoAccount.Provider.Google
                && checkSelfPermission("android.permission.GET_ACCOUNTS_PRIVILEGED") != PackageManager.PERMISSION_GRANTED) {
            // Only when the privileged permission is missing does it fall back to GET_ACCOUNTS;
            // without it, either a rationale is shown or a request with code 1 is made, and
            // onRequestPermissionsResult restarts this method on grant.
            if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
                    showContactsPermissionRationale(this);
                } else {
                    requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
                }
                return;
            }else{
                if (DEBUG()) Log.d(TAG, "Permission available.Continuing with Id creation");
            }
        }
        ProviderAuthenticator providerAuth = getMotoAccountManager().getProviderAuthenticator(provider);
        // A null authenticator ends the attempt with no message; a null intent is logged as
        // unsupported.
        if (providerAuth != null) {
            Intent intent = providerAuth.newAccountLoginIntent(null);
            if (intent != null) {
                startActivityForResult(intent, REQUEST_3RD_PARTY_LOGIN);
            }  else {
                Log.w(TAG, provider + " provider is not supported");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG()) Log.d(TAG, "got result=" + resultCode + ", request=" + requestCode);
        switch (requestCode) {
            case REQUEST_RESET_PASSWORD:
                if (resultCode == RESULT_OK) {
                    String email = getStringExtra(data, "login");
                    // The password field is reset only when a non-empty email comes back and
                    // replaceText returns true for it.
                    if (!TextUtils.isEmpty(email) && replaceText(mEmailEditor, email)) {
                        mPasswordEditor.resetPassword();
                    }
                }
                break;

            case REQUEST_MOTO_SIGN_UP:
            // Sign-up and third-party login share the outcome: an OK result counts as signed in
            // with the returned "login" extra.
            case REQUEST_3RD_PARTY_LOGIN:
                if (resultCode == RESULT_OK) {
                    String email = getStringExtra(data, "login");
                    onSuccess(email);
                }
                break;
            // Request code 100 is not one of the constants above; any result for it finishes this
            // activity.
            case 100:
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the request made in start3rdPartyLogin.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted. do the account related tasks you need
                    start3rdPartyLogin(MotoAccount.Provider.Google);
                } else {
                    // A false rationale flag after denial means the system will not prompt again,
                    // so the user is sent to settings; otherwise the screen closes.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
                        showGoToSettingsDialog(this);
                    } else {
                        finish();
                    }
                }
                break;
            }
            default:
                Log.e(TAG, "Error: Invalid request Code");
                break;
        }
    }


    ////
    //      Work with UI
    ///

    private void showError(String error) {
        // Skips work when the text is unchanged. INVISIBLE keeps layout space, and the sign-in
        // prompt is toggled opposite the error so exactly one of them occupies that spot; passing
        // null hides the error and restores the prompt.
        if (!TextUtils.equals(mError.getText(), error)) {
            boolean visible = !TextUtils.isEmpty(error);
            mError.setText(error);
            mError.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

            TextView signInPrompt = (TextView)findViewById(R.id.moto_sign_in_prompt);
            signInPrompt.setVisibility(!visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void hideError() {
        showError(null);
    }

    private void showEmailError(String error) {
        // Only the text changes; setting null empties the label without touching its visibility.
        mEmailError.setText(error);
    }

    private void hideEmailError() {
        showEmailError(null);
    }

    ///
    //  Work with data
    //

    private String getEmail() {
        return getTrimmedText(mEmailEditor);
    }

    private String getPassword() {
        return mPasswordEditor.getPassword();
    }

    private String getValidEmail() {
        String email = getEmail();
        // Any status other than Ok, with its message discarded, turns the email into null.
        if (Utils.Validation.validateEmail(email, this).status != Utils.Validation.Status.Ok) {
            email = null;
        }
        return email;
    }

    private boolean validateEmail(String email) {
        boolean isValid = true;
        Utils.Validation.Result validation = Utils.Validation.validateEmail(email, this);
        if (validation.status != Utils.Validation.Status.Ok) {
            showEmailError(validation.error);
            isValid = false;
        }
        return isValid;
    }

    private boolean validatePassword(String password) {
        boolean isValid = true;

        if (TextUtils.isEmpty(password)) {
            // Only emptiness is checked here; other password rules are left to the server reply.
            mPasswordEditor.setError(getString(R.string.motoid_inline_error_empty_password));
            isValid = false;
        }
        return isValid;
    }

    //
    //  Requests
    //

    private void loginUser() {
        String email = getEmail();
        String password = getPassword();
        // The non-short-circuit & runs both validators, so errors for both fields appear in one
        // pass.
        boolean isValid = validateEmail(email) & validatePassword(password);
        if (isValid) {
            // With an account already present, a matching email succeeds with no request; a
            // mismatch triggers logout, and onLogoutResponseReceived calls this method again.
            if (accountExists()) {
                if (isUserLoggedIn(email, MotoAccount.Provider.Motorola)) {
                    onSuccess(email);
                } else {
                    logoutUser(); // logout and retry email-password sign in
                }
            } else {
                loginUser(email, password);
            }
        }
    }


    ////
    //      Requests
    ///

    @Override
    protected void onRequestSent(BaseClient.Request r) {
        // Every request shows the progress dialog; each response handler dismisses it first.
        showProgressDialog();
    }


    ////
    //     Response processing
    ////

    @Override
    protected void onLoginResponseReceived(LoginUser.Response response) {
        dismissProgressDialog();
        ErrorTranslator.ErrorCodes errorCode = getResponseError(response);
        switch (errorCode) {
            // A successful reply uses the login from the response, not the editor text.
            case None:
                String email = response.getLogin();
                onSuccess(email);
                break;

            case InvalidCredsError:
            case InvalidParamsError:
            case AccountNotFound:
                // These three codes share one inline message instead of a dialog.
                showError(getString(R.string.motoid_inline_error_wrong_credentials));
                break;

            // Handled like an existing account in loginUser, but the email is re-read from the
            // editor.
            case NotAllowedError:
                if (accountExists()) {
                    String resEmail = getEmail();
                    if (isUserLoggedIn(resEmail, MotoAccount.Provider.Motorola)) {
                        onSuccess(resEmail);
                    } else {
                        logoutUser(); // logout and retry email-password sign in
                    }
                } else {
                    showErrorDialog(errorCode);
                }
                break;

            default:
                showErrorDialog(errorCode);
                break;
        }
    }

    @Override
    protected void onLogoutResponseReceived(LogoutUser.Response response) {
        dismissProgressDialog();
        ErrorTranslator.ErrorCodes errorCode = getResponseError(response);
        switch (errorCode) {
            case None:
                // An account still present after a successful logout is reported as an internal
                // error rather than retrying, which would loop; otherwise sign-in reruns with the
                // current field values.
                if (accountExists()) {
                    showErrorDialog(ErrorTranslator.ErrorCodes.InternalError);
                } else {
                    loginUser();
                }
                break;
            default:
                showErrorDialog(errorCode);
                break;
        }
    }
}
