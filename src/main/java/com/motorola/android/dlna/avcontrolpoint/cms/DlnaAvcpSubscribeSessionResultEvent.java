package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * used to subscribe with receiving Media Renderer or other control point for the Subscription.
 */
public class DlnaAvcpSubscribeSessionResultEvent extends DlnaResultEvent {
    /**
     * These are 0 and null when the object is built with the no-arg constructor.
     */
    private int mSessionId;

    /**
     * Holds the subscription string as passed. No parsing or check is done here.
     */
    private String mEventName;

    /**
     * Construct SubscribeSessionResultEvent event. This occurs when event is get back.
     *
     * @param serviceId The service that owns the event.
     * @param result The result code.
     * @param requestId The id of request event.
     * @param sessionId Session's ID.
     * @param eventName String contains the Subscription.
     */
    public DlnaAvcpSubscribeSessionResultEvent(int serviceId, int result, int requestId,
            int sessionId, String eventName) {
        // The result code and request ID go to the base class. The second argument is always 403.
        super(serviceId, 403, result, requestId);
        this.mSessionId = sessionId;
        this.mEventName = eventName;
    }

    /**
     * Construct simple SubscribeSessionResultEvent.
     */
    public DlnaAvcpSubscribeSessionResultEvent() {
    }

    /**
     * String contains the Subscription.
     */
    public String eventName() {
        return mEventName;
    }

    /**
     * Session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

}
