/*
 * Carries a device UDN and a source protocol info string along with the service id. The
 * constructor gives the base the constant 306, one below the sink variant's 307, so the two
 * classes can be told apart.
 */
package com.motorola.android.dlna.avcontrolpoint;

import com.motorola.android.dlna.DlnaEvent;

public class DlnaAvcpSourceProtocolInfoUpdateEvent extends DlnaEvent
{

    private String mDeviceUdn;

    private String mSourceProtocolInfo;

    public DlnaAvcpSourceProtocolInfoUpdateEvent() {
    }

    public DlnaAvcpSourceProtocolInfoUpdateEvent(int serviceId, String uuid, String sourceProtocolInfo) {
        super(serviceId, 306);
        mDeviceUdn = uuid;
        mSourceProtocolInfo = sourceProtocolInfo;
    }

    public String deviceUdn() {
        return mDeviceUdn;
    }

    public String sourceProtocolInfo() {
        return mSourceProtocolInfo;
    }
}
