package com.sydatra.frserviceinterface;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Main (base) entity to describe person in the system. Externally addressable from android.provider.ContactsContract.Contacts
 */
public class FRPerson implements Parcelable {

    /**
     * The fields are written in the order id, name, contactId, and the private Parcel constructor
     * reads them in that order.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.mId);
        out.writeString(this.mName);
        out.writeLong(this.mContactId);
    }

    public static final Parcelable.Creator<FRPerson> CREATOR = new Parcelable.Creator<FRPerson>() {
        @Override
        public FRPerson[] newArray(int size) {
            return new FRPerson[size];
        }

        @Override
        public FRPerson createFromParcel(Parcel in) {
            return new FRPerson(in);
        }
    };

    private FRPerson(Parcel in) {
        this.mId = in.readLong();
        this.mName = in.readString();
        this.mContactId = in.readLong();
    }

    /**
     * @param id
     *            - unique id for person
     * @param name
     *            - person name
     * @param contactId
     *            - contact id
     */
    public FRPerson(long id, String name, long contactId) {
        this.mId = id;
        this.mName = name;
        this.mContactId = contactId;
    }

    /**
     * Default constructor
     */
    public FRPerson() {
        // Only the id is set, to -1. The name stays null and contactId stays 0.
        this.mId = -1;
    }

    /**
     * Get internal id for person.
     * 
     * @return the unique id
     */
    public long getId() {
        return this.mId;
    }

    /**
     * Get person name.
     * 
     * @return the person name
     */
    public String getName() {
        return this.mName;
    }

    /**
     * Get person unique id from Android ContactsContract.Contacts (android.provider.ContactsContract.Contacts)
     * 
     * @return the contact id
     */
    public long getContactId() {
        return this.mContactId;
    }

    /**
     * Utility method to print in log.
     */
    @Override
    public String toString() {
        // A null name prints as "null".
        return String.format("#%d %s (%d)", this.mId, this.mName, this.mContactId);
    }

    /**
     * Uses the same three fields as equals, so equal persons hash alike. Each long is XOR-folded
     * to an int.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (mContactId ^ (mContactId >>> 32));
        result = prime * result + (int) (mId ^ (mId >>> 32));
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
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
        FRPerson other = (FRPerson) obj;
        if (mContactId != other.mContactId)
            return false;
        if (mId != other.mId)
            return false;
        if (mName == null) {
            if (other.mName != null)
                return false;
        } else if (!mName.equals(other.mName))
            return false;
        return true;
    }

    // internal id for internal access
    private final long mId;
    // default person name, from Contacts provider, if presents.
    private String mName;
    // person unique id from Android ContactsContract.Contacts
    // (android.provider.ContactsContract.Contacts)
    private long mContactId;
}
