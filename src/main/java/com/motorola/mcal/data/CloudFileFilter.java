/*
 * Holds the criteria a file listing is filtered by (a MIME type, a locale and a maximum count) and
 * carries them across process boundaries as a Parcelable. writeToParcel writes a version number
 * and then the three fields, and CREATOR reads them back in that same order. CREATOR returns null
 * for any version other than 1.
 */
package com.motorola.mcal.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.motorola.mcal.util.MCALLog;

public class CloudFileFilter implements Parcelable {

    /**
     * Written first in every parcel; createFromParcel accepts only 1.
     */
    private static final int VERSION = 1;

    private String mimeType;

    private String locale;
    private int maxCount;

    private static final String TAG = CloudFileFilter.class.getSimpleName();

    private static final String MIME_TYPE_REGEX = "^[-\\w\\+\\*]+/[-\\w\\+\\*]+$";

    public static Parcelable.Creator<CloudFileFilter> CREATOR
            = new Parcelable.Creator<CloudFileFilter>() {
        @Override
        public CloudFileFilter createFromParcel(Parcel in) {
            CloudFileFilter filter = new CloudFileFilter();
            int version = in.readInt();
            if (version == 1) {
                // Goes through the validating setter, so a null or malformed MIME type in the
                // parcel leaves the field null rather than failing.
                filter.setMimeType(in.readString());
                filter.setLocale(in.readString());
                filter.setMaxCount(in.readInt());
            } else {
                MCALLog.e(TAG, "Version " + version + " is not supported");
                filter = null;
            }
            return filter;
        }

        @Override
        public CloudFileFilter[] newArray(int size) {
            return new CloudFileFilter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(VERSION);
        out.writeString(getMimeType());
        out.writeString(getLocale());
        out.writeInt(getMaxCount());
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Returns false and keeps the previous value when the argument is null or does not match
     * MIME_TYPE_REGEX.
     */
    public boolean setMimeType(String mimeType) {
        boolean status = false;
        if (mimeType != null && mimeType.matches(MIME_TYPE_REGEX)) {
            this.mimeType = mimeType;
            status = true;
        }
        return status;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

}
