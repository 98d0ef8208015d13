package com.motorola.android.dlna.avcontrolpoint.avt;

import com.motorola.android.dlna.DlnaResultEvent;

public class DlnaAvcpNextResultEvent extends DlnaResultEvent {

    private int mSessionId;

    /**
     * Leaves the session id at 0.
     */
    public DlnaAvcpNextResultEvent() {
    }

    public DlnaAvcpNextResultEvent(final int errorCode, final int reason,
            final int nextRequestId, final int sessionId) {
        // 459 belongs to this class among this package's result events.
        super(errorCode, 459, reason, nextRequestId);
        this.mSessionId = sessionId;
    }

    public int sessionId() {
        return mSessionId;
    }

}
