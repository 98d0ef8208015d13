/*
 * Runs the DLNA media server under Robolectric with DlnaHost and the ShadowDlnaNative layer, and
 * checks it from a client's side. Before each test, Wi-Fi is brought up and two JPEGs go into the
 * media provider with only the Image category shared. startServer sets the security level, starts
 * the server service and waits for its ready flag. Client browses, searches and downloads run on
 * one background thread while the host pumps the main looper. Other tests cover the settings
 * screen, the sharing notification, the access prompt with its trusted and banned lists, the
 * fifty-visitor limit, an extension-to-type mapping and the profile service.
 */
package com.motorola.Dlna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import com.android.providers.media.MediaProvider;
import com.motorola.MotGallery2.R;

import com.motorola.android.dlna.DlnaProfiles;
import com.motorola.android.dlna.ShadowDlnaNative;
import com.motorola.android.dlna.ShadowDlnaNative.Reply;
import com.motorola.android.dlna.mediaserver.DlnaMsObjectMetaData;
import com.motorola.providers.Dlna.DlnaConfigManager;
import com.motorola.providers.Dlna.DlnaVisitorManager;
import com.motorola.providers.Dlna.DlnaVisitors;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The phone as a media server: its content, its files, and who may see them. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {
    /**
     * The requesting device's address, passed in every browse and search, so the access prompt and
     * device lists track this one client.
     */
    private static final String TV = "02:00:00:00:00:31";
    /** User agents: the stack gives an Xbox's requests client type 0, other clients' 1. */
    private static final String XBOX = "Xbox 360", DLNA = "DLNA player";
    /**
     * Made per test instance; its constructor points the native layer at the network properties
     * file, marks storage mounted and replaces a shut-down thread pool.
     */
    private final DlnaHost host = new DlnaHost();
    /**
     * A single thread, so client requests run one at a time off the main thread; tearDown stops
     * it.
     */
    private final ExecutorService client = Executors.newSingleThreadExecutor();
    /**
     * A fresh folder for each test holds the JPEG files.
     */
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();
    private File beach;
    /**
     * The running server's service id, read in startServer; every native browse and search names
     * it.
     */
    private int msId;

    @Before
    public void setUp() throws Exception {
        host.wifiUp();
        MediaProvider.register();
        beach = picture("beach", Color.BLUE);
        picture("forest", Color.GREEN);
        // Shares pictures only, so the root shows one folder; the actor test switches to Video
        // before starting the server.
        Settings.System.putString(host.app.getContentResolver(), "dlna_shared_category", "Image");
    }

    /** A small JPEG of one colour, added to the media provider as the media scanner would. */
    private File picture(String title, int colour) throws Exception {
        File f = new File(tmp.getRoot(), title + ".jpg");
        // 64 by 48 pixels, filled with one colour, so the two files differ in content.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file's modification time is given as the date taken.
        MediaProvider.addFile(host.app, f, f.lastModified());
        return f;
    }

    /** Starts sharing, with security 0 (every device), 1 (trusted ones) or 2 (ask). */
    private void startServer(int security) throws Exception {
        // Written before the start intent, so the service starts at the level the test chose.
        Settings.System.putInt(host.app.getContentResolver(), "dlna_security_setting", security);
        // Started by action; DlnaHost.start resolves the service class through the package
        // manager.
        host.start(new Intent("com.motorola.Dlna.REMOTE_SERVICE"));
        DlnaDmsDeviceService server = host.service(DlnaDmsDeviceService.class);
        // pump waits up to 30 s for the server's private ready flag; a false return fails the
        // test.
        assertTrue(host.pump(() -> ReflectionHelpers.<Boolean>getField(server, "mIsMsReadyToProcess")));
        // The id sits two private fields deep, in the server's SDK object.
        msId = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "mSDK"), "mServiceId");
    }

    @After
    public void tearDown() throws Exception {
        // Interrupts any request still pending before the host destroys the services and waits for
        // the native event loop to end.
        client.shutdownNow();
        host.shutdown();
    }

    /** A client's request, made off the main thread while the main looper runs. */
    private <T> T ask(Callable<T> request) throws Exception {
        // pump runs the main looper until the future completes; f.get then returns the result, or
        // throws ExecutionException if the request failed.
        Future<T> f = client.submit(request);
        host.pump(f::isDone);
        return f.get();
    }

    private Reply browse(String objectId) throws Exception {
        // Uses the XBOX agent and starts at the first child.
        return browse(XBOX, objectId, 0);
    }

    private Reply browse(String agent, String objectId, int start) throws Exception {
        // start is the index of the first child returned: with start 1, a two-item folder returns
        // only its second item.
        return ask(() -> ShadowDlnaNative.browse(msId, TV, "Living Room TV", agent, objectId, 1, start, 0));
    }

    /** The bytes a client gets from that URL. */
    private byte[] download(String url) throws Exception {
        // Only loopback URLs are fetched; on failure the message shows the URL.
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        return ask(() -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = new URL(url).openStream()) {
                // InputStream.transferTo copies the whole body into memory.
                in.transferTo(body);
            }
            return body.toByteArray();
        });
    }

    private static DlnaMsObjectMetaData titled(Reply r, String title) {
        return titled(r.objects, r.numberReturned, title);
    }

    /**
     * Linear search over the first n objects by title; a null array or no match fails the test
     * with an AssertionError.
     */
    private static DlnaMsObjectMetaData titled(DlnaMsObjectMetaData[] objects, int n, String title) {
        for (int i = 0; objects != null && i < n; i++) {
            if (title.equals(objects[i].title)) {
                return objects[i];
            }
        }
        throw new AssertionError("no " + title);
    }

    @Test
    public void browseAndSearchGiveTheSharedPictures() throws Exception {
        startServer(0);
        // One root child, Pictures, because only images are shared.
        Reply root = browse("0");
        assertEquals(1, root.totalMatches);
        Reply pictures = browse(titled(root, "Pictures").objectID);
        Reply all = browse(titled(pictures, "All Pictures").objectID);
        // Both JPEGs are in All Pictures.
        assertEquals(2, all.totalMatches);
        titled(all, "forest");
        // an Xbox's file requests go to the Xbox source
        assertArrayEquals(Files.readAllBytes(beach.toPath()),
                download(titled(all, "beach").resourceProperties[0].logicalFileName));
        // A class search under All Pictures finds both pictures.
        Reply found = ask(() -> ShadowDlnaNative.search(msId, TV, "Living Room TV", XBOX,
                titled(pictures, "All Pictures").objectID, "upnp:class derivedfrom \"object.item.imageItem\"", 0, 0));
        assertEquals(2, found.numberReturned);
    }

    /** An Xbox's Pictures folder lists its four children, Folders among them. */
    @Test
    public void anXboxFindsThePictureFolders() throws Exception {
        startServer(0);
        // Browses object id 3 directly, without walking down from the root.
        Reply pictures = browse("3");
        assertEquals(4, pictures.numberReturned);
        // Folders is the fourth child, at index 3.
        assertEquals("Folders", pictures.objects[3].title);
    }

    /** An Xbox's actor folder ("A") holds one folder an actor ("A/16.."), which lists the actor's videos. */
    @Test
    public void anXboxFindsTheVideosOfAnActor() throws Exception {
        // Only media store rows are inserted, with no files behind them; both rows name the artist
        // Ann.
        for (String name : new String[] {"clip.mp4", "clip2.mp4"}) {
            ContentValues clip = new ContentValues();
            clip.put("_data", new File(tmp.getRoot(), name).getPath());
            clip.put("mime_type", "video/mp4");
            clip.put("artist", "Ann");
            host.app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip);
        }
        // Videos are shared instead of pictures, and this must be set before the server starts.
        Settings.System.putString(host.app.getContentResolver(), "dlna_shared_category", "Video");
        startServer(0);
        // Browses the actor folder "A" directly.
        Reply actors = browse("A");
        assertEquals(1, actors.numberReturned);
        Reply ann = browse(titled(actors, "Ann").objectID);
        assertEquals(2, ann.numberReturned);
        // clip.mp4 is listed first.
        assertEquals("clip.mp4", ann.objects[0].title);
    }

    @Test
    public void theSettingsScreenTurnsSharingOn() throws Exception {
        DlnaDmsSettings settings = Robolectric.buildActivity(DlnaDmsSettings.class).setup().get();
        CheckBoxPreference share = (CheckBoxPreference) settings.findPreference("media_server");
        // Clicking the media_server checkbox on the settings screen turns sharing on.
        share.performClick(settings.getPreferenceScreen());
        // The pump waits for both things: the server service running and the summary updated.
        assertTrue(host.pump(() -> host.running(DlnaDmsDeviceService.class)
                && "Sharing is on".equals(String.valueOf(share.getSummary()))));
        // The config manager records the server status as 1.
        assertEquals(1, new DlnaConfigManager(host.app).getDmsStatus());
    }

    @Test
    public void theOngoingShareNoticeLeadsToTheSettings() throws Exception {
        startServer(0);
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sends the first posted notification's intent; the host launches the resulting activity
        // while it pumps.
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        assertTrue(host.pump(() -> host.activity(DlnaSessionUpdateActivity.class) != null));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Media sharing active", shadowOf(d).getTitle().toString());
        // The positive button leads on to the settings activity.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.pump(() -> host.activity(DlnaDmsSettings.class) != null));
    }

    /** A DLNA client (not an Xbox) gets the database source: its folders, in pages, and their files. */
    @Test
    public void aDlnaClientsRequestsGoToTheDatabaseSource() throws Exception {
        startServer(0);
        Reply root = browse(DLNA, "0", 0);
        assertEquals(1, root.totalMatches);
        // Start 1 skips beach, so one item, forest, comes back while totalMatches stays 2.
        Reply items = browse(DLNA, titled(root, "Pictures").objectID, 1);
        assertEquals(2, items.totalMatches);
        assertEquals(1, items.numberReturned);
        assertEquals("forest", items.objects[0].title);
        Reply videos = ask(() -> ShadowDlnaNative.search(msId, TV, "Living Room TV", DLNA, "0",
                "upnp:class derivedfrom \"object.item.videoItem\"", 0, 0));
        // This test adds no videos, so a video search finds none.
        assertEquals(0, videos.totalMatches);
        Reply found = ask(() -> ShadowDlnaNative.search(msId, TV, "Living Room TV", DLNA, "0",
                "upnp:class derivedfrom \"object.item.imageItem\"", 0, 0));
        String url = titled(found, "beach").resourceProperties[0].logicalFileName;
        // A database-source URL has /DbHandler/ in its path, unlike the XBOX agent's URLs.
        assertTrue(url, url.contains("/DbHandler/"));
        assertArrayEquals(Files.readAllBytes(beach.toPath()), download(url));
    }

    /** A search in the root that names two item classes finds the items of both. */
    @Test
    public void aSearchForPicturesOrVideosFindsThePictures() throws Exception {
        startServer(0);
        Reply found = ask(() -> ShadowDlnaNative.search(msId, TV, "Living Room TV", DLNA, "0",
                "upnp:class derivedfrom \"object.item.imageItem\" or upnp:class derivedfrom \"object.item.videoItem\"",
                0, 0));
        // Two matches, the two pictures; no videos exist in this test.
        assertEquals(2, found.totalMatches);
    }

    /** With security "ask", the client's first request opens the prompt; the answer, remembered, stands. */
    private void answer(int button) throws Exception {
        // Security 2 makes the server ask about each new client.
        startServer(2);
        // Makes a bindService with the IDlnaDmsService name reach the server's binder.
        host.bindable(DlnaDmsDeviceService.class, IDlnaDmsService.class.getName());
        // The first request is refused with -401 while the prompt opens.
        assertEquals(-401, browse("0").errorCode);
        assertTrue(host.pump(() -> host.activity(AccessGrant.class) != null));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) d.findViewById(R.id.remButton)).setChecked(true);
        // Presses the given button with the remember box checked, so the answer is stored.
        d.getButton(button).performClick();
        // Waits until the prompt activity is finishing after the answer.
        assertTrue(host.pump(() -> host.activity(AccessGrant.class).isFinishing()));
    }

    /**
     * Gives the first list entry as text, or null while the list is empty or has no adapter;
     * callers wrap it in String.valueOf, so null becomes "null" and the pump keeps waiting.
     */
    private static String shown(ListActivity list) {
        ListAdapter a = list.getListAdapter();
        return a != null && a.getCount() > 0 ? String.valueOf(a.getItem(0)) : null;
    }

    @Test
    public void aClientAllowedAndRememberedIsTrusted() throws Exception {
        answer(AlertDialog.BUTTON_POSITIVE);
        // Once allowed and remembered, the same browse succeeds.
        assertEquals(1, browse("0").totalMatches);
        TrustedDeviceList trusted = Robolectric.buildActivity(TrustedDeviceList.class).setup().get();
        assertTrue(host.pump(() -> String.valueOf(shown(trusted)).startsWith("Living Room TV")));
    }

    /** Fifty visitors are kept: a new one takes the place of the oldest. */
    @Test
    public void aNewVisitorReplacesTheOldestOfFifty() throws Exception {
        DlnaVisitorManager visitors = new DlnaVisitorManager(host.app);
        // i runs from 0 to 50, so 51 visitors are added with MACs :00 to :32; each add is awaited
        // before the next, which keeps the insertion order.
        for (int i = 0; i <= 50; i++) {
            String mac = String.format("02:00:00:00:01:%02x", i);
            visitors.addVisitor("Player " + i, "", mac, "10.0.0.2", 0, 0, "uuid:" + i);
            assertTrue(host.pump(() -> visitors.isVisitorExist(mac)));
        }
        assertEquals(50, visitors.getVisitorCount(-1));
        // The count stays at 50, and the first visitor, :00, is the one dropped.
        assertFalse(visitors.isVisitorExist("02:00:00:00:01:00"));
    }

    @Test
    public void aClientDeniedAndRememberedIsBanned() throws Exception {
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Once denied and remembered, the client is still refused, with no new prompt needed.
        assertEquals(-401, browse("0").errorCode);
        BannedDeviceList banned = Robolectric.buildActivity(BannedDeviceList.class).setup().get();
        assertTrue(host.pump(() -> String.valueOf(shown(banned)).startsWith("Living Room TV")));
    }

    @Test
    public void anAviFileIsAVideo() {
        // The extension is passed without its dot.
        assertEquals("video/x-msvideo", MediaTypeAndExt.extToMimetype("avi"));
    }

    @Test
    public void theProfileServiceRecordsANewPicturesProfile() throws Exception {
        host.start(new Intent(host.app, DlnaProfileService.class));
        // The first wait ends once the service is no longer started or row 1 exists; the second
        // then requires row 1.
        assertTrue(host.pump(() -> !DlnaProfileService.isServiceStarted() || profile(1) != null));
        assertTrue(host.pump(() -> profile(1) != null));
        // Column 1 of row 1 holds the profile number as text, here DLNA_JPEG_SM.
        assertEquals(String.valueOf(DlnaProfiles.DLNA_JPEG_SM), profile(1));
    }

    private String profile(int id) {
        // try-with-resources closes the cursor; column 1 is the second projection column.
        try (Cursor c = host.app.getContentResolver().query(DlnaVisitors.DlnaProfile.CONTENT_URI,
                DlnaVisitors.DlnaProfile.DLNA_PROFILE_PROJECTION, "_id = ?", new String[] {String.valueOf(id)}, null)) {
            // Returns null when no row has that id.
            return c.moveToFirst() ? c.getString(1) : null;
        }
    }
}
