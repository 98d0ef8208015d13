package com.motorola.android.dlna.mediaserver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.motorola.android.dlna.DlnaEventLoop;
import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaInterface;
import com.motorola.android.dlna.DlnaNative;
import com.motorola.android.dlna.utility.DlnaLog;
import com.motorola.android.dlna.virtualdir.DlnaVdInterfaceImpl;

/**
 * The implementation class of DlnaMediaServerService interface, which is used
 * to define all the functions of MDMS. 
 */
public class DlnaMediaServerServiceImpl implements DlnaMediaServerService {
    /**
     * Fixed string returned by version(). It does not come from the native library.
     */
    private static final String DLNA_MS_VERSION = "0.1";

    /**
     * Static, so it is shared by every instance. It is set only by start(), stop() does not clear
     * it, and restart() reads it, so any start() in the process makes it available to restart().
     */
    private static String mNetInterface = null;
    /**
     * -1 means the service is not started. start() sets the id returned by startMS and stop() puts
     * -1 back. Every running check compares against -1.
     */
    private int mServiceId = -1;
    /**
     * Created on the first getInterface call for "VirtualDirectory" after a start and reused until
     * stop() clears it. It keeps the service id it was built with.
     */
    private DlnaInterface mVdInterface = null;
    /**
     * Stored by start() and reused by restart(), which takes no callback, to start the event loop
     * again.
     */
    private Handler mCallback = null;
    private Context mContext = null;

    /**
     * Default constructor.
     */
    public DlnaMediaServerServiceImpl() {
    	DlnaLog.info("Enter DlnaMediaServerServiceImpl()");
    }

    /**
     * First check in most calls. It throws -29 when the service id is -1.
     */
    private void validateServiceIsRunning() throws DlnaException {
		if (-1 == mServiceId) {
		    throw new DlnaException("Service not started yet!", -29);
		}
    }

    /**
     * browseResult returns the result of controller Browse Request
     * @param serialNumber int indicate which request it is
     * @param indx int the starting index returned
     * @param totalMatch int the total matched returned
     * @param numberReturned int number return for Browse
     * @param containerUpdateID string The container update ID returned in Browse 
     * @param pMetaData  DlnaMsObjectMetaData* Meta data associated with object.
     * @throws DlnaException
	 *                E_ERROR_PARAM: Invalid Parameter. <br>
	 * 				          <b>E_ERROR_PARAM</b>  <br>
     *                E_ERROR_SERVICE_NOT_STARTED: MDMS service is not started yet. <br>
	 * 				          <b>E_ERROR_SERVICE_NOT_STARTED</b> <br>
	 *                E_ERROR_INTERNAL_NATIVE: Internal native error. <br>
	 * 				          <b>E_ERROR_INTERNAL_NATIVE</b> <br>
	 *           Others:  For all other internal native errors <br>
     */
    public void browseResult(int serialNumber, 
				    int indx, 
				    int totalMatch, 
				    int numberReturned, 
				    String containerUpdateID, 
				    DlnaMsObjectMetaData[] pMetaData) throws DlnaException {
    	// Of the arguments, only the metadata array is checked here. A null array is allowed when numberReturned is
    	// 0 or less, so 0 with null passes while 3 with null throws -4.
    	DlnaLog.info("browseResult->serialNumber = " + serialNumber
    			+ ", totalMatches = " + totalMatch
    			+ ", numberReturned = " + numberReturned
    			+ ", updateID = " + containerUpdateID);

    	validateServiceIsRunning();

    	if (numberReturned > 0 && pMetaData == null) {
            throw new DlnaException("Invalid parameter!", -4);
		}

		DlnaNative.browseResult(mServiceId, serialNumber, 
			indx, totalMatch, 
			numberReturned, containerUpdateID, pMetaData);
    }

