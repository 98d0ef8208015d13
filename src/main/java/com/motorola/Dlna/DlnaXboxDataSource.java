/*
 * Presents the device's MediaStore images, audio and video to DLNA clients as a browsable tree of
 * virtual folders. init or updateLogicalFolderTree fills mLogicalFolderTree (object ID to folder
 * metadata) with fixed folders for each shared media type, while mLogicalFolderID maps object IDs
 * to the folder numbers that browseRequest switches on. Browsing a grouping folder queries
 * MediaStore, and buildThirdLevelFolderData adds one generated sub-folder per group to both maps,
 * so later browses of those IDs can re-query their files. getFileInfo maps a virtual path back to
 * a MediaStore row for HTTP delivery or a file path.
 */
package com.motorola.Dlna;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.MotGallery2.R;
import com.motorola.android.dlna.mediaserver.DlnaMsLogicalFolderMetaData;
import com.motorola.android.dlna.mediaserver.DlnaMsObjectMetaData;

import java.util.ArrayList;
import java.util.HashMap;

public class DlnaXboxDataSource implements IDataSourceBaseUtility{
	
	private final static String TAG = "DlnaXboxDataSource";
	
	//dlna logical folder ID
	private final static long PICTURES_FOLDER             = 1;
	private final static long MUSIC_FOLDER                = 2;
	private final static long VIDEO_FOLDER                = 3;
	
	/**
	 * Second-level numbers are the first-level number times 100 plus 10 plus the folder's place:
	 * 112 to 114 under pictures, 122 to 125 under music and 132 to 135 under video. The 'all'
	 * folders are 111, 121 and 131, which init writes as an expression or literal rather than
	 * through a constant, and the same literals appear as case labels in browseRequest,
	 * getFileInfo and getAllMediaFileMetaData.
	 */
	private final static long PICTURES_DATETAKEN_FOLDER   = 112;
	private final static long PICTURES_ALBUM_FOLDER       = 113;
	private final static long PICTURES_SUB_FOLDER         = 114;
	
	/**
	 * 1131 is the 'unknown' child of the picture album folder 113; browseRequest handles it
	 * together with the 'all' folders, so its children come from a query of the whole image table.
	 */
	private final static long PICTURES_ALBUM_UNKNOWN_FOLDER= 1131;
	
	private final static long MUSIC_ALBUM_FOLDER          = 122;
	private final static long MUSIC_ARTIST_FOLDER         = 123;
	private final static long MUSIC_GENRE_FOLDER          = 124;
	private final static long MUSIC_PLAYLISTS_FOLDER      = 125;
	
	private final static long VIDEO_ACTOR_FOLDER          = 132;
	private final static long VIDEO_GENRE_FOLDER          = 133;
	private final static long VIDEO_ALBUM_FOLDER          = 134;
	private final static long VIDEO_SUB_FOLDER          = 135;
	
	/**
	 * A generated sub-folder number is a base plus the MediaStore row _ID of the row that created
	 * the folder, and its object ID is the parent tag, a slash and that number: a date-taken row
	 * with _ID 42 gives 1142 and object ID "C/1142". getThirdLevelFolderData subtracts the same
	 * base to get the row _ID back.
	 */
	private final static long PICTURES_DATETAKEN_SUB_FOLDER_BASE_X = 1100;
	/**
	 * Picture albums and picture folders share base 1000, as video albums and video folders share
	 * 1800 further down; their object IDs still differ by tag, for example "D/1057" against
	 * "16/1057".
	 */
	private final static long PICTURES_ALBUM_SUB_FOLDER_BASE_X = 1000;
	
	/**
	 * Music and video bases are 100 apart: genre row 3 gives 1403 and playlist row 7 gives 1507.
	 */
	private final static long MUSIC_ALBUM_SUB_FOLDER_BASE_X    = 1200;
	private final static long MUSIC_ARTIST_SUB_FOLDER_BASE_X   = 1300;
	private final static long MUSIC_GENRE_SUB_FOLDER_BASE_X    = 1400;
	private final static long MUSIC_PLAYLISTS_SUB_FOLDER_BASE_X= 1500;
	
	private final static long VIDEO_ACTOR_SUB_FOLDER_BASE_X    = 1600;
	private final static long VIDEO_GENRE_SUB_FOLDER_BASE_X    = 1700;
	private final static long VIDEO_ALBUM_SUB_FOLDER_BASE_X    = 1800;
	
	//dlna logical folder tag
	private final static String PICTURES_TAG = "3";
	private final static String MUSIC_TAG    = "1";
	private final static String VIDEO_TAG    = "2";
	
	/**
	 * These second-level tags are the object IDs of the fixed grouping folders; generated
	 * sub-folders extend them with "/" and a number, which is why getThirdLevelFolderData tests
	 * prefixes such as "C/".
	 */
	private final static String PICTURES_ALL_TAG       = "B";
	private final static String PICTURES_DATETAKEN_TAG = "C";
	private final static String PICTURES_ALBUM_TAG     = "D";
	/**
	 * Although it has the tag/child form of a generated ID, "D/UNKNOWN" gets a fixed entry in
	 * mLogicalFolderID from init, and its number 1131 is among the 'all' cases of browseRequest
	 * rather than reaching getThirdLevelFolderData.
	 */
	private final static String PICTURES_ALBUM_UNKNOWN_TAG     = "D/UNKNOWN";
	
	/**
	 * PICTURES_FOLDER_TAG and VIDEO_FOLDER_TAG are two-character tags; sub-folder IDs built on
	 * them look like "16/1057" and "15/1803".
	 */
	private final static String PICTURES_FOLDER_TAG    = "16";
	
	private final static String MUSIC_ALL_TAG   = "4";
	private final static String MUSIC_ALBUM_TAG = "7";
	private final static String MUSIC_ARTIST_TAG= "6";
	private final static String MUSIC_GENRE_TAG = "5";
	private final static String MUSIC_PLAYLISTS_TAG = "F";
	
	private final static String VIDEO_ALL_TAG     = "8";
	private final static String VIDEO_ACTOR_TAG   = "A";
	private final static String VIDEO_GENRE_TAG   = "9";
	private final static String VIDEO_ALBUM_TAG   = "E";
	
	private final static String VIDEO_FOLDER_TAG = "15";
	
	/**
	 * Each grouping projection pairs the row _ID, which becomes part of the sub-folder number,
	 * with the column that getSecondLevelFolderData filters on and buildThirdLevelFolderData uses
	 * as the folder title; that title is later matched with "= ?" to list the folder's files.
	 */
	private final static String[] PICTURES_ALBUM_PROJECTION_X = 
		new String[] {
		MediaStore.Images.Media._ID,
		MediaStore.Images.Media.TITLE
	};
	
	private final static String[] PICTURES_BUCKET_PROJECTION_X = 
		new String[] {
		MediaStore.Images.Media._ID,
		MediaStore.Images.Media.BUCKET_DISPLAY_NAME
	};
	private final static String[] PICTURES_DATETAKEN_PROJECTION_X = 
		new String[] {
		MediaStore.Images.Media._ID,
		MediaStore.Images.Media.DATE_TAKEN
	};
	private final static String[] MUSIC_ALBUM_PROJECTION_X = 
		new String[] {
		MediaStore.Audio.Albums._ID,
		MediaStore.Audio.Albums.ALBUM
	};
	
	private final static String[] MUSIC_GENRE_PROJECTION_X = 
		new String[] {
		MediaStore.Audio.Genres._ID,
		MediaStore.Audio.Genres.NAME
	};
	
	private final static String[] MUSIC_PLAYLISTS_PROJECTION_X = 
		new String[] {
		MediaStore.Audio.Playlists._ID,
		MediaStore.Audio.Playlists.NAME
	};
	
	/**
	 * The three video projections group by ARTIST (actor), CATEGORY (genre) and ALBUM;
	 * VIDEO_ALBUM_PROJECTION_X also serves the video sub-folder grouping, so video folders and
	 * video albums are built from the same column.
	 */
	private final static String[] VIDEO_ACTOR_PROJECTION_X = 
		new String[] {
		MediaStore.Video.Media._ID,
		MediaStore.Video.Media.ARTIST
	};
	
	private final static String[] VIDEO_GENRE_PROJECTION_X = 
		new String[] {
		MediaStore.Video.Media._ID,
		MediaStore.Video.Media.CATEGORY
	};
	
	private final static String[] VIDEO_ALBUM_PROJECTION_X = 
		new String[] {
		MediaStore.Video.Media._ID,
		MediaStore.Video.Media.ALBUM
	};

	/**
	 * Kept from the constructor; mContentResolver is used for every MediaStore query, and
	 * isDataSourceReady only checks that it is non-null.
	 */
	private Context mContext;
	private ContentResolver mContentResolver;
	
	/**
	 * Localized folder titles read once from resources in the constructor; they end up in the
	 * title field of the fixed folders built by buildLogicalFolderTree.
	 */
	private String PICTURES = null;
	private String MUSIC = null;
	private String VIDEO = null;
	
	/**
	 * ROOT_OBJECT_ID keys the root entry and is the parentID of the three media-type folders;
	 * ROOT_PARENT_ID is the root's own parentID. Both come from resource strings, so changing
	 * those strings changes the IDs clients see.
	 */
	private String ROOT_PARENT_ID = null;
	private String ROOT_OBJECT_ID = null;
	
	private String MEDIA_ALBUM = null;
	private String MEDIA_ARTIST = null;
	private String MEDIA_GENRE = null;
	private String MEDIA_ALL_MUSIC = null;
	private String MEDIA_PLAYLISTS = null;
	private String MEDIA_ACTOR = null;
	private String MEDIA_ALL_VIDEO = null;
	
	private String MEDIA_ALL_PICTURES = null;
	private String MEDIA_DATA_TAKEN = null;
	private String MEDIA_ALBUM_UNKNOWN = null;
	private String MEDIA_PICTURE_FOLDER = null;
	private String MEDIA_VIDEO_FOLDER = null;
	
	/**
	 * Object ID to folder metadata. It holds the fixed folders of the shared media types and every
	 * sub-folder generated by buildThirdLevelFolderData, which stay until init or
	 * updateLogicalFolderTree clears the map. Entries are shared objects: childCount values
	 * written while browsing persist and are reused as totals by later browses.
	 */
	private HashMap<String, DlnaMsObjectMetaData> mLogicalFolderTree = null;
	/**
	 * Object ID to folder number. init clears it and refills the fixed numbers; generated
	 * sub-folders add theirs. updateLogicalFolderTree does not clear it, so generated numbers
	 * outlive their tree entries after a rebuild, and getThirdLevelFolderData answers nothing for
	 * such an ID until its parent grouping folder is browsed again.
	 */
	private HashMap<String, Long> mLogicalFolderID = null;
	
	/**
	 * Set by buildLogicalFolderTree for each media type it finds in the shared list and cleared by
	 * updateLogicalFolderTree; getRootResultData passes them on to the root listing.
	 */
	private boolean isImageShared; 
	private boolean isAudioShared; 
	private boolean isVideoShared;
	
	/**
	 * Number of shared media types, from 0 to 3; it becomes the root folder's childCount.
	 */
	private int sharedFolderCount;
	
	/**
	 * Only loads titles and creates the empty maps; no folder exists until init or
	 * updateLogicalFolderTree runs.
	 */
	public DlnaXboxDataSource(Context context) {

		Log.d(TAG, "DlnaXboxDataSource");
		
		PICTURES    = context.getString(R.string.picture);
		MUSIC       = context.getString(R.string.music);
		VIDEO       = context.getString(R.string.video);
		
		ROOT_PARENT_ID = context.getString(R.string.root_parent_title);
		ROOT_OBJECT_ID = context.getString(R.string.root_object_title);
		
		MEDIA_ALBUM     = context.getString(R.string.album);
		MEDIA_ARTIST    = context.getString(R.string.artist);
		MEDIA_GENRE     = context.getString(R.string.genre);		
		MEDIA_ALL_MUSIC = context.getString(R.string.all_music);
		MEDIA_PLAYLISTS = context.getString(R.string.playlists);
		MEDIA_ACTOR     = context.getString(R.string.actor);
		MEDIA_ALL_VIDEO = context.getString(R.string.all_video);
		
		MEDIA_ALL_PICTURES = context.getString(R.string.all_pictures);
		MEDIA_DATA_TAKEN   = context.getString(R.string.date_taken);
		MEDIA_ALBUM_UNKNOWN= context.getString(R.string.unknown);
		MEDIA_PICTURE_FOLDER = context.getString(R.string.picture_folder);
		MEDIA_VIDEO_FOLDER   = context.getString(R.string.video_folder);
		
		isImageShared = false;
		isAudioShared = false;
		isVideoShared = false;
		sharedFolderCount = 0;
		
		mContext = context;
		mContentResolver = mContext.getContentResolver();
		
		mLogicalFolderTree = new HashMap<String, DlnaMsObjectMetaData>();
		mLogicalFolderID = new HashMap<String, Long>();
			
	}

