package com.motorola.Dlna.service;

import android.app.Service;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.motorola.Dlna.DLNAApplication;
import com.motorola.Dlna.Dmc.LocalObjectProperty;
import com.motorola.Dlna.Dmc.ObjectFromBrowser;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpImageObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpResourceProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpVideoObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvtInterface;
import com.motorola.android.dlna.utility.DlnaProtocolInfo;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * Background DLNA player service.
 */
public class DlnaBgDmcPlayer extends Service {
  /** Member Variable(s) */
  private static String TAG = "DlnaBgDmcPlayer";

  private Intent mIntent = null;
  private String objId;
  private boolean isOnPrevButtonClick;
  private String mPicPostion;
  private int mSource;

  private ArrayList<Integer> mIdList = null;
  private DlnaAvtInterface mAvt = null;
  private DlnaBgSessionManager mSessionMgr = DlnaBgSessionManager.getInstance();
  private Vector<ObjectFromBrowser> objList = null;
  public DlnaAvcpObjectProperties mObjProp = null;
  private Integer playList = null;
  private Integer curPlayListIndex = null;
  public int mIndex = -1;
  private int mCurIndex = -1;
  private String mMode = null;
  private boolean mShuffle = false;
  private ObjectFromBrowser currentPlayingObj;
  private int currentPlayingLoc = 0;
  private int mSessionId = -1;
  private boolean isShuffleEnabled= false;

  private BgLocalListContainer mLocalAdapter = null;
  private String mPlay_type = "";

  private int mPlayState = 0;
  private String mAvtState = "NO_MEDIA_PRESENT";
  private boolean mPicFlag = false;
  private boolean mPictureStopReceived = false;

