package com.motorola.Dlna.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.Dlna.DLNAApplication;
import com.motorola.Dlna.Dmc.ObjectFromBrowser;
import com.motorola.MotGallery2.R;
import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpImageObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvtInterface;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

//Media transport service Media Rendering UI APIS
public class DlnaBgDmcPlayer extends Service {
    private static String TAG = "DlnaBgDmcPlayer";

    public static final String videotmbDir = Environment.getExternalStorageDirectory().toString() + "/.dlnavideothumb";
    public static int jpegTnIndex = 0;
    public static String[] tmbFileList = new String[10];
    public static boolean view_content_flag = false; //This flag helps for known how to exit or back from image view UI
    private String mContentUri = null;
    private ArrayList<Integer> mIdList = null;

    private ArrayList<Integer> mHistory;
    private DlnaAvtInterface mAvt = null;
    private DlnaBgSessionManager mSessionMgr = DlnaBgSessionManager.getInstance();
    private Vector<ObjectFromBrowser> objList = null;
    public DlnaAvcpObjectProperties mObjProp = null;
    private Integer playList = null;
    public int mIndex = -1; 	//source of truth for current media, -1 if nothing is playing
    private int mCurIndex = -1 ;
    private String mMode = null;
    public String mRdName = null;
    private int mSessionId = -1;
    private static boolean mGetPositionInfoEnabled = false;
    private static long mTrackLength = 0;
    private Timer positionTimer = null;
    private String mPosi = ZERO_TIME;
    private Intent mIntent;
    private BgLocalListContainer mLocalImageAdapter = null;
    private String mMdiaCntType;
    // TODO: should update to be one of PlayState.*;
    private int mPlayState = 0; 
    private int mSource;
    private boolean mWarningSent = false;

    public void shuffleList() {
        // Each call first pushes the current track onto the history and then picks a random track
        // that is not in the history. It needs at least one unplayed track, because Random.nextInt
        // requires a positive bound.
        Vector<ObjectFromBrowser> mMyList =(Vector<ObjectFromBrowser>) mSessionMgr.getSessionData( playList);
        //history -- add to tail, remove head
        if(mIndex >= 0) {
            mHistory.add(mIndex); //newest is last
        }

        // One entry is added per call, so removing one entry keeps the history at no more than 100
        // entries.
        if(mHistory.size() > 100) {//remove older than 100
            mHistory.remove(0);
        }
        
        final int numTracks = mMyList.size();
        int[] tracks = new int[numTracks];
        int i = 0;
        for(i=0; i < numTracks; i++) {
            tracks[i] = i;
        }
        //rather than create a separate list of unplayed, we will just modify the 
        //song index array. it has the indexes of all the tracks.
        //we remove the played ones from the list by setting their value to -1
        //e.g. [0, 1, 2, 3, 4] (with 5 items)
        //track 3 played. [0, 1, 2, -1, 4]
        //track 0 played. [-1, 1, 2, -1, 4]
        //note that we do not have to worry about the current index because that is covered by adding
        //the current playing track to the history before we remove played songs from the list
        
        
        
        int numHistory = mHistory.size();
        int numUnplayed = numTracks;
        for(i=0; i < numHistory; i++ ) {
            int idx = mHistory.get(i);
            // History entries that are past the end of the current list are ignored. A repeated
            // entry is counted only once, because its slot is already -1.
            if( idx < numTracks && tracks[idx] >= 0) {//if unplayed
                numUnplayed--;
                tracks[idx] = -1;
            }
        }
        
        Random mRand = new Random();
        // skip selects the n-th unplayed slot. For example, with [-1, 1, 2, -1, 4] there are 3
        // unplayed tracks; skip = 1 passes slots 0 and 1 and stops at cnt = 2.
        int skip = mRand.nextInt(numUnplayed);
        int cnt = -1;
        while(true) {
            cnt++;
            if(tracks[cnt] < 0) {
                continue;//if already played
            }
            skip--;
            if(skip < 0) {
                break;
            }
        }
        Log.i(TAG, "mIndex on NEXT **** is %%%% " + cnt);
        
        mIndex = cnt;
    }

