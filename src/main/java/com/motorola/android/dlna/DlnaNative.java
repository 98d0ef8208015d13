/*
 * Declares the Java side of the native DLNA core as static native methods, loaded once by a static
 * initializer. Calls fall into groups for the media server, the AV control point, the device
 * finder and the simple device. Each group has a start method returning an int and a stop method
 * taking an int. Every method except closeChannel declares DlnaException, so native failures
 * arrive as checked exceptions with an error code. Events from the core are pulled one at a time
 * through recvEvent by DlnaEventLoop's thread, which calls closeChannel when it exits.
 */
package com.motorola.android.dlna;

import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpResourceProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpValueRange;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaAvcpSessionInfo;
import com.motorola.android.dlna.devicefinder.DlnaDfDeviceProperties;
import com.motorola.android.dlna.mediaserver.DlnaMsObjectMetaData;
import com.motorola.android.dlna.utility.DlnaDeviceIcon;

/**
 * DlnaNative provides the APIs to communicate with  
 * the C++ implementation of the Dlna Core SDK. 
 */

public class DlnaNative {

	// load the JNI library libdlnajni.so
	static {
		// Runs once at class initialization, before any native method here can be bound. If the
		// library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class is
		// unusable from then on.
		System.loadLibrary("dlnajni");
	}
	
	/**
	 * Takes the server settings as strings and an int mode, plus an icon array that restartMS does
	 * not take. The other media server calls take an int id as their first argument.
	 */
	public static native int startMS(String netInterface, String deviceName, int deviceMode, String udn, String actionsList, 
		String statusList, String protocolInfoList, DlnaDeviceIcon[] icons) throws DlnaException;
	/**
	 * Takes a single int id, matching the int returned by startMS.
	 */
	public static native void stopMS(int mssvcID) throws DlnaException;
	/**
	 * Takes the settings of startMS in the same order, after the id and without the icons.
	 */
	public static native void restartMS(int id, String netInterface, String deviceName, 
		int deviceMode, String udn, String actionsList, String statusList, String protocolInfoList ) throws DlnaException;

	/**
	 * The directory calls take the media server id and a path string, and removeAllVirtualDirs
	 * needs only the id.
	 */
	public static native void	addVirtualDir(int msSvcID, String dir) throws DlnaException;
	public static native void	removeVirtualDir(int msSvcID, String dir) throws DlnaException;
	public static native void	removeAllVirtualDirs(int msSvcID) throws DlnaException;	

	/**
	 * Records a permission value for a MAC address with a description. The clearAccessPermission
	 * overloads remove entries by value or by MAC.
	 */
	public static native void setAccessPermission(int msSvcID, String mac, String description, int permission) throws DlnaException;
	/**
	 * There are two overloads: one clears by permission value, the other by MAC address.
	 */
	public static native void clearAccessPermission(int msSvcID, int permission) throws DlnaException;
	/**
	 * Java overload resolution picks this form for a String second argument and the other form for
	 * an int.
	 */
	public static native void clearAccessPermission(int msSvcID, String mac) throws DlnaException;
	
	/**
	 * The objects array carries the entries, while totalCount and systemUpdateID travel as
	 * separate values tagged with requestId and requestStatus.
	 */
	public static native void browseResult(int mediaServerId, int requestId, int requestStatus, int errorCode, int totalCount, String systemUpdateID, DlnaMsObjectMetaData[] objects) throws DlnaException;
	/**
	 * Has exactly the same parameter list as browseResult, so both replies can be built the same
	 * way.
	 */
	public static native void searchResult(int mediaServerId, int requestId, int requestStatus, int errorCode, int totalCount, String systemUpdateID, DlnaMsObjectMetaData[] objects) throws DlnaException;
	/**
	 * Returns the created objectId, a result string and an importUri together with an errorCode,
	 * tagged by requestId.
	 */
	public static native void createObjectResult(int mediaServerId, int requestId, int errorCode, String objectId, String result, String importUri) throws DlnaException;
	public static native void notifyMSEventLoopReady(int mssvcID) throws DlnaException;
	public static native void notifySystemUpdateID( int id, int systemUpdateID ) throws DlnaException;
	