    /**
     * clearAccessPermission deletes a specific access entry for all remote control point
     * @param nAccess int 0: the access is set to prompt for
     * every new control point<br> 
     * =1,The access is set to allow for not prompt<br>
     * @throws DlnaException
	 *                E_ERROR_PARAM: Invalid Parameter. <br>
	 * 				          <b>E_ERROR_PARAM</b>  <br>
     *                E_ERROR_SERVICE_NOT_STARTED: MDMS service is not started yet. <br>
	 * 				          <b>E_ERROR_SERVICE_NOT_STARTED</b> <br>
	 *                E_ERROR_INTERNAL_NATIVE: Internal native error. <br>
	 * 				          <b>E_ERROR_INTERNAL_NATIVE</b> <br>
	 *           Others:  For all other internal native errors <br>
     */
    public void clearAccessPermission(int nAccess) throws DlnaException {
    	DlnaLog.info("clearAccessPermission->accessRight = " + nAccess);
		// The running check comes before the value check, so on a stopped service an invalid
		// nAccess reports not started.
		validateServiceIsRunning();

		// Only 0 and 1 are accepted. For example, 2 throws -4.
		if (nAccess != 0 && nAccess != 1) {
		    throw new DlnaException("Invalid access right!", -4);
		}

		DlnaNative.clearAccessPermission(mServiceId, nAccess);
    }

    /**
     * clearAccessPermission deletes a specific access entry of control point
     * @param mac string& mac address of the specific control point
     * @throws DlnaException
	 *                E_ERROR_PARAM: Invalid Parameter. <br>
	 * 				          <b>E_ERROR_PARAM</b>  <br>
     *                E_ERROR_SERVICE_NOT_STARTED: MDMS service is not started yet. <br>
	 * 				          <b>E_ERROR_SERVICE_NOT_STARTED</b> <br>
	 *                E_ERROR_INTERNAL_NATIVE: Internal native error. <br>
	 * 				          <b>E_ERROR_INTERNAL_NATIVE</b> <br>
	 *           Others:  For all other internal native errors <br>
     */
    public void clearAccessPermission(String mac) throws DlnaException {
    	DlnaLog.info("clearAccessPermission->mac = " + mac);
    	validateServiceIsRunning();

    	// Rejects null and "". Nothing else about the MAC format is checked here.
    	if (mac == null || mac.length() <= 0) {
            throw new DlnaException("Invalid mac address!", -4);
		}

    	DlnaNative.clearAccessPermission(mServiceId, mac);
    }

    /**
     * createObjResult feeds the result of the upload into MDMS
     * @param serialNumber int the serial number of this CreateObject request
     * @param resultCode unsigned int <br> 0:(CMS_SUCCESS) Success<br> (CMS_FAILED_TO_GENERATE) 
     * All other values reserved
     * @param physicalPath const DLNAString&  Physicalpath of the URI where the file is going to get uploaded
     * @param objectID const DLNAString& The ID generated for this object
     * @param localLink const DLNAString&  LocalLink of the resource uploaded
     * @throws DlnaException
	 *                E_ERROR_PARAM: Invalid Parameter. <br>
	 * 				          <b>E_ERROR_PARAM</b>  <br>
     *                E_ERROR_SERVICE_NOT_STARTED: MDMS service is not started yet. <br>
	 * 				          <b>E_ERROR_SERVICE_NOT_STARTED</b> <br>
	 *                E_ERROR_INTERNAL_NATIVE: Internal native error. <br>
	 * 				          <b>E_ERROR_INTERNAL_NATIVE</b> <br>
	 *           Others:  For all other internal native errors <br>
     */	
    public void createObjResult(int serialNumber,
				   			    int resultCode, 
				   			    String physicalPath,
				   			    String objectID, 
				   			    String localLink) throws DlnaException {
    	DlnaLog.info("createObjResult()->serialNumber = " + serialNumber
    			+ ", resultCode = " + resultCode
    			+ ", path = " + physicalPath
    			+ ", objectID = " + objectID
    			+ ",logicalPath = " + localLink);

		validateServiceIsRunning();

		// objectID and physicalPath are required only when resultCode is 0. Any other code lets
		// null or empty values through. localLink is never checked.
		if (resultCode == 0) {
		    if (objectID == null || objectID.length() <= 0) {
		    	throw new DlnaException("Invalid objectID!", -4);
		    }

		    if (physicalPath == null || physicalPath.length() <= 0) {
		    	throw new DlnaException("Invalid path!", -4);
		    }
		}
	
    	DlnaNative.createObjectResult(mServiceId, serialNumber, resultCode, physicalPath, objectID, localLink);
    }    
    
