/*
 * Builds the list of VMM albums shown under one of the /vmm/all, /vmm/image or /vmm/video paths.
 * The second path segment fixes a media-type mask in the constructor. reload() asks a
 * ChangeNotifier watching the VOS album content URI whether content changed, and only then bumps
 * the data version and rebuilds the list. Rebuilding queries all albums, filters the cursor rows
 * through loadBucketEntries, turns each kept row into a child set (reusing one the DataManager
 * already holds for that child path) and reloads every child. getSubMediaSet and
 * getSubMediaSetCount read the list from the last rebuild.
 */
package com.android.gallery3d.vmmsource;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.Log;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaExtOperations;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryUtils;
import com.motorola.MotGallery2.R;
import com.motorola.vzw.vmm.util.VMM;
import com.motorola.vzw.vmm.util.VMMAppDefines;
import com.motorola.vzw.vmm.util.VMMProviderUtils;

import java.util.ArrayList;

public class VmmAlbumSet extends MediaSet {
    private static final String TAG = "VmmAlbumSet";
    public static final Path PATH_ALL = Path.fromString("/vmm/all");
    public static final Path PATH_IMAGE = Path.fromString("/vmm/image");
    public static final Path PATH_VIDEO = Path.fromString("/vmm/video");
    private static final Uri mWatchUriImage = VMM.VMMGallery.VOSAlbum.CONTENT_URI;
    private final String mName;
    private final int mType;
    private final GalleryApp mApplication;
    private final ChangeNotifier mNotifierImage;
    /**
     * Starts empty, so the count is zero until a reload finds the notifier dirty; each rebuild
     * replaces the whole list rather than editing it.
     */
    private ArrayList<MediaSet> mAlbums = new ArrayList();

    /**
     * One album row kept from the album cursor, holding the id, display name, uId and the type bit
     * used to pick the child class.
     */
    private static class BucketEntry {
        public int bucketId;
        public String bucketName;
        public int albumType;
        public String uId;

        public BucketEntry(int bucketId, String bucketName, String uId, int albumType) {
            this.bucketId = bucketId;
            this.bucketName = Utils.ensureNotNull(bucketName);
            this.uId = uId;
            this.albumType = albumType;
        }

        @Override
        public int hashCode() {
            // Uses bucketId alone, which stays consistent with equals because equal entries always
            // share a bucketId.
            return this.bucketId;
        }

        @Override
        public boolean equals(Object object) {
            boolean equal = true;
            if (!(object instanceof BucketEntry)) {
                return false;
            }
            BucketEntry entry = (BucketEntry) object;
            // Two rows count as the same album only when both the id and uId match; equals calls
            // uId.equals, so the receiving entry needs a non-null uId.
            if (this.bucketId != entry.bucketId || !this.uId.equals(entry.uId)) {
                equal = false;
            }
            return equal;
        }
    }

    public VmmAlbumSet(Path path, GalleryApp application) {
        super(path, MediaSet.nextVersionNumber());
        this.mApplication = application;
        this.mType = getTypeFromPath(path);
        this.mNotifierImage = new ChangeNotifier(this, mWatchUriImage, application);
        this.mName = application.getResources().getString(R.string.bua_album);
    }

    private static int getTypeFromPath(Path path) {
        // For "/vmm/image" split gives ["vmm", "image"], so name[1] picks the type; a shorter path
        // or any other second segment throws.
        String[] name = path.split();
        if (name.length < 2) {
            throw new IllegalArgumentException(path.toString());
        } else if ("all".equals(name[1])) {
            return MEDIA_TYPE_ALL;
        } else {
            if ("image".equals(name[1])) {
                return MEDIA_TYPE_IMAGE;
            }
            if ("video".equals(name[1])) {
                return MEDIA_TYPE_VIDEO;
            }
            throw new IllegalArgumentException(path.toString());
        }
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        return this.mAlbums.get(index);
    }

    @Override
    public int getSubMediaSetCount() {
        return this.mAlbums.size();
    }

    @Override
    public String getName() {
        return this.mName;
    }

    private BucketEntry[] loadBucketEntries(Cursor cursor) {
        ArrayList<BucketEntry> buffer = new ArrayList();
        int supportedTypes = 0;
        // Turns mType into the mask of media-type bits the cursor rows are tested against; a type
        // with neither bit set keeps no rows.
        if ((this.mType & MEDIA_TYPE_IMAGE) != 0) {
            supportedTypes = 0 | MEDIA_TYPE_IMAGE;
        }
        if ((this.mType & MEDIA_TYPE_VIDEO) != 0) {
            supportedTypes |= MEDIA_TYPE_VIDEO;
        }
        try {
            while (cursor.moveToNext()) {
                // Column 1 holds the media type; keep non-empty albums and the two "all" albums
                if (((1 << cursor.getInt(1)) & supportedTypes) != 0
                        && (cursor.getInt(4) > 0
                        || cursor.getString(2).equals("BUA_ALL_PICTURE_ALBUM_ID")
                        || cursor.getString(2).equals("BUA_ALL_MOVIE_ALBUM_ID"))) {
                    Log.d(TAG, "loadBucketEntries : Adding album = " + cursor.getInt(0));
                    // The stored type is the column value shifted left by one, which for column
                    // values 1 and 2 equals the 1 << value bit tested above (a value of 2 gives 4
                    // in both), so the child class matches the bit the row passed.
                    BucketEntry entry = new BucketEntry(cursor.getInt(0), cursor.getString(5), cursor.getString(2), cursor.getInt(1) << 1);
                    // contains uses BucketEntry.equals, so a repeated id and uId pair keeps only
                    // its first row.
                    if (!buffer.contains(entry)) {
                        buffer.add(entry);
                    }
                }
            }
            return buffer.toArray(new BucketEntry[buffer.size()]);
        } finally {
            // The cursor is closed here even if reading throws, so the caller must not touch it
            // afterwards.
            cursor.close();
        }
    }

