/*
 * Holds the reply to a get-system-update-ID request. The full constructor tags the DlnaResultEvent
 * with type 353 and keeps the device UDN and update id for the getters.
 */
package com.motorola.android.dlna.avcontrolpoint.cds;

import com.motorola.android.dlna.DlnaResultEvent;

public class DlnaAvcpGetSystemUpdateIDResultEvent extends DlnaResultEvent {

    private String mDeviceUdn;
    private int mUpdateId;

    /**
     * The UDN stays null and the update id 0.
     */
    public DlnaAvcpGetSystemUpdateIDResultEvent(){
    }

    public DlnaAvcpGetSystemUpdateIDResultEvent(int handle, int code, int transactionId, String mDeviceUdn, int mUpdateId)
    {
        // 353: get system update id result
        super(handle, 353, code, transactionId);
        this.mDeviceUdn = mDeviceUdn;
        this.mUpdateId = mUpdateId;
    }

    public String deviceUdn()
    {
        return mDeviceUdn;
    }

    public int updateId()
    {
        return mUpdateId;
    }
}