	/**
	 * The open, close and seek replies each carry only an objectIndex besides the two ids.
	 */
	public static native void openFileResult(int mediaServerId, int requestId, int objectIndex) throws DlnaException;
	/**
	 * numBytesRead and totalLength are passed as separate ints next to the data array.
	 */
	public static native void readFileResult(int mediaServerId, int requestId, int numBytesRead, int totalLength, byte[] data) throws DlnaException;
	/**
	 * fileSize and modificationDate are passed as Strings, not numbers.
	 */
	public static native void getFileInfoResult(int mediaServerId, int requestId, int resultCode, String logicalPath, String physicalPath, int profile, String fileSize, String mimeType, String modificationDate, boolean isImported) throws DlnaException;
	/**
	 * Short form that sends only the two paths, with no profile, size, MIME type, date or
	 * import flag.
	 */
	public static native void getFileInfoResult(int mediaServerId, int requestId, int resultCode, String logicalPath, String physicalPath) throws DlnaException;
	public static native void closeFileResult(int mediaServerId, int requestId, int objectIndex) throws DlnaException;
	public static native void seekFileResult(int mediaServerId, int requestId, int objectIndex) throws DlnaException;

	// API for Media Renderer
	public static native int startAVCP( String unid ) throws DlnaException;
	/**
	 * Takes the int id, matching the int returned by startAVCP.
	 */
	public static native void stopAVCP( int id ) throws DlnaException;
	/**
	 * This and isActionAvailable return a boolean directly instead of taking a serial number like
	 * the void requests below.
	 */
	public static native boolean isRcsActionAvailable( int avcpId, int sessionId, String actionName ) throws DlnaException;
	public static native boolean isActionAvailable( int avcpId, int sessionId, String actionName) throws DlnaException;
	
        // API for Av Control Point
	public static native void scan(int deviceFinderId, int deviceType, int serialNumber) throws DlnaException;
	/**
	 * Volume calls come in pairs: a plain level, and a decibel form.
	 */
	public static native void getVolume(int avcpId, int sessionId, String channel, int serialNumber) throws DlnaException;
	public static native void getVolumeDB(int avcpId, int sessionId, String channel, int serialNumber) throws DlnaException;
	/**
	 * setVolume takes a plain level, and setVolumeDB takes desiredAdcVolume, both as ints.
	 */
	public static native void setVolume(int avcpId, int sessionId, String channel, int desiredVolume, int serialNumber) throws DlnaException;
	public static native void setVolumeDB(int avcpId, int sessionId, String channel, int desiredAdcVolume, int serialNumber) throws DlnaException;
	/**
	 * Void and takes a serial number, whereas getVolumeRange below returns a DlnaAvcpValueRange
	 * directly.
	 */
	public static native void getVolumeDBRange(int avcpId, int sessionId, String channel, int serialNumber) throws DlnaException;
	public static native void getMute(int avcpId, int sessionId, String channel, int serialNumber) throws DlnaException;
	public static native void setMute(int avcpId, int sessionId, String channel, boolean desiredMute, int serialNumber) throws DlnaException;
	/**
	 * Takes the same resource and object property pair as playTo.
	 */
	public static native void setNextAVTransportURI(int avcpId, int sessionId, DlnaAvcpResourceProperties resource, 
                                                                DlnaAvcpObjectProperties object, int serialNumber) throws DlnaException;
	/**
	 * These info getters take only the control point id, the session id and a serial number.
	 */
	public static native void getMediaInfo(int avcpId, int sessionId, int serialNumber) throws DlnaException;
	public static native void getTransportInfo(int avcpId, int sessionId, int serialNumber) throws DlnaException;
	public static native void getPositionInfo(int avcpId, int sessionId, int serialNumber) throws DlnaException;
	/**
	 * Transport controls are addressed by a control point id and a session id, and return nothing
	 * to the caller.
	 */
	public static native void stop(int avcpId, int sessionId, int serialNumber) throws DlnaException;
	/**
	 * The speed is passed as a String, not a number.
	 */
	public static native void play(int avcpId, int sessionId, String speed, int serialNumber) throws DlnaException;
	public static native void pause(int avcpId, int sessionId, int serialNumber) throws DlnaException;
	/**
	 * Both unit and target are passed as Strings.
	 */
	public static native void seek(int avcpId, int sessionId, String unit, String target, int serialNumber) throws DlnaException;
	public static native void next(int avcpId, int sessionId, int serialNumber) throws DlnaException;
	public static native void previous(int avcpId, int sessionId, int serialNumber) throws DlnaException;
	/**
	 * The content directory calls address a device by UDN instead of a session id. Search and
	 * browseDirectChildren choose a window with startingIndex and requestedCount.
	 */
	public static native void search(int avcpId, String deviceUDN, String objectId, String searchCriteria, int startingIndex, int requestedCount, String sortCriteria, int serialNumber) throws DlnaException;
	public static native void getSearchCapabilities(int avcpId, String deviceUDN, int serialNumber) throws DlnaException;
	public static native void getSortCapabilities(int avcpId, String deviceUDN, int serialNumber) throws DlnaException;
	public static native void getSystemUpdateID(int avcpId, String deviceUDN, int serialNumber) throws DlnaException;
	public static native void browseDirectChildren(int avcpId, String deviceUDN, String objectId, int startingIndex, int requestedCount, String sortCriteria, int serialNumber) throws DlnaException;
	public static native void browseObjectProperties(int avcpId, String deviceUDN, String objectId, int serialNumber) throws DlnaException;
	public static native void createObject(int avcpId, String deviceUDN, String containerId, DlnaAvcpObjectProperties object, int serialNumber) throws DlnaException;

