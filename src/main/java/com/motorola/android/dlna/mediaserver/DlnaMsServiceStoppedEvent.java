package com.motorola.android.dlna.mediaserver;

import com.motorola.android.dlna.DlnaEvent;

/** 
 * <code>DlnaMsServiceStoppedEvent</code> represents an event indicating the MediaServer
 * service has stopped. 
 */    
public class DlnaMsServiceStoppedEvent extends DlnaEvent {
    
    /** Default constructor */
    public DlnaMsServiceStoppedEvent() {}
    
    /**
     * Constructor for a service stopped event (event type 209).
     *
     * @param serviceId service id
     */
    public DlnaMsServiceStoppedEvent(int serviceId) {
        super(serviceId, 209);
    }
}
