package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * The CurrentPlayMode of session has been updated.
 */
public class DlnaAvcpCurrentPlayModeUpdateEvent extends DlnaEvent {
    /**
     * When the no-arg constructor is used, playMode() returns null and sessionId() returns 0.
     */
    private int mSessionId;

    private String mPlayMode;

    /**
     * Construct DlnaAvcpCurrentPlayModeUpdateEvent event. This occurs when event is get back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID
     * @param playMode contains a string showing playmode.
     */
    public DlnaAvcpCurrentPlayModeUpdateEvent(int serviceId, int sessionId, String playMode) {
        // Always 407 for this class, whatever serviceId is.
        super(serviceId, 407);
        mSessionId = sessionId;
        // Stored with no null check and no validation of the mode text.
        mPlayMode = playMode;
    }

    /**
     * . Construct simple DlnaAvcpCurrentPlayModeUpdateEvent.
     */
    public DlnaAvcpCurrentPlayModeUpdateEvent() {
    }

    /**
     * The current play mode.
     */
    public String playMode() {
        return mPlayMode;
    }

    /**
     * The Session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

}
