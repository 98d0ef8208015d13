package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * used to get Session ID.
 */
public class DlnaAvcpGetSessionIDResultEvent extends DlnaResultEvent {
    /**
     * connectionId and sessionId are adjacent ints in the constructor, so passing them swapped
     * compiles.
     */
    private int mConnectionId;

    private String mDeviceUdn;

    /**
     * The no-arg constructor leaves both IDs at 0 and the UDN null.
     */
    private int mSessionId;

    /**
     * Construct DlnaAvcpGetSessionIDResultEvent event. This occurs when event is get back.
     *
     * @param serviceId The service that owns the event.
     * @param result The result code.
     * @param requestId The id of request event.
     * @param udn contains the string showing Device's udn.
     * @param connectionId contain the int value showing ConnectionId.
     * @param sessionId contain the int value showing SessionId.
     */
    public DlnaAvcpGetSessionIDResultEvent(int serviceId, int result, int requestId,
            String udn, int connectionId, int sessionId) {
        // The second argument is always 429. The result and requestId are handed to the base
        // class.
        super(serviceId, 429, result, requestId);
        mDeviceUdn = udn;
        mConnectionId = connectionId;
        mSessionId = sessionId;
    }

    /**
     * Construct simple DlnaAvcpGetSessionIDResultEvent.
     */
    public DlnaAvcpGetSessionIDResultEvent() {
    }

    /**
     * The connection Id.
     */
    public int connectionId() {
        return mConnectionId;
    }

    /**
     * Device's UDN.
     */
    public String deviceUdn() {
        return mDeviceUdn;
    }

    /**
     * The session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

}
