/*
 * Runs a native device-finder service and forwards discovery requests to it. mServiceId is the
 * shared state: -1 means not started, and isRunning and validateServiceIsRunning both test it.
 * start checks its arguments, launches the system service through an intent and calls
 * DlnaNative.startDF. On error -802 it restarts the system service and retries startDF once. It
 * then starts DlnaEventLoop with the new id and the caller's Handler. scan, find, wakeup and the
 * device queries need a prior successful start, or they fail with -29. stop releases the native
 * service and event loop and resets the id to -1, after which start may run again; only start and
 * stop are synchronized.
 */
package com.motorola.android.dlna.devicefinder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.motorola.android.dlna.DlnaEventLoop;
import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaManager;
import com.motorola.android.dlna.DlnaNative;
import com.motorola.android.dlna.utility.DlnaLog;

/**
 * 
 * callback and context must be nonnull
 */
public class DlnaDeviceFinderServiceImpl implements DlnaDeviceFinderService {

    /**
     * Returned by version() as a constant; it is not read from native code.
     */
    private static final String DLNA_DF_VERSION = "0.1";
    /**
     * Set to the handle returned by startDF on success and reset to -1 by stop; -1 is the only
     * value treated as not running.
     */
    private int mServiceId = -1;
    /**
     * Handed to DlnaEventLoop in start, which ties native events to this Handler; it keeps its
     * value after stop until the next start.
     */
    private Handler mCallback;
    private Context mContext = null;

    public DlnaDeviceFinderServiceImpl() {
        DlnaLog.info("DlnaDeviceFinderServiceImpl");
    }

    @Override
    protected void finalize() {
        DlnaLog.info("finalize() not implemented yet!");
    }

    /**
     * Get dlna device finder module version.
     * 
     * @return version information
     */
    @Override
    public String version() {
        return DLNA_DF_VERSION;
    }

    /**
     * To know whether the device finder service is running or not.
     * 
     * @return true if it is running, false if not
     */
    @Override
    public boolean isRunning() {
        return (-1 != mServiceId);
    }

    /**
     * Start device finder service.
     * 
     * @param networkInterface
     *            The network interface name that the DLNA media controller gonna
     *            search for devices
     */
    @Override
    public synchronized void start(Context context, Handler callback, String networkInterface)
            throws DlnaException {
        DlnaLog.info("Enter startDF(), networkinterface = " + networkInterface);
        // Arguments are checked before the already-started test, so a null callback on a running
        // service yields -4 rather than -106.
        if (null == callback) {
            throw new DlnaException("Invalid callback!", -4);
        }

        if (null == context) {
            throw new DlnaException("Invalid context!", -4);
        }

        if (null == networkInterface || networkInterface.length() <= 0) {
            throw new DlnaException("Invalid networkInterface!", -4);
        }

        if (-1 != mServiceId) {
            throw new DlnaException("Service already started!", -106);
        }
        // These are stored before the native start. If startDF later throws, they keep the new
        // values while mServiceId stays -1.
        mCallback = callback;
        mContext = context;
        
        // The same intent object is used for every later startService and stopService call in this
        // method.
        Intent intent = new Intent("com.motorola.android.dlnasystemservice.REMOTE_SERVICE");
        mContext.startService(intent);

        DlnaLog.debug("before startDF(), networkInterface = " + networkInterface);

        try {
        	// If the system service is not yet reported as running, the code waits 500 ms before
        	// the first startDF; otherwise it calls at once. Either way startDF is tried exactly
        	// once here.
        	if (DlnaManager.isDlnaSystemServiceRunning(context)) {
        		DlnaLog.info("LJLJLJLJL Start native is ok 1");
        		mServiceId = DlnaNative.startDF(networkInterface);
        	}
        	else {
        		//sleep for a while, wait the dlna system service start ok.
        		SystemClock.sleep(500);
        		DlnaLog.info("LJLJLJLJL Start native is ok");
        		mServiceId = DlnaNative.startDF(networkInterface);
        	}
        } catch (DlnaException e) {
            DlnaLog.info("Caught exception for startDF, message:" + e.getMessage() +
                    "Error code:" + e.getErrorCode());
            // -802: IPC error, the system service may have exited
            if (e.getErrorCode() == -802) {
                DlnaLog.info("There is IPC error for startDF, Dlnasrv may exit already so try to launch it again");

                DlnaLog.info("LJLJLJLJL Stop the dlna sys service firstly.");
                // Recovery sequence: stop the system service, wait 2000 ms, start it again, then
                // make one more startDF attempt. A failing start therefore takes at least 2 s
                // longer before it throws.
                mContext.stopService(intent);
                DlnaLog.info("Sleep for a while.");
                SystemClock.sleep(2000);
                DlnaLog.info("ok, let's try again to launch dlnasrv.");

                mContext.startService(intent);

                DlnaLog.info("Start native is ok");
                try {
                    DlnaLog.info("StartDF again");
                    mServiceId = DlnaNative.startDF(networkInterface);
                }
                catch (DlnaException eAgain) {
                    DlnaLog.info("StartDF failed again, message:" + eAgain.getMessage() +
                            "Error code:" + eAgain.getErrorCode());
                    mContext.stopService(intent);
                    // After the second failure the system service is stopped and the retry's error
                    // code is rethrown. mServiceId was -1 on entry and was never assigned, so the
                    // service still counts as not running.
                    throw new DlnaException("StartDF error !", eAgain.getErrorCode());
                }
            } else {
                DlnaLog.info("There is a non-IPC exception");
                mContext.stopService(intent);
                // Any code other than -802 gets no retry and is rethrown at once with its original
                // error code.
                throw new DlnaException("StartDF error !", e.getErrorCode());
            }
        }
        DlnaLog.debug("after startDF(), serviceId = " + Integer.toString(mServiceId));

        // Reached only after a successful startDF, so the event loop always receives a valid id.
        DlnaEventLoop.getInstance().start(mServiceId, mCallback);

        DlnaLog.info("LJLJLJLJL Stop the dlna sys service.");
  		// The system service intent is stopped on the success path too, after the event loop is
  		// running.
  		mContext.stopService(intent);
    }

