/*
 * Holds only compile-time constants: numeric result codes, numeric states, collection kinds and
 * app IDs, SQL ordering fragments, string keys and dotted action strings. Nothing here computes a
 * value, keeps mutable state or needs a call order, so all behaviour lives in the code that reads
 * these values. Every field is a static final primitive or String set from a literal, so Java
 * inlines each value into every class that references it. Changing a value therefore reaches a
 * caller only once that caller is recompiled.
 */
package com.motorola.vzw.vmm.util;

/**
 * Every member is static, so members are read through the class name and no instance is ever
 * needed.
 */
public class VMMAppDefines
{

 /**
  * Groups the numeric result codes, which run from 1001 to 1043 plus ERROR_UNDEFINED at 2000.
  * Every value is distinct, so a received code maps back to at most one name.
  */
 public static class VmmResponseResult {

        /**
         * ERROR_NONE is 1001, not 0, so a zero or non-zero test never matches it; compare against
         * the constant itself.
         */
        public static final int ERROR_NONE = 1001;
        public static final int ERROR_ALREADY_IN_QUEUE = 1002;
        public static final int ERROR_DOWNLOAD_CANCELLED = 1003;
        public static final int ERROR_FILENOTFOUND = 1004;
        public static final int ERROR_UPLOAD_CANCELLED = 1005;
        public static final int ERROR_UNKNOWN = 1006;
        public static final int ERROR_NO_EMAIL_SET = 1007;
        public static final int ERROR_SOCIAL_NETWORK_NEED_AUTHORISATION = 1008;
        public static final int ERROR_INVALID_SORT = 1009;
        public static final int ERROR_NO_SPACE_AVAILABLE = 1010;
        public static final int ERROR_GENERAL_NO_CONNECTION = 1011;
        /**
         * Numbering skips 1012, so no constant here holds that value and a received 1012 matches
         * no name in this class.
         */
        public static final int ERROR_GENERAL_NOT_REGISTERED_PROVISIONING_NEEDED = 1013;
        public static final int ERROR_GENERAL_WIFI_ON = 1014;
        public static final int ERROR_GENERAL_OUT_OF_BOUNDS = 1015;
        public static final int ERROR_GENERAL_IO = 1016;
        public static final int ERROR_GENERAL_NO_ALGORITHM = 1017;
        public static final int ERROR_GENERAL_CAST = 1018;
        public static final int ERROR_GENERAL_ILLEGAL = 1019;
        public static final int ERROR_GENERAL_UPLOAD = 1020;
        public static final int ERROR_PARSER_XML = 1021;
        public static final int ERROR_PARSER_DATE = 1022;
        public static final int ERROR_PARSER_INT = 1023;
        public static final int ERROR_PARSER_LONG = 1024;
        public static final int ERROR_NET_CLIENTPROTOCOL = 1025;
        public static final int ERROR_NET_HTTPCODE = 1026;
        public static final int ERROR_NET_URL = 1027;
        public static final int ERROR_SECURITY = 1028;
        public static final int ERROR_SECURITY_KEY = 1029;
        public static final int ERROR_SSO_EXCEPTION_IN_LOGIN_CLIENT = 1030;
        public static final int ERROR_SSO_SUCCESSIVE_AUTH_FAIL = 1031;

        public static final int ERROR_SSO_MISSING_SSO = 1032;

        public static final int ERROR_WIFI_DIALOG_NEEDED = 1033;
        public static final int ERROR_WIFI_INVALID_CREDENS = 1034;
        public static final int ERROR_WIFI_ACCOUNT_LOCKED = 1035;
        public static final int ERROR_WIFI_LOGIN_NOT_COMPLETED = 1036;
        public static final int ERROR_WIFI_USER_NEEDS_SPG = 1037;

        /**
         * The INFO_ codes 1038-1040 sit inside the same numbering as the ERROR_ codes. A range
         * test such as code > ERROR_NONE therefore cannot tell informational results from errors,
         * so check the specific constants.
         */
        public static final int INFO_SSO_OBSERVING = 1038;
        public static final int INFO_SSO_OBSERVING_FOR_SSO_TOKEN = 1039;
        public static final int INFO_SSO_TOKEN_AVAILABLE = 1040;

        /**
         * Numbering resumes at 1041 after the INFO_ block, so the ERROR_SSO_ codes are split into
         * 1030-1032 and 1041-1043 rather than forming one run.
         */
        public static final int ERROR_SSO_LOG_IN_NOT_COMPLETED = 1041;
        public static final int ERROR_SSO_NOT_IN_FOREGROUND = 1042;
        public static final int ERROR_SSO_NOT_LTE_DEVICE = 1043;


