/*
 * Pairs a media id with raw image bytes, which recycle() releases.
 */
package com.sydatra.vbe.bfg;

public class MediaImage {
	private final long mediaId;
	private byte blob[];

	public MediaImage(final long id, final byte[] blob) {
		this.mediaId = id;
		this.blob = blob;
	}
	
	public long getMediaId() {
		return this.mediaId;
	}
	
	public byte[] getImage() {
		return blob;
	}
	
	/**
	 * Drops the byte array, so getImage() returns null afterwards.
	 */
	public void recycle() {
		this.blob = null;
	}

}
