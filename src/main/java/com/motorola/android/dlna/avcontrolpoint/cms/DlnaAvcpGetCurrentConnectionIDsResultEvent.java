package com.motorola.android.dlna.avcontrolpoint.cms;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * get a list of all the connection IDs available between the Media Server and the Media Renderer.
 */
public class DlnaAvcpGetCurrentConnectionIDsResultEvent extends DlnaResultEvent {
    /**
     * All IDs are held in this one string. This class does not split it into separate values.
     */
    private String mCurrentConnectionIds;

    private String mDeviceUdn;

    /**
     * Construct DlnaAvcpGetCurrentConnectionIDsResultEvent event. This occurs when event is get
     * back.
     *
     * @param serviceId The service that owns the event.
     * @param result The result code.
     * @param requestId The id of request event.
     * @param udn contains the string showing Device's udn.
     * @param currentConnectionIds contains the string showing CurrentConnectionIDs.
     */
    public DlnaAvcpGetCurrentConnectionIDsResultEvent(int serviceId, int result, int requestId,
            String udn, String currentConnectionIds) {
        // The four-argument base constructor also takes the result code and request ID. The second
        // argument is always 428 here.
        super(serviceId, 428, result,
                requestId);
        // The constructor takes udn before the IDs, the reverse of the field order. Both are
        // Strings, so swapped arguments still compile.
        mDeviceUdn = udn;
        mCurrentConnectionIds = currentConnectionIds;
    }

    /**
     * Construct simple DlnaAvcpGetCurrentConnectionIDsResultEvent.
     */
    public DlnaAvcpGetCurrentConnectionIDsResultEvent() {
    }

    /**
     * The current connection IDs.
     */
    public String currentConnectionIds() {
        return mCurrentConnectionIds;
    }

    /**
     * The Device's udn.
     */
    public String deviceUdn() {
        return mDeviceUdn;
    }

};
