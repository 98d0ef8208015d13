package com.motorola.ccc.sso.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import java.util.Arrays;
import java.util.UUID;

/**
 * Host stand-in for the phone's Google accounts, which can't be had: Google's account
 * authenticator (another app), which gives a signed-in account's OAuth2 token, and the system's
 * account chooser (ChooseTypeAndAccountActivity), answered as a user who picks an account.
 */
public class GoogleAccounts {
    public static final String TYPE = "com.google";

    private GoogleAccounts() {
    }

    /**
     * The start launcher's hook (-Dstart.google=EMAIL): puts the Google account on the phone's
     * account manager with a new token for the email scope that the Google sign-in asks for.
     */
    public static void add(Application app, String email) {
        Account account = new Account(email, TYPE);
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "oauth2:email", "google-" + UUID.randomUUID());
    }

    /**
     * The account chooser's result (the picked account's name and type) for its intent: the first
     * account on the phone of a type the intent allows; null for another intent or no account.
     */
    public static Intent choose(Application app, Intent intent) {
        if (intent.getComponent() == null
                || !intent.getComponent().getClassName().endsWith(".ChooseTypeAndAccountActivity")) {
            return null;
        }
        String[] types = intent.getStringArrayExtra("allowableAccountTypes");
        for (Account a : AccountManager.get(app).getAccounts()) {
            if (types == null || Arrays.asList(types).contains(a.type)) {
                return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, a.name)
                        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, a.type);
            }
        }
        return null;
    }
}
