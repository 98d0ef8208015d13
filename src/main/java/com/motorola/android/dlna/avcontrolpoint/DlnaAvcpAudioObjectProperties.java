/*
 * Holds the metadata of one audio item from a content directory result. The seven common object
 * fields and the resource array go to DlnaAvcpObjectProperties through super. This class keeps ten
 * audio-specific values, each read through a getter and replaced through a setter that simply
 * assigns it. An object can be filled all at once by the long constructor, or field by field after
 * the no-argument one.
 */
package com.motorola.android.dlna.avcontrolpoint;

/**
 * Audio object from container class should be serialized to this object.
 * 
 */
public class DlnaAvcpAudioObjectProperties extends DlnaAvcpObjectProperties {

    /**
     * Like every field here, this is null until it is set by the long constructor or by its
     * setter.
     */
    private String mGenre;

    private String mDescription;

    private String mLongDescription;

    private String mPublisher;

    private String mLanguage;

    private String mRelation;

    private String mRights;

    private String mArtist;

    private String mAlbum;

    /**
     * Unlike the single-string album art of the music album container, this holds several
     * DlnaAvcpAlbumArtURI entries, each pairing a profile id with a URI; the array is kept by
     * reference.
     */
    private DlnaAvcpAlbumArtURI[] mAlbumArtUri;

    /**
     * Leaves all ten audio fields null so they can be filled through the setters.
     */
    public DlnaAvcpAudioObjectProperties() {
    }

    /**
     * The first seven parameters and the last one are forwarded to the base class. The ten in
     * between are all Strings except albumArtUri, so swapped arguments still compile and must be
     * checked by position.
     */
    public DlnaAvcpAudioObjectProperties(int nextContainerID,
            int nextObjectID,
            boolean restricted,
            String title,
            String creator,
            String objectClass,
            String writeStatus,
            String genre,
            String description,
            String longDescription,
            String publisher,
            String language,
            String relation,
            String rights,
            String artist,
            String album,
            DlnaAvcpAlbumArtURI[] albumArtUri,
            DlnaAvcpResourceProperties[] properties) {
        // Base fields are set first, then the audio fields below in parameter order.
        super(
                nextContainerID,
                nextObjectID,
                restricted,
                title,
                creator,
                objectClass,
                writeStatus,
                properties);

        mGenre = genre;
        mDescription = description;
        mLongDescription = longDescription;
        mPublisher = publisher;
        mLanguage = language;
        mRelation = relation;
        mRights = rights;
        mArtist = artist;
        mAlbum = album;
        // The array reference is stored directly, as in setAlbumArtURI.
        mAlbumArtUri = albumArtUri;
    }

    /**
     * album
     * 
     * @return dc:album
     */
    public String album() {
        return mAlbum;
    }

    /**
     * albumArtURI
     * 
     * @return upnp:albumArtURI
     */
    public DlnaAvcpAlbumArtURI[] albumArtURI() {
        // Returns the stored array itself, so any change the caller makes to it is seen by later
        // calls.
        return mAlbumArtUri;
    }

    /**
     * artist
     * 
     * @return dc:artist
     */
    public String artist() {
        return mArtist;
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
     * setAlbum
     * 
     * @param dc:album
     */
    public void setAlbum(String album) {
        mAlbum = album;
    }

    /**
     * setAlbumArtURI
     * 
     * @param upnp:albumArtURI
     */
    public void setAlbumArtURI(DlnaAvcpAlbumArtURI[] picUri) {
        // Stores the caller's array without copying it; passing null clears the album art.
        mAlbumArtUri = picUri;
    }

    /**
     * setArtist
     * 
     * @param dc:artist
     */
    public void setArtist(String artist) {
        mArtist = artist;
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

}
