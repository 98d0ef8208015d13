/*
 * Holds an array of image resource properties returned together as one result.
 */
package com.motorola.Dlna;

import com.motorola.android.dlna.mediaserver.DlnaMsImageResourceProperties;

public class DlnaImageResourceResultData {
    public DlnaMsImageResourceProperties[] mImageResResultList;
}
