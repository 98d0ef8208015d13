package com.motorola.Dlna.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.motorola.Dlna.DLNAApplication;
import com.motorola.Dlna.DlnaDmcPlayer;
import com.motorola.Dlna.Dmc.ObjectFromBrowser;
import com.motorola.MotGallery2.R;
import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpResourceProperties;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaCmsInterface;
import com.motorola.android.dlna.avcontrolpoint.rcs.DlnaRcsInterface;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Background DLNA digital media controller service. Covers volume muting, the
 * playback notification, and the session and playback start-up logic.
 */
public class DlnaBgDmcPlayer extends Service {

	private static String TAG = "DlnaBgDmcPlayer";

	private Intent mIntent;

	private DlnaCmsInterface mCms = null;
	private DlnaRcsInterface mRcs = null;
	private String mContentUri = null;
	private ArrayList<Integer> mIdList = null;

	private int mPlayState = 0,mProg = 0;
	public boolean mIsPlaying = false;
	private static boolean mMuted = false;
	public static int mVolume = 0, mMaxVolume = 0;
	public DlnaAvcpObjectProperties mObjProp = null;
	private String mMode = null;
	private String mMsUdn = null;
	private String mRdUdn = null;
	public String mRdName = null;
	private DlnaAvcpResourceProperties mResProp = null;
	private String mSinkProtocolInfo = null;
	private String mAvtState = "NO_MEDIA_PRESENT";
	private boolean mIgnoreStop = true;
	private int mSessionId = -1;
	private static long mTrackLength = 0;
	private int mSource;
	private String mChannel = "Master";
	private static boolean mJustSeeked = false;

	private Timer positionTimer = null;
	private Timer mPlayToTimer = null;
	private boolean mKeyLock = false;
	private boolean mWarningSent = false;

	boolean mShowWarning = true;

	private int mCurIndex = -1;

	private DlnaBgSessionManager mSessionMgr = DlnaBgSessionManager.getInstance();

	private void updateVolume() {
	}

	/**
	 * Toggles the static flag first, so it flips even when no session is open or the renderer call
	 * fails, and the next call always takes the other branch. Muting sends setMute only while
	 * mSessionId is not -1.
	 */
	private void handleMute() {
		mMuted = !mMuted;
		if (mMuted) {
			Log.d(TAG, "*** try to call setMute with mSessionId as " + mSessionId);
			if (mSessionId != -1) {
				try {
					Log.d(TAG, "*** Try to set Volume to mute");
					mRcs.setMute(mSessionId, mChannel, true, 1999);
				} catch (DlnaException e) {
					notifyUser(getString(R.string.set_mute_failed));
					Log.d(TAG, "*** Can't set Volume to mute");
					// Only the first -802 or -101 error is passed to DlnaBgExceptionHandling; once
					// mWarningSent is set, later ones get only the user notice above.
					if ((e.getErrorCode() == -802 || e.getErrorCode() == -101) && !mWarningSent) {
						mWarningSent = true;
						DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
					}
				}
			}
			Log.d(TAG, "Set menu to Unmute");
		} else {
			// Restore the last known volume only if it is within range
			if (mVolume <= mMaxVolume && mSessionId != -1 && mVolume > 0) {
				Log.d(TAG, "*** Unmute to volume " + mVolume);
				try {
					mRcs.setMute(mSessionId, mChannel, false, 1999);
					mRcs.setVolume(mSessionId, mChannel, mVolume, 1999);
				} catch (DlnaException e) {
					notifyUser(getString(R.string.set_vol_failed));
					Log.d(TAG, "*** Can't set Volume");
					if ((e.getErrorCode() == -802 || e.getErrorCode() == -101) && !mWarningSent) {
						mWarningSent = true;
						DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
					}
				}
			}
			Log.d(TAG, "Set menu to mute");
		}
	}

