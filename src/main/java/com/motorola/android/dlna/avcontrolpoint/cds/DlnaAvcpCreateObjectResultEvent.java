/*
 * Holds the reply to a create-object request. The full constructor tags the DlnaResultEvent with
 * type 356 and keeps the device UDN, container id and object properties, which the getters return
 * unchanged.
 */
package com.motorola.android.dlna.avcontrolpoint.cds;

import com.motorola.android.dlna.DlnaResultEvent;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;

public class DlnaAvcpCreateObjectResultEvent extends DlnaResultEvent {
    private String mDeviceUdn;
    private String mContainerId;
    private DlnaAvcpObjectProperties mObjectProperties;

    /**
     * All three fields stay null when this constructor is used.
     */
    public DlnaAvcpCreateObjectResultEvent(){
    }

    public DlnaAvcpCreateObjectResultEvent(int handle, int code, int transactionId, String mDeviceUdn, String mContainerId,
           DlnaAvcpObjectProperties objProperties)
    {
        // 356: create object result
        super(handle, 356, code, transactionId);
        this.mDeviceUdn = mDeviceUdn;
        this.mContainerId = mContainerId;
        mObjectProperties = objProperties;
    }

    public String containerId()
    {
        return mContainerId;
    }

    public String deviceUdn()
    {
        return mDeviceUdn;
    }

    public DlnaAvcpObjectProperties objectProperties()
    {
        return mObjectProperties;
    }
}