        /**
         * 2000 lies far outside the 1001-1043 block, so a range check bounded by 1043 treats this
         * code as out of range.
         */
        public static final int ERROR_UNDEFINED               = 2000;


    } ;

    /**
     * TYPE_IS_VOS_CONTENT holds type_is_vos_content, while KEY_IS_VOS_CONTENT further down holds
     * IS_VOS_CONTENT. They are different keys, so a value stored under one is not found under the
     * other.
     */
    public static final String TYPE_IS_VOS_CONTENT = "type_is_vos_content";
    public static final String KEY_MUSIC_COLLECTION_ID = "CollectionId";
    public static final String KEY_MUSIC_METADATA_REQUESTED = "MUSIC_METADATA_REQUESTED";

    /**
     * The sort values are SQL ORDER BY fragments, and COLLATE NOCASE orders names without regard
     * to letter case. The trailing space keeps directly appended text a separate token:
     * ALBUM_SORT_BY_NAME + "DESC" yields display_title COLLATE NOCASE DESC.
     */
    public static final String ALBUM_SORT_BY_NAME = "display_title COLLATE NOCASE ";
    /**
     * The date variants have no trailing space. Direct concatenation with a direction word would
     * therefore give creation_dateDESC, so the caller has to supply the separating space.
     */
    public static final String ALBUM_SORT_BY_DATE = "creation_date";

    public static final String COLLECTION_GROUP_UID = "GroupUID";
    public static final String COLLECTION_ALBUM_TYPE = "album_type";
    public static final String COLLECTION_NUMBER_OF_ELEMENTS = "number_of_elements";

    /**
     * Each per-type sort pair repeats the same two strings. Comparing a sort value with equals
     * cannot reveal which content type it was chosen for.
     */
    public static final String PLAYLIST_SORT_BY_NAME = "display_title COLLATE NOCASE ";
    public static final String PLAYLIST_SORT_BY_DATE = "creation_date";

    public static final String MUSIC_ALBUM_SORT_BY_NAME = "display_title COLLATE NOCASE ";
    public static final String MUSIC_ALBUM_SORT_BY_DATE = "creation_date";

    public static final String GENRE_SORT_BY_NAME = "display_title COLLATE NOCASE ";
    public static final String GENRE_SORT_BY_DATE = "creation_date";

    public static final String ARTIST_SORT_BY_NAME = "display_title COLLATE NOCASE ";
    public static final String ARTIST_SORT_BY_DATE = "creation_date";

    public static final String MUSIC_SORT_BY_NAME = "display_title COLLATE NOCASE ";
    public static final String MUSIC_SORT_BY_DATE = "creation_date";

    public static final String MEDIA_SORT_BY_NAME = "display_title COLLATE NOCASE ";
    public static final String MEDIA_SORT_BY_DATE = "creation_date";

    /**
     * The generic pair holds exactly the strings of every typed pair above, so swapping one for
     * another yields identical SQL.
     */
    public static final String SORT_BY_NAME = "display_title COLLATE NOCASE ";
    public static final String SORT_BY_DATE = "creation_date";

    public static final String FM_FILE_SORT_BY_DATE = "creation_date";
    /**
     * File-manager name sorting uses the title column rather than display_title, so it is not
     * interchangeable with the other name sorts. FM_FILE_SORT_BY_FILE_TYPE adds a third,
     * case-insensitive key on file_type.
     */
    public static final String FM_FILE_SORT_BY_NAME = "title COLLATE NOCASE ";
    public static final String FM_FILE_SORT_BY_FILE_TYPE =
            "file_type COLLATE NOCASE ";

    /**
     * Each key's value is its constant name without the KEY_ prefix, as with KEY_APP_ID holding
     * APP_ID. KEY_COLLECTION_NAME differs, holding GroupName.
     */
    public static final String KEY_APP_ID = "APP_ID";
    public static final String KEY_FILE_NAME = "FILE_NAME";
    public static final String KEY_MULTIPLE_UPLOAD_URI = "MULTIPLE_UPLOAD_URI";
    public static final String KEY_SINGLE_UPLOAD_URI = "SINGLE_UPLOAD_URI";
    public static final String KEY_LOCAL_FILEPATH = "LOCAL_FILEPATH";
    public static final String KEY_REMOTE_FOLDER_PATH = "REMOTE_FOLDER_PATH";
    public static final String KEY_ID_PATH_FILE = "ID_PATH_FILE";
    public static final String KEY_FILE_ID_PATH_FILE = "FILE_ID_PATH_FILE";
    public static final String KEY_VOS_DELETE_MULTIPLE_ALBUM ="VOS_DELETE_MULTIPLE_ALBUM";
    public static final String KEY_RECORD_POS = "RECORD_POS";
    public static final String KEY_COLLECTION_NAME = "GroupName";

