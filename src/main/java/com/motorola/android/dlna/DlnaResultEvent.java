package com.motorola.android.dlna;

/**
 * Indicates the result events from Dlna SDK.
 */
public abstract class DlnaResultEvent extends DlnaEvent {
    private int mResultCode;
    private int mSerialNumber;

    /**
     * Default constructor.
     */
    public DlnaResultEvent() {
    }

    /**
     * Constructor with serviceID, event type, result code and serial number.
     *
     * @param serviceID The specified service that owns the event
     * @param event The event type
     * @param resultCode The result code
     * @param seqNumber The serial number of the request that leads to this event
     */
    public DlnaResultEvent(int serviceID, int event, int resultCode, int seqNumber) {
        // resultCode and serialNumber are set only here; the default constructor leaves them at
        // zero. This class does not extend DlnaRequestEvent, so it keeps its own serial number
        // field.
        super(serviceID, event);
        mResultCode = resultCode;
        mSerialNumber = seqNumber;
    }

    /**
     * Gets the result code.
     *
     * @return The result code.
     */
    public int resultCode() {
        return mResultCode;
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
