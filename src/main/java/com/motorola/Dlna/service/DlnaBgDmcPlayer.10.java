package com.motorola.Dlna.service;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.Dlna.DLNAApplication;
import com.motorola.Dlna.DlnaCdsManager;
import com.motorola.Dlna.DlnaProfileService;
import com.motorola.Dlna.Dmc.ObjectFromBrowser;
import com.motorola.MotGallery2.R;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpImageObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpVideoObjectProperties;
import java.util.ArrayList;
import java.util.Vector;

public class DlnaBgDmcPlayer extends Service {
    private static String TAG = "DlnaBgDmcPlayer";
    private static boolean mJustSeeked = false;
    public static String mWhereArgs = null;
    ObjectFromBrowser mCurrentObjProp;
    public Bundle bundle;
    private Bitmap mBitmap;
    private Bundle metaDataBundle;
    private int mSource;
    private long mStartTime;

    private ArrayList<String> mUriList = null;
    private ArrayList<Integer> mIdList = null;
    private boolean mWaitingForNullIntent = false;
    private Intent mIntent;
    private DlnaBgSessionManager mSessionMgr = DlnaBgSessionManager.getInstance();
    private Vector<ObjectFromBrowser> mObjList = null;
    public DlnaAvcpObjectProperties mObjProp = null;
    private Integer playList = null;
    private Integer curPlayListIndex = null;
    public int mIndex = -1;
    private int mCurIndex = -1;

    private String mRdUdn = null;
    public String mRdName = null;
    private boolean requestSent = false;
    private boolean addRows = false;
    private ArrayList<String> addObjIdList = new ArrayList<String>();

    private BgLocalListContainer mLocalAdapter = null;

    private BgLocalListContainer mLocalImageAdapter = null;
    private BgLocalListContainer mLocalVideoAdapter = null;

    /**
     * -1 means no boundary between local and remote ids.
     */
    private int mRemotePadding = -1;
    /**
     * This starts as "NO_MEDIA_PRESENT", so the buffering refusal cannot trigger until the state
     * changes.
     */
    private String mAvtState = "NO_MEDIA_PRESENT";

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        mStartTime = System.currentTimeMillis();

        //Check whether DlnaProfileService is running or not. If not running then start it.
        if (!DlnaProfileService.isServiceStarted()) {
            Intent mDFSIntent = new Intent();
            mDFSIntent.setClass(this, DlnaProfileService.class);
            startService(mDFSIntent);
        }

        Log.i(TAG, "Into onStart");

        mWaitingForNullIntent = false;
        // A start with no intent or no extras only cancels notification 254. The service stops
        // itself only when DLNAApplication.getDlnaService() is null. Either way it returns before
        // WiFi is locked or mIntent is replaced.
        if (intent == null || intent.getExtras() == null) {
            Log.d(TAG, "intent is null");
            NotificationManager mng = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            mng.cancel(254);
            
            if (DLNAApplication.getDlnaService() == null) {
                Log.i(TAG, "stopping self");

                this.stopSelf();
            }

            return;
        }
        if (mJustSeeked) {
            mJustSeeked = false;
        }
        // WiFi is locked only for starts that carry extras.
        DLNAApplication.lockWiFi(getApplicationContext());
        intent.getAction();
        mIntent = intent;

        bundle = intent.getBundleExtra("Bundle");
        if (bundle != null)
            Log.i(TAG, "BUndle not null");
        else
            Log.i(TAG, "BUNDLE NULL ###");

