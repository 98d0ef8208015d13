package com.motorola.android.dlna.mediaserver;

/**
 * A folder (container) of the media server's content directory.
 */
public class DlnaMsLogicalFolderMetaData extends DlnaMsObjectMetaData {
	public int childCount;
}
