/*
 * Event tagged 206 that reports an outcome for a created object's id and physical path. The reason
 * is stored exactly as given to the constructor.
 */
package com.motorola.android.dlna.mediaserver;

import com.motorola.android.dlna.DlnaEvent;

public class DlnaMsCreateObjectStatusEvent extends DlnaEvent {
  /**
   * These are values that reason() can be compared against. The constructor does not enforce them,
   * so other ints pass through unchanged.
   */
  public static final int TIME_OUT = 0;
  public static final int HTTP_POST_SUCCESS = 1;
  public static final int HTTP_POST_FAILED = 2;
  private String mObjectID;
  private String mPhysicalPath;
  private int mReason;
  
  public DlnaMsCreateObjectStatusEvent() {
  }
  
  public DlnaMsCreateObjectStatusEvent(int serviceId, String objectID,
      String physicalPath, int reason) {
    super(serviceId, 206);
    
    mObjectID = objectID;
    mPhysicalPath = physicalPath;
    mReason = reason;
  }
  
  public String objectID() {
    return mObjectID;
  }
  
  public String physicalPath() {
    return mPhysicalPath;
  }
  
  public int reason() {
    return mReason;
  }
}
