package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaNative;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpResourceProperties;
import com.motorola.android.dlna.utility.DlnaLog;

/**
* @cond Android_delete
*/
/**
 * Default implementation of {@link DlnaCmsInterface}.
 * It validates the parameters and forwards the ConnectionManager requests
 * of the service given by <code>DlnaService.serviceId()</code> to the native layer.
 */
/**
* @endcond
*/


public class DlnaCmsInterfaceImpl implements DlnaCmsInterface{
	/**
	 * Only assigned here, so each instance sends every request under one service id for its whole
	 * life.
	 */
	public DlnaCmsInterfaceImpl(int serviceID){
		mServiceId = serviceID;
	}

	/**
	 * Get Interface Name .
	 * @return name of interface
	 */
	public String getInterfaceName (){
		// A fixed name that does not depend on the service id.
		return "ConnectionManager";
	}

	/**
	 * Request the protocolInfo supported by the device.
	 * @param udn,the DlnaMediaRenderer's Unique Device Number.
	 * @param trackId, the serial number of the request. 
	 * @throws DlnaException
	 */
	public void getProtocolInfo(String udn, int trackId) throws DlnaException {		
		// Rejects null and empty; a udn of only spaces passes. The null test must come first, or
		// length() would throw NullPointerException.
		if(udn == null || udn.length() <= 0){
			throw new DlnaException("Invalid parameter!", -4);
		}
		// Logged before the native call, so the line appears even when that call then fails.
		DlnaLog.info("getProtocolInfoList udn = " + udn + "serialNumber = " + trackId );
		// Returns nothing. trackId is passed through unchanged and is not checked, so duplicate or
		// negative serial numbers are forwarded as they are.
		DlnaNative.getProtocolInfo(mServiceId, udn, trackId);
	}

