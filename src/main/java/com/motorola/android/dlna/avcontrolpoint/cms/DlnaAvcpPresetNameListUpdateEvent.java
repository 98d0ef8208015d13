package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaEvent;

/**
 * The list of available preset names for a media renderer has been changed.
 */
public class DlnaAvcpPresetNameListUpdateEvent extends DlnaEvent {
    /**
     * The no-arg constructor leaves session 0 and a null list.
     */
    private int mSessionId;

    /**
     * Kept as one string. The names are not split into a list here.
     */
    private String mPresetNameList;

    /**
     * Construct DlnaAvcpPresetNameListUpdateEvent event. This occurs when event is get back.
     *
     * @param serviceId The service that owns the event.
     * @param sessionId Session's ID
     * @param presetNameList contains a string showing PresetNameList.
     */
    public DlnaAvcpPresetNameListUpdateEvent(int serviceId, int sessionId, String presetNameList) {
        // Always 422, whatever serviceId is.
        super(serviceId, 422);
        mSessionId = sessionId;
        mPresetNameList = presetNameList;
    }

    /**
     * Construct simple PresetNameListUpdateEvent.
     */
    public DlnaAvcpPresetNameListUpdateEvent() {
    }

    /**
     * . The presetname list.
     */
    public String presetNameList() {
        return mPresetNameList;
    }

    /**
     * . The session's ID.
     */
    public int sessionId() {
        return mSessionId;
    }

}
