/*
 * Base for sending HTTP GET and POST requests and getting the reply as a string, with the actual
 * transport left to a subclass's two-argument sendRequest. The public senders build an Apache
 * HttpGet or HttpPost and pass it through a retry loop. The loop makes up to ten attempts, three
 * seconds apart, when retry is requested, or a single attempt otherwise. A non-null result ends
 * the loop; a null result or an exception moves on to the next attempt.
 */
package com.motorola.mcal.connectivity;

import android.content.Context;
import android.os.SystemClock;

import com.motorola.mcal.exceptions.ConnectionException;
import com.motorola.mcal.exceptions.MCALClientException;
import com.motorola.mcal.util.MCALLog;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public abstract class ConnectivityService {

    private static final String TAG = ConnectivityService.class.getSimpleName();

    private Context context;

    public ConnectivityService(Context context) {
        this.context = context;
    }

    public String sendGetRequest(String reqUrl, boolean retryIfError)
            throws UnknownHostException, ConnectionException {
        HttpGet getRequest = new HttpGet(reqUrl);
        return sendRequest(getRequest, null, retryIfError);
    }

    public String sendPostRequest(String reqUrl, String body, boolean retryIfError)
            throws UnknownHostException, ConnectionException {
        HttpPost postRequest = new HttpPost(reqUrl);
        try {
            // The same body string is also passed on as postData, so the transport receives it in
            // raw form as well as inside the entity.
            postRequest.setEntity(new StringEntity(body));
        } catch (UnsupportedEncodingException uee) {
            // Very unlikely
            throw new ConnectionException(uee.getMessage(), -1);
        }
        return sendRequest(postRequest, body, retryIfError);
    }

    private String sendRequest(HttpUriRequest request, String postData, boolean retryOnError)
            throws ConnectionException {

        // Worked example: with retry on, attempts i = 0 to 9 each sleep 3 seconds after a failure,
        // except the last. A request that fails every time therefore blocks the calling thread for
        // about 27 seconds plus the time of the attempts themselves.
        int numAttempts;
        if (retryOnError) {
            numAttempts = 10;
        } else {
            numAttempts = 1;
        }

        for (int i = 0; i < numAttempts; i++) {
            MCALLog.d(TAG, "Sending request (attempt " + i + ")");
            Exception lastError = null;
            try {
                String s = sendRequest(request, postData);
                if (s != null) {
                    return s;
                }
            } catch (Exception ex) {
                MCALLog.w(TAG, "Unknown error while sending request.  Retrying", ex);
                lastError = ex;
            }
            // lastError is reset on each pass, so only the final attempt's failure is reported. A
            // ConnectionException or MCALClientException is rethrown as is, and anything else is
            // wrapped. If the last attempt simply returned null, lastError is null and a plain
            // ConnectionException is thrown.
            if (i == numAttempts - 1) {
                MCALLog.e(TAG, "ERROR - All retries failed - Could not execute request.");
                if ( lastError instanceof ConnectionException) {
                    throw (ConnectionException)lastError;
                } else if ( lastError instanceof MCALClientException ) {
                    throw (MCALClientException)lastError ;
                }
                throw new ConnectionException("All retries failed, could not execute request", lastError );
            } else {
                // wait 3 seconds before trying again
                MCALLog.i(TAG, "Retrying in 3 seconds...");
                SystemClock.sleep(3 * 1000);
            }
        }
        return null;
    }

    protected abstract String sendRequest(HttpUriRequest request, String postData) throws ConnectionException ;
}
