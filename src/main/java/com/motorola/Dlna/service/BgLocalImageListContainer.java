/*
 * Turns local MediaStore image rows, or a list of image URLs handed in by an Intent, into DLNA
 * object nodes for the background player's browse list. The three-argument createMediaObjectNode
 * dispatches on a content-source flag. The local path reads each cursor row's id, path, title,
 * dates, size, dimensions and MIME type, looks up a stored DLNA profile, builds protocol info and
 * a URL on the local server, then appends an ObjectNode to gObjectsList and an ObjectFromBrowser
 * to gObjListToRender keyed by media id. launchMediaUpload builds similar nodes from intent extras
 * with fixed defaults. Every constructor resets gObjListToRender and the shared static titles
 * before any node is built.
 */
package com.motorola.Dlna.service;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.Dlna.DlnaDataSourceCommonUtility;
import com.motorola.Dlna.Dmc.DlnaDrmCheck;
import com.motorola.Dlna.Dmc.LocalObjectProperty;
import com.motorola.Dlna.Dmc.ObjectFromBrowser;
import com.motorola.Dlna.Dmc.ObjectNode;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpImageObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpResourceProperties;
import com.motorola.android.dlna.mediaserver.DlnaMsImageObjectMetaData;
import com.motorola.android.dlna.mediaserver.DlnaMsImageResourceProperties;
import com.motorola.android.dlna.utility.DlnaProtocolInfo;
import com.motorola.providers.Dlna.DlnaVisitors;

import java.io.File;
import java.util.ArrayList;

public class BgLocalImageListContainer extends BgLocalListContainer
{
    /* Base for pictures tree */
    public static final String PICTURES_OBJECT_ID = "3";
    /**
     * Static, so one value is shared by all instances; it stays null until some constructor has
     * run initMemberVariables, and each later construction rewrites it.
     */
    public static String PICTURES_TITLE = null;

    /* Node for folders */
    public static final String PICTURES_FOLDER_OBJECT_ID = "16";
    public static String PICTURES_FOLDER_TITLE = null;

    /** Node for All Pictures */
    public static final String PICTURES_ALL_OBJECT_ID = "B";
    public static String PICTURES_ALL_TITLE = null;

    /** Node for Pictures by date taken */
    public static final String PICTURES_DATETAKEN_OBJECT_ID = "C";
    public static final long PICTURES_DATETAKEN_SUB_FOLDER_BASE_X = 1100L;
    public static String PICTURES_DATETAKEN_TITLE = null;

    /** Node for Albums */
    public static final long PICTURES_ALBUM_SUB_FOLDER_BASE_X = 1000L;
    public static final String PICTURES_ALBUM_OBJECT_ID = "D";
    /**
     * Built as the album id plus "/UNKNOWN", following the same parent/child slash scheme that
     * createMediaObjectNode uses for item ids.
     */
    public static final String PICTURES_ALBUM_UNKNOWN_OBJECT_ID = "D/UNKNOWN";
    public static String PICTURES_ALBUM_TITLE = null;
    public static String PICTURES_ALBUM_UNKNOWN_TITLE = null;

    private static final String TAG = "BgLocalImageListContainer";

    /**
     * Shared by all three constructors and run after the superclass constructor, so the render map
     * starts empty and the static titles are set before any node is created. The DRM helper is
     * created only when the extension reports it is loaded; otherwise mDrmCheckAvail and mDrm keep
     * whatever the superclass gave them.
     */
    private void initMemberVariables() {

        // Clearing here means a fresh container never carries rendered entries keyed by media id
        // from an earlier listing.
        gObjListToRender.clear();

        PICTURES_TITLE = "Picture";
        PICTURES_ALL_TITLE = "All Pictures";
        PICTURES_DATETAKEN_TITLE = "Date Taken";
        PICTURES_ALBUM_TITLE = "Album";
        PICTURES_FOLDER_TITLE = "Folder";
        PICTURES_ALBUM_UNKNOWN_TITLE = "Unknown";
        
        if(DlnaDrmCheck.isDrmExtensionLoaded())
        {
            mDrmCheckAvail = true;
            mDrm = new DlnaDrmCheck();
        }
    }

