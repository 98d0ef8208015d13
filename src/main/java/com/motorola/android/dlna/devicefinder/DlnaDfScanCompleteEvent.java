package com.motorola.android.dlna.devicefinder;

import com.motorola.android.dlna.DlnaResultEvent;

/** Result event for a completed scan of the network. */

public class DlnaDfScanCompleteEvent extends DlnaResultEvent
{

    private int mDeviceType;

    /**
     * Leaves the device type 0.
     */
    public DlnaDfScanCompleteEvent()
    {

    }

    public DlnaDfScanCompleteEvent(int sessionId, int resultCode,
            int requestId, int deviceType)
    {
        // Event type 103. resultCode and requestId are handled by DlnaResultEvent.
        super(sessionId, 103, resultCode, requestId);
        this.mDeviceType = deviceType;
    }

	/**
	 * Get the target device type 
	 * @return the target device type;
	 */
    public int deviceType()
    {
        return mDeviceType;
    }

}
