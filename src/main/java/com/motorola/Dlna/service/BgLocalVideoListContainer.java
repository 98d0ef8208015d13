package com.motorola.Dlna.service;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.motorola.Dlna.DlnaCdsManager;
import com.motorola.Dlna.DlnaDataSourceCommonUtility;
import com.motorola.Dlna.Dmc.DlnaDrmCheck;
import com.motorola.Dlna.Dmc.ObjectFromBrowser;
import com.motorola.Dlna.Dmc.ObjectNode;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpResourceProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpVideoObjectProperties;
import com.motorola.android.dlna.mediaserver.DlnaMsVideoObjectMetaData;
import com.motorola.android.dlna.mediaserver.DlnaMsVideoResourceProperties;
import com.motorola.android.dlna.utility.DlnaProtocolInfo;
import com.motorola.providers.Dlna.DlnaVisitors;

import java.io.File;

@SuppressWarnings({"unused", "unchecked"})
public class BgLocalVideoListContainer extends BgLocalListContainer {
	private static final String TAG = "BgLocalVideoListContainer";
	private static final boolean DEBUG = true;
	
	public static final String VIDEO_OBJECT_ID = "2";
	public static final String VIDEO_ALL_OBJECT_ID = "8";
	public static String VIDEO_ALL_TITLE = null;
	
	public static final String sufAlbArt = "album_art";
	public static final String sufJpegSm = "jpeg_sm";
	public static final String sufJpegTn = "JPEG_TN"; 

	public static final int THUMBNAIL_SPEC_SIZE = 160;
	public static final int THUMBNAIL_TARGET_SIZE = 96;
	
	public static final String JpegSmDir = Environment.getExternalStorageDirectory().toString() + "/.dlnaimage";
	public static final String videotmbDir = Environment.getExternalStorageDirectory().toString() + "/.dlnavideothumb";

    void initMemberVariables() {
        VIDEO_ALL_TITLE = "All Video";
        if (DlnaDrmCheck.isDrmExtensionLoaded()) {
            mDrmCheckAvail = true;
            mDrm = new DlnaDrmCheck();
        }
    }

	public BgLocalVideoListContainer(DlnaBgDmcPlayer mActivity) {
		super(mActivity);
        initMemberVariables();
	}

	  public BgLocalVideoListContainer(DlnaBgDmcPlayer mActivity, boolean partner,
	      Intent intent) {
	    super(mActivity, partner, intent);
        initMemberVariables();
	  }	
	  
    public BgLocalVideoListContainer(DlnaBgDmcPlayer mActivity, Intent intent) {
        super(mActivity, intent);
        initMemberVariables();
    }
	@Override
	protected void fetchContent() {
		gObjListToRender.clear();
	} 
	
	@Override
	protected void createMediaObjectNodeForUrl(String srcUri, String desUri) {
	}

	@Override
	protected void createMediaObjectNode(String containerID,
      Cursor cursor, int isMultipleVideo) {
	  if(isMultipleVideo == 5) {
	    Log.d(TAG, "mc video");
	    createRemoteMediaObjectNode(containerID, cursor);
	  }
	  else if(isMultipleVideo == 3) {
	    Log.d(TAG, "local video");
	    createMediaObjectNode(containerID, cursor);
	  }
	}

	protected void createRemoteMediaObjectNode(String containerID,
	  Cursor cursor) {
	}
	
