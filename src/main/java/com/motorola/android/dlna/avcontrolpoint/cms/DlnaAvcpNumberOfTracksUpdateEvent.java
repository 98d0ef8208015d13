package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * The number of media tracks of the session has been updated.
 */
public class DlnaAvcpNumberOfTracksUpdateEvent extends DlnaEvent {
    private int mSessionId;

    /**
     * The no-arg constructor leaves this at 0, which looks the same as a session with no tracks.
     */
    private int mTracksNumber;

    /**
     * Construct DlnaAvcpNumberOfTracksUpdateEvent event. This occurs when event is get back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID
     * @param tracksNumber contain an int value showing Number of tracks of session.
     */
    public DlnaAvcpNumberOfTracksUpdateEvent(int serviceId, int sessionId, int tracksNumber) {
        // Always 409 for this class. The sibling classes pass their own values.
        super(serviceId, 409);
        mSessionId = sessionId;
        this.mTracksNumber = tracksNumber;
    }

    /**
     * Construct simple NumberOfTracksUpdateEvent.
     */
    public DlnaAvcpNumberOfTracksUpdateEvent() {
    }

    /**
     * The session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

    /**
     * Number of tracks of the session.
     */
    public int tracksNumber() {
        return mTracksNumber;
    }

}
