/*
 * Reports the outcome of a seek request: the service, result and request ids go to DlnaResultEvent
 * with the fixed code 458, while the session id and the seek mode and target strings stay here for
 * the accessors.
 */
package com.motorola.android.dlna.avcontrolpoint.avt;

import com.motorola.android.dlna.DlnaResultEvent;

public class DlnaAvcpSeekResultEvent extends DlnaResultEvent {

    private int mSessionId;

    private String mSeekMode;

    private String mSeekTarget;

    /**
     * Mode and target stay null and the session id 0.
     */
    public DlnaAvcpSeekResultEvent() {
    }

    public DlnaAvcpSeekResultEvent(final int serviceId, final int resultCode,
            final int seekRequestId, final int sessionId,
            final String seekMode, final String seekTarget) {
        super(serviceId, 458, resultCode, seekRequestId);
        this.mSessionId = sessionId;
        this.mSeekMode = seekMode;
        this.mSeekTarget = seekTarget;
    }

    public String seekMode() {
        return mSeekMode;
    }

    public String seekTarget() {
        return mSeekTarget;
    }

    public int sessionId() {
        return mSessionId;
    }
}
