package com.motorola.vzw.vmm.util;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Utility class containing the ContentProvider database interfaces.
 */
public final class VMM {
    /**
     * VMM ContentProvider Authority.
     */
    public static final String AUTHORITY =
            "com.motorola.vzw.vmm.provider.VMMProvider";
    /**
     * VMM ContentProvider Uri.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY);

    /**
     * The following class defines contract for the Common VOS DesItem.
     */
    public static class VOSDescriptionItem implements BaseColumns {
        /**
         * UID of the VOS Item.
         */
        public static final String VMM_CONTENT_TOKEN = "content_token";
        /**
         * Mime type of the VOS Item.
         */
        public static final String VMM_CONTENT_TYPE = "content_type";
        /**
         * Author of the VOS Item.
         */
        public static final String AUTHOR = "author";
        /**
         * Detail title of the VOS Item.
         */
        public static final String DETAIL_TITLE = "detail_title";
        /**
         * Extension of the VOS Item.
         */
        public static final String EXTENSION = "extension";
        /**
         * File name of the VOS Item.
         */
        public static final String FILE_NAME = "file_name";

        /**
         * Type of the VOS File(Image/Music/Video).
         */
        public static final String FILE_TYPE = "file_type";
        /**
         * Path of the file in VMM server.
         */
        public static final String ID_PATH_FILE = "id_path_file";
        /**
         * Is Folder.
         */
        public static final String IS_FOLDER = "is_folder";
        /**
         * Is Copy Righted VOS Item.
         */
        public static final String IS_COPYRIGHTED = "is_copyrighted";
        /**
         * Is Share Forbidden.
         */
        public static final String IS_SHARE_FORBIDDEN = "is_share_forbidden";
        /**
         * Is Virus.
         */
        public static final String IS_VIRUS = "is_virus";
        /**
         * Parent path of the VOS Item.
         */
        public static final String PARENT_PATH = "parent_path";
        /**
         * Real Name of the VOS Item.
         */
        public static final String REPO_NAME = "repo_name";
        /**
         * Title of the VOS Item.
         */
        public static final String TITLE = "title";
        /**
         * Creation date of the VOS Item.
         */
        public static final String CREATION_DATE = "creation_date";
        /**
         * Display title of the VOS Item.
         */
        public static final String DISPLAY_TITLE = "display_title";
        /**
         * UID of the parent of the VOS Item.
         */
        public static final String GROUP_UID = "group_uid";
        /**
         * MIME type of the VOS Item.
         */
        public static final String MIME_TYPE = "mime_type";
        /**
         * Number of elements of the VOS Item.
         * Only used for VOS folder
         */
        public static final String NUMBER_OF_ELEMENTS = "number_of_elements";
        /**
         * Image width of the VOS Item.
         * Only used for VOS Image File
         */
        public static final String IMAGE_WIDTH = "image_width";
        /**
         * Image height of the VOS Item.
         * Only used for VOS Image File
         */
        public static final String IMAGE_HEIGHT = "image_height";
        /**
         * Thumbnail file name of the VOS Item.
         */
        public static final String THUMBNAIL_FILE_NAME = "thumbnail_file_name";
        /**
         * Transcoded Image path of the VOS Item.
         */
        public static final String TRANSCODED_PATH = "transcoded_path";
        /**
         * Transcoded Medium Image of the VOS Item.
         */
        public static final String TRANSCODED_MED_IMAGE = "transcoded_med_image";
        /**
         * Transcoded Image of the VOS Item.
         */
        public static final String TRANSCODED_IMAGE = "transcoded_image";
        /**
         * Size of the VOS Item.
         */
        public static final String SIZE = "size";

        /**
         * It stores the location path of the VOS local file.
         * Format is file://
         */
        public static final String LOCAL_MEDIA_URI = "local_media_uri";
        /**
         * sdcard id
         */
        public static final String SDCARD_ID = "sdcard_id";

        /**
         * Last Synced Time
         */
        public static final String LAST_SYNCED_TIME = "last_synced_time";
    }

    /**
     * The following class defines contract for the Gallery Service.
     */
    public static final class VMMGallery {
        /**
         * <p>VOSMedia is a convenient interface class.</p>
         */
        public static class VOSMedia extends VOSDescriptionItem {
            /**
             * Name of the vosmedia in the database.
             */
            public static final String TABLE_NAME = "VosMedia";
            /**
             * Used to indicate that multiple items in
             * the database.
             */
            public static final String CONTENT_TYPE =
                    "vnd.android.cursor.dir/vnd.motorola.vzw.vmm.vosmedia";

            /**
             * Used to indicate that single item
             * in the database.
             */
            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/vnd.motorola.vzw.vmm.vosmedia";

            /**
             * Fully qualified name of the Uri to
             * identify the vosmedia. Usually used
             * by the calling functions.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, TABLE_NAME);

            /**
             * Name of image data file.
             */
            public static final String THUMBNAIL_FOLDER_PATH = "thumbnail_folder_path";

            /**
             * The image data.
             */
            public static final String THUMBNAIL_BITMAP = "thumbnail_bitmap";

            /**
             * Id of the icon.
             */
            public static final String ICON_ID = "icon_id";

            /**
             * Image duration.
             */
            public static final String DURATION = "duration";

            /**
             * Image resolution.
             */
            public static final String RESOLUTION = "resolution";

            /**
             * Image orientation.
             */
            public static final String ORIENTATION = "orientation";

            /**
             * Image NUMBER.
             */
            public static final String PICTURE_NUMBER = "picture_number";
            /**
             * Name of list of columns in the table Vosmedia.
             */
            public static final String COLUMN_LIST =
                AUTHOR                        + ", "
                + VMM_CONTENT_TOKEN           + ", "
                + VMM_CONTENT_TYPE            + ", "
                + DETAIL_TITLE                + ", "
                + EXTENSION                   + ", "
                + FILE_NAME                   + ", "
                + FILE_TYPE                   + ", "
                + ID_PATH_FILE                + ", "
                + IS_FOLDER                   + ", "
                + PARENT_PATH                 + ", "
                + REPO_NAME                   + ", "
                + TITLE                       + ", "
                + CREATION_DATE               + ", "
                + DISPLAY_TITLE               + ", "
                + GROUP_UID                   + ", "
                + MIME_TYPE                   + ", "
                + NUMBER_OF_ELEMENTS          + ", "
                + IMAGE_HEIGHT                + ", "
                + IMAGE_WIDTH                 + ", "
                + THUMBNAIL_FILE_NAME         + ", "
                + TRANSCODED_PATH             + ", "
                + TRANSCODED_MED_IMAGE        + ", "
                + TRANSCODED_IMAGE            + ", "
                + IS_COPYRIGHTED              + ", "
                + IS_SHARE_FORBIDDEN          + ", "
                + IS_VIRUS                    + ", "
                + SIZE                        + ", "
                + ICON_ID                     + ", "
                + THUMBNAIL_BITMAP            + ", "
                + THUMBNAIL_FOLDER_PATH       + ", "
                + DURATION                    + ", "
                + RESOLUTION                  + ", "
                + ORIENTATION                 + ", "
                + PICTURE_NUMBER              + ", "
                + SDCARD_ID                   + ", "
                + LOCAL_MEDIA_URI;
            /**
             * Column names of the table Vosmedia.
             */
            public static final String[] PROJECTION = new String[] {
                    _ID,
                    AUTHOR,
                    VMM_CONTENT_TOKEN,
                    VMM_CONTENT_TYPE,
                    DETAIL_TITLE,
                    EXTENSION,
                    FILE_NAME,
                    FILE_TYPE,
                    ID_PATH_FILE,
                    IS_FOLDER,
                    PARENT_PATH,
                    REPO_NAME,
                    TITLE,
                    CREATION_DATE,
                    DISPLAY_TITLE,
                    GROUP_UID,
                    MIME_TYPE,
                    NUMBER_OF_ELEMENTS,
                    IMAGE_HEIGHT,
                    IMAGE_WIDTH,
                    THUMBNAIL_FILE_NAME,
                    TRANSCODED_PATH,
                    TRANSCODED_MED_IMAGE,
                    TRANSCODED_IMAGE,
                    IS_COPYRIGHTED,
                    IS_SHARE_FORBIDDEN,
                    IS_VIRUS,
                    SIZE,
                    ICON_ID,
                    THUMBNAIL_BITMAP,
                    THUMBNAIL_FOLDER_PATH,
                    DURATION,
                    RESOLUTION,
                    ORIENTATION,
                    PICTURE_NUMBER,
                    SDCARD_ID,
                    LOCAL_MEDIA_URI,
            };
        }

        /**
         * <p>VOSBackupVideo is a convenient interface class.</p>
         */
        public static final class VOSBackupVideo extends VOSDescriptionItem {
            /**
             * Name of the vosbackupvideo in the database.
             */
            public static final String TABLE_NAME = "VosBackupVideo";
            /**
             * View name of the vosbackupvideo in the database.
             */
            public static final String VIEW_NAME = "BackupVideoView";
            /**
             * Used to indicate that multiple items in the database.
             */
            public static final String CONTENT_TYPE =
                    "vnd.android.cursor.dir/vnd.motorola.vzw.vmm.vosbackupvideo";

