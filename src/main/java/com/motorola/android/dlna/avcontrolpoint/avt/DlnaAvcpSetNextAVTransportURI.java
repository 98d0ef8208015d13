/*
 * Reports the outcome of a request to set the next transport URI: the service, result and request
 * ids go to DlnaResultEvent with the fixed code 463, and only the session id is kept here.
 */
package com.motorola.android.dlna.avcontrolpoint.avt;

import com.motorola.android.dlna.DlnaResultEvent;

public class DlnaAvcpSetNextAVTransportURI extends DlnaResultEvent {
    private int mSessionId;

    public DlnaAvcpSetNextAVTransportURI() {
    }

    public DlnaAvcpSetNextAVTransportURI(final int serviceId, final int resultCode,
            final int setNextAVTransportURIRequestId, final int sessionId) {
        super(serviceId, 463, resultCode,
                setNextAVTransportURIRequestId);
        this.mSessionId = sessionId;
    }

    public int sessionId() {
        return mSessionId;
    }

}
