package com.motorola.android.dlna;

import android.app.ActivityManager;
import android.content.Context;

import com.motorola.android.dlna.avcontrolpoint.DlnaAVControlPointServiceImpl;
import com.motorola.android.dlna.devicefinder.DlnaDeviceFinderServiceImpl;
import com.motorola.android.dlna.mediaserver.DlnaMediaServerServiceImpl;
import com.motorola.android.dlna.simpledevice.DlnaSimpleDeviceServiceImpl;
import com.motorola.android.dlna.utility.DlnaLog;

import java.util.Iterator;
import java.util.List;

/**
 * DlnaManager is the Dlna SDK management class, and supplies 
 * the static APIs which could be directly called by the client to
 * 1. createService
 * 2. get the SDK version number
 * 3. shut down the Dlna SDK process.
 * 
 * 
 */

public abstract class DlnaManager {
    
        /**
         * SDK version number returned by version()
         */
        private static final String DlNA_SDK_VERSION = "0.1";
	/**
	 * createService will create different kinds of Services according to the paramters.
	 * @param serviceName, a String parameter to specify which kind of service will be created.
	 * @return an instance of DlnaService.
	 */ 
	public static DlnaService createService(String serviceName) {
	
	    // Unknown names yield null, and a null serviceName throws NullPointerException at equals.
	    DlnaService service = null;
		
		DlnaLog.info("enter createService() with serviceName = " + serviceName );
		
		if (serviceName.equals("MediaServer")) {
		    service = new DlnaMediaServerServiceImpl();
			DlnaLog.info("Create Media Server Service");
		}
		else if (serviceName.equals("DeviceFinder")) {
		    service = new DlnaDeviceFinderServiceImpl();
			DlnaLog.info("Create Device Finder Service");
		}
		else if (serviceName.equals("AVControlPoint")) {
			service = new DlnaAVControlPointServiceImpl();
			DlnaLog.info("Create AVControlPoint Service");
		}
		else if (serviceName.equals("SimpleDevice")) {
			service = new DlnaSimpleDeviceServiceImpl();
			DlnaLog.info("Create Simple Device Service");
		}		
		else {
			DlnaLog.info("invalid serviceName, exit createService()");
		}		

	    return service;
	}	

	/**
	 * shutdown will shutdown the core engine (JNI level) of the Dlna SDK.
	 */
	public static void shutdown(String unid ) throws DlnaException{

		DlnaLog.info("Shutdown SDK is called");
	        // The event loop starts in shutdown state, so this also refuses when no service has
	        // started yet. The caller gets code -29.
	        if(DlnaEventLoop.getInstance().isInShutDownState( ) ) {
			DlnaLog.info("Dlnasrv has been shutdown or there is no more service, so throw exception " );
			throw new DlnaException(
                                "Dlnasrv has been shutdown or exit!",
                                -29);

		}
		
		try  {
			DlnaLog.info("Not in shutdown state, so JNI function" );			
        		DlnaNative.shutdown( unid );
        	}
	    	catch (DlnaException e) {
			DlnaLog.info("Caught exception for shutdown, message:" + e.getMessage() 
					+ "Error code:" + e.getErrorCode() );
			// An IPC failure (-802) is reported with the same -29 code as an already stopped
			// engine. Other codes keep their value but get a new message.
			if(e.getErrorCode() == -802) {
				DlnaLog.info("There is IPC error for shutdown, Dlnasrv may exit already so throw exception " );
				throw new DlnaException("Dlnasrv has been shutdown or exit!", 
						-29);
			}
			else {

				throw new DlnaException("ShutDown error !", e.getErrorCode());
			}  
        	}
	}

	/**
	 * version will get the SDK version number of the client is using.
	 * @return SDK version number.
	 */
	public String version() {
		// This is an instance method on an abstract class, so it can only be reached through a
		// subclass instance.
		return DlNA_SDK_VERSION;
	}

    /**
     * Scans every running service, with no count limit, for a fixed class name. context must not
     * be null.
     */
    public static boolean isDlnaSystemServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager
                .getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> iter = services.iterator();
        while (iter.hasNext()) {
            ActivityManager.RunningServiceInfo service = iter.next();
            if ("com.motorola.android.dlnasystemservice.DlnaSystemService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
