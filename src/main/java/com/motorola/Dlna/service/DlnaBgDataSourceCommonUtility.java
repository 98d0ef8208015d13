/*
 * Defines shared values for building DLNA content-directory listings from the Android MediaStore:
 * ID sentinels, media-type codes, DLNA profile index ranges, query projections and a genre
 * selection clause. It also has two static helpers. One turns a date-taken millisecond string into
 * an ISO-like timestamp. The other swaps the first video profile index for a fixed profile chosen
 * by MIME type, but only when the DLNA flag on the content directory manager is set and the loaded
 * property DLNA_HACK_DLNA_PROFILE is true. The class holds no mutable state.
 */
package com.motorola.Dlna.service;

import android.provider.MediaStore;
import android.util.Log;

import com.motorola.Dlna.DLNAApplication;
import com.motorola.Dlna.DlnaCdsManager;
import com.motorola.Dlna.DlnaProperties;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All members are static, so callers use the class only as a namespace.
 */
public class DlnaBgDataSourceCommonUtility {

    private final static String TAG = "DlnaDataSourceCommonUtility";

    private final static boolean DEBUG = true;

    public final static long INVALID_ID = -1L;

    public final static long MEDIA_ITEM_ID = 0L;

    /**
     * The root container ID is kept as a string because object IDs are compared as text, while the
     * integer constants below mark an invalid ID and the browse mode.
     */
    public final static String ROOT_OBJECT_ID = "0";

    public final static int INVALID_OBJECT_ID = -1;

    public final static int ROOT_MODE = 0;

    public final static int NON_ROOT_MODE = 1;

    public final static int IMAGE_MEDIA_FILE = 0;

    public final static int AUDIO_MEDIA_FILE = 1;

    public final static int VIDEO_MEDIA_FILE = 2;

    public static final boolean SUPPORT_DLNA_PROFILE = true;

    /**
     * The profile indexes form three contiguous, non-overlapping ranges: image 1 to 12, audio 13
     * to 44 and video 45 to 271. A range check on an index is therefore enough to tell its media
     * kind.
     */
    public static final int IMAGE_PROFILE_NAME_BEGIN = 1;

    public static final int IMAGE_PROFILE_NAME_END = 12;

    public static final int AUDIO_PROFILE_NAME_BEGIN = 13;

    public static final int AUDIO_PROFILE_NAME_END = 44;

    public static final int VIDEO_PROFILE_NAME_BEGIN = 45;

    public static final int VIDEO_PROFILE_NAME_END = 271;

    /**
     * Folder IDs for the all-items containers, one per media kind.
     */
    public final static long IMAGE_ALL_FOLDER = 11L;

    public final static long AUDIO_ALL_FOLDER = 21L;

    public final static long VIDEO_ALL_FOLDER = 31L;

    public final static String IMAGE = "image";

    public final static String AUDIO = "audio";

    public final static String VIDEO = "video";

    /**
     * The width and height columns are given as plain strings rather than MediaStore constants.
     */
    public final static String IMAGES_MEDIA_WIDTH = "width";

    public final static String IMAGES_MEDIA_HEIGHT = "height";

    public final static String AUDIO_MEDIA_GENRE = "genre";

    /**
     * The single placeholder takes a genre ID. The clause then keeps audio rows whose _id appears
     * as an audio_id in audio_genres_map for that genre.
     */
    public static final String GENRE_SELECTION_FROM_ID = " (_id IN " + "(SELECT "
            + MediaStore.Audio.Genres.Members.AUDIO_ID + " FROM audio_genres_map " + "WHERE "
            + MediaStore.Audio.Genres.Members.GENRE_ID + " = ?)) ";

    /**
     * The cursor's column indexes follow this array order, so reordering entries shifts every
     * index a reader uses. This array lists the same columns in the same order as
     * IMAGE_ALL_PROJECTION.
     */
    public static final String[] IMAGE_ALL_PROJECTION_PROFILENAME = new String[] {
            MediaStore.Images.Media._ID, 
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.TITLE, 
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DATE_TAKEN, 
            MediaStore.Images.Media.MIME_TYPE, 
            MediaStore.Images.Media.SIZE,
            IMAGES_MEDIA_WIDTH, IMAGES_MEDIA_HEIGHT,};
    
    public static final String[] IMAGE_ALL_PROJECTION = new String[] { 
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA, 
            MediaStore.Images.Media.TITLE, 
            MediaStore.Images.Media.DATE_MODIFIED, 
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.MIME_TYPE, 
            MediaStore.Images.Media.SIZE, 
            IMAGES_MEDIA_WIDTH, IMAGES_MEDIA_HEIGHT,};
    
    /**
     * Same as the image projection above, with DISPLAY_NAME appended as the tenth column at index
     * 9, so the earlier indexes stay unchanged.
     */
    public static final String[] IMAGE_ALL_PROJECTION_PROFILENAME_LOCALLIST = new String[] {
            MediaStore.Images.Media._ID, 
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.TITLE, 
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DATE_TAKEN, 
            MediaStore.Images.Media.MIME_TYPE, 
            MediaStore.Images.Media.SIZE,
            IMAGES_MEDIA_WIDTH, IMAGES_MEDIA_HEIGHT,
            MediaStore.Images.Media.DISPLAY_NAME,};
    
