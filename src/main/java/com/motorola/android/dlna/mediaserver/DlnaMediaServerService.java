package com.motorola.android.dlna.mediaserver;

import android.content.Context;
import android.os.Handler;

import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaInterface;
import com.motorola.android.dlna.DlnaService;

/**
 * The local media server. Browse, search and create requests of remote clients come to the
 * Handler given to start(), and are answered by the *Result calls with the request's serial
 * number.
 */
public interface DlnaMediaServerService extends DlnaService {

	public void start(Context context, Handler callback, String networkinterface, DlnaMsConfig config) throws DlnaException;

	public void restart(DlnaMsConfig config) throws DlnaException;

	/**
	 * @return the interface of that name ("VirtualDirectory"), or null
	 */
	public DlnaInterface getInterface(String interfaceName);

	public void browseResult(int serialNumber, int indx, int totalMatch, int numberReturned,
			String containerUpdateID, DlnaMsObjectMetaData[] pMetaData) throws DlnaException;

	public void searchResult(int serialNumber, int indx, int totalMatch, int numberReturned,
			String containerUpdateID, DlnaMsObjectMetaData[] pMetaData) throws DlnaException;

	public void createObjResult(int serialNumber, int resultCode, String physicalPath,
			String objectID, String localLink) throws DlnaException;

	public void setAccessPermission(String mac, String description, int nAccess) throws DlnaException;

	public void clearAccessPermission(int nAccess) throws DlnaException;

	public void clearAccessPermission(String mac) throws DlnaException;

	public void enableDeviceFilter(boolean enable) throws DlnaException;

	public void notifySystemUpdateID(int systemUpdateId) throws DlnaException;
}
