package com.motorola.ccc.sso.client;

import android.content.Intent;

/**
 * The reply to a sign-in (UserLoginClient.Request), read with the login it signed in.
 */
public class LoginUser {
    private LoginUser() {
    }

    public static class Response extends BaseClient.LoginResponse {
        private Response(Intent intent) {
            super(intent);
        }

        /** The response carried by the intent, or null if it holds none. */
        public static Response fromIntent(Intent intent) {
            return intent != null ? BaseClient.checked(intent, new Response(intent)) : null;
        }

        @Override
        protected String getAction() {
            return UserLoginClient.Response.ACTION;
        }
    }
}
