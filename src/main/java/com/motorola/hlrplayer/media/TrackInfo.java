/*
 * Records the format, MIME string and index of the track it selects on a MediaExtractor, which
 * Decoder uses to create and configure its codec.
 */
package com.motorola.hlrplayer.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * selects the first track whose mime type starts with the given prefix
 */
public class TrackInfo {
    private static final String TAG = TrackInfo.class.getSimpleName();
    private static final boolean DEBUG = false;

    public MediaFormat format;
    public String mime;
    public int trackIndex;

    /**
     * Returns null when no track matches, leaving none selected; the loop stops at the first
     * match, so later matching tracks are never selected.
     */
    public static TrackInfo selectTrack(MediaExtractor reader, String mimePrefix) {
        TrackInfo trackInfo = null;
        int trackCount = reader.getTrackCount();
        for (int i = 0; i < trackCount; i ++) {
            MediaFormat format = reader.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(mimePrefix)) {
                reader.selectTrack(i);
                trackInfo = new TrackInfo();
                trackInfo.format = format;
                trackInfo.mime = mime;
                trackInfo.trackIndex = i;
                break;
            }
        }
        return trackInfo;
    }
}