        String tempRdUdn = (String) mSessionMgr.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_UDN);

        // Refuse the request only when all four hold: the bundle does not ask for
        // connectToCurrentRenderer, a renderer UDN is remembered, it matches the session's
        // renderer (case ignored), and that renderer is still buffering. Clients get progress 127
        // "PlaybackStarted" and the user sees the failure text.
        if (bundle != null && !bundle.getBoolean("connectToCurrentRenderer") && mRdUdn != null
                && mRdUdn.equalsIgnoreCase(tempRdUdn) && isRendererBuffering(mAvtState)) {
            // the same renderer is still buffering, report and refuse the new request
            if (DLNAApplication.getDlnaService() != null) {
                // Each broadcast locks the service object and counts down from the value
                // beginBroadcast returned. Errors from each callback are swallowed so one failing
                // client neither stops the rest nor skips finishBroadcast, which must always pair
                // with beginBroadcast.
                synchronized (DLNAApplication.getDlnaService()) {
                    int j = 0;
                    j = DLNAApplication.getDlnaService()
                            .getServiceCallback().beginBroadcast();
                    while (j > 0) {
                        j--;
                        try {
                            ((IDlnaServiceCallbacks) DLNAApplication
                                    .getDlnaService().getServiceCallback()
                                    .getBroadcastItem(j))
                                    .updateProgress(127, "PlaybackStarted");
                        } catch (Exception e) {
                        }
                    }
                    DLNAApplication.getDlnaService().getServiceCallback()
                            .finishBroadcast();
                }
            }
            notifyUser(getString(R.string.invoke_player_fail));
        } else if (bundle != null && !bundle.getBoolean("connectToCurrentRenderer")) {
            Message msg1 = getMyHandler().obtainMessage();

            msg1.what = 19;
            msg1.obj = bundle;
            msg1.sendToTarget();

        } else {
            Message msg1 = getMyHandler().obtainMessage();

            msg1.what = 20;
            msg1.obj = bundle;
            msg1.sendToTarget();

        }
    }

    /**
     * This returns early when mCurIndex is outside mIdList. Pause/play and repeat images are
     * refreshed only when an object property is set.
     */
    private void init() {
        if (mIdList != null) {
            if (mCurIndex >= mIdList.size() || mCurIndex < 0) {
                Log.d(TAG, "play index reached the end or head of list");
                return;
            }
            if (mObjProp != null) {
                Log.d(TAG, "get object property at index " + mIndex);
                updatePausePlay();
                setRepeatButtonImage();
            }
        } else
            Log.d(TAG, "Session data not set");

    }

    /**
     * addObjIdList is rebuilt from scratch on every call, and addRows is set once all ids have
     * been processed.
     */
    private void updatePlayList(int[] list, String sortOrder) {
        DlnaAvcpObjectProperties objProp;
        ObjectFromBrowser objNode;

        BgLocalListContainer mNewList = new BgLocalAudioListContainer(DlnaBgDmcPlayer.this);

        addObjIdList.clear();
        for (int i = 0; i < list.length; i++) {
            Cursor cursor = null;
            // mRemotePadding of -1 means every id is treated as local audio. Otherwise only ids
            // below it are queried, so ids at or above it add nothing to addObjIdList.
            if (mRemotePadding == -1 || list[i] < mRemotePadding) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, list[i]);
                if (DlnaCdsManager.mCpTypeDlna) {
                    // The "distinct" query parameter is added only in DLNA mode.
                    cursor = getContentResolver().query(uri.buildUpon().appendQueryParameter("distinct", "true").build(),
                                                        DlnaBgDataSourceCommonUtility.AUDIO_ALL_PROJECTION,
                                                        null,
                                                        null,
                                                        null);
                }else{
                    cursor = getContentResolver().query(
                            uri, DlnaBgDataSourceCommonUtility.AUDIO_ALL_PROJECTION, null, null, null);
                    
                }
                // This makes the next viewContent call return without saving.
                requestSent = true;

                ((BgLocalAudioListContainer) mNewList).createMediaObjectNode("4", cursor, 2);
                // Each id is queried on its own, so only the first object built from it is kept.
                // Clearing the container after every id keeps get(0) pointing at the current id's
                // object.
                if (mNewList.getObjectsAdded() != null && mNewList.getObjectsAdded().size() > 0) {
                    objNode = (ObjectFromBrowser) mNewList.getObjectsAdded().get(0);
                    objProp = objNode.getObjectProperty();
                    addObjIdList.add(objProp.objectId());
                }
                if (cursor != null) {
                    cursor.close();
                }
                mNewList.clearObjectsAdded();
            }
        }

        // This stores mIdList, not the ids passed in, under the playList key.
        mSessionMgr.setSessionData(playList, mIdList);
        addRows = true;
    }

    private void setUpLocalPictureContentList(Intent intent) {
        Log.i(TAG, "setUpLocalPictureContentList:: intent=" + intent);
        DlnaBgSessionManager.getInstance();
        if (intent.getBooleanExtra("Online", false)) {
            Log.i(TAG, "IS ONLINE");
            Vector<ObjectFromBrowser> mObjListToRender = new Vector<ObjectFromBrowser>();
            mObjListToRender.clear();

            if (mLocalImageAdapter == null) {
                mLocalImageAdapter = new BgLocalImageListContainer(DlnaBgDmcPlayer.this, true,intent);
            } else {
                
                mLocalImageAdapter.clearObjectsAdded();
            }
            mLocalAdapter = mLocalImageAdapter;

            String[] lsUri = intent.getStringArrayExtra("Array_URI");
            String tUri = null;

            // The index must be strictly above 0 and inside Array_URI. At index 0, or when the
            // array is missing, tUri stays null.
            if(lsUri != null && lsUri.length > 0 && mCurIndex > 0 && mCurIndex < lsUri.length)
                tUri = lsUri[mCurIndex];
            
            Cursor cursor = null;
            cursor = BgLocalImageListContainer.getOnlineCursorForMediaId(DlnaBgDmcPlayer.this, tUri);
            
            mLocalAdapter.createMediaObjectNode("B", cursor, 1);

            if (cursor != null) {
                cursor.close();
            }
            mObjListToRender.addAll(mLocalAdapter.getObjectsAdded());

            Log.i(TAG, "setUpLocalPicContentList:: list size got" + mObjListToRender.size());
            mLocalAdapter.clearObjectsAdded();

            // An empty result shows the "No more pics" alert and leaves mObjProp, mIndex and
            // mObjList as they were.
            if (mObjListToRender.size() == 0) {
                Log.i(TAG, "setUpLocalPicContentList:: list size got" + mObjListToRender.size());
                renderAlertCancel("No more pics", 100);
            } else {

                // the adapter list was cleared above, so take the object from the copied list
                mCurrentObjProp = mObjListToRender.get(0);
                mObjProp = mObjListToRender.get(0).getObjectProperty();
                mIndex = 0;
                mObjList = mObjListToRender;

            }

        }

        else if (intent.getBooleanExtra("Play_on_Gallery", true)) {
            Log.i(TAG, "IS PLAYON");

            if (mLocalImageAdapter == null) {
                mLocalImageAdapter = new BgLocalImageListContainer(DlnaBgDmcPlayer.this);   
            } else {
                mLocalImageAdapter.clearObjectsAdded();
            }
            mLocalAdapter = mLocalImageAdapter;

            Cursor cursor = null;
            if (DlnaCdsManager.mCpTypeDlna) {
                cursor = getContentResolver().query(
                        Uri.parse(mUriList.get(mCurIndex)), DlnaBgDataSourceCommonUtility.IMAGE_ALL_PROJECTION, null, null, null);
            }else{
                cursor = getContentResolver().query(
                        Uri.parse(mUriList.get(mCurIndex)), DlnaBgDataSourceCommonUtility.IMAGE_ALL_PROJECTION, null, null, null);
                
            }
            mLocalAdapter.createMediaObjectNode("B", cursor, 1);

            if (cursor != null) {
                cursor.close();
            }

            // This needs the URI at mCurIndex to yield at least one row. With no rows, get(0)
            // throws.
            mCurrentObjProp = (ObjectFromBrowser) mLocalAdapter.getObjectsAdded().get(0);
            mObjProp = ((ObjectFromBrowser) mLocalAdapter.getObjectsAdded().get(0)).getObjectProperty();

            getBitmap(getContentResolver(), mIdList.get(mCurIndex).intValue());
            Parcel.obtain();

            if (mObjProp == null)
                Log.i(TAG, "mOBj prop is null");
            metaDataBundle = new Bundle();
            if (mObjProp != null) {
                metaDataBundle.putString("title", mObjProp.title());
                // Size and date go into the bundle twice: "size" and "date" hold display strings,
                // while "sizeori" and "dateori" hold the raw values. Only the first resource's
                // size is used.
                metaDataBundle.putString("size", convertToMB(mObjProp.resourceProperties()[0].size()));
                metaDataBundle.putLong("sizeori", mObjProp.resourceProperties()[0].size());
            }

            String temp = ((DlnaAvcpImageObjectProperties) mObjProp).date();
            Log.i(TAG, "date is " + ConvertDate(temp));
            metaDataBundle.putString("date", convertDateToSysFormat(temp));
            metaDataBundle.putString("dateori", temp);

            metaDataBundle.putParcelable("bmp", mBitmap);
            metaDataBundle.putString("renderer", mRdName);
            // Clear only after the metadata has been read from the container's first object.
            mLocalAdapter.clearObjectsAdded();
            if (DLNAApplication.getDlnaService() != null) {
                    synchronized (DLNAApplication.getDlnaService()) {
                        int j = 0;
                        j = DLNAApplication.getDlnaService()
                                .getServiceCallback().beginBroadcast();
    
                        Log.i(TAG, "J value is " + j);
                        while (j > 0) {
                            j--;
                            try {
                                ((IDlnaServiceCallbacks) DLNAApplication
                                        .getDlnaService().getServiceCallback()
                                        .getBroadcastItem(j))
                                        .setFileInfo(metaDataBundle);
                            } catch (Exception e) {
                            }
                        }
                        DLNAApplication.getDlnaService().getServiceCallback()
                                .finishBroadcast();
                    }
                    Log.i(TAG, "Sent get file info");
            }
        }
    }

    /**
     * mIndex is always 0 here, since each query is for the single URI at mCurIndex. The online
     * branch only picks the adapter: it queries nothing and sends no file info.
     */
    private void setUpLocalVideoContentList(Intent intent) {
        mIndex = 0;
        DlnaBgSessionManager.getInstance();
        Log.d(TAG, "Entry setUpLocalVideoContentList");
        mIndex = 0;
        Log.i(TAG, "Received args Position from Single group" + mIndex);
        if (intent.getBooleanExtra("Online", false)) {
            Log.i(TAG, "setUpLocalVideoContentList:: 3argu");
            if (mLocalVideoAdapter == null) {
                mLocalVideoAdapter = new BgLocalVideoListContainer(DlnaBgDmcPlayer.this, true,
                        intent);
            } else {
                mLocalVideoAdapter.clearObjectsAdded();
            }
            mLocalAdapter = mLocalVideoAdapter;

        } else {
            Log.i(TAG, "setUpLocalVideoContentList:: 1argu");
            if (mLocalVideoAdapter == null) {
                mLocalVideoAdapter = new BgLocalVideoListContainer(DlnaBgDmcPlayer.this);
            } else {
                mLocalVideoAdapter.clearObjectsAdded();
            }
            mLocalAdapter = mLocalVideoAdapter;
            Cursor cursor = null;
            if (DlnaCdsManager.mCpTypeDlna) {
                cursor = getContentResolver().query(
                        Uri.parse(mUriList.get(mCurIndex)), DlnaBgDataSourceCommonUtility.VIDEO_ALL_PROJECTION, null, null, null);
            }else{
                cursor = getContentResolver().query(
                        Uri.parse(mUriList.get(mCurIndex)), DlnaBgDataSourceCommonUtility.VIDEO_ALL_PROJECTION, null, null, null);
            }

            mLocalAdapter.createMediaObjectNode("8", cursor, 3);

            if (cursor != null) {
                Log.i(TAG, "Cursor is not null");
                cursor.close();
            }

            // Like the picture path, this throws when the URI yields no row.
            mCurrentObjProp = (ObjectFromBrowser) mLocalAdapter.getObjectsAdded().get(mIndex);
            mObjProp = ((ObjectFromBrowser) mLocalAdapter.getObjectsAdded().get(mIndex)).getObjectProperty();

            mBitmap = getVideoBitmap(getContentResolver(), mIdList.get(mCurIndex).intValue());

            metaDataBundle = new Bundle();
            metaDataBundle.putString("title", mObjProp.title());
            metaDataBundle.putString("size", convertToMB(mObjProp.resourceProperties()[0].size()));
            metaDataBundle.putLong("sizeori", mObjProp.resourceProperties()[0].size());
            String temp = ((DlnaAvcpVideoObjectProperties) mObjProp).date();
            metaDataBundle.putString("date", convertDateToSysFormat(temp));
            metaDataBundle.putString("dateori", temp);

            metaDataBundle.putParcelable("bmp", mBitmap);
            metaDataBundle.putString("renderer", mRdName);
            mLocalAdapter.clearObjectsAdded();
            if (DLNAApplication.getDlnaService() != null) {
                    synchronized (DLNAApplication.getDlnaService()) {
                        int j = 0;
                        j = DLNAApplication.getDlnaService()
                                .getServiceCallback().beginBroadcast();
    
                        while (j > 0) {
                            j--;
                            try {
                                ((IDlnaServiceCallbacks) DLNAApplication
                                        .getDlnaService().getServiceCallback()
                                        .getBroadcastItem(j))
                                        .setFileInfo(metaDataBundle);
                            } catch (Exception e) {
                            }
                        }
                        DLNAApplication.getDlnaService().getServiceCallback()
                                .finishBroadcast();
                    }
            }
        }

    }

    /**
     * This does nothing without an intent carrying a "Parent" extra. It always builds a fresh
     * audio container instead of reusing one.
     */
    private void setUpLocalAudioContentList(Intent intent) {
        if (intent == null || intent.getStringExtra("Parent") == null)
            return;
        DlnaBgSessionManager.getInstance();
        mLocalAdapter = new BgLocalAudioListContainer(DlnaBgDmcPlayer.this);
        Log.i(TAG, "setUpLocalAudioContentList:: " + mIndex);
        if (mIdList != null){

            Vector<ObjectFromBrowser> mObjListToRender = new Vector<ObjectFromBrowser>();
            mObjListToRender.clear();

            if ((mRemotePadding == -1) || (mIdList.get(mIndex) < mRemotePadding)) {
            }
            Cursor cursor = null;
            // mIndex must be a valid position in mIdList; it picks which single audio id is
            // queried.
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mIdList.get(mIndex).intValue());
            if (DlnaCdsManager.mCpTypeDlna) {
                cursor = getContentResolver().query(
                        uri, DlnaBgDataSourceCommonUtility.AUDIO_ALL_PROJECTION, null, null, null);
            }else{
                cursor = getContentResolver().query(
                        uri, DlnaBgDataSourceCommonUtility.AUDIO_ALL_PROJECTION, null, null, null);
            }
            requestSent = true;
            mLocalAdapter.createMediaObjectNode("4", cursor, 2);

            if (cursor != null) {
                cursor.close();
            }

            if (mLocalAdapter.getObjectsAdded().size() == 0) {
                Log.i(TAG, "setUpLocalAudioContentList:: list size got" + mObjListToRender.size());
                renderAlertCancel(getString(R.string.no_local_songs), 100);
            } else {
                // Only one id was queried, so the result is usually a single object. A larger
                // mIndex falls back to 0: for example, mIndex 3 with one object gives 0.
                if (mIndex>=mLocalAdapter.getObjectsAdded().size()) {
                    mIndex = 0;
                }

                mCurrentObjProp = (ObjectFromBrowser) mLocalAdapter.getObjectsAdded().get(mIndex);
                mObjProp = ((ObjectFromBrowser) mLocalAdapter.getObjectsAdded().get(mIndex)).getObjectProperty();
                mLocalAdapter.clearObjectsAdded();
                // mObjProp must be set before init(), which skips the button updates when it is
                // null.
                initSession();

                init();
                    if (DLNAApplication.getDlnaService() != null) {
                        synchronized (DLNAApplication.getDlnaService()) {
                            int j = 0;
                            j = DLNAApplication.getDlnaService()
                                    .getServiceCallback().beginBroadcast();
                            while (j > 0) {
                                j--;
                                try {
    
                                    ((IDlnaServiceCallbacks) DLNAApplication
                                            .getDlnaService().getServiceCallback()
                                            .getBroadcastItem(j))
                                            .updateProgress(
                                                    100,
                                                    "com.motorola.dlna.service.metachanged");
    
                                } catch (Exception e) {
                                }
                            }
                            DLNAApplication.getDlnaService().getServiceCallback()
                                    .finishBroadcast();
                        }
                    }
            }
        }

    }

    public void viewContent() {
        DlnaBgSessionManager sessionMgr = DlnaBgSessionManager.getInstance();
        Log.d(TAG, "In View Content ");

        boolean saved = true;
        // requestSent is a one-shot flag set by the audio queries. The first viewContent call
        // after such a query just clears it and does nothing else, so the following call does the
        // work.
        if (requestSent) {
            requestSent = false;
            return;
        }
        // On the Audio_Content_URI path, source 7 leaves the session untouched. Otherwise the
        // container's list, mIndex and that entry's object id are stored, so mIndex must lie
        // within the list.
        if (mIntent.getStringExtra("Audio_Content_URI") != null) {
            if (mSource == 7) {

                return;
            }

            Vector<ObjectFromBrowser> newList = mLocalAdapter.getObjectsAdded();
            Log.d(TAG, "In View Content newList " + newList.size());
            sessionMgr.setSessionData(playList, newList);
            sessionMgr.setSessionData(curPlayListIndex, Integer.valueOf(mIndex));
            sessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_BRW_OBJECTID, ((newList.get(mIndex)).getObjectProperty()).objectId());

            mLocalAdapter.clearObjectsAdded();

        } else {
            saved = saveObjPropertyListtoSession(mIndex);
        }
        // mWhereArgs is static, so clearing it here affects every instance.
        mWhereArgs = null;

        if (saved && !requestSent) {

            Log.d(TAG, "In View Content set the play mode to all" + mIndex);
            // "Play_All" marks list playback; viewContent1 and viewContent2 store "Play_One"
            // instead.
            sessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_MODE, "Play_All");
            sessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_CONTENT_SOURCE_TYPE, "Local content");

            initSession();

            init();

            Log.d(TAG, "Sending ACTION_PIC_UPDATED(1)");
                    if (DLNAApplication.getDlnaService() != null) {
                        synchronized (DLNAApplication.getDlnaService()) {
                            int j = 0;
                            j = DLNAApplication.getDlnaService()
                                    .getServiceCallback().beginBroadcast();
                            while (j > 0) {
                                j--;
                                try {
    
                                    ((IDlnaServiceCallbacks) DLNAApplication
                                            .getDlnaService().getServiceCallback()
                                            .getBroadcastItem(j))
                                            .updateProgress(
                                                    100,
                                                    "com.motorola.dlna.service.metachanged");
    
                                } catch (Exception e) {
                                }
                            }
                            DLNAApplication.getDlnaService().getServiceCallback()
                                    .finishBroadcast();
                        }
                    }
        }
    }

    /**
     * This saves the list at mIndex and, on success, sets single-item local playback before
     * initSession and init.
     */
    public void viewContent1() {
        boolean saved;
        DlnaBgSessionManager sessionMgr = DlnaBgSessionManager.getInstance();
        Log.d(TAG, "In View Content1 ");
        saved = saveObjPropertyListtoSession(mIndex);
        if (saved) {
            Log.d(TAG, "In View Content 1 set the play mode to one");
            sessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_MODE, "Play_One");
            sessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_CONTENT_SOURCE_TYPE, "Local content");

            initSession();
            init();

        }
    }

    /**
     * This does the same steps as viewContent1.
     */
    public void viewContent2() {
        boolean saved;
        DlnaBgSessionManager sessionMgr = DlnaBgSessionManager.getInstance();
        Log.d(TAG, "In View Content2 ");
        saved = saveObjPropertyListtoSession(mIndex);
        if (saved) {
            Log.d(TAG, "In View Content 1 set the play mode to one");
            sessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_MODE, "Play_One");
            sessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_CONTENT_SOURCE_TYPE, "Local content");
            initSession();
            init();

        }
    }

}
