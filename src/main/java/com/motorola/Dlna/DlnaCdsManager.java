/*
 * Routes DLNA content-directory requests to one of two data sources. Both sources are built and
 * filled from the same shared-folder list in init, which must run before any other method because
 * the source fields are only assigned there. Browse and search choose a source by the caller's
 * client type string and record that choice in a shared static flag. getFileInfo instead chooses a
 * source from a tag inside the URI path. Object creation and upload results always go to the
 * database source, and folder-list changes reach the database source before the Xbox source.
 */
package com.motorola.Dlna;

import android.content.Context;
import android.util.Log;

public class DlnaCdsManager {

    /**
     * DEBUG is a compile-time true, so every guarded Log.d call below runs; setting it false drops
     * them all.
     */
    private static final boolean DEBUG = true;

    /**
     * Codes returned by getDataSourceType; INVALID means no usable tag was found, and getFileInfo
     * sends it to the Xbox source through its default branch.
     */
    private static final int INVALID_DATASOURCE = -1;
    private static final int XBOX_DATASOURCE = 0;
    private static final int DATABASE_DATASOURCE = 1;

    /**
     * Path markers searched for inside a URI; a marker selects its source only when it appears
     * exactly once.
     */
    private static final String XBOX_TAG = "/XboxHandler/";
    private static final String DATABASE_TAG = "/DbHandler/";

    private static final String TAG = "DlnaCdsManager";

    /**
     * Public and static, so every instance shares it and readers see the routing of whichever
     * browse or search request ran last; a request with a null client type leaves it unchanged.
     */
    public static boolean mCpTypeDlna = true;   // is CP is dlna-cp; else is xbox-cp

    private DlnaXboxDataSource mXboxDataSrc;
    private DlnaDbDataSource mDbDataSrc;

    public DlnaCdsManager() {
        if (DEBUG)
            Log.d(TAG, "DlnaCdsManager: to new DlnaDbDataSource ");
    }

    public void init(Context context, String sharedFolderList) {
        if (DEBUG)
            Log.d(TAG, "init ");

        // new db datasource, to update db
        mDbDataSrc = new DlnaDbDataSource(context);
        if (DEBUG)
            Log.d(TAG, "to call DlnaDbDataSource.init, sharedFolderList is " + sharedFolderList);
        // The database source is created and initialised before the Xbox source, the same order
        // updateLogicalFolderTree keeps.
        mDbDataSrc.init(sharedFolderList);

        // new xbox datasource, to update xbox map
        if (DEBUG)
            Log.d(TAG, "to new DlnaXboxDataSource");
        mXboxDataSrc = new DlnaXboxDataSource(context);
        if (DEBUG)
            Log.d(TAG, "to call DlnaXboxDataSource.init");
        mXboxDataSrc.init(sharedFolderList);
    }

    public BrowseResultData browseRequest(int requestID,
            String objectID,
            int browseFlag,
            int startIndex,
            int requestedCount,
            String sortCriteria,
            String clientType) {

        BrowseResultData result = null;

        if (DEBUG)
            Log.d(TAG, "browseRequest, cp type = " + clientType);
        // A null client type returns null without calling either source.
        if (clientType != null) {
            clientType = clientType.toLowerCase();
            // The client type is compared with the decimal text of DlnaVisitorType.DMR, so "0"
            // goes to the Xbox source and any other text, such as "1" or "dlna", goes to the
            // database source; lower-casing leaves digits unchanged.
            if (clientType.equals(Integer.toString(DlnaVisitorType.DMR))) {
                if (DEBUG)
                    Log.d(TAG, "this browse request is from XBOX client");
                mCpTypeDlna = false;
                result = mXboxDataSrc.browseRequest(requestID,
                        objectID,
                        browseFlag,
                        startIndex,
                        requestedCount,
                        sortCriteria);
            } else {
                if (DEBUG)
                    Log.d(TAG, "this browse request is from DLNA client");
                mCpTypeDlna = true;
                result = mDbDataSrc.browseRequest(requestID,
                        objectID,
                        browseFlag,
                        startIndex,
                        requestedCount,
                        sortCriteria);
            }
        }

        return result;
    }

    /**
     * Routes exactly as browseRequest does, but the lower-cased client type is also passed on to
     * the chosen source.
     */
    public BrowseResultData searchRequest(int requestID,
            String containerID,
            String searchCriteria,
            int startIndex,
            int requestCount,
            String sortCriteria,
            String clientType) {

        BrowseResultData result = null;

        if (DEBUG)
            Log.d(TAG, "searchRequest, cp type = " + clientType);

        if (clientType != null) {
            clientType = clientType.toLowerCase();
            if (clientType.equals(Integer.toString(DlnaVisitorType.DMR))) {
                if (DEBUG)
                    Log.d(TAG, "this search request is from XBOX client");
                mCpTypeDlna = false;
                result = mXboxDataSrc.searchRequest(requestID,
                        containerID,
                        searchCriteria,
                        startIndex,
                        requestCount,
                        sortCriteria,
                        clientType);
            } else {
                if (DEBUG)
                    Log.d(TAG, "this search request is from DLNA client");
                mCpTypeDlna = true;
                result = mDbDataSrc.searchRequest(requestID,
                        containerID,
                        searchCriteria,
                        startIndex,
                        requestCount,
                        sortCriteria,
                        clientType);
            }
        }

        return result;
    }

