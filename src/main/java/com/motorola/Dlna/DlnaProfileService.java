/*
 * Builds and maintains a table that maps MediaStore ids to DLNA profile codes, running as a queued
 * background job. Each run reads the previous run's time from a single-row last-scan table. It
 * then profiles the music, image and video entries added after that time, inserting a row only for
 * ids not yet present, and stores this run's start time as the new cutoff. A
 * media-scanner-finished action wipes both tables first, so that run reprocesses every item. A
 * static flag records whether the service has begun work and is cleared when it is destroyed.
 */
package com.motorola.Dlna;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.android.dlna.DlnaProfiles;
import com.motorola.providers.Dlna.DlnaVisitors;

/**
 * <code>DlnaProfileService</code> class to create dlna_profile db
 * This is a background service.
 * It will create a dlna_profile table as per the media
 * from the media and audio database.
 */
public class DlnaProfileService extends IntentService {

    private static final String TAG = "DlnaPrflSrvc";
    /**
     * Set on the worker thread in onHandleIntent and cleared in onDestroy; other classes read it
     * through isServiceStarted. It stays true between queued intents, because an IntentService is
     * destroyed only after its queue empties.
     */
    private static boolean sHasStarted = false;

    /**
     * Scratch buffer reused for every profile insert; updateDlnaProfileDB clears it after each
     * use. Sharing it works because IntentService handles intents one at a time on a single worker
     * thread.
     */
    private ContentValues profileValue ;

    public DlnaProfileService() {
        super("DlnaProfileService");
        profileValue = new ContentValues();
    }

    /**
     * 
     * @param intent User Intent
     * @see android.app.Service#onBind(android.content.Intent)
     */
    public IBinder onBind(Intent intent) {
        // The service is driven only by started intents; binding returns no interface.
        return null;
    }

    /**
     * <code>onHandleIntent</code> This method will create the dlna profile
     * for media added since the last scan. When the media scanner has
     * finished, the existing profiles are cleared first.
     * This method also stored the last scan time. 
     * @param intent User Intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Ok I am gonna start creating dlna_profile");
        // Deleting the last-scan row makes the query below find nothing, so the cutoff stays 0 and
        // every item is profiled again. Deleting the profile rows lets updateDlnaProfileDB insert
        // them afresh instead of skipping ids that already exist.
        if(intent != null) {
            if(intent.getAction() != null &&
                    intent.getAction().equals("com.motorola.Dlna.media_scanner_finished")) {
                getApplicationContext().getContentResolver().delete(DlnaVisitors.DlnaProfile.CONTENT_URI, null, null);
                getApplicationContext().getContentResolver().delete(DlnaVisitors.LastScan.CONTENT_URI, null, null);
            }
        }
       
        sHasStarted = true;
        ContentResolver cr = getApplicationContext().getContentResolver();
        long timeCutOff = 0;
        // Seconds, matching MediaStore's DATE_ADDED. It is taken before the passes run, so the
        // stored cutoff marks the start of this run, not its end.
        long now = System.currentTimeMillis() / 1000;

        Cursor lastScanCursor = cr.query(DlnaVisitors.LastScan.CONTENT_URI, DlnaVisitors.LastScan.LAST_SCAN_PROJECTION,
                null, null, null);
        if (lastScanCursor != null && lastScanCursor.moveToFirst()) {
            // Column 1 of the last-scan projection is read as the stored time. With no row,
            // timeCutOff stays 0 and all media qualify.
            timeCutOff = lastScanCursor.getLong(1);
        }

        if (lastScanCursor != null) {
            lastScanCursor.close();
        }

        // The order matters only for an id found by more than one pass: whichever pass reaches it
        // first stores its profile.
        createDlnaMusicProfile(timeCutOff);
        createDlnaImageProfile(timeCutOff);
        createDlnaVideoProfile(timeCutOff);
        // Written only after all three passes. If profiling throws, the old cutoff remains and the
        // next run retries those items.
        updateLastScanTime(now);
    }

    /**
     * Keeps a single row with _id 1, updating it when the table has any row and inserting it
     * otherwise. Example: the first run with now = 500 inserts {_id=1, time=500}; later runs
     * overwrite time.
     */
    private void updateLastScanTime(final long now) {
        Cursor lastScanCursor;
        final String W_LAST_SCAN_KEY = "_id= 1";
        ContentResolver cr = getApplicationContext().getContentResolver();
        lastScanCursor = cr.query(DlnaVisitors.LastScan.CONTENT_URI, DlnaVisitors.LastScan.LAST_SCAN_PROJECTION,
                null, null, null);

        ContentValues extValue = new ContentValues();
        extValue.put("_id", 1);
        extValue.put("time", now);
        if (lastScanCursor != null && lastScanCursor.moveToFirst()) {
            cr.update(DlnaVisitors.LastScan.CONTENT_URI, extValue, W_LAST_SCAN_KEY, null);
        } else {
            cr.insert(DlnaVisitors.LastScan.CONTENT_URI, extValue);
        }
        if (lastScanCursor != null) {
            lastScanCursor.close();
        }
    }

