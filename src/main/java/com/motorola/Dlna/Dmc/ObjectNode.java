package com.motorola.Dlna.Dmc;

import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;

/**
 * This is the object node class
 */
public class ObjectNode implements Comparable<ObjectNode> {
    /**
     * The title must be non-null for compareTo, isMP3 and isWMA, which use it without a further
     * check here.
     */
    private String mObjectTitle = "";
    private String mObjectId = "";
    private ObjectNode mParent = null;
    private int mObjectType;
    private String mObjectFullPath = "";
    private String mProtocolInfo = "";
    private String mURL = "";
    private int mTotalChildren;
    DlnaAvcpObjectProperties mObjectPro;
    int mServiceId; /* service object id */
    String mMimeType;
    String mPhysicalPath;

    /**
     * Creates a node with basic information.
     * @param objectId
     * @param objectTitle
     * @param type
     */
    public ObjectNode(final String objectId, final String objectTitle,
            final int type) {
        mObjectId = objectId;
        mObjectType = type;
        mObjectTitle = objectTitle;
        // Every constructor starts the service id at -1, and it stays there until setServiceId is
        // called.
        mServiceId = -1;
    }

    /**
     * Creates a node with dlna object property
     * @param ObjPro property object
     */
    public ObjectNode(final DlnaAvcpObjectProperties ObjPro) {
        mObjectPro = ObjPro;
        mObjectId = mObjectPro.objectId();
        mObjectType = mObjectPro.objectType();
        mObjectTitle = mObjectPro.title();
        // Only the first resource is read. A non-null array must therefore hold at least one
        // entry. With no resources, protocol info and URL stay "".
        if (mObjectPro.resourceProperties() != null) {
            mProtocolInfo = mObjectPro.resourceProperties()[0].protocolInfo();
            mURL = mObjectPro.resourceProperties()[0].URL();
        }
        mServiceId = -1;
    }

    /**
     * Creates a node with dlna property, physical path and mime type. Here,
     * mime type and physical path are extra parameters those are parsed during
     * Browse file systems. Otherwise those parameters are not necessary.
     * @param ObjPro property object
     * @param mimeType is mime type
     * @param physicalPath is physical path
     */
    public ObjectNode(final DlnaAvcpObjectProperties ObjPro,
            final String mimeType, final String physicalPath) {
        // This constructor never reads resource properties, so protocol info and URL stay ""
        // unless set later.
        mObjectPro = ObjPro;
        mObjectId = mObjectPro.objectId();
        mObjectType = mObjectPro.objectType();
        mObjectTitle = mObjectPro.title();
        mMimeType = mimeType;
        mPhysicalPath = physicalPath;
        mServiceId = -1;
    }

    /**
     * Creates a node with basic information and a full path.
     * @param objectId
     * @param objectTitle
     * @param fullPath
     * @param type
     */
    public ObjectNode(final String objectId, final String objectTitle,
            final String fullPath, final int type) {
        mObjectId = objectId;
        mObjectType = type;
        mObjectTitle = objectTitle;
        mObjectFullPath = fullPath;
        mServiceId = -1;
    }

    /**
     * Creates a node with basic information.
     * @param objectId
     * @param objectTitle
     * @param fullPath
     * @param type
     * @param totalChildren
     */
    public ObjectNode(final String objectId, final String objectTitle,
            final String fullPath, final int type, final int totalChildren) {
        mObjectId = objectId;
        mObjectType = type;
        mObjectTitle = objectTitle;
        mObjectFullPath = fullPath;
        mTotalChildren = totalChildren;
        mServiceId = -1;
    }

    /*
     * An object is a container unless its type is 1, 2 or 3.
     */
    public boolean isContainer() {
        // Types 1, 2 and 3 count as items. Any other value, 4 included, counts as a container, so
        // a type-4 node is both a container and playable.
        return mObjectType != 2
                && mObjectType != 3
                && mObjectType != 1;
    }

    /*
     * Get properties of object.
     */
    public DlnaAvcpObjectProperties getObjectProperty() {
        return mObjectPro;
    }

    /**
     * Get mimetype
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * get physical path
     */
    public String getPhysicalPath() {
        return mPhysicalPath;
    }

    public int getObjectType() {
        return mObjectType;
    }

    public void setObjType(final int objectType1) {
        mObjectType = objectType1;
    }

    public String getObjectTitle() {
        return mObjectTitle;
    }

    public ObjectNode getParent() {
        return mParent;
    }

    public void setParent(final ObjectNode parent) {
        mParent = parent;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(final String objectId1) {
        mObjectId = objectId1;
    }

    public String getProtocolInfo() {
        return mProtocolInfo;
    }

    public void setProtocolInfo(final String pInfo) {
        mProtocolInfo = pInfo;
    }

    public String getURL() {
        return mURL;
    }

    public void setURL(final String URL) {
        mURL = URL;
    }

    public String getObjectFullPath() {
        return mObjectFullPath;
    }

    public void setObjectFullPath(final String fPath) {
        mObjectFullPath = fPath;
    }

    public int getTotalChildren() {
        return mTotalChildren;
    }

    public void setTotalChildren(final int totalChildren) {
        mTotalChildren = totalChildren;
    }

    public int getServiceId() {
        return mServiceId;
    }

    public void setServiceId(final int sId) {
        mServiceId = sId;
    }

    /*
     * check supported item
     */
    public boolean isPlayablItem() {
        return ((mObjectType == 2)
                || (mObjectType == 1)
                || (mObjectType == 3) || (mObjectType == 4));
    }

    /*
     * check supported Audio item
     */
    public boolean isPlayablAudioItem() {
        return ((mObjectType == 2));
    }

    public static final String MP3_EXTENTION = "mp3";
    public static final String WMA_EXTENTION = "wma";

    /*
     * Orders nodes by title.
     */
    @Override
    public int compareTo(ObjectNode other) {
        // Only this node's title is checked. The order is case-sensitive String order, so "Zed"
        // sorts before "apple".
        if (mObjectTitle == null) {
            throw new IllegalArgumentException();
        }
        return getObjectTitle().compareTo(other.getObjectTitle());
    }

    public boolean isMP3() {
        // Only the text after the last dot is compared, ignoring case. So "song.MP3" matches,
        // while "mp3" with no dot and "a.mp3.bak" do not.
        int pos = mObjectTitle.lastIndexOf(".");
        if (pos >= 0
                && (mObjectTitle.substring(pos + 1).compareToIgnoreCase(
                        MP3_EXTENTION) == 0)) {
            return true;
        }
        return false;
    }

    public boolean isWMA() {
        int pos = mObjectTitle.lastIndexOf(".");
        if (pos >= 0
                && (mObjectTitle.substring(pos + 1).compareToIgnoreCase(
                        WMA_EXTENTION) == 0)) {
            return true;
        }
        return false;
    }
}