  /**
   * Function to shuffle the queued list.
   */
  public void onShuffleButtonClick (){

    if(!isShuffleEnabled){
      isShuffleEnabled = true;
    } else {
      isShuffleEnabled = false;
     }

    // Get the size of the intial list before the modification
    int finalSize = mIdList.size();
    // mObjTempList is the session playlist itself, so the later list edits work on the stored
    // session data.
    Vector<ObjectFromBrowser> mObjTempList = (Vector<ObjectFromBrowser>)mSessionMgr.getSessionData(playList);
    if(mSessionMgr.getSessionData(Integer.valueOf(mCurIndex))!=null) {
      currentPlayingLoc =  (Integer)mSessionMgr.getSessionData(curPlayListIndex);
    }

    // mShuffle is cleared on every click, whichever way isShuffleEnabled is toggled.
    mShuffle= false;
    Log.d( TAG , "Set mShuffle to false");
    Log.d( TAG , "Index while shuffle off before sort" + currentPlayingLoc);

    // Get the current object 's index and make it the first position in the list
    try{
      objId = mObjProp.objectId();
      Log.i("B4 moving queue internal", "objtemplist and current loc" +mObjTempList.size()+" " +currentPlayingLoc);

      // The current item is moved to the head so it keeps playing while only the entries after it
      // are reshuffled.
      if(currentPlayingLoc!=0){
        Log.i("Not", "At FirstPosition");
        mSessionMgr.setSessionData(playList, mObjTempList);
        currentPlayingLoc  =moveQueueInternal(mObjTempList, currentPlayingLoc, 0, currentPlayingLoc);

      } else {
        Log.i("Already", "At the Fitsr Position");
      }
      Log.i("Afer moving queue internal", "objtemplist and current loc" +mObjTempList.size()+" " +currentPlayingLoc);

    }catch (Exception e){

    }

    //Remove other tracks and shuffle the list and place the other tracks at last
    Log.i("Size of mObjTempList b4" , "" +mObjTempList.size());
    mSessionMgr.setSessionData(playList, mObjTempList);
    removeTracksInternal(1, mObjTempList.size(), currentPlayingLoc);
    Log.i("Size of mObjTempList after " , "" +mObjTempList.size());
    // objList must be filled again before each call, because this method sets it to null at the
    // end. ObjectFromBrowser must be Comparable for the sort.
    Collections.sort(objList);

    if(currentPlayingLoc != -1 && Collections.binarySearch(objList, currentPlayingObj) >= 0){
      int lastPos = finalSize-1;
    }

    // Get the object properties list and add other tracks
    Vector<ObjectFromBrowser> finalList = (Vector<ObjectFromBrowser>)mSessionMgr.getSessionData(playList);

    boolean removedOnce = false;

    // Only the first entry matching the current object id is skipped, because that item already
    // sits at position 0. Later entries with the same id are still appended.
    for(int j= 0, i=0 ; i<objList.size();i++ , j++){
      ObjectFromBrowser curNode = objList.elementAt(i);
      if(objId!=null  && objId.equals(curNode.getObjectProperty().objectId())&& !removedOnce){
        removedOnce = true;
        j--;
        continue;
      } else {
        finalList.add(curNode);
      }
    }

    Log.i("finalList is", "" +finalList.size());
    mSessionMgr.setSessionData(playList, finalList);

    // Shuffle every item after the first one
    if(finalList.size()>2){
      shuffleThisList(1, finalList.size());
    }

    Log.i("cur index", "" +mIndex);
    Log.i(TAG, "If final list not null : " + objList.size());
    mSessionMgr.setSessionData(curPlayListIndex,currentPlayingLoc);
    mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_BRW_OBJECTID,objId);
    mIndex = currentPlayingLoc;
    objList= null;
  }

  /**
   * Swaps each position i in [from, to) with a random index in [0, to) that is neither i nor
   * mIndex. The retry loop needs at least one such index or it never ends. For example, to=3, i=1
   * and mIndex=0 leave only 2. The to value must not exceed the list size.
   */
  public void shuffleThisList(int from, int to ) {

    Vector<ObjectFromBrowser> list = (Vector<ObjectFromBrowser>)mSessionMgr.getSessionData(playList);
    Log.i("ShuffleThisList"  ,"list size " + (list == null ? 0 : list.size()));
    if(list!= null && list.size() >1){
        // initialize random number generator
        Random r = new SecureRandom();
      int tempList =  to;
        for (int i = from; i < tempList; i++) {

          int randomIdx = i;
          Log.i("ShuffleThisList"  ,"i " + randomIdx);
          while(randomIdx == i || randomIdx == mIndex) {
              randomIdx = r.nextInt(tempList);
              Log.i("ShuffleThisList"  ,"randomIdx " + randomIdx);
          }
          Collections.swap(list, i , randomIdx);
        }

        mSessionMgr.setSessionData(playList, list);
    } else {
      Log.i("ShuffleThisList Null"  ,"list is null or size less than 1");
    }
  }

  /**
   * Performs prev operation called from user request from Media Controller.
   */
  public void onPrevButtonClick() {
    Log.d(TAG, "entered previous listener");
    mPictureStopReceived = false;
    cancelPositionInfoTimer();
    mPicFlag = true;

    // There are three paths: a renderer playlist (neither gallery nor online), online content, and
    // gallery content.
    if (!mIntent.getBooleanExtra("Play_on_Gallery", false) && !mIntent.getBooleanExtra("Online", false)) {

      if (mPlay_type != null && (mPlay_type.equals("ImagePlayOn") || mPlay_type.equals("VideoPlayOn"))) {
        if (mIdList == null || mIdList.size() <= 0) {
          return;
        }
      }

      Log.i(TAG, "mCurIndex is " + mCurIndex);
      Log.i(TAG, "prv btn click");
      cancelPlayPictureTimer();

      // -1 means no item is current, so only the buffer state is refreshed.
      if (mCurIndex == -1) {
        asyncBufferUpdate(false);
        return;
      }

      // Performing Stop and the Start with the new details.
      mMode = "Play_One";

      try {
        // A successful stop returns here, so the seek reset and startPrevNext at the end of the
        // method run in this branch only when stop throws and checkMedia(-1) is true.
        mPlayState = 5;
        mAvt.stop(mSessionId, 1966);
        Log.d(TAG, "onPrevButtonClick():: called stop");
        return;
      } catch (Exception e) {
        Log.d(TAG, "onPrevButtonClick():: stop failed e=" + e);
        // When checkMedia(-1) is false, listeners get progress 100 on the metachanged action and
        // the method returns without starting another item.
        if (!checkMedia(-1))
         {
          if (DLNAApplication.getDlnaService() != null) {
            DlnaCommonService dlnaService;
            dlnaService = DLNAApplication.getDlnaService();
            synchronized (dlnaService) {
              int j = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
              while (j > 0) {
                j--;

                try {
                  ((IDlnaServiceCallbacks) DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j))
                      .updateProgress(100, "com.motorola.dlna.service.metachanged");
                } catch (Exception e1) {

                }
              }
              DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
            }
          }
          return;
        }
      }
    } else if (mIntent.getBooleanExtra("Online", false)) {
      Log.i(TAG, "NOt ONLINE");
      String tPlayOnType1 = mIntent.getStringExtra("PlayOnType");
      // PlayOnType must be present in the intent on the online path, or this call throws.
      if (tPlayOnType1.equals("ImagePlayOn")) {
        playNextPicture(false);
      } else {
        cleanupSession();
        setUpLocalVideoContentList(mIntent);
      }
    } else {
      Log.d(TAG, "onPrevButtonClick:: mLocalAdapter=" + mLocalAdapter);
      Log.d(TAG, "onPrevButtonClick mPlay_type = " + mPlay_type + " IMAGEURI = " + mIntent.getStringExtra("IMAGEURI"));

      Log.d(TAG, "onStart():: Enter mPlayState=" + mPlayState);
      Log.d(TAG, "onStart():: DLNAApplication.getBgDmc()=" + DLNAApplication.getBgDmc());
      if (DLNAApplication.getBgDmc() != null) {
        Log.d(TAG, "onStart():: getIsPlaying=" + DLNAApplication.getBgDmc().getIsPlaying());
      }

      boolean hasMapData = false;
      Map tmap = null;

      String tImageUri = mIntent.getStringExtra("IMAGEURI");
      // Without an image URI or a local adapter there is nothing to step back to.
      if (tImageUri == null || "".equals(tImageUri) || mLocalAdapter == null) {
        return;
      }

      Log.d(TAG, "onPrevButtonClick:: calling mLocalAdapter.getLocalDBContent ");
      Log.d(TAG, "onPrevButtonClick:: mLocalAdapter" + mLocalAdapter);

      // Performing stop with the new details.
      String tPlayOnType = mIntent.getStringExtra("PlayOnType");
      String isNewSession = mIntent.getStringExtra("WiproNewSession");

      Log.d(TAG, "onPrevButtonClick:: Received tPlayOnType " + tPlayOnType);
      Log.d(TAG, "onPrevButtonClick:: Received mPlay_type " + mPlay_type);
      Log.d(TAG, "onPrevButtonClick:: Received isNewSession " + isNewSession);

      // Switching between image and video always needs a new session
      if (tPlayOnType != null && mPlay_type != null && isNewSession != null) {
        if (!Boolean.parseBoolean(isNewSession)
            && (tPlayOnType.equals("ImagePlayOn") && mPlay_type.equals("VideoPlayOn") || tPlayOnType
                .equals("VideoPlayOn") && mPlay_type.equals("ImagePlayOn"))) {
          isNewSession = "true";
          mIntent.putExtra("WiproNewSession", "true");
        }
      }
      if (Boolean.parseBoolean(isNewSession)) {
        /* Start a new session */
        startNewSession();
        mPlay_type = tPlayOnType;
        // tPlayOnType must be non-null whenever the intent already asks for a new session, or this
        // comparison throws.
        if (tPlayOnType.equals("VideoPlayOn")) {
          Log.d(TAG, "onPrevButtonClick:: setUpLocalVideoContentList");
          setUpLocalVideoContentList(mIntent);
        } else {
          Log.d(TAG, "onPrevButtonClick:: setUpLocalPictureContentList");
          setUpLocalPictureContentList(mIntent);
        }
        return;
      }

      Log.d(TAG, "onPrevButtonClick:: tmap=" + tmap);

      if (mPlay_type.equals("ImagePlayOn")) {
        if (!hasMapData) {
          return;
        } else {
          String tUrl = (String) tmap.get("url");
          String tPhyPath = (String) tmap.get("physicalpath");
          String tfSize = (String) tmap.get("size");
          if (tfSize == null)
            tfSize = "0";
          String sDuration = (String) tmap.get("duration");
          String sRating = (String) tmap.get("rating");
          String sSampleRate = (String) tmap.get("sampleRate");
          String sChannelNumber = (String) tmap.get("channelNumber");
          String tmimetype = (String) tmap.get("mimetype");
          Log.d(TAG, "tmimetype" + tmimetype);
          String tProInfo = DlnaProtocolInfo.buildProtocolInfo(tmimetype, 4, 0);
          String tWdt = (String) tmap.get("width");
          String tHt = (String) tmap.get("height");
          String tDim = tWdt + "x" + tHt;
          String tTitle = (String) tmap.get("title");
          Log.d(TAG, "onPrevButtonClick:: tTitle=" + tTitle);
          mObjProp.setTitle(tTitle);

          // Guessing the id of the image from the URI received
          String tID = tImageUri.substring(tImageUri.lastIndexOf("/") + 1);

          if (tID != null && !"".equals(tID)) {
            int id = Integer.parseInt(tID);
            Log.d(TAG, "onPrevButtonClick:: id=" + id);
            mPicPostion = id + "";
          }
          Log.d(TAG, "onPrevButtonClick:: tUrl=" + tUrl);
          Log.d(TAG, "onPrevButtonClick:: tPhyPath=" + tPhyPath);
          Log.d(TAG, "onPrevButtonClick:: tfSize=" + tfSize);
          Log.d(TAG, "onPrevButtonClick:: tProInfo=" + tProInfo);
          Log.d(TAG, "onPrevButtonClick:: tDim=" + tDim);
          isOnPrevButtonClick = true;
          Vector<ObjectFromBrowser> objPropList = (Vector<ObjectFromBrowser>) mSessionMgr.getSessionData(playList);
          ObjectFromBrowser brwObj = objPropList.get(0);
          DlnaAvcpObjectProperties dlnaAvcpObjPro = brwObj.getObjectProperty();
          Log.d(TAG, "onStart():: mPlay_type=" + mPlay_type);
          Log.d(TAG, "onStart():: In IMAGE");

          if (hasMapData) {
            String tDate = (String) tmap.get("datetaken");
            Log.d(TAG, "onPrevButtonClick:: tDate=" + tDate);
            ((DlnaAvcpImageObjectProperties) mObjProp).setDate(tDate);
          }

          DlnaAvcpImageObjectProperties avcpImgObjProp = (DlnaAvcpImageObjectProperties) dlnaAvcpObjPro;
          Log.d(TAG, "onPrevButtonClick():: avcpImgObjProp=" + avcpImgObjProp);
          // This replaces the first resource of the object at playlist position 0, not of
          // mObjProp. A missing size is treated as "0".
          avcpImgObjProp.resourceProperties()[0] = new LocalObjectProperty(Integer.parseInt(tfSize), tProInfo, tUrl,
              "0", "", 0, 0, 0, 0, tDim, 0, "", tPhyPath);
        }
      } else if (mPlay_type.equals("VideoPlayOn")) {
        if (!hasMapData) {
          return;
        } else {
          String tUrl = (String) tmap.get("url");
          Log.d(TAG, "onPrevButtonClick:: tUrl=" + tUrl);
          String tfSize = (String) tmap.get("size");
          if (tfSize == null)
            tfSize = "0";
          Log.d(TAG, "onPrevButtonClick:: tfSize=" + tfSize);
          String tduration = (String) tmap.get("duration");
          Log.d(TAG, "onPrevButtonClick:: tduration=" + tduration);

          String tRating = (String) tmap.get("rating");
          Log.d(TAG, "onPrevButtonClick:: tRating=" + tRating);
          String tsampleRate = (String) tmap.get("sampleRate");
          Log.d(TAG, "onPrevButtonClick:: tsampleRate=" + tsampleRate);
          String tchannelNumber = (String) tmap.get("channelNumber");
          Log.d(TAG, "onPrevButtonClick:: tchannelNumber=" + tchannelNumber);
          String tmimetype = (String) tmap.get("mimetype");
          Log.d(TAG, "tmimetype" + tmimetype);
          String tProInfo = (String) tmap.get("protocolinfo");
          Log.d(TAG, "onPrevButtonClick:: tProInfo=" + tProInfo);

          String tTitle = (String) tmap.get("title");
          mObjProp.setTitle(tTitle);

          // Guessing the id of the image from the URI received
          String tID = tImageUri.substring(tImageUri.lastIndexOf("/") + 1);
          Log.d(TAG, "onPrevButtonClick:: tID=" + tID);
          mPicPostion = tID;
          isOnPrevButtonClick = true;

          Vector<ObjectFromBrowser> objPropList = (Vector<ObjectFromBrowser>) mSessionMgr.getSessionData(playList);
          ObjectFromBrowser brwObj = objPropList.get(0);
          DlnaAvcpObjectProperties dlnaAvcpObjPro = brwObj.getObjectProperty();
          Log.d(TAG, "onStart():: In VIDEO");

          if (hasMapData) {
            String tDate = (String) tmap.get("datetaken");
            Log.d(TAG, "onPrevButtonClick:: tDate=" + tDate);
            ((DlnaAvcpVideoObjectProperties) mObjProp).setDate(tDate);
          }

          DlnaAvcpVideoObjectProperties avcpVideoObjProp = (DlnaAvcpVideoObjectProperties) dlnaAvcpObjPro;
          Log.d(TAG, "onPrevButtonClick():: avcpVideoObjProp=" + avcpVideoObjProp);
          // Unlike size, a missing rating, sample rate or channel number is not defaulted, so
          // parseInt throws NumberFormatException.
          avcpVideoObjProp.resourceProperties()[0] = new DlnaAvcpResourceProperties(Integer.parseInt(tfSize), tProInfo,
              tUrl, tduration, "", Integer.parseInt(tRating), 0, Integer.parseInt(tsampleRate), Integer
                  .parseInt(tchannelNumber), "", 0, "");
        }
      }

      Log.i(TAG, "Session id is " + mSessionId);
      try {
        mPlayState = 5;
        mAvt.stop(mSessionId, 1966);
        Log.d(TAG, "onPrevButtonClick():: called stop");
      } catch (Exception e) {
        Log.d(TAG, "onPrevButtonClick():: stop failed e=" + e);
      }
    }

    if (DLNAApplication.getDlnaService() != null) {
      // beginBroadcast and finishBroadcast must always be paired, and only one broadcast may be
      // open at a time, so the whole loop is done under the service lock.
      synchronized (DLNAApplication.getDlnaService()) {
        int j = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
        // The loop counts down from the count returned by beginBroadcast, so index j stays in
        // range.
        while (j > 0) {
          j--;
          try {
            ((IDlnaServiceCallbacks) DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j))
                .setSeekProgress(0);
          } catch (RemoteException e) {
            // The RemoteCallbackList will take care of removing
            // the dead object for us.
          }
        }
        DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
      }
    }

    // A renderer that is already STOPPED or has no media can start the previous item at once.
    // Otherwise it is stopped first.
    mPlayState = 5;
    if (mAvtState.equals("STOPPED") || mAvtState.equals("NO_MEDIA_PRESENT")) {
      startPrevNext(false);
      init();
    } else {
      startStop();
    }
    updateMdCntTypChkinLg(mSource);
  }

}
