/*
 * Runs one native AV control point session and hands out per-service interface objects tied to it.
 * start checks its arguments, gets a service id from DlnaNative.startAVCP, and then starts the
 * shared DlnaEventLoop with that id and the caller's Handler. The id is -1 whenever no session is
 * active, and it serves as the running flag. getInterface builds each service object on its first
 * request, using the current id, and caches it; stop shuts down the native side and the event
 * loop, then clears the id, the Handler and every cached object. subscribe and unsubscribe accept
 * only five known event names before passing the request to native code.
 */
package com.motorola.android.dlna.avcontrolpoint;

import android.os.Handler;

import com.motorola.android.dlna.DlnaEventLoop;
import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaInterface;
import com.motorola.android.dlna.DlnaNative;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvtInterfaceImpl;
import com.motorola.android.dlna.avcontrolpoint.cds.DlnaCdsInterfaceImpl;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaCmsInterfaceImpl;
import com.motorola.android.dlna.avcontrolpoint.rcs.DlnaRcsInterfaceImpl;
import com.motorola.android.dlna.utility.DlnaLog;
import com.motorola.android.dlna.virtualdir.DlnaVdInterfaceImpl;

/**
 * The implementation of DlnaAVControlPointService
 * 
 */
public class DlnaAVControlPointServiceImpl implements DlnaAVControlPointService {

    /**
     * Fixed string returned by version(); nothing else in this class reads it.
     */
    private static final String DLNA_AVCP_VERSION = "0.1";

    /**
     * Handler given to start and passed on to the event loop; stop sets it back to null.
     */
    private Handler mCallback = null;

    /**
     * Id returned by DlnaNative.startAVCP; -1 means no session, and isRunning, getInterface and
     * stop all decide on this value.
     */
    private int mServiceId = -1;

    /**
     * This field and the four below each hold one lazily built interface object; stop sets them to
     * null so that after a restart getInterface builds new ones with the new service id.
     */
    private DlnaInterface mCdsInterface = null;

    private DlnaInterface mCmsInterface = null;

    private DlnaInterface mAvtInterface = null;

    private DlnaInterface mRcsInterface = null;

    private DlnaInterface mVdInterface = null;

    /**
     * Create a DlnaAVControlPointService instance
     */
    public DlnaAVControlPointServiceImpl() {
        DlnaLog.info("DlnaAVControlPointServiceImpl");
    }

    /**
     * Exact, case-sensitive match against five event names: "SystemUpdateID" passes but
     * "systemupdateid" does not. eventType must be non-null because equals is called on it, and
     * both callers check that first.
     */
    private boolean isDlnaSubscribeType(String eventType) {
        return (eventType.equals("SystemUpdateID")
                || eventType.equals("ContainerUpdateIDs")
                || eventType.equals("CurrentConnectionIDs")
                || eventType.equals("SinkProtocolInfo")
                || eventType.equals("SourceProtocolInfo") ? true : false);
    }

