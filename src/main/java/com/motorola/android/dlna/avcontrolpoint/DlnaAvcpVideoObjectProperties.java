/*
 * Adds descriptive video strings to the base object properties: genre, descriptions, publisher,
 * language, relation, rating, producer, actor, director and date. The long constructor hands the
 * shared fields and the resource array to the base constructor, then stores its own eleven
 * strings. Each added field also has a setter, so an instance built with the no-argument form can
 * be filled in one field at a time, together with the inherited setters.
 */
package com.motorola.android.dlna.avcontrolpoint;

public class DlnaAvcpVideoObjectProperties extends DlnaAvcpObjectProperties
{

    private String mGenre;

    private String mDescription;

    private String mLongDescription;

    private String mPublisher;

    private String mLanguage;

    private String mRelation;

    private String mRating;

    private String mProducer;

    private String mActor;

    private String mDirector;

    private String mDate;

    /**
     * Inherited and added fields alike start as null, zero or false, because the implicit super
     * call uses the base no-argument constructor.
     */
    public DlnaAvcpVideoObjectProperties() {
    }

    /**
     * Fifteen String parameters run in a row, from objectId through date, so reordering two of
     * them by mistake compiles cleanly and stores the wrong values; the resource array comes last,
     * as it does in the base constructor.
     */
    public DlnaAvcpVideoObjectProperties(int objectType, int totalChildrenCount, boolean hasThumbnail,
            String objectId, String parentId, String title, String creator, String genre, String description,
            String longDescription, String publisher, String language, String relation, String rating,
            String producer, String actor, String director, String date,
            DlnaAvcpResourceProperties[] resourceProperties) {
        super(objectType, totalChildrenCount, hasThumbnail, objectId, parentId, title, creator,
                resourceProperties);
        mGenre = genre;
        mDescription = description;
        mLongDescription = longDescription;
        mPublisher = publisher;
        mLanguage = language;
        mRelation = relation;
        mRating = rating;
        mProducer = producer;
        mActor = actor;
        mDirector = director;
        mDate = date;
    }

    public String actor() {
        return mActor;
    }

    public String date() {
        return mDate;
    }

    public String description() {
        return mDescription;
    }

    public String director() {
        return mDirector;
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

    public String producer() {
        return mProducer;
    }

    public String publisher() {
        return mPublisher;
    }

    public String rating() {
        return mRating;
    }

    public String relation() {
        return mRelation;
    }

    public void setActor(String actor) {
        mActor = actor;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDirector(String director) {
        mDirector = director;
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

    public void setProducer(String producer) {
        mProducer = producer;
    }

    public void setPublisher(String publisher) {
        mPublisher = publisher;
    }

    public void setRating(String rating) {
        mRating = rating;
    }

    public void setRelation(String relation) {
        mRelation = relation;
    }
}
