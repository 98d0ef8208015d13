/*
 * Records where one face sits in an image: its face and cluster ids, its bounding Rect and a time
 * stamp, sent between processes as a Parcelable.
 */
package com.sydatra.frserviceinterface;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class FRFacePosition implements Parcelable {
	private final long faceId;
	private final long clusterId;
	/**
	 * Held by reference: the constructor stores the caller's Rect and getRect returns it, so a
	 * change on either side shows on the other.
	 */
	private final Rect rect;
	private final long timeStamp;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(faceId);
		out.writeLong(clusterId);
		// The Rect is flattened to four ints in left, top, right, bottom order, and the Parcel
		// constructor reads them back in that order because Java evaluates arguments left to
		// right.
		out.writeInt(rect.left);
		out.writeInt(rect.top);
		out.writeInt(rect.right);
		out.writeInt(rect.bottom);
		out.writeLong(timeStamp);
	}
	
	private FRFacePosition(Parcel in) {
		faceId = in.readLong();
		clusterId = in.readLong();
		rect = new Rect(in.readInt(), in.readInt(), in.readInt(), in.readInt());
		timeStamp = in.readLong();
	}
	
	public static final Parcelable.Creator<FRFacePosition> CREATOR = new Parcelable.Creator<FRFacePosition>() {

		@Override
		public FRFacePosition[] newArray(int size) {
			return new FRFacePosition[size];
		}

		@Override
		public FRFacePosition createFromParcel(Parcel in) {
			return new FRFacePosition(in);
		}
	};
	
	public FRFacePosition() {
		faceId = -1;
		clusterId = -1;
		rect = new Rect();
		timeStamp = 0;
	}
	
	public FRFacePosition(long faceId, long clusterId, Rect rect, long timeStamp) {
		super();
		this.faceId = faceId;
		this.clusterId = clusterId;
		this.rect = rect;
		this.timeStamp = timeStamp;
	}

	public long getFaceId() {
		return faceId;
	}

	public long getClusterId() {
		return clusterId;
	}
	
	public Rect getRect() {
		return rect;
	}
	
	public long getTimestamp() {
		return timeStamp;
	}
}
