package com.motorola.Dlna.service;
import android.app.Service;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.motorola.Dlna.DLNAApplication;
import com.motorola.Dlna.Dmc.LocalObjectProperty;
import com.motorola.Dlna.Dmc.ObjectFromBrowser;
import com.motorola.MotGallery2.R;
import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpImageObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpResourceProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpVideoObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvtInterface;
import com.motorola.android.dlna.utility.DlnaProtocolInfo;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

/**
 * Background service that drives playback of local pictures and videos on a remote renderer
 * through mAvt. It reports progress to registered IDlnaServiceCallbacks.
 */
@SuppressWarnings("unchecked")
public class DlnaBgDmcPlayer extends Service {
	
	private static String TAG = "DlnaBgDmcPlayer";
	private static int MAX_PROGRESS = 100;
	private static String ZERO_TIME = "00:00:00";
	/**
	 * mTrackLength is static and shared by all instances. A value of 0 or less disables seeking.
	 */
	private static long mTrackLength = 0L;
	private static boolean mJustSeeked = false;

	private ArrayList<Integer> mIdList = null;
	private String mURL, mObject;
	private String mPicPostion;
	private int mPosition;
	private long mStartTime;
	private int mSource;
	private String mTitleIntent;
	private DlnaAvtInterface mAvt = null;
	private DlnaBgSessionManager mSessionMgr = DlnaBgSessionManager.getInstance();
	private Intent mIntent;
	
	public DlnaAvcpObjectProperties mObjProp = null;
	private Integer playList = null;
	/**
	 * -1 means no current item. startNewSession clamps it to the last index.
	 */
	private int mCurIndex = -1;
	private int mNextIndex = -1;
	private String mMode = null;
	private String mRdUdn = null;
	public String mRdName = null;
	/**
	 * -1 means no open session. Seeking checks for it.
	 */
	private int mSessionId = -1;
	private boolean isShuffleEnabled= false;
	
	private int mSeekProgress=0;
	/**
	 * mPosi is reset to ZERO_TIME whenever a new item or session starts.
	 */
	private String mPosi = DlnaBgDmcPlayer.ZERO_TIME;
	private BgLocalListContainer mLocalAdapter = null;
	private String mPlay_type = "";
	/**
	 * Value 4 is treated as paused by the seek handlers. Value 6 is set before a stop is sent.
	 */
	private int mPlayState = 0;
	private String mAvtState = "NO_MEDIA_PRESENT";
	private int mProg = 0;
	private boolean mKeyLock = false;
    
	private boolean isOnPrevButtonClick;
	private boolean mWarningSent = false;
	private boolean mPictureStopReceived = false;
	/**
	 * This method handles media next button click event .
	 */
	
