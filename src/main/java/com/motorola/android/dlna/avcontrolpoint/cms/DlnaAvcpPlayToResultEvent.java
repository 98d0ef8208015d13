package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * Contains a media server and a media renderer of the new session.
 */
public class DlnaAvcpPlayToResultEvent extends DlnaResultEvent {
    private int mSessionId;

    /**
     * msUdn and mrUdn are adjacent Strings in the constructor, with the server first, so passing
     * them swapped compiles.
     */
    private String mMsUdn;

    private String mMrUdn;

    /**
     * Construct PlayToResultEvent event. This occurs when event is get back.
     *
     * @param serviceId The service that owns the event.
     * @param result The result code.
     * @param requestId The id of request event.
     * @param sessionId Session's ID.
     * @param msUdn contains a string showing media server.
     * @param mrUdn contains a string showing media reander.
     */
    public DlnaAvcpPlayToResultEvent(int serviceId, int result, int requestId,
            int sessionId, String msUdn, String mrUdn) {
        // The result code and request ID go to the base class. The second argument is always 402.
        super(serviceId, 402, result, requestId);
        this.mSessionId = sessionId;
        mMsUdn = msUdn;
        mMrUdn = mrUdn;
    }

    /**
     * Construct simple DlnaAvcpPlayToResultEvent.
     */
    public DlnaAvcpPlayToResultEvent() {
    }

    /**
     * Media renderer's UDN, which is selected by users.
     */
    public String mrUdn() {
        return mMrUdn;
    }

    /**
     * Media server's UDN, which is selected by users.
     */
    public String msUdn() {
        return mMsUdn;
    }

    /**
     * session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

}
