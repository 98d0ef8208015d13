/*
 * Holds a public array of audio resource property entries as a plain data holder, with no logic of
 * its own.
 */
package com.motorola.Dlna.service;

import com.motorola.android.dlna.mediaserver.DlnaMsAudioResourceProperties;

public class DlnaBgAudioResourceResultData{

	public DlnaMsAudioResourceProperties[] mAudioResResultList;

}
