/*
 * Stand-in for Android's media provider (authority "media"), which Robolectric does not have.
 * Host side only: it runs under Robolectric. One SQLite table holds the files (pictures, videos,
 * audio) with the columns the app reads, including dlna_profile, drm_type and genre; the
 * MediaStore Uris of images, video, audio, files, thumbnails and audio albums, artists and genres
 * query it. count(*) in a projection, a LIMIT inside the sort order and a "limit" query parameter
 * work. register() puts it in place; addFile() and addFolder() stand in for the media scanner.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.motorola.android.dlna.DlnaProfiles;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
    private static final int IMAGES = 1, IMAGES_ID = 2, VIDEO = 3, VIDEO_ID = 4, AUDIO = 5,
            AUDIO_ID = 6, FILES = 7, FILES_ID = 8, IMAGE_THUMBS = 9, IMAGE_THUMBS_ID = 10,
            VIDEO_THUMBS = 11, VIDEO_THUMBS_ID = 12, ALBUMS = 13, ARTISTS = 14, GENRES = 15,
            GENRE_MEMBERS = 16;
    private static final int TYPE_IMAGE = 1, TYPE_AUDIO = 2, TYPE_VIDEO = 3;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"images/media", "images/media/#", "video/media", "video/media/#",
                "audio/media", "audio/media/#", "file", "file/#", "images/thumbnails",
                "images/thumbnails/#", "video/thumbnails", "video/thumbnails/#", "audio/albums",
                "audio/artists", "audio/genres", "audio/genres/#/members"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI(MediaStore.AUTHORITY, "*/" + paths[i], i + 1);
        }
    }

    private static final String FILE_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "_data TEXT, _display_name TEXT, title TEXT, mime_type TEXT, media_type INTEGER, "
            + "_size INTEGER, width INTEGER, height INTEGER, orientation INTEGER DEFAULT 0, "
            + "datetaken INTEGER, date_added INTEGER, date_modified INTEGER, latitude REAL, "
            + "longitude REAL, bucket_id INTEGER, bucket_display_name TEXT, duration INTEGER, "
            + "resolution TEXT, description TEXT, category TEXT, artist TEXT, artist_id INTEGER, "
            + "album TEXT, album_id INTEGER, genre TEXT, genre_id INTEGER, year INTEGER, "
            + "track INTEGER, composer TEXT, is_music INTEGER DEFAULT 0, dlna_profile TEXT, "
            + "drm_type INTEGER DEFAULT 0";

    private SQLiteOpenHelper mHelper;

    /** Registers the provider with Robolectric for the running test and gives it. */
    public static MediaProvider register() {
        return Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Adds a row for the file as the media scanner would: its type and MIME type from its
     * extension, its folder as its bucket, its size, dates and (for a picture) its dimensions and
     * DLNA profile.
     * Gives the item's Uri, or null when the file is no picture, video or audio.
     */
    public static Uri addFile(Context context, File file, long dateTakenMs) {
        String mime = mimeTypeOf(file.getName());
        if (mime == null) return null;
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("mime_type", mime);
        values.put("datetaken", dateTakenMs);
        if (mime.startsWith("image/")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            values.put("width", Math.max(options.outWidth, 0));
            values.put("height", Math.max(options.outHeight, 0));
            // the phone's scanner fills its DLNA profile column for pictures
            values.put("dlna_profile", String.valueOf(DlnaProfiles.getImageProfile(
                    mime.substring(6), Math.max(options.outWidth, 0), Math.max(options.outHeight, 0))));
        }
        Uri base = mime.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : mime.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return context.getContentResolver().insert(base, values);
    }

    /** Adds each media file under the folder, dated by its modification time; gives the count. */
    public static int addFolder(Context context, File folder) {
        int count = 0;
        File[] files = folder.listFiles();
        if (files == null) return 0;
        for (File file : files) {
            if (file.isDirectory()) {
                count += addFolder(context, file);
            } else if (addFile(context, file, file.lastModified()) != null) {
                count++;
            }
        }
        return count;
    }

    private static String mimeTypeOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": case "gif": case "webp": case "bmp": return "image/" + ext;
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "webm": return "video/webm";
            case "mkv": return "video/x-matroska";
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            case "ogg": return "audio/ogg";
            case "wav": return "audio/x-wav";
            default: return null;
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (" + FILE_COLUMNS + ")");
                db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "_data TEXT, image_id INTEGER, kind INTEGER, width INTEGER, "
                        + "height INTEGER)");
                db.execSQL("CREATE TABLE videothumbnails (_id INTEGER PRIMARY KEY "
                        + "AUTOINCREMENT, _data TEXT, video_id INTEGER, kind INTEGER, "
                        + "width INTEGER, height INTEGER)");
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, "
                        + "count(*) AS numsongs FROM files WHERE media_type = 2 "
                        + "GROUP BY album_id");
                db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, "
                        + "count(*) AS number_of_tracks FROM files WHERE media_type = 2 "
                        + "GROUP BY artist_id");
                db.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name "
                        + "FROM files WHERE media_type = 2 AND genre IS NOT NULL "
                        + "GROUP BY genre_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table of the Uri, the condition that narrows it to the Uri's rows, and its value. */
    private static String[] target(Uri uri) {
        int match = MATCHER.match(uri);
        String id = match == IMAGES_ID || match == VIDEO_ID || match == AUDIO_ID
                || match == FILES_ID || match == IMAGE_THUMBS_ID || match == VIDEO_THUMBS_ID
                ? uri.getLastPathSegment() : null;
        String table;
        String where;
        switch (match) {
            case IMAGES: case IMAGES_ID: table = "files"; where = "media_type = 1"; break;
            case AUDIO: case AUDIO_ID: table = "files"; where = "media_type = 2"; break;
            case VIDEO: case VIDEO_ID: table = "files"; where = "media_type = 3"; break;
            case FILES: case FILES_ID: table = "files"; where = null; break;
            case IMAGE_THUMBS: case IMAGE_THUMBS_ID: table = "thumbnails"; where = null; break;
            case VIDEO_THUMBS: case VIDEO_THUMBS_ID:
                table = "videothumbnails"; where = null; break;
            case ALBUMS: table = "albums"; where = null; break;
            case ARTISTS: table = "artists"; where = null; break;
            case GENRES: table = "genres"; where = null; break;
            case GENRE_MEMBERS:
                table = "files";
                where = "media_type = 2 AND genre_id = ?";
                id = uri.getPathSegments().get(3);
                break;
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (id != null && match != GENRE_MEMBERS) {
            where = (where == null ? "" : where + " AND ") + "_id = ?";
        }
        return new String[] {table, where, id};
    }

    private static String and(String[] t, String selection) {
        if (t[1] == null) return selection;
        if (selection == null || selection.isEmpty()) return t[1];
        return t[1] + " AND (" + selection + ")";
    }

    private static String[] args(String[] t, String[] selectionArgs) {
        if (t[2] == null) return selectionArgs;
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        all[0] = t[2];
        if (n > 0) System.arraycopy(selectionArgs, 0, all, 1, n);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] t = target(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(t[0]);
        Cursor c = qb.query(mHelper.getReadableDatabase(), projection, and(t, selection),
                args(t, selectionArgs), null, null, sortOrder, uri.getQueryParameter("limit"));
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /** An item's file, read only, as the provider hands it to other apps. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[] { "_data" }, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        int match = MATCHER.match(uri);
        ContentValues values = new ContentValues(initial);
        String table = target(uri)[0];
        if (table.equals("files")) {
            if (match != FILES) {
                values.put("media_type", match == IMAGES ? TYPE_IMAGE
                        : match == VIDEO ? TYPE_VIDEO : TYPE_AUDIO);
            }
            fillFileColumns(values);
        }
        long id = mHelper.getWritableDatabase().insert(table, null, values);
        if (id < 0) return null;
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    /** The columns the scanner derives from the path and the names, where not given. */
    private static void fillFileColumns(ContentValues values) {
        String data = values.getAsString("_data");
        long now = System.currentTimeMillis();
        if (data != null) {
            File file = new File(data);
            File folder = file.getParentFile();
            String name = file.getName();
            putIfAbsent(values, "_display_name", name);
            putIfAbsent(values, "title",
                    name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            if (folder != null) {
                putIfAbsent(values, "bucket_id",
                        folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
                putIfAbsent(values, "bucket_display_name", folder.getName());
            }
            if (file.exists()) {
                putIfAbsent(values, "_size", file.length());
                putIfAbsent(values, "date_modified", file.lastModified() / 1000);
            }
        }
        putIfAbsent(values, "date_added", now / 1000);
        putIfAbsent(values, "date_modified", now / 1000);
        putIfAbsent(values, "datetaken", now);
        fillIds(values);
    }

    /** The album, artist and genre ids, derived from their names where not given. */
    private static void fillIds(ContentValues values) {
        for (String name : new String[] {"album", "artist", "genre"}) {
            String value = values.getAsString(name);
            if (value != null) putIfAbsent(values, name + "_id", (long) (value.hashCode() & 0x7fffffff));
        }
    }

    private static void putIfAbsent(ContentValues values, String key, Object value) {
        if (values.containsKey(key)) return;
        if (value instanceof Integer) values.put(key, (Integer) value);
        else if (value instanceof Long) values.put(key, (Long) value);
        else values.put(key, (String) value);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        if (t[0].equals("files")) {
            values = new ContentValues(values);
            fillIds(values);
        }
        int count = mHelper.getWritableDatabase().update(t[0], values, and(t, selection),
                args(t, selectionArgs));
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        int count = mHelper.getWritableDatabase().delete(t[0], and(t, selection),
                args(t, selectionArgs));
        if (count > 0) notifyChange(uri);
        return count;
    }

    /** Tells the observers of the Uri's table and of every kind of media. */
    private void notifyChange(Uri uri) {
        String u = uri.toString();
        Uri base = uri.getLastPathSegment().matches("\\d+")
                ? Uri.parse(u.substring(0, u.lastIndexOf('/'))) : uri;
        for (Uri changed : new Uri[] {base, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Files.getContentUri("external")}) {
            getContext().getContentResolver().notifyChange(changed, null);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