    public static final String KEY_FILE_THUMBNAIL_PATH = "FILE_THUMBNAIL_PATH";
    public static final String KEY_FILE_THUMBNAIL_LOCATION = "FILE_THUMBNAIL_LOCATION";
    public static final String KEY_FILE_THUMBNAIL_NAME = "FILE_THUMBNAIL_NAME";

    public static final String KEY_FILE_CONTENT_TOKEN = "FILE_CONTENT_TOKEN";
    public static final String KEY_FILE_SIZE = "FILE_SIZE";
    public static final String KEY_FILE_DURATION = "FILE_DURATION";
    public static final String KEY_FILE_CREATION_DATE = "FILE_CREATION_DATE";
    public static final String KEY_FILE_IS_COPYRIGHT = "FILE_IS_COPYRIGHT";
    public static final String KEY_FILE_CONTENT_TYPE = "FILE_CONTENT_TYPE";
    public static final String KEY_FILE_RESOLUTION = "FILE_RESOLUTION";
    /**
     * States run 1 to 5 with none at 0, so a zero value matches no defined state.
     */
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PENDING = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_COMPLETED = 4;
    public static final int STATE_CANCELLED = 5;
    /**
     * These keys and COUNTER, TOTAL_ITEMS and WAITFLAG below are compared as exact strings.
     * WAITFLAG holds the camel-case waitFlag, so lookups must use that casing.
     */
    public static final String VMM_SERVICE_ERROR_CODE = "VMM_SERVICE_ERROR_CODE";
    public static final String VMM_SERVICE_ERROR_MSG = "VMM_SERVICE_ERROR_MSG";
    public static final String COUNTER = "counter";
    public static final String TOTAL_ITEMS = "total_items";
    public static final String WAITFLAG = "waitFlag";


    /**
     * Collection kinds use 201-204. This range is disjoint from the states (1-5), the app IDs
     * (100-107) and the result codes (1001-2000), so none of these numbers collide.
     */
    public static final int COLLECTION_MUSIC_ALBUM = 201;
    public static final int COLLECTION_MUSIC_ARTIST = 202;
    public static final int COLLECTION_MUSIC_GENRE = 203;
    public static final int COLLECTION_MUSIC_PLAYLIST = 204;
    /**
     * The key string is PRIORITY, without the REQUEST_ part of the constant name.
     */
    public static final String REQUEST_PRIORITY = "PRIORITY";

    /**
     * APP_ID_INVALID takes 100, the lowest ID in the block. Music, gallery and file manager each
     * have a service-mode ID exactly one above their plain ID, for example 101 and 102.
     * APP_ID_RESTORE_MANAGER at 107 has no such partner.
     */
    public static final int APP_ID_INVALID = 100;
    public static final int APP_ID_MUSIC = 101;
    public static final int APP_ID_MUSIC_SERVICE_MODE = 102;
    public static final int APP_ID_GALLERY = 103;
    public static final int APP_ID_GALLERY_SERVICE_MODE = 104;
    public static final int APP_ID_FILE_MANAGER = 105;
    public static final int APP_ID_FILE_MANAGER_SERVICE_MODE = 106;
    public static final int APP_ID_RESTORE_MANAGER = 107;

    public static final String KEY_FILE_SEARCH_STRING = "FILE_SEARCH_STRING";


    /**
     * Each error key's value is its name without KEY_, so KEY_ERROR_UPLOAD_FILE holds
     * ERROR_UPLOAD_FILE.
     */
    public static final String KEY_ERROR_GET_ALL_FILES = "ERROR_GET_ALL_FILES";
    public static final String KEY_ERROR_GET_ALL_MEDIA_FOR_ALBUMS = "ERROR_GET_ALL_MEDIA_FOR_ALBUMS";
    public static final String KEY_ERROR_GET_ALL_SONGS = "ERROR_GET_ALL_SONGS";
    public static final String KEY_ERROR_GET_ALL_ALBUMS = "ERROR_GET_ALL_ALBUMS";
    public static final String KEY_ERROR_UPLOAD_FILE = "ERROR_UPLOAD_FILE";
    public static final String KEY_ERROR_DOWNLOAD_FILE = "ERROR_DOWNLOAD_FILE";
    public static final String KEY_ERROR_DOWNLOAD_MEDIA_PDL = "ERROR_DOWNLOAD_MEDIA_PDL";
    public static final String KEY_ERROR_DELETE_VOS_MEDIA_CONTENT = "ERROR_DELETE_VOS_MEDIA_CONTENT";
    public static final String KEY_ERROR_DELETE_VOS_ALBUM_CONTENT = "ERROR_DELETE_VOS_ALBUM_CONTENT";
    public static final String KEY_IS_VOS_CONTENT = "IS_VOS_CONTENT";

