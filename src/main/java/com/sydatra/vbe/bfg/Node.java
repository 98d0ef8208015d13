/*
 * Immutable record of one face: its id and penalty, the media it belongs to, and its cluster,
 * presence rate key and person.
 */
package com.sydatra.vbe.bfg;

public class Node {
  private final long faceId;
  private final double penalty;
  private final long mediaId;
  private final long clusterId;
  private final long presenceRateFK;
  private final long personId;

  /**
   * The first argument is stored as the face id.
   */
  public Node(long id, double penalty, long mediaId, long clusterId, long presenceRateFK, long personId) {
    this.faceId = id;
    this.penalty = penalty;
    this.mediaId = mediaId;
    this.clusterId = clusterId;
    this.presenceRateFK = presenceRateFK;
    this.personId = personId;
  }
  
  public long getFaceId() {
    return faceId;
  }

  public double getPenalty() {
    return penalty;
  }

  public long getMediaId() {
    return mediaId;
  }

  public long getClusterId() {
    return clusterId;
  }

  public long getPresenceRateFK() {
    return presenceRateFK;
  }
  
  public long getPersonId() {
    return personId;
  }
}
