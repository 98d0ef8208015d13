/*
 * Carries a UDN and an integer system update id with the service id, and tags the event with the
 * constant 304 in the base constructor.
 */
package com.motorola.android.dlna.avcontrolpoint;

import com.motorola.android.dlna.DlnaEvent;

public class DlnaAvcpSystemUpdateIDEvent extends DlnaEvent
{

    /**
     * Filled from the constructor's uuid argument and read back through msUdn.
     */
    private String mMsUdn;

    private int mSystemUpdateId;

    public DlnaAvcpSystemUpdateIDEvent() {
    }

    public DlnaAvcpSystemUpdateIDEvent(int serviceId, String uuid, int systemUpdateId) {
        super(serviceId, 304);
        mMsUdn = uuid;
        mSystemUpdateId = systemUpdateId;
    }

    public String msUdn() {
        return mMsUdn;
    }

    public int systemUpdateId() {
        return mSystemUpdateId;
    }
}
