/*
 * Holds the outcome of a search request. The full constructor tags the DlnaResultEvent with type
 * 357 and stores the total and returned match counts, device UDN, container id, the returned
 * property array and update id. No setters exist, so each getter hands its value back unchanged.
 */
package com.motorola.android.dlna.avcontrolpoint.cds;

import com.motorola.android.dlna.DlnaResultEvent;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;

public class DlnaAvcpSearchResultEvent extends DlnaResultEvent {
    private int mTotalChildrenNum;
    private int mReturnedChildrenNum;
    private String mDeviceUdn;
    private String mContainerId;
    private DlnaAvcpObjectProperties mObjectProperties[];
    private int mUpdateId;

    /**
     * Leaves the counts and update id at 0, and the strings and array null.
     */
    public DlnaAvcpSearchResultEvent(){
    }

    public DlnaAvcpSearchResultEvent(int handle, int code, int transactionId, int mTotalChildrenNum, int mReturnedChildrenNum,
            String mDeviceUdn, String mContainerId, 
            DlnaAvcpObjectProperties objProperties[], int mUpdateId)
    {
        // 357: search result
        super(handle, 357, code, transactionId);
        this.mTotalChildrenNum = mTotalChildrenNum;
        this.mReturnedChildrenNum = mReturnedChildrenNum;
        this.mDeviceUdn = mDeviceUdn;
        this.mContainerId = mContainerId;
        // The array is kept by reference, not copied, so the caller and objectProperties() share
        // it.
        mObjectProperties = objProperties;
        this.mUpdateId = mUpdateId;
    }

    public String containerId()
    {
        return mContainerId;
    }

    public String deviceUdn()
    {
        return mDeviceUdn;
    }

    public DlnaAvcpObjectProperties[] objectProperties()
    {
        return mObjectProperties;
    }

    public int returnedChildrenNum()
    {
        return mReturnedChildrenNum;
    }

    public int totalChildrenNum()
    {
        return mTotalChildrenNum;
    }

    public int updateId()
    {
        return mUpdateId;
    }
}
