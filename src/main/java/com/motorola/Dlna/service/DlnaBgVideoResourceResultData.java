/*
 * Carries an array of video resource properties in one public, directly assigned field.
 */
package com.motorola.Dlna.service;

import com.motorola.android.dlna.mediaserver.DlnaMsVideoResourceProperties;

public class DlnaBgVideoResourceResultData {
    public DlnaMsVideoResourceProperties[]  mVideoResResultList    ;
}