    /**
     * Stop device finder service.
     */
    @Override
    public synchronized void stop() throws DlnaException {
        DlnaLog.info("Stop DF");

        // When the service is not started, stop does nothing, so a second stop call has no effect
        // and does not throw.
        if (-1 != mServiceId) {
            // The native stop is skipped while the event loop is shutting down. The event loop
            // stop and the reset to -1 still follow.
            if (false == DlnaEventLoop.getInstance().isInShutDownState()) {
                DlnaNative.stopDF(mServiceId);
            }

            if (DlnaEventLoop.getInstance().isEventLoopRunning()) {
                DlnaEventLoop.getInstance().stop(mServiceId);
            }

            // Cleared last, so isRunning reports true until both native and event-loop teardown
            // have been attempted.
            mServiceId = -1;
        }
    }

    /**
     * Update device list manually.
     * 
     * @param deviceType
     *            The device type
     * @param serialNumber
     *            Serial number of the request
     */
    @Override
    public void scan(int deviceType, int serialNumber) throws DlnaException {
        DlnaLog.info("Enter scan(), deviceType = " + deviceType);

        // Throws -29 unless start has succeeded and stop has not run since.
        validateServiceIsRunning();

        DlnaNative.scan(mServiceId, deviceType, serialNumber);
    }

    /**
     * Find a device.
     * 
     * @param deviceType
     *            The device type
     * @param deviceUdn
     *            UDN of the device
     */
    @Override
    public void find(int deviceType, String deviceUdn, int serialNumber) throws DlnaException {
        DlnaLog.info("Enter find(), deviceType = " + deviceType + ", deviceUdn = " + deviceUdn);

        // The running check comes before the UDN check, so on a stopped service an empty UDN gets
        // -29, not -4.
        validateServiceIsRunning();

        if (null == deviceUdn || deviceUdn.length() <= 0) {
            throw new DlnaException("Invalid deviceUdn!", -4);
        }

        DlnaNative.find(mServiceId, deviceType, deviceUdn, serialNumber);
    }

    /**
     * Wake up a device.
     * 
     * @param deviceMac
     *            The device mac
     */
    @Override
    public void wakeup(String deviceUdn, String deviceMac, int serialNumber) throws DlnaException {
        DlnaLog.info("Enter wakeup, deviceMac = " + deviceMac);

        validateServiceIsRunning();

        // Both the UDN and the MAC must be non-empty. Their format is not checked here.
        if (null == deviceUdn || deviceUdn.length() <= 0) {
            throw new DlnaException("Invalid deviceUdn!", -4);
        }
        if (null == deviceMac || deviceMac.length() <= 0) {
            throw new DlnaException("Invalid deviceMac!", -4);
        }

        DlnaNative.wakeup(mServiceId, deviceUdn, deviceMac, serialNumber);
    }

    /**
     * Get device list
     * 
     * @return The devices of the given type
     */
    @Override
    public DlnaDfDeviceProperties[] getDeviceList(int deviceType) throws DlnaException {
        DlnaLog.info("Enter getDeviceList(), deviceType = " + deviceType);

        validateServiceIsRunning();

        // The native array is returned directly, for whatever deviceType value the caller passes.
        return DlnaNative.getDeviceList(mServiceId, deviceType);
    }

    /**
     * Get device count
     * 
     * @return Total number of device
     */
    @Override
    public int getDeviceCount(int deviceType) throws DlnaException {
        DlnaLog.info("Enter getDeviceCount(), deviceType = " + deviceType);

        validateServiceIsRunning();

        // This is a separate native query from getDeviceList, so the count and the list come from
        // two different calls.
        return DlnaNative.getDeviceListCount(mServiceId, deviceType);
    }

    /**
     * Get device property
     * 
     * @param deviceUdn
     *            UDN of the device
     * @return Device property
     */
    @Override
    public DlnaDfDeviceProperties getDeviceProperties(String deviceUdn) throws DlnaException {
        DlnaLog.info("Enter getDeviceProperties(), deviceUdn = " + deviceUdn);

        validateServiceIsRunning();

        if (null == deviceUdn || deviceUdn.length() <= 0) {
            throw new DlnaException("Invalid deviceUdn!", -4);
        }

        return DlnaNative.getDeviceProperties(mServiceId, deviceUdn);
    }

    /**
     * Shared guard for every request method except start and stop; it relies on -1 being the only
     * value meaning not started.
     */
    private void validateServiceIsRunning() throws DlnaException {
        if (-1 == mServiceId) {
            throw new DlnaException("Service not started yet!", -29);
        }
    }
}
