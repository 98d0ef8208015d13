/*
 * Stand-in for the platform's DRM store provider (authority "drm"), another part of the phone.
 * Host side only: it runs under Robolectric. One SQLite table holds the protected pictures
 * (_id, title, _data, _size, mime_type); "images" and "images/<id>" query, insert and delete it,
 * count(*) in a projection and a "limit" query parameter work; openFile gives a picture's bytes.
 * register() puts it in place; addImage() stands in for the DRM agent that stores a protected picture.
 */
package com.motorola.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

public class MotoDrmProvider extends ContentProvider {
    private SQLiteOpenHelper mHelper;

    public static MotoDrmProvider register() {
        return Robolectric.setupContentProvider(MotoDrmProvider.class, MotoDrmStore.AUTHORITY);
    }

    /** Stores the file as a protected picture; its title is its name without the extension. */
    public static Uri addImage(Context context, File file, String mimeType) {
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        values.put("mime_type", mimeType);
        return context.getContentResolver().insert(MotoDrmStore.Images.CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "title TEXT, _data TEXT, _size INTEGER, mime_type TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The selection narrowed to the row of an "images/<id>" Uri. */
    private static String where(Uri uri, String selection) {
        if (!uri.getPathSegments().get(0).equals("images")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (uri.getPathSegments().size() < 2) return selection;
        String id = "_id = " + ContentUris.parseId(uri);
        return selection == null || selection.isEmpty() ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("images");
        Cursor c = qb.query(mHelper.getReadableDatabase(), projection, where(uri, selection),
                selectionArgs, null, null, sortOrder, uri.getQueryParameter("limit"));
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /** A stored picture's bytes, read only, as the DRM agent hands them to an app that may show them. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            if (uri.getPathSegments().size() < 2 || !c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        where(uri, null);
        long id = mHelper.getWritableDatabase().insert("images", null, values);
        if (id < 0) return null;
        getContext().getContentResolver().notifyChange(MotoDrmStore.Images.CONTENT_URI, null);
        return ContentUris.withAppendedId(MotoDrmStore.Images.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update("images", values,
                where(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(MotoDrmStore.Images.CONTENT_URI, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete("images", where(uri, selection),
                selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(MotoDrmStore.Images.CONTENT_URI, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
