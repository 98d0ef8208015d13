/*
 * Carries the logical path and type of a file info request, tagged with the fixed code 150 along
 * with the service and event IDs. The no-argument constructor leaves the path null and the type 0.
 */
package com.motorola.android.dlna.virtualdir;

import com.motorola.android.dlna.DlnaRequestEvent;

public class DlnaVdGetFileInfoRequestEvent extends DlnaRequestEvent {

    private String mLogicalPath;

    private int mType;

    public DlnaVdGetFileInfoRequestEvent() {

    }

    public DlnaVdGetFileInfoRequestEvent(int serviceId, int eventId, int type, String path) {
        super(serviceId, 150, eventId);
        mType = type;
        mLogicalPath = path;
    }

    public String logicalPath() {
        return mLogicalPath;
    }

    public int type() {
        return mType;
    }
}
