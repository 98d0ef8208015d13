/*
 * Record for an engine entity: id, media id, type, presence rate, representative id, active flag,
 * tag list and an update value. The display name is not a field but the value of the tag whose
 * name is "name", which getName and setName read and write through tagList.
 */
package com.sydatra.vbe.bfg;

public class Composite {
	public final static short CONTACT_ITEM_TYPE = -1;
	private long              id;
	private long              mediaId;
	private short             type;
	private long              presenceRate;
	private long              representativeId;
	private boolean           isActive;
	private CompositeTag[]    tagList;
	private long              updated;
	
	private static String TAG_NAME = "name";

	/**
	 * Leaves every field at its default, so tagList is null; getName and setName need a non-null
	 * tagList.
	 */
	Composite() {
	}

	public Composite(long id, long mediaId, short type) {
		this.id = id;
		this.mediaId = mediaId;
		this.type = type;
	}

	public Composite(long id, long mediaId, short type, long presenceRate,
			long representativeId, boolean isActive, CompositeTag[] tagList,
			long updated) {
		this.id = id;
		this.mediaId = mediaId;
		this.type = type;
		this.presenceRate = presenceRate;
		this.representativeId = representativeId;
		this.isActive = isActive;
		this.tagList = tagList;
		this.updated = updated;
	}

	public long getId() {
		return id;
	}

	public long getMediaId() {
		return mediaId;
	}

	public short getType() {
		return type;
	}

	public long getPresenceRate() {
		return presenceRate;
	}

	public void setRepresentativeId(final long id) {
		representativeId = id;
	}

	public long getRepresentativeId() {
		return representativeId;
	}

	public boolean isActive() {
		return isActive;
	}

	public CompositeTag[] getTagList() {
		return tagList;
	}

	public long getUpdated() {
		return updated;
	}
	
	/**
	 * Returns the value of the first tag named "name", or "" when no such tag exists.
	 */
	public String getName(){
		for (final CompositeTag tag : tagList) {
			if(tag.getName().equals(TAG_NAME)) return tag.getValue();
		}
		return "";
	}
	
	/**
	 * Updates every tag named "name" in place; when there is none, nothing is added and getName
	 * keeps returning "".
	 */
	public void setName(String tagNameValue){
		for (final CompositeTag tag : tagList) {
			if(tag.getName().equals(TAG_NAME)) tag.setValue(tagNameValue);
		}
	}
}
