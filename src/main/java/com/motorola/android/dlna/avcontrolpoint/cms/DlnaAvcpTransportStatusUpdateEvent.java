package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * The TransportStatus value for the media renderer has been updated.
 */
public class DlnaAvcpTransportStatusUpdateEvent extends DlnaEvent {
    /**
     * The no-arg constructor leaves these at 0 and null.
     */
    private int mSessionId;

    /**
     * Stored as a string exactly as passed, with no check of its value.
     */
    private String mTransportStatus;

    /**
     * Construct DlnaAvcpTransportStatusUpdateEvent event. This occurs when event is get back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID
     * @param transportStatus contains a string showing TransportStatus.
     */
    public DlnaAvcpTransportStatusUpdateEvent(int serviceId, int sessionId, String transportStatus) {
        // Always 406 for this class, while the transport state class passes 405.
        super(serviceId, 406);
        this.mSessionId = sessionId;
        this.mTransportStatus = transportStatus;
    }

    /**
     * Construct simple TransportStatusUpdateEvent.
     */
    public DlnaAvcpTransportStatusUpdateEvent() {
    }

    /**
     * The session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

    /**
     * The transprot status.
     */
    public String transportStatus() {
        return mTransportStatus;
    }

}
