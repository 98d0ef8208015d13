package com.motorola.ccc.sso.client;

import android.content.Intent;

/**
 * Sign-out: the request is a UserLogoutClient.Request; the reply carries only its error.
 */
public class LogoutUser {
    private LogoutUser() {
    }

    public static class Request extends UserLogoutClient.Request {
        Request() {
        }
    }

    public static class Response extends BaseClient.Response {
        private Response(Intent intent) {
            super(intent);
        }

        /** The response carried by the intent, or null if it holds none. */
        public static Response fromIntent(Intent intent) {
            return intent != null ? BaseClient.checked(intent, new Response(intent)) : null;
        }

        @Override
        protected String getAction() {
            return UserLogoutClient.Response.ACTION;
        }
    }
}
