/*
 * Holds the full description of a discovered device: type, DLNA, local and wake flags, UDN, names,
 * spec version, manufacturer data, MAC and icons, all set by the full constructor. Icon parsing
 * follows the same steps as in DlnaDfDeviceAddedEvent, with the comma-separated icon string
 * becoming an array of DlnaDeviceIcon sized by the given icon count. There are no setters, so
 * values stay as constructed. The no-argument constructor leaves the strings and the icon array
 * null and the flags false.
 */
package com.motorola.android.dlna.devicefinder;

import android.util.Log;

import com.motorola.android.dlna.utility.DlnaDeviceIcon;

public class DlnaDfDeviceProperties {
    private String TAG = "DlnaDfDeviceAddedEvent";	
    private int mDeviceType;

    private boolean mIsDlna;
    private boolean mIsLocal;
    private boolean mIsMagicPacketWakeSupported;

    private String mDeviceUdn;
    private String mFriendlyName;
    private String mSpecVersion;
    private String mManufactureName;
    private String mManufactureSN;
    private String mDeviceMac;

    private String mDeviceIconListInString;
    private DlnaDeviceIcon[] mDeviceIconList;

    /**
     * Written to the log at construction but not returned by any getter.
     */
    private String mHostPort;

    /**
     * Declared size of the icon array, taken from the caller rather than counted from the string.
     */
    private int mIconListSize;

    public DlnaDfDeviceProperties() {

    }    

    public DlnaDfDeviceProperties(int nativeDeviceType, boolean bIsDlnaDevice,
            boolean bIsLocal, boolean bIsMagicPacketWakeSupported, String deviceUdn, String friendlyName,
            String specVersion, String manufactureName, String manufactureSN,
            String deviceMac, int iconListSize, String deviceIconListString,
            String hostPort) {
        this.mDeviceType = nativeDeviceType;
        this.mIsDlna = bIsDlnaDevice;
        this.mIsLocal = bIsLocal;
        this.mIsMagicPacketWakeSupported = bIsMagicPacketWakeSupported;
        this.mDeviceUdn = deviceUdn;
        this.mFriendlyName = friendlyName;
        this.mSpecVersion = specVersion;
        this.mManufactureName = manufactureName;
        this.mManufactureSN = manufactureSN;
        this.mDeviceMac = deviceMac;

        this.mIconListSize = iconListSize;
        this.mDeviceIconListInString = deviceIconListString;

        this.mHostPort = hostPort;
        Log.i(TAG, "hostPort = " + this.mHostPort);

        // Called last so that both icon fields are already set; the parse reads only those two and
        // writes only mDeviceIconList.
        parseDeviceIconInString2DeviceIconList();
    }

    /*
     * Icons are separated by "," and each icon's fields
     * (mimeType;width;height;depth;url) by ";"
     */
    private void parseDeviceIconInString2DeviceIconList()
    {
        Log.i(TAG, "iconListSize = " + this.mIconListSize);

        // With iconListSize 0 or below the array stays null even when the icon string is
        // non-empty.
        if (this.mIconListSize > 0)
        {
            this.mDeviceIconList = new DlnaDeviceIcon[this.mIconListSize];
        }
        else
        {
            return;
        }

        // Reached with the array allocated, so a null string gives an array of all-null slots.
        if (this.mDeviceIconListInString == null)
        {
            return;
        }

        String split[];
        split = this.mDeviceIconListInString.split(",");

        if (split != null)
        {
            DlnaDeviceIcon tempIcon;
            // Example: iconListSize 3 and string "a;1;1;8;u1,b;2;2;8;u2" give count = min(3, 2) =
            // 2, so slots 0 and 1 are filled and slot 2 stays null.
            int count = Math.min(this.mIconListSize, split.length);

            for (int i = 0; i < count; i++)
            {
                String split2[];
                split2 = split[i].split(";");

                // An entry needs at least five ';' fields, taken as mimeType, width, height, depth
                // and url in that order. Shorter entries leave their slot null, and anything after
                // the fifth field is ignored.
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
     * Hands out the internal array, not a copy; it may be null or contain null slots.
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

    public boolean isDlna() {
        return this.mIsDlna;
    }

    public boolean isLocal() {
        return this.mIsLocal;
    }

    public boolean isMagicPacketWakeSupported() {
        return this.mIsMagicPacketWakeSupported;
    }

    public String manufactureName() {
        return this.mManufactureName;
    }

    public String manufactureSN() {
        return this.mManufactureSN;
    }

    public String specVersion() {
        return this.mSpecVersion;
    }

}
