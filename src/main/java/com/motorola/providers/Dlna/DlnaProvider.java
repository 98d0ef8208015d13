/*
 * Maps each of four URI paths under DlnaProviderDefines.AUTHORITY to the SQLite table of the same
 * name and serves queries, inserts, updates and deletes on it. A static UriMatcher gives each path
 * its index in TABLES as match code, and table(uri) turns that code back into the table name for
 * every operation. Writes notify observers of the URI that was used, and query cursors listen on
 * that same URI. The helper is built in onCreate, but the database file is opened only on the
 * first getReadableDatabase or getWritableDatabase call.
 */
package com.motorola.providers.Dlna;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The provider behind DlnaVisitors (authority DlnaProviderDefines.AUTHORITY): the media server's
 * visitors and the renderers seen at each visitor's MAC, and the profile indexer's DLNA profile per
 * media id with the time of its last scan. One SQLite table per path.
 */
public class DlnaProvider extends ContentProvider {
    private static final String DATABASE_NAME = "dlna.db";
    private static final int DB_VERSION = 1;
    /**
     * The position of each name is its match code, so the registration loop and table() stay in
     * step even if the order changes.
     */
    private static final String[] TABLES = {"visitors", "dmrs", "dlna_profile", "lastscan"};
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Registers codes 0 to 3: a URI with path "dmrs" matches 1, and table() returns TABLES[1].
        // Only bare table paths are registered, so a path with an id appended, such as
        // "visitors/5", does not match.
        for (int i = 0; i < TABLES.length; i++) {
            URI_MATCHER.addURI(DlnaProviderDefines.AUTHORITY, TABLES[i], i);
        }
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // Building the helper opens no file, which keeps onCreate cheap; onUpgrade is empty, so
        // raising DB_VERSION alone changes no schema.
        mHelper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE visitors (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " userDefinedName TEXT, udn TEXT, mac TEXT, ip TEXT, deviceType INTEGER,"
                        + " accessRight INTEGER, timeStamp INTEGER, dmrName TEXT)");
                db.execSQL("CREATE TABLE dmrs (_id INTEGER PRIMARY KEY AUTOINCREMENT, mac TEXT,"
                        + " name TEXT, udn TEXT)");
                // Unlike visitors and dmrs, _id has no AUTOINCREMENT here, so an insert may set it
                // to a chosen id; a second row with the same _id makes insert return -1.
                db.execSQL("CREATE TABLE dlna_profile (_id INTEGER PRIMARY KEY, dlna_profile TEXT)");
                db.execSQL("CREATE TABLE lastscan (_id INTEGER PRIMARY KEY, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private String table(Uri uri) {
        int match = URI_MATCHER.match(uri);
        // UriMatcher.NO_MATCH is -1, so any unregistered path fails here before the database is
        // touched.
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        // Lets the cursor learn of later notifyChange calls on this URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, for example a duplicate _id; observers are
        // then not notified.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The result has the row id appended, for example ".../visitors/12", a form the matcher
        // above does not resolve.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // For example "vnd.android.cursor.dir/visitors"; an unknown URI throws here just as in the
        // data calls.
        return "vnd.android.cursor.dir/" + table(uri);
    }
}
