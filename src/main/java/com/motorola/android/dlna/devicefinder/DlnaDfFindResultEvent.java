package com.motorola.android.dlna.devicefinder;

import com.motorola.android.dlna.DlnaResultEvent;

/**
 * Result event for a request to find a specific device on the network.
 */
public class DlnaDfFindResultEvent extends DlnaResultEvent
{

    private String mDeviceUdn;

    /**
     * Leaves the UDN null. The full constructor gives event type 104.
     */
    public DlnaDfFindResultEvent()
    {

    }

    public DlnaDfFindResultEvent(int sessionId, int resultCode,
            int requestId, String deviceUdn)
    {
        // resultCode and requestId are handled by DlnaResultEvent; only the UDN is kept here.
        super(sessionId, 104, resultCode, requestId);
        this.mDeviceUdn = deviceUdn;
    }

	/**
	 * Get the target device's Udn. 
	 * 
	 * @return the target device's Udn
	 */
    public String deviceUdn()
    {
        return mDeviceUdn;
    }

}
