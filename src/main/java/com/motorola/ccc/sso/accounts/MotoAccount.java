package com.motorola.ccc.sso.accounts;

import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The Motorola account signed in on this device. Each getter reads the stored account, so a handle
 * kept after sign-out throws AccountNotFoundException.
 */
public class MotoAccount {
    public enum Provider {
        Motorola, Google;

        /** The provider named by s, ignoring case, or null. */
        public static Provider fromString(String s) {
            for (Provider p : values()) {
                if (p.name().equalsIgnoreCase(s)) {
                    return p;
                }
            }
            return null;
        }
    }

    public enum VerificationStatus {
        Verified, Unverified;

        /** The status named by s, ignoring case; anything else is Unverified. */
        public static VerificationStatus fromString(String s) {
            return Verified.name().equalsIgnoreCase(s) ? Verified : Unverified;
        }
    }

    static final String KEY_LOGIN = "login";
    static final String KEY_PROVIDER = "provider";
    static final String KEY_VERIFIED = "verified";
    static final String KEY_USER_ID = "userId";
    static final String KEY_AUTH_TOKEN = "authToken";

    private final SharedPreferences mStore;
    private final String mLogin;

    MotoAccount(SharedPreferences store, String login) {
        mStore = store;
        mLogin = login;
    }

    private String read(String key) throws AccountNotFoundException {
        if (!mLogin.equals(mStore.getString(KEY_LOGIN, null))) {
            throw new AccountNotFoundException();
        }
        return mStore.getString(key, null);
    }

    public String getLogin() throws AccountNotFoundException {
        return read(KEY_LOGIN);
    }

    public Provider getProvider() throws AccountNotFoundException {
        return Provider.fromString(read(KEY_PROVIDER));
    }

    public boolean isVerified() throws AccountNotFoundException {
        read(KEY_LOGIN);
        return mStore.getBoolean(KEY_VERIFIED, false);
    }

    public String getUserId() throws AccountNotFoundException {
        return read(KEY_USER_ID);
    }

    /** The MMApi session token; null once the server has rejected it. */
    public String getAuthToken() throws AccountNotFoundException {
        return read(KEY_AUTH_TOKEN);
    }

    public boolean isAuthenticated() throws AccountNotFoundException {
        return !TextUtils.isEmpty(getAuthToken());
    }
}
