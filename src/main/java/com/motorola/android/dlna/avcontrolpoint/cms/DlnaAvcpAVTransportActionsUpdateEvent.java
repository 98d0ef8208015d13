package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * The AVTransportActions of a session was updated.
 */
public class DlnaAvcpAVTransportActionsUpdateEvent extends DlnaEvent {
    /**
     * No shown code writes these fields after the full constructor. The no-arg constructor leaves
     * them at 0 and null, and the accessors then return those values.
     */
    private int mSessionId;

    private String mAVTransportActions;

    /**
     * Construct DlnaAvcpAVTransportActionsUpdateEvent event. This occurs when event is get back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID
     * @param avTransportActions contains a string showing AVTransportActions
     */
    public DlnaAvcpAVTransportActionsUpdateEvent(int serviceId, int sessionId, String avTransportActions) {
        // The second argument is always 421 for this class, whatever serviceId is. No other class
        // here passes 421.
        super(serviceId, 421);
        this.mSessionId = sessionId;
        this.mAVTransportActions = avTransportActions;
    }

    /**
     * Construct simple AVTransportActionsUpdateEvent.
     */
    public DlnaAvcpAVTransportActionsUpdateEvent() {
    }

    /**
     * The AVTransport Actions.
     */
    public String AVTransportActions() {
        return mAVTransportActions;
    }

    /**
     * Session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

}
