/*
 * Turns Android MediaStore rows into DLNA content-directory objects for a media server, and works
 * out which file an HTTP GET should stream. The browse entry points getRootResultData,
 * buildTargetMediaData (a paged slice of a cursor) and getObjectMetaData (one item) fill a
 * BrowseResultData through the image, audio and video builders. Those builders set object IDs,
 * titles, dates, sizes, profiles and resource URLs. getFileInfoForHttpGet maps a selection and a
 * resource index to a physical file, and generates reduced JPEGs and thumbnails on demand.
 * Generated files are tracked in two static ring buffers that the init methods reset.
 * DlnaCdsManager.mCpTypeDlna decides which projections and profile columns are used.
 */
package com.motorola.Dlna;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.motorola.Dlna.Dmc.DlnaDrmCheck;
import com.motorola.android.dlna.mediaserver.DlnaMsAlbumArtURI;
import com.motorola.android.dlna.mediaserver.DlnaMsAudioObjectMetaData;
import com.motorola.android.dlna.mediaserver.DlnaMsAudioResourceProperties;
import com.motorola.android.dlna.mediaserver.DlnaMsImageObjectMetaData;
import com.motorola.android.dlna.mediaserver.DlnaMsImageResourceProperties;
import com.motorola.android.dlna.mediaserver.DlnaMsObjectMetaData;
import com.motorola.android.dlna.mediaserver.DlnaMsResourceProperties;
import com.motorola.android.dlna.mediaserver.DlnaMsVideoObjectMetaData;
import com.motorola.android.dlna.mediaserver.DlnaMsVideoResourceProperties;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class DlnaDataSourceCommonUtility {
    private static final String TAG = "DlnaDataSourceCommonUtility";
    /**
     * DEBUG guards one log call in getQueryMode; the other log calls in this class run without a
     * check.
     */
    private static final boolean DEBUG = true;

    /**
     * Combined with DlnaCdsManager.mCpTypeDlna at the profile decisions in the builders and
     * queries. When both are true, cursors are queried with the *_PROFILENAME projections and
     * profile, width, height and genre are read from them. Otherwise fixed defaults such as "-1"
     * are used. A cursor and the builder that reads it must be built under the same value, or the
     * builder asks for a column the cursor lacks.
     */
    public static final boolean SUPPORT_DLNA_PROFILE = true;
    public static final int INVALID_OBJECT_ID = -1;
    /**
     * MEDIA_ITEM_ID (0) is what getQueriedFolder returns when an ID names a file inside a known
     * folder. INVALID_ID (-1) is returned when the ID names neither a logical folder nor such a
     * file.
     */
    public static final long MEDIA_ITEM_ID = 0;
    public static final long INVALID_ID = -1;

    /**
     * Prefix of the album-art content URI. getFileInfoForHttpGet appends the numeric album ID and
     * queries the result when resource index 2 is requested for audio.
     */
    private static final String ARTWORK_STR = "content://media/external/audio/albumart/";

    // get obj id's query mode
    public static final int ROOT_MODE = 0;
    public static final int NON_ROOT_MODE = 1;

    /**
     * getQueryMode compares against this with equals, so only the exact text "0" is root. "/0", "
     * 0" or "00" count as non-root.
     */
    public static final String ROOT_OBJECT_ID = "0";
    /**
     * The largest width and height, in pixels, that a stored thumbnail may have and still be
     * served as it is. With 160, a stored 96 by 96 thumbnail is used directly. A 320 by 240 one is
     * replaced by a name derived with getThumbnailImageFileName, and a file is written under that
     * name when a client requests it.
     */
    public static final int THUMBNAIL_SPEC_SIZE = 160;
    public static final int THUMBNAIL_TARGET_SIZE = 96;
    public final static String ALBUM_ART_WIDTH = "width";
    public final static String ALBUM_ART_HEIGHT = "height";

    /**
     * File-type codes. getObjectMetaData derives them from the object ID text, and
     * getFileInfoForHttpGet receives them as its fileType argument. An unknown code matches no
     * case there, so getFileInfoForHttpGet returns without touching data.
     */
    public static final int IMAGE_MEDIA_FILE = 0;
    public static final int AUDIO_MEDIA_FILE = 1;
    public static final int VIDEO_MEDIA_FILE = 2;

    /**
     * Column names that are not standard MediaStore constants. The three *_DLNA_PROFILE constants
     * are the same column name. Cursors carry these columns only when queried with a *_PROFILENAME
     * projection.
     */
    public static final String IMAGES_MEDIA_DLNA_PROFILE = "dlna_profile";
    public static final String IMAGES_MEDIA_WIDTH = "width";
    public static final String IMAGES_MEDIA_HEIGHT = "height";

    public static final String AUDIO_MEDIA_DLNA_PROFILE = "dlna_profile";
    public static final String AUDIO_MEDIA_GENRE = "genre";

    public static final String VIDEO_MEDIA_DLNA_PROFILE = "dlna_profile";

    /**
     * getObjectMetaData looks for these substrings in the lowercased object ID, tested in this
     * order, to pick the media table. An ID that contains both "image" and "video" is treated as
     * an image.
     */
    public static final String IMAGE = "image";
    public static final String AUDIO = "audio";
    public static final String VIDEO = "video";

    /**
     * Folder tags that buildTargetMediaData switches on. 111, 121 and 131 go to the same builders
     * as 11, 21 and 31. The pictures tag 111 also makes buildImageMediaData set objectType 8
     * instead of 1.
     */
    public final static long AUDIO_ALL_FOLDER = 21;
    public final static long IMAGE_ALL_FOLDER = 11;
    public final static long VIDEO_ALL_FOLDER = 31;
    public final static long XBOX_PICTURES_ALL_FOLDER = 111;
    public final static long XBOX_MUSIC_ALL_FOLDER = 121;
    public final static long XBOX_VIDEO_ALL_FOLDER = 131;

    /**
     * SimpleDateFormat pattern used by convertDateTaken. The quoted T is a literal, so output is
     * year-month-day, a T, then 24-hour time to whole seconds.
     */
    public static final String DISPLAY_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String date_format1 = "MMMM d, yyyy";
    public static final String date_format2 = "yyyy-MM-dd";

    /**
     * Browse projection for images in profile mode. It adds width, height and dlna_profile to the
     * base columns of IMAGE_ALL_PROJECTION; buildImageMediaData reads those three only in that
     * mode.
     */
    public static final String[] IMAGE_ALL_PROJECTION_PROFILENAME = {
            Images.Media._ID, Images.Media.DATA, Images.Media.TITLE,
            Images.Media.DATE_MODIFIED, Images.Media.DATE_TAKEN,
            Images.Media.MIME_TYPE, Images.Media.SIZE, Images.Media.WIDTH,
            Images.Media.HEIGHT, IMAGES_MEDIA_DLNA_PROFILE
    };

    /**
     * Base image projection used when profile mode is off. buildImageMediaData then reports 640 by
     * 480 and profile "-1" instead of reading width, height or profile.
     */
    public static final String[] IMAGE_ALL_PROJECTION = {
            Images.Media._ID, Images.Media.DATA, Images.Media.TITLE,
            Images.Media.DATE_MODIFIED, Images.Media.DATE_TAKEN,
            Images.Media.MIME_TYPE, Images.Media.SIZE
    };

    public static final String[] IMAGE_ALL_PROJECTION_THUMBNAIL = {
            Images.Thumbnails._ID, Images.Thumbnails.IMAGE_ID,
            Images.Thumbnails.DATA, Images.Thumbnails.KIND,
            Images.Thumbnails.WIDTH, Images.Thumbnails.HEIGHT
    };

    /**
     * Holds the columns buildAudioMediaData reads outside profile mode. _ID forms the object ID
     * and, with ALBUM_ID, drives the album-art check.
     */
    public static final String[] AUDIO_ALL_PROJECTION = {
            Audio.Media._ID, Audio.Media.DATA, Audio.Media.DISPLAY_NAME,
            Audio.Media.DATE_MODIFIED, Audio.Media.YEAR, Audio.Media.ARTIST,
            Audio.Media.ALBUM, Audio.Media.ALBUM_ID, Audio.Media.TRACK,
            Audio.Media.MIME_TYPE, Audio.Media.SIZE, Audio.Media.DURATION
    };

    /**
     * Adds genre and dlna_profile, which buildAudioMediaData reads only in profile mode.
     * getObjectMetaData picks this projection under the same condition.
     */
    public static final String[] AUDIO_ALL_PROJECTION_PROFILENAME = {
            Audio.Media._ID, Audio.Media.DATA, Audio.Media.DISPLAY_NAME,
            Audio.Media.DATE_MODIFIED, Audio.Media.YEAR, Audio.Media.ARTIST,
            Audio.Media.ALBUM, Audio.Media.ALBUM_ID, Audio.Media.TRACK,
            Audio.Media.MIME_TYPE, Audio.Media.SIZE, Audio.Media.DURATION,
            AUDIO_MEDIA_GENRE, AUDIO_MEDIA_DLNA_PROFILE
    };

    public static final String[] VIDEO_ALL_PROJECTION = {
            Video.Media._ID, Video.Media.DATA, Video.Media.DISPLAY_NAME,
            Video.Media.DATE_MODIFIED, Video.Media.DATE_TAKEN,
            Video.Media.MIME_TYPE, Video.Media.SIZE, Video.Media.DURATION
    };

    /**
     * Adds dlna_profile for buildVideoMediaData. getObjectMetaData uses this projection in profile
     * mode and VIDEO_ALL_PROJECTION otherwise.
     */
    public static final String[] VIDEO_ALL_PROJECTION_PROFILENAME = {
            Video.Media._ID, Video.Media.DATA, Video.Media.DISPLAY_NAME,
            Video.Media.DATE_MODIFIED, Video.Media.DATE_TAKEN,
            Video.Media.MIME_TYPE, Video.Media.SIZE, Video.Media.DURATION,
            VIDEO_MEDIA_DLNA_PROFILE
    };

    public static final String[] AUDIO_ALL_ID_PER_PLAYLIST = {
        Audio.Playlists.Members.AUDIO_ID
    };

    /**
     * Narrower projections for getFileInfoForHttpGet, which needs only the path, modification
     * time, MIME type and size, plus the profile column in profile mode.
     */
    private static final String[] IMAGE_GETFILEINFO_PROJECTION_PROFILENAME = {
            Images.Media.DATA, Images.Media.DATE_MODIFIED,
            Images.Media.MIME_TYPE, Images.Media.SIZE, IMAGES_MEDIA_DLNA_PROFILE
    };

    private static final String[] IMAGE_GETFILEINFO_PROJECTION = {
            Images.Media.DATA, Images.Media.DATE_MODIFIED,
            Images.Media.MIME_TYPE, Images.Media.SIZE
    };

    private static final String[] IMAGE_TMB_GETFILEINFO_PROJECTION = {
            Images.Media.DATA, Images.Thumbnails.KIND, Images.Media.HEIGHT,
            Images.Media.WIDTH
    };

    /**
     * The audio variants also carry _ID and ALBUM_ID, because resource index 2 looks up album art
     * by album and fetches it by song and album ID.
     */
    private static final String[] AUDIO_GETFILEINFO_PROJECTION_PROFILENAME = {
            Audio.Media.DATA, Audio.Media.DATE_MODIFIED, Audio.Media.MIME_TYPE,
            Audio.Media.SIZE, Audio.Media._ID, Audio.Media.ALBUM_ID,
            AUDIO_MEDIA_DLNA_PROFILE
    };

    private static final String[] AUDIO_GETFILEINFO_PROJECTION = {
            Audio.Media.DATA, Audio.Media.DATE_MODIFIED, Audio.Media.MIME_TYPE,
            Audio.Media.SIZE, Audio.Media._ID, Audio.Media.ALBUM_ID
    };

    private static final String[] VIDEO_GETFILEINFO_PROJECTION_PROFILENAME = {
            Video.Media.DATA, Video.Media.DATE_MODIFIED, Video.Media.MIME_TYPE,
            Video.Media.SIZE, VIDEO_MEDIA_DLNA_PROFILE
    };

    private static final String[] VIDEO_GETFILEINFO_PROJECTION = {
            Video.Media.DATA, Video.Media.DATE_MODIFIED, Video.Media.MIME_TYPE,
            Video.Media.SIZE
    };

    // for jpeg sm
    public static final String JpegSmDir = Environment
            .getExternalStorageDirectory().toString()
            + "/.dlnaimage";
    /**
     * Directory for generated thumbnails of images, videos and album art alike. getThumbnail
     * creates it on first use and initTmbCache empties it. Both directory strings are fixed when
     * the class loads, from the external storage directory at that moment.
     */
    public static final String videotmbDir = Environment
            .getExternalStorageDirectory().toString()
            + "/.dlnavideothumb";
    /**
     * Ranges of the numeric DLNA profile values by media kind. 45, the first value of the video
     * range, is the value the video code rewrites to 47 and that hackVideoProfile maps further.
     */
    public static final int IMAGE_PROFILE_NAME_BEGIN = 1;
    public static final int IMAGE_PROFILE_NAME_END = 12;
    public static final int AUDIO_PROFILE_NAME_BEGIN = 13;
    public static final int AUDIO_PROFILE_NAME_END = 44;
    public static final int VIDEO_PROFILE_NAME_BEGIN = 45;
    public static final int VIDEO_PROFILE_NAME_END = 271;
    public static final String sufAlbArt = "album_art";
    /**
     * Suffixes joined to an object ID to form resource URLs. JPEG_TN marks thumbnails and album
     * art, and jpeg_sm marks the reduced JPEG. The same suffixes end the generated file names in
     * the two cache directories.
     */
    public static final String sufJpegTn = "JPEG_TN";
    public static final String sufJpegSm = "jpeg_sm";
    /**
     * Holds the last URL buildIpPortURL built. Every call overwrites it, and it is read nowhere
     * else in this class.
     */
    private static String mIpPortUrl = null;
    private static String mNetworkInterface = "wlan0";
    /**
     * buildIpPortURL does not read this field: its parameter of the same name shadows it, and
     * callers pass the object ID there.
     */
    public static String mVdPath = "MS";

    /**
     * Next slot to fill in jpegFileList and tmbFileList. Each index advances modulo its list
     * length after a newly written file is registered, and the init methods set it back to 0. For
     * example, after five JPEG_SM files jpegSmIndex wraps from 4 to 0, so the sixth file evicts
     * the first.
     */
    public static int jpegSmIndex = 0;
    public static int jpegTnIndex = 0;

    /**
     * Ring sizes. At most five reduced JPEGs and ten thumbnails are registered at once.
     * Registering one more deletes the file held in the slot being reused.
     */
    public static final int maxJpegSmCount = 5;
    public static final int maxJpegTNCount = 10;
    /**
     * Paths of generated files, indexed by slot; null marks a free slot. A file already on disk
     * when requested is returned without being registered, so it never becomes a candidate for
     * eviction.
     */
    public static String[] jpegFileList = new String[maxJpegSmCount];
    public static String[] tmbFileList = new String[maxJpegTNCount];

    /**
     * Classifies an object ID. Null gives INVALID_OBJECT_ID (-1), exactly "0" gives ROOT_MODE, and
     * anything else, including "" or "/0", gives NON_ROOT_MODE.
     */
    public static int getQueryMode(final String objectID) {
        if (objectID == null) {
            Log.d(TAG, "objectID is null");
            return INVALID_OBJECT_ID;
        }

        if (objectID.equals(ROOT_OBJECT_ID)) {
            Log.d(TAG, "objectID indicates this is ROOT_MODE");
            return ROOT_MODE;
        }

        if (DEBUG) {
            Log.d(TAG, "objectID indicates this is NON_ROOT_MODE");
        }
        return NON_ROOT_MODE;
    }

    /**
     * Readiness is judged only by the resolver being non-null. No query is made, so a resolver
     * whose provider cannot answer still reports ready.
     */
    public static boolean isDataSourceReady(ContentResolver contentResolver) {
        boolean mtpReady = true;
        if (contentResolver == null) {
            Log.d(TAG, "Data Source is not ready");
            mtpReady = false;
        } else {
            Log.d(TAG, "Data Source  is ready");
        }
        return mtpReady;
    }

    /**
     * Joins scheme, DlnaDmsDeviceService.IPString, a colon and portNum, then the path and suffix
     * with no separator between them. Callers therefore pass an object ID that starts with '/',
     * such as "/0/11/42", and the suffix lands directly after the item number. The parameter named
     * mVdPath shadows the static field, so the static value plays no part. The result is also
     * stored in mIpPortUrl.
     */
    private static String buildIpPortURL(String mVdPath, String sufType) {
        mIpPortUrl = "http://" + DlnaDmsDeviceService.IPString + ":"
                + DlnaDmsDeviceService.portNum + mVdPath + sufType;

        Log.d(TAG, "Ip port url " + mIpPortUrl);
        return mIpPortUrl;
    }

    /**
     * Decides what an object ID names. A key of mLogicalFolderID returns its mapped folder tag.
     * Otherwise, if the text before the last '/' is a key of mLogicalFolderTree, the ID is a media
     * item and 0 is returned; for example, "/0/11/42" with "/0/11" in the tree gives 0. Null
     * arguments, a key mapped to null, or no match give -1. static synchronized locks the class
     * object, so concurrent calls to this method run one at a time.
     */
    public static synchronized long getQueriedFolder(String objectID,
            HashMap<String, Long> mLogicalFolderID,
            HashMap<String, DlnaMsObjectMetaData> mLogicalFolderTree) {

        Log.d(TAG, "objectID = " + objectID);
        Log.d(TAG, "mLogicalFolderID =" + mLogicalFolderID);

        long folderId = INVALID_ID;

        if (objectID == null || mLogicalFolderID == null
                || mLogicalFolderTree == null)
            return folderId;

        if (mLogicalFolderID.containsKey(objectID)) {
            // this is a logical folder
            if (mLogicalFolderID.get(objectID) != null) {
                Log.d(TAG,
                        "logical folder id = "
                                + mLogicalFolderID.get(objectID).longValue());
                return mLogicalFolderID.get(objectID).longValue();
            }
        } else {
            // check whehter it is a file object
            if (-1 != objectID.lastIndexOf('/')) {
                Log.d(TAG, "try to analyze the media file");
                String tmp = objectID.substring(0, objectID.lastIndexOf('/'));
                Log.d(TAG, "the parentID =" + tmp + "  fileID =" + objectID);
                if (mLogicalFolderTree.containsKey(tmp)) {
                    Log.d(TAG, "the object id is file's id");
                    return MEDIA_ITEM_ID;
                }
            }
            // invalid objectID
            Log.d(TAG, "objectID is invalid");
        }

        return folderId;
    }

    /**
     * Logs object fields and the resource at resNo. resNo must be a valid index into
     * mImageResResultList, which has one entry, or two when a thumbnail exists.
     */
    public static void printResProperty(DlnaMsImageObjectMetaData imageData,
            DlnaImageResourceResultData imageResourceList, int resNo) {
        Log.d(TAG, "objectID = " + imageData.objectID);
        Log.d(TAG, "parentID = " + imageData.parentID);
        Log.d(TAG, "mObjType = " + imageData.objectType);
        Log.d(TAG,
                "mPhysicalFileName = "
                        + imageResourceList.mImageResResultList[resNo].physicalFileName);
        Log.d(TAG,
                "mPhysicalFileName = "
                        + imageResourceList.mImageResResultList[resNo].logicalFileName);
        Log.d(TAG, "mTitle = " + imageData.title);
        Log.d(TAG, "mChangeTime = " + imageData.changeTime);
        Log.d(TAG, "mDate = " + imageData.date);
        Log.d(TAG, "mFileSize = "
                + imageResourceList.mImageResResultList[resNo].fileSize);
        Log.d(TAG, "mWidth = "
                + imageResourceList.mImageResResultList[resNo].width);
        Log.d(TAG, "mHeight = "
                + imageResourceList.mImageResResultList[resNo].height);
        Log.d(TAG, "mMimeType = "
                + imageResourceList.mImageResResultList[resNo].mimeType);
        Log.d(TAG, "mDlnaProfile = "
                + imageResourceList.mImageResResultList[resNo].dlnaProfile);

    }

    /**
     * Reads data.mNumberReturned rows starting at the cursor's current row, which the caller
     * positions, and builds one DlnaMsImageObjectMetaData per row. Each gets the original-file
     * resource, a thumbnail resource when MediaStore returns a micro bitmap, and, for profiles 3
     * or 4 in DLNA mode, a JPEG_SM resource that transcodeImage produces later. The cursor needs
     * the columns of IMAGE_ALL_PROJECTION, plus width, height and dlna_profile in profile mode.
     * folderTag only selects objectType. The finished array replaces data.mResultList.
     */
    public static void buildImageMediaData(String parentID, BrowseResultData data,
            Cursor cursor, ContentResolver cr, int folderTag) {

        Cursor cursor_tnl = null;
        String objectID;

        Log.d(TAG, "start to build image media data");

        DlnaMsImageObjectMetaData[] imageData = new DlnaMsImageObjectMetaData[data.mNumberReturned];
        DlnaImageResourceResultData[] imageResourceList = new DlnaImageResourceResultData[data.mNumberReturned];
        int index = 0;

        // The cursor advances once per item at the bottom of the loop. The callers in this class
        // size mNumberReturned so that at least that many rows remain from the current position.
        for (int i = 0; i < data.mNumberReturned; i++) {
            index = cursor.getColumnIndex(Images.Media._ID);
            int id = cursor.getInt(index);

            // An absolute parent ID gets the row _id appended, and a relative one is placed under
            // "/0/". Parent "11" with _id 42 gives "/0/11/42", and parent "/0/11" gives the same.
            // getQueriedFolder and getObjectMetaData later split such IDs at the last '/'.
            if (parentID.indexOf('/') == 0) {
                objectID = parentID + "/" + id;
            } else {
                objectID = "/0/" + parentID + "/" + id;
            }

            // Whether this bitmap is null decides the length of the resource list: one entry (the
            // original) without it, two (original and thumbnail) with it. The bitmap's own size
            // later fills the thumbnail's width and height.
            Bitmap thumbnail = null;
            thumbnail = Images.Thumbnails
                    .getThumbnail(cr, id, Images.Thumbnails.MICRO_KIND, null);

            imageData[i] = new DlnaMsImageObjectMetaData();
            imageResourceList[i] = new DlnaImageResourceResultData();

            if (thumbnail != null) {
                imageResourceList[i].mImageResResultList = new DlnaMsImageResourceProperties[2];
                imageResourceList[i].mImageResResultList[0] = new DlnaMsImageResourceProperties();
                imageResourceList[i].mImageResResultList[1] = new DlnaMsImageResourceProperties();
            } else {
                imageResourceList[i].mImageResResultList = new DlnaMsImageResourceProperties[1];
                imageResourceList[i].mImageResResultList[0] = new DlnaMsImageResourceProperties();
            }

            imageData[i].objectID = objectID;
            imageData[i].parentID = parentID;
            // Tag 111 gets objectType 8. Every other tag, including the 0 that getObjectMetaData
            // passes, gets 1.
            switch (folderTag) {
            // for xbox case
            case (int) XBOX_PICTURES_ALL_FOLDER:
                imageData[i].objectType = 8;
                break;

            default:
                imageData[i].objectType = 1;
                break;
            }

            // physicalFileName
            index = cursor.getColumnIndex(Images.Media.DATA);

            String fname = cursor.getString(index);
            // fname and physicalFileName hold the same DATA string; fname feeds the title fallback
            // below.
            imageResourceList[i].mImageResResultList[0].physicalFileName = cursor
                    .getString(index);
            // MIMETYPE
            index = cursor.getColumnIndex(Images.Media.MIME_TYPE);
            imageResourceList[i].mImageResResultList[0].mimeType = cursor
                    .getString(index);

            // logicalFileName URL
            imageResourceList[i].mImageResResultList[0].logicalFileName = buildIpPortURL(
                    objectID, "");

            // title
            index = cursor.getColumnIndex(Images.Media.TITLE);

            // A null TITLE falls back to the file name without directory and extension, so
            // "/sdcard/DCIM/IMG_1.jpg" gives "IMG_1".
            imageData[i].title = cursor.getString(index);
            if (cursor.getString(index) == null) {
                imageData[i].title = getObjTitleFromFilePath(fname);
            }
            // changeTime
            index = cursor.getColumnIndex(Images.Media.DATE_MODIFIED);
            imageData[i].changeTime = cursor.getString(index);

            if (imageData[i].changeTime == null) {
                // set the default timetaken value
                imageData[i].changeTime = "0";
            }

            // date
            index = cursor.getColumnIndex(Images.Media.DATE_TAKEN);
            imageData[i].date = cursor.getString(index);
            // the format of DisplayDate is XXXX-XX-XXTXX:XX:XX

            String date_str = null;
            // DATE_TAKEN holds epoch milliseconds and is reformatted by convertDateTaken. A null
            // value becomes "". If convertDateTaken returns null, the raw millisecond string is
            // kept.
            if (imageData[i].date == null) {
                imageData[i].date = "";
            } else {
                date_str = convertDateTaken(imageData[i].date);
            }

            if (date_str != null) {
                imageData[i].date = date_str;
            }

            // rating
            imageData[i].rating = "0";

            // colordepth
            imageResourceList[i].mImageResResultList[0].colorDepth = "0";
            // Color depth and protection are reported as fixed values, "0" and empty, rather than
            // read from the row.
            imageResourceList[i].mImageResResultList[0].protection = "";
            // fileSize
            index = cursor.getColumnIndex(Images.Media.SIZE);
            imageResourceList[i].mImageResResultList[0].fileSize = cursor
                    .getString(index);

            // The reported fileSize is taken from File.length() whenever a path is present,
            // overriding the database SIZE. File.length() is 0 for a missing file, so a row whose
            // file was deleted reports "0".
            int size = cursor.getInt(index);

            if (imageResourceList[i].mImageResResultList[0].physicalFileName
                    .length() != 0) {
                File newFile = new File(
                        imageResourceList[i].mImageResResultList[0].physicalFileName);

                if (newFile != null) {
                    imageResourceList[i].mImageResResultList[0].fileSize = ""
                            + newFile.length();

                    Log.d(TAG, "file size =" + newFile.length());
                    if (size != (int) newFile.length()) {
                        size = (int) newFile.length();
                        Log.d(TAG,
                                "size in DB is not correct, get it from file system");
                    }
                }
            }

            // In profile mode, width, height and profile come from the row, so the cursor must use
            // IMAGE_ALL_PROJECTION_PROFILENAME. Otherwise 640 by 480 and profile "-1" are
            // reported. The profile string is tested numerically further down.
            if (DlnaCdsManager.mCpTypeDlna && SUPPORT_DLNA_PROFILE) {
                Log.d(TAG, "try to get width, height and dlnaprofile");

                // reset resolution
                index = cursor.getColumnIndex(Images.Media.WIDTH);
                imageResourceList[i].mImageResResultList[0].width = cursor
                        .getString(index);
                index = cursor.getColumnIndex(Images.Media.HEIGHT);
                imageResourceList[i].mImageResResultList[0].height = cursor
                        .getString(index);

                index = cursor
                        .getColumnIndex(IMAGES_MEDIA_DLNA_PROFILE);

                imageResourceList[i].mImageResResultList[0].dlnaProfile = cursor
                        .getString(index);

            } else {
                Log.d(TAG,
                        "use default value to set width/height/dlnaprofile");
                // reset resolution
                imageResourceList[i].mImageResResultList[0].width = "640";
                imageResourceList[i].mImageResResultList[0].height = "480";

                imageResourceList[i].mImageResResultList[0].dlnaProfile = "-1";
            }

            // The original is offered untranscoded (convertFlag false) with resource type 0, the
            // same type the thumbnail entry gets.
            imageResourceList[i].mImageResResultList[0].convertFlag = false;
            imageResourceList[i].mImageResResultList[0].resourceType = 0;
            Log.d(TAG, "printing image res poroperty");
            printResProperty(imageData[i], imageResourceList[i], 0);
            /*
             * Seach for tumbnail cursor
             */
            Log.d(TAG,
                    "cursor_tmbu not null phy name"
                            + imageResourceList[i].mImageResResultList[0].physicalFileName);
            // When a micro bitmap exists, the thumbnail-table row for this image picks the
            // thumbnail path. A stored thumbnail of at most 160 by 160 is used as it is. A larger
            // one is replaced by the name getThumbnailImageFileName derives from the original
            // path; no file is written here. If the table has no row for the image, the second
            // entry keeps its freshly constructed fields.
            if (thumbnail != null) {
                Log.d(TAG, "here cursor_tmbu not null: " + id);
                // Path to the image file

                String selection = Images.Thumbnails.IMAGE_ID + "="
                        + "'" + String.valueOf(id) + "'";

                // id is an int read from the cursor, so the quoted value in the selection is
                // digits only.
                Log.d(TAG, "selection image" + selection);
                // Search "Thumbnails" table to check if there is a
                // thumbnail created
                // for this image
                try {
                    cursor_tnl = cr.query(
                            Images.Thumbnails.EXTERNAL_CONTENT_URI,
                            null, // all columns
                            selection, null, // no selection args
                            null);

                    // One thumnail for one image based on primary key

                    if (cursor_tnl != null) {

                        if (cursor_tnl.moveToFirst()) {
                            // we found a match
                            Log.d(TAG, "cursor moved first for img: ");
                            // height

                            int index_tnl = cursor_tnl.getColumnIndex(Images.Thumbnails.HEIGHT);
                            int height = cursor_tnl.getInt(index_tnl);
                            // width
                            index_tnl = cursor_tnl.getColumnIndex(Images.Thumbnails.WIDTH);
                            int width = cursor_tnl.getInt(index_tnl);

                            String tmb_phy_name = null;

                            // Both dimensions must be within THUMBNAIL_SPEC_SIZE. A 160 by 120
                            // thumbnail passes, while 161 by 100 takes the derived-name branch.
                            if ((height <= THUMBNAIL_SPEC_SIZE)
                                    && (width <= THUMBNAIL_SPEC_SIZE)) {

                                // physicalFileName
                                index_tnl = cursor_tnl.getColumnIndex(Images.Media.DATA);
                                Log.d(TAG, "here cursor_tn; not null = "
                                        + index_tnl + " "
                                        + cursor_tnl.getColumnName(index_tnl));

                                Log.d(TAG, "cursorpos: "
                                        + cursor_tnl.getPosition());
                                tmb_phy_name = cursor_tnl.getString(index_tnl);

                            } else {
                                // need to create a smaller one

                                Log.d(TAG, "get smaller thumbnail");
                                // The derived name keeps only the last path segment:
                                // "/sdcard/DCIM/IMG_1.jpg" maps to videotmbDir +
                                // "/IMG_1.jpgJPEG_TN".
                                tmb_phy_name = getThumbnailImageFileName(imageResourceList[i].mImageResResultList[0].physicalFileName);

                            }
                            // physicalFileName
                            imageResourceList[i].mImageResResultList[1].physicalFileName = tmb_phy_name;

                            // logicalFileName URL
                            imageResourceList[i].mImageResResultList[1].logicalFileName = buildIpPortURL(
                                    objectID, sufJpegTn);

                            imageResourceList[i].mImageResResultList[1].colorDepth = "0";

                            imageResourceList[i].mImageResResultList[1].protection = "";

                            // fileSize
                            size = cursor.getInt(index);

                            // As for the original, the thumbnail size is measured on disk, so a
                            // derived name whose file has not been generated yet reports "0".
                            if (imageResourceList[i].mImageResResultList[1].physicalFileName
                                    .length() != 0) {
                                File newFile = new File(
                                        imageResourceList[i].mImageResResultList[1].physicalFileName);

                                if (newFile != null) {
                                    imageResourceList[i].mImageResResultList[1].fileSize = ""
                                            + newFile.length();

                                    Log.d(TAG, "Thumbnail file size ="
                                            + newFile.length());

                                    if (size != (int) newFile.length()) {
                                        size = (int) newFile.length();
                                        Log.d(TAG,
                                                "size in DB is not correct, get it from file system");
                                    }
                                }

                            }
                            // The extension is everything after the last '.'. A derived name such
                            // as "IMG_1.jpgJPEG_TN" therefore yields ".jpgJPEG_TN", matches
                            // neither case-insensitive test, and takes the JPEG default. Stored
                            // thumbnail paths ending in .jpg or .png match exactly.
                            String tmb_ext = imageResourceList[i].mImageResResultList[1].physicalFileName.substring(imageResourceList[i].mImageResResultList[1].physicalFileName.lastIndexOf('.'));
                            Log.d(TAG, "thumbanil ext" + tmb_ext);

                            if (tmb_ext.compareToIgnoreCase(".jpg") == 0) {

                                imageResourceList[i].mImageResResultList[1].mimeType = "image/jpeg";
                                imageResourceList[i].mImageResResultList[1].dlnaProfile = "5";

                            } else if (tmb_ext.compareToIgnoreCase(".png") == 0) {
                                imageResourceList[i].mImageResResultList[1].mimeType = "image/png";
                                imageResourceList[i].mImageResResultList[1].dlnaProfile = "8";
                            } else {
                                Log.d(TAG,
                                        "thumbanil mimetype not known use defult jpeg"
                                                + tmb_ext);
                                imageResourceList[i].mImageResResultList[1].mimeType = "image/jpeg";
                                imageResourceList[i].mImageResResultList[1].dlnaProfile = "5";
                            }

                            // Width and height come from the micro bitmap, not the table row. They
                            // describe the MediaStore thumbnail even when a derived file name is
                            // offered.
                            imageResourceList[i].mImageResResultList[1].convertFlag = false;
                            imageResourceList[i].mImageResResultList[1].resourceType = 0;
                            imageResourceList[i].mImageResResultList[1].width = ""
                                    + thumbnail.getWidth();
                            imageResourceList[i].mImageResResultList[1].height = ""
                                    + thumbnail.getHeight();

                            Log.d(TAG, "printing tmb res poroperty");

                            printResProperty(imageData[i], imageResourceList[i],
                                    1);

                        }
                    }
                } catch (Exception e) {
                    // A failure anywhere in the thumbnail lookup is logged, and the image is still
                    // returned with whatever the thumbnail entry holds. The finally block closes
                    // the per-row thumbnail cursor.
                    Log.i(TAG, "DLNA database exception:" + e.toString());
                } finally {
                    if (cursor_tnl != null) {
                        cursor_tnl.close();
                        cursor_tnl = null;
                    }
                }
            }

            // Images with profile "4" or "3" in DLNA mode get an extra JPEG_SM resource. This
            // check reads mCpTypeDlna alone, not SUPPORT_DLNA_PROFILE. The profile must be null or
            // an integer string for parseInt. The resulting order is the original, then JPEG_SM,
            // then the thumbnail when one exists.
            if (imageResourceList[i].mImageResResultList[0].dlnaProfile != null
                    && (Integer.parseInt(imageResourceList[i].mImageResResultList[0].dlnaProfile) == 4
                    || Integer.parseInt(imageResourceList[i].mImageResResultList[0].dlnaProfile) == 3)
                    && DlnaCdsManager.mCpTypeDlna) {

                Log.d(TAG,
                        "&jpeg_sm, JPEG_LARGE OR JPEG_MED image, need to generate JPEG_SM resources");

                DlnaMsImageResourceProperties[] jpegSmResList = null;

                // The new objects placed in slots 0 and 2 are replaced by the existing original
                // and thumbnail entries. Only slot 1 keeps a fresh object, which is filled as
                // JPEG_SM below.
                if (thumbnail != null) {
                    jpegSmResList = new DlnaMsImageResourceProperties[3];
                    jpegSmResList[0] = new DlnaMsImageResourceProperties();
                    jpegSmResList[1] = new DlnaMsImageResourceProperties();
                    jpegSmResList[2] = new DlnaMsImageResourceProperties();
                    // keep original resources
                    jpegSmResList[0] = imageResourceList[i].mImageResResultList[0];
                    // but change the order, let JPEG_SM firstly then JPEG_TN
                    jpegSmResList[2] = imageResourceList[i].mImageResResultList[1];
                } else {
                    jpegSmResList = new DlnaMsImageResourceProperties[2];
                    jpegSmResList[0] = new DlnaMsImageResourceProperties();
                    jpegSmResList[1] = new DlnaMsImageResourceProperties();
                    // keep original resources
                    jpegSmResList[0] = imageResourceList[i].mImageResResultList[0];
                }

                jpegSmResList[1].colorDepth = imageResourceList[i].mImageResResultList[0].colorDepth;
                jpegSmResList[1].protection = imageResourceList[i].mImageResResultList[0].protection;
                jpegSmResList[1].mimeType = imageResourceList[i].mImageResResultList[0].mimeType;
                jpegSmResList[1].resourceType = imageResourceList[i].mImageResResultList[0].resourceType;
                // JPEG_SM describes a file that may not exist yet. The path is where
                // transcodeImage writes it, the size is copied from the original, and convertFlag
                // true marks it as generated. getFileInfoForHttpGet with resource index 1 produces
                // and measures the real file when a client asks for it.
                jpegSmResList[1].physicalFileName = getTranscodeImageFileName(imageResourceList[i].mImageResResultList[0].physicalFileName);
                jpegSmResList[1].logicalFileName = buildIpPortURL(objectID,
                        sufJpegSm);
                jpegSmResList[1].fileSize = imageResourceList[i].mImageResResultList[0].fileSize;
                // Fixed 640 by 480 and profile "2". getFileInfoForHttpGet reports the same profile
                // "2" when it serves this resource in profile mode.
                jpegSmResList[1].width = "640";
                jpegSmResList[1].height = "480";
                jpegSmResList[1].dlnaProfile = "2";
                jpegSmResList[1].convertFlag = true;

                Log.d(TAG, "&jpeg_sm, JPEG_Original image resource properties");
                Log.d(TAG, "&jpeg_sm, JPEG_Original >> colorDepth = "
                        + jpegSmResList[0].colorDepth);
                Log.d(TAG, "&jpeg_sm, JPEG_Original >> protection = "
                        + jpegSmResList[0].protection);
                Log.d(TAG, "&jpeg_sm, JPEG_Original >> mimeType = "
                        + jpegSmResList[0].mimeType);
                Log.d(TAG, "&jpeg_sm, JPEG_Original >> resourceType = "
                        + jpegSmResList[0].resourceType);
                Log.d(TAG,
                        "&jpeg_sm, JPEG_Original >> mPhysicalFileName = "
                                + jpegSmResList[0].physicalFileName);
                Log.d(TAG,
                        "&jpeg_sm, JPEG_Original >> mLogicalFileName = "
                                + jpegSmResList[0].logicalFileName);
                Log.d(TAG, "&jpeg_sm, JPEG_Original >> mFileSize = "
                        + jpegSmResList[0].fileSize);
                Log.d(TAG, "&jpeg_sm, JPEG_Original >> mWidth = "
                        + jpegSmResList[0].width);
                Log.d(TAG, "&jpeg_sm, JPEG_Original >> mHeight = "
                        + jpegSmResList[0].height);
                Log.d(TAG, "&jpeg_sm, JPEG_Original >> mDlnaProfile = "
                        + jpegSmResList[0].dlnaProfile);
                Log.d(TAG, "&jpeg_sm, JPEG_Original >> convertFlag = "
                        + jpegSmResList[0].convertFlag);

                Log.d(TAG, "&jpeg_sm, JPEG_SM image resource properties");
                Log.d(TAG, "&jpeg_sm, JPEG_SM >> colorDepth = "
                        + jpegSmResList[1].colorDepth);
                Log.d(TAG, "&jpeg_sm, JPEG_SM >> protection = "
                        + jpegSmResList[1].protection);
                Log.d(TAG, "&jpeg_sm, JPEG_SM >> mimeType = "
                        + jpegSmResList[1].mimeType);
                Log.d(TAG, "&jpeg_sm, JPEG_SM >> resourceType = "
                        + jpegSmResList[1].resourceType);
                Log.d(TAG, "&jpeg_sm, JPEG_SM >> mPhysicalFileName = "
                        + jpegSmResList[1].physicalFileName);
                Log.d(TAG, "&jpeg_sm, JPEG_SM >> mLogicalFileName = "
                        + jpegSmResList[1].logicalFileName);
                Log.d(TAG, "&jpeg_sm, JPEG_SM >> mFileSize = "
                        + jpegSmResList[1].fileSize);
                Log.d(TAG, "&jpeg_sm, JPEG_SM >> mWidth = "
                        + jpegSmResList[1].width);
                Log.d(TAG, "&jpeg_sm, JPEG_SM >> mHeight = "
                        + jpegSmResList[1].height);
                Log.d(TAG, "&jpeg_sm, JPEG_SM >> mDlnaProfile = "
                        + jpegSmResList[1].dlnaProfile);
                Log.d(TAG, "&jpeg_sm, JPEG_SM >> convertFlag = "
                        + jpegSmResList[1].convertFlag);

                // The object's resource list is the three- or two-entry JPEG_SM list here;
                // otherwise it is the one- or two-entry list built above.
                imageData[i].resourceProperties = jpegSmResList;
            } else {
                imageData[i].resourceProperties = imageResourceList[i].mImageResResultList;
            }
            // The row advances only after the item is complete. data.mResultList is assigned after
            // the loop, so an exception mid-loop leaves the previous list in place.
            cursor.moveToNext();
        }

        data.mResultList = imageData;
    }

    // clean up files under JPEG_SM
    public static void initJpegCache() {
        Log.d(TAG, "&jpeg_sm, clean up JPEG_SM directory");

        File dir = new File(JpegSmDir);
        if (dir != null && dir.exists()) {
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                Log.d(TAG,
                        "&jpeg_sm, deleted file " + fileList[i].getName());

                if (!fileList[i].delete())
                    Log.d(TAG, "&jpeg_sm, fileList[i].delete() failed");
            }
        }

        Log.d(TAG, "&jpeg_sm, reset jpegSmIndex and jpegFileList");
        jpegSmIndex = 0;
        // reset reserved file name
        for (int i = 0; i < jpegFileList.length; i++) {
            jpegFileList[i] = null;
            Log.d(TAG, "&jpeg_sm, jpegFileList[" + i + "] = "
                    + jpegFileList[i]);
        }
    }

    /**
     * Works like initJpegCache for videotmbDir and the ten-slot thumbnail ring. That directory
     * holds generated thumbnails of images and videos and written album art alike.
     */
    public static void initTmbCache() {
        Log.d(TAG, "&jpeg_tn, clean up JPEG_TN directory");

        File dir = new File(videotmbDir);
        if (dir != null && dir.exists()) {
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                Log.d(TAG,
                        "&jpeg_tn, deleted file " + fileList[i].getName());

                if (!fileList[i].delete())
                    Log.d(TAG, "&jpeg_sm, fileList[i].delete() failed");
            }
        }

        Log.d(TAG, "&jpeg_tn, reset jpegTnIndex and tmbFileList");
        jpegTnIndex = 0;
        // reset reserved file name
        for (int i = 0; i < tmbFileList.length; i++) {
            tmbFileList[i] = null;
            Log.d(TAG, "&jpeg_tn, tmbFileList[" + i + "] = "
                    + tmbFileList[i]);
        }
    }

    /**
     * Flattens the source path into one file name by replacing '/', ' ', ',' and '+' with 'S',
     * then places it in JpegSmDir with the jpeg_sm suffix. For example, "/sdcard/DCIM/a b.jpg"
     * becomes JpegSmDir + "/SsdcardSDCIMSaSb.jpgjpeg_sm". buildImageMediaData advertises this
     * path, and transcodeImage and getFileInfoForHttpGet recompute it, so the three agree only
     * while they all use this function.
     */
    private static String getTranscodeImageFileName(String srcFilePath1) {
        String dstFilePath1 = null;

        Log.d(TAG, "&jpeg_sm, getTranscodeImageFileName::srcFilePath1 = "
                + srcFilePath1);

        dstFilePath1 = srcFilePath1.replace("/", "S").replace(" ", "S")
                .replace(",", "S").replace("+", "S");

        dstFilePath1 = JpegSmDir + "/" + dstFilePath1 + sufJpegSm;

        return dstFilePath1;
    }

    /**
     * Keeps the last path segment and appends JPEG_TN inside videotmbDir.
     * "/sdcard/Movies/clip.mp4" gives videotmbDir + "/clip.mp4JPEG_TN", and a name with no '/' is
     * used whole. getThumbnail writes under this name and its callers recompute it to find the
     * file.
     */
    private static String getThumbnailImageFileName(String srcFilePath1) {
        Log.d(TAG, "&jpeg_sm, getTranscodeImageFileName::srcFilePath1 = "
                + srcFilePath1);

        String thumbnailImageFile = null;

        if (-1 != srcFilePath1.lastIndexOf("/")) {
            thumbnailImageFile = videotmbDir
                    + "/"
                    + srcFilePath1.substring(srcFilePath1.lastIndexOf("/") + 1)
                    + "JPEG_TN";
        } else {
            thumbnailImageFile = videotmbDir + "/" + srcFilePath1 + "JPEG_TN";
        }

        Log.d(TAG, "&jpeg_tn, thumbnailImageFile = " + thumbnailImageFile);

        return thumbnailImageFile;
    }

    /**
     * Writes bm as a quality-100 JPEG to the name derived from orig_file and returns that path. It
     * returns null when bm is null, when videotmbDir is missing and cannot be created, or on an
     * IOException. An existing file is reused untouched and not registered again. A newly written
     * one takes the next slot of tmbFileList, deleting the file that slot held.
     */
    private static String getThumbnail(Bitmap bm, String orig_file) {

        String physical_path = null;
        physical_path = getThumbnailImageFileName(orig_file);
        if (bm == null) {
            physical_path = null;
            return physical_path;
        }
        File mDir = new File(videotmbDir);
        // mkdir creates only the final directory level, so this depends on the external storage
        // root already existing.
        if (!mDir.exists()) {
            Log.d(TAG, "&jpeg_tn, The directory " + videotmbDir
                    + " does not exist, and to create one!");
            if (mDir.mkdir()) {
                Log.d(TAG, "&jpeg_tn, The directory " + videotmbDir
                        + " is created successfully");
            } else {

                Log.d(TAG, "&jpeg_tn, The directory " + videotmbDir
                        + " is not created successfully");
                return null;
            }
        }

        // transcode only if the file not exists yet
        File smFile = new File(physical_path);
        if (smFile.exists()) {
            Log.d(TAG,
                    "&jpeg_tn, JPEG_TN file already generated, physical_path = "
                            + physical_path);
        } else {
            try {
                FileOutputStream outStream = new FileOutputStream(physical_path);
                if (outStream == null) {
                    Log.d(TAG, "&jpeg_tn, FileOutputStream failed");
                    return null;
                }

                BufferedOutputStream bufferedStream = new BufferedOutputStream(
                        outStream, 4096);

                if (bufferedStream == null) {
                    Log.d(TAG, "&jpeg_tn, BufferedOutputStream failed");
                    return null;
                }

                DataOutputStream dataStream = new DataOutputStream(
                        bufferedStream);

                if (dataStream == null) {
                    Log.d(TAG, "&jpeg_tn, DataOutputStream failed");
                    return null;
                }

                Log.d(TAG, "&jpeg_tn, DataOutputStream success");

                // compress writes through the buffered stream, and close flushes the buffer to the
                // file. Without the close, the last up-to-4096 buffered bytes would not reach
                // disk.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, dataStream);
                dataStream.close();

            } catch (IOException e) {
                Log.d(TAG,
                        "&jpeg_tn, FileNotFoundException or SecurityException when creating a file stream!");
                return null;
            }

            Log.d(TAG, "phy path" + physical_path);
            // update reserved file cache table
            jpegTnIndex %= maxJpegTNCount;
            Log.d(TAG, "&jpeg_tn, update cache table, current jpegTnIndex = "
                    + jpegTnIndex);
            if (tmbFileList[jpegTnIndex] != null) {
                Log.d(TAG, "&jpeg_tn, tmbFileList[" + jpegTnIndex
                        + "] is used by " + tmbFileList[jpegTnIndex]);
                File f = new File(tmbFileList[jpegTnIndex]);
                if (f != null && f.exists()) {
                    if (!f.delete())
                        Log.d(TAG, "&jpeg_tn, fileList[i].delete() failed");
                    Log.d(TAG, "deleted file" + tmbFileList[jpegTnIndex]);
                }
            } else {
                Log.d(TAG, "&jpeg_tn, tmbFileList[" + jpegTnIndex
                        + "] is not used yet");
            }
            tmbFileList[jpegTnIndex] = physical_path;
            Log.d(TAG, "&jpeg_tn, update tmbFileList[" + jpegTnIndex
                    + "] = " + physical_path);
            jpegTnIndex = (jpegTnIndex + 1) % maxJpegTNCount;
            Log.d(TAG, "&jpeg_tn, update jpegTnIndex = " + jpegTnIndex);
        }
        return physical_path;
    }

    /**
     * Produces the JPEG_SM file for an original image at the path getTranscodeImageFileName gives,
     * and returns that path, or null on a decode or I/O failure. The source is decoded with a
     * power-of-two sample size chosen from its bounds, then written as a quality-50 JPEG. An
     * existing output file is returned without decoding. New files enter the five-slot ring,
     * deleting the file held in the reused slot.
     */
    private static String transcodeImage(String srcFilePath1) {

        Log.d(TAG, "&jpeg_sm, entered transcodeImage");
        Log.d(TAG, "&jpeg_sm, srcFilePath1 = " + srcFilePath1);

        String dstFilePath1 = getTranscodeImageFileName(srcFilePath1);

        Log.d(TAG, "&jpeg_sm, dstFilePath1 = " + dstFilePath1);

        File mDir = new File(JpegSmDir);
        // If mkdir fails, opening the output stream throws FileNotFoundException, an IOException,
        // and the method returns null through the catch below.
        if (!mDir.exists()) {
            Log.d(TAG, "&jpeg_sm, The directory " + JpegSmDir
                    + " does not exist, and to create one!");
            if (mDir.mkdir()) {
                Log.d(TAG, "&jpeg_sm, The directory " + JpegSmDir
                        + " is created successfully");
            }
        }

        Log.d(TAG,
                "&jpeg_sm, Coverting begining at " + SystemClock.uptimeMillis());

        // transcode only if the file not exists yet
        File smFile = new File(dstFilePath1);
        if (smFile.exists()) {
            Log.d(TAG,
                    "&jpeg_sm, JPEG_SM file already generated, dstFilePath1 = "
                            + dstFilePath1);
        } else {
            try {
                FileOutputStream outStream = new FileOutputStream(dstFilePath1);

                if (outStream == null) {
                    Log.d(TAG, "&jpeg_sm, FileOutputStream failed");
                    return null;
                }

                BufferedOutputStream bufferedStream = new BufferedOutputStream(
                        outStream, 4096);

                if (bufferedStream == null) {
                    Log.d(TAG, "&jpeg_sm, BufferedOutputStream failed");
                    return null;
                }

                DataOutputStream dataStream = new DataOutputStream(
                        bufferedStream);

                if (dataStream == null) {
                    Log.d(TAG, "&jpeg_sm, DataOutputStream failed");
                    return null;
                }

                // Avoid Java Out of Memory for huge image
                BitmapFactory.Options dopts = new BitmapFactory.Options();
                dopts.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth
                // and outHeight without allocating pixels.
                BitmapFactory.decodeFile(srcFilePath1, dopts);

                // assume 2 bytes per pixel
                int totalSize = dopts.outHeight * dopts.outWidth * 2;
                int downSamplingRate = 1;

                // reserve at most 2M memory for decodeFile
                final int MAX_IMAGE_SIZE = 2 * 1024 * 1024;
                // Halving both dimensions divides the estimate by four. For 4000 by 3000:
                // 24,000,000 bytes, then 6,000,000 at rate 2, then 1,500,000 at rate 4, which is
                // under 2,097,152, so inSampleSize is 4 and the decode is about 1000 by 750. A
                // 1000 by 1000 source (2,000,000 bytes) decodes at full size.
                while (totalSize > MAX_IMAGE_SIZE) {
                    totalSize /= 4;
                    downSamplingRate *= 2;
                }

                // do full decode
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = downSamplingRate;

                opts.outHeight = 480;
                opts.outWidth = 640;

                Bitmap bm = BitmapFactory.decodeFile(srcFilePath1, opts);

                // A failed full decode closes the output stream already opened and returns null,
                // so nothing is registered in the ring.
                if (bm == null) {
                    Log.d(TAG,
                            "&jpeg_sm, BitmapFactory.decodeFile failed");
                    dataStream.close();
                    return null;
                }

                bm.compress(Bitmap.CompressFormat.JPEG, 50, dataStream);

                dataStream.close();
            } catch (IOException e) {
                Log.d(TAG,
                        "&jpeg_sm, FileNotFoundException or SecurityException when creating a file stream!");
                return null;
            }

            Log.d(TAG, "&jpeg_sm, Coverting ending at "
                    + SystemClock.uptimeMillis());

            // update reserved file cache table
            jpegSmIndex %= maxJpegSmCount;
            Log.d(TAG,
                    "&jpeg_sm, update cache table, current jpegSmIndex = "
                            + jpegSmIndex);
            if (jpegFileList[jpegSmIndex] != null) {
                Log.d(TAG, "&jpeg_sm, jpegFileList[" + jpegSmIndex
                        + "] is used by " + jpegFileList[jpegSmIndex]);
                File f = new File(jpegFileList[jpegSmIndex]);
                if (f != null && f.exists()) {
                    if (!f.delete())
                        Log.d(TAG, "&jpeg_sm, fileList[i].delete() failed");
                    Log.d(TAG, "deleted file" + jpegFileList[jpegSmIndex]);
                }
            } else {
                Log.d(TAG, "&jpeg_sm, jpegFileList[" + jpegSmIndex
                        + "] is not used yet");
            }
            jpegFileList[jpegSmIndex] = dstFilePath1;
            Log.d(TAG, "&jpeg_sm, update jpegFileList[" + jpegSmIndex
                    + "] = " + dstFilePath1);
            jpegSmIndex = (jpegSmIndex + 1) % maxJpegSmCount;
            Log.d(TAG, "&jpeg_sm, update jpegSmIndex = " + jpegSmIndex);
        }
        // return with success
        return dstFilePath1;
    }

    /**
     * Builds one DlnaMsAudioObjectMetaData per row from the cursor's current position, each with a
     * single resource for the file itself. When MusicUtil reports album art, it adds an album-art
     * URI ending in JPEG_TN. DRM-protected .wma files are dropped when the DRM extension is
     * loaded; this lowers data.mNumberReturned and data.mTotalMatches and trims the stored array.
     * The cursor needs the AUDIO_ALL_PROJECTION columns, plus genre and dlna_profile in profile
     * mode.
     */
    public static void buildAudioMediaData(String parentID,
            BrowseResultData data, Cursor cursor, ContentResolver cr) {
        String objectID;
        DlnaDrmCheck Drm = null;
        Log.d(TAG, "start to build audio media data");

        // A checker exists only when the DRM extension is loaded; without it no file is filtered
        // out. The checker is released after the loop.
        if (DlnaDrmCheck.isDrmExtensionLoaded()) {
            Drm = new DlnaDrmCheck();
        }

        DlnaMsAudioObjectMetaData[] audioData = new DlnaMsAudioObjectMetaData[data.mNumberReturned];
        DlnaAudioResourceResultData[] auidoResourceList = new DlnaAudioResourceResultData[data.mNumberReturned];
        int index = 0;

        for (int i = 0; i < data.mNumberReturned; i++) {
            index = cursor.getColumnIndex(Audio.Media._ID);
            int id = cursor.getInt(index);

            int album_index = cursor.getColumnIndex(Audio.Media.ALBUM_ID);
            Log.d(TAG, "album_index = " + album_index);
            int album_id = cursor.getInt(album_index);

            Log.d(TAG, "album_id =" + album_id + "id=" + id);

            // Object IDs follow the same rule as images: parent "11" and _id 7 give "/0/11/7".
            if (parentID.indexOf('/') == 0) {
                objectID = parentID + "/" + id;
            } else {
                objectID = "/0/" + parentID + "/" + id;
            }

            audioData[i] = new DlnaMsAudioObjectMetaData();
            auidoResourceList[i] = new DlnaAudioResourceResultData();
            auidoResourceList[i].mAudioResResultList = new DlnaMsAudioResourceProperties[1];
            auidoResourceList[i].mAudioResResultList[0] = new DlnaMsAudioResourceProperties();

            audioData[i].objectID = objectID;
            audioData[i].parentID = parentID;
            audioData[i].objectType = 2;

            // physicalFileName
            index = cursor.getColumnIndex(Audio.Media.DATA);
            String fname = cursor.getString(index);
            auidoResourceList[i].mAudioResResultList[0].physicalFileName = cursor
                    .getString(index);

            // MIMETYPE
            index = cursor.getColumnIndex(Audio.Media.MIME_TYPE);
            auidoResourceList[i].mAudioResResultList[0].mimeType = cursor
                    .getString(index);
            // logicalFileName URL
            auidoResourceList[i].mAudioResResultList[0].logicalFileName = buildIpPortURL(
                    objectID, "");

            // title
            index = cursor.getColumnIndex(Audio.Media.DISPLAY_NAME);
            // DISPLAY_NAME is the title here. When it is null, the file name without directory and
            // extension is used.
            audioData[i].title = cursor.getString(index);
            if (cursor.getString(index) == null) {
                audioData[i].title = getObjTitleFromFilePath(fname);
            }

            // changeTime
            index = cursor.getColumnIndex(Audio.Media.DATE_MODIFIED);
            // Unlike images, a null DATE_MODIFIED stays null rather than becoming "0".
            audioData[i].changeTime = cursor.getString(index);

            // date
            index = cursor.getColumnIndex(Audio.Media.YEAR);
            audioData[i].date = cursor.getString(index);

            // The date is the YEAR column as text, passed on unconverted. A missing year becomes
            // "0".
            if (audioData[i].date == null) {
                audioData[i].date = "0";
            }

            // rating
            audioData[i].rating = "0";

            // protection
            auidoResourceList[i].mAudioResResultList[0].protection = "";

            // fileSize
            index = cursor.getColumnIndex(Audio.Media.SIZE);
            auidoResourceList[i].mAudioResResultList[0].fileSize = cursor
                    .getString(index);
            int size = cursor.getInt(index);
            // album art uri
            if (MusicUtil.isAlbumArtExist(cr, id, album_id) == true) {
                // The album-art URL is the object ID with JPEG_TN appended. getFileInfoForHttpGet
                // with resource index 2 serves the file behind it. Without art, albumArtUri stays
                // unset.
                String uri1 = buildIpPortURL(objectID, sufJpegTn);
                DlnaMsAlbumArtURI[] albumArt = new DlnaMsAlbumArtURI[] {
                        new DlnaMsAlbumArtURI(sufJpegTn, uri1)
                };
                audioData[i].albumArtUri = albumArt;

                Log.d(TAG, "URI: " + uri1);
            } else {
                Log.d(TAG, "disable album art does not exist ");
            }

            // DRM implement
            if ((fname != null) && (fname.length() != 0)) {
                try {
                    // The extension is cut at the last '/' and then at the last '.'. A path with
                    // no '/', or a name with no '.', makes substring throw
                    // StringIndexOutOfBoundsException. That exception is caught below, so the DRM
                    // check is skipped and the item kept.
                    String tmp = fname.substring(fname.lastIndexOf("/"),
                            fname.length());
                    String ext = tmp.substring(tmp.lastIndexOf("."),
                            tmp.length());

                    if (ext.equalsIgnoreCase(".wma")) {
                        Log.d(TAG, "check DRM type !!");
                        if (Drm != null) {
                            if (Drm.isDrmProtected(fname)) {

                                Log.d(TAG, "DRM protected, not show !!");
                                cursor.moveToNext();
                                // the next row takes this slot; the item is not counted
                                data.mNumberReturned--;
                                // Both counts drop by one so the reply stays consistent. With 10
                                // requested and one protected file, the loop builds 9 items from
                                // 10 rows, and copyOf after the loop trims the array to 9.
                                data.mTotalMatches--;
                                i--;
                                continue;
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.d(TAG, "index out of bound exception ");
                }

                // The reported size is File.length(), replacing the database SIZE; a missing file
                // gives "0".
                File newFile = new File(
                        auidoResourceList[i].mAudioResResultList[0].physicalFileName);

                if (newFile != null) {
                    auidoResourceList[i].mAudioResResultList[0].fileSize = ""
                            + newFile.length();

                    Log.d(TAG, "file size =" + newFile.length());
                    if (size != (int) newFile.length()) {
                        size = (int) newFile.length();
                        Log.d(TAG,
                                "size in DB is not correct, get it from file system");
                    }
                }
            }

            // artist
            index = cursor.getColumnIndex(Audio.Media.ARTIST);
            // Artist, album and track number are passed through as stored and may be null.
            audioData[i].artist = cursor.getString(index);

            // album
            index = cursor.getColumnIndex(Audio.Media.ALBUM);
            audioData[i].album = cursor.getString(index);

            // track number
            index = cursor.getColumnIndex(Audio.Media.TRACK);
            audioData[i].trackNumber = cursor.getString(index);

            // duration
            index = cursor.getColumnIndex(Audio.Media.DURATION);
            // DURATION is in milliseconds. convertDuration turns 185,000 into "0:03:05".
            auidoResourceList[i].mAudioResResultList[0].duration = convertDuration(cursor
                    .getInt(index));
            int dur = cursor.getInt(index);

            // In profile mode, the row's dlna_profile and genre are used. Sample rate and channel
            // count are "0" in both branches.
            if (DlnaCdsManager.mCpTypeDlna && SUPPORT_DLNA_PROFILE) {
                Log.d(TAG,
                        "try to get dlnaprofile, genre, bitrate, samplerate, channelNumber");

                index = cursor.getColumnIndex(AUDIO_MEDIA_DLNA_PROFILE);

                auidoResourceList[i].mAudioResResultList[0].dlnaProfile = cursor
                        .getString(index);

                // genre
                index = cursor.getColumnIndex(AUDIO_MEDIA_GENRE);
                audioData[i].genre = cursor.getString(index);

                // cal bitRate
                if (dur == 0) {
                    auidoResourceList[i].mAudioResResultList[0].bitRate = "";
                } else {
                    auidoResourceList[i].mAudioResResultList[0].bitRate = ""
                            + (size / dur);
                }
                auidoResourceList[i].mAudioResResultList[0].bitRate = "0";
                auidoResourceList[i].mAudioResResultList[0].sampleRate = "0";
                auidoResourceList[i].mAudioResResultList[0].channelNumber = "0";

            } else {
                // Without profile mode, the profile is "-1" and the genre is empty.
                Log.d(TAG,
                        "use default value to set dlnaprofile, genre, bitrate, samplerate, channelNumber");
                // set profile name
                auidoResourceList[i].mAudioResResultList[0].dlnaProfile = "-1";

                // genre
                audioData[i].genre = "";

                auidoResourceList[i].mAudioResResultList[0].bitRate = "0";
                auidoResourceList[i].mAudioResResultList[0].sampleRate = "0";
                auidoResourceList[i].mAudioResResultList[0].channelNumber = "0";
            }

            // convertFlag
            auidoResourceList[i].mAudioResResultList[0].convertFlag = false;

            // resourceType
            auidoResourceList[i].mAudioResResultList[0].resourceType = 1;

            Log.d(TAG, "objectID = " + audioData[i].objectID);
            Log.d(TAG, "parentID = " + audioData[i].parentID);
            Log.d(TAG, "objectType = " + audioData[i].objectType);
            Log.d(TAG,
                    "physicalFileName = "
                            + auidoResourceList[i].mAudioResResultList[0].physicalFileName);
            Log.d(TAG, "title = " + audioData[i].title);
            Log.d(TAG, "changeTime = " + audioData[i].changeTime);
            Log.d(TAG, "date = " + audioData[i].date);
            Log.d(TAG, "fileSize = "
                    + auidoResourceList[i].mAudioResResultList[0].fileSize);
            Log.d(TAG, "artist = " + audioData[i].artist);
            Log.d(TAG, "album = " + audioData[i].album);
            Log.d(TAG, "duration = "
                    + auidoResourceList[i].mAudioResResultList[0].duration);
            Log.d(TAG, "trackNumber = " + audioData[i].trackNumber);
            Log.d(TAG, "genre = " + audioData[i].genre);
            Log.d(TAG, "bitRate = "
                    + auidoResourceList[i].mAudioResResultList[0].bitRate);
            Log.d(TAG, "sampleRate = "
                    + auidoResourceList[i].mAudioResResultList[0].sampleRate);
            Log.d(TAG, "channelNumber = "
                    + auidoResourceList[i].mAudioResResultList[0].channelNumber);
            Log.d(TAG, "mimeType = "
                    + auidoResourceList[i].mAudioResResultList[0].mimeType);
            Log.d(TAG, "dlnaProfile = "
                    + auidoResourceList[i].mAudioResResultList[0].dlnaProfile);

            // The single-entry resource array is shared with the object; resource type 1 marks
            // audio.
            audioData[i].resourceProperties = auidoResourceList[i].mAudioResResultList;
            cursor.moveToNext();

        }
        // Trims audioData to the count left after DRM drops. Without drops, it is a same-length
        // copy.
        data.mResultList = Arrays.copyOf(audioData, data.mNumberReturned);

        if (Drm != null) {
            Drm.releasePlayer();
        }

    }

    /**
     * Builds one DlnaMsVideoObjectMetaData per row. Each gets the video resource and, when
     * MediaStore yields a micro bitmap and the thumbnail-table query returns a cursor, a second,
     * image-typed resource for the thumbnail. A row profile of 45 is rewritten to 47 with MIME
     * video/mpeg and then passed through hackVideoProfile. Files flagged by the DRM checker are
     * dropped as in buildAudioMediaData. The thumbnail cursor is closed at the end of the row.
     */
    public static void buildVideoMediaData(String parentID,
            BrowseResultData data, Cursor cursor, ContentResolver cr) {
        String objectID;
        DlnaDrmCheck Drm = null;
        Cursor cursor_tnl = null;
        boolean moveToFirtstResult = false;

        Log.d(TAG, "start to build video media data");

        if (DlnaDrmCheck.isDrmExtensionLoaded()) {
            Drm = new DlnaDrmCheck();
        }

        DlnaMsVideoObjectMetaData[] videoData = new DlnaMsVideoObjectMetaData[data.mNumberReturned];
        DlnaVideoResourceResultData[] videoResourceList = new DlnaVideoResourceResultData[data.mNumberReturned];
        int index = 0;

        for (int i = 0; i < data.mNumberReturned; i++) {
            index = cursor.getColumnIndex(Video.Media._ID);

            int id = cursor.getInt(index);

            if (parentID.indexOf('/') == 0) {
                objectID = parentID + "/" + id;
            } else {
                objectID = "/0/" + parentID + "/" + id;
            }

            // Records whether the thumbnail table had a row for this video; it is reset at the
            // start of the row and later decides whether the stored thumbnail path may be used.
            moveToFirtstResult = false;
            Bitmap thumbnail = null;
            thumbnail = MediaStore.Video.Thumbnails
                    .getThumbnail(cr, id, Video.Thumbnails.MICRO_KIND, null);

            String phy_path = "";
            // create resource
            videoData[i] = new DlnaMsVideoObjectMetaData();
            videoResourceList[i] = new DlnaVideoResourceResultData();
            /*
             * Seach for tumbnail cursor
             */

            if (thumbnail != null) {
                Log.d(TAG, "here cursor_tmbu not null: " + id);

                // physicalFileName
                index = cursor.getColumnIndex(Video.Media.DATA);

                // The video's path is read inside this branch and becomes the resource's
                // physicalFileName below, along with the source for the derived thumbnail name.
                phy_path = cursor.getString(index);
                // id comes from the cursor as an int, so the quoted value is digits only.
                String selection = Video.Thumbnails.VIDEO_ID + "="
                        + "'" + String.valueOf(id) + "'";

                Log.d(TAG, "select" + selection);

                cursor_tnl = cr.query(
                        MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        null, // all columns
                        selection, null, // no selection args
                        null);

                // One thumnail for one video based on primary key

                if (cursor_tnl != null) {
                    Log.d(TAG, "here cursor not null ");
                    if (cursor_tnl.getCount() > 0 && cursor_tnl.moveToFirst()) {
                        moveToFirtstResult = true;
                    } else {
                        Log.d(TAG, "curosr moved first failed");
                        moveToFirtstResult = false;
                    }
                }
            }

            String tmb_file_name = null;

            // There are three layouts. No bitmap, or no thumbnail cursor, gives one video entry.
            // Otherwise there are two entries, the second an image resource, whether or not the
            // table has a row. tmb_file_name is set in both two-entry cases, which later enables
            // the thumbnail block.
            if ((thumbnail == null) || (cursor_tnl == null)) {
                Log.d(TAG, "There isn't TN at all ");
                videoResourceList[i].mVideoResResultList = new DlnaMsVideoResourceProperties[1];
                videoResourceList[i].mVideoResResultList[0] = new DlnaMsVideoResourceProperties();

            } else {
                if (cursor_tnl.getCount() <= 0) {
                    Log.d(TAG, "Can't use the DB TN data, go another way");
                    tmb_file_name = getThumbnailImageFileName(phy_path);

                    videoResourceList[i].mVideoResResultList = new DlnaMsResourceProperties[2];
                    videoResourceList[i].mVideoResResultList[0] = new DlnaMsVideoResourceProperties();

                    videoResourceList[i].mVideoResResultList[1] = new DlnaMsImageResourceProperties();
                } else {
                    Log.d(TAG,
                            "curosr moved fir" + cursor_tnl.getCount());
                    tmb_file_name = getThumbnailImageFileName(phy_path);

                    videoResourceList[i].mVideoResResultList = new DlnaMsResourceProperties[2];
                    videoResourceList[i].mVideoResResultList[0] = new DlnaMsVideoResourceProperties();
                    videoResourceList[i].mVideoResResultList[1] = new DlnaMsImageResourceProperties();
                }
            }
            // get basic property
            videoData[i].objectID = objectID;
            videoData[i].parentID = parentID;
            // objectType 3 for video, against 1 or 8 for images and 2 for audio.
            videoData[i].objectType = 3;

            // physicalFileName
            videoResourceList[i].mVideoResResultList[0].physicalFileName = phy_path;

            // MIMETYPE
            index = cursor.getColumnIndex(Video.Media.MIME_TYPE);
            videoResourceList[i].mVideoResResultList[0].mimeType = cursor
                    .getString(index);

            // logicalFileName URL
            videoResourceList[i].mVideoResResultList[0].logicalFileName = buildIpPortURL(
                    objectID, "");

            // title
            index = cursor.getColumnIndex(Video.Media.DISPLAY_NAME);

            videoData[i].title = cursor.getString(index);

            // changeTime
            index = cursor.getColumnIndex(Video.Media.DATE_MODIFIED);

            videoData[i].changeTime = cursor.getString(index);

            // date
            index = cursor.getColumnIndex(Video.Media.DATE_TAKEN);
            videoData[i].date = cursor.getString(index);

            // The date conversion matches images: millisecond text is reformatted, and null
            // becomes "".
            String date_str = null;
            if (videoData[i].date == null) {
                videoData[i].date = "";
            } else {
                date_str = convertDateTaken(videoData[i].date);
            }

            if (date_str != null) {
                videoData[i].date = date_str;
            }

            // protection
            videoResourceList[i].mVideoResResultList[0].protection = "";

            // fileSize
            index = cursor.getColumnIndex(Video.Media.SIZE);

            videoResourceList[i].mVideoResResultList[0].fileSize = cursor
                    .getString(index);
            int size = cursor.getInt(index);

            String fname = videoResourceList[i].mVideoResResultList[0].physicalFileName;

            // A missing DISPLAY_NAME falls back to the file name without directory and extension.
            if (videoData[i].title == null) {
                videoData[i].title = getObjTitleFromFilePath(fname);
            }

            // DRM implement
            if ((fname != null) && (fname.length() != 0)) {
                // The same extension cut and .wma test as in buildAudioMediaData. Before the row
                // is skipped, the open thumbnail cursor is closed.
                try {
                    String tmp = fname.substring(fname.lastIndexOf("/"),
                            fname.length());
                    String ext = tmp.substring(tmp.lastIndexOf("."),
                            tmp.length());
                    if (ext.equalsIgnoreCase(".wma")) {
                        Log.d(TAG, "check DRM type !!");
                        if (Drm != null) {
                            if (Drm.isDrmProtected(fname)) {
                                Log.d(TAG, "DRM protected, not show !!");
                                if (cursor_tnl != null) { // this cursor is used
                                                          // to query the thumbnails
                                    cursor_tnl.close();
                                    cursor_tnl = null;
                                    Log.i(TAG, "DLNA database close");
                                }
                                cursor.moveToNext();
                                // the next row takes this slot; the item is not counted
                                data.mNumberReturned--;
                                data.mTotalMatches--;
                                i--;
                                continue;
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.d(TAG, "index out of bound exception ");
                }

                // The reported size is File.length(); a missing file gives "0".
                File newFile = new File(
                        videoResourceList[i].mVideoResResultList[0].physicalFileName);

                if (newFile != null) {
                    videoResourceList[i].mVideoResResultList[0].fileSize = ""
                            + newFile.length();

                    Log.d(TAG, "file size =" + newFile.length());
                    if (size != (int) newFile.length()) {
                        size = (int) newFile.length();
                        Log.d(TAG,
                                "size in DB is not correct, get it from file system");
                    }
                }
            }

            // duration
            index = cursor.getColumnIndex(Video.Media.DURATION);
            ((DlnaMsVideoResourceProperties) videoResourceList[i].mVideoResResultList[0]).duration = convertDuration(cursor
                    .getInt(index));

            // duration is in milliseconds, so the systemBitRate set below is bytes per
            // millisecond: 3,000,000 bytes over 60,000 ms gives "50". A zero duration gives ""
            // instead of dividing.
            int duration = cursor.getInt(index);

            // genre
            videoData[i].genre = "";
            if (DlnaCdsManager.mCpTypeDlna && SUPPORT_DLNA_PROFILE) {
                Log.d(TAG,
                        "try to get dlnaprofile, genren videorating, samplerate, channelNumber");

                index = cursor.getColumnIndex(VIDEO_MEDIA_DLNA_PROFILE);

                videoResourceList[i].mVideoResResultList[0].dlnaProfile = cursor
                        .getString(index);
                // hack later
                String dProfile = videoResourceList[i].mVideoResResultList[0].dlnaProfile;

                // Profile "45" from the row becomes "47" with MIME "video/mpeg". The later
                // hackVideoProfile call maps only "45", so it leaves a profile changed here alone.
                if ((dProfile != null)
                        && (dProfile.equals(String.valueOf(45)))) {
                    videoResourceList[i].mVideoResResultList[0].dlnaProfile = String
                            .valueOf(47);
                    videoResourceList[i].mVideoResResultList[0].mimeType = "video/mpeg";
                }

                // video rating
                videoData[i].rating = "0";

                ((DlnaMsVideoResourceProperties) videoResourceList[i].mVideoResResultList[0]).sampleRate = "0";
                ((DlnaMsVideoResourceProperties) videoResourceList[i].mVideoResResultList[0]).channelNumber = "0";

            } else {
                // Without profile mode, the profile is "-1". hackVideoProfile returns it unchanged
                // because its own mode check fails.
                Log.d(TAG,
                        "use default value to set dlnaprofile, genren videorating, samplerate, channelNumber");

                // set profile name
                videoResourceList[i].mVideoResResultList[0].dlnaProfile = "-1";

                // video rating
                videoData[i].rating = "0";

                ((DlnaMsVideoResourceProperties) videoResourceList[i].mVideoResResultList[0]).sampleRate = "0";
                ((DlnaMsVideoResourceProperties) videoResourceList[i].mVideoResResultList[0]).channelNumber = "0";
            }

            // cal bitRate
            if (duration == 0) {
                ((DlnaMsVideoResourceProperties) videoResourceList[i].mVideoResResultList[0]).systemBitRate = "";
            } else {
                ((DlnaMsVideoResourceProperties) videoResourceList[i].mVideoResResultList[0]).systemBitRate = ""
                        + (size / duration);
            }

            // convertFlag
            videoResourceList[i].mVideoResResultList[0].convertFlag = false;

            // resourceType
            videoResourceList[i].mVideoResResultList[0].resourceType = 2;

            // dlnaProfile
            videoResourceList[i].mVideoResResultList[0].dlnaProfile = hackVideoProfile(videoResourceList[i].mVideoResResultList[0].mimeType,
                    videoResourceList[i].mVideoResResultList[0].dlnaProfile);

            Log.d(TAG, "objectID = " + videoData[i].objectID);
            Log.d(TAG, "parentID = " + videoData[i].parentID);
            Log.d(TAG, "objectType = " + videoData[i].objectType);
            Log.d(TAG,
                    "physicalFileName = "
                            + videoResourceList[i].mVideoResResultList[0].physicalFileName);
            Log.d(TAG, "title = " + videoData[i].title);
            Log.d(TAG, "changeTime = " + videoData[i].changeTime);
            Log.d(TAG, "fileSize = "
                    + videoResourceList[i].mVideoResResultList[0].fileSize);
            Log.d(TAG,
                    "duration = "
                            + ((DlnaMsVideoResourceProperties) videoResourceList[i].mVideoResResultList[0]).duration);
            Log.d(TAG, "mVideoRating = " + videoData[i].rating);
            Log.d(TAG, "genre = " + videoData[i].genre);
            Log.d(TAG,
                    "sampleRate = "
                            + ((DlnaMsVideoResourceProperties) videoResourceList[i].mVideoResResultList[0]).sampleRate);
            Log.d(TAG,
                    "channelNumber = "
                            + ((DlnaMsVideoResourceProperties) videoResourceList[i].mVideoResResultList[0]).channelNumber);
            Log.d(TAG, "mimeType = "
                    + videoResourceList[i].mVideoResResultList[0].mimeType);
            Log.d(TAG, "dlnaProfile = "
                    + videoResourceList[i].mVideoResResultList[0].dlnaProfile);
            Log.d(TAG,
                    "mSystebitRate = "
                            + ((DlnaMsVideoResourceProperties) videoResourceList[i].mVideoResResultList[0]).systemBitRate);
            Log.d(TAG, "resourceType = "
                    + videoResourceList[i].mVideoResResultList[0].resourceType);

            /*
             * Seach for tumbnail cursor
             */

            if (!((moveToFirtstResult == false) && (tmb_file_name == null))) {
                Log.d(TAG, "here cursor_tmbu not null: " + id);

                // The block runs when a thumbnail row was found or a derived name exists, and both
                // imply a non-null bitmap. The stored row's path replaces the derived name only
                // when the bitmap is at most 160 by 160 and a row was found.
                int height = thumbnail.getHeight();
                int width = thumbnail.getWidth();
                // Path to the image file
                String tmb_phy_name = tmb_file_name;

                if ((height <= THUMBNAIL_SPEC_SIZE)
                        && (width <= THUMBNAIL_SPEC_SIZE)
                        && (moveToFirtstResult == true)) {
                    Log.d(TAG, "curosr moved first");
                    moveToFirtstResult = false;
                    // physicalFileName
                    index = cursor_tnl.getColumnIndex(Images.Media.DATA);
                    Log.d(TAG, "here cursor_tn; not null = " + index + " "
                            + cursor_tnl.getColumnName(index));

                    Log.d(TAG, "cursorpos: " + cursor_tnl.getPosition());
                    tmb_phy_name = cursor_tnl.getString(index);
                }

                videoResourceList[i].mVideoResResultList[1].physicalFileName = tmb_phy_name;
                Log.d(TAG,
                        "physicalFileName = "
                                + videoResourceList[i].mVideoResResultList[1].physicalFileName);

                // logicalFileName URL
                videoResourceList[i].mVideoResResultList[1].logicalFileName = buildIpPortURL(
                        objectID, sufJpegTn);

                videoResourceList[i].mVideoResResultList[1].protection = "";

                // The thumbnail size comes from disk. When the path is empty, fileSize stays null
                // and falls back to the video's own size string.
                if (videoResourceList[i].mVideoResResultList[1].physicalFileName
                        .length() != 0) {
                    File newFile = new File(
                            videoResourceList[i].mVideoResResultList[1].physicalFileName);

                    if (newFile != null) {
                        videoResourceList[i].mVideoResResultList[1].fileSize = ""
                                + newFile.length();
                        Log.d(TAG, "Video Thumbnail file size ="
                                + newFile.length());
                    }
                }
                if (videoResourceList[i].mVideoResResultList[1].fileSize == null) {
                    videoResourceList[i].mVideoResResultList[1].fileSize = videoResourceList[i].mVideoResResultList[0].fileSize;
                }

                // The extension rule matches images. Derived names end in JPEG_TN, so they take
                // the image/jpeg and "5" default.
                String tmb_ext = videoResourceList[i].mVideoResResultList[1].physicalFileName.substring(videoResourceList[i].mVideoResResultList[1].physicalFileName.lastIndexOf('.'));

                Log.d(TAG, "thumbanil ext" + tmb_ext);

                if (tmb_ext.compareToIgnoreCase(".jpg") == 0) {
                    videoResourceList[i].mVideoResResultList[1].mimeType = "image/jpeg";
                    videoResourceList[i].mVideoResResultList[1].dlnaProfile = "5";

                } else if (tmb_ext.compareToIgnoreCase(".png") == 0) {
                    videoResourceList[i].mVideoResResultList[1].mimeType = "image/png";
                    videoResourceList[i].mVideoResResultList[1].dlnaProfile = "8";
                } else {
                    Log.d(TAG,
                            "thumbanil mimetype not known use defult jpeg"
                                    + tmb_ext);
                    videoResourceList[i].mVideoResResultList[1].mimeType = "image/jpeg";
                    videoResourceList[i].mVideoResResultList[1].dlnaProfile = "5";
                }
                Log.d(TAG,
                        "build TEST BIN Mime"
                                + videoResourceList[i].mVideoResResultList[1].mimeType);

                Log.d(TAG,
                        "build TEST BIN Profile"
                                + videoResourceList[i].mVideoResResultList[1].dlnaProfile);
                Log.d(TAG,
                        "build TEST BIN file size"
                                + videoResourceList[i].mVideoResResultList[1].fileSize);
                Log.d(TAG,
                        "build TEST BIN file name"
                                + videoResourceList[i].mVideoResResultList[1].physicalFileName);

                // The thumbnail has resource type 0 and is not transcoded. Its width and height
                // come from the bitmap.
                videoResourceList[i].mVideoResResultList[1].convertFlag = false;
                videoResourceList[i].mVideoResResultList[1].resourceType = 0;
                ((DlnaMsImageResourceProperties) videoResourceList[i].mVideoResResultList[1]).width = ""
                        + thumbnail.getWidth();
                ((DlnaMsImageResourceProperties) videoResourceList[i].mVideoResResultList[1]).height = ""
                        + thumbnail.getHeight();

                ((DlnaMsImageResourceProperties) videoResourceList[i].mVideoResResultList[1]).colorDepth = "0";

                Log.d(TAG, "printing tmb res poroperty");

            }

            // Closed here for rows that reach the end; rows dropped for DRM close it in their own
            // branch.
            if (cursor_tnl != null) { // this cursor is used to query the
                                      // thumbnails
                cursor_tnl.close();
            }

            Log.d(TAG,
                    "print this "
                            + videoResourceList[i].mVideoResResultList.length);
            videoData[i].resourceProperties = videoResourceList[i].mVideoResResultList;
            cursor.moveToNext();

        }
        // Trims videoData to the count left after DRM drops, as in the audio builder.
        data.mResultList = Arrays.copyOf(videoData, data.mNumberReturned);

        if (Drm != null) {
            Drm.releasePlayer();
        }

    }

    /**
     * Formats milliseconds as H:MM:SS with unpadded hours; zero or negative gives "0:00:00". For
     * 3,725,000 ms: 3725 s, so 5 s remain and 62 min, which gives 2 min and 1 h, so "1:02:05".
     * Sub-second remainders are dropped, so 999 ms gives "0:00:00".
     */
    private static String convertDuration(int duration) {
        String strDuration = "";

        Log.d(TAG,
                "convertDuration()->duration="
                        + Integer.toString(duration));

        if (duration <= 0) {
            return "0:00:00";
        }

        int total = duration / 1000;
        int second = total % 60;
        total = total / 60;
        int minute = total % 60;
        total = total / 60;
        int hour = total;
        strDuration = Integer.toString(hour) + ":" + (minute < 10 ? "0" : "")
                + Integer.toString(minute) + ":" + (second < 10 ? "0" : "")
                + Integer.toString(second);

        Log.d(TAG, "convertDuration()->duration=" + strDuration);

        return strDuration;
    }

    /**
     * Answers a metadata browse (browseFlag 0) for one media item. The object ID must contain '/',
     * its text after the last '/' is the row _id, and its text before must be a key of
     * mLogicalFolderTree. The table is chosen by "image", "audio" or "video" in the lowercased ID.
     * A found row goes through the matching builder with counts of 1 and error 0. A bad argument
     * sets mErrorCode -1, and a missing row sets -501 with empty results.
     */
    public static void getObjectMetaData(ContentResolver cr,
            HashMap<String, DlnaMsObjectMetaData> mLogicalFolderTree,
            BrowseResultData bData, String objectID, int browseFlag) {
        String fileId = "";

        int fileType = IMAGE_MEDIA_FILE;
        Cursor cursor = null;

        Log.d(TAG, "try to get file metadat, objectID =" + objectID);

        // Any browseFlag other than 0, a null ID, or an ID without '/' is rejected before parsing.
        if (browseFlag != 0 || objectID == null
                || -1 == objectID.indexOf('/')) {

            Log.d(TAG, "invalid param: objectID =" + objectID
                    + " browseFlag =" + browseFlag);

            bData.mErrorCode = -1;

            return;
        }

        // parse id
        fileId = objectID.substring(objectID.lastIndexOf('/') + 1,
                objectID.length());

        // For "/0/11/42" the file id is "42", and the parent checked below is "/0/11".
        Log.d(TAG, "target file id =" + fileId);

        // get the meta data according the file type
        if (-1 != objectID.toLowerCase().indexOf(IMAGE)) {
            fileType = IMAGE_MEDIA_FILE;
        } else if (-1 != objectID.toLowerCase().indexOf(AUDIO)) {
            fileType = AUDIO_MEDIA_FILE;
        } else if (-1 != objectID.toLowerCase().indexOf(VIDEO)) {
            fileType = VIDEO_MEDIA_FILE;
        } else {
            Log.d(TAG, "file type is invalid");
            bData.mErrorCode = -1;

            return;
        }

        String parentFolder = objectID.substring(0, objectID.lastIndexOf('/'));

        Log.d(TAG, "parent Id = " + parentFolder);

        // An unknown parent sets -1 and leaves the counts, result list and update ID as they were.
        if (mLogicalFolderTree.containsKey(parentFolder) != true) {

            bData.mErrorCode = -1;
        } else {
            // the file id comes from the client, so it is bound as an argument
            String selection = "_id = ?";
            String[] selectionArgs = new String[] { fileId };

            switch (fileType) {
            case IMAGE_MEDIA_FILE:

                Log.d(TAG, "try to query image table to get meta data");

                try {
                    // The projection must match the mode the builder checks, so both test the same
                    // two flags.
                    if (DlnaCdsManager.mCpTypeDlna && SUPPORT_DLNA_PROFILE) {
                        cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI,
                                IMAGE_ALL_PROJECTION_PROFILENAME, selection, selectionArgs, null);
                    } else {

                        cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI,
                                IMAGE_ALL_PROJECTION, selection, selectionArgs, null);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "DLNA database exception:" + e.toString());
                }

                // A query exception leaves the cursor null and lands here too, reporting -501 with
                // zero counts and no list.
                if ((cursor == null) || (cursor.getCount() == 0)) {

                    bData.mNumberReturned = 0;
                    bData.mTotalMatches = 0;
                    bData.mResultList = null;
                    bData.mErrorCode = -501;
                    if (cursor != null) {
                        cursor.close();
                    }

                } else {
                    // The counts are set before building because the builder sizes its arrays from
                    // mNumberReturned.
                    cursor.moveToFirst();

                    bData.mTotalMatches = 1;
                    bData.mNumberReturned = 1;
                    bData.mErrorCode = 0;

                    buildImageMediaData(parentFolder, bData, cursor, cr, 0);

                }
                break;

            case AUDIO_MEDIA_FILE:

                Log.d(TAG, "try to query audio table to get meta data");

                try {
                    // selection is non-null at this point. The music filter means an audio row not
                    // flagged as music is not found and gets -501.
                    if (selection != null) {
                        selection = selection + " AND is_music=1";

                    } else {
                        selection = "is_music=1";
                    }

                    if (DlnaCdsManager.mCpTypeDlna && SUPPORT_DLNA_PROFILE) {
                        cursor = cr.query(Audio.Media.EXTERNAL_CONTENT_URI,
                                AUDIO_ALL_PROJECTION_PROFILENAME, selection, selectionArgs, null);
                    } else {

                        cursor = cr.query(Audio.Media.EXTERNAL_CONTENT_URI,
                                AUDIO_ALL_PROJECTION, selection, selectionArgs, null);
                    }

                } catch (Exception e) {
                    Log.i(TAG, "DLNA database exception:" + e.toString());
                }

                if ((cursor == null) || (cursor.getCount() == 0)) {

                    bData.mNumberReturned = 0;
                    bData.mTotalMatches = 0;
                    bData.mResultList = null;
                    bData.mErrorCode = -501;
                    if (cursor != null) {
                        cursor.close();
                    }

                } else {
                    cursor.moveToFirst();

                    bData.mTotalMatches = 1;
                    bData.mNumberReturned = 1;
                    bData.mErrorCode = 0;

                    buildAudioMediaData(parentFolder, bData, cursor, cr);
                }

                break;

            case VIDEO_MEDIA_FILE:
                Log.d(TAG, "try to query video table to get meta data");

                try {
                    if (DlnaCdsManager.mCpTypeDlna && SUPPORT_DLNA_PROFILE) {
                        cursor = cr.query(Video.Media.EXTERNAL_CONTENT_URI,
                                VIDEO_ALL_PROJECTION_PROFILENAME, selection, selectionArgs, null);
                    } else {

                        cursor = cr.query(Video.Media.EXTERNAL_CONTENT_URI,
                                VIDEO_ALL_PROJECTION, selection, selectionArgs, null);
                    }

                } catch (Exception e) {
                    Log.i(TAG, "DLNA database exception:" + e.toString());
                }

                if ((cursor == null) || (cursor.getCount() == 0)) {

                    bData.mNumberReturned = 0;
                    bData.mTotalMatches = 0;
                    bData.mResultList = null;
                    bData.mErrorCode = -501;
                    if (cursor != null) {
                        cursor.close();
                    }

                } else {
                    cursor.moveToFirst();
                    bData.mTotalMatches = 1;
                    bData.mNumberReturned = 1;
                    bData.mErrorCode = 0;

                    buildVideoMediaData(parentFolder, bData, cursor, cr);
                }
                break;
            }

            // The cursor is closed after the builder returns. The update ID "0" is set whether the
            // row was found or not, as long as the parent was known.
            if (cursor != null) {
                cursor.close();
            }

            bData.mUpdateId = "0";
        }
    }

    /**
     * Pages a browse over an already-queried cursor. It works out how many rows from startIndex to
     * return, caps that at 30, positions the cursor, and hands off to the builder chosen by
     * folderTag. It sets only data.mNumberReturned itself; the builder fills mResultList. A null
     * cursor or a startIndex beyond the row count returns with data unchanged, and an unknown
     * folderTag leaves mNumberReturned set but builds no list.
     */
    public static void buildTargetMediaData(int folderTag, String parentID,
            BrowseResultData data, Cursor cursor, ContentResolver cr,
            int startIndex, int requestCount) {

        if (cursor != null) {
            if (cursor.getCount() < startIndex)
                return;

            Log.d(TAG, "startIndex = " + startIndex + " requestCount = "
                    + requestCount + " totalMatches = " + cursor.getCount());
            // requestCount 0 means all remaining rows. With 100 rows: start 20 and request 0 give
            // 80, capped to 30; start 20 and request 10 give 10. With 25 rows, start 20 and
            // request 10 give 5. A startIndex equal to the row count gives 0.
            if (requestCount == 0) {
                if (cursor.getCount() > startIndex)
                    data.mNumberReturned = cursor.getCount() - startIndex;
                else
                    data.mNumberReturned = 0;
            } else {
                if (cursor.getCount() >= requestCount + startIndex) {
                    data.mNumberReturned = requestCount;
                } else {
                    data.mNumberReturned = cursor.getCount() - startIndex;
                }
            }

            // cap the result
            if (data.mNumberReturned > 30) {
                // The cap keeps one reply at 30 items at most; mTotalMatches is not touched here.
                data.mNumberReturned = 30;
            }

            // Rows are zero-based, so startIndex 20 positions the cursor on the 21st row before
            // the builder reads it.
            if (startIndex == 0)
                cursor.moveToFirst();
            else
                cursor.moveToPosition(startIndex);

            switch (folderTag) {
            case (int) XBOX_PICTURES_ALL_FOLDER:
            case (int) IMAGE_ALL_FOLDER:
                buildImageMediaData(parentID, data, cursor, cr, folderTag);
                break;

            case (int) XBOX_MUSIC_ALL_FOLDER:
            case (int) AUDIO_ALL_FOLDER:
                buildAudioMediaData(parentID, data, cursor, cr);
                break;

            case (int) XBOX_VIDEO_ALL_FOLDER:
            case (int) VIDEO_ALL_FOLDER:
                buildVideoMediaData(parentID, data, cursor, cr);
                break;
            }
        }
    }

    /**
     * Works out which file an HTTP GET should stream, and fills data with its path, size,
     * modification time, MIME type and profile. fileType picks the table queried with the caller's
     * selection. resIdx 0, or for audio and video any value but 2, serves the original. For
     * images, resIdx 1 serves a JPEG_SM from transcodeImage. resIdx 2 serves a thumbnail or album
     * art, reusing a stored one up to 160 by 160 or writing one with getThumbnail. Failures set
     * mErrorCode to -11.
     */
    public static void getFileInfoForHttpGet(int fileType, ContentResolver cr,
            String selection, GetFileInfoResultData data, int resIdx) {

        String[] projection = null;
        int fileSize = 0;
        boolean queryFlag = false;
        Cursor cursor_tnl = null;
        Cursor cursor = null;

        Log.d(TAG, "'try to get file info for http-get request");

        // A null argument returns before any query, leaving data untouched.
        if ((selection == null) || (data == null) || cr == null) {
            Log.d(TAG,
                    "params are not valid, selection or data or cr equals to null");
            return;
        }
        int index = 0;
        switch (fileType) {
        case IMAGE_MEDIA_FILE:
            if (DlnaCdsManager.mCpTypeDlna && SUPPORT_DLNA_PROFILE) {
                projection = IMAGE_GETFILEINFO_PROJECTION_PROFILENAME;
            } else {
                projection = IMAGE_GETFILEINFO_PROJECTION;
            }

            Log.d(TAG,
                    "HTTP_GET: to search target file physcial path in image table ");

            try {
                cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, null, null);

            } catch (Exception e) {
                Log.i(TAG, "DLNA database exception:" + e.toString());
                if (queryFlag) {
                    cursor.close();
                }
                cursor = null;
            }

            // Only the first matching row is used, and the cursor is closed before the case ends.
            if ((cursor != null) && (cursor.getCount() != 0)) {
                cursor.moveToFirst();
                index = cursor.getColumnIndex(Images.Media.DATA);

                String orPath = cursor.getString(index);

                // target file id
                if (resIdx == 0) {
                    Log.d(TAG, "the number of target data ="
                            + cursor.getCount());

                    // fileSize
                    index = cursor.getColumnIndex(Images.Media.SIZE);
                    data.mFileSize = cursor.getString(index);
                    fileSize = cursor.getInt(index);

                    // physical path file name
                    index = cursor.getColumnIndex(Images.Media.DATA);
                    data.mPhysicalPathFileName = cursor.getString(index);
                    Log.d(TAG, "physical path file name = "
                            + data.mPhysicalPathFileName);

                    // The file is measured only when the row's SIZE is 0; a non-zero database size
                    // is reported as it is.
                    if ((fileSize == 0)
                            && (data.mPhysicalPathFileName.length() != 0)) {
                        File newFile = new File(data.mPhysicalPathFileName);

                        data.mFileSize = "" + newFile.length();
                        Log.d(TAG, "file size =" + newFile.length());
                    }

                    // get changed time
                    index = cursor.getColumnIndex(Images.Media.DATE_MODIFIED);
                    data.mChangedTime = cursor.getString(index);

                    // mimetype
                    index = cursor.getColumnIndex(Images.Media.MIME_TYPE);
                    data.mMimeType = cursor.getString(index);

                    // The profile column is read only under the same flags that chose the
                    // projection with that column.
                    if (DlnaCdsManager.mCpTypeDlna && SUPPORT_DLNA_PROFILE) {
                        Log.d(TAG, "try to get dlnaprofile");

                        index = cursor
                                .getColumnIndex(IMAGES_MEDIA_DLNA_PROFILE);
                        data.mProfileName = cursor.getString(index);
                    } else {
                        Log.d(TAG,
                                "use default value to set profilename");
                        // set profile name
                        data.mProfileName = "-1";
                    }

                } else if (resIdx == 1) {
                    // JPEG_SM resource, transcoded from the original image
                    Log.d(TAG,
                            "&jpeg_sm, retrieve JPEG_SM data from JPEG_LARGE/MEDIUM");
                    cursor.moveToFirst();
                    Log.d(TAG, "the number of target data ="
                            + cursor.getCount());

                    index = cursor.getColumnIndex(Images.Media.DATA);
                    data.mPhysicalPathFileName = cursor.getString(index);
                    Log.d(TAG,
                            "&jpeg_sm, file name from DB, data.mPhysicalPathFileName = "
                                    + data.mPhysicalPathFileName);

                    // transcodeImage writes or reuses the JPEG_SM file. On failure the fields are
                    // blanked with error -11. Otherwise the path is recomputed with
                    // getTranscodeImageFileName, which gives the path transcodeImage returned, and
                    // the file is measured. The MIME type still comes from the original row.
                    if (transcodeImage(data.mPhysicalPathFileName) == null) {
                        data.mErrorCode = -11;
                        data.mFileSize = "";
                        data.mProfileName = "";
                        data.mChangedTime = "";
                        data.mPhysicalPathFileName = "";
                        data.mMimeType = "";

                        Log.d(TAG, "&jpeg_sm, transcodeImage returned null");
                        Log.d(TAG, "&jpeg_sm, data.mErrorCode = "
                                + data.mErrorCode);
                        Log.d(TAG, "&jpeg_sm, data.mFileSize = "
                                + data.mFileSize);
                        Log.d(TAG, "&jpeg_sm, data.mProfileName = "
                                + data.mProfileName);
                        Log.d(TAG, "&jpeg_sm, data.mChangedTime = "
                                + data.mChangedTime);
                        Log.d(TAG, "&jpeg_sm, data.mPhysicalPathFileName = "
                                + data.mPhysicalPathFileName);
                        Log.d(TAG, "&jpeg_sm, data.mMimeType = "
                                + data.mMimeType);
                    } else {
                        data.mPhysicalPathFileName = getTranscodeImageFileName(data.mPhysicalPathFileName);
                        Log.d(TAG,
                                "&jpeg_sm, file name after convert, data.mPhysicalPathFileName = "
                                        + data.mPhysicalPathFileName);
                        Log.d(TAG, "&jpeg_sm, physical path file name = "
                                + data.mPhysicalPathFileName);

                        File newFile = new File(data.mPhysicalPathFileName);
                        if (newFile != null) {
                            data.mFileSize = "" + newFile.length();
                        } else {
                            data.mFileSize = "";
                        }
                        Log.d(TAG, "&jpeg_sm, file size =" + newFile.length());

                        // get changed time
                        index = cursor.getColumnIndex(Images.Media.DATE_MODIFIED);
                        data.mChangedTime = cursor.getString(index);

                        // mimetype
                        index = cursor.getColumnIndex(Images.Media.MIME_TYPE);
                        data.mMimeType = cursor.getString(index);

                        if (DlnaCdsManager.mCpTypeDlna && SUPPORT_DLNA_PROFILE) {
                            Log.d(TAG, "&jpeg_sm, try to get dlnaprofile");
                            // "2" matches the profile buildImageMediaData gave the JPEG_SM entry.
                            data.mProfileName = "2";
                        } else {
                            Log.d(TAG,
                                    "use default value to set profilename");
                            // set profile name
                            data.mProfileName = "-1";
                        }
                    }

                // only one thumbnail is supported, the RES entry named JPEG_TN
                } else if (resIdx == 2) {
                    Log.d(TAG, "&jpeg_tn, reidx= 2");

                    String[] ss = IMAGE_TMB_GETFILEINFO_PROJECTION;
                    // The image id is taken from between the first and last single quote of the
                    // caller's selection, so the selection must quote it: _id='42' yields 42. The
                    // id is then bound as an argument for the thumbnail-table query and parsed
                    // with Long.parseLong further down.
                    String select1 = selection.substring(
                            selection.indexOf("'") + 1,
                            selection.lastIndexOf("'"));
                    Log.d(TAG, "select" + select1);
                    String select = Thumbnails.IMAGE_ID + " = ?";
                    String[] selectArgs = new String[] { select1 };
                    boolean isTmb = false;
                    Log.d(TAG, "select" + select);
                    try {
                        cursor_tnl = cr.query(
                                Images.Thumbnails.EXTERNAL_CONTENT_URI, null, // all
                                                                              // columns
                                select, selectArgs, null);
                    } catch (Exception e) {
                        Log.i(TAG, "DLNA database exception:" + e.toString());
                    }

                    // A failed query, or no thumbnail row, skips generation and ends with -11 in
                    // the else branch below. When a row exists, mPhysicalPathFileName is set from
                    // it even if the stored thumbnail is too large.
                    if ((cursor_tnl != null) && (cursor_tnl.getCount() != 0)) {
                        if (cursor_tnl != null) {
                            Log.d(TAG, "cursor_tnl not null");

                            if (cursor_tnl.moveToFirst()
                                    && cursor_tnl.getCount() > 0) {
                                // height
                                index = cursor_tnl
                                        .getColumnIndex(Thumbnails.HEIGHT);
                                int height = cursor_tnl.getInt(index);
                                // width
                                index = cursor_tnl
                                        .getColumnIndex(Thumbnails.WIDTH);
                                int width = cursor_tnl.getInt(index);
                                Log.d(TAG, "thumbnailwidth x height : " + width
                                        + "x" + height);

                                index = cursor_tnl
                                        .getColumnIndex(Images.Media.DATA);
                                data.mPhysicalPathFileName = cursor_tnl
                                        .getString(index);
                                Log.d(TAG,
                                        "&jpeg_tn, file name from DB, data.mPhysicalPathFileName = "
                                                + data.mPhysicalPathFileName);
                                // thumb nail size should comply with the
                                // specifications
                                if ((height <= THUMBNAIL_SPEC_SIZE)
                                        && (width <= THUMBNAIL_SPEC_SIZE)
                                        && (data.mPhysicalPathFileName.length() != 0)) {
                                    File newFile = new File(
                                            data.mPhysicalPathFileName);
                                    if (newFile != null) {
                                        data.mFileSize = "" + newFile.length();
                                        Log.d(TAG, "file size in tnl ="
                                                + newFile.length());
                                        // A stored file is accepted only when it is within 160 by
                                        // 160, its path is non-empty and it has non-zero length on
                                        // disk.
                                        if (newFile.length() > 0) {
                                            isTmb = true;
                                            Log.d(TAG,
                                                    "WE can use existing thumbnailwidth x height : "
                                                            + width + "x"
                                                            + height);

                                        }
                                    }
                                }
                            }
                        }
                        if (!isTmb) {
                            Log.d(TAG, "video cursor_tn is null");
                            // The fallback name is built only when no path was read. It drops the
                            // first directory and replaces each '/' with TN: "/sdcard/DCIM/a.jpg"
                            // gives "TNDCIMTNa.jpg", which getThumbnail writes as videotmbDir +
                            // "/TNDCIMTNa.jpgJPEG_TN".
                            if (data.mPhysicalPathFileName == null) {
                                String temp = "";
                                if (orPath.indexOf("/", 1) != -1) {
                                    temp = orPath.substring(orPath.indexOf("/",
                                            1));
                                    temp = temp.replaceAll("/", "TN");
                                } else {
                                    temp = orPath + "TN";
                                }
                                data.mPhysicalPathFileName = temp;

                            }
                            Bitmap thumbnail = Images.Thumbnails.getThumbnail(
                                    cr, Long.parseLong(select1),
                                    MediaStore.Images.Thumbnails.MICRO_KIND,
                                    null);
                            // getThumbnail returns the same path that getThumbnailImageFileName
                            // gives below, so the recomputed name points at the file just written
                            // or reused.
                            if (getThumbnail(thumbnail,
                                    data.mPhysicalPathFileName) == null) {

                                Log.d(TAG,
                                        "&jpeg_tn, thumbnailImage returned null");

                                data.mPhysicalPathFileName = "";
                            } else {
                                data.mPhysicalPathFileName = getThumbnailImageFileName(data.mPhysicalPathFileName);
                                Log.d(TAG,
                                        "&jpeg_tn, file name after convert, data.mPhysicalPathFileName = "
                                                + data.mPhysicalPathFileName);
                            }
                        }

                        // A non-empty file sets the size, clears mChangedTime, and picks MIME type
                        // and profile from the extension. Generated names end in JPEG_TN, so they
                        // take the JPEG default. An empty or missing file gives -11 with the other
                        // fields blanked.
                        if (data.mPhysicalPathFileName.length() != 0) {
                            File newFile = new File(
                                    data.mPhysicalPathFileName);
                            if ((newFile != null) && (newFile.length() > 0)) {
                                data.mFileSize = "" + newFile.length();
                                Log.d(TAG, "file size in tnl ="
                                        + newFile.length());
                                data.mChangedTime = "";

                                String tmb_ext = data.mPhysicalPathFileName.substring(data.mPhysicalPathFileName.lastIndexOf('.'));
                                Log.d(TAG, "thumbanil ext" + tmb_ext);
                                if (tmb_ext.compareToIgnoreCase(".jpg") == 0) {
                                    data.mMimeType = "image/jpeg";
                                    data.mProfileName = "5";
                                } else if (tmb_ext.compareToIgnoreCase(".png") == 0) {
                                    data.mMimeType = "image/png";
                                    data.mProfileName = "8";
                                } else {
                                    Log.d(TAG,
                                            "thumbanil mimetype not known use defult jpeg"
                                                    + tmb_ext);
                                    data.mMimeType = "image/jpeg";
                                    data.mProfileName = "5";
                                }

                            } else {
                                data.mErrorCode = -11;
                                data.mFileSize = "";
                                data.mProfileName = "";
                                data.mChangedTime = "";
                                data.mMimeType = "";
                            }
                        } else {
                            data.mErrorCode = -11;
                            data.mFileSize = "";
                            data.mProfileName = "";
                            data.mChangedTime = "";
                            data.mMimeType = "";
                        }

                        Log.d(TAG,
                                "&jpeg_tn, data.mErrorCode = "
                                        + data.mErrorCode);
                        Log.d(TAG, "&jpeg_tn, data.mFileSize = "
                                + data.mFileSize);
                        Log.d(TAG,
                                "&jpeg_tn, data.mProfileName = "
                                        + data.mProfileName);
                        Log.d(TAG,
                                "&jpeg_tn, data.mChangedTime = "
                                        + data.mChangedTime);
                        Log.d(TAG,
                                "&jpeg_tn, data.mPhysicalPathFileName = "
                                        + data.mPhysicalPathFileName);
                        Log.d(TAG,
                                "&jpeg_tn, data.mMimeType = " + data.mMimeType);

                        if (cursor_tnl != null) {
                            cursor_tnl.close();
                        }
                    } else {
                        data.mErrorCode = -11;
                        if (cursor_tnl != null) {
                            cursor_tnl.close();
                        }
                        Log.i(TAG, "DLNA database close");
                    }

                }

                if (cursor != null) {
                    cursor.close();
                }
            } else {
                // No matching image row, or a failed query, leaves every field except mErrorCode
                // as the caller passed it.
                data.mErrorCode = -11;
                if (cursor != null) {
                    cursor.close();
                }
            }
            break;

        case AUDIO_MEDIA_FILE:
            if (DlnaCdsManager.mCpTypeDlna && SUPPORT_DLNA_PROFILE) {
                projection = AUDIO_GETFILEINFO_PROJECTION_PROFILENAME;
            } else {
                projection = AUDIO_GETFILEINFO_PROJECTION;
            }

            Log.d(TAG,
                    "HTTP_GET: to search target file physcial path in audio table ");

            String s = "";
            // selection is non-null after the check at the top, so the music filter is appended to
            // the caller's condition.
            if (selection != null) {
                s = selection + " AND is_music=1";
            } else {
                s = "is_music=1";
            }
            try {
                cursor = cr.query(Audio.Media.EXTERNAL_CONTENT_URI,
                        projection, s, null, null);
            } catch (Exception e) {
                Log.i(TAG, "DLNA database exception:" + e.toString());
            }

            if ((cursor != null) && (cursor.getCount() != 0)) {
                int album_id, song_id;
                cursor.moveToFirst();
                index = cursor.getColumnIndex(Audio.Media.DATA);
                // The original path is read first because the album-art branch needs it for the
                // fallback name.
                String orig_file_path = cursor.getString(index);
                // target file id
                if (resIdx != 2) {
                    // fileSize
                    index = cursor.getColumnIndex(Audio.Media.SIZE);
                    data.mFileSize = cursor.getString(index);
                    fileSize = cursor.getInt(index);

                    // physical path file name
                    index = cursor.getColumnIndex(Audio.Media.DATA);
                    data.mPhysicalPathFileName = cursor.getString(index);
                    Log.d(TAG, "physical path file name = "
                            + data.mPhysicalPathFileName);

                    if ((fileSize == 0)
                            && (data.mPhysicalPathFileName.length() != 0)) {
                        File newFile = new File(data.mPhysicalPathFileName);
                        data.mFileSize = "" + newFile.length();
                        Log.d(TAG, "file size =" + newFile.length());
                    }

                    // get changed time
                    index = cursor.getColumnIndex(Audio.Media.DATE_MODIFIED);
                    data.mChangedTime = cursor.getString(index);

                    // mimetype
                    index = cursor.getColumnIndex(Audio.Media.MIME_TYPE);
                    data.mMimeType = cursor.getString(index);

                    if (DlnaCdsManager.mCpTypeDlna && SUPPORT_DLNA_PROFILE) {
                        Log.d(TAG, "try to get dlnaprofile");

                        index = cursor
                                .getColumnIndex(AUDIO_MEDIA_DLNA_PROFILE);
                        data.mProfileName = cursor.getString(index);
                    } else {
                        Log.d(TAG,
                                "use default value to set profilename");
                        // set profile name
                        data.mProfileName = "-1";
                    }
                } else {
                    // Resource index 2 serves album art. The album-art URI for the row's ALBUM_ID
                    // is queried, and a stored image within 160 by 160 with non-zero length is
                    // used directly. fileSize is still 0 in this branch, so that part of the test
                    // holds. Otherwise the bitmap from MusicUtil.getAlbumArt is written by
                    // getThumbnail. An album_id of -1 skips the query.
                    String tmb_ext = "";
                    int album_index = cursor.getColumnIndex(Audio.Media.ALBUM_ID);
                    album_id = cursor.getInt(album_index);
                    int song_index = cursor.getColumnIndex(Audio.Media._ID);
                    song_id = cursor.getInt(song_index);
                    // album_id is an int, so the quoted value is digits only.
                    String selection1 = "album_id" + "=" + "'"
                            + album_id + "'";
                    boolean isTmb = false;
                    Bitmap thumbnail = null;
                    Cursor cursor_aa = null;
                    if (album_id != -1) {
                        Uri ARTWORK_URI = Uri.parse(ARTWORK_STR + album_id);
                        Log.i(TAG, "URI here getalbuartutility is"
                                + ARTWORK_URI);
                        cursor_aa = cr.query(ARTWORK_URI, // album art URI
                                null, // all columns
                                selection1,
                                null, // no selection args
                                null); // sort order
                    }

                    if (cursor_aa != null && cursor_aa.moveToFirst()) {

                        // height
                        index = cursor_aa.getColumnIndex(Images.Media.HEIGHT);
                        int height = cursor_aa.getInt(index);
                        // width
                        index = cursor_aa.getColumnIndex(Images.Media.WIDTH);
                        int width = cursor_aa.getInt(index);
                        album_index = cursor_aa.getColumnIndex("_data");

                        String albart_path = cursor_aa.getString(album_index);
                        data.mPhysicalPathFileName = albart_path;
                        Log.d(TAG, "album_artt name = " + data.mPhysicalPathFileName);
                        if ((height <= THUMBNAIL_SPEC_SIZE)
                                && (width <= THUMBNAIL_SPEC_SIZE)
                                && (fileSize == 0)
                                && (albart_path.length() != 0)) {

                            File newFile = new File(data.mPhysicalPathFileName);
                            if (newFile != null) {
                                if (newFile.length() > 0) {
                                    isTmb = true;
                                }
                            }

                            Log.d(TAG, "aart file size =" + newFile.length());
                        }
                    }
                    if (!isTmb) {
                        Log.d(TAG, "video cursor_tn is null");
                        if (data.mPhysicalPathFileName == null) {
                            String temp = "";
                            // This fallback searches for '/' from index 2: "/sdcard/Music/x.mp3"
                            // gives "/Music/x.mp3" and then "TNMusicTNx.mp3".
                            if (orig_file_path.indexOf("/", 2) != -1) {
                                temp = orig_file_path.substring(orig_file_path.indexOf("/", 2));
                                temp = temp.replaceAll("/", "TN");
                            } else {
                                temp = orig_file_path + "TN";
                            }
                            data.mPhysicalPathFileName = temp;
                        }
                        Log.d(TAG, "album_ar name = " + data.mPhysicalPathFileName);
                        thumbnail = MusicUtil.getAlbumArt(cr, song_id, album_id);
                        // A null bitmap, or a write failure, gives -11 and an empty path. The
                        // length check below then blanks the remaining fields.
                        if (getThumbnail(thumbnail, data.mPhysicalPathFileName) == null) {
                            data.mErrorCode = -11;
                            data.mPhysicalPathFileName = "";
                        } else {
                            data.mPhysicalPathFileName = getThumbnailImageFileName(data.mPhysicalPathFileName);
                            Log.d(TAG,"&jpeg_tn, file name after convert, data.mPhysicalPathFileName = "
                                            + data.mPhysicalPathFileName);

                        }
                    }
                    if (data.mPhysicalPathFileName.length() != 0) {
                        File newFile = new File(data.mPhysicalPathFileName);
                        if (newFile != null) {
                            if (newFile.length() > 0) {
                                data.mFileSize = "" + newFile.length();
                                Log.d(TAG, "aart file size =" + newFile.length());
                                data.mChangedTime = "";
                                index = cursor.getColumnIndex(Audio.Media.MIME_TYPE);
                                tmb_ext = "";
                                // A name without '.' leaves the extension empty, which also takes
                                // the image/jpeg and "5" default.
                                if (data.mPhysicalPathFileName.lastIndexOf('.') != -1) {
                                    tmb_ext = data.mPhysicalPathFileName.substring(data.mPhysicalPathFileName.lastIndexOf('.'));
                                }
                                Log.d(TAG, "thumbanil ext" + tmb_ext);
                                if (tmb_ext.compareToIgnoreCase(".jpg") == 0) {
                                    data.mMimeType = "image/jpeg";
                                    data.mProfileName = "5";
                                } else if (tmb_ext.compareToIgnoreCase(".png") == 0) {
                                    data.mMimeType = "image/png";
                                    data.mProfileName = "8";
                                } else {
                                    Log.d(TAG, "thumbanil mimetype not known use defult jpeg" + tmb_ext);
                                    data.mMimeType = "image/jpeg";
                                    data.mProfileName = "5";
                                }
                            } else {
                                data.mErrorCode = -11;
                                data.mFileSize = "";
                                data.mProfileName = "";
                                data.mChangedTime = "";
                                data.mPhysicalPathFileName = "";
                                data.mMimeType = "";
                            }
                        } else {
                            data.mErrorCode = -11;
                            data.mFileSize = "";
                            data.mProfileName = "";
                            data.mChangedTime = "";
                            data.mPhysicalPathFileName = "";
                            data.mMimeType = "";
                        }
                    } else {
                        data.mErrorCode = -11;
                        data.mFileSize = "";
                        data.mProfileName = "";
                        data.mChangedTime = "";
                        data.mPhysicalPathFileName = "";
                        data.mMimeType = "";
                    }
                    Log.d(TAG, "&jpeg_tn, data.mFileSize = " + data.mFileSize);
                    Log.d(TAG, "&jpeg_tn, data.mProfileName = " + data.mProfileName);
                    Log.d(TAG, "&jpeg_tn, data.mChangedTime = " + data.mChangedTime);

                    Log.d(TAG, "&jpeg_tn, data.mPhysicalPathFileName = " + data.mPhysicalPathFileName);
                    Log.d(TAG, "&jpeg_tn, data.mMimeType = " + data.mMimeType);

                    // The album-art cursor is closed here; the main cursor is closed just after.
                    if (cursor_aa != null) {
                        cursor_aa.close();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                data.mErrorCode = -11;
                if (cursor != null) {
                    cursor.close();
                }

            }
            break;

        case VIDEO_MEDIA_FILE:

            if (DlnaCdsManager.mCpTypeDlna && SUPPORT_DLNA_PROFILE) {
                projection = VIDEO_GETFILEINFO_PROJECTION_PROFILENAME;
            } else {
                projection = VIDEO_GETFILEINFO_PROJECTION;
            }

            Log.d(TAG,
                    "HTTP_GET: to search target file physcial path in video table ");

            try {
                cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, null, null);
            } catch (Exception e) {
                Log.i(TAG, "DLNA database exception:" + e.toString());
            }

            if ((cursor != null) && (cursor.getCount() != 0)) {
                cursor.moveToFirst();
                // target file id
                index = cursor.getColumnIndex(Video.Media.DATA);
                String org_file_path = cursor.getString(index);

                // Any index other than 2 serves the video file itself.
                if (resIdx != 2) {
                    // fileSize
                    index = cursor.getColumnIndex(Video.Media.SIZE);
                    data.mFileSize = cursor.getString(index);
                    fileSize = cursor.getInt(index);

                    // physical path file name
                    data.mPhysicalPathFileName = org_file_path;

                    if ((fileSize == 0)
                            && (data.mPhysicalPathFileName.length() != 0)) {
                        File newFile = new File(data.mPhysicalPathFileName);
                        data.mFileSize = "" + newFile.length();
                        Log.d(TAG, "file size =" + newFile.length());
                    }

                    // get changed time
                    index = cursor.getColumnIndex(Video.Media.DATE_MODIFIED);
                    data.mChangedTime = cursor.getString(index);

                    // mimetype
                    index = cursor.getColumnIndex(Video.Media.MIME_TYPE);
                    data.mMimeType = cursor.getString(index);

                    if (DlnaCdsManager.mCpTypeDlna && SUPPORT_DLNA_PROFILE) {
                        Log.d(TAG, "try to get dlnaprofile");
                        index = cursor.getColumnIndex(VIDEO_MEDIA_DLNA_PROFILE);
                        data.mProfileName = cursor.getString(index);

                        // hack later
                        String dProfile = cursor.getString(index);

                        // The same 45 to 47 rewrite and hackVideoProfile call as
                        // buildVideoMediaData, so the profile served matches the one advertised in
                        // the browse result.
                        if ((dProfile != null)
                                && (dProfile.equals(String.valueOf(45)))) {
                            data.mProfileName = String.valueOf(47);
                            data.mMimeType = "video/mpeg";
                        }

                        // hack later
                        data.mProfileName = hackVideoProfile(data.mMimeType, data.mProfileName);

                    } else {
                        Log.d(TAG,
                                "use default value to set profilename");
                        // set profile name
                        data.mProfileName = "-1";
                    }
                } else {

                    String[] ss = IMAGE_TMB_GETFILEINFO_PROJECTION;
                    // As for images, the id between the single quotes of the selection is bound as
                    // an argument for the thumbnail query and later parsed as a long.
                    String select1 = selection.substring(selection.indexOf("'") + 1,
                            selection.lastIndexOf("'"));

                    boolean isTmb = false;

                    Log.d(TAG, "select" + select1);

                    String select = Video.Thumbnails.VIDEO_ID + " = ?";
                    String[] selectArgs = new String[] { select1 };

                    Log.d(TAG, "select" + select);
                    cursor_tnl = cr.query(
                            MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                            null, // all columns
                            select,
                            selectArgs,
                            null);

                    if ((cursor_tnl != null) && (cursor_tnl.moveToFirst())
                            && (cursor_tnl.getCount() > 0)) {
                        // height
                        index = cursor_tnl.getColumnIndex(Thumbnails.HEIGHT);
                        int height = cursor_tnl.getInt(index);
                        // width
                        index = cursor_tnl.getColumnIndex(Thumbnails.WIDTH);
                        int width = cursor_tnl.getInt(index);
                        index = cursor_tnl.getColumnIndex(Video.Media.DATA);
                        data.mPhysicalPathFileName = cursor_tnl
                                .getString(index);
                        // Here the table row's own dimensions decide reuse, and the file must also
                        // have non-zero length.
                        if ((height <= THUMBNAIL_SPEC_SIZE)
                                && (width <= THUMBNAIL_SPEC_SIZE)) {
                            Log.d(TAG,
                                    "video &jpeg_tn, file name from DB, data.mPhysicalPathFileName = "
                                            + data.mPhysicalPathFileName);
                            if (data.mPhysicalPathFileName.length() != 0) {
                                File newFile = new File(
                                        data.mPhysicalPathFileName);

                                if (newFile != null) {
                                    data.mFileSize = "" + newFile.length();
                                    Log.d(TAG, "file size in tnl ="
                                            + newFile.length());

                                    if (newFile.length() > 0) {
                                        isTmb = true;
                                    }

                                }

                            }
                        }

                    }

                    // Without a usable stored file, a micro bitmap is fetched and written under a
                    // name derived from the stored path, or from the video path when none was
                    // read. A failure leaves the path empty, which the check below turns into -11.
                    if (!isTmb) {
                        Log.d(TAG, "video cursor_tn is null");
                        if (data.mPhysicalPathFileName == null) {
                            String temp = "";
                            if (org_file_path.indexOf("/", 2) != -1) {
                                temp = org_file_path.substring(org_file_path
                                        .indexOf("/", 2));
                                temp = temp.replaceAll("/", "TN");
                            } else {
                                temp = org_file_path + "TN";
                            }
                            data.mPhysicalPathFileName = temp;
                        }
                        Bitmap thumbnail = MediaStore.Video.Thumbnails
                                .getThumbnail(cr,
                                        Long.parseLong(select1),
                                        MediaStore.Images.Thumbnails.MICRO_KIND,
                                        null);

                        if (getThumbnail(thumbnail, data.mPhysicalPathFileName) == null) {
                            data.mPhysicalPathFileName = "";
                            Log.d(TAG,
                                    "&jpeg_tn, thumbnailImage returned null");
                            Log.d(TAG, "&jpeg_tn, data.mErrorCode = " + data.mErrorCode);

                        } else {
                            data.mPhysicalPathFileName = getThumbnailImageFileName(data.mPhysicalPathFileName);
                            Log.d(TAG, "&jpeg_tn, file name after convert, data.mPhysicalPathFileName = "
                                            + data.mPhysicalPathFileName);

                        }

                    }
                    Log.d(TAG, "now" + data.mPhysicalPathFileName.length());
                    // mFileSize is set from disk before the length test, so a zero-length file
                    // first sets "0" and is then blanked with -11.
                    if (data.mPhysicalPathFileName.length() != 0) {
                        File newFile = new File(data.mPhysicalPathFileName);

                        if (newFile != null) {
                            data.mFileSize = "" + newFile.length();
                        } else {
                            data.mFileSize = "";
                        }

                        Log.d(TAG, "file size in tnl =" + newFile.length());
                        if ((newFile != null) && (newFile.length() > 0)) {

                            data.mChangedTime = "";

                            String tmb_ext = data.mPhysicalPathFileName.substring(data.mPhysicalPathFileName.lastIndexOf('.'));

                            Log.d(TAG, "video thumbanil ext" + tmb_ext);

                            if (tmb_ext.compareToIgnoreCase(".jpg") == 0) {
                                data.mMimeType = "image/jpeg";
                                data.mProfileName = "5";

                            } else if (tmb_ext.compareToIgnoreCase(".png") == 0) {
                                data.mMimeType = "image/png";
                                data.mProfileName = "8";
                            } else {
                                Log.d(TAG,
                                        "thumbanil mimetype not known use defult jpeg"
                                                + tmb_ext);
                                data.mMimeType = "image/jpeg";
                                data.mProfileName = "5";
                            }

                            Log.d(TAG, "TEST BIN Mime" + data.mMimeType);
                            Log.d(TAG, "TEST BIN Profile" + data.mProfileName);
                            Log.d(TAG, "TEST BIN file size" + data.mFileSize);
                            Log.d(TAG, "TEST BIN file name"
                                    + data.mPhysicalPathFileName);

                        } else {
                            data.mErrorCode = -11;
                            data.mFileSize = "";
                            data.mProfileName = "";
                            data.mChangedTime = "";
                            data.mPhysicalPathFileName = "";
                            data.mMimeType = "";
                        }
                        Log.d(TAG, "&jpeg_tn, data.mFileSize = "
                                + data.mFileSize);
                        Log.d(TAG, "&jpeg_tn, data.mProfileName = "
                                + data.mProfileName);
                        Log.d(TAG, "&jpeg_tn, data.mChangedTime = "
                                + data.mChangedTime);
                        Log.d(TAG, "&jpeg_tn, data.mPhysicalPathFileName = "
                                + data.mPhysicalPathFileName);
                        Log.d(TAG, "&jpeg_tn, data.mMimeType = "
                                + data.mMimeType);

                    } else {
                        data.mErrorCode = -11;
                        data.mFileSize = "";
                        data.mProfileName = "";
                        data.mChangedTime = "";
                        data.mPhysicalPathFileName = "";
                        data.mMimeType = "";
                    }
                    if (cursor_tnl != null) {
                        cursor_tnl.close();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                data.mErrorCode = -11;
                if (cursor != null) {
                    cursor.close();
                }
            }

            break;
        }

    }

    /**
     * Serves browses of the root container. browseFlag 0 returns the single folder stored under
     * id, with counts of 1. browseFlag 1 lists the shared media folders, ordered image, audio,
     * video among those whose flag is set, sliced by startIndex and requestedCount.
     * sharedFolderCount must equal the number of true flags, or the slice reads empty slots. Any
     * other browseFlag leaves the counts untouched and sets mResultList to null.
     */
    public static void getRootResultData(
            HashMap<String, DlnaMsObjectMetaData> mLogicalFolderTree,
            BrowseResultData data, int browseFlag, int sharedFolderCount,
            boolean isImageShared, boolean isAudioShared,
            boolean isVideoShared, String imageTag, String audioTag,
            String videoTag, String id, int startIndex, int requestedCount) {

        int folderIndex = 0;
        DlnaMsObjectMetaData[] folder = null;
        int returnedCount;

        Log.d(TAG, "getRootResultData");
        Log.d(TAG, "mLogicalFolderTree =" + mLogicalFolderTree);

        if ((data == null) || (mLogicalFolderTree == null)) {

            Log.d(TAG, "params are invalid");
            return;
        }

        switch (browseFlag) {
        case 0:

            // id must be a key of mLogicalFolderTree; otherwise the single entry is null.
            folder = new DlnaMsObjectMetaData[1];
            data.mErrorCode = 0;
            data.mTotalMatches = 1;
            data.mNumberReturned = 1;
            data.mUpdateId = "0";
            folder[0] = mLogicalFolderTree.get(id);
            Log.d(TAG, "folder[0]="+folder[0]);
            break;

        case 1:
            Log.d(TAG, "browse_direct_children");
            // A start at or past the end is a success with 0 returned. A negative start or count
            // is error -1. Each of these ends with no list.
            if (startIndex >= sharedFolderCount) {
                data.mErrorCode = 0;
                data.mTotalMatches = sharedFolderCount;
                data.mNumberReturned = 0;
                break;
            } else if (startIndex < 0) {
                data.mErrorCode = -1;
                data.mTotalMatches = 0;
                data.mNumberReturned = 0;
                break;
            } else if (requestedCount < 0) {
                data.mErrorCode = -1;
                data.mTotalMatches = sharedFolderCount;
                data.mNumberReturned = 0;
                break;
            } else {
                // With image and video shared (count 2), start 1 and request 0 return one entry,
                // the video folder. Start 0 and request 1 return the image folder.
                if (requestedCount == 0) {
                    returnedCount = sharedFolderCount - startIndex;
                } else if ((sharedFolderCount - startIndex) > requestedCount) {
                    returnedCount = requestedCount;
                } else {
                    returnedCount = sharedFolderCount - startIndex;
                }
                Log.d(TAG, "startIndex=" + startIndex + " requestedCount=" + requestedCount
                                + ", sharedFolderCount=" + sharedFolderCount);

                DlnaMsObjectMetaData[] folderShared = new DlnaMsObjectMetaData[sharedFolderCount];

                data.mErrorCode = 0;
                data.mTotalMatches = sharedFolderCount;
                data.mNumberReturned = returnedCount;
                data.mUpdateId = "0";

                if (isImageShared) {
                    folderShared[folderIndex] = mLogicalFolderTree.get(imageTag);
                    folderIndex++;
                }
                if (isAudioShared) {
                    folderShared[folderIndex] = mLogicalFolderTree.get(audioTag);
                    folderIndex++;
                }
                if (isVideoShared) {
                    folderShared[folderIndex] = mLogicalFolderTree.get(videoTag);
                }
                folder = new DlnaMsObjectMetaData[returnedCount];
                // The returned entries are the objects stored in mLogicalFolderTree themselves, so
                // changes made through the result reach the tree.
                for (int i = 0; i < returnedCount; i++) {
                    folder[i] = new DlnaMsObjectMetaData();
                    folder[i] = folderShared[i + startIndex];
                    if (folderShared[i + startIndex].resourceProperties != null) {
                        folder[i].resourceProperties = new DlnaMsResourceProperties[folderShared[i
                                + startIndex].resourceProperties.length];
                        for(int j =0;j<folderShared[i + startIndex].resourceProperties.length;j++){
                            folder[i].resourceProperties[j]=new DlnaMsResourceProperties();
                            folder[i].resourceProperties[j] = folderShared[i
                                                                      + startIndex].resourceProperties[j];

                        }
                    }
                    Log.d(TAG, "@@@ objectID=" + folder[i].objectID
                            + ", objectType = " + folder[i].objectType
                            + ", parentID=" + folder[i].parentID
                            + ", title=" + folder[i].title);
                }
                break;
            }
        }
        // For browseFlag 1 with an early exit, folder is still null, so mResultList is cleared.
        data.mResultList = folder;
    }

    // Formats a timebase string for display
    public static String convertDateTaken(String dateTaken_time) {

        // Reads the string as epoch milliseconds and formats it with DISPLAY_DATE_FORMAT in the
        // default time zone. It returns null only if format throws. The argument must be a decimal
        // integer string, because Long.parseLong runs outside the try.
        SimpleDateFormat format1 = new SimpleDateFormat(DISPLAY_DATE_FORMAT);

        Log.i(TAG, "*** DMS DateTaken original string is " + dateTaken_time);
        String converted_date = null;
        Date date = new Date(Long.parseLong(dateTaken_time));

        if (date != null) {
            try {
                // convert ms to XXXX-XX-XXTXX:XX:XX
                converted_date =
                        format1.format(date);
                Log.i(TAG, "***  converted DateTaken  string is" + converted_date);
            } catch (Exception e) {
                Log.e(TAG, "***  caught exception when calling format() " + e.getMessage());
            }
        }

        return converted_date;
    }

    /**
     * Maps profile "45" to "248" for video/mp4, or to "256" for video/3gpp, when profile mode is
     * on and the DLNA_HACK_DLNA_PROFILE property is true. In every other case the profile is
     * returned unchanged. Properties are reloaded from the application's assets on each call. A
     * load failure is logged and the property is still read afterwards.
     */
    public static String hackVideoProfile(final String mimeType,
            final String profile) {

        if (DlnaCdsManager.mCpTypeDlna && SUPPORT_DLNA_PROFILE) {
            try {
                if (DLNAApplication.getInstance() != null) {
                    DlnaProperties.loadProperties(DLNAApplication.getInstance()
                            .getAssets());
                }
            } catch (IOException e) {
                Log.i(TAG, "Load Properties exception in hackVideoProfile:"
                        + e.getMessage());
            }
            boolean isHackProfile = DlnaProperties
                    .getPropertyAsBool("DLNA_HACK_DLNA_PROFILE");
            if (isHackProfile) {
                if (String.valueOf(45).equals(profile)) {
                    if (String.valueOf("video/mp4").equals(mimeType)) {
                        Log.i(TAG,
                                "dlna profile is hacked with DLNA_AVC_MP4_BL_CIF15_AAC_520");
                        return String.valueOf(248);
                    } else if (String.valueOf("video/3gpp").equals(mimeType)) {
                        Log.i(TAG,
                                "dlna profile is hacked with DLNA_AVC_3GPP_BL_QCIF15_AAC");
                        return String.valueOf(256);
                    }
                }
            }
        }

        return profile;

    }

    /**
     * Strips the directory and the last extension: "/sdcard/Music/live.set.mp3" gives "live.set",
     * a name without '.' is kept whole, and null or "" gives null. The builders use it when the
     * row has no title.
     */
    public static String getObjTitleFromFilePath(String fname) {
        String title = null;
        if ((null != fname) && (fname.length() != 0)) {
            title = fname;
            title = title.substring(title.lastIndexOf("/") + 1,
                    title.length());
            if (-1 != title.lastIndexOf(".")) {
                title = title.substring(0, title.lastIndexOf("."));
            }
            Log.d(TAG, "new title  " + title);
        }
        return title;
    }
}
