/*
 * Converts between upper-case file extensions and MIME types by scanning one static table from the
 * top and stopping at the first matching row. Each lookup lower-cases both the input and the table
 * entry, logs the input and the outcome, and returns null or false when no row matches. A null
 * input throws NullPointerException at toLowerCase.
 */
package com.motorola.Dlna;

import android.util.Log;

// Class used for conversion between mimetype and media ext
public class MediaTypeAndExt {
    private final static String TAG = "MediaTypeAndExt";
    /**
     * Rows are {extension, MIME type}. Several MIME types appear on more than one row, so the
     * earliest row decides the reverse lookup: "audio/midi" yields "mid", not "midi" or "xmf".
     */
    private static String[][] mediaTypeList = {
        {"MP3","audio/mpeg"},
        {"M4A","audio/mp4"},
        {"WAV","audio/x-wav"},
        {"AMR","audio/amr"},
        {"AWB","audio/amr-wb"},
        {"WMA","audio/x-ms-wma"},
        {"AAC","audio/aac"},
        {"AVI","video/x-msvideo"},
        {"QCP","audio/qcelp"},
        {"EVC","audio/EVRC"},
        /* MIDI types. */
        {"MID","audio/midi"},
        {"MIDI","audio/midi"},
        {"XMF","audio/midi"},
        {"RTTTL","audio/midi"},
        {"SMF","audio/sp-midi"},
        {"IMY","audio/imelody"},
        {"RTX","audio/midi"},
        {"OTA","audio/midi"},
        {"QCP","audio/qcelp"},
        {"EVC","audio/EVRC"},

        /* MPEG video types. */
        {"MP4","video/mp4"},
        {"M4V","video/mp4"},
        {"3GP","video/3gpp"},
        {"3GPP","video/3gpp"},
        {"3G2","video/3gpp2"},
        {"3GPP2","video/3gpp2"},
        {"WMV","video/x-ms-wmv"},
        {"ASF","video/x-ms-asf"},
        {"AVI","video/x-msvideo"},

        /* Image types. */
        {"JPG","image/jpeg"},
        {"JPEG","image/jpeg"},
        {"GIF","image/gif"},
        {"PNG","image/png"},
        {"BMP","image/x-ms-bmp"},
        {"WBMP","image/vnd.wap.wbmp"},

        /* Playlist types. */
        {"M3U","audio/x-mpegurl"},
        {"PLS", "audio/x-scpls"}
    };

    /**
     * Returns the lower-cased extension of the first row whose MIME type matches, so "VIDEO/MP4"
     * gives "mp4". String.matches treats the table entry as a regular expression that must match
     * the whole input, so a '.' in an entry matches any character.
     */
    public static String mimetypeToExt(String mimetype){
        String mExt = null;
        for (int i=0; i<mediaTypeList.length ; i++){
            if (mimetype.toLowerCase().matches(mediaTypeList[i][1].toLowerCase())){
                mExt = mediaTypeList[i][0].toLowerCase();
                break;
            }
        }
        Log.i(TAG," in mimetype = " + mimetype +"\n out ext = " + mExt);
        return mExt;
    }

    /**
     * Returns the lower-cased MIME type of the first row whose extension matches, so "JPG" gives
     * "image/jpeg" and "3gpp" gives "video/3gpp".
     */
    public static String extToMimetype(String ext){
        String mType = null;
        for (int i=0; i<mediaTypeList.length ; i++){
            if (ext.toLowerCase().matches(mediaTypeList[i][0].toLowerCase())){
                mType = mediaTypeList[i][1].toLowerCase();
                break;
            }
        }
        Log.i(TAG," in ext = " + ext +"\n out mimetype = " + mType);
        return mType;
    }

    /**
     * Same extension scan as extToMimetype, but it only reports whether any row matched.
     */
    public static boolean matchExt(String ext){
        boolean mMatch = false;
        for (int i=0; i<mediaTypeList.length ; i++){
            if (ext.toLowerCase().matches(mediaTypeList[i][0].toLowerCase())){
                mMatch = true;
                break;
            }
        }
        Log.i(TAG," in ext = " + ext +"\n mMatch = " + mMatch);
        return mMatch;
    }
}
