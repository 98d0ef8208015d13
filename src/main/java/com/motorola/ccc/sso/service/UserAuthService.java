/*
 * Turns account request broadcasts into calls on a bound web-service proxy, and answers each one
 * with a response broadcast limited to this package. handleRequest picks a branch from the action
 * and the stored account's login, builds a web-service request, and hands send a callback. send
 * files the request and callback under a fresh id, then either passes the request to the proxy at
 * once or queues it until the binding connects. The proxy's JSON replies arrive on a binder
 * thread, are posted to the main looper and matched by id in done, which runs the callback.
 * Callbacks update the stored account through MotoAccountManager before replying.
 */
package com.motorola.ccc.sso.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.blur.service.blur.ErrorTranslator.ErrorCodes;
import com.motorola.blur.service.blur.IMMApiWebService;
import com.motorola.blur.service.blur.IMMApiWebServiceCallback;
import com.motorola.blur.service.blur.ws.MMApiWSRequest;
import com.motorola.blur.service.blur.ws.MMApiWSResponse;
import com.motorola.ccc.cce.CCEUtils;
import com.motorola.ccc.sso.accounts.AccountNotFoundException;
import com.motorola.ccc.sso.accounts.MotoAccount;
import com.motorola.ccc.sso.accounts.MotoAccountManager;
import com.motorola.ccc.sso.client.ChangePassword;
import com.motorola.ccc.sso.client.CreateUser;
import com.motorola.ccc.sso.client.ResetPassword;
import com.motorola.ccc.sso.client.SyncUserInfo;
import com.motorola.ccc.sso.client.UserLoginClient;
import com.motorola.ccc.sso.client.UserLogoutClient;
import com.motorola.ccc.sso.client.VerifyUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Carries out the account requests of the screens (the *.request actions of
 * com.motorola.ccc.sso.client): signs in, creates the account and signs out through the MMApi web
 * services, which the cloud services' web-service proxy calls, keeps the account in
 * MotoAccountManager and broadcasts the matching response; so are the password reset, and the
 * password change, sync of the user info and verification email of the account (UserAccountWS).
 */
public class UserAuthService extends Service {
    private static final String TAG = "UserAuth.Service";
    /**
     * Passed to each request's getUrl when sendToProxy builds the proxy call.
     */
    private static final String APP_ID = "YOUR_APP_ID";

    /**
     * Receives the typed response of one web-service call; each implementation casts it to the
     * response class its request creates.
     */
    private interface WSCallback {
        void onResponse(MMApiWSResponse response);
    }

    /**
     * Proxy replies are posted to this main-looper handler, so the request maps are only touched
     * on the main thread, where start commands and connection callbacks also run.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Requests awaiting a reply, keyed by the id made in send; mWsCallbacks holds the callback
     * under the same id, and done removes both together.
     */
    private final Map<String, MMApiWSRequest> mWsRequests = new HashMap<String, MMApiWSRequest>();
    private final Map<String, WSCallback> mWsCallbacks = new HashMap<String, WSCallback>();
    /**
     * Ids queued while no proxy is connected, in the order they were sent; onServiceConnected
     * sends them and clears the list.
     */
    private final List<String> mUnsent = new ArrayList<String>();
    /**
     * Names this service instance to the proxy when registering and sending: a fixed prefix plus a
     * random UUID.
     */
    private final String mClientId = "com.motorola.ccc.sso.UserAuthService" + UUID.randomUUID();
    private IMMApiWebService mWebService;
    /**
     * Becomes true when bindService succeeds and stays true until destroy, which keeps send from
     * binding twice.
     */
    private boolean mBinding;

