package com.motorola.android.dlna.mediaserver;

/**
 * A video item of the media server's content directory.
 */
public class DlnaMsVideoObjectMetaData extends DlnaMsObjectMetaData {
	public String changeTime;
	public String date;
	public String rating;
	public String genre;
}
