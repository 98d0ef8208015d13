/*
 * Collects the settings that DlnaMediaServerServiceImpl.start and restart read: name, UDN and mode
 * from setProperties, optional actions and statuses kept in two DlnaMsOptionalActionsList
 * instances, protocol info entries, and device icons. The list getters return each list's
 * toString, so callers get strings, not the lists. Nothing is validated here; start and restart
 * reject an empty name or UDN and any mode other than 0 or 1.
 */
package com.motorola.android.dlna.mediaserver;

import android.util.Log;

import com.motorola.android.dlna.utility.DlnaDeviceIcon;

public class DlnaMsConfig {
	private String TAG = "DlnaMsConfig";
  private int mDeviceMode;
  private String mDeviceName;
  private String mDeviceUdn;
  private DlnaMsOptionalActionsList mOptionalActionsList;
  private DlnaMsOptionalActionsList mOptionalStatusList;
  private DlnaMsProtocolInfo mProtocolInfoList;
  private DlnaDeviceIcon[] mDeviceIcon;
  private int mDeviceIconCount;
  
  public DlnaMsConfig() {
    mOptionalActionsList = new DlnaMsOptionalActionsList();
    mOptionalStatusList = new DlnaMsOptionalActionsList();
    mProtocolInfoList = new DlnaMsProtocolInfo();
    mDeviceIconCount = 0;
  }
  
  public String getActionsList() {
    return mOptionalActionsList.toString();
  }
  
  /**
   * Null until setDeviceIconCount runs. It returns the array itself, so slots never filled stay
   * null.
   */
  public DlnaDeviceIcon[] getDeviceIconList() {
    return mDeviceIcon;
  }
  
  public int getDeviceMode() {
    return mDeviceMode;
  }
  
  public String getDeviceName() {
    return mDeviceName;
  }
  
  public String getDeviceUDN() {
    return mDeviceUdn;
  }
  
  public String getProtocolInfoList() {
    return mProtocolInfoList.toString();
  }
  
  public String getStatusList() {
    return mOptionalStatusList.toString();
  }
  
  /**
   * Edits the list that getActionsList serializes. setOptionalStatus does the same on the status
   * list.
   */
  public void setCapability(String name, boolean enabled) {
    if (enabled) {
      mOptionalActionsList.addAction(name);
    } else {
      mOptionalActionsList.removeAction(name);
    }
  }
  
  /**
   * After setDeviceIconCount(2), index 1 stores an icon but index 2 or -1 is dropped silently.
   * Before any count is set the count is 0, so every index is dropped.
   */
  public void setDeviceIcon(int index, String mimeType, String width,
      String height, String depth, String urlDownloaded) {
    if (index >= 0 && index < mDeviceIconCount) {
    	Log.i(TAG, "setDeviceIcon = " + urlDownloaded);
      mDeviceIcon[index] = new DlnaDeviceIcon(mimeType, width, height,
          depth, urlDownloaded);
    }
  }
  
  /**
   * Each call allocates a fresh array and discards any icons already set. A negative count makes
   * the allocation throw NegativeArraySizeException.
   */
  public void setDeviceIconCount(int deviceIconCount) {
    mDeviceIconCount = deviceIconCount;
    mDeviceIcon = new DlnaDeviceIcon[mDeviceIconCount];
    if(mDeviceIcon == null) Log.i(TAG, "mDeviceIcon == null");
    else Log.i(TAG, "setDeviceIconCount = " + deviceIconCount);
  }
  
  public void setOptionalStatus(String name, boolean enabled) {
    if (enabled) {
      mOptionalStatusList.addAction(name);
    } else {
      mOptionalStatusList.removeAction(name);
    }
  }
  
  public void setProperties(String deviceName, String deviceUdn,
      int deviceMode) {
    mDeviceName = deviceName;
    mDeviceUdn = deviceUdn;
    mDeviceMode = deviceMode;
  }
  
  /**
   * Both branches hand the flags to the protocol info list together with the string.
   */
  public void setProtocolInfo(String protocolInfo, int flags,
      boolean enabled) {
    if (enabled) {
      mProtocolInfoList.addProtocolInfo(protocolInfo, flags);
    } else {
      mProtocolInfoList.removeProtocolInfo(protocolInfo, flags);
    }
  }
}
