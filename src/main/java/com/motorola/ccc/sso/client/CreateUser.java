/*
 * Message pair for creating an account, used on both sides. The client builds a Request and sends
 * it as an intent; the receiving side rebuilds it with fromIntent and answers with createResponse.
 * The reply copies the request's id and login so the sender can match it. This request is checked
 * for its content as well as for its id.
 */
package com.motorola.ccc.sso.client;

import android.content.Intent;
import android.text.TextUtils;

import com.motorola.blur.service.blur.ErrorTranslator;

/**
 * Creating a Motorola account from a name, an email and a password; the reply carries the new
 * account's login.
 */
public class CreateUser {
    private CreateUser() {
    }

    public static class Request extends BaseClient.Request {
        public static final String ACTION = "com.motorola.ccc.sso.client.create.request";

        private final String mName;
        private final String mLogin;
        private final String mPassword;

        Request(String name, String login, String password) {
            super(generateNewId());
            mName = name;
            mLogin = login;
            mPassword = password;
        }

        private Request(Intent intent) {
            super(intent);
            mName = intent.getStringExtra("name");
            mLogin = intent.getStringExtra("login");
            mPassword = intent.getStringExtra("password");
        }

        /** The request carried by the intent, or null if it holds none. */
        public static Request fromIntent(Intent intent) {
            // The action is tested before anything is read, so an intent of another kind never
            // becomes a Request.
            Request r = intent != null && ACTION.equals(intent.getAction()) ? new Request(intent) : null;
            return r != null && r.isValid() ? r : null;
        }

        @Override
        public boolean isValid() {
            // Login and password must be non-empty; the name may be empty, so a request with only
            // login and password is still valid.
            return super.isValid() && !TextUtils.isEmpty(mLogin) && !TextUtils.isEmpty(mPassword);
        }

        @Override
        protected Intent getIntent() {
            return super.getIntent().putExtra("name", mName).putExtra("login", mLogin)
                    .putExtra("password", mPassword);
        }

        @Override
        protected String getAction() {
            return ACTION;
        }

        public String getName() {
            return mName;
        }

        public String getLogin() {
            return mLogin;
        }

        public String getPassword() {
            return mPassword;
        }

        /**
         * Builds the reply on the receiving side with this request's id and login, e.g. a request
         * for login x answered with None gives a successful reply whose getLogin() is x.
         */
        public Response createResponse(ErrorTranslator.ErrorCodes error) {
            return new Response(this, error);
        }
    }

    public static class Response extends BaseClient.LoginResponse {
        public static final String ACTION = "com.motorola.ccc.sso.client.create.response";

        private Response(Request request, ErrorTranslator.ErrorCodes error) {
            super(request, error, request.getLogin());
        }

        private Response(Intent intent) {
            super(intent);
        }

        /** The response carried by the intent, or null if it holds none. */
        public static Response fromIntent(Intent intent) {
            // The login extra is read too, but checked requires only id and error, so a reply with
            // a matching action and no login still passes.
            return intent != null ? BaseClient.checked(intent, new Response(intent)) : null;
        }

        @Override
        protected String getAction() {
            return ACTION;
        }
    }
}
