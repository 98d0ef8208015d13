/*
 * Implements DlnaVdInterface by forwarding each call to the matching DlnaNative static method,
 * prefixed with the service ID fixed at construction. Methods taking directory names or paths
 * reject null or empty strings with DlnaException code -4 before anything reaches native code. The
 * result methods pass the caller's eventId back with the outcome. writeFileResult does nothing.
 */
package com.motorola.android.dlna.virtualdir;

import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaNative;
import com.motorola.android.dlna.utility.DlnaLog;

public class DlnaVdInterfaceImpl implements DlnaVdInterface {

    /**
     * Set once in the constructor and passed as the first argument of every native call.
     */
    private int mServiceId;

    public DlnaVdInterfaceImpl(int serviceId) {
        mServiceId = serviceId;
    }

    /**
     * A null or empty name throws before any logging or native call; removeVirtualDir applies the
     * same check.
     */
    @Override
    public void addVirtualDir(String dirName) throws DlnaException {
        if (dirName == null || dirName.length() <= 0) {
            throw new DlnaException("Invalid parameter!", -4);
        } else {
            DlnaLog.info("Dir Name = " + dirName);
            DlnaNative.addVirtualDir(mServiceId, dirName);
        }
    }

    @Override
    public void closeFileResult(int eventId, int result) throws DlnaException {
        DlnaNative.closeFileResult(mServiceId, eventId, result);
    }

    /**
     * Both paths must be non-empty, otherwise DlnaException code -4 is thrown and no native call
     * is made.
     */
    @Override
    public void getFileInfoResult(int eventId, int result, String logicalPath, String resPath)
            throws DlnaException {
        if (logicalPath == null || logicalPath.length() <= 0) {
            throw new DlnaException("Invalid parameter!", -4);
        } else if (resPath == null || resPath.length() <= 0) {
            throw new DlnaException("Invalid parameter!", -4);
        } else {
            DlnaLog.info("serialNumber = " + eventId + "resultCode = " + result + "logcialPath = "
                    + logicalPath + "path = " + resPath);
            DlnaNative.getFileInfoResult(mServiceId, eventId, result, logicalPath, resPath);
        }
    }

    /**
     * Unlike the four-argument form, only logicalPath is validated here. resPath and the size,
     * MIME type and date strings go to native code as given, null included.
     */
    @Override
    public void getFileInfoResult(int eventId, int result, String logicalPath, String resPath,
            int type, String fileSize, String mimeType, String modificationDate, boolean isImported)
            throws DlnaException {
        if (logicalPath == null || logicalPath.length() <= 0) {
            throw new DlnaException("Invalid parameter!", -4);
        } else {
            DlnaLog.info("getFileInfoResult()->serialNumber = " + eventId + ", resultCode = "
                    + result + ", logcialPath = " + logicalPath + ", path = " + resPath
                    + ", profile = " + type);
            DlnaLog.info("getFileInfoResult()->fileSize = " + fileSize + ", mimeType = " + mimeType
                    + ", changeTime = " + modificationDate + ", convertFlag = " + isImported);
            if (logicalPath == null || logicalPath.length() <= 0) {
                throw new DlnaException("Invalid logcialPath!", -4);
            } else {
                DlnaNative.getFileInfoResult(mServiceId, eventId, result, logicalPath, resPath,
                        type, fileSize, mimeType, modificationDate, isImported);
            }
        }

    }

    /**
     * Returns a constant name without any native call.
     */
    @Override
    public java.lang.String getInterfaceName() {
        return "VirtualDirectory";
    }

    /**
     * Each server query goes straight to native code for this service ID; nothing is cached here.
     */
    @Override
    public String getServerIpAddress() throws DlnaException {
        DlnaLog.info("getServerIpAddress ");
        return DlnaNative.getServerIpAddress(mServiceId);
    }

    @Override
    public int getServerPort() throws DlnaException {
        DlnaLog.info("getServerPort ");
        return DlnaNative.getServerPort(mServiceId);
    }

    @Override
    public void openFileResult(int eventId, int fileHandle) throws DlnaException {
        DlnaLog
                .info("openFileResult()->serialNumber = " + eventId + ", fileHandle = "
                        + fileHandle);
        DlnaNative.openFileResult(mServiceId, eventId, fileHandle);
    }

    /**
     * buffer and actulSize are passed through as given, without checking actulSize against
     * buffer.length.
     */
    @Override
    public void readFileResult(int eventId, int fileHandle, int actulSize, byte[] buffer)
            throws DlnaException {
        DlnaLog.info("readFileResult()->serialNumber = " + eventId + ", resultCode = " + fileHandle
                + ", actulSize = " + actulSize);
        DlnaNative.readFileResult(mServiceId, eventId, fileHandle, actulSize, buffer);
    }

    /**
     * This class keeps no directory list of its own, so only native code is told to remove them.
     */
    @Override
    public void removeAllVirtualDirs() throws DlnaException {
        DlnaLog.info("Enter");
        DlnaNative.removeAllVirtualDirs(mServiceId);
    }

    @Override
    public void removeVirtualDir(String dirName) throws DlnaException {
        if (dirName == null || dirName.length() <= 0) {
            throw new DlnaException("Invalid parameter!", -4);
        } else {
            DlnaLog.info("Dir Name = " + dirName);
            DlnaNative.removeVirtualDir(mServiceId, dirName);
        }
    }

    @Override
    public void seekFileResult(int eventId, int result) throws DlnaException {
        DlnaLog.info("seekFileResult()->serialNumber = " + eventId + ", resultCode = " + result);
        DlnaNative.seekFileResult(mServiceId, eventId, result);
    }

    // Write operation not supported!
    @Override
    public void writeFileResult(int eventId, int result, int writtenSize) throws DlnaException {
    }
}
