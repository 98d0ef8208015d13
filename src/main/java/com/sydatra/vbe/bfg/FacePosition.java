/*
 * Describes where a face appears: face id, track id, rectangle and timestamp, plus a cluster id.
 * The cluster id is the only field that setClusterId can change after construction, and the Rect
 * is held by reference.
 */
package com.sydatra.vbe.bfg;

import android.graphics.Rect;

public class FacePosition {
	private final long   faceId;
	private final long   trackId;
	private long         clusterId;
	private final Rect   rect;
	private final long   timeStamp;

	public FacePosition(long faceId, long trackId, long clusterId, Rect rect,
			long timeStamp) {
		this.faceId = faceId;
		this.trackId = trackId;
		this.clusterId = clusterId;
		this.rect = rect;
		this.timeStamp = timeStamp;
	}

	public long getFaceId() {
		return faceId;
	}

	public long getTrackId() {
		return trackId;
	}

	public long getClusterId() {
		return clusterId;
	}

	public void setClusterId(final long id) {
		clusterId = id;
	}

	public Rect getRect() {
		return rect;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

}
