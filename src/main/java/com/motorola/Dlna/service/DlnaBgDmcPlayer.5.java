package com.motorola.Dlna.service;

import android.app.Service;
import android.util.Log;

import com.motorola.Dlna.DLNAApplication;
import com.motorola.Dlna.DlnaProperties;
import com.motorola.MotGallery2.R;
import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpAudioObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpImageObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpVideoObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaCmsInterface;
import java.util.ArrayList;

/**
 * This Service Acts as a logical player for DLNA APP.
 */
public class DlnaBgDmcPlayer extends Service {
    private static String TAG = "DlnaBgDmcPlayer";
    /**
     * Number of colon-separated fields a duration string must have to be converted.
     */
    private static int    TIME_SEGMENTS = 3;
    /**
     * When true, a picture in Play_One mode does not switch the session to Play_All.
     */
    public  static boolean view_content_flag = false;
    // play list
    private ArrayList<Integer> mIdList = null;
    // connection manager interface
    private DlnaCmsInterface            mCms = null;
    // session manager
    private DlnaBgSessionManager   mSessionMgr = DlnaBgSessionManager.getInstance();
    // current object property
    public DlnaAvcpObjectProperties mObjProp = null;
    // current track number
    private int                    mCurIndex = -1;
    // next track Number
    private int                    mNextIndex = -1;
    // play mode: play one/play all
    private String                 mMode = null;
    // flag for looping around
    private boolean                mLoop = false;
    //flag for picture
    private boolean                mPicture = false;
    // session id
    private int                    mSessionId = -1;
    /**
     * Set to 3 when playback runs off the end or head of the list.
     */
    private int                    mPlayState = 0;
    private boolean                mPictureFirstPlay = true;
    /**
     * Keeps the critical DLNA exception from being reported more than once.
     */
    private boolean                mWarningSent = false;
    private int mSource;
    /**
     * Cleared at the start of each getNextMedia and set again only for images.
     */
    private boolean mIsPicture = false;
    private String mURL;
    private String mObject;
    private String mTitleIntent;
    private int mPosition;

