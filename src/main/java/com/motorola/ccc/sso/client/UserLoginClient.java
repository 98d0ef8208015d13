/*
 * Defines the login request and response that travel as Intents between a client and the sign-on
 * service. A caller builds a Request from a login, a provider token and a provider, and sends it
 * as an Intent from getIntent. The receiving side rebuilds it with expand, answers through
 * createResponse, and the Response goes back the same way to be rebuilt by Response.expand. Each
 * expand checks isValid after rebuilding, so a malformed or foreign Intent yields null instead of
 * a half-filled object.
 */
package com.motorola.ccc.sso.client;

import android.content.Intent;
import android.text.TextUtils;

import com.motorola.blur.service.blur.ErrorTranslator;
import com.motorola.ccc.sso.accounts.MotoAccount;

public class UserLoginClient {
    private UserLoginClient() {
    }

    public static class Request extends BaseClient.Request {
        public static final String ACTION = "com.motorola.ccc.sso.client.login.request";

        /**
         * Returns null for a null Intent, another action or a request failing isValid, so a
         * non-null result has a non-empty login and token and a provider.
         */
        public static Request expand(Intent intent) {
            if (intent != null && ACTION.equals(intent.getAction())) {
                Request request = new Request(intent);
                if (request.isValid()) {
                    return request;
                }
            }
            return null;
        }

        protected Request(String login, String providerAuthToken,
                MotoAccount.Provider provider) {
            // Locally built requests take a new id from generateNewId, while the Intent
            // constructor takes its id from the Intent instead.
            super(generateNewId());
            mLogin = login;
            mProviderAuthToken = providerAuthToken;
            mProvider = provider;
        }

        private Request(Intent intent) {
            super(intent);
            mLogin = intent.getStringExtra("login");
            mProviderAuthToken = intent.getStringExtra("providerAuthToken");
            // The provider arrives as the string written by getIntent; if fromString gives back
            // null, isValid rejects the request.
            mProvider = MotoAccount.Provider.fromString(intent.getStringExtra("provider"));
        }

        @Override
        public boolean isValid() {
            return super.isValid() && !TextUtils.isEmpty(mLogin)
                    && !TextUtils.isEmpty(mProviderAuthToken)
                    && mProvider != null;
        }

        @Override
        protected Intent getIntent() {
            Intent intent = super.getIntent();
            intent.putExtra("login", mLogin);
            intent.putExtra("providerAuthToken", mProviderAuthToken);
            // Stored as text so the Intent constructor can restore it with Provider.fromString;
            // toString and fromString must stay in step.
            intent.putExtra("provider", mProvider.toString());
            return intent;
        }

        @Override
        protected String getAction() {
            return ACTION;
        }

        public String getLogin() {
            return mLogin;
        }

        public String getProviderAuthToken() {
            return mProviderAuthToken;
        }

        public MotoAccount.Provider getProvider() {
            return mProvider;
        }

        public Response createResponse(ErrorTranslator.ErrorCodes errorCode, String userId,
                String motoAuthToken) {
            Response response = new Response(this, errorCode, userId,
                    motoAuthToken);
            return response;
        }

        private String mLogin;
        private String mProviderAuthToken;
        private MotoAccount.Provider mProvider;
    };

    public static class Response extends BaseClient.Response {
        public static final String ACTION = "com.motorola.ccc.sso.client.login.response";

        public static Response expand(Intent intent) {
            if (intent != null && ACTION.equals(intent.getAction())) {
                Response response = new Response(intent);
                if (response.isValid()) {
                    return response;
                }
            }
            return null;
        }

        /**
         * On success both values must be non-empty, or the code is replaced by NullPointerError;
         * for example a success with user id "u1" and a null token ends as NullPointerError.
         */
        private Response(Request request, ErrorTranslator.ErrorCodes errorCode, String userId,
                String motoAuthToken) {
            super(request, errorCode);
            if (isSuccess()) {
                mUserId = userId;
                mMotoAuthToken = motoAuthToken;
                if (TextUtils.isEmpty(mUserId)
                        || TextUtils.isEmpty(mMotoAuthToken)) {
                    setError(ErrorTranslator.ErrorCodes.NullPointerError);
                }
            }
        }

        /**
         * Applies the same check to values read back from the Intent, so a received success
         * lacking either value also becomes NullPointerError.
         */
        private Response(Intent intent) {
            super(intent);
            if (isSuccess()) {
                mUserId = intent.getStringExtra("userId");
                mMotoAuthToken = intent.getStringExtra("motoAuthToken");
                if (TextUtils.isEmpty(mUserId)
                        || TextUtils.isEmpty(mMotoAuthToken)) {
                    setError(ErrorTranslator.ErrorCodes.NullPointerError);
                }
            }
        }

        @Override
        public Intent getIntent() {
            Intent intent = super.getIntent();
            // The id and token are only written on success, matching the Intent constructor, which
            // only reads them in that case.
            if (isSuccess()) {
                intent.putExtra("userId", getUserId());
                intent.putExtra("motoAuthToken", getMotoAuthToken());
            }
            return intent;
        }

        @Override
        protected String getAction() {
            return ACTION;
        }

        public String getUserId() {
            return mUserId;
        }

        public String getMotoAuthToken() {
            return mMotoAuthToken;
        }

        private String mUserId;
        private String mMotoAuthToken;
    };

};
