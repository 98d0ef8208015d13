/*
 * Carries the details of a newly found device as an event. The full constructor stores the native
 * values, tags the event with the session ID, and at once turns the flat icon string into an array
 * of DlnaDeviceIcon objects that deviceIconList() returns. The no-argument constructor skips all
 * of this, leaving every field at its default and the icon array null.
 */
package com.motorola.android.dlna.devicefinder;

import android.util.Log;

import com.motorola.android.dlna.DlnaEvent;
import com.motorola.android.dlna.utility.DlnaDeviceIcon;

public class DlnaDfDeviceAddedEvent extends DlnaEvent {

	private String TAG = "DlnaDfDeviceAddedEvent";
    private boolean mIsLocal;

    private int mDeviceType;
    private boolean mIsMagicPacketWakeSupported;

    private String mDeviceUdn;
    private String mDeviceMac;
    private String mFriendlyName;

    /**
     * Raw icon text as received; it is kept after parsing but no getter here returns it.
     */
    private String mDeviceIconListInString;
    private int mIconListSize;
    private DlnaDeviceIcon mDeviceIconList[];

    /**
     * Written to the log at construction but not returned by any getter in this class.
     */
    private String mHostPort;

    public DlnaDfDeviceAddedEvent() {

    }

    public DlnaDfDeviceAddedEvent(int sessionId, int nativeDeviceType,
            boolean bIsLocal, boolean bIsMagicPacketWakeSupported,
            String deviceUdn, String deviceMac, String friendlyName,
            int iconListSize, String deviceIconListString, String hostPort) {

        super(sessionId, 101);
        this.mDeviceType = nativeDeviceType;
        this.mIsLocal = bIsLocal;
        this.mIsMagicPacketWakeSupported = bIsMagicPacketWakeSupported;
        this.mDeviceUdn = deviceUdn;
        this.mDeviceMac = deviceMac;
        this.mFriendlyName = friendlyName;
        this.mIconListSize = iconListSize;
        this.mDeviceIconListInString = deviceIconListString;

        this.mHostPort = hostPort;
        Log.i(TAG, "hostPort = " + this.mHostPort);

        // Must run after mIconListSize and mDeviceIconListInString are assigned, since the parse
        // reads both.
        parseDeviceIconInString2DeviceIconList();
    }

    /*
     * Icons are separated by "," and each icon's fields
     * (mimeType;width;height;depth;url) by ";"
     */
    private void parseDeviceIconInString2DeviceIconList()
    {
        Log.i(TAG, "iconListSize = " + this.mIconListSize);

        // A size of zero or less leaves mDeviceIconList null rather than an empty array, so
        // callers of deviceIconList() must handle null.
        if (this.mIconListSize > 0)
        {
            this.mDeviceIconList = new DlnaDeviceIcon[this.mIconListSize];
        }
        else
        {
            return;
        }

        // The array already exists at this point, so a null string yields iconListSize null slots.
        if (this.mDeviceIconListInString == null)
        {
            return;
        }

        String split[];
        split = this.mDeviceIconListInString.split(",");

        if (split != null)
        {
            DlnaDeviceIcon tempIcon;
            // Entries past iconListSize are ignored, and if the string holds fewer entries the
            // trailing slots stay null.
            int count = Math.min(this.mIconListSize, split.length);

            for (int i = 0; i < count; i++)
            {
                String split2[];
                split2 = split[i].split(";");

                // Entries with fewer than five fields leave their slot null; String.split drops
                // trailing empty strings, so "image/png;48;48;24;" gives four fields and is
                // skipped, while fields after the fifth are ignored.
                if (split2 != null && split2.length >= 5)
                {
                    tempIcon = new DlnaDeviceIcon(split2[0], split2[1], split2[2], split2[3], split2[4]);

                    Log.i(TAG, "icon mimeType = " + split2[0] + ", width = " + split2[1] + ", height = " + split2[2]
                            + ", depth = " + split2[3] + ",url = " + split2[4]);

                    this.mDeviceIconList[i] = tempIcon;
                }
            }
        }
    }

    /**
     * Returns the internal array itself, which may be null or hold null slots.
     */
    public DlnaDeviceIcon[] deviceIconList() {
        return this.mDeviceIconList;
    }

    public String deviceMac() {
        return this.mDeviceMac;
    }

    public int deviceType() {
        return this.mDeviceType;
    }

    public String deviceUdn() {
        return this.mDeviceUdn;
    }

    public String friendlyName() {
        return this.mFriendlyName;
    }

    public boolean isLocal() {
        return this.mIsLocal;
    }

    public boolean isMagicPacketWakeSupported() {
        return this.mIsMagicPacketWakeSupported;
    }

}