    /**
     * Enable Device Filter feature. By that means, controller should know certain 
     * listed device by VID or PID etc. Another important thing is to make this feature
     * simply work and flexible, so that from outside we can even get the Device
     * Attribute like VID/PID.
     * @param enable bool True for enable<br> false for disable
     * @throws DlnaException
	 *                E_ERROR_PARAM: Invalid Parameter. <br>
	 * 				          <b>E_ERROR_PARAM</b>  <br>
     *                E_ERROR_SERVICE_NOT_STARTED: MDMS service is not started yet. <br>
	 * 				          <b>E_ERROR_SERVICE_NOT_STARTED</b> <br>
	 *                E_ERROR_INTERNAL_NATIVE: Internal native error. <br>
	 * 				          <b>E_ERROR_INTERNAL_NATIVE</b> <br>
	 *           Others:  For all other internal native errors <br>
     */	
    public void enableDeviceFilter(boolean enable) throws DlnaException {
		// Only the running check applies; the boolean needs no validation.
		DlnaLog.info("enableDeviceFilter()->bEnable = " + enable);
		validateServiceIsRunning();
		
		DlnaNative.enableDeviceFilter(mServiceId, enable);
    }

    /**
     * Only logs. Nothing native is released here, so stopping the service is left to stop().
     */
    protected void finalize() {
    	DlnaLog.info("Enter finalize()");
    }

    /**
     * getInterface returns the instance of the requested Service  IF EXISTS
     * @param interfaceName String Name of the interface. Vlid values 
     * "VirtualDirectory".
     * @return DlnaInterface* Pointer Instance of the InterfaceName
     */	
    public DlnaInterface getInterface(String interfaceName) {
		// Returns null when the service is not started or the name is unknown. Once the service
		// runs, a null interfaceName throws NullPointerException at equals.
		DlnaInterface di = null;
		DlnaLog.info("Enter getInterface(), interfaceName = " + interfaceName);
		
		if (mServiceId == -1) {
		    DlnaLog.error("MediaServer Service not started!");
		}
		else {
		    if (interfaceName.equals("VirtualDirectory")) {
		    	DlnaLog.info("GetMediaServerInterface interfaceName = " + interfaceName);
		    	if (mVdInterface == null) {
		    		mVdInterface = new DlnaVdInterfaceImpl(mServiceId);
		    	}

		    	di = mVdInterface;
		    }
		    else {
		    	DlnaLog.info("Invalid interfaceName = " + interfaceName);
		    }
		}
		
		return di;
    }
      
    /**
     * Query interfaces supported by the service.
     *
     * @return A list of interface names supported by the service.
     */  
  	public String[] getSupportedInterfaces() {
  		DlnaLog.info("getSupportedInterfaces()!");
  		// This list must stay in step with the names getInterface accepts, which is only
  		// "VirtualDirectory".
  		return new String[]{"VirtualDirectory"};
  	}

    /**
     * isRunning UPnP Service is started or not
     * @return bool if the service has been started.
     */
    public boolean isRunning() {
    	return -1 != mServiceId;
    }
    
    /**
     * notifyContainerUpdateIDs to notify Update of Container Updated ID's
     * @param containerUpdateIDList DLNAString : Container Updated Id's List.
     * @throws DlnaException
	 *                E_ERROR_PARAM: Invalid Parameter. <br>
	 * 				          <b>E_ERROR_PARAM</b>  <br>
     *                E_ERROR_SERVICE_NOT_STARTED: MDMS service is not started yet. <br>
	 * 				          <b>E_ERROR_SERVICE_NOT_STARTED</b> <br>
	 *                E_ERROR_INTERNAL_NATIVE: Internal native error. <br>
	 * 				          <b>E_ERROR_INTERNAL_NATIVE</b> <br>
	 *           Others:  For all other internal native errors <br>
     */
    public void notifyContainerUpdateIDs(String containerUpdateIDList) throws DlnaException {
		DlnaLog.info("notifyContainerUpdateIDs()-> Not Implemented Yet!");
    }