    public void getPrevMedia() {
        Log.i(TAG, "Previus here robin ");
        // Takes the newest history entry, so repeated calls step back through earlier tracks. With
        // an empty or null history, mIndex stays unchanged.
        if ((mHistory != null) && !mHistory.isEmpty()) {
            Integer pos = mHistory.remove(mHistory.size() - 1);
            mIndex = pos;
        } 
        Log.i(TAG, "mIndex on PREV **** is %%%% " + mIndex);
    }

    public long getDuration() {
        long l = 0;
        // Only object types 2 and 3 report a length. These are the types mapped to audio and video
        // in updateMdCntTypChkinLg. Any other type, or no object, gives 0.
        if (mObjProp != null && 
                (mObjProp.objectType() == 2 || 
                mObjProp.objectType() == 3)) {
            Log.i(TAG, "mTrackLength is " + mTrackLength);
            l = mTrackLength;
        }
        return l; 
    }

    public long getPosition() {
        long l = 0;

        // Uses the same type check as getDuration, so position and duration are both 0 for images.
        if (mObjProp != null && 
                (mObjProp.objectType() == 2 ||
                mObjProp.objectType() == 3)) {
            l = convertDuration(mPosi);
        }   
        return l;
    }

    public String getPlayingId() {
        return (mObjProp == null ? null : mObjProp.objectId());
    }
    
    public String[] getCurrentQueue() {
        String[] objList = null;
        // Returns null, not an empty array, when there are no ids.
        if (mIdList != null && mIdList.size() > 0) {
            objList = new String[mIdList.size()];
            for (int i = 0; i < mIdList.size(); i++ ) {
                objList[i] = mObjProp.objectId();
            }
        } 
        return objList;
    }

    public int getSourceType() {
        return mSource;
    }