	/**
	 * Returns its array directly and takes no serial number.
	 */
	public static native String[]	getAvailablePlayMode( int avcpID,int sessionId )throws DlnaException;
	
	/**
	 * There are two forms: one targets a session id, the other takes the media server and
	 * renderer UDNs and no session id.
	 */
	public static native void playTo(int avcpId, int sessionId, DlnaAvcpResourceProperties resource, DlnaAvcpObjectProperties object, int serialNumber)throws DlnaException;
	public static native void playTo(int avcpId, DlnaAvcpResourceProperties resource, DlnaAvcpObjectProperties object, String msUdn, String mrUdn,int serialNumber)throws DlnaException;
	public static native String[] getAvailableSeekMode( int avcpId, int sessionId )throws DlnaException;
	/**
	 * Void with a serial number, unlike getAvailablePlayMode, which returns at once.
	 */
	public static native void	getCurrentPlayMode(int avcpId, int sessionId, int serialNumber)throws DlnaException;
	public static native void setPlayMode(int avcpId, int sessionId, String playMode, int serialNumber)throws DlnaException;
	
	public static native String[] getVideoFeatures(int avcpId, int sessionId)throws DlnaException;
	
	/**
	 * Returns a range for one feature name directly, while getting and setting the value are void
	 * calls with a serial number.
	 */
	public static native DlnaAvcpValueRange getVideoFeatureValueRange(int avcpId,int sessionId, String videoFeature)throws DlnaException;
	public static native void getVideoFeatureValue(int avcpId,int sessionId, String videoFeature, int serialNumber)throws DlnaException;
	public static native void setVideoFeatureValue(int avcpId,int sessionId, String videoFeature, int desiredValue, int serialNumber)throws DlnaException;
	
	public static native String[] getAvailablePlaySpeed(int avcpId,int sessionId)throws DlnaException;
	
	//AVTransport
	public static native void getAVTransportActions(int avctrlId,int sessionId, int serialNumber)throws DlnaException;

	//Content Manager Service
        public static native void getCurrentConnectionIDs(int avcpID, String deviceID, int serialNumber)throws DlnaException;
	/**
	 * Addresses the device by a udn string.
	 */
	public static native void getProtocolInfo(int avcpId, String udn, int serialNumber)throws DlnaException;	
	public static native void getSessionID(int avcpID, String deviceID, int remoteConnID, int serialNumber)throws DlnaException;
	/**
	 * subscribe and unsubscribe take a device, a service and a timeout, but no serial number.
	 */
	public static native void subscribe(int avcpID, String deviceID, String serviceID, int timeout)throws DlnaException;
	public static native void unsubscribe(int avcpID, String deviceID, String serviceID, int timeout)throws DlnaException;
	public static native boolean isCDSActionAvailable(int avcpID, String deviceID, String action)throws DlnaException;
	
