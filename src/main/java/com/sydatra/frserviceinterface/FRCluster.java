/*
 * Immutable record of one face cluster, holding its id, the media it belongs to, a presence rate
 * and a representative id, passed between processes as a Parcelable. All fields are final, so
 * equality and hashing stay stable once an instance is built.
 */
package com.sydatra.frserviceinterface;

import android.os.Parcel;
import android.os.Parcelable;

public class FRCluster implements Parcelable {
	private final long id;
	private final long mediaId;
	private final long presenceRate;
	private final long representativeId;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order of these writes must match the reads in the private Parcel constructor.
		out.writeLong(id);
		out.writeLong(mediaId);
		out.writeLong(presenceRate);
		out.writeLong(representativeId);
	}
	
	private FRCluster(Parcel in) {
		id = in.readLong();
		mediaId = in.readLong();
		presenceRate = in.readLong();
		representativeId = in.readLong();
	}
	
	public static final Parcelable.Creator<FRCluster> CREATOR = new Parcelable.Creator<FRCluster>() {

		@Override
		public FRCluster[] newArray(int size) {
			return new FRCluster[size];
		}

		@Override
		public FRCluster createFromParcel(Parcel in) {
			return new FRCluster(in);
		}
	};
	
	/**
	 * The default instance uses -1 for every id and 0 for the presence rate.
	 */
	public FRCluster() {
		id = -1;
		mediaId = -1;
		presenceRate = 0;
		representativeId = -1;
	}
	
	public FRCluster(long id, long mediaId, long presenceRate, long rectId) {
		super();
		this.id = id;
		this.mediaId = mediaId;
		this.presenceRate = presenceRate;
		// The rectId argument is stored as the representative id.
		this.representativeId = rectId;
	}

	public long getId() {
		return id;
	}

	public long getMediaId() {
		return mediaId;
	}
	
	public long getPresenceRate() {
		return presenceRate;
	}
	
	public long getRepresentativeId() {
		return representativeId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each long is folded in by XOR of its upper and lower 32 bits; for example, an id of 1L
		// << 32 contributes 1.
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + (int) (mediaId ^ (mediaId >>> 32));
		result = prime * result + (int) (presenceRate ^ (presenceRate >>> 32));
		result = prime * result + (int) (representativeId ^ (representativeId >>> 32));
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
		FRCluster other = (FRCluster) obj;
		if (id != other.id)
			return false;
		if (mediaId != other.mediaId)
			return false;
		if (presenceRate != other.presenceRate)
			return false;
		if (representativeId != other.representativeId)
			return false;
		return true;
	}
}
