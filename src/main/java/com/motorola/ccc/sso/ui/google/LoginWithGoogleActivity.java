/*
 * Links a Google account to the Moto account and finishes through onSuccess, onCancel or an error
 * dialog. The email comes either from the "login" extra or from the Google account picker. It is
 * compared case-insensitively with the current Moto account login. A match succeeds at once, a
 * different linked account is logged out first, and no linked account goes straight to
 * GoogleAuthActivity. That activity returns a login and a token, which are passed to loginUser. An
 * InvalidCredsError on login reopens authorization once.
 */
package com.motorola.ccc.sso.ui.google;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.blur.service.blur.ErrorTranslator;
import com.motorola.ccc.sso.accounts.GoogleAuthenticator;
import com.motorola.ccc.sso.accounts.MotoAccount;
import com.motorola.ccc.sso.client.UserLoginClient;
import com.motorola.ccc.sso.client.UserLogoutClient;
import com.motorola.ccc.sso.ui.LoginActivity;
import com.motorola.ccc.util.StringUtils;

public class LoginWithGoogleActivity extends LoginActivity {
    private static final String TAG = "MotAcct.GoogleLogin";
    private static final int REQUEST_ACCOUNT_PICKER = 1;
    private static final int REQUEST_AUTHORIZE = 2;
    private String mEmail = null;
    private String mToken = null;
    private boolean mIsRetrying = false;

    @Override
    protected String logTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Log.isLoggable(TAG, Log.DEBUG)) { Log.d(TAG, "started"); }
        disableTransitionAnimations();
        Intent intent = getIntent();
        if (intent != null) {
            mEmail = intent.getStringExtra("login");
            setSuppressedUiMode(intent.getBooleanExtra("suppressUI", false));
        }
        if (TextUtils.isEmpty(mEmail)) {
            launchGoogleAccountPicker();
        } else {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "preselected email: " + StringUtils.obfuscate(mEmail));
            }
            // Passing null keeps the email taken from the intent extra, since only non-null data
            // overwrites mEmail.
            onGoogleAccountSelected(null);
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "got result=" + result + ", request=" + request + ", data=" + data);
        }
        // A non-OK result for either request, or an unknown request code, cancels the whole flow.
        switch (request) {
        case REQUEST_ACCOUNT_PICKER: {
            if (result == Activity.RESULT_OK) {
                onGoogleAccountSelected(data);
            } else {
                onCancel();
            }
            break;
        }
        case REQUEST_AUTHORIZE: {
            if (result == Activity.RESULT_OK) {
                onGoogleAuthResult(data);
            } else {
                onCancel();
            }
            break;
        }
        default:
            onCancel();
            break;
        }
    }

    private void launchGoogleAccountPicker() {
        Intent intent = GoogleAuthenticator.get(this).newChooseAccountIntent(getAccountLogin());
        startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
    }
    
    private void onGoogleAccountSelected(Intent data) {
        if (data != null) {
            mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        }
        if (TextUtils.isEmpty(mEmail)) {
            // An empty selection, whether from the picker or a blank extra, ends with
            // ProviderAuthError.
            showErrorDialog(ErrorTranslator.ErrorCodes.ProviderAuthError, true);
        } else {
            showProgressDialog();
            // check if we have MotoId account
            String account = getAccountLogin();
            if (!TextUtils.isEmpty(account)) {
                // we need to know in what google account we are logged into MotoId
                if (mEmail.equalsIgnoreCase(account)) {
                    // we are already logged into the correct account in MotoId
                    onSuccess();
                } else {
                    // we are logged into wrong account, need to switch it
                    logoutUser();
                }
            } else {
                launchGoogleAuth();
            }
        }
    }
    
    private void launchGoogleAuth() {
        Intent authIntent = new Intent(this, GoogleAuthActivity.class);
        authIntent.putExtra("login", mEmail);
        // mToken is null on the first launch; on the retry after InvalidCredsError it still holds
        // the token that was rejected.
        authIntent.putExtra("token", mToken);
        authIntent.putExtra("suppressUI", isSuppressedUiMode());
        startActivityForResult(authIntent, REQUEST_AUTHORIZE);
    }
    
    private void onGoogleAuthResult(Intent data) {
        // Both fields are overwritten, so a null data Intent clears them and leads to the
        // NullPointerError dialog.
        mEmail = data != null ? data.getStringExtra("login") : null;
        mToken = data != null ? data.getStringExtra("token") : null;
        if (TextUtils.isEmpty(mEmail) || TextUtils.isEmpty(mToken)) {
            showErrorDialog(ErrorTranslator.ErrorCodes.NullPointerError, true);
        } else {
            loginUser(mEmail, mToken, MotoAccount.Provider.Google);
        }
    }
    
    @Override
    protected void onLoginResponseReceived(UserLoginClient.Response response) {
        ErrorTranslator.ErrorCodes error =
                (response != null) ? response.getError() : ErrorTranslator.ErrorCodes.NullPointerError;
        if (error == ErrorTranslator.ErrorCodes.None) {
            onSuccess();
        } else if ((error == ErrorTranslator.ErrorCodes.InvalidCredsError) && !mIsRetrying) {
            mIsRetrying = true;
            // renew token
            launchGoogleAuth();
        } else {
            showErrorDialog(error, true);
        }
    }
    
    @Override
    protected void onLogoutResponseReceived(UserLogoutClient.Response response) {
        ErrorTranslator.ErrorCodes error =
                (response != null) ? response.getError() : ErrorTranslator.ErrorCodes.NullPointerError;
        if (error == ErrorTranslator.ErrorCodes.None) {
            // After a successful logout of the other account, the flow continues as if no account
            // were linked.
            launchGoogleAuth();
        } else {
            showErrorDialog(error, true);
        }
    }
}
