package com.motorola.android.dlna.devicefinder;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * Result event with code 105 that also carries a device UDN and MAC string, both stored exactly as
 * given.
 */
public class DlnaDfWakeupResultEvent extends DlnaResultEvent {
  private String mDeviceUdn;
  private String mDeviceMac;
  
  public DlnaDfWakeupResultEvent() {
  }
  
  /**
   * resultCode is passed through to the superclass unchanged, between the service id and the serial number.
   */
  public DlnaDfWakeupResultEvent(int serviceId, int resultCode, int serialNumber,
      String deviceUdn, String deviceMac) {
    super(serviceId, 105,
        resultCode, serialNumber);
    mDeviceUdn = deviceUdn;
    mDeviceMac = deviceMac;
  }
  
  public String deviceMac() {
    return mDeviceMac;
  }
  
  public String deviceUdn() {
    return mDeviceUdn;
  }
}
