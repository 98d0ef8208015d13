/*
 * Exercises DlnaManager.shutdown and DlnaEventLoop on the native layer's shadow, whose network
 * comes from a properties file named by a system property. Events reach the test through a
 * main-looper Handler that keeps a copy of every message, and await idles the main looper until
 * one with a given what arrives. tearDown waits for the event loop to stop, so one test's loop
 * ending cannot overlap the next test's start.
 */
package com.motorola.android.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.motorola.android.dlna.avcontrolpoint.DlnaAVControlPointService;
import com.motorola.android.dlna.devicefinder.DlnaDfServiceStoppedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The wrapper's own shutdown through DlnaManager, as the app calls it, on the dlnajni stand-in and its
 * simulated network (stubs/host/dlnajni-network.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaManagerTest {

    /**
     * Filled on the main looper and read by await on the same thread, so no locking is needed.
     */
    private final List<Message> received = new ArrayList<Message>();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied because the looper recycles the delivered Message after handleMessage
            // returns.
            received.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() {
        // Set before any service starts so the native layer reads this network file.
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
        // Polls for 10 s in 5 ms steps and returns the obj of the first matching message in
        // arrival order, which may be null.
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
        // await returns the event's obj, so the event must arrive and carry a payload.
        assertNotNull(await(10));
        try {
            // A second shutdown must throw DlnaException with code -29.
            DlnaManager.shutdown("test");
            fail("a second shutdown must be refused");
        } catch (DlnaException e) {
            assertEquals(-29, e.getErrorCode());
        }
        // Stopping the last service lets the event loop end before tearDown waits on it.
        avcp.stop();
    }

    /** A service that starts while the loop ends on the last stopped service still gets its events. */
    @Test
    public void aServiceStartedAsTheLoopEndsGetsItsEvents() throws Exception {
        CountDownLatch ending = new CountDownLatch(1), go = new CountDownLatch(1);
        // Blocks the loop's thread inside delivery: ending signals the stop event for 9001 is
        // being delivered, and go holds the thread there until released.
        Handler last = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                ending.countDown();
                try {
                    go.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return true;
            }
        };
        DlnaEventLoop.getInstance().start(9001, last);
        // Stopping 9001, the only service on the loop, starts the loop's shutdown.
        ShadowDlnaNative.post(new DlnaDfServiceStoppedEvent(9001));
        ending.await();
        // Starts 9002 while the loop thread is held mid-shutdown; join(500) gives the start time
        // to run or block before go releases the loop.
        Thread starter = new Thread(() -> DlnaEventLoop.getInstance().start(9002, handler));
        starter.start();
        starter.join(500);
        go.countDown();
        starter.join();
        ShadowDlnaNative.post(new DlnaDfServiceStoppedEvent(9002));
        // The 9002 stop event must still reach the new service's handler.
        assertNotNull(await(106));
    }
}
