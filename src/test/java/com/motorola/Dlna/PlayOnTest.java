/*
 * Drives Play-On end to end under Robolectric: setUp brings up Wi-Fi on a DlnaHost and makes
 * DlnaCommonService bindable, then each test either opens a screen (renderer list, player, error
 * handler) or binds the service's IDlnaService binder and starts the player with a Bundle of
 * extras. Playback is confirmed by pumping the host until the last native session recorded for
 * RENDERER has fetched exactly as many bytes as the expected file and the hub reports PLAYING. The
 * renderer UDN goes into DlnaBgSessionManager before startPlayerService, the way the renderer list
 * stores it on a pick. tearDown shuts the host down after every test.
 */
package com.motorola.Dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.gallery3d.app.Gallery;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.PhotoPage;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.MediaSetUtils;
import com.android.providers.media.MediaProvider;
import com.motorola.Dlna.Dmc.DlnaDmcDeviceFinderService;
import com.motorola.Dlna.service.DlnaBgSessionManager;
import com.motorola.Dlna.service.DlnaBgDmcDeviceListService;
import com.motorola.Dlna.service.DlnaCommonService;
import com.motorola.MotGallery2.R;
import com.motorola.Dlna.service.IDlnaService;
import com.motorola.android.dlna.ShadowDlnaNative;
import com.motorola.android.dlna.ShadowDlnaNative.Session;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpResourceProperties;
import com.motorola.android.dlna.utility.DlnaResourceSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.Host;

