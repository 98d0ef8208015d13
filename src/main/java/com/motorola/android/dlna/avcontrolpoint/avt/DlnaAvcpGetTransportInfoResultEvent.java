package com.motorola.android.dlna.avcontrolpoint.avt;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * Class <code>DlnaAvcpGetTransportInfoResultEvent</code> notify the
 * application when the control point receives the asynchronous operation
 * response, such as getting transportInfo.
 * 
 */
public class DlnaAvcpGetTransportInfoResultEvent extends DlnaResultEvent {

    private int mSessionId;

    /**
     * The current operational state of the transport.
     */
    private String mState;

    /**
     * The error status of the last operation.
     */
    private String mStatus;

    /**
     * The playing speed in String.
     */
    private String mPlaySpeed;

    /**
     * Leaves the session id at 0 and the state, status and play speed null.
     */
    public DlnaAvcpGetTransportInfoResultEvent() {
    }

    public DlnaAvcpGetTransportInfoResultEvent(final int serviceId, final int resultCode,
            final int getTransportInfoRequestId, final int sessionId,
            final String state, final String status, final String playSpeed) {
        // 452 belongs to this class; no other result event in this package uses it.
        super(serviceId, 452, resultCode, getTransportInfoRequestId);
        this.mSessionId = sessionId;
        this.mState = state;
        this.mStatus = status;
        // All three strings are stored as received, unparsed and unchecked.
        this.mPlaySpeed = playSpeed;
    }

    public String playSpeed() {
        return mPlaySpeed;
    }

    public int sessionId() {
        return mSessionId;
    }

    public String state() {
        return mState;
    }

    public String status() {
        return mStatus;
    }
}
