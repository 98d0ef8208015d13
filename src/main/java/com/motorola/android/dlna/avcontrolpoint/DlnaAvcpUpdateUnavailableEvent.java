/*
 * Carries a device UDN and a subscribe event type with the service id, and gives the base the
 * constant 303. Its payload has the same shape as the subscribe result's, but it has no result
 * codes and uses a different constant.
 */
package com.motorola.android.dlna.avcontrolpoint;

import com.motorola.android.dlna.DlnaEvent;

public class DlnaAvcpUpdateUnavailableEvent extends DlnaEvent
{

    private String mDeviceUdn;

    private String mSubscribeEventType;

    public DlnaAvcpUpdateUnavailableEvent() {
    }

    public DlnaAvcpUpdateUnavailableEvent(int serviceId, String uuid, String subscribeEventType) {
        super(serviceId, 303);
        mDeviceUdn = uuid;
        mSubscribeEventType = subscribeEventType;
    }

    public String deviceUdn() {
        return mDeviceUdn;
    }

    public String subscribeEventType() {
        return mSubscribeEventType;
    }
}