    /**
     * Returns null before start, or for a name other than the five handled below. Otherwise
     * repeated calls with the same name return the same object until stop. interfaceName must be
     * non-null while a session runs, since equals is called on it.
     */
    @Override
    public DlnaInterface getInterface(String interfaceName) {
        DlnaLog.info("Enter getInterface(), interfaceName = " + interfaceName);
        DlnaInterface di = null;
        // The session check comes first, so even a valid name yields null while mServiceId is -1.
        if (-1 == mServiceId) {
            DlnaLog.error("AVCP Service not started!");
        } else {
            if (interfaceName.equals("ContentDirectory")) {
                DlnaLog.info("GetAVCPInterface interfaceName = " + interfaceName);
                // Built once per session; it is given the id that is current at the first request.
                if (mCdsInterface == null) {
                    mCdsInterface = new DlnaCdsInterfaceImpl(mServiceId);
                }
                di = mCdsInterface;
            } else if (interfaceName.equals("ConnectionManager")) {
                DlnaLog.info("GetAVCPInterface interfaceName = " + interfaceName);
                if (mCmsInterface == null) {
                    mCmsInterface = new DlnaCmsInterfaceImpl(mServiceId);
                }
                di = mCmsInterface;
            } else if (interfaceName.equals("RenderingControl")) {
                DlnaLog.info("GetAVCPInterface interfaceName = " + interfaceName);
                if (mRcsInterface == null) {
                    mRcsInterface = new DlnaRcsInterfaceImpl(mServiceId);
                }
                di = mRcsInterface;
            } else if (interfaceName.equals("AVTransport")) {
                DlnaLog.info("GetAVCPInterface interfaceName = " + interfaceName);
                if (mAvtInterface == null) {
                    mAvtInterface = new DlnaAvtInterfaceImpl(mServiceId);
                }
                di = mAvtInterface;
            } else if (interfaceName.equals("VirtualDirectory")) {
                DlnaLog.info("GetAVCPInterface interfaceName = " + interfaceName);
                if (mVdInterface == null) {
                    mVdInterface = new DlnaVdInterfaceImpl(mServiceId);
                }
                di = mVdInterface;
            } else {
                // An unknown name is only logged, and di stays null.
                DlnaLog.info("Invalid interfaceName = " + interfaceName);
            }
        }

        return di;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getSupportedInterfaces() {
        DlnaLog.info("getSupportedInterfaces()!");
        // A new array on each call, naming exactly the five services that getInterface handles.
        return new String[] {
                "ContentDirectory", "ConnectionManager",
                "AVTransport", "RenderingControl",
                "VirtualDirectory"
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRunning() {
        // Only the stored id is tested, not the state of the event loop.
        return -1 != mServiceId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void start(Handler callback, String networkInterface)
            throws DlnaException {
        DlnaLog.info("Enter start(), networkinterface = " + networkInterface);

        // Both argument checks run before any field changes, so a failed start leaves a stopped
        // instance stopped; -4 is the code used for every invalid argument in this class.
        if (callback == null) {
            throw new DlnaException("Invalid callback!", -4);
        }

        // An empty string is rejected just like null.
        if (networkInterface == null || networkInterface.length() <= 0) {
            throw new DlnaException("Invalid networkInterface!", -4);
        }

        mCallback = callback;

        DlnaLog.debug("before startAVCP(), networkInterface = " + networkInterface);
        // The returned id is stored and used as-is for the event loop and for every later native
        // call.
        mServiceId = DlnaNative.startAVCP(networkInterface);
        DlnaLog.debug("after startAVCP(), serviceId = " + Integer.toString(mServiceId));

        // this is important to start the event loop
        DlnaEventLoop.getInstance().start(mServiceId, mCallback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void stop() throws DlnaException {

        DlnaLog.info("Enter AVCP Stop()");
        // Returning early when no session is running makes a second stop call do nothing.
        if (-1 == mServiceId) {
            return;
        }

        // The native session is left alone when the event loop reports it is shutting down, but
        // the fields below are still reset.
        if (DlnaEventLoop.getInstance().isInShutDownState() == false) {
            DlnaNative.stopAVCP(mServiceId);
        }

        // stop the event loop.
        if (DlnaEventLoop.getInstance().isEventLoopRunning()) {
            // Stops the loop with the same id it was started with, and only while it is still
            // running.
            DlnaEventLoop.getInstance().stop(mServiceId);
        }

        // From here on isRunning is false, and getInterface returns null until start is called
        // again.
        mServiceId = -1;
        mCallback = null;

        mCdsInterface = null;
        mCmsInterface = null;
        mAvtInterface = null;
        mRcsInterface = null;
        mVdInterface = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void subscribe(String udn, String eventType, int timeout) throws DlnaException {

        // All three checks throw the same message with code -4; timeout and mServiceId are passed
        // on unchecked.
        if (udn == null || udn.length() <= 0) {
            throw new DlnaException("Invalid parameter!", -4);
        }

        if (eventType == null || eventType.length() <= 0) {
            throw new DlnaException("Invalid parameter!", -4);
        }

        // Only the five names accepted by isDlnaSubscribeType can be subscribed, such as
        // "SinkProtocolInfo".
        if (!isDlnaSubscribeType(eventType)) {
            throw new DlnaException("Invalid parameter!", -4);
        }

        DlnaLog.info("subscribe udn = " + udn + ",eventType=" + eventType);
        DlnaNative.subscribe(mServiceId, udn, eventType, timeout);
    }

    /**
     * Runs the same three checks as subscribe, in the same order, before calling
     * DlnaNative.unsubscribe.
     */
    @Override
    public void unsubscribe(String udn, String eventType, int timeout) throws DlnaException {

        if (udn == null || udn.length() <= 0) {
            throw new DlnaException("Invalid parameter!", -4);
        }

        if (eventType == null || eventType.length() <= 0) {
            throw new DlnaException("Invalid parameter!", -4);
        }

        if (!isDlnaSubscribeType(eventType)) {
            throw new DlnaException("Invalid parameter!", -4);
        }

        DlnaLog.info("subscribe udn = " + udn + ",eventType=" + eventType);
        DlnaNative.unsubscribe(mServiceId, udn, eventType, timeout);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String version() {
        return DLNA_AVCP_VERSION;
    }
}
