/*
 * Holds an image item's metadata. The common object fields and resources go to
 * DlnaAvcpObjectProperties through super, and seven text values are kept here, each with a getter
 * and setter that return and store it as given.
 */
package com.motorola.android.dlna.avcontrolpoint;

/**
 * Image Object class should be serialized to this class.
 * 
 */
public class DlnaAvcpImageObjectProperties extends DlnaAvcpObjectProperties {

    private String mLongDescription;

    private String mStorageMedium;

    /**
     * Kept as a String; no numeric range or format is checked.
     */
    private String mRating;

    private String mDescription;

    private String mPublisher;

    /**
     * Stored as the text received, not parsed into a date.
     */
    private String mDate;

    private String mRights;

    /**
     * Leaves all seven image fields null.
     */
    public DlnaAvcpImageObjectProperties() {
    }

    /**
     * The seven Strings after writeStatus are matched by position, longDescription first and
     * rights last. containerID and parentContainerID are passed unchanged as the base class's
     * first two arguments.
     */
    public DlnaAvcpImageObjectProperties(int containerID,
            int parentContainerID,
            boolean restricted,
            String title,
            String creator,
            String objectClass,
            String writeStatus,
            String longDescription,
            String storageMedium,
            String rating,
            String description,
            String publisher,
            String date,
            String rights,
            DlnaAvcpResourceProperties[] properties) {
        // Base fields are set first, then the image fields in parameter order.
        super(
                containerID,
                parentContainerID,
                restricted,
                title,
                creator,
                objectClass,
                writeStatus,
                properties);

        mLongDescription = longDescription;
        mStorageMedium = storageMedium;
        // Assigned as the third image value, after storageMedium, so a call that swaps these two
        // Strings still compiles.
        mRating = rating;
        mDescription = description;
        mPublisher = publisher;
        mDate = date;
        mRights = rights;
    }

    /**
     * date
     * 
     * @return dc:date
     */
    public String date() {
        return mDate;
    }

    /**
     * description
     * 
     * @return dc:description
     */
    public String description() {
        return mDescription;
    }

    /**
     * longDescription
     * 
     * @return upnp:longDescription
     */
    public String longDescription() {
        return mLongDescription;
    }

    /**
     * publisher
     * 
     * @return dc:publisher
     */
    public String publisher() {
        return mPublisher;
    }

    /**
     * rating
     * 
     * @return upnp:rating
     */
    public String rating() {
        return mRating;
    }

    /**
     * rights
     * 
     * @return dc:rights
     */
    public String rights() {
        return mRights;
    }

    /**
     * setDate
     * 
     * @param dc:date
     */
    public void setDate(String date) {
        mDate = date;
    }

    /**
     * setDescription
     * 
     * @param dc:description
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * setLongDescription
     * 
     * @param upnp:longDescription
     */
    public void setLongDescription(String longDesc) {
        mLongDescription = longDesc;
    }

    /**
     * setPublisher
     * 
     * @param dc:publisher
     */
    public void setPublisher(String publisher) {
        mPublisher = publisher;
    }

    /**
     * setRating
     * 
     * @param upnp:rating
     */
    public void setRating(String rating) {
        mRating = rating;
    }

    /**
     * setRights
     * 
     * @param dc:rights
     */
    public void setRights(String rights) {
        mRights = rights;
    }

    /**
     * setStorageMedium
     * 
     * @param storageMedium
     */
    public void setStorageMedium(String storageMedium) {
        mStorageMedium = storageMedium;
    }

    /**
     * storageMedium
     * 
     * @return upnp:storageMedium
     */
    public String storageMedium() {
        // Null unless it was set by the constructor or by setStorageMedium.
        return mStorageMedium;
    }

}
