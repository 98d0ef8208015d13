package com.motorola.ccc.sso.client;

import android.content.Intent;

/**
 * Reading the account's details from the server again; the reply tells whether they changed.
 */
public class SyncUserInfo {
    private SyncUserInfo() {
    }

    public static class Request extends BaseClient.Request {
        public static final String ACTION = "com.motorola.ccc.sso.client.sync.request";

        Request() {
            super(generateNewId());
        }

        @Override
        protected String getAction() {
            return ACTION;
        }
    }

    public static class Response extends BaseClient.Response {
        public static final String ACTION = "com.motorola.ccc.sso.client.sync.response";

        private final boolean mChanged;

        private Response(Intent intent) {
            super(intent);
            mChanged = intent.getBooleanExtra("changed", false);
        }

        /** The response carried by the intent, or null if it holds none. */
        public static Response fromIntent(Intent intent) {
            return intent != null ? BaseClient.checked(intent, new Response(intent)) : null;
        }

        /** Whether the account on the device changed. */
        public boolean isChanged() {
            return mChanged;
        }

        @Override
        protected String getAction() {
            return ACTION;
        }
    }
}
