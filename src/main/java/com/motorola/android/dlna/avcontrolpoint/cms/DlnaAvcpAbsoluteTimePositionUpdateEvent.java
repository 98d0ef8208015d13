package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * The AbsoluteTimePosition value for the media renderer has been updated.
 */
public class DlnaAvcpAbsoluteTimePositionUpdateEvent extends DlnaEvent {
    /**
     * Built with the no-arg constructor, this event reports session 0 and a null position.
     */
    private int mSessionId;

    private String mAbsoluteTimePosition;

    /**
     * Construct DlnaAvcpAbsoluteTimePositionUpdateEvent event. This occurs when event is get
     * back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID
     * @param absoluteTimePosition contains a string showing AbsoluteTimePosition.
     */
    public DlnaAvcpAbsoluteTimePositionUpdateEvent(int serviceId, int sessionId,
            String absoluteTimePosition) {
        // Always 418 here, independent of serviceId.
        super(serviceId, 418);
        mSessionId = sessionId;
        // Kept as a string exactly as passed. No time parsing or format check happens in this
        // class.
        mAbsoluteTimePosition = absoluteTimePosition;
    }

    /**
     * Construct simple AbsoluteTimePositionUpdateEvent.
     */
    public DlnaAvcpAbsoluteTimePositionUpdateEvent() {
    }

    /**
     * The absoluteTimePosition value.
     */
    public String absoluteTimePosition() {
        return mAbsoluteTimePosition;
    }

    /**
     * Session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

}
