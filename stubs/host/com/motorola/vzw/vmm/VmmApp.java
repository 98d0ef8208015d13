/*
 * Stand-in for the VMM app (the cloud's service on the phone), another app, so host side only
 * (Robolectric). It keeps the cloud's albums and media in the VMM provider stand-in (SQLite) and the
 * uploaded files under a cloud folder, and answers each request broadcast the gallery sends with
 * the reply broadcast, doing the work: an upload keeps a small still of the item (a movie's first
 * frame), album and media syncs recount the albums, a fetch or share
 * copies the file to its local path (recorded as the media's local_media_uri), a progressive
 * download answers the movie's link (or the service error for a missing file), a delete removes the files and rows, reporting each item.
 */
package com.motorola.vzw.vmm;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;

import com.motorola.vzw.vmm.provider.VMMProvider;
import com.motorola.vzw.vmm.util.VMM;
import com.motorola.vzw.vmm.util.VMMDataDefines;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public class VmmApp extends BroadcastReceiver {
    public static final String ALL_PICTURES = "BUA_ALL_PICTURE_ALBUM_ID";
    public static final String ALL_MOVIES = "BUA_ALL_MOVIE_ALBUM_ID";
    private static final String P = "com.motorola.vzw.vmm.";
    private static final Uri ALBUMS = VMM.VMMGallery.VOSAlbum.CONTENT_URI;
    private static final Uri MEDIA = VMM.VMMGallery.VOSMedia.CONTENT_URI;
    private static final Uri MAP = VMM.VMMGallery.VOSAlbumMap.CONTENT_URI;

    private final Context mContext;
    private final File mCloud;
    private final File mLocal;

    private VmmApp(Context context, File cloud) {
        mContext = context;
        mCloud = cloud;
        mLocal = new File(context.getCacheDir(), "vmm");
    }

    /** Registers the provider and the app, with the two albums every account has. */
    public static VmmApp install(Context context, File cloud) {
        VMMProvider.register();
        VmmApp app = new VmmApp(context, cloud);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"GET_ALBUMS_LIVE", "GET_ALL_MEDIA_FOR_ALBUM_LIVE",
                "FETCH_MEDIA", "DOWNLOAD_MEDIA", "DOWNLOAD_MEDIA_PDL", "DELETE_VOS_MEDIA"}) {
            filter.addAction(P + action);
        }
        context.registerReceiver(app, filter);
        app.addAlbum(ALL_PICTURES, "All pictures", 1);
        app.addAlbum(ALL_MOVIES, "All videos", 2);
        return app;
    }

    /** A cloud album; type 1 holds pictures, 2 movies. Gives its row id. */
    public long addAlbum(String uid, String title, int albumType) {
        ContentValues values = new ContentValues();
        values.put("group_uid", uid);
        values.put("display_title", title);
        values.put("album_type", albumType);
        values.put("creation_date", System.currentTimeMillis());
        return Long.parseLong(mContext.getContentResolver().insert(ALBUMS, values)
                .getLastPathSegment());
    }

    /** Uploads the file into the album (and the all-pictures or all-videos album). */
    public long addMedia(String albumUid, File file, long dateMs) throws IOException {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        boolean picture = !ext.equals("mp4") && !ext.equals("3gp");
        String parent = "/" + albumUid;
        File stored = new File(mCloud, parent + "/" + name);
        stored.getParentFile().mkdirs();
        Files.copy(file.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ContentValues values = new ContentValues();
        values.put("id_path_file", parent + "/" + name);
        values.put("parent_path", parent);
        values.put("file_name", name);
        values.put("file_type", picture ? "PICTURE" : "MOVIE");
        values.put("mime_type", picture ? "image/" + (ext.equals("jpg") ? "jpeg" : ext)
                : "video/" + (ext.equals("3gp") ? "3gpp" : ext));
        values.put("display_title", name.substring(0, name.lastIndexOf('.')));
        values.put("creation_date", dateMs);
        values.put("size", file.length());
        if (picture) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            values.put("image_width", options.outWidth);
            values.put("image_height", options.outHeight);
            values.put("thumbnail_file_name", thumbnail(file, options));
        } else {
            values.put("thumbnail_file_name", save(file, still(file)));
        }
        long id = Long.parseLong(mContext.getContentResolver().insert(MEDIA, values)
                .getLastPathSegment());
        for (String uid : new String[] {albumUid, picture ? ALL_PICTURES : ALL_MOVIES}) {
            ContentValues map = new ContentValues();
            map.put("album_group_uid", uid);
            map.put("media_parent_path", parent);
            map.put("media_file_name", name);
            mContext.getContentResolver().insert(MAP, map);
            recount(uid);
        }
        return id;
    }

    /** The cloud's small picture of a picture, at most 96 pixels a side, kept on the phone. */
    private String thumbnail(File file, BitmapFactory.Options bounds) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, Math.max(bounds.outWidth, bounds.outHeight) / 96);
        return save(file, BitmapFactory.decodeFile(file.getPath(), options));
    }

    /**
     * A movie's still: its first frame, as the phone's retriever gives it. The host decodes no
     * video, so where the retriever has no frame the still is a plain dark frame.
     */
    private static Bitmap still(File movie) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(movie.getPath());
        Bitmap frame = retriever.getFrameAtTime();
        if (frame != null) return frame;
        frame = Bitmap.createBitmap(96, 72, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF455A64);
        return frame;
    }

    private String save(File file, Bitmap bitmap) throws IOException {
        File thumb = new File(mLocal, "thumbnails/" + file.getName() + ".jpg");
        thumb.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return thumb.getPath();
    }

    /** Sets the album's number of elements to its items, writing only a change. */
    private void recount(String uid) {
        Cursor c = mContext.getContentResolver().query(MAP, new String[] {"count(*)"},
                "album_group_uid = ?", new String[] {uid}, null);
        c.moveToFirst();
        ContentValues values = new ContentValues();
        values.put("number_of_elements", c.getInt(0));
        c.close();
        mContext.getContentResolver().update(ALBUMS, values,
                "group_uid = ? AND number_of_elements != ?",
                new String[] {uid, values.getAsString("number_of_elements")});
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String action = intent.getAction().substring(P.length());
        int appId = extras.getInt("APP_ID");
        Bundle appBundle = extras.getBundle("APP_BUNDLE");
        String recordPos = appBundle == null ? null : appBundle.getString("RECORD_POS");
        ArrayList<VMMDataDefines> list = extras.getParcelableArrayList("LIST_VMM_DATA_DEFINES");
        Bundle reply = new Bundle();
        reply.putInt("APP_ID", appId);
        reply.putString("RECORD_POS", recordPos);
        switch (action) {
            case "GET_ALBUMS_LIVE": {
                Cursor c = context.getContentResolver().query(ALBUMS, new String[] {"group_uid"},
                        null, null, null);
                while (c.moveToNext()) recount(c.getString(0));
                c.close();
                send(context, "VOS_GALLERY_ALBUM_SYNC_COMPLETE", reply, true);
                break;
            }
            case "GET_ALL_MEDIA_FOR_ALBUM_LIVE": {
                String uid = extras.getString("GroupUID");
                recount(uid);
                ContentValues values = new ContentValues();
                values.put("last_synced_time", System.currentTimeMillis());
                context.getContentResolver().update(ALBUMS, values, "group_uid = ?",
                        new String[] {uid});
                reply.putString("GroupUID", uid);
                send(context, "VOS_GALLERY_MEDIA_FOR_ALBUM_SYNC_COMPLETE", reply, true);
                break;
            }
            case "FETCH_MEDIA":
                for (VMMDataDefines media : list) {
                    File local = download(media);
                    reply.putString("LOCAL_FILEPATH", local == null ? null : local.getPath());
                    send(context, "MEDIA_DOWNLOAD_COMPLETE", reply, false);
                }
                break;
            case "DOWNLOAD_MEDIA":
                for (VMMDataDefines media : list) {
                    File local = download(media);
                    reply.putParcelable("SINGLE_UPLOAD_URI",
                            local == null ? null : Uri.fromFile(local));
                    send(context, "MEDIA_SHARE_COMPLETE", reply, false);
                }
                break;
            case "DOWNLOAD_MEDIA_PDL": {
                VMMDataDefines media = extras.getParcelable("VMM_DATA_DEFINES");
                File stored = new File(mCloud, media.getIdPathFile());
                if (stored.exists()) {
                    reply.putString("LOCAL_FILEPATH", Uri.fromFile(stored).toString());
                    send(context, "MEDIA_DOWNLOAD_COMPLETE", reply, false);
                } else {
                    // The cloud has no such file (ERROR_FILENOTFOUND).
                    reply.putInt("VMM_SERVICE_ERROR_CODE", 1004);
                    reply.putBoolean("ERROR_DOWNLOAD_MEDIA_PDL", true);
                    send(context, "VMM_SERVICE_ERROR", reply, false);
                }
                break;
            }
            case "DELETE_VOS_MEDIA":
                for (int i = 0; i < list.size(); i++) {
                    delete(list.get(i).getIdPathFile());
                    Bundle progress = new Bundle(reply);
                    progress.putInt("counter", i + 1);
                    progress.putInt("total_items", list.size());
                    send(context, "VOS_MEDIA_DELETE_PROGRESS", progress, false);
                }
                send(context, "VOS_MEDIA_DELETE_COMPLETE", reply, true);
                break;
        }
    }

    /** Copies the cloud file to its local path and records it; null when the cloud has none. */
    private File download(VMMDataDefines media) {
        File stored = new File(mCloud, media.getIdPathFile());
        File local = new File(mLocal, media.getIdPathFile());
        try {
            local.getParentFile().mkdirs();
            Files.copy(stored.toPath(), local.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("local_media_uri", local.getPath());
        mContext.getContentResolver().update(MEDIA, values, "id_path_file = ?",
                new String[] {media.getIdPathFile()});
        return local;
    }

    /** Removes the item from the cloud, the phone and every album. */
    private void delete(String idPathFile) {
        new File(mCloud, idPathFile).delete();
        new File(mLocal, idPathFile).delete();
        String parent = idPathFile.substring(0, idPathFile.lastIndexOf('/'));
        String name = idPathFile.substring(idPathFile.lastIndexOf('/') + 1);
        Cursor c = mContext.getContentResolver().query(MAP, new String[] {"album_group_uid"},
                "id_path_file = ?", new String[] {idPathFile}, null);
        ArrayList<String> albums = new ArrayList<String>();
        while (c.moveToNext()) albums.add(c.getString(0));
        c.close();
        mContext.getContentResolver().delete(MAP, "media_parent_path = ? AND media_file_name = ?",
                new String[] {parent, name});
        mContext.getContentResolver().delete(MEDIA, "id_path_file = ?", new String[] {idPathFile});
        for (String uid : albums) recount(uid);
    }

    private static void send(Context context, String action, Bundle extras, boolean sticky) {
        Intent intent = new Intent(P + action).putExtras(extras);
        if (sticky) {
            context.sendStickyBroadcast(intent);
        } else {
            context.sendBroadcast(intent);
        }
    }
}
