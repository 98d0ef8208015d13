package com.motorola.ccc.sso.client;

import android.content.Intent;

/**
 * Sending an email to reset the password of a login; the reply carries that login.
 */
public class ResetPassword {
    private ResetPassword() {
    }

    public static class Request extends BaseClient.Request {
        public static final String ACTION = "com.motorola.ccc.sso.client.reset.password.request";

        private final String mLogin;

        Request(String login) {
            super(generateNewId());
            mLogin = login;
        }

        @Override
        protected Intent getIntent() {
            return super.getIntent().putExtra("login", mLogin);
        }

        @Override
        protected String getAction() {
            return ACTION;
        }
    }

    public static class Response extends BaseClient.LoginResponse {
        public static final String ACTION = "com.motorola.ccc.sso.client.reset.password.response";

        private Response(Intent intent) {
            super(intent);
        }

        /** The response carried by the intent, or null if it holds none. */
        public static Response fromIntent(Intent intent) {
            return intent != null ? BaseClient.checked(intent, new Response(intent)) : null;
        }

        @Override
        protected String getAction() {
            return ACTION;
        }
    }
}
