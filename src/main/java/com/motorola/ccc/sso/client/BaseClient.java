/*
 * Base classes for the intent messages exchanged with the account service. A Request writes its
 * action and id into an intent. A Response is built either from the request it answers, copying
 * its id, or from a received intent. checked() accepts a parsed response only when the intent's
 * action matches and both id and error were read. The shared id lets a caller match a broadcast
 * reply to the request it sent.
 */
package com.motorola.ccc.sso.client;

import android.content.Intent;
import android.text.TextUtils;

import com.motorola.blur.service.blur.ErrorTranslator;

import java.util.UUID;

/**
 * Requests to the account service and its responses travel as intents: a request under its
 * action with its id, a response under the matching response action with the request's id and an
 * error code.
 */
public class BaseClient {
    static final String EXTRA_ID = "requestId";
    static final String EXTRA_ERROR = "error";

    private BaseClient() {
    }

    public abstract static class Request {
        private final String mId;

        protected Request(String id) {
            mId = id;
        }

        protected Request(Intent intent) {
            mId = intent.getStringExtra(EXTRA_ID);
        }

        /**
         * A random UUID string per request, so replies to several requests of one kind can be told
         * apart.
         */
        protected static String generateNewId() {
            return UUID.randomUUID().toString();
        }

        public String getId() {
            return mId;
        }

        /**
         * A request rebuilt from an intent without the id extra is invalid.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(mId);
        }

        /**
         * Subclasses call this first and add their own extras to the returned intent.
         */
        protected Intent getIntent() {
            return new Intent(getAction()).putExtra(EXTRA_ID, mId);
        }

        protected abstract String getAction();
    }

    public abstract static class Response {
        private final String mId;
        private ErrorTranslator.ErrorCodes mError;

        protected Response(Request request, ErrorTranslator.ErrorCodes error) {
            mId = request.getId();
            mError = error;
        }

        protected Response(Intent intent) {
            mId = intent.getStringExtra(EXTRA_ID);
            // valueOf throws on a missing extra (null) or an unknown name; either leaves mError
            // null, which isValid then reports as invalid.
            try {
                mError = ErrorTranslator.ErrorCodes.valueOf(intent.getStringExtra(EXTRA_ERROR));
            } catch (RuntimeException e) {
                mError = null;
            }
        }

        public String getId() {
            return mId;
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(mId) && mError != null;
        }

        /**
         * Only None counts as success; a null error from a bad intent is not success.
         */
        public boolean isSuccess() {
            return mError == ErrorTranslator.ErrorCodes.None;
        }

        public ErrorTranslator.ErrorCodes getError() {
            return mError;
        }

        public void setError(ErrorTranslator.ErrorCodes error) {
            mError = error;
        }

        /**
         * mError must be set here, since name() is called on it.
         */
        public Intent getIntent() {
            return new Intent(getAction()).putExtra(EXTRA_ID, mId).putExtra(EXTRA_ERROR, mError.name());
        }

        protected abstract String getAction();
    }

    /** A response that also carries the login it concerns. */
    public abstract static class LoginResponse extends Response {
        private final String mLogin;

        protected LoginResponse(Request request, ErrorTranslator.ErrorCodes error, String login) {
            super(request, error);
            mLogin = login;
        }

        protected LoginResponse(Intent intent) {
            super(intent);
            mLogin = intent.getStringExtra("login");
        }

        public String getLogin() {
            return mLogin;
        }

        @Override
        public Intent getIntent() {
            return super.getIntent().putExtra("login", mLogin);
        }
    }

    /** The response read from the intent if the intent holds one of its kind, else null. */
    static <T extends Response> T checked(Intent intent, T response) {
        // The action is compared first, so a reply of another kind is refused even if its id and
        // error parse.
        return response.getAction().equals(intent.getAction()) && response.isValid() ? response : null;
    }
}
