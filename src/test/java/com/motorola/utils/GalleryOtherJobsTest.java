/*
 * Drives several gallery features end to end under Robolectric, against four media files loaded
 * from the test resources: the welcome screen's thumbnail preprocessing, the what's-new screen
 * leading into the reel tutorial, the capture thumbnail service, daily check-in bundles, animated
 * GIF playback on the photo page and the share sheet. setUp loads the media and clears the
 * process-wide path tree and check-in singletons. Background work is run by hand: intent services
 * through onHandleIntent, and the main and check-in loopers through idle calls. Thumbnails are
 * read back through the cached helper, keyed by each file's modified time.
 */
package com.motorola.utils;

import static com.android.gallery3d.app.GalleryStartTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.app.GalleryWhatsNewActivity;
import com.android.gallery3d.app.HLRTutorialActivity;
import com.android.gallery3d.app.WelcomeActivity;
import com.android.gallery3d.data.BytesBufferPool;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.ImageCacheService;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.providers.media.MediaProvider;
import com.motorola.MotGallery2.R;
import com.motorola.android.provider.CheckinEvent;
import com.motorola.checkin.CheckinManager;
import com.motorola.checkin.GalleryCheckInSharedPreference;
import com.motorola.gallery3d.app.ViewModeActivity;
import com.motorola.gallery3d.ui.ShareProviderDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.Host;

