/*
 * Holds the result of a file-info lookup, as returned by IDataSourceBaseUtility.getFileInfo. A new
 * instance has error code 0, empty strings for size, profile and changed time, and null for MIME
 * type, object ID and path.
 */
package com.motorola.Dlna;

public class GetFileInfoResultData {
	public int mErrorCode;
	public String mFileSize;
	public String mProfileName;
	public String mChangedTime;
	public String mMimeType;
	public String mObjectID;
	public String mPhysicalPathFileName;
	
	public GetFileInfoResultData()
	{
		mErrorCode = 0;
		mFileSize = new String();
		mProfileName  = new String();
		mChangedTime  = new String();
		mPhysicalPathFileName = null;
		mObjectID = null;
		mMimeType = null;
	}
}
