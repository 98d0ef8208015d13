/*
 * Keeps a table of visiting devices and their DMR entries through a ContentResolver, with rows of
 * both tables linked by MAC address. Lookups, counts and removals run on the calling thread. Adds,
 * updates and time-stamp refreshes are queued with DLNAApplication.runInBackground and return 0 at
 * once. An access right of 0 or 1 narrows a query to that right, and any other value means all
 * visitors. addVisitor calls getVisitorCount and evicts the visitor with the earliest time stamp
 * once the table holds MAX_COUNT rows, deleting its DMR rows too.
 */
package com.motorola.providers.Dlna;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.motorola.Dlna.DLNAApplication;
import com.motorola.providers.Dlna.DlnaProviderDefines.DmrItem;
import com.motorola.providers.Dlna.DlnaProviderDefines.Visitor;
import com.motorola.providers.Dlna.DlnaVisitors.Dmrs;
import com.motorola.providers.Dlna.DlnaVisitors.Visitors;

import java.util.Vector;

public class DlnaVisitorManager {
    private static final String   TAG       = "DlnaVisitorManager";  //$NON-NLS-1$

    private static final boolean  DEBUG     = false;

    /**
     * Cap on visitor rows: an add that finds 50 or more rows first deletes the oldest one, so
     * inserting at 50 rows leaves 50.
     */
    private static final int      MAX_COUNT = 50;

    /**
     * Resolver taken from the constructor's Context; every query, insert, update and delete in
     * this class goes through it.
     */
    ContentResolver               cr        = null;

    /**
     * The number of visitor rows, counted by addVisitor before each add; -1 until then. At
     * MAX_COUNT or more the oldest visitor is deleted first.
     */
    private int                   count     = -1;

    public DlnaVisitorManager(Context context) {
        cr = context.getContentResolver();
    }

    /**
     * Returns a new Vector of visitors, each with its DMR list filled by a second query on the
     * same MAC. It returns null rather than an empty Vector when no visitor matches or the query
     * fails. A visitor with no DMR rows gets a null dmrList.
     */
    public Vector<Visitor> getVisitorList(int permission) {
        String selection = null;
        // Only 0 and 1 filter: for example, permission 1 gives the selection ACCESS_RIGHT=1, while
        // -1 leaves the selection null and lists every visitor.
        if (permission == 0 || permission == 1) {
            selection = Visitors.ACCESS_RIGHT + "=" + permission;
        }
        Vector<Visitor> visitorList = new Vector<Visitor>();
        Cursor cur = cr.query(Visitors.CONTENT_URI, Visitors.VISITOR_PROJECTION, selection, null, null);
        if (cur == null || cur.getCount() == 0) {
            visitorList = null;
        }
        else {
            if (cur.moveToFirst()) {
                do {
                    Visitor vis = new Visitor();
                    vis.name = cur.getString(Visitors.VISITOR_NAME_INDEX);
                    vis.userDefinedName = cur.getString(Visitors.VISITOR_USER_DEFINED_NAME_INDEX);
                    vis.mac = cur.getString(Visitors.VISITOR_MAC_INDEX);
                    vis.IP = cur.getString(Visitors.VISITOR_IP_INDEX);
                    vis.deviceType = cur.getInt(Visitors.VISITOR_DEVICE_TYPE_INDEX);
                    vis.accessRight = cur.getInt(Visitors.VISITOR_ACCESS_RIGHT_INDEX);
                    vis.timeStamp = cur.getLong(Visitors.VISITOR_TIME_STAMP_INDEX);
                    //get DMR list
                    vis.dmrList = new Vector<DmrItem>();
                    // One DMR query is run per visitor row, matched by the visitor's MAC as a
                    // bound argument.
                    Cursor cur2 = cr.query(Dmrs.CONTENT_URI, Dmrs.DMR_PROJECTION, Dmrs.MAC + "=?",
                            macArgs(vis.mac), null);
                    if (cur2 == null || cur2.getCount() == 0) {
                        vis.dmrList = null;
                    }
                    else {
                        if (cur2.moveToFirst()) {
                            do {
                                DmrItem drm = new DmrItem();
                                drm.name = cur2.getString(Dmrs.DMR_NAME_INDEX);
                                drm.udn = cur2.getString(Dmrs.DMR_UDN_INDEX);
                                vis.dmrList.add(drm);
                            }
                            while (cur2.moveToNext());
                        }
                    }
                    visitorList.add(vis);
                    // The inner cursor is closed for each visitor, after its rows have been
                    // copied.
                    if (cur2 != null) cur2.close();
                }
                while (cur.moveToNext());
            }
        }
        if (cur != null) cur.close();
        return visitorList;
    }

