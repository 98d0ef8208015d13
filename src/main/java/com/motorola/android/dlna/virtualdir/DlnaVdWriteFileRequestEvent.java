/*
 * Carries a write request's file handle, data array and length, tagged with the fixed code 153.
 * The field holds the caller's array reference, so later changes by either side are visible
 * through buffer(). The length is stored separately and never checked against the array size.
 */
package com.motorola.android.dlna.virtualdir;

import com.motorola.android.dlna.DlnaRequestEvent;

public class DlnaVdWriteFileRequestEvent extends DlnaRequestEvent {

    private int mFileHandle;

    private byte[] mBuffer;

    private int mBufferLenght;

    public DlnaVdWriteFileRequestEvent() {

    }

    public DlnaVdWriteFileRequestEvent(int serviceId, int eventId, int handle, byte[] buffer,
            int length) {
        super(serviceId, 153, eventId);
        mFileHandle = handle;
        mBuffer = buffer;
        mBufferLenght = length;
    }

    public byte[] buffer() {
        return mBuffer;
    }

    public int bufferLenght() {
        return mBufferLenght;
    }

    public int fileHandle() {
        return mFileHandle;
    }
}
