/*
 * Holds a playlist container's metadata. It extends DlnaAvcpObjectProperties directly, not the
 * album container, so it keeps its own copies of the fields and accessors it shares with an album,
 * such as storage medium, description, contributor, date and rights. The long constructor forwards
 * the common fields and resources to the base class and stores ten text values here, each with a
 * getter and setter that return and assign it.
 */
package com.motorola.android.dlna.avcontrolpoint;

/**
 * Container Playlist Container class should be serialized to this class.
 * 
 */
public class DlnaAvcpContainerPlaylistContainerProperties extends DlnaAvcpObjectProperties {
    /**
     * All ten playlist fields are null until they are given to the long constructor or set through
     * a setter.
     */
    private String mArtist;

    private String mGenre;

    private String mLongDescription;

    private String mProducer;

    private String mStorageMedium;

    private String mDescription;

    private String mContributor;

    private String mDate;

    private String mLanguage;

    private String mRights;

    /**
     * Leaves every playlist field null.
     */
    public DlnaAvcpContainerPlaylistContainerProperties() {
    }

    /**
     * The ten trailing Strings come in a different order from the album container's: artist and
     * genre come first and rights comes last. Code that copies arguments between the two
     * constructors must reorder them, and the compiler will not catch a swap.
     */
    public DlnaAvcpContainerPlaylistContainerProperties(int containerID,
            int parentContainerID,
            boolean restricted,
            String title,
            String creator,
            String objectClass,
            String writeStatus,
            String artist,
            String genre,
            String longDescription,
            String producer,
            String storageMedium,
            String description,
            String contributor,
            String date,
            String language,
            String rights,
            DlnaAvcpResourceProperties[] properties) {
        // The base class stores the common fields and resources before the values below are set.
        super(
                containerID,
                parentContainerID,
                restricted,
                title,
                creator,
                objectClass,
                writeStatus,
                properties);

        mArtist = artist;
        mGenre = genre;
        mLongDescription = longDescription;
        mProducer = producer;
        // storageMedium is the fifth playlist argument, after producer, not the first as in the
        // album container.
        mStorageMedium = storageMedium;
        mDescription = description;
        mContributor = contributor;
        mDate = date;
        mLanguage = language;
        mRights = rights;
    }

    /**
     * artist
     * 
     * @return upnp:artist
     */
    public String artist() {
        return mArtist;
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
     * genre
     * 
     * @return upnp:genre
     */
    public String genre() {
        return mGenre;
    }

    /**
     * language
     * 
     * @return dc:language
     */
    public String language() {
        return mLanguage;
    }

    /**
     * longDescription
     * 
     * @return longDescription
     */
    public String longDescription() {
        return mLongDescription;
    }

    /**
     * producer
     * 
     * @return upnp:producer
     */
    public String producer() {
        return mProducer;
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
     * setArtist
     * 
     * @param upnp:artist
     */
    public void setArtist(String artist) {
        mArtist = artist;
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
     * setGenre
     * 
     * @param upnp:genre
     */
    public void setGenre(String genre) {
        mGenre = genre;
    }

    /**
     * setLanguage
     * 
     * @param dc:language
     */
    public void setLanguage(String language) {
        mLanguage = language;
    }

    /**
     * setLongDescription
     * 
     * @param longDescription
     */
    public void setLongDescription(String longDesc) {
        mLongDescription = longDesc;
    }

    /**
     * setProducer
     * 
     * @param upnp:producer
     */
    public void setProducer(String producer) {
        mProducer = producer;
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
     * @return storageMedium
     */
    public String storageMedium() {
        // Returns null unless it was set by the constructor or by setStorageMedium.
        return mStorageMedium;
    }
}
