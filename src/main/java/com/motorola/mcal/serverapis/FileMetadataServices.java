package com.motorola.mcal.serverapis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.motorola.blur.service.blur.Configuration;
import com.motorola.ccc.cce.CCESettings;
import com.motorola.ccc.cce.CCEUtils;
import com.motorola.mcal.MCALFactory;
import com.motorola.mcal.connectivity.ConnectivityService;
import com.motorola.mcal.data.CloudFileDetails;
import com.motorola.mcal.data.CloudFileFilter;
import com.motorola.mcal.exceptions.InvalidServerResponseException;
import com.motorola.mcal.exceptions.MCALClientException;
import com.motorola.mcal.exceptions.UnsupportedFilterException;
import com.motorola.mcal.util.MCALLog;
import com.motorola.mcal.util.MCALUtils;
import com.motorola.mcal.util.UrlHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * api's of FileMetadataServices
 * - list
 */
public class FileMetadataServices extends BaseMCALServices {


    private static final String TAG = FileMetadataServices.class.getSimpleName();

    private static final String CERT_RELEASE_KEYS_SHA_1 = "d670d099a3a6e657ba839dce0746fe1a31f4547e";

    private Context context;

    private UrlHelper urlHelper;


    // Download URI Prefix
    private static final String STAGING_INDIGO_HOSTNAME = "staging-host.example";

    private static final String PROD_INDIGO_HOSTNAME = "prod-host.example";

    private static final String SECURE_PORT = ":443";

    private static final String DOWNLOAD_URI_PATH = "downloadUrl";

    // Argo App Id
    private static final String ARGO_APP_ID = "YOUR_APP_ID";

    private static final String FILE_LIST = "filesList";

    private static final String SESSIONID = "x-mcps-sessionId";

    // cloud file properties

    private static final String CONTENT_TYPE = "contentType";

    private static final String FILE_SIZE = "size";

    private static final String FILE_NAME = "fileName";

    private static final String MD5HASH = "md5Hash";

    private static final String LOCALE = "locale";

    // File filter
    private static final String FILTER = "filter";

    private static final String MIME_TYPE = "fileCategory";

    private static final String DEFAULT_MIME_TYPE = "*/*";

    private static final String DEFAULT_LOCALE = "en_WW";

    private static final String MAX_COUNT = "maxCount";

    private static final int DEFAULT_COUNT = 0;

    public FileMetadataServices(Context context) {
        this(context, MCALFactory.getUrlHelper(context),
                MCALFactory.getConnectivityService(context));
    }

    /**
     * @hide Constructor taking an explicit url helper and connectivity service
     */
    public FileMetadataServices(Context context, UrlHelper helper,
            ConnectivityService connectService) {
        super(context, connectService);
        this.context = context;
        this.urlHelper = helper;
    }

    /**
     * Provides a mechanism to list all the files that could be downloaded from the cloud.
     *
     * @param filter Filter describing which files we'd like to get.
     * @return A list of CloudFileDetails instances filled in with data for files to be downloaded.
     * @throws MCALServerException If there are any exceptions in performing the operation.
     */
    public List<CloudFileDetails> list(CloudFileFilter filter)
            throws MCALUtils.MCALServerException, UnsupportedFilterException {

        MCALLog.d(TAG, "List enter ");

        // The URL is built outside the try, so a failure here is not wrapped with the "Failed to
        // get list" message.
        String url = urlHelper.getListFilesUri().toString();
        try {

            // construct the necessary payload and call the server
            JSONObject filterJson = getFileFilterJson(filter);

            // The filter must not be null. A filter without a MIME type yields null here, and then
            // no request is sent.
            if (filterJson == null) {
                // we need a filter
                throw new UnsupportedFilterException("No valid filters");
            }
            String payload = filterJson.toString();
            String serverResponse = sendPost(url, payload);

            // Parse the response and check if we have an error
            JSONObject jRespObj = parseJsonResponse(serverResponse);
            // The error status is checked before the list is parsed, so an error response never
            // reaches parseListResponse.
            checkForErrorResponse(jRespObj);

            // return the response parsed out.
            return parseListResponse(jRespObj);

        } catch (MCALUtils.MCALServerException e) {
            // The server failure leaves list as an unchecked MCALClientException, unless it
            // already is one.
            throw MCALClientException.wrapExceptionIfNeeded("Failed to get list", e);

        } catch (JSONException je) {
            je.printStackTrace();
            // A JSONException here comes from encoding the filter, not from the server response.
            throw MCALClientException.wrapExceptionIfNeeded("Failed to encode file filter", je);
        }
    }

