/*
 * Holds only static final constants for the service's AIDL side and carries no state or behaviour,
 * so code on both ends of a call must agree on these exact values. They fall into groups: numeric
 * operation IDs and status codes, string keys for passing values, file-type and album-type values,
 * local storage paths, timeouts, intent actions with their extras, and backup and restore
 * component names.
 */
package com.motorola.vzw.vmm.util;

/**
 * This is the VMMServiceDefines class. All the definitions used in Aidl are defined here. These
 * defines should not be used by VMMUtils library user application. Defines needed by Applications are
 * defined in VMMDataDefines class.
 * 
 */
public class VMMServiceDefines {

	/* VMM Service operation ID's */
	public static final int GET_ALL_PICTURES            = 1;   
	/**
	 * The operation IDs run from 1 to 30 and tell the service which request to carry out.
	 */
	public static final int GET_ALL_PICTURE_ALBUMS      = 2;   
	public static final int GET_PICTURES_FROM_ALBUM     = 3;   
	public static final int GET_ALL_VIDEOS              = 4;   
	public static final int GET_ALL_VIDEO_ALBUMS        = 5;   
	public static final int GET_VIDEOS_FROM_ALBUM       = 6;   
	public static final int DOWNLOAD_MEDIA_MGR          = 7;   
	public static final int UPLOAD_FILE        			= 8;   
	public static final int UPLOAD_BACKUP_FILE 			= 8;   
	public static final int GET_FILE_INFO               = 9;   
	public static final int SHARE_MEDIA_AS_LINK         = 10;
	public static final int DELETE_VOS_MEDIA_CONTENT    = 11;   
	public static final int DELETE_VOS_COLLECTION_CONTENT = 12;   
	public static final int DOWNLOAD_MEDIA_PDL          = 13;   
	public static final int BACKUP_FILES		      	= 14;   
	public static final int GET_ALL_FILES				= 15;   
	public static final int GET_ALL_SONGS				= 16;   
	public static final int GET_ALL_MUSIC_ALBUMS		= 17;
	public static final int GET_ALL_MUSIC_ARTISTS		= 18;
	public static final int GET_ALL_MUSIC_GENRES		= 19;
	public static final int GET_ALL_MUSIC_PLAYLISTS 	= 20;
	public static final int GET_MUSIC_FROM_ALBUM		= 21;
	public static final int GET_MUSIC_FROM_ARTIST		= 22;
	public static final int GET_MUSIC_FROM_GENRE		= 23;
	public static final int GET_MUSIC_FROM_PLAYLIST		= 24;
	public static final int CREATE_SNAPSHOT 			= 25;		
	public static final int DELETE_SNAPSHOT 			= 26;		
    public static final int FETCH_MEDIA_MGR          	= 27;       
	public static final int FETCH_MEDIA          		= 28;       
    public static final int CANCEL_RESTORE_FILES		= 29;
	public static final int DOWNLOAD_MEDIA	      		= 30;


	// Execution Status
	public static final int EXECUTION_ERROR_NONE = 0;
	/**
	 * Success is 0 and this error is negative, so a caller can tell the two apart by sign alone.
	 */
	public static final int EXECUTION_ERROR_INVALID_REQUEST = -1;
	
	private static final int MIN_EXEC_REQ_ID = 0;

	/**
	 * Pairs with KEY_UPDATE_MAIN_TABLE below.
	 */
	public static final int  UPDATE_MAIN_TABLE       = 1;

