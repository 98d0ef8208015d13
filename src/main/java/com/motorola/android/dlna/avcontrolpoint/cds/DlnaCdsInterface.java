/*
 * Declares the ContentDirectory requests a control point sends to a remote server. Each void
 * method takes the server's udn and a serial number and returns nothing, so its answer arrives
 * later through the Handler given to the control point service's start(). isActionAvailable is the
 * only one that answers directly.
 */
package com.motorola.android.dlna.avcontrolpoint.cds;

import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaInterface;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;

/**
 * The ContentDirectory of a remote media server, addressed by its udn.
 */
public interface DlnaCdsInterface extends DlnaInterface {
	/**
	 * index and requestedCount select one page of objectId's children, for example index 20 with
	 * count 10; sortCriteria orders them.
	 */
	public void browseDirectChildren(String uuid, String objectId, int index, int requestedCount, String sortCriteria, int serial_num) throws DlnaException;
	public void browseObjectProperties(String uuid, String objectId, int serial_num) throws DlnaException;
	public void createObject(String uuid, String containerId, DlnaAvcpObjectProperties metadata, int serial_num) throws DlnaException;
	public void getSearchCapabilities(String uuid, int serial_num) throws DlnaException;
	public void getSortCapabilities(String uuid, int serial_num) throws DlnaException;
	public void getSystemUpdateID(String msUdn, int serialNumber) throws DlnaException;
	/**
	 * Answers at once, with no serial number, whether the server offers actionType.
	 */
	public boolean isActionAvailable(String uuid, String actionType) throws DlnaException;
	public void search(String uuid, String objectId, String searchCriteria, int index, int requestedCount, String sortCriteria, int serial_num) throws DlnaException;
}
