package com.motorola.android.dlna.mediaserver;

/**
 * An image item of the media server's content directory.
 */
public class DlnaMsImageObjectMetaData extends DlnaMsObjectMetaData {
	public String changeTime;
	public String date;
	public String rating;
}