    /**
     * notifySystemUpdateID to indicate System Update ID change
     * @param systemUpdateId int UpdateID of system.
     * @throws DlnaException
	 *                E_ERROR_PARAM: Invalid Parameter. <br>
	 * 				          <b>E_ERROR_PARAM</b>  <br>
     *                E_ERROR_SERVICE_NOT_STARTED: MDMS service is not started yet. <br>
	 * 				          <b>E_ERROR_SERVICE_NOT_STARTED</b> <br>
	 *                E_ERROR_INTERNAL_NATIVE: Internal native error. <br>
	 * 				          <b>E_ERROR_INTERNAL_NATIVE</b> <br>
	 *           Others:  For all other internal native errors <br>
     */
    public void notifySystemUpdateID(int systemUpdateId) throws DlnaException {
    	DlnaLog.info("notifySystemUpdateID->syserviceId" + systemUpdateId);
		validateServiceIsRunning();
		DlnaNative.notifySystemUpdateID(mServiceId, systemUpdateId);
    }

    /**
     * Restart MDMS with specified config parameters.
     * 
     * @param config The config parameters of MDMS.
     * @throws DlnaException
	 *                E_ERROR_PARAM: Invalid Parameter. <br>
	 * 				          <b>E_ERROR_PARAM</b>  <br>
     *                E_ERROR_SERVICE_NOT_STARTED: MDMS service is not started yet. <br>
	 * 				          <b>E_ERROR_SERVICE_NOT_STARTED</b> <br>
	 *                E_ERROR_INTERNAL_NATIVE: Internal native error. <br>
	 * 				          <b>E_ERROR_INTERNAL_NATIVE</b> <br>
	 *           Others:  For all other internal native errors <br>
     */
    public void restart(DlnaMsConfig config) throws DlnaException {
    	DlnaLog.info("Enter restart()");
		// The config is checked with the same rules as in start(). Unlike start(), no context or
		// callback is taken; the ones stored by start() are reused.
		if (config == null) {
	    	throw new DlnaException("Invalid config!", -4);
		}

		String deviceName = config.getDeviceName();
		if (deviceName == null || deviceName.length() <= 0) {
			throw new DlnaException("Invalid device name!", -4);
		}

		String deviceUdn = config.getDeviceUDN();
		if (deviceUdn == null || deviceUdn.length() <= 0) {
			throw new DlnaException("Invalid device udn!", -4);
		}

		int deviceMode = config.getDeviceMode();
		if ((1 != deviceMode) && (deviceMode != 0)) {
			throw new DlnaException("Invalid device mode!", -4);
		}

		// mNetInterface is set only by start(), so a restart before any start in the process
		// throws -4 here.
		if (mNetInterface == null || mNetInterface.length() <= 0) {
			throw new DlnaException("Invalid network interface!", -4);
		}
		validateServiceIsRunning();
		DlnaLog.debug("before startMS(), networkInterface = " + mNetInterface);
		DlnaLog.debug("before restartMS(), device name = " + deviceName);
		DlnaLog.debug("before restartMS(), device udn  = " + deviceUdn);
		DlnaLog.debug("before restartMS(), device mode = " + deviceMode);
		DlnaLog.debug("before restartMS(), optional actions = " + config.getActionsList());
		DlnaLog.debug("before restartMS(), protocol info = " + config.getProtocolInfoList());
		DlnaNative.restartMS(mServiceId, mNetInterface,
			config.getDeviceName(), config.getDeviceMode(), config.getDeviceUDN(),
			config.getActionsList(), config.getStatusList(),
			config.getProtocolInfoList()
			);

		DlnaLog.info("finished restart()");

		// The event loop is started again only if it is no longer running, using the stored
		// service id and callback.
		if (!DlnaEventLoop.getInstance().isEventLoopRunning()) {
			DlnaEventLoop.getInstance().start(mServiceId, mCallback);
		}
    }

