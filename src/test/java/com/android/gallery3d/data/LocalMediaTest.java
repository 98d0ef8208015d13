package com.android.gallery3d.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.ThreadPool;
import com.android.providers.media.MediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** Media put into the provider are read back through DataManager as the gallery's pages do. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private DataManager mDataManager;
    private File mCamera;

    @Before
    public void setUp() throws IOException {
        // Paths live for the whole run and keep their objects until those are collected: drop
        // the previous test's, whose provider rows and ids are gone.
        System.gc();
        MediaProvider.register();
        final ImageCacheService cache = new ImageCacheService(mContext);
        final ThreadPool pool = new ThreadPool();
        GalleryApp app = new GalleryApp() {
            public DataManager getDataManager() {
                return mDataManager;
            }

            public ImageCacheService getImageCacheService() {
                return cache;
            }

            public ThreadPool getThreadPool() {
                return pool;
            }

            public Context getAndroidContext() {
                return mContext;
            }

            public Resources getResources() {
                return mContext.getResources();
            }

            public ContentResolver getContentResolver() {
                return mContext.getContentResolver();
            }
        };
        mDataManager = new DataManager(app);
        mDataManager.initializeSourceMap();
        File root = Environment.getExternalStorageDirectory();
        mCamera = new File(root, "DCIM/Camera");
        add(mCamera, "beach.jpg", 100, 1000L);
        add(mCamera, "clip.mp4", 300, 3000L);
        add(mCamera, "sunset.jpg", 200, 2000L);
        add(new File(root, "Pictures/Screenshots"), "shot.png", 50, 5000L);
    }

    private Uri add(File folder, String name, int size, long dateTaken) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return MediaProvider.addFile(mContext, file, dateTaken);
    }

    @Test
    public void albumSetThenAlbumThenItems() {
        MediaSet albums = mDataManager.getMediaSet(mDataManager.getTopSetPath(DataManager.INCLUDE_ALL));
        albums.reload();
        assertEquals(2, albums.getSubMediaSetCount());
        // The camera's folder comes first, though the screenshot is newer.
        MediaSet camera = albums.getSubMediaSet(0);
        assertEquals("Camera", camera.getName());
        assertEquals("Screenshots", albums.getSubMediaSet(1).getName());
        assertEquals(3, camera.getMediaItemCount());
        assertEquals(2, camera.getImageItemCount());
        assertEquals(1, camera.getVideoItemCount());

        ArrayList<MediaItem> items = camera.getMediaItem(0, 3);
        assertEquals("clip", items.get(0).getName());
        assertEquals(MediaObject.MEDIA_TYPE_VIDEO, items.get(0).getMediaType());
        assertEquals(300, items.get(0).getSize());
        assertEquals(3000L, items.get(0).getDateInMs());
        assertEquals("sunset", items.get(1).getName());
        assertEquals(MediaObject.MEDIA_TYPE_IMAGE, items.get(1).getMediaType());
        assertEquals("beach", items.get(2).getName());
        assertEquals(new File(mCamera, "beach.jpg").getPath(), items.get(2).getFilePath());
        // A page in the middle, and the same object for the same item.
        ArrayList<MediaItem> page = camera.getMediaItem(1, 1);
        assertEquals(1, page.size());
        assertSame(items.get(1), page.get(0));
    }

    @Test
    public void providerChangeReachesAlbum() throws IOException {
        MediaSet albums = mDataManager.getMediaSet("/local/image");
        albums.reload();
        MediaSet camera = albums.getSubMediaSet(0);
        long version = camera.reload();
        assertEquals(2, camera.getMediaItemCount());

        Uri uri = add(mCamera, "later.jpg", 10, 9000L);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(version, camera.reload());
        assertEquals(3, camera.getMediaItemCount());

        // The gallery finds the item of a provider Uri, and deleting it removes its row.
        Path path = mDataManager.findPathByUri(uri, "image/jpeg");
        assertEquals("/local/image/item/" + uri.getLastPathSegment(), path.toString());
        MediaItem later = (MediaItem) mDataManager.getMediaObject(path);
        assertEquals(9000L, later.getDateInMs());
        later.delete();
        shadowOf(Looper.getMainLooper()).idle();
        camera.reload();
        assertEquals(2, camera.getMediaItemCount());
    }

    @Test
    public void eventsOfAnAlbumForTheEventGrid() throws IOException {
        long tenHours = 10 * 60 * 60 * 1000L;
        add(mCamera, "party.jpg", 70, 3000L + tenHours);
        MediaSet albums = mDataManager.getMediaSet("/local/all");
        albums.reload();
        String camera = albums.getSubMediaSet(0).getPath().toString();

        UnifiedClusterAlbumSet events = (UnifiedClusterAlbumSet) mDataManager.getMediaSet(
                "/cluster/{" + camera + "}/unified");
        events.reload();
        assertEquals(2, events.getSubMediaSetCount());
        // A header before each event's items: [header, party, header, clip, sunset, beach].
        assertEquals(6, events.getMediaItemCount());
        ArrayList<MediaItem> flat = events.getMediaItem(0, 6);
        assertEquals(HeaderMediaItem.MEDIA_TYPE_HEADER, flat.get(0).getMediaType());
        assertEquals("party", flat.get(1).getName());
        assertEquals(HeaderMediaItem.MEDIA_TYPE_HEADER, flat.get(2).getMediaType());
        assertEquals(2, ((HeaderMediaItem) flat.get(2)).getImageCount());
        assertEquals(1, ((HeaderMediaItem) flat.get(2)).getVideoCount());
        assertEquals("beach", flat.get(5).getName());
        assertEquals(1, events.getHeaderMappedIndex(3));
        // The layout's list matches the items, place for place.
        ArrayList<BasicMediaInfo> infos = events.getMediaBasicInfo(0, 6);
        assertEquals(6, infos.size());
        assertEquals(HeaderMediaItem.MEDIA_TYPE_HEADER, infos.get(2).mMediaType);
        assertEquals(MediaObject.MEDIA_TYPE_VIDEO, infos.get(3).mMediaType);
        assertSame(events.getSubMediaSet(1),
                mDataManager.getMediaObject(events.getPath().getChild(1)));
    }
}
