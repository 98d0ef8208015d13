package com.sydatra.frserviceinterface;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Main entity to describe media in the system - video, image, authorize stream, etc.
 */
public class FRMedia implements Parcelable {

    /**
     * Types travel through the parcel as an int and are narrowed back to short on reading. Every
     * value here, 1000 included, fits in a short.
     */
    public static short MEDIA_TYPE_VIDEO = 0;
    public static short MEDIA_TYPE_PHOTO = 1;
    public static short MEDIA_TYPE_STREAM = 2;
    public static short MEDIA_TYPE_HLR = 3;
    public static short MEDIA_TYPE_NOT_SUPPORTED = 4;
    public static short MEDIA_TYPE_UNKNOWN = 1000;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Must stay in the same order as the Parcel constructor. mDimension has to be set first,
        // because the default constructor leaves it null. mTakenTime and mOrientation are not
        // written, so a copy read back has 0 for both and is not equal to this object.
        out.writeLong(this.mId);
        out.writeLong(this.mAndroidId);
        out.writeString(this.mSource);
        out.writeInt(this.mDimension.x);
        out.writeInt(this.mDimension.y);
        out.writeInt(this.mType);
        out.writeLong(this.mDuration);
        out.writeString(this.mExternalKey);
    }

    public static final Parcelable.Creator<FRMedia> CREATOR = new Parcelable.Creator<FRMedia>() {
        @Override
        public FRMedia[] newArray(int size) {
            return new FRMedia[size];
        }

        @Override
        public FRMedia createFromParcel(Parcel in) {
            return new FRMedia(in);
        }
    };

    private FRMedia(Parcel in) {
        this.mId = in.readLong();
        this.mAndroidId = in.readLong();
        this.mSource = in.readString();
        // Java evaluates arguments left to right, so x is read before y, matching the write order.
        this.mDimension = new Point(in.readInt(), in.readInt());
        this.mType = (short) in.readInt();
        this.mDuration = in.readLong();
        this.mExternalKey = in.readString();
    }

    /**
     * @param id
     *            - unique media id, need to be provided
     * @param androidId
     *            - unique media id form Android Utils
     * @param source
     *            - path to the media file
     * @param dimension
     *            - media frame dimensions
     * @param type
     *            - media type
     * @param duration
     *            - media duration (for video)
     * @param externalKey
     *            - media key from external storage
     */
    public FRMedia(long id, long androidId, String source, Point dimension, short type, long duration, String externalKey) {
        this.mId = id;
        this.mAndroidId = androidId;
        this.mSource = source;
        this.mDimension = dimension;
        this.mType = type;
        this.mDuration = duration;
        this.mExternalKey = externalKey;
    }

    /**
     * Default constructor
     */
    public FRMedia() {
        // mType stays 0 here, which equals MEDIA_TYPE_VIDEO, so isVideo() is true. mSource and
        // mDimension stay null.
        this.mId = -1;
        this.mAndroidId = -1;
        this.mDuration = 0;
    }

    /**
     * Get internal id for media.
     * 
     * @return the unique id
     */
    public long getId() {
        return this.mId;
    }

    /**
     * Set the unique id for media.
     * 
     * @param value
     *            - android id
     */
    public void setAndroidId(long value) {
        this.mAndroidId = value;
    }

    /**
     * Get the unique id for media.
     * 
     * @return the unique id
     */
    public long getAndroidId() {
        return this.mAndroidId;
    }

    /**
     * Get when media has been taken.
     * 
     * @return the time taken
     */
    public long getMediaTimeTaken() {
        return mTakenTime;
    }

    /**
     * Set when media has been taken.
     * 
     * @param mediaTimeTaken
     *            - the time taken
     */
    public void setMediaTimeTaken(long mediaTimeTaken) {
        this.mTakenTime = mediaTimeTaken;
    }

    /**
     * Set media source, abstract path in resources space
     * 
     * @param value
     *            - source value (could be image file path, video path, etc.)
     */
    public void setSource(String value) {
        this.mSource = value;
    }

    /**
     * Get media source, abstract path in resources space
     * 
     * @return the source path for media
     */
    public String getSource() {
        return this.mSource;
    }

    /**
     * Get media dimentions.
     * 
     * @return the media dimention
     */
    public Point getDimension() {
        // Returns the held Point itself. Changing it changes this media's size, equality and hash.
        return this.mDimension;
    }

    /**
     * Set media type.
     * 
     * @param value
     *            - type
     */
    public void setType(short value) {
        this.mType = value;
    }

    /**
     * Get media type.
     * 
     * @return the media type
     */
    public short getType() {
        return this.mType;
    }

    /**
     * Check media is video.
     * 
     * @return the state is this video
     */
    public boolean isVideo() {
        return this.mType == MEDIA_TYPE_VIDEO;
    }

    /**
     * Check media is photo.
     * 
     * @return the state is this photo
     */
    public boolean isPhoto() {
        return this.mType == MEDIA_TYPE_PHOTO;
    }

    /**
     * Check media is supported (photo or video).
     * 
     * @return the media supported state
     */
    public boolean isSupported() {
        return this.mType == MEDIA_TYPE_PHOTO || this.mType == MEDIA_TYPE_VIDEO;
    }

    /**
     * Get media title, parses from source.
     * 
     * @return the media title
     */
    public String getTitle() {
        // Returns the text after the last slash: "/sdcard/a.jpg" gives "a.jpg". A slash only at
        // index 0, as in "/a.jpg", returns the whole string, because the test is > 0. A null
        // source throws.
        return this.mSource.lastIndexOf("/") > 0 ? this.mSource.substring(this.mSource.lastIndexOf("/") + 1) : this.mSource;
    }

    /**
     * Get media width.
     * 
     * @return the media width
     */
    public int getWidth() {
        // Requires mDimension to be set. The same holds for getHeight and toString.
        return this.mDimension.x;
    }

    /**
     * Get media height.
     * 
     * @return the media height
     */
    public int getHeight() {
        return this.mDimension.y;
    }

    /**
     * Get Media duration.
     * 
     * @return the media duration
     */
    public long getDuration() {
        return this.mDuration;
    }

    /**
     * Get media external key.
     * 
     * @return the external key
     */
    public String getExternalKey() {
        return this.mExternalKey;
    }

    /**
     * Media orientation (android specific)
     */
    public int getOrientation() {
        return mOrientation;
    }

    /**
     * Media orientation (android specific)
     */
    public void setOrientation(int value) {
        mOrientation = value;
    }

    /**
     * Utility method to print in log.
     */
    @Override
    public String toString() {
        return String.format("#%d (%d) %s (%dx%d)", this.mId, this.mAndroidId, this.mSource, this.mDimension.x, this.mDimension.y);
    }

    /**
     * Covers the same fields as equals, including mTakenTime and mOrientation, which are not
     * parcelled. Each long is folded to an int by XOR of its high and low halves.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (mAndroidId ^ (mAndroidId >>> 32));
        result = prime * result + ((mDimension == null) ? 0 : mDimension.hashCode());
        result = prime * result + (int) (mDuration ^ (mDuration >>> 32));
        result = prime * result + ((mExternalKey == null) ? 0 : mExternalKey.hashCode());
        result = prime * result + (int) (mId ^ (mId >>> 32));
        result = prime * result + mOrientation;
        result = prime * result + ((mSource == null) ? 0 : mSource.hashCode());
        result = prime * result + (int) (mTakenTime ^ (mTakenTime >>> 32));
        result = prime * result + mType;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FRMedia other = (FRMedia) obj;
        if (mAndroidId != other.mAndroidId)
            return false;
        if (mDimension == null) {
            if (other.mDimension != null)
                return false;
        } else if (!mDimension.equals(other.mDimension))
            return false;
        if (mDuration != other.mDuration)
            return false;
        if (mExternalKey == null) {
            if (other.mExternalKey != null)
                return false;
        } else if (!mExternalKey.equals(other.mExternalKey))
            return false;
        if (mId != other.mId)
            return false;
        if (mOrientation != other.mOrientation)
            return false;
        if (mSource == null) {
            if (other.mSource != null)
                return false;
        } else if (!mSource.equals(other.mSource))
            return false;
        if (mTakenTime != other.mTakenTime)
            return false;
        if (mType != other.mType)
            return false;
        return true;
    }

    // internal id for internal access
    private final long mId;
    // external unique id from source storage
    private long mAndroidId;
    // source uri/path to the media
    private String mSource;
    // dimentions of the media
    private Point mDimension;
    // type of the media
    private short mType;
    // duration of video files
    private long mDuration;
    // When has this media been taken.
    private long mTakenTime;

    private String mExternalKey;

    private int mOrientation;
}
