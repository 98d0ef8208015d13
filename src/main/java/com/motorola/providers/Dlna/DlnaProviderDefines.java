/*
 * Shared constants and plain data holders for the Dlna provider: an authority string, integer
 * result codes, and Visitor records describing a device.
 */
package com.motorola.providers.Dlna;

import java.util.Vector;

public class DlnaProviderDefines {
    public static final String AUTHORITY = "com.mototola.providers.Dlna";

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_LENGTH_TOO_LONG = 2;

    public static class DmrItem {
        public String name;
        public String udn;
    }

    public static class Visitor {
        public String mac;
        public String name; //friend name
        public String userDefinedName; //can override friend name
        public String IP;
        public long timeStamp;
        public int deviceType;
        /**
         * Each entry pairs a renderer name with its udn.
         */
        public Vector<DmrItem> dmrList;
        public int accessRight;
    }
}
