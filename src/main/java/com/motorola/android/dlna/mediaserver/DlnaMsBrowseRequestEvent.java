/*
 * Carries the parameters of one browse: the target object id, the browse flag, the start index,
 * the requested count, the sort criteria and a control point type. All of them are fixed at
 * construction and read through getters.
 */
package com.motorola.android.dlna.mediaserver;

import com.motorola.android.dlna.DlnaRequestEvent;

/**
 * Browse request with code 203 and a request id. The answer goes back through browseResult with the
 * same serial number.
 */
public class DlnaMsBrowseRequestEvent extends DlnaRequestEvent {
  private String mObjectId;
  private int mBrowseFlag;
  private int mStartIndex;
  private int mCount;
  private String mSortCriteria;
  private int mCpType;
  
  /**
   * No-argument form leaves the strings null and the ints 0.
   */
  public DlnaMsBrowseRequestEvent() {
  }
  
  /**
   * startingIndex and requestedCount are stored with no range check, so a zero or negative count
   * passes through unchanged.
   */
  public DlnaMsBrowseRequestEvent(int serviceId, int requestId,
      String objectId, int browseFlag, int startingIndex,
      int requestedCount, String sortCriteria, int cpType) {
    super(serviceId, 203, requestId);
    
    mObjectId = objectId;
    mBrowseFlag = browseFlag;
    mStartIndex = startingIndex;
    mCount = requestedCount;
    mSortCriteria = sortCriteria;
    mCpType = cpType;
  }
  
  public int browseFlag() {
    return mBrowseFlag;
  }
  
  public int count() {
    return mCount;
  }
  
  public int cpType() {
    return mCpType;
  }
  
  public String objectId() {
    return mObjectId;
  }
  
  public String sortCriteria() {
    return mSortCriteria;
  }
  
  public int startIndex() {
    return mStartIndex;
  }
}