	//Rendering Control Service
        public static native String[] getAvailableChannels(int avcpId, int sessionId)throws DlnaException;
        /**
         * Returns the range for one audio channel directly.
         */
        public static native DlnaAvcpValueRange getVolumeRange(int avcpId, int sessionId, String audioChannel)throws DlnaException;
        public static native void getLoudness(int avcpId, int sessionId, String audioChannel, int serialNumber)throws DlnaException;
        public static native void setLoudness(int avcpId, int sessionId, String audioChannel, boolean loudness, int serialNumber)throws DlnaException;
	/**
	 * Both preset calls are void and take a serial number. selectPreset names the preset as a
	 * String.
	 */
	public static native void listPresets(int avcpId, int sessionId, int serialNumber)throws DlnaException;
	public static native void selectPreset(int avcpId, int sessionId, String presetName, int serialNumber)throws DlnaException;
	
	//Connection Manager Service
	public static native DlnaAvcpSessionInfo getSessionInfo(int avcpId, int sessionId)throws DlnaException;
	
	/**
	 * Covers every session of the control point, while getSessionInfo takes one session id.
	 */
	public static native DlnaAvcpSessionInfo[] getSessionList(int avcpId)throws DlnaException;
	
	/**
	 * The session-id counterpart of subscribe, taking the same service id and timeout.
	 */
	public static native void subscribeSession(int avcpId, int sessionId, String serviceId, int timeout)throws DlnaException;
	
	public static native void terminateSession(int avcpId, int sessionId)throws DlnaException;
	
	public static native void unsubscribeSession(int avcpId, int sessionId, String serviceId, int timeout)throws DlnaException;

	/**
	 * DlnaEventLoop's thread calls this in a loop. It skips a null result, treats an exception as
	 * a stop signal, and uses the event's serviceId as the key to pick the handler.
	 */
	public static native DlnaEvent recvEvent() throws DlnaException;
	/**
	 * Called by DlnaEventLoop as its thread exits, under the thread's lock, just before the
	 * handler map is cleared and the reference count is reset.
	 */
	public static native void closeChannel();

	// Device Finder API
	public static native int startDF(String unid) throws DlnaException;
	/**
	 * Takes the int id, matching the int returned by startDF.
	 */
	public static native void stopDF(int deviceFinderId) throws DlnaException;

	/**
	 * Returns an int, and unregisterDevice takes an int deviceId.
	 */
	public static native int registerDevice(int simpleDeviceId, String descFilePath, int requestId) throws DlnaException;
	public static native void unregisterDevice(int simpleDeviceId, int deviceId) throws DlnaException;
	/**
	 * This and getServerPort return their value directly instead of raising an event.
	 */
	public static native String getServerIpAddress(int deviceFinderId) throws DlnaException;
	public static native int getServerPort(int deviceFinderId) throws DlnaException;

	// Used for uPnP event processing.
	public static native void updateProtocolInfoList(int deviceFinderId, String info) throws DlnaException; 
	/**
	 * deviceUdn and deviceMac are passed through as given.
	 */
	public static native void wakeup(int deviceFinderId, String deviceUdn, 
                String deviceMac,  int serialNumber) throws DlnaException;	
	/**
	 * Takes a deviceType and a deviceUdn as well as a serial number.
	 */
	public static native void find(int deviceFinderId, int deviceType, 
                String deviceUdn,  int serialNumber) throws DlnaException;
	
	public static native void enableDeviceFilter(int mediaServerId, 
                boolean enable) throws DlnaException;

	/**
	 * The count and the list take the same deviceType argument, so the two calls can be matched.
	 */
	public static native int getDeviceListCount(int deviceFinderId, int deviceType) 
                throws DlnaException;	
	/**
	 * Returns the whole list for one deviceType, while getDeviceProperties looks up a single
	 * device by UDN.
	 */
	public static native DlnaDfDeviceProperties[] getDeviceList(
                int deviceFinderId, int deviceType) throws DlnaException;	
	public static native DlnaDfDeviceProperties getDeviceProperties(
                int deviceFinderId, String deviceUdn) throws DlnaException;
	
	/**
	 * DlnaManager.shutdown calls this only while the event loop is not in shutdown state. It
	 * rethrows error -802 as -29 and any other code unchanged.
	 */
	public static native void shutdown(String instance) throws DlnaException;
	
        // SimpleDevice API
	public static native int startSD(String unid) throws DlnaException;
	/**
	 * Takes the int id, matching the int returned by startSD.
	 */
	public static native void stopSD(int simpleDeviceId) throws DlnaException;

}
