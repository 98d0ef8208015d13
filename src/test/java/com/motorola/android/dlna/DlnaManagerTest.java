package com.motorola.android.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.motorola.android.dlna.avcontrolpoint.DlnaAVControlPointService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The wrapper's own shutdown through DlnaManager, as the app calls it, on the dlnajni stand-in and its
 * simulated network (stubs/host/dlnajni-network.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaManagerTest {

    private final List<Message> received = new ArrayList<Message>();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() {
        System.setProperty("dlnajni.network", "stubs/host/dlnajni-network.properties");
    }

    @After
    public void tearDown() throws Exception {
        // the loop ends on the last stopped service; the next start must not meet its cleanup
        for (int i = 0; i < 500 && DlnaEventLoop.getInstance().isEventLoopRunning(); i++) {
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until a message of that type has come. */
    private Object await(int what) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : received) {
                if (m.what == what) {
                    return m.obj;
                }
            }
        }
        fail("no event " + what);
        return null;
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
