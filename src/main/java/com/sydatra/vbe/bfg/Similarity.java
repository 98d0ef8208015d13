/*
 * Immutable record of a comparison between two Node objects. It holds a raw and a normalized
 * distance, plus the comparator code, generation and hop values given at construction.
 */
package com.sydatra.vbe.bfg;

public class Similarity {
  private final long id;
  private final Node node;
  private final Node similarNode;
  private final double distance;
  private final double normalizedDistance;
  private final short comparator;
  private final int generation;
  private final short hop;

  /**
   * Both nodes are stored by reference as given, and no check is made that they differ.
   */
  public Similarity(long id, Node node, Node similarNode, double distance, double normalizedDistance, short comparator, int generation, short hop) {
    this.id = id;
    this.node = node;
    this.similarNode = similarNode;
    this.distance = distance;
    this.normalizedDistance = normalizedDistance;
    this.comparator = comparator;
    this.generation = generation;
    this.hop = hop;
  }

  public long getId() {
    return id;
  }

  public Node getNode() {
    return node;
  }

  public Node getSimilarNode() {
    return similarNode;
  }

  public double getDistance() {
    return distance;
  }

  public double getNormalizedDistance() {
    return normalizedDistance;
  }

  public short getComparator() {
    return comparator;
  }

  public int getGeneration() {
    return generation;
  }

  public short getHop() {
    return hop;
  }

}
