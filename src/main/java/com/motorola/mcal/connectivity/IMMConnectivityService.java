/*
 * Sends HTTP requests by relaying them as JSON messages to a bound remote web service and waiting
 * for the matching answer on a registered callback. Each call creates a WebServiceRequest that
 * tags the JSON with a random request id, stores itself in outstandingRequests, binds to the
 * service if needed, sends the message and waits on its own lock. The callback parses each
 * response, finds the request by its id, fills in the payload or error and wakes the waiting
 * thread. webServiceLock guards the service handle, which is set when the binding connects and
 * cleared when it disconnects or callback registration fails.
 */
package com.motorola.mcal.connectivity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.motorola.blur.service.blur.IMMApiWebService;
import com.motorola.blur.service.blur.IMMApiWebServiceCallback;
import com.motorola.ccc.cce.CCEUtils;
import com.motorola.mcal.exceptions.ConnectionException;
import com.motorola.mcal.exceptions.InvalidServerResponseException;
import com.motorola.mcal.exceptions.MCALClientException;
import com.motorola.mcal.util.DeviceIdProvider;
import com.motorola.mcal.util.MCALLog;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class IMMConnectivityService extends ConnectivityService {

    public static final String TAG =  IMMConnectivityService.class.getSimpleName();

    /**
     * The app id is sent twice: as the appid query parameter, and in the customOAuth block
     * together with the app secret. The secret is stripped from the logged copy of each request.
     */
    private static final String ARGO_APP_ID = "YOUR_APP_ID";
    private static final String ARGO_APP_SECRET = "YOUR_APP_SECRET";

    /**
     * Keys of the outgoing request JSON; the whole request object is nested under REQUEST_KEY.
     */
    private static final String REQUEST_KEY = "request";
    private static final String REQUEST_ID_KEY = "wsReqId";
    private static final String HTTP_METHOD_KEY = "httpMethod";
    private static final String REQUEST_FORMAT_KEY = "requestFormat";
    private static final String SECURE_REQUEST_KEY = "isSecure";
    private static final String BASE_URL_KEY = "baseUrl";
    private static final String QUERY_PARAMS_KEY = "queryParams";
    private static final String NUM_RETRIES_KEY = "retries";
    private static final String PAYLOAD_KEY = "payload";
    private static final String PAYLOAD_TYPE_KEY = "type";
    private static final String PAYLOAD_DATA_KEY = "data";
    private static final String USE_OAUTH_KEY = "useOAuth";
    private static final String APP_ID_QUERY_PARAM = "appid";
    private static final String DEVICE_ID_QUERY_PARAM = "deviceid";

    private static final String APP_ID_KEY = "appId";
    private static final String APP_SECRET_KEY = "appSecret";
    private static final String SIGN_PAYLOAD_KEY = "signPayloadWithAppSecret";

    private static final String RESPONSE_KEY = "response";
    private static final String STATUS_CODE_KEY = "statusCode";
    private static final String ERROR_KEY = "error";
    private static final String ERROR_TEXT_KEY = "errorText";

    private static final String UNKNOWN_ERROR_CODE = "UNKNOWN_ERROR";

    private static final int HTTP_OK = 200;

    // Web service settings
    private IMMApiWebService webService = null;
    private final Object webServiceLock = new Object();
    /**
     * Identifies this client to the web service, both for callback registration and on each
     * wsRequest call. The default constructor builds it from the package name plus the process id,
     * so each process registers its own callback.
     */
    private String webServiceId;
    /**
     * Maps request ids to waiting requests. It is a concurrent map because caller threads add and
     * remove entries while the binder callback thread reads them.
     */
    private Map<String, WebServiceRequest> outstandingRequests = new ConcurrentHashMap<String, WebServiceRequest>();
    private WebServiceIntentProvider webServiceIntentProvider;
    private DeviceIdProvider deviceIdProvider;
    private Context context;

    public IMMConnectivityService(Context context, DeviceIdProvider deviceIdProvider,
            WebServiceIntentProvider webServiceIntentProvider, String webServiceId) {
        super(context);
        this.context = context;
        this.deviceIdProvider = deviceIdProvider;
        this.webServiceIntentProvider = webServiceIntentProvider;
        this.webServiceId = webServiceId;
    }

    /**
     * The default wiring binds through the intent from CCEUtils.getWSProxyServiceIntent and reads
     * device ids from a DeviceIdProvider built on the same context.
     */
    public IMMConnectivityService(Context context) {
        this(
                context,
                new DeviceIdProvider(context),
                new WebServiceIntentProvider() {
                    @Override
                    public Intent getWebServiceIntent() {
                        return CCEUtils.getWSProxyServiceIntent(context);
                    }
                }, context.getPackageName() + ".cssp.IMMConnectivityService" + android.os.Process.myPid());
    }

    /**
     * When the binding connects, the binder is handed to onServiceConnected. When it disconnects,
     * the callback is unregistered and webService is cleared under webServiceLock, so the next
     * request binds again.
     */
    protected ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            IMMConnectivityService.this.onServiceConnected(
                    IMMApiWebService.Stub.asInterface(binder));
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            MCALLog.d(TAG, "Web Service disconnected");
            synchronized (webServiceLock) {
                if (webService != null) {
                    try {
                        webService.unregisterCallback(webServiceId);
                    } catch (Exception ex) {
                        MCALLog.e(TAG, "Failed to unbind webservice callback", ex);
                    }
                }
                webService = null;
            }
        }
    };

    /**
     * Any callback left under the same id is unregistered before a new one is registered. If
     * registration fails, webService is cleared, so waiting requests see no connection. notifyAll
     * wakes every request waiting for the bind, whether or not the registration succeeded.
     */
    public void onServiceConnected(IMMApiWebService service) {
        MCALLog.d(TAG, "Web Service connected");
        synchronized (webServiceLock) {
            webService = service;
            try {
                webService.unregisterCallback(webServiceId);
            } catch (Exception e) {
                MCALLog.w(TAG, "Failed to unregister previous callback");
            }
            try {
                webService.registerCallback(webServiceId, callback);
            } catch (Exception ex) {
                MCALLog.e(TAG, "Failed to register callback with web service", ex);
                webService = null;
            }
            webServiceLock.notifyAll();
        }
    }

    /**
     * Each attempt from the base class retry loop gets a fresh WebServiceRequest with its own
     * lock, response and error fields, so attempts never share state.
     */
    @Override
    protected String sendRequest(HttpUriRequest request, String postData) throws ConnectionException {

        return new WebServiceRequest().sendRequest(request, postData, false);
    }

    private IMMApiWebServiceCallback callback = new IMMApiWebServiceCallback.Stub() {

        // A status code other than 200 becomes a ConnectionException carrying that code, and a
        // missing code becomes InvalidServerResponseException. The payload is read either way and
        // is an empty string when absent.
        @Override
        public void wsResponse(String jsonMessage) throws RemoteException {
            try {
                JSONObject json = new JSONObject(jsonMessage);
                MCALLog.d(TAG, "Got IMM response\n" + json.toString(2));
                JSONObject respObj = json.getJSONObject(RESPONSE_KEY);

                Exception error = null;

                if (respObj.has(STATUS_CODE_KEY)) {
                    int statusCode = respObj.getInt(STATUS_CODE_KEY);
                    if (statusCode != HTTP_OK) {
                        String errorStatus = respObj.optString(ERROR_KEY, UNKNOWN_ERROR_CODE);
                        String errorMsg = respObj.optString(ERROR_TEXT_KEY, "Unknown error");
                        error = new ConnectionException(errorStatus + ": " + errorMsg, statusCode);
                    }
                } else {
                    error = new InvalidServerResponseException("Status code missing");
                }
                String payload = respObj.optString(PAYLOAD_KEY);

                // A response whose id is not in the map, such as one that arrives after its caller
                // timed out and removed its entry, is only logged.
                String requestId = respObj.getString(REQUEST_ID_KEY);
                MCALLog.i(TAG, "Request for to find the requestID from outstandingRequests is " + requestId);
                WebServiceRequest req = outstandingRequests.get(requestId);
                if (req != null) {
                    synchronized (req.callerLock) {
                        req.response = payload;
                        req.error = error;
                        req.callerLock.notifyAll();
                    }
                } else {
                    MCALLog.w(TAG, "Failed to find request " + requestId);
                    // Cannot find request...
                }

            } catch (Exception e) {
                MCALLog.e(TAG, "Failed to parse response\n" + jsonMessage);
            }
        }
    };


    /**
     * BIND_AUTO_CREATE starts the service if it is not running. The binder arrives later through
     * serviceConnection, so callers wait on webServiceLock for it.
     */
    private void bindWebService() {
        Intent intent = webServiceIntentProvider.getWebServiceIntent();
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Represents one in-flight call. Its fields are written by the response callback and read by
     * the caller, both while holding callerLock.
     */
    private class WebServiceRequest {
        private final Object callerLock = new Object();
        private String response = null;
        private Exception error = null;

        private String sendRequest(HttpUriRequest request, String postData, boolean retryOnError)
                throws ConnectionException {
            // Generate requestId
            String requestId = UUID.randomUUID().toString();
            // A null device id aborts the call before any JSON is built. The id is fetched again
            // below for the query parameters.
            String deviceId = deviceIdProvider.getDeviceId();
            if(deviceId == null){
                throw new MCALClientException("Device Id is not generated, please do a factory reset on your device.");
            }

            // Build JSON payload
            JSONObject requestContainer = new JSONObject();
            JSONObject wsReqObj = new JSONObject();
            try {
                Uri uri = Uri.parse(request.getURI().toString());
                String path = request.getURI().getPath();
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }
                wsReqObj.put(REQUEST_ID_KEY, requestId);
                wsReqObj.put(HTTP_METHOD_KEY, request.getMethod());
                wsReqObj.put(BASE_URL_KEY, path);
                wsReqObj.put(REQUEST_FORMAT_KEY, "json");
                wsReqObj.put("appendDeviceId", false);
                wsReqObj.put(SECURE_REQUEST_KEY, true);
                wsReqObj.put(USE_OAUTH_KEY, true);

                // Query parameters from the URI are written over the fixed appid and deviceid
                // entries. A name repeated in the URI keeps only its last value because put
                // overwrites, and a URI parameter named appid or deviceid replaces the built-in
                // one.
                JSONObject queryParams = new JSONObject();
                queryParams.put(APP_ID_QUERY_PARAM, ARGO_APP_ID);
                queryParams.put(DEVICE_ID_QUERY_PARAM, deviceIdProvider.getDeviceId() );

                Set<String> paramNames = uri.getQueryParameterNames();
                if(paramNames!=null && !paramNames.isEmpty()) {
                    for(String paramName : paramNames ) {
                        for(String paramValue : uri.getQueryParameters(paramName) ) {
                            queryParams.put(paramName, paramValue);
                        }
                    }
                }
                wsReqObj.put(QUERY_PARAMS_KEY, queryParams);

                JSONObject oauth = new JSONObject();
                oauth.put(APP_ID_KEY, ARGO_APP_ID);
                oauth.put(APP_SECRET_KEY, ARGO_APP_SECRET);
                oauth.put(SIGN_PAYLOAD_KEY, false);
                wsReqObj.put("customOAuth", oauth);
                wsReqObj.put(NUM_RETRIES_KEY, 0);
                // A body is attached only for POST, where postData is non-null. It goes out as a
                // string under data, typed as json.
                if (postData != null) {
                    JSONObject payloadObject = new JSONObject();
                    payloadObject.put(PAYLOAD_TYPE_KEY, "json");
                    payloadObject.put(PAYLOAD_DATA_KEY, postData);
                    wsReqObj.put(PAYLOAD_KEY, payloadObject);
                }
                requestContainer.put(REQUEST_KEY, wsReqObj);
                // Log a copy without the app secret
                JSONObject loggedRequest = new JSONObject(requestContainer.toString());
                loggedRequest.getJSONObject(REQUEST_KEY).getJSONObject("customOAuth").remove(APP_SECRET_KEY);
                MCALLog.d(TAG, "Sending IMM Request\n" + loggedRequest.toString(2));

            } catch (Exception ex) {
                // Any failure while building, including a URI with no path, is rethrown through
                // wrapExceptionIfNeeded before the request is registered.
                throw MCALClientException.wrapExceptionIfNeeded( "Failed to build WebService payload", ex);
            }

            // Save request so that we can match up responses
            outstandingRequests.put(requestId, this);

            try {
                String requestString = requestContainer.toString();
                // callerLock is taken before sending and held until wait releases it. The callback
                // must take the same lock to deliver, so it cannot notify before this thread is
                // waiting, and the wake-up is never lost.
                synchronized (callerLock) {
                    // webServiceLock is held across bind, wait and send. Its wait releases the
                    // lock, so onServiceConnected can set webService and notify.
                    synchronized (webServiceLock) {
                        // Connect to CCE Web Service
                        if (webService == null) {
                            bindWebService();
                            try {
                                // Waits up to 10 seconds for the binding. A timeout, an interrupt
                                // or a failed callback registration all leave webService null and
                                // end in ConnectionException.
                                webServiceLock.wait(10000);
                            } catch (InterruptedException ie) {
                                MCALLog.e(TAG, "Interrupted while waiting for webService binder", ie);
                                Thread.currentThread().interrupt();
                            }
                            if (webService == null) {
                                throw new ConnectionException("Failed to bind to WebService", -1);
                            }
                        }
                        try {
                            webService.wsRequest(webServiceId, requestString, null);
                        } catch (Exception ex) {
                            throw new ConnectionException("Failed to connect to WebService", ex);
                        }
                    }
                    // Wait for response
                    try {
                        // Waits up to 10 seconds. A timeout or an interrupt falls through to the
                        // checks below, where a response that is still null counts as a timeout.
                        callerLock.wait(10000);
                    } catch (InterruptedException ie) {
                        MCALLog.e(TAG, "Interrupted while waiting for webservice response", ie);
                        Thread.currentThread().interrupt();
                    }
                    // An error from the callback takes precedence over any payload. A
                    // ConnectionException is rethrown as is, so the base retry loop also passes it
                    // on unchanged; anything else goes through wrapExceptionIfNeeded.
                    if (error != null) {
                        // Calling thread must handle errors
                        if (error instanceof ConnectionException) {
                            throw (ConnectionException) error;
                        } else {
                            throw MCALClientException.wrapExceptionIfNeeded(error);                        }
                    }
                    MCALLog.i(TAG, "response from request " + this.response);
                    // Ensure response is not null
                    if (response == null) {
                        throw new ConnectionException("Timeout occurred before response was received", -1);
                    }
                    return response;
                }
            } finally {
                MCALLog.i(TAG, "Removing the outstandingRequests stack for the requestId *** " + requestId );
                outstandingRequests.remove(requestId);
            }
        }

    }  // end WebServiceRequest

    /**
     * Supplies the Intent used to bind to the web service.
     */
    public interface WebServiceIntentProvider {
        public Intent getWebServiceIntent();
    }
}
