/*
 * Turns a list of SmallItems into events: run sorts them newest first, cuts the sorted list
 * wherever startsNewEvent says, and names each event; the getters then read the results by event
 * index. Results stay until the next run, which clears them. Names come from DateUtils and, when
 * enabled, from the Android Geocoder.
 */
package com.android.gallery3d.data;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.format.DateUtils;

import com.android.gallery3d.util.GalleryUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Groups media items into events by the time they were taken, newest event first: an item
 * starts a new event when more than MAX_GAP_MS lies between it and the item taken just before,
 * or when both have a location and lie more than MAX_DISTANCE_KM apart. Each event is named by
 * its dates, and by its place when geocoding is on and the device can geocode.
 */
public class TimeClustering {
    /**
     * 3 hours, or 10,800,000 ms; a gap of exactly that keeps two items together, since the test is
     * strictly greater.
     */
    static final long MAX_GAP_MS = 3 * 60 * 60 * 1000L;
    static final double MAX_DISTANCE_KM = 50;
    private static final double EARTH_RADIUS_KM = 6371;

    /** What clustering needs of an item. */
    public static class SmallItem {
        public Path path;
        public long dateInMs;
        public double lat;
        public double lng;
        public int mediaType;
    }

    private final Context mContext;
    private final ArrayList<ArrayList<SmallItem>> mClusters = new ArrayList<ArrayList<SmallItem>>();
    private final ArrayList<String> mNames = new ArrayList<String>();
    private boolean mGeocodingEnabled = true;

    public TimeClustering(Context context) {
        mContext = context;
    }

    public void setGeocodingEnabled(boolean enabled) {
        mGeocodingEnabled = enabled;
    }

    public void run(List<SmallItem> items) {
        // Sorting a copy leaves the caller's list in its own order.
        ArrayList<SmallItem> sorted = new ArrayList<SmallItem>(items);
        Collections.sort(sorted, new Comparator<SmallItem>() {
            @Override
            public int compare(SmallItem a, SmallItem b) {
                // Comparing b before a puts the larger time first, so the walk goes from newest to
                // oldest.
                return Long.compare(b.dateInMs, a.dateInMs);
            }
        });
        mClusters.clear();
        mNames.clear();
        ArrayList<SmallItem> current = null;
        SmallItem previous = null;
        for (SmallItem item : sorted) {
            // Because previous is the newer item, startsNewEvent gets its arguments in the order
            // it expects; items at 15:00 and 11:30 lie 3.5 hours apart, so the 11:30 item opens a
            // new event. Each new list gets its item at once, so no event is empty.
            if (current == null || startsNewEvent(previous, item)) {
                current = new ArrayList<SmallItem>();
                mClusters.add(current);
            }
            current.add(item);
            previous = item;
        }
        for (ArrayList<SmallItem> cluster : mClusters) {
            mNames.add(nameOf(cluster));
        }
    }

    private static boolean startsNewEvent(SmallItem newer, SmallItem older) {
        if (newer.dateInMs - older.dateInMs > MAX_GAP_MS) return true;
        // Distance counts only when both items pass isValidLocation; otherwise the time test alone
        // decides.
        return GalleryUtils.isValidLocation(newer.lat, newer.lng)
                && GalleryUtils.isValidLocation(older.lat, older.lng)
                && distanceKm(newer, older) > MAX_DISTANCE_KM;
    }

    private static double distanceKm(SmallItem a, SmallItem b) {
        double lat1 = Math.toRadians(a.lat);
        double lat2 = Math.toRadians(b.lat);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Great-circle distance by the haversine formula; min(1, ...) keeps rounding from pushing
        // asin out of its domain. Two items half a degree of latitude apart come to about 6371 *
        // 0.00873 = 55.6 km, over the limit of 50.
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private String nameOf(ArrayList<SmallItem> cluster) {
        // The list runs newest first, so its first item is the newest and its last the oldest.
        long newest = cluster.get(0).dateInMs;
        long oldest = cluster.get(cluster.size() - 1).dateInMs;
        String dates = DateUtils.formatDateRange(mContext, oldest, newest,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        String place = mGeocodingEnabled ? placeOf(cluster) : null;
        return place == null ? dates : place + ", " + dates;
    }

    private String placeOf(ArrayList<SmallItem> cluster) {
        if (!Geocoder.isPresent()) return null;
        for (SmallItem item : cluster) {
            if (!GalleryUtils.isValidLocation(item.lat, item.lng)) continue;
            try {
                // Looks up one address per located item, in event order, and returns the first
                // locality found; items whose address has no locality are passed over.
                List<Address> found = new Geocoder(mContext).getFromLocation(item.lat, item.lng, 1);
                if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) {
                    return found.get(0).getLocality();
                }
            } catch (IOException e) {
                // An IOException from the geocoder ends the search, and the event is then named by
                // its dates alone.
                return null;
            }
        }
        return null;
    }

    public int getNumberOfClusters() {
        return mClusters.size();
    }

    /** The paths of event index's items, newest first. */
    public ArrayList<Path> getCluster(int index) {
        ArrayList<Path> paths = new ArrayList<Path>();
        for (SmallItem item : mClusters.get(index)) {
            paths.add(item.path);
        }
        return paths;
    }

    public String getClusterName(int index) {
        return mNames.get(index);
    }
}
