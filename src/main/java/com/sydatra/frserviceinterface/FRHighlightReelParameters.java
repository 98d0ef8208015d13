/*
 * Carries the settings for building a highlight reel across a Binder boundary: a target, minimum
 * and maximum length in seconds, a list of FRCloud person entries and a list of
 * FRHighlightReelMediaList entries. Callers fill it through the setters and add methods,
 * writeToParcel flattens it, and CREATOR rebuilds it on the other side by running readFromParcel
 * on a new instance. Both lists belong to the instance and are only cleared and refilled, never
 * replaced.
 */
package com.sydatra.frserviceinterface;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FRHighlightReelParameters implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order of three ints, then persons, then media must match readFromParcel
        // exactly, since Parcel values carry no names; reordering one side misreads every later
        // value.
        out.writeInt(mReelLengthSeconds);
        out.writeInt(mReelLengthSecondsMin);
        out.writeInt(mReelLengthSecondsMax);
        out.writeTypedList(mPersonAppearanceList);
        out.writeTypedList(mMediaList);
    }

    public static final Parcelable.Creator<FRHighlightReelParameters> CREATOR = new Parcelable.Creator<FRHighlightReelParameters>() {
        @Override
        public FRHighlightReelParameters[] newArray(int size) {
            return new FRHighlightReelParameters[size];
        }

        @Override
        public FRHighlightReelParameters createFromParcel(Parcel in) {
            return new FRHighlightReelParameters(in);
        }
    };

    public FRHighlightReelParameters(Parcel in) {
        // Field initializers run before this body, so both lists already exist when readFromParcel
        // fills them.
        readFromParcel(in);
    }

    public FRHighlightReelParameters() {
        mReelLengthSeconds = 0;
        mReelLengthSecondsMin = 0;
        mReelLengthSecondsMax = 0;
    }

    /**
     * Creates parameters with specified data
     * 
     * @param reelLengthSeconds
     *            - Target length of the resulting reel.
     * @param reelLengthSecondsMin
     *            - Minimum length of the resulting reel.
     * @param reelLengthSecondsMax
     *            - Maximum length of the resulting reel.
     */
    public FRHighlightReelParameters(int reelLengthSeconds, int reelLengthSecondsMin, int reelLengthSecondsMax) {
        // The three lengths are stored as given; nothing checks that min <= target <= max or that
        // they are non-negative.
        mReelLengthSeconds = reelLengthSeconds;
        mReelLengthSecondsMin = reelLengthSecondsMin;
        mReelLengthSecondsMax = reelLengthSecondsMax;
    }

    public void readFromParcel(Parcel in) {
        mReelLengthSeconds = in.readInt();
        mReelLengthSecondsMin = in.readInt();
        mReelLengthSecondsMax = in.readInt();
        // readTypedList fills the existing lists using each element type's CREATOR, so this can
        // also refresh an instance that already holds data.
        in.readTypedList(mPersonAppearanceList, FRCloud.CREATOR);
        in.readTypedList(mMediaList, FRHighlightReelMediaList.CREATOR);
    }

    public void clearMediaLists() {
        mMediaList.clear();
    }

    public void addMediaList(FRHighlightReelMediaList item) {
        mMediaList.add(item);
    }

    public void setMediaList(List<FRHighlightReelMediaList> list) {
        // Clears first, then copies the elements of list, so later changes to the caller's list do
        // not show here.
        mMediaList.clear();
        mMediaList.addAll(list);
    }

    public void addMediaList(int mediaType, String[] mediaPaths) {
        mMediaList.add(new FRHighlightReelMediaList(mediaType, mediaPaths));
    }

    public List<FRCloud> getAppearanceList() {
        // Returns the live internal list, not a copy; changes made through it alter what
        // writeToParcel sends.
        return mPersonAppearanceList;
    }

    public void setAppearanceList(List<FRCloud> value) {
        mPersonAppearanceList.clear();
        mPersonAppearanceList.addAll(value);
    }

    public void setAppearanceList(FRCloud[] value) {
        mPersonAppearanceList.clear();
        mPersonAppearanceList.addAll(Arrays.asList(value));
    }

    public void clearPersons() {
        mPersonAppearanceList.clear();
    }

    public int getDuration() {
        return mReelLengthSeconds;
    }

    public void setDuration(int value) {
        mReelLengthSeconds = value;
    }

    public int getMinDuration() {
        return mReelLengthSecondsMin;
    }

    public void setMinDuration(int duration) {
        mReelLengthSecondsMin = duration;
    }

    public int getMaxDuration() {
        return mReelLengthSecondsMax;
    }

    public void setMaxDuration(int duration) {
        mReelLengthSecondsMax = duration;
    }

    public List<FRHighlightReelMediaList> getMediaList() {
        // Like getAppearanceList, hands out the live list.
        return mMediaList;
    }

    private List<FRCloud> mPersonAppearanceList = new ArrayList<FRCloud>();
    private List<FRHighlightReelMediaList> mMediaList = new ArrayList<FRHighlightReelMediaList>();

    private int mReelLengthSeconds;
    private int mReelLengthSecondsMin;
    private int mReelLengthSecondsMax;
}
