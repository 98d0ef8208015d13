/*
 * Holds a music album container's metadata by adding five text values to the album container:
 * artist, genre, producer, album art URI and table of contents. The long constructor sends sixteen
 * of its arguments, including the trailing resource array, to DlnaAvcpContainerAlbumProperties.
 * That class in turn passes the common ones to DlnaAvcpObjectProperties, and the remaining five
 * are kept here.
 */
package com.motorola.android.dlna.avcontrolpoint;

/**
 * Container Music Album class should be serialized to this class.
 * 
 */
public class DlnaAvcpContainerMusicAlbumProperties extends DlnaAvcpContainerAlbumProperties {
    private String mArtist;

    private String mGenre;

    private String mProducer;

    /**
     * A single String here, whereas the audio item keeps an array of DlnaAvcpAlbumArtURI entries
     * with profile ids.
     */
    private String mAlbumArtURI;

    private String mToc;

    /**
     * Implicitly calls the album container's no-argument constructor, so every field starts null.
     */
    public DlnaAvcpContainerMusicAlbumProperties() {
    }

    /**
     * The five music-specific Strings sit between rights and the resource array. All seventeen
     * String parameters are matched only by position, so an order mistake still compiles.
     */
    public DlnaAvcpContainerMusicAlbumProperties(int containerID,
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
            String artist,
            String genre,
            String producer,
            String albumArtURI,
            String toc,
            DlnaAvcpResourceProperties[] properties) {
        // Album and base fields are set first; the music fields below are assigned after the
        // parent constructor returns.
        super(
                containerID,
                parentContainerID,
                restricted,
                title,
                creator,
                objectClass,
                writeStatus,
                storageMedium,
                longDescription,
                description,
                publisher,
                contributor,
                date,
                relation,
                rights,
                properties);

        mArtist = artist;
        mGenre = genre;
        mProducer = producer;
        mAlbumArtURI = albumArtURI;
        mToc = toc;
    }

    /**
     * albumArtURI
     * 
     * @return upnp:albumArtURI
     */
    public String albumArtURI() {
        return mAlbumArtURI;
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
     * genre
     * 
     * @return upnp:genre
     */
    public String genre() {
        return mGenre;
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
     * setAlbumArtURI
     * 
     * @param upnp:albumArtURI
     */
    public void setAlbumArtURI(String picUri) {
        mAlbumArtURI = picUri;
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
     * setGenre
     * 
     * @param upnp:genre
     */
    public void setGenre(String genre) {
        mGenre = genre;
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
     * setToc
     * 
     * @param upnp:toc
     */
    public void setToc(String toc) {
        mToc = toc;
    }

    /**
     * toc
     * 
     * @return upnp:toc
     */
    public String toc() {
        // Null unless it was set by the constructor or by setToc.
        return mToc;
    }
}
