package com.android.gallery3d.vmmsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.os.Looper;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.Future;
import com.motorola.vzw.vmm.VmmApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Cloud albums of the VMM app through DataManager, and a picture fetched when it is opened. */
@RunWith(RobolectricTestRunner.class)
public class VmmSourceTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private GalleryApp mApp;
    private VmmApp mVmm;

    /** A JPEG picture of the given size. */
    static File picture(File folder, String name, int width, int height) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Before
    public void setUp() throws IOException {
        System.gc();
        mApp = (GalleryApp) mContext;
        mVmm = VmmApp.install(mContext, new File(mContext.getFilesDir(), "cloud"));
        mVmm.addAlbum("trip", "Trip", 1);
        File camera = new File(mContext.getFilesDir(), "camera");
        mVmm.addMedia("trip", picture(camera, "lake.jpg", 320, 200), 2000L);
        mVmm.addMedia("trip", picture(camera, "hill.jpg", 100, 80), 1000L);
    }

    @Test
    public void cloudAlbumShowsAndItsPictureIsFetchedWhenOpened() throws Exception {
        MediaSet cloud = mApp.getDataManager().getMediaSet("/vmm/image");
        cloud.reload();
        assertEquals("Cloud", cloud.getName());
        // The all-pictures album, then the album of two pictures.
        assertEquals(2, cloud.getSubMediaSetCount());
        MediaSet trip = cloud.getSubMediaSet(1);
        assertEquals("Trip", trip.getName());
        assertEquals(2, trip.getMediaItemCount());
        MediaItem lake = trip.getMediaItem(0, 2).get(0);
        assertEquals("lake", lake.getName());
        assertNull(lake.getFilePath());

        // Opening it asks the VMM app for the file and decodes it once it has come.
        Future<BitmapRegionDecoder> future = mApp.getThreadPool().submit(lake.requestLargeImage());
        while (!future.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(320, future.get().getWidth());
        assertTrue(new File(lake.getFilePath()).exists());
        // The next reader finds the downloaded copy in the provider.
        trip.reload();
        assertEquals(lake.getFilePath(), trip.getMediaItem(0, 1).get(0).getFilePath());
    }
}