            /**
             * Used to indicate that single item in the database.
             */
            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/vnd.motorola.vzw.vmm.vosbackupvideo";

            /**
             * Fully qualified name of the Uri to identify the vosbackupvideo. Usually used by the
             * calling functions.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, TABLE_NAME);

            /**
             * Request Id.
             */
            public static final String REQUEST_ID = "request_id";

            /**
             * Request Id type.
             */
            public static final String REQUEST_ID_TYPE = "request_id_type";

            /**
             * Name of the backup video table map.
             */
            public static final String BACKUP_TABLE_MAP =
                    "BackupVideoTableMap";

            /**
             * Uri to identify the backup video table map.
             */
            public static final Uri BACKUP_CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, BACKUP_TABLE_MAP);

            /**
             * Name of the map updating the main table from the backup videos.
             */
            public static final String BACKUP_UPDATE_MAIN_TABLE_MAP =
                    "BackupUpdateMainFromVideoTableMap";

            /**
             * Uri to identify the map updating the main table from the backup videos.
             */
            public static final Uri BACKUP_UPDATE_MAIN_TABLE_CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, BACKUP_UPDATE_MAIN_TABLE_MAP);
            /**
             * Name of image data file.
             */
            public static final String THUMBNAIL_FOLDER_PATH = "thumbnail_folder_path";

            /**
             * The image data.
             */
            public static final String THUMBNAIL_BITMAP = "thumbnail_bitmap";

            /**
             * Id of the icon.
             */
            public static final String ICON_ID = "icon_id";

            /**
             * Image duration.
             */
            public static final String DURATION = "duration";

            /**
             * Image resolution.
             */
            public static final String RESOLUTION = "resolution";

            /**
             * Image orientation.
             */
            public static final String ORIENTATION = "orientation";

