package com.motorola.android.dlna.mediaserver;

/**
 * An audio resource; duration is "H:MM:SS".
 */
public class DlnaMsAudioResourceProperties extends DlnaMsResourceProperties {
	public String duration;
	public String channelNumber;
	public String sampleRate;
	public String bitRate;
}
