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
     * @param eventType The type of event.
     * @param sessionId Session's ID
     * @param channel contain a string showing the channel name.
     * @param mute contain a bool showing whether mute.
     */
    public DlnaAvcpMuteUpdateEvent(int eventType, int sessionId, String channel, boolean mute) {
        // Always 424 here, independent of eventType.
        super(eventType, 424);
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
