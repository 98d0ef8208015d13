/*
 * Starts, uses and stops one simple-device session. start() checks its arguments, starts a system
 * service by intent, asks DlnaNative.startSD for a service id (retrying once after an IPC
 * failure), then starts the shared DlnaEventLoop so native events reach the caller's Handler, and
 * finally stops the system service again. mServiceId holds the native id, or -1 when no session is
 * active. registerDevice and unregisterDevice refuse to run at -1 and pass the id to native calls,
 * so start() must succeed before them, and stop() returns the field to -1.
 */
package com.motorola.android.dlna.simpledevice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.motorola.android.dlna.DlnaEventLoop;
import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaNative;
import com.motorola.android.dlna.utility.DlnaLog;

/**
 * <code>DlnaSimpleDeviceServiceImpl</code> is a concrete implementation for {@link DlnaSimpleDeviceService}.
 */
public class DlnaSimpleDeviceServiceImpl implements DlnaSimpleDeviceService {

    /**
     * version() returns this constant and never consults native code.
     */
    private static final String DLNA_SIMPLE_DEV_VERSION = "0.1";

    // -1 means the service is not started
    private int mServiceId;
    private Handler mCallback = null;
    /**
     * Static, so every instance shares it and each start() overwrites the value from the one
     * before.
     */
    private static String sNetInterface = null;
    private Context mContext = null;

    public DlnaSimpleDeviceServiceImpl() {
        // Starting at -1 keeps isRunning() false and blocks register/unregister until startSD
        // returns an id.
        mServiceId = -1;
        DlnaLog.info("Enter DlnaSimpleDeviceServiceImpl()");
    }

    private void validateServiceIsRunning() throws DlnaException {
        // Shared guard for registerDevice and unregisterDevice; it throws with code -29 instead of
        // handing -1 to native code.
        if (-1
                == mServiceId) {
            throw new DlnaException("Service not started yet!",
                    -29);
        }
    }

    public boolean isRunning() {
        if (-1 == mServiceId) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int registerDevice(String descFilePath, int requestId) throws DlnaException {
        // The path is checked before the running check, so a null or empty path gives code -4 even
        // when the service is not started.
        if (null == descFilePath || descFilePath.length() <= 0) {
            throw new DlnaException("Invalid Description File Path!",
                    -4);
        }

        DlnaLog.info("descFilePath()= " + descFilePath);

        validateServiceIsRunning();

        // The native result is returned unchanged, and requestId is passed through untouched.
        return DlnaNative.registerDevice(mServiceId, descFilePath, requestId);
    }

    /**
     * {@inheritDoc}
     */
    public void start(Context context,
            Handler callback, String networkInterface) throws DlnaException {
        DlnaLog.info("Enter start(), networkinterface ="+networkInterface);

        if (null == callback) {
            throw new DlnaException("Invalid callback!",
                    -4);
        }
        
        if (null == context) {
            throw new DlnaException("Invalid context!",
                    -4);
        }

        mCallback = callback;
        
        // Null or empty interface names are rejected before any service is started, so no cleanup
        // is needed on this path.
        if (null == networkInterface || networkInterface.length() <= 0) {
            throw new DlnaException("Invalid Network Interface!",
                    -4);
        }

        sNetInterface = networkInterface;

        mContext = context;
        DlnaLog.info("LJLJLJLJL Start the dlna sys service.");        
        Intent systemService  = new Intent("com.motorola.android.dlnasystemservice.REMOTE_SERVICE");                
        // The system service is started before startSD so the native call has something to connect
        // to.
        mContext.startService(systemService);
        DlnaLog.info("LJLJLJLJL Start native is ok");

        DlnaLog.debug("before startSD(), networkInterface = " + sNetInterface);

        try {
            // On success mServiceId takes the native id; on any failure it keeps its previous
            // value.
            mServiceId = DlnaNative.startSD(sNetInterface);
        } catch (DlnaException e) {
            DlnaLog.info("Caught exception for startSD, message:" + e.getMessage() + "Error code:" + e.getErrorCode());
            // -802 is the IPC error code
            if (e.getErrorCode() == -802) {
                DlnaLog.info("There is IPC error for startSD, Dlnasrv may exit already so try to launch it again");       
                //Try again to launch DLNASRV service after some interval
                DlnaLog.info("LJLJLJLJL Stop the dlna sys service firstly.");        
                // Only for the IPC code is there one retry: stop the system service, wait 2000 ms,
                // start it again, then call startSD once more.
                mContext.stopService(systemService);
                DlnaLog.info("Sleep for a while.");                        
                SystemClock.sleep(2000);
                
                DlnaLog.info("ok, let's try again to launch dlnasrv.");                        
                mContext.startService(systemService);
                DlnaLog.info("Start native is ok");
                //If again exception throw....then throw it up
                try {
                    DlnaLog.info("StartSD again");
                    mServiceId = DlnaNative.startSD(sNetInterface);
                } catch (DlnaException de) {
                    DlnaLog.info("StartSD failed again, message:" + de.getMessage() + "Error code:" + de.getErrorCode());
                    mContext.stopService(systemService);
                    // A second failure stops the system service and rethrows with the native error
                    // code, so the event loop is never started.
                    throw new DlnaException("StartSD error !", de.getErrorCode());                    
                }
            } else {
                DlnaLog.info("There is a non-IPC exception");
                //Non-Ipc error.....
                mContext.stopService(systemService);
                // Any other error code is not retried; the system service is stopped and the code
                // is rethrown.
                throw new DlnaException("StartSD error !", e.getErrorCode());                    
            }                    
        }

        DlnaLog.debug("after startSD(), serviceId = " + mServiceId);

        // Start the event loop to receive event callbacks from the NDK layer
        DlnaEventLoop.getInstance().start(mServiceId, mCallback);
        DlnaLog.info("LJLJLJLJL Stop the dlna sys service.");             
        // The system service is stopped on the success path as well, after the event loop has been
        // started.
        mContext.stopService(systemService);
     }


    /**
     * {@inheritDoc}
     */
    public void stop() throws DlnaException {
        DlnaLog.info("Enter stop()");

        if (-1
                == mServiceId) {
            // Calling stop() while not started only logs and returns, so repeated stop() calls do
            // not throw.
            DlnaLog.info("Service not started yet!");
            return;
        }

        // The native stop is skipped while the event loop reports a shutdown state.
        if (!DlnaEventLoop.getInstance().isInShutDownState()) {
            DlnaNative.stopSD(mServiceId);
        }
        if (DlnaEventLoop.getInstance().isEventLoopRunning()) {
            DlnaEventLoop.getInstance().stop(mServiceId);
        }
        // Cleared last, so isRunning() turns false only after the native and event-loop stops have
        // been attempted.
        mServiceId = -1;
    }

    public void unregisterDevice(int deviceId) throws DlnaException {
        DlnaLog.info("handler = " + deviceId);
        
        // unregisterDevice does no check on deviceId itself; only the running state is enforced
        // before the native call.
        validateServiceIsRunning();

        DlnaNative.unregisterDevice(mServiceId, deviceId);
    }


    /**
     * {@inheritDoc}
     */
    public String version() {
        return DLNA_SIMPLE_DEV_VERSION;
    }
}