    /**
     * searchResult returns the result of controller Search Request
     * @param serialNumber int the request serial id 
     * @param indx int index
     * @param totalMatch int the total matches of the result
     * @param numberReturned int returned from search
     * @param containerUpdateID const DLNAString& The container update ID to return along with Search 
     * @param pMetaData DlnaMsObjectMetaData* Meta data list
     * Response action.
     * @throws DlnaException
	 *                E_ERROR_PARAM: Invalid Parameter. <br>
	 * 				          <b>E_ERROR_PARAM</b>  <br>
     *                E_ERROR_SERVICE_NOT_STARTED: MDMS service is not started yet. <br>
	 * 				          <b>E_ERROR_SERVICE_NOT_STARTED</b> <br>
	 *                E_ERROR_INTERNAL_NATIVE: Internal native error. <br>
	 * 				          <b>E_ERROR_INTERNAL_NATIVE</b> <br>
	 *           Others:  For all other internal native errors <br>
     */
    
    public void searchResult(int serialNumber, 
			    	  	     int indx, 
			    	  	     int totalMatch, 
			    	  	     int numberReturned, 
			    	  	     String containerUpdateID, 
			    	  	     DlnaMsObjectMetaData[] pMetaData) throws DlnaException {
    	DlnaLog.info("searchResult->serialNumber = " + serialNumber
    			+ ", totalMatches = " + totalMatch
    			+ ", numberReturned = " + numberReturned
    			+ ", updateID = " + containerUpdateID);
		// Unlike browseResult, no metadata check is made here. pMetaData goes to native as given.
		validateServiceIsRunning();
		DlnaNative.searchResult(mServiceId, serialNumber, indx, totalMatch, numberReturned, containerUpdateID, pMetaData);
    }

    /**
     * setAccessPermission sets/updates a specific access entry of remote control point
     * @param mac string& mac address of the specific control point
     * @param description const DLNAString& *device description of the specific control point
     * @param nAccess int ()the access is set to prompt for every new control point<br>()the access is set to
     * allow for not prompt<br> ()The access is set to deny for not prompt
     * @throws DlnaException
	 *                E_ERROR_PARAM: Invalid Parameter. <br>
	 * 				          <b>E_ERROR_PARAM</b>  <br>
     *                E_ERROR_SERVICE_NOT_STARTED: MDMS service is not started yet. <br>
	 * 				          <b>E_ERROR_SERVICE_NOT_STARTED</b> <br>
	 *                E_ERROR_INTERNAL_NATIVE: Internal native error. <br>
	 * 				          <b>E_ERROR_INTERNAL_NATIVE</b> <br>
	 *           Others:  For all other internal native errors <br>
     */	
    public void setAccessPermission(String mac, String description, int nAccess) throws DlnaException {
    	DlnaLog.info("setAccessPermission->mac = " + mac
    			     + ", udn = " + description
    			     + ", accessRight = " + nAccess);
		validateServiceIsRunning();
	
	// Only the MAC is checked. description and nAccess are passed on as given.
	if (mac == null || mac.length() <= 0) {
	    throw new DlnaException("Invalid mac address!", -4);
	}

	DlnaNative.setAccessPermission(mServiceId, mac, description, nAccess);
    }

    /**
     * Start MDMS with a complete and full setting list.
     *  
     * @param context Context (IN) Used to start and stop the DLNA system service.
     * @param callback Handler (IN) The callback to be called when any event occur.
     * @param networkinterface String (IN) The common name  "eth0:1" of the interface which will be used as the network interface of MDMS
     * @param config DlnaMsConfig (IN) The config parameters of MDMS.
     * @throws DlnaException
	 *                E_ERROR_PARAM: Invalid Parameter. <br>
	 * 				          <b>E_ERROR_PARAM</b>  <br>
     *                E_ERROR_MS_START_WITH_MS_STARTED: MDMS service has started. <br>
	 * 				          <b>E_ERROR_MS_START_WITH_MS_STARTED</b> <br>
	 *                E_ERROR_NETWORK_NO_NETWORKINTERFACE: No network interface. <br>
	 * 				          <b>E_ERROR_NETWORK_NO_NETWORKINTERFACE</b> <br>
	 *                E_ERROR_INTERNAL_THREAD: Internal native thread error. <br>
	 * 				          <b>E_ERROR_INTERNAL_THREAD</b> <br>
	 *           Others:  For all other internal errors <br>
     */
    
