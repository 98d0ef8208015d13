package com.motorola.android.dlna;

/**
 * Indicates the events from Dlna SDK.
 */
public abstract class DlnaEvent {
    private int mServiceId;
    private int mEventType;

    /**
     * Default constructor.
     */
    public DlnaEvent() {
    }

    /**
     * Subclasses pass the owning service ID and event type here; the default constructor leaves
     * both at zero.
     */
    public DlnaEvent(int serviceID, int event) {
        mServiceId = serviceID;
        mEventType = event;
    }

    /**
     * Gets the service ID of the event
     *
     * @return The service identity
     */
    public int serviceId() {
        return mServiceId;
    }

    /**
     * Gets the event type
     *
     * @return The event type
     */
    public int eventType() {
        return mEventType;
    }
}
