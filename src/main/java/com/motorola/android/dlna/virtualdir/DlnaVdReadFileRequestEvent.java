/*
 * Carries the file handle and requested byte count of a read request, tagged with the fixed code
 * 152. The constructor takes the handle before the size, and the no-argument form leaves both at
 * 0.
 */
package com.motorola.android.dlna.virtualdir;

import com.motorola.android.dlna.DlnaRequestEvent;

public class DlnaVdReadFileRequestEvent extends DlnaRequestEvent {

    private int mBufferLenght;

    private int mFileHandle;

    public DlnaVdReadFileRequestEvent() {

    }

    public DlnaVdReadFileRequestEvent(int serviceId, int eventId, int handle, int size) {
        super(serviceId, 152, eventId);
        mFileHandle = handle;
        mBufferLenght = size;
    }

    public int bufferLenght() {
        return mBufferLenght;
    }

    public int fileHandle() {
        return mFileHandle;
    }
}
