package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * The Absolutecounterposition value for the media renderer has been updated.
 */
public class DlnaAvcpAbsoluteCounterPositionUpdateEvent extends DlnaEvent {
    /**
     * The no-arg constructor leaves both ints at 0, so an unset position reads as 0.
     */
    private int mSessionId;

    /**
     * This is an int, while the time positions are kept as strings.
     */
    private int mAbsoluteCounterPosition;

    /**
     * Construct DlnaAvcpAbsoluteCounterPositionUpdateEvent event. This occurs when event is get
     * back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID
     * @param absoluteCounterPosition contains AbsoluteCounterPosition value
     */
    public DlnaAvcpAbsoluteCounterPositionUpdateEvent(int serviceId, int sessionId,
            int absoluteCounterPosition) {
        // Always 420 for this class, regardless of the serviceId passed.
        super(serviceId, 420);
        mSessionId = sessionId;
        mAbsoluteCounterPosition = absoluteCounterPosition;
    }

    /**
     * Construct simple AbsoluteCounterPositionUpdateEvent.
     */
    public DlnaAvcpAbsoluteCounterPositionUpdateEvent() {
    }

    /**
     * The absoluteCounterPosition.
     */
    public int absoluteCounterPosition() {
        return mAbsoluteCounterPosition;
    }

    /**
     * Session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

}