	private void updatePausePlay() {
		// Rebuilds the whole notification on each call; posting under the fixed id 254 replaces
		// the earlier one instead of adding another.
		NotificationManager nm = (NotificationManager) getSystemService("notification");
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.statusbar);
		Notification status = new Notification();
		Intent cancelIntent = new Intent();
		cancelIntent.setAction("com.motorola.Dlna.STOP_ALL_SERVICES");
		status.contentView = views;
		status.flags |= Notification.FLAG_ONGOING_EVENT;
		status.icon = R.drawable.stat_notify_play_on;
		Intent contentIntent = new Intent(this, DlnaDmcPlayer.class);
		contentIntent.putExtra("Viewer", true);
		status.contentView.setImageViewResource(R.id.thumbItem, R.drawable.stat_notify_play_on);
		// mObjProp must be non-null here, since the title is read unconditionally.
		views.setTextViewText(R.id.trackname, mObjProp.title());
		// 0 == visible
		views.setViewVisibility(R.id.thumbItem, 0);
		views.setViewVisibility(R.id.playon, 0);
		views.setViewVisibility(R.id.cancel_layout, 0);
		views.setTextViewText(R.id.playon, getString(R.string.playing_on, mRdName));
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for request code 0, so a tap always
		// carries this intent's "Viewer" extra.
		PendingIntent launchPendingIntent = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, 0);
		status.contentView.setOnClickPendingIntent(R.id.cancel_icon, cancelPendingIntent);
		status.contentView.setOnClickPendingIntent(R.id.playon_data, launchPendingIntent);
		nm.notify(254, status);
	}

	/**
	 * Moves by direction via setNextMedia and plays only if that succeeds and the index is still
	 * inside mIdList. Otherwise playback ends: idle state, keys unlocked, then either the service
	 * stops or callbacks get "playbackcomplete".
	 */
	private void playSession(int direction) {
		Log.d(TAG, "entered playSession " + direction);

		if (setNextMedia(direction) == true && mCurIndex < mIdList.size()) {
			playNewSession();
			mIsPlaying = false;
		} else {
			if (mCurIndex >= mIdList.size())
				Log.i(TAG, "mCurIndex: " + mCurIndex +"  mIdList.size: "+mIdList.size());
			else
				Log.i(TAG, "setNextMedia is false");
			if(mMode == "Play_All") stopSlideShow();
			gotoIdleState();
			mKeyLock =false;
			if(DLNAApplication.getDlnaService() == null) {
				mCurIndex = -1;
				// Overrides the default "playback fail" so this end counts as normal completion.
				checkInErrorString = "playback complete";
				stopSelf();
			}
			else{
				synchronized(DLNAApplication.getDlnaService()) {
					final int number = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
					// i is decremented inside the try before the call, so a throwing callback is
					// skipped and the loop still ends. A failing callback never blocks the others
					// or the finishBroadcast below.
					for (int i = number; i > 0;) {
						try {
							i--;
							((IDlnaServiceCallbacks) DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i)).updateProgress(100, "com.motorola.dlna.service.playbackcomplete");
						} catch (Exception e) {
						}
					}
					DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
				}
			}
		}
	}

	/**
	 * Resets per-track state and cancels the position timer before a new item starts. After a
	 * resource is chosen, any open session is terminated, then playTo is sent; both steps get one
	 * retry on errors other than -802, -101 and -800.
	 */
	private void playNewSession() {
		Log.d(TAG, "entered playNewSession ");
		String tempMimeType = "";

		mIsPlaying = false;
		mKeyLock = true;
		mJustSeeked = false;
		Log.d(TAG, "set mKeyLock = true");
		mTrackLength = 0;

		if (positionTimer != null) {
			positionTimer.cancel();
			positionTimer = null;
		}
        getDevice();

		if (mIdList == null) {
			mPlayState = 0;
		} else {
			// mCurIndex must be a valid index into mIdList here.
			tempMimeType = getMimeType(this.mContentUri,  mIdList.get(mCurIndex).intValue());
			// Substring match on the MIME type; an item that is neither video nor image leaves
			// mSource as it was for the previous item.
			if (tempMimeType != null && tempMimeType.contains("video")) {
				mSource = 3;//Video
				setUpLocalVideoContentList(mIntent);
			} else if (tempMimeType != null && tempMimeType.contains("image")) {
				mSource = 1;//picture
				setUpLocalPictureContentList(mIntent);
			}

            if(DLNAApplication.getDlnaService() != null)
            {
            	synchronized(DLNAApplication.getDlnaService()) {
    				final int number = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
    				for (int i = number; i > 0;) {
    					try {
    						i--;
    						((IDlnaServiceCallbacks) DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i)).updateProgress(100, "com.motorola.dlna.service.metachanged");
    					} catch (Exception e) {
    					}
    				}
    				DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
    			}
            }

			// Both checks are needed: parseResource calls mSinkProtocolInfo.contains without a
			// null check.
			if (getNextMedia() == false || this.mSinkProtocolInfo == null) {
				Log.d(TAG, "getNextMedia failed");
				mPlayState = 0;
			} else {

				Log.d(TAG, "start to parseResouce");
				mRetryCount = 0;

				if(parseResource() == false)
				{
					Log.d(TAG, "parse resource failed");

					// In Play_All an unplayable item is skipped by calling playSession(1), which
					// can call back into this method. Each unplayable item in a row adds one level
					// of recursion.
					if(mMode.equalsIgnoreCase("Play_All"))
					{
						Log.d(TAG, "in PlayAll mode, parse next media");
						playSession(1);
					}
					else
					{
					    Log.d(TAG, "none PlayAll mode, and no resouce found at all");

					    notifyUser(getString(R.string.render_error_unsupported_media_format));

					    mPlayState = 0;
					    mKeyLock = false;
					    mAvtState = "NO_MEDIA_PRESENT";
					    gotoIdleState();

					    if(DLNAApplication.getDlnaService() != null)
					    {
					    	synchronized(DLNAApplication.getDlnaService()) {
			    				final int number = DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
			    				for (int i = number; i > 0;) {
			    					try {
			    						i--;
			    						((IDlnaServiceCallbacks) DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i)).updateProgress(100, "com.motorola.dlna.service.playbackcomplete");
			    					} catch (Exception e) {
			    					}
			    				}
			    				DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
			    			}
					    }
						Log.d(TAG, "set mKeyLock = false");
					}
				}
				else
				{
					// Stores the first resource's URL, not the matched one; checkNewSession
					// compares it with the play-list entry's first-resource URL.
					mSessionMgr.setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAYING_URL, mObjProp.resourceProperties()[0].URL());
					Log.d(TAG, "save playing url = " + mObjProp.resourceProperties()[0].URL());

					unsubscribeSession();

		        	if(mCms == null){
		        		renderAlertCancel(getString(R.string.render_error_remote_no_response), 100);
        			}else{
                            // -1 marks no open session; any previous one is terminated before
                            // playTo.
                            if (mSessionId != -1){
    	        			try{
    		        			mCms.terminateSession(mSessionId);
    		        			Log.d(TAG, "terminated session: " + mSessionId);
    		        			mSessionId = -1;

    	        			}catch (DlnaException e1){
    	        				Log.d(TAG, "terminate session failed, session: " + mSessionId);
    	        				// -802 and -101 abort after a one-time escalation, and -800 aborts
    	        				// with an alert. Any other code gets one retry of
    	        				// terminateSession.
    	        				if (e1.getErrorCode()==-802 || e1.getErrorCode()==-101 ) {
                                                if(!mWarningSent) {
                                                     mWarningSent = true;
                                                     DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e1);
                                                }
                                                return;
    	        				} else if(e1.getErrorCode()==-800){
                                renderAlertCancel(getString(R.string.invoke_player_fail), e1.getErrorCode());
                                return;

                            } else {

                                try{
                                    // Give re-try option to recover
                                    mCms.terminateSession(mSessionId);
                                    Log.d(TAG, "terminated session: " + mSessionId);
                                    mSessionId = -1;

                                }catch (DlnaException f){
                                    Log.i(TAG, "re-try, mCms.terminateSession, failed");
                                    if(f.getErrorCode()==-802 || f.getErrorCode()==-101){
                                        if(!mWarningSent) {
                                            mWarningSent = true;
                                            DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), f);
                                        }
                                        return;
                                    }
                                    //still fail after two try.
                                    renderAlertCancel(getString(R.string.invoke_player_fail), f.getErrorCode());
                                    return;
                                }
    	        			}
        				}
                            }
        			}
					mPlayState = 2;
					init();
					mProg = 0;
					mIgnoreStop = true;
					Log.d(TAG, "set mIgnoreStop = " + mIgnoreStop);
					updateMdCntTypChkinLg(mSource);

					try {
						// Cleared before each playTo so receviedPlayToResult() reflects only this
						// request.
						mReceviedPlayToResult = false;

						// mSource 7 sends the 3-box form with the media server UDN and 1966. Every
						// other source sends the 2-box form with a null server UDN and 0.
						if(mSource == 7)
						{
							Log.d(TAG, "3-box, called playTo");
							Log.d(TAG, "mResProp = "+mResProp+" mObjProp = "+mObjProp+"mMsUdn = "+mMsUdn +" mRdUdn"+mRdUdn);
							mCms.playTo(mResProp, mObjProp, mMsUdn, mRdUdn, 1966);
						}
						else
						{
							Log.d(TAG, "2-box, called playTo");
							Log.d(TAG, "mResProp = "+mResProp+" mObjProp = "+mObjProp+"mMsUdn = "+ null +" mRdUdn"+mRdUdn);
							mCms.playTo(mResProp, mObjProp, null, mRdUdn, 0);
						}
						mPlayToTimer = new Timer();
						mPlayToTimer.schedule(new TimerTask() {
							public void run() {
								if (DLNAApplication.getBgDmc() != null) {
									if(!DLNAApplication.getBgDmc().receviedPlayToResult()) {
									}
								}
							}
						}, 30000L);
					} catch (DlnaException e) {
						Log.d(TAG, "playto failed");
					    // Same policy as terminateSession: escalate -802 and -101 once, alert on
					    // -800, otherwise retry playTo once. A second failure alerts unless it is
					    // -802 or -101.
					    if (e.getErrorCode()==-802 || e.getErrorCode()==-101 ) {
                                                if(!mWarningSent) {
                                                    mWarningSent = true;
                                                    DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
                                                }
                                            }else if(e.getErrorCode()==-800){
                                                renderAlertCancel(getString(R.string.render_error_remote_no_response), e.getErrorCode());
                                            } else  {

    	        			    try {
    	        			        mReceviedPlayToResult = false;

    	        			        if(mSource == 7)
    	        			        {
    	        			        	Log.d(TAG, "3-box, called playTo");
    	        			        	Log.d(TAG, "mResProp = "+mResProp+" mObjProp = "+mObjProp+"mMsUdn = "+mMsUdn +" mRdUdn"+mRdUdn);
    	        					    mCms.playTo(mResProp, mObjProp, mMsUdn, mRdUdn, 1966);
    	        				    }
    	        				    else
    	        				    {
    	        				    	Log.d(TAG, "2-box, called playTo");
    	        				    	Log.d(TAG, "mResProp = "+mResProp+" mObjProp = "+mObjProp+"mMsUdn = "+ null +" mRdUdn"+mRdUdn);
    	        				        mCms.playTo(mResProp, mObjProp, null, mRdUdn, 0);
    	        			        }
    	        			    } catch (DlnaException f) {
                                    	Log.i(TAG, "re-try, mCms.terminateSession, failed");
                                        if(f.getErrorCode()==-802 || f.getErrorCode()==-101 ) {
                                              if(!mWarningSent) {
                                                  mWarningSent = true;
                                                  DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), f);
                                              }
                                        } else{
                                              renderAlertCancel(getString(R.string.render_error_remote_no_response), f.getErrorCode());
                                        }
    	        			    }
					    }
					}
				}
			}
		}
	}

	/**
	 * Picks the first resource whose protocolInfo, cut to its first three colon-separated fields,
	 * appears in mSinkProtocolInfo. Null entries are skipped. A null or short protocolInfo stops
	 * the scan for all later resources. Returns false when mObjProp or the first resource is null.
	 */
	private boolean parseResource() {

        Log.d(TAG, "entered parseResource");
		if ( mObjProp != null && mObjProp.resourceProperties() != null && mObjProp.resourceProperties()[0] != null) {

			Log.d(TAG, "objectType = "+mObjProp.objectType());
			Log.d(TAG, "totalChildrenCount = "+mObjProp.totalChildrenCount());
			Log.d(TAG, "hasThumbnail = "+mObjProp.hasThumbnail());
			Log.d(TAG, "objectID = "+mObjProp.objectId());
			Log.d(TAG, "parentID = "+mObjProp.parentId());
			Log.d(TAG, "objectTitle = "+mObjProp.title());

			Log.d(TAG, "mSinkProtocolInfo = "+mSinkProtocolInfo);

			mResProp = null;
			for(int i = 0;i< mObjProp.resourceProperties().length;i++)
			{
				if(mObjProp.resourceProperties()[i] == null)
				{
					continue;
				}

				String resProtocol = mObjProp.resourceProperties()[i].protocolInfo();
				Log.d(TAG, "resProtocol = "+resProtocol);

				if(resProtocol == null)
				{
					Log.d(TAG, "resProtocol = null");
					break;
				}
				String[] s = resProtocol.split(":");

				if(s.length < 4)
				{
					Log.d(TAG, "invalid resProtocol");
					break;
				}
				// e.g. "http-get:*:video/mp4:DLNA.ORG_PN=AVC" becomes "http-get:*:video/mp4"; the
				// fourth field is ignored when matching.
				resProtocol  = s[0]+":"+s[1]+":"+s[2];
				Log.d(TAG, "chopped resProtocol = "+resProtocol);

				// Plain substring search over the whole sink string, not a per-entry comparison.
				if(mSinkProtocolInfo.contains(resProtocol))
				{
					Log.d(TAG, "found matched protocol");
					mResProp = mObjProp.resourceProperties()[i];
					break;
				}
			}

			if(mResProp == null)
			{
				Log.d(TAG, "can't find playable resource!!");

				// In Play All mode, warn the user at most once per timeout period.
				if(mMode.equalsIgnoreCase("Play_All") && mShowWarning)
				{
					Log.d(TAG, "start warning timer");
					mShowWarning = false;
				    String type = "None";
			        // The type shown is the third field of the first resource, e.g. "audio/x-flac"
			        // from "http-get:*:audio/x-flac:*", or "None" when absent.
			        if ( mObjProp.resourceProperties().length > 0 && mObjProp.resourceProperties()[0].protocolInfo() != null) {
			            String[] t = mObjProp.resourceProperties()[0].protocolInfo().split(":");
			            if (t.length > 2) {
			                type = t[2];
			            }
			        }
					String string = getString(R.string.render_error_skipping_file_1) +  type + getString(R.string.render_error_skipping_file_2);
					notifyUser(string);
					Timer timer = new Timer();
				    timer.schedule(new TimerTask () {
				        public void run () {
				            if (DLNAApplication.getBgDmc() != null) {
				            	DLNAApplication.getBgDmc().mShowWarning = true;
				            }
				        }
				    }, 30000L);
				}
				return false;
			}
			return true;
		}
		return false;
	}

	private boolean mReceviedPlayToResult = false;

	private int mRetryCount =0;

	private  String checkInErrorString = "playback fail";

	/**
	 * True only when the controller status is "RENDERER CONTROLLER STARTED", the renderer UDN
	 * equals the playing renderer UDN, and the current play-list URL equals the saved playing URL.
	 * A missing status, playing UDN or playing URL returns false.
	 */
	public boolean checkNewSession(){
		Vector<ObjectFromBrowser> checkIDList = new Vector<ObjectFromBrowser>();

        Log.i(TAG,"checkNewSession enter");
        DlnaBgSessionManager checkInSession = DlnaBgSessionManager.getInstance();

        if( checkInSession == null){
        	return false;
        }

        //get status
        String checkInStatus = null;
        if(checkInSession.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_CONTROLLER_STATUS) == null){
        	return false;
        }
        else{
        	checkInStatus = (String)checkInSession.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_CONTROLLER_STATUS);
        }

        //get parameter
        String s1 = null;
        s1 = (String)checkInSession.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_UDN);

        String s2 = null;
        if(checkInSession.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAYING_RENDER_UDN) == null){
        	return false;
        }
        else{
        	s2 = (String)checkInSession.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAYING_RENDER_UDN);
        }

        // URL of the current item in the stored play list
        checkIDList = (Vector<ObjectFromBrowser>)checkInSession.getSessionData(playList);
        // The stored index must be present and within the stored list.
        int k = (Integer)checkInSession.getSessionData(curPlayListIndex);

        String s3 = null;
        s3 = checkIDList.elementAt(k).getObjectProperty().resourceProperties()[0].URL();

        String s4 = null;
        if(checkInSession.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAYING_URL) == null){
        	return false;
        }
        else{
        	s4 = (String)checkInSession.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_PLAYING_URL);
        }

		Log.d(TAG, " status = " + checkInStatus);
		Log.d(TAG, " s1 = " + s1);
		Log.d(TAG, " s2 = " + s2);
		Log.d(TAG, " s3 = " + s3);
		Log.d(TAG, " s4 = " + s4);
		boolean ret = false;
		if( checkInStatus == null || checkInStatus.equals("RENDERER CONTROLLER STARTED") == false
				|| s1.equals(s2) == false || s3.equals(s4) == false) {
        	ret = false;
        }
        else{
        	ret = true;
        }
		return ret;
	}

	/**
	 * Checks only the controller status, not the renderer or URL.
	 */
	public static boolean checkInitSession(){
        boolean ret = false;
        DlnaBgSessionManager checkInSession = DlnaBgSessionManager.getInstance();
        Log.i(TAG,"checkInitSession enter");

        if(checkInSession.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_CONTROLLER_STATUS) == null){
        	return false;
        }

        String checkInstatus = (String)checkInSession.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_CONTROLLER_STATUS);
        if(checkInstatus != null && checkInstatus.equals("RENDERER CONTROLLER STARTED")){
        	ret = true;
        }
        else{
        	ret = false;
        }
        return ret;

	}
	private Integer playList = null;
	private Integer curPlayListIndex = null;

}
