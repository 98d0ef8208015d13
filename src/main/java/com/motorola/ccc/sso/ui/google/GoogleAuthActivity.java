package com.motorola.ccc.sso.ui.google;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.ccc.sso.accounts.GoogleAuthenticator;

/**
 * Gets an OAuth2 token of the Google account named by the "login" extra from the device's account
 * manager, after dropping the rejected one given as "token", and returns both as "login" and
 * "token". Without "suppressUI" the account manager may ask the user to allow it.
 */
public class GoogleAuthActivity extends Activity {
    private static final String TAG = "MotAcct.GoogleAuth";
    private static final String SCOPE = "oauth2:email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String login = getIntent().getStringExtra("login");
        String rejected = getIntent().getStringExtra("token");
        if (TextUtils.isEmpty(login)) {
            finish();
            return;
        }
        AccountManager manager = AccountManager.get(this);
        if (!TextUtils.isEmpty(rejected)) {
            manager.invalidateAuthToken(GoogleAuthenticator.ACCOUNT_TYPE, rejected);
        }
        AccountManagerCallback<Bundle> callback = new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    String token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                    if (!TextUtils.isEmpty(token)) {
                        setResult(RESULT_OK, new Intent().putExtra("login", login).putExtra("token", token));
                    }
                } catch (Exception e) {
                    Log.w(TAG, "no token: " + e);
                }
                finish();
            }
        };
        Account account = new Account(login, GoogleAuthenticator.ACCOUNT_TYPE);
        if (getIntent().getBooleanExtra("suppressUI", false)) {
            manager.getAuthToken(account, SCOPE, null, false, callback, null);
        } else {
            manager.getAuthToken(account, SCOPE, null, this, callback, null);
        }
    }
}