    public synchronized void start(Context context, Handler callback, String networkinterface, DlnaMsConfig config) throws DlnaException {
    	// Synchronized together with stop(), so on one instance a start and a stop never
    	// interleave. Steps run in order: check arguments, start the system service, call startMS
    	// (with one retry on -802), start the event loop, stop the system service.
    	DlnaLog.info("Enter startMS(), networkinterface =" + networkinterface);
    	if (callback == null) {
	    	throw new DlnaException("Invalid callback!", -4);
		}
		
		if( context == null){
	    	throw new DlnaException("Invalid context!", -4);
		}
		// The callback is stored before the network interface and config are checked, so a start
		// that fails those checks still replaces the stored callback.
		mCallback = callback;
		
		if (networkinterface == null || networkinterface.length() <= 0) {
	    	throw new DlnaException("Invalid network interface!", -4);
		}

		if (config == null) {
	    	throw new DlnaException("Invalid config!", -4);
		}

		String deviceName = config.getDeviceName();
		if (deviceName == null || deviceName.length() <= 0) {
			throw new DlnaException("Invalid device name!", -4);
		}

		String deviceUdn = config.getDeviceUDN();
		if (deviceUdn == null || deviceUdn.length() <= 0) {
			throw new DlnaException("Invalid device udn!", -4);
		}

		int deviceMode = config.getDeviceMode();
		if ((1 != deviceMode) && (deviceMode != 0)) {
			throw new DlnaException("Invalid device mode!", -4);
		}

		// Stored before the native start, so the value remains set for restart() even if startMS
		// then fails.
		mNetInterface = networkinterface;
		DlnaLog.debug("before startMS(), networkInterface = " + mNetInterface);
		DlnaLog.debug("before startMS(), device name = " + deviceName);
		DlnaLog.debug("before startMS(), device udn  = " + deviceUdn);
		DlnaLog.debug("before startMS(), device mode = " + deviceMode);
		DlnaLog.debug("before startMS(), optional actions = " + config.getActionsList());
		DlnaLog.debug("before startMS(), protocol info = " + config.getProtocolInfoList());
		
		mContext = context;
		DlnaLog.info("LJLJLJLJL Start the dlna sys service.");
		// The same Intent object is used for startService and for every later stopService, so they
		// all address the same service.
		Intent intent = new Intent("com.motorola.android.dlnasystemservice.REMOTE_SERVICE");
		mContext.startService(intent);
		
		DlnaLog.info("LJLJLJLJL Start native is ok");
		try {
			mServiceId = DlnaNative.startMS(mNetInterface,
				config.getDeviceName(), config.getDeviceMode(), config.getDeviceUDN(),
				config.getActionsList(), config.getStatusList(),
				config.getProtocolInfoList(), config.getDeviceIconList());
		} catch (DlnaException e) {
			DlnaLog.info("Caught exception for startMS, message:" + e.getMessage() + "Error code:" + e.getErrorCode());
			// Only -802 gets a retry. Any other code stops the system service and is rethrown with
			// the same code under a new message.
			if (e.getErrorCode() != -802) {
				DlnaLog.info("There is a non-IPC exception");
				mContext.stopService(intent);
				throw new DlnaException("StartMS error !", e.getErrorCode());
			} else {
				// IPC failure: restart the system service and retry once
				DlnaLog.info("There is IPC error for startMS, Dlnasrv may exit already so try to launch it again");
				DlnaLog.info("LJLJLJLJL Stop the dlna sys service firstly.");
				mContext.stopService(intent);
				DlnaLog.info("Sleep for a while.");
				// Blocks the calling thread for 2000 ms, or 2 seconds, while this instance's lock
				// is held, so stop() waits too.
				SystemClock.sleep(2000);
				DlnaLog.info("ok, let's try again to launch dlnasrv.");
				mContext.startService(intent);
				
				DlnaLog.info("Start native is ok");
				try {
					DlnaLog.info("StartMS again");
					// At most two startMS attempts are made. A second failure of any code stops
					// the system service and rethrows.
					mServiceId = DlnaNative.startMS(mNetInterface,
							config.getDeviceName(), config.getDeviceMode(), config.getDeviceUDN(),
							config.getActionsList(), config.getStatusList(),
							config.getProtocolInfoList(), config.getDeviceIconList());
				} catch (DlnaException de) {
					DlnaLog.info("StartMS failed again, message:" + de.getMessage() + "Error code:" + de.getErrorCode());
					mContext.stopService(intent);
					throw new DlnaException("StartMS error !", de.getErrorCode());
				}
			}
		}
		
		
		DlnaLog.debug("after startMS(), serviceId = " + mServiceId);
		
		// The event loop is started with the new service id before the system service is stopped.
		DlnaEventLoop.getInstance().start(mServiceId, mCallback);
    	    	    	
		DlnaLog.info("LJLJLJLJL Stop the dlna sys service.");
		// Every path that reaches startMS stops the system service before returning: success, a
		// non-retried error, and a failed retry.
		mContext.stopService(intent);
		
    }

