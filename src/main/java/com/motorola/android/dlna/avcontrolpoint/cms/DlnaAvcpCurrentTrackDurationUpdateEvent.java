package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * The current track duration of the session has been updated.
 */
public class DlnaAvcpCurrentTrackDurationUpdateEvent extends DlnaEvent {
    /**
     * The no-arg constructor leaves the duration null and the session ID 0. Nothing shown writes
     * them later.
     */
    private int mSessionId;

    private String mCurrentTrackDuration;

    /**
     * Construct DlnaAvcpCurrentTrackDurationUpdateEvent event. This occurs when event is get
     * back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID
     * @param currentTrackDuration contains a string showing CurrentTrackDuration.
     */
    public DlnaAvcpCurrentTrackDurationUpdateEvent(int serviceId, int sessionId,
            String currentTrackDuration) {
        // Always 411 here, which differs from the other classes in this package.
        super(serviceId, 411);
        mSessionId = sessionId;
        // Stored as a raw string and not converted to a time value.
        mCurrentTrackDuration = currentTrackDuration;
    }

    /**
     * Construct simple DlnaAvcpCurrentTrackDurationUpdateEvent.
     */
    public DlnaAvcpCurrentTrackDurationUpdateEvent() {
    }

    /**
     * . The track duration.
     */
    public String currentTrackDuration() {
        return mCurrentTrackDuration;
    }

    /**
     * . The session's ID number.
     */
    public int sessionId() {
        return mSessionId;
    }

}
