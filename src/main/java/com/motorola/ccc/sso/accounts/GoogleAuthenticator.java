/*
 * Builds the intents that sign in through a device account of ACCOUNT_TYPE: the system account
 * picker, and the app's own login screen, which gets the chosen login as its "login" extra. Only
 * the application context is kept, so a fresh instance from get() never holds an activity.
 */
package com.motorola.ccc.sso.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.motorola.ccc.sso.ui.google.LoginWithGoogleActivity;

/**
 * Signs in with a Google account of the device.
 */
public class GoogleAuthenticator implements ProviderAuthenticator {
    public static final String ACCOUNT_TYPE = "com.google";

    private final Context mContext;

    private GoogleAuthenticator(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleAuthenticator get(Context context) {
        return new GoogleAuthenticator(context);
    }

    /** The system's account picker for Google accounts, with the given login selected. */
    public Intent newChooseAccountIntent(String selectedLogin) {
        Account selected = TextUtils.isEmpty(selectedLogin) ? null : new Account(selectedLogin, ACCOUNT_TYPE);
        // Only accounts of ACCOUNT_TYPE are offered; the nulls add no account list, text or
        // add-account options.
        return AccountManager.newChooseAccountIntent(selected, null, new String[] { ACCOUNT_TYPE },
                null, null, null, null);
    }

    @Override
    public Intent newAccountLoginIntent(String login) {
        return new Intent(mContext, LoginWithGoogleActivity.class).putExtra("login", login);
    }
}
