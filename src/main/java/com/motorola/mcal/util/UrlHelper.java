/*
 * Builds the list-files request URI from fixed segments: the https scheme, then the path v1, mcps,
 * files, tracks and getFilesList, in that order.
 */
package com.motorola.mcal.util;

import android.content.Context;
import android.net.Uri;

public class UrlHelper {

    private static final String MCPS_PATH = "mcps";
    private static final String API_VERSION = "v1";
    private static final String SERVER_FILE_METADATA_API = "files";
    private static final String SERVER_TRACK_SUBCMD_API = "tracks";
    private static final String SERVER_LIST_CMD = "getFilesList";

    public UrlHelper(Context context) { }

    private Uri.Builder getBaseUriBuidler() {
        // A new builder on each call keeps path segments from piling up across repeated calls to
        // getListFilesUri.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.appendPath(API_VERSION).appendPath(MCPS_PATH);
        return builder;
    }

    public Uri getListFilesUri() {
        Uri uri = getBaseUriBuidler().appendPath(SERVER_FILE_METADATA_API)
            .appendPath(SERVER_TRACK_SUBCMD_API)
            .appendPath(SERVER_LIST_CMD).build();

        return uri;
    }
}