    /**
     * The audio column order is _id, data, title, display name, date modified, year, artist,
     * album, track, MIME type, size and duration, and AUDIO_ALL_PROJECTION_PROFILENAME repeats it.
     */
    public static final String[] AUDIO_ALL_PROJECTION = new String[] { 
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA, 
            MediaStore.Audio.Media.TITLE, 
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATE_MODIFIED, 
            MediaStore.Audio.Media.YEAR, 
            MediaStore.Audio.Media.ARTIST, 
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.TRACK, 
            MediaStore.Audio.Media.MIME_TYPE, 
            MediaStore.Audio.Media.SIZE, 
            MediaStore.Audio.Media.DURATION, 
    };
    
    public static final String[] AUDIO_ALL_PROJECTION_PROFILENAME = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA, 
            MediaStore.Audio.Media.TITLE, 
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATE_MODIFIED, 
            MediaStore.Audio.Media.YEAR, 
            MediaStore.Audio.Media.ARTIST, 
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.MIME_TYPE, 
            MediaStore.Audio.Media.SIZE, 
            MediaStore.Audio.Media.DURATION,};
    
    public static final String[] VIDEO_ALL_PROJECTION = new String[] { 
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA, 
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_MODIFIED, 
            MediaStore.Video.Media.DATE_TAKEN, 
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE, 
            MediaStore.Video.Media.DURATION,};
    
    public static final String[] VIDEO_ALL_PROJECTION_PROFILENAME = new String[] {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA, 
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_MODIFIED, 
            MediaStore.Video.Media.DATE_TAKEN, 
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE, 
            MediaStore.Video.Media.DURATION,};
    
    /**
     * Only audio IDs are projected, for reading the member tracks of one playlist.
     */
    public final static String[] AUDIO_ALL_ID_PER_PLAYLIST = new String[] { 
            MediaStore.Audio.Playlists.Members.AUDIO_ID,};

    /**
     * The pattern has no zone designator, so the text is in the device's default time zone.
     */
    private static final String DISPLAY_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Expects epoch milliseconds as decimal text. A null or non-numeric string makes
     * Long.parseLong throw a NumberFormatException to the caller, because the parse sits outside
     * the try. The result is null only if formatting fails.
     */
    public static String convertDateTaken(String dateTaken_time) {
        String converted_date = null;
        // A new formatter is created on every call, so concurrent callers never share one
        // SimpleDateFormat instance.
        SimpleDateFormat format1 = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
        
        Log.i(TAG, "*** DMS DateTaken original string is " +dateTaken_time);

        Date date = new Date(Long.parseLong(dateTaken_time));
        
        if (date != null)   {
          try {
            converted_date = format1.format(date);
            Log.i(TAG, "***  converted DateTaken  string is" +converted_date);
          } catch (Exception e) {
            Log.e(TAG, "***  caught exception when calling format() " +e.getMessage());
          }
        }
        return converted_date;

    }
    
    /**
     * Returns the profile unchanged unless every condition below holds. For example, profile "45"
     * with "video/3gpp" yields "256", and profile "46" with "video/mp4" stays "46". A null profile
     * or MIME type never matches, because equals is called on the literal.
     */
    public static String hackVideoProfile(String mimeType, String profile) {
    	Log.d(TAG, "Enter hackVideoProfile:: mimeType=" + mimeType + " profile=" + profile);
        if (DlnaCdsManager.mCpTypeDlna) {
            try {
                if(DLNAApplication.getInstance() != null) {
                    // Properties are reloaded from the assets on every call. An IOException is
                    // only logged, and the flag is then read from whatever was loaded before.
                    DlnaProperties.loadProperties(DLNAApplication.getInstance().getAssets());
                }
            } catch (IOException e) {
                Log.i(TAG, "Load Properties exception in hackVideoProfile:" + e.getMessage());
            }

            boolean isHackProfile = DlnaProperties.getPropertyAsBool("DLNA_HACK_DLNA_PROFILE");
            Log.d(TAG, "hackVideoProfile:: isHackProfile=" + isHackProfile);
                    
		    if (isHackProfile) {
		    	// 45 is VIDEO_PROFILE_NAME_BEGIN, the first index of the video range. The
		    	// comparison is textual, so a string such as "045" does not match.
		    	if(String.valueOf(45).equals((profile))) {
		    		if (String.valueOf("video/mp4").equals(mimeType)) {
		    			Log.i(TAG, "dlna profile is hacked with DLNA_AVC_MP4_BL_CIF15_AAC_520");
		    			profile = String.valueOf(248);
		    			return profile;
		    		}
		    		else if (String.valueOf("video/3gpp").equals(mimeType)) {
		    			Log.i(TAG, "dlna profile is hacked with DLNA_AVC_3GPP_BL_QCIF15_AAC");
		    			profile = String.valueOf(256);
		    			return profile;
		    		}
		    		else if (String.valueOf("video/x-ms-wmv").equals(mimeType)) {
		    			Log.i(TAG, "dlna profile is hacked with DLNA_WMVSPLL_BASE");
		    			profile = String.valueOf(267);
		    			return profile;
		    		}
		    	}
		    	// This point is reached only when the flag is on but no MIME rule returned early.
		    	Log.d(TAG, "hackVideoProfile:: profile=" + profile + " END");
		    }
        }
    	// Both disabled paths, the manager flag off or the property false, reach this line with
    	// the input untouched.
    	return profile;
    }
}
