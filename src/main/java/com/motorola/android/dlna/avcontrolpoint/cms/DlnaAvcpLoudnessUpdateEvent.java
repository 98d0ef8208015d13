package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * The loudness setting for a media renderer has been updated.
 */
public class DlnaAvcpLoudnessUpdateEvent extends DlnaEvent {
    private int mSessionId;

    private String mChannel;

    /**
     * This defaults to false under the no-arg constructor, which reads the same as an explicit off
     * setting.
     */
    private boolean mLoudness;

    /**
     * Construct DlnaAvcpLoudnessUpdateEvent event. This occurs when event is get back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID
     * @param channel contain a string showing the channel name.
     * @param loudness contain a bool showing whether loudness.
     */
    public DlnaAvcpLoudnessUpdateEvent(int serviceId, int sessionId, String channel, boolean loudness) {
        // Always 427 for this class, whatever serviceId is passed.
        super(serviceId, 427);
        mSessionId = sessionId;
        // Each event carries the setting of one named channel.
        mChannel = channel;
        mLoudness = loudness;
    }

    /**
     * Construct simple LoudnessUpdateEvent.
     */
    public DlnaAvcpLoudnessUpdateEvent() {
    }

    /**
     * . The channel name.
     */
    public String channel() {
        return mChannel;
    }

    /**
     * . Whether loudness.
     */
    public boolean loudness() {
        return mLoudness;
    }

    /**
     * . Session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

}
