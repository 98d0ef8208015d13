/*
 * Reports the outcome of a pause request: the service, result and request ids go to
 * DlnaResultEvent with the fixed code 457, and only the session id is kept here.
 */
package com.motorola.android.dlna.avcontrolpoint.avt;

import com.motorola.android.dlna.DlnaResultEvent;

public class DlnaAvcpPauseResultEvent extends DlnaResultEvent {

    private int mSessionId;

    public DlnaAvcpPauseResultEvent() {
    }

    public DlnaAvcpPauseResultEvent(final int serviceId, final int resultCode,
            final int pauseRequestId, final int sessionId) {
        super(serviceId, 457, resultCode, pauseRequestId);
        mSessionId = sessionId;
    }

    public int sessionId() {
        return mSessionId;
    }
}
