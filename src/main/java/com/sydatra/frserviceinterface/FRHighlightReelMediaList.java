/*
 * Ordered list of media path strings plus an album type code for a highlight reel, sent between
 * processes as a Parcelable. Paths are replaced as a whole by setMedias or setMediaList, appended
 * one at a time by addMedia, trimmed by the remove methods and reordered by reverse. The parcel
 * carries the type first, then the path count, then the paths.
 */
package com.sydatra.frserviceinterface;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FRHighlightReelMediaList implements Parcelable {
	/**
	 * Album type codes stored in mMediaType; the no-argument constructor uses the album type.
	 */
	public static final int HIGHLIGHTREEL_ALBUM_TYPE_SINGLE = 0;
	public static final int HIGHLIGHTREEL_ALBUM_TYPE_ALBUM = 1;
	public static final int HIGHLIGHTREEL_ALBUM_TYPE_PEOPLE = 2;
	public static final int HIGHLIGHTREEL_ALBUM_TYPE_LOCATION = 3;
	public static final int HIGHLIGHTREEL_ALBUM_TYPE_EVENTS = 4;

	private List<String> mMediaPaths;
	private int mMediaType;

	public FRHighlightReelMediaList() {
		mMediaPaths = new ArrayList<String>();
		mMediaType = HIGHLIGHTREEL_ALBUM_TYPE_ALBUM;
	}

	public FRHighlightReelMediaList(int highlightReelMediaType, String[] mediaPaths) {
		mMediaPaths = new ArrayList<String>();
		mMediaType = highlightReelMediaType;
		setMedias(mediaPaths);
	}

	/**
	 * The type is not set here because readFromParcel reads it first.
	 */
	public FRHighlightReelMediaList(Parcel in) {
		mMediaPaths = new ArrayList<String>();
		readFromParcel(in);
	}

	/**
	 * Copies the array in order and keeps duplicates; a null array leaves the list empty.
	 */
	public void setMedias(String[] mediaPaths) {
		mMediaPaths.clear();
		if (mediaPaths != null) {
			for (String mp : mediaPaths) {
				mMediaPaths.add(mp);
			}
		}
	}

	public void setMediaList(final List<String> mediaPaths) {
		mMediaPaths.clear();
		if (mediaPaths != null) {
			for (final String mp : mediaPaths) {
				mMediaPaths.add(mp);
			}
		}
	}

	public void addMedia(final String media) {
		// Skips a path that is already present, whereas setMedias and setMediaList keep
		// duplicates.
		if (mMediaPaths.contains(media) == false)
			mMediaPaths.add(media);
	}

	public String[] getMediaPaths() {
		// Returns a new array, so changing it does not touch this list.
		return mMediaPaths.toArray(new String[mMediaPaths.size()]);
	}

	/**
	 * An index outside 0 to size - 1 throws IndexOutOfBoundsException from the ArrayList.
	 */
	public String getMediaPath(int index) {
		return mMediaPaths.get(index);
	}

	public void clearMediaList() {
		mMediaPaths.clear();
	}

	public int getMediaType() {
		return mMediaType;
	}

	public void setMediaType(int mediaType) {
		mMediaType = mediaType;
	}

	public void reverse() {
		Collections.reverse(mMediaPaths);
	}

	public int size() {
		return mMediaPaths.size();
	}

	public boolean isEmpty() {
		return mMediaPaths.isEmpty();
	}
	
	public void remove(String path){
		// Removes only the first matching entry, while remove(List) drops every entry equal to any
		// of the given paths.
		mMediaPaths.remove(path);
	}
	
	public void remove(List<String> pathes){
		mMediaPaths.removeAll(pathes);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mMediaType);
		// The count lets readFromParcel allocate an array of exactly the right length before
		// readStringArray fills it.
		out.writeInt(mMediaPaths.size());
		out.writeStringArray(getMediaPaths());
	}

	public void readFromParcel(Parcel in) {
		mMediaType = in.readInt();
		final int pathsCount = in.readInt();
		final String[] paths = new String[pathsCount];
		in.readStringArray(paths);
		setMedias(paths);
	}

	public static final Parcelable.Creator<FRHighlightReelMediaList> CREATOR = new Parcelable.Creator<FRHighlightReelMediaList>() {

		@Override
		public FRHighlightReelMediaList[] newArray(int size) {
			return new FRHighlightReelMediaList[size];
		}

		@Override
		public FRHighlightReelMediaList createFromParcel(Parcel in) {
			return new FRHighlightReelMediaList(in);
		}
	};

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mMediaPaths == null) ? 0 : mMediaPaths.hashCode());
		result = prime * result + mMediaType;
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
		FRHighlightReelMediaList other = (FRHighlightReelMediaList) obj;
		if (mMediaPaths == null) {
			if (other.mMediaPaths != null)
				return false;
		} else if (!mMediaPaths.equals(other.mMediaPaths))
			return false;
		if (mMediaType != other.mMediaType)
			return false;
		return true;
	}
}
