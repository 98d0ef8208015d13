/*
 * Holds the metadata of an album container. The common object fields and resources go to
 * DlnaAvcpObjectProperties through super, and this class adds eight text values, each with a
 * getter and setter that return and assign it unchanged. DlnaAvcpContainerMusicAlbumProperties
 * extends this class and passes its album fields up through this constructor.
 */
package com.motorola.android.dlna.avcontrolpoint;

/**
 * Container Album class should be serialized to this class.
 * 
 */
public class DlnaAvcpContainerAlbumProperties extends DlnaAvcpObjectProperties {
    /**
     * All eight album fields stay null until they are set by the long constructor or by a setter.
     */
    private String mStorageMedium;

    private String mLongDescription;

    private String mDescription;

    private String mPublisher;

    private String mContributor;

    /**
     * Kept as the text received; the date is neither parsed nor checked.
     */
    private String mDate;

    private String mRelation;

    private String mRights;

    /**
     * The music album subclass's no-argument constructor calls this one implicitly.
     */
    public DlnaAvcpContainerAlbumProperties() {
    }

    /**
     * containerID and parentContainerID go to the base class as its first two arguments. The eight
     * trailing Strings are matched by position only, so every caller, including the music album
     * subclass, must keep their order, storageMedium first and rights last.
     */
    public DlnaAvcpContainerAlbumProperties(int containerID,
            int parentContainerID,
            boolean restricted,
            String title,
            String creator,
            String objectClass,
            String writeStatus,
            String storageMedium,
            String longDescription,
            String description,
            String publisher,
            String contributor,
            String date,
            String relation,
            String rights,
            DlnaAvcpResourceProperties[] properties) {
        // Base fields are set before the album fields.
        super(
                containerID,
                parentContainerID,
                restricted,
                title,
                creator,
                objectClass,
                writeStatus,
                properties);
        mStorageMedium = storageMedium;
        mLongDescription = longDescription;
        mDescription = description;
        mPublisher = publisher;
        mContributor = contributor;
        mDate = date;
        mRelation = relation;
        mRights = rights;
    }

    /**
     * contributor
     * 
     * @return dc:contributor
     */
    public String contributor() {
        return mContributor;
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
     * relation
     * 
     * @return dc:relation
     */
    public String relation() {
        return mRelation;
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
     * setContributor
     * 
     * @param dc:contributor
     */
    public void setContributor(String contributor) {
        mContributor = contributor;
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
     * setRelation
     * 
     * @param dc:relation
     */
    public void setRelation(String relation) {
        mRelation = relation;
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
     * @param upnp:storageMedium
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
        // Null unless it was given to the constructor or to setStorageMedium.
        return mStorageMedium;
    }

}
