/*
 * Carries the file name and mode of an open request, tagged with the fixed code 151 along with the
 * service and event IDs. The constructor takes the path before the mode.
 */
package com.motorola.android.dlna.virtualdir;

import com.motorola.android.dlna.DlnaRequestEvent;

public class DlnaVdOpenFileRequestEvent extends DlnaRequestEvent {

    private String mFileName;

    private int mMode;

    public DlnaVdOpenFileRequestEvent() {

    }

    public DlnaVdOpenFileRequestEvent(int serviceId, int eventId, String path, int mode) {
        super(serviceId, 151, eventId);
        mFileName = path;
        mMode = mode;
    }

    public String fileName() {
        return mFileName;
    }

    public int mode() {
        return mMode;
    }
}