    public BgLocalImageListContainer(DlnaBgDmcPlayer iBgLocalPlayer)
    {
        super(iBgLocalPlayer);
        initMemberVariables();

    }
    public BgLocalImageListContainer(DlnaBgDmcPlayer iBgLocalPlayer,boolean lIsOnline,Intent lIntent)
    {
        super(iBgLocalPlayer,lIsOnline,lIntent);
        initMemberVariables();
    }

    public BgLocalImageListContainer(DlnaBgDmcPlayer iBgLocalPlayer,Intent tIntent)
    {
        super(iBgLocalPlayer,tIntent);
        initMemberVariables();
    }

@Override
protected void createMediaObjectNodeForUrl(String url, String mimeType)
{
}

/**
 * Any flag other than 6 or 1 falls through both branches, so the cursor is ignored and no nodes
 * are added.
 */
@Override
public void createMediaObjectNode(final String iParentId,final Cursor lSrtListCursor,int lContentSourceFlag)
{
    // 6: media center content, 1: local content
    if(lContentSourceFlag == 6)
    {
        Log.i(TAG, "mc image!");
        createRemoteMediaObjectNode(iParentId,lSrtListCursor);
    }
    else if(lContentSourceFlag == 1)
    {
        Log.i(TAG, "local image!");
        // Resolves to the two-argument overload below, not back to this method, because the
        // argument lists differ.
        createMediaObjectNode(iParentId,lSrtListCursor);
    }
}

/**
 * Only the render map is emptied here; gObjectsList is left as it is.
 */
@Override
protected void fetchContent()
{
    gObjListToRender.clear();
}

