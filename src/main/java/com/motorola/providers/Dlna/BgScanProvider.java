/*
 * Stores scanned devices in a single SQLite table and exposes it through a ContentProvider. Query,
 * insert, update and delete each get the database from DatabaseHelper when called and act on that
 * table whatever Uri is passed in. Insert, update and delete then notify observers through the
 * ContentResolver. The table is created on first database access, and rows that share a uuid and
 * mac_router replace one another.
 */
package com.motorola.providers.Dlna;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class BgScanProvider extends ContentProvider {
    private static final String TAG = "BgScanProvider";
    private static final String AUTHORITY = "com.motorola.providers.Dlna.devicescanner";
    private static final String DATABASE_NAME = "deviceListDb.db";
    private static final String DB_TABLE_NAME = "PRIME_DEVICES";
    private static final int URI_MATCH_RESULT = 1;
    private static int DB_VERSION = 1;
    private static final UriMatcher URI_MATCHER;
    private DatabaseHelper mCreateDb;
    private SQLiteDatabase mDb;
    /**
     * With ON CONFLICT REPLACE, inserting a row whose uuid and mac_router match an existing row
     * deletes the old row and stores the new one under a new _id.
     */
    private final String CREATE_MAIN_TABLE = "CREATE TABLE IF NOT EXISTS " + DB_TABLE_NAME + "(_id integer primary key autoincrement, "
            + "friend_name text not null,  mac_router text not null, mac_device text not null, dev_sel_count integer, dev_type integer, fav integer, " +
            "dev_cap text not null, " +
            "creation_time long, lastused_time long, icon text not null, desc text not null, uuid text not null, isWakeSupported integer, isSleepState integer, isWakeupsent integer, isAfterWakeup integer, isEnabled integer, " +
            "UNIQUE (uuid, mac_router) ON CONFLICT REPLACE)";

    static {
        // The root code -1 is returned for URIs that match no registered pattern, while the table
        // path maps to URI_MATCH_RESULT.
        URI_MATCHER = new UriMatcher(-1);
        URI_MATCHER.addURI(AUTHORITY, DB_TABLE_NAME, URI_MATCH_RESULT);
    }

    public BgScanProvider() {
    }

    public boolean onCreate() {
        Log.i(TAG, "DB Create");
        mCreateDb = new DatabaseHelper(getContext());
        if (mCreateDb == null) {
            Log.i(TAG, "Db is null");
        } else {
            Log.i(TAG, "Not nuill");
        }
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.i(TAG, "Query Called");

        // The helper opens the database on demand, so the first query or write creates the file
        // and runs DatabaseHelper.onCreate.
        mDb = mCreateDb.getReadableDatabase();

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(DB_TABLE_NAME);
        // Distinct drops duplicate result rows, which matters when the projection leaves out _id.
        queryBuilder.setDistinct(true);
        Cursor c = queryBuilder.query(
                mDb,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
        return c;
    }

    public Uri insert(Uri uri, ContentValues values) {
        Log.i(TAG, "Into Insert");
        mDb = mCreateDb.getWritableDatabase();
        // SQLite matches table names regardless of case, so this writes to PRIME_DEVICES; insert
        // returns -1 on failure.
        long id = mDb.insert("prime_devices", null, values);

        Uri _uri = null;
        // Only a positive row id yields a returned Uri and a change notification; on failure the
        // caller gets null.
        if (id > 0) {
            _uri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(_uri, null);
        }
        return _uri;
    }

    public String getType(Uri uri) {
        return null;
    }

    public int update(Uri uri, ContentValues values, String where, String[] args) {
        mDb = mCreateDb.getWritableDatabase();
        int count = mDb.update(DB_TABLE_NAME, values, where, args);
        // Observers of the given Uri are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public int delete(Uri uri, String selection, String[] args) {
        mDb = mCreateDb.getWritableDatabase();
        int count = mDb.delete(DB_TABLE_NAME, selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DB_VERSION);
            Log.i(TAG, "Into Constructor");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "DB created");
            db.execSQL(CREATE_MAIN_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TAG, "Upgrade");
            // The same column is added whatever oldVersion and newVersion are; the helper calls
            // this only when DB_VERSION exceeds the stored version.
            db.execSQL("ALTER TABLE " + DB_TABLE_NAME + " ADD COLUMN new_col_name int");
        }
    }
}
