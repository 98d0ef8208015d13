/*
 * Reports the outcome of a set-play-mode request. It passes the fixed code 461 with the service,
 * result and request ids to DlnaResultEvent, and keeps the session id and the play mode string it
 * was built with.
 */
package com.motorola.android.dlna.avcontrolpoint.avt;

import com.motorola.android.dlna.DlnaResultEvent;

public class DlnaAvcpSetPlayModeResultEvent extends DlnaResultEvent {

    public int mSessionId;

    public String mPlayMode;

    public DlnaAvcpSetPlayModeResultEvent() {
    }

    public DlnaAvcpSetPlayModeResultEvent(final int serviceId, final int resultCode,
            final int setPlayModeRequestId, final int sessionId,
            final String playMode) {
        super(serviceId, 461, resultCode, setPlayModeRequestId);
        this.mSessionId = sessionId;
        this.mPlayMode = playMode;
    }

    public String playMode() {
        return mPlayMode;
    }

    public int sessionId() {
        return mSessionId;
    }

}
