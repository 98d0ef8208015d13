/*
 * Holds the reply to a get-search-capabilities request. The full constructor tags the
 * DlnaResultEvent with type 355 and keeps the device UDN and the search criteria string for the
 * two getters.
 */
package com.motorola.android.dlna.avcontrolpoint.cds;

import com.motorola.android.dlna.DlnaResultEvent;

public class DlnaAvcpGetSearchCapabilitiesResultEvent extends DlnaResultEvent {
    private String mDeviceUdn;
    private String mSearchCriteria;

    /**
     * Both strings stay null here.
     */
    public DlnaAvcpGetSearchCapabilitiesResultEvent(){
    }

    public DlnaAvcpGetSearchCapabilitiesResultEvent(int handle, int code, int transactionId, String mDeviceUdn, String mSearchCriteria)
    {
        // 355: get search capabilities result
        super(handle, 355, code, transactionId);
        this.mDeviceUdn = mDeviceUdn;
        this.mSearchCriteria = mSearchCriteria;
    }

    public String deviceUdn()
    {
        return mDeviceUdn;
    }

    public String searchCriteria()
    {
        return mSearchCriteria;
    }
}
