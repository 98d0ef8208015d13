package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * The mute setting for a media renderer has been updated.
 */
public class DlnaAvcpMuteUpdateEvent extends DlnaEvent {
    private int mSessionId;

    private String mChannel;

    /**
     * The no-arg constructor leaves this false, which reads the same as "not muted". The channel
     * is then null.
     */
    private boolean mIsMute;

    /**
     * Construct DlnaAvcpMuteUpdateEvent event. This occurs when event is get back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID
     * @param channel contain a string showing the channel name.
     * @param mute contain a bool showing whether mute.
     */
    public DlnaAvcpMuteUpdateEvent(int serviceId, int sessionId, String channel, boolean mute) {
        // Always 424 here, independent of serviceId.
        super(serviceId, 424);
        mSessionId = sessionId;
        // Each event holds the setting of the single named channel.
        mChannel = channel;
        mIsMute = mute;
    }

    /**
     * Construct simple MuteUpdateEvent.
     */
    public DlnaAvcpMuteUpdateEvent() {
    }

    /**
     * . The channel name.
     */
    public String channel() {
        return mChannel;
    }

    /**
     * . Whether mute.
     */
    public boolean isMute() {
        return mIsMute;
    }

    /**
     * . Session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

}
