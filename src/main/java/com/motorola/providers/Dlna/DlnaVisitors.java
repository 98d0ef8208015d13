/*
 * Declares the content provider contract for DLNA data. For each table it gives a content URI,
 * directory and item MIME types, column names, a standard projection, and the cursor index of each
 * projected column. It holds only constants, and the private constructors prevent instances.
 */
package com.motorola.providers.Dlna;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DlnaVisitors {
    private DlnaVisitors() {}

    public static final class Visitors implements BaseColumns {
        private Visitors() {}

        /**
         * Each row describes a device by name, UDN, MAC, IP, type and access right; BaseColumns
         * supplies _ID.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.mototola.providers.Dlna/visitors");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/visitors";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/visitors";
        /**
         * Sorts rows so the largest timeStamp comes first.
         */
        public static final String DEFAULT_SORT_ORDER = "timeStamp DESC";

        public static final String NAME = "name";
        public static final String USER_DEFINED_NAME = "userDefinedName";
        public static final String UDN = "udn";
        public static final String MAC = "mac";
        public static final String IP = "ip";
        public static final String DEVICE_TYPE = "deviceType";
        public static final String ACCESS_RIGHT = "accessRight";
        public static final String TIME_STAMP = "timeStamp";
        public static final String DMR_NAME = "dmrName";

        /**
         * UDN and DMR_NAME are columns but are left out of this projection, so they have no index
         * constants.
         */
        public static final String[] VISITOR_PROJECTION = new String[] {
            _ID, NAME, USER_DEFINED_NAME, MAC, IP, DEVICE_TYPE, ACCESS_RIGHT, TIME_STAMP
        };

        /**
         * Each index equals the column's position in VISITOR_PROJECTION, and reordering the array
         * means renumbering these. For example, TIME_STAMP is eighth in the array, so its index is
         * 7.
         */
        public static final int VISITOR_ID_INDEX = 0;
        public static final int VISITOR_NAME_INDEX = 1;
        public static final int VISITOR_USER_DEFINED_NAME_INDEX = 2;
        public static final int VISITOR_MAC_INDEX = 3;
        public static final int VISITOR_IP_INDEX = 4;
        public static final int VISITOR_DEVICE_TYPE_INDEX = 5;
        public static final int VISITOR_ACCESS_RIGHT_INDEX = 6;
        public static final int VISITOR_TIME_STAMP_INDEX = 7;
    }

    public static final class Dmrs implements BaseColumns {
        private Dmrs() {}

        public static final Uri CONTENT_URI = Uri.parse("content://com.mototola.providers.Dlna/dmrs");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/dmrs";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/dmrs";

        public static final String MAC = "mac";
        public static final String NAME = "name";
        public static final String UDN = "udn";

        /**
         * The column order here fixes DMR_ID_INDEX through DMR_UDN_INDEX as 0 to 3.
         */
        public static final String[] DMR_PROJECTION = new String[] {
            _ID, MAC, NAME, UDN
        };

        public static final int DMR_ID_INDEX = 0;
        public static final int DMR_MAC_INDEX = 1;
        public static final int DMR_NAME_INDEX = 2;
        public static final int DMR_UDN_INDEX = 3;
    }

    public static final class DlnaProfile implements BaseColumns {
        private DlnaProfile() {}

        public static final Uri CONTENT_URI = Uri.parse("content://com.mototola.providers.Dlna/dlna_profile");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/dlna_profile";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/dlna_profile";

        public static final String DLNA_PROFILE = "dlna_profile";

        /**
         * There are only two columns, so the indexes are 0 for _ID and 1 for the profile text.
         */
        public static final String[] DLNA_PROFILE_PROJECTION = new String[] {
            _ID, DLNA_PROFILE
        };

        public static final int DLNA_PROFILE_ID_INDEX = 0;
        public static final int DLNA_PROFILE_INDEX = 1;
    }

    public static final class LastScan implements BaseColumns {
        private LastScan() {}

        public static final Uri CONTENT_URI = Uri.parse("content://com.mototola.providers.Dlna/lastscan");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/last_scan";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/last_scan";

        /**
         * The constant's name differs from the stored column name, which is "time".
         */
        public static final String LAST_SCAN = "time";

        public static final String[] LAST_SCAN_PROJECTION = new String[] {
            _ID, LAST_SCAN
        };

        /**
         * These are positions in LAST_SCAN_PROJECTION, as with the other tables.
         */
        public static final int LAST_SCAN_ID_INDEX = 0;
        public static final int LAST_SCAN_INDEX = 1;
    }
}
