/*
 * Holds the reply to a position-info request for one session. The constructor passes the service
 * id, the fixed code 453, the result code and the request id to DlnaResultEvent. It stores the
 * session id with the current track, its duration, URI and metadata, and the relative and absolute
 * positions both as time strings and as integer counters. Each accessor returns its field
 * unchanged.
 */
package com.motorola.android.dlna.avcontrolpoint.avt;

import com.motorola.android.dlna.DlnaResultEvent;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;

/**
 * Class <code>DlnaAvcpGetPositionInfoResultEvent</code> notify the
 * application when the control point receives the asynchronous operation
 * response, such as getting positionInfo.
 * 
 */
public class DlnaAvcpGetPositionInfoResultEvent extends DlnaResultEvent {

    private int mSessionId;

    private int mCurrentTrack;

    private String mCurrentTrackDuration;

    private DlnaAvcpObjectProperties mCurrentTrackUriMetadata;

    private String mCurrentTrackUri;

    private String mRelativeTimePositon;

    private String mAbsoluteTimePositon;

    private int mRelativeCounterPosition;

    private int mAbsoluteCounterPosition;

    /**
     * Fields stay at Java defaults: zero for the track number and counters, null for the strings
     * and the metadata.
     */
    public DlnaAvcpGetPositionInfoResultEvent() {
    }

    /**
     * Argument order matters here: the metadata comes before the URI, and both time strings come
     * before both counters. If two adjacent String or int arguments are swapped at a call site,
     * the code still compiles, but the values land in the wrong fields.
     */
    public DlnaAvcpGetPositionInfoResultEvent(final int serviceId, final int resultCode,
            final int getPositionInfoRequestId, final int sessionId,
            final int currentTrack, final String currentTrackDuration,
            final DlnaAvcpObjectProperties currentTrackUriMetadata,
            final String currentTrackUri, final String relativeTimePositon,
            final String absoluteTimePositon, final int relativeCounterPosition,
            final int absoluteCounterPosition) {
        super(serviceId, 453, resultCode, getPositionInfoRequestId);
        this.mSessionId = sessionId;
        this.mCurrentTrack = currentTrack;
        this.mCurrentTrackDuration = currentTrackDuration;
        // Stored by reference like the other fields; no copy of the metadata object is made here.
        this.mCurrentTrackUriMetadata = currentTrackUriMetadata;
        this.mCurrentTrackUri = currentTrackUri;
        this.mRelativeTimePositon = relativeTimePositon;
        this.mAbsoluteTimePositon = absoluteTimePositon;
        this.mRelativeCounterPosition = relativeCounterPosition;
        this.mAbsoluteCounterPosition = absoluteCounterPosition;
    }

    public int absoluteCounterPosition() {
        return mAbsoluteCounterPosition;
    }

    public String absoluteTimePositon() {
        return mAbsoluteTimePositon;
    }

    public int currentTrack() {
        return mCurrentTrack;
    }

    public String currentTrackDuration() {
        return mCurrentTrackDuration;
    }

    public String currentTrackUri() {
        return mCurrentTrackUri;
    }

    public DlnaAvcpObjectProperties currentTrackUriMetadata() {
        return mCurrentTrackUriMetadata;
    }

    public int relativeCounterPosition() {
        return mRelativeCounterPosition;
    }

    public String relativeTimePositon() {
        return mRelativeTimePositon;
    }

    public int sessionId() {
        return mSessionId;
    }
}