    private void createDlnaMusicProfile(final long timeCutOff) {
        Cursor musicIdCursor ;
        // Profiling for music
        ContentResolver cr = getApplicationContext().getContentResolver();
        // Example: timeCutOff 500 gives the selection is_music=1 AND date_added > 500, so only
        // music added after the last run is read.
        String musicSelection = MediaStore.Audio.Media.IS_MUSIC + "=1";
        musicSelection += " AND " + MediaStore.Audio.Media.DATE_ADDED + " > " + timeCutOff;
        Log.d(TAG, "Selection is " + musicSelection);
        musicIdCursor  =  cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                DlnaDataSourceCommonUtility.AUDIO_ALL_PROJECTION_PROFILENAME,
                musicSelection, null, null);

        if (musicIdCursor != null && musicIdCursor.moveToFirst()) {
            Log.d(TAG, "Total music record found " + musicIdCursor.getCount());
            int dlnaprofile;
            do {
                // The profile is derived from the file path in the DATA column. Column 0 is passed
                // on as the id that keys the profile row.
                dlnaprofile = DlnaProfiles.getProfile(musicIdCursor
                        .getString(musicIdCursor
                                .getColumnIndex(MediaStore.Audio.Media.DATA)));

                updateDlnaProfileDB(musicIdCursor.getInt(0), dlnaprofile);
            } while (musicIdCursor.moveToNext());
        } else {
            Log.d(TAG, "Total music record found 0");
        }
        if (musicIdCursor != null) {
            musicIdCursor.close();
        }
    }

    private void createDlnaVideoProfile(final long timeCutOff) {
        Cursor videoIdCursor;
        // Profiling for Video
        ContentResolver cr = getApplicationContext().getContentResolver();
        // Unlike the music pass, every video added after the cutoff is selected, with no further
        // filter.
        String videoSelection = MediaStore.Video.VideoColumns.DATE_ADDED + " > " + timeCutOff;
        Log.d(TAG, "Selection is " + videoSelection);
        videoIdCursor =  cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
                DlnaDataSourceCommonUtility.VIDEO_ALL_PROJECTION_PROFILENAME,
                videoSelection, null, null);

        if (videoIdCursor != null && videoIdCursor.moveToFirst()) {
            Log.d(TAG, "Total video record found " + videoIdCursor.getCount());

            int dlnaprofile;
            do {
                dlnaprofile = DlnaProfiles.getProfile(videoIdCursor.getString(videoIdCursor
                        .getColumnIndex(MediaStore.Video.VideoColumns.DATA)));

                updateDlnaProfileDB(videoIdCursor.getInt(0), dlnaprofile);
            } while (videoIdCursor.moveToNext());
        } else {
            Log.d(TAG, "Total video record found 0");
        }
        if (videoIdCursor != null) {
            videoIdCursor.close();
        }
    }

    private void createDlnaImageProfile(final long timeCutOff) {
        Cursor imageIdCursor;
        // Profiling for Image 
        ContentResolver cr = getApplicationContext().getContentResolver();
        String imageSelection = MediaStore.Images.ImageColumns.DATE_ADDED + " > " + timeCutOff;
        Log.d(TAG, "Selection is " + imageSelection);
        imageIdCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                DlnaDataSourceCommonUtility.IMAGE_ALL_PROJECTION_PROFILENAME, imageSelection, null, null);

        if (imageIdCursor != null && imageIdCursor.moveToFirst()) {
            Log.d(TAG, "Total image record found " + imageIdCursor.getCount());

            int dlnaprofile;
            String fullpath;
            do {
                // Reset on every iteration, so a null or empty path, or one with no '/', is
                // profiled as jpg.
                String extension = "jpg";
                fullpath = imageIdCursor.getString(imageIdCursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                     
              // take the extension after the last '.' of the file name
                try {
                    if(fullpath!= null && fullpath.length()!=0) {
                        // Example: /sdcard/DCIM/pic.PNG gives /pic.PNG and then PNG. Cutting at
                        // the last '/' first stops a dot in a folder name from being taken as the
                        // extension.
                        extension = fullpath.substring(fullpath.lastIndexOf("/"), fullpath.length());
                        extension = extension.substring(extension.lastIndexOf(".")+1, extension.length());
                    }
                }catch ( IndexOutOfBoundsException e)
                {
                    // a path without '/' keeps the default extension
                }

                // The image projection must contain width and height columns. Otherwise
                // getColumnIndexOrThrow throws IllegalArgumentException, ending the run before the
                // cutoff is saved.
                dlnaprofile = DlnaProfiles.getImageProfile(extension, imageIdCursor.getInt(imageIdCursor
                        .getColumnIndexOrThrow("width")), imageIdCursor.getInt(imageIdCursor
                        .getColumnIndexOrThrow("height")));

                updateDlnaProfileDB(imageIdCursor.getInt(0), dlnaprofile);
            } while (imageIdCursor.moveToNext());
        } else {
            Log.d(TAG, "Total image record found 0");
        }
        if (imageIdCursor != null) {
            imageIdCursor.close();
        }
    }

    /**
     * Insert-only: if a row with this id already exists it is left unchanged. An id's first stored
     * profile therefore wins, and re-profiling requires clearing the table as onHandleIntent does.
     */
    private void updateDlnaProfileDB(int id, int dlnaProfile) {
    	
    	Cursor dlnaProfileCursor;
        ContentResolver cr = getApplicationContext().getContentResolver();

        //Check whether profile was ever entered, if not then only enter it
        dlnaProfileCursor = cr.query(DlnaVisitors.DlnaProfile.CONTENT_URI,
                DlnaVisitors.DlnaProfile.DLNA_PROFILE_PROJECTION,
                "_ID = " + id, null, null);

        if (dlnaProfileCursor != null && dlnaProfileCursor.moveToFirst()) {
            Log.d(TAG, "Ignoring " + id);
        } else {
            profileValue.put("_id", id);
            Log.d(TAG, "dlna profile " + dlnaProfile);
            profileValue.put("dlna_profile", dlnaProfile);
            cr.insert(DlnaVisitors.DlnaProfile.CONTENT_URI, profileValue);
        }
        if (dlnaProfileCursor != null) {
            dlnaProfileCursor.close();
        }
        // Cleared on both paths, so the shared buffer carries nothing into the next call.
        profileValue.clear();
    }

    public void onDestroy() {
        // Lets isServiceStarted report false once the queue has drained and the service is gone.
        sHasStarted = false;
        super.onDestroy();
    }

    public static boolean isServiceStarted() {
        return sHasStarted;
    }

}
