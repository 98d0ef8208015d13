package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MoreCardItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.ThreadPool;
import com.android.providers.media.MediaProvider;
import com.motorola.MotGallery2.R;
import com.motorola.gallery3d.app.PickModeActivity;
import com.motorola.gallery3d.app.ViewModeActivity;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import stubs.Host;

/** The gallery's start: the launcher's timeline and drawer, pick mode and view mode, on the test media. */
@RunWith(RobolectricTestRunner.class)
public class GalleryStartTest {

    @Before
    public void loadMedia() throws Exception {
        // A fresh process: no media objects on the paths yet.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(Path.class, "sRoot"), "mChildren", null);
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

    /** Runs the main looper until done holds; the other tests that wait call this one. */
    public static void waitFor(BooleanSupplier done) {
        long end = SystemClock.uptimeMillis() + 20000;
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

    /** A frame of the activity's window, as the display would draw it: the GL pages lay out. */
    private static boolean frame(Activity a) {
        View root = a.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888)));
        return true;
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
        gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(((DrawerLayout) gallery.findViewById(R.id.drawer_layout))
                .isDrawerOpen(GravityCompat.START));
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

    /**
     * The sort button's time choice shows the camera roll newest first without event headers,
     * capped at 20 items and a "more" card that counts the rest: with 18 pictures since June (ten days
     * apart, events too small for a reel banner), the
     * June 3 clip and one June 1 photo show, and the card counts the other two June 1 photos. Its
     * event choice brings the events back.
     */
    @Test
    public void sortsTimelineByTimeAndByEvent() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        for (int i = 0; i < 18; i++) {
            File copy = new File(camera, "copy" + i + ".jpg");
            Files.copy(new File("src/test/resources/media/beach.jpg").toPath(), copy.toPath());
            MediaProvider.addFile(RuntimeEnvironment.getApplication(), copy,
                    System.currentTimeMillis() - i * 10 * 24 * 3600000L);
        }
        Gallery gallery = start(Gallery.class, new Intent(Intent.ACTION_MAIN));
        AlbumPage timeline = (AlbumPage) top(gallery);
        waitFor(() -> timeline.mLoader.withoutHeaderSize() == 22);
        gallery.findViewById(R.id.fab_add_button).performClick();
        gallery.findViewById(R.id.fab_button_time).performClick();
        waitFor(() -> frame(gallery) && timeline.mTimeLoader.size() == 21
                && timeline.mTimeLoader.get(20) instanceof MoreCardItem);
        assertEquals(MediaObject.MEDIA_TYPE_VIDEO, timeline.mTimeLoader.get(18).getMediaType());
        assertEquals(MediaObject.MEDIA_TYPE_IMAGE, timeline.mTimeLoader.get(19).getMediaType());
        MoreCardItem more = (MoreCardItem) timeline.mTimeLoader.get(20);
        assertEquals(2, more.getImageCount());
        assertEquals(0, more.getVideoCount());
        assertNotNull(more.requestImage(MediaItem.TYPE_MICROTHUMBNAIL).run(ThreadPool.JOB_CONTEXT_STUB));
        gallery.findViewById(R.id.fab_button_event).performClick();
        assertNull(timeline.mTimeLoader);
        waitFor(() -> timeline.mLoader.withoutHeaderSize() == 22);
        for (int i = 0; i < 18; i++) new File(camera, "copy" + i + ".jpg").delete();
    }

    /** Taps the timeline's newest item (the clip) and gives it. */
    private static MediaItem tapNewest(Gallery gallery) {
        AlbumPage timeline = (AlbumPage) top(gallery);
        waitFor(() -> timeline.mLoader.size() == 6 && timeline.mLoader.get(1) != null);
        MediaItem item = timeline.mLoader.get(1);
        timeline.onSingleTapUp(1, -1);
        return item;
    }

    /**
     * A tap on a thumbnail opens that item on the photo page, with the photo page's menu; back
     * brings the timeline's menu again.
     */
    @Test
    public void opensPhotoFromThumbnail() {
        Gallery gallery = start(Gallery.class, new Intent(Intent.ACTION_MAIN));
        MediaItem item = tapNewest(gallery);
        PhotoPage photo = (PhotoPage) top(gallery);
        assertEquals(item.getPath().toString(), photo.getData().getString(PhotoPage.KEY_MEDIA_ITEM_PATH));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(gallery).getOptionsMenu().findItem(R.id.action_share));
        gallery.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(gallery).getOptionsMenu().findItem(R.id.action_share));
    }

    /** A tap on a clip's page plays the clip in the player: VIEW of its play Uri, as video, titled. */
    @Test
    public void playsClipFromItsPage() {
        Gallery gallery = start(Gallery.class, new Intent(Intent.ACTION_MAIN));
        MediaItem clip = tapNewest(gallery);
        View page = gallery.findViewById(R.id.gl_root_view);
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 240, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 160, 240, 0));
        Intent play = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(clip.getPlayUri(), play.getData());
        assertEquals("video/*", play.getType());
        assertEquals(clip.getName(), play.getStringExtra(Intent.EXTRA_TITLE));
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

    /**
     * A photo whose capture left a best shot (in the best-shots folder, taken the same second) shows
     * the best-shot control on the photo page; it opens the best shots' timeline.
     */
    @Test
    public void bestShotControlOpensTheBestShots() throws Exception {
        MediaItem photo = (MediaItem) ((GalleryApp) RuntimeEnvironment.getApplication())
                .getDataManager().getMediaObject("/local/image/item/1");
        File shot = new File(Environment.getExternalStorageDirectory(), "DCIM/BestShots/1.jpg");
        shot.getParentFile().mkdirs();
        Files.copy(new File(photo.getFilePath()).toPath(), shot.toPath());
        MediaProvider.addFile(RuntimeEnvironment.getApplication(), shot, photo.getDateInMs() + 500);
        ViewModeActivity view = start(ViewModeActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(photo.getContentUri(), "image/jpeg"));
        View control = view.findViewById(R.id.best_shot_image);
        waitFor(() -> control.getVisibility() == View.VISIBLE);
        control.performClick();
        AlbumPage shots = (AlbumPage) top(view);
        waitFor(() -> shots.mLoader.withoutHeaderSize() == 1);
        shot.delete();
    }
}
