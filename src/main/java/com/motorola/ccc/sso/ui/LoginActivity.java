/*
 * Base screen for signing in, signing out, creating an account and changing its password. Each
 * action method builds a request through the user auth client, records its id as pending and calls
 * the onRequestSent hook. The receiver set up in onCreate delivers only responses to those pending
 * ids. onResponseReceived then parses each response into every response type that reads its action
 * and calls the matching overloads.
 */
package com.motorola.ccc.sso.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.motorola.blur.service.blur.ErrorTranslator;
import com.motorola.ccc.sso.accounts.MotoAccount;
import com.motorola.ccc.sso.client.BaseClient;
import com.motorola.ccc.sso.client.ChangePassword;
import com.motorola.ccc.sso.client.CreateUser;
import com.motorola.ccc.sso.client.LoginUser;
import com.motorola.ccc.sso.client.LogoutUser;
import com.motorola.ccc.sso.client.UserLoginClient;
import com.motorola.ccc.sso.client.UserLogoutClient;

/**
 * Base of the screens that sign in, sign out, create an account or change its password. Each
 * response is handed to every overload of onLoginResponseReceived or onLogoutResponseReceived
 * that reads it; a screen overrides the one it uses.
 */
public abstract class LoginActivity extends MotoAccountActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the four response actions these requests can get; the base class filters
        // them by pending request id.
        IntentFilter filter = new IntentFilter(UserLoginClient.Response.ACTION);
        filter.addAction(UserLogoutClient.Response.ACTION);
        filter.addAction(CreateUser.Response.ACTION);
        filter.addAction(ChangePassword.Response.ACTION);
        enableResponseReceiver(filter);
    }

    private void onRequest(BaseClient.Request request) {
        // A null request from the client is shown as InternalError, and no id is recorded, so
        // nothing waits for it.
        if (request != null) {
            addPendingRequest(request);
            onRequestSent(request);
        } else {
            showErrorDialog(ErrorTranslator.ErrorCodes.InternalError);
        }
    }

    protected void loginUser(String login, String password) {
        // For Provider.Motorola, the password is sent as the provider auth token.
        loginUser(login, password, MotoAccount.Provider.Motorola);
    }

    protected void loginUser(String login, String providerAuthToken, MotoAccount.Provider provider) {
        onRequest(getUserAuthClient().loginUser(login, providerAuthToken, provider));
    }

    protected void logoutUser() {
        onRequest(getUserAuthClient().logoutUser());
    }

    protected void createUser(String name, String login, String password) {
        onRequest(getUserAuthClient().createUser(name, login, password));
    }

    protected void changePassword(String password, String newPassword) {
        onRequest(getUserAuthClient().changePassword(password, newPassword));
    }

    /** Whether the account of the device is this login of this provider. */
    protected boolean isUserLoggedIn(String login, MotoAccount.Provider provider) {
        MotoAccount account = getAccount();
        String accountLogin = getLogin(account);
        // Compares the login ignoring case; with no account, getLogin gives null and the result is
        // false.
        return accountLogin != null && accountLogin.equalsIgnoreCase(login)
                && getProvider(account) == provider;
    }

    protected void onRequestSent(BaseClient.Request request) {
    }

    protected void onSuccess() {
        // Uses the login of the account stored now, which is null if there is none.
        onSuccess(getAccountLogin());
    }

    /** Ends the screen with RESULT_OK and the login under "login". */
    protected void onSuccess(String login) {
        setResult(RESULT_OK, new Intent().putExtra("login", login));
        finish();
    }

    @Override
    protected void onResponseReceived(Intent intent) {
        String action = intent.getAction();
        if (UserLoginClient.Response.ACTION.equals(action)) {
            // A sign-in response is parsed twice, once by each client class, and both overloads
            // run in this order; a sign-out response is handled the same way below.
            onLoginResponseReceived(LoginUser.Response.fromIntent(intent));
            onLoginResponseReceived(UserLoginClient.Response.expand(intent));
        } else if (CreateUser.Response.ACTION.equals(action)) {
            onLoginResponseReceived(CreateUser.Response.fromIntent(intent));
        } else if (ChangePassword.Response.ACTION.equals(action)) {
            onLoginResponseReceived(ChangePassword.Response.fromIntent(intent));
        } else if (UserLogoutClient.Response.ACTION.equals(action)) {
            onLogoutResponseReceived(LogoutUser.Response.fromIntent(intent));
            onLogoutResponseReceived(UserLogoutClient.Response.expand(intent));
        }
    }

    protected void onLoginResponseReceived(LoginUser.Response response) {
    }

    protected void onLoginResponseReceived(UserLoginClient.Response response) {
    }

    protected void onLoginResponseReceived(CreateUser.Response response) {
    }

    protected void onLoginResponseReceived(ChangePassword.Response response) {
    }

    protected void onLogoutResponseReceived(LogoutUser.Response response) {
    }

    protected void onLogoutResponseReceived(UserLogoutClient.Response response) {
    }
}
