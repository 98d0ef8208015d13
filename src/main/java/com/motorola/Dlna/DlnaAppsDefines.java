package com.motorola.Dlna;

/**
 * Constants shared by the DLNA screens.
 */
public final class DlnaAppsDefines {

    /**
     * Which device list a list screen shows (extra "index").
     */
    public static final class ListType {
        public static final int TRUSTED = 0;
        public static final int BANNED = 1;
    }
}
