package com.motorola.ccc.sso.client;

import android.content.Intent;

/**
 * Resending the email that verifies the account; the reply carries the account's login.
 */
public class VerifyUser {
    private VerifyUser() {
    }

    public static class Request extends BaseClient.Request {
        public static final String ACTION = "com.motorola.ccc.sso.client.verify.request";

        Request() {
            super(generateNewId());
        }

        @Override
        protected String getAction() {
            return ACTION;
        }
    }

    public static class Response extends BaseClient.LoginResponse {
        public static final String ACTION = "com.motorola.ccc.sso.client.verify.response";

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
