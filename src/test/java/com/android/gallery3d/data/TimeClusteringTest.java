/*
 * Feeds TimeClustering five items out of date order, with geocoding turned off, and checks the
 * clusters that come out. An 8 h gap separates the morning from the evening, and the distance
 * splits the last two shots despite their 1 h gap, which gives three clusters. Clusters are
 * numbered newest first, and the items within a cluster are listed newest first too.
 */
package com.android.gallery3d.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TimeClusteringTest {
    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * Builds the record that clustering reads: a local image path from the id, the date taken, and
     * the coordinates.
     */
    private static TimeClustering.SmallItem item(int id, long date, double lat, double lng) {
        TimeClustering.SmallItem s = new TimeClustering.SmallItem();
        s.path = Path.fromString("/local/image/item/" + id);
        s.dateInMs = date;
        s.lat = lat;
        s.lng = lng;
        return s;
    }

    @Test
    public void groupsByTimeGapAndDistance() {
        long day = 1_700_000_000_000L;
        ArrayList<TimeClustering.SmallItem> items = new ArrayList<TimeClustering.SmallItem>();
        // Morning event (2 h of shots), an evening event 8 h later, and a shot an hour after
        // that but 300 km away.
        items.add(item(1, day, 0, 0));
        items.add(item(2, day + 2 * HOUR, 48.85, 2.35));
        // Added after the +2 h shot, yet cluster 2 still lists the items by date, so the run does
        // not depend on input order.
        items.add(item(3, day + HOUR, 0, 0));
        items.add(item(4, day + 10 * HOUR, 48.85, 2.35));
        items.add(item(5, day + 11 * HOUR, 51.0, 5.0));
        TimeClustering clustering = new TimeClustering(RuntimeEnvironment.getApplication());
        clustering.setGeocodingEnabled(false);
        clustering.run(items);

        assertEquals(3, clustering.getNumberOfClusters());
        // Cluster 0 holds only the far shot at day + 11 h, the newest item.
        assertEquals(Arrays.asList(items.get(4).path), clustering.getCluster(0));
        assertEquals(Arrays.asList(items.get(3).path), clustering.getCluster(1));
        // The morning cluster, newest first: +2 h, then +1 h, then the first shot.
        assertEquals(Arrays.asList(items.get(1).path, items.get(2).path, items.get(0).path),
                clustering.getCluster(2));
    }
}
