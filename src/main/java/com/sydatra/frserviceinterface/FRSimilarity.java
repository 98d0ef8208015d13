package com.sydatra.frserviceinterface;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Main (base) entity to describe relations between clusters in the system.
 */
public class FRSimilarity implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the Parcel constructor field for field: three longs, two
        // doubles, three ints, two longs.
        out.writeLong(this.id);
        out.writeLong(this.clusterId);
        out.writeLong(this.similarClusterId);
        out.writeDouble(this.distance);
        out.writeDouble(this.normalizedDistance);
        out.writeInt(this.generation);
        out.writeInt(this.hop);
        // comparator is widened to int here and narrowed back to short on reading. Both sides must
        // change together.
        out.writeInt(this.comparator);
        out.writeLong(this.personId);
        out.writeLong(this.similarPersonId);
    }

    public static final Parcelable.Creator<FRSimilarity> CREATOR = new Parcelable.Creator<FRSimilarity>() {
        @Override
        public FRSimilarity[] newArray(int size) {
            return new FRSimilarity[size];
        }

        @Override
        public FRSimilarity createFromParcel(Parcel in) {
            return new FRSimilarity(in);
        }
    };

    private FRSimilarity(Parcel in) {
        this.id = in.readLong();
        this.clusterId = in.readLong();
        this.similarClusterId = in.readLong();
        this.distance = in.readDouble();
        this.normalizedDistance = in.readDouble();
        this.generation = in.readInt();
        this.hop = in.readInt();
        this.comparator = (short) in.readInt();
        this.personId = in.readLong();
        this.similarPersonId = in.readLong();
    }

    /**
     * Creates similarity object
     * 
     * @param _id
     *            - similarity id
     * @param _clusterId
     *            - cluster id
     * @param _similarClusterId
     *            - cluster id similar to first one
     * @param _distance
     *            - distance between clusters
     * @param _normalizedDistance
     *            - distance in intra space
     * @param _generation
     *            - generation of cluster, if 0 its an original cluster
     * @param _hop
     *            - number of hops to get this one
     * @param _comparator
     *            - comparator id used
     * @param _personId
     *            - person id
     * @param _similarPersonId
     *            - person id similar to first one
     */
    public FRSimilarity(long _id, long _clusterId, long _similarClusterId, double _distance, double _normalizedDistance, int _generation,
        int _hop, short _comparator, long _personId, long _similarPersonId) {
        // Values are stored as given. No range checks are made on distances, generation or hop.
        this.id = _id;
        this.clusterId = _clusterId;
        this.similarClusterId = _similarClusterId;
        this.distance = _distance;
        this.normalizedDistance = _normalizedDistance;
        this.generation = _generation;
        this.hop = _hop;
        this.comparator = _comparator;
        this.personId = _personId;
        this.similarPersonId = _similarPersonId;
    }

    /**
     * Returns matrix ID.
     * 
     * @return id
     */
    public long getId() {
        return this.id;
    }

    /**
     * Returns FRPersonCluster with this cluster ID.
     * 
     * @return FRPersonCluster cluster id
     */
    public long getClusterId() {
        return this.clusterId;
    }

    /**
     * Returns id of person cluster belongs to
     * 
     * @return person id
     */
    public long getPersonId() {
        return this.personId;
    }

    /**
     * Returns id of person that similar one belongs to
     * 
     * @return person id
     */
    public long getSimilarPersonId() {
        return this.similarPersonId;
    }

    /**
     * Returns similar FRPersonCluster with this cluster ID.
     * 
     * @return similar FRPersonCluster cluster id
     */
    public long getSimilarClusterId() {
        return this.similarClusterId;
    }

    /**
     * Returns distance between two clusters
     * 
     * @return distance value for current clusterID and similarClusterID
     */
    public double getDistance() {
        return this.distance;
    }

    /**
     * Returns intra distance between two clusters
     * 
     * @return intra distance value for current clusterID and similarClusterID
     */
    public double getNormalizedDistance() {
        return this.normalizedDistance;
    }

    /**
     * Returns generation of cluster (if 0 - original one)
     * 
     * @return generation value
     */
    public int getGeneration() {
        return this.generation;
    }

    /**
     * Returns hops to this cluster
     * 
     * @return hop value
     */
    public int getHop() {
        return this.hop;
    }

    /**
     * Returns comparator used
     * 
     * @return comparator value
     */
    public short getComparator() {
        return this.comparator;
    }

    // internal AUID for similarity (for internal system)
    private long id;
    // AUID for the cluster (similarity is matrix, not @see FRPersonCluster with is array describes clusters in space).
    private long clusterId;
    // AUID for similar person cluster
    private long similarClusterId;
    // Raw distance (facility based) between clusters
    private double distance;
    // Normalized compared to intra values
    private double normalizedDistance;
    // Generation of similarity
    private int generation;
    // Number of hops to this similarity
    private int hop;
    // configuration id for closeness computation
    private short comparator;
    // clusters owner auid
    private long personId;
    // similar clusters owner auid
    private long similarPersonId;
}
