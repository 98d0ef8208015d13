package com.motorola.android.dlna.mediaserver;

import com.motorola.android.dlna.DlnaEvent;

/** 
 * <code>DlnaMsDeviceReadyEvent</code> represents an event indicating the MediaServer
 * device is ready. 
 */    
public class DlnaMsDeviceReadyEvent extends DlnaEvent {
    
    /** Default constructor */
    public DlnaMsDeviceReadyEvent() {}
    
    /**
     * Constructor for a device ready event (event type 210).
     *
     * @param serviceId service id
     */
    public DlnaMsDeviceReadyEvent(int serviceId) {
        // 210 is the device-ready event type; the other MediaServer events here use 204, 208 and
        // 209.
        super(serviceId, 210);
    }
}
