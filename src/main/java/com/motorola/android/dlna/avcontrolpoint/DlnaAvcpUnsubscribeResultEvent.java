/*
 * A result event that adds a device UDN and the unsubscribed event type to the service id, result
 * code and subcode held by its base. The constructor tags it with the constant 302, which is how
 * it differs from the subscribe result with the same shape.
 */
package com.motorola.android.dlna.avcontrolpoint;

import com.motorola.android.dlna.DlnaResultEvent;

public class DlnaAvcpUnsubscribeResultEvent extends DlnaResultEvent
{

    private String mDeviceUdn;

    private String mUnsubscribeEventType;

    public DlnaAvcpUnsubscribeResultEvent() {
    }

    public DlnaAvcpUnsubscribeResultEvent(int serviceId, int resultCode, int resultSubcode, String uuid,
            String unsubscribeEventType) {
        super(serviceId, 302, resultCode, resultSubcode);
        mDeviceUdn = uuid;
        mUnsubscribeEventType = unsubscribeEventType;
    }

    public String deviceUdn() {
        return mDeviceUdn;
    }

    public String unsubscribeEventType() {
        return mUnsubscribeEventType;
    }
}
