package com.motorola.android.dlna.mediaserver;

import com.motorola.android.dlna.DlnaRequestEvent;

/**
 * <code>DlnaMsSearchRequestEvent</code> represents an event indicating a Search
 * Request for a MediaServer.
 */   
public class DlnaMsSearchRequestEvent extends DlnaRequestEvent {
    /**
     * These are set only by the full constructor; after the default constructor the strings are
     * null and the ints zero.
     */
    private String mObjectID;
    private String mSearchCriteria;
    private int mStartIndex;
    private int mCount;
    private String mSortCriteria;
    private int mCpType;
    
    /** Default constructor */    
    public DlnaMsSearchRequestEvent() {}    
    

    /**
     * Constructor for a search request event (event type 204).
     *
     * @param serviceId service id
     * @param requestId request id
     * @param objectID Static part of root id/Session Id
     * @param searchCriteria Criteria for Search
     * @param startIndex Starting Index
     * @param count Count
     * @param sortCriteria Criteria for Sorting
     * @param cpType Changing Part Of Root id/ControlPoint id/ ComputerName
     */
    public DlnaMsSearchRequestEvent(int serviceId, int requestId, String objectID, String searchCriteria,
                                      int startIndex, int count, String sortCriteria, int cpType) {
        // 204 is the search request event type; requestId is passed to DlnaRequestEvent alongside
        // it.
        super(serviceId, 204, requestId);
        this.mObjectID = objectID;
        this.mSearchCriteria = searchCriteria;
        // startIndex and count are stored as given, with no check for negative values.
        this.mStartIndex = startIndex;
        this.mCount = count;
        this.mSortCriteria = sortCriteria;
        this.mCpType = cpType;
    }


    /** 
     * Returns the requested count.
     *  
     * @return Count
     */
    public int count() {
        return mCount;
    }    
   
    /** 
     *  
     * @return Changing Part Of Root id/ControlPoint id/ ComputerName
     */
    public int cpType() {
        return mCpType;
    } 
    
    /** 
     * Returns the object id.
     *  
     * @return Static part of root id/Session Id
     */
    public String objectID() {
        return mObjectID;
    } 
    
    /** 
     * Returns the search criteria.
     *  
     * @return Criteria for Search
     */
    public String searchCriteria() {
        return mSearchCriteria;
    } 
    
    /** 
     * Returns the sort criteria.
     *  
     * @return Criteria for Sorting
     */
    public String sortCriteria() {
        return mSortCriteria;
    } 
    
    /** 
     * Returns the starting index.
     *  
     * @return Starting Index
     */
    public int startIndex() {
        return mStartIndex;
    } 
}
