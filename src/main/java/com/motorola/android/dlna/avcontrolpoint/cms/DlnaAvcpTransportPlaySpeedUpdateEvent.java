package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * The play speed of session has been updated.
 */
public class DlnaAvcpTransportPlaySpeedUpdateEvent extends DlnaEvent {
    /**
     * The no-arg constructor leaves these at 0 and null.
     */
    private int mSessionId;

    /**
     * The speed stays a string as passed and is not converted to a number here.
     */
    private String mTransportPlaySpeed;

    /**
     * Construct DlnaAvcpTransportPlaySpeedUpdateEvent event. This occurs when event is get back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID
     * @param transportPlaySpeed contains a string showing PlaySpeed.
     */
    public DlnaAvcpTransportPlaySpeedUpdateEvent(int serviceId, int sessionId,
            String transportPlaySpeed) {
        // Always 408 for this class, whatever serviceId is.
        super(serviceId, 408);
        this.mSessionId = sessionId;
        this.mTransportPlaySpeed = transportPlaySpeed;
    }

    /**
     * Construct simple TransportPlaySpeedUpdateEvent.
     */
    public DlnaAvcpTransportPlaySpeedUpdateEvent() {
    }

    /**
     * The Session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

    /**
     * The play speed .
     */
    public String transportPlaySpeed() {
        return mTransportPlaySpeed;
    }

}
