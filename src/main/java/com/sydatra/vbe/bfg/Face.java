/*
 * Immutable holder for a single face id.
 */
package com.sydatra.vbe.bfg;

public class Face {
	private final long faceId;

	public Face(long faceId) {
		this.faceId = faceId;
	}

	public long getId() {
		return faceId;
	}

}
