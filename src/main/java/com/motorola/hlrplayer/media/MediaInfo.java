/*
 * Fills a plain public-field holder from MediaMetadataRetriever; readMediaInfo opens the retriever
 * on a path, parses each metadata string as a number and releases the retriever in a finally block
 * even when parsing throws.
 */
package com.motorola.hlrplayer.media;

import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.util.Locale;

/**
 * reads the following media file info:
 * width
 * height
 * rotation
 * duration
 */
public class MediaInfo {
    public int width;
    public int height;
    public int rotation;
    public long duration;


    @Override
    public String toString() {
        return String.format(Locale.US,
                "width = %d, height = %d, rotation = %d, duration = %d",
                width, height, rotation, duration);
    }


    public static MediaInfo readMediaInfo(String filePath) {
        MediaInfo mediaInfo = new MediaInfo();
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
        mmr.setDataSource(filePath);

        String metadataValue = null;
        // Rotation is queried only on API 17 and later; an absent width, height or rotation leaves
        // the field at 0, while a non-numeric value throws NumberFormatException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && null != (metadataValue = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)))
            mediaInfo.rotation = Integer.parseInt(metadataValue);

        if (null != (metadataValue = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)))
            mediaInfo.width = Integer.parseInt(metadataValue);

        if (null != (metadataValue = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)))
            mediaInfo.height = Integer.parseInt(metadataValue);

        // Duration, in milliseconds, is required: without it the method throws
        // IllegalArgumentException, which Decoder.prepare catches as a failed prepare.
        if (null != (metadataValue = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)))
            mediaInfo.duration = Long.parseLong(metadataValue);
        else
            throw new IllegalArgumentException("Expect media to have duration");

        } finally {
            // Release errors are ignored so they cannot replace the result or an earlier
            // exception.
            try { mmr.release(); } catch (java.io.IOException ex) { }
        }

        return mediaInfo;
    }
}
