/*
 * Downloads a cloud file to local storage and lists file metadata through a replaceable provider
 * of FileMetadataServices. downloadFile signs a GET request with an OAuth header whose timestamp
 * includes mTimeSkew. On a 200 response it streams the body to disk through writeStreamToFile,
 * which reports progress to the callback. A 403 whose error body carries the server time updates
 * mTimeSkew and repeats the request once, and later requests on the same instance keep the
 * corrected skew. Other failures reach the caller as MCALClientException or NetworkException.
 */
package com.motorola.mcal.datatypes;

import android.content.Context;

import com.motorola.mcal.DownloadCallback;
import com.motorola.mcal.DownloadStatus;
import com.motorola.mcal.data.CloudFileDetails;
import com.motorola.mcal.data.CloudFileFilter;
import com.motorola.mcal.exceptions.MCALClientException;
import com.motorola.mcal.exceptions.NetworkException;
import com.motorola.mcal.exceptions.UnsupportedFilterException;
import com.motorola.mcal.serverapis.FileMetadataServices;
import com.motorola.mcal.util.MCALLog;
import com.motorola.mcal.util.MCALUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class Files {

    /**
     * Tag for logging.
     */
    private static final String TAG = Files.class.getSimpleName();

    /**
     * Android application context.
     */
    private Context context;

    /**
     * Supplies the FileMetadataServices used by each listFiles call; the second constructor lets
     * the caller pass its own provider.
     */
    private FileMetadataServicesProvider fileMetadataServicesProvider;

    /**
     * Seconds added to the local clock for oauth_timestamp. It starts at 10 and is replaced by
     * checkErrorStreamForTimeRefused when the server reports its own time, so it is shared by
     * every download on this instance.
     */
    long mTimeSkew = 10; // time in secs

    /**
     * Creates a Files instance backed by the default metadata services.
     * @param context Application context
     */
    public Files(Context context) {

        this.context = context;
        // Create provider for metadata services.
        this.fileMetadataServicesProvider = new FileMetadataServicesProvider() {
            @Override
            public FileMetadataServices getFileMetadataServices(Context c) {
                // A new FileMetadataServices is created on every call rather than kept.
                return new FileMetadataServices(c);
            }
        };
    }

    /**
     * listFiles will use the given provider instead of the default one.
     */
    public Files(Context context, FileMetadataServicesProvider metadataServicesProvider) {
        this.context = context;

        this.fileMetadataServicesProvider = metadataServicesProvider;
    }

    /**
     * Downloads the specified file.
     * @param file File to be downloaded
     */
    public void downloadFile(CloudFileDetails file, DownloadCallback callback, String targetLocation)
            throws NetworkException, MCALClientException {
        // Starts with one timestamp retry allowed.
        downloadFile(file, callback, targetLocation, true);
    }

    /** A refused time stamp is retried once, with the skew the server reported. */
    private void downloadFile(CloudFileDetails file, DownloadCallback callback, String targetLocation,
            boolean mayRetry) throws NetworkException, MCALClientException {

        int responseCode;
        long totalBytes = 0;
        MCALLog.d(TAG, "downloadFile ");
        totalBytes = file.getFileSize();
        MCALLog.d(TAG, " totalBytes " + totalBytes);

        // Checked before any connection is opened, so details without a URL fail without network
        // use.
        if (file.getDownloadUrl() == null) {
            throw new MCALClientException(" No url link to download the file from cloud");
        }
        HttpURLConnection httpurlconnection = null;
        try {
            URL url = new URL(file.getDownloadUrl());
            // The header is rebuilt on every attempt, so a retry signs with the mTimeSkew just
            // updated from the server's error reply.
            OAuthMessage oAuthMessage = computeOAuthRequest("GET", url.toString(),
                    "YOUR_APP_ID", "YOUR_APP_SECRET",
                    "YOUR_APP_SECRET");

            httpurlconnection = (HttpURLConnection) url.openConnection();
            // Connect and read are each limited to 30 seconds; a timeout surfaces as IOException
            // and becomes NetworkException below.
            httpurlconnection.setConnectTimeout(30000);
            httpurlconnection.setReadTimeout(30000);
            httpurlconnection.setDoInput(true);
            httpurlconnection.setRequestProperty("x-mcps-sessionId", file.getSessionId());
            httpurlconnection.setRequestProperty("Content-Type", "application/octet-stream");
            httpurlconnection.setRequestProperty("Authorization",
                    oAuthMessage.getAuthorizationHeader(""));
            httpurlconnection.connect();
            responseCode = httpurlconnection.getResponseCode();
            MCALLog.d(TAG, "code : **** " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                MCALLog.d(TAG, "HTTP Ok ");
                InputStream inputStream = httpurlconnection.getInputStream();
                writeStreamToFile(inputStream, file.getFileName(), callback, totalBytes,
                        targetLocation);

            } else {
                MCALLog.d(TAG, "HTTP Not Ok ");
                if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    InputStream errorStream = httpurlconnection.getErrorStream();
                    // checkErrorStreamForTimeRefused updates mTimeSkew before the retry signs its
                    // request. The nested call passes false, so a second refused timestamp ends in
                    // the "expired" exception instead of retrying again.
                    if (mayRetry && checkErrorStreamForTimeRefused(errorStream)) {
                        MCALLog.d(TAG, " Server timeStamp needsRetry");
                        // Closes this connection before the nested attempt opens its own; the
                        // finally block disconnects it again afterwards.
                        httpurlconnection.disconnect();
                        downloadFile(file, callback, targetLocation, false);
                    } else {
                        throw new MCALClientException(
                                "Download URL expired, please try re-fetch the list");
                    }
                } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new MCALClientException("Unauthorized use of api");
                } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw new MCALClientException("Download cancelled");
                } else {
                    throw new MCALClientException("Error downloading the file, please try re-fetch the list");
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            MCALLog.e(TAG, "error malformed URL " + e);
            throw new MCALClientException("Error malformed url "+e.getMessage());
        } catch (OAuthException e) {
            e.printStackTrace();
            MCALLog.e(TAG, "error " + e);
            throw new MCALClientException("Error constructing OAuth "+e.getMessage());
        } catch (URISyntaxException e) {
            e.printStackTrace();
            MCALLog.e(TAG, "error " + e);
            throw new MCALClientException("Error constructing url "+e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            MCALLog.e(TAG, "connection error " + e);
            throw new NetworkException("Failed to download file ", e);
        } finally {
            if (httpurlconnection != null) {
                httpurlconnection.disconnect();
            }
        }
    }

    /**
     * Asks the provider for a fresh metadata service and hands it the filter. Server errors are
     * wrapped into MCALClientException, and filter errors are passed through
     * UnsupportedFilterException.wrapExceptionIfNeeded.
     */
    public List<CloudFileDetails> listFiles(CloudFileFilter filter)
            throws MCALClientException, UnsupportedFilterException {
        try {
            FileMetadataServices metaServices = this.fileMetadataServicesProvider.
                    getFileMetadataServices(this.context);
            return metaServices.list(filter);
        } catch (MCALUtils.MCALServerException e) {
            throw MCALClientException.wrapExceptionIfNeeded("Failed to list file metadata", e);
        } catch (UnsupportedFilterException e) {
            throw UnsupportedFilterException.wrapExceptionIfNeeded("No valid filters", e);
        }
    }

    /**
     * Builds an OAuthMessage for the given method and URL from a consumer key, consumer secret and
     * access token, with no request token or token secret.
     */
    private OAuthMessage computeOAuthRequest(String operation, String url, String appId,
            String appSecret, String authToken)
            throws IOException, OAuthException, URISyntaxException {
        OAuthConsumer consumer = new OAuthConsumer(null, appId, appSecret, null);
        OAuthAccessor accessor = new OAuthAccessor(consumer);
        accessor.accessToken = authToken;
        accessor.requestToken = null;
        accessor.tokenSecret = null;
        OAuthMessage request = new OAuthMessage(operation, url, null);
        // Example: a local time of 1,000,000 s with the default skew of 10 gives oauth_timestamp
        // 1,000,010.
        long currentTimeSec = System.currentTimeMillis() / 1000;
        request.addParameter("oauth_timestamp",
                String.valueOf(currentTimeSec + mTimeSkew));
        request.addRequiredParameters(accessor);
        return request;
    }

    /**
     * Reads the whole 403 error body, parses it as JSON and inspects its "error_text" value. Only
     * text with "serverTimeInMills" before a colon and a millisecond count after it counts as a
     * time error. A read failure, a non-JSON body, a missing key or text without a colon returns
     * false and leaves mTimeSkew unchanged.
     */
    private boolean checkErrorStreamForTimeRefused(InputStream errorStream) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];

        boolean isTimeSkewError = false;
        MCALLog.d(TAG, "mTimeSkew is " + mTimeSkew);
        try {
            int resp = 0;
            while (true) {
                resp = errorStream.read(buffer);
                if (resp != -1) {
                    bos.write(buffer, 0, resp);
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            MCALLog.d(TAG, " Exception " + e);
            return isTimeSkewError;
        }

        String bufferText = new String(bos.toString());
        MCALLog.d(TAG, "bufferText " + bufferText);

        JSONObject jobj = null;
        String data = "";
        try {
            jobj = new JSONObject(bufferText);
            data = jobj.get("error_text").toString();


        } catch (JSONException e) {
            MCALLog.d(TAG, "json response error " + e);
            return isTimeSkewError;
        }
        // if server return time
        String[] fields = data.split(":");
        MCALLog.d(TAG, "Response text " + data);
        MCALLog.d(TAG, " length " + fields.length);

        if (fields.length < 2) {
            return isTimeSkewError;
        }

        MCALLog.d(TAG, " fields[0] " + fields[0]);
        MCALLog.d(TAG, " fields[1] " + fields[1]);
        if (fields[0].contains("serverTimeInMills")) {
            long serverTime = Long.parseLong(fields[1]);
            // Example: a server time of 1,000,060,000 ms against a local 1,000,000,000 ms gives
            // 60,000 / 1000 = 60 s, so the retried timestamp is 60 s ahead of local time.
            mTimeSkew = (serverTime - System.currentTimeMillis()) / 1000; // get the skew in
            // seconds
            MCALLog.d(TAG, "Current mTimeSkew is " + mTimeSkew);
            isTimeSkewError = true;
        }
        return isTimeSkewError;
    }

    /**
     * Writes to targetLocation/destinationFile, creating the folder when it is absent, or to the
     * app's files directory when targetLocation is null.
     */
    private void writeStreamToFile(InputStream ins, String destinationFile,
            DownloadCallback callback, long totalBytes, String targetLocation) {

        long totalBytesDownloaded = 0;
        FileOutputStream fos;

        File writeFolder;
        File writeFile;
        MCALLog.d(TAG, "targetLocation " + targetLocation);
        if (targetLocation != null) {
            writeFolder = new File(targetLocation);
            if (!writeFolder.exists()) {
                MCALLog.d(TAG, "Folder Not exists ");
                boolean folderC = writeFolder.mkdirs();
                if (!folderC) {
                    MCALLog.d(TAG, "Not able to create folder ");
                    // Thrown before the try block below, so it reaches the caller with this exact
                    // message.
                    throw new MCALClientException("Not able to create folder");
                }
                writeFile = new File(writeFolder, destinationFile);
            } else {
                MCALLog.d(TAG, "Folder exists ");
                writeFile = new File(writeFolder, destinationFile);
            }
        } else {
            // Use the default path
            writeFile = new File(context.getFilesDir(), destinationFile);
        }
        try {
            fos = new FileOutputStream(writeFile);
            BufferedInputStream in = new BufferedInputStream(ins);

            byte[] buff = new byte[4096];
            int bytesRead = 0;
            BufferedOutputStream bout = new BufferedOutputStream(fos);
            long startingTime = System.currentTimeMillis();
            float downloadSpeed = 0;
            float etaProgress = 0;

            // Reading stops once at least totalBytes have arrived, so the size from the file
            // details, not the end of the stream, ends a successful download. With totalBytes 0
            // the loop is skipped and an empty file is kept.
            long totalBytesRemaining = totalBytes;
            int callBackUpdateCounter = 0;
            //update the UI every 10% of the file, but at least every 500kb
            float updatePercentage = (float) ((totalBytes * 10) / 100);
            MCALLog.d(TAG, " minThreshold " + updatePercentage);
            float minThreshold = 512000f;
            if (updatePercentage < minThreshold) {
                minThreshold = updatePercentage;
            }
            MCALLog.d(TAG, "threshold  is " + minThreshold);
            while (totalBytesRemaining > 0) {
                try {
                    //Read bytes
                    bytesRead = in.read(buff);
                    MCALLog.d(TAG, "Read bytes " + bytesRead);
                    if (bytesRead > 0) {
                        bout.write(buff, 0, bytesRead);
                        //Calculate completed in bytes
                        totalBytesDownloaded += bytesRead;
                        totalBytesRemaining -= bytesRead;
                        callBackUpdateCounter += bytesRead;
                    } else {
                        // A stream that ends before totalBytes leaves totalBytesRemaining
                        // positive, which the check after the loop treats as a failed download.
                        break;
                    }
                    MCALLog.d(TAG, " callBackCounter " + callBackUpdateCounter);
                    if (callback != null) {
                        // The chunk that brings the count to exactly totalBytes always triggers an
                        // update.
                        if (callBackUpdateCounter >= minThreshold
                                || totalBytes == totalBytesDownloaded) {
                            // Reset the counter for next upate
                            callBackUpdateCounter = 0;
                            MCALLog.d(TAG, "Updated the UI");
                            bout.flush();
                            // Cancellation is checked only at update points. A cancelled download
                            // deletes the partial file and returns normally without a final
                            // status.
                            if (callback.isCanceled()) {
                                MCALLog.d(TAG, "Download cancelled by caller");
                                bout.close();
                                //Remove the file that was downloaded
                                writeFile.delete();
                                return;
                            }
                            downloadSpeed = getDownloadSpeed(startingTime, totalBytesDownloaded);
                            // Remaining bytes divided by bytes per second gives seconds; for
                            // example, 1,500,000 remaining at 250,000 B/s gives 6.
                            etaProgress = (float) totalBytesRemaining / downloadSpeed;
                            //DownloadStatus can be checked for completed, cancelled, etc
                            MCALLog.d(TAG, "totalBytesRemaining " + totalBytesRemaining + " of " +
                                    totalBytes + " ," + " downloadSpeed "+downloadSpeed+" ETA "+etaProgress);
                            DownloadStatus downloadStatus = new DownloadStatus(totalBytesDownloaded,
                                    totalBytes, etaProgress, false);
                            callback.onStatusUpdate(downloadStatus);

                        }
                    }
                } catch (IOException e) {
                    // Forces the failure branch below even if the expected byte count had already
                    // been reached.
                    totalBytesRemaining = 1;
                    break;
                }
            }
            //Flush to the file
            bout.flush();
            bout.close();
            // On failure the callback gets a status with the error flag set, the partial file is
            // deleted and MCALClientException is thrown. The catch below turns this exception, and
            // any other, into an MCALClientException with the same message.
            if (totalBytesRemaining > 0) {
                //There was an error, send details to the callback
                DownloadStatus downloadStatus = new DownloadStatus(totalBytesDownloaded,
                        totalBytes, etaProgress, true);
                if (callback != null)
                    callback.onStatusUpdate(downloadStatus);
                //Remove file
                writeFile.delete();
                MCALLog.e(TAG, "Error in downloading file " + destinationFile);
                throw new MCALClientException("Error in downloading file "+destinationFile);

            }
            MCALLog.i(TAG, "Done writing file");
        } catch (Exception e) {
            MCALLog.e(TAG, "Error in downloading file " + destinationFile, e);
            throw new MCALClientException("Error in downloading file "+destinationFile);
        }

    }

    /**
     * Provides access to the file metadata services.
     */
    public interface FileMetadataServicesProvider {

        /**
         * Returns the FileMetadataServices that listFiles queries for the given context.
         */
        FileMetadataServices getFileMetadataServices(Context context);
    }

    /**
     * Bytes per second since startingTime; for example, 500,000 bytes over 2,000 ms gives 250,000.
     * An elapsed time of zero is treated as one millisecond.
     */
    public float getDownloadSpeed(long startingTime, long current) {
        float speed  = 0;
        long time_delta = System.currentTimeMillis() - startingTime; // in milli seconds
        if( time_delta != 0L )
            speed = (1000f * current) / time_delta;   // in bytes/s
        else
            speed = 1000f * current;
        return speed;
    }


}
