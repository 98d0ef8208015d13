/*
 * Carries an array of image resource properties in one public, directly assigned field.
 */
package com.motorola.Dlna.service;

import com.motorola.android.dlna.mediaserver.DlnaMsImageResourceProperties;

public class DlnaBgImageResourceResultData {
    public DlnaMsImageResourceProperties[] mImageResResultList;
}
