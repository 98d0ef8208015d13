package com.motorola.android.dlna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.motorola.android.dlna.avcontrolpoint.DlnaAVControlPointService;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpImageObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpResourceProperties;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpGetPositionInfoResultEvent;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvtInterface;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaAvcpGetProtocolInfoResultEvent;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaAvcpPlayToResultEvent;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaAvcpTransportStateUpdateEvent;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaCmsInterface;
import com.motorola.android.dlna.devicefinder.DlnaDeviceFinderService;
import com.motorola.android.dlna.devicefinder.DlnaDfDeviceAddedEvent;
import com.motorola.android.dlna.devicefinder.DlnaDfDeviceProperties;
import com.motorola.android.dlna.devicefinder.DlnaDfScanCompleteEvent;
import com.motorola.android.dlna.mediaserver.DlnaMediaServerService;
import com.motorola.android.dlna.mediaserver.DlnaMsBrowseRequestEvent;
import com.motorola.android.dlna.mediaserver.DlnaMsConfig;
import com.motorola.android.dlna.mediaserver.DlnaMsLogicalFolderMetaData;
import com.motorola.android.dlna.mediaserver.DlnaMsObjectMetaData;
import com.motorola.android.dlna.virtualdir.DlnaVdGetFileInfoRequestEvent;
import com.motorola.android.dlna.virtualdir.DlnaVdInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Predicate;