	/* Keys used in Hux-VMMServer communication(VMM Service) */
	public static final String KEY_VMM_DATA_DEFINES = "VMM_DATA_DEFINES";
	/**
	 * These keys are string names that both sides of a call must spell the same way; changing one
	 * without changing the other side drops the value.
	 */
	public static final String KEY_UPDATE_MAIN_TABLE = "UPDATE_MAIN_TABLE";
	public static final String KEY_APP_PROJECTION = "APP_PROJECTION";
	public static final String KEY_APP_ID = "APP_ID";
	public static final String KEY_INDEX_ID = "INDEX_ID";
	public static final String KEY_FILE_TYPE = "FILE_TYPE";
	public static final String KEY_REMOTE_PATH = "REMOTE_PATH";
	public static final String KEY_FILE_SIZE = "FILE_SIZE";
	public static final String KEY_TRANSCODED_PATH = "TRANSCODED_PATH";
	public static final String KEY_MIME_TYPE = "MIME_TYPE";
	public static final String KEY_IS_FOLDER = "IS_FOLDER";
	public static final String KEY_THUMBNAIL_PATH = "THUMBNAIL_PATH";
	public static final String KEY_ABSOLUTE_SERVER_FILE_PATH = "ABSOLUTE_SERVER_FILE_PATH";
	public static final String KEY_CONTENT_TOKEN    = "CONTENT_TOKEN"; 
	public static final String KEY_EMAIL_ID    = "EMAIL_ID"; 
	public static final String KEY_EMAIL_SUBJECT = "EMAIL_SUBJECT";
	public static final String KEY_EMAIL_BODY = "EMAIL_BODY";
	public static final String KEY_MUSIC_PLAYLIST_ID = "MUSIC_PLAYLIST_ID";
	public static final String KEY_MUSIC_ID = "MUSIC_ID";
	public static final String KEY_DOWNLOAD_MEDIA_URI_LIST = "DOWNLOAD_MEDIA_URI_LIST";
	public static final String KEY_OPERATION_TYPE = "OPERATION_TYPE";
	public static final String KEY_LIST_VMM_DATA_DEFINES = "LIST_VMM_DATA_DEFINES";
	public static final String OBJECT_KEY = "OBJECT_KEY";
	public static final String KEY_APP_BUNDLE = "APP_BUNDLE";
	
	/**
	 * The values are distinct powers of two, so OR-ing them, as in 1|4 = 5, still shows which
	 * operations are included.
	 */
	public static final int OPERATION_DOWNLOAD = 1;
	public static final int OPERATION_SHARE = 2;
	public static final int OPERATION_RESTORE = 4;
	
	/**
	 * Declared long, unlike the int operation codes above, so it compares directly with long
	 * values.
	 */
	public static final long OPERATION_DONE = 1;

	/**
	 * 1000*60*60*2 gives 7,200,000, which is two hours if read as milliseconds; the product fits
	 * in an int before it is widened to long.
	 */
	public static final long REQUERY_TIMEOUT = 1000*60*60*2;
	/**
	 * 1000*60*2 gives 120,000, which is two minutes if read as milliseconds.
	 */
	public static final long OBJECT_ACTIVE_TIMEOUT = 1000*60*2;

	/**
	 * These are the file-type strings; the image and video values match the "PICTURE" and "MOVIE"
	 * examples given for the FILE_TYPE field in VMMDataDefines.
	 */
	public static final String FILE_TYPE_IMAGE = "PICTURE";
	public static final String FILE_TYPE_VIDEO = "MOVIE";
	public static final String FILE_TYPE_DOCUMENT = "DOCUMENT";
	public static final String FILE_TYPE_SONG = "SONG";
	
	//Repo name
	public static final String REPO_NAME = "VZMOBILE";
	
	//VMM meta location
	public static final String META = "/mnt/sdcard/VMM/meta";
	/**
	 * This is the parent of the browse and share directories below. All three end in "/", so a
	 * file name can be added straight on, while META has no trailing slash.
	 */
	public static final String LOCAL_NO_MEDIA_STORE = "/mnt/sdcard/VMM/";
	public static final String LOCAL_BROWSE_IMAGE_STORE = "/mnt/sdcard/VMM/browse-media/";
	public static final String LOCAL_SHARE_IMAGE_STORE = "/mnt/sdcard/VMM/share-media/";

	/**
	 * A single slash stands for the top of the remote tree.
	 */
	public static final String ROOT_REMOTE_PATH = "/";

	/**
	 * Unknown is 0, the default of an uninitialised int field, so an album that was never typed
	 * reads as unknown.
	 */
	public static final int ALBUM_TYPE_UNKNOWN = 0;
	public static final int ALBUM_TYPE_PICTURE = 1;
	public static final int ALBUM_TYPE_VIDEO = 2;	
	
	/*	Default album titles and ids */
	public static final String DEFAULT_PICTURE_ALBUM_DISPLAY_TITLE = "All Pictures";
	/**
	 * Each display title has an ID below: pictures go with the picture ID and videos with the
	 * movie ID.
	 */
	public static final String DEFAULT_MOVIE_ALBUM_DISPLAY_TITLE = "All Videos";
	public static final String DEFAULT_ALL_PICTURE_ALBUM_ID = "BUA_ALL_PICTURE_ALBUM_ID";
	public static final String DEFAULT_ALL_MOVIE_ALBUM_ID = "BUA_ALL_MOVIE_ALBUM_ID";

	/**
	 * 1000*60*50 gives 3,000,000, which is fifty minutes if read as milliseconds.
	 */
	public static final long PDL_EXPIRY_TIMEOUT = 1000*60*50;
	