    protected ArrayList<MediaSet> loadSubMediaSets() {
        ArrayList<MediaSet> albums = new ArrayList();
        // Runs provider queries, so it must not be called on the render thread.
        GalleryUtils.assertNotInRenderThread();
        Cursor cursor = VMMProviderUtils.getAllAlbums(this.mApplication.getAndroidContext(), VMMAppDefines.APP_ID_GALLERY, VmmUtils.AlbumHelper.VMM_ALBUM_PROJECTION, "creation_date", false, true, false);
        // A null cursor and an empty cursor both yield an empty list; the empty one is closed here
        // because loadBucketEntries, which normally closes it, is never reached.
        if (cursor == null) {
            Log.e(TAG, "loadSubMediaSets : getAllAlbums returned null");
            return albums;
        } else if (cursor.getCount() == 0) {
            Log.e(TAG, "loadSubMediaSets : getAllAlbums cursor count is ZERO");
            cursor.close();
            return albums;
        } else {
            BucketEntry[] entries = loadBucketEntries(cursor);
            albums = new ArrayList();
            DataManager dataManager = this.mApplication.getDataManager();
            for (BucketEntry entry : entries) {
                albums.add(getVmmAlbum(dataManager, entry.albumType, this.mPath, entry.bucketId, entry.uId, entry.bucketName));
            }
            int n = albums.size();
            // Each child loads its own contents before the list is handed back to reload and
            // published in mAlbums.
            for (int i = 0; i < n; i++) {
                albums.get(i).reload();
            }
            return albums;
        }
    }

    private MediaSet getVmmAlbum(DataManager dataManager, int albumType, Path parent, int bucketId, String uId, String albumName) {
        // The child path is the parent path plus the id, such as /vmm/image/17, so a cached object
        // is found only under the same parent.
        Path path = parent.getChild(bucketId);
        MediaObject object = dataManager.peekMediaObject(path);
        if (object != null) {
            return (MediaSet) object;
        }
        switch (albumType) {
            case MEDIA_TYPE_IMAGE:
                Log.d(TAG, "getVmmAlbum : MEDIA_TYPE_IMAGE");
                return new VmmAlbum(path, this.mApplication, bucketId, uId, true, albumName);
            case MEDIA_TYPE_VIDEO:
                Log.d(TAG, "getVmmAlbum : MEDIA_TYPE_VIDEO");
                return new VmmAlbum(path, this.mApplication, bucketId, uId, false, albumName);
            // Any type other than image or video throws, which aborts the whole rebuild rather
            // than skipping that album.
            default:
                throw new IllegalArgumentException(String.valueOf(albumType));
        }
    }

    /**
     * Looks up one album's display title by id; returns an empty string when the query fails or no
     * row matches.
     */
    public static String getBucketName(ContentResolver resolver, int bucketId) {
        Log.d(TAG, "getBucketName : bucketId = " + bucketId);
        Cursor cur = resolver.query(VMM.VMMGallery.VOSAlbum.CONTENT_URI, new String[]{"_id", "display_title"}, "_id = ?", new String[]{String.valueOf(bucketId)}, null);
        if (cur == null) {
            Log.e(TAG, " getBucketName : Query failed ");
            return "";
        }
        try {
            String bName;
            if (cur.moveToNext()) {
                bName = cur.getString(1);
            } else {
                bName = "";
            }
            Log.d(TAG, "getBucketName : bucketName = " + bName);
            return bName;
        } finally {
            cur.close();
        }
    }

    @Override
    public long reload() {
        // When nothing changed the version is returned unchanged, so callers comparing versions
        // can skip refreshing.
        if (this.mNotifierImage.isDirty()) {
            this.mDataVersion = MediaSet.nextVersionNumber();
            Log.d(TAG, "reload : Content is dirty");
            this.mAlbums = loadSubMediaSets();
        }
        Log.d(TAG, "reload : mDataVersion = " + this.mDataVersion);
        return this.mDataVersion;
    }

    @Override
    public int getSupportedOperations() {
        return 1490944;
    }

    @Override
    public MediaExtOperations getMediaExtOperations(Activity act) {
        // Created lazily on first use; later calls keep the same instance and only point it at the
        // new Activity.
        if (this.mMediaExtOperations == null) {
            this.mMediaExtOperations = new VmmMediaExtOperations(act, this);
        } else {
            this.mMediaExtOperations.setContext(act);
        }
        return this.mMediaExtOperations;
    }
}