	public void onNextButtonClick(){
		Log.d(TAG, "ONNEXTBUTTONCLICK mPlay_type = "+mPlay_type+" mPosition = "+mPosition+" mURL = "+mURL+" mObject = "+mObject+" mTitleIntent = "+mTitleIntent);
		mPlay_type = "ImagePlayOn";
		mPictureStopReceived = false;
		cancelPositionInfoTimer();
		isShuffleEnabled= true;
    	// Gallery or online launches take the intent-driven path. All other launches step through
    	// mIdList.
    	if(mIntent.getBooleanExtra("Play_on_Gallery",false) || mIntent.getBooleanExtra("Online", false)){
    		if(mIntent.getBooleanExtra("Online",false)){
    			String tPlayOnType= mPlay_type;
        		if(tPlayOnType.equals("ImagePlayOn")){
        			Log.i(TAG, "PlayOn type is " + tPlayOnType);
        			cleanupSession();
        			playSession(1);
                    setUpLocalPictureContentList(mIntent);		
                    
                }
                else{
                	cleanupSession();
            		playSession(1);
                	setUpLocalVideoContentList(mIntent);
                }	
    			
       	}
    		else {

        		Log.d(TAG, "onStart():: DLNAApplication.getBgDmc()="+DLNAApplication.getBgDmc());
        		if (DLNAApplication.getBgDmc() != null)
        			Log.d(TAG, "onStart():: getIsPlaying="+DLNAApplication.getBgDmc().getIsPlaying());
        		
        		int i = 0;
    			Map tmap = null;
    			String tImageUri = mIntent.getStringExtra("IMAGEURI");
    			
    			// Without an image URI or a local adapter the method returns with nothing stopped
    			// or broadcast.
    			if((tImageUri == null) || ("".equals(tImageUri)) || mLocalAdapter == null){
    				return;
    			}
    			Log.d(TAG, "ONNEXTBUTTONCLICK:: calling mLocalAdapter.getLocalDBContent ");
    			Log.d(TAG, "ONNEXTBUTTONCLICK:: mLocalAdapter"+mLocalAdapter);
    	    	
	    		String tPlayOnType = mIntent.getStringExtra("PlayOnType");                	
	    		
	      	    String isNewSession = mIntent.getStringExtra("WiproNewSession");
	      	  
	        	Log.d(TAG, "ONNEXTBUTTONCLICK:: Received tPlayOnType "+tPlayOnType);
	        	Log.d(TAG, "ONNEXTBUTTONCLICK:: Received mPlay_type "+mPlay_type);
    	    	Log.d(TAG, "ONNEXTBUTTONCLICK:: Received isNewSession "+isNewSession);
                
        		// Boolean.parseBoolean gives false for null and true for "true" in any case. A new
        		// session returns early, so the stop below is skipped.
        		if (Boolean.parseBoolean(isNewSession)){
        			startNewSession();
        			mPlay_type = tPlayOnType;
        			if(tPlayOnType.equals("VideoPlayOn")){
        				Log.d(TAG, "ONNEXTBUTTONCLICK:: setUpLocalVideoContentList");
	                    setUpLocalVideoContentList(mIntent);
                    }	
                    else{
                    	Log.d(TAG, "ONNEXTBUTTONCLICK:: setUpLocalPictureContentList");
	           		    setUpLocalPictureContentList(mIntent);		
                    }
	    	 	    return;
        		}
        		Log.d(TAG, "ONNEXTBUTTONCLICK:: tmap="+tmap);
    			if (mPlay_type.equals("ImagePlayOn")){
    				if(i == 0 || tmap.isEmpty()){
    					return;
    				}
    					
    				String tUrl=(String)tmap.get("url");
    				String tPhyPath=(String)tmap.get("physicalpath");
    				String tfSize=(String)tmap.get("size");
    				// A missing size becomes "0" so that Integer.parseInt below accepts it.
    				if(tfSize == null){
    					tfSize="0";
    				}
    					
    				String tDurationImg=(String)tmap.get("duration");
    				String tRatingImg=(String)tmap.get("rating");
    				String tSampleRateImg= (String)tmap.get("sampleRate");
    				String tChannelNumImg= (String) tmap.get("channelNumber");
    				String tmimetype=(String)tmap.get("mimetype");
	    			Log.d(TAG, "tmimetype"+tmimetype);
    				String tProInfo=DlnaProtocolInfo.buildProtocolInfo(tmimetype, 4, 0);
    				String tWdt=(String)tmap.get("width");
    				String tHt=(String)tmap.get("height");
    				String tDim=tWdt + "x" +tHt;
    				//Update DLNAAVCPObjectProperties   		
    					
	   				String tTitle=(String)tmap.get("title");
	   				Log.d(TAG, "ONNEXTBUTTONCLICK:: tTitle="+tTitle);
	   				((DlnaAvcpObjectProperties)mObjProp).setTitle(tTitle);
	         		
	   				// The ID is the text after the last '/', for example "42" from a URI ending in
	   				// "/42". It must be numeric for parseInt.
	   				String tID = tImageUri.substring(tImageUri.lastIndexOf("/") + 1);
	   				if(tID != null && !"".equals(tID)){
	   					int id=Integer.parseInt(tID);
	   					Log.d(TAG, "ONNEXTBUTTONCLICK:: id="+id);
	   					mPicPostion = ""+id;
	   				}
	   				Log.d(TAG, "ONNEXTBUTTONCLICK:: tUrl="+tUrl);
			   		Log.d(TAG, "ONNEXTBUTTONCLICK:: tPhyPath="+tPhyPath);
			   		Log.d(TAG, "ONNEXTBUTTONCLICK:: tfSize="+tfSize);
			   		Log.d(TAG, "ONNEXTBUTTONCLICK:: tProInfo="+tProInfo);
			   		Log.d(TAG, "ONNEXTBUTTONCLICK:: tDim="+tDim);
			   		isOnPrevButtonClick = true;
                	Vector<ObjectFromBrowser> objPropList1 = (Vector<ObjectFromBrowser>)mSessionMgr.getSessionData(playList);
                	// Only the first object stored for playList is updated.
                	ObjectFromBrowser brwObj = (ObjectFromBrowser)objPropList1.get(0);
                	DlnaAvcpObjectProperties dlnaAvcpObjPro = brwObj.getObjectProperty();
    				
                	Log.d(TAG, "onStart():: mPlay_type="+mPlay_type);
	    			Log.d(TAG, "onStart():: In IMAGE");	
	    			if(i != 0){
	    				String tDate = (String)tmap.get("datetaken");
	    				Log.d(TAG, "ONNEXTBUTTONCLICK:: tDate="+tDate);
	    				((DlnaAvcpImageObjectProperties)mObjProp).setDate(tDate);
	    			}
	    			DlnaAvcpImageObjectProperties avcpImgObjProp = (DlnaAvcpImageObjectProperties) dlnaAvcpObjPro;
	    			Log.d(TAG, "onNextButtonClick():: avcpImgObjProp="+avcpImgObjProp);
	    		    // Only the resource at index 0 is created, so it is replaced here
	    			avcpImgObjProp.resourceProperties()[0] = new LocalObjectProperty(Integer.parseInt(tfSize),
																				tProInfo,
																				tUrl,
																				"0", 
																				"", 
			                                                                    0,
			                                                                    0,
			                                                                    0,
			                                                                    0,
			                                                                    tDim, 
			                                                                    0, 
			                                                                    "",
			                                                                    tPhyPath);
	    				
				}else if(mPlay_type.equals("VideoPlayOn")){
					if(i == 0 || tmap.isEmpty()){
						return;
					}
	    			String tUrl=(String)tmap.get("url");
	        		Log.d(TAG, "ONNEXTBUTTONCLICK:: tUrl="+tUrl);
	        		String tfSize=(String)tmap.get("size"); 
	        		if(tfSize == null){
	        			tfSize="0";
	        		}
	        		Log.d(TAG, "ONNEXTBUTTONCLICK:: tfSize="+tfSize);
	        		String tduration=(String)tmap.get("duration");
	        		Log.d(TAG, "ONNEXTBUTTONCLICK:: tduration="+tduration);
	        		String tRating= (String)tmap.get("rating");
	        		Log.d(TAG, "ONNEXTBUTTONCLICK:: tRating="+tRating);
	        		String tsampleRate= (String)tmap.get("sampleRate");
	        		Log.d(TAG, "ONNEXTBUTTONCLICK:: tsampleRate="+tsampleRate);
	        		String tchannelNumber= (String) tmap.get("channelNumber");
	        		Log.d(TAG, "ONNEXTBUTTONCLICK:: tchannelNumber="+tchannelNumber);
	        		String tmimetype=(String)tmap.get("mimetype");
		    		Log.d(TAG, "tmimetype"+tmimetype);
	        		String tProInfo=(String)tmap.get("protocolinfo");
	        		Log.d(TAG, "ONNEXTBUTTONCLICK:: tProInfo="+tProInfo);
	        		String tTitle = (String)tmap.get("title");
	        		mObjProp.setTitle(tTitle);
	        		String tID = tImageUri.substring(tImageUri.lastIndexOf("/") + 1);
	        		Log.d(TAG, "ONNEXTBUTTONCLICK:: tID="+tID);
	        		mPicPostion = tID;
	        			
	        		isOnPrevButtonClick = true;
		    		Vector<ObjectFromBrowser> objPropList1 = (Vector<ObjectFromBrowser>)mSessionMgr.getSessionData(playList);
	    			ObjectFromBrowser brwObj = (ObjectFromBrowser)objPropList1.get(0);
	    			DlnaAvcpObjectProperties dlnaAvcpObjPro = brwObj.getObjectProperty();
	    					
		    		Log.d(TAG, "onStart():: In VIDEO");	
		    				
		    		if(i != 0){
		    			String tDate = (String)tmap.get("datetaken");
		    			Log.d(TAG, "ONNEXTBUTTONCLICK:: tDate="+tDate);
		    			((DlnaAvcpVideoObjectProperties)mObjProp).setDate(tDate);
		    		}
		    			
		    		DlnaAvcpVideoObjectProperties avcpVideoObjProp = (DlnaAvcpVideoObjectProperties) dlnaAvcpObjPro;
		    		Log.d(TAG, "onNextButtonClick():: avcpVideoObjProp="+avcpVideoObjProp);
		    		// Only the resource at index 0 is created, so it is replaced here
		    				
		    		if((tRating== null )||(tRating.equals("")))
		    			tRating="0" ;
		    		// Empty or missing numeric fields default to "0" so each Integer.parseInt
		    		// below accepts them.
		    		if((tfSize == null)||(tfSize.equals("")))
		    			tfSize="0" ;
		    		if((tsampleRate== null )||(tsampleRate.equals("")))
		    			tsampleRate="0" ;
		    		if((tchannelNumber== null )||(tchannelNumber.equals("")))
		    			tchannelNumber="0" ;
	        		avcpVideoObjProp.resourceProperties()[0] = new DlnaAvcpResourceProperties( Integer.parseInt(tfSize),
	    																						tProInfo,
	    					   													                        tUrl,
	    					   													                        tduration, 
	    					   													                        "", 
	    									                                                        Integer.parseInt(tRating),
	    									                                                        0,
	    									                                                        Integer.parseInt(tsampleRate),
	    									                                                        Integer.parseInt(tchannelNumber),
	    			                                                                                "", 
	    			                                                                                0, 
	    			                                                                                "");
				}
        		
    			// stop the current playback before the next item is played
    			Log.i(TAG, "Session id on next is " + mSessionId);
				try {
					// The play state is set to 6 before stop is sent, matching playThisTrack.
					mPlayState = 6;
					mAvt.stop(mSessionId, 1966);
                	Log.d(TAG, "onNextButtonClick():: called stop");
				} catch (Exception e) {
                	Log.d(TAG, "onNextButtonClick():: stop failed e="+e);
            	}
        	}
    	}
    	else{
    		// Key presses are dropped while mKeyLock is set, before any index or timer changes.
    		if(mKeyLock == true) {
    			Log.d(TAG, "mKeyLock == true, ignore key press");
    			return;
    		} 
    		if(mPlay_type != null && (mPlay_type.equals("ImagePlayOn") || mPlay_type.equals("VideoPlayOn")))
    		{
    			cancelPlayPictureTimer();
    			mMode = "Play_One";
    			// While mCurIndex is inside mIdList, the next picture is played and the method
    			// returns here. Past the end, buffer updates stop and session 0 is replayed.
    			if (mCurIndex < mIdList.size())
    			{
    				playNextPicture(true);
    				return;
    			}
    			else
    			{
    				asyncBufferUpdate(false);
    				playSession(0);
    			}
    		}
    	}
		// If checkMedia(1) fails, listeners only get a metachanged update at 100. Otherwise the
		// seek bar and position are reset and the next item is started.
		if(!checkMedia(1))
		{
			if (DLNAApplication.getDlnaService()!=null)
			{
				synchronized (DLNAApplication.getDlnaService()) {
                    final int tN=DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                    // Callbacks are walked from index tN-1 down to 0. A callback that throws is
                    // skipped, so the rest are still notified before finishBroadcast.
                    for (int i=tN;i>0 ;) {
                        i--;
                        try {
                            ((IDlnaServiceCallbacks)DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i)).updateProgress(100, "com.motorola.dlna.service.metachanged");
                            
                        } catch (Exception e) {
                            
                        }
                    }
                    DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
                }
			}
		}
		else
		{
			mPlayState = 6;
			
			// notify the registered callbacks
			if(DLNAApplication.getDlnaService()!= null){
		 		synchronized (DLNAApplication.getDlnaService()){
		 			final int tN=DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
			        for (int i=tN;i>0 ;) {
			             i--;
			             try {
			            	 ((IDlnaServiceCallbacks)DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i)).setSeekProgress(0); 
			             } catch (RemoteException e) {
			             }
			         }
			         DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();	
		 		    } 
			 	}
			