    /**
     * Each action value is a complete dotted string with one shared prefix and an upper-case
     * suffix, and it must match character for character.
     */
    public static final String ACTION_DEVICE_STORAGE_FULL
            = "com.motorola.vzw.vmm.DEVICE_STORAGE_FULL";

    /**
     * In several fetch-complete values, VOS_ follows the prefix even though the constant name
     * omits it. For example, INTENT_FILE_FETCH_COMPLETE ends in VOS_FILE_FETCH_COMPLETE, so use
     * the constant rather than rebuilding the string from the name.
     */
    public static final String INTENT_FILE_FETCH_COMPLETE =
            "com.motorola.vzw.vmm.VOS_FILE_FETCH_COMPLETE";
    public static final String INTENT_ALBUM_THUMBNAIL_FETCH_COMPLETE =
            "com.motorola.vzw.vmm.VOS_ALBUM_THUMBNAIL_FETCH_COMPLETE";
    public static final String INTENT_MEDIA_THUMBNAIL_FETCH_COMPLETE =
            "com.motorola.vzw.vmm.VOS_MEDIA_THUMBNAIL_FETCH_COMPLETE";
    public static final String INTENT_MUSIC_FETCH_COMPLETE =
            "com.motorola.vzw.vmm.VOS_MUSIC_FETCH_COMPLETE";
    /**
     * This value carries no VOS_ segment, unlike the four fetch-complete values before it.
     */
    public static final String INTENT_MUSIC_FETCH_FOR_COLLECTION_COMPLETE =
            "com.motorola.vzw.vmm.MUSIC_FETCH_FOR_COLLECTION_COMPLETE";

    /**
     * The delete-related values likewise keep VOS_ in both the name and the string, so names and
     * values line up here.
     */
    public static final String INTENT_VOS_MEDIA_DELETE_PROGRESS =
            "com.motorola.vzw.vmm.VOS_MEDIA_DELETE_PROGRESS";
    public static final String INTENT_VOS_ALBUM_DELETE_COMPLETE=
            "com.motorola.vzw.vmm.VOS_ALBUM_DELETE_COMPLETE";
    public static final String INTENT_VOS_MEDIA_ALBUM_DELETE_PROGRESS =
            "com.motorola.vzw.vmm.VOS_MEDIA_ALBUM_DELETE_PROGRESS";
    public static final String INTENT_VOS_MEDIA_DELETE_CANCEL =
            "com.motorola.vzw.vmm.VOS_MEDIA_DELETE_CANCEL";
    public static final String INTENT_VOS_MEDIA_DELETE_COMPLETE =
            "com.motorola.vzw.vmm.VOS_MEDIA_DELETE_COMPLETE";
    public static final String INTENT_DOWNLOAD_MEDIA_PDL =
            "com.motorola.vzw.vmm.DOWNLOAD_MEDIA_PDL";
    public static final String INTENT_DOWNLOAD_MEDIA =
            "com.motorola.vzw.vmm.DOWNLOAD_MEDIA";
    public static final String INTENT_CANCEL_DOWNLOAD =
            "com.motorola.vzw.vmm.CANCEL_DOWNLOAD";

    /**
     * This value repeats INTENT_ inside the string itself, which no other action value here does,
     * so a receiver must match that exact text.
     */
    public static final String INTENT_CONFIRM_DOWNLOAD_MEDIA =
            "com.motorola.vzw.vmm.INTENT_CONFIRM_DOWNLOAD_MEDIA";

    public static final String INTENT_DELETE_VOS_MEDIA =
            "com.motorola.vzw.vmm.DELETE_VOS_MEDIA";

    public static final String INTENT_DELETE_VOS_ALBUM =
            "com.motorola.vzw.vmm.DELETE_VOS_ALBUM";

    public static final String INTENT_SHARE_MEDIA_AS_LINK =
            "com.motorola.vzw.vmm.SHARE_MEDIA_AS_LINK";

    public static final String INTENT_UPLOAD_SINGLE_MEDIA =
            "com.motorola.vzw.vmm.UPLOAD_SINGLE_MEDIA";

