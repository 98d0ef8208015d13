/*
 * Reports the outcome of a play request, passing the fixed code 456 with the service, result and
 * request ids to DlnaResultEvent and keeping the session id and the play speed string.
 */
package com.motorola.android.dlna.avcontrolpoint.avt;

import com.motorola.android.dlna.DlnaResultEvent;

public class DlnaAvcpPlayResultEvent extends DlnaResultEvent {

    private int mSessionId;

    private String mPlaySpeed;

    /**
     * Leaves the session id at 0 and the play speed null.
     */
    public DlnaAvcpPlayResultEvent() {
    }

    public DlnaAvcpPlayResultEvent(final int serviceId, final int resultCode,
            final int playRequestId, final int sessionId, final String playSpeed) {
        super(serviceId, 456, resultCode, playRequestId);
        this.mSessionId = sessionId;
        this.mPlaySpeed = playSpeed;
    }

    public String playSpeed() {
        return mPlaySpeed;
    }

    public int sessionId() {
        return mSessionId;
    }
}
