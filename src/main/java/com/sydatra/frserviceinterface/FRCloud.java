/*
 * Carries a group of face cluster ids tied to a representative face, a person id and a rate, and
 * moves it between processes as a Parcelable. Callers narrow or trim the cluster list with the
 * remove and retain methods. Equality and hashing cover all four fields, so changing the list or
 * the rate changes how a cloud compares. Writing and reading the parcel use the same field order.
 */
package com.sydatra.frserviceinterface;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.gallery3d.util.Primitives;

import java.util.ArrayList;
import java.util.List;

public class FRCloud implements Parcelable {
	/**
	 * -1 stands for no representative face, and no person on the field below, until one is set.
	 */
	private long representativeFaceId = -1L;
	private final List<Long> clusterIds = new ArrayList<Long>();
	private long personId = -1L;
	private float rate = 0.f;
	
	public FRCloud() { }
	
	/**
	 * The ids are copied into this cloud's own list, so later changes to the caller's list do not
	 * reach it.
	 */
	public FRCloud(long representativeFaceId, List<Long> ids, long personId) {
		super();
		this.representativeFaceId = representativeFaceId;
		clusterIds.clear();
		clusterIds.addAll(ids);
		this.personId = personId;
	}
	
	public FRCloud(long representativeFaceId, List<Long> ids, long personId, float rate) {
		super();
		this.representativeFaceId = representativeFaceId;
		clusterIds.clear();
		clusterIds.addAll(ids);
		this.personId = personId;
		this.rate = rate;
	}

	public FRCloud(long representativeFaceId, long[] ids, long personId, float rate) {
		this(representativeFaceId, Primitives.asList(ids), personId, rate);
	}
	
	public long getRepresentativeFaceId() {
		return representativeFaceId;
	}

	/**
	 * Returns the internal list itself, so edits through it change this cloud and its hash code.
	 */
	public List<Long> getClusterIds() { 
		return clusterIds;
	}
	
	/**
	 * An index at or past the size gives -1 instead of throwing.
	 */
	public long getClusterId(int number) {
		return number < clusterIds.size() ? clusterIds.get(number) : -1L;
	}

	public long getPersonId() {
		return personId;
	}
	
	public void setRate(float rate) {
		this.rate = rate;
	}

	public float getRate() {
		return rate;
	}
	
	public int size() {
		return clusterIds.size();
	}
	
	public boolean isEmpty() {
		return clusterIds.isEmpty();
	}
	
	public boolean removeClusterIds(List<Long> taggedClusterIds) {
		return clusterIds.removeAll(taggedClusterIds);
	}
	
	public boolean retainClusterIds(List<Long> taggedClusterIds) {
		return clusterIds.retainAll(taggedClusterIds);
	}
	
	public boolean removeClusterId(long clusterId) {
		// The id is boxed so that List.remove(Object) removes the value rather than the element at
		// that index.
		return clusterIds.remove(Long.valueOf(clusterId));
	}
	
	public void setRepresentativeFaceId(long representativeFaceId){
		this.representativeFaceId = representativeFaceId;
	}
	
	public void setPersonId(long personId){
		this.personId = personId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	private FRCloud(Parcel in) {
		representativeFaceId = in.readLong();
		// Appends into the list that the field initializer has already created empty; Long values
		// need no class loader.
		in.readList(clusterIds, null);
		personId = in.readLong();
		rate = in.readFloat();
	}

	public static final Parcelable.Creator<FRCloud> CREATOR = new Parcelable.Creator<FRCloud>() {

		@Override
		public FRCloud[] newArray(int size) {
			return new FRCloud[size];
		}

		@Override
		public FRCloud createFromParcel(Parcel in) {
			return new FRCloud(in);
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order of these writes must match the reads in the private Parcel constructor
		// exactly.
		out.writeLong(representativeFaceId);
		out.writeList(clusterIds);
		out.writeLong(personId);
		out.writeFloat(rate);
	}
	
	@Override
	public String toString() {
		return String.format("#%d (%s)", representativeFaceId, clusterIds.toString());
	}
	
	@Override
	public FRCloud clone() {
		// Goes through the constructor that copies the ids, so the clone gets its own list.
		return new FRCloud(representativeFaceId, clusterIds, personId, rate);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((clusterIds == null) ? 0 : clusterIds.hashCode());
		// Folds the 64-bit value into an int by XOR of its high and low halves.
		result = prime * result + (int) (personId ^ (personId >>> 32));
		result = prime * result + Float.floatToIntBits(rate);
		result = prime * result + (int) (representativeFaceId ^ (representativeFaceId >>> 32));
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
		FRCloud other = (FRCloud) obj;
		if (clusterIds == null) {
			if (other.clusterIds != null)
				return false;
		} else if (!clusterIds.equals(other.clusterIds))
			return false;
		if (personId != other.personId)
			return false;
		if (Float.floatToIntBits(rate) != Float.floatToIntBits(other.rate))
			return false;
		if (representativeFaceId != other.representativeFaceId)
			return false;
		return true;
	}
}