    /**
     * Always served by the database source whatever the client, so mCpTypeDlna is not touched
     * here.
     */
    public CreateObjectResultData createObjectRequest(int requestID,
            int profileName,
            String protocolInfo,
            String containerID,
            String physicalPath,
            int physicalPathSize) {

        if (DEBUG)
            Log.d(TAG, "createObjectRequest, physical path file name = " + physicalPath);

        return mDbDataSrc.createObjectRequest(requestID,
                profileName,
                protocolInfo,
                containerID,
                physicalPath,
                physicalPathSize);
    }

    /**
     * Passes an upload's outcome to the database source and returns its int result unchanged; like
     * createObjectRequest it never reaches the Xbox source.
     */
    public int handleCreateObjStatus(String uri,
            String physicalPath,
            int status) {
        return mDbDataSrc.handleUploadResult(uri,
                physicalPath,
                status);
    }

    public GetFileInfoResultData getFileInfo(int requestID,
            int flag,
            String uri) {

        GetFileInfoResultData result = null;

        if (DEBUG)
            Log.d(TAG, "getFileInfo, virtual directory path = " + uri);

        // A null URI returns null without calling either source.
        if (uri != null) {
            // first, check the datasource type
            switch (getDataSourceType(uri)) {
                case DATABASE_DATASOURCE:
                    if (DEBUG)
                        Log.d(TAG, "turn to db handler to get file info, virDirPath = " + uri);
                    result = mDbDataSrc.getFileInfo(requestID, flag, uri);
                    break;
                case XBOX_DATASOURCE:
                // INVALID_DATASOURCE also lands here, so a URI with no tag, or with only repeated
                // tags, is served by the Xbox source.
                default:
                    if (DEBUG)
                        Log.d(TAG, "turn to xbox handler to get file info, virDirPath = " + uri);
                    result = mXboxDataSrc.getFileInfo(requestID, flag, uri);
                    break;
            }
            if (DEBUG)
                Log.d(TAG, "exit getFileInfo");
        }

        return result;
    }

    /**
     * This method is called when the shared folders are changed, and it will do the following
     * things: 1. call db to update db 2. call xbox to update xbox
     *
     * @param sharedFolderList shared folder list, it will be null if all the folders are removed
     * @return void
     */
    public void updateLogicalFolderTree(String sharedFolderList) {
        if (DEBUG)
            Log.d(TAG, "updateLogicaFolderTree, sharedFolderList = " + sharedFolderList);

        // A null list, which the javadoc says means every folder was removed, is skipped here, so
        // neither source is updated.
        if (sharedFolderList != null) {
            // notice: can NOT change the sequence
            // call db to update db
            mDbDataSrc.updateLogicalFolderTree(sharedFolderList);
            // call xbox to update xbox
            mXboxDataSrc.updateLogicalFolderTree(sharedFolderList);
        }
    }

    /**
     * A tag counts as present when indexOf finds it and equals lastIndexOf, meaning it occurs
     * exactly once; the Xbox tag is tested before the database tag.
     */
    private int getDataSourceType(String uri) {
        if (DEBUG)
            Log.d(TAG, "getDataSourceTypeByID, virDirPath =" + uri);

        int dataSrcTag = INVALID_DATASOURCE;

        // Example: "/XboxHandler/a/DbHandler/b" yields XBOX because the Xbox test runs first,
        // while "/XboxHandler/a/XboxHandler/DbHandler/b" fails that test on its repeated tag and
        // yields DATABASE.
        if (uri != null) {
            // the virDirPath contain only one XBOX_TAG or DATABASE_TAG,
            // it is one valide dirpath; if more than one tag, it is invalid
            if ((-1 != uri.indexOf(XBOX_TAG))
                    && (uri.indexOf(XBOX_TAG) == uri
                            .lastIndexOf(XBOX_TAG))) {
                dataSrcTag = XBOX_DATASOURCE;
                if (DEBUG)
                    Log.d(TAG, "the datasource XBOX");
            } else if ((-1 != uri.indexOf(DATABASE_TAG))
                    && (uri.indexOf(DATABASE_TAG) == uri
                            .lastIndexOf(DATABASE_TAG))) {
                dataSrcTag = DATABASE_DATASOURCE;
                if (DEBUG)
                    Log.d(TAG, "the datasource db");
            } else {
                if (DEBUG)
                    Log.d(TAG, "this objectID is invalid");
            }
        }

        return dataSrcTag;
    }
}
