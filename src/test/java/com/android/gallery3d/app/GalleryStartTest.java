package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.gallery3d.data.MediaItem;
import com.motorola.MotGallery2.R;
import com.motorola.gallery3d.app.PickModeActivity;
import com.motorola.gallery3d.app.ViewModeActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.Host;

/** The gallery's start: the launcher's timeline and drawer, pick mode and view mode, on the test media. */
@RunWith(RobolectricTestRunner.class)
public class GalleryStartTest {

    @Before
    public void loadMedia() throws Exception {
        assertEquals(4, Host.loadMedia(RuntimeEnvironment.getApplication(),
                new File("src/test/resources/media")));
    }

    private final List<ActivityController<? extends Activity>> mStarted = new ArrayList<>();

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        mStarted.add(c);
        return c.get();
    }

    /**
     * The activities end (their loaders stop) and the copies in the camera folder go.
     */
    @After
    public void endActivitiesAndRemoveMedia() {
        for (ActivityController<? extends Activity> c : mStarted) c.pause().stop().destroy();
        mStarted.clear();
        for (String name : new File("src/test/resources/media").list()) {
            new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name).delete();
        }
    }

    static void waitFor(BooleanSupplier done) {
        long end = SystemClock.uptimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", SystemClock.uptimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static ActivityState top(AbstractGalleryActivity a) {
        return a.getStateManager().getTopState();
    }

    /**
     * The launcher opens the camera roll timeline, 4 items under 2 event headers, beside the drawer;
     * the drawer's albums row opens the albums, an album its timeline, and back the albums again.
     */
    @Test
    public void browsesTimelineAndOpensAlbum() {
        Gallery gallery = start(Gallery.class, new Intent(Intent.ACTION_MAIN));
        AlbumPage timeline = (AlbumPage) top(gallery);
        waitFor(() -> timeline.mLoader.size() == 6);
        assertEquals(4, timeline.mLoader.withoutHeaderSize());

        ListView drawer = gallery.findViewById(R.id.left_drawer);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            rows.append(((TextView) row.findViewById(R.id.text1)).getText()).append(';');
        }
        assertEquals("Camera;Highlight reels;Videos;Albums;", rows.toString());
        int albums = ((CustomArrayAdapter) drawer.getAdapter()).getPosition(11);
        drawer.performItemClick(null, albums, albums);
        AlbumSetPage set = (AlbumSetPage) top(gallery);
        waitFor(() -> set.getMediaSet(0) != null);
        set.onClick(0);
        AlbumPage album = (AlbumPage) top(gallery);
        waitFor(() -> album.mLoader.withoutHeaderSize() == 4);
        gallery.onBackPressed();
        assertEquals(set, top(gallery));
        waitFor(() -> set.getMediaSet(0) != null);
    }

    /** A tap on a thumbnail opens that item on the photo page. */
    @Test
    public void opensPhotoFromThumbnail() {
        Gallery gallery = start(Gallery.class, new Intent(Intent.ACTION_MAIN));
        AlbumPage timeline = (AlbumPage) top(gallery);
        waitFor(() -> timeline.mLoader.size() == 6 && timeline.mLoader.get(1) != null);
        MediaItem item = timeline.mLoader.get(1);
        timeline.onSingleTapUp(1, -1);
        PhotoPage photo = (PhotoPage) top(gallery);
        assertEquals(item.getPath().toString(), photo.getData().getString(PhotoPage.KEY_MEDIA_ITEM_PATH));
    }

    /** GET_CONTENT through PickModeActivity: album, then item; the caller gets the item's Uri. */
    @Test
    public void picksItemThroughPickMode() {
        Activity pick = start(PickModeActivity.class,
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        AlbumSetPage set = (AlbumSetPage) top((AbstractGalleryActivity) pick);
        waitFor(() -> set.getMediaSet(0) != null);
        set.onClick(0);
        AlbumPage album = (AlbumPage) top((AbstractGalleryActivity) pick);
        waitFor(() -> album.mLoader.size() > 1 && album.mLoader.get(1) != null);
        MediaItem item = album.mLoader.get(1);
        album.onSingleTapUp(1, -1);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals(item.getContentUri(), shadowOf(pick).getResultIntent().getData());
    }

    /** VIEW of an image Uri through ViewModeActivity shows that image. */
    @Test
    public void viewsImageUri() {
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ViewModeActivity view = start(ViewModeActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg"));
        PhotoPage photo = (PhotoPage) top(view);
        assertEquals("/local/image/item/1", photo.getData().getString(PhotoPage.KEY_MEDIA_ITEM_PATH));
    }
}
