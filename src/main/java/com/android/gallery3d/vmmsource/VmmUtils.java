/*
 * Lists the provider columns that cloud albums and items read, together with the positions readers
 * rely on. Each reader indexes its cursor by position, so an array's order is part of its
 * contract.
 */
package com.android.gallery3d.vmmsource;

/** The columns the cloud sets and items read from the VMM provider, in the order they read them. */
public class VmmUtils {
    /**
     * VmmSource.createAlbum reads these columns by literal position, so reordering them breaks
     * that code.
     */
    public static class AlbumHelper {
        /** 0 _id, 1 album_type (1 pictures, 2 movies), 2 group_uid, 4 count, 5 title. */
        public static final String[] VMM_ALBUM_PROJECTION = {
                "_id", "album_type", "group_uid", "creation_date", "number_of_elements",
                "display_title"
        };
    }

    /**
     * Each INDEX_ constant equals its column's position in VMM_MEDIA_PROJECTION. A column inserted
     * mid-array shifts every index after it, and VmmMediaItem.loadFromCursor would then read the
     * wrong values.
     */
    public static class MediaHelper {
        static final int INDEX_ID = 0;
        static final int INDEX_ID_PATH_FILE = 1;
        static final int INDEX_FILE_NAME = 2;
        static final int INDEX_FILE_TYPE = 3;
        static final int INDEX_MIME_TYPE = 4;
        static final int INDEX_TITLE = 5;
        static final int INDEX_CREATION_DATE = 6;
        static final int INDEX_SIZE = 7;
        static final int INDEX_WIDTH = 8;
        static final int INDEX_HEIGHT = 9;
        static final int INDEX_ORIENTATION = 10;
        static final int INDEX_THUMBNAIL = 11;
        static final int INDEX_LOCAL_MEDIA_URI = 12;
        static final int INDEX_TRANSCODED_PATH = 13;
        static final int INDEX_CONTENT_TOKEN = 14;
        static final int INDEX_PARENT_PATH = 15;

        public static final String[] VMM_MEDIA_PROJECTION = {
                "_id", "id_path_file", "file_name", "file_type", "mime_type", "display_title",
                "creation_date", "size", "image_width", "image_height", "orientation",
                "thumbnail_file_name", "local_media_uri", "transcoded_path", "vmm_content_token",
                "parent_path"
        };
    }
}
