/*
 * Holds the reply to a browse-object-properties request for a single object. The full constructor
 * tags the DlnaResultEvent with type 352 and keeps the device UDN, object id, one property set and
 * update id, each returned as given by its getter.
 */
package com.motorola.android.dlna.avcontrolpoint.cds;

import com.motorola.android.dlna.DlnaResultEvent;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;

public class DlnaAvcpBrowseObjectPropertiesResultEvent extends DlnaResultEvent {
    private String mDeviceUdn;
    private String mObjectId;
    private DlnaAvcpObjectProperties mObjectProperties;
    private int mUpdateId;

    /**
     * Fields stay at their defaults here: strings and properties null, update id 0.
     */
    public DlnaAvcpBrowseObjectPropertiesResultEvent(){
    }

    public DlnaAvcpBrowseObjectPropertiesResultEvent(int handle, int code, int transactionId, String mDeviceUdn, String mObjectId,
            DlnaAvcpObjectProperties objProperties, int mUpdateId)
    {
        // 352: browse object properties result
        super(handle, 352, code, transactionId);
        this.mDeviceUdn = mDeviceUdn;
        this.mObjectId = mObjectId;
        mObjectProperties = objProperties;
        this.mUpdateId = mUpdateId;
    }

    public String deviceUdn()
    {
        return mDeviceUdn;
    }

    public String objectId()
    {
        return mObjectId;
    }

    public DlnaAvcpObjectProperties objectProperties()
    {
        return mObjectProperties;
    }

    public int updateId()
    {
        return mUpdateId;
    }
}