    protected void createMediaObjectNode(String containerID,
            Cursor videoCursor) {
            	
            	if (videoCursor == null || !videoCursor.moveToFirst())
            	{
            		return;
            	}
            	
            	int numberOfMovies = videoCursor.getCount();
            	DlnaMsVideoObjectMetaData[] lVideoObjectMetaData = new DlnaMsVideoObjectMetaData[numberOfMovies];
            	DlnaBgVideoResourceResultData[] lVideoResList = new DlnaBgVideoResourceResultData[numberOfMovies];
            	DlnaAvcpVideoObjectProperties[] lVideoObjProps = new DlnaAvcpVideoObjectProperties[numberOfMovies];	    		
            	videoCursor.moveToFirst();
            	for (int index = 0; index < numberOfMovies; index++)
            	{
	        		int idColIndex = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
	        		int tId = videoCursor.getInt(idColIndex);
            		lVideoObjectMetaData[index] =  new DlnaMsVideoObjectMetaData();
            		lVideoResList[index] = new DlnaBgVideoResourceResultData();	    			
            		lVideoResList[index].mVideoResResultList = new DlnaMsVideoResourceProperties[1];
            		lVideoResList[index].mVideoResResultList[0] = new DlnaMsVideoResourceProperties();
            		int actualIndexColumnId = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
            		//ID
            		lVideoObjectMetaData[index].objectID = VIDEO_ALL_OBJECT_ID + videoCursor.getInt(actualIndexColumnId);
        			lVideoObjectMetaData[index].parentID = VIDEO_ALL_OBJECT_ID; 
        			lVideoObjectMetaData[index].objectType = 3;	    			
        			//REs		    			
        			actualIndexColumnId  = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
	    			lVideoResList[index].mVideoResResultList[0].physicalFileName = videoCursor.getString(actualIndexColumnId);
	    			
	    			String lFileName = lVideoResList[index].mVideoResResultList[0].physicalFileName;
	    			
        			//Title		
	    			actualIndexColumnId  = videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
		    		lVideoObjectMetaData[index].title = videoCursor.getString(actualIndexColumnId);
		    		if(videoCursor.getString(actualIndexColumnId) == null)
		    		{
		    			
		    			lVideoObjectMetaData[index].title = DlnaDataSourceCommonUtility.getObjTitleFromFilePath(lFileName);	
		    		}
	    			actualIndexColumnId  = videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
	    			lVideoObjectMetaData[index].changeTime = videoCursor.getString(actualIndexColumnId);
		    		lVideoResList[index].mVideoResResultList[0].protection = ""; 
	    			actualIndexColumnId  = videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE);
	    			lVideoResList[index].mVideoResResultList[0].fileSize = videoCursor.getString(actualIndexColumnId);  
	    			
	    			long fileSize = videoCursor.getInt(actualIndexColumnId);
	    			if (0 == fileSize && lVideoResList[index].mVideoResResultList[0].physicalFileName.length() != 0) {
	    				File newFile = new File(lVideoResList[index].mVideoResResultList[0].physicalFileName);
	    				lVideoResList[index].mVideoResResultList[0].fileSize = newFile.length() + "";
	    				Log.d(TAG, "file size =" + newFile.length());
	    			}
	    			actualIndexColumnId = videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
	    			lVideoResList[index].mVideoResResultList[0].duration = videoCursor.getString(actualIndexColumnId);
	    			int dur = videoCursor.getInt(actualIndexColumnId);
	    		    if (lVideoResList[index].mVideoResResultList[0].duration != null) 	
	    		    {
	    		    	if (!lVideoResList[index].mVideoResResultList[0].duration.contains(":")) {
	    		    		lVideoResList[index].mVideoResResultList[0].duration = convertDuration(dur);
	    		    	}
	    		    }
	    		    else {
	    		    	lVideoResList[index].mVideoResResultList[0].duration = "Unknown";
	    		    }
	    		    	
	    			lVideoObjectMetaData[index].genre = "";
	    			actualIndexColumnId  = videoCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
	    			lVideoResList[index].mVideoResResultList[0].mimeType = videoCursor.getString(actualIndexColumnId);
	    			
					if (DlnaCdsManager.mCpTypeDlna) {
		    			 Log.d(TAG, "try to get dlnaprofile, genren videorating, samplerate, channelNumber");
		    			String dProfile = String.valueOf(45);
		    			if (mContentResolver != null) {
		    			    Cursor cur = mContentResolver.query(DlnaVisitors.DlnaProfile.CONTENT_URI,
		    			            DlnaVisitors.DlnaProfile.DLNA_PROFILE_PROJECTION,
		    			            "_ID = " + videoCursor.getInt(videoCursor.getColumnIndex("_id")),
		    			            null,
		    			            null);
		    			    if(cur != null && cur.moveToFirst()) {
		    			        dProfile = cur.getString(1); 
		    			    }
		    			    if(cur != null) {
		    			        cur.close();
		    			    }
		    			}
		    			lVideoResList[index].mVideoResResultList[0].dlnaProfile = dProfile;

		    			if ((dProfile != null) && dProfile.equals(String.valueOf(45))) 	{
		    				lVideoResList[index].mVideoResResultList[0].dlnaProfile = String.valueOf(248);
		    				lVideoResList[index].mVideoResResultList[0].mimeType = "video/mp4";
		    			}else if ((dProfile != null) && dProfile.equals("0"))	{
		    				if	(lVideoResList[index].mVideoResResultList[0].mimeType.equals("video/mp4"))	{
		    					lVideoResList[index].mVideoResResultList[0].dlnaProfile = String.valueOf(248);
		    				}	else{
		    					lVideoResList[index].mVideoResResultList[0].dlnaProfile = String.valueOf(47);
		    					lVideoResList[index].mVideoResResultList[0].mimeType = "video/mpeg";
		    				}
		    			}
		    			if (lVideoObjectMetaData[index].rating == null)
		        		{
		    				lVideoObjectMetaData[index].rating = "0";
		        		}
		        		
		    			lVideoResList[index].mVideoResResultList[0].sampleRate = "0";
		    			lVideoResList[index].mVideoResResultList[0].channelNumber = "0";

					} 
					else {
					    Log.d(TAG, "use default value to set dlnaprofile, genren videorating, samplerate, channelNumber");
					    lVideoResList[index].mVideoResResultList[0].dlnaProfile = "-1";
					    lVideoObjectMetaData[index].rating = "0";
					    lVideoResList[index].mVideoResResultList[0].sampleRate = "0";
					    lVideoResList[index].mVideoResResultList[0].channelNumber = "0";
					}
	        		
	        		
		    		//set system bit rate
	    			String duration = lVideoResList[index].mVideoResResultList[0].duration;
	    			if (dur == 0)	{
	    				lVideoResList[index].mVideoResResultList[0].systemBitRate = "";
	    			}	else {
	    				lVideoResList[index].mVideoResResultList[0].systemBitRate = "" + fileSize/dur;
	    			}
	    			//convertFlag is false by default
	    			lVideoResList[index].mVideoResResultList[0].convertFlag = false;
	    			lVideoResList[index].mVideoResResultList[0].resourceType = 2;
	    			
	    			lVideoResList[index].mVideoResResultList[0].dlnaProfile = DlnaDataSourceCommonUtility.hackVideoProfile(lVideoResList[index].mVideoResResultList[0].mimeType, lVideoResList[index].mVideoResResultList[0].dlnaProfile);
	    			//REs	Properties	
	        		lVideoObjectMetaData[index].resourceProperties = lVideoResList[index].mVideoResResultList;
	        		

	            	lVideoObjProps[index] = new DlnaAvcpVideoObjectProperties();
	        		lVideoObjProps[index].setObjectType(lVideoObjectMetaData[index].objectType);
	        		lVideoObjProps[index].setTotalChindrenCount(0);
	        		lVideoObjProps[index].setHasThumbnail(false);
	        		lVideoObjProps[index].setObjectID(lVideoObjectMetaData[index].objectID);
	        		lVideoObjProps[index].setParentID(lVideoObjectMetaData[index].parentID);
	        		lVideoObjProps[index].setTitle(lVideoObjectMetaData[index].title);
	        		lVideoObjProps[index].setLongDescription(""); 
	        		
	        		// RATING
	        		lVideoObjProps[index].setRating(lVideoObjectMetaData[index].rating);
	        		lVideoObjProps[index].setDescription("");
	        		
	        		lVideoObjProps[index].setPublisher("Unknown");

	        		// Genre
	        		if (lVideoObjectMetaData[index].genre != null) {
	        		    lVideoObjProps[index].setGenre(lVideoObjectMetaData[index].genre);
	        		}
	        		else {
	        		    lVideoObjProps[index].setGenre("Unknown");
	        		}
	        		lVideoObjProps[index].setCreator("Unknown");
	        		lVideoObjProps[index].setLanguage("English");
	        		lVideoObjProps[index].setRelation("");
	        		lVideoObjProps[index].setProducer("");
	        		lVideoObjProps[index].setActor("");
	        		lVideoObjProps[index].setDirector("");

	        		Log.i(TAG, "*** videoData[i].changeTime is " +lVideoObjectMetaData[index].changeTime);
	        		String lDateTakenValue = videoCursor.getString(videoCursor.getColumnIndex(Video.Media.DATE_TAKEN));
	        		Log.i(TAG, "*** date from DB is " +lDateTakenValue);

	        		if (lDateTakenValue != null)
	        		{
	        			String date_string = DlnaDataSourceCommonUtility.convertDateTaken(lDateTakenValue);
	        			if (date_string != null) {
	        				lVideoObjProps[index].setDate(date_string);
	        				Log.i(TAG, "***  setDate success with " +date_string);
	        			}
	        			else
	        			{
	        				Log.i(TAG, "***  converted date_string is null");
	        				lVideoObjProps[index].setDate("");
	        			}
	        		}
	        		else
	        		{
	        			Log.i(TAG, "***  date is null");
	        			lVideoObjProps[index].setDate("");
	        		}
	        		
	    			lVideoObjProps[index].setResourceProperteis(new DlnaAvcpResourceProperties[1]);
	    			
	    			String protocolInfo = null;
          try {
            protocolInfo = DlnaProtocolInfo.buildProtocolInfo(lVideoResList[index].mVideoResResultList[0].mimeType,
                Integer.parseInt(lVideoResList[index].mVideoResResultList[0].dlnaProfile),
                  0);	    			
          } catch (Exception e) {
            Log.e(TAG, "Caught exception in getting protocolInfo, message:" + e.getMessage()
                + "Error code:" + e.getLocalizedMessage());
            protocolInfo = DlnaProtocolInfo.buildProtocolInfo(lVideoResList[index].mVideoResResultList[0].mimeType,
                4,
                 0);       
          }
	    			
	    			Log.i(TAG, "***  protocolInfo is" + protocolInfo);

	    			
	        		String uri = buildIpPortURL();
	        		
	        		if (uri != null)
	        		{
	                    uri = uri + "/MediaStore.Video.Media.EXTERNAL_CONTENT_URI";
		    			uri = uri + "/" + videoCursor.getString(videoCursor.getColumnIndex(Video.Media._ID));
		    			//Append the file extension from the file path
		    			
		    			if( lFileName != null && lFileName.length() != 0 ) {
		    			  try {
		    			    String lExt = lFileName.substring(lFileName.lastIndexOf("/"), lFileName.length());
		    			    lExt = lExt.substring(lExt.lastIndexOf("."), lExt.length());
		    			    //This is for Twonky. Only wmv check is needed. 
		    			    if(lExt.equalsIgnoreCase(".wmv")) {
		    			      Log.d(TAG, "check DRM type !!");
		    			      if(mDrm != null && mDrm.isDrmProtected(lFileName)) {
		    			        Log.d(TAG, "DRM protected, not show !!");
		    			        videoCursor.moveToNext();
		    			        continue;
		    			      }
		    			    }
		    			    uri = uri + lExt;
		    			    Log.d(TAG, "this is for Twonky, expanded mediaUrl is  " + uri);
		    			  } catch(IndexOutOfBoundsException e) {
		    			    Log.d(TAG, "this is for Twonky, expanded mediaUrl failed");
		    			  }
		    			}
	        		}
	        		
	    			Log.i(TAG, "*** mediaUrl is" + uri);

	        		int t_rating = 0;
              int t_sampleRate = 0;
              int t_channelNumber = 0;
              
              try {
                if (lVideoObjectMetaData[index].rating != null) {
                  t_rating = Integer.parseInt(lVideoObjectMetaData[index].rating);
                }
                if (lVideoResList[index].mVideoResResultList[0].sampleRate != null) {
                  t_sampleRate = Integer.parseInt(lVideoResList[index].mVideoResResultList[0].sampleRate);
                }
                if (lVideoResList[index].mVideoResResultList[0].channelNumber != null) {
                  t_channelNumber = Integer.parseInt(lVideoResList[index].mVideoResResultList[0].channelNumber);
                }

                lVideoObjProps[index].resourceProperties()[0] = new DlnaAvcpResourceProperties(Long.parseLong(lVideoResList[index].mVideoResResultList[0].fileSize),
                              protocolInfo,
                              uri,
                              lVideoResList[index].mVideoResResultList[0].duration,
                              lVideoResList[index].mVideoResResultList[0].protection,
                              t_rating,
                              0,
                              t_sampleRate,
                              t_channelNumber,
                              "",
                              0,
                              "");
              } catch (Exception e) {
                Log.e(TAG, "Caught exception in parseInt, message:" + e.getMessage()
                    + "Error code:" + e.getLocalizedMessage());
                videoCursor.moveToNext();
                continue;
              }
	        		Log.i(TAG, "*** Objectproperty is filled ");
	        		

	    			ObjectNode lObjNode =  new ObjectNode(lVideoObjProps[index], lVideoResList[index].mVideoResResultList[0].mimeType, lVideoResList[index].mVideoResResultList[0].physicalFileName);
	        		
	    			lObjNode.setParent(containerObjNode);

	    			ObjectFromBrowser tempObjectNode = new ObjectFromBrowser(lObjNode.getObjectProperty(), gObjectsList.size(), lObjNode.getMimeType(), lObjNode.getPhysicalPath());
				    tempObjectNode.setId(tId);
				    gObjListToRender.put(new Integer(tId), tempObjectNode);

	    			gObjectsList.add(lObjNode);
	    			view_video_flag = true;
	    			if (view_music_flag)	view_music_flag = false;
	    			videoCursor.moveToNext();
            	}
            	
    }

    @Override
    protected void launchMediaUpload(Intent mediaItem, boolean multipleVideo) {
    }
  
    private static String getThumbnailImageFileName(String filepath) {
        String thumbnailImagePath = null;
        String transcodeImagePath = null;

        Log.d(TAG, "&jpeg_sm, getTranscodeImageFileName::srcFilePath1 = "
                + filepath);
        if (-1 != filepath.lastIndexOf("/")) {
            transcodeImagePath = videotmbDir
                    + "/"
                    + filepath.substring(filepath.lastIndexOf("/") + 1)
                    + sufJpegTn;
        } else {
            transcodeImagePath = videotmbDir + "/" + filepath + sufJpegTn;
        }
        thumbnailImagePath = transcodeImagePath;
        Log.d(TAG, "&jpeg_tn, thumbnailImageFile = " + thumbnailImagePath);

        return thumbnailImagePath;
    }

}