    protected void createRemoteMediaObjectNode(final String iParentId,final Cursor lSrtListCursor)
    {

    }
/**
* Creates the ObjectNode for each entity and adds it to ObjectNodes list
*
* @param  lSrtListCursor, to be converted into MediaObjectNode's
*/
    protected void createMediaObjectNode(final String iParentId,final Cursor lSrtListCursor)
    {
        // Rebuilt for each row; if buildIpPortURL returns null it stays null and that row's
        // resource gets a null URL.
        String mClirntUrl = null;
        DlnaMsImageObjectMetaData[] mImageObjectMetaData = null;
        DlnaBgImageResourceResultData[] mImageResourcePropertiesList = null;
        DlnaAvcpImageObjectProperties[] mImageObjPropList = null;
        String mId = "";

        // moveToFirst returning false covers the empty-result case, so the arrays below are only
        // sized for a non-empty cursor.
        if((lSrtListCursor != null) && lSrtListCursor.moveToFirst())
        {
            lSrtListCursor.moveToFirst();
            int mNumberReturned = lSrtListCursor.getCount();
            Log.d(TAG, "createMediaObjectNode:: cursor.getCount()" + lSrtListCursor.getCount());
            // The three parallel arrays are indexed by row position i, so entry i in each
            // describes the same image.
            mImageObjectMetaData = new DlnaMsImageObjectMetaData[mNumberReturned];
            mImageResourcePropertiesList = new DlnaBgImageResourceResultData[mNumberReturned];
            mImageObjPropList = new DlnaAvcpImageObjectProperties[mNumberReturned];
            Log.d(TAG, "createMediaObjectNode:: cursor.getCount()" + lSrtListCursor.getCount());
            for (int i = 0; i < lSrtListCursor.getCount(); i++)
            {
                mImageObjectMetaData[i] = new DlnaMsImageObjectMetaData();
                mImageResourcePropertiesList[i] = new DlnaBgImageResourceResultData();
                // Each image holds exactly one resource entry at index 0; every later access reads
                // or writes slot [0].
                mImageResourcePropertiesList[i].mImageResResultList = new DlnaMsImageResourceProperties[1];// as of now assuming one resource entry
                mImageResourcePropertiesList[i].mImageResResultList[0] = new DlnaMsImageResourceProperties();

                int lColIndex = lSrtListCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
                int mId2 = lSrtListCursor.getInt(lColIndex);
                mId = mId2+"";
                // Item ids are the parent id, a slash and the MediaStore row id; for parent "B"
                // and row id 42 the id is "B/42".
                mImageObjectMetaData[i].objectID = iParentId + "/"+mId;
                mImageObjectMetaData[i].parentID = iParentId;

                mImageObjectMetaData[i].objectType = 1;

                lColIndex = lSrtListCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                mImageResourcePropertiesList[i].mImageResResultList[0].physicalFileName = lSrtListCursor.getString(lColIndex);
                String fname = mImageResourcePropertiesList[i].mImageResResultList[0].physicalFileName;

                lColIndex = lSrtListCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE);
                mImageObjectMetaData[i].title = lSrtListCursor.getString(lColIndex);

                // A null TITLE column falls back to a name derived from the file path read just
                // above, so the path must be read before the title.
                if(lSrtListCursor.getString(lColIndex) == null)
                {
                    mImageObjectMetaData[i].title = DlnaDataSourceCommonUtility.getObjTitleFromFilePath(fname);
                }

                lColIndex = lSrtListCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED);
                mImageObjectMetaData[i].changeTime = lSrtListCursor.getString(lColIndex);

                lColIndex = lSrtListCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN);
                String date_taken = lSrtListCursor.getString(lColIndex);
                // A missing date-taken value becomes the literal "Unknown" instead of a converted
                // date.
                if (date_taken != null)
                {
                    mImageObjectMetaData[i].date = DlnaDataSourceCommonUtility.convertDateTaken(date_taken);
                }
                else
                {
                    mImageObjectMetaData[i].date = "Unknown";
                }
                mImageResourcePropertiesList[i].mImageResResultList[0].width = lSrtListCursor.getString(lSrtListCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH));

                mImageResourcePropertiesList[i].mImageResResultList[0].height = lSrtListCursor.getString(lSrtListCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT));

                // Build the URL under which the local server publishes this image
                mClirntUrl = buildIpPortURL();
                // The URL is the server's base address, a fixed path segment, the media id and,
                // when it can be found, the file's extension.
                if(mClirntUrl != null)
                {
                    mClirntUrl += "/MediaStore.Images.Media.EXTERNAL_CONTENT_URI";
                    mClirntUrl += "/"+ mId;
                    fname = mImageResourcePropertiesList[i].mImageResResultList[0].physicalFileName;
                    if(fname != null )
                    {
                        try
                        {
                          if(fname.length()!= 0)
                          {
                              // Example: "/sdcard/DCIM/a.jpg" gives "/a.jpg", then ".jpg", so the
                              // URL ends in "/42.jpg" for id 42. A path with no "/" or a name with
                              // no "." makes lastIndexOf return -1, substring throws, and the
                              // catch leaves the URL without an extension.
                              int i_temp = fname.lastIndexOf("/");
                              String tempString = fname.substring(i_temp,fname.length());
                              int j = tempString.lastIndexOf(".");
                              tempString = tempString.substring(j, tempString.length());
                              mClirntUrl += tempString;
                          }
                        }
                        catch (IndexOutOfBoundsException e)
                        {
                            Log.d(TAG,"this is for Twonky, expanded mediaUrl failed");
                        }
                    }
                }

                mImageObjectMetaData[i].rating = "0";
                mImageResourcePropertiesList[i].mImageResResultList[0].protection = "";
                lColIndex = lSrtListCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
                mImageResourcePropertiesList[i].mImageResResultList[0].fileSize = lSrtListCursor.getString(lColIndex);

                // A stored size of 0 with a non-empty path falls back to the length of the file on
                // disk; File.length() itself gives 0 when the file is absent.
                if((lSrtListCursor.getInt(lColIndex) == 0) && (mImageResourcePropertiesList[i].mImageResResultList[0].physicalFileName != null) && (mImageResourcePropertiesList[i].mImageResResultList[0].physicalFileName.length() != 0))
                {
                    File newFile = new File(mImageResourcePropertiesList[i].mImageResResultList[0].physicalFileName);
                    mImageResourcePropertiesList[i].mImageResResultList[0].fileSize = newFile.length()+"";
                    Log.d(TAG,"file size ="+newFile.length());
                }

                // Uses getColumnIndex rather than the throwing variant, so MIME_TYPE is the one
                // column read here without a guaranteed check.
                lColIndex = lSrtListCursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
                String mimeType = lSrtListCursor.getString(lColIndex);

                // Default profile kept when there is no content resolver or the profile table has
                // no row for this media id.
                int dlnaProfile = 1;
                if (mContentResolver != null)
                {
                    // Looks up the profile row whose _ID equals this image's MediaStore id and
                    // reads column 1 of the first match; the cursor is closed whether or not a row
                    // was found.
                    Cursor  cur = mContentResolver.query(DlnaVisitors.DlnaProfile.CONTENT_URI,
                        DlnaVisitors.DlnaProfile.DLNA_PROFILE_PROJECTION, "_ID = "+lSrtListCursor.getInt(lSrtListCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID)),
                         null, null);
                    if (cur != null)
                    {
                        if(cur.moveToFirst())
                        {
                            dlnaProfile = cur.getInt(1);
                        }
                    }
                    if(cur != null)
                        cur.close();
                }

                DlnaMsImageResourceProperties iData = mImageResourcePropertiesList[i].mImageResResultList[0];
                Log.d(TAG, "createMediaObjectNode:: mimeType=" + mimeType);
                Log.d(TAG, "createMediaObjectNode:: dlnaProfile=" + dlnaProfile);

                // Profile values 0 and 272 are re-derived from the MIME type: jpeg gives 4, png
                // 11, gif 12 and any other type 1. With a null MIME type the queried value is kept
                // unchanged.
                if ((dlnaProfile == 0) || (dlnaProfile == 272))
                {
                    if (mimeType != null)
                    {
                        if (mimeType.equals("image/jpeg"))
                        {
                            dlnaProfile = 4;
                        }
                        else
                        if (mimeType.equals("image/png"))
                        {
                            dlnaProfile = 11;
                        }
                        else
                        if (mimeType.equals("image/gif"))
                        {
                            dlnaProfile = 12;
                        }
                        else
                        {
                            // Fallback
                            dlnaProfile = 1;
                        }
                    }
                }
                // The profile is stored as a string because the resource record holds strings; it
                // is parsed back to an int below when building protocol info.
                iData.dlnaProfile = String.valueOf(dlnaProfile);
                iData.mimeType = mimeType;
                iData.convertFlag = false;
                iData.resourceType = 0;

                mImageResourcePropertiesList[i].mImageResResultList[0].dlnaProfile = iData.dlnaProfile;
                mImageResourcePropertiesList[i].mImageResResultList[0].mimeType = mimeType;
                
                mImageObjPropList[i] = new DlnaAvcpImageObjectProperties();
                mImageObjPropList[i].setObjectType(1);
                mImageObjPropList[i].setTotalChindrenCount(0);
                mImageObjPropList[i].setHasThumbnail(false);
                mImageObjPropList[i].setObjectID(mImageObjectMetaData[i].objectID);
                mImageObjPropList[i].setParentID(mImageObjectMetaData[i].parentID);
                mImageObjPropList[i].setTitle(mImageObjectMetaData[i].title);
                mImageObjPropList[i].setLongDescription("");
                mImageObjPropList[i].setRating(mImageObjectMetaData[i].rating);
                mImageObjPropList[i].setDescription("");
                mImageObjPropList[i].setPublisher("Unknown");
                mImageObjPropList[i].setDate(mImageObjectMetaData[i].date);
                mImageObjPropList[i].setStorageMedium("phone");
                // Allocates a one-slot resource array that is filled just below; if that fill
                // fails the slot stays null.
                mImageObjPropList[i].setResourceProperteis(new DlnaAvcpResourceProperties[1]);
                String protocolInfo = null;

                try 
                {
                    // If building protocol info throws for this MIME type and profile, the catch
                    // builds it again with profile 4.
                    protocolInfo = DlnaProtocolInfo.buildProtocolInfo(mImageResourcePropertiesList[i].mImageResResultList[0].mimeType, Integer.parseInt(mImageResourcePropertiesList[i].mImageResResultList[0].dlnaProfile), 0);
                } 
                catch(Exception ex)
                {
                    Log.d(TAG,"createMediaObjectNode:: catch mimeType="+mImageResourcePropertiesList[i].mImageResResultList[0].mimeType);
                    Log.d(TAG,"createMediaObjectNode:: catch dlnaProfile="+mImageResourcePropertiesList[i].mImageResResultList[0].dlnaProfile);
                    protocolInfo = DlnaProtocolInfo.buildProtocolInfo(mImageResourcePropertiesList[i].mImageResResultList[0].mimeType, 4, 0);

                }

                try
                {
                    // The size string must parse as an int; a null or non-numeric size, or one
                    // beyond int range, is logged and leaves the resource slot null rather than
                    // stopping the loop. The resolution is formed as width "x" height, for example
                    // "1920x1080".
                    mImageObjPropList[i].resourceProperties()[0]    = new DlnaAvcpResourceProperties(Integer.parseInt(iData.fileSize),protocolInfo,mClirntUrl,"0",iData.protection,0,0,0,0, mImageResourcePropertiesList[i].mImageResResultList[0].width+"x" +mImageResourcePropertiesList[i].mImageResResultList[0].height,0,"");
                }
                catch (Exception e) {
                  Log.e(TAG, "Caught exception in parseInt, message:"
                      + e.getMessage() + "Error code:" + e.getLocalizedMessage());
                }
                

                // The node takes its MIME type and physical path from resource slot 0, so those
                // were set before this point.
                ObjectNode lObjNode = new ObjectNode(mImageObjPropList[i],mImageResourcePropertiesList[i].mImageResResultList[0].mimeType,mImageResourcePropertiesList[i].mImageResResultList[0].physicalFileName);
                lObjNode.setParent(containerObjNode);

                /* add this object node to the render objects list */
                ObjectFromBrowser tempObjectNode= new ObjectFromBrowser(lObjNode.getObjectProperty(),gObjectsList.size(),lObjNode.getMimeType(),lObjNode.getPhysicalPath());
                tempObjectNode.setId(mId2);
                // Keyed by MediaStore id, so two rows with the same id leave only the later entry
                // in the render map.
                gObjListToRender.put(mId2,tempObjectNode);
                
                gObjectsList.add(lObjNode);
                // Marks that this container now has visual content and clears the music flag so
                // the two never stay set together.
                view_video_flag = true;
                if(view_music_flag)
                view_music_flag=false;
                

                // Advancing at the end of each pass keeps row i of the cursor aligned with index i
                // of the arrays.
                lSrtListCursor.moveToNext();
            }
        }
        else
        {
            Log.d(TAG, "createMediaObjectNode:: cursor is null");
        }

    }

    /**
     * Builds nodes from intent extras rather than from MediaStore: "Array_URL" gives one item per
     * entry and a missing list gives zero items. When "Array_Title" is present it must hold at
     * least as many entries as the URL list, or get(i) throws. The "URL" extra becomes the shared
     * resource URL for every item, and CallByPushBrowse is not read here.
     */
    @Override
    protected void launchMediaUpload(Intent tIntent,boolean CallByPushBrowse)
    {
        String tMimeType;

        Log.d(TAG,"Enter getMultipleImageOnlineUpload():: tIntent=" + tIntent);
        if (tIntent != null)
        {
            String tUrl = tIntent.getStringExtra("URL");
            tMimeType = tIntent.getStringExtra("MimeType");
            // Replaces the value just read from the "MimeType" extra, so every item built below
            // carries image/jpeg.
            tMimeType = "image/jpeg";
            
            ArrayList<String> lsUri = tIntent.getStringArrayListExtra("Array_URL");
            ArrayList<String> lsTitle = tIntent.getStringArrayListExtra("Array_Title");

            if (lsTitle == null)
            {
                Log.d(TAG,"lsTitle is null");
            }
            else
            {
                Log.d(TAG,"IN getMultipleImageOnlineUpload() lsTitle.size()  is =" + lsTitle.size());
            }

            int mNumberReturned = (lsUri != null) ? lsUri.size() : 0;
            DlnaMsImageObjectMetaData[] mImageObjectMetaData = new DlnaMsImageObjectMetaData[mNumberReturned];
            DlnaBgImageResourceResultData[] mImageResourcePropertiesList = new DlnaBgImageResourceResultData[mNumberReturned];
            DlnaAvcpImageObjectProperties[] mImageObjPropList = new DlnaAvcpImageObjectProperties[mNumberReturned];
            for(int i = 0; i < mNumberReturned; i++)
            {
                mImageObjectMetaData[i] = new DlnaMsImageObjectMetaData();
                mImageResourcePropertiesList[i] = new DlnaBgImageResourceResultData();
                mImageResourcePropertiesList[i].mImageResResultList = new DlnaMsImageResourceProperties[1];// as of now assuming one resource entry
                mImageResourcePropertiesList[i].mImageResResultList[0] = new DlnaMsImageResourceProperties();
                
                // Ids are the All Pictures id followed by the list index with no separator; the
                // third URL (i = 2) gives "B2".
                mImageObjectMetaData[i].objectID = PICTURES_ALL_OBJECT_ID + i;
                mImageObjectMetaData[i].parentID = PICTURES_ALL_OBJECT_ID;
                mImageObjectMetaData[i].objectType = 1;
                // Each URL string from the intent is stored as the item's physical file name and
                // later passed to the ObjectNode as its path.
                mImageResourcePropertiesList[i].mImageResResultList[0].physicalFileName = lsUri.get(i);

                String fname = mImageResourcePropertiesList[i].mImageResResultList[0].physicalFileName ;
                Log.d(TAG, "getImageFilesOnlineUpload():: fname=" + fname);

                if (lsTitle != null)
                {
                    // Without a title list the title stays at whatever DlnaMsImageObjectMetaData
                    // starts with, and that value is passed to setTitle below.
                    mImageObjectMetaData[i].title = lsTitle.get(i);
                }
                Log.d(TAG, "getImageFilesOnlineUpload():: title is =" + mImageObjectMetaData[i].title);
                mImageObjectMetaData[i].changeTime = "UNKNOWN";
                Log.d(TAG, "Got the index for DATE_TAKEN");
                mImageObjectMetaData[i].date = "UNKNOWN";
                mImageObjectMetaData[i].rating = "0";

                mImageResourcePropertiesList[i].mImageResResultList[0].colorDepth = "0";
                mImageResourcePropertiesList[i].mImageResResultList[0].protection = "";
                Log.d(TAG, "Got the index for Picture Size");
                // A fixed "0" size, along with the fixed 640x480 dimensions and profile "3", means
                // nothing here depends on reading the files themselves.
                mImageResourcePropertiesList[i].mImageResResultList[0].fileSize = "0";
                Log.d(TAG, "use default value to set width/height/dlnaprofile");
                // set very dumb default value for width/height/dlnaprofile
                mImageResourcePropertiesList[i].mImageResResultList[0].width = "640";
                mImageResourcePropertiesList[i].mImageResResultList[0].height = "480";
                mImageResourcePropertiesList[i].mImageResResultList[0].dlnaProfile = "3";
                mImageResourcePropertiesList[i].mImageResResultList[0].mimeType = tMimeType;

                mImageResourcePropertiesList[i].mImageResResultList[0].convertFlag = false;
                mImageResourcePropertiesList[i].mImageResResultList[0].resourceType = 0;
                // Links the metadata to the same one-entry resource array, so later changes to
                // slot 0 show through both objects.
                mImageObjectMetaData[i].resourceProperties = mImageResourcePropertiesList[i].mImageResResultList;

                mImageObjPropList[i]= new DlnaAvcpImageObjectProperties();
                mImageObjPropList[i].setObjectType(mImageObjectMetaData[i].objectType);
                mImageObjPropList[i].setTotalChindrenCount(0);
                mImageObjPropList[i].setHasThumbnail(true);
                mImageObjPropList[i].setObjectID(mImageObjectMetaData[i].objectID);
                mImageObjPropList[i].setParentID(mImageObjectMetaData[i].parentID);
                mImageObjPropList[i].setTitle(mImageObjectMetaData[i].title);
                mImageObjPropList[i].setLongDescription("");
                mImageObjPropList[i].setStorageMedium("phone");
                // rating is set to "0" a few lines above, so the first branch is the one taken in
                // this flow.
                if((mImageObjectMetaData[i] != null) && (mImageObjectMetaData[i].rating != null))
                {
                    mImageObjPropList[i].setRating(mImageObjectMetaData[i].rating);
                }
                else
                {
                    mImageObjPropList[i].setRating("Unknown");
                }
                mImageObjPropList[i].setDescription("");
                mImageObjPropList[i].setPublisher("");
                mImageObjPropList[i].setDate("");
                mImageObjPropList[i].setRights("");
                mImageObjPropList[i].setCreator("Unknown");
                mImageObjPropList[i].setResourceProperteis(new DlnaAvcpResourceProperties[1]);
                String protocolInfo = null;
                try {
                    Log.i(TAG, "***try to get protocol info");
                    // Profile "3" parses and is passed with image/jpeg; if building still throws,
                    // the catch retries with profile 4.
                    protocolInfo = DlnaProtocolInfo.buildProtocolInfo(mImageResourcePropertiesList[i].mImageResResultList[0].mimeType, Integer.parseInt(mImageResourcePropertiesList[i].mImageResResultList[0].dlnaProfile), 0);
                } catch (Exception e) {
                   Log.e(TAG, "Caught exception in getting protocol Info, message:"
                          + e.getMessage() + "Error code:" + e.getLocalizedMessage());
                    protocolInfo = DlnaProtocolInfo.buildProtocolInfo(mImageResourcePropertiesList[i].mImageResResultList[0].mimeType, 4, 0);
                }
                Log.i(TAG,"***  protocolInfois" + protocolInfo);
                try
                {
                  // Builds a LocalObjectProperty with tUrl passed both as the resource URL and as
                  // a later argument, and the rating parsed to 0. A parse failure is logged and
                  // leaves the slot null, but the node is still created and added.
                  mImageObjPropList[i].resourceProperties()[0] = new LocalObjectProperty(Integer.parseInt(mImageResourcePropertiesList[i].mImageResResultList[0].fileSize),
                                                                                         protocolInfo,
                                                                                         tUrl,
                                                                                         "0",
                                                                                         mImageResourcePropertiesList[i].mImageResResultList[0].protection,
                                                                                         Integer.parseInt(mImageObjectMetaData[i].rating),
                                                                                         0,
                                                                                         0,
                                                                                         0,
                                                                                         mImageResourcePropertiesList[i].mImageResResultList[0].width+"x" +mImageResourcePropertiesList[i].mImageResResultList[0].height,
                                                                                         0,
                                                                                         tUrl,
                                                                                         "");
                }
            catch (Exception e)
            {
                                    Log.e(TAG, "Caught exception in parseInt, message:"
                                            + e.getMessage() + "Error code:" + e.getLocalizedMessage());
            } 
                                                                                        
                Log.i(TAG, "*** ObjectProperty filled");
                ObjectNode lObjNode = new ObjectNode(mImageObjPropList[i],mImageResourcePropertiesList[i].mImageResResultList[0].mimeType,mImageResourcePropertiesList[i].mImageResResultList[0].physicalFileName);
                lObjNode.setParent(containerObjNode);

                
                // Unlike the cursor path, no ObjectFromBrowser is added to gObjListToRender here,
                // so these items exist only in gObjectsList.
                gObjectsList.add(lObjNode);
                if(gPtx == null)
                    Log.d(TAG, "*** Image file adding gCtx is null");
                // Sets view_content_flag, where the cursor path sets view_video_flag; both paths
                // clear view_music_flag.
                view_content_flag = true;
				if(view_music_flag)
                	view_music_flag = false;
                Log.d(TAG, "*** Image file is added in ObjectNode");
            }
        }

    }
}
