package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * The current track number of session has been updated.
 */
public class DlnaAvcpCurrentTrackUpdateEvent extends DlnaEvent {
    private int mSessionId;

    /**
     * The no-arg constructor leaves this and the session ID at 0.
     */
    private int mCurrentTrack;

    /**
     * Construct DlnaAvcpCurrentTrackUpdateEvent event. This occurs when event is get back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID
     * @param track contains a int value showing current track.
     */
    public DlnaAvcpCurrentTrackUpdateEvent(int serviceId, int sessionId, int track) {
        // Always 410 here, independent of serviceId.
        super(serviceId, 410);
        mSessionId = sessionId;
        mCurrentTrack = track;
    }

    /**
     * Construct simple DlnaAvcpCurrentTrackUpdateEvent.
     */
    public DlnaAvcpCurrentTrackUpdateEvent() {
    }

    /**
     * The current track.
     */
    public int currentTrack() {
        return mCurrentTrack;
    }

    /**
     * . The session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

}