    public static final String INTENT_UPLOAD_MULTIPLE_MEDIA =
            "com.motorola.vzw.vmm.UPLOAD_MULTIPLE_MEDIA";

    public static final String INTENT_CANCEL_UPLOAD =
            "com.motorola.vzw.vmm.CANCEL_UPLOAD";

    public static final String INTENT_MEDIA_DOWNLOAD_COMPLETE =
            "com.motorola.vzw.vmm.MEDIA_DOWNLOAD_COMPLETE";
    public static final String INTENT_MEDIA_SHARE_COMPLETE =
            "com.motorola.vzw.vmm.MEDIA_SHARE_COMPLETE";

    /**
     * These two values announce service exit and service error; the error details travel under
     * VMM_SERVICE_ERROR_CODE and VMM_SERVICE_ERROR_MSG.
     */
    public static final String INTENT_VMM_SERVICE_EXITED =
            "com.motorola.vzw.vmm.VMM_SERVICE_EXITED";
    public static final String INTENT_VMM_SERVICE_ERROR =
            "com.motorola.vzw.vmm.VMM_SERVICE_ERROR";

    public static final String INTENT_GET_FILES_LIVE = "com.motorola.vzw.vmm.GET_FILES_LIVE";

    public static final String INTENT_SEND_MEDIA_INFO_TO_APP = "com.motorola.vzw.vmm.SEND_MEDIA_INFO_TO_APP";
    public static final String INTENT_GET_FILE_INFORMATION = "com.motorola.vzw.vmm.GET_FILE_INFORMATION";

    /**
     * The GET_ request values follow the constant names exactly after the prefix, with no VOS_
     * segment.
     */
    public static final String INTENT_GET_ALL_MEDIA_FOR_ALBUM_LIVE =
            "com.motorola.vzw.vmm.GET_ALL_MEDIA_FOR_ALBUM_LIVE";
    public static final String INTENT_GET_ALBUMS_LIVE =
            "com.motorola.vzw.vmm.GET_ALBUMS_LIVE";
    public static final String INTENT_GET_ALL_MUSIC_ALBUMS =
            "com.motorola.vzw.vmm.GET_ALL_MUSIC_ALBUMS";
    public static final String INTENT_GET_ALL_PLAYLISTS =
            "com.motorola.vzw.vmm.GET_ALL_PLAYLISTS";
    public static final String INTENT_GET_SONGS_FOR_PLAYLIST =
            "com.motorola.vzw.vmm.GET_SONGS_FOR_PLAYLIST";
    public static final String INTENT_GET_ALL_GENRES =
            "com.motorola.vzw.vmm.GET_ALL_GENRES";

    public static final String INTENT_GET_ALL_MEDIA_LIVE =
            "com.motorola.vzw.vmm.GET_ALL_MEDIA_LIVE";
    public static final String INTENT_GET_ALL_MUSIC_LIVE =
            "com.motorola.vzw.vmm.GET_ALL_MUSIC_LIVE";
    public static final String INTENT_GET_ALL_ARTISTS =
            "com.motorola.vzw.vmm.GET_ALL_ARTISTS";
    public static final String INTENT_GET_SONGS_FOR_ALBUM =
            "com.motorola.vzw.vmm.GET_SONGS_FOR_ALBUM";

    public static final String INTENT_GET_SONGS_FOR_GENRE =
            "com.motorola.vzw.vmm.GET_SONGS_FOR_GENRE";

    public static final String INTENT_GET_SONGS_FOR_ARTIST =
            "com.motorola.vzw.vmm.GET_SONGS_FOR_ARTIST";

    /**
     * Both sync values contain VOS_GALLERY_, while their names begin INTENT_GALLERY_, so the
     * string is not derivable from the name.
     */
    public static final String INTENT_GALLERY_ALBUM_SYNC_COMPLETE =
            "com.motorola.vzw.vmm.VOS_GALLERY_ALBUM_SYNC_COMPLETE";

    public static final String INTENT_GALLERY_MEDIA_FOR_ALBUM_SYNC_COMPLETE =
            "com.motorola.vzw.vmm.VOS_GALLERY_MEDIA_FOR_ALBUM_SYNC_COMPLETE";
    /**
     * MEDIA_SCAN_COMPLETE matches its constant name after the prefix and carries no VOS_ segment.
     */
    public static final String INTENT_MEDIA_SCAN_COMPLETE =
            "com.motorola.vzw.vmm.MEDIA_SCAN_COMPLETE";


}
