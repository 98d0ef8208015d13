package com.motorola.android.dlna.mediaserver;

/**
 * A video resource; duration is "H:MM:SS".
 */
public class DlnaMsVideoResourceProperties extends DlnaMsResourceProperties {
	public String duration;
	public String channelNumber;
	public String sampleRate;
	public String systemBitRate;
}
