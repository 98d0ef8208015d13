/*
 * Holds the reply to a media-info request for one session. The full constructor passes the service
 * id, the fixed code 451, the result code and the request id to DlnaResultEvent. It then stores
 * the session id, the track count, the duration string, the current URI and that URI's metadata
 * object, and each accessor returns its field as stored.
 */
package com.motorola.android.dlna.avcontrolpoint.avt;

import com.motorola.android.dlna.DlnaResultEvent;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;

/**
 * Class <code>DlnaAvcpGetMediaInfoResultEvent</code> notify the
 * application when the control point receives the asynchronous operation
 * response, such as getting mediaInfo.
 * 
 */
public class DlnaAvcpGetMediaInfoResultEvent extends DlnaResultEvent {

    private int mSessionId;

    private int mNumberOfTracks;

    private String mMediaDuration;

    private String mCurrentUri;

    private DlnaAvcpObjectProperties mCurrentUriMetadata;

    /**
     * Fields keep Java defaults here: 0 for the session id and the track count, null for the
     * strings and the metadata.
     */
    public DlnaAvcpGetMediaInfoResultEvent() {
    }

    public DlnaAvcpGetMediaInfoResultEvent(final int serviceId, final int resultCode,
            final int getMediaInfoRequestId, final int sessionId,
            final int numberOfTracks, final String mediaDuration,
            final String currentUri,
            final DlnaAvcpObjectProperties currentUriMetadata) {
        super(serviceId, 451, resultCode, getMediaInfoRequestId);
        this.mSessionId = sessionId;
        this.mNumberOfTracks = numberOfTracks;
        this.mMediaDuration = mediaDuration;
        this.mCurrentUri = currentUri;
        // The metadata object is kept by reference, so later changes the caller makes to it show
        // through currentUriMetadata().
        this.mCurrentUriMetadata = currentUriMetadata;
    }

    public String currentUri() {
        return mCurrentUri;
    }

    public DlnaAvcpObjectProperties currentUriMetadata() {
        return mCurrentUriMetadata;
    }

    public String mediaDuration() {
        return mMediaDuration;
    }

    public int numberOfTracks() {
        return mNumberOfTracks;
    }

    public int sessionId() {
        return mSessionId;
    }
}