	/**
	 * Rebuilds everything from scratch: both maps are cleared, the fixed folder numbers are
	 * registered for every tag whether or not its media type is shared, and then
	 * buildLogicalFolderTree adds tree entries only for the shared types. A tag of an unshared
	 * type thus has a number but no tree entry.
	 */
	@Override
	public void init(String sharedFolderList) {
		Log.d(TAG, "init method is to build a logical folder tree, the para is " + sharedFolderList);

		// Clearing mLogicalFolderID here also drops every generated sub-folder number, unlike
		// updateLogicalFolderTree, which keeps them.
		mLogicalFolderTree.clear();
        mLogicalFolderID.clear();
        
        mLogicalFolderID.put(PICTURES_TAG, PICTURES_FOLDER);
        mLogicalFolderID.put(MUSIC_TAG, MUSIC_FOLDER);
        mLogicalFolderID.put(VIDEO_TAG, VIDEO_FOLDER);
        
        // PICTURES_FOLDER*100 + 11 evaluates to 111, the number browseRequest and getFileInfo
        // expect for 'all pictures'.
        mLogicalFolderID.put(PICTURES_ALL_TAG, PICTURES_FOLDER*100 + 11);
        mLogicalFolderID.put(PICTURES_DATETAKEN_TAG, PICTURES_DATETAKEN_FOLDER);
        mLogicalFolderID.put(PICTURES_ALBUM_TAG, PICTURES_ALBUM_FOLDER);
        mLogicalFolderID.put(PICTURES_FOLDER_TAG, PICTURES_SUB_FOLDER);
        mLogicalFolderID.put(PICTURES_ALBUM_UNKNOWN_TAG, PICTURES_ALBUM_UNKNOWN_FOLDER);
        
        mLogicalFolderID.put(MUSIC_ALL_TAG, 121L);
        mLogicalFolderID.put(MUSIC_ALBUM_TAG, MUSIC_ALBUM_FOLDER);
        mLogicalFolderID.put(MUSIC_ARTIST_TAG, MUSIC_ARTIST_FOLDER);
        mLogicalFolderID.put(MUSIC_GENRE_TAG, MUSIC_GENRE_FOLDER);
        mLogicalFolderID.put(MUSIC_PLAYLISTS_TAG, MUSIC_PLAYLISTS_FOLDER);
        
        mLogicalFolderID.put(VIDEO_ALL_TAG, 131L);
        mLogicalFolderID.put(VIDEO_ACTOR_TAG, VIDEO_ACTOR_FOLDER);
        mLogicalFolderID.put(VIDEO_GENRE_TAG, VIDEO_GENRE_FOLDER);
        mLogicalFolderID.put(VIDEO_ALBUM_TAG, VIDEO_ALBUM_FOLDER);
        mLogicalFolderID.put(VIDEO_FOLDER_TAG, VIDEO_SUB_FOLDER);
        
        // Runs after the numbers above are in place; a null or empty list builds nothing, so the
        // tree stays empty and has no root entry.
        buildLogicalFolderTree(sharedFolderList);
	}

	/**
	 * Answers a DLNA Browse. The object ID is first classified by
	 * DlnaDataSourceCommonUtility.getQueryMode, then resolved to a folder number against both
	 * maps, and the number picks the handler: 0 for a media item, 1 to 3 for a media-type folder,
	 * 111, 121, 131 and 1131 for the 'all' lists, the second-level numbers for grouping folders,
	 * and anything else for generated sub-folders. Failures are reported through mErrorCode, which
	 * is set to -501 when the ID cannot be classified or resolved.
	 */
	@Override
	public BrowseResultData browseRequest(int requestID, String objectID,
			int browseFlag, int startIndex, int requestedCount,
			String sortCriteria) {
		Log.d(TAG, "browseRequest: requestID = "+requestID + "; objectID = "+objectID);
		Log.d(TAG, "browseFlag = "+browseFlag+"; startIndex = "+startIndex
				+"; requestedCount = "+requestedCount);		
		Log.d(TAG, "sortCriteria = "+sortCriteria);
		
		// One result object is built per call and returned on every path; branches that find
		// nothing leave it as constructed.
		BrowseResultData bData = new BrowseResultData();
		
		long queriedFolder = -1;
		
		int tag = DlnaDataSourceCommonUtility.getQueryMode(objectID);
		
		// Mode -1 ends the request with -501 and no result list; mode 0 is the root, and any other
		// mode goes on to resolve a folder number.
		if(-1 == tag ){
			//if can't get the object tag, return
			bData.mErrorCode = -501;
		} else if( tag == 0) {
			// query root objectID return
			getRootResultData(bData, browseFlag, objectID, startIndex, requestedCount);
		} else {
			//query other objectID 
			queriedFolder = DlnaDataSourceCommonUtility.getQueriedFolder(objectID, 
					mLogicalFolderID, mLogicalFolderTree);	

			Log.d(TAG, "the queriedFolder = " + queriedFolder);
			
			// A folder number of -1 likewise yields -501; number 0 is handled below as a single
			// media item rather than a folder.
			if(-1 == queriedFolder) {
				//if can't get the related logical folder, return
				bData.mErrorCode = -501;
			} else {
				// Folder numbers here fit in an int, so the cast keeps them unchanged for the
				// switch.
				switch((int)queriedFolder) {
				// Number 0 names one media item; its metadata is fetched by the shared utility,
				// which is given the resolver and the tree.
				case 0:
					Log.d(TAG, "queriedFolder = MEDIA_ITEM_ID");
					// get metadata
					DlnaDataSourceCommonUtility.getObjectMetaData(mContentResolver, mLogicalFolderTree,
							bData, objectID, browseFlag);
					break;
				case ((int)PICTURES_FOLDER):
				case ((int)MUSIC_FOLDER):
				case ((int)VIDEO_FOLDER):
				    Log.d(TAG, "browse first level folder, " +
				    		"queriedFolder = VIDEO_FOLDER or PICTURES_FOLDER or VIDEO_FOLDER");	
				    //pictures,music and video
					getFirstLevelFolderData((int)queriedFolder, bData, browseFlag);
					break;
				// The unknown album folder shares the 'all' handling: getAllMediaFileMetaData
				// queries the whole image table for it and passes its own tag to the list builder.
				case 111:
				case 121:
				case 131:
				case ((int)PICTURES_ALBUM_UNKNOWN_FOLDER):
					Log.d(TAG, "browse all folder, " +
							"queriedFolder = XBOX_PICTURES_ALL_FOLDER or XBOX_MUSIC_ALL_FOLDER" +
							" or XBOX_VIDEO_ALL_FOLDER");
					getAllMediaFileMetaData((int)queriedFolder, bData, objectID, browseFlag, 
							startIndex, requestedCount, sortCriteria);
					break;
				case ((int)PICTURES_DATETAKEN_FOLDER):
				case ((int)PICTURES_ALBUM_FOLDER):
				case ((int)PICTURES_SUB_FOLDER):					
				case ((int)MUSIC_ALBUM_FOLDER):
				case ((int)MUSIC_ARTIST_FOLDER):
				case ((int)MUSIC_GENRE_FOLDER):
				case ((int)MUSIC_PLAYLISTS_FOLDER):
				case ((int)VIDEO_ACTOR_FOLDER):
				case ((int)VIDEO_GENRE_FOLDER):
				case ((int)VIDEO_ALBUM_FOLDER):
				case ((int)VIDEO_SUB_FOLDER):
					Log.d(TAG, "browse second level folder");					
					getSecondLevelFolderData((int)queriedFolder, bData, browseFlag);
					break;
				// Numbers with no case here, such as 1142 for a date-taken sub-folder, go to
				// getThirdLevelFolderData, which picks its branch from the object ID's prefix, not
				// from this number.
				default:
					Log.d(TAG, "default, getThirdLevelFolderData");
					getThirdLevelFolderData(bData, objectID, browseFlag, startIndex, requestedCount,
							sortCriteria);
				}
			}
		}
		
		return bData;
	}

	/**
	 * Search is answered as a browse of the container's direct children with browseFlag 1;
	 * searchCriteria and cpType are not used, so every child of the container is returned as a
	 * match.
	 */
	@Override
	public BrowseResultData searchRequest(int requestID, String containerID,
			String searchCriteria, int startIndex, int requestedCount,
			String sortCriteria, String cpType) {
		BrowseResultData bData;
		
		bData = browseRequest(requestID, containerID, 1,
				startIndex, requestedCount, sortCriteria);
		return bData;
	}

	/**
	 * Object creation is not handled here; the result is a fresh CreateObjectResultData with its
	 * default fields.
	 */
	@Override
	public CreateObjectResultData createObjectRequest(int requestID,
			int profileName, String mimeType, String title, 
			String physicalPathFileName, int fileSize) {
		CreateObjectResultData bData = new CreateObjectResultData();		
		return(bData);
	}

	/**
	 * Returns 0 for every upload without touching any state.
	 */
	public int handleUploadResult(String objectID, String physicalPath,
			int reason) {
		return 0;
	}

