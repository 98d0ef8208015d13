package com.motorola.Dlna.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.motorola.Dlna.DLNAApplication;
import com.motorola.Dlna.Dmc.ObjectFromBrowser;
import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.rcs.DlnaRcsInterface;
import java.util.ArrayList;
import java.util.Vector;

public class DlnaBgDmcPlayer extends Service {

    private static String TAG = "DlnaBgDmcPlayer";

    public boolean mIsPlaying = false;

    private boolean isPlayQueue = false;//indicate if play queue is on

    public static int mVolume = 0;
    public static int mMaxVolume = 0;
    private static boolean mMuted = false;
    private static String ZERO_TIME = "00:00:00";
    private static long mTrackLength = 0;

    private DlnaRcsInterface mRcs = null;

    private boolean mWaitingForNullIntent = false;

    private DlnaBgSessionManager mSessionMgr = DlnaBgSessionManager.getInstance();
    private Vector<ObjectFromBrowser> objList = null;
    public DlnaAvcpObjectProperties mObjProp = null;

    private Integer playList = null;
    private Integer curPlayListIndex = null;
    public int mIndex = -1;

    private String mMode = null;
    public String mRdName = null;

    private NotificationManager mNm;

    private Bundle metaDataBundle;
    private boolean addRows = false;


    private boolean removeRows = false;
    private String deleteRowId = "";


    private int currentPlayingLoc = 0;//store index used by removeTrack

    private int mSessionId = -1;
    private boolean mServiceInUse = false;
    private String mChannel = "Master";
    private String mPosi = ZERO_TIME;
    private int mPlayState = 0;

    private String mAvtState = "NO_MEDIA_PRESENT";

    private int mProg = 0;

    private boolean mWarningSent = false;

    private ArrayList<Integer> mHistory;

    private String IPString =null;
    private int portNum=0;

    /**
     * The mute flag is toggled before the renderer call. Error codes -802 and -101 return early
     * and skip updateVolume, while any other DlnaException still falls through to it.
     */
    private View.OnClickListener mVolumeListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d(TAG,"*** OnClickListener, mMuted is "+mMuted);
        mMuted = !mMuted;
        Log.d(TAG,"*** after toggle, mMuted is "+mMuted);