/** Play-On: the renderer list, the remote player and their error dialogs, on the simulated network. */
@RunWith(RobolectricTestRunner.class)
public class PlayOnTest {
    /**
     * UDN every playback test targets; plays and the pause check look up the native session by
     * this key, so it must equal the UDN written into the session manager.
     */
    private static final String RENDERER = "uuid:sim-renderer-1";
    private final DlnaHost host = new DlnaHost();
    /**
     * Declared after host because field initializers run in order and this one reads host.app;
     * both album() and the PhotoPage extras use this path, so the page and the player see the same
     * set.
     */
    private final String album = "/local/all/" + MediaSetUtils.getCameraBucketId(host.app);
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Network first: the device finder and renderer sessions run over the host's Wi-Fi, and
        // wifiOffStopsTheServices shows that losing it stops them.
        host.wifiUp();
        // Registers DlnaCommonService under the IDlnaService action, so the app's binds to that
        // action resolve to it.
        host.bindable(DlnaCommonService.class, IDlnaService.class.getName());
    }

    @After
    public void tearDown() throws Exception {
        host.shutdown();
    }

    /**
     * Joins the txt1 text of every row the adapter builds, one per line; a null list (no dialog
     * yet) gives an empty string, so pump conditions using contains stay false until the dialog
     * appears.
     */
    private static String rows(ListView lv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++) {
            s.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.txt1))
                    .getText()).append('\n');
        }
        return s.toString();
    }

    /**
     * Reads the newest AlertDialog, so rows reflect whichever dialog was shown last; null when
     * none has been shown.
     */
    private static ListView list() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : (ListView) d.findViewById(android.R.id.list);
    }

    /** A JPEG of that width in the media provider, its id added to the list; gives its file. */
    private File photo(String title, int width, ArrayList<Integer> ids) throws Exception {
        // Written under the per-test temporary folder, so names can't collide across tests and the
        // files go away afterwards.
        File f = new File(tmp.getRoot(), title + ".jpg");
        // Different widths give each photo different pixels, and plays tells photos apart only by
        // their byte length.
        Bitmap b = Bitmap.createBitmap(width, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // addFile returns the new row's content Uri; its trailing id is narrowed to int because
        // the player's "List" extra is an Integer list.
        ids.add((int) ContentUris.parseId(MediaProvider.addFile(host.app, f, f.lastModified())));
        return f;
    }

    /** The renderer got that photo (it fetched the played URL) and the player knows it plays. */
    private static boolean plays(IDlnaService hub, File photo) {
        // Latest native session opened toward RENDERER; null until the player has connected.
        Session s = ShadowDlnaNative.lastSession(RENDERER);
        try {
            // The fetched total must equal the file length, so a partial fetch or another file
            // does not count; the hub must also report PLAYING.
            return s != null && s.fetched == photo.length() && "PLAYING".equals(hub.getAvtState());
        } catch (RemoteException e) {
            // pump takes a lambda that cannot throw checked exceptions, so the RemoteException is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** The camera album of the test media (three photos and a 2 s clip), in the album's order. */
    private List<MediaItem> album() throws Exception {
        // Loads the resource media into the app's media store before the album is read.
        Host.loadMedia(host.app, new File("src/test/resources/media"));
        MediaSet set = ((GalleryApp) host.app).getDataManager().getMediaSet(album);
        return set.getMediaItem(0, set.getMediaItemCount());
    }

    /**
     * Play-to from the photo page on one of the album's items, opened as the album page opens it,
     * then the renderer picked: the renderer list hands the page's extras to the player.
     */
    private IDlnaService playTo(MediaItem shown) throws Exception {
        // Opens Gallery as a launcher start, then pushes PhotoPage with the item and set paths the
        // album page passes.
        Gallery gallery = Robolectric.buildActivity(Gallery.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Bundle data = new Bundle();
        data.putString(PhotoPage.KEY_MEDIA_ITEM_PATH, shown.getPath().toString());
        data.putString(PhotoPage.KEY_MEDIA_SET_PATH, album);
        gallery.getStateManager().startState(PhotoPage.class, data);
        // The DLNA action starts the renderer list; the loop skips any other started activities
        // until it reaches DlnaDeviceListActivity, whose extras carry what the page handed over.
        shadowOf(gallery).clickMenuItem(R.id.action_dlna);
        Intent list = shadowOf(host.app).getNextStartedActivity();
        while (!DlnaDeviceListActivity.class.getName().equals(list.getComponent().getClassName())) {
            list = shadowOf(host.app).getNextStartedActivity();
        }
        // Records the chosen renderer as a pick in the list would, without driving the list's UI.
        DlnaBgSessionManager.getInstance().setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_UDN, RENDERER);
        // Calls onBind directly to get the service's binder in-process; asInterface wraps it as
        // the client interface.
        IDlnaService hub = IDlnaService.Stub.asInterface(
                host.service(DlnaCommonService.class).onBind(new Intent(IDlnaService.class.getName())));
        // The player receives exactly the extras the photo page put on the list's intent.
        hub.startPlayerService(list.getExtras());
        return hub;
    }

    private static File file(MediaItem item) {
        return new File(item.getFilePath());
    }

    /** The player starts at the shown item and next goes on to the album's following item. */
    @Test
    public void photoPageHandsTheAlbumToThePlayer() throws Exception {
        List<MediaItem> items = album();
        // Starting on item 1 means next has a following item to move to, so the album needs at
        // least three items.
        IDlnaService hub = playTo(items.get(1));
        assertTrue(host.pump(() -> plays(hub, file(items.get(1)))));
        hub.next();
        assertTrue(host.pump(() -> plays(hub, file(items.get(2)))));
    }

    /** The renderer ends the clip at its duration; the slideshow then goes on to the album's next item. */
    @Test
    public void slideshowGoesOnWhenTheVideoEnds() throws Exception {
        List<MediaItem> items = album();
        // Finds the first video; the modulo wraps indices around the album, e.g. with n = 4 and
        // the clip at 0, before is item 3 and after is item 1.
        int clip = 0, n = items.size();
        while (items.get(clip).getMediaType() != MediaObject.MEDIA_TYPE_VIDEO) {
            clip++;
        }
        File before = file(items.get((clip + n - 1) % n)), after = file(items.get((clip + 1) % n));
        IDlnaService hub = playTo(items.get((clip + n - 1) % n));
        assertTrue(host.pump(() -> plays(hub, before)));
        // Started on the item just before the clip, the show advances onto the clip; the next
        // check passes only once the clip has ended and the show moved past it.
        hub.startSlideShow(0, 0, false);
        assertTrue(host.pump(() -> plays(hub, after)));
    }

    @Test
    public void photoListPlaysToTheRendererWithNextAndPause() throws Exception {
        // Installs the media provider so photo() can insert rows and the player can resolve the
        // ids against EXTERNAL_CONTENT_URI.
        MediaProvider.register();
        ArrayList<Integer> ids = new ArrayList<>();
        File[] photos = {photo("beach", 64, ids), photo("forest", 96, ids)};
        // what the renderer list stores when the user picks the renderer
        DlnaBgSessionManager.getInstance().setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_UDN, RENDERER);
        DlnaBgSessionManager.getInstance().setSessionData(DlnaBgSessionManager.SESSION_DATA_KEY_RENDERER_NAME,
                "Living Room TV");
        IDlnaService hub = IDlnaService.Stub.asInterface(
                host.service(DlnaCommonService.class).onBind(new Intent(IDlnaService.class.getName())));
        // Built by hand in the shape the player takes for a provider list: the content Uri plus
        // the row ids, whose order is the play order (beach first, then forest).
        Bundle list = new Bundle();
        list.putString("ContentUri", MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
        list.putIntegerArrayList("List", ids);
        hub.startPlayerService(list);
        assertTrue(host.pump(() -> plays(hub, photos[0])));
        hub.next();
        assertTrue(host.pump(() -> plays(hub, photos[1])));
        hub.pause();
        // Pause is read from the renderer's session state, confirming the command reached the
        // renderer.
        assertTrue(host.pump(() -> "PAUSED_PLAYBACK".equals(ShadowDlnaNative.lastSession(RENDERER).state)));
    }

    @Test
    public void anErrorFromTheRendererShowsItsDialog() throws Exception {
        // The player registers a callback with the service once created; the pump below waits for
        // that before broadcasting.
        Robolectric.buildActivity(DlnaDmcPlayer.class,
                new Intent().putExtra("renderer", "Living Room TV")).setup();
        DlnaCommonService hub = host.service(DlnaCommonService.class);
        assertTrue(host.pump(() -> hub.getServiceCallback().getRegisteredCallbackCount() > 0));
        // what the player reports when the renderer refuses the media (code -550)
        synchronized (hub) {
            for (int i = hub.getServiceCallback().beginBroadcast(); i > 0; i--) {
                hub.getServiceCallback().getBroadcastItem(i - 1)
                        .reportError(-550, "Living Room TV");
            }
            hub.getServiceCallback().finishBroadcast();
        }
        // The reported error brings up ExceptionHandler, whose dialog message is then checked.
        assertTrue(host.pump(() -> host.activity(ExceptionHandler.class) != null));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Living Room TV can't play this media.",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }

    /** An error about another renderer while the alert shows names that renderer. */
    @Test
    public void anErrorForAnotherRendererNamesIt() {
        // Each launch copies this base intent so the two renderer extras stay separate.
        Intent error = new Intent().putExtra("dialog_key", ExceptionHandler.RENDERER_ERROR);
        Robolectric.buildActivity(ExceptionHandler.class, new Intent(error).putExtra("renderer", "Living Room TV"))
                .setup().newIntent(new Intent(error).putExtra("renderer", "Kitchen Player"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Kitchen Player reported an error.",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }

    /** Wi-Fi lost: the finder stops at once; the list tells the user and, once told, stops the rest. */
    @Test
    public void wifiOffStopsTheServices() throws Exception {
        DlnaDeviceListActivity list = Robolectric.buildActivity(DlnaDeviceListActivity.class, new Intent())
                .setup().get();
        assertTrue(host.pump(() -> rows(list()).contains("Living Room TV")));
        assertTrue(host.running(DlnaBgDmcDeviceListService.class));
        // A disconnected Wi-Fi NetworkInfo, broadcast as a network state change the way the
        // platform reports a drop.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        host.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, down));
        // Both must hold: the finder's singleton is gone and the error handler is showing.
        assertTrue(host.pump(() -> DlnaDmcDeviceFinderService.getInstance(host.app) == null
                && host.activity(ExceptionHandler.class) != null));
        ExceptionHandler told = host.activity(ExceptionHandler.class);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app.getString(R.string.wifioff_prompt),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Confirming the Wi-Fi prompt finishes the handler.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.pump(told::isFinishing));
        // The handler's result is delivered to the list by hand; only after that does the
        // background device list service stop.
        shadowOf(list).receiveResult(told.getIntent(), shadowOf(told).getResultCode(), null);
        assertTrue(host.pump(() -> !host.running(DlnaBgDmcDeviceListService.class)));
    }

    /** Of a picture's two HTTP resources the renderer is given the one with a DLNA profile. */
    @Test
    public void remotePlayPicksTheResourceWithADlnaProfile() {
        // Both resources are HTTP JPEGs; only the second's protocol info carries a DLNA.ORG_PN
        // profile.
        DlnaAvcpResourceProperties plain = new DlnaAvcpResourceProperties(0, "http-get:*:image/jpeg:*",
                "http://127.0.0.1/1.jpg", null, null, 0, 0, 0, 0, null, 0, null);
        DlnaAvcpResourceProperties large = new DlnaAvcpResourceProperties(0,
                "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG", "http://127.0.0.1/2.jpg", null, null, 0, 0, 0, 0, null, 0, null);
        // assertSame requires the selector to return that array element itself, not a copy.
        assertSame(large, DlnaResourceSelector.getReferenceResource(1,
                new DlnaAvcpResourceProperties[] {plain, large}, DlnaResourceSelector.REFERENCE_REMOTEPLAY));
    }

    @Test
    public void rendererListFillsFromTheDeviceFinder() throws Exception {
        Robolectric.buildActivity(DlnaDeviceListActivity.class, new Intent()).setup();
        // The current rows are the failure message, to show what the list held when the wait ran
        // out.
        assertTrue(rows(list()), host.pump(() -> rows(list()).contains("Living Room TV")));
    }
}
