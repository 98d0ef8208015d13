package com.motorola.android.dlna.utility;

/**
 * <code>DlnaDeviceIcon</code> is a data structure which contains information about device icon.
 */
public class DlnaDeviceIcon {
    /**
     * All attributes are kept as the strings given; width, height and depth are never parsed, and
     * every field is null after the default constructor.
     */
    private String mMimeType;
    private String mDepth;
    private String mHeight;
    private String mWidth;
    private String mUrl;

    /**
     * Default Constructor
     */
    public DlnaDeviceIcon() {
    }

    /**
     * Parameters come as width, height, depth, which differs from the field order; callers must
     * match this order.
     */
    public DlnaDeviceIcon(String mime, String width, String height, String depth, String url) {
        mMimeType = mime;
        mWidth = width;
        mHeight = height;
        mDepth = depth;
        mUrl = url;
    }

    /**
     * Depth of the icon file
     * @return
     *      Depth of the icon as string
     */
    public String depth() {
        return mDepth;
    }

    /**
     * Height of the icon file
     * @return
     *      Height of the icon as String
     */
    public String height() {
        return mHeight;
    }

    /**
     * MimeType of the icon file
     * @return
     *      MimeType of the icon file as String
     */
    public String mimeType() {
        return mMimeType;
    }

    /**
     * Set the Depth/bit depth for the icon file.
     *
     * @param depth icon depth
     *
     */
    public void setDepth(String depth) {
        mDepth = depth;
    }

    /**
     * Set the height for the icon file
     *
     * @param height icon height
     *
     */
    public void setHeight(String height) {
        mHeight = height;
    }

    /**
     * Set the mime type for the icon file
     *
     * @param mimeType icon mimeType
     *
     */
    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    /**
     * Set the URL of the icon image
     * @param url URL of the icon image
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * set the width of the icon image
     *
     * @param width icon width
     *
     */
    public void setWidth(String width) {
        mWidth = width;
    }

    /**
     * get the URL of the icon image
     *
     * @return
     *      URL of the icon file
     */
    public String url() {
        return mUrl;
    }

    /**
     * Width of the icon file
     * @return
     *      Width of the icon as String
     */
    public String width() {
        return mWidth;
    }
}