    /**
     * Fills the player state from mObjProp for the item at mCurIndex. Returns true only when
     * mObjProp is set and the index is valid.
     */
    private boolean getNextMedia() {
        Log.d(TAG, "entering getNextMedia()");
        mIsPicture = false;
        Log.d(TAG, "get object property list");
        Log.i(TAG, "mIndex is " + mCurIndex);
        // object type 1 is an image
        if ((mCurIndex < mIdList.size()) && (mObjProp != null) &&
                (mObjProp.objectType() == 1) &&
                ((DlnaProperties.getPropertyAsBool("DLNA_DMC_LOOP_PICTURE") == true))) {
            // Even in the image loop case a negative index ends playback.
            if (mCurIndex < 0) {
                Log.d(TAG, "play index reached the end or head of list");
                return false;
            }
            if (mCurIndex >= mIdList.size()) {
                 Log.d(TAG, "loop back for picture, play index reached the end or head of list");
                 mCurIndex = mCurIndex % mIdList.size();
            }
        }
        else if (mCurIndex >= mIdList.size() || mCurIndex < 0) {
            Log.d(TAG, "play index reached the end or head of list");
            return false;
        }

        // A missing object shows an error to the user and returns false at the end.
        if (mObjProp == null) {
            notifyUser(getString(R.string.render_error_no_playable_media));
        } else {
            Log.d(TAG, "get object property at index " + mCurIndex);
            Log.d(TAG, "play mode = " + mMode);
            Log.d(TAG, "content source type = " + mSource);
            // Types 1, 2 and 3 are image, audio and video. Any other type still returns true but
            // sets nothing.
            switch (mObjProp.objectType()) {
            case 1 : { // image
                Log.i(TAG, "In getNextMedia: mObjProp.objectType is Image ");
                mIsPicture = true;
                if (mPictureFirstPlay && mMode.equalsIgnoreCase("Play_One")) {
                  Log.d(TAG, "first time play picture in play one mode, change mPictureFirstPlay = false");

                }
                else if (!mPictureFirstPlay && mMode.equalsIgnoreCase("Play_One") && (view_content_flag == false)) {
                  Log.d(TAG, "change play mode to play all for picture after first play");
                  mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_MODE, "Play_All");
                }
                mPicture = true;
                DlnaAvcpImageObjectProperties ImageObjProp = (DlnaAvcpImageObjectProperties)mObjProp;

                if ((null != ImageObjProp))
                {
                    if ((ImageObjProp.resourceProperties() != null) && (ImageObjProp.resourceProperties()[0] != null))
                    {
                        Log.d(TAG,  "In getNextMedia: Orinigal Image Size passed in is: " + Long.toString(ImageObjProp.resourceProperties()[0].size()));
                    }

                    try
                    {
                        // Sizes above DLNAApplication.KB_SIZE are shown in MB, others in KB. A
                        // conversion error is only logged.
                        String ConvertedImageSize = (ImageObjProp.resourceProperties()[0].size() > DLNAApplication.KB_SIZE) ? convertToMB(ImageObjProp.resourceProperties()[0].size()) :
                              convertToKB(ImageObjProp.resourceProperties()[0].size());
                        Log.i(TAG,  "Original string for Image size is " + ConvertedImageSize);
                        Log.i(TAG, "Image file size is " + ConvertedImageSize);

                      } catch (IllegalArgumentException e)
                      {
                        Log.e(TAG, "in playing Number-IllegalArgumentException: " + e.getMessage());
                       }
                    // Null, empty and "0000-00-00" dates are skipped and not converted.
                    if ((ImageObjProp.date() != null) && ((ImageObjProp.date().length()) != 0) &&((!ImageObjProp.date().equals("0000-00-00"))))
                    {
                        try
                        {
                            Log.i(TAG, "Original string for image Date is " + ImageObjProp.date());
                            String PrintdateInfo = ConvertDate(ImageObjProp.date());
                            Log.i(TAG,  "Converted string for image Date is " + PrintdateInfo);

                        } catch (IllegalArgumentException e)
                        {
                            Log.e(TAG, "in onCreate IllegalArgumentException: " + e.getMessage());
                        }
                    }
                    // mURL, mObject and mTitleIntent are set only for images, so after audio or
                    // video they keep the previous image's values.
                    mURL = ImageObjProp.resourceProperties()[0].URL();
                    mObject = ImageObjProp.objectId();
                    mTitleIntent = ImageObjProp.title();
                    Log.d(TAG, "getNextMedia  mPosition = " + mPosition + " mURL = " + mURL + " mObject = " + mObject + " mTitleIntent = " +
                            mTitleIntent);
                }

                break;
            }
            case 2 : { // audio
                Log.d(TAG, "In getNextMedia: mObjProp.objectType is Audio ");
                // Audio always widens Play_One to Play_All.
                if (mMode.equalsIgnoreCase("Play_One")) {
                    Log.d(TAG, "change play mode to play all for audio");
                    mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_MODE, "Play_All");
                }

                mPicture = false;
                DlnaAvcpAudioObjectProperties AudioObjProp = (DlnaAvcpAudioObjectProperties)mObjProp;

                if ((null != AudioObjProp)) {
                     if ((AudioObjProp.resourceProperties() != null) && (AudioObjProp.resourceProperties()[0] != null))
                     {
                        Log.d(TAG, "In getNextMedia: Audio Size view is: " + AudioObjProp.genre() + "  " + Long.toString(AudioObjProp.resourceProperties()[0].size()));
                       }
                    Log.d(TAG, "In getNextMedia: Audio line2 view is: " + AudioObjProp.artist());
                }

                break;
            }
            case 3 : { // video
                Log.d(TAG, "In getNextMedia: mObjProp.objectType is Video ");
                mPicture = false;
                DlnaAvcpVideoObjectProperties VideoObjProp = (DlnaAvcpVideoObjectProperties)mObjProp;

                if (null != VideoObjProp) {
                    Log.d(TAG, "In getNextMedia: VideoObjProp is not null Video ");
                   if ((VideoObjProp.resourceProperties() != null) && (VideoObjProp.resourceProperties()[0] != null))
                   {
                      try
                      {
                      String ConvertedVideoSize = (VideoObjProp.resourceProperties()[0].size() > DLNAApplication.KB_SIZE) ? convertToMB(VideoObjProp.resourceProperties()[0].size()) :
                              convertToKB(VideoObjProp.resourceProperties()[0].size());
                      Log.i(TAG,  "converted string for Video size is " + ConvertedVideoSize);
                      Log.i(TAG, "Video file size is " + ConvertedVideoSize);

                     } catch (IllegalArgumentException e)
                       {
                        Log.e(TAG, "in playing Number-IllegalArgumentException: " + e.getMessage());
                       }

                   }

                   if ((VideoObjProp.date() != null) && ((VideoObjProp.date().length()) != 0) &&((!VideoObjProp.date().equals("0000-00-00"))) ){
                       try {
                           Log.i(TAG, "Original string for video Date is " + VideoObjProp.date());
                           String PrintdateInfo = ConvertDate(VideoObjProp.date());
                           Log.i(TAG,  "Converted string for video Date is " + PrintdateInfo);

                        } catch (IllegalArgumentException e) {
                        Log.e(TAG, "in onCreate IllegalArgumentException: " + e.getMessage());
                       }
                   }
                }

                break;
            }
            default:
                break;
          }
          return true;
        }
        return false;
  }

    /**
     * Checks whether mCurIndex + relativelocation is a position playback may move to, without
     * changing any index.
     */
    private boolean checkMedia(int relativelocation) {
        Log.d(TAG, "entering checkMedia()" + relativelocation);
        boolean returnvalue = false;
        // With no play mode in the session the move is always refused. Playlist mode accepts any
        // move without a range check.
        if( mSessionMgr.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_MODE) != null) {
            if(((String)mSessionMgr.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAY_MODE)).equals("Playlist")) {
                Log.d(TAG, "playlist mode, return true");
                returnvalue = true;
                return returnvalue;

            }
            Log.d(TAG, "current play index = " + mCurIndex);
            // When the current item is an image and picture looping is enabled, only a negative
            // target is refused, so moving past the end is allowed.
            if ((mObjProp != null) && (mObjProp.objectType() == 1) &&
                    ((DlnaProperties.getPropertyAsBool("DLNA_DMC_LOOP_PICTURE") == true))) {
                if (((mCurIndex + relativelocation) < 0)) {
                  Log.d(TAG, "play index reached the end or head of list");
                  return returnvalue;
                 }
            }
            else if (((mLoop) && ((mCurIndex + relativelocation) > mIdList.size() || ((mCurIndex + relativelocation) < 0)))
                    || (!mLoop && ((mCurIndex + relativelocation) >= mIdList.size() || ((mCurIndex + relativelocation) < 0)))) {
                Log.d(TAG, "check media failed, reached head or end of list");
                return returnvalue;
            }
            returnvalue = true;
        }
        return returnvalue;
    }
    /**
     * Adds relativelocation to mCurIndex. Returns false, after going idle and broadcasting
     * playback complete, when the new index leaves the list.
     */
    private boolean setNextMedia(int relativelocation) {
        boolean ret = true;
        int loc;
        Log.i(TAG, "entering setNextMedia() nextindex is " + mCurIndex + relativelocation);
        loc = mCurIndex + relativelocation;
        // mCurIndex moves before any range check, so it changes even when this method returns
        // false; each branch below then repairs or keeps it.
        mCurIndex += relativelocation;
        Log.d(TAG, "loc = " + loc);
        Log.d(TAG, "current play index = " + mCurIndex);
        Log.d(TAG, "mLoop value is " + mLoop);
        Log.d(TAG, "mObjProPlistSize value is " + mIdList.size());
        // With mLoop set, only a negative new index ends playback here. A looped index past the
        // end falls through to the branches below.
        if (mLoop && (mCurIndex < 0)) {
            if (loc >= mIdList.size() || loc < 0) {
                /* Reached the end */
                Log.d(TAG, "Sending DLNAApplication.ACTION_PLAYBACK_COMPLETE");
                gotoIdleState();
                if(DLNAApplication.getDlnaService() != null)
                {
                  // Begin and finish of a broadcast must pair. Locking the service object keeps
                  // two completion broadcasts from overlapping.
                  synchronized(DLNAApplication.getDlnaService())
                  {
                    int i = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                    // Items are visited from the last down to index 0. A failing callback is
                    // ignored so the rest still get the completion update at 100.
                    while (i > 0)
                    {
                      i--;
                      try {
                          ((IDlnaServiceCallbacks)DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i)).updateProgress(100,"com.motorola.dlna.service.playbackcomplete");
                      }
                      catch (Exception e) { }
                    }
                    DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                  }
                }
                else
                {
                  /* Reset play list current index */
                  mCurIndex = -1;
                }
                ret = false;
            }
        } else if ((loc < mIdList.size()) && loc >= 0) {
            int listIndex = mCurIndex;
            // mNextIndex follows the index only when the move stays inside the list.
            mNextIndex = mCurIndex;
            Log.d(TAG , "setNextMedia()::3 curPlayListIndex=" + mCurIndex);
            Log.i(TAG, "***** set play index = " + listIndex);
        } else {
            Log.i(TAG, "play index reached the end or head of list" + mCurIndex);
            Log.d(TAG, "sending DLNAApplication.ACTION_PLAYBACK_COMPLETE (2)");
            gotoIdleState();
            mPlayState = 3;
            if(DLNAApplication.getDlnaService() != null)
            {
              synchronized(DLNAApplication.getDlnaService())
              {
                int i = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                while (i > 0)
                {
                  i--;
                  try {
                      ((IDlnaServiceCallbacks)DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i)).updateProgress(100,"com.motorola.dlna.service.playbackcomplete");
                  }
                  catch (Exception e) { }
                }
                DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
              }
              // At the end of the list the index is clamped to the last item, and at the head to
              // the first, so the next call starts inside the list again. Example: 5 items,
              // mCurIndex 4, relativelocation 1 gives loc 5 and mCurIndex back to 4.
              if(loc >= mIdList.size())
                  mCurIndex = mIdList.size() - 1;
              else
                  mCurIndex = 0;
            }
            else
            {
              /* Reset play list current index */
              mCurIndex = -1;
            }
            ret = false;
        }

        return ret;
    }

    /**********************************Session Management Starts*******************************************/
    private void subscribeSession() {
        Log.d(TAG, "entered " + "subscribeSession");
        if (mSessionId != -1) {
            if (mCms == null) {
                Log.d(TAG, "mCms = null, didn't subscribeSession, return");
            } else {
                try {
                    mCms.subscribeSession(mSessionId, "AVTransportEvent", 1966);
                    Log.d(TAG, "subscribe session AVCP_AVTRANSPORT_EVENT, mSessionId = " + mSessionId);
                } catch (DlnaException e) {
                    Log.d(TAG, "subscribe session AVCP_AVTRANSPORT_EVENT failed, mSessionId = " + mSessionId);
                    // Codes -802 and -101 go to the critical handler, and only once while
                    // mWarningSent stays true. Code -800 alerts the user with no retry. Any other
                    // code retries once right away.
                    if (e.getErrorCode() == -802 || e.getErrorCode() == -101) {
                         if (!mWarningSent) {
                            mWarningSent = true;
                            DlnaBgExceptionHandling.retrieveCriticalDlnaException(DlnaBgDmcPlayer.this, e);
                        }
                    } else if (e.getErrorCode() == -800) {
                            renderAlertCancel(getString(R.string.render_error_remote_no_response),e.getErrorCode());
                    } else {
                        try {
                            mCms.subscribeSession(mSessionId, "AVTransportEvent", 1966);
                            Log.d(TAG, "re-try, subscribe session AVCP_AVTRANSPORT_EVENT, mSessionId = " + mSessionId);
                        } catch (DlnaException e1) {
                            Log.i(TAG, "re-try, mCms.subscribeSession, failed");
                            // After a failed retry, anything but -802 or -101 alerts the user.
                            if (e1.getErrorCode() == -802 || e1.getErrorCode() == -101) {
                                if (!mWarningSent) {
                                    mWarningSent = true;
                                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(DlnaBgDmcPlayer.this, e1);
                                }
                            } else {
                                renderAlertCancel(getString(R.string.render_error_remote_no_response),e1.getErrorCode());
                            }
                        }
                    }
                }
            }
        }
    }

    private void unsubscribeSession() {
        Log.d(TAG, "entered "+ "unsubscribeSession");
        if (mSessionId != -1) {
            if (mCms == null) {
                Log.d(TAG, "mCms = null, didn't unsubscribeSession, return");
            } else {
                try {
                    mCms.unsubscribeSession(mSessionId,
                            "AVTransportEvent", 1966);
                    Log.d(TAG, "unsubscribeSession AVCP_AVTRANSPORT_EVENT, mSessionId = "
                                    + mSessionId);
                } catch (DlnaException e) {
                    Log.d(TAG, "unsubscribe session AVCP_AVTRANSPORT_EVENT failed " + e.getErrorCode());
                    if (e.getErrorCode() == -802 || e.getErrorCode() == -101) {
                        if (!mWarningSent) {
                          mWarningSent = true;
                          DlnaBgExceptionHandling.retrieveCriticalDlnaException(DlnaBgDmcPlayer.this, e);
                        }
                    } else if (e.getErrorCode() == -800) {
                            renderAlertCancel(getString(R.string.render_error_remote_no_response),e.getErrorCode());
                    }
                     else {
                        try {
                            // Waits 4 seconds on the calling thread before the single retry; an
                            // interrupt only cuts the wait short.
                            Thread.sleep(4000);
                        } catch (Exception ex) {
                        }
                        try {
                            mCms.unsubscribeSession(mSessionId,
                                            "AVTransportEvent",
                                            1966);
                            Log.d(TAG, "re-try, unsubscribeSession AVCP_AVTRANSPORT_EVENT, mSessionId = "
                                                            + e.getErrorCode());
                        } catch (DlnaException e1) {
                            Log.i(TAG, "re-try, mCms.unsubscribeSession, failed");
                            if (e1.getErrorCode() == -802 || e1.getErrorCode() == -101) {
                              if (!mWarningSent) {
                                mWarningSent = true;
                                DlnaBgExceptionHandling.retrieveCriticalDlnaException(DlnaBgDmcPlayer.this, e1);
                              }
                            } else {
                                if (e.getErrorCode() == -800) {
                                    renderAlertCancel(getString(R.string.render_error_remote_no_response),e.getErrorCode());
                                } else {
                                    // Clearing mCms and mSessionId makes later subscribe and
                                    // unsubscribe calls do nothing.
                                    Log.i(TAG, "reset the parameters");
                                    mCms = null;
                                    mSessionId = -1;

                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /************************************Session Management Ends*******************************************/
  private long convertDuration(String duration) {
    long timestamp = 0;
    String ret = duration;
    /* remove subseconds */
    if(-1 != ret.indexOf('.')) {
      ret = ret.substring(0, ret.indexOf('.'));
    }
    Log.d(TAG, "time_string is " + ret);
    String[] values = ret.split(":");
    try {
      if (values != null) {
        if (values.length == TIME_SEGMENTS) {
          long hours = Long.parseLong(values[0]) * 60 * 60;
          long minutes = Long.parseLong(values[1]) * 60;
          long second = Long.parseLong(values[2]);
          timestamp = hours + minutes + second;
          timestamp = timestamp * 1000;
        }
      }
    } catch (NumberFormatException nfe) {
      Log.d(TAG, "Caught exception when caling convertDuration()->duration=" + ret);
     }
    return timestamp;
  }

 /**
  * Formats milliseconds as "hh:mm:ss". Example: 3723000 gives "01:02:03". Returns null when the
  * value is under one second.
  */
 private String convertDuration(long duration) {
      int Seconds = (int)duration / 1000;
      String ret = null;
      Integer sec = Seconds % 60;
      Log.d(TAG, "sec =" + sec.toString());
      Integer min = (Seconds / 60) % 60;
      Log.d(TAG, "min =" + min.toString());
      Integer hr = (Seconds/60/60) % 60;
      Log.d(TAG, "hr =" +hr.toString());
      if((sec > 0) || (min > 0) || (hr > 0) ) {
        ret = String.format("%02d:%02d:%02d",hr,min,sec);
      }
      return ret;
 }



   }
