/*
 * Carries the reply to a get-transport-actions request: the constructor passes the service id, the
 * fixed code 462, the result code and the request id to DlnaResultEvent, and keeps the session id
 * and the actions string for the accessors.
 */
package com.motorola.android.dlna.avcontrolpoint.avt;

import com.motorola.android.dlna.DlnaResultEvent;

public class DlnaAvcpGetAVTransportActionsResultEvent extends DlnaResultEvent {

    private int mSessionId;

    /**
     * The current transport actions.
     */
    private String mCurrentTransportActions;

    /**
     * Leaves the session id at 0 and the actions string null.
     */
    public DlnaAvcpGetAVTransportActionsResultEvent() {
    }

    public DlnaAvcpGetAVTransportActionsResultEvent(final int serviceId, final int resultCode,
            final int getAVTransportActionsRequestId, final int sessionId,
            final String currentTransportActions) {
        super(serviceId, 462, resultCode,
                getAVTransportActionsRequestId);
        this.mSessionId = sessionId;
        this.mCurrentTransportActions = currentTransportActions;
    }

    public String currentTransportActions() {
        return mCurrentTransportActions;
    }

    public int sessionId() {
        return mSessionId;
    }
}
