package com.motorola.android.dlna.mediaserver;

/**
 * An audio item of the media server's content directory.
 */
public class DlnaMsAudioObjectMetaData extends DlnaMsObjectMetaData {
	public String changeTime;
	public String date;
	public String rating;
	public String genre;
	public String artist;
	public String album;
	public String trackNumber;
	public DlnaMsAlbumArtURI[] albumArtUri;
}