/**
 * The gallery's other jobs: welcome preprocessing, what's new and the reel tutorial, capture thumbnails,
 * check-in, GIFs, the share sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryOtherJobsTest {
    private GalleryAppImpl mApp;

    @Before
    public void setUp() throws Exception {
        mApp = (GalleryAppImpl) RuntimeEnvironment.getApplication();
        // Host.loadMedia returns how many items it registered; the later tests count on four of
        // them, three being images.
        assertEquals(4, Host.loadMedia(mApp, new File("src/test/resources/media")));
        // Paths keep their media objects, and the check-in singletons live, as long as the process:
        // each test starts with fresh ones, as a new process would.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(Path.class, "sRoot"), "mChildren", null);
        ReflectionHelpers.setStaticField(GalleryCheckInSharedPreference.class, "sCheckIn", null);
        ReflectionHelpers.setStaticField(CheckinManager.class, "sCheckIn", null);
    }

    /** Runs what is queued on the check-in threads (preferences, then the check-in handler). */
    private static void idleCheckin() {
        // The preferences looper is idled twice, so that work posted while the first pass runs is
        // also run before the check-in looper is drained.
        Handler prefs = ReflectionHelpers.getStaticField(GalleryCheckInSharedPreference.class, "mHandler");
        shadowOf(prefs.getLooper()).idle();
        shadowOf(prefs.getLooper()).idle();
        // The check-in looper belongs to the manager instance that getInstace returns, so it is
        // looked up on each call rather than kept, since setUp replaces that singleton for every
        // test.
        Looper checkin = ReflectionHelpers.getField(CheckinManager.getInstace(RuntimeEnvironment.getApplication()), "mCheckinLooper");
        shadowOf(checkin).idle();
    }

    private Path pathOf(Uri uri, String mime) {
        // Resolves a content URI and mime type to the data manager's Path, the key the image cache
        // uses.
        return mApp.getDataManager().findPathByUri(uri, mime);
    }

    /** Whether the gallery's cache holds the item's thumbnail of the type, under the file's time. */
    private boolean cached(Uri uri, int type, BytesBufferPool.BytesBuffer buffer) {
        // The cache key includes the file's modification time, so it is read first from the
        // provider's date_modified column; the row must exist.
        try (Cursor c = mApp.getContentResolver().query(uri, new String[] { "date_modified" }, null, null, null)) {
            assertTrue(c.moveToFirst());
            // On a hit the cache copies the stored bytes into buffer, which callers then read.
            return mApp.getImageCacheService().getImageData(pathOf(uri, "image/*"), c.getLong(0), type, buffer);
        }
    }

    @Test
    public void welcomeRepliesOkAfterCameraThumbnailsAreCached() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Setting up the welcome screen starts the preprocessing service, which Robolectric only
        // records; the test takes its intent from the shadow.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(PreprocessMediaItems.class.getName(), started.getComponent().getClassName());
        // An intent service built this way does not run by itself, so onHandleIntent is called
        // directly on the test thread.
        PreprocessMediaItems service = Robolectric.buildIntentService(PreprocessMediaItems.class, started)
                .create().get();
        // Until the service has run, the welcome screen stays open.
        assertTrue(!welcome.isFinishing());
        service.onHandleIntent(started);
        // The reply to the welcome screen goes through the main looper, so it is idled before the
        // result is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(welcome.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        BytesBufferPool.BytesBuffer buffer = MediaItem.getBytesBufferPool().get();
        try (Cursor c = mApp.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id" }, null, null, null)) {
            // Three of the four loaded media are images, and each must have its micro thumbnail
            // cached.
            assertEquals(3, c.getCount());
            while (c.moveToNext()) {
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0));
                assertTrue(uri + " cached", cached(uri, MediaItem.TYPE_MICROTHUMBNAIL, buffer));
            }
        }
    }

    @Test
    public void whatsNewOpensTheReelTutorialWhichWalksFourScreens() {
        GalleryWhatsNewActivity whatsNew = Robolectric.buildActivity(GalleryWhatsNewActivity.class).setup().get();
        // launchTutorial is given null for its argument; it finishes the what's-new screen and
        // starts the tutorial.
        whatsNew.launchTutorial(null);
        assertTrue(whatsNew.isFinishing());
        Intent started = shadowOf(whatsNew).getNextStartedActivity();
        assertEquals(HLRTutorialActivity.class.getName(), started.getComponent().getClassName());
        // The tutorial is built from the started intent, so it receives whatever extras the
        // what's-new screen put in.
        HLRTutorialActivity tutorial = Robolectric.buildActivity(HLRTutorialActivity.class, started).setup().get();
        TextView title = tutorial.findViewById(R.id.title);
        Button button = tutorial.findViewById(R.id.button);
        assertEquals(mApp.getString(R.string.choose_event), title.getText().toString());
        // Three clicks step from the first of the four screens to the last, whose title is
        // customize and whose button reads done; a fourth click closes the tutorial.
        for (int i = 0; i < 3; i++) button.performClick();
        assertEquals(mApp.getString(R.string.customize), title.getText().toString());
        assertEquals(mApp.getString(R.string.done), button.getText().toString());
        button.performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void capturedPictureThumbnailIsCachedAndFoundAgain() {
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        // The camera's hand-over is imitated by an explicit intent carrying image 1's URI and its
        // mime type.
        Intent captured = new Intent().setDataAndType(uri, "image/jpeg")
                .setComponent(new ComponentName(mApp, CapturePhotoGenerateThumbService.class));
        CapturePhotoGenerateThumbService service = Robolectric.buildIntentService(
                CapturePhotoGenerateThumbService.class, captured).create().get();
        // Called directly, as with the welcome service, so the thumbnail is in the cache when the
        // call returns.
        service.onHandleIntent(captured);
        Path path = pathOf(uri, "image/jpeg");
        BytesBufferPool.BytesBuffer buffer = MediaItem.getBytesBufferPool().get();
        assertTrue(cached(uri, MediaItem.TYPE_THUMBNAIL, buffer));

        // A second hand-over finds the entry and leaves it as it is.
        long modified = ((LocalMediaItem) mApp.getDataManager().getMediaObject(path)).dateModifiedInSec;
        byte[] mark = { 1, 2, 3 };
        mApp.getImageCacheService().putImageData(path, modified, MediaItem.TYPE_THUMBNAIL, mark);
        // If the service rebuilt the thumbnail, the marker would be replaced; reading back exactly
        // the three bytes shows it kept the existing entry.
        service.onHandleIntent(captured);
        assertTrue(cached(uri, MediaItem.TYPE_THUMBNAIL, buffer));
        assertArrayEquals(mark, Arrays.copyOf(buffer.data, buffer.length));
    }

    @Test
    public void checkinBundleIsSentOnceAfterADay() throws Exception {
        // CheckinEvent.received() keeps every event of the process, so only those added after this
        // size belong to this test.
        int before = CheckinEvent.received().size();
        // The counting window opened almost a day ago.
        mApp.getSharedPreferences("GalleryCheckIn", 0).edit().putLong(GalleryCheckInSharedPreference.PREF_CURRENT_TIME,
                System.currentTimeMillis() - Duration.ofHours(24).toMillis() + 1500).commit();
        // The window still has 1500 ms to run, so this count of 2 is stored and nothing is sent.
        GalleryCheckInSharedPreference.updateCheckinCount(mApp,
                GalleryCheckInSharedPreference.PREF_SHARE_IMAGE_COUNT_KEY, 2);
        idleCheckin();
        assertEquals(before, CheckinEvent.received().size());
        // Sleeping 1600 ms carries the clock past the end of the window, so the next update sends
        // the bundle.
        Thread.sleep(1600);
        GalleryCheckInSharedPreference.updateCheckinCount(mApp,
                GalleryCheckInSharedPreference.PREF_DELETE_VIDEO_COUNT_KEY, 1);
        idleCheckin();
        // A second update right after the bundle went out must not send another one.
        GalleryCheckInSharedPreference.updateCheckinCount(mApp,
                GalleryCheckInSharedPreference.PREF_DELETE_VIDEO_COUNT_KEY, 1);
        idleCheckin();

        List<CheckinEvent> sent = CheckinEvent.received().subList(before, CheckinEvent.received().size());
        assertEquals(1, sent.size());
        CheckinEvent event = sent.get(0);
        assertEquals("MOT_MEDIA_STATS_L1", event.tag);
        // The two shared images and just one of the two video deletes are in the bundle; the 4
        // below matches the four media loaded in setUp.
        assertEquals("2", event.values.get("sic"));
        assertEquals("1", event.values.get("dvc"));
        assertEquals("4", event.values.get("mc"));
        assertEquals("1", event.values.get("poo")); // people tagging is off: opted out
    }

    @Test
    public void gifFramesAdvanceOnPhotoPage() throws Exception {
        File gif = new File(new File(mApp.getExternalFilesDir(null), "DCIM"), "red-blue.gif");
        gif.getParentFile().mkdirs();
        Files.copy(new File("src/test/resources/gif/red-blue.gif").toPath(), gif.toPath());
        // The GIF is copied to disk under the app's external files and registered with the media
        // provider, which returns its content URI.
        Uri uri = MediaProvider.addFile(mApp, gif, 1000);
        // The photo page is opened as a viewer for that URI with the image/gif type.
        Activity view = Robolectric.buildActivity(ViewModeActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/gif")).setup().get();
        View root = view.getWindow().getDecorView();
        // Each poll draws the whole window into this bitmap of the decor view's size.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The page's centre turns from the red frame to the blue one and back, again and again.
        int[] last = { 0 }, changes = { 0 };
        // waitFor is handed a condition that redraws the window and samples its centre pixel each
        // time it is checked.
        waitFor(() -> {
            root.draw(new Canvas(shot));
            int c = shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
            // Only pure red or pure blue counts, and only when it differs from the last colour
            // seen, so a frame drawn several times counts once and blended pixels are ignored.
            if ((c == 0xFFFF0000 || c == 0xFF0000FF) && c != last[0]) {
                changes[0]++;
                last[0] = c;
            }
            // last starts at 0, so the first red or blue seen is already a change; four changes
            // means red, blue, red, blue, which is three switches between frames.
            return changes[0] >= 4;
        });
    }

    @Test
    public void shareSheetCountsPicturesVideosAndReels() throws Exception {
        // Host.installShareApp makes one app able to take the share, which is why the grid holds
        // exactly one entry.
        Host.installShareApp(mApp);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent shares video 4; the three counts added below are extras for the sheet to
        // record when an app is picked.
        Intent intent = ShareProviderDialog.generateShareIntent(host,
                Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "4"), "video/*");
        intent.putExtra(ShareProviderDialog.IMAGE_COUNT, 2);
        intent.putExtra(ShareProviderDialog.VIDEO_COUNT, 1);
        intent.putExtra(ShareProviderDialog.HLR_COUNT, 1);
        ShareProviderDialog sheet = new ShareProviderDialog(host, intent);
        sheet.show();
        GridView grid = sheet.findViewById(R.id.frame_gridview_share);
        assertEquals(1, grid.getAdapter().getCount());
        // Clicking position 0 picks that app; the counts are written through the check-in
        // preferences thread, hence the idle before they are read.
        grid.performItemClick(null, 0, 0);
        idleCheckin();

        assertTrue(!sheet.isShowing());
        assertEquals(Host.SHARE_APP, shadowOf(host).getNextStartedActivity().getComponent());
        android.content.SharedPreferences counts = mApp.getSharedPreferences("GalleryCheckIn", 0);
        assertEquals(2, counts.getInt(GalleryCheckInSharedPreference.PREF_SHARE_IMAGE_COUNT_KEY, 0));
        assertEquals(1, counts.getInt(GalleryCheckInSharedPreference.PREF_SHARE_VIDEO_COUNT_KEY, 0));
        assertEquals(1, counts.getInt(GalleryCheckInSharedPreference.PREF_SHARE_HLR_COUNT_KEY, 0));
        // The per-type counts take the numbers from the extras, and the multiple-items count goes
        // up by one for this single share.
        assertEquals(1, counts.getInt(GalleryCheckInSharedPreference.PREF_SHARE_MULTIPLE_COUNT_KEY, 0));
    }
}
