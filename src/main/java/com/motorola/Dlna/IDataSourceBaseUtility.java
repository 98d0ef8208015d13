/*
 * Declares the operations a data source offers: setup with a device UDN string, a readiness check,
 * search and browse returning BrowseResultData, a file-info lookup, object creation, and a
 * folder-tree update taking a filter. Callers depend only on these signatures.
 */
package com.motorola.Dlna;

interface IDataSourceBaseUtility
{
	public void init(String deviceUdn);
	public boolean isDataSourceReady();
	public BrowseResultData searchRequest(int localeSetting, String objectId,
			String searchCriteria, int sortSetting, int origSession,
			String filter, String clientMAC);
	public BrowseResultData browseRequest(int locale,String objectId,int startIndex,
			int count, int sortSetting, String filter);
	public GetFileInfoResultData getFileInfo(int identifier,int localeIdentifier, String objectId);
	public CreateObjectResultData createObjectRequest(int locale, int mimeType,
            String folderName, String recpientInfo, String objectName, int origSession);
    public void updateLogicalFolderTree(String filter);
	
}