    // helper to parse the response returned.
    private List<CloudFileDetails> parseListResponse(JSONObject jRespObj)
            throws MCALUtils.MCALServerException {

        List<CloudFileDetails> listdata = new ArrayList<CloudFileDetails>();

        try {

            // A response without filesList fails as InvalidServerResponseException, while an empty
            // array gives an empty list.
            JSONArray queryResultsArray = jRespObj.getJSONArray(FILE_LIST);

            for (int i = 0; i < queryResultsArray.length(); i++) {

                JSONObject queryResult = queryResultsArray.getJSONObject(i);

                CloudFileDetails cloudFieldDetails = getCloudFileDetailsFromJson(queryResult);

                // The session id sits at the top level of the response and is copied onto every
                // file entry in the list.
                if (jRespObj.has(SESSIONID)) {
                    String sessionId = jRespObj.getString(SESSIONID);
                    MCALLog.d(TAG, " sessionId received");
                    if (sessionId != null) {
                        cloudFieldDetails.setSessionId(sessionId);
                    }
                }
                if (cloudFieldDetails != null) {
                    listdata.add(cloudFieldDetails);
                }
                MCALLog.d(TAG, " details " + cloudFieldDetails.toString());
            }
            return listdata;
        } catch (JSONException je) {
            MCALLog.e(TAG, "Error decoding server response ", je);
            throw new InvalidServerResponseException(je);
        }
    }

    /**
     * Parses the received response JSONOject into CloudFileDetails object.
     *
     * @param jObject JSONObject describing the cloud file details
     * @return CloudFileDetails object contaning the parsed uri details
     * @throws JSONException thrown if the JSONObject cannot be parsed
     */
    private CloudFileDetails getCloudFileDetailsFromJson(JSONObject jObject) throws JSONException {

        CloudFileDetails cloudFiledDetails = new CloudFileDetails();

        MCALLog.d(TAG, "cloudFiledDetails " + jObject.toString());
        MCALLog.d(TAG, "jObject.names() " + jObject.names().length());
        // Known keys fill typed fields, and any other key is kept as a string property through
        // setProperties.
        for (int i = 0; i < jObject.names().length(); i++) {

            String ObjectKey = jObject.names().getString(i);
            MCALLog.d(TAG, ObjectKey);

            if (ObjectKey.equalsIgnoreCase(DOWNLOAD_URI_PATH)) {

                // The server sends a relative download path, which is turned into an absolute
                // https URL here.
                cloudFiledDetails.setDownloadUrl(
                        compileDownloadURL(jObject.getString(DOWNLOAD_URI_PATH)));

            } else if (ObjectKey.equalsIgnoreCase(CONTENT_TYPE)) {
                cloudFiledDetails.setContentType(jObject.getString(CONTENT_TYPE));

            } else if (ObjectKey.equalsIgnoreCase(FILE_SIZE)) {
                // The size is read as a long; a non-numeric value throws JSONException, which
                // fails the whole list.
                cloudFiledDetails.setFileSize(jObject.getLong(FILE_SIZE));

            } else if (ObjectKey.equalsIgnoreCase(FILE_NAME)) {
                cloudFiledDetails.setFileName(jObject.getString(FILE_NAME));

            } else if (ObjectKey.equalsIgnoreCase(MD5HASH)) {
                cloudFiledDetails.setMd5Hash(jObject.getString(MD5HASH));

            } else if (ObjectKey.equalsIgnoreCase(LOCALE)) {
                cloudFiledDetails.setLocale(jObject.getString(LOCALE));

            } else {
                cloudFiledDetails.setProperties(ObjectKey, jObject.getString(ObjectKey));
            }
        }
        MCALLog.d(TAG, " cloudFiledDetails " + cloudFiledDetails.toString());
        return cloudFiledDetails;
    }

