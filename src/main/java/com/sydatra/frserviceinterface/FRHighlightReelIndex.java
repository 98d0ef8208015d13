/*
 * Ordered list of highlight reel items sent between processes as a Parcelable. Items come in
 * through addItem, which drops empty ones, or straight from a parcel. getFirstItem then picks the
 * first usable media path from the list.
 */
package com.sydatra.frserviceinterface;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FRHighlightReelIndex implements Parcelable {
	private final List<FRHighlightReelIndexItem> mItemsList = new ArrayList<FRHighlightReelIndexItem>();
	
	public FRHighlightReelIndex() {
		
	}
	
	/**
	 * Used by CREATOR; fills the list directly from the parcel.
	 */
	public FRHighlightReelIndex(Parcel in) {
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeTypedList(mItemsList);
	}

	public void readFromParcel(Parcel in) {
		// Items read here skip the empty check that addItem applies.
		in.readTypedList(mItemsList, FRHighlightReelIndexItem.CREATOR);
	}

	public static final Parcelable.Creator<FRHighlightReelIndex> CREATOR = new Parcelable.Creator<FRHighlightReelIndex>() {

		@Override
		public FRHighlightReelIndex[] newArray(int size) {
			return new FRHighlightReelIndex[size];
		}

		@Override
		public FRHighlightReelIndex createFromParcel(Parcel in) {
			return new FRHighlightReelIndex(in);
		}
	};

	public void addItem(FRHighlightReelIndexItem item) {
		// Items whose end time is not after their start time are discarded.
		if(!item.isEmpty()){
			mItemsList.add(item);
		}
	}

	/**
	 * Returns the live list, so callers can change this index through it.
	 */
	public List<FRHighlightReelIndexItem> getItems() {
		return mItemsList;
	}
	
	public boolean isEmpty() {
		return mItemsList.isEmpty();
	}
	
	public int size() {
		return mItemsList.size();
	}
	
	public void clear() {
		mItemsList.clear();
	}
	
	/**
	 * Returns the media path of the first non-null item whose path is neither null nor empty, or
	 * an empty string when no item qualifies.
	 */
	public String getFirstItem() {
		for (FRHighlightReelIndexItem item : mItemsList) {
			if (item != null)
				if (item.getMediaPath() != null)
					if (!item.getMediaPath().isEmpty())
						return item.getMediaPath();
		}
		return "";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mItemsList == null) ? 0 : mItemsList.hashCode());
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
		FRHighlightReelIndex other = (FRHighlightReelIndex) obj;
		if (mItemsList == null) {
			if (other.mItemsList != null)
				return false;
		} else if (!mItemsList.equals(other.mItemsList))
			return false;
		return true;
	}
}
