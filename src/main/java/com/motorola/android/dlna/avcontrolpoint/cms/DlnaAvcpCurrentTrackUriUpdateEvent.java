package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * The URI of the current track of the session has been updated.
 */
public class DlnaAvcpCurrentTrackUriUpdateEvent extends DlnaEvent {
    /**
     * The no-arg constructor leaves these at 0 and null. No shown code changes them afterwards.
     */
    private int mSessionId;

    private String mCurrentTrackUri;

    /**
     * Construct DlnaAvcpCurrentTrackUriUpdateEvent event. This occurs when event is get back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID
     * @param currentTrackUri contains a string showing TrackURI.
     */
    public DlnaAvcpCurrentTrackUriUpdateEvent(int serviceId, int sessionId, String currentTrackUri) {
        // Always 414 for this class.
        super(serviceId, 414);
        mSessionId = sessionId;
        // The URI is kept as a plain string. Nothing here checks or parses it.
        mCurrentTrackUri = currentTrackUri;
    }

    /**
     * Construct simple DlnaAvcpCurrentTrackUriUpdateEvent.
     */
    public DlnaAvcpCurrentTrackUriUpdateEvent() {
    }

    /**
     * The current track Uri.
     */
    public String currentTrackUri() {
        return mCurrentTrackUri;
    }

    /**
     * Session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

}
