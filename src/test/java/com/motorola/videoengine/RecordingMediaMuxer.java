/*
 * Replaces Robolectric's MediaMuxer shadow with a subclass that records each track's mime type as
 * tracks are added, keyed by muxer handle, and then the presentation time of every sample written,
 * keyed by mime type. Each call is then handed on to the parent shadow. Both maps are static and
 * shared by every muxer in the process, so a test clears SAMPLES before the export it checks.
 */
package com.motorola.videoengine;

import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;

/** Robolectric's muxer that also keeps, for the tests, the mime type and time of every sample written. */
@Implements(MediaMuxer.class)
public class RecordingMediaMuxer extends ShadowMediaMuxer {
    /**
     * Muxer handle to track mime types, each stored at the index the parent shadow returned.
     */
    private static final Map<Long, List<String>> sTrackMimes = new ConcurrentHashMap<>();
    /** Mime type to sample times in microseconds, in the order written. */
    public static final Map<String, List<Long>> SAMPLES = new ConcurrentHashMap<>();

    @Implementation
    protected static int nativeAddTrack(long muxer, String[] keys, Object[] values) {
        int index = ShadowMediaMuxer.nativeAddTrack(muxer, keys, values);
        for (int i = 0; i < keys.length; i++) {
            if ("mime".equals(keys[i])) {
                // add(index, ...) expects tracks to come in index order starting at 0; any other
                // order throws IndexOutOfBoundsException.
                sTrackMimes.computeIfAbsent(muxer, m -> new ArrayList<>()).add(index, (String) values[i]);
            }
        }
        return index;
    }

    @Implementation
    protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer buffer, int offset,
            int size, long timeUs, int flags) {
        // The track must have been added with a mime key, or the lookup fails; the time is
        // recorded before the sample is written.
        SAMPLES.computeIfAbsent(sTrackMimes.get(muxer).get(track), m -> new ArrayList<>()).add(timeUs);
        ShadowMediaMuxer.nativeWriteSampleData(muxer, track, buffer, offset, size, timeUs, flags);
    }
}
