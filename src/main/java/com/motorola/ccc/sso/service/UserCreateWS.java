/*
 * Implements the web-service call that creates an account from a provider's access token. Request
 * validates its inputs and, when they are present, prepares a JSON POST body sent with OAuth and
 * without global provisioning. The web-service layer then takes the endpoint from getUrl and
 * passes the HTTP status and body to createResponse. Response reduces the outcome to one processed
 * error code, checking the transport error, the body, the server's error field and the returned
 * session in that order. On success it exposes the new user's id, auth token, name and
 * verification state.
 */
package com.motorola.ccc.sso.service;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.blur.service.blur.ErrorTranslator;
import com.motorola.blur.service.blur.ws.MMApiWSRequest;
import com.motorola.blur.service.blur.ws.MMApiWSResponse;
import com.motorola.ccc.sso.accounts.MotoAccount;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This is the account provisioning WS
 * which is used to create a Account by using Provider's Access token
 */
class UserCreateWS {
    private static final String TAG = "UserAuth.UserCreateWS";

    private UserCreateWS() {
    }

    static class Request extends MMApiWSRequest {
        public Request(String login, String providerAuthToken,
                MotoAccount.Provider provider, String deviceId) {
            mLogin = login;
            mProviderAuthToken = providerAuthToken;
            // The provider's string form is upper-cased for the providerType field; a null
            // provider leaves mProvider null, which makes the request invalid below.
            mProvider = (provider != null) ? provider.toString().toUpperCase()
                    : null;
            mDeviceId = deviceId;
            // The payload is built before the checks, so a JSON failure, which makes getPayload
            // return null, also marks the request invalid.
            String jsonPayload = getPayload();
            if (TextUtils.isEmpty(mLogin) ||
                    TextUtils.isEmpty(mProviderAuthToken) ||
                    TextUtils.isEmpty(mProvider) ||
                    TextUtils.isEmpty(jsonPayload)) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "missing mandatory param: " +
                            (TextUtils.isEmpty(mLogin) ? "login " : "") +
                            (TextUtils.isEmpty(mProviderAuthToken) ? "token "
                                    : "") +
                            (TextUtils.isEmpty(mProvider) ? "provider "
                                    : ""));
                }
                // An invalid request gets no body, retry count or HTTP method, so isValid must be
                // checked before the request is sent.
                mIsValid = false;
            } else {
                mData = jsonPayload.getBytes();
                mMaxRetries = RETRY_COUNT;
                mHttpRequestType = HttpRequestType.POST;
                mUseGlobalProvisioning = false;
                mUseOAuth = true;
                mIsValid = true;
            }
        }

        /**
         * For login L, token T, provider P and device D this gives
         * {"email":"L","token":"T","providerType":"P","oauthType":"oauth2","deviceId":"D"}.
         * deviceId is not validated, and a null one is dropped because org.json's put removes a
         * key mapped to null.
         */
        private String getPayload() {
            JSONObject object = new JSONObject();
            try {
                object.put("email", mLogin);
                object.put("token", mProviderAuthToken);
                object.put("providerType", mProvider);
                object.put("oauthType", "oauth2");
                object.put("deviceId", mDeviceId);
            } catch (JSONException e) {
                Log.e(TAG, "Request: failed to construct: " + e);
                object = null;
            }
            return ((object != null) ? object.toString() : null);
        }

        public boolean isValid() {
            return mIsValid;
        }

        @Override
        public String id() {
            return "";
        }

        @Override
        protected String getRootUrl() {
            return MY_URL;
        }

        @Override
        public String getUrl(String urlBase, String appId, String clientId,
                String accountId) {

            // Gives urlBase + /v1/gui/user.json?appid=<encoded appId>; for base B and appId "a b"
            // that is B/v1/gui/user.json?appid=a%20b. clientId and accountId are not used.
            StringBuilder url = new StringBuilder(urlBase);
            url.append(getRootUrl());
            url.append("?appid=").append(Uri.encode(appId));
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Request: url = " + url.toString());
            }

            return url.toString();
        }

        @Override
        public MMApiWSResponse createResponse(int statusCode, byte[] data) {
            return new Response(statusCode, data, this);
        }

        @Override
        public boolean isSecure() {
            return true;
        }

        private boolean mIsValid;

        private String mLogin;
        private String mProviderAuthToken;
        private String mProvider;
        private String mDeviceId;

        private static String MY_URL = "/v1/gui/user.json";
        private static final int RETRY_COUNT = 3;
    };

    static class Response extends MMApiWSResponse {
        public Response(int statusCode, byte[] data, Request request) {
            super(statusCode, data);

            final String response = (data != null) ? new String(data) : null;
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Response: " + response);
            }

            try {
                // An error already found by the base response wins, and parsing stops.
                mProcessedError = super.getError();
                if (mProcessedError != ErrorTranslator.ErrorCodes.None) {
                    return;
                }

                // A success status with no body counts as a ProtocolError.
                if (TextUtils.isEmpty(response)) {
                    mProcessedError = ErrorTranslator.ErrorCodes.ProtocolError;
                    return;
                }

                JSONObject object = new JSONObject(response);

                // getString and getJSONObject throw JSONException for an absent key, so a missing
                // error field, like any missing key below, ends in ProtocolError through the
                // catch.
                String errorString = object.getString("error");
                mProcessedError = UserAuthService.parseError(errorString);
                if (mProcessedError != ErrorTranslator.ErrorCodes.None) {
                    return;
                }

                JSONObject sessionObj = object.getJSONObject("session");
                JSONObject userObj = sessionObj.getJSONObject("userInfo");

                mLogin = userObj.getString("email");
                mUserName = userObj.getString("name");
                mUserId = sessionObj.getString("userId");
                mMotoAuthToken = sessionObj.getString("authToken");

                mVerificationStatus = MotoAccount.VerificationStatus.fromString(userObj
                        .getString("verificationStatus"));

                // The echoed email must equal the requested login exactly, so "A@x" against "a@x"
                // fails, and the id and token must be non-empty. Otherwise the code becomes
                // ProtocolError while fields such as mLogin stay filled, so getProcessedError
                // decides whether the getters are usable.
                if (TextUtils.equals(mLogin, request.mLogin) &&
                        !TextUtils.isEmpty(mUserId) &&
                        !TextUtils.isEmpty(mMotoAuthToken)) {
                    // All good
                    return;
                }
                Log.e(TAG, "Response: unexpected params");
                mProcessedError = ErrorTranslator.ErrorCodes.ProtocolError;
            } catch (JSONException e) {
                Log.e(TAG, "Response: failed to parse: " + e);
                mProcessedError = ErrorTranslator.ErrorCodes.ProtocolError;
            } finally {
                // Runs on every path, including the early returns and the catch, so each response
                // logs its status and final code.
                Log.i(TAG, "Response: statusCode=" + statusCode +
                        ", errorCode=" + mProcessedError);
            }
        }

        public ErrorTranslator.ErrorCodes getProcessedError() {
            return mProcessedError;
        }

        public String getLogin() {
            return mLogin;
        }

        public String getUserName() {
            return mUserName;
        }

        public String getUserId() {
            return mUserId;
        }

        public String getMotoAuthToken() {
            return mMotoAuthToken;
        }

        public boolean isAccountVerified() {
            // False for any status other than Verified, and also when parsing stopped before the
            // status was read.
            return mVerificationStatus == MotoAccount.VerificationStatus.Verified;
        }

        @Override
        public String getAction() {
            return "";
        }

        private ErrorTranslator.ErrorCodes mProcessedError;

        private String mLogin;
        private String mUserName;
        private String mUserId;
        private String mMotoAuthToken;
        private MotoAccount.VerificationStatus mVerificationStatus;
    }
};