        if (mMuted == true) {
          Log.d(TAG,"*** try to call setMute with mSessionId as "+mSessionId);
          if (mSessionId != -1) {
            try {
              Log.d(TAG,"*** Try to set Volume to mute");
              mRcs.setMute(mSessionId, mChannel, true, 1999);
            } catch (DlnaException e) {
              Log.d(TAG,"*** Can't set Volume to mute");
              if (e.getErrorCode() == -802 ||
                    e.getErrorCode() == -101) {
                if (!mWarningSent) { // avoid duplicated exception warning
                  mWarningSent = true;
                  DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
                }
                return;
              }
            }
          }
        } else {
          // Unmuting restores the volume only when mVolume is above 0 and not above mMaxVolume,
          // and a session exists.
          if (mVolume <= mMaxVolume && mSessionId != -1) {
            if (mVolume > 0) {
              Log.d(TAG, "*** Unmute to volume " + mVolume);
              try {
                mRcs.setMute(mSessionId, mChannel, false, 1999);
                mRcs.setVolume(mSessionId, mChannel, mVolume, 1999);
              } catch (DlnaException e) {
                Log.d(TAG, "*** Can't set Volume");
                if (e.getErrorCode() == -802 ||
                    e.getErrorCode() == -101) {
                  if (!mWarningSent) { // avoid duplicated exception warning
                    mWarningSent = true;
                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
                  }
                  return;
                }
              }
            }
          }
        }
        updateVolume();
      }
    };

    /**
     * A PLAYING or PAUSED_PLAYBACK transport state counts as playing, even when mIsPlaying is
     * false.
     */
    boolean getIsPlaying() {
        if (mAvtState.equalsIgnoreCase("PLAYING") ||
                mAvtState.equalsIgnoreCase("PAUSED_PLAYBACK")) {
            return true;
                }
        return mIsPlaying;
    }

    public String getAvtState() {
        return mAvtState;
    }

    public String getPlayMode() {
        return mMode;
    }

    /**
     * Writes the display keys "date" and "size" into the stored bundle itself and returns that
     * same bundle, or null when there is no metadata.
     */
    public Bundle getMetaDataBundle() {
        Bundle data = null;
        if (metaDataBundle != null) {
              String val = metaDataBundle.getString("dateori");
              val = convertDateToSysFormat(val);
              if (val != null) {
                  metaDataBundle.putString("date", val);
              }
              // getLong returns 0 for a missing key, so a size entry is written whenever the
              // bundle exists.
              Long sizeValue = metaDataBundle.getLong("sizeori");
              if (sizeValue != null) {
                  metaDataBundle.putString("size", convertToMB(sizeValue));
              }
              data = metaDataBundle;
          }
          return data;
    }

    public int getProgress() {
        return mProg;
    }

    /**
     * Moves one track from srcpos to destpos and returns where the current track ends up.
     * Positions past the end are clamped to the last index, equal positions change nothing, and a
     * null vector returns 0.
     */
    public int moveQueueInternal(Vector<ObjectFromBrowser> vecTracks, int srcpos, int destpos, int curPlayPos) {
        if (vecTracks != null) {
            if (srcpos >= vecTracks.size()) srcpos = vecTracks.size() - 1;
            if (destpos >= vecTracks.size()) destpos = vecTracks.size() -1;

            if ( srcpos < destpos) {
                ObjectFromBrowser tmp = vecTracks.remove(srcpos);
                vecTracks.insertElementAt(tmp, destpos);

                // When the current track is the moved one, it follows the move to destpos.
                if (curPlayPos == srcpos)
                    curPlayPos = destpos ;
                else if(curPlayPos >= srcpos && curPlayPos <= destpos) {
                    // Moving down shifts the tracks between the two positions up by one. For
                    // example, with src=1, dest=3 and cur=2, the current track ends up at index 1.
                    curPlayPos--;
                }
            } else if ( destpos < srcpos) {
                ObjectFromBrowser tmp = vecTracks.remove(srcpos);
                vecTracks.insertElementAt(tmp, destpos);

                if (curPlayPos == srcpos)
                    curPlayPos = destpos ;
                else if(curPlayPos >= destpos && curPlayPos <= srcpos) {
                    // Moving up shifts the tracks between the two positions down by one. For
                    // example, with src=3, dest=1 and cur=2, the current track ends up at index 3.
                    curPlayPos++;
                }
            }
        } else {
            curPlayPos = 0;
        }
        Log.i("curPlayPos ...",""+curPlayPos);
        return curPlayPos;
    }

    /**
     * Uses currentPlayingLoc as the playing position. The snapshot left in objList is dropped
     * afterwards, and removeRows is set only when something was removed.
     */
    public int removeTracks(int mStartPos, int mEndPos) {
        int numremoved = removeTracksInternal(mStartPos, mEndPos, currentPlayingLoc);
        objList = null;
        if (numremoved > 0) {
            removeRows = true;
        }
        return numremoved;
    }

    public void addTrack(int mStartPos, int mEndPos, int sId) {
      int numadded = addTracksInternal(mStartPos, mEndPos, sId);
      if (numadded > 0) {
          addRows = true;
      }
    }

    private int addTracksInternal(int mStartPos, int mEndPos, int sId) {
      int numadded = 0;
      return numadded;
    }

    /**
     * Removes the inclusive range first..last from the session play list. It returns the count
     * after clamping first to 0 and last to the final index, and 0 when last is before first.
     */
    private int removeTracksInternal(int first, int last, int curPosPlay) {
      synchronized (this) {
          if (last < first)
              return 0;
          if (first < 0)
              first = 0;

          Vector<ObjectFromBrowser> list = (Vector<ObjectFromBrowser>) mSessionMgr.getSessionData(playList);

              // The clone keeps the original order, so the loop below can read elements by their
              // old indices while the live list shrinks.
              objList = (Vector<ObjectFromBrowser>) list.clone();

              if (last >= list.size())
                  last = list.size() - 1;

              boolean gotonext = false;
              // If the current track is inside the removed range, the position moves to first,
              // where the next surviving track now sits, and playback has to move on.
              if (first <= curPosPlay && curPosPlay <= last) {
                  curPosPlay = first;
                  gotonext = true;
              } else if (curPosPlay > last) {
                  // If the current track is after the range, it shifts back by the number removed.
                  // For example, with first=2, last=4 and cur=7, the new position is 4.
                  curPosPlay = curPosPlay - (last + 1 - first);
              }
              // A row id is recorded only for a single-row removal.
              if(first == last) {
                  deleteRowId = list.elementAt(first).getObjectProperty().objectId();
              }

              // remove by element from the snapshot so indices stay stable
              for (int i = first; i <= last; i++) {
                  ObjectFromBrowser currentNode = objList.elementAt(i);
                  list.remove(currentNode);
              }
              if (mSessionMgr != null) {
                  mSessionMgr.setSessionData(playList, list);
              }

              if (gotonext) {
              // When the list is empty, the player goes idle and stops, and the index becomes -1.
              if (list.size() == 0) {
                  gotoIdleState();
                  onStopButtonClick();
                  curPosPlay = -1;
              } else {
                  // If the range ran to the end of the list, playback wraps to the first track.
                  if (curPosPlay >= list.size())
                      curPosPlay = 0;

                  // go to curPosPlay track.
                  mIndex = curPosPlay;
                  // A player that was playing starts the new track. Otherwise the position, track
                  // length and play state 4 are reset, so the stale track's progress is not shown.
                  boolean wasPlaying = mIsPlaying;
                  if (wasPlaying) {
                      playThisTrack(mIndex);
                  } else {
                      Log.i(TAG,"Removed when not playing");
                     mPosi = ZERO_TIME;
                     mTrackLength = (long) 0;
                     if (mPlayState == 4) {
                         mPlayState = 0;
                     }

                      // reset the seek progress of every registered callback
                      if (DLNAApplication.getDlnaService() != null) {
                  synchronized (DLNAApplication.getDlnaService()) {
                      // beginBroadcast returns the number of registered callbacks, and every begin
                      // here is paired with finishBroadcast. A RemoteException from one callback
                      // is logged and the loop goes on to the rest.
                      int j = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                      while (j > 0) {
                          j--;
                          try {
                              ((IDlnaServiceCallbacks) DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(j)).setSeekProgress(0);
                          } catch (RemoteException e) {
                              Log.i(TAG,"Exception in broadcast");
                          }
                      }
                      DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                  }
                  }
              }
          }
              }

          Log.i("Remove Tracks mIdex before ",String.valueOf(mIndex));
          // mIndex takes the adjusted position on every path, including -1 when the list became
          // empty.
          mIndex = curPosPlay;
          Log.i("Remove Tracks mIdex is ",String.valueOf(mIndex));

          return last - first + 1;
      }
    }

      public Handler getMyHandler(){
          return playerHandler;
      }

      @Override
        public void onCreate() {
            super.onCreate();

            IntentFilter commandFilter = new IntentFilter();
          commandFilter.addAction("com.motorola.dlna.service.sessionstop");
          commandFilter.addAction("com.motorola.dlna.service.playerstop");
          commandFilter.addAction("com.motorola.dlna.service.player_addtoqueue");
          commandFilter.addAction("com.motorola.dlna.service.player.DISCONNECT");
          registerReceiver(mIntentReceiver, commandFilter);
          mHistory = new ArrayList<Integer>();

          //Lock Screen Intent Filters
          IntentFilter ifilter = new IntentFilter();
          ifilter.addAction("com.motorola.music.dlna.service.status");
          registerReceiver(mDlnaStatusListener, ifilter);

          mRdName = (String) mSessionMgr.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_NAME);
          playList = DlnaBgSessionManager.SESSION_DATA_KEY_BRW_FILE_LIST;
          curPlayListIndex = DlnaBgSessionManager.SESSION_DATA_KEY_BRW_CUR_FILE_INDEX;
          Log.d(TAG, "onCreate():: curPlayListIndex=" + curPlayListIndex);

            mNm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // The flag is set before the first message is posted, and that message is delayed by 2
            // seconds.
            mWaitingForNullIntent = true;
            playerHandler.sendEmptyMessageDelayed(123, 2000L);  // initially delayed 2 second.

            /*
             * Register a receiver for the stop-all-services broadcast
             */

           IntentFilter filter = new IntentFilter();
           filter.addAction("com.motorola.Dlna.STOP_ALL_SERVICES");
           registerReceiver(stopAllServicesReceiver, filter);

        }


    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A stop request ends the service only when no DLNA service exists.
            if (( action.equals("com.motorola.dlna.service.sessionstop")) ||
                    (action.equals("com.motorola.dlna.service.playerstop"))) {
                Log.i(TAG,"Stop called from App");
            if (DLNAApplication.getDlnaService() == null) {
                stopSelf();
                }
            } else if (action.equals("com.motorola.dlna.service.player_addtoqueue")) {
                Log.i(TAG,"ADDTOQUEUE");
                DlnaBgDmcPlayer.this.addTrack(intent.getIntExtra("From", 0),intent.getIntExtra("To", 0), intent.getIntExtra("ServiceId", 0));
            } else if (action.equals("com.motorola.dlna.service.player.DISCONNECT")) {
                Log.i(TAG,"DISCONNECT");
                isPlayQueue = false;
                // The callback count is read only while the DLNA service exists. Because of that,
                // the stop below happens exactly when that service is absent.
                int mAppUiIsActive = 0;
                if (DLNAApplication.getDlnaService() != null) {
                    synchronized (DLNAApplication.getDlnaService()) {
                        mAppUiIsActive = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                        DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                    }
                }

                /*
                 * Stop only when no callback is registered and no DLNA
                 * service is available.
                 */
                if (mAppUiIsActive <= 0 && DLNAApplication.getDlnaService() == null) {
                    stopSelf();
                }
            }
        }
    };

    private BroadcastReceiver mDlnaStatusListener = new BroadcastReceiver() {
      // Set to true only while playing an object whose type is 2.
      boolean playbackStatus = false;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equals("com.motorola.music.dlna.service.status")){
            if(mIsPlaying && mObjProp != null) {
                if( mObjProp.objectType() == 2) {
                    playbackStatus = true;
                } else {
                    playbackStatus = false;
                }
              }else{
                playbackStatus = false;
              }
              Log.i(TAG,"playbackStatus is "+playbackStatus);
            } else if (action!= null && action.equals("com.motorola.music.Dlna.service.next")) {
                Log.i(TAG,"Action is of lockscreen");
                DlnaBgDmcPlayer.this.onNextButtonClick();
            } else if (action!= null && action.equals("com.motorola.music.Dlna.service.prev")) {
                DlnaBgDmcPlayer.this.onPrevButtonClick();
            } else if (action!= null && action.equals("com.motorola.music.Dlna.service.pause")) {
                DlnaBgDmcPlayer.this.onPauseButtonClick();
            }
        }
    };

    private Handler mDelayedStopHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG,"On delayed stop entered");
                // If we're playing, or there is an active scan, then bail
                // immediately.
                if (mIsPlaying || mServiceInUse
                        || (DLNAApplication.getDeviceListService() != null && DLNAApplication.getDeviceListService().isScanInProgress(
                                3))) {
                    if (DLNAApplication.getDeviceListService() != null
                            && DLNAApplication.getDeviceListService().isScanInProgress(3)) {
                        gotoIdleState();
                    }
                    return;
                }
            Log.i(TAG,"On delayed stop exit");
                int mAppUiIsActive = 0;
                if (DLNAApplication.getDlnaService() != null) {
                    synchronized (DLNAApplication.getDlnaService()) {
                        mAppUiIsActive = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                        DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                    }
                }

                /*
                 * Stop only when no callback is registered and no DLNA
                 * service is available.
                 */
                if (mAppUiIsActive <= 0 && DLNAApplication.getDlnaService() == null) {
                    stopSelf();
                }
            }
        };

    public String getIPAddress() {
        return IPString;
    }

    public int getPortNumber() {
        return portNum;
    }

}
