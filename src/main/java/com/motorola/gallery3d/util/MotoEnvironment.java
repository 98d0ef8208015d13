/*
 * Looks up storage volumes through the platform mount service and reports on them: their mount
 * directories, mount state, removability, display name and a media type category. Every public
 * method first calls ready(), which connects to the service once and then refreshes the shared
 * static volume list on each call. When that fails, each method returns a fixed fallback such as
 * null, false, an empty array, Environment.MEDIA_REMOVED or MEDIA_TYPE_UNKNOWN. Per-path lookups
 * find a volume by exact path string through getStorageVolumeFromPath.
 */
package com.motorola.gallery3d.util;

import android.content.Context;
import android.os.Environment;
import android.os.Parcelable;
import android.os.ServiceManager;
import android.os.storage.IMountService;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class MotoEnvironment {
    private static final String TAG = "MotoEnvironment";

    // External storage types.
    public static final String MEDIA_TYPE_EMULATED = "EMULATED";     // Emulated flash
    public static final String MEDIA_TYPE_FLASH = "FLASH";           // Internal flash
    public static final String MEDIA_TYPE_SDCARD = "SDCARD";         // External SD card
    public static final String MEDIA_TYPE_USBDISK = "USBDISK";       // USB storage
    public static final String MEDIA_TYPE_UNKNOWN = "UNKNOWN";       // Unknown type

    /**
     * Connected lazily on the first ready() call and reused after that.
     */
    private static IMountService sMountService = null;
    /**
     * Replaced on every successful ready() call; index 0 is treated as the primary volume.
     */
    private static Parcelable[] sVolumeList = null;

    /**
     * The "external non-primary storage" directory. It may not be always
     * available. User should always check the storage state before using
     * the directory.
     */
    public static File getExternalAltStorageDirectory() {
        // Returns the first non-primary volume whose path does not start with /mnt/usbdisk. With
        // volumes [/storage/emulated/0, /mnt/usbdisk, /storage/sdcard1] the result is
        // /storage/sdcard1; it is null when only the primary and USB volumes exist.
        if (ready()) {
            // The first volume is the primary storage; skip it.
            for (int i = 1; i < sVolumeList.length; i++) {
                StorageVolume v = (StorageVolume) sVolumeList[i];

                // Ignore USB storage device in this API
                if (v.getPath().startsWith("/mnt/usbdisk"))
                    continue;
                return new File(v.getPath());
            }
        }
        return null;
    }

    /**
     * The state of the "external non-primary" storage.
     */
    public static String getExternalAltStorageState() {
        // ready() runs here and again inside each of the two calls below, so the volume list is
        // fetched up to three times.
        if (ready()) {
            File file = getExternalAltStorageDirectory();
            if (file != null)
                return getExternalStorageState(file.getPath());
        }
        return Environment.MEDIA_REMOVED;
    }

    public static String getExternalStorageState(String path) {
        if (ready()) {
            try {
                // Any exception from the service is logged and becomes MEDIA_REMOVED, the same
                // value returned for a missing volume.
                return sMountService.getVolumeState(path);
            } catch (Exception ex) {
                Log.e(TAG, "Error in getVolumeState() " + ex);
            }
        }
        return Environment.MEDIA_REMOVED;
    }

    public static File[] getExternalStorageDirectories() {
        ArrayList<File> directories = new ArrayList<File>();
        // Includes every volume in service order, the primary and USB disks too; the result is an
        // empty array when the service is unavailable.
        if (ready()) {
            for (Parcelable s : sVolumeList) {
                StorageVolume volume = (StorageVolume) s;
                directories.add(new File(volume.getPath()));
            }
        }
        return (File[]) directories.toArray(new File[directories.size()]);
    }

    public static boolean isExternalStorageRemovable(String path) {
        if (ready()) {
            StorageVolume volume = getStorageVolumeFromPath(path);
            if (volume != null)
                return volume.isRemovable();
        }
        return false;
    }

    public static String getExternalStorageDisplayName(String path, Context context) {
        if (ready()) {
            StorageVolume volume = getStorageVolumeFromPath(path);
            if (volume != null)
                return volume.getDescription(context);
        }
        return null;
    }

    /**
     * Returns external storage media type.
     * @param path Mount point of the external storage media.
     * @return {@link #MEDIA_TYPE_EMULATED}, {@link #MEDIA_TYPE_FLASH}
     *         {@link #MEDIA_TYPE_SDCARD}, {@link #MEDIA_TYPE_USBDISK},
     *         or {@link #MEDIA_TYPE_UNKNOWN}.
     */
    public static String getExternalStorageMediaType(String path) {
        if (ready()) {
            StorageVolume volume = getStorageVolumeFromPath(path);
            if (volume != null) {
                // The checks run in order, so an emulated volume is EMULATED even if it is
                // removable, and the /mnt/usbdisk prefix only matters for removable volumes. For
                // example, a removable volume at /mnt/usbdisk/1 gives USBDISK, and a removable one
                // at /storage/sdcard1 gives SDCARD.
                return volume.isEmulated() ? MEDIA_TYPE_EMULATED
                   : !volume.isRemovable() ? MEDIA_TYPE_FLASH
                   : volume.getPath().startsWith("/mnt/usbdisk") ? MEDIA_TYPE_USBDISK
                   : MEDIA_TYPE_SDCARD;
            }
        }
        return MEDIA_TYPE_UNKNOWN;
    }

    /**
     * Needs sVolumeList from a successful ready(), which every caller checks first. Matching uses
     * exact string equality, so a subdirectory of a mount point, or one with a trailing slash,
     * finds nothing and yields null.
     */
    private static StorageVolume getStorageVolumeFromPath(String path) {
        StorageVolume volume = null;
        for (Parcelable s : sVolumeList) {
            volume = (StorageVolume) s;
            if (volume != null && volume.getPath().equals(path))
                return volume;
        }
        return null;
    }

    private static boolean ready() {
        try {
            if (sMountService == null)
                sMountService = IMountService.Stub.asInterface(
                        ServiceManager.getService("mount"));
            if (sMountService != null) {
                // Refetched on each call so callers see volumes mounted or removed since the last
                // one. If this throws, the previous list stays in place but false is still
                // returned.
                sVolumeList = sMountService.getVolumeList();
                if (sVolumeList != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Falls through to the second log line and false, so callers use their fallback
            // values.
            Log.e(TAG, "Fail talk to mount service");
        }
        Log.e(TAG, "Fail to ready MotoEnvironment");
        return false;
    }
}