            /**
             * Image NUMBER.
             */
            public static final String PICTURE_NUMBER = "picture_number";
            /**
             * Name of list of columns in the table Vosbackupvideo.
             */
            public static final String COLUMN_LIST =
                AUTHOR                        + ", "
                + VMM_CONTENT_TOKEN           + ", "
                + VMM_CONTENT_TYPE            + ", "
                + DETAIL_TITLE                + ", "
                + EXTENSION                   + ", "
                + FILE_NAME                   + ", "
                + FILE_TYPE                   + ", "
                + ID_PATH_FILE                + ", "
                + IS_FOLDER                   + ", "
                + PARENT_PATH                 + ", "
                + REPO_NAME                   + ", "
                + TITLE                       + ", "
                + CREATION_DATE               + ", "
                + DISPLAY_TITLE               + ", "
                + GROUP_UID                   + ", "
                + MIME_TYPE                   + ", "
                + NUMBER_OF_ELEMENTS          + ", "
                + IMAGE_HEIGHT                + ", "
                + IMAGE_WIDTH                 + ", "
                + THUMBNAIL_FILE_NAME         + ", "
                + TRANSCODED_PATH             + ", "
                + TRANSCODED_MED_IMAGE        + ", "
                + TRANSCODED_IMAGE            + ", "
                + IS_COPYRIGHTED              + ", "
                + IS_SHARE_FORBIDDEN          + ", "
                + IS_VIRUS                    + ", "
                + SIZE                        + ", "
                + ICON_ID                     + ", "
                + THUMBNAIL_BITMAP            + ", "
                + THUMBNAIL_FOLDER_PATH       + ", "
                + DURATION                    + ", "
                + RESOLUTION                  + ", "
                + ORIENTATION                 + ", "
                + PICTURE_NUMBER              + ", "
                + SDCARD_ID                   + ", "
                + LOCAL_MEDIA_URI;
            /**
             * Column names in the database.
             */
            public static final String[] PROJECTION = new String[] {
                    _ID,
                    AUTHOR,
                    VMM_CONTENT_TOKEN,
                    VMM_CONTENT_TYPE,
                    DETAIL_TITLE,
                    EXTENSION,
                    FILE_NAME,
                    FILE_TYPE,
                    ID_PATH_FILE,
                    IS_FOLDER,
                    PARENT_PATH,
                    REPO_NAME,
                    TITLE,
                    CREATION_DATE,
                    DISPLAY_TITLE,
                    GROUP_UID,
                    MIME_TYPE,
                    NUMBER_OF_ELEMENTS,
                    IMAGE_HEIGHT,
                    IMAGE_WIDTH,
                    THUMBNAIL_FILE_NAME,
                    TRANSCODED_PATH,
                    TRANSCODED_MED_IMAGE,
                    TRANSCODED_IMAGE,
                    IS_COPYRIGHTED,
                    IS_SHARE_FORBIDDEN,
                    IS_VIRUS,
                    SIZE,
                    ICON_ID,
                    THUMBNAIL_BITMAP,
                    THUMBNAIL_FOLDER_PATH,
                    DURATION,
                    RESOLUTION,
                    ORIENTATION,
                    PICTURE_NUMBER,
                    SDCARD_ID,
                    LOCAL_MEDIA_URI
            };

        }

        /**
         * <p>VOSBackupPicture is a convenient interface class.</p>
         */
        public static final class VOSBackupPicture extends VOSDescriptionItem {
            /**
             * Name of the vosbackuppicture in the database.
             */
            public static final String TABLE_NAME = "VosBackupPicture";
            /**
             * View name of the vosbackupPicture in the database.
             */
            public static final String VIEW_NAME = "BackupPictureView";
            /**
             * Used to indicate that multiple items in the database.
             */
            public static final String CONTENT_TYPE =
                    "vnd.android.cursor.dir/vnd.motorola.vzw.vmm.vosbackuppicture";

            /**
             * Used to indicate that single item in the database.
             */
            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/vnd.motorola.vzw.vmm.vosbackuppicture";

            /**
             * Fully qualified name of the Uri to identify the vosbackuppicture. Usually used by the
             * calling functions.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, TABLE_NAME);

            /**
             * Request Id.
             */
            public static final String REQUEST_ID = "request_id";

            /**
             * Request Id type.
             */
            public static final String REQUEST_ID_TYPE = "request_id_type";

            /**
             * Name of the backup picture table map.
             */
            public static final String BACKUP_TABLE_MAP =
                    "BackupPictureTableMap";

            /**
             * Uri to identify the backup picture table map.
             */
            public static final Uri BACKUP_CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, BACKUP_TABLE_MAP);

            /**
             * Name of the map updating the main table from the backup pictures.
             */
            public static final String BACKUP_UPDATE_MAIN_TABLE_MAP =
                    "BackupUpdateMainFromPictureTableMap";

            /**
             * Uri to identify the map updating the main table from the backup pictures.
             */
            public static final Uri BACKUP_UPDATE_MAIN_TABLE_CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, BACKUP_UPDATE_MAIN_TABLE_MAP);
            /**
             * Name of image data file.
             */
            public static final String THUMBNAIL_FOLDER_PATH = "thumbnail_folder_path";

            /**
             * The image data.
             */
            public static final String THUMBNAIL_BITMAP = "thumbnail_bitmap";

            /**
             * Id of the icon.
             */
            public static final String ICON_ID = "icon_id";

            /**
             * Image duration.
             */
            public static final String DURATION = "duration";

            /**
             * Image resolution.
             */
            public static final String RESOLUTION = "resolution";

            /**
             * Image orientation.
             */
            public static final String ORIENTATION = "orientation";

            /**
             * Image NUMBER.
             */
            public static final String PICTURE_NUMBER = "picture_number";
            /**
             * Name of list of columns in the table Vosbackuppictures.
             */
            public static final String COLUMN_LIST =
                AUTHOR                        + ", "
                + VMM_CONTENT_TOKEN           + ", "
                + VMM_CONTENT_TYPE            + ", "
                + DETAIL_TITLE                + ", "
                + EXTENSION                   + ", "
                + FILE_NAME                   + ", "
                + FILE_TYPE                   + ", "
                + ID_PATH_FILE                + ", "
                + IS_FOLDER                   + ", "
                + PARENT_PATH                 + ", "
                + REPO_NAME                   + ", "
                + TITLE                       + ", "
                + CREATION_DATE               + ", "
                + DISPLAY_TITLE               + ", "
                + GROUP_UID                   + ", "
                + MIME_TYPE                   + ", "
                + NUMBER_OF_ELEMENTS          + ", "
                + IMAGE_HEIGHT                + ", "
                + IMAGE_WIDTH                 + ", "
                + THUMBNAIL_FILE_NAME         + ", "
                + TRANSCODED_PATH             + ", "
                + TRANSCODED_MED_IMAGE        + ", "
                + TRANSCODED_IMAGE            + ", "
                + IS_COPYRIGHTED              + ", "
                + IS_SHARE_FORBIDDEN          + ", "
                + IS_VIRUS                    + ", "
                + SIZE                        + ", "
                + ICON_ID                     + ", "
                + THUMBNAIL_BITMAP            + ", "
                + THUMBNAIL_FOLDER_PATH       + ", "
                + DURATION                    + ", "
                + RESOLUTION                  + ", "
                + ORIENTATION                 + ", "
                + PICTURE_NUMBER              + ", "
                + SDCARD_ID                   + ", "
                + LOCAL_MEDIA_URI;
            /**
             * Column names of the table Vosbackuppicture.
             */
            public static final String[] PROJECTION = new String[] {
                    _ID,
                    AUTHOR,
                    VMM_CONTENT_TOKEN,
                    VMM_CONTENT_TYPE,
                    DETAIL_TITLE,
                    EXTENSION,
                    FILE_NAME,
                    FILE_TYPE,
                    ID_PATH_FILE,
                    IS_FOLDER,
                    PARENT_PATH,
                    REPO_NAME,
                    TITLE,
                    CREATION_DATE,
                    DISPLAY_TITLE,
                    GROUP_UID,
                    MIME_TYPE,
                    NUMBER_OF_ELEMENTS,
                    IMAGE_HEIGHT,
                    IMAGE_WIDTH,
                    THUMBNAIL_FILE_NAME,
                    TRANSCODED_PATH,
                    TRANSCODED_MED_IMAGE,
                    TRANSCODED_IMAGE,
                    IS_COPYRIGHTED,
                    IS_SHARE_FORBIDDEN,
                    IS_VIRUS,
                    SIZE,
                    ICON_ID,
                    THUMBNAIL_BITMAP,
                    THUMBNAIL_FOLDER_PATH,
                    DURATION,
                    RESOLUTION,
                    ORIENTATION,
                    PICTURE_NUMBER,
                    SDCARD_ID,
                    LOCAL_MEDIA_URI
            };

        }

        /**
         * <p>VOSAlbum is a convenient interface class.</p>
         */
        public static class VOSAlbum extends VOSDescriptionItem {
            /**
             * Name of the VOSAlbum in the database.
             */
            public static final String TABLE_NAME = "VosAlbum";

            /**
             * SD card id.
             */
            public static final String SDCARD_ID = "sdcard_id";

            /**
             * Whether the media of the album is fetched.
             */
            public static final String IS_MEDIA_FETCHED = "is_media_fetched";

            /**
             * Whether the album is the default album.
             */
            public static final String IS_DEFAULT_ALBUM = "is_default_album";

            /**
             * Album type.
             */
            public static final String ALBUM_TYPE = "album_type";

            /**
             * Used to indicate that multiple items in
             * the database.
             */
            public static final String CONTENT_TYPE =
                    "vnd.android.cursor.dir/vnd.motorola.vzw.vmm.vosalbum";

            /**
             * Used to indicate that single item
             * in the database.
             */
            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/vnd.motorola.vzw.vmm.vosalbum";

            /**
             * Fully qualified name of the Uri to
             * identify the vosalbum. Usually used
             * by the calling functions.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, TABLE_NAME);

            /**
             * Name of list of columns in the table VosAlbum.
             */
            public static final String COLUMN_LIST =
                AUTHOR                        + ", "
                + VMM_CONTENT_TOKEN           + ", "
                + VMM_CONTENT_TYPE            + ", "
                + DETAIL_TITLE                + ", "
                + EXTENSION                   + ", "
                + FILE_NAME                   + ", "
                + FILE_TYPE                   + ", "
                + ID_PATH_FILE                + ", "
                + IS_FOLDER                   + ", "
                + PARENT_PATH                 + ", "
                + REPO_NAME                   + ", "
                + TITLE                       + ", "
                + CREATION_DATE               + ", "
                + DISPLAY_TITLE               + ", "
                + GROUP_UID                   + ", "
                + MIME_TYPE                   + ", "
                + NUMBER_OF_ELEMENTS          + ", "
                + IMAGE_HEIGHT                + ", "
                + IMAGE_WIDTH                 + ", "
                + THUMBNAIL_FILE_NAME         + ", "
                + TRANSCODED_PATH             + ", "
                + TRANSCODED_MED_IMAGE        + ", "
                + TRANSCODED_IMAGE            + ", "
                + IS_COPYRIGHTED              + ", "
                + IS_SHARE_FORBIDDEN          + ", "
                + IS_VIRUS                    + ", "
                + SIZE                        + ", "
                + ALBUM_TYPE                  + ", "
                + SDCARD_ID                   + ", "
                + IS_MEDIA_FETCHED;

            /**
             * Column names of the table VosAlbum.
             */
            public static final String[] PROJECTION = new String[] {
                    _ID,
                    AUTHOR,
                    VMM_CONTENT_TOKEN,
                    VMM_CONTENT_TYPE,
                    DETAIL_TITLE,
                    EXTENSION,
                    FILE_NAME,
                    FILE_TYPE,
                    ID_PATH_FILE,
                    IS_FOLDER,
                    PARENT_PATH,
                    REPO_NAME,
                    TITLE,
                    CREATION_DATE,
                    DISPLAY_TITLE,
                    GROUP_UID,
                    MIME_TYPE,
                    NUMBER_OF_ELEMENTS,
                    IMAGE_HEIGHT,
                    IMAGE_WIDTH,
                    THUMBNAIL_FILE_NAME,
                    TRANSCODED_PATH,
                    TRANSCODED_MED_IMAGE,
                    TRANSCODED_IMAGE,
                    IS_COPYRIGHTED,
                    IS_SHARE_FORBIDDEN,
                    IS_VIRUS,
                    SIZE,
                    ALBUM_TYPE,
                    SDCARD_ID,
                    IS_MEDIA_FETCHED,
                    IS_DEFAULT_ALBUM
            };

        }

        /**
         * <p>VOSAlbumMap is a convenient interface class.</p>
         */
        public static class VOSAlbumMap implements BaseColumns {
            /**
             * Name of the VOSAlbumMap in the database.
             */
            public static final String TABLE_NAME = "VosAlbumMap";

            /**
             * Image group uid.
             */
            public static final String ALBUM_GROUP_UID = "album_group_uid";

            /**
             * Image parent path.
             */
            public static final String PARENT_PATH = "media_parent_path";

            /**
             * Image file name.
             */
            public static final String FILE_NAME = "media_file_name";


            /**
             * Used to indicate that multiple items in
             * the database.
             */
            public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.motorola.vzw.vmm.vosalbummap";

            /**
             * Used to indicate that single item
             * in the database.
             */
            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/vnd.motorola.vzw.vmm.vosalbummap";

            /**
             * Fully qualified name of the Uri to
             * identify the vosalbummap. Usually used
             * by the calling functions.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, TABLE_NAME);

            /**
             * Name of list of columns in the table VosAlbumMap.
             */
            public static final String COLUMN_LIST =
                ALBUM_GROUP_UID               + ", "
                + PARENT_PATH                 + ", "
                + FILE_NAME;
        }

        /**
         * <p>VOSBackupPictureAlbum is a convenient interface class.</p>
         */
        public static final class VOSBackupPictureAlbum extends VOSDescriptionItem {
            /**
             * Name of the vosbackuppicturealbum in the database.
             */
            public static final String TABLE_NAME = "VosBackupPictureAlbum";

            /**
             * SD card id.
             */
            public static final String SDCARD_ID = "sdcard_id";

            /**
             * Whether the media of the album is fetched.
             */
            public static final String IS_MEDIA_FETCHED = "is_media_fetched";

            /**
             * Album type.
             */
            public static final String ALBUM_TYPE = "album_type";

            /**
             * Used to indicate that multiple items in
             * the database.
             */
            public static final String CONTENT_TYPE =
                    "vnd.android.cursor.dir/vnd.motorola.vzw.vmm.vosbackuppicturealbum";

            /**
             * Used to indicate that single item
             * in the database.
             */
            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/vnd.motorola.vzw.vmm.vosbackuppicturealbum";

            /**
             * Fully qualified name of the Uri to
             * identify the vosbackuppicturealbum. Usually used
             * by the calling functions.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, TABLE_NAME);

            /**
             * Name of the backup picture album table map.
             */
            public static final String BACKUP_TABLE_MAP = "BackupPictureAlbumTableMap";

            /**
             * Uri to identify the backup picture album table map.
             */
            public static final Uri BACKUP_CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, BACKUP_TABLE_MAP);

            /**
             * Name of list of columns in the table VosBackupPictureAlbum.
             */
            public static final String COLUMN_LIST =
                AUTHOR                        + ", "
                + VMM_CONTENT_TOKEN           + ", "
                + VMM_CONTENT_TYPE            + ", "
                + DETAIL_TITLE                + ", "
                + EXTENSION                   + ", "
                + FILE_NAME                   + ", "
                + FILE_TYPE                   + ", "
                + ID_PATH_FILE                + ", "
                + IS_FOLDER                   + ", "
                + PARENT_PATH                 + ", "
                + REPO_NAME                   + ", "
                + TITLE                       + ", "
                + CREATION_DATE               + ", "
                + DISPLAY_TITLE               + ", "
                + GROUP_UID                   + ", "
                + MIME_TYPE                   + ", "
                + NUMBER_OF_ELEMENTS          + ", "
                + IMAGE_HEIGHT                + ", "
                + IMAGE_WIDTH                 + ", "
                + THUMBNAIL_FILE_NAME         + ", "
                + TRANSCODED_PATH             + ", "
                + TRANSCODED_MED_IMAGE        + ", "
                + TRANSCODED_IMAGE            + ", "
                + IS_COPYRIGHTED              + ", "
                + IS_SHARE_FORBIDDEN          + ", "
                + IS_VIRUS                    + ", "
                + SIZE                        + ", "
                + ALBUM_TYPE                  + ", "
                + SDCARD_ID                   + ", "
                + IS_MEDIA_FETCHED;
            /**
             * Column names of the table VosBackupPictureAlbum.
             */
            public static final String[] PROJECTION = new String[] {
                    _ID,
                    AUTHOR,
                    VMM_CONTENT_TOKEN,
                    VMM_CONTENT_TYPE,
                    DETAIL_TITLE,
                    EXTENSION,
                    FILE_NAME,
                    FILE_TYPE,
                    ID_PATH_FILE,
                    IS_FOLDER,
                    PARENT_PATH,
                    REPO_NAME,
                    TITLE,
                    CREATION_DATE,
                    DISPLAY_TITLE,
                    GROUP_UID,
                    MIME_TYPE,
                    NUMBER_OF_ELEMENTS,
                    IMAGE_HEIGHT,
                    IMAGE_WIDTH,
                    THUMBNAIL_FILE_NAME,
                    TRANSCODED_PATH,
                    TRANSCODED_MED_IMAGE,
                    TRANSCODED_IMAGE,
                    IS_COPYRIGHTED,
                    IS_SHARE_FORBIDDEN,
                    IS_VIRUS,
                    SIZE,
                    ALBUM_TYPE,
                    SDCARD_ID,
                    IS_MEDIA_FETCHED,
            };

        }

        /**
         * <p>VOSBackupVideoAlbum is a convenient interface class.</p>
         */
        public static final class VOSBackupVideoAlbum extends VOSDescriptionItem {
            /**
             * Name of the VOSBackupVideoAlbum in the database.
             */
            public static final String TABLE_NAME = "VosBackupVideoAlbum";

            /**
             * SD card id.
             */
            public static final String SDCARD_ID = "sdcard_id";

            /**
             * Whether the media of the album is fetched.
             */
            public static final String IS_MEDIA_FETCHED = "is_media_fetched";

            /**
             * Album type.
             */
            public static final String ALBUM_TYPE = "album_type";

            /**
             * Used to indicate that multiple items in
             * the database.
             */
            public static final String CONTENT_TYPE =
                    "vnd.android.cursor.dir/vnd.motorola.vzw.vmm.vosbackupvideoalbum";

            /**
             * Used to indicate that single item
             * in the database.
             */
            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/vnd.motorola.vzw.vmm.vosbackupvideoalbum";

            /**
             * Fully qualified name of the Uri to
             * identify the vosbackupvideoalbum. Usually used
             * by the calling functions.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, TABLE_NAME);

            /**
             * Name of the backup video album table map.
             */
            public static final String BACKUP_TABLE_MAP = "BackupVideoAlbumtableMap";

            /**
             * Uri to identify the backup video album table map.
             */
            public static final Uri BACKUP_CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, BACKUP_TABLE_MAP);

            /**
             * Name of list of columns in the table VosBackupVideoAlbum.
             */
            public static final String COLUMN_LIST =
                AUTHOR                        + ", "
                + VMM_CONTENT_TOKEN           + ", "
                + VMM_CONTENT_TYPE            + ", "
                + DETAIL_TITLE                + ", "
                + EXTENSION                   + ", "
                + FILE_NAME                   + ", "
                + FILE_TYPE                   + ", "
                + ID_PATH_FILE                + ", "
                + IS_FOLDER                   + ", "
                + PARENT_PATH                 + ", "
                + REPO_NAME                   + ", "
                + TITLE                       + ", "
                + CREATION_DATE               + ", "
                + DISPLAY_TITLE               + ", "
                + GROUP_UID                   + ", "
                + MIME_TYPE                   + ", "
                + NUMBER_OF_ELEMENTS          + ", "
                + IMAGE_HEIGHT                + ", "
                + IMAGE_WIDTH                 + ", "
                + THUMBNAIL_FILE_NAME         + ", "
                + TRANSCODED_PATH             + ", "
                + TRANSCODED_MED_IMAGE        + ", "
                + TRANSCODED_IMAGE            + ", "
                + IS_COPYRIGHTED              + ", "
                + IS_SHARE_FORBIDDEN          + ", "
                + IS_VIRUS                    + ", "
                + SIZE                        + ", "
                + ALBUM_TYPE                  + ", "
                + SDCARD_ID                   + ", "
                + IS_MEDIA_FETCHED;
            /**
             * Column names of the table VosBackupVideoAlbum.
             */
            public static final String[] PROJECTION = new String[] {
                    _ID,
                    AUTHOR,
                    VMM_CONTENT_TOKEN,
                    VMM_CONTENT_TYPE,
                    DETAIL_TITLE,
                    EXTENSION,
                    FILE_NAME,
                    FILE_TYPE,
                    ID_PATH_FILE,
                    IS_FOLDER,
                    PARENT_PATH,
                    REPO_NAME,
                    TITLE,
                    CREATION_DATE,
                    DISPLAY_TITLE,
                    GROUP_UID,
                    MIME_TYPE,
                    NUMBER_OF_ELEMENTS,
                    IMAGE_HEIGHT,
                    IMAGE_WIDTH,
                    THUMBNAIL_FILE_NAME,
                    TRANSCODED_PATH,
                    TRANSCODED_MED_IMAGE,
                    TRANSCODED_IMAGE,
                    IS_COPYRIGHTED,
                    IS_SHARE_FORBIDDEN,
                    IS_VIRUS,
                    SIZE,
                    ALBUM_TYPE,
                    SDCARD_ID,
                    IS_MEDIA_FETCHED,
            };

        }

    }

    /**
     * The following class defines contract for the Music Service.
     */
    public static final class VMMMusic {

        /**
         * <p>class VOSMusicGroupDesItem is the description item of all the music.</p>
         */
        public static class VOSMusicGroupDesItem extends VOSDescriptionItem {
            /**
             * Name of image data file.
             */
            public static final String THUMBNAIL_FOLDER_PATH = "thumbnail_folder_path";

            /**
             * Image path.
             */
            public static final String IMAGE_PATH = "image_path";

            /**
             * Image is playlist.
             */
            public static final String IS_PLAYLIST = "is_playlist";

            /**
             * Media is fetched.
             */
            public static final String IS_MEDIA_FETCHED = "is_media_fetched";

            /**
             * Music list of repos uid.
             */
            public static final String REPOS_NAME = "list_repos_name";

            /**
             * Music list of repos path.
             */
            public static final String REPOS_PATH = "list_repos_path";


            /**
             * Name of list of columns in the music group tables.
             */
            public static final String COLUMN_LIST =
                AUTHOR                        + ", "
                + VMM_CONTENT_TOKEN           + ", "
                + VMM_CONTENT_TYPE            + ", "
                + DETAIL_TITLE                + ", "
                + EXTENSION                   + ", "
                + FILE_NAME                   + ", "
                + FILE_TYPE                   + ", "
                + ID_PATH_FILE                + ", "
                + IS_FOLDER                   + ", "
                + PARENT_PATH                 + ", "
                + REPO_NAME                   + ", "
                + TITLE                       + ", "
                + CREATION_DATE               + ", "
                + DISPLAY_TITLE               + ", "
                + GROUP_UID                   + ", "
                + MIME_TYPE                   + ", "
                + NUMBER_OF_ELEMENTS          + ", "
                + IMAGE_HEIGHT                + ", "
                + IMAGE_WIDTH                 + ", "
                + THUMBNAIL_FILE_NAME         + ", "
                + TRANSCODED_PATH             + ", "
                + TRANSCODED_MED_IMAGE        + ", "
                + TRANSCODED_IMAGE            + ", "
                + IS_COPYRIGHTED              + ", "
                + IS_SHARE_FORBIDDEN          + ", "
                + IS_VIRUS                    + ", "
                + SIZE                        + ", "
                + IMAGE_PATH                  + ", "
                + IS_PLAYLIST                 + ", "
                + REPOS_NAME                  + ", "
                + REPOS_PATH                  + ", "
                + IS_MEDIA_FETCHED;
            /**
             * projection list.
             */
            public static final String[] PROJECTION = new String[] {
                    _ID,
                    AUTHOR,
                    VMM_CONTENT_TOKEN,
                    VMM_CONTENT_TYPE,
                    DETAIL_TITLE,
                    EXTENSION,
                    FILE_NAME,
                    FILE_TYPE,
                    ID_PATH_FILE,
                    IS_FOLDER,
                    PARENT_PATH,
                    REPO_NAME,
                    TITLE,
                    CREATION_DATE,
                    DISPLAY_TITLE,
                    GROUP_UID,
                    MIME_TYPE,
                    NUMBER_OF_ELEMENTS,
                    IMAGE_HEIGHT,
                    IMAGE_WIDTH,
                    THUMBNAIL_FILE_NAME,
                    TRANSCODED_PATH,
                    TRANSCODED_MED_IMAGE,
                    TRANSCODED_IMAGE,
                    IS_COPYRIGHTED,
                    IS_SHARE_FORBIDDEN,
                    IS_VIRUS,
                    SIZE,
                    IMAGE_PATH,
                    IS_PLAYLIST,
                    REPOS_NAME,
                    REPOS_PATH,
                    IS_MEDIA_FETCHED
            };
        }

        /**
         * <p>VOSMusicDesItem is the description item of pdl and local music.</p>
         */
        public static class VOSMusicDesItem extends VOSDescriptionItem {
            /**
             * Name of image data file.
             */
            public static final String THUMBNAIL_FOLDER_PATH = "thumbnail_folder_path";

            /**
             * Id of the icon.
             */
            public static final String ICON_ID = "icon_id";

            /**
             * Image duration.
             */
            public static final String DURATION = "duration";

            /**
             * Image image_path.
             */
            public static final String IMAGE_PATH = "image_path";

            /**
             * Image length_time.
             */
            public static final String LENGTH_TIME = "length_time";

            /**
             * Music is_drm.
             */
            public static final String IS_DRM = "is_drm";

            /**
             * Music genre name.
             */
            public static final String GENRE = "genre";

            /**
             * Music artist name.
             */
            public static final String ARTIST = "artist";

            /**
             * Music album name.
             */
            public static final String ALBUM = "album";

            /**
             * Music track.
             */
            public static final String TRACK = "track";

            /**
             * Music year.
             */
            public static final String YEAR = "year";
        }

        /**
         * <p>class VOSMusic is the convenient interface class representing a database
         * table were used to store the music from the server.</p>
         */
        public static class VOSMusic extends VOSMusicDesItem {

            /**
             * Is file info fetched.
             */
            public static final String IS_FILE_INFO_FETCHED = "file_info_status";

            /**
             * PDL download URL.
             */
            public static final String PDL_URL = "pdl_url";

            /**
             * PDL download URL Expiry time.
             */
            public static final String PDL_URL_EXPIRY = "pdl_url_expiry";

            /**
             * Name of the vosmusic in the database.
             */
            public static final String TABLE_NAME = "VosMusic";

            /**
             * Fully qualified name of the Uri to identify the vosmusic. Usually used by the
             * calling functions.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, TABLE_NAME);

            /**
             * Used to indicate that multiple items in the database.
             */
            public static final String CONTENT_TYPE =
                    "vnd.android.cursor.dir/vnd.motorola.vzw.vmm.vosmusic";

            /**
             * Used to indicate that single item in the database.
             */
            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/vnd.motorola.vzw.vmm.vosmusic";

            /**
             * Column names of the table VosMusic.
             */
            public static final String[] PROJECTION = new String[] {
                    _ID,
                    AUTHOR,
                    VMM_CONTENT_TOKEN,
                    VMM_CONTENT_TYPE,
                    DETAIL_TITLE,
                    EXTENSION,
                    FILE_NAME,
                    FILE_TYPE,
                    ID_PATH_FILE,
                    IS_FOLDER,
                    PARENT_PATH,
                    REPO_NAME,
                    TITLE,
                    CREATION_DATE,
                    DISPLAY_TITLE,
                    GROUP_UID,
                    MIME_TYPE,
                    NUMBER_OF_ELEMENTS,
                    IMAGE_HEIGHT,
                    IMAGE_WIDTH,
                    THUMBNAIL_FILE_NAME,
                    TRANSCODED_PATH,
                    TRANSCODED_MED_IMAGE,
                    TRANSCODED_IMAGE,
                    IS_COPYRIGHTED,
                    IS_SHARE_FORBIDDEN,
                    IS_VIRUS,
                    SIZE,
                    ICON_ID,
                    IMAGE_PATH,
                    LENGTH_TIME,
                    DURATION,
                    IS_DRM,
                    GENRE,
                    ARTIST,
                    ALBUM,
                    TRACK,
                    YEAR,
                    THUMBNAIL_FOLDER_PATH,
                    LOCAL_MEDIA_URI

            };
        }

        /**
         * <p>class VOSBackupMusic is the convenient interface class representing a database
         * table were used to store the music to backup.</p>
         */
        public static class VOSBackupMusic extends VOSMusicDesItem {

            /**
             * Request Id.
             */
            public static final String REQUEST_ID = "request_id";

            /**
             * Request Id type.
             */
            public static final String REQUEST_ID_TYPE = "request_id_type";

            /**
             * Name of the vosbackupmusic in the database.
             */
            public static final String TABLE_NAME = "VOSBackupMusic";

            /**
             * Fully qualified name of the Uri to identify the vosbackupmusic. Usually used by the
             * calling functions.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, TABLE_NAME);

            /**
             * Used to indicate that multiple items in the database.
             */
            public static final String CONTENT_TYPE =
                    "vnd.android.cursor.dir/vnd.motorola.vzw.vmm.vosbackupmusic";

            /**
             * Used to indicate that single item in the database.
             */
            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/vnd.motorola.vzw.vmm.vosbackupmusic";

            /**
             * Name of the backup music table map.
             */
            public static final String BACKUP_TABLE_MAP =
                    "BackupMusicTableMap";

            /**
             * Uri to identify the backup music table map.
             */
            public static final Uri BACKUP_CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, BACKUP_TABLE_MAP);

            /**
             * Name of the map from backup music of an album to the main table.
             */
            public static final String BACKUP_MUSIC_FOR_ALBUM_TO_MAIN_MAP =
                    "BackupMusicForAlbumToMainMap";

            /**
             * Uri to identify the map from backup music of an album to the main table.
             */
            public static final Uri BACKUP_MUSIC_FOR_ALBUM_TO_MAIN_CONTENT_URI =
                Uri.withAppendedPath(
                    VMM.CONTENT_URI, BACKUP_MUSIC_FOR_ALBUM_TO_MAIN_MAP);

            /**
             * Name of the map from backup music of an artist to the main table.
             */
            public static final String BACKUP_MUSIC_FOR_ARTIST_TO_MAIN_MAP =
                    "BackupMusicForArtistToMainMap";

            /**
             * Uri to identify the map from backup music of an artist to the main table.
             */
            public static final Uri BACKUP_MUSIC_FOR_ARTIST_TO_MAIN_CONTENT_URI =
                Uri.withAppendedPath(
                    VMM.CONTENT_URI, BACKUP_MUSIC_FOR_ARTIST_TO_MAIN_MAP);

            /**
             * Name of the map from backup music of a genre to the main table.
             */
            public static final String BACKUP_MUSIC_FOR_GENRE_TO_MAIN_MAP =
                    "BackupMusicForGenreToMainMap";

            /**
             * Uri to identify the map from backup music of a genre to the main table.
             */
            public static final Uri BACKUP_MUSIC_FOR_GENRE_TO_MAIN_CONTENT_URI =
                Uri.withAppendedPath(
                    VMM.CONTENT_URI, BACKUP_MUSIC_FOR_GENRE_TO_MAIN_MAP);

            /**
             * Name of the map from backup music of a playlist to the main table.
             */
            public static final String BACKUP_MUSIC_FOR_PLAYLIST_TO_MAIN_MAP =
                    "BackupMusicForPlaylistToMainMap";

            /**
             * Uri to identify the map from backup music of a playlist to the main table.
             */
            public static final Uri BACKUP_MUSIC_FOR_PLAYLIST_TO_MAIN_CONTENT_URI =
                Uri.withAppendedPath(
                    VMM.CONTENT_URI, BACKUP_MUSIC_FOR_PLAYLIST_TO_MAIN_MAP);

            /**
             * Name of list of columns in the table VosBackupMusic.
             */
            public static final String COLUMN_LIST =
                AUTHOR                        + ", "
                + VMM_CONTENT_TOKEN           + ", "
                + VMM_CONTENT_TYPE            + ", "
                + DETAIL_TITLE                + ", "
                + EXTENSION                   + ", "
                + FILE_NAME                   + ", "
                + FILE_TYPE                   + ", "
                + ID_PATH_FILE                + ", "
                + IS_FOLDER                   + ", "
                + PARENT_PATH                 + ", "
                + REPO_NAME                   + ", "
                + TITLE                       + ", "
                + CREATION_DATE               + ", "
                + DISPLAY_TITLE               + ", "
                + GROUP_UID                   + ", "
                + MIME_TYPE                   + ", "
                + NUMBER_OF_ELEMENTS          + ", "
                + IMAGE_HEIGHT                + ", "
                + IMAGE_WIDTH                 + ", "
                + THUMBNAIL_FILE_NAME         + ", "
                + TRANSCODED_PATH             + ", "
                + TRANSCODED_MED_IMAGE        + ", "
                + TRANSCODED_IMAGE            + ", "
                + IS_COPYRIGHTED              + ", "
                + IS_SHARE_FORBIDDEN          + ", "
                + IS_VIRUS                    + ", "
                + SIZE                        + ", "
                + ICON_ID                     + ", "
                + IMAGE_PATH                  + ", "
                + LENGTH_TIME                 + ", "
                + DURATION                    + ", "
                + IS_DRM                      + ", "
                + GENRE                       + ", "
                + ARTIST                      + ", "
                + ALBUM                       + ", "
                + TRACK                       + ", "
                + YEAR                        + ", "
                + THUMBNAIL_FOLDER_PATH       + ", "
                + LOCAL_MEDIA_URI;

            /**
             * Column names of the table VosBackupMusic.
             */
            public static final String[] PROJECTION = new String[] {
                    _ID,
                    AUTHOR,
                    VMM_CONTENT_TOKEN,
                    VMM_CONTENT_TYPE,
                    DETAIL_TITLE,
                    EXTENSION,
                    FILE_NAME,
                    FILE_TYPE,
                    ID_PATH_FILE,
                    IS_FOLDER,
                    PARENT_PATH,
                    REPO_NAME,
                    TITLE,
                    CREATION_DATE,
                    DISPLAY_TITLE,
                    GROUP_UID,
                    MIME_TYPE,
                    NUMBER_OF_ELEMENTS,
                    IMAGE_HEIGHT,
                    IMAGE_WIDTH,
                    THUMBNAIL_FILE_NAME,
                    TRANSCODED_PATH,
                    TRANSCODED_MED_IMAGE,
                    TRANSCODED_IMAGE,
                    IS_COPYRIGHTED,
                    IS_SHARE_FORBIDDEN,
                    IS_VIRUS,
                    SIZE,
                    ICON_ID,
                    IMAGE_PATH,
                    LENGTH_TIME,
                    DURATION,
                    IS_DRM,
                    GENRE,
                    ARTIST,
                    ALBUM,
                    TRACK,
                    YEAR,
                    THUMBNAIL_FOLDER_PATH,
                    LOCAL_MEDIA_URI

            };
        }

        /**
         * <p>class VOSBackupMusicGroup is the convenient interface class representing a database
         * table were used to store the music group to backup.</p>
         */
        public static class VOSBackupMusicGroup extends VOSMusicGroupDesItem {

            /**
             * Request Id.
             */
            public static final String REQUEST_ID = "request_id";

            /**
             * Request Id type.
             */
            public static final String REQUEST_ID_TYPE = "request_id_type";

            /**
             * Name of the vosbackupmusicgroup in the database.
             */
            public static final String TABLE_NAME = "VOSBackupMusicGroup";

            /**
             * Fully qualified name of the Uri to identify the vosbackupmusicgroup. Usually used
             * by the calling functions.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, TABLE_NAME);

            /**
             * Used to indicate that multiple items in the database.
             */
            public static final String CONTENT_TYPE =
                    "vnd.android.cursor.dir/vnd.motorola.vzw.vmm.vosbackupmusicgroup";

            /**
             * Used to indicate that single item in the database.
             */
            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/vnd.motorola.vzw.vmm.vosbackupmusicgroup";

            /**
             * Name of the backup music artists table map.
             */
            public static final String BACKUP_MUSIC_ARTISTS_TABLE_MAP =
                    "BackupMusicArtistsTableMap";

            /**
             * Uri to identify the backup music artists table map.
             */
            public static final Uri BACKUP_MUSIC_ARTISTS_CONTENT_URI =
                Uri.withAppendedPath(
                    VMM.CONTENT_URI, BACKUP_MUSIC_ARTISTS_TABLE_MAP);

            /**
             * Name of the backup music albums table map.
             */
            public static final String BACKUP_MUSIC_ALBUMS_TABLE_MAP =
                    "BackupMusicAlbumsTableMap";

            /**
             * Uri to identify the backup music albums table map.
             */
            public static final Uri BACKUP_MUSIC_ALBUMS_CONTENT_URI =
                Uri.withAppendedPath(
                    VMM.CONTENT_URI, BACKUP_MUSIC_ALBUMS_TABLE_MAP);

            /**
             * Name of the backup music genres table map.
             */
            public static final String BACKUP_MUSIC_GENRES_TABLE_MAP =
                    "BackupMusicGenresTableMap";

            /**
             * Uri to identify the backup music genres table map.
             */
            public static final Uri BACKUP_MUSIC_GENRES_CONTENT_URI =
                Uri.withAppendedPath(
                    VMM.CONTENT_URI, BACKUP_MUSIC_GENRES_TABLE_MAP);

            /**
             * Name of the backup music playlists table map.
             */
            public static final String BACKUP_MUSIC_PLAYLISTS_TABLE_MAP =
                    "BackupMusicPlaylistsTableMap";

            /**
             * Uri to identify the backup music playlists table map.
             */
            public static final Uri BACKUP_MUSIC_PLAYLISTS_CONTENT_URI =
                Uri.withAppendedPath(
                    VMM.CONTENT_URI, BACKUP_MUSIC_PLAYLISTS_TABLE_MAP);

        }

        /**
         * <p>class VOSMusicGenre is a convenient interface class representing a database
         * table were to store the genre from the server.</p>
         */
        public static class VOSMusicGenre extends VOSMusicGroupDesItem {
            /**
             * Name of the vosmusicgenre in the database.
             */
            public static final String TABLE_NAME = "VosMusicGenre";

            /**
             * Used to indicate that multiple items in
             * the database.
             */
            public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.motorola.vzw.vmm.vosmusicgenre";

            /**
             * Used to indicate that single item
             * in the database.
             */
            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/vnd.motorola.vzw.vmm.vosmusicgenre";

            /**
             * Fully qualified name of the Uri to
             * identify the vosmusicgenre. Usually used
             * by the calling functions.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, TABLE_NAME);
        }

        /**
         * <p>class VOSMusicArtist is a convenient interface class representing a database
         * table were to store the artist from the server.</p>
         */
        public static class VOSMusicArtist extends VOSMusicGroupDesItem {
            /**
             * Name of the vosmusicartist in the database.
             */
            public static final String TABLE_NAME = "VosMusicArtist";

            /**
             * Used to indicate that multiple items in
             * the database.
             */
            public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.motorola.vzw.vmm.vosmusicartist";

            /**
             * Used to indicate that single item
             * in the database.
             */
            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/vnd.motorola.vzw.vmm.vosmusicartist";

            /**
             * Fully qualified name of the Uri to
             * identify the vosmusicartist. Usually used
             * by the calling functions.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, TABLE_NAME);
        }

        /**
         * <p>class VOSMusicAlbum is a convenient interface class representing a database
         * table were to store the album from the server.</p>
         */
        public static class VOSMusicAlbum extends VOSMusicGroupDesItem {
            /**
             * Name of the vosmusicalbum in the database.
             */
            public static final String TABLE_NAME = "VosMusicAlbum";

            /**
             * Used to indicate that multiple items in
             * the database.
             */
            public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.motorola.vzw.vmm.vosmusicalbum";

            /**
             * Used to indicate that single item
             * in the database.
             */
            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/vnd.motorola.vzw.vmm.vosmusicalbum";

            /**
             * Fully qualified name of the Uri to
             * identify the vosmusicalbum. Usually used
             * by the calling functions.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, TABLE_NAME);

        }

        /**
         * <p>class VOSMusicPlaylist is a convenient interface class representing a database
         * table were to store the plalist from the server.</p>
         */
        public static class VOSMusicPlaylist extends VOSMusicGroupDesItem {
            /**
             * Name of the vosmusicplaylist in the database.
             */
            public static final String TABLE_NAME = "VosMusicPlaylist";

            /**
             * Used to indicate that multiple items in
             * the database.
             */
            public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.motorola.vzw.vmm.vosmusicplaylist";

            /**
             * Used to indicate that single item
             * in the database.
             */
            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/vnd.motorola.vzw.vmm.vosmusicplaylist";

            /**
             * Fully qualified name of the Uri to
             * identify the vosmusicplaylist. Usually used
             * by the calling functions.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, TABLE_NAME);
        }

        /**
         * <p>class VOSMusicPlaylistMap is a convenient interface class representing a database
         * table were to store the music and playlist mapping relationship.</p>
         */
        public static class VOSMusicPlaylistMap implements BaseColumns {
            /**
             * Name of the VOSMusicPlaylistMap in the database.
             */
            public static final String TABLE_NAME = "VosMusicPlaylistMap";

            /**
             * Music content token.
             */
            public static final String VMM_CONTENT_TOKEN = "music_content_token";

            /**
             * Music group uid.
             */
            public static final String GROUP_UID = "playlist_group_uid";

            /**
             * Music parent path.
             */
            public static final String PARENT_PATH = "music_parent_path";

            /**
             * Music file name.
             */
            public static final String FILE_NAME = "music_file_name";

            /**
             * music's ID parent path and ID node.
             */
            public static final String ID_PATH_FILE = "music_id_path_file";


            /**
             * Used to indicate that multiple items in
             * the database.
             */
            public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.motorola.vzw.vmm.vosmusicplaylistmap";

            /**
             * Used to indicate that single item
             * in the database.
             */
            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/vnd.motorola.vzw.vmm.vosmusicplaylistmap";

            /**
             * Fully qualified name of the Uri to
             * identify the vosmusicplaylistmap. Usually used
             * by the calling functions.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, TABLE_NAME);
        }
    }

    /**
     * <p>VMM File Manager ContentProvider Interface.</p>
     */
    public static final class VMMFileManager {

        /**
         * <p>VOSFileManager is a convenient interface class.</p>
         */
        public static class VOSFileManager extends VOSDescriptionItem {

            /**
             * Name of the VOSFileManager in the database.
             */
            public static final String TABLE_NAME = "VosFileManager";

            /**
             * Image mode.
             */
            public static final String MODE = "mode";

            /**
             * Image parent path.
             */
            public static final String PARENT_PATH = "parent_path";

            /**
             * Image data modified.
             */
            public static final String DATE_LAST_MODOFIED = "date_last_modified";

            /**
             * Name of image data file.
             */
            public static final String THUMBNAIL_FOLDER_PATH = "thumbnail_folder_path";

            /**
             * The image data.
             */
            public static final String THUMBNAIL_BITMAP = "thumbnail_bitmap";

            /**
             * Id of the icon.
             */
            public static final String ICON_ID = "icon_id";

            /**
             * Image duration.
             */
            public static final String DURATION = "duration";

            /**
             * Image resolution.
             */
            public static final String RESOLUTION = "resolution";

            /**
             * Image version created.
             */
            public static final String VERSION_CREATED = "version_created";

            /**
             * Image orientation.
             */
            public static final String ORIENTATION = "orientation";

            /**
             * Image NUMBER.
             */
            public static final String PICTURE_NUMBER = "picture_number";

            /**
             * Image image path.
             */
            public static final String IMAGE_PATH = "image_path";

            /**
             * Music length time.
             */
            public static final String LENGTH_TIME = "length_time";

            /**
             * Music drm.
             */
            public static final String IS_DRM = "is_drm";

            /**
             * Music genre.
             */
            public static final String GENRE = "genre";

            /**
             * Music artist.
             */
            public static final String ARTIST = "artist";

            /**
             * Music album.
             */
            public static final String ALBUM = "album";

            /**
             * Music track.
             */
            public static final String TRACK = "track";

            /**
             * Music year.
             */
            public static final String YEAR = "year";

            /**
             * FlieCategory total count.
             */
            public static final String TOTAL_COUNT = "total_count";

            /**
             * Used to indicate that multiple items in the database.
             */
            public static final String CONTENT_TYPE =
                    "vnd.android.cursor.dir/vnd.motorola.vzw.vmm.vosfilemanager";

            /**
             * Used to indicate that single item in the database.
             */
            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/vnd.motorola.vzw.vmm.vosfilemanager";

            /**
             * Fully qualified name of the Uri to identify the vosfilemanager. Usually used by the
             * calling functions.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, TABLE_NAME);

            /**
             * Name of list of columns in the table Vosfilemanager.
             */
            public static final String COLUMN_LIST =
                AUTHOR                        + ", "
                + VMM_CONTENT_TOKEN           + ", "
                + VMM_CONTENT_TYPE            + ", "
                + DETAIL_TITLE                + ", "
                + EXTENSION                   + ", "
                + FILE_NAME                   + ", "
                + FILE_TYPE                   + ", "
                + ID_PATH_FILE                + ", "
                + IS_FOLDER                   + ", "
                + PARENT_PATH                 + ", "
                + REPO_NAME                   + ", "
                + TITLE                       + ", "
                + CREATION_DATE               + ", "
                + DISPLAY_TITLE               + ", "
                + GROUP_UID                   + ", "
                + MIME_TYPE                   + ", "
                + NUMBER_OF_ELEMENTS          + ", "
                + IMAGE_HEIGHT                + ", "
                + IMAGE_WIDTH                 + ", "
                + THUMBNAIL_FILE_NAME         + ", "
                + TRANSCODED_PATH             + ", "
                + TRANSCODED_MED_IMAGE        + ", "
                + TRANSCODED_IMAGE            + ", "
                + IS_COPYRIGHTED              + ", "
                + IS_SHARE_FORBIDDEN          + ", "
                + IS_VIRUS                    + ", "
                + SIZE                        + ", "
                + ICON_ID                     + ", "
                + THUMBNAIL_BITMAP            + ", "
                + THUMBNAIL_FOLDER_PATH       + ", "
                + DURATION                    + ", "
                + RESOLUTION                  + ", "
                + ORIENTATION                 + ", "
                + PICTURE_NUMBER              + ", "
                + IMAGE_PATH                  + ", "
                + LENGTH_TIME                 + ", "
                + IS_DRM                      + ", "
                + GENRE                       + ", "
                + ARTIST                      + ", "
                + ALBUM                       + ", "
                + TRACK                       + ", "
                + YEAR                        + ", "
                + VERSION_CREATED             + ", "
                + MODE                        + ", "
                + PARENT_PATH                 + ", "
                + DATE_LAST_MODOFIED          + ", "
                + TOTAL_COUNT                 + ", "
                + SDCARD_ID                   + ", "
                + LOCAL_MEDIA_URI;
            /**
             * Column names of the table Vosfilemanager.
             */
            public static final String[] PROJECTION = new String[] {
                    _ID,
                    AUTHOR,
                    VMM_CONTENT_TOKEN,
                    VMM_CONTENT_TYPE,
                    DETAIL_TITLE,
                    EXTENSION,
                    FILE_NAME,
                    FILE_TYPE,
                    ID_PATH_FILE,
                    IS_FOLDER,
                    PARENT_PATH,
                    REPO_NAME,
                    TITLE,
                    CREATION_DATE,
                    DISPLAY_TITLE,
                    GROUP_UID,
                    MIME_TYPE,
                    NUMBER_OF_ELEMENTS,
                    IMAGE_HEIGHT,
                    IMAGE_WIDTH,
                    THUMBNAIL_FILE_NAME,
                    TRANSCODED_PATH,
                    TRANSCODED_MED_IMAGE,
                    TRANSCODED_IMAGE,
                    IS_COPYRIGHTED,
                    IS_SHARE_FORBIDDEN,
                    IS_VIRUS,
                    SIZE,
                    ICON_ID,
                    THUMBNAIL_BITMAP,
                    THUMBNAIL_FOLDER_PATH,
                    DURATION,
                    RESOLUTION,
                    ORIENTATION,
                    PICTURE_NUMBER,
                    IMAGE_PATH,
                    LENGTH_TIME,
                    IS_DRM,
                    GENRE,
                    ARTIST,
                    ALBUM,
                    TRACK,
                    YEAR,
                    VERSION_CREATED,
                    MODE,
                    PARENT_PATH,
                    DATE_LAST_MODOFIED,
                    TOTAL_COUNT,
                    SDCARD_ID,
                    LOCAL_MEDIA_URI
            };

        }
        /**
         * <p>VOSBackupFileManager is a convenient interface class.</p>
         */
        public static class VOSBackupFileManager extends VOSDescriptionItem {

            /**
             * Name of the VOSBackupFileManager in the database.
             */
            public static final String TABLE_NAME = "VosBackupFileManager";

            /**
             * Image mode.
             */
            public static final String MODE = "mode";

            /**
             * Image parent path.
             */
            public static final String PARENT_PATH = "parent_path";

            /**
             * Image data modified.
             */
            public static final String DATE_LAST_MODOFIED = "date_last_modified";

            /**
             * Name of image data file.
             */
            public static final String THUMBNAIL_FOLDER_PATH = "thumbnail_folder_path";

            /**
             * The image data.
             */
            public static final String THUMBNAIL_BITMAP = "thumbnail_bitmap";

            /**
             * Id of the icon.
             */
            public static final String ICON_ID = "icon_id";

            /**
             * Image duration.
             */
            public static final String DURATION = "duration";

            /**
             * Image resolution.
             */
            public static final String RESOLUTION = "resolution";

            /**
             * Image version created.
             */
            public static final String VERSION_CREATED = "version_created";

            /**
             * Image orientation.
             */
            public static final String ORIENTATION = "orientation";

            /**
             * Image NUMBER.
             */
            public static final String PICTURE_NUMBER = "picture_number";

            /**
             * Image image path.
             */
            public static final String IMAGE_PATH = "image_path";

            /**
             * Music length time.
             */
            public static final String LENGTH_TIME = "length_time";

            /**
             * Music drm.
             */
            public static final String IS_DRM = "is_drm";

            /**
             * Music genre.
             */
            public static final String GENRE = "genre";

            /**
             * Music artist.
             */
            public static final String ARTIST = "artist";

            /**
             * Music album.
             */
            public static final String ALBUM = "album";

            /**
             * Music track.
             */
            public static final String TRACK = "track";

            /**
             * Music year.
             */
            public static final String YEAR = "year";

            /**
             * FlieCategory total count.
             */
            public static final String TOTAL_COUNT = "total_count";

            /**
             * Request Id.
             */
            public static final String REQUEST_ID = "request_id";

            /**
             * Request Id type.
             */
            public static final String REQUEST_ID_TYPE = "request_id_type";

            /**
             * Used to indicate that multiple items in the database.
             */
            public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.motorola.vzw.vmm.vosbackupfilemanager";

            /**
             * Used to indicate that single item in the database.
             */
            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/vnd.motorola.vzw.vmm.vosbackupfilemanager";

            /**
             * Fully qualified name of the Uri to identify the vosbackupfilemanager. Usually
             * used by the calling functions.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, TABLE_NAME);

            /**
             * Name of the backup file manager table map.
             */
            public static final String BACKUP_TABLE_MAP =
                    "BackupFileManagerTableMap";

            /**
             * Uri to identify the backup file manager table map.
             */
            public static final Uri BACKUP_CONTENT_URI = Uri.withAppendedPath(
                    VMM.CONTENT_URI, BACKUP_TABLE_MAP);

            /**
             * Name of list of columns in the table Vosbackupfilemanager.
             */
            public static final String COLUMN_LIST =
                AUTHOR                        + ", "
                + VMM_CONTENT_TOKEN           + ", "
                + VMM_CONTENT_TYPE            + ", "
                + DETAIL_TITLE                + ", "
                + EXTENSION                   + ", "
                + FILE_NAME                   + ", "
                + FILE_TYPE                   + ", "
                + ID_PATH_FILE                + ", "
                + IS_FOLDER                   + ", "
                + PARENT_PATH                 + ", "
                + REPO_NAME                   + ", "
                + TITLE                       + ", "
                + CREATION_DATE               + ", "
                + DISPLAY_TITLE               + ", "
                + GROUP_UID                   + ", "
                + MIME_TYPE                   + ", "
                + NUMBER_OF_ELEMENTS          + ", "
                + IMAGE_HEIGHT                + ", "
                + IMAGE_WIDTH                 + ", "
                + THUMBNAIL_FILE_NAME         + ", "
                + TRANSCODED_PATH             + ", "
                + TRANSCODED_MED_IMAGE        + ", "
                + TRANSCODED_IMAGE            + ", "
                + IS_COPYRIGHTED              + ", "
                + IS_SHARE_FORBIDDEN          + ", "
                + IS_VIRUS                    + ", "
                + SIZE                        + ", "
                + ICON_ID                     + ", "
                + THUMBNAIL_BITMAP            + ", "
                + THUMBNAIL_FOLDER_PATH       + ", "
                + DURATION                    + ", "
                + RESOLUTION                  + ", "
                + ORIENTATION                 + ", "
                + PICTURE_NUMBER              + ", "
                + IMAGE_PATH                  + ", "
                + LENGTH_TIME                 + ", "
                + IS_DRM                      + ", "
                + GENRE                       + ", "
                + ARTIST                      + ", "
                + ALBUM                       + ", "
                + TRACK                       + ", "
                + YEAR                        + ", "
                + VERSION_CREATED             + ", "
                + MODE                        + ", "
                + PARENT_PATH                 + ", "
                + DATE_LAST_MODOFIED          + ", "
                + TOTAL_COUNT                 + ", "
                + SDCARD_ID                   + ", "
                + LOCAL_MEDIA_URI;
            /**
             * Column names of the table Vosbackupfilemanager.
             */
            public static final String[] PROJECTION = new String[] {
                    _ID,
                    AUTHOR,
                    VMM_CONTENT_TOKEN,
                    VMM_CONTENT_TYPE,
                    DETAIL_TITLE,
                    EXTENSION,
                    FILE_NAME,
                    FILE_TYPE,
                    ID_PATH_FILE,
                    IS_FOLDER,
                    PARENT_PATH,
                    REPO_NAME,
                    TITLE,
                    CREATION_DATE,
                    DISPLAY_TITLE,
                    GROUP_UID,
                    MIME_TYPE,
                    NUMBER_OF_ELEMENTS,
                    IMAGE_HEIGHT,
                    IMAGE_WIDTH,
                    THUMBNAIL_FILE_NAME,
                    TRANSCODED_PATH,
                    TRANSCODED_MED_IMAGE,
                    TRANSCODED_IMAGE,
                    IS_COPYRIGHTED,
                    IS_SHARE_FORBIDDEN,
                    IS_VIRUS,
                    SIZE,
                    ICON_ID,
                    THUMBNAIL_BITMAP,
                    THUMBNAIL_FOLDER_PATH,
                    DURATION,
                    RESOLUTION,
                    ORIENTATION,
                    PICTURE_NUMBER,
                    IMAGE_PATH,
                    LENGTH_TIME,
                    IS_DRM,
                    GENRE,
                    ARTIST,
                    ALBUM,
                    TRACK,
                    YEAR,
                    VERSION_CREATED,
                    MODE,
                    PARENT_PATH,
                    DATE_LAST_MODOFIED,
                    TOTAL_COUNT,
                    SDCARD_ID,
                    LOCAL_MEDIA_URI
            };

        }

    }

    /**
     * <p>VMM Downloads ContentProvider Interface.</p>
     */
    public static final class VMMDownloads implements BaseColumns {

        /**
         * Name of the VmmDownloads in the database.
         */
        public static final String TABLE_NAME = "VmmDownloads";

        /**
         * Fully qualified name of the Uri to
         * identify the vmmdownloads. Usually used
         * by the calling functions.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                VMM.CONTENT_URI, TABLE_NAME);

        /**
         * Used to indicate that multiple items in
         * the database.
         */
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.motorola.vzw.vmm.vosdownloads";

        /**
         * Used to indicate that single item
         * in the database.
         */
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.motorola.vzw.vmm.vosdownloads";

        /**
         * Download id.
         */
        public static final String DOWNLOAD_ID = "download_id";

        /**
         * Queue marker.
         */
        public static final String QUEUE_MARKER = "queue_marker";

        /**
         * Download state.
         */
        public static final String DOWNLOAD_STATE = "download_state";

        /**
         * Download size.
         */
        public static final String DOWNLOAD_SIZE = "download_size";

        /**
         * Download step size.
         */
        public static final String DOWNLOAD_STEP_SIZE = "download_step_size";

        /**
         * Bytes downloaded.
         */
        public static final String BYTES_DOWNLOADED = "bytes_downloaded";


        /**
         * Request data.
         */
        public static final String REQUEST_DATA = "request_data";

        /**
         * Mime type.
         */
        public static final String MIME_TYPE = "mime_type";

        /**
         * File type.
         */
        public static final String FILE_TYPE = "file_type";

        /**
         * Media title.
         */
        public static final String TITLE = "title";

        /**
         * Thumnail for media.
         */
        public static final String THUMBNAIL_URI = "thumbnail_uri";

        /**
         * File destination local uri.
         */
        public static final String FILE_URI = "file_uri";

        /**
         * Media description.
         */
        public static final String DESCRIPTION = "description";

    }

    /**
     * <p>VMM Uploads ContentProvider Interface.</p>
     */
    public static final class VMMUploads implements BaseColumns {

        /**
         * Name of the VmmUploads in the database.
         */
        public static final String TABLE_NAME = "VmmUploads";

        /**
         * Fully qualified name of the Uri to
         * identify the vmmUploads. Usually used
         * by the calling functions.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                VMM.CONTENT_URI, TABLE_NAME);

        /**
         * Used to indicate that multiple items in
         * the database.
         */
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.motorola.vzw.vmm.vosuploads";

        /**
         * Used to indicate that single item
         * in the database.
         */
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.motorola.vzw.vmm.vosuploads";

        /**
         * Upload id.
         */
        public static final String UPLOAD_ID = "upload_id";

        /**
         * Queue marker.
         */
        public static final String QUEUE_MARKER = "queue_marker";

        /**
         * Upload state.
         */
        public static final String UPLOAD_STATE = "upload_state";

        /**
         * Upload size.
         */
        public static final String UPLOAD_SIZE = "upload_size";

        /**
         * Upload step size.
         */
        public static final String UPLOAD_STEP_SIZE = "upload_step_size";

        /**
         * Bytes uploaded.
         */
        public static final String BYTES_UPLOADED = "bytes_uploaded";


        /**
         * Request data.
         */
        public static final String REQUEST_DATA = "request_data";

        /**
         * Mime type.
         */
        public static final String MIME_TYPE = "mime_type";

        /**
         * File type.
         */
        public static final String FILE_TYPE = "file_type";

        /**
         * Media title.
         */
        public static final String TITLE = "title";

        /**
         * Thumnail uri for media.
         */
        public static final String THUMBNAIL_URI = "thumbnail_uri";

        /**
         * Thumnail for media.
         */
        public static final String THUMBNAIL = "thumbnail";

        /**
         * Local uri of the media to upload.
         */
        public static final String MEDIA_URI = "media_uri";

        /**
         * Media description.
         */
        public static final String DESCRIPTION = "description";

    }
}
