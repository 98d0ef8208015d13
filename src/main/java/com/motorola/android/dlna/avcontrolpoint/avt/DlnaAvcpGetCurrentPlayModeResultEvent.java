package com.motorola.android.dlna.avcontrolpoint.avt;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * Class <code>DlnaAvcpGetCurrentPlayModeResultEvent</code> notify the
 * application when the control point receives the asynchronous operation
 * response, such as getting play mode.
 * 
 */
public class DlnaAvcpGetCurrentPlayModeResultEvent extends DlnaResultEvent {

    private int mSessionId;

    /**
     * The current play mode.
     */
    private String mCurrentPlayMode;

    /**
     * Leaves the session id at 0 and the play mode null.
     */
    public DlnaAvcpGetCurrentPlayModeResultEvent() {
    }

    public DlnaAvcpGetCurrentPlayModeResultEvent(final int serviceId, final int resultCode,
            final int getCurrentPlayModeRequestId, final int sessionId,
            final String currentPlayMode) {
        // 454 belongs to this class; no other result event in this package uses it.
        super(serviceId, 454, resultCode, getCurrentPlayModeRequestId);
        this.mSessionId = sessionId;
        this.mCurrentPlayMode = currentPlayMode;
    }

    public String currentPlayMode() {
        return mCurrentPlayMode;
    }

    public int sessionId() {
        return mSessionId;
    }
}
