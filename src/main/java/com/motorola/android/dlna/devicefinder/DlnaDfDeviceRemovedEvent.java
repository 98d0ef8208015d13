package com.motorola.android.dlna.devicefinder;

import com.motorola.android.dlna.DlnaEvent;

/**
 * Event type 102, carrying only the type and UDN of the removed device.
 */
public class DlnaDfDeviceRemovedEvent extends DlnaEvent
{

    private int mDeviceType;
    private String mDeviceUdn;

    /**
     * Leaves the UDN null and the device type 0.
     */
    public DlnaDfDeviceRemovedEvent()
    {

    }

    public DlnaDfDeviceRemovedEvent(int sessionId, int deviceType, String deviceUdn)
    {
        super(sessionId, 102);
        this.mDeviceType = deviceType;
        this.mDeviceUdn = deviceUdn;
    }

    /**
     * Get the Device type
     * @return The device type of the removed device
     */
    public int deviceType()
    {
        return mDeviceType;
    }

    /**
     * Get the Device UDN
     * @return The udn of the removed device
     */
    public String deviceUdn()
    {
        return mDeviceUdn;
    }

}
