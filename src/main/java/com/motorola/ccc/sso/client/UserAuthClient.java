/*
 * Each public method builds one request, and send() turns it into an explicit intent for the
 * service class in this context's package and starts that service. The caller keeps the returned
 * request to match its id against the later broadcast response.
 */
package com.motorola.ccc.sso.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.ccc.sso.accounts.MotoAccount;

/**
 * Sends requests to the account service (UserAuthService). Each method returns the request sent,
 * or null if it could not be sent; the reply comes as a broadcast of the matching response.
 */
public class UserAuthClient {
    private static final String TAG = "MotAcct.AuthClient";
    private static final String SERVICE = "com.motorola.ccc.sso.service.UserAuthService";

    private final Context mContext;

    public UserAuthClient(Context context) {
        mContext = context;
    }

    private <T extends BaseClient.Request> T send(T request) {
        // An invalid request, e.g. a CreateUser one with an empty password, is dropped before any
        // intent is built.
        if (!request.isValid()) {
            return null;
        }
        // setClassName with the context ties the intent to this app's package.
        Intent intent = request.getIntent().setClassName(mContext, SERVICE);
        try {
            // startService returns null when no such service is found, which also ends as null.
            return mContext.startService(intent) != null ? request : null;
        } catch (RuntimeException e) {
            Log.e(TAG, "failed to send " + request.getAction() + ": " + e);
            return null;
        }
    }

    public UserLoginClient.Request loginUser(String login, String providerAuthToken,
            MotoAccount.Provider provider) {
        return send(new UserLoginClient.Request(login, providerAuthToken, provider));
    }

    public CreateUser.Request createUser(String name, String login, String password) {
        return send(new CreateUser.Request(name, login, password));
    }

    public LogoutUser.Request logoutUser() {
        return send(new LogoutUser.Request());
    }

    public SyncUserInfo.Request syncUserInfo() {
        return send(new SyncUserInfo.Request());
    }

    public VerifyUser.Request verifyUser() {
        return send(new VerifyUser.Request());
    }

    public ResetPassword.Request resetPassword(String login) {
        return send(new ResetPassword.Request(login));
    }

    public ChangePassword.Request changePassword(String password, String newPassword) {
        return send(new ChangePassword.Request(password, newPassword));
    }
}
