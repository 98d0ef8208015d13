/*
 * Defines the logout request and response exchanged as Intents; neither adds fields of its own, so
 * each is defined by its action string and what the base classes hold. Both expand methods return
 * null for a null Intent, a different action, or a rebuilt message that fails isValid.
 */
package com.motorola.ccc.sso.client;

import android.content.Intent;

import com.motorola.blur.service.blur.ErrorTranslator;

public class UserLogoutClient {
    private UserLogoutClient() {
    }

    public static class Request extends BaseClient.Request {
        public static final String ACTION = "com.motorola.ccc.sso.client.logout.request";

        public static Request expand(Intent intent) {
            if (intent != null && ACTION.equals(intent.getAction())) {
                Request request = new Request(intent);
                if (request.isValid()) {
                    return request;
                }
            }
            return null;
        }

        protected Request() {
            // A locally created request takes a new id, while the Intent constructor restores one
            // from the Intent.
            super(generateNewId());
        }

        private Request(Intent intent) {
            super(intent);
        }

        @Override
        protected String getAction() {
            return ACTION;
        }

        /**
         * The response records only the outcome code for this request.
         */
        public Response createResponse(ErrorTranslator.ErrorCodes errorCode) {
            return new Response(this, errorCode);
        }
    };

    public static class Response extends BaseClient.Response {
        public static final String ACTION = "com.motorola.ccc.sso.client.logout.response";

        public static Response expand(Intent intent) {
            if (intent != null && ACTION.equals(intent.getAction())) {
                Response response = new Response(intent);
                if (response.isValid()) {
                    return response;
                }
            }
            return null;
        }

        private Response(Request request, ErrorTranslator.ErrorCodes errorCode) {
            super(request, errorCode);
        }

        private Response(Intent intent) {
            super(intent);
        }

        @Override
        protected String getAction() {
            return ACTION;
        }
    };

};
