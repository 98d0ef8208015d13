package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * The RelativeTimePosition has been changed.
 */
public class DlnaAvcpRelativeTimePositionUpdateEvent extends DlnaEvent {
    /**
     * The no-arg constructor leaves both fields at their defaults, 0 and null.
     */
    private int mSessionId;

    /**
     * Kept as the string passed in. This class does no time parsing.
     */
    private String mRelativeTimePosition;

    /**
     * Construct DlnaAvcpRelativeTimePositionUpdateEvent event. This occurs when event is get
     * back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID.
     * @param relativeTimePosition contains a string showing the RelativeTimePosition of the media
     *            renderer.
     */
    public DlnaAvcpRelativeTimePositionUpdateEvent(int serviceId, int sessionId,
            String relativeTimePosition) {
        // Always 417 here, while the absolute time position class passes 418.
        super(serviceId, 417);
        mSessionId = sessionId;
        mRelativeTimePosition = relativeTimePosition;
    }

    /**
     * Construct simple RelativeTimePositionUpdateEvent.
     */
    public DlnaAvcpRelativeTimePositionUpdateEvent() {
    }

    /**
     * The relative time position.
     */
    public String relativeTimePosition() {
        return mRelativeTimePosition;
    }

    /**
     * The session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

}