    /**
     * Retrieves the JSON object representing the filter
     *
     * @param filter Requested filter object by the client
     * @return JSONObject representing the filter
     * @throws JSONException Exception thrown if the json object cannot be constructed
     */
    private JSONObject getFileFilterJson(CloudFileFilter filter) throws JSONException {

        JSONObject filterObject = new JSONObject();
        JSONObject filterPayload = new JSONObject();

        if (filter.getMimeType() != null) {
            filterPayload.put(MIME_TYPE, filter.getMimeType());

            if (filter.getLocale() != null) {
                filterPayload.put(LOCALE, filter.getLocale());
            } else {
                // add default locale
                filterPayload.put(LOCALE, DEFAULT_LOCALE);
            }

            // A max count of zero or less is sent as DEFAULT_COUNT, which is 0.
            if (filter.getMaxCount() > 0) {
                filterPayload.put(MAX_COUNT, filter.getMaxCount());
            } else {
                // add the default count
                filterPayload.put(MAX_COUNT, DEFAULT_COUNT);
            }

            filterObject.put(FILTER, filterPayload);
        } else {
            // Without a MIME type no filter is produced at all; a locale or count alone is never
            // sent.
            filterObject = null;
        }

        return filterObject;
    }

    /**
     * Checks whether the application is signed with the release key, by comparing the SHA-1
     * of its single signing certificate.
     */
    private boolean isReleaseKey() {

        boolean isReleaseKey = false;

        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo(
                    context.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);

            Signature[] signatures = pkgInfo.signatures;
            MCALLog.d(TAG, " pkgInfo ***** " + pkgInfo.packageName);

            // Only a single signing certificate is accepted. Zero signers or several signers both
            // count as not release-signed.
            if (signatures.length != 1) {
                MCALLog.d(TAG, "Found " + signatures.length + " signatures");
                return false;
            }

            Signature sig = signatures[0];

            MessageDigest md;
            try {
                // If no SHA1 digest is available, the app is treated as not release-signed instead
                // of failing.
                md = MessageDigest.getInstance("SHA1");
            } catch (NoSuchAlgorithmException e) {
                MCALLog.d(TAG, "Got exception: " + e);
                return false;
            }
            byte[] cert = sig.toByteArray();
            byte[] sha1 = md.digest(cert);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < sha1.length; i++) {
                // Masking with 0xFF keeps negative bytes from sign-extending, so (byte)-1 prints
                // as "FF". A 20-byte SHA-1 gives 40 uppercase hex characters, and the comparison
                // ignores case so it still matches the lowercase constant.
                sb.append(String.format("%02X", sha1[i] & 0x0FF));
            }
            isReleaseKey = sb.toString().equalsIgnoreCase(CERT_RELEASE_KEYS_SHA_1);

        } catch (PackageManager.NameNotFoundException e) {
            MCALLog.d(TAG, "package not found" + e);
            return false;
        }
        return isReleaseKey;
    }


    /**
     * Method to compile the download URL from the relative download url path
     *
     * @param uriPath relative path for the url
     * @return the absolute download URL
     */
    private String compileDownloadURL(String uriPath) {

        String hostName = null;
        // Indigo devices choose the production or staging host by signing key. Other devices read
        // the host from the MMAPI_URL setting, with null as the default.
        if (CCEUtils.isCCEIndigo(context.getApplicationContext())) {

            // If the application is signed with release keys,
            // we use the production host
            if (isReleaseKey()) {
                hostName = PROD_INDIGO_HOSTNAME;
            } else {
                hostName = STAGING_INDIGO_HOSTNAME;
            }
        } else {
            hostName = CCESettings.getValue(context, Configuration.MMAPI_URL.dbName(), null);
        }
        MCALLog.d(TAG, " hostName ****** " + hostName);

        String downloadURL = "https://" + hostName + SECURE_PORT + uriPath + "&deviceid=" + CCEUtils
                .getDeviceID(context) + "&appid=" + ARGO_APP_ID;

        MCALLog.d(TAG, "Formed download URL");

        return downloadURL;

    }
}
