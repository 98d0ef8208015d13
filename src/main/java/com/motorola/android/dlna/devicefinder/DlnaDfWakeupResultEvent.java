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
   * _pad0 is passed through to the superclass unchanged, between the serial number and the result.
   */
  public DlnaDfWakeupResultEvent(int serialNumber, int _pad0, int result,
      String deviceUdn, String deviceMac) {
    super(serialNumber, 105,
        _pad0, result);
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