	/**
	 * These are string keys naming notification texts and icon IDs for upload and download queue,
	 * progress, completion and failure.
	 */
	public static final String CANCEL_NOTIFICATION_KEY = "cancel_notification_key";
	public static final String VMM_UPLOAD_QUEUE_STRING_KEY = "upload_queue_string_key";
	public static final String VMM_DOWNLOAD_QUEUE_STRING_KEY = "download_queue_string_key";
	public static final String VMM_UPLOAD_PROGRESS_STRING_KEY = "upload_progress_string_key";
	public static final String VMM_DOWNLOAD_PROGRESS_STRING_KEY = "download_progress_string_key";
	public static final String VMM_PICTURE_ICON_ID_KEY = "picture_icon_id_key";
	public static final String VMM_MOVIE_ICON_ID_KEY = "movie_icon_id_key";
	public static final String VMM_MUSIC_ICON_ID_KEY = "music_icon_id_key";
	public static final String VMM_DOC_ICON_ID_KEY = "doc_icon_id_key";
	public static final String VMM_DOWNLOAD_COMPLETE_STRING_KEY = "download_complete_string_key";
	public static final String VMM_UPLOAD_COMPLETE_STRING_KEY = "upload_complete_string_key";
	public static final String VMM_DOWNLOAD_FAIL_STRING_KEY = "download_fail_string_key";
	public static final String VMM_UPLOAD_FAIL_STRING_KEY = "upload_fail_string_key";

	/**
	 * Each action here has a matching response action, and the extras below name the values
	 * carried with them.
	 */
	public static final String INTENT_CREATE_SNAPSHOT = "com.motorola.vzw.vmm.CREATE_SNAPSHOT";
	public static final String INTENT_CREATE_SNAPSHOT_RESPONSE = "com.motorola.vzw.vmm.CREATE_SNAPSHOT_RESPONSE";
	public static final String INTENT_DELETE_SNAPSHOT = "com.motorola.vzw.vmm.DELETE_SNAPSHOT";
	public static final String INTENT_DELETE_SNAPSHOT_RESPONSE = "com.motorola.vzw.vmm.DELETE_SNAPSHOT_RESPONSE";
	public static final String EXTRA_SNAPSHOT_ID = "SNAPSHOT_ID";
	public static final String EXTRA_ERROR_CODE = "ERROR_CODE";
	
	/**
	 * These sit beside the FETCH_MEDIA and CANCEL_RESTORE_FILES operation IDs above.
	 */
	public static final String INTENT_FETCH_MEDIA = "com.motorola.vzw.vmm.FETCH_MEDIA";
	public static final String INTENT_RESTORE_FILES = "com.motorola.vzw.vmm.RESTORE_FILES";
	public static final String INTENT_CANCEL_RESTORE_FILES = "com.motorola.vzw.vmm.CANCEL_RESTORE_FILES";
	
	/**
	 * Both class names start with BACKUP_MGR_PKGNAME, so that one package name can be paired with
	 * either class to address the backup or the restore service.
	 */
	public static final String BACKUP_MGR_CLASSNAME = "com.motorola.huxvmm.backup.BackupManagerService";
	public static final String BACKUP_MGR_PKGNAME = "com.motorola.huxvmm.backup";
	public static final String RESTORE_MGR_CLASSNAME = "com.motorola.huxvmm.backup.RestoreManagerService";

	/**
	 * These extras go with the restore response and give the total count plus the success, error
	 * and cancel counts, along with a flag for user cancellation.
	 */
	public static final String INTENT_RESTORE_FILES_RESPONSE = "com.motorola.vzw.vmm.RESTORE_FILES_RESPONSE";
	public static final String EXTRA_USER_CANCELLED = "USER_CANCELLED";
	public static final String EXTRA_TOTAL_RESTORE_COUNT = "TOTAL_RESTORE_COUNT";
	public static final String EXTRA_SUCCESS_RESTORE_COUNT = "SUCCESS_RESTORE_COUNT";
	public static final String EXTRA_ERROR_RESTORE_COUNT = "ERROR_RESTORE_COUNT";
	public static final String EXTRA_CANCEL_RESTORE_COUNT = "CANCEL_RESTORE_COUNT";									

	/**
	 * This action sits outside the snapshot and restore groups above.
	 */
	public static final String ACTION_SHOW_SERVER_FULL_NOTIFICATION = "com.motorola.vzw.vmm.SHOW_SERVER_FULL_NOTIFICATION";									
}
