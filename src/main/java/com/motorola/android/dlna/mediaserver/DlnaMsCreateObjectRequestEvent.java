/*
 * Request event tagged 205 that carries an upload's DLNA profile, MIME type, title, physical path
 * and size. The answer goes through createObjResult, which needs a nonempty object id and path
 * when the result code is 0.
 */
package com.motorola.android.dlna.mediaserver;

import com.motorola.android.dlna.DlnaRequestEvent;

public class DlnaMsCreateObjectRequestEvent extends DlnaRequestEvent {
  private int mDlnaProfile;
  private String mMimeType;
  private String mTitle;
  private String mPhysicalPath;
  /**
   * An int, so sizes above Integer.MAX_VALUE cannot be represented.
   */
  private int mSize;
  
  public DlnaMsCreateObjectRequestEvent() {
  }
  
  public DlnaMsCreateObjectRequestEvent(int serviceId, int requestId,
      int dlnaProfile, String mimeType, String title, String physicalPath,
      int size) {
    super(serviceId, 205,
        requestId);
    
    mDlnaProfile = dlnaProfile;
    mMimeType = mimeType;
    mTitle = title;
    mPhysicalPath = physicalPath;
    mSize = size;
  }
  
  public int dlnaProfile() {
    return mDlnaProfile;
  }
  
  public String mimeType() {
    return mMimeType;
  }
  
  public String physicalPath() {
    return mPhysicalPath;
  }
  
  public int size() {
    return mSize;
  }
  
  public String title() {
    return mTitle;
  }
}
