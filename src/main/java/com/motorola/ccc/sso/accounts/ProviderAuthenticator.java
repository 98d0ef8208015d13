package com.motorola.ccc.sso.accounts;

import android.content.Intent;

/**
 * Signs in to the Motorola account through another provider's account.
 */
public interface ProviderAuthenticator {
    /** The screen that signs in with the given provider login (null: let the user choose). */
    Intent newAccountLoginIntent(String login);
}
