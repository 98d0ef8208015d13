/*
 * Message pair for changing the password: the request carries the current and the new password as
 * extras under its own action. The reply is read only through fromIntent, which gives null unless
 * the intent has the response action, an id and a known error.
 */
package com.motorola.ccc.sso.client;

import android.content.Intent;

/**
 * Changing the password of the account; the reply carries only its error.
 */
public class ChangePassword {
    private ChangePassword() {
    }

    public static class Request extends BaseClient.Request {
        public static final String ACTION = "com.motorola.ccc.sso.client.change.password.request";

        private final String mPassword;
        private final String mNewPassword;

        /**
         * Package-private: requests are made through UserAuthClient, and each gets a fresh id
         * here.
         */
        Request(String password, String newPassword) {
            super(generateNewId());
            mPassword = password;
            mNewPassword = newPassword;
        }

        @Override
        protected Intent getIntent() {
            return super.getIntent().putExtra("password", mPassword).putExtra("newPassword", mNewPassword);
        }

        @Override
        protected String getAction() {
            return ACTION;
        }
    }

    public static class Response extends BaseClient.Response {
        public static final String ACTION = "com.motorola.ccc.sso.client.change.password.response";

        private Response(Intent intent) {
            super(intent);
        }

        /** The response carried by the intent, or null if it holds none. */
        public static Response fromIntent(Intent intent) {
            // A null intent gives null instead of failing.
            return intent != null ? BaseClient.checked(intent, new Response(intent)) : null;
        }

        @Override
        protected String getAction() {
            return ACTION;
        }
    }
}
