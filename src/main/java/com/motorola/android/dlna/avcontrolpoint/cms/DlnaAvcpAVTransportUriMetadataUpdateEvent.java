package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;

/**
 * . The meta data of the AVTransport-URI of the session has been updated.
 */
public class DlnaAvcpAVTransportUriMetadataUpdateEvent extends DlnaEvent {
    /**
     * The no-arg constructor leaves mSessionId at 0 and the metadata null. No shown code writes
     * either field after construction.
     */
    private int mSessionId;

    private DlnaAvcpObjectProperties mAVTransportUriMetadata;

    /**
     * Construct DlnaAvcpAVTransportUriMetadataUpdateEvent event. This occurs when event is get
     * back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID
     * @param uriMetaData contains the properties describing the AVTransport URI.
     */
    public DlnaAvcpAVTransportUriMetadataUpdateEvent(int serviceId, int sessionId,
            DlnaAvcpObjectProperties uriMetaData) {
        // The second argument is always 416 for this class, which differs from every sibling class
        // in this package.
        super(serviceId, 416);
        mSessionId = sessionId;
        mAVTransportUriMetadata = uriMetaData;
    }

    /**
     * Construct simple AVTransportUriMetadataUpdateEvent.
     */
    public DlnaAvcpAVTransportUriMetadataUpdateEvent() {
    }

    /**
     * The AVTransport Uri's meta data.
     */
    public DlnaAvcpObjectProperties AVTransportUriMetadata() {
        // Returns the stored object itself, not a copy, so every holder of this event shares the
        // same object.
        return mAVTransportUriMetadata;
    }

    /**
     * Session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

}
