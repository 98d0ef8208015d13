/*
 * Serializable value object grouping cluster ids under a representative face id and a person id,
 * with a float rate. Equality and hash use all four fields, comparing the cluster ids by array
 * content. The array is stored and returned by reference, so changing it also changes equals and
 * hashCode.
 */
package com.sydatra.vbe.bfg;

import java.io.Serializable;
import java.util.Arrays;

public class Cloud implements Serializable {
	private static final long serialVersionUID = 3810957521594101392L;

	private final long        representativeFaceId;
	private       long[]      clusterIds;
	private       long        personId;
	private       float       rate;

	public Cloud(long representativeFaceId,
			long[] clusterIds, long personId) {

		this.representativeFaceId = representativeFaceId;
		this.clusterIds = clusterIds;
		this.personId = personId;
		// The three-argument constructor leaves rate at 0.
		rate = 0;
	}

	public Cloud(long representativeFaceId,
			long[] clusterIds, long personId, float rate) {

		this.representativeFaceId = representativeFaceId;
		this.clusterIds = clusterIds;
		this.personId = personId;
		this.rate = rate;
	}    

	public float getRate() {
		return rate;
	}

	public long getRepresentativeFaceId() {
		return representativeFaceId;
	}

	public long[] getClusterIds() {
		return clusterIds;
	}

	public long getPersonId() {
		return personId;
	}
	
	@Override
	public String toString() {
	   // For face 7, person 3, clusters {10, 11} and rate 0.5, this builds "#7 P3: (2) 10,11,
	   // rate=0.5". A null or empty array prints "(null)" instead.
	   String str = "#" + representativeFaceId + " P" + personId + ": ";
	   if(clusterIds != null && clusterIds.length > 0) {
		   str += "(" + clusterIds.length + ") ";
		   for (final long clusterId : clusterIds) {
			   str += clusterId + ",";
		   }
	   } else str += "(null)";
	   
	   str += " rate=" + rate;
	   return str;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(clusterIds);
		result = prime * result + (int) (personId ^ (personId >>> 32));
		// floatToIntBits keeps hashCode consistent with equals, so NaN matches NaN while 0.0 and
		// -0.0 differ.
		result = prime * result + Float.floatToIntBits(rate);
		result = prime * result
				+ (int) (representativeFaceId ^ (representativeFaceId >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Cloud other = (Cloud) obj;
		// Compares the arrays by content, and two null arrays count as equal.
		if (!Arrays.equals(clusterIds, other.clusterIds)) {
			return false;
		}
		if (personId != other.personId) {
			return false;
		}
		if (Float.floatToIntBits(rate) != Float.floatToIntBits(other.rate)) {
			return false;
		}
		if (representativeFaceId != other.representativeFaceId) {
			return false;
		}
		return true;
	}
    
    
    
}
