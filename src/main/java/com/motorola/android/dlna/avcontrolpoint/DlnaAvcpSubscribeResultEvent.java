/*
 * A result event that adds a device UDN and the subscribed event type to the service id, result
 * code and subcode that its base handles. The constructor tags it with the constant 301, which
 * differs from the unsubscribe result's 302.
 */
package com.motorola.android.dlna.avcontrolpoint;

import com.motorola.android.dlna.DlnaResultEvent;

public class DlnaAvcpSubscribeResultEvent extends DlnaResultEvent
{

    private String mDeviceUdn;

    private String mSubscribeEventType;

    public DlnaAvcpSubscribeResultEvent() {
    }

    public DlnaAvcpSubscribeResultEvent(int serviceId, int resultCode, int resultSubcode, String uuid,
            String subscribeEventType) {
        super(serviceId, 301, resultCode, resultSubcode);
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
