/*
 * Reports the outcome of a previous-track request: the service, result and request ids go to
 * DlnaResultEvent with the fixed code 460, and only the session id is kept here.
 */
package com.motorola.android.dlna.avcontrolpoint.avt;

import com.motorola.android.dlna.DlnaResultEvent;

public class DlnaAvcpPreviousResultEvent extends DlnaResultEvent {

    private int mSessionId;

    public DlnaAvcpPreviousResultEvent() {
    }

    public DlnaAvcpPreviousResultEvent(final int serviceId, final int resultCode,
            final int previousRequestId, final int sessionId) {
        super(serviceId, 460, resultCode, previousRequestId);
        this.mSessionId = sessionId;
    }

    public int sessionId() {
        return mSessionId;
    }

}
