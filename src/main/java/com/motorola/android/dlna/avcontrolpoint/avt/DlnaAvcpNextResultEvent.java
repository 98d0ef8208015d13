/*
 * Reports the outcome of a next-track request: the service, result and request ids go to
 * DlnaResultEvent with the fixed code 459, and only the session id is kept here.
 */
package com.motorola.android.dlna.avcontrolpoint.avt;

import com.motorola.android.dlna.DlnaResultEvent;

public class DlnaAvcpNextResultEvent extends DlnaResultEvent {

    private int mSessionId;

    public DlnaAvcpNextResultEvent() {
    }

    public DlnaAvcpNextResultEvent(final int serviceId, final int resultCode,
            final int nextRequestId, final int sessionId) {
        super(serviceId, 459, resultCode, nextRequestId);
        this.mSessionId = sessionId;
    }

    public int sessionId() {
        return mSessionId;
    }

}
