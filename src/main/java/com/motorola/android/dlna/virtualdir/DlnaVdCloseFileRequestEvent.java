/*
 * Holds the file handle of a close request and passes the fixed code 155, with the service and
 * event IDs, to DlnaRequestEvent. The no-argument constructor calls the superclass's no-argument
 * constructor and leaves the handle at 0.
 */
package com.motorola.android.dlna.virtualdir;

import com.motorola.android.dlna.DlnaRequestEvent;

public class DlnaVdCloseFileRequestEvent extends DlnaRequestEvent {

    private int mFileHandle;

    public DlnaVdCloseFileRequestEvent() {

    }

    public DlnaVdCloseFileRequestEvent(int serviceId, int eventId, int handle) {
        super(serviceId, 155, eventId);
        mFileHandle = handle;
    }

    public int fileHandle() {
        return mFileHandle;
    }
}
