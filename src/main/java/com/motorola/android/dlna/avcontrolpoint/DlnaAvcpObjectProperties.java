/*
 * Holds one content directory object's metadata as plain mutable state: identifiers, type, title,
 * creator, child count, a thumbnail flag and an array of resource descriptions. Values come in
 * through the full constructor, or through the setters after the no-argument constructor. The
 * getters hand them back unchanged, with no parsing or checking. The playlist and video property
 * classes extend it and add their own string fields.
 */
package com.motorola.android.dlna.avcontrolpoint;

public class DlnaAvcpObjectProperties
{

    private int mObjectType;

    private int mTotalChildrenCount;

    private boolean mHasThumbnail;

    private String mObjectId;

    private String mParentId;

    private String mTitle;

    private String mCreator;

    /**
     * The array is stored and returned by reference, so a caller that edits the array it passed
     * in, or the one it got back, changes what this object reports.
     */
    private DlnaAvcpResourceProperties[] mResourceProperties;

    /**
     * Leaves every field at its Java default: null strings and array, zero count and type, and a
     * false thumbnail flag.
     */
    public DlnaAvcpObjectProperties() {
    }

    public DlnaAvcpObjectProperties(int objectType, int totalChildrenCount, boolean hasThumbnail, String objectId,
            String parentId, String title, String creator, DlnaAvcpResourceProperties[] resourceProperties) {
        mObjectType = objectType;
        mTotalChildrenCount = totalChildrenCount;
        mHasThumbnail = hasThumbnail;
        mObjectId = objectId;
        mParentId = parentId;
        mTitle = title;
        mCreator = creator;
        mResourceProperties = resourceProperties;
    }

    public String creator() {
        return mCreator;
    }

    public boolean hasThumbnail() {
        return mHasThumbnail;
    }

    public String objectId() {
        return mObjectId;
    }

    public int objectType() {
        return mObjectType;
    }

    public String parentId() {
        return mParentId;
    }

    public DlnaAvcpResourceProperties[] resourceProperties() {
        return mResourceProperties;
    }

    public void setCreator(String creator) {
        mCreator = creator;
    }

    public void setHasThumbnail(boolean hasThumbnail) {
        mHasThumbnail = hasThumbnail;
    }

    public void setObjectID(String objectId) {
        mObjectId = objectId;
    }

    public void setObjectType(int objectType) {
        mObjectType = objectType;
    }

    public void setParentID(String parentId) {
        mParentId = parentId;
    }

    public void setResourceProperteis(DlnaAvcpResourceProperties[] resourceProperties) {
        mResourceProperties = resourceProperties;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTotalChindrenCount(int totalChindrenCount) {
        mTotalChildrenCount = totalChindrenCount;
    }

    public String title() {
        return mTitle;
    }

    public int totalChildrenCount() {
        return mTotalChildrenCount;
    }

}
