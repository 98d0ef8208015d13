package com.sydatra.vbe.bfg;

/**
 * A cluster found on a media item and the person it is tagged with.
 */
public class IdentityPair {
	public final long clusterId;
	public final long personId;

	public IdentityPair(long clusterId, long personId) {
		this.clusterId = clusterId;
		this.personId = personId;
	}
}