    /**
     * stop stops the UPnP service
     * @throws DlnaException
	 *                E_ERROR_PARAM: Invalid Parameter. <br>
	 * 				          <b>E_ERROR_PARAM</b>  <br>
     *                E_ERROR_SERVICE_NOT_STARTED: MDMS service is not started yet. <br>
	 * 				          <b>E_ERROR_SERVICE_NOT_STARTED</b> <br>
	 *                E_ERROR_INTERNAL_NATIVE: Internal native error. <br>
	 * 				          <b>E_ERROR_INTERNAL_NATIVE</b> <br>
	 *           Others:  For all other internal errors <br>
     */

    public synchronized void stop() throws DlnaException {
    	DlnaLog.info("Enter MDMS stop()");
		// Stopping a service that was never started only logs and does not throw, unlike the other
		// calls.
		if (-1 == mServiceId) {
		    DlnaLog.info("Service not started yet!");
		} else {
			// The native stop is skipped while the event loop reports shutdown state. If stopMS
			// throws, the event loop is left running and mServiceId keeps its value.
			if (!DlnaEventLoop.getInstance().isInShutDownState()) {
				DlnaNative.stopMS(mServiceId);
			}
			
			if (DlnaEventLoop.getInstance().isEventLoopRunning()) {
				DlnaEventLoop.getInstance().stop(mServiceId);
			}

		    // Reset only after both steps, so isRunning() turns false only on a completed stop.
		    mServiceId = -1;
		    mVdInterface = null;
		}
    }

    /**
     * updateProtocolInfoList updates the supported protocol info list
     * @param protocolInfoList string& The supported protocol info list
     * @throws DlnaException
	 *                E_ERROR_PARAM: Invalid Parameter. <br>
	 * 				          <b>E_ERROR_PARAM</b>  <br>
     *                E_ERROR_SERVICE_NOT_STARTED: MDMS service is not started yet. <br>
	 * 				          <b>E_ERROR_SERVICE_NOT_STARTED</b> <br>
	 *                E_ERROR_INTERNAL_NATIVE: Internal native error. <br>
	 * 				          <b>E_ERROR_INTERNAL_NATIVE</b> <br>
	 *           Others:  For all other internal native errors <br>
     */
    public void updateProtocolInfoList(String protocolInfoList) throws DlnaException {
    	DlnaLog.info("updateProtocolInfoList()-> protocolInfo = " + protocolInfoList);
    	// Only the running check applies; the list string is passed on unchecked, including null
    	// or "".
    	validateServiceIsRunning();
		DlnaNative.updateProtocolInfoList(mServiceId, protocolInfoList);
    }

    /**
     * version gives "major.minor"
     * @return String version of the Library
     */
    public String version() {
    	return DLNA_MS_VERSION;
    }
}
