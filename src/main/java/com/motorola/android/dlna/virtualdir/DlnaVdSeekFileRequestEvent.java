/*
 * Carries a seek request's long offset, file handle and origin, tagged with the fixed code 154.
 * The constructor order is offset, handle, origin, which differs from the field order, so callers
 * must match the parameter order exactly.
 */
package com.motorola.android.dlna.virtualdir;

import com.motorola.android.dlna.DlnaRequestEvent;

public class DlnaVdSeekFileRequestEvent extends DlnaRequestEvent {

    private int mFileHandle;

    private long mOffset;

    private int mOrigin;

    public DlnaVdSeekFileRequestEvent() {

    }

    public DlnaVdSeekFileRequestEvent(int serviceId, int eventId, long offset, int handle, int origin) {
        super(serviceId, 154, eventId);
        mFileHandle = handle;
        mOffset = offset;
        mOrigin = origin;
    }

    public int fileHandle() {
        return mFileHandle;
    }

    public long offset() {
        return mOffset;
    }

    public int origin() {
        return mOrigin;
    }
}