	/**
	 * Request the currently active connection ids of the device. 
	 * @param udn,the DlnaMediaRenderer's Unique Device Number.
	 * @param trackId, the serial number of the request. 
	 * @throws DlnaException
	 */
	public void getCurrentConnectionIDs(String udn, int trackId) throws DlnaException {
		if(udn == null || udn.length() <= 0){
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("getCurrentConnectionIDs deviceUdn = " + udn + "serialNumber = " + trackId);
		DlnaNative.getCurrentConnectionIDs(mServiceId, udn, trackId);
	}

	/**
	* Request the session id of a connection of the device.
	*@param udn,the DlnaMediaRenderer's Unique Device Number.
	*@param connectionId,the active connection id, as obtained by getCurrentConnectionIDs 
	*@param trackId, the serial number of the request. 
	*@throws DlnaException
	*/
	public void getSessionID(String udn, int connectionId, int trackId) throws DlnaException {
		// Same udn rule as getProtocolInfo. Every rejection in this class uses the same message
		// and code -4, so the exception does not say which argument failed.
		if(udn == null || udn.length() <= 0){
			throw new DlnaException("Invalid parameter!", -4);
		}
		
		// Zero is accepted as a connection id; only negatives are rejected.
		if( connectionId < 0){
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("getSessionID deviceUdn = " + udn + "connectionId" + connectionId + "serialNumber" + trackId);
		DlnaNative.getSessionID(mServiceId, udn, connectionId,trackId);
	}
	/**
	* Get all the sessions.
	*@throws DlnaException
	*/
	public  DlnaAvcpSessionInfo[] getSessionList() throws DlnaException {
		// No arguments to check. The array is whatever the native layer returns.
		DlnaLog.info("getSessionList");
		return DlnaNative.getSessionList(mServiceId);
	}
	/**
	* Get the information of the session specified by sessionId.
	*@param sessionId, the id of the session. 
	*@throws DlnaException
	*/
	public DlnaAvcpSessionInfo getSessionInfo(int sessionId) throws DlnaException {
		// Negative ids are rejected; 0 is passed on.
		if(sessionId < 0){
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("getSessionInfo sessionId = " + sessionId);
		return DlnaNative.getSessionInfo(mServiceId, sessionId);
	}
	/**
	* Terminate the session specified by sessionId.
	*@param sessionId, the id of the session. 
	*@throws DlnaException
	*/
	public void terminateSession(int sessionId) throws DlnaException {
		if(sessionId < 0){
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("terminateSession sessionId = " + sessionId);
		DlnaNative.terminateSession(mServiceId, sessionId);
	}

	/**
	* Subscribe to the events of a session.
	* Only "AVTransportEvent" and "RenderingControlEvent" can be subscribed.
	*@param sessionId, the id of the session. 
	*@param subscribingSessionType, the type of the events to subscribe.
	*@param trackId, the serial number of the request. 
	*@throws DlnaException
	*/
	public void subscribeSession(int sessionId, String subscribingSessionType, int trackId) throws DlnaException {
		// The checks run in order: id, then null or empty type, then the allowed names. The null
		// test must precede isSubscribeSessonType, which calls equals on the argument.
		if(sessionId < 0){
			throw new DlnaException("Invalid parameter!", -4);
		}
		if(subscribingSessionType == null || subscribingSessionType.length() <= 0){
			throw new DlnaException("Invalid parameter!", -4);
		}
		if(!isSubscribeSessonType(subscribingSessionType)){
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("subscribeSession sessionId = " + sessionId + "eventType" + subscribingSessionType + "serialNumber" + trackId);
		DlnaNative.subscribeSession(mServiceId, sessionId, subscribingSessionType, trackId);
	}

	/**
	* Unsubscribe from the events of a session.
	*@param sessionId, the id of the session. 
	*@param subscribingSessionType, the type of the events to unsubscribe.
	*@param trackId, the serial number of the request. 
	*@throws DlnaException
	*/
	public void unsubscribeSession(int sessionId, String subscribingSessionType, int trackId) throws DlnaException {	
		if(sessionId < 0){
			throw new DlnaException("Invalid parameter!", -4);
		}
		if(subscribingSessionType == null || subscribingSessionType.length() <= 0){
			throw new DlnaException("Invalid parameter!", -4);
		}
		// The same two names as for subscribing are allowed, so a type that could not be
		// subscribed is also refused here.
		if(!isSubscribeSessonType(subscribingSessionType)){
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("unsubscribeSession sessionId = " + sessionId + "eventType" + subscribingSessionType + "serialNumber" + trackId);
		DlnaNative.unsubscribeSession(mServiceId, sessionId, subscribingSessionType, trackId);
	}
	/**
	* Play the content on the renderer.
	*@param resourceItem, the resource to play.  
	*@param dlnaObject, the object to play. 
	*@param msUDN, the udn of the media server
	*@param mrUDN, the udn of the media renderer, must not be empty
	*@param trackId, the serial number of the request. 
	*@throws DlnaException
	*/
	public void playTo(DlnaAvcpResourceProperties resourceItem, DlnaAvcpObjectProperties dlnaObject, String msUDN, String mrUDN, int trackId) throws DlnaException {
		// Only mrUDN must be non-empty; msUDN is not checked and may be null or empty.
		if(resourceItem == null || dlnaObject == null){
			throw new DlnaException("Invalid parameter!", -4);
		}
		if(mrUDN == null || mrUDN.length() <= 0){
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("playTo msUDN = " + msUDN + "mrUDN" + mrUDN + "serialNumber = " + trackId);
		DlnaNative.playTo(mServiceId, resourceItem, dlnaObject, msUDN, mrUDN, trackId);
	}

	/**
	* Play the content within an existing session.
	*@param sessionId, the id of the session. 
	*@param resourceItem, the resource to play.  
	*@param dlnaObject, the object to play. 
	*@param trackId, the serial number of the request. 
	*@throws DlnaException
	*/
	public void playTo(int sessionId, DlnaAvcpResourceProperties resourceItem, DlnaAvcpObjectProperties dlnaObject, int trackId) throws DlnaException {
		// In this overload the session id selects the target, so no udn is taken or checked.
		if( sessionId < 0 || resourceItem == null || dlnaObject == null){
			throw new DlnaException("Invalid parameter!", -4);
		}
		DlnaLog.info("playTo sessionId = " + sessionId + "serialNumber = " + trackId);
		DlnaNative.playTo(mServiceId, sessionId, resourceItem, dlnaObject, trackId);
	}

	private boolean isSubscribeSessonType(String subscribingSessionType){
		// Exact, case-sensitive match, so "avtransportevent" or a name with extra spaces returns
		// false.
		if(subscribingSessionType.equals("AVTransportEvent") ||
				subscribingSessionType.equals("RenderingControlEvent")){
			return true;
		}
		return false;
	}

	private int mServiceId ;


}
