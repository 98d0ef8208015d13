/*
 * Holds a music artist container's metadata. It builds on the person container, which keeps the
 * language value, and adds a genre and a discography URI with plain getters and setters.
 */
package com.motorola.android.dlna.avcontrolpoint;

/**
 * Container Music Artist class should be serialized to this class.
 * 
 */
public class DlnaAvcpContainerMusicArtistProperties extends DlnaAvcpContainerPersonProperties {
    private String mGenre;

    private String mArtistDiscographyURI;

    /**
     * Relies on the person container's no-argument constructor, leaving genre and the discography
     * URI null.
     */
    public DlnaAvcpContainerMusicArtistProperties() {
    }

    /**
     * language goes to the person container together with the common fields and resources. genre
     * and artistDiscographyURI follow it and are kept here, all matched by position.
     */
    public DlnaAvcpContainerMusicArtistProperties(int containerID,
            int parentContainerID,
            boolean restricted,
            String title,
            String creator,
            String objectClass,
            String writeStatus,
            String language,
            String genre,
            String artistDiscographyURI,
            DlnaAvcpResourceProperties[] properties) {
        super(
                containerID,
                parentContainerID,
                restricted,
                title,
                creator,
                objectClass,
                writeStatus,
                language,
                properties);

        // Assigned only after the person and base constructors have stored their values.
        mGenre = genre;
        mArtistDiscographyURI = artistDiscographyURI;
    }

    /**
     * artistDiscographyURI
     * 
     * @return upnp:artistDiscographyURI
     */
    public String artistDiscographyURI() {
        return mArtistDiscographyURI;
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
     * setArtistDiscographyURI
     * 
     * @param upnp:artistDiscographyURI
     */
    public void setArtistDiscographyURI(String artistDiscographyURI) {
        mArtistDiscographyURI = artistDiscographyURI;
    }

    /**
     * setGenre
     * 
     * @param upnp:genre
     */
    public void setGenre(String genre) {
        mGenre = genre;
    }
}
