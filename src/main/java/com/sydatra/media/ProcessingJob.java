/*
 * Runs a background pass that keeps the FR service gateway's stored media in line with the
 * device's camera folders. It first drops media entries whose file is gone and persons that are
 * not tagged. It then handles photos and after them videos: it trims stored entries of that type
 * toward per-user watermarks and hands the newest camera files to the gateway in batches of 20.
 * Each batch blocks on mProcessingLock until the listener's stop callback or cancel() notifies it,
 * or 30 minutes pass. isActive() is checked between steps so the run can end early.
 */
package com.sydatra.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.MediaSetUtils;
import com.sydatra.frservicegateway.FRServiceGateway;
import com.sydatra.frserviceinterface.FRMedia;
import com.sydatra.frserviceinterface.FRPerson;
import com.sydatra.frserviceinterface.FRServiceInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ProcessingJob extends BackgroundFRServiceJob {

    private static final String TAG = ProcessingJob.class.getName();

    /**
     * Page size for each MediaStore query in queryLatestFilesList; a request for 1000 files is
     * read as ten pages of 100.
     */
    private static final int ITEMS_PER_QUERY = 100;
    /**
     * Number of paths handed to processFiles per wait cycle, so 1000 queued files take 50 batches.
     */
    private static final int ITEMS_PER_BATCH = 20;
    
    /**
     * In milliseconds: 30*60*1000 = 1,800,000. A batch stops waiting after this long even if no
     * stop callback or cancel arrives.
     */
    private static final int PROCESSING_WAIT_TIMEOUT = 30*60*1000*1; // 30 mins
    
    /**
     * Retention limits for the admin user. truncateMediaTable acts only when a type has more than
     * HIGH entries and then removes untagged ones past the newest LOW; LOW also caps how many
     * newest camera files get queued.
     */
    private static final int PRIMARY_USER_PHOTOS_RETAIN_WATERMARK_LOW    = 1000;
    private static final int PRIMARY_USER_PHOTOS_RETAIN_WATERMARK_HIGH   = 1200;
    private static final int PRIMARY_USER_VIDEOS_RETAIN_WATERMARK_LOW    = 40;
    private static final int PRIMARY_USER_VIDEOS_RETAIN_WATERMARK_HIGH   = 60;
    
    /**
     * Smaller limits used when the admin check fails; for such users processNewFiles only trims
     * and never queues files.
     */
    private static final int SECONDARY_USER_PHOTOS_RETAIN_WATERMARK_LOW  = 200;
    private static final int SECONDARY_USER_PHOTOS_RETAIN_WATERMARK_HIGH = 250;
    private static final int SECONDARY_USER_VIDEOS_RETAIN_WATERMARK_LOW  = 10;
    private static final int SECONDARY_USER_VIDEOS_RETAIN_WATERMARK_HIGH = 20;
    
    /**
     * Monitor shared by processNewFiles, the listener and cancel(): a batch waits on it, and the
     * other two notify it.
     */
    private final Object mProcessingLock = new Object();
    
    /**
     * Only onProcessingStopped acts, waking the batch wait so the next batch can start; the other
     * callbacks do nothing.
     */
    private final FRServiceGateway.ProcessingListener mProcessingListener = new FRServiceGateway.ProcessingListener() {

        @Override
        public void onProcessingStopped() {
            synchronized (mProcessingLock) {
                mProcessingLock.notifyAll();
            }
        }
        
        @Override
        public void onProcessingStarted() {
            // not needed for Background Processing
        }
        
        @Override
        public void onProcessingProgress(String filepath, double sec, double avgFps) {
            // not needed for Background Processing
        }
        
        @Override
        public void onItemProcessingError(String filepath) {
            // not needed for Background Processing
        }
        
        @Override
        public void onItemProcessed(long mediaId, String mediaSource) {
            // not needed for Background Processing   
        }
        
        @Override
        public void onClustersTagChanged(long[] clusterIds, long taggedPersonId) {
            // not needed for Background Processing
        }
    };
    
    /**
     * The listener is added before any batch can wait and is removed when the run ends, whether it
     * finished or stopped early.
     */
    @Override
    public void execute() {
        Log.d(TAG, "execute");

        getFRServiceGateway().addProcessingListener(mProcessingListener);

        cleanupMediaTable();
        cleanupPersonsTable();

        if (isActive()) {
            // The admin check picks the primary or secondary pair of limits, with separate pairs
            // for photos and videos.
            final boolean isPrimaryUser = GalleryUtils.isAdminUser(getContext());
            final int PHOTOS_RETAIN_WATERMARK_LOW = isPrimaryUser ? PRIMARY_USER_PHOTOS_RETAIN_WATERMARK_LOW : SECONDARY_USER_PHOTOS_RETAIN_WATERMARK_LOW;
            final int PHOTOS_RETAIN_WATERMARK_HIGH = isPrimaryUser ? PRIMARY_USER_PHOTOS_RETAIN_WATERMARK_HIGH : SECONDARY_USER_PHOTOS_RETAIN_WATERMARK_HIGH;
            final int VIDEOS_RETAIN_WATERMARK_LOW = isPrimaryUser ? PRIMARY_USER_VIDEOS_RETAIN_WATERMARK_LOW : SECONDARY_USER_VIDEOS_RETAIN_WATERMARK_LOW;
            final int VIDEOS_RETAIN_WATERMARK_HIGH = isPrimaryUser ? PRIMARY_USER_VIDEOS_RETAIN_WATERMARK_HIGH : SECONDARY_USER_VIDEOS_RETAIN_WATERMARK_HIGH;
            
            processNewFiles(FRMedia.MEDIA_TYPE_PHOTO, PHOTOS_RETAIN_WATERMARK_LOW, PHOTOS_RETAIN_WATERMARK_HIGH);
            if (isActive()) {
                processNewFiles(FRMedia.MEDIA_TYPE_VIDEO, VIDEOS_RETAIN_WATERMARK_LOW, VIDEOS_RETAIN_WATERMARK_HIGH);
                if (!isActive()) {
                }
            }
        }
        
        getFRServiceGateway().removeProcessingListener(mProcessingListener);
        Log.d(TAG, "Processing stopped");
    }
    
    /**
     * Wakes a batch blocked in processNewFiles so it returns before the 30-minute timeout; the
     * loop then re-checks isActive().
     */
    @Override
    protected void cancel() {
        synchronized (mProcessingLock) {
            mProcessingLock.notifyAll();
        }
    }
    
    /**
     * Trims stored media of one type, then, for the admin user, queues up to retainWatermarkLow
     * newest camera files batch by batch, waiting on each, and trims again at the end.
     */
    private void processNewFiles(short type, int retainWatermarkLow, int retainWatermarkHigh) {
        Log.d(TAG, "processNewFiles " + type);

        // A reversed pair is only logged; the values are used as given.
        if (retainWatermarkHigh < retainWatermarkLow) {
            Log.w(TAG, "High watermark value " + retainWatermarkHigh + " is less than low watermark value " + retainWatermarkLow);
        }
        
        // Trimming first keeps the table near its limits before more files are added.
        truncateMediaTable(type, retainWatermarkLow, retainWatermarkHigh);
        
        if (!isActive()) {
            return;
        }

        // Users failing the admin check stop here, after trimming, so no new files are queued for
        // them.
        if (!GalleryUtils.isAdminUser(getContext())) {
            return;
        }
        
        final List<FileInfo> latestFilesList = queryLatestFilesList(type, retainWatermarkLow);
        if (null == latestFilesList || !isActive()) {
            return;
        }
        do {
            // Worked case: 45 files give batches of 20, 20 and 5, and then an empty list ends the
            // loop.
            final int batchSize = Math.min(ITEMS_PER_BATCH, latestFilesList.size());
            final List<FileInfo> firstItems = latestFilesList.subList(0, batchSize);
            final List<FileInfo> filesList = new ArrayList<FileInfo>(firstItems);
            // subList is a view, so clear() removes these items from latestFilesList itself; the
            // copy made just before keeps them for this batch.
            firstItems.clear();
            if (filesList.isEmpty() || !isActive()) {
                break;
            }

            // Files the gateway already reports as processed are dropped; if all are, no wait
            // happens and the next batch follows at once.
            final List<String> unprocessedFiles = getUnprocessedFiles(filesList);
            if (!isActive()) {
                break;
            }

            // If the service is not connected the batch is skipped, and since it was already
            // removed from the list it is not tried again in this run.
            if (!unprocessedFiles.isEmpty() && getFRServiceGateway().isServiceConnected()) {
                // processFiles is called while holding the monitor, so a notify from another
                // thread through the stop callback or cancel() cannot land before wait() starts;
                // wait() releases the monitor and returns on notify or after the timeout.
                synchronized (mProcessingLock) {
                    try {
                        getFRServiceGateway().processFiles(unprocessedFiles.toArray(new String[unprocessedFiles.size()]), FRServiceInterface.PROCESSING_PRIORITY_LOWEST);
                        Log.d(TAG, "wait processing ->");
                        mProcessingLock.wait(PROCESSING_WAIT_TIMEOUT);
                        Log.d(TAG, "wait processing <-");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        while (isActive());

        // When the run ends because the job is inactive, the gateway is asked to drop the queued
        // work.
        if (!isActive()) {
            getFRServiceGateway().cancelProcessing();
        }

        // Newly processed files can push the count past the high watermark, so a second trim runs.
        if (isActive()) {
            truncateMediaTable(type, retainWatermarkLow, retainWatermarkHigh);
        }
    }

    /**
     * Keeps, in input order, the paths the gateway does not yet report as processed, with one
     * isFileProcessed call per file.
     */
    private List<String> getUnprocessedFiles(List<FileInfo> filesList) {
        List<String> unprocessedFiles = new ArrayList<String>();
        // filter out already processed files
        for (FileInfo file : filesList) {
            if (!getFRServiceGateway().isFileProcessed(file.path)) {
                unprocessedFiles.add(file.path);
            }
        }
        return unprocessedFiles;
    }
    
    /**
     * Collects up to numberOfFiles newest rows from the camera and external camera buckets, newest
     * _ID first, in pages of at most 100. Returns null if the job goes inactive between pages,
     * otherwise the list, which may be shorter.
     */
    private List<FileInfo> queryLatestFilesList(short type, int numberOfFiles) {
        List<FileInfo> latestFilesList = new LinkedList<FileInfo>();
        // Picks the images or the video table; any type other than photo reads video.
        final Uri videoUri = (type == FRMedia.MEDIA_TYPE_PHOTO) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The Video _ID and DATA constants name the _id and _data columns that images share, so
        // one projection serves both tables.
        final String[] cols = new String[] { MediaStore.Video.Media._ID    // 0
                                           , MediaStore.Video.Media.DATA   // 1
                                           };

        final String bucketIdField = (type == FRMedia.MEDIA_TYPE_PHOTO) ? MediaStore.Images.ImageColumns.BUCKET_ID : MediaStore.Video.VideoColumns.BUCKET_ID;
        
        Cursor cursor;
        boolean hasRecords;
        do {
            if (!isActive()) {
                return null;
            }
            // Worked case for numberOfFiles 250: limits are 100, 100 and 50, and then 0 returns
            // the list.
            int limit = Math.min(ITEMS_PER_QUERY, numberOfFiles - latestFilesList.size());
            if (limit <= 0) {
                return latestFilesList;
            }
            cursor = null;
            hasRecords = false;
            try {
                // LIMIT and OFFSET ride on the sort-order string, and the offset is the number of
                // rows already collected, so each page follows the previous one.
                cursor = getContext().getContentResolver().query(videoUri, cols, bucketIdField + " = ? OR " + bucketIdField + " = ?", 
                                            new String[] {String.valueOf(MediaSetUtils.getCameraBucketId(getContext())), String.valueOf(MediaSetUtils.getExternalCameraBucketId(getContext()))}, 
                                            MediaStore.Video.Media._ID + " DESC" + " LIMIT " + limit + " OFFSET " + latestFilesList.size());
                // An empty page leaves hasRecords false and ends paging; for example, 130 matching
                // files give pages of 100 and 30, and then an empty third query.
                if ((cursor != null) && (cursor.moveToFirst())) {
                    hasRecords = true;
                    do {
                        long androidMediaId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                        String filepath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        latestFilesList.add(new FileInfo(androidMediaId, filepath));
                    } while (cursor.moveToNext());
                }
            }
            catch(Exception e) {
                // A query that fails before any row is read leaves hasRecords false, so paging
                // ends with what was gathered.
                e.printStackTrace();
            }
            finally {
                if (null != cursor) {
                     cursor.close();
                     cursor = null;
                }
            }
        } while (hasRecords);
        
        return latestFilesList;
    }
    
    /**
     * MediaStore row id and path of a candidate file; the constructor sets only these two fields.
     */
    class FileInfo {
        long id;
        String path;
        long dateInMs;
        double lat;
        double lng;
        short type;
        
        public FileInfo(long _id, String _path) {
            id = _id;
            path = _path;
        }
    };

    /**
     * Removes each stored media entry whose source path no longer exists on disk, with one
     * removeMedias call per entry. Entries with a null source are kept, and the loop stops once
     * the job is inactive.
     */
    private void cleanupMediaTable() {
        // cleanup Media Table
        final FRMedia[] mediaList = getFRServiceGateway().getMediaList();
        if (null != mediaList) {
            for (FRMedia media : mediaList) {
                if (!isActive()) {
                    break;
                }
                if ((null != media) && (null != media.getSource()) && (!new File(media.getSource()).exists())) {
                    getFRServiceGateway().removeMedias(new long[] {media.getId()});
                }
            }
        }
    }
    
    /**
     * Deletes every person not in the tagged list, matching by FRPerson.equals through removeAll.
     * A null tagged list means all persons are removed; a null full list means none are.
     */
    private void cleanupPersonsTable() {
        // cleanup Persons Table
        final FRPerson[] allPersons = getFRServiceGateway().getPersonsList();
        final FRPerson[] taggedPersons = getFRServiceGateway().getTaggedPersonsList();
        List<FRPerson> untaggedPersons = new ArrayList<FRPerson>();
        if (null != allPersons) {
            untaggedPersons.addAll(Arrays.asList(allPersons));
        }
        if (null != taggedPersons) {
            untaggedPersons.removeAll(Arrays.asList(taggedPersons));
        }
        for(FRPerson untaggedPerson: untaggedPersons) {
            if (!isActive()) {
                break;
            }
            getFRServiceGateway().removePerson(untaggedPerson.getId());
        }
    }

    /**
     * Acts only when the type has more than retainWatermarkHigh usable entries. It sorts them
     * newest first by Android id and, from index retainWatermarkLow on, removes those that also
     * appear in the untagged list. Example with 1000/1200 and 1300 entries: indices 1000 to 1299
     * are checked, so at most 300 go, and tagged ones stay even if the count remains above 1200.
     */
    private void truncateMediaTable(short type, int retainWatermarkLow, int retainWatermarkHigh) {
    	if (retainWatermarkHigh < retainWatermarkLow) {
    		Log.w(TAG, "High watermark value " + retainWatermarkHigh + " is less than low watermark value " + retainWatermarkLow);
    	}
    	
        final FRMedia[] _allMediaList = getFRServiceGateway().getMediaListByType(type);
        if (!isActive() || _allMediaList == null || _allMediaList.length == 0) {
            return;
        }

        ArrayList<FRMedia> allMediaList = new ArrayList<FRMedia>(_allMediaList.length);
        for (FRMedia media : _allMediaList) {
            // Entries with no source path are neither counted nor removed.
            if (media != null && !TextUtils.isEmpty(media.getSource())) {
                allMediaList.add(media);
            }
        }

        // The untagged list is not filtered by type; it only serves as a membership test by
        // equals, so entries of other types in it have no effect.
        final FRMedia[] _untaggedMediaList = getFRServiceGateway().getUntaggedMediaList();
        final List<FRMedia> untaggedMediaList = new ArrayList<FRMedia>();
        if (_untaggedMediaList != null) {
            untaggedMediaList.addAll(Arrays.asList(_untaggedMediaList));
        }
        if (allMediaList.size() > retainWatermarkHigh) {
            // sort from recent to old
            Collections.sort(allMediaList, new Comparator<FRMedia>(){ 
                @Override 
                public int compare(FRMedia lhs, FRMedia rhs) {
                  // Descending by Android id, e.g. ids 5, 9, 7 become 9, 7, 5; signum keeps the
                  // result in -1..1.
                  return -Long.signum(lhs.getAndroidId() - rhs.getAndroidId()); // descending order
                } 
            });

            // beyond the low watermark, remove only media that are still untagged
            for(int i = retainWatermarkLow; (i < allMediaList.size()) && isActive(); i++) {
                // A linear contains per index, matching by FRMedia.equals.
                if (untaggedMediaList.contains(allMediaList.get(i))) {
                    getFRServiceGateway().removeMedias(new long[] {allMediaList.get(i).getId()});
                }
            }
        }
    }
}
