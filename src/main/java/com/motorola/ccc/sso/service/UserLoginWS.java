/*
 * Implements the web-service call that logs a user in with a provider's access token. Request
 * checks the login, token and provider and, when they are present, prepares a JSON POST body sent
 * with OAuth and without global provisioning. The web-service layer builds the endpoint with
 * getUrl and hands the HTTP status and body to createResponse. Response folds transport errors, an
 * empty body, the server's error field and a mismatched session into one processed error code. On
 * success it exposes the user id, auth token, user name and verification state.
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
 * This is the login WS
 * which is used to log in with the Provider's Access token
 */
class UserLoginWS {
    private static final String TAG = "UserAuth.UserLoginWS";

    private UserLoginWS() {
    }

    static class Request extends MMApiWSRequest {
        public Request(String login, String providerAuthToken,
                MotoAccount.Provider provider, String deviceId) {
            mLogin = login;
            mProviderAuthToken = providerAuthToken;
            // Upper-casing the provider's string form gives the providerType value; with a null
            // provider the field stays null and the request becomes invalid.
            mProvider = (provider != null) ? provider.toString().toUpperCase()
                    : null;
            mDeviceId = deviceId;
            // Built before validation, so a JSON failure, where getPayload returns null, also
            // makes the request invalid.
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
                // Nothing else is set for an invalid request, neither body nor retries nor HTTP
                // method, so isValid has to be checked before sending.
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
         * Produces the same fields as account creation: email, token, providerType, oauthType
         * "oauth2" and deviceId. deviceId is never checked, and a null one is left out because
         * org.json's put removes a key whose value is null.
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
        public String getUrl(String baseUrl, String appId, String deviceId,
                String userId) {
            // Produces baseUrl + /v1/gui/login.json?appid=<encoded appId> and ignores deviceId and
            // userId; for base B and appId "x&y" the result is B/v1/gui/login.json?appid=x%26y.
            StringBuilder url = new StringBuilder(baseUrl);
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

        private static final String MY_URL = "/v1/gui/login.json";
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
                // Any error already found by the base response is kept, and parsing stops.
                mProcessedError = super.getError();
                if (mProcessedError != ErrorTranslator.ErrorCodes.None) {
                    return;
                }

                // A success status with an empty body is treated as a ProtocolError.
                if (TextUtils.isEmpty(response)) {
                    mProcessedError = ErrorTranslator.ErrorCodes.ProtocolError;
                    return;
                }

                JSONObject object = new JSONObject(response);

                // A missing key makes getString or getJSONObject throw, here and in every lookup
                // below, and the catch turns that into ProtocolError.
                String errorString = object.getString("error");
                mProcessedError = UserAuthService.parseError(errorString);
                if (mProcessedError != ErrorTranslator.ErrorCodes.None) {
                    return;
                }

                JSONObject sessionObj = object.getJSONObject("session");
                JSONObject userObj = sessionObj.getJSONObject("userInfo");
                // Unlike account creation, the user name and verification status come from the
                // profile object nested in userInfo, and the login comes from userInfo's login
                // key.
                JSONObject userDetailsObj = userObj.getJSONObject("profile");

                mLogin = userObj.getString("login");
                mUserId = sessionObj.getString("userId");
                mMotoAuthToken = sessionObj.getString("authToken");

                mUserName = userDetailsObj.getString("userName");
                mVerificationStatus = MotoAccount.VerificationStatus.fromString(userDetailsObj
                        .getString("verificationStatus"));

                // Success needs the returned login to match the requested one exactly, case
                // included, plus a non-empty user id and token. Otherwise the code becomes
                // ProtocolError while the fields read above stay set, so getProcessedError must be
                // checked before the getters are relied on.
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
                // Runs after every outcome, including the early returns and the catch.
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
            // False unless the status parsed to Verified, and also false when parsing stopped
            // before reaching it.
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