			mPosi = ZERO_TIME;
			
			// An idle renderer (STOPPED or NO_MEDIA_PRESENT) can start the next item directly. Any
			// other state goes through startStop first.
			if(mAvtState.equals("STOPPED") ||
					mAvtState.equals("NO_MEDIA_PRESENT"))
			{
				startPrevNext(true);
				init();
			}
			else{
			startStop();
			}
			updateMdCntTypChkinLg(mSource);
		}

	}
	
	/**
	 * This method start a new session .
	 */
	public void startNewSession(){
 	  	String tempRdUdn=(String) mSessionMgr.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_UDN);
        
 	  	// The new session is refused only when the requested renderer has the same UDN as the
 	  	// current one and that renderer is still buffering. Any other renderer is accepted.
 	  	if (mRdUdn!=null && mRdUdn.equalsIgnoreCase(tempRdUdn)) {
            if (isRendererBuffering(mAvtState)){
                notifyUser (getString(R.string.invoke_player_fail));
                
                return;
            }
        }
 	  	mPosi = ZERO_TIME;
 	  	
 	  	// An unset or out-of-range index is clamped to the last item. For example, a list of 5
 	  	// gives 4, and an empty list gives -1.
 	  	if(mCurIndex == -1 || mCurIndex >= mIdList.size())
 	  	{
 	  		mCurIndex = mIdList.size() - 1;
     		Log.i(TAG, "currentind is -1 setting to: " + mCurIndex);
     	}
 	  	cleanupSession();
 	  	// The check-in is logged with the previous mStartTime and mRdName, so it must come before
 	  	// both are replaced. mStartTime is reset on the next line and mRdName is reread after
 	  	// initSession.
 	  	DLNAApplication.checkInLog(getApplicationContext().getContentResolver(), mStartTime,"playon", "dmr changed",mRdName);
 	  	mStartTime=System.currentTimeMillis();
 	  	if (mMode == "Play_All") {
 	  		stopSlideShow();
 	  	}
 	  	initSession();
 	  	init();    
        mRdName = (String) mSessionMgr.getSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_NAME);
        
       //session started for add. media
        	if(DLNAApplication.getDlnaService()!=null){
		 		synchronized (DLNAApplication.getDlnaService()){
     	   		final int iC=DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
                  for (int i=iC;i>0 ;) {
                       i--;
                       try {
                       	((IDlnaServiceCallbacks)DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i)).updateProgress(100, "com.motorola.dlna.service.rndchanged");
                            
                        } catch (Exception e) {
                            
                        }
                   }
                   DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
 	   		    } 
	    	}
        		
 	   	}
	
	
	/**
	 * Switches playback to the item at index by stopping the current one.
	 */
	public void playThisTrack(int index) {
        Log.i(TAG,"entered next listener");
        
        mPlayState = 6;
        // The requested index is recorded before stop is sent, and the seek bar is reset to 0 for
        // all callbacks.
        mNextIndex = index;
                
        // notify the registered callbacks
		if(DLNAApplication.getDlnaService()!= null){
	 		synchronized (DLNAApplication.getDlnaService()){
	 			final int tN=DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
		        for (int i=tN;i>0 ;) {
		             i--;
		             try {
		            	 ((IDlnaServiceCallbacks)DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i)).setSeekProgress(0); 
		             } catch (RemoteException e) {
		             }
		         }
		         DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();	
	 		    } 
		 	}
        
        try {
            mAvt.stop(mSessionId, 1966);
            Log.i(TAG, "called stop");
        } 
        catch (DlnaException e) {
            Log.i(TAG, "stop failed");
            // A failed stop is handled by error code. For -802 or -101 the warning is shown once
            // and there is no retry. For -800 nothing further happens. Any other code gets exactly
            // one more stop attempt.
            if ((e.getErrorCode() == -802)|| (e.getErrorCode() == -101)) {
            	if(!mWarningSent){
            		mWarningSent = true;
            		DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
            	}
            }
            
            else if (e.getErrorCode() != -800) {
                    try {
                        mAvt.stop(mSessionId, 1966);
                        Log.d(TAG, "called stop");
                    } catch (DlnaException f) {
                            Log.i(TAG, "re-try, mAvt.stop, failed");
                            if ((f.getErrorCode() == -802)|| (f.getErrorCode() == -101)) {
                            	if (!mWarningSent) {
                            		mWarningSent = true;
                            		DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), f);
                            	}
                            }
                        
                    }
            }
        }
        
    }
	
	/**
	 * Only updates mSeekProgress and the callbacks' seek bars. The actual seek is sent from
	 * onSeekStopTrackingTouch.
	 */
	public void onSeekProgressChanged(int progress){
		Log.d(TAG,"***Seek operation is triggered with progress "+progress);
		Log.d(TAG,"***mTrackLength is "+mTrackLength);

		// A progress of 0 or less is ignored, so mSeekProgress keeps its previous value.
		if (progress > 0 )
		{
			mSeekProgress=progress;
			Log.d(TAG,"*** mSeekProgress is "+mSeekProgress);
			
			String seekTime;

			if (mTrackLength>0)
			{
				// Progress is a percentage of MAX_PROGRESS, and mTrackLength is taken as seconds.
				// The multiply happens in long arithmetic before the divide. For example, 240 s at
				// 25 gives 60 s, and 240 s at 33 gives 79 s because 79.2 is truncated.
				long tTargetTrackPosInSecond=(long)(mTrackLength*mSeekProgress/MAX_PROGRESS);
				seekTime = convertDuration(tTargetTrackPosInSecond);
		       	Log.d(TAG,"***target seek time position is "+seekTime);
			
				//don't notify if paused
		       	if (seekTime!=null && mPlayState != 4) {
					if(DLNAApplication.getDlnaService()!= null){
						synchronized (DLNAApplication.getDlnaService()){
				    		int i;
			           	   	final int tN=DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
			                for (i=tN;i>0 ;) {
			                    i--;
			                    try {
				                   	((IDlnaServiceCallbacks)DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i)).setSeekProgress(mSeekProgress);
				                   
			                    } catch (RemoteException e) {
			                    }
			                }
			                DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();	
						    }
					}	    				        	
				}
			}
		}
		
	}

	/**
	 * This method performs seek operation.
	 */
	public void onSeekStopTrackingTouch()
	{
		String seekTime;
		int i;
		
		Log.d(TAG,"***onStopTrackingTouch");
		//seek only while the renderer is playing, transitioning or buffering
		if(!(mAvtState.equalsIgnoreCase("PLAYING") 
				|| mAvtState.equalsIgnoreCase("bufferingStopped")
				|| mAvtState.equalsIgnoreCase("TRANSITIONING") 
				|| mAvtState.equalsIgnoreCase("BUFFERING_STARTED") 
				|| mAvtState.equalsIgnoreCase("BUFFERING_STOPPED")
				|| mAvtState.equalsIgnoreCase("bufferingStarted"))
				)
		{
			// The renderer is in no seekable state, so the bar is not left at the dragged spot. If
			// playback is not paused the bar goes back to 0; if it is paused (mPlayState 4) it
			// goes back to mProg.
			if(mPlayState != 4) {
				Log.d(TAG,"***not just paused");
				if(DLNAApplication.getDlnaService()!= null){
							synchronized (DLNAApplication.getDlnaService()){
								final int tN=DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
								for (i=tN;i>0 ;) {
									i--;
									try {
										((IDlnaServiceCallbacks)DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i)).setSeekProgress(0); 
									} catch (RemoteException e) {
									}
								}
								DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();
								}
							}
			}
			else {
				Log.d(TAG,"*** just paused");
				if(DLNAApplication.getDlnaService()!= null){
		 		synchronized (DLNAApplication.getDlnaService()){
	 			final int tN=DLNAApplication.getDlnaService().getServiceCallback().beginBroadcast();
		        for (i=tN;i>0 ;) {
		             i--;
		             try {
		            	 ((IDlnaServiceCallbacks)DLNAApplication.getDlnaService().getServiceCallback().getBroadcastItem(i)).setSeekProgress(mProg); 
		             } catch (RemoteException e) {
		             }
		         }
		         DLNAApplication.getDlnaService().getServiceCallback().finishBroadcast();	
	 		    } 
			
				}
			}
		}
		else
		{
			// Buffer updates are turned off before seeking from PLAYING. Other accepted states
			// seek without this.
			if (mAvtState.equalsIgnoreCase("PLAYING")) {
				asyncBufferUpdate(false);
			}
			
			if (mTrackLength>0 && mSeekProgress>0)
			{
				// This is the same percentage-to-seconds mapping as in onSeekProgressChanged, so
				// the bar position and the seek target agree. For example, 600 s at 50 gives 300
				// s.
				long tTargetTrackPosInSecond=(long)(mTrackLength*mSeekProgress/MAX_PROGRESS);

				seekTime = convertDuration(tTargetTrackPosInSecond);
		       	Log.d(TAG,"***target seek time position is "+seekTime);
			
		       	// No seek is sent without a session, and -1 means no session is open.
		       	if (seekTime!=null && mSessionId!=-1)
		       	{
		       		Log.d(TAG,"***try to seek ");

		       		try {
		   		    	mAvt.seek(mSessionId, "REL_TIME",	seekTime, 1999);
					}                 
		       		catch (DlnaException e) {
		       			Log.d(TAG, "Caught exception when calling seek()");
		       			// Codes -802 and -101 raise the critical warning at most once while
		       			// mWarningSent stays set, and they return before mJustSeeked is set. Any
		       			// other error code falls through, so mJustSeeked is still set.
		       			if ((e.getErrorCode() == -802)	|| (e.getErrorCode() == -101)) {
			       			if (!mWarningSent) {
			       				mWarningSent = true;
			       				DlnaBgExceptionHandling.retrieveCriticalDlnaException(getApplicationContext(), e);
			       			}
		       				return;
		       			}
		       			
		       		}
		       	
		       		// mJustSeeked is static, so the flag is shared by every instance of this
		       		// service.
		       		mJustSeeked = true;
		       		
		       	}
			}	
		}
	}

}
