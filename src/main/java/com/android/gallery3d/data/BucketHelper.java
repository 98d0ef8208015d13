/*
 * Reads the media provider's external files table to find the buckets (folders) that hold images,
 * videos or both. loadBucketEntries lists bucket ids and names ordered by each bucket's newest
 * item, and loadBucketEntriesByPriorities moves the camera buckets to the front of that list.
 * getBucketPath and getBucketName look at one row of a single bucket through getFirstValue. A
 * cancelled job yields null rather than a partial list.
 */
package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.MediaColumns;

import com.android.gallery3d.util.MediaSetUtils;
import com.android.gallery3d.util.ThreadPool.JobContext;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/** The folders (buckets) of the media provider that hold pictures or videos. */
public class BucketHelper {
    private static final Uri FILES_URI = Files.getContentUri("external");
    private static final String[] PROJECTION_BUCKET = {
            MediaColumns.BUCKET_ID, MediaColumns.BUCKET_DISPLAY_NAME
    };

    /**
     * A bucket id with its display name; a null name is stored as "".
     */
    public static class BucketEntry {
        public int bucketId;
        public String bucketName;

        public BucketEntry(int id, String name) {
            bucketId = id;
            bucketName = name == null ? "" : name;
        }
    }

    /**
     * Builds a MEDIA_TYPE IN (...) clause from the bits of type: the image value, the video value,
     * or both. The comma goes in only when every bit of MEDIA_TYPE_ALL is set, so that it falls
     * between the two values.
     */
    private static String mediaTypeSelection(int type) {
        StringBuilder sb = new StringBuilder(FileColumns.MEDIA_TYPE).append(" IN (");
        if ((type & MediaObject.MEDIA_TYPE_IMAGE) != 0) {
            sb.append(FileColumns.MEDIA_TYPE_IMAGE);
        }
        if ((type & MediaObject.MEDIA_TYPE_ALL) == MediaObject.MEDIA_TYPE_ALL) sb.append(',');
        if ((type & MediaObject.MEDIA_TYPE_VIDEO) != 0) {
            sb.append(FileColumns.MEDIA_TYPE_VIDEO);
        }
        return sb.append(')').toString();
    }

    /**
     * The buckets holding media of the type (MediaObject.MEDIA_TYPE_*), the one with the newest
     * item first; null when the job was cancelled.
     */
    public static BucketEntry[] loadBucketEntries(JobContext jc, ContentResolver resolver,
            int type) {
        // Rows come newest first (DATE_TAKEN, then _ID to break ties), so the first row seen for a
        // bucket is its newest item.
        Cursor cursor = resolver.query(FILES_URI, PROJECTION_BUCKET, mediaTypeSelection(type),
                null, MediaColumns.DATE_TAKEN + " DESC, " + MediaColumns._ID + " DESC");
        // Insertion order is kept, so buckets come out in the order their newest items were met;
        // containsKey keeps the first row's name for each id.
        LinkedHashMap<Integer, BucketEntry> buckets = new LinkedHashMap<Integer, BucketEntry>();
        // A null cursor gives an empty array; null is kept for cancellation.
        if (cursor == null) return new BucketEntry[0];
        try {
            while (cursor.moveToNext()) {
                // Checked on every row; returning from inside the try still closes the cursor in
                // finally.
                if (jc.isCancelled()) return null;
                int id = cursor.getInt(0);
                if (!buckets.containsKey(id)) {
                    buckets.put(id, new BucketEntry(id, cursor.getString(1)));
                }
            }
        } finally {
            cursor.close();
        }
        return buckets.values().toArray(new BucketEntry[buckets.size()]);
    }

    /** As loadBucketEntries, with the camera folders first. */
    public static BucketEntry[] loadBucketEntriesByPriorities(JobContext jc, Context context,
            ContentResolver resolver, int type) {
        BucketEntry[] entries = loadBucketEntries(jc, resolver, type);
        // Cancellation is passed on as null.
        if (entries == null) return null;
        int camera = MediaSetUtils.getCameraBucketId(context);
        int externalCamera = MediaSetUtils.getExternalCameraBucketId(context);
        ArrayList<BucketEntry> sorted = new ArrayList<BucketEntry>();
        // Two passes keep the recency order within each group: [A, Camera, B] becomes [Camera, A,
        // B].
        for (BucketEntry entry : entries) {
            if (entry.bucketId == camera || entry.bucketId == externalCamera) sorted.add(entry);
        }
        for (BucketEntry entry : entries) {
            if (entry.bucketId != camera && entry.bucketId != externalCamera) sorted.add(entry);
        }
        return sorted.toArray(new BucketEntry[sorted.size()]);
    }

    /** The folder of the bucket (that of one of its files), or null when it has no file. */
    public static String getBucketPath(ContentResolver resolver, int bucketId) {
        String file = getFirstValue(resolver, bucketId, MediaColumns.DATA);
        // The parent directory of the file path, so /a/b/c.jpg gives /a/b.
        return file == null ? null : new File(file).getParent();
    }

    public static String getBucketName(ContentResolver resolver, int bucketId) {
        String name = getFirstValue(resolver, bucketId, MediaColumns.BUCKET_DISPLAY_NAME);
        // "" when the bucket has no row.
        return name == null ? "" : name;
    }

    private static String getFirstValue(ContentResolver resolver, int bucketId, String column) {
        // The limit parameter asks the provider for one row; with no sort order, whichever row
        // comes first is used.
        Uri uri = FILES_URI.buildUpon().appendQueryParameter("limit", "1").build();
        Cursor cursor = resolver.query(uri, new String[] {column}, MediaColumns.BUCKET_ID + " = ?",
                new String[] {String.valueOf(bucketId)}, null);
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
