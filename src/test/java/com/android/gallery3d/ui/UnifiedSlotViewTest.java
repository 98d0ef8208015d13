/*
 * Builds a gallery activity on a hand-made GalleryApp and adds four PNGs taken across two events
 * to the media provider. It then loads the clustered "unified" set of their folder into a
 * UnifiedSlotView through a data loader and a renderer. The test runs the main looper until six
 * slots are visible, then checks their rectangles. Each event opens with a full-width header slot,
 * and pictures fill a three-column grid whose cell heights depend on each picture's shape.
 */
package com.android.gallery3d.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;

import com.android.gallery3d.app.AbstractGalleryActivity;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.UnifiedAlbumDataLoader;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.ImageCacheService;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ThreadPool;
import com.android.providers.media.MediaProvider;
import com.motorola.MotGallery2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The event grid lays out the events of an album from the media provider. */
@RunWith(RobolectricTestRunner.class)
public class UnifiedSlotViewTest {
    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * Gallery activity whose app object is set by the test, so the gallery code reaches the test's
     * DataManager, cache and thread pool.
     */
    public static class TestActivity extends AbstractGalleryActivity {
        GalleryApp mApp;

        @Override
        public GalleryApp getGalleryApplication() {
            return mApp;
        }
    }

    /**
     * Writes a blank PNG of w by h pixels into the folder and adds it to the media provider under
     * the given date taken; the width and height make it portrait or landscape in the grid.
     */
    private static void addPicture(Context context, File folder, String name, int w, int h,
            long dateTaken) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(
                    Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaProvider.addFile(context, file, dateTaken);
    }

    /**
     * The DataManager comes through a one-element array because the manager needs the app to exist
     * first; getDataManager reads the slot on every call, so filling it afterwards works.
     */
    private static GalleryApp app(final Context context, final DataManager[] dataManager) {
        final ImageCacheService cache = new ImageCacheService(context);
        final ThreadPool pool = new ThreadPool();
        return new GalleryApp() {
            public DataManager getDataManager() {
                return dataManager[0];
            }

            public ImageCacheService getImageCacheService() {
                return cache;
            }

            public ThreadPool getThreadPool() {
                return pool;
            }

            public Context getAndroidContext() {
                return context;
            }

            public Resources getResources() {
                return context.getResources();
            }

            public ContentResolver getContentResolver() {
                return context.getContentResolver();
            }
        };
    }

    @Test
    public void headersSpanTheViewAndItemsFillTheShortestColumn() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).create().get();
        DataManager[] dataManager = new DataManager[1];
        activity.mApp = app(activity, dataManager);
        dataManager[0] = new DataManager(activity.mApp);
        dataManager[0].initializeSourceMap();
        GLRootView root = new GLRootView(activity);
        root.setId(R.id.gl_root_view);
        activity.setContentView(root);

        // Two events ten hours apart, newest first: a portrait and two landscapes, then one
        // landscape.
        MediaProvider.register();
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Events");
        long day = 1_700_000_000_000L;
        addPicture(activity, folder, "a.png", 30, 40, day + 21 * HOUR);
        addPicture(activity, folder, "b.png", 40, 30, day + 20 * HOUR);
        addPicture(activity, folder, "c.png", 40, 30, day + 19 * HOUR);
        addPicture(activity, folder, "d.png", 40, 30, day);
        // The folder's bucket id goes in braces inside a cluster path, so the set holds the
        // folder's pictures grouped into events.
        MediaSet events = dataManager[0].getMediaSet("/cluster/{/local/all/"
                + GalleryUtils.getBucketId(folder.getPath()) + "}/unified");
        UnifiedSlotView.Spec spec = new UnifiedSlotView.Spec();
        // The 1080 by 1920 layout below is portrait, so three columns apply: (1080 - 24) / 3 =
        // 352.
        spec.colsPort = 3;
        spec.colsLand = 4;
        spec.slotGap = 12;
        spec.headerHeight = 100;
        UnifiedSlotView view = new UnifiedSlotView(activity, spec);
        UnifiedAlbumSlotRenderer renderer = new UnifiedAlbumSlotRenderer(activity, view,
                new SelectionManager(), new LabelSpec(), 0xFF202020);
        UnifiedAlbumDataLoader loader = new UnifiedAlbumDataLoader(activity, events);
        renderer.setModel(loader);
        view.setSlotRenderer(renderer);
        root.setContentPane(view);
        view.layout(0, 0, 1080, 1920);
        loader.resume();
        renderer.resume();
        // Loading runs on the thread pool, so the loop idles the main looper and sleeps until six
        // slots are visible (two headers and four pictures), giving up after 1000 rounds.
        for (int i = 0; i < 1000 && view.getVisibleEnd() < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        loader.pause();
        renderer.pause();
        assertEquals(0, view.getVisibleStart());
        // The six slots are a header, three pictures, a header and one picture.
        assertEquals(6, view.getVisibleEnd());
        // Slots are (1080 - 2 * 12) / 3 = 352 wide, landscapes 235 high, portraits 2 * 235 + 12.
        assertEquals(new Rect(0, 0, 1080, 100), view.getSlotRect(0));
        // The grid starts below the 100-high header plus a 12 gap, at 112; the portrait a.png ends
        // at 112 + 482 = 594.
        assertEquals(new Rect(0, 112, 352, 594), view.getSlotRect(1));
        // Each column starts 12 after the previous one ends: 352 + 12 = 364, and 716 + 12 = 728
        // below.
        assertEquals(new Rect(364, 112, 716, 347), view.getSlotRect(2));
        assertEquals(new Rect(728, 112, 1080, 347), view.getSlotRect(3));
        // The next header waits below the tallest column.
        assertEquals(new Rect(0, 606, 1080, 706), view.getSlotRect(4));
        // d.png starts the second event's grid at 706 + 12 = 718, in the first column, with the
        // landscape height of 235.
        assertEquals(new Rect(0, 718, 352, 953), view.getSlotRect(5));
    }
}
