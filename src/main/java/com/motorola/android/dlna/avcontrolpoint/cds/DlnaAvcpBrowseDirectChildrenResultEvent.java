/*
 * Carries the outcome of a browse-direct-children request. The full constructor passes the handle,
 * result code and transaction id to DlnaResultEvent with event type 351 and stores the paging
 * counts, device UDN, container id, returned objects and update id. No setters exist, so the
 * getters hand these values back unchanged after construction.
 */
package com.motorola.android.dlna.avcontrolpoint.cds;

import com.motorola.android.dlna.DlnaResultEvent;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;

public class DlnaAvcpBrowseDirectChildrenResultEvent extends DlnaResultEvent {

    private int mTotalChildrenNum;
    private int mReturnedChildrenNum;
    private String mDeviceUdn;
    private String mContainerId;
    private DlnaAvcpObjectProperties[] mObjectProperties;
    private int mUpdateId;

    /**
     * Leaves every field at its Java default: counts and update id 0, strings and the array null.
     */
    public DlnaAvcpBrowseDirectChildrenResultEvent(){
    }

    public DlnaAvcpBrowseDirectChildrenResultEvent(int handle, int code, int transactionId, int mTotalChildrenNum,
            int mReturnedChildrenNum, String mDeviceUdn, String mContainerId, 
            DlnaAvcpObjectProperties objProperties[], int mUpdateId)
    {
        // 351: browse direct children result
        super(handle, 351, code, transactionId);
        this.mTotalChildrenNum = mTotalChildrenNum;
        this.mReturnedChildrenNum = mReturnedChildrenNum;
        this.mDeviceUdn = mDeviceUdn;
        this.mContainerId = mContainerId;
        // The caller's array is kept by reference, not copied, so later changes to it show through
        // objectProperties().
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