    /** The error code named by a reply's "error" field; empty means none. */
    static ErrorCodes parseError(String error) {
        if (TextUtils.isEmpty(error)) {
            return ErrorCodes.None;
        }
        // Names are matched ignoring case, so "invalidtokenerror" gives InvalidTokenError; a text
        // that names no code gives ProtocolError.
        for (ErrorCodes code : ErrorCodes.values()) {
            if (code.name().equalsIgnoreCase(error)) {
                return code;
            }
        }
        return ErrorCodes.ProtocolError;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so requests reach this service only as start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped and gets no answer.
        if (intent != null) {
            handleRequest(intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters under mClientId before unbinding; requests still pending at this point get
        // no callback and no reply.
        if (mWebService != null) {
            try {
                mWebService.unregisterCallback(mClientId);
            } catch (Exception e) {
                Log.w(TAG, "failed to unregister: " + e);
            }
        }
        if (mBinding) {
            unbindService(mConnection);
        }
        super.onDestroy();
    }

    private MotoAccountManager accounts() {
        return MotoAccountManager.get(this);
    }

    /**
     * Login of the stored account, or null when there is none or its data is gone
     * (AccountNotFoundException); handleRequest reads null as signed out.
     */
    private String accountLogin() {
        MotoAccount account = accounts().getAccount();
        try {
            return account != null ? account.getLogin() : null;
        } catch (AccountNotFoundException e) {
            return null;
        }
    }

    private void reply(Intent response) {
        // Limits the broadcast to this app's own package.
        response.setPackage(getPackageName());
        sendBroadcast(response);
    }

    private void handleRequest(Intent intent) {
        String action = intent.getAction();
        // Read once before dispatch. The change, sync and verify branches run only when it is
        // non-null; otherwise they fall through to the NotAllowedError branch below.
        String login = accountLogin();
        String deviceId = CCEUtils.getDeviceID(this);
        if (UserLoginClient.Request.ACTION.equals(action)) {
            final UserLoginClient.Request request = UserLoginClient.Request.expand(intent);
            if (request == null) {
                replyError(intent, ErrorCodes.InvalidParamsError);
            } else if (login != null && !login.equalsIgnoreCase(request.getLogin())) {
                reply(request.createResponse(ErrorCodes.NotAllowedError, null, null).getIntent());
            } else {
                loginUser(request, deviceId);
            }
        } else if (CreateUser.Request.ACTION.equals(action)) {
            final CreateUser.Request request = CreateUser.Request.fromIntent(intent);
            if (request == null) {
                replyError(intent, ErrorCodes.InvalidParamsError);
            } else if (login != null) {
                reply(request.createResponse(ErrorCodes.NotAllowedError).getIntent());
            } else {
                send(new UserCreateWS.Request(request.getLogin(), request.getPassword(),
                        MotoAccount.Provider.Motorola, deviceId), new WSCallback() {
                    @Override
                    public void onResponse(MMApiWSResponse r) {
                        UserCreateWS.Response response = (UserCreateWS.Response) r;
                        // Only a success stores the account, but the response is broadcast in
                        // every case with the server's processed error.
                        if (response.getProcessedError() == ErrorCodes.None) {
                            signedIn(response.getLogin(), MotoAccount.Provider.Motorola,
                                    response.getUserId(), response.getMotoAuthToken(),
                                    response.isAccountVerified());
                        }
                        reply(request.createResponse(response.getProcessedError()).getIntent());
                    }
                });
            }
        } else if (UserLogoutClient.Request.ACTION.equals(action)) {
            UserLogoutClient.Request request = UserLogoutClient.Request.expand(intent);
            if (request == null) {
                replyError(intent, ErrorCodes.InvalidParamsError);
            } else {
                logoutUser(request, deviceId);
            }
        } else if (ResetPassword.Request.ACTION.equals(action)) {
            // A reset needs no stored account: the email comes from the request's "login" extra
            // and is echoed back as the login.
            String email = intent.getStringExtra("login");
            call(intent, new UserAccountWS.ResetPassword(email), email);
        } else if (login != null && ChangePassword.Request.ACTION.equals(action)) {
            call(intent, new UserAccountWS.ChangePassword(accounts().getAccount(),
                    intent.getStringExtra("password"), intent.getStringExtra("newPassword")), login);
        } else if (login != null && SyncUserInfo.Request.ACTION.equals(action)) {
            call(intent, new UserAccountWS.SyncUserInfo(accounts().getAccount()), login);
        } else if (login != null && VerifyUser.Request.ACTION.equals(action)) {
            call(intent, new UserAccountWS.VerifyUser(accounts().getAccount()), login);
        } else if (action != null && action.endsWith(".request")) {
            replyError(intent, ErrorCodes.NotAllowedError);
        }
    }

    /** Answers a request that could not be read or carried out with only an error. */
    private void replyError(Intent request, ErrorCodes error) {
        reply(response(request, error));
    }

    /** The response to the request: its action, id and the error. */
    private static Intent response(Intent request, ErrorCodes error) {
        // Drops the last 8 characters (".request") and appends ".response", so "a.b.request"
        // becomes "a.b.response". The action is taken to end with that suffix, and requestId is
        // copied so the screen can match the answer.
        String action = request.getAction();
        return new Intent(action.substring(0, action.length() - ".request".length()) + ".response")
                .putExtra("requestId", request.getStringExtra("requestId"))
                .putExtra("error", error.name());
    }

    /**
     * Carries out a reset, change, sync or verify request and answers it with the server's error
     * and the login; a sync stores the account's verified state and tells whether it changed.
     */
    private void call(final Intent intent, final UserAccountWS.Request call, final String login) {
        // A request that fails its own check is answered at once and never reaches the server.
        if (!call.isValid()) {
            // an account whose session the server rejected has none to send
            boolean noSession = call.useUserSession() && TextUtils.isEmpty(call.getSessionToken());
            reply(response(intent, noSession ? ErrorCodes.InvalidTokenError : ErrorCodes.InvalidParamsError)
                    .putExtra("login", login));
            return;
        }
        send(call, new WSCallback() {
            @Override
            public void onResponse(MMApiWSResponse r) {
                UserAccountWS.Response response = (UserAccountWS.Response) r;
                ErrorCodes error = response.getProcessedError();
                // A rejected session clears the stored token but keeps the account; calls made
                // without a user session leave the token alone.
                if (error == ErrorCodes.InvalidTokenError && call.useUserSession()) {
                    accounts().setAuthToken(null); // the server rejected the session
                }
                Intent reply = response(intent, error).putExtra("login", login);
                // For a successful sync, setVerified stores the server's verified flag, and
                // "changed" is added only when it returns true.
                if (call instanceof UserAccountWS.SyncUserInfo && error == ErrorCodes.None
                        && accounts().setVerified(response.isAccountVerified())) {
                    reply.putExtra("changed", true);
                }
                reply(reply);
            }
        });
    }

    /**
     * Sends the sign-in with the provider's token, then answers with the processed error, the user
     * id, the Moto token and the server's login under "login".
     */
    private void loginUser(final UserLoginClient.Request request, final String deviceId) {
        send(new UserLoginWS.Request(request.getLogin(), request.getProviderAuthToken(),
                request.getProvider(), deviceId), new WSCallback() {
            @Override
            public void onResponse(MMApiWSResponse r) {
                UserLoginWS.Response response = (UserLoginWS.Response) r;
                ErrorCodes error = response.getProcessedError();
                // Only this case does not reply here: provisionUser sends a create call and
                // answers the same request instead.
                if (error == ErrorCodes.AccountNotFound
                        && request.getProvider() == MotoAccount.Provider.Google) {
                    // a Google account signs up with its token on first sign-in
                    provisionUser(request, deviceId);
                    return;
                }
                if (error == ErrorCodes.None) {
                    signedIn(response.getLogin(), request.getProvider(), response.getUserId(),
                            response.getMotoAuthToken(), response.isAccountVerified());
                }
                reply(request.createResponse(error, response.getUserId(), response.getMotoAuthToken())
                        .getIntent().putExtra("login", response.getLogin()));
            }
        });
    }

    /**
     * Creates the account with the provider token and answers the original sign-in request, so the
     * screen sees one login response whichever path ran.
     */
    private void provisionUser(final UserLoginClient.Request request, String deviceId) {
        send(new UserCreateWS.Request(request.getLogin(), request.getProviderAuthToken(),
                request.getProvider(), deviceId), new WSCallback() {
            @Override
            public void onResponse(MMApiWSResponse r) {
                UserCreateWS.Response response = (UserCreateWS.Response) r;
                ErrorCodes error = response.getProcessedError();
                if (error == ErrorCodes.None) {
                    signedIn(response.getLogin(), request.getProvider(), response.getUserId(),
                            response.getMotoAuthToken(), response.isAccountVerified());
                }
                reply(request.createResponse(error, response.getUserId(), response.getMotoAuthToken())
                        .getIntent().putExtra("login", response.getLogin()));
            }
        });
    }

    /**
     * Compares logins ignoring case. The same login only gets the new token; any other login, or
     * no stored account (equalsIgnoreCase(null) is false), goes to addAccount with every field.
     */
    private void signedIn(String login, MotoAccount.Provider provider, String userId,
            String authToken, boolean verified) {
        if (login.equalsIgnoreCase(accountLogin())) {
            accounts().setAuthToken(authToken);
        } else {
            accounts().addAccount(login, provider, userId, authToken, verified);
        }
    }

    /**
     * Unlinks the device on the server with the stored user id and token, then drops the local
     * account.
     */
    private void logoutUser(final UserLogoutClient.Request request, String deviceId) {
        MotoAccount account = accounts().getAccount();
        UserUnlinkWS.Request unlink = null;
        try {
            if (account != null) {
                unlink = new UserUnlinkWS.Request(account.getUserId(), account.getAuthToken(), deviceId);
            }
        } catch (AccountNotFoundException e) {
            // An account whose data is gone is treated as absent, so nothing is removed below.
            account = null;
        }
        // With no account, or an unlink that fails its own check, the request is answered as a
        // success without a server call.
        if (unlink == null || !unlink.isValid()) {
            // nothing the server knows of to unlink: the session is gone already
            if (account != null) {
                accounts().removeAccount();
            }
            reply(request.createResponse(ErrorCodes.None).getIntent());
            return;
        }
        send(unlink, new WSCallback() {
            @Override
            public void onResponse(MMApiWSResponse r) {
                ErrorCodes error = ((UserUnlinkWS.Response) r).getProcessedError();
                // AccountNotFound counts as success: the server no longer knows the account, so it
                // is removed locally too and the screen sees None.
                if (error == ErrorCodes.None || error == ErrorCodes.AccountNotFound) {
                    error = ErrorCodes.None;
                    accounts().removeAccount();
                } else if (error == ErrorCodes.InvalidTokenError) {
                    accounts().setAuthToken(null);
                }
                reply(request.createResponse(error).getIntent());
            }
        });
    }

    // Web-service proxy

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Registers the callback before sending queued requests, so their replies have a
            // receiver; if registration fails, the requests are still sent.
            mWebService = IMMApiWebService.Stub.asInterface(binder);
            try {
                mWebService.registerCallback(mClientId, mCallback);
            } catch (Exception e) {
                Log.e(TAG, "failed to register with the web service: " + e);
            }
            // The list is copied and cleared first, so it is empty while the queued ids go out in
            // the order they were queued.
            List<String> unsent = new ArrayList<String>(mUnsent);
            mUnsent.clear();
            for (String id : unsent) {
                sendToProxy(id);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later sends see no proxy. Because mBinding stays true, they queue in mUnsent instead
            // of binding again, and go out if the system reconnects the binding.
            mWebService = null;
            // the requests the proxy was carrying out get no reply
            for (String id : new ArrayList<String>(mWsRequests.keySet())) {
                // Queued ids were never sent, so they wait for the next connection; every other
                // pending request is finished with STATUS_TIMEOUT. The key set is copied because
                // done removes from the map.
                if (!mUnsent.contains(id)) {
                    done(id, MMApiWSResponse.STATUS_TIMEOUT, null);
                }
            }
        }
    };

    private final IMMApiWebServiceCallback mCallback = new IMMApiWebServiceCallback.Stub() {
        @Override
        public void wsResponse(final String json) {
            // wsResponse arrives on a binder thread; posting to the main looper keeps all map
            // access on one thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onWsResponse(json);
                }
            });
        }
    };

    /**
     * Files the request and callback under a fresh random id. It then sends the request now if the
     * proxy is connected, or queues it and starts the binding if none is under way.
     */
    private void send(MMApiWSRequest request, WSCallback callback) {
        String id = UUID.randomUUID().toString();
        mWsRequests.put(id, request);
        mWsCallbacks.put(id, callback);
        if (mWebService != null) {
            sendToProxy(id);
            return;
        }
        mUnsent.add(id);
        if (!mBinding) {
            mBinding = bindService(CCEUtils.getWSProxyServiceIntent(this), mConnection, BIND_AUTO_CREATE);
            // A failed bind answers this request at once through done with STATUS_TIMEOUT, so its
            // callback runs before send returns; mBinding stays false, so the next send tries
            // again.
            if (!mBinding) {
                Log.e(TAG, "no web service to bind");
                mUnsent.remove(id);
                done(id, MMApiWSResponse.STATUS_TIMEOUT, null);
            }
        }
    }

    /** The proxy's request: method, path, query, body and how the call is authorised. */
    private void sendToProxy(String id) {
        MMApiWSRequest request = mWsRequests.get(id);
        // Builds the full URL with an empty first argument, the app id and the device id, then
        // splits it: "/p/q?a=1" gives baseUrl "p/q" (leading slash dropped) and queryParams
        // {"a":"1"}.
        Uri url = Uri.parse(request.getUrl("", APP_ID, CCEUtils.getDeviceID(this), null));
        try {
            JSONObject query = new JSONObject();
            for (String name : url.getQueryParameterNames()) {
                query.put(name, url.getQueryParameter(name));
            }
            JSONObject ws = new JSONObject().put("wsReqId", id)
                    .put("httpMethod", request.getHttpRequestType().name())
                    .put("baseUrl", url.getPath().substring(1)).put("queryParams", query)
                    .put("isSecure", request.isSecure()).put("useOAuth", request.useOAuth())
                    .put("retries", request.getMaxRetries())
                    .put("useUserSession", request.useUserSession())
                    .put("sessionToken", request.getSessionToken());
            // The body bytes are sent as a UTF-8 string with type "json"; a request without a body
            // sends no payload.
            if (request.getData() != null) {
                ws.put("payload", new JSONObject().put("type", "json")
                        .put("data", new String(request.getData(), "UTF-8")));
            }
            mWebService.wsRequest(mClientId, new JSONObject().put("request", ws).toString(), null);
        } catch (Exception e) {
            Log.e(TAG, "failed to send a request: " + e);
            done(id, MMApiWSResponse.STATUS_TIMEOUT, null);
        }
    }

    private void onWsResponse(String json) {
        try {
            // Expects {"response":{"wsReqId","statusCode","payload"}}; a missing status code reads
            // as 0, and a missing payload gives null data.
            JSONObject response = new JSONObject(json).getJSONObject("response");
            String payload = response.optString("payload", null);
            done(response.getString("wsReqId"), response.optInt("statusCode"),
                    payload != null ? payload.getBytes("UTF-8") : null);
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            // An unreadable reply is only logged; its request stays pending until the proxy
            // disconnects.
            Log.e(TAG, "failed to read a response: " + e);
        }
    }

    /**
     * Removes the id from both maps and runs its callback with the typed response the request
     * builds. An id already finished, such as a late reply after a disconnect timeout, finds no
     * request and is ignored.
     */
    private void done(String id, int statusCode, byte[] data) {
        MMApiWSRequest request = mWsRequests.remove(id);
        WSCallback callback = mWsCallbacks.remove(id);
        if (request != null) {
            callback.onResponse(request.createResponse(statusCode, data));
        }
    }
}
