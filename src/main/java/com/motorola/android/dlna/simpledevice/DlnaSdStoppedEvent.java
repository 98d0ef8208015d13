package com.motorola.android.dlna.simpledevice;

import com.motorola.android.dlna.DlnaEvent;

/**
 * <code>DlnaSdStoppedEvent</code> represents an event indicating the Simple Device
 * service has stopped.
 */    
public class DlnaSdStoppedEvent extends DlnaEvent {
    /** Default constructor */
    public DlnaSdStoppedEvent() {}
    
    /**
     * Constructor for a Simple Device stopped event (event type 600).
     * 
     * @param serviceId service id
     * @param fileName  file name (not stored)
      */
    public DlnaSdStoppedEvent(int serviceId, String fileName) {
        // 600 is the Simple Device stopped event type; fileName is accepted but not kept, so no
        // getter returns it.
        super(serviceId, 600);        
    }
    
}
