/*
 * Event tagged with 202 that carries a client's mac, name, user agent and ip strings. The values
 * are set once in the constructor, and the getters return the stored references.
 */
package com.motorola.android.dlna.mediaserver;

import com.motorola.android.dlna.DlnaEvent;

public class DlnaMsAccessEvent extends DlnaEvent {
  private String mMac;
  private String mName;
  private String mUserAgent;
  private String mIp;
  
  /**
   * Leaves all four strings null.
   */
  public DlnaMsAccessEvent() {
  }
  
  public DlnaMsAccessEvent(int serviceId, String mac, String name,
      String userAgent, String ip) {
    super(serviceId, 202);
    
    mMac = mac;
    mName = name;
    mUserAgent = userAgent;
    mIp = ip;
  }
  
  public String ip() {
    return mIp;
  }
  
  public String mac() {
    return mMac;
  }
  
  public String name() {
    return mName;
  }
  
  public String userAgent() {
    return mUserAgent;
  }
}
