/*
 * Keeps the media table behind FRServiceGateway in step with the device MediaStore on a background
 * thread. start marks the scanner active and connects. onServiceConnected then launches a thread
 * that first drops entries whose files are gone. For photos and then videos, the thread trims the
 * table, submits the newest unprocessed files in batches, trims again and then disconnects. stop
 * and onServiceDisconnected clear mActive, which each step rechecks so work ends early. mActive
 * and mIsProcessing are shared with gateway callbacks under a lock on MediaScanner.class.
 */
package com.sydatra.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.android.gallery3d.util.GalleryUtils;
import com.sydatra.frservicegateway.FRServiceGateway;
import com.sydatra.frserviceinterface.FRMedia;
import com.sydatra.frserviceinterface.FRServiceInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class MediaScanner {
  
  private static final String TAG = "MediaScanner";
  
  public interface Listener {
    public void onProcessingCompleted();
  }
  
  /**
   * A table is trimmed only when it holds more entries than the high mark, and it is then cut to
   * the low mark: 1201 primary-user photos drop to 1000, while 1200 stay untouched.
   */
  private static final int SECONDARY_USER_PHOTOS_RETAIN_WATERMARK_LOW = 200;
  private static final int SECONDARY_USER_PHOTOS_RETAIN_WATERMARK_HIGH = 250;
  private static final int PRIMARY_USER_PHOTOS_RETAIN_WATERMARK_LOW = 1000;
  private static final int PRIMARY_USER_PHOTOS_RETAIN_WATERMARK_HIGH = 1200;
  private static final int SECONDARY_USER_VIDEOS_RETAIN_WATERMARK_LOW = 10;
  private static final int SECONDARY_USER_VIDEOS_RETAIN_WATERMARK_HIGH = 20;
  private static final int PRIMARY_USER_VIDEOS_RETAIN_WATERMARK_LOW = 40;
  private static final int PRIMARY_USER_VIDEOS_RETAIN_WATERMARK_HIGH = 60;
  /**
   * Batch size for processFiles, page size for MediaStore queries, and the poll interval in
   * milliseconds.
   */
  private static final int  ITEMS_PER_BATCH = 20;
  private static final int  ITEMS_PER_QUERY = 100;
  private static final int  PROCESSING_WAIT_TIMEOUT = 1000;
  
  private final Context mContext;
  private Listener mListener;
  private Thread mScannerThread = null;
  private boolean mActive = false;
  private boolean mIsProcessing = false;
  
  private FRServiceGateway mFRServiceGateway = null;
  
  public MediaScanner(Context context) {
    mContext = context;
    mFRServiceGateway = FRServiceGateway.GetMe(mContext);
  }
  
  public void setListener(Listener value) {
    mListener = value;
  }
  
  public void start() {
    Log.d(TAG, "MediaScanner.start()");
    setActive(true);
    mFRServiceGateway.connect(mServiceStatusListener);
  }
  
  /**
   * The thread stops at its next isActive check, and the interrupt ends a pending poll sleep.
   * After a stop the run skips onProcessingCompleted.
   */
  public void stop() {
    Log.d(TAG, "MediaScanner.stop()");
    setActive(false);
    if (mScannerThread != null) {
      mScannerThread.interrupt();
    }
  }
  
  /**
   * Only the started and stopped callbacks are used; they drive mIsProcessing, which the poll in
   * processNewFiles waits on.
   */
  FRServiceGateway.ProcessingListener mProcessingListener = new FRServiceGateway.ProcessingListener() {
    @Override
    public void onProcessingStopped() {
      setIsProcessing(false);
    }
    
    @Override
    public void onProcessingStarted() {
      setIsProcessing(true);
    }
    
    @Override
    public void onProcessingProgress(final String filepath, final double complete, final double proc_speed) {}
    
    @Override
    public void onItemProcessingError(final String description) {}
    
    @Override
    public void onItemProcessed(long mediaId, final String filepath) {}

    @Override
    public void onClustersTagChanged(long[] clusterIds, long personId) {}
  };
  
  /**
   * Each connect callback starts a new scanner thread. A disconnect clears mActive, so the running
   * thread winds down.
   */
  FRServiceGateway.ServiceStatusListener mServiceStatusListener = new FRServiceGateway.ServiceStatusListener() {
    @Override
    public void onServiceConnected() {
      mScannerThread = new Thread(mScannerRunnable, "MediaScanner");
      mScannerThread.start();
    }
    @Override
    public void onServiceDisconnected() {
      setActive(false);
    }
  };
  
  private final Runnable mScannerRunnable = new Runnable() {
    @Override
    public void run() {
      Log.d(TAG, "Scanner thread started");
      
      mFRServiceGateway.addProcessingListener(mProcessingListener);

      if(isActive()) {
        cleanupMediaTable();

        if(isActive()) {
          final boolean isPrimaryUser = GalleryUtils.isAdminUser(mContext);
          final int PHOTOS_RETAIN_WATERMARK_LOW = isPrimaryUser ? PRIMARY_USER_PHOTOS_RETAIN_WATERMARK_LOW : SECONDARY_USER_PHOTOS_RETAIN_WATERMARK_LOW;
          final int PHOTOS_RETAIN_WATERMARK_HIGH = isPrimaryUser ? PRIMARY_USER_PHOTOS_RETAIN_WATERMARK_HIGH : SECONDARY_USER_PHOTOS_RETAIN_WATERMARK_HIGH;
          final int VIDEOS_RETAIN_WATERMARK_LOW = isPrimaryUser ? PRIMARY_USER_VIDEOS_RETAIN_WATERMARK_LOW : SECONDARY_USER_VIDEOS_RETAIN_WATERMARK_LOW;
          final int VIDEOS_RETAIN_WATERMARK_HIGH = isPrimaryUser ? PRIMARY_USER_VIDEOS_RETAIN_WATERMARK_HIGH : SECONDARY_USER_VIDEOS_RETAIN_WATERMARK_HIGH;

          processNewFiles(FRMedia.MEDIA_TYPE_PHOTO, PHOTOS_RETAIN_WATERMARK_LOW, PHOTOS_RETAIN_WATERMARK_HIGH);

          if(isActive())
            processNewFiles(FRMedia.MEDIA_TYPE_VIDEO, VIDEOS_RETAIN_WATERMARK_LOW, VIDEOS_RETAIN_WATERMARK_HIGH);
        }
      }

      mFRServiceGateway.removeProcessingListener(mProcessingListener);
      mFRServiceGateway.disconnect(mServiceStatusListener);

      // After stop or disconnect mActive is false, so onProcessingCompleted reports only scans
      // that were not stopped.
      if (isActive() && mListener != null) {
        mListener.onProcessingCompleted();
      }

      Log.d(TAG, "Scanner thread stopped");
      mScannerThread = null;
    }
  };
  
  class FileInfo {
    long id;
    String path;
    public FileInfo(long _id, String _path) {
      this.id = _id;
      this.path = _path;
    }
  }

  /**
   *
   * @param type Media type - photo or video
   * @param retainWatermarkLow Number of newest media items that are kept when the table is truncated; also the maximum number of new files queried.
   * @param retainWatermarkHigh If the number of existing media items is less or equal to this value, no truncation is done.
   */
  private void processNewFiles(short type, final int retainWatermarkLow, final int retainWatermarkHigh) {
    Log.d(TAG, "processNewFiles " + type);
    if (retainWatermarkHigh < retainWatermarkLow) {
      Log.w(TAG, "High watermark value " + retainWatermarkHigh
          + " is less than low watermark value " + retainWatermarkLow);
    }
    // Trimming runs for every user, but only the admin user goes on to query and submit new files.
    truncateMediaTable(type, retainWatermarkLow, retainWatermarkHigh);
    //If current isn't primary, then do nothing
    if(!isActive() || !GalleryUtils.isAdminUser(mContext))
      return;
    List<FileInfo> all_new_files_list = queryLatestFilesList(type, retainWatermarkLow);
    if(all_new_files_list == null || !isActive() )
      return;
    // Consumes the list from its head: up to 20 entries are copied out and cleared through the
    // subList view. 45 files give batches of 20, 20 and 5, and a fourth pass finds the list empty.
    while(true) {
      int grab_count = Math.min(ITEMS_PER_BATCH, all_new_files_list.size());
      List<FileInfo> iter_files_list = all_new_files_list.subList(0, grab_count);
      List<FileInfo> files_list = new ArrayList<FileInfo>(iter_files_list);
      iter_files_list.clear();
      if(files_list.isEmpty() || !isActive() )
        break; // All media was processed
      List<String> unprocessed_files_list = getUnprocessedFiles(files_list);
      if (!isActive())
        break;
      if(!unprocessed_files_list.isEmpty()) {
        // Without a connection the batch is skipped, because its entries are already gone from the
        // list.
        if( !mFRServiceGateway.isServiceConnected() )
          continue;
        // This is set before the submit, so the poll below cannot exit early and an
        // onProcessingStopped that comes before the submit returns still clears it.
        setIsProcessing(true);
        mFRServiceGateway.processFiles(unprocessed_files_list.toArray(new String[unprocessed_files_list.size()]),FRServiceInterface.PROCESSING_PRIORITY_LOWEST);
        // Waits until onProcessingStopped clears the flag or the scanner goes inactive. An
        // interrupt ends only the current sleep, and the loop condition then sees the cleared
        // flag.
        while(isActive() && isProcessing())
          try {
            Thread.sleep(PROCESSING_WAIT_TIMEOUT);
          } catch (InterruptedException e) {}
      }
      if(!isActive())
        break;
    }
    // After a stop, pending service work is cancelled; otherwise the table is trimmed again to
    // cover the newly processed files.
    if (!isActive())
      mFRServiceGateway.cancelProcessing();
    if(isActive())
      truncateMediaTable(type, retainWatermarkLow, retainWatermarkHigh);
  }

  private List<String> getUnprocessedFiles(final List<FileInfo> filesList) {
    final List<String> unprocessed_files_list = new ArrayList<String>();
    for(FileInfo file_info : filesList) {
      if(!mFRServiceGateway.isFileProcessed(file_info.path))
        unprocessed_files_list.add(file_info.path);
    }
    return unprocessed_files_list;
  }
  
  /**
   * Pages backwards through MediaStore by _ID, newest first, until amount rows are collected or a
   * page is empty. Returns null if the scanner stops part-way.
   */
  private List<FileInfo> queryLatestFilesList(final short type, final int amount) {
    List<FileInfo> files_list = new LinkedList<FileInfo>();
    Uri uri = type == FRMedia.MEDIA_TYPE_PHOTO ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    final String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
    long last_id = Long.MAX_VALUE;
    while(true) {
      if(!isActive())
        return null;
      // With amount 250, the pages ask for 100, 100 and then 50 rows; once the list reaches
      // amount, grab_count is 0 and the list is returned.
      int grab_count = Math.min(ITEMS_PER_QUERY, amount - files_list.size());
      if(grab_count <= 0) //We have maximum list of media items for last created
        return files_list;
      Cursor cursor = null;
      boolean hasRecords = false;
      try {
        // LIMIT rides on the sort-order string. The _ID < last_id selection resumes below the
        // oldest row of the previous page.
        cursor = mContext.getContentResolver().query(uri, projection, MediaStore.Images.Media._ID + " < " + last_id, null, MediaStore.Images.Media._ID + " DESC LIMIT " + grab_count);
        if(cursor != null && cursor.moveToFirst()) {
          hasRecords = true;
          do {
            long android_media_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            files_list.add(new FileInfo(android_media_id, path));
            last_id = android_media_id;
          } while(cursor.moveToNext());
        }
      } catch(Exception e) {
        // A query that throws before any row is read leaves hasRecords false, which ends paging
        // with the rows already collected.
        e.printStackTrace();
      } finally {
        if(cursor != null) cursor.close();
      }
      if(!hasRecords) break; //we had all items returned
    }
    return files_list;
  }
  
  /**
   * Removes entries whose source file no longer exists, one id per removeMedias call through a
   * reused one-element array. Null entries and entries without a source are kept.
   */
  private void cleanupMediaTable() {
    FRMedia[] all_media = mFRServiceGateway.getMediaList();
    if(all_media == null)
      return;
    long[] item_arr = new long[1];
    for( FRMedia item : all_media) {
      if(!isActive())
        break;
      if(item == null)
        continue;
      if(item.getSource() == null)
        continue;
      if(!new File(item.getSource()).exists()) {
        item_arr[0] = item.getId();
        mFRServiceGateway.removeMedias(item_arr);
      }
    }
  }
  
  private void truncateMediaTable(final short type, final int retainWatermarkLow, final int retainWatermarkHigh) {
    if (retainWatermarkHigh < retainWatermarkLow) {
      Log.w(TAG, "High watermark value " + retainWatermarkHigh
          + " is less than low watermark value " + retainWatermarkLow);
    }
    FRMedia[] all_media = mFRServiceGateway.getMediaListByType(type);
    if(!isActive() || all_media == null || all_media.length == 0)
      return;
    //Keep only media that has a source
    List<FRMedia> valid_media_list = new ArrayList<FRMedia>(all_media.length);
    // Entries without a source are neither counted toward the watermark nor removed.
    for(FRMedia media: all_media)
      if(media != null && !TextUtils.isEmpty(media.getSource()))
        valid_media_list.add(media);
    if(valid_media_list.size() <= retainWatermarkHigh) {
      return;
    }
    // Newest media first, everything past the low watermark is removed
    Collections.sort(valid_media_list, new Comparator<FRMedia>() {
      @Override
      public int compare(FRMedia lhs, FRMedia rhs) {
        return -Long.signum(lhs.getAndroidId() - rhs.getAndroidId());
      }
    });
    long[] media_to_delete_arr;
    // The comparator orders by descending getAndroidId, so indices from retainWatermarkLow onward
    // hold the oldest entries; with 1201 primary photos, indices 1000 to 1200 are removed.
    for(int i = retainWatermarkLow; i < valid_media_list.size() && isActive(); ++i) {
        media_to_delete_arr = new long[1];
        media_to_delete_arr[0] = valid_media_list.get(i).getId();
        mFRServiceGateway.removeMedias(media_to_delete_arr);
    }
  }
  
  /**
   * All four accessors lock MediaScanner.class, a lock shared by every instance, the scanner
   * thread and gateway callbacks.
   */
  private void setActive(boolean value) {
    synchronized (MediaScanner.class) {
      mActive = value;
    }
  }
  
  private boolean isActive() {
    synchronized (MediaScanner.class) {
      return mActive;
    }
  }

  private boolean isProcessing() {
    synchronized (MediaScanner.class) {
      return mIsProcessing;
    }
  }

  private void setIsProcessing(boolean value) {
    synchronized (MediaScanner.class) {
      mIsProcessing = value;
    }
  }
}
