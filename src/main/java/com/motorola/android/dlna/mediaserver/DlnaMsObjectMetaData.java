package com.motorola.android.dlna.mediaserver;

/**
 * An object of the media server's content directory, as a browse or search result gives it.
 * objectType tells its kind (0: a plain folder; the data sources set the others).
 */
public class DlnaMsObjectMetaData {
	public String objectID;
	public String parentID;
	public String title;
	public int objectType;
	/** The resources (files) of an item; none for a folder. */
	public DlnaMsResourceProperties[] resourceProperties;
}
