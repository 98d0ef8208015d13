package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * The av transport state of session has been updated.
 */
public class DlnaAvcpTransportStateUpdateEvent extends DlnaEvent {
    /**
     * The no-arg constructor leaves these at 0 and null.
     */
    private int mSessionId;

    /**
     * The state is kept as a string. This class does not map it to fixed values.
     */
    private String mTransportState;

    /**
     * Construct DlnaAvcpTransportStateUpdateEvent event. This occurs when event is get back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID
     * @param transportState contains a string showing TransportState.
     */
    public DlnaAvcpTransportStateUpdateEvent(int serviceId, int sessionId, String transportState) {
        // Always 405 here, independent of serviceId.
        super(serviceId, 405);
        mSessionId = sessionId;
        mTransportState = transportState;
    }

    /**
     * Construct simple TransportStateUpdateEvent.
     */
    public DlnaAvcpTransportStateUpdateEvent() {
    }

    /**
     * The Session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

    /**
     * The transport state.
     */
    public String transportState() {
        return mTransportState;
    }

}
