package com.motorola.Dlna;

/**
 * Result of a content-directory CreateObject (an upload): error code (0 on success), the new
 * object's id and the physical path where its file is to be written.
 */
public class CreateObjectResultData {
    public int mErrorCode;
    public String mObjectID;
    public String mPhyPath;
}
