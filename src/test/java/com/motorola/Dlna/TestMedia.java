package com.motorola.Dlna;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Test helper: the pictures of Android's media provider (authority "media"), which Robolectric
 * lacks: one row per JPEG written by add() (a small JPEG: DLNA profile 2), answered for
 * images/media and images/media/<id>.
 */
public class TestMedia extends ContentProvider {
    private final List<Map<String, Object>> mRows = new ArrayList<>();

    static TestMedia register() {
        return Robolectric.setupContentProvider(TestMedia.class, MediaStore.AUTHORITY);
    }

    /** Writes a JPEG of one colour and adds it; returns its id. */
    long add(File dir, String title, int colour) throws Exception {
        File f = new File(dir, title + ".jpg");
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour == 0 ? Color.RED : colour);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(MediaStore.Images.Media._ID, (long) mRows.size() + 1);
        row.put(MediaStore.Images.Media.DATA, f.getPath());
        row.put(MediaStore.Images.Media.TITLE, title);
        row.put(MediaStore.Images.Media.DISPLAY_NAME, f.getName());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.Images.Media.SIZE, f.length());
        row.put(MediaStore.Images.Media.DATE_MODIFIED, f.lastModified() / 1000);
        row.put(MediaStore.Images.Media.DATE_TAKEN, f.lastModified());
        row.put(MediaStore.Images.Media.WIDTH, 64);
        row.put(MediaStore.Images.Media.HEIGHT, 48);
        row.put("dlna_profile", "2");
        mRows.add(row);
        return mRows.size();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (!uri.getPath().startsWith("/external/images/media")) {
            return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
        }
        String[] cols = projection != null ? projection : mRows.isEmpty() ? new String[] {"_id"}
                : mRows.get(0).keySet().toArray(new String[0]);
        MatrixCursor c = new MatrixCursor(cols);
        long only = uri.getPathSegments().size() > 3 ? ContentUris.parseId(uri) : -1;
        for (Map<String, Object> row : mRows) {
            if (only < 0 || row.get("_id").equals(only)) {
                Object[] values = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) {
                    values[i] = row.get(cols[i]);
                }
                c.addRow(values);
            }
        }
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
