package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;

/**
 * The current track metadata of the session has been updated.
 */
public class DlnaAvcpCurrentTrackMetadataUpdateEvent extends DlnaEvent {
    /**
     * The no-arg constructor leaves mTrackMetadata null, so trackMetadata() can return null.
     */
    private int mSessionId;

    private DlnaAvcpObjectProperties mTrackMetadata;

    /**
     * Construct DlnaAvcpCurrentTrackMetadataUpdateEvent event. This occurs when event is get
     * back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID
     * @param trackMetaData contains the properties of the current track.
     */
    public DlnaAvcpCurrentTrackMetadataUpdateEvent(int serviceId, int sessionId,
            DlnaAvcpObjectProperties trackMetaData) {
        // Always 413 for this class, whatever serviceId is passed.
        super(serviceId, 413);
        mSessionId = sessionId;
        mTrackMetadata = trackMetaData;
    }

    /**
     * Construct simple DlnaAvcpCurrentTrackMetadataUpdateEvent.
     */
    public DlnaAvcpCurrentTrackMetadataUpdateEvent() {
    }

    /**
     * The Session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

    /**
     * The track metadata.
     */
    public DlnaAvcpObjectProperties trackMetadata() {
        // Hands out the stored object itself rather than a copy, so every holder of this event
        // shares it.
        return mTrackMetadata;
    }

}
