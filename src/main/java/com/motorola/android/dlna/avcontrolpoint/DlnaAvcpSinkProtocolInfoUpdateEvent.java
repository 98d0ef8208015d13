/*
 * Carries a device UDN and a sink protocol info string along with the service id. The constructor
 * passes the service id to the base with the constant 307, which sets it apart from the sibling
 * event classes.
 */
package com.motorola.android.dlna.avcontrolpoint;

import com.motorola.android.dlna.DlnaEvent;

public class DlnaAvcpSinkProtocolInfoUpdateEvent extends DlnaEvent
{

    private String mDeviceUdn;

    private String mSinkProtocolInfo;

    public DlnaAvcpSinkProtocolInfoUpdateEvent() {
    }

    public DlnaAvcpSinkProtocolInfoUpdateEvent(int serviceId, String uuid, String sinkProtocolInfo) {
        super(serviceId, 307);
        mDeviceUdn = uuid;
        mSinkProtocolInfo = sinkProtocolInfo;
    }

    public String deviceUdn() {
        return mDeviceUdn;
    }

    public String sinkProtocolInfo() {
        return mSinkProtocolInfo;
    }
}
