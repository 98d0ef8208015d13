package com.motorola.android.dlna.avcontrolpoint;

import com.motorola.android.dlna.DlnaEvent;

/**
 * When a DlnaEvent of CurrentConnectionIDs happens to the controlled media server or renderer,
 * this class will be used to notify the control point.
 * 
 */
public class DlnaAvcpCurrentConnectionIDsEvent extends DlnaEvent {
    /**
     * Despite the name, this may hold a renderer's UDN as well as a media server's.
     */
    private String mMsUdn;

    /**
     * Kept as one unparsed string; it is not split into separate ids.
     */
    private String mCurrentConnectionIDs;

    /**
     * Leaves both fields null.
     */
    public DlnaAvcpCurrentConnectionIDsEvent() {
    }

    public DlnaAvcpCurrentConnectionIDsEvent(int serviceId,
            String msUdn,
            String currentConnectionIDs) {
        // Every instance built with arguments carries code 308.
        super(serviceId, 308);
        mMsUdn = msUdn;
        mCurrentConnectionIDs = currentConnectionIDs;
    }

    /**
     * currentConnectionIDs
     * 
     * @return the CurrentConnectionIDs of the CMS server
     */
    public String currentConnectionIDs() {
        return mCurrentConnectionIDs;
    }

    /**
     * msUdn
     * 
     * @return the UDN of the device that sent the event
     */
    public String msUdn() {
        return mMsUdn;
    }
}