    /**
     * Adds a visitor to the Visitors table, or updates the existing visitor
     * with the same mac address. The work is done in the background; when the
     * list holds MAX_COUNT records or more, the oldest record is deleted first.
     * @return 0 -- return immediately.
     */
    public int addVisitor(final String name, final String userDefinedName, final String mac, final String IP,
            final int deviceType, final int accessRight, String udn) {
        // Runs on a background thread, so the method returns 0 before any row is written. Any
        // exception in the task ends it with no report.
        DLNAApplication.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Cursor cur = null;
                    // Counts all visitors (permission -1) and stores the result in the count field
                    // each time the task runs.
                    count = getVisitorCount(-1);
                    if (count >= MAX_COUNT) {
                        // the oldest visitor (first by time stamp) and its DMRs make room
                        cur = cr.query(Visitors.CONTENT_URI, Visitors.VISITOR_PROJECTION, null, null, Visitors.TIME_STAMP);
                        // Ascending time-stamp order puts the least recently added or updated
                        // visitor first.
                        cur.moveToFirst();
                        String deleteMac = cur.getString(Visitors.VISITOR_MAC_INDEX);
                        cur.close();
                        String selection = "visitors.MAC=?";
                        String selection1 = "dmrs.MAC=?";
                        // Both tables are cleared for the evicted MAC, so no DMR rows remain for a
                        // removed visitor.
                        cr.delete(Visitors.CONTENT_URI, selection, macArgs(deleteMac));
                        cr.delete(Dmrs.CONTENT_URI, selection1, macArgs(deleteMac));
                    }

                    //update visitors list based on mac address
                    cur = cr.query(Visitors.CONTENT_URI, Visitors.VISITOR_PROJECTION, Visitors.MAC + "=?",
                            macArgs(mac), null);
                    // The same values serve both insert and update, so all fields and the time
                    // stamp of an existing visitor are overwritten.
                    ContentValues values = new ContentValues();
                    values.put(Visitors.NAME, name);
                    values.put(Visitors.USER_DEFINED_NAME, userDefinedName);
                    values.put(Visitors.MAC, mac);
                    values.put(Visitors.IP, IP);
                    values.put(Visitors.DEVICE_TYPE, deviceType);
                    values.put(Visitors.ACCESS_RIGHT, accessRight);
                    Long now = Long.valueOf(System.currentTimeMillis());
                    values.put(Visitors.TIME_STAMP, now);
                    // If no row has this MAC, a new visitor is inserted; otherwise every row with
                    // the MAC is updated in place.
                    if (cur == null || cur.getCount() == 0) {
                        cr.insert(Visitors.CONTENT_URI, values);
                    }
                    else {
                        cr.update(Visitors.CONTENT_URI, //
                                values, //
                                Visitors.MAC + "=?", //
                                macArgs(mac));
                    }
                    if (cur != null) cur.close();
                }
                catch (Exception e) {
                    return;
                }
            }
        });
        return 0;
    }

    /**
     * Overwrites all fields and the time stamp of rows with the given MAC in the background.
     * Unlike addVisitor, it inserts nothing when no row matches, and it returns 0 before the
     * update runs.
     */
    public int updateVisitor(final String name, final String userDefinedName, final String mac, final String IP,
            final int deviceType, final int accessRight) {
        DLNAApplication.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    values.put(Visitors.NAME, name);
                    values.put(Visitors.USER_DEFINED_NAME, userDefinedName);
                    values.put(Visitors.MAC, mac);
                    values.put(Visitors.IP, IP);
                    values.put(Visitors.DEVICE_TYPE, deviceType);
                    values.put(Visitors.ACCESS_RIGHT, accessRight);
                    Long now = Long.valueOf(System.currentTimeMillis());
                    values.put(Visitors.TIME_STAMP, now);

                    cr.update(Visitors.CONTENT_URI, values, Visitors.MAC + "=?", macArgs(mac));
                }
                catch (Exception e) {
                    return;
                }
            }
        });
        return 0;
    }

    /**
     * Remove visitors and their DMRs by mac address
     * @param macList
     * @return 0
     */
    public int removeVisitors(Vector<String> macList) {
        // An empty list deletes nothing; a null list throws here.
        int size = macList.size();
        if (size > 0) {
            StringBuilder buf = new StringBuilder();
            StringBuilder buf2 = new StringBuilder();
            String selection;
            String selection2;
            String[] args = new String[size];
            // Builds one placeholder per MAC, joined by OR. For example, two MACs give
            // visitors.MAC=? OR visitors.MAC=? with the args in list order, and the same args
            // array serves both deletes.
            for (int i = 0; i < size; i++) {
                String mac = macList.elementAt(i);
                // String.valueOf turns a null entry into the text null rather than a null
                // argument.
                args[i] = String.valueOf(mac);
                buf.append("visitors.MAC=?");
                buf2.append("dmrs.MAC=?");
                if (i != size - 1) {
                    buf.append(" OR ");
                    buf2.append(" OR ");
                }
            }
            selection = buf.toString();
            selection2 = buf2.toString();
            cr.delete(Visitors.CONTENT_URI, selection, args);
            cr.delete(Dmrs.CONTENT_URI, selection2, args);
        }
        return 0;
    }

    /**
     * Deletes visitors with access right 0 or 1, or all visitors for any other value, removing
     * their DMR rows as well. Always returns 0.
     */
    public int removeAllVisitors(int permission) {
        String selection = null;
        if (permission == 0 || permission == 1) {
            selection = Visitors.ACCESS_RIGHT + "=" + permission;
            // DMR rows are deleted for each MAC of the matching visitors before the visitor rows
            // are deleted, because afterwards those MACs could no longer be found.
            Cursor cur = cr.query(Visitors.CONTENT_URI, Visitors.VISITOR_PROJECTION, selection, null, null);
            if (cur != null && cur.moveToFirst()) {
                do {
                    String mac = cur.getString(Visitors.VISITOR_MAC_INDEX);
                    String selection2 = Dmrs.MAC + "=?";
                    cr.delete(Dmrs.CONTENT_URI, selection2, macArgs(mac));
                }
                while (cur.moveToNext());
            }
            if (cur != null) cur.close();

        }
        else {
            // In the unfiltered case the whole DMR table is cleared.
            cr.delete(Dmrs.CONTENT_URI, null, null);
        }
        // selection is still null outside the filtered case, so this deletes every visitor.
        cr.delete(Visitors.CONTENT_URI, selection, null);
        return 0;
    }

    /**
     * Refreshes the time stamp of an existing visitor in the background, which moves it back from
     * the front of addVisitor's eviction order. Unknown MACs are left untouched.
     */
    public int updateTimeStamp(final String mac) {
        DLNAApplication.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // isVisitorExist throws on a null MAC, and the catch below ends the task in
                    // that case.
                    if (isVisitorExist(mac)) {
                        ContentValues values = new ContentValues();
                        Long now = Long.valueOf(System.currentTimeMillis());
                        values.put(Visitors.TIME_STAMP, now);
                        cr.update(Visitors.CONTENT_URI, values, Visitors.MAC + "=?", macArgs(mac));
                    }
                }
                catch (Exception e) {
                    return;
                }
            }
        });
        return 0;
    }

    /**
     * Counts rows by running the full projection query and reading the cursor size; a null cursor
     * yields 0. Permission follows the same 0/1/other rule as getVisitorList.
     */
    public int getVisitorCount(int permission) {
        String selection = null;
        // This local count shadows the field of the same name; only addVisitor sets the field.
        int count = 0;
        if (permission == 0 || permission == 1) {
            selection = Visitors.ACCESS_RIGHT + "=" + permission;
        }
        Cursor cur = cr.query(Visitors.CONTENT_URI, Visitors.VISITOR_PROJECTION, selection, null, null);
        if (cur != null) {
            count = cur.getCount();
            cur.close();
        }
        return count;
    }

    /**
     * Check whether a visitor exists based on visitor's mac address
     * @param mac
     * @return true -- visitor exists false -- visitor does not exist
     */
    public boolean isVisitorExist(String mac) {
        // An empty MAC is reported as absent without a query; a null MAC throws
        // NullPointerException.
        if (mac.length() > 0) {
            String selection = Visitors.MAC + "=?";
            Cursor cur = cr.query(Visitors.CONTENT_URI, Visitors.VISITOR_PROJECTION, selection, macArgs(mac), null);
            // A null cursor counts as not found.
            if (cur != null) {
                if (cur.getCount() > 0) {
                    if (cur != null) cur.close();
                    return true;
                }
                if (cur != null) cur.close();
                return false;
            }
        }
        return false;
    }

    /**
     * Wraps one MAC as the argument array for a MAC=? placeholder; String.valueOf maps null to the
     * text null.
     */
    private static String[] macArgs(String mac) {
        return new String[] { String.valueOf(mac) };
    }
}
