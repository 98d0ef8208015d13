/*
 * Describes one entry of a highlight reel: which media to show, whether it is a video, a start and
 * end time, a focus type and rectangle, and a transition time in milliseconds. It is a mutable
 * bean with setters for most fields. It is parcelled field by field in a fixed order, and it
 * counts as empty when its time span has no length.
 */
package com.sydatra.frserviceinterface;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class FRHighlightReelIndexItem implements Parcelable {
	private long mMediaId;
	private String mMediaPath;
	private boolean mIsVideo;
	private int mStartTime;
	private int mEndTime;
	private int mFocusType;
	/**
	 * Null after the default constructor; the full constructor and the parcel path always supply a
	 * RectF.
	 */
	private RectF mFocusRect;
	private int mTransitionTimeMs; // ms

	public long getMediaId() {
		return mMediaId;
	}

	public void setMediaId(long mediaId) {
		mMediaId = mediaId;
	}

	public String getMediaPath() {
		return mMediaPath;
	}

	public void setMediaPath(String mediaPath) {
		mMediaPath = mediaPath;
	}

	public boolean isVideo() {
		return mIsVideo;
	}

	public void setIsVideo(boolean isVideo) {
		mIsVideo = isVideo;
	}

	public int getStartTime() {
		return mStartTime;
	}

	public void setStartTime(int startTime) {
		mStartTime = startTime;
	}

	public int getEndTime() {
		return mEndTime;
	}

	public void setEndTime(int endTime) {
		mEndTime = endTime;
	}

	public int getFocusType() {
		return mFocusType;
	}

	public RectF getFocusRect() {
		return mFocusRect;
	}

	public int getTransitionTime() {
		return mTransitionTimeMs;
	}

	public void setTransitionTime(int transitionTimeMs) {
		mTransitionTimeMs = transitionTimeMs;
	}

	/**
	 * Leaves the media path and focus rect null and the focus type at 0.
	 */
	public FRHighlightReelIndexItem() {
		mMediaId = -1;
		mStartTime = 0;
		mEndTime = 0;
		mTransitionTimeMs = 0;
	}

	public FRHighlightReelIndexItem(final long mediaId, final String filePath, final boolean isVideo, final int startTime, final int endTime,
			final int focusType, final RectF focusRect, final int transitionTimeMs) {
		this.mMediaId = mediaId;
		this.mMediaPath = filePath;
		this.mIsVideo = isVideo;
		this.mStartTime = startTime;
		this.mEndTime = endTime;
		this.mFocusType = focusType;
		// A null focus rect is replaced with an empty RectF so the field is always set.
		this.mFocusRect = focusRect == null ? new RectF() : focusRect;
		this.mTransitionTimeMs = transitionTimeMs;
	}

	public boolean isEmpty() {
		// Empty when the end is not after the start: start 500 with end 500 gives an empty item,
		// while end 501 does not. FRHighlightReelIndex.addItem drops such items.
		return mEndTime <= mStartTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(mMediaId);
		out.writeString(mMediaPath);
		// The boolean is sent as an int, 1 for true and 0 for false, and the reader treats only 1
		// as true.
		out.writeInt(mIsVideo ? 1 : 0);
		out.writeInt(mStartTime);
		out.writeInt(mEndTime);
		out.writeInt(mFocusType);
		// A null rect is written as an empty RectF so the reader always finds four floats.
		final RectF focusRect = mFocusRect == null ? new RectF() : mFocusRect;
		out.writeFloat(focusRect.left);
		out.writeFloat(focusRect.top);
		out.writeFloat(focusRect.right);
		out.writeFloat(focusRect.bottom);
		out.writeInt(mTransitionTimeMs);
	}

	private FRHighlightReelIndexItem(Parcel in) {
		mMediaId = in.readLong();
		mMediaPath = in.readString();
		mIsVideo = in.readInt() == 1;
		mStartTime = in.readInt();
		mEndTime = in.readInt();
		mFocusType = in.readInt();
		// The four floats are read in left, top, right, bottom order to match the writes, because
		// Java evaluates arguments left to right.
		mFocusRect = new RectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
		mTransitionTimeMs = in.readInt();
	}

	public static final Parcelable.Creator<FRHighlightReelIndexItem> CREATOR = new Parcelable.Creator<FRHighlightReelIndexItem>() {

		@Override
		public FRHighlightReelIndexItem[] newArray(int size) {
			return new FRHighlightReelIndexItem[size];
		}

		@Override
		public FRHighlightReelIndexItem createFromParcel(Parcel in) {
			return new FRHighlightReelIndexItem(in);
		}
	};

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Covers the same eight fields that equals compares, so equal items hash alike.
		result = prime * result + mEndTime;
		result = prime * result + ((mFocusRect == null) ? 0 : mFocusRect.hashCode());
		result = prime * result + mFocusType;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (mIsVideo ? 1231 : 1237);
		result = prime * result + (int) (mMediaId ^ (mMediaId >>> 32));
		result = prime * result + ((mMediaPath != null) ? mMediaPath.hashCode() : 0);
		result = prime * result + mStartTime;
		result = prime * result + mTransitionTimeMs;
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
		FRHighlightReelIndexItem other = (FRHighlightReelIndexItem) obj;
		if (mEndTime != other.mEndTime)
			return false;
		if (mFocusRect == null) {
			if (other.mFocusRect != null)
				return false;
		} else if (!mFocusRect.equals(other.mFocusRect))
			return false;
		if (mFocusType != other.mFocusType)
			return false;
		if (mIsVideo != other.mIsVideo)
			return false;
		if (mMediaId != other.mMediaId)
			return false;
		if (mMediaPath == null) {
			if (other.mMediaPath != null)
				return false;
		} else if (!mMediaPath.equals(other.mMediaPath))
			return false;
		if (mStartTime != other.mStartTime)
			return false;
		if (mTransitionTimeMs != other.mTransitionTimeMs)
			return false;
		return true;
	}
}
