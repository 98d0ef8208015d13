/*
 * Holds an array of video resource properties returned together as one result.
 */
package com.motorola.Dlna;

import com.motorola.android.dlna.mediaserver.DlnaMsResourceProperties;

public class DlnaVideoResourceResultData {
    public DlnaMsResourceProperties[] mVideoResResultList;
}
