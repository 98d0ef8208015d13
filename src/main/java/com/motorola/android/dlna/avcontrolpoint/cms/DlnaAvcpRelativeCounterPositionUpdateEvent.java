package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * The Relativecounterposition value has been updated.
 */
public class DlnaAvcpRelativeCounterPositionUpdateEvent extends DlnaEvent {
    private int mSessionId;

    /**
     * This is an int, while the relative time position is a string. It is 0 after the no-arg
     * constructor.
     */
    private int mRelativeCounterPosition;

    /**
     * Construct DlnaAvcpRelativeCounterPositionUpdateEvent event. This occurs when event is get
     * back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID.
     * @param relativeCounterPosition contains Integer showing Relativecounterposition value of the
     *            media renderer.
     */
    public DlnaAvcpRelativeCounterPositionUpdateEvent(int serviceId, int sessionId,
            int relativeCounterPosition) {
        // Always 419 for this class, independent of serviceId.
        super(serviceId, 419);
        mSessionId = sessionId;
        // Stored as passed, with no range check made here.
        mRelativeCounterPosition = relativeCounterPosition;
    }

    /**
     * Construct simple RelativeCounterPositionUpdateEvent.
     */
    public DlnaAvcpRelativeCounterPositionUpdateEvent() {
    }

    /**
     * The relative counter position value.
     */
    public int relativeCounterPosition() {
        return mRelativeCounterPosition;
    }

    /**
     * The session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

}
