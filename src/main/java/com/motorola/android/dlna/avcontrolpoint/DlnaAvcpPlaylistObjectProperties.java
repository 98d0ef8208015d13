/*
 * Adds descriptive playlist strings to the base object properties: artist, genre, descriptions,
 * storage medium, date and language. The long constructor forwards the shared fields to the base
 * constructor, including the resource array it takes last, and keeps the rest itself. The
 * no-argument form leaves the added strings null so the setters can fill them one at a time.
 */
package com.motorola.android.dlna.avcontrolpoint;

public class DlnaAvcpPlaylistObjectProperties extends DlnaAvcpObjectProperties
{

    private String mArtist;

    private String mGenre;

    private String mLongDescription;

    private String mStorageMedium;

    private String mDescription;

    private String mDate;

    private String mLanguage;

    /**
     * The base fields also keep their defaults, because the implicit super call goes to the base
     * no-argument constructor.
     */
    public DlnaAvcpPlaylistObjectProperties() {
    }

    /**
     * Every parameter from objectId to language is a String, so swapping two of them at a call
     * site still compiles and stores the wrong values; keep call sites in the order declared here.
     */
    public DlnaAvcpPlaylistObjectProperties(int objectType, int totalChildrenCount, boolean hasThumbnail,
            String objectId, String parentId, String title, String creator, String artist, String genre,
            String longDescription, String storageMedium, String description, String date, String language,
            DlnaAvcpResourceProperties[] resourceProperties) {
        super(objectType, totalChildrenCount, hasThumbnail, objectId, parentId, title, creator,
                resourceProperties);
        mArtist = artist;
        mGenre = genre;
        mLongDescription = longDescription;
        mStorageMedium = storageMedium;
        mDescription = description;
        mDate = date;
        mLanguage = language;
    }

    public String artist() {
        return mArtist;
    }

    public String date() {
        return mDate;
    }

    public String description() {
        return mDescription;
    }

    public String genre() {
        return mGenre;
    }

    public String language() {
        return mLanguage;
    }

    public String longDescription() {
        return mLongDescription;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setGenre(String genre) {
        mGenre = genre;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setLongDescription(String longDescription) {
        mLongDescription = longDescription;
    }

    public void setStorageMedium(String storageMedium) {
        mStorageMedium = storageMedium;
    }

    public String storageMedium() {
        return mStorageMedium;
    }
}
