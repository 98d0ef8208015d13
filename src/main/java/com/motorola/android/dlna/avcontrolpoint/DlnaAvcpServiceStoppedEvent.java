/*
 * An event that carries only a service id, which the constructor passes to the base along with the
 * constant 309, a value no other event class here uses.
 */
package com.motorola.android.dlna.avcontrolpoint;

import com.motorola.android.dlna.DlnaEvent;

public class DlnaAvcpServiceStoppedEvent extends DlnaEvent
{

    public DlnaAvcpServiceStoppedEvent() {
    }

    public DlnaAvcpServiceStoppedEvent(int serviceId) {
        super(serviceId, 309);
    }
}
