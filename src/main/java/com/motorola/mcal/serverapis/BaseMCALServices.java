package com.motorola.mcal.serverapis;

import android.content.Context;

import com.motorola.mcal.MCALFactory;
import com.motorola.mcal.connectivity.ConnectivityService;
import com.motorola.mcal.exceptions.ConnectionException;
import com.motorola.mcal.exceptions.InvalidServerResponseException;
import com.motorola.mcal.exceptions.NetworkException;
import com.motorola.mcal.util.MCALConstants;
import com.motorola.mcal.util.MCALLog;
import com.motorola.mcal.util.MCALUtils;

import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base Class for all the MCAL Server API's. Provides a interface for URL related tasks connection
 * to the server. Note the class does not introduce any template mechanism. The intent behind the
 * base class as it provides a library of functions shared across diff server api.
 */
public abstract class BaseMCALServices {

    private final static String TAG = BaseMCALServices.class.getSimpleName();

    // server response
    private static final String SERVER_STATUS_RESPONSE = "status";

    private static final String SERVER_ERROR_STATUS = "error";

    private static final String SERVER_ERROR_MESSAGE_RESPONSE = "message";


    private Context context;

    private ConnectivityService connectivityService;

    public BaseMCALServices(Context context) {
        this.context = context;
        // Uses the factory's connectivity service; the second constructor lets a caller supply its
        // own.
        connectivityService = MCALFactory.getConnectivityService(context);
    }

    /**
     * @hide Constructor taking an explicit connectivity service
     */
    public BaseMCALServices(Context context, ConnectivityService connectService) {
        this.context = context;
        connectivityService = connectService;
    }

    protected Context getContext() {
        return context;
    }

    private static final String LOCAL_PATH = "localPath";

    private static final String DIRECTORY_TYPE = "directoryType";

    /**
     * Returns the response received for the sending a GET request to server
     *
     * @param url The URL to which the get request is to be made
     * @return String containing the response received from the server
     * @throws MCALServerException When there are any errors connecting
     */
    protected String sendGet(String url) throws MCALUtils.MCALServerException {

        try {
            // UnknownHostException and ConnectionException both surface as NetworkException, so a
            // ConnectionException's status code can only be reached through the cause.
            String response = connectivityService.sendGetRequest(url, true);

            // Response bodies are logged only in debuggable builds.
            if (MCALConstants.IS_DEBUGGABLE) {
                MCALLog.d(TAG, "Response\n" + response);
            }

            return response;
        } catch (UnknownHostException e) {
            MCALLog.e(TAG, "UnknownHostExceptionn.", e);
            throw new NetworkException(e);
        } catch (ConnectionException e) {
            MCALLog.e(TAG, "ConnectionException." + e.toString() + " - Status code: ", e);
            throw new NetworkException(e);
        }
    }


    /**
     * Returns the response received for the sending a POST request to server
     *
     * @param url     The URL to which the Post request is to be made
     * @param payload String containing the payload information for the post
     * @return String containing the response received from the server
     * @throws MCALServerException When there are any errors connecting
     */
    protected String sendPost(String url, String payload) throws MCALUtils.MCALServerException {
        try {

            // The payload is logged only in debuggable builds.
            if (MCALConstants.IS_DEBUGGABLE) {
                MCALLog.d(TAG, "Payload: " + payload);
            }
            String response = connectivityService.sendPostRequest(url, payload, true);

            if (MCALConstants.IS_DEBUGGABLE) {
                MCALLog.d(TAG, "Response\n" + response);
            }

            return response;
        } catch (UnknownHostException e) {
            MCALLog.e(TAG, "Unknown host error occured when connecting to server", e);
            throw new NetworkException(e);
        } catch (ConnectionException e) {
            MCALLog.e(TAG, "Error connecting to server", e);
            throw new NetworkException(e);
        }
    }


    /**
     * Input string representing the server response is parased and returned as a JSONObject. An
     * exception InvalidServerResponseException is thrown if there is an error parsing the string.
     *
     * @param response String response received from the server
     * @return JSONObject representing the received response
     */
    protected JSONObject parseJsonResponse(String response) {

        // A null body is reported as an invalid server response instead of being handed to the
        // parser.
        if (response == null) {
            MCALLog.d(TAG, "Response is Null");
            throw new InvalidServerResponseException("Server returned null response");
        }

        try {
            // Parse failures are rethrown as the unchecked InvalidServerResponseException, never
            // as JSONException.
            return new JSONObject(response);
        } catch (JSONException je) {
            MCALLog.e(TAG, "Failed to parase server response " + response, je);
            throw new InvalidServerResponseException(je);
        }
    }

    /**
     * Checks the server response JSONObject for an error status
     *
     * @param responseJson JSONObject response of the server
     * @throws MCALServerException exception thrown if the server reported an error or the
     *             response cannot be parsed
     */
    protected void checkForErrorResponse(JSONObject responseJson)
            throws MCALUtils.MCALServerException {
        // A missing status field gives null, and that is treated as success.
        String status = getStatusResponse(responseJson);
        if (status != null) {
            try {
                // since the status response field contains other
                // values as well, need to use contains.
                if (status.contains(SERVER_ERROR_STATUS)) {
                    // error status response, extract the error message
                    String errorMsg = null;
                    if (responseJson.has(SERVER_ERROR_MESSAGE_RESPONSE)) {
                        errorMsg = responseJson.getString(SERVER_ERROR_MESSAGE_RESPONSE);
                    } else {
                        // Should never get here if the server is sanely implemented.
                        errorMsg = "Unknown Error";
                    }
                    // The code -1 is used both for errors reported by the server and for parse
                    // failures.
                    throw new MCALUtils.MCALServerException(errorMsg, -1);
                }
            } catch (JSONException je) {
                MCALLog.e(TAG, "Failed to parase server response", je);
                throw new MCALUtils.MCALServerException(je.toString(), -1);
            }
        }
    }

    /**
     * Retrieves the status response of the server response JSONObject
     *
     * @param response JSONObject response of the server
     * @return Status string received from the server
     * @throws MCALServerException exception thrown if there is error parsing the response
     */
    protected String getStatusResponse(JSONObject response) throws MCALUtils.MCALServerException {
        try {
            // Returns null when the status field is absent, so callers treat that as no status.
            return response.has(SERVER_STATUS_RESPONSE) ? response.getString(SERVER_STATUS_RESPONSE)
                    : null;
        } catch (JSONException je) {
            MCALLog.e(TAG, "Failed to parase server response " + response, je);
            throw new MCALUtils.MCALServerException(je.toString(), -1);
        }
    }
}
