/*
 * Manages user albums: creating, renaming and deleting them, adding files to them, and moving
 * selected items between folders. Each public launch method shows a dialog. The dialog's callbacks
 * lead to another dialog, to the media selection page, or to AsyncTasks that do the file and
 * MediaStore work off the UI thread. One shared mDialog field holds whichever dialog is on screen,
 * and each show helper dismisses the previous one first. Moves run in two stages: a space check
 * under a spinner, then moveMediaItemsToFolder under a progress dialog, which relocates each file,
 * rewrites its MediaStore row and passes the old-to-new path map to updateFRServiceEntries.
 */
package com.android.gallery3d.data;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.android.gallery3d.app.AbstractGalleryActivity;
import com.android.gallery3d.app.AlbumPage;
import com.android.gallery3d.app.AlbumSetPage;
import com.android.gallery3d.app.FilterUtils;
import com.android.gallery3d.app.GalleryActivity;
import com.android.gallery3d.app.MediaSelectionPage;
import com.android.gallery3d.util.GalleryUtils;
import com.motorola.MotGallery2.R;
import com.motorola.gallery3d.ui.AlbumMoveToSelectionDialog;
import com.motorola.gallery3d.ui.AlbumNameDialog;
import com.motorola.gallery3d.ui.AlbumSelectionDialog;
import com.motorola.highlightreel.HLRUtils;
import com.motorola.highlightreel.utils.Utils;
import com.sydatra.frservicegateway.FRServiceGateway;
import com.sydatra.frservicegateway.FRServiceTask;
import com.sydatra.frserviceinterface.FRMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumManager {

  private final String TAG = AlbumManager.class.getName();
  /**
   * Headroom in megabytes (1 MB counted as 1,000,000 bytes) that isSpaceAvailable adds on top of
   * the bytes to be moved.
   */
  private static final long MINIMUM_SPACE_TO_MOVE = 100; //In Mb
  /**
   * Lazily created process-wide instance; getInstance is synchronized so two threads cannot each
   * build one.
   */
  private static AlbumManager mInstance;

  private Context mContext;
  /**
   * The single dialog this manager currently shows. Every show helper dismisses it first, and each
   * dialog's cancel callback clears it, so at most one manager dialog is tracked at a time.
   */
  private Dialog mDialog;
  /**
   * Name and storage choice from the create-album name dialog. They are kept here because
   * createAlbumFromSelection, called later from the media selection page with bucket id 0, reads
   * them to build the target folder.
   */
  private String mNewAlbumName;
  private boolean mNewAlbumUsePhoneStorage;

  private AlbumManager(Context context){
    mContext = context;
  }

  public static synchronized AlbumManager getInstance(Context context) {
    if (mInstance == null) {
      // Stores the application context rather than the caller's context, so the long-lived
      // singleton holds no activity.
      mInstance = new AlbumManager(context.getApplicationContext());
    }
    return mInstance;
  }

  /* CREATE ALBUM FLOW */
  public void launchAlbumCreation(final GalleryActivity activity) {
    // Chains three steps: name dialog, then source album dialog with bucket id 0, then the media
    // selection page, which is also given bucket id 0 so that createAlbumFromSelection takes the
    // new-album branch.
    showAlbumNameDialog(activity, new AlbumNameListener() {
      @Override
      public void onAlbumNameSelected(final String name, boolean phoneMemory) {
        mNewAlbumName = name;
        mNewAlbumUsePhoneStorage = phoneMemory;
        showSourceAlbumSelectionDialog(activity, 0,
            new SourceSelectionListener() {
              @Override
              public void onSourceSelected(String sourcePath) {
                launchMediaSelectionView(activity, sourcePath, 0);              
              }
            });
      }
    });
  }

  /* REMOVE ALBUM FLOW */
  public void launchAlbumRemove(final GalleryActivity activity,
      final MediaSet mediaSet) {

    // Only LocalMergeAlbum sets are handled; any other MediaSet is silently ignored, and the same
    // holds for rename and add-more.
    if (mediaSet instanceof LocalMergeAlbum) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity, 5);
      builder.setTitle(activity.getString(R.string.album_delete_album_title));
      builder.setMessage(activity.getString(R.string.album_delete_album_message,
              mediaSet.getName()));
      builder.setPositiveButton(activity.getString(R.string.delete),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              removeAlbum(activity, (LocalMergeAlbum) mediaSet);
            }
          });

      builder.setNegativeButton(activity.getString(R.string.cancel),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });
      builder.create().show();
    }
  }

  /* RENAME ALBUM FLOW */
  public void launchAlbumRename(GalleryActivity activity, MediaSet mediaSet) {
    if (mediaSet instanceof LocalMergeAlbum) {
      showRenameAlbumDialog(activity, (LocalMergeAlbum) mediaSet);
    }
  }

  /* ADD MORE FILES FLOW */
  public void launchAlbumAddMore(final GalleryActivity activity,
      final MediaSet mediaSet) {
    if (mediaSet instanceof LocalMergeAlbum) {
      final LocalMergeAlbum album = (LocalMergeAlbum) mediaSet;
      // Passes the album's own bucket id into the source dialog, and the same id on to the
      // selection page, so createAlbumFromSelection later moves the picked files into this
      // existing album.
      AlbumSelectionDialog dialog = showSourceAlbumSelectionDialog(activity,
          album.getBucketId(), new SourceSelectionListener() {
            @Override
            public void onSourceSelected(String sourcePath) {
              launchMediaSelectionView(activity, sourcePath,
                  album.getBucketId());
            }
          });
      // The dialog is already shown by the helper, so the title is changed after show.
      dialog.setTitle(R.string.album_add_more_from);
    }
  }

  private void showAlbumNameDialog(final AbstractGalleryActivity activity,
      final AlbumNameListener listener) {
    dismissDialog();
    // The false flag opens the name dialog in create mode; the rename dialog passes true and
    // pre-fills the current name.
    mDialog = new AlbumNameDialog(activity, false, new AlbumNameDialog.Listener() {
      @Override
      public void onCancel() {
        // Clears the shared reference so a later dismissDialog does not touch a closed dialog.
        mDialog = null;
      }

      @Override
      public void onCreate(final String name, boolean usePhoneMemory) {
        listener.onAlbumNameSelected(name, usePhoneMemory);
      }

    });
    mDialog.show();
  }

  private void showRenameAlbumDialog(final GalleryActivity activity,
      final LocalMergeAlbum mediaSet) {
    dismissDialog();
    mDialog = new AlbumNameDialog(activity, true, new AlbumNameDialog.Listener() {
      @Override
      public void onCancel() {
        mDialog = null;
      }

      @Override
      public void onCreate(final String name, boolean usePhoneStorage) {        
        // if name is the same than return
        if (!name.equals(mediaSet.getName())) {
          renameAlbum(activity, mediaSet, name);
        }
      }
    }).setName(mediaSet.getName());
    mDialog.show();
  }

  private void dismissDialog() {
    // Exceptions from dismiss are swallowed, for example when the dialog's window is already gone,
    // so callers can always call this before showing a new dialog.
    try {
      if (mDialog != null) {
        mDialog.dismiss();
        mDialog = null;
      }
    } catch (Exception e) {
    }
  }

  private AlbumSelectionDialog showSourceAlbumSelectionDialog(
      final GalleryActivity activity, int blacklistedBucketId,
      final SourceSelectionListener listener) {

    dismissDialog();

    // The cast on return is valid because mDialog was just assigned this AlbumSelectionDialog.
    mDialog = new AlbumSelectionDialog(activity, blacklistedBucketId,
        new AlbumSelectionDialog.Listener() {
          @Override
          public void onCancel() {
            mDialog = null;
          }

          @Override
          public void onSourceSelected(String sourcePath) {
            listener.onSourceSelected(sourcePath);
          }
        });
    mDialog.show();
    return (AlbumSelectionDialog) mDialog;
  }

  private void launchMediaSelectionView(GalleryActivity activity,
      String sourcePath, int bucket_id) {
    // The state change is made while the GL render thread is locked, so the renderer does not draw
    // while the page stack changes; launchAlbumSetView and launchAlbumView follow the same lock
    // and unlock pattern.
    activity.getGLRoot().lockRenderThread();
    Bundle data = new Bundle();
    data.putString(AlbumSetPage.KEY_MEDIA_PATH,
        FilterUtils.switchClusterPath(sourcePath, 1024));
    // Bucket id 0 means a new album and any other value means an existing one; this value comes
    // back into createAlbumFromSelection.
    data.putInt("bucket-id", bucket_id);
    activity.getStateManager().startState(MediaSelectionPage.class, data);
    activity.getGLRoot().unlockRenderThread();
  }

  private void removeAlbum(final AbstractGalleryActivity activity,
      final LocalMergeAlbum mediaSet) {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... arg0) {
        // Resolves the folder on disk from the bucket id; if no path is found, nothing is deleted
        // and the view does not change.
        final String folderPath = BucketHelper.getBucketPath(mContext.getContentResolver(),
            mediaSet.getBucketId());
        if (folderPath != null) {          
          // Media items are deleted through the set first, so the folder is likely empty when
          // File.delete runs; File.delete only removes a directory that has no entries.
          mediaSet.delete();
          File album = new File(folderPath);
          if (album.exists()) {
            album.delete();
            // A scan of the removed folder path lets the media scanner update its records for that
            // path.
            MediaScannerConnection.scanFile(activity,
                new String[] { folderPath }, null, null);
          }
          launchCameraRoll(activity);
        }
        return null;
      }
    }.execute();
  }

  private void renameAlbum(final AbstractGalleryActivity activity,
      final LocalMergeAlbum mediaSet, final String name) {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected void onPreExecute() {
        // The progress bar's maximum is the album's item count; doInBackground advances it by item
        // index.
        showProgressDialog(activity, R.string.wait, mediaSet.getMediaItemCount());
      }

      @Override
      protected void onPostExecute(Void result) {
        dismissDialog();
      }

      @Override
      protected Void doInBackground(Void... arg0) {
        final String folderPath = BucketHelper.getBucketPath(mContext.getContentResolver(),
            mediaSet.getBucketId());
        // Failure paths report through showToast, which posts to the UI thread, because this code
        // runs on the background thread.
        if (TextUtils.isEmpty(folderPath)) {
          showToast(activity, mContext.getString(R.string.album_rename_error,
              name));
        } else {

          File folder = new File(folderPath);
          // The new folder is a sibling of the old one. Example: /sdcard/Pictures/Trip renamed to
          // Beach gives /sdcard/Pictures/Beach.
          final String newFolderPath = folder.getParent() + "/" + name;
          File newFolder = new File(newFolderPath);

          // Renaming the directory moves every file at once; after that, only the MediaStore rows
          // still point at the old paths and must be rewritten below.
          if (folder.renameTo(newFolder)) {
            final int newBucketId = GalleryUtils.getBucketId(newFolderPath);
            final Map<String, String> old2newPaths = new HashMap<String, String>();
            int ITEMS_PER_QUERY = 100;
            List<MediaItem> items = new ArrayList<MediaItem>();

            // Items are fetched in pages of 100. Example: 250 items give queries at offsets 0, 100
            // and 200.
            for(int i = 0; i < mediaSet.getMediaItemCount(); i+=ITEMS_PER_QUERY){
              items.addAll(mediaSet.getMediaItem(i, ITEMS_PER_QUERY));
            }

            for (int i = 0; i < items.size(); i++) {
              MediaItem item = items.get(i);
              // Each file path gets its old folder prefix replaced, e.g.
              // /sdcard/Pictures/Trip/a.jpg becomes /sdcard/Pictures/Beach/a.jpg.
              final String newPath = item.getFilePath().replace(folderPath,
                  newFolderPath);
              old2newPaths.put(item.getFilePath(), newPath);
              // The cast assumes every item in a LocalMergeAlbum is a LocalMediaItem.
              updateMediaStorageEntry((LocalMediaItem) item, newPath,
                  newBucketId);
              updateProgressDialog(i);
            }

            updateFRServiceEntries(old2newPaths);

            // On success the view switches to the renamed album, found by its new bucket id; the
            // progress dialog is dismissed in onPostExecute.
            launchAlbumView(activity, newBucketId);

          } else {
            showToast(activity, mContext.getString(R.string.album_rename_error,
                name));
          }
        }
        return null;
      }
    }.execute();
  }

  /**
   * Re-points an item's MediaStore record at a new file by inserting a fresh row with the item's
   * cached metadata and then deleting the old row by its content URI. Only LocalImage and
   * LocalVideo get an insert; for any other LocalMediaItem the old row is still deleted.
   */
  private void updateMediaStorageEntry(LocalMediaItem item,
    String newFilePath, int newBucketId) {

    // Null input returns before any MediaStore change.
    if (item == null || newFilePath == null) {
      return;
    }

    ContentValues values = new ContentValues();
    values.put(Images.Media.DATA, newFilePath);
    values.put(Images.Media.TITLE, item.caption);
    values.put(Images.Media.MIME_TYPE, item.mimeType);
    values.put(Images.Media.SIZE, item.fileSize);
    values.put(Images.Media.WIDTH, item.width);
    values.put(Images.Media.HEIGHT, item.height);

    if (item instanceof LocalImage) {
      values.put(Images.Media.LATITUDE, item.latitude);
      values.put(Images.Media.LONGITUDE, item.longitude);
      values.put(Images.Media.DATE_TAKEN, item.dateTakenInMs);
      // The bucket id is written explicitly so the new row is grouped under the destination folder
      // right away.
      values.put(Images.Media.BUCKET_ID, newBucketId);
      values.put(Images.Media.ORIENTATION, ((LocalImage) item).rotation);
      mContext.getContentResolver().insert(
          Images.Media.EXTERNAL_CONTENT_URI, values);
    } else if (item instanceof LocalVideo) {
      values.put(Video.Media.LATITUDE, item.latitude);
      values.put(Video.Media.LONGITUDE, item.longitude);
      values.put(Video.Media.DATE_TAKEN, item.dateTakenInMs);
      values.put(Video.Media.BUCKET_ID, newBucketId);
      values.put(Video.Media.DURATION, item.getDuration());
      mContext.getContentResolver().insert(
          Video.Media.EXTERNAL_CONTENT_URI, values);
    }
    // The old row is deleted after the insert, so the item is never missing from MediaStore
    // between the two calls.
    mContext.getContentResolver().delete(item.getContentUri(), null, null);
  }

  /**
   * Moves each single-file LocalMediaItem into folderPath, which is created if needed. Returns the
   * folder's bucket id, or 0 only when the folder can neither be found nor created. Items with
   * zero or several file paths are skipped, and so are items already in the folder. Must run off
   * the UI thread.
   */
  private int moveMediaItemsToFolder(List<MediaItem> mediaItems,
      String folderPath, boolean updateProgress) {

    Utils.assertNonUIThread();
    int ret = 0;

    File newFolder =  new File(folderPath);
    if (newFolder.exists() || newFolder.mkdirs()) {
      int newBucketId = GalleryUtils.getBucketId(folderPath);
      final Map<String, String> old2newPaths = new HashMap<String, String>();
      int progress = 0;

      for (MediaItem m : mediaItems) {
        if (m != null && m instanceof LocalMediaItem) {
          LocalMediaItem item = (LocalMediaItem) m;
          List<String> paths = item.getAllFilePath();
          // Items that report more than one backing file are left in place.
          if (paths.size() == 1) {
            File file = new File(paths.get(0));
            File oldFolder = file.getParentFile();
            String newFilesystemPath = newFolder.getAbsolutePath() + "/"
                + file.getName();
            // A file already at its target path is neither moved nor counted for progress.
            if (!file.getAbsolutePath().equals(newFilesystemPath)) {
              int number = 1;
              // On a name clash, numbered names are tried from the item's name. Example: if
              // photo.jpg exists, the next try is <name>_1.jpg, then <name>_2.jpg, keeping the
              // source file's extension.
              while (new File(newFilesystemPath).exists()) {
                newFilesystemPath = newFolder.getAbsolutePath() + "/"
                    + item.getName() + "_" + (number++) + "."
                    + getFileExt(file.getName());
              }
              // If the final name has no extension, one is added from the item's MIME type through
              // MimeTypeMap.
              if (getFileExt(newFilesystemPath).isEmpty()) {
                newFilesystemPath += "." + MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(item.getMimeType());
              }

              // The path map and the MediaStore row are updated only when the move succeeds; a
              // failed item stays where it was.
              if (move(file.getAbsolutePath(), newFilesystemPath)) {
                old2newPaths.put(file.getAbsolutePath(), newFilesystemPath);
                updateMediaStorageEntry(item, newFilesystemPath, newBucketId);
              }
              // Runs after every attempted move, so the last item taken from a folder removes that
              // folder.
              deleteFolderIfEmpty(oldFolder);
              if (updateProgress) {
                // Progress counts only items that were attempted, so the bar can stop short of
                // files.size() when some items are skipped.
                updateProgressDialog(++progress);
              }
            }
          }
        }
      }
      updateFRServiceEntries(old2newPaths);
      // The bucket id is computed from the folder path, so it is non-zero even when no item
      // actually moved.
      ret = GalleryUtils.getBucketId(newFolder.getAbsolutePath());
    }
    return ret;
  }

  private void deleteFolderIfEmpty(File folder) {
    if (folder.exists()) {
      String[] files = folder.list();
      // A null listing (unreadable or not a directory) is treated as empty.
      if (files == null || files.length == 0) {
        folder.delete();
        // A scan of the deleted path lets the media scanner update its records for it.
        MediaScannerConnection.scanFile(mContext,
            new String[] { folder.getAbsolutePath() }, null, null);
      }
    }
  }

  /**
   * Moves one file. It first tries File.renameTo, which only works within one filesystem. If that
   * fails, it copies and then deletes the source. Returns true only if the destination exists at
   * the end.
   */
  private boolean move(String src, String dst) {
    boolean result = false;
    File fSource = new File(src);
    File fDest = new File(dst);
    if (fSource.renameTo(fDest)) {
      result = true;
    } else {
      try {
        StatFs stat = new StatFs(fDest.getParent());
        // Free space in megabytes on the destination's filesystem. Example: 50,000 free blocks of
        // 4096 bytes is 204,800,000 bytes, which gives 204 MB. Under 100 MB the copy is not
        // attempted.
        long availableSize = (stat.getAvailableBlocksLong()*stat.getBlockSizeLong())/(1000*1000);
        if (availableSize < 100) {
          Log.d(TAG, "No space left on device");
          return false;
        }
      } catch (Exception e) {
        //Ignore measurement exceptions
      }

      FileInputStream in = null;
      FileOutputStream out = null;
      try {
        in = new FileInputStream(src);
        out = new FileOutputStream(dst);
        FileChannel inFileChannel = in.getChannel();
        FileChannel outFileChannel = out.getChannel();
        long size = inFileChannel.size();
        long position = 0;
        // transferTo may copy fewer bytes than asked, so it is called in a loop until the whole
        // size is copied. A call that copies nothing ends the loop with an exception, so it cannot
        // spin forever.
        while (position < size) {
          long copied = inFileChannel.transferTo(position, size - position, outFileChannel);
          if (copied <= 0) {
            throw new IOException("Incomplete copy");
          }
          position += copied;
        }
      } catch (Exception e) {
        e.printStackTrace();
        // Any copy error removes the partial destination, so a failed move leaves only the source.
        fDest.delete();
        return false;
      } finally {
        if(in != null){
          try{
            in.close();
          }catch(Exception e){}
        }
        if(out != null){
          try{
            out.close();
          }catch(Exception e){}
        }
      }
      // The source is deleted only once the destination exists, so a copy never ends with both
      // files gone.
      if (fDest.exists()) {
        fSource.delete();
      }
      result = fDest.exists();
    }
    return (result);
  }

  /**
   * Looks up each Path through DataManager and moves the results with progress updates. A null
   * folder returns 0, which the caller treats as an error.
   */
  private int moveFilesToFolder(List<Path> files, String folderPath) {
    Utils.assertNonUIThread();

    if (folderPath == null) {
      return 0;
    }

    List<MediaItem> items = new ArrayList<MediaItem>();
    DataManager dm = DataManager.from(mContext);
    for (Path path : files) {
      items.add((MediaItem) dm.getMediaObject(path));
    }
    return moveMediaItemsToFolder(items, folderPath, true);
  }

  /**
   * Returns the text after the last dot of the file name part, or "" if there is none. Example:
   * /a/b/photo.jpg gives jpg, while /a.b/file gives "" because the directory's dot is dropped with
   * the directory part.
   */
  public static String getFileExt(String filename) {
    String ext = "";
    if (filename != null &&
        filename.contains(".")) {
      if (filename.contains("/")) {
        filename = filename.substring(filename.lastIndexOf("/") + 1,
                filename.length());
      }
      if (filename.contains(".")) {
        ext = filename.substring(filename.lastIndexOf(".") + 1,
                filename.length());
      }
    }
    return ext;
  }

  public void createAlbumFromSelection(final AbstractGalleryActivity activity, List<Path> files,
      int bucketId, final CreateAlbumListener listener) {
    // Wraps the caller's listener so that a successful create or add also switches to the album
    // set view. onCreated is reached from the background move task, which is why
    // launchAlbumSetView posts to the UI thread.
    CreateAlbumListener mListener = new CreateAlbumListener() {
      @Override
      public void onError() {
        listener.onError();
      }

      @Override
      public void onCreated(int bucketId) {
        listener.onCreated(bucketId);
        launchAlbumSetView(activity);
      }
    };

    // Bucket id 0 is the new-album flow and uses the name and storage choice stored by
    // launchAlbumCreation. Any other id moves into that existing album's folder.
    if (bucketId == 0) { 
      moveFiles(activity, files, mNewAlbumName, mNewAlbumUsePhoneStorage, mListener);
    } else {
      moveFiles(activity, files, bucketId, mListener);
    }
  }

  private boolean isFileOnExternalStorage(String filePath) {
    boolean isSdCard = false;
    String extStorage = GalleryUtils.getExternalStoragePath(mContext);
    // The string external_storage_unmounted returned by getExternalStoragePath means there is no
    // SD card, so nothing counts as external. Otherwise a path is external when it starts with the
    // SD card root.
    if (!"external_storage_unmounted".equals(extStorage) && (filePath != null) && (filePath.startsWith(extStorage))) {
      isSdCard = true;
    }
    return isSdCard;
  }

  /**
   * Decides whether the move can go ahead. An empty list, a missing item, or an item with a
   * non-positive size all give false, as does any exception while measuring.
   */
  private Boolean isSpaceAvailable(AbstractGalleryActivity activity, String destination, List<Path> files) {
    if (files == null || files.size() == 0) {
      return false;
    }

    long sizeRequired = 0;
    long sizeLargerFile = 0;
    MediaItem largerMediaItem = null;
    for (Path path : files) {
      MediaItem item = (MediaItem) activity.getDataManager().getMediaObject(path);
      if (item == null || item.getSize() <= 0) {
        return false;   
      } else {
        sizeRequired += item.getSize();
      }
      if(sizeLargerFile < item.getSize()) {
        sizeLargerFile = item.getSize();
        largerMediaItem = item;
      }
    }
    // Sizes are cut to whole megabytes. Example: items of 30,000,000 and 50,000,000 bytes need 80
    // + 100 = 180 MB across storages, or 50 + 100 = 150 MB on the same storage.
    sizeRequired = sizeRequired / 1000000; /* bytes to Mb */
    sizeRequired += MINIMUM_SPACE_TO_MOVE;
    sizeLargerFile = sizeLargerFile / 1000000;
    try {
      String path;
      // Free space is measured on the destination's storage: the SD card root for SD paths,
      // otherwise the primary external storage directory.
      if (isFileOnExternalStorage(destination)) {
        path = GalleryUtils.getExternalStoragePath(mContext);
      } else {
        path = Environment.getExternalStorageDirectory().getAbsolutePath();
      }
      File root = new File(path);
      StatFs stat = new StatFs(root.getAbsolutePath());
      long availableSize = (stat.getAvailableBlocksLong() * 
                            stat.getBlockSizeLong()) / (1000 * 1000); /* bytes to Mb */
      // Whether the move stays on one storage is judged from the largest file alone. On the same
      // storage only that file plus headroom must fit; across storages the whole total plus
      // headroom must fit.
      if (isFileOnExternalStorage(largerMediaItem.getFilePath()) == isFileOnExternalStorage(destination)) {
        if (availableSize < (MINIMUM_SPACE_TO_MOVE + sizeLargerFile)) {
          Log.d(TAG, "No space left on same storage");
          return false;
        }
      } else {
        if (availableSize < sizeRequired) {
          Log.d(TAG, "No space left on device");
          return false;
        }
      }
    } catch (Exception e) {
      Log.d(TAG, "Exceptions!!! " + e.getMessage());
      return false;
    }
    return true;

  }

  private void contMoveFiles(final AbstractGalleryActivity activity, final List<Path> files,
      final String folderPath, final CreateAlbumListener listener) {
    // Second stage of a move, run after the space check has passed. It shows a determinate
    // progress dialog sized to the file count, moves the files in the background and reports the
    // result to the listener from the background thread.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected void onPreExecute() {
        showProgressDialog(activity, R.string.wait, files.size());
      }

      @Override
      protected Void doInBackground(Void... arg0) {
        int bucket_id = moveFilesToFolder(files, folderPath);
        // Bucket id 0 from moveFilesToFolder means the destination folder could not be set up or
        // the folder path was null.
        if (bucket_id == 0) {
          listener.onError();
        } else {
          listener.onCreated(bucket_id);
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        // Runs after the listener has been called, so it closes whichever dialog mDialog holds at
        // that point.
        dismissDialog();
      }

    }.execute();
  }

  private void moveFiles(final AbstractGalleryActivity activity, final List<Path> files,
      final String folderName, final boolean usePhoneStorage, final CreateAlbumListener listener) {
    // First stage of a move into a new folder. The folder path is built and space is checked in
    // the background under a spinner; then either the move stage runs or the not-enough-space
    // dialog is shown and onError is called.
    new AsyncTask<Void, Void, Boolean>() {
      private String mFolderPath;

      @Override
      protected void onPreExecute() {
        showWaitDialog(activity, R.string.wait);
      }

      @Override
      protected Boolean doInBackground(Void... params) {
        // The path is kept in a field of the task so onPostExecute can pass it on and check which
        // storage it is on.
        mFolderPath = getFolderPath(folderName, usePhoneStorage);
        return isSpaceAvailable(activity, mFolderPath, files);
      }

      @Override
      protected void onPostExecute(Boolean result) {
        // The spinner is dismissed before either outcome; showProgressDialog and
        // showNotEnoughSpaceDialog also call dismissDialog themselves.
        dismissDialog();
        if (result) {
          contMoveFiles(activity, files, mFolderPath, listener);
        } else {
          showNotEnoughSpaceDialog(activity, !isFileOnExternalStorage(mFolderPath));
          listener.onError();
        }
      }

    }.execute();
  }

  private void moveFiles(final AbstractGalleryActivity activity, final List<Path> files,
      final int bucketId, final CreateAlbumListener listener) {
    new AsyncTask<Void, Void, Boolean>() {
      private String mFolderPath;

      @Override
      protected void onPreExecute() {
        showWaitDialog(activity, R.string.wait);
      }

      @Override
      protected Boolean doInBackground(Void... params) {
        // Same two stages as the new-folder overload, but the destination is the existing folder
        // behind the bucket id.
        mFolderPath = BucketHelper.getBucketPath(mContext.getContentResolver(), bucketId);
        return isSpaceAvailable(activity, mFolderPath, files);
      }

      @Override
      protected void onPostExecute(Boolean result) {
        dismissDialog();
        if (result) {
          contMoveFiles(activity, files, mFolderPath, listener);
        } else {
          boolean internalStorage = !isFileOnExternalStorage(mFolderPath);
          showNotEnoughSpaceDialog(activity, internalStorage);
          listener.onError();
        }
      }

    }.execute();
  }

  private void launchAlbumSetView(final AbstractGalleryActivity activity) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        activity.getGLRoot().lockRenderThread();
        // The new view's path is derived from the data manager's top set path and switched with
        // switchClusterPath; the top state is replaced, not stacked.
        String basePath = activity.getDataManager()
            .getTopSetPath(3);
        Bundle data = new Bundle();
        String newPath = FilterUtils.switchClusterPath(basePath, 1);
        data.putString(AlbumSetPage.KEY_MEDIA_PATH, newPath);
        activity.getStateManager().switchState(
            activity.getStateManager().getTopState(), AlbumSetPage.class, data);
        activity.getGLRoot().unlockRenderThread();
      }
    });
  }

  private void launchAlbumView(final AbstractGalleryActivity activity,
      final int newBucketId) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        activity.getGLRoot().lockRenderThread();
        String basePath = activity.getDataManager().getTopSetPath(7);
        // The album path is the top set path for the same argument followed by "/" and the bucket
        // id, e.g. <top>/123456. The parent path uses the same top set.
        String albumPath = DataManager.from(mContext).getTopSetPath(7)
            + "/" + newBucketId;

        Bundle data = new Bundle();
        data.putString(AlbumPage.KEY_MEDIA_PATH, albumPath);
        data.putString(AlbumPage.KEY_PARENT_MEDIA_PATH, basePath);
        activity.getStateManager().switchState(
            activity.getStateManager().getTopState(), AlbumPage.class, data);
        activity.getGLRoot().unlockRenderThread();
      }
    });
  }

  private void launchCameraRoll(final AbstractGalleryActivity activity) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ((GalleryActivity) activity).launchCameraRoll(null);
      }
    });
  }

  /**
   * Builds <root>/Pictures/<folderName>. The SD card root is used only when the caller did not
   * force phone memory and an SD card is present; otherwise the primary external storage directory
   * is used.
   */
  private String getFolderPath(String folderName, boolean usePhoneMemoryOverPref) {
    String rootPath = null;

    if (!usePhoneMemoryOverPref) {
      if (GalleryUtils.isSDCardPresent(mContext)) {
        rootPath = GalleryUtils.getExternalStoragePath(mContext);
      }
    }
    if (rootPath == null) {
      rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    return rootPath + "/" + Environment.DIRECTORY_PICTURES + "/" + folderName;
  }

  private void updateFRServiceEntries(final Map<String, String> old2newPaths) {
    // Does nothing unless HLRUtils reports support. Otherwise, once the service is ready, the old
    // paths in the map are looked up and the matching media are removed by their Android ids.
    if (HLRUtils.isHLRSupported(mContext)) {
      FRServiceTask task = new FRServiceTask(mContext, new FRServiceTask.FRTaskListener() {
        @Override
        public void onServiceReady(FRServiceGateway serviceGateway) {
          int i = 0;
          // The array is sized to the map. Only paths the gateway knows are filled in, from index
          // 0 upward.
          long[] medias = new long[old2newPaths.size()];
          for (Map.Entry<String, String> entry : old2newPaths.entrySet()) {
            FRMedia media = serviceGateway.getMediaByPath(entry.getKey());
            if (media != null) {
              medias[i] = media.getAndroidId();
              i++;
            }
          }
          serviceGateway.removeMedias(medias);
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute() {
        }
      });
      task.execute();
    }
  }

  /* Move Item */

  public void launchMoveItems(AbstractGalleryActivity activity,
      List<Path> selected, boolean openAlbum) {
    // Same as the full overload with no source set, so the dialog is given bucket id 0.
    launchMoveItems(activity, null, selected, openAlbum);
  }

  public void launchMoveItems(final AbstractGalleryActivity activity, MediaSet sourceMediaSet,
      final List<Path> selected, final boolean openAlbum) {

    if (activity != null) {

      int bucketId = 0;
      // Only a LocalMergeAlbum source supplies a bucket id for the dialog; other sets leave it at
      // 0.
      if (sourceMediaSet != null
          && (sourceMediaSet instanceof LocalMergeAlbum)) {
        bucketId = ((LocalMergeAlbum) sourceMediaSet).getBucketId();
      }

      dismissDialog();
      mDialog = new AlbumMoveToSelectionDialog(activity, bucketId,
          new AlbumMoveToSelectionDialog.Listener() {
            @Override
            public void onCancel() {
              mDialog = null;
            }

            @Override
            public void onNewAlbumSelected() {
              // A new destination goes through the name dialog and the name-based moveFiles. The
              // name is also stored in the shared fields, as in the create flow.
              showAlbumNameDialog(activity, new AlbumNameListener() {
                @Override
                public void onAlbumNameSelected(final String name,
                    boolean usePhoneMemoryOverPref) {
                  mNewAlbumName = name;
                  mNewAlbumUsePhoneStorage = usePhoneMemoryOverPref;
                  moveFiles(activity, selected, mNewAlbumName,
                      mNewAlbumUsePhoneStorage, new CreateAlbumListener() {
                        @Override
                        public void onCreated(int bucketId) {
                          // Success only shows a toast and does not change the view. Space
                          // failures are already reported by moveFiles' dialog, so onError is left
                          // empty.
                          showToast(activity, mContext.getString(
                              R.string.moved_to, name));
                        }

                        @Override
                        public void onError() {
                        }
                      });
                }
              });
            }

            @Override
            public void onAlbumSelected(int bucketId, final String bucketName) {
              moveFiles(activity, selected, bucketId, new CreateAlbumListener() {
                @Override
                public void onCreated(int bucketId) {
                  showToast(activity, mContext.getString(R.string.moved_to,
                      bucketName));
                }

                @Override
                public void onError() {
                }
              });
            }

          });
      mDialog.show();
    }
  }

  private void showToast(final AbstractGalleryActivity activity, final String message) {
    // Posts to the UI thread because callers include background AsyncTask code.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Determinate progress dialog used by rename and move. It is stored as mDialog so
   * updateProgressDialog and dismissDialog can reach it, and it cannot be cancelled by the user.
   */
  private void showProgressDialog(Context context, int title, int max) {
    dismissDialog();
    ProgressDialog progressDialog = new ProgressDialog(context);
    progressDialog.setTitle(title);
    progressDialog.setCancelable(false);
    progressDialog.setIndeterminate(false);
    progressDialog.setMax(max);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.show();
    mDialog = progressDialog;
  }

  private void updateProgressDialog(int progress) {
    // Does nothing unless the current dialog is a ProgressDialog, for example after it has been
    // dismissed or replaced.
    if (mDialog instanceof ProgressDialog) {
      ((ProgressDialog) mDialog).setProgress(progress);
    }
  }

  /**
   * Indeterminate spinner shown while the space check runs; it cannot be cancelled.
   */
  private void showWaitDialog(Context context, int title) {
    dismissDialog();
    ProgressDialog waitDialog = new ProgressDialog(context);
    waitDialog.setTitle(title);
    waitDialog.setCancelable(false);
    waitDialog.setIndeterminate(true);
    waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    waitDialog.show();
    mDialog = waitDialog;
  }

  /**
   * The flag picks the phone or SD card strings for both the title and the message.
   */
  private void showNotEnoughSpaceDialog(Context context, boolean internalStorage) {
    dismissDialog();
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    String title;
    if (internalStorage) {
      title = context.getString(R.string.memory_full_title, context.getString(R.string.Phone));
    } else {
      title = context.getString(R.string.memory_full_title, context.getString(R.string.sd_card));
    }
    alertDialogBuilder.setTitle(title);
    String message;
    if (internalStorage) {
      message = context.getString(R.string.memory_full_desc, context.getString(R.string.phone_memory));
    } else {
      message = context.getString(R.string.memory_full_desc, context.getText(R.string.sd_card));
    }
    alertDialogBuilder.setMessage(message).setCancelable(false)
            .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,int id) {
                // Closes this dialog through dismissDialog, since mDialog refers to it, and so
                // clears the shared reference as well.
                AlbumManager.this.dismissDialog();
              }
            });
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
    mDialog = alertDialog;


  }

  private interface SourceSelectionListener {
    void onSourceSelected(String sourcePath);
  }

  private interface AlbumNameListener {
    void onAlbumNameSelected(String name, boolean usePhoneMemory);
  }

  /**
   * Result callback for album creation and moves. onCreated gets the destination bucket id, which
   * is never 0. Either method may be called on a background thread (from contMoveFiles) or on the
   * UI thread (from a failed space check).
   */
  public interface CreateAlbumListener {
    void onCreated(int bucketId);

    void onError();
  }
}
