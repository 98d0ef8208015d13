package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * The new AVTransport URI.
 */
public class DlnaAvcpAVTransportUriUpdateEvent extends DlnaEvent {
    /**
     * Both fields keep their defaults, 0 and null, when the no-arg constructor is used.
     */
    private int mSessionId;

    private String mAVTransportUri;

    /**
     * Construct DlnaAvcpAVTransportUriUpdateEvent event. This occurs when event is get back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID
     * @param avTransportUri contains a string showing AVTransport URI.
     */
    public DlnaAvcpAVTransportUriUpdateEvent(int serviceId, int sessionId, String avTransportUri) {
        // Always 415 here. Only serviceId varies between instances of this class.
        super(serviceId, 415);
        mSessionId = sessionId;
        // Stored as given. The URI string is not checked or parsed.
        mAVTransportUri = avTransportUri;
    }

    /**
     * Construct simple AVTransportUriUpdateEvent.
     */
    public DlnaAvcpAVTransportUriUpdateEvent() {
    }

    /**
     * The AVTransport URI.
     */
    public String AVTransportUri() {
        return mAVTransportUri;
    }

    /**
     * Session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

}
