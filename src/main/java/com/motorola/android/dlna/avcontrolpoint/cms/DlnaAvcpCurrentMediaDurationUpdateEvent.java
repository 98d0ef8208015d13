package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * The media duration of session has been updated.
 */
public class DlnaAvcpCurrentMediaDurationUpdateEvent extends DlnaEvent {
    /**
     * No shown code changes these after construction. The no-arg constructor leaves them at 0 and
     * null.
     */
    private int mSessionId;

    private String mCurrentMediaDuration;

    /**
     * Construct DlnaAvcpCurrentMediaDurationUpdateEvent event. This occurs when event is get
     * back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID
     * @param currentMediaDuration contains media's duration value.
     */
    public DlnaAvcpCurrentMediaDurationUpdateEvent(int serviceId, int sessionId,
            String currentMediaDuration) {
        // Always 412 for this class. No sibling here passes the same value.
        super(serviceId, 412);
        mSessionId = sessionId;
        // The duration stays a string as given, so callers must parse it themselves.
        mCurrentMediaDuration = currentMediaDuration;
    }

    /**
     * Construct simple CurrentMediaDurationUpdateEvent.
     */
    public DlnaAvcpCurrentMediaDurationUpdateEvent() {
    }

    /**
     * The current media duration.
     */
    public String currentMediaDuration() {
        return mCurrentMediaDuration;
    }

    /**
     * Session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

}
