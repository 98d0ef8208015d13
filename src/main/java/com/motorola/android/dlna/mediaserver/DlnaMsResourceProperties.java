package com.motorola.android.dlna.mediaserver;

/**
 * A resource (one file, in one format) of a media server item. physicalFileName is the file
 * served, logicalFileName the name it has in the virtual directory; fileSize is in bytes.
 */
public class DlnaMsResourceProperties {
	public String physicalFileName;
	public String logicalFileName;
	public String mimeType;
	public String protection;
	public String fileSize;
	public String dlnaProfile;
	public int resourceType;
	/** True when the file is served converted (e.g. a thumbnail made from it). */
	public boolean convertFlag;
}