    private void startPrevNext(boolean isNext) {
        // In playlist mode, or when no mode is set, the renderer moves through its own list via
        // next/previous. In any other mode, the local playSession offsets are used.
        if (mMode == null || mMode.equalsIgnoreCase("Playlist")) {
            if(mAvt != null) {
                try {
                    if (isNext) {
                        mAvt.next(mSessionId,1966);
                        Log.d(TAG, "mMode is PlaylistContainer, called next with session = "+mSessionId);
                    }else {
                        mAvt.previous(mSessionId,1966);
                        Log.d(TAG, "mMode is PlaylistContainer, called previous with session = "+mSessionId);
                    }
                } catch (DlnaException e) {                 
                    Log.d(TAG, "next failed");
                    // Errors -802 and -101 report a critical exception only while mWarningSent is
                    // still false, so the user is warned once. Error -800 shows the no-response
                    // alert without a retry. Any other error gets exactly one retry.
                    if( e.getErrorCode() == -802 /*0xfffffce0*/ || 
                    e.getErrorCode() == -101/*0xffffff9b*/ ) 
                    {
                        if( mWarningSent == false) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
                        }
                    } else {
                    if (e.getErrorCode() == -800) {
                        renderAlertCancel(getString(R.string.render_error_remote_no_response), e.getErrorCode());
                    } else {
                    try {
                        if (isNext) {
                            mAvt.next(mSessionId,1966);
                            Log.d(TAG, "re-try mMode is PlaylistContainer, called next with session = "+mSessionId);
                        }else {
                            mAvt.previous(mSessionId,1966);
                            Log.d(TAG, "re-try, mMode is PlaylistContainer, called previous with session = "+mSessionId);
                        }
                        } catch (DlnaException f) {
                            Log.i(TAG, "re-try, mAvt.next/prev, failed");
                            if( f.getErrorCode() == -802/*0xfffffce0*/ ||
                                f.getErrorCode() == -101/*0xffffff9b*/) 
                            {
                                if (mWarningSent == false) {
                                    mWarningSent = true;
                                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), f);
                                }
                            } else {
                                renderAlertCancel(getString(R.string.render_error_remote_no_response), f.getErrorCode());
                            }
                        }
                    }
                }
                }
            }
        } else {
            // CURRENT replays offset 0, whatever the direction. Previous while Play_on_Gallery is
            // set passes +1, the same offset as next.
            if (mPlayState == PlayState.CURRENT) {
                playSession(0);
            } else if (!isNext) {
                if(mIntent.getBooleanExtra("Play_on_Gallery", false)) {
                    playSession(1);
                }else {
                    playSession(-1);
                }
            } else {
                playSession(1);
            }
            Log.i(TAG, "mMode is " + mMode + ", playSession(1)");
        }
    }

    private void startStop() {
        if  (mAvt != null) {
            try {
                mAvt.stop(mSessionId,1966);
                Log.d(TAG, "called stop");
            } catch (DlnaException e) {
                Log.d(TAG, "stop failed");
                // Same error policy as startPrevNext: warn once on -802 or -101, alert without
                // retry on -800, otherwise retry stop once.
                if( e.getErrorCode() == -802 /*0xfffffce0*/ || 
                    e.getErrorCode() == -101 /*0xffffff9b*/ ) 
                {
                    if( mWarningSent == false) {
                        mWarningSent = true;
                        DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
                    }
                } else {
                if (e.getErrorCode() == -800) {
                    renderAlertCancel(getString(R.string.render_error_remote_no_response), e.getErrorCode());
                } else {
                    try {
                        mAvt.stop(mSessionId,1966);
                        Log.d(TAG, "called stop");
                    } catch (DlnaException f) {
                        Log.i(TAG, "re-try, mAvt.stop, failed");
                        if( f.getErrorCode() == -802 /*0xfffffce0*/ ||
                            f.getErrorCode() == -101 /*0xffffff9b*/) 
                        {
                            if (mWarningSent == false) {
                                mWarningSent = true;
                                DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), f);
                            }
                        } else {
                           renderAlertCancel(getString(R.string.render_error_remote_no_response), f.getErrorCode());
                        }
                    }
                }
                }
            }
        }
    }

    private String getMimeType(String uri, int id) {
        String mimeType = null;
        mLocalImageAdapter = new BgLocalImageListContainer(this, true, mIntent);
        Log.i(TAG, "mCurIndex is " + mCurIndex);
        // mIdList and mCurIndex must already point at a valid entry. The row is looked up under
        // mContentUri with that id appended and filtered by the given id.
        Uri base_uri = ContentUris.withAppendedId(Uri.parse(mContentUri), (mIdList.get(mCurIndex)).intValue());

        Cursor cur = getContentResolver().query(
                base_uri,
                new String[]{ "mime_type"},
                "_id="+id,
                null,
                "");
        // The cursor is closed on both paths. null means no matching row or no cursor.
        if(cur != null && cur.moveToFirst()) {
            cur.getCount();
            cur.moveToFirst();
            int frndName = cur.getColumnIndexOrThrow("mime_type");
            mimeType = cur.getString(frndName);
            cur.close();
            return mimeType;
        } else {
            if(cur != null)
                cur.close();
            return null;
        }
    }
    
    public void startSlideShow() {
        view_content_flag = false;
        // The play mode is written both to the session data and to mMode, so the two stay in step.
        mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_MODE, "Play_All");
        mMode = "Play_All";
        mPlayState = PlayState.CURRENT;
        startPlayPictureTimer(0);
    }
    
    public void stopSlideShow() {
        mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_MODE, "Play_One");
        mMode = "Play_One";
        cancelPlayPictureTimer();
    }

    public String getTitle() {
        String title = null;
        Log.i(TAG, "Get title ");

        if (mObjProp == null) {
            Log.i(TAG, "Object property is null");
        } else {
            // Type 3 is also read through the image-properties cast, to get the title. Other types
            // return null.
            if (mObjProp.objectType() == 1) {
                Log.i(TAG, "Image Object type");
                title = ((DlnaAvcpImageObjectProperties)mObjProp).title();
            } else if (mObjProp.objectType() == 3) {
                Log.i(TAG, "Video title is "+((DlnaAvcpImageObjectProperties)mObjProp).title());
                title = ((DlnaAvcpImageObjectProperties)mObjProp).title();
            }
        }
        return title;
    }

    private Bitmap mBitmap;
    private Bitmap getBitmap(final ContentResolver cr, final int id) {
        // The thumbnail is loaded asynchronously. The value returned is whatever an earlier run
        // left in mBitmap, which may be null. The new bitmap lands in mBitmap later and is
        // signalled by message 17 to the DMC handler.
        DLNAApplication.runInBackground(new Runnable() { 
            @Override
            public void run() {
                Bitmap bm;
                bm = MediaStore.Images.Thumbnails.getThumbnail(
                        cr, 
                        Long.valueOf(id),
                        MediaStore.Images.Thumbnails.MINI_KIND,
                        null);
                if (bm != null) {
                    Log.i(TAG, "VBM not null");
                } else {
                    Log.i(TAG, "VBM IS Null");
                }
                mBitmap = bm;
                // The message is dropped if the DMC or its handler is not available.
                if (DLNAApplication.getBgDmc() != null && DLNAApplication.getBgDmc().getMyHandler() != null)
                    DLNAApplication.getBgDmc().getMyHandler().sendEmptyMessage(17);
            }   
        });
        return mBitmap;
    }

    private Bitmap getVideoBitmap(final ContentResolver cr, final int id){
        // Same asynchronous pattern as getBitmap, but for video thumbnails. The returned value is
        // the previous result.
        DLNAApplication.runInBackground(new Runnable() {
            @Override
            public void run() {
                Bitmap bm;                  
                bm = MediaStore.Video.Thumbnails.getThumbnail(cr,
                        id,
                        MediaStore.Video.Thumbnails.MINI_KIND,
                        null);
                if(bm!= null)
                    Log.i(TAG,"IBM is not null");
                else
                    Log.i(TAG,"IBM null");
                mBitmap = bm;
                if (DLNAApplication.getBgDmc() != null && 
                    DLNAApplication.getBgDmc().getMyHandler() != null) 
                {
                    DLNAApplication.getBgDmc().getMyHandler().sendEmptyMessage(17);
                }
            }
        });
        return mBitmap;
    }
    
    private static String getThumbnailImageFileName(String srcFilePath1) {
        String thumbnailImageFile;
        Log.d(TAG, "&jpeg_sm, getTranscodeImageFileName::srcFilePath1 = "+srcFilePath1);
        // Only the last path segment is kept, with "JPEG_TN" appended. For example,
        // "/sdcard/a/clip.mp4" becomes videotmbDir + "/clip.mp4JPEG_TN". Files with the same name
        // in different folders share one thumbnail path.
        if(-1 != srcFilePath1.lastIndexOf("/")){
            thumbnailImageFile = videotmbDir+"/"+ srcFilePath1.substring(srcFilePath1.lastIndexOf("/") + 1)+"JPEG_TN";
        }else{
            thumbnailImageFile = videotmbDir+"/"+srcFilePath1+"JPEG_TN";
        }
        Log.d(TAG, "&jpeg_tn, thumbnailImageFile = "+thumbnailImageFile);
        return thumbnailImageFile;
    }

    private static String getThumbnail(Bitmap bm, String orig_file) {
        String physical_path = getThumbnailImageFileName(orig_file);
        // A null bitmap gives a null path and writes nothing.
        if (bm == null) {
            physical_path = null;
        } else {
            File mDir = new File(videotmbDir);
            if (!mDir.exists()) {
                Log.d(TAG, "&jpeg_tn, The directory "+videotmbDir+" does not exist, and to create one!");
                // mkdir creates only the last directory level, so the external storage root must
                // already exist.
                if (!mDir.mkdir()) {
                    Log.d(TAG, "&jpeg_tn, The directory "+videotmbDir+" is not created successfully");
                    return null; // since the directory fails to be created, no JPEG_TN file would be created!
                } else {
                    Log.d(TAG, "&jpeg_tn, The directory "+videotmbDir+" is created successfully");
                }
            }
            
            File smFile = new File(physical_path);
            // An existing file is reused as it is. It is neither rewritten nor added to the ring
            // of tracked files.
            if (smFile.exists()) {
                Log.d(TAG, "&jpeg_tn, JPEG_TN file already generated, physical_path = "+physical_path);
            } else {
                try {
                    FileOutputStream outStream = new FileOutputStream(physical_path);
                    if (outStream != null) 
                    {
                        BufferedOutputStream buffered = new BufferedOutputStream(outStream, 4096);
                        if (buffered != null) 
                        {
                            DataOutputStream dataOut = new DataOutputStream(buffered);
                            if (dataOut != null) 
                            {
                                Log.d(TAG, "&jpeg_tn, DataOutputStream success");
                                // JPEG at quality 100. Closing dataOut flushes the buffer and
                                // closes the underlying file stream.
                                bm.compress(Bitmap.CompressFormat.JPEG, 100, dataOut);
                                dataOut.close();
                            } else {
                                Log.d(TAG, "&jpeg_tn, DataOutputStream failed");
                                return null;
                            }
                        } else {
                            Log.d(TAG, "&jpeg_tn, BufferedOutputStream failed");
                            return null;
                        }
                    } else {
                        Log.d(TAG, "&jpeg_tn, FileOutputStream failed");
                        return null;
                    }
                }
                catch (IOException e) {
                    Log.d(TAG, "&jpeg_tn, FileNotFoundException or SecurityException when creating a file stream!");
                    return null;
                }
                Log.d(TAG,"phy path"+physical_path);
                // the last 10 generated thumbnails are kept; the oldest one is deleted when its slot is reused
                jpegTnIndex = jpegTnIndex%10;
                Log.d(TAG, "&jpeg_tn, update cache table, current jpegTnIndex = "+jpegTnIndex);
                // The file that previously held this slot is deleted before the slot is reused.
                // This keeps only the last 10 written thumbnails on disk; a failed delete is only
                // logged.
                if(null!= tmbFileList[jpegTnIndex]) {
                    Log.d(TAG, "&jpeg_tn, tmbFileList["+jpegTnIndex+"] is used by "+tmbFileList[jpegTnIndex]);
                    File f = new File(tmbFileList[jpegTnIndex]);
                    if(null != f) {
                        if(f.exists()) {
                            boolean ret = f.delete();
                            if(ret == false) {
                                Log.d(TAG, "&jpeg_tn, fileList[i].delete() failed");
                            }
                            Log.d(TAG, "deleted file"+tmbFileList[jpegTnIndex]);
                        }
                    }
                } else {
                    Log.d(TAG, "&jpeg_tn, tmbFileList["+jpegTnIndex+"] is not used yet");
                }
                tmbFileList[jpegTnIndex] = physical_path;
                Log.d(TAG, "&jpeg_tn, update tmbFileList["+jpegTnIndex+"] = "+physical_path);
                // Advances to the next slot, wrapping from 9 back to 0.
                jpegTnIndex = (jpegTnIndex+1)%10;
                Log.d(TAG, "&jpeg_tn, update jpegTnIndex = "+jpegTnIndex);
            }
        }
        
        return physical_path;
    }

    private void seekTo(int value) {
        // Posts message 8 with the target value in arg1. Nothing happens if the DMC or its handler
        // is not available.
        if (DLNAApplication.getBgDmc() != null && DLNAApplication.getBgDmc().getMyHandler() != null) {
            Message msg = DLNAApplication.getBgDmc().getMyHandler().obtainMessage();
            msg.what = 8;
            msg.arg1 = value;
            msg.sendToTarget();
        }
    }

    public static class REMOTEREPEATMODE {
        public static final int NONE = 0;
        public static final int FOREVER_REPEAT = 1;
        public static final int SINGLE_REPEAT = 2;
        public static final int REPEAT_ALL = 3;
    }

    public static class PlayState {
        public static final int NONE = 0;
        public static final int INIT = 1;
        public static final int PLAY = 2;
        public static final int STOP = 3;
        public static final int PAUSE = 4;
        public static final int PREVIOUS = 5;
        public static final int NEXT = 6;
        public static final int HARDSTOP = 7;
        public static final int CURRENT = 8;
    }

    private void updateMdCntTypChkinLg(int playType) {
        String mdCntTyp = null;
        // Once the value is "gallery_mixed", it stays that way. The first type seen sets the
        // value; any later different type turns it into "gallery_mixed". For example, image then
        // video gives "gallery_mixed". A playType other than 1, 2 or 3 yields null, which also
        // turns an existing value into "gallery_mixed".
        if (mMdiaCntType == null || !mMdiaCntType.equals("gallery_mixed")) {
            if (playType == 3) {
                mdCntTyp = "gallery_video";
            } else if (playType == 1) {
                mdCntTyp = "gallery_image";
            } else if (playType == 2) {
                mdCntTyp = "gallery_audio";
            }
            if (mMdiaCntType != null && !mMdiaCntType.equals(mdCntTyp)) {
                mMdiaCntType = "gallery_mixed";
            } else {
                mMdiaCntType = mdCntTyp;
            }
        }
    }

    private boolean isRendererBuffering(String state) {
        // The comparison is case-insensitive, and both spellings of the buffering-started state
        // count as buffering.
        return ((state != null) &&
                (state.equalsIgnoreCase("TRANSITIONING") ||
                state.equalsIgnoreCase("Buffering_Started") ||
                state.equalsIgnoreCase("BufferingStarted")));
    }

    private void cancelPositionInfoTimer() {
        // The enabled flag is cleared only when a timer actually existed.
        if (positionTimer != null) {
            Log.d(TAG, "*** Position timer cancelled");
            positionTimer.cancel();
            positionTimer = null;
            mGetPositionInfoEnabled = false;
        }
    }

    private void updateLastUsedTime() {
        // Runs in the background because it does a Wi-Fi query and a content provider update. A
        // row is matched by renderer capability, router BSSID and friendly name.
        DLNAApplication.runInBackground(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Update Last used time");
                String wifiBssid = getWifiBssid();
                getDevice();
                // Without a BSSID, no row can be matched, so nothing is updated.
                if (wifiBssid != null) {
                    String devCap = "DMR";
                    Log.i(TAG,"updating last used time for " + mRdName);
                    ContentValues values = new ContentValues();
                    values.put("lastused_time", System.currentTimeMillis());
                    getContentResolver().update(DLNAApplication.CONTENT_URI,
                            values,
                            "dev_cap = ? AND mac_router = ? AND friend_name = ?",
                            new String[] {devCap, wifiBssid, mRdName});
                }
            }
        });
    }

    private String getWifiBssid() {
        WifiManager wm = (WifiManager) DLNAApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        String wifiBssId = null;
        if (wm == null) {
            wifiBssId = null;
        } else if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            WifiInfo wfInfo = wm.getConnectionInfo();
            if (wfInfo != null) {
                wifiBssId = wfInfo.getBSSID();
            } else {
                wifiBssId = null;
            }
        } else {
            wifiBssId = null;
        }
        return wifiBssId;
    }
}
