package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * used to unsubscribe from receiving Media Renderer events.
 */
public class DlnaAvcpUnsubscribeSessionResultEvent extends DlnaResultEvent {
    /**
     * The no-arg constructor leaves these at 0 and null.
     */
    private int mSessionId;

    /**
     * Holds the unsubscribed name as passed. No check is done here.
     */
    private String mEventName;

    /**
     * Construct UnsubscribeSessionResultEvent event. This occurs when event is get back.
     *
     * @param serviceId The service that owns the event.
     * @param result The result code.
     * @param requestId The id of request event.
     * @param sessionId contain Session's ID.
     * @param eventName Unsubscribed String.
     */
    public DlnaAvcpUnsubscribeSessionResultEvent(int serviceId, int result, int requestId,
            int sessionId, String eventName) {
        // The result code and request ID go to the base class. The second argument is always 404.
        super(serviceId, 404, result, requestId);
        mSessionId = sessionId;
        mEventName = eventName;
    }

    /**
     * Construct simple UnsubscribeSessionResultEvent.
     */
    public DlnaAvcpUnsubscribeSessionResultEvent() {
    }

    /**
     * String contains the Unsubscription.
     */
    public String eventName() {
        return mEventName;
    }

    /**
     * The session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

}
