/*
 * Result holder carrying an array of DLNA media-server audio resource properties.
 */
package com.motorola.Dlna;

import com.motorola.android.dlna.mediaserver.DlnaMsAudioResourceProperties;

public class DlnaAudioResourceResultData {
    public DlnaMsAudioResourceProperties[] mAudioResResultList;
}
