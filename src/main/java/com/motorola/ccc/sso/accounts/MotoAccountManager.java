package com.motorola.ccc.sso.accounts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.motorola.ccc.sso.ui.MultiProviderLoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the one Motorola account of the device and tells listeners when it is created, removed or
 * its session changes. Used on the main thread.
 */
public class MotoAccountManager {
    public interface AccountChangeListener {
        void onAccountCreated(String login);

        void onAccountRemoved(String login);

        void onAccountAuthChanged(String login, boolean isAuthenticated);

        void onAppAccountRemoved(String login);
    }

    private static MotoAccountManager sInstance;

    private final Context mContext;
    private final SharedPreferences mStore;
    private final List<AccountChangeListener> mListeners = new ArrayList<AccountChangeListener>();

    private MotoAccountManager(Context context) {
        mContext = context.getApplicationContext();
        mStore = mContext.getSharedPreferences("moto_account", Context.MODE_PRIVATE);
    }

    public static synchronized MotoAccountManager get(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new MotoAccountManager(context);
        }
        return sInstance;
    }

    /** The account of the device, or null. */
    public MotoAccount getAccount() {
        String login = mStore.getString(MotoAccount.KEY_LOGIN, null);
        return login != null ? new MotoAccount(mStore, login) : null;
    }

    public void addAccount(String login, MotoAccount.Provider provider, String userId,
            String authToken, boolean verified) {
        mStore.edit().putString(MotoAccount.KEY_LOGIN, login)
                .putString(MotoAccount.KEY_PROVIDER, provider.name())
                .putString(MotoAccount.KEY_USER_ID, userId)
                .putString(MotoAccount.KEY_AUTH_TOKEN, authToken)
                .putBoolean(MotoAccount.KEY_VERIFIED, verified).commit();
        for (AccountChangeListener l : listeners()) {
            l.onAccountCreated(login);
        }
    }

    /** Stores a new session token of the account (null when the server has rejected it). */
    public void setAuthToken(String authToken) {
        String login = mStore.getString(MotoAccount.KEY_LOGIN, null);
        mStore.edit().putString(MotoAccount.KEY_AUTH_TOKEN, authToken).commit();
        for (AccountChangeListener l : listeners()) {
            l.onAccountAuthChanged(login, authToken != null);
        }
    }

    /** Stores the account's verified state as the server gives it; true if that changed it. */
    public boolean setVerified(boolean verified) {
        if (getAccount() == null || mStore.getBoolean(MotoAccount.KEY_VERIFIED, false) == verified) {
            return false;
        }
        mStore.edit().putBoolean(MotoAccount.KEY_VERIFIED, verified).commit();
        return true;
    }

    public void removeAccount() {
        String login = mStore.getString(MotoAccount.KEY_LOGIN, null);
        mStore.edit().clear().commit();
        for (AccountChangeListener l : listeners()) {
            l.onAccountRemoved(login);
        }
    }

    /**
     * The screen that creates or signs in to an account: the Google sign-in for provider
     * "Google", else the email and password sign-in.
     */
    public Intent newCreateAccountIntent(String login, String provider, boolean suppressUi) {
        if (MotoAccount.Provider.fromString(provider) == MotoAccount.Provider.Google) {
            return GoogleAuthenticator.get(mContext).newAccountLoginIntent(login)
                    .putExtra("suppressUI", suppressUi);
        }
        return new Intent(mContext, MultiProviderLoginActivity.class).putExtra("login", login);
    }

    /** The authenticator of a third-party provider, or null for the Motorola provider. */
    public ProviderAuthenticator getProviderAuthenticator(MotoAccount.Provider provider) {
        return provider == MotoAccount.Provider.Google ? GoogleAuthenticator.get(mContext) : null;
    }

    public void addAccountChangeListener(AccountChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeAccountChangeListener(AccountChangeListener listener) {
        mListeners.remove(listener);
    }

    private List<AccountChangeListener> listeners() {
        return new ArrayList<AccountChangeListener>(mListeners);
    }
}
