package com.motorola.Dlna;

import com.motorola.android.dlna.mediaserver.DlnaMsObjectMetaData;

/**
 * Result of a content-directory Browse or Search: error code (0 on success), the number of
 * matches and of returned objects, the update id and the returned objects' metadata.
 */
public class BrowseResultData {
    public int mErrorCode;
    public int mTotalMatches;
    public int mNumberReturned;
    public String mUpdateId;
    public DlnaMsObjectMetaData[] mResultList;
}