/**
 * The wrapper's jobs through DlnaManager, as the app calls them, on the dlnajni stand-in and its
 * simulated network (stubs/host/dlnajni-network.properties: one renderer, one server).
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaManagerTest {

    private static final String RENDERER = "uuid:sim-renderer-1";

    private final List<Message> received = new ArrayList<Message>();
    private final List<DlnaService> started = new ArrayList<DlnaService>();
    private final ExecutorService http = Executors.newSingleThreadExecutor();
    private DlnaVdInterface vd;
    private DlnaMediaServerService ms;
    /** What the app answers to a file request (event 150): the physical file, or null for rc -1. */
    private File served;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(Message.obtain(msg));
            try {
                if (msg.what == 150) {
                    DlnaVdGetFileInfoRequestEvent e = (DlnaVdGetFileInfoRequestEvent) msg.obj;
                    vd.getFileInfoResult(e.serialNumber(), served != null ? 0 : -1, e.logicalPath(),
                            served != null ? served.getPath() : "none");
                } else if (msg.what == 203) {
                    DlnaMsLogicalFolderMetaData folder = new DlnaMsLogicalFolderMetaData();
                    folder.objectID = "B";
                    folder.parentID = ((DlnaMsBrowseRequestEvent) msg.obj).objectId();
                    ms.browseResult(((DlnaMsBrowseRequestEvent) msg.obj).serialNumber(), 0, 1, 1, "7",
                            new DlnaMsObjectMetaData[] {folder});
                }
            } catch (DlnaException ex) {
                throw new AssertionError(ex);
            }
        }
    };

    @Before
    public void setUp() {
        System.setProperty("dlnajni.network", "stubs/host/dlnajni-network.properties");
    }

    @After
    public void tearDown() throws Exception {
        for (DlnaService s : started) {
            s.stop();
        }
        http.shutdownNow();
        // the loop ends on the last stopped service; the next start must not meet its cleanup
        for (int i = 0; i < 500 && DlnaEventLoop.getInstance().isEventLoopRunning(); i++) {
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until a message of that type passing the test has come. */
    @SuppressWarnings("unchecked")
    private <T> T await(int what, Predicate<T> test) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : received) {
                if (m.what == what && test.test((T) m.obj)) {
                    return (T) m.obj;
                }
            }
        }
        fail("no event " + what);
        return null;
    }

    private <T> T await(int what) throws InterruptedException {
        return await(what, e -> true);
    }

    /** Runs a client's call on another thread while the main looper answers its requests. */
    private <T> T offMain(Callable<T> call) throws Exception {
        Future<T> f = http.submit(call);
        while (!f.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return f.get();
    }

    private Object[] get(String url, String range) throws Exception {
        return offMain(() -> {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (range != null) {
                c.setRequestProperty("Range", range);
            }
            int code = c.getResponseCode();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (code < 400) {
                try (InputStream in = c.getInputStream()) {
                    in.transferTo(body);
                }
            }
            return new Object[] {code, body.toByteArray()};
        });
    }

    private File photo(int size) throws Exception {
        File f = File.createTempFile("photo", ".jpg");
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) i;
        }
        Files.write(f.toPath(), data);
        f.deleteOnExit();
        return f;
    }

    @Test
    public void deviceFinderReportsTheSimulatedRenderer() throws Exception {
        DlnaDeviceFinderService df = (DlnaDeviceFinderService) DlnaManager.createService("DeviceFinder");
        df.start(RuntimeEnvironment.getApplication(), handler, "wlan0");
        started.add(df);

        DlnaDfDeviceAddedEvent added = await(101, (DlnaDfDeviceAddedEvent e) -> e.deviceType() == 3);
        assertEquals(RENDERER, added.deviceUdn());
        assertEquals("Living Room TV", added.friendlyName());

        df.scan(3, 7);
        DlnaDfScanCompleteEvent done = await(103);
        assertEquals(0, done.resultCode());
        assertEquals(7, done.serialNumber());
        DlnaDfDeviceProperties[] renderers = df.getDeviceList(3);
        assertEquals(1, renderers.length);
        assertEquals(RENDERER, renderers[0].deviceUdn());
    }

    @Test
    public void localFileIsPlayedToTheRenderer() throws Exception {
        DlnaAVControlPointService avcp = (DlnaAVControlPointService) DlnaManager.createService("AVControlPoint");
        avcp.start(handler, "wlan0");
        started.add(avcp);
        vd = (DlnaVdInterface) avcp.getInterface("VirtualDirectory");
        vd.addVirtualDir("VD");
        served = photo(20000);
        String url = "http://" + vd.getServerIpAddress() + ":" + vd.getServerPort() + "/VD/images/42.jpg";
        DlnaCmsInterface cms = (DlnaCmsInterface) avcp.getInterface("ConnectionManager");
        DlnaAvtInterface avt = (DlnaAvtInterface) avcp.getInterface("AVTransport");

        cms.getProtocolInfo(RENDERER, 1);
        DlnaAvcpGetProtocolInfoResultEvent info = await(401);
        assertTrue(info.sinkProtocolInfo().contains("http-get:*:image/jpeg"));

        // a type the renderer does not take is refused
        DlnaAvcpResourceProperties raw = resource("http-get:*:image/x-nikon-nef:*", url);
        cms.playTo(raw, image(raw), null, RENDERER, 2);
        assertEquals(-550, this.<DlnaAvcpPlayToResultEvent>await(402, e -> e.serialNumber() == 2).resultCode());

        DlnaAvcpResourceProperties res = resource("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG", url);
        cms.playTo(res, image(res), null, RENDERER, 3);
        DlnaAvcpPlayToResultEvent playTo = await(402, (DlnaAvcpPlayToResultEvent e) -> e.serialNumber() == 3);
        assertEquals(0, playTo.resultCode());
        int session = playTo.sessionId();
        assertTrue(session >= 0);

        avt.play(session, "1", 4);
        await(456);
        assertEquals("PLAYING", this.<DlnaAvcpTransportStateUpdateEvent>await(405).transportState());
        for (long end = System.currentTimeMillis() + 10000; ShadowDlnaNative.getSession(session).fetched <= 0
                && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(20000, ShadowDlnaNative.getSession(session).fetched);

        avt.seek(session, "REL_TIME", "0:01:05", 5);
        avt.pause(session, 6);
        avt.getPositionInfo(session, 7);
        DlnaAvcpGetPositionInfoResultEvent position = await(453);
        assertEquals("0:01:05", position.relativeTimePositon());
        assertEquals(url, position.currentTrackUri());
    }

    private static DlnaAvcpResourceProperties resource(String protocolInfo, String url) {
        return new DlnaAvcpResourceProperties(20000, protocolInfo, url, "", "", 0, 0, 0, 0, "", 0, "");
    }

    private static DlnaAvcpImageObjectProperties image(DlnaAvcpResourceProperties res) {
        return new DlnaAvcpImageObjectProperties(1, 0, false, "42", "images", "Beach", "dmc_user", "Beach",
                "phone", "", "Beach", "", "", "", new DlnaAvcpResourceProperties[] {res});
    }

    @Test
    public void mediaServerAnswersBrowsingAndServesItsVirtualDirectoryOverHttp() throws Exception {
        ms = (DlnaMediaServerService) DlnaManager.createService("MediaServer");
        DlnaMsConfig config = new DlnaMsConfig();
        config.setProperties("Phone", "uuid:phone-ms", 0);
        ms.start(RuntimeEnvironment.getApplication(), handler, "wlan0", config);
        started.add(ms);
        int id = this.<DlnaEvent>await(210).serviceId();

        ShadowDlnaNative.Reply browse = offMain(() -> ShadowDlnaNative.browse(id, "02:00:00:00:00:09", "TV", "DLNA TV", "0", 0, 0, 10));
        assertEquals(1, browse.numberReturned);
        assertEquals("B", browse.objects[0].objectID);
        assertEquals("0", browse.objects[0].parentID);

        vd = (DlnaVdInterface) ms.getInterface("VirtualDirectory");
        vd.addVirtualDir("0");
        String base = "http://" + vd.getServerIpAddress() + ":" + vd.getServerPort();
        served = photo(1000);
        byte[] data = Files.readAllBytes(served.toPath());

        Object[] whole = get(base + "/0/B/57.jpg", null);
        assertEquals(200, whole[0]);
        assertArrayEquals(data, (byte[]) whole[1]);
        DlnaVdGetFileInfoRequestEvent request = await(150);
        assertEquals("/0/B/57.jpg", request.logicalPath());

        Object[] tail = get(base + "/0/B/57.jpg", "bytes=990-");
        assertEquals(206, tail[0]);
        assertArrayEquals(java.util.Arrays.copyOfRange(data, 990, 1000), (byte[]) tail[1]);

        assertEquals(404, get(base + "/other/B/57.jpg", null)[0]);
        served = null;
        assertEquals(404, get(base + "/0/B/58.jpg", null)[0]);
    }

    @Test
    public void shutdownNotifiesEveryServiceOnce() throws Exception {
        DlnaAVControlPointService avcp = (DlnaAVControlPointService) DlnaManager.createService("AVControlPoint");
        avcp.start(handler, "wlan0");
        DlnaManager.shutdown("test");
        assertNotNull(await(10));
        try {
            DlnaManager.shutdown("test");
            fail("a second shutdown must be refused");
        } catch (DlnaException e) {
            assertEquals(-29, e.getErrorCode());
        }
        avcp.stop();
    }
}
