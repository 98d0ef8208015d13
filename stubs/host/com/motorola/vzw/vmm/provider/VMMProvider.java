/*
 * Stand-in for the VMM app's provider (authority com.motorola.vzw.vmm.provider.VMMProvider), the
 * phone's copy of the cloud's gallery: another app, so host side only (Robolectric). SQLite tables
 * VosAlbum, VosMedia and VosAlbumMap with the columns the gallery reads; a VosAlbumMap query gives
 * the map's rows joined with their media (the album's items). count(*) in a projection and a
 * "limit" query parameter work. Every change is told to the observers of all three tables.
 */
package com.motorola.vzw.vmm.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.motorola.vzw.vmm.util.VMM;

import org.robolectric.Robolectric;

public class VMMProvider extends ContentProvider {
    private static final String DESCRIPTION = "author TEXT, vmm_content_token TEXT, "
            + "content_type TEXT, detail_title TEXT, extension TEXT, file_name TEXT, "
            + "file_type TEXT, id_path_file TEXT, is_folder INTEGER DEFAULT 0, parent_path TEXT, "
            + "repo_name TEXT, title TEXT, creation_date INTEGER, display_title TEXT, "
            + "group_uid TEXT, mime_type TEXT, number_of_elements INTEGER DEFAULT 0, "
            + "image_height INTEGER, image_width INTEGER, thumbnail_file_name TEXT, "
            + "transcoded_path TEXT, size INTEGER, sdcard_id TEXT, last_synced_time INTEGER "
            + "DEFAULT 0";

    private SQLiteOpenHelper mHelper;

    public static VMMProvider register() {
        return Robolectric.setupContentProvider(VMMProvider.class, VMM.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE VosAlbum (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + DESCRIPTION + ", album_type INTEGER, is_media_fetched INTEGER "
                        + "DEFAULT 0, is_default_album INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE VosMedia (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + DESCRIPTION + ", duration INTEGER, resolution TEXT, orientation "
                        + "INTEGER DEFAULT 0, local_media_uri TEXT)");
                db.execSQL("CREATE TABLE VosAlbumMap (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "album_group_uid TEXT, media_parent_path TEXT, media_file_name TEXT)");
                db.execSQL("CREATE VIEW AlbumMedia AS SELECT VosMedia.*, album_group_uid FROM "
                        + "VosAlbumMap JOIN VosMedia ON media_parent_path = parent_path AND "
                        + "media_file_name = file_name");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table of the Uri ("VosAlbumMap" reads through the joined view). */
    private static String table(Uri uri, boolean read) {
        String table = uri.getPathSegments().get(0);
        if (!table.equals("VosAlbum") && !table.equals("VosMedia") && !table.equals("VosAlbumMap")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return read && table.equals("VosAlbumMap") ? "AlbumMedia" : table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table(uri, true));
        Cursor c = qb.query(mHelper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder, uri.getQueryParameter("limit"));
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri, false), null, values);
        if (id < 0) return null;
        notifyChange();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(table(uri, false), values, selection,
                selectionArgs);
        if (count > 0) notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(table(uri, false), selection,
                selectionArgs);
        if (count > 0) notifyChange();
        return count;
    }

    private void notifyChange() {
        for (Uri uri : new Uri[] {VMM.VMMGallery.VOSAlbum.CONTENT_URI,
                VMM.VMMGallery.VOSMedia.CONTENT_URI, VMM.VMMGallery.VOSAlbumMap.CONTENT_URI}) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
