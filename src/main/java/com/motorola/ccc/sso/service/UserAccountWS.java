package com.motorola.ccc.sso.service;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.blur.service.blur.ErrorTranslator;
import com.motorola.blur.service.blur.ws.MMApiWSRequest;
import com.motorola.blur.service.blur.ws.MMApiWSResponse;
import com.motorola.ccc.sso.accounts.AccountNotFoundException;
import com.motorola.ccc.sso.accounts.MotoAccount;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * The account WS besides create, login and unlink: the password reset email, and the calls of a
 * signed-in user under its user id with its session (password change, sync of the user info,
 * verification email). Each is a POST of a JSON body, answered with an "error".
 */
class UserAccountWS {
    private static final String TAG = "UserAuth.UserAccountWS";

    private UserAccountWS() {
    }

    /**
     * A POST to the path, followed by the user id for the call of an account (with its session).
     * Every field value, and the account's id and session, must be given: else the request is
     * invalid, with no method set.
     */
    static class Request extends MMApiWSRequest {
        private final String mPath;
        private final boolean mIsValid;

        Request(String path, MotoAccount account, String... fields) {
            String userId = null;
            try {
                if (account != null) {
                    userId = account.getUserId();
                    mSessionToken = account.getAuthToken();
                }
            } catch (AccountNotFoundException e) {
                Log.w(TAG, "Request: the account is gone");
            }
            mPath = account != null ? path + "/" + userId : path;
            mUseUserSession = account != null;
            boolean valid = account == null || !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(mSessionToken);
            JSONObject payload = new JSONObject();
            try {
                for (int i = 0; i < fields.length; i += 2) {
                    valid &= !TextUtils.isEmpty(fields[i + 1]);
                    payload.put(fields[i], fields[i + 1]);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Request: failed to construct: " + e);
                valid = false;
            }
            if (valid) {
                mData = payload.toString().getBytes();
                mMaxRetries = RETRY_COUNT;
                mHttpRequestType = HttpRequestType.POST;
                mUseOAuth = true;
            }
            mIsValid = valid;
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
            return mPath;
        }

        @Override
        public String getUrl(String baseUrl, String appId, String deviceId, String userId) {
            return baseUrl + getRootUrl() + "?appid=" + Uri.encode(appId);
        }

        @Override
        public MMApiWSResponse createResponse(int statusCode, byte[] data) {
            return new Response(statusCode, data, false);
        }

        @Override
        public boolean isSecure() {
            return true;
        }

        private static final int RETRY_COUNT = 3;
    }

    /** Sends the password reset email of the account of this login. */
    static class ResetPassword extends Request {
        ResetPassword(String login) {
            super("/v1/gui/password/reset.json", null, "email", login);
        }
    }

    /** Sets the user's new password, given the current one. */
    static class ChangePassword extends Request {
        ChangePassword(MotoAccount account, String password, String newPassword) {
            super("/v1/gui/password.json", account, "password", password, "newPassword", newPassword);
        }
    }

    /** Reads the user's info: the reply carries it as the login reply does. */
    static class SyncUserInfo extends Request {
        SyncUserInfo(MotoAccount account) {
            super("/v1/gui/userinfo.json", account);
        }

        @Override
        public MMApiWSResponse createResponse(int statusCode, byte[] data) {
            return new Response(statusCode, data, true);
        }
    }

    /** Sends the user's verification email again. */
    static class VerifyUser extends Request {
        VerifyUser(MotoAccount account) {
            super("/v1/gui/verify.json", account);
        }
    }

    static class Response extends MMApiWSResponse {
        private ErrorTranslator.ErrorCodes mProcessedError;
        private MotoAccount.VerificationStatus mVerificationStatus;

        /** withUserInfo: the reply must carry userInfo:{login, profile:{verificationStatus}}. */
        Response(int statusCode, byte[] data, boolean withUserInfo) {
            super(statusCode, data);
            mProcessedError = super.getError();
            try {
                if (mProcessedError == ErrorTranslator.ErrorCodes.None) {
                    JSONObject object = new JSONObject(data != null ? new String(data) : "");
                    mProcessedError = UserAuthService.parseError(object.getString("error"));
                    if (withUserInfo && mProcessedError == ErrorTranslator.ErrorCodes.None) {
                        mVerificationStatus = MotoAccount.VerificationStatus.fromString(object
                                .getJSONObject("userInfo").getJSONObject("profile")
                                .getString("verificationStatus"));
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Response: failed to parse: " + e);
                mProcessedError = ErrorTranslator.ErrorCodes.ProtocolError;
            }
            Log.i(TAG, "Response: statusCode=" + statusCode + ", errorCode=" + mProcessedError);
        }

        public ErrorTranslator.ErrorCodes getProcessedError() {
            return mProcessedError;
        }

        /** The user's state (a sync's reply only). */
        public boolean isAccountVerified() {
            return mVerificationStatus == MotoAccount.VerificationStatus.Verified;
        }

        @Override
        public String getAction() {
            return "";
        }
    }
}
