/*
 * Holds the reply to a get-sort-capabilities request. The full constructor tags the
 * DlnaResultEvent with type 354 and keeps the device UDN and the sort criteria string for the two
 * getters.
 */
package com.motorola.android.dlna.avcontrolpoint.cds;

import com.motorola.android.dlna.DlnaResultEvent;

public class DlnaAvcpGetSortCapabilitiesResultEvent extends DlnaResultEvent {
    private String mDeviceUdn;
    private String mSortCriteria;

    /**
     * Both strings stay null here.
     */
    public DlnaAvcpGetSortCapabilitiesResultEvent(){
    }

    public DlnaAvcpGetSortCapabilitiesResultEvent(int handle, int code, int transactionId, String mDeviceUdn, String mSortCriteria)
    {
        // 354: get sort capabilities result
        super(handle, 354, code, transactionId);
        this.mDeviceUdn = mDeviceUdn;
        this.mSortCriteria = mSortCriteria;
    }

    public String deviceUdn()
    {
        return mDeviceUdn;
    }

    public String sortCriteria()
    {
        return mSortCriteria;
    }
}
