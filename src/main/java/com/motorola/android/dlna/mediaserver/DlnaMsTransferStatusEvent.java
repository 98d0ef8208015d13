package com.motorola.android.dlna.mediaserver;

import com.motorola.android.dlna.DlnaEvent;

/** 
 * <code>DlnaMsTransferStatusEvent</code> represents an event indicating the MediaServer
 * transfer status. 
 */    
public class DlnaMsTransferStatusEvent extends DlnaEvent {
    /**
     * Zero after the default constructor; otherwise the status passed in, stored as given.
     */
    private int mStatus;
    
    /** Default constructor */
    public DlnaMsTransferStatusEvent() {}
    
    /**
     * Constructor for a transfer status event (event type 208).
     *
     * @param serviceId service id
     * @param status transfer status
     */
    public DlnaMsTransferStatusEvent(int serviceId, int status) {
        // 208 identifies transfer status events.
        super(serviceId, 208);
        this.mStatus = status;
    }

    /**
     * Returns the MediaServer transfer status.
     *
     * @return MediaServer transfer status
     */
    public int status() {
        return mStatus;
    }
}
