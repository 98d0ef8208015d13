package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * gets a list of information on the protocols used for file transfer between a MediaServer and
 * MediaRenderer.
 */
public class DlnaAvcpGetProtocolInfoResultEvent extends DlnaResultEvent {
    /**
     * The constructor takes source before sink. Both are Strings, so swapped arguments compile
     * unnoticed.
     */
    private String mSinkProtocolInfo;

    private String mSourceProtocolInfo;

    private String mDeviceUdn;

    /**
     * Construct DlnaAvcpGetProtocolInfoResultEvent event. This occurs when event is get back.
     *
     * @param serviceId The service that owns the event.
     * @param result The result code.
     * @param requestId The id of request event.
     * @param udn contains the string showing Device's udn.
     * @param sourceProtocol contains the string showing SourceProtocolInfo.
     * @param sinkProtocol contains the string showing SinkProtocolInfo.
     */
    public DlnaAvcpGetProtocolInfoResultEvent(int serviceId, int result, int requestId,
            String udn, String sourceProtocol, String sinkProtocol) {
        // The result code and request ID go to the base class. The second argument is always 401.
        super(serviceId, 401, result, requestId);
        mDeviceUdn = udn;
        mSourceProtocolInfo = sourceProtocol;
        // Both strings are kept whole, and no protocol entries are split out here.
        mSinkProtocolInfo = sinkProtocol;
    }

    /**
     * Construct simple DlnaAvcpGetProtocolInfoResultEvent.
     */
    public DlnaAvcpGetProtocolInfoResultEvent() {
    }

    /**
     * Device's udn.
     */
    public String deviceUdn() {
        return mDeviceUdn;
    }

    /**
     * The sinkProtocalInfo.
     */
    public String sinkProtocolInfo() {
        return mSinkProtocolInfo;
    }

    /**
     * The sourceProtocal Info.
     */
    public String sourceProtocolInfo() {
        return mSourceProtocolInfo;
    }

}
