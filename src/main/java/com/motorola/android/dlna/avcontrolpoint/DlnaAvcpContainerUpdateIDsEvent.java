package com.motorola.android.dlna.avcontrolpoint;

import com.motorola.android.dlna.DlnaEvent;

/**
 * When a DlnaEvent of ContainerUpdateIDs happens to the controlled media server, this class will be
 * used to notify the control point.
 * 
 */
public class DlnaAvcpContainerUpdateIDsEvent extends DlnaEvent {

    /**
     * The UDN of the media server that sent the event.
     */
    private String mMsUdn;

    /**
     * Kept as one unparsed string, exactly as the native layer delivered it.
     */
    private String mContainerUpdateIDs;

    /**
     * Leaves both fields null.
     */
    public DlnaAvcpContainerUpdateIDsEvent() {
    }

    public DlnaAvcpContainerUpdateIDsEvent(int serviceId,
            String msUdn,
            String containerUpdateIDs) {
        // Every instance built with arguments carries code 305.
        super(serviceId, 305);
        mMsUdn = msUdn;
        mContainerUpdateIDs = containerUpdateIDs;
    }

    /**
     * containerUpdateIDs
     * 
     * @return ContainerUpdateIDs
     */
    public String containerUpdateIDs() {
        return mContainerUpdateIDs;
    }

    /**
     * msUdn
     * 
     * @return UDN of the Media server
     */
    public String msUdn() {
        return mMsUdn;
    }
}
