/*
 * Serializable, mutable list of media ids tagged with an int media type. Both constructors that
 * take ids copy them into a new internal list. getMediaIds converts the list to a long[] in
 * insertion order, and clone builds a new instance through the list constructor. Equality and hash
 * use the id list contents and the type.
 */
package com.sydatra.vbe.bfg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HighlightReelMedias implements Serializable {
	private static final long serialVersionUID = 7731253649902714505L;
	
	private final List<Long> mediaIds;
	private int mediaType;
	

	public HighlightReelMedias(){
		this.mediaIds = new ArrayList<Long>();
		this.mediaType = 0;
	}
	
	/**
	 * The ids are unboxed one by one into a new list, so a null list or a null element throws
	 * NullPointerException.
	 */
	public HighlightReelMedias(int videoType, List<Long> videosIds){
		this.mediaIds = new ArrayList<Long>();
		this.mediaType = videoType;
		for (final long id : videosIds) {
			mediaIds.add(id);
		}
	}
	
	public HighlightReelMedias(int videoType, long[] videosIds){
		this.mediaIds = new ArrayList<Long>();
		this.mediaType = videoType;
		for (final long id : videosIds) {
			mediaIds.add(id);
		}
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mediaIds == null) ? 0 : mediaIds.hashCode());
		result = prime * result + mediaType;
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
		final HighlightReelMedias other = (HighlightReelMedias) obj;
		if (mediaIds == null) {
			if (other.mediaIds != null)
				return false;
		} else if (!mediaIds.equals(other.mediaIds))
			return false;
		if (mediaType != other.mediaType)
			return false;
		return true;
	}


	public void addMediaId(final long id){
		mediaIds.add(id);
	}
	
	/**
	 * The result is a new array each time; for ids added as 5 then 9, it returns {5, 9}.
	 */
	public long[] getMediaIds(){
		final long[] rv = new long[mediaIds.size()];
		int i = 0;
		for (final long id : mediaIds) {
			rv[i++] = id;
		}
		return rv;
	}	
	
	public void clearMediaList(){
		mediaIds.clear();
	}
	
	public int getMediaType(){
		return mediaType;
	}
	
	public void setMediaType(final int type){
		mediaType = type;
	}
	
	public int size(){
		return mediaIds.size();
	}
	
	@Override
	public String toString(){
		// For type 1 with ids 5 and 9, this returns "type = 1, size = 2, mediaIds = [5, 9]".
		return "type = " + mediaType + ", size = " + mediaIds.size() + ", mediaIds = " + mediaIds.toString();
	}
	
	/**
	 * The copy gets its own list, so adding ids to it or clearing it does not affect the original.
	 */
	@Override
	public HighlightReelMedias clone(){
		return new HighlightReelMedias(mediaType, mediaIds);
	}
}