	/**
	 * Resolves a virtual path to a media file. infoType 0 fills the HTTP GET info and 1 fills the
	 * physical path. mErrorCode is -1 when the path has no '/', its folder is not in the tree or,
	 * for the physical path, no row has its ID. Otherwise it is 0, with mObjectID set to the
	 * stripped path.
	 */
	@Override
	public GetFileInfoResultData getFileInfo(int requestID, int infoType,
			String virDirPath) {
		GetFileInfoResultData bData = new GetFileInfoResultData();
		
		Cursor cursor = null;
		
		String selection;
		// A one-element projection: the physical-path branch stores a single DATA column name in
		// it and later reads that column back by name.
		String[] projection = new String[1];
		
		// 0 for image, 1 for audio, 2 for video;
		int mediaFileType = 0;
		int pathIndex         = 0; //0 for original file,1 for JPEG_SM transcoded, 2 for JPEG_TN
		
		if( null == virDirPath || -1 == virDirPath.indexOf('/')) {
			bData.mErrorCode = -1;
		} else {
			//virDirPath is 000/0/tag/mediaFileID
			Log.d(TAG, "xbox &jpeg_sm, virDirPath = " + virDirPath);
			// The "jpeg_sm" test looks anywhere in the path but the removal cuts the last 7
			// characters, so the marker is expected at the end; everything from the last '.' is
			// then cut too. For example "000/0/B/57.jpg&jpeg_sm" becomes "000/0/B/57.jpg&" and
			// then "000/0/B/57".
			if(virDirPath.indexOf("jpeg_sm") != -1){
				pathIndex = 1;
				Log.d(TAG, " xbox &jpeg_sm, it is for JPEG_SM transcoded image");
				virDirPath = virDirPath.substring(0, virDirPath.length() - "jpeg_sm".length());	
				
				Log.d(TAG, "&jpeg_sm, removed &jpeg_sm, virDirPath = " + virDirPath);	
				
				if(virDirPath.indexOf(".") != -1 ) {
					virDirPath = virDirPath.substring(0, virDirPath.lastIndexOf("."));
				}
				
				Log.d(TAG, "&jpeg_sm, final converted virDirPath = " + virDirPath);
				
			} else if (virDirPath.indexOf("JPEG_TN") != -1){
				// The thumbnail marker is matched in upper case, unlike "jpeg_sm", and only its 7
				// characters are removed; no extension is stripped in this branch.
				pathIndex = 2;
				Log.d(TAG, "&jpeg_tn, it is for JPEG_TN thumbnail image");
				
				virDirPath     = virDirPath.substring(0, virDirPath.length() - "JPEG_TN".length());
				
				Log.d(TAG, "&jpeg_tn, removed &jpeg_tn, virDirPath = " + virDirPath);
				Log.d(TAG, "&jpeg_tn, final converted virDirPath = " + virDirPath);
				
			}
			
			
			Log.d(TAG, "xbox 1 virDirPath = " + virDirPath);	
			String logicalFolder;
			// start is computed before the "/0/" test; when "/0/" is absent indexOf gives -1, so
			// start is 2, but it is used only in the branch where "/0/" was found.
			int start = virDirPath.indexOf("/0/") + "/0/".length();
			Log.d(TAG, "virDirPath.indexOf/0/ "+start);
			Log.d(TAG, "virDirPath.indexOf/// 3 "+virDirPath.indexOf('/', 3));
			// With "/0/" the folder is the segment that follows it: for "000/0/B/57", start is 6
			// and the folder is "B". Without it the folder is everything before the last '/':
			// "C/1142/57" gives "C/1142".
			if( virDirPath.indexOf("/0/") != -1){
				logicalFolder = virDirPath.substring(start, 
						virDirPath.indexOf('/', start));
				Log.d(TAG, "start at 1 :logicalFolder = " + logicalFolder);
			} else {
				logicalFolder = virDirPath.substring(0, 
						virDirPath.lastIndexOf('/'));
				
				Log.d(TAG, "start at 0 :logicalFolder = " + logicalFolder);
				
			}
	
			// The folder must be in the tree, so paths under an unshared media type, or under a
			// sub-folder dropped by updateLogicalFolderTree, fail with -1.
			if(false == mLogicalFolderTree.containsKey(logicalFolder)) {
				bData.mErrorCode = -1;
			} else {
				//virDirPath is 000/0/tag/mediaFileID
				String id = virDirPath.substring(virDirPath.lastIndexOf('/')+1, 
						virDirPath.length());
				
				Log.d(TAG, "id b4 = " + id);
				
				// Set before the folder number and the row are checked; the checks below reset it
				// to -1 when the folder has no number or, for infoType 1, when no row matches.
				bData.mErrorCode = 0;
				//the request file is hit, return the virtual path as the object id
				bData.mObjectID = virDirPath;
					
				// The folder number picks the MediaStore table: picture numbers give 0, music
				// numbers 1 and video numbers 2. A number with no case, such as 1142 of a
				// generated date-taken folder named without "/0/", keeps the default 0 and is
				// looked up as an image.
				if(mLogicalFolderID.get(logicalFolder) != null) {
					switch((int)mLogicalFolderID.get(logicalFolder).longValue())	{
						case ((int)PICTURES_FOLDER):
						case 111:
						case ((int)PICTURES_DATETAKEN_FOLDER):
						case ((int)PICTURES_ALBUM_FOLDER):
						case ((int)PICTURES_SUB_FOLDER):
						case ((int)PICTURES_ALBUM_UNKNOWN_FOLDER):
						    mediaFileType = 0;
							break;
						case ((int)MUSIC_FOLDER):
						case 121:
						case ((int)MUSIC_ALBUM_FOLDER):
						case ((int)MUSIC_ARTIST_FOLDER):
						case ((int)MUSIC_GENRE_FOLDER):
						case ((int)MUSIC_PLAYLISTS_FOLDER):
							mediaFileType = 1;
							break;
						case ((int)VIDEO_FOLDER):
						case 131:
						case ((int)VIDEO_ACTOR_FOLDER):
						case ((int)VIDEO_GENRE_FOLDER):
						case ((int)VIDEO_ALBUM_FOLDER):
						case ((int)VIDEO_SUB_FOLDER):
							mediaFileType = 2;
							break;
						default:
							break;
					}			

					// The id is quoted with DatabaseUtils.sqlEscapeString, so "57" becomes _id =
					// '57'; the _ID constant is the same "_id" column name in the image, audio and
					// video tables, which lets one selection serve all three.
					selection = MediaStore.Images.Media._ID + " = " + DatabaseUtils.sqlEscapeString(id);
					Log.d(TAG, "id after = " + id);
					
					// infoType 0 delegates to getFileInfoForHttpGet with the media type and the
					// transcode index worked out above; 1 reads the DATA column here; other values
					// leave only the object ID and error code set.
					switch(infoType) {
					   case 0:
							
						   Log.d(TAG, "start to handle http-get request, fileType = " 
									+ mediaFileType);
							
								DlnaDataSourceCommonUtility.getFileInfoForHttpGet(mediaFileType, 
										mContentResolver, selection, bData, pathIndex);
									
						       break;
					   case 1:
							// Each media type queries its own external-content table with the same
							// _id selection.
							switch(mediaFileType){
							case 0:
								
								projection[0] = MediaStore.Images.Media.DATA;
								
								try {
									cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												projection, selection, null, null);
								} catch (Exception e) {
									
								}
								
								break;
							case 1:
								
								projection[0] = MediaStore.Audio.Media.DATA;
								try {
									cursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
												projection, selection, null, null);
								} catch (Exception e) {
									
								}
								
								break;
							case 2:
								projection[0] = MediaStore.Video.Media.DATA;
								
								try {
									cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
											projection, selection, null, null);
								} catch (Exception e) {
									
								}
								break;
							}
						
							// A null cursor leaves mPhysicalPathFileName unset and the error code
							// as it was.
							if(null != cursor){
								if(cursor.moveToFirst()) {
									// The cursor holds only the projected column, so its index is
									// looked up by that same name.
									int index = cursor.getColumnIndex(projection[0]);
									
									bData.mPhysicalPathFileName = cursor.getString(index);
								} else {
									bData.mErrorCode = -1;
								}
								// Closed on both outcomes because the cursor is local to this
								// call.
								cursor.close();
							}
													
						   break;
					   default:
						   break;
				    }
				    
					Log.d(TAG, "physical path file name = " + bData.mPhysicalPathFileName);
				
					
				} else {
					bData.mErrorCode = -1;
				}
			}
		}
		
		return bData;
	}
	
	/**
	 * Rebuilds the fixed folders after the shared list changes. The tree, flags and count are
	 * reset under the lock on this object, then buildLogicalFolderTree, also synchronized on this
	 * object, refills the tree in a second locked step; mLogicalFolderID is not touched, so the
	 * fixed numbers from init stay valid.
	 */
	@Override
	public void updateLogicalFolderTree(String sharedFolderList) {
		Log.d(TAG, "updateLogicalFolderTree, sharedFolderList is " + sharedFolderList);
		
        synchronized (this) {
        	mLogicalFolderTree.clear();
        	isImageShared = false;
        	isAudioShared = false;
        	isVideoShared = false;
        	sharedFolderCount = 0;        	
		}
		buildLogicalFolderTree(sharedFolderList);
	}
	
	/**
	 * Adds fixed folders for each media type named in the list, then the root entry whose
	 * childCount is the number of types found. Matching is a case-insensitive substring test:
	 * "Image,Video" shares pictures and video and gives a root childCount of 2. It returns false
	 * and adds nothing, not even the root, for a null or empty list; otherwise it returns true.
	 * Entries already in the tree under the same keys are replaced.
	 */
	private synchronized boolean buildLogicalFolderTree(String sharedFolderList) {
		Log.d(TAG, "buildLogicalFolderTree, the sharedFolderList is " + sharedFolderList);
		if( null == sharedFolderList || sharedFolderList.length()==0 ) {
			return false;
		}
		
		// Reset here as well because init calls this method without clearing the count first.
		sharedFolderCount = 0;
		
		int index = 0;
		
		// Lowercasing makes "IMAGE" and "image" equivalent; the substring test also accepts any
		// longer word that contains the media name.
		sharedFolderList = sharedFolderList.toLowerCase();
		
		//set the images logical tree
		if(-1 != sharedFolderList.indexOf("image")) {
			sharedFolderCount++;
			isImageShared = true;
			index = 0;
			// The array only holds the new objects while they are filled in; the tree keeps the
			// references, and index just walks the slots.
			DlnaMsLogicalFolderMetaData[] image = new DlnaMsLogicalFolderMetaData[6];
			
			image[index] = new DlnaMsLogicalFolderMetaData();
			image[index].objectType = 0;
			image[index].parentID   = ROOT_OBJECT_ID;
			image[index].objectID   = PICTURES_TAG;
			image[index].title      = PICTURES;
			
			// childCount 4 matches the four children that getFirstLevelFolderData returns for
			// pictures; the unknown folder hangs under the album folder instead.
			image[index].childCount = 4;
			mLogicalFolderTree.put(PICTURES_TAG, image[index]);
			index++;
			
			//set the "all pictures" folder as the child of images
			image[index] = new DlnaMsLogicalFolderMetaData();
			image[index].objectType = 0;
			image[index].parentID   = PICTURES_TAG;
			image[index].objectID   = PICTURES_ALL_TAG;
			image[index].title      = MEDIA_ALL_PICTURES;
			
			image[index].childCount = 0;
			mLogicalFolderTree.put(PICTURES_ALL_TAG, image[index]);
			index++;
			
			//set the "by date taken" folder as the child of images
			image[index] = new DlnaMsLogicalFolderMetaData();
			image[index].objectType = 0;
			image[index].parentID   = PICTURES_TAG;
			image[index].objectID   = PICTURES_DATETAKEN_TAG;
			image[index].title      = MEDIA_DATA_TAKEN;
			
			image[index].childCount = 0;
			mLogicalFolderTree.put(PICTURES_DATETAKEN_TAG, image[index]);
			index++;
			
			//set the "by album" folder as the child of images
			image[index] = new DlnaMsLogicalFolderMetaData();
			image[index].objectType = 0;
			image[index].parentID   = PICTURES_TAG;
			image[index].objectID   = PICTURES_ALBUM_TAG;
			image[index].title      = MEDIA_ALBUM;
			
			// The album folder starts with one child, the unknown folder added below.
			image[index].childCount = 1;
			mLogicalFolderTree.put(PICTURES_ALBUM_TAG, image[index]);
			index++;			
		
			/** set the "sub folder" folder as the child of pictures */
			image[index] = new DlnaMsLogicalFolderMetaData();
			image[index].objectType = 0;
			image[index].parentID   = PICTURES_TAG;
			image[index].objectID   = PICTURES_FOLDER_TAG;
			image[index].title      = MEDIA_PICTURE_FOLDER;
			
			image[index].childCount = 0;
			mLogicalFolderTree.put(PICTURES_FOLDER_TAG, image[index]);
			index++;
					
			/** set the "unknown" folder as the child of "by album" */
			image[index] = new DlnaMsLogicalFolderMetaData();
			// Its parentID is the album tag "D", so it is a child of the picture album folder
			// rather than of pictures.
			image[index].objectType = 0;
			image[index].parentID   = PICTURES_ALBUM_TAG;
			image[index].objectID   = PICTURES_ALBUM_UNKNOWN_TAG;
			image[index].title      = MEDIA_ALBUM_UNKNOWN;
			
			image[index].childCount = 0;
			mLogicalFolderTree.put(PICTURES_ALBUM_UNKNOWN_TAG, image[index]);
			index++;		

		}

		//music, music/all, music/album, music/artist, music/genre, music/playlists
		if(-1 != sharedFolderList.indexOf("audio")) {
			/** register the id of the "playlists" folder */
			mLogicalFolderID.put(MUSIC_PLAYLISTS_TAG, MUSIC_PLAYLISTS_FOLDER);
			
			sharedFolderCount++;
			isAudioShared = true;
			index = 0;
			
			DlnaMsLogicalFolderMetaData[] audio = new DlnaMsLogicalFolderMetaData[6];
			
			audio[index] = new DlnaMsLogicalFolderMetaData();
			audio[index].objectType = 0;
			audio[index].parentID   = ROOT_OBJECT_ID;
			audio[index].objectID   = MUSIC_TAG;
			audio[index].title      = MUSIC;
			
			// Five children: all, album, artist, genre and playlists, the same five that
			// getFirstLevelFolderData lists for music.
			audio[index].childCount = 5;
			mLogicalFolderTree.put(MUSIC_TAG, audio[index]);
			index++;
			
			//set the "all music" folder as the child of audio
			audio[index] = new DlnaMsLogicalFolderMetaData();
			audio[index].objectType = 0;
			audio[index].parentID   = MUSIC_TAG;
			audio[index].objectID   = MUSIC_ALL_TAG;
			audio[index].title      = MEDIA_ALL_MUSIC;
			
			audio[index].childCount = 0;
			mLogicalFolderTree.put(MUSIC_ALL_TAG, audio[index]);
			index++;
						
			//set the "by album" folder as the child of audio
			audio[index] = new DlnaMsLogicalFolderMetaData();
			// Music grouping folders carry objectType 4 to 7 (album, artist, genre, playlists);
			// buildThirdLevelFolderData gives each generated child the same value as its parent.
			audio[index].objectType = 4;
			audio[index].parentID   = MUSIC_TAG;
			audio[index].objectID   = MUSIC_ALBUM_TAG;
			audio[index].title      = MEDIA_ALBUM;
			
			audio[index].childCount = 0;
			mLogicalFolderTree.put(MUSIC_ALBUM_TAG, audio[index]);			
			index++;
			
			//set the "by artist" folder as the child of audio
			audio[index] = new DlnaMsLogicalFolderMetaData();
			audio[index].objectType = 5;
			audio[index].parentID   = MUSIC_TAG;
			audio[index].objectID   = MUSIC_ARTIST_TAG;
			audio[index].title      = MEDIA_ARTIST;
			
			audio[index].childCount = 0;
			mLogicalFolderTree.put(MUSIC_ARTIST_TAG, audio[index]);
			index++;
			
			//set the "by genre" folder as the child of audio
			audio[index] = new DlnaMsLogicalFolderMetaData();
			audio[index].objectType = 6;
			audio[index].parentID   = MUSIC_TAG;
			audio[index].objectID   = MUSIC_GENRE_TAG;
			audio[index].title      = MEDIA_GENRE;
			
			audio[index].childCount = 0;
			mLogicalFolderTree.put(MUSIC_GENRE_TAG, audio[index]);
			index++;
			
			//set the "by playlists" folder as the child of audio
			audio[index] = new DlnaMsLogicalFolderMetaData();
			audio[index].objectType = 7;
			audio[index].parentID   = MUSIC_TAG;
			audio[index].objectID   = MUSIC_PLAYLISTS_TAG;
			audio[index].title      = MEDIA_PLAYLISTS;
			
			audio[index].childCount = 0;
			mLogicalFolderTree.put(MUSIC_PLAYLISTS_TAG, audio[index]);
			index++;

		}
		
		//video, video/all, video/actor, video/genre, video/album, video/folder
		if(-1 != sharedFolderList.indexOf("video")) {
			sharedFolderCount++;
			isVideoShared = true;
			index = 0;
			
			DlnaMsLogicalFolderMetaData[] video = new DlnaMsLogicalFolderMetaData[6];
			
			video[index] = new DlnaMsLogicalFolderMetaData();
			video[index].objectType = 0;
			video[index].parentID   = ROOT_OBJECT_ID;
			video[index].objectID   = VIDEO_TAG;
			video[index].title      = VIDEO;
			
			// Five children: all, actor, genre, album and folder, matching the five that
			// getFirstLevelFolderData lists for video.
			video[index].childCount = 5;
			mLogicalFolderTree.put(VIDEO_TAG, video[index]);
			index++;
			
			//set the "all video" folder as the child of video
			video[index] = new DlnaMsLogicalFolderMetaData();
			video[index].objectType = 0;
			video[index].parentID   = VIDEO_TAG;
			video[index].objectID   = VIDEO_ALL_TAG;
			video[index].title      = MEDIA_ALL_VIDEO;
			
			video[index].childCount = 0;
			mLogicalFolderTree.put(VIDEO_ALL_TAG, video[index]);
			index++;
						
			//set the "by actor" folder as the child of video
			video[index] = new DlnaMsLogicalFolderMetaData();
			video[index].objectType = 0;
			video[index].parentID   = VIDEO_TAG;
			video[index].objectID   = VIDEO_ACTOR_TAG;
			video[index].title      = MEDIA_ACTOR;
			
			video[index].childCount = 0;
			mLogicalFolderTree.put(VIDEO_ACTOR_TAG, video[index]);					
			index++;
			
			//set the "by gener" folder as the child of video
			video[index] = new DlnaMsLogicalFolderMetaData();
			video[index].objectType = 0;
			video[index].parentID   = VIDEO_TAG;
			video[index].objectID   = VIDEO_GENRE_TAG;
			video[index].title      = MEDIA_GENRE;
			
			video[index].childCount = 0;
			mLogicalFolderTree.put(VIDEO_GENRE_TAG, video[index]);
			index++;
			
			//set the "by album" folder as the child of video
			video[index] = new DlnaMsLogicalFolderMetaData();
			video[index].objectType = 0;
			video[index].parentID   = VIDEO_TAG;
			video[index].objectID   = VIDEO_ALBUM_TAG;
			video[index].title      = MEDIA_ALBUM;
			
			video[index].childCount = 0;
			mLogicalFolderTree.put(VIDEO_ALBUM_TAG, video[index]);
			index++;
			
			
			//set the "sub folder" folder as the child of video
			video[index] = new DlnaMsLogicalFolderMetaData();
			video[index].objectType = 0;
			video[index].parentID   = VIDEO_TAG;
			video[index].objectID   = VIDEO_FOLDER_TAG;
			video[index].title      = MEDIA_VIDEO_FOLDER;
			
			video[index].childCount = 0;
			mLogicalFolderTree.put(VIDEO_FOLDER_TAG, video[index]);
			index++;
		}
				
		// Built on every call that gets past the empty-list check, after the media types, so its
		// childCount is this call's count.
		DlnaMsLogicalFolderMetaData[] dlnaRoot = new DlnaMsLogicalFolderMetaData[1];
		
		dlnaRoot[0] = new DlnaMsLogicalFolderMetaData();
		
		//set the root folder, its child count is the number of shared media types
		dlnaRoot[0].objectType = 0;
		dlnaRoot[0].parentID   = ROOT_PARENT_ID;
		dlnaRoot[0].objectID   = ROOT_OBJECT_ID;
		dlnaRoot[0].title      = "";
				
		dlnaRoot[0].childCount = sharedFolderCount;
		mLogicalFolderTree.put(ROOT_OBJECT_ID, dlnaRoot[0]);

		return true;
	}

	/**
	 * Ready as soon as the constructor obtained a resolver; the folder tree may still be empty at
	 * that point.
	 */
	@Override
	public boolean isDataSourceReady() {
		return mContentResolver !=null;
	}
	
	/**
	 * Reads the tree and the shared flags under the same lock that buildLogicalFolderTree holds,
	 * so it never reads the tree while that method is filling it.
	 */
	private void getRootResultData(BrowseResultData data, int browseFlag, 
			String id, int startIndex, int  requestedCount) {
		Log.d(TAG, "getRootResultData");
		
		synchronized (this) {
			DlnaDataSourceCommonUtility.getRootResultData(mLogicalFolderTree, data, browseFlag,
					sharedFolderCount, isImageShared, isAudioShared, isVideoShared, 
					PICTURES_TAG, MUSIC_TAG, VIDEO_TAG, id, startIndex, requestedCount);
		}		
	}
		
	/**
	 * Handles the pictures, music and video folders. browseFlag 0 returns the folder itself; 1
	 * returns all of its fixed children in one list, since startIndex and requestedCount are not
	 * passed here. Any other flag leaves mResultList null and the counts untouched. Tree lookups
	 * give null entries for a media type that buildLogicalFolderTree did not add.
	 */
	private void getFirstLevelFolderData(int folderTag, BrowseResultData data, int browseFlag) {
		DlnaMsObjectMetaData[] result = null;
		
        Log.d(TAG, "getFirstLevelFolderData");
		
        switch(browseFlag) {
		case 0:  // return metadata only
			result = new DlnaMsObjectMetaData[1];
			
			data.mErrorCode = 0;
			data.mTotalMatches = 1;
			data.mNumberReturned = 1;
			data.mUpdateId = "0";
			
			switch(folderTag) {
			case (int)PICTURES_FOLDER:
				result[0] = mLogicalFolderTree.get(PICTURES_TAG);
				break;
			case (int)MUSIC_FOLDER:
				result[0] = mLogicalFolderTree.get(MUSIC_TAG);
				break;
			case (int)VIDEO_FOLDER:
				result[0] = mLogicalFolderTree.get(VIDEO_TAG);
				break;
			default:
			}
			
			break;
		case 1:
			
			//update the result data
			switch(folderTag) {
			case (int)PICTURES_FOLDER:
				// Four entries: the unknown folder is not listed here because it belongs to the
				// album folder.
				result = new DlnaMsObjectMetaData[4];
				
				data.mErrorCode = 0;
				data.mTotalMatches = 4;
				data.mNumberReturned = 4;
				data.mUpdateId = "0";
				
				result[0] = mLogicalFolderTree.get(PICTURES_ALL_TAG);
				result[1] = mLogicalFolderTree.get(PICTURES_DATETAKEN_TAG);				
				result[2] = mLogicalFolderTree.get(PICTURES_ALBUM_TAG);
				result[3] = mLogicalFolderTree.get(PICTURES_FOLDER_TAG);
				break;
			case (int)MUSIC_FOLDER:
				result = new DlnaMsLogicalFolderMetaData[5];

				data.mErrorCode = 0;
				data.mTotalMatches = 5;
				data.mNumberReturned = 5;
				data.mUpdateId = "0";
				
				result[0] = mLogicalFolderTree.get(MUSIC_ALL_TAG);
				result[1] = mLogicalFolderTree.get(MUSIC_ALBUM_TAG);
				result[2] = mLogicalFolderTree.get(MUSIC_ARTIST_TAG);				
				result[3] = mLogicalFolderTree.get(MUSIC_GENRE_TAG);	
				result[4] = mLogicalFolderTree.get(MUSIC_PLAYLISTS_TAG);
				break;
			case (int)VIDEO_FOLDER:
				result = new DlnaMsLogicalFolderMetaData[5];
				
				data.mErrorCode = 0;
				data.mTotalMatches = 5;
				data.mNumberReturned = 5;
				data.mUpdateId = "0";
				
				// Video children are listed as all, album, actor, genre, folder, which differs
				// from the order in which buildLogicalFolderTree inserts them.
				result[0] = mLogicalFolderTree.get(VIDEO_ALL_TAG);
				result[1] = mLogicalFolderTree.get(VIDEO_ALBUM_TAG);
				result[2] = mLogicalFolderTree.get(VIDEO_ACTOR_TAG);				
				result[3] = mLogicalFolderTree.get(VIDEO_GENRE_TAG);	
				result[4] = mLogicalFolderTree.get(VIDEO_FOLDER_TAG);
				break;
			default:
			}			
			break;
		default:
		}
		
		data.mResultList = result;
	}
	
	/**
	 * Lists every file of one media type or, for the unknown album, every image. The folder entry
	 * comes from the tree and the whole table is queried without a selection. browseFlag 0 returns
	 * the folder with childCount refreshed to the row count; 1 hands the cursor to
	 * buildTargetMediaData for the page starting at startingIndex. If the folder is not in the
	 * tree, nothing is written to data.
	 */
	private void getAllMediaFileMetaData(int folderTag, BrowseResultData data, String objectId,
			int browseFlag, int startingIndex,int requestedCount, String sortCriteria) {
		Log.d(TAG, "getAllMediaFileMetaData");
		
		DlnaMsLogicalFolderMetaData[] result = 
			new DlnaMsLogicalFolderMetaData[1];
				
		Cursor cursor = null;
		
		int count = 0;
		
		// Page size is capped at 30: requestedCount 10 gives 10, while 0 or 50 both give 30.
		if(requestedCount > 0 && requestedCount <= 30){
			count = requestedCount;
		} else {
			count = 30;
		}
		
		switch(folderTag){
			case 111:
			case ((int)PICTURES_ALBUM_UNKNOWN_FOLDER):
				// Both picture numbers query the same table; only the folder entry, and later the
				// tag given to buildTargetMediaData, differ.
				if((int)PICTURES_ALBUM_UNKNOWN_FOLDER == folderTag){
					Log.d(TAG, "try to query pictures/album/unknown in image table");
					result[0] = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(PICTURES_ALBUM_UNKNOWN_TAG);
				} else {
					Log.d(TAG, "try to query pictures/all in image table");
					result[0] = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(PICTURES_ALL_TAG);
				}
							
				try {
					cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
							DlnaDataSourceCommonUtility.IMAGE_ALL_PROJECTION,
							null,
							null,
							null);
				} catch (Exception e) {
					
				}							
				break;	
				
			case 121:
				Log.d(TAG, "try to query audio table");
				result[0] = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(MUSIC_ALL_TAG);

				try {
					cursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
							DlnaDataSourceCommonUtility.AUDIO_ALL_PROJECTION,
							null,
							null,
							null);
				} catch (Exception e) {
					
				}							
				
				break;
				
			case 131:
				Log.d(TAG, "try to query video table");
				result[0] = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(VIDEO_ALL_TAG);
					
				try {
					cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							DlnaDataSourceCommonUtility.VIDEO_ALL_PROJECTION,
							null,
							null,
							null);
				} catch (Exception e) {
					
				}	
				
				break;	
				
			default:
		}
		
		// A missing folder here means its media type was not added to the tree by
		// buildLogicalFolderTree.
		if(null == result[0]){
			Log.d(TAG, "fail to get related logical folder");
		} else {
			switch(browseFlag) {
			case 0:
				
				data.mErrorCode = 0;

				data.mTotalMatches = 1;
				data.mNumberReturned = 1;
				data.mUpdateId = "0";
				
				//update the folder child count
				if(null != cursor) {
					// Refreshing childCount on a metadata browse also changes the total that a
					// later child browse reports, since the case 1 branch prefers a non-zero
					// childCount.
					result[0].childCount = cursor.getCount();
					cursor.close();
				}
								
				data.mResultList = result;
				break;
				
			case 1:

				//update the result data
				switch(folderTag){
				case 111:
					
					// buildTargetMediaData receives the media number, the tag of the folder being
					// browsed, the open cursor and the page bounds startingIndex and count.
					DlnaDataSourceCommonUtility.buildTargetMediaData(111, PICTURES_ALL_TAG, data, cursor,
						mContentResolver, startingIndex, count);
					break;
				case ((int)PICTURES_ALBUM_UNKNOWN_FOLDER):
					
					// The unknown folder reuses the picture number 111 but passes its own tag.
					DlnaDataSourceCommonUtility.buildTargetMediaData(111, PICTURES_ALBUM_UNKNOWN_TAG, data, cursor,
						mContentResolver, startingIndex, count);
					break;
				case 121:
					
					DlnaDataSourceCommonUtility.buildTargetMediaData(121, MUSIC_ALL_TAG, data, cursor,
							mContentResolver, startingIndex, count);
					
					break;
				case 131:
					
					DlnaDataSourceCommonUtility.buildTargetMediaData(131, VIDEO_ALL_TAG, data, cursor,
							mContentResolver, startingIndex, count);
					break;
				default:
				}
				
				// A non-zero childCount, left by an earlier browse, wins over the live row count;
				// for example a stored 12 is reported even if the table now has 15 rows.
				if( result[0].childCount == 0 && null != cursor) {
					data.mTotalMatches = cursor.getCount();
				} else {
					data.mTotalMatches = result[0].childCount;
				}
				
				Log.d(TAG, "totalMatches = " + data.mTotalMatches);
				
				data.mUpdateId = "0";
		        data.mErrorCode = 0;
		        
		        // Closed only after buildTargetMediaData, which receives the open cursor.
		        if(null != cursor) {
		        	cursor.close();
		        }
							
				break;
			default:
			}			
		}
	}

	/**
	 * Handles the grouping folders. browseFlag 0 returns the folder entry alone. browseFlag 1 runs
	 * the grouping query for the folder, records the row count as the folder's childCount when it
	 * was 0, and hands the cursor to buildThirdLevelFolderData, which turns rows into sub-folders
	 * and may replace the totals with the number of distinct values. Other flags leave data
	 * untouched.
	 */
	private void getSecondLevelFolderData(int folderTag, BrowseResultData data, int browseFlag) {
		DlnaMsLogicalFolderMetaData[] result = null;
		String selection;
		Cursor cursor = null;
		
		Log.d(TAG, "try to get second level folder data");
		
		switch(browseFlag) {
		case 0:
			
			// return the folder metadata
			DlnaMsObjectMetaData[] metaData = new DlnaMsObjectMetaData[1];
			data.mErrorCode = 0;

			data.mTotalMatches = 1;
			data.mNumberReturned = 1;
			data.mUpdateId = "0";
			
			switch(folderTag){
			case (int)PICTURES_DATETAKEN_FOLDER:
				
				metaData[0] = mLogicalFolderTree.get(PICTURES_DATETAKEN_TAG);
				
				break;
			case (int)PICTURES_ALBUM_FOLDER:
			
				metaData[0] = mLogicalFolderTree.get(PICTURES_ALBUM_TAG);
				
				break;
			case (int)PICTURES_SUB_FOLDER:
				
				metaData[0] = mLogicalFolderTree.get(PICTURES_FOLDER_TAG);
				
				break;
			case (int)MUSIC_ALBUM_FOLDER:
				
				metaData[0] = mLogicalFolderTree.get(MUSIC_ALBUM_TAG);
				
				break;
			case (int)MUSIC_ARTIST_FOLDER:
				
				metaData[0] = mLogicalFolderTree.get(MUSIC_ARTIST_TAG);		
				
				break;
			case (int)MUSIC_GENRE_FOLDER:
				
				metaData[0] = mLogicalFolderTree.get(MUSIC_GENRE_TAG);
				
				break;
			case (int)MUSIC_PLAYLISTS_FOLDER:
				
				metaData[0] = mLogicalFolderTree.get(MUSIC_PLAYLISTS_TAG);
				
				break;					
			case (int)VIDEO_ACTOR_FOLDER:
				
				metaData[0] = mLogicalFolderTree.get(VIDEO_ACTOR_TAG);
				
				
				break;
			case (int)VIDEO_GENRE_FOLDER:
				
				metaData[0] = mLogicalFolderTree.get(VIDEO_GENRE_TAG);
				
				break;
			case (int)VIDEO_ALBUM_FOLDER:
				
				metaData[0] = mLogicalFolderTree.get(VIDEO_ALBUM_TAG);
				
				
				break;
				
			case (int)VIDEO_SUB_FOLDER:
				
				metaData[0] = mLogicalFolderTree.get(VIDEO_FOLDER_TAG);
				
				
				break;	
				
			default:
				Log.i(TAG, "invalid folder!");
			}
			
			// A number with no case leaves a null element in the single-entry list.
			data.mResultList = metaData;
			
			break;
		case 1:
			
			//get folder metadata
			result = new DlnaMsLogicalFolderMetaData[1];
			
			//get column info				
			switch(folderTag) {
			case (int)PICTURES_DATETAKEN_FOLDER:			
				Log.d(TAG, "try to get image picture datataken");
				
				result[0] = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(PICTURES_DATETAKEN_TAG);				
				// The "!= ''" filters drop rows whose column is empty; in SQL a NULL value fails
				// the comparison as well, so rows without a value are dropped too.
				selection = MediaStore.Images.Media.DATE_TAKEN + " != ''";
				try {
					cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
							PICTURES_DATETAKEN_PROJECTION_X,
							selection,
							null,
							null);
				} catch (Exception e) {
					Log.e(TAG, "PICTURES_DATETAKEN_FOLDER");
				}				
				break;						
			case (int)PICTURES_ALBUM_FOLDER:
				Log.d(TAG, "try to get image picture album");
	
				result[0] = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(PICTURES_ALBUM_TAG);
				selection = MediaStore.Images.Media.TITLE + " != ''";
				try {
					cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
							PICTURES_ALBUM_PROJECTION_X,
							selection,
							null,
							null);
				} catch (Exception e) {
					Log.e(TAG, "PICTURES_ALBUM_FOLDER");
				}				
				break;					
			case (int)PICTURES_SUB_FOLDER:
				Log.d(TAG, "try to get image picture folder");
				
				result[0] = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(PICTURES_FOLDER_TAG);
				selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " != ''";
				try {
					cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
							PICTURES_BUCKET_PROJECTION_X,
							selection,
							null,
							null);
				} catch (Exception e) {
					Log.e(TAG, "PICTURES_SUB_FOLDER");
				}	
				break;		
					
			case (int)MUSIC_ALBUM_FOLDER:
				Log.d(TAG, "try to get music album folder");
				result[0] = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(MUSIC_ALBUM_TAG);
				selection = MediaStore.Audio.Albums.ALBUM + " != ''";
				try {
					// Music albums come from the Albums table, so each row is already one album
					// and its _ID is the album's ID.
					cursor = mContentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
							MUSIC_ALBUM_PROJECTION_X,
							selection,
							null,
							null);
				} catch (Exception e) {
					Log.e(TAG, "MUSIC_ALBUM_FOLDER");
				}	
							
				break;
			case (int)MUSIC_ARTIST_FOLDER:
				Log.d(TAG, "try to get music artist folder");
				
				result[0] = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(MUSIC_ARTIST_TAG);				
				cursor = null;
				break;
			case (int)MUSIC_GENRE_FOLDER:
				Log.d(TAG, "try to get music genre folder");
				
				result[0] = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(MUSIC_GENRE_TAG);
				try {
					// Genres are queried without a selection, so every genre row, whatever its
					// name, gets a folder.
					cursor = mContentResolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, 
							MUSIC_GENRE_PROJECTION_X,
							null,
							null,
							null);
				} catch (Exception e) {
					Log.e(TAG, "MUSIC_GENRE_FOLDER");
				}			
				
				break;
			case (int)MUSIC_PLAYLISTS_FOLDER:
				Log.d(TAG, "try to get music playlist folder");
				
				result[0] = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(MUSIC_PLAYLISTS_TAG);
				selection = MediaStore.Audio.Playlists.NAME + " != ''";
				try {
					cursor = mContentResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, 
							MUSIC_PLAYLISTS_PROJECTION_X,
							selection,
							null,
							null);
				} catch (Exception e) {
					Log.e(TAG, "MUSIC_PLAYLISTS_FOLDER");
				}
				
				break;					
			case (int)VIDEO_ACTOR_FOLDER:
				Log.d(TAG, "try to get music actor folder");
				
				result[0] = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(VIDEO_ACTOR_TAG);
				selection = MediaStore.Video.Media.ARTIST+" != ''";
				try {
					cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							VIDEO_ACTOR_PROJECTION_X,
							selection,
							null,
							null);
				} catch (Exception e) {
					Log.e(TAG, "VIDEO_ACTOR_FOLDER");
				}
				break;
			case (int)VIDEO_GENRE_FOLDER:
				Log.d(TAG, "try to get video gener folder");
				
				result[0] = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(VIDEO_GENRE_TAG);
				selection = MediaStore.Video.Media.CATEGORY + " != ''";
				try {
					cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
							VIDEO_GENRE_PROJECTION_X,
							selection,
							null,
							null);
				} catch (Exception e) {
					Log.e(TAG, "VIDEO_GENRE_FOLDER");
				}				
				break;
			case (int)VIDEO_ALBUM_FOLDER:
				Log.d(TAG, "try to get video album folder");
				
				result[0] = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(VIDEO_ALBUM_TAG);
				selection = MediaStore.Video.Media.ALBUM +" != ''";
				try {
					cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
							VIDEO_ALBUM_PROJECTION_X,
							selection,
							null,
							null);
				} catch (Exception e) {
					Log.e(TAG, "VIDEO_ALBUM_FOLDER");
				}
				break;
				
			case (int)VIDEO_SUB_FOLDER: //make it as the video subfolder
				Log.d(TAG, "try to get video sub folder");
				
				result[0] = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(VIDEO_FOLDER_TAG);
				// The sub-folder grouping uses the same ALBUM column, filter and projection as
				// VIDEO_ALBUM_FOLDER; only the tag and the parentID of the generated folders
				// differ.
				selection = MediaStore.Video.Media.ALBUM +" != ''";
				try {
					cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
							VIDEO_ALBUM_PROJECTION_X,
							selection,
							null,
							null);
				} catch (Exception e) {
					Log.e(TAG, "VIDEO_SUB_FOLDER");
				}
				break;
				
			default:
				Log.i(TAG, "invalid folderTag");				
			}
			
			Log.d(TAG, "finished query");

			// mErrorCode is 0 on every path of this branch; when the folder is missing from the
			// tree the total is 0 and buildThirdLevelFolderData still runs on the cursor.
			data.mErrorCode = 0;
			
			if(null == result[0]) {
				data.mTotalMatches = 0;
				Log.d(TAG, "folder1[0]==null, total match count is 0!!");
			} else {
				// For grouping queries the stored childCount is the raw row count: with three
				// videos by two actors it becomes 3, while buildThirdLevelFolderData then reports
				// 2 for this browse.
				if( null != result[0] && result[0].childCount == 0 && null != cursor) {
					result[0].childCount = cursor.getCount();
					data.mTotalMatches = cursor.getCount();
				} else {
					data.mTotalMatches = result[0].childCount;
				}
			} 
			        
			data.mUpdateId = "0";
			
			// Runs before the cursor is closed because it reads the rows; it also writes the
			// sub-folders into both maps, which getThirdLevelFolderData needs later.
			buildThirdLevelFolderData(folderTag, data, cursor);
			
			if(null != cursor) {
				cursor.close();
			}
			
			break;
		}
	}

	/**
	 * Turns each row of the grouping query into a sub-folder with ID tag/(base + row _ID), reusing
	 * the one already in the tree, and registers its numeric ID. The folders by value (picture
	 * folders, video actors, genres, albums and folders) take only the first row of each value. A
	 * null cursor leaves mResultList and mNumberReturned unset.
	 */
	private void buildThirdLevelFolderData(int folderTag, BrowseResultData data, Cursor cursor) {
		Log.d(TAG, "try to build the third level logical folders");
		
		/** save the generated folder into the logical folder tree */
		if(cursor != null) {
			// mNumberReturned starts as the full row count, since grouping folders have no paging.
			// A case that merges rows of the same value sets the count of its folders.
			int rowCount = cursor.getCount();
			data.mNumberReturned = rowCount;
			
			// Sized to the row count; the cases that merge rows fill only the front of it and set
			// mNumberReturned to the distinct count, leaving the later slots null.
			data.mResultList = new DlnaMsLogicalFolderMetaData[rowCount];
			// Each loop below calls moveToNext exactly once per iteration on every path, so
			// iteration i reads row i; dropping a call would make later folders reuse an earlier
			// row.
			cursor.moveToFirst();
			// Distinct values already turned into folders, shared by the video actor, genre and
			// album cases.
			ArrayList<String> groups = new ArrayList<String>();
			
			switch(folderTag) {
			case (int)PICTURES_DATETAKEN_FOLDER:
				
				Log.d(TAG, "the subfolders of image datataken is ="+rowCount);
				
				// No merging here: each image row with a date becomes its own folder, titled with
				// the raw DATE_TAKEN value that getThirdLevelFolderData later matches with "= ?".
				for(int i=0; i< rowCount; i++) {
					
					int index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
					String id = PICTURES_DATETAKEN_TAG + "/" + 
					(PICTURES_DATETAKEN_SUB_FOLDER_BASE_X + cursor.getInt(index));
					
					Log.d(TAG, "objectID = " +id );
					
					// An ID already in the tree means an earlier browse created it; reusing that
					// object keeps its stored childCount and skips both map writes.
					if(mLogicalFolderTree.containsKey(id)) {
						DlnaMsLogicalFolderMetaData folder = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(id);
						
						//add the folder ptr to result
						data.mResultList[i] = folder;
						
						Log.d(TAG, "logical folder tree has contained this picture datataken");
						cursor.moveToNext();
					} else {
						Log.d(TAG, "try to create a new picture datetaken sub folder");
						
						// index still points at the _ID column here; it is redirected to the title
						// column only after the folder number has been computed from it, so
						// reordering these steps would store the wrong number.
						DlnaMsLogicalFolderMetaData folder = new  DlnaMsLogicalFolderMetaData();	
						
						//insert the logical folder tag
						folder.objectID = id;
						
						//insert the index for folder tag
						mLogicalFolderID.put(folder.objectID, PICTURES_DATETAKEN_SUB_FOLDER_BASE_X + cursor.getLong(index));
				
						//insert the title
						index = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
						folder.title = cursor.getString(index);
						
						//set the chlidcount
						folder.childCount = 0;
						
						//set the type
						folder.objectType = 0;
						
						//set the parent
						folder.parentID = PICTURES_DATETAKEN_TAG;
						
						//add the folder ptr to logical folder tree
						mLogicalFolderTree.put(folder.objectID, folder);
						
						//add the folder ptr to result
						data.mResultList[i] = folder;
						
						cursor.moveToNext();
					}				
				}
				break;
				
			case (int)PICTURES_ALBUM_FOLDER:
				
				Log.d(TAG, "the subfolders of image album is ="+rowCount);
				
				// Each image row with a non-empty TITLE becomes its own album folder, numbered
				// from the image's _ID with base 1000: _ID 57 gives "D/1057".
				for(int i=0; i< rowCount; i++) {
					
					int index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
					String id = PICTURES_ALBUM_TAG + "/" + 
					(PICTURES_ALBUM_SUB_FOLDER_BASE_X + cursor.getInt(index));
					
					Log.d(TAG, "objectId = " +id );
					
					if(mLogicalFolderTree.containsKey(id)) {
						DlnaMsLogicalFolderMetaData folder = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(id);
						
						//add the folder ptr to result
						data.mResultList[i] = folder;
						
						Log.d(TAG, "logical folder tree has contained this picture album");
						cursor.moveToNext();
					} else {
						Log.d(TAG, "try to create a new picture album sub folder");
						
						DlnaMsLogicalFolderMetaData folder = new  DlnaMsLogicalFolderMetaData();	
						
						//insert the logical folder tag
						folder.objectID = id;
						
						//insert the index for folder tag
						mLogicalFolderID.put(folder.objectID, PICTURES_ALBUM_SUB_FOLDER_BASE_X + cursor.getLong(index));
												
						//insert the title
						index = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
						folder.title = cursor.getString(index);
						
						//set the chlidcount
						folder.childCount = 0;
						
						//set the type
						folder.objectType = 0;
						
						//set the parent
						folder.parentID = PICTURES_ALBUM_TAG;
						
						//add the folder ptr to logical folder tree
						mLogicalFolderTree.put(folder.objectID, folder);
						
						//add the folder ptr to result
						data.mResultList[i] = folder;
						
						cursor.moveToNext();
					}				
				}
				break;		
				
			case (int)PICTURES_SUB_FOLDER:
				   
				
				// Two passes over the same rows: the first only counts distinct
				// BUCKET_DISPLAY_NAME values to size the result, the second rewinds and creates
				// one folder from the first row of each value.
				ArrayList<String> arr_bucket = new ArrayList<String>();
				
				// ss is declared inside this case; because all cases of a switch share one scope,
				// the VIDEO_SUB_FOLDER case below assigns and uses the same variable, so moving
				// this declaration into a block breaks that case.
				String ss;
				Log.d(TAG, "the subfolders of image subFolder is ="+rowCount);
				for(int i=0; i< rowCount; i++) {
					  ss = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				if(false == arr_bucket.contains(ss))
				    {
						arr_bucket.add(ss); 
				        cursor.moveToNext();
				    }
					else 					
					{
						cursor.moveToNext();
					}									
				}		
				
				// One slot more than the distinct count; ll counts the filled slots, and
				// mNumberReturned below counts only those.
				data.mResultList = new DlnaMsLogicalFolderMetaData[arr_bucket.size()+1];	
				   Log.d(TAG, "arr_bucket.size"+arr_bucket.size());
						cursor.moveToFirst();	
						// Cleared so the second pass can reuse the list to spot the first row of
						// each bucket.
						arr_bucket.clear();
						int ll=0;
				for(int i=0; i< rowCount; i++) {
					ss = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					
				if(false == arr_bucket.contains(ss))
				    {
						arr_bucket.add(ss); 
					
					int index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
					// Bucket folders use the album base 1000 under tag "16": an image with _ID 57
					// that comes first in its bucket gives "16/1057", and getThirdLevelFolderData
					// later lists the bucket by its title, not by that _ID.
					String id = PICTURES_FOLDER_TAG + "/" + 
					(PICTURES_ALBUM_SUB_FOLDER_BASE_X + cursor.getInt(index));
					
					Log.d(TAG, "objectID = " +id );
					
					if(mLogicalFolderTree.containsKey(id)) {
						DlnaMsLogicalFolderMetaData folder = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(id);
						
						//add the folder ptr to result
						data.mResultList[ll] = folder;
						ll++;
						
						Log.d(TAG, "logical folder tree has contained this picture album");
						cursor.moveToNext();
					} else {
						Log.d(TAG, "ll = ,i = "+ ll+", "+i);
						Log.d(TAG, "try to create a new picture sub folder");
						
						DlnaMsLogicalFolderMetaData folder = new  DlnaMsLogicalFolderMetaData();	
						
						//insert the logical folder tag
						folder.objectID = id;
						
						//insert the index for folder tag
						mLogicalFolderID.put(folder.objectID, PICTURES_ALBUM_SUB_FOLDER_BASE_X + cursor.getLong(index));
												
						//insert the title
						index = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
						folder.title = cursor.getString(index);
						
						//set the chlidcount
						folder.childCount = 0;
						
						//set the type
						folder.objectType = 0;
						
						//set the parent
						folder.parentID = PICTURES_FOLDER_TAG;
						
						//add the folder ptr to logical folder tree
						mLogicalFolderTree.put(folder.objectID, folder);
						
						//add the folder ptr to result
						data.mResultList[ll] = folder;
						ll++;
						
						cursor.moveToNext();
					}				
				}
				else
				    cursor.moveToNext();
				}				
				// Both counts become the number of distinct buckets, replacing the raw row count
				// set by getSecondLevelFolderData.
				data.mNumberReturned = arr_bucket.size();
				data.mTotalMatches = arr_bucket.size();
				Log.d(TAG, "the returned subfolders of image subFolder is ="+data.mNumberReturned);
				
				break;
				
			case (int)MUSIC_ALBUM_FOLDER:
			
				// Rows come from the Albums table, so no merging is needed; the album _ID plus
				// 1200 forms the number, so album 9 gives "7/1209".
				Log.d(TAG, "the subfolders of music album is ="+rowCount);
				
				for(int i=0; i< rowCount; i++) {
					
					int index = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
					String id = MUSIC_ALBUM_TAG + "/" + 
					(MUSIC_ALBUM_SUB_FOLDER_BASE_X + cursor.getInt(index));
					
					Log.d(TAG, "objectID = " +id );
					
					if(mLogicalFolderTree.containsKey(id)) {
						DlnaMsLogicalFolderMetaData folder = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(id);
						
						//add the folder ptr to result
						data.mResultList[i] = folder;
						
						Log.d(TAG, "logical folder tree has contained this music album");
						cursor.moveToNext();
					} else {
						Log.d(TAG, "try to create a new music album sub folder");
						
						DlnaMsLogicalFolderMetaData folder = new  DlnaMsLogicalFolderMetaData();	
						
						//insert the logical folder tag
						folder.objectID = id;
						
						//insert the index for folder tag
						mLogicalFolderID.put(folder.objectID, MUSIC_ALBUM_SUB_FOLDER_BASE_X + cursor.getLong(index));
						
						//insert the title
						index = cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM);
						folder.title = cursor.getString(index);
						
						//set the chlidcount
						folder.childCount = 0;
						
						//set the type
						folder.objectType = 4;
						
						//set the parent
						folder.parentID = MUSIC_ALBUM_TAG;
						
						//add the folder ptr to logical folder tree
						mLogicalFolderTree.put(folder.objectID, folder);
						
						//add the folder ptr to result
						data.mResultList[i] = folder;
						
						cursor.moveToNext();
					}				
				}
							
				break;
			
			// Follows the music album pattern with the Artists _ID, base 1300 and objectType 5.
			case (int)MUSIC_ARTIST_FOLDER:
				
				Log.d(TAG, "the subfolders of music artis is ="+rowCount);
			
				for(int i=0; i< rowCount; i++) {
					
					int index = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
					String id = MUSIC_ARTIST_TAG + "/" + 
					(MUSIC_ARTIST_SUB_FOLDER_BASE_X + cursor.getInt(index));
					
					Log.d(TAG, "objectID = " +id );
					
					if(mLogicalFolderTree.containsKey(id)) {
						DlnaMsLogicalFolderMetaData folder = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(id);
						
						//add the folder ptr to result
						data.mResultList[i] = folder;
						
						Log.d(TAG, "logical folder tree has contained this music atist");
						cursor.moveToNext();
					} else {
						Log.d(TAG, "try to create a new music artist sub folder");
						
						DlnaMsLogicalFolderMetaData folder = new  DlnaMsLogicalFolderMetaData();	
						
						//insert the logical folder tag
						folder.objectID = id;
						
						//insert the index for folder tag
						mLogicalFolderID.put(folder.objectID, MUSIC_ARTIST_SUB_FOLDER_BASE_X + cursor.getLong(index));
						
						//insert the title
						index = cursor.getColumnIndex(MediaStore.Audio.ArtistColumns.ARTIST);
						folder.title = cursor.getString(index);
						
						//set the chlidcount
						folder.childCount = 0;
						
						//set the type
						folder.objectType = 5;
						
						//set the parent
						folder.parentID = MUSIC_ARTIST_TAG;
						
						//add the folder ptr to logical folder tree
						mLogicalFolderTree.put(folder.objectID, folder);
						
						//add the folder ptr to result
						data.mResultList[i] = folder;
						
						cursor.moveToNext();
					}				
				}				
							
				break;
			
			case (int)MUSIC_GENRE_FOLDER:
				
				Log.d(TAG, "the subfolders of music genre is ="+rowCount);
				
				// Genre folder numbers keep the genre _ID recoverable: genre 3 gives 1403, and
				// browsing "5/1403" subtracts 1400 to query the members of genre 3.
				for(int i=0; i< rowCount; i++) {
					
					int index = cursor.getColumnIndex(MediaStore.Audio.Genres._ID);
					String id = MUSIC_GENRE_TAG + "/" + 
					(MUSIC_GENRE_SUB_FOLDER_BASE_X + cursor.getInt(index));
					
					Log.d(TAG, "objectID = " +id );
					
					if(mLogicalFolderTree.containsKey(id)) {
						DlnaMsLogicalFolderMetaData folder = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(id);
						
						//add the folder ptr to result
						data.mResultList[i] = folder;
						
						Log.d(TAG, "logical folder tree has contained this music genre");
						cursor.moveToNext();
					} else {
						Log.d(TAG, "try to create a new music genre sub folder");
						
						DlnaMsLogicalFolderMetaData folder = new  DlnaMsLogicalFolderMetaData();	
						
						//insert the logical folder tag
						folder.objectID = id;
						
						//insert the index for folder tag
						mLogicalFolderID.put(folder.objectID, MUSIC_GENRE_SUB_FOLDER_BASE_X + cursor.getLong(index));
						
						//insert the title
						index = cursor.getColumnIndex(MediaStore.Audio.Genres.NAME);
						folder.title = cursor.getString(index);
						
						//set the chlidcount
						folder.childCount = 0;
						
						//set the type
						folder.objectType = 6;
						
						//set the parent
						folder.parentID = MUSIC_GENRE_TAG;
						
						//add the folder ptr to logical folder tree
						mLogicalFolderTree.put(folder.objectID, folder);
						
						//add the folder ptr to result
						data.mResultList[i] = folder;
						
						cursor.moveToNext();
					}				
				}				
						
				break;
			
			case (int)MUSIC_PLAYLISTS_FOLDER:
				
				Log.d(TAG, "the subfolders of music playlist is ="+rowCount);
				
				// Playlist 7 becomes "F/1507"; getThirdLevelFolderData subtracts 1500 to read that
				// playlist's member list.
				for(int i=0; i< rowCount; i++) {
					
					int index = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
					String id = MUSIC_PLAYLISTS_TAG + "/" + 
					(MUSIC_PLAYLISTS_SUB_FOLDER_BASE_X + cursor.getInt(index));
					
					Log.d(TAG, "objectID = " +id );
					
					if(mLogicalFolderTree.containsKey(id)) {
						DlnaMsLogicalFolderMetaData folder = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(id);
						
						//add the folder ptr to result
						data.mResultList[i] = folder;
						
						Log.d(TAG, "logical folder tree has contained this music playlist");
						cursor.moveToNext();
					} else {
						Log.d(TAG, "try to create a new music playlist sub folder");
						
						DlnaMsLogicalFolderMetaData folder = new  DlnaMsLogicalFolderMetaData();	
						
						//insert the logical folder tag
						folder.objectID = id;
						
						//insert the index for folder tag
						mLogicalFolderID.put(folder.objectID, MUSIC_PLAYLISTS_SUB_FOLDER_BASE_X + cursor.getLong(index));
						
						//insert the title
						index = cursor.getColumnIndex(MediaStore.Audio.PlaylistsColumns.NAME);
						folder.title = cursor.getString(index);
						
						//set the chlidcount
						folder.childCount = 0;
						
						//set the type
						folder.objectType = 7;
						
						//set the parent
						folder.parentID = MUSIC_PLAYLISTS_TAG;
						
						//add the folder ptr to logical folder tree
						mLogicalFolderTree.put(folder.objectID, folder);
						
						//add the folder ptr to result
						data.mResultList[i] = folder;
						
						cursor.moveToNext();
					}				
				}	
				
						
				break;								
			
			case (int)VIDEO_ACTOR_FOLDER:
				
				Log.d(TAG, "the subfolders of video actor is ="+rowCount);
				// Three videos with ARTIST values X, X, Y give two folders, made from the first
				// and third rows; groups.size() - 1 is the slot of the folder just added, so
				// filled slots stay packed at the front.
				for(int i=0; i< rowCount; i++) {
					// Videos with the same value share one folder, made from the first of them.
					String group = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ARTIST));
					if(groups.contains(group)) {
						cursor.moveToNext();
						continue;
					}
					groups.add(group);
					// The folder number comes from the first video of the group, so only that
					// video's _ID appears in the ID; the files are later found by the group's
					// title.
					int index = cursor.getColumnIndex(MediaStore.Video.Media._ID);
					String id = VIDEO_ACTOR_TAG + "/" + 
					(VIDEO_ACTOR_SUB_FOLDER_BASE_X + cursor.getInt(index));
					
					Log.d(TAG, "objectID = " +id );
					
					if(mLogicalFolderTree.containsKey(id)) {
						DlnaMsLogicalFolderMetaData folder = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(id);
						
						//add the folder ptr to result
						data.mResultList[groups.size() - 1] = folder;
						
						Log.d(TAG, "logical folder tree has contained this video actor");
						cursor.moveToNext();
					} else {
						Log.d(TAG, "try to create a new video actor sub folder");
						
						DlnaMsLogicalFolderMetaData folder = new  DlnaMsLogicalFolderMetaData();	
						
						//insert the logical folder tag
						folder.objectID = id;
						
						//insert the index for folder tag
						mLogicalFolderID.put(folder.objectID, VIDEO_ACTOR_SUB_FOLDER_BASE_X + cursor.getLong(index));
						
						//insert the title
						index = cursor.getColumnIndex(MediaStore.Video.Media.ARTIST);
						folder.title = cursor.getString(index);
						
						//set the chlidcount
						folder.childCount = 0;
						
						//set the type
						folder.objectType = 0;
						
						//set the parent
						folder.parentID = VIDEO_ACTOR_TAG;
						
						//add the folder ptr to logical folder tree
						mLogicalFolderTree.put(folder.objectID, folder);
						
						//add the folder ptr to result
						data.mResultList[groups.size() - 1] = folder;
						
						cursor.moveToNext();
					}				
				}				
					
				// Both counts become the distinct count, 2 in the example above, replacing the raw
				// row count.
				data.mNumberReturned = groups.size();
				data.mTotalMatches = groups.size();
				break;
			
			case (int)VIDEO_GENRE_FOLDER:
				Log.d(TAG, "the subfolders of video genre is ="+rowCount);
			
				// Same merging as the actor case, keyed on CATEGORY instead of ARTIST.
				for(int i=0; i< rowCount; i++) {
					// Videos with the same value share one folder, made from the first of them.
					String group = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.CATEGORY));
					if(groups.contains(group)) {
						cursor.moveToNext();
						continue;
					}
					groups.add(group);
					int index = cursor.getColumnIndex(MediaStore.Video.Media._ID);
					String id = VIDEO_GENRE_TAG + "/" + 
					(VIDEO_GENRE_SUB_FOLDER_BASE_X + cursor.getInt(index));
					
					Log.d(TAG, "objectID = " +id );
					
					if(mLogicalFolderTree.containsKey(id)) {
						
						DlnaMsLogicalFolderMetaData folder = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(id);
						
						//add the folder ptr to result
						data.mResultList[groups.size() - 1] = folder;
						
						Log.d(TAG, "logical folder tree has contained this video genre");
						cursor.moveToNext();
					} else {
						Log.d(TAG, "try to create a new video genre sub folder");
						
						DlnaMsLogicalFolderMetaData folder = new  DlnaMsLogicalFolderMetaData();	
						
						//insert the logical folder tag
						folder.objectID = id;
						
						//insert the index for folder tag
						mLogicalFolderID.put(folder.objectID, VIDEO_GENRE_SUB_FOLDER_BASE_X + cursor.getLong(index));
						
						//insert the title
						index = cursor.getColumnIndex(MediaStore.Video.Media.CATEGORY);
						folder.title = cursor.getString(index);
						
						//set the chlidcount
						folder.childCount = 0;
						
						//set the type
						folder.objectType = 0;
						
						//set the parent
						folder.parentID = VIDEO_GENRE_TAG;
						
						//add the folder ptr to logical folder tree
						mLogicalFolderTree.put(folder.objectID, folder);
						
						//add the folder ptr to result
						data.mResultList[groups.size() - 1] = folder;
						
						cursor.moveToNext();
					}				
				}			
						
				data.mNumberReturned = groups.size();
				data.mTotalMatches = groups.size();
				break;
			
			case (int)VIDEO_ALBUM_FOLDER:
				
				Log.d(TAG, "the subfolders of video album is ="+rowCount);
			
				for(int i=0; i< rowCount; i++) {
					// Videos with the same value share one folder, made from the first of them.
					String group = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ALBUM));
					if(groups.contains(group)) {
						cursor.moveToNext();
						continue;
					}
					groups.add(group);
					int index = cursor.getColumnIndex(MediaStore.Video.Media._ID);
					String id = VIDEO_ALBUM_TAG + "/" + 
					(VIDEO_ALBUM_SUB_FOLDER_BASE_X + cursor.getInt(index));
					
					Log.d(TAG, "objectID = " +id );
					
					if(mLogicalFolderTree.containsKey(id)) {
						DlnaMsLogicalFolderMetaData folder = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(id);
						
						//add the folder ptr to result
						data.mResultList[groups.size() - 1] = folder;
						
						Log.d(TAG, "logical folder tree has contained this video album");
						cursor.moveToNext();
					} else {
						Log.d(TAG, "try to create a new video album sub folder");
						
						DlnaMsLogicalFolderMetaData folder = new  DlnaMsLogicalFolderMetaData();	
						
						//insert the logical folder tag
						folder.objectID = id;
						
						//insert the index for folder tag
						mLogicalFolderID.put(folder.objectID, VIDEO_ALBUM_SUB_FOLDER_BASE_X + cursor.getLong(index));
						
						//insert the title
						index = cursor.getColumnIndex(MediaStore.Video.Media.ALBUM);
						folder.title = cursor.getString(index);
						
						//set the chlidcount
						folder.childCount = 0;
						
						//set the type
						folder.objectType = 0;
						
						//set the parent
						folder.parentID = VIDEO_ALBUM_TAG;
						
						//add the folder ptr to logical folder tree
						mLogicalFolderTree.put(folder.objectID, folder);
						
						//add the folder ptr to result
						data.mResultList[groups.size() - 1] = folder;
						
						cursor.moveToNext();
					}				
				}
										
				data.mNumberReturned = groups.size();
				data.mTotalMatches = groups.size();
				break;
									
			case (int)VIDEO_SUB_FOLDER:
				
				Log.d(TAG, "the subfolders of video SUB is ="+rowCount);
				
				// Same two-pass scheme as the picture bucket case, on the video ALBUM column with
				// tag "15" and base 1800.
				ArrayList<String> arr = new ArrayList<String>();

				for(int i=0; i< rowCount; i++) {
				    ss = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ALBUM));
				    
				    if(false == arr.contains(ss))
				    {
						arr.add(ss); //使用ArrayList的contains方法, 将没有的值写入arr中
				        cursor.moveToNext();
				    }
					else 
					
					{
						cursor.moveToNext();
					}
																		
				}				
				
				data.mResultList = new DlnaMsLogicalFolderMetaData[arr.size()+1];	
				   Log.d(TAG, "arr.size"+arr.size());
						cursor.moveToFirst();	
						arr.clear();
						int llv=0;
						
				for(int i=0; i< rowCount; i++) {
					ss = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ALBUM));
					
				if(false == arr.contains(ss))
				    {
						arr.add(ss); 
					
					int index = cursor.getColumnIndex(MediaStore.Video.Media._ID);
					// Same base as video albums: a video with _ID 3 that comes first in its album
					// gives "15/1803" here and "E/1803" in the album case.
					String id = VIDEO_FOLDER_TAG + "/" + 
					(VIDEO_ALBUM_SUB_FOLDER_BASE_X + cursor.getInt(index));
					
					Log.d(TAG, "objectID = " +id );
					
					if(mLogicalFolderTree.containsKey(id)) {
						DlnaMsLogicalFolderMetaData folder = (DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(id);
						
						//add the folder ptr to result
						data.mResultList[llv] = folder;
						
						Log.d(TAG, "logical folder tree has contained this video album");
						cursor.moveToNext(); llv++;
					} else {
						Log.d(TAG, "try to create a new video folder sub folder");
						
						DlnaMsLogicalFolderMetaData folder = new  DlnaMsLogicalFolderMetaData();	
						
						//insert the logical folder tag
						folder.objectID = id;
						
						//insert the index for folder tag
						mLogicalFolderID.put(folder.objectID, VIDEO_ALBUM_SUB_FOLDER_BASE_X + cursor.getLong(index));
						
						//insert the title
						index = cursor.getColumnIndex(MediaStore.Video.Media.ALBUM);
						folder.title = cursor.getString(index);
						
						//set the chlidcount
						folder.childCount = 0;
						
						//set the type
						folder.objectType = 0;
						
						//set the parent
						folder.parentID = VIDEO_FOLDER_TAG;
						
						//add the folder ptr to logical folder tree
						mLogicalFolderTree.put(folder.objectID, folder);
						
						//add the folder ptr to result
						data.mResultList[llv] = folder;
						llv++;
						
						cursor.moveToNext();
					}				
				}
				else
				    { cursor.moveToNext();} 
				}				
				data.mNumberReturned = arr.size();
				data.mTotalMatches = arr.size();	
				break;								
			default:
				Log.i(TAG, "invalide folder");
			}
			Log.d(TAG, "exit buildThirdLevelFolderData");
		}
	}

	/**
	 * Lists the files inside a generated sub-folder. The folder must be in the tree and have a
	 * number in mLogicalFolderID; the files are then queried by the folder's title or, for genres
	 * and playlists, by the ID recovered as number minus base, and a page is built by
	 * buildTargetMediaData. browseFlag 0 returns just the tree entry. An ID that fits no prefix,
	 * or whose folder is missing, leaves data as it came.
	 */
	private void getThirdLevelFolderData(BrowseResultData data, String objectID,
			int browseFlag, int startingIndex,int requestedCount, String sortCriteria) {		
		String selection;
		Cursor cursor = null;
		
		Log.d(TAG, "getThirdLevelFolderData, objectID =" + objectID);
		
		if(objectID == null) {
			Log.d(TAG, "objectID is null");
		} else {
			int count = 0;
			// Same cap as getAllMediaFileMetaData: at most 30 items per page, and 30 when none or
			// too many are requested.
			if(requestedCount > 0 && requestedCount <= 30){
				count = requestedCount;
			} else {
				count = 30;
			}
			
			Log.d(TAG, "start to get files under the specified logical folder");

			switch(browseFlag) {
			case 1:

				// A generated folder's ID is its tag, a slash and its number, so the branch is
				// picked by that prefix: "A/1622" is an actor folder although it holds "16".
				if(objectID.startsWith(PICTURES_DATETAKEN_TAG + "/")) {
					
					Log.d(TAG, "try to get file under sub_picture_datetaken");
					
					DlnaMsLogicalFolderMetaData folder = 
						(DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(objectID);
					
					if( folder != null && mLogicalFolderID.get(objectID) != null ) {
						// For title-based folders mediaID is only logged: "C/1142" gives 42, but
						// the query below matches every image whose DATE_TAKEN equals the folder's
						// title.
						long mediaID = mLogicalFolderID.get(objectID) - PICTURES_DATETAKEN_SUB_FOLDER_BASE_X;
						
						Log.d(TAG, "to query picture datetaken files in image table, picture datetaken id = " +
								mediaID);
						
						selection = MediaStore.Images.Media.DATE_TAKEN + " = ?";
						
						try {
							cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									DlnaDataSourceCommonUtility.IMAGE_ALL_PROJECTION,
									selection,
									new String[] {folder.title},
									null);
						} catch (Exception e) {
							Log.e(TAG, "PICTURES_DATETAKEN_TAG");
						}	
									
						Log.d(TAG, "try to build target objects");
						
						// The first browse stores the match count in the folder's childCount;
						// later browses report that stored value even if the store has changed
						// since.
						if( folder != null && folder.childCount == 0 && null != cursor) {
							folder.childCount = cursor.getCount();
							data.mTotalMatches = cursor.getCount();
						} else {
							data.mTotalMatches = folder.childCount;
						}
						
						Log.d(TAG, "total matched number = " + data.mTotalMatches);
						
						data.mUpdateId = "0";		        
				        data.mErrorCode = 0;
				        
						DlnaDataSourceCommonUtility.buildTargetMediaData(11, 
								objectID, data, cursor, mContentResolver, 
								startingIndex, count);
						
						if(null != cursor) {
							cursor.close();		
						}
					}					
				} else if ( objectID.startsWith(PICTURES_ALBUM_TAG + "/")) {
					
					Log.d(TAG, "try to get file under sub_picture_album");
					
					DlnaMsLogicalFolderMetaData folder = 
						(DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(objectID);
					
					if( folder != null && mLogicalFolderID.get(objectID)!= null) {
						long mediaID = mLogicalFolderID.get(objectID) - PICTURES_ALBUM_SUB_FOLDER_BASE_X;
						
						Log.d(TAG, "to query picture album files in image table, picture album id = " +
								mediaID);
						
						// Matching by TITLE lists every image sharing the title of the image that
						// created this folder.
						selection = MediaStore.Images.Media.TITLE + " = ?";
						       
						try {
							cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									DlnaDataSourceCommonUtility.IMAGE_ALL_PROJECTION,
									selection,
									new String[] {folder.title},
									null);
						} catch (Exception e) {
							Log.e(TAG, "PICTURES_ALBUM_TAG");
						}	
						
						Log.d(TAG, "try to build target objects");
						
						if( null != folder && folder.childCount == 0 && null != cursor) {
							folder.childCount = cursor.getCount();
							data.mTotalMatches = cursor.getCount();
						} else {
							data.mTotalMatches = folder.childCount;
						}
						
						Log.d(TAG, "total matched number = " + data.mTotalMatches);
						data.mUpdateId = "0";		        
				        data.mErrorCode = 0;
						
						DlnaDataSourceCommonUtility.buildTargetMediaData(
								111, 
								objectID, data, cursor, 
								mContentResolver, startingIndex, count);

						if(null != cursor) {
							cursor.close();
						}
					}
				} else if ( objectID.startsWith(PICTURES_FOLDER_TAG + "/")) {
							
					Log.d(TAG, "try to get file under sub_picture_FOLDER");
							
					DlnaMsLogicalFolderMetaData folder = 
						(DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(objectID);
							
					if( null != folder && mLogicalFolderID.get(objectID) != null) {
						long mediaID = mLogicalFolderID.get(objectID) - PICTURES_ALBUM_SUB_FOLDER_BASE_X;
								
						Log.d(TAG, "For the pic folder to query picture album files in image table, picture album id = " +
								mediaID);
								
						// Bucket folders match on BUCKET_DISPLAY_NAME, so every image in a bucket
						// with that display name is listed.
						selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
								       
						try {
							cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									DlnaDataSourceCommonUtility.IMAGE_ALL_PROJECTION,
									selection,
									new String[] {folder.title},
									null);
						} catch (Exception e) {
							Log.e(TAG, "PICTURES_FOLDER_TAG");
						}	
								
						Log.d(TAG, "try to build target objects");
								
						if( null != folder && folder.childCount == 0 && null != cursor) {
							folder.childCount = cursor.getCount();
							data.mTotalMatches = cursor.getCount();
						} else {
							data.mTotalMatches = folder.childCount;
						}
								
						Log.d(TAG, "total matched number = " + data.mTotalMatches);
						data.mUpdateId = "0";		        
					    data.mErrorCode = 0;
							
						DlnaDataSourceCommonUtility.buildTargetMediaData(
									111, 
									objectID, data, cursor, 
									mContentResolver, startingIndex, count);
								
						if(null != cursor) {
							cursor.close();
						}
					}
					
				} else if ( objectID.startsWith(MUSIC_PLAYLISTS_TAG + "/")) {
					
					Log.d(TAG, "try to get file under sub_music_playlist");
					
					DlnaMsLogicalFolderMetaData folder = 
						(DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(objectID);
					
					if( null != folder && mLogicalFolderID.get(objectID) != null) {
						// Here the number matters: "F/1507" gives playlist 7, whose member URI is
						// queried for audio IDs.
						long mediaID = mLogicalFolderID.get(objectID) - MUSIC_PLAYLISTS_SUB_FOLDER_BASE_X;
						
						Log.d(TAG, "to query music playlist files in audio table, music playlist id = " +
								mediaID);
						
						try {
							cursor = mContentResolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", mediaID),
									DlnaDataSourceCommonUtility. AUDIO_ALL_ID_PER_PLAYLIST,
									null,
									null,
									null);
						} catch (Exception e) {
							Log.e(TAG, "MUSIC_PLAYLISTS_TAG");
						}	
				 
						Log.d(TAG, "try to build target objects");
					
						if( null != folder && folder.childCount == 0 && null != cursor) {
							folder.childCount = cursor.getCount();
							data.mTotalMatches = cursor.getCount();
						} else {
							data.mTotalMatches = folder.childCount;
						}
					
						Log.d(TAG, "total matched number = " + data.mTotalMatches);			
						data.mUpdateId = "0";
				        data.mErrorCode = 0;
				        // An empty or missing member list ends with mErrorCode -1 and no list,
				        // overriding the 0 set just above.
				        if(null != cursor && 0 != cursor.getCount() ) {
				        	
				        	cursor.moveToFirst();
							// Builds an OR of quoted audio IDs, so members 12 and 15 give "_id
							// ='12' OR _id ='15'", then queries the audio table with it so the
							// page is built from full audio rows.
							StringBuffer yyBuffer = new StringBuffer();
							String yy;
							for(int y=0; y<cursor.getCount(); y++) {
								String tempS;
								if(0 == y) {
									tempS = "_id ='" + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)) + "'";
									yyBuffer.append(tempS);
								} else {
									tempS = " OR " + "_id ='" + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)) + "'";
									yyBuffer.append(tempS);
								}
								cursor.moveToNext();
							}
							// The member cursor is closed before the variable is reused for the
							// audio query.
							if(null != cursor){
								cursor.close();
							}
							
							yy = yyBuffer.toString();
							Log.d(TAG, "!!!!!!!!!!!select string = " + yy);
							cursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									   DlnaDataSourceCommonUtility. AUDIO_ALL_PROJECTION,
									   yy,
									   null,
									   null);
							
							DlnaDataSourceCommonUtility.buildTargetMediaData(
									121, objectID, data, cursor, 
							        mContentResolver, startingIndex, count);				
							if(null != cursor) {
								      cursor.close();
							        }
				        } else {
				        	data.mErrorCode = -1;
				        }
					}
					
				}
				else if ( objectID.startsWith(VIDEO_FOLDER_TAG + "/")) {
					
					Log.d(TAG, "try to get file under sub_video_folder");
					
					DlnaMsLogicalFolderMetaData folder = 
						(DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(objectID);
					
					if( folder != null && mLogicalFolderID.get(objectID)!= null) {
						long mediaID = mLogicalFolderID.get(objectID) - VIDEO_ALBUM_SUB_FOLDER_BASE_X;
						
						Log.d(TAG, "to query video album files in vide table, video album id = " +
								mediaID);
						
						// Video sub-folders match on ALBUM, the same column they were grouped by.
						selection = MediaStore.Video.Media.ALBUM + " = ?";
						
						try {
							cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									DlnaDataSourceCommonUtility.VIDEO_ALL_PROJECTION,
									selection,
									new String[] {folder.title},
									null);
						} catch (Exception e) {
							Log.e(TAG, "VIDEO_FOLDER_TAG");
						}			
						
						Log.d(TAG, "try to build target objects");
						
						if( folder != null && folder.childCount == 0 && null != cursor) {
							folder.childCount = cursor.getCount();
							data.mTotalMatches = cursor.getCount();
						} else {
							data.mTotalMatches = folder.childCount;
						}
						
						Log.d(TAG, "total matched number = " + data.mTotalMatches);
						data.mUpdateId = "0";		        
				        data.mErrorCode = 0;
						
						DlnaDataSourceCommonUtility.buildTargetMediaData(
								131, objectID, data, cursor, 
								mContentResolver, startingIndex, count);
						if(null != cursor) {
							cursor.close();
						}
					}					
				}
				else if ( objectID.startsWith(MUSIC_ALBUM_TAG + "/")) {
	
					Log.d(TAG, "try to get file under sub_music_album");
					
					DlnaMsLogicalFolderMetaData folder = 
						(DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(objectID);
					
					if( folder != null && mLogicalFolderID.get(objectID)!= null) {
						// mediaID is the album _ID but is only logged; the query matches audio
						// rows whose ALBUM equals the folder title.
						long mediaID = mLogicalFolderID.get(objectID) - MUSIC_ALBUM_SUB_FOLDER_BASE_X;
						
						Log.d(TAG, "to query music album files in audio table, music album id = " +
								mediaID);
						
						selection = MediaStore.Audio.Media.ALBUM + " = ?";
						
						try {
							cursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									DlnaDataSourceCommonUtility.AUDIO_ALL_PROJECTION,
									selection,
									new String[] {folder.title},
									null);
						} catch (Exception e) {
							Log.e(TAG, "MUSIC_ALBUM_TAG");
						}		
						
						Log.d(TAG, "try to build target objects");
						
						if( folder != null && folder.childCount == 0 && null != cursor) {
							folder.childCount = cursor.getCount();
							data.mTotalMatches = cursor.getCount();
						} else {
							data.mTotalMatches = folder.childCount;
						}
						
						Log.d(TAG, "total matched number = " + data.mTotalMatches);
						data.mUpdateId = "0";		        
				        data.mErrorCode = 0;
						
						DlnaDataSourceCommonUtility.buildTargetMediaData(121, 
								objectID, data, cursor, mContentResolver, startingIndex, count);
						if(null != cursor) {
							cursor.close();
						}
					}
					
				} else if ( objectID.startsWith(MUSIC_ARTIST_TAG + "/")) {
	
					Log.d(TAG, "try to get file under sub_music_artist");
					
					DlnaMsLogicalFolderMetaData folder = 
						(DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(objectID);
					
					if( folder != null && mLogicalFolderID.get(objectID)!= null) {
						long mediaID = mLogicalFolderID.get(objectID) - MUSIC_ARTIST_SUB_FOLDER_BASE_X;
						
						Log.d(TAG, "to query music artist files in audio table, music artist id = " +
								mediaID);
						
						selection = MediaStore.Audio.Media.ARTIST + " = ?";
						
						try {
							cursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									DlnaDataSourceCommonUtility.AUDIO_ALL_PROJECTION,
									selection,
									new String[] {folder.title},
									null);
						} catch (Exception e) {
							Log.e(TAG, "MUSCI_ARTIST_TAG");
						}					
						
						Log.d(TAG, "try to build target objects");
						
						if( folder != null && folder.childCount == 0 && null != cursor) {
							folder.childCount = cursor.getCount();
							data.mTotalMatches = cursor.getCount();
						} else {
							data.mTotalMatches = folder.childCount;
						}
						
						Log.d(TAG, "total matched number = " + data.mTotalMatches);
						data.mUpdateId = "0";		        
				        data.mErrorCode = 0;
						
						DlnaDataSourceCommonUtility.buildTargetMediaData(121, 
								objectID, data, cursor, mContentResolver, startingIndex, count);
						if(null != cursor) {
							cursor.close();
						}
					}
					
				} else if ( objectID.startsWith(MUSIC_GENRE_TAG + "/")) {
	
					Log.d(TAG, "try to get file under sub_music_genre");
					
					DlnaMsLogicalFolderMetaData folder = 
						(DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(objectID);
					
					if( folder != null && mLogicalFolderID.get(objectID)!= null) {
						// The genre _ID is used directly: "5/1403" queries the members of genre 3,
						// with no title match.
						long mediaID = mLogicalFolderID.get(objectID) - MUSIC_GENRE_SUB_FOLDER_BASE_X;
						
						Log.d(TAG, "to query music genre files in audio table, music genre id = " +
								mediaID);
						
						try {
							cursor = mContentResolver.query(MediaStore.Audio.Genres.Members.getContentUri("external", mediaID),
									DlnaDataSourceCommonUtility.AUDIO_ALL_PROJECTION,
									null,
									null,
									null);
						} catch (Exception e) {
							Log.e(TAG, "MUSIC_GENRE_TAG");
						}					
						
						Log.d(TAG, "try to build target objects");
						
						if( folder != null && folder.childCount == 0 && null != cursor) {
							folder.childCount = cursor.getCount();
							data.mTotalMatches = cursor.getCount();
						} else {
							data.mTotalMatches = folder.childCount;
						}
						
						Log.d(TAG, "total matched number = " + data.mTotalMatches);
						data.mUpdateId = "0";		        
				        data.mErrorCode = 0;
				        DlnaDataSourceCommonUtility.buildTargetMediaData(121, 
								objectID, data, cursor, mContentResolver, startingIndex, count);
						if(null != cursor) {
							cursor.close();
						}
					}
					
				} else if ( objectID.startsWith(VIDEO_ACTOR_TAG + "/")) {
	
					Log.d(TAG, "try to get file under sub_video_actor");
					
					DlnaMsLogicalFolderMetaData folder = 
						(DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(objectID);
					
					if( folder != null && mLogicalFolderID.get(objectID) != null) {
						// Actor folders match on the video ARTIST column, the one
						// buildThirdLevelFolderData grouped them by.
						long mediaID = mLogicalFolderID.get(objectID) - VIDEO_ACTOR_SUB_FOLDER_BASE_X;
						
						Log.d(TAG, "to query video actor files in audio table, video actor id = " +
								mediaID);
						
						selection = MediaStore.Video.Media.ARTIST + " = ?";
						
						try {
							cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									DlnaDataSourceCommonUtility.VIDEO_ALL_PROJECTION,
									selection,
									new String[] {folder.title},
									null);
						} catch (Exception e) {
							Log.e(TAG, "VIDEO_ACTOR_TAG");
						}
						
						Log.d(TAG, "try to build target objects");
						
						if( folder != null && folder.childCount == 0 && null != cursor) {
							folder.childCount = cursor.getCount();
							data.mTotalMatches = cursor.getCount();
						} else {
							data.mTotalMatches = folder.childCount;
						}
						
						Log.d(TAG, "total matched number = " + data.mTotalMatches);
						data.mUpdateId = "0";		        
				        data.mErrorCode = 0;
						
						DlnaDataSourceCommonUtility.buildTargetMediaData(131, 
								objectID, data, cursor, mContentResolver, startingIndex, count);

						if(null != cursor) {
							cursor.close();
						}
					}
					
				} else if ( objectID.startsWith(VIDEO_GENRE_TAG + "/")) {
	
					Log.d(TAG, "try to get file under sub_video_genre");
					
					DlnaMsLogicalFolderMetaData folder = 
						(DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(objectID);

					if( folder != null && mLogicalFolderID.get(objectID) != null) {
						long mediaID = mLogicalFolderID.get(objectID) - VIDEO_GENRE_SUB_FOLDER_BASE_X;
						
						Log.d(TAG, "to query video genre files in audio table, video genre id = " +
								mediaID);
						
						selection = MediaStore.Video.Media.CATEGORY + " = ?";
						
						try {
							cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									DlnaDataSourceCommonUtility.VIDEO_ALL_PROJECTION,
									selection,
									new String[] {folder.title},
									null);
						} catch (Exception e) {
							Log.e(TAG, "VIDEO_GENRE_TAG");
						}					
						
						Log.d(TAG, "try to build target objects");
						
						if( folder != null && folder.childCount == 0 && null != cursor) {
							folder.childCount = cursor.getCount();
							data.mTotalMatches = cursor.getCount();
						} else {
							data.mTotalMatches = folder.childCount;
						}
						
						Log.d(TAG, "total matched number = " + data.mTotalMatches);
						data.mUpdateId = "0";		        
				        data.mErrorCode = 0;
						
						DlnaDataSourceCommonUtility.buildTargetMediaData(131, 
								objectID, data, cursor, mContentResolver, startingIndex, count);
						if(null != cursor) {
							cursor.close();
						}
					}
					
				} else if ( objectID.startsWith(VIDEO_ALBUM_TAG + "/")) {
	
					Log.d(TAG, "try to get file under sub_video_album");
					
					DlnaMsLogicalFolderMetaData folder = 
						(DlnaMsLogicalFolderMetaData) mLogicalFolderTree.get(objectID);
					
					if( folder != null && mLogicalFolderID.get(objectID)!= null) {
						long mediaID = mLogicalFolderID.get(objectID) - VIDEO_ALBUM_SUB_FOLDER_BASE_X;
						
						Log.d(TAG, "to query video album files in audio table, video album id = " +
								mediaID);
						
						selection = MediaStore.Video.Media.ALBUM + " = ?";
							
						try {
							cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									DlnaDataSourceCommonUtility.VIDEO_ALL_PROJECTION,
									selection,
									new String[] {folder.title},
									null);
						} catch (Exception e) {
							Log.e(TAG, "VIDEO_ALBUM_TAG");
						}
						
						Log.d(TAG, "try to build target objects");
						
						if( folder != null && folder.childCount == 0 && null != cursor) {
							folder.childCount = cursor.getCount();
							data.mTotalMatches = cursor.getCount();
						} else {
							data.mTotalMatches = folder.childCount;
						}
						
						Log.d(TAG, "total matched number = " + data.mTotalMatches);
						data.mUpdateId = "0";		        
				        data.mErrorCode = 0;
						
						DlnaDataSourceCommonUtility.buildTargetMediaData(131, 
								objectID, data, cursor, mContentResolver, startingIndex, count);
						if(null != cursor) {
							cursor.close();
						}
					}
				} else {
					// An ID with no known prefix writes nothing to data.
					Log.d(TAG, "the objectID is invalid");
				}				
				
				break;
				
				
				
			// Metadata browse of a generated folder: the single entry is null when the ID is not
			// in the tree.
			case 0:
				
				//if is BROWSE_METADATA
				Log.d(TAG, "try to browse with metadata");
				
				DlnaMsObjectMetaData[] result = new DlnaMsObjectMetaData[1];
				
				data.mErrorCode = 0;

				data.mTotalMatches = 1;
				data.mNumberReturned = 1;
				
				result[0] = mLogicalFolderTree.get(objectID);
				data.mResultList = result;
				
				break;
				
			default:
			}
		}
	}
}
