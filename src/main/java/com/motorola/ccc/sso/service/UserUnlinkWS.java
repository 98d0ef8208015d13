/*
 * Implements the web-service call that removes the association between a user and a device.
 * Request sends no body: the device and user ids go into the URL path, and it is sent as an HTTP
 * DELETE with global provisioning, OAuth and the user session enabled. Response yields only a
 * processed error code, taken in turn from the transport result, an empty body check and the
 * server's error field.
 */
package com.motorola.ccc.sso.service;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.blur.service.blur.ErrorTranslator;
import com.motorola.blur.service.blur.ws.MMApiWSRequest;
import com.motorola.blur.service.blur.ws.MMApiWSResponse;

import org.json.JSONException;
import org.json.JSONObject;

/* This is the unlink WS
 * which is used to unlink the user from the device
 */
class UserUnlinkWS {
    private static String TAG = "UserAuth.UserUnlinkWS";

    private UserUnlinkWS() {
    }

    static class Request extends MMApiWSRequest {
        /**
         * The second argument is stored as the session token. All three values must be non-empty,
         * or the request is only marked invalid and none of its HTTP settings are set.
         */
        public Request(String userId, String providerAuthToken, String deviceId) {
            mUserId = userId;
            mSessionToken = providerAuthToken;
            mDeviceId = deviceId;

            if (TextUtils.isEmpty(mUserId) ||
                    TextUtils.isEmpty(mSessionToken) ||
                    TextUtils.isEmpty(mDeviceId)) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "missing mandatory param: " +
                            (TextUtils.isEmpty(mUserId) ? "userId " : "") +
                            (TextUtils.isEmpty(mSessionToken) ? "token " : "")
                            +
                            (TextUtils.isEmpty(mDeviceId) ? "deviceId " : ""));
                }
                mIsValid = false;
            } else {
                mMaxRetries = RETRY_COUNT;
                mHttpRequestType = HttpRequestType.DELETE;
                mUseGlobalProvisioning = true;
                mUseOAuth = true;
                mUseUserSession = true;
                mIsValid = true;
            }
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
            // Uses the stored ids, not the deviceId and userId arguments; with base B, device D,
            // user U and appId A it yields B/v1/gui/association.json/D/U?appid=A.
            StringBuilder url = new StringBuilder(baseUrl);
            url.append(getRootUrl());
            url.append("/" + mDeviceId);
            url.append("/" + mUserId);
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

        private String mUserId;
        private String mDeviceId;

        private static final String MY_URL = "/v1/gui/association.json";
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
                // A base-level error ends processing before the body is examined.
                mProcessedError = super.getError();
                if (mProcessedError != ErrorTranslator.ErrorCodes.None) {
                    return;
                }

                // Although the request has no body, the server must still answer with a JSON body;
                // an empty one counts as a ProtocolError.
                if (TextUtils.isEmpty(response)) {
                    mProcessedError = ErrorTranslator.ErrorCodes.ProtocolError;
                    return;
                }

                JSONObject object = new JSONObject(response);

                String errorString = object.getString("error");
                // The parsed server error is the final result, with no session to check; a missing
                // error key throws JSONException and becomes ProtocolError.
                mProcessedError = UserAuthService.parseError(errorString);
            } catch (JSONException e) {
                Log.e(TAG, "Response: failed to parse: " + e);
                mProcessedError = ErrorTranslator.ErrorCodes.ProtocolError;
            } finally {
                // Logged on every path, including the early returns and the catch.
                Log.i(TAG, "Response: statusCode=" + statusCode +
                        ", errorCode=" + mProcessedError);
            }
        }

        @Override
        public String getAction() {
            return "";
        }

        public ErrorTranslator.ErrorCodes getProcessedError() {
            return mProcessedError;
        }

        private ErrorTranslator.ErrorCodes mProcessedError;
    }
};
