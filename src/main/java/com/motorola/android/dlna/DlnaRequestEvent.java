package com.motorola.android.dlna;

/**
 * Indicates the request events from Dlna SDK.
 */
public abstract class DlnaRequestEvent extends DlnaEvent {
    private int mSerialNumber;

    /**
     * Default constructor.
     */
    public DlnaRequestEvent() {
    }

    /**
     * Constructor with the serviceID, the event type and serial number.
     *
     * @param serviceID The specified service that owns the event
     * @param event The event type
     * @param seqNumber The serial number of the request that leads to this event
     */
    public DlnaRequestEvent(int serviceID, int event, int seqNumber) {
        // serialNumber links this event to the request that caused it; the default constructor
        // leaves it, the service ID and the type at zero.
        super(serviceID, event);
        mSerialNumber = seqNumber;
    }

    /**
     * Get the serial number of the request which leads to this event
     *
     * @return Serial number
     */
    public int serialNumber() {
        return mSerialNumber;
    }
}
