/*
 * Reports the outcome of a stop request: the service, result and request ids go to DlnaResultEvent
 * with the fixed code 455, and only the session id is kept here.
 */
package com.motorola.android.dlna.avcontrolpoint.avt;

import com.motorola.android.dlna.DlnaResultEvent;

public class DlnaAvcpStopResultEvent extends DlnaResultEvent {

    private int mSessionId;

    public DlnaAvcpStopResultEvent() {
    }

    public DlnaAvcpStopResultEvent(final int serviceId, final int resultCode,
            final int stopRequestId, final int sessionId) {
        super(serviceId, 455, resultCode, stopRequestId);
        this.mSessionId = sessionId;
    }

    public int sessionId() {
        return mSessionId;
    }

}
