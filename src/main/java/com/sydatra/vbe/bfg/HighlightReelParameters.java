/*
 * Holds the settings for assembling one highlight reel: the current, minimum and maximum length in
 * seconds, a session id, a generated index of clips, the person clouds with their rates, groups of
 * media ids and an optional array of media ids picked by the user. Callers fill it through the add
 * and set methods, and read it back through the getters. Most getters return the live internal
 * list or array, so changes made through them show up here. clone() gives a new object in which
 * media groups and the user id array are copied and person clouds are shared.
 */
package com.sydatra.vbe.bfg;

import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HighlightReelParameters implements Serializable, Cloneable {
	private static final long serialVersionUID = 6365444620996267883L;
	
	public int reelLengthSeconds 		= 0; 	//current duration of HR
	public int reelLengthSecondsMin 	= 0; 	//min duration value
	public int reelLengthSecondsMax 	= 0; 	//max duration value
	public int sessionId 				= -1;
	public int highlightReelId			= 0;	
	
	/**
	 * Final, so every instance keeps the same index object; clearHighlightReelIndex() empties it
	 * rather than replacing it.
	 */
	private final HighlightReelIndex highlightReelIndex = new HighlightReelIndex();
	
	public List<Cloud> personAppearance = new ArrayList<Cloud>(); // persons who should or shouldn't appear in HR
	private final	List<HighlightReelMedias> highlightReelMedias = new ArrayList<HighlightReelMedias>(); // medias which should be used in HR
	private long userMediaIds[];	// medias specificaly selected by user for the assembly
	
	public HighlightReelParameters() {
	}
	
	public HighlightReelParameters(int reelLengthSeconds, int reelLengthSecondsMin, int reelLengthSecondsMax, int sessionId) {
		this.reelLengthSeconds		= reelLengthSeconds;
		this.reelLengthSecondsMin	= reelLengthSecondsMin;
		this.reelLengthSecondsMax	= reelLengthSecondsMax;
		this.sessionId				= sessionId;
	}
	
	public int getSessionId() {
		return this.sessionId;
	}
	
	public HighlightReelIndex getHighlightReelIndex() {
		return this.highlightReelIndex;
	}
	
	public void clearHighlightReelIndex() {
		highlightReelIndex.clear();
	}
	
	public void addHighlightReelIndexItem(long mediaId, String mediaPath, boolean isVideo, int startTime, int endTime, int focusType, RectF focusRect, int transitionTime) {
		highlightReelIndex.addItem(new HighlightReelIndexItem(mediaId, mediaPath, isVideo, startTime, endTime, focusType, focusRect, transitionTime));
	}
	
	/**
	 * Returns the internal list itself, so adding to or removing from it changes this object.
	 */
	public List<HighlightReelMedias> getMediaList() {
		return this.highlightReelMedias;
	}
	
	public void clearMediaList() {
		this.highlightReelMedias.clear();
	}
	
	/**
	 * Adds up size() of each media group, so ids shared by groups are counted once per group;
	 * groups of 2 and 3 give 5.
	 */
	public int getMediaSize() {
		int counter = 0;
		for (HighlightReelMedias media : this.highlightReelMedias) {
			counter += media.size();
		}
		return counter;
	}
	
	/**
	 * An index outside the list yields an empty array rather than an exception.
	 */
	public long[] getMediaIds(final int index) {
		return (index >= 0 && index < this.highlightReelMedias.size()) ? this.highlightReelMedias.get(index).getMediaIds() : new long[0];
	}
	
	/**
	 * A HashSet drops duplicates across groups, so groups {1,2} and {2,3} give three ids in hash
	 * order, not insertion order.
	 */
	public long[] getMediaIds() {
		// collect distinct media ids of all medias
		Set<Long> idList = new HashSet<Long>();
		if (highlightReelMedias != null) {
			for (HighlightReelMedias medias : highlightReelMedias) {
				for (long id : medias.getMediaIds()) {
					idList.add(Long.valueOf(id));
				}
			}
		}
		// fill array
		long[] ids = new long[idList.size()];
		int i = 0;
		for (Long mediaId : idList) {
			ids[i++] = mediaId.longValue();
		}
		return ids;
	}
	
	/**
	 * Returns 0 when the index is out of range.
	 */
	public int getMediaType(final int index) {
		return (index >= 0 && index < this.highlightReelMedias.size()) ? this.highlightReelMedias.get(index).getMediaType() : 0;
	}
	
	public void addMedia(final int type, final long[] ids) {
		this.highlightReelMedias.add(new HighlightReelMedias(type, ids));
	}
	
	public void addMedia(final HighlightReelMedias media) {
		this.highlightReelMedias.add(media);
	}
	
	/**
	 * Replaces the whole list; a null array leaves it empty.
	 */
	public void setMedia(final HighlightReelMedias mediaList[]) {
		this.highlightReelMedias.clear();
		if (mediaList != null) {
			for (HighlightReelMedias item : mediaList) {
				this.highlightReelMedias.add(item);
			}
		}
	}
	
	public void setMedia(final List<HighlightReelMedias> mediaList) {
		this.highlightReelMedias.clear();
		this.highlightReelMedias.addAll(mediaList);
	}
	
	/**
	 * Stores the caller's array without copying, and the getter hands back that same reference.
	 */
	public void setUserMediaIds(final long mediaIds[]) {
		this.userMediaIds = mediaIds;
	}
	
	public long[] getUserMediaIds() {
		return this.userMediaIds;
	}
	
	public void clearPersons() {
		this.personAppearance.clear();
	}
	
	public void addPersonCloud(final Cloud cloud) {
		this.personAppearance.add(cloud);
	}
	
	public void addPersonCloud(final long representativeFaceId, final long clusterIds[], final long personId, final float rate) {
		this.personAppearance.add(new Cloud(representativeFaceId, clusterIds, personId, rate));
	}
	
	/**
	 * True only when no cloud has a nonzero rate, which includes the case of no clouds at all.
	 */
	public boolean isDefaultPersonAppearance() {
		for (Cloud pa : this.personAppearance) {
			if (pa.getRate() != 0)
				return false;
		}
		return true;
	}
	
	public int getPersonCloudsSize() {
		return this.personAppearance.size();
	}
	
	/**
	 * Returns null when the index is at or past the end of the list.
	 */
	public Cloud getPersonCloud(final int index) {
		return (index < this.personAppearance.size() ? this.personAppearance.get(index) : null);
	}
	
	@Override
	public String toString() {
		// returns parameters in text
		String str = "";
		str += "duration = " + reelLengthSeconds + ", min = " + reelLengthSecondsMin + ", max = " + reelLengthSecondsMax;
		str += "; medias: ";
		for (HighlightReelMedias m : highlightReelMedias) {
			str += "[" + m.toString() + "] ";
		}
		str += "; index: ";
		for (HighlightReelIndexItem m : highlightReelIndex.getItems()) {
			str += "[#" + m.mediaId + " start=" + m.startTime + " end=" + m.endTime + "] ";
		}
		return str;
	}

	/**
	 * Compares the size and List.hashCode(), which combines each Cloud's hash in list order; lists
	 * with matching hashes are treated as equal, and reordering usually makes them differ.
	 */
	public boolean personAppearanceEqual(final HighlightReelParameters hrParam) {
		return personAppearance.size() == hrParam.personAppearance.size() && personAppearance.hashCode() == hrParam.personAppearance.hashCode();
	}

	/**
	 * Matching List.hashCode() values are taken as equality; the result depends on element order.
	 */
	public boolean mediaListEqual(final HighlightReelParameters hrParam) {
		return highlightReelMedias.hashCode() == hrParam.highlightReelMedias.hashCode();
	}

	/**
	 * Builds a fresh object through the empty constructor, so the index is not carried over and
	 * starts empty in the copy.
	 */
	@Override
	public HighlightReelParameters clone() {
		
		HighlightReelParameters highlightReelParameters = new HighlightReelParameters();
		
		highlightReelParameters.reelLengthSeconds 		= this.reelLengthSeconds;
		highlightReelParameters.reelLengthSecondsMin 	= this.reelLengthSecondsMin;
		highlightReelParameters.reelLengthSecondsMax 	= this.reelLengthSecondsMax;
		highlightReelParameters.sessionId 				= this.sessionId;
		highlightReelParameters.highlightReelId			= this.highlightReelId;
		
		// Cloud objects are added by reference, so both instances share them.
		for (Cloud pa : this.personAppearance) {
			highlightReelParameters.addPersonCloud(pa);
		}
		
		for (HighlightReelMedias hrm : this.highlightReelMedias) {
			highlightReelParameters.addMedia(hrm.clone());
		}
		
		if (this.userMediaIds != null)
			highlightReelParameters.userMediaIds = this.userMediaIds.clone();
		
		return highlightReelParameters;
	}

	public List<Cloud> getPersonAppearanceList() {
		return personAppearance;
	}
	
	/**
	 * Copies the given elements into the existing list, so a later change to the caller's list
	 * does not affect this object.
	 */
	public void setPersonAppearance(final List<Cloud> personAppearance) {
		this.personAppearance.clear();
		this.personAppearance.addAll(personAppearance);
	}

}
