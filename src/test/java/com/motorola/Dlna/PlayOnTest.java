package com.motorola.Dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.Dlna.Dmc.DlnaDmcDeviceFinderService;
import com.motorola.Dlna.service.DlnaBgDmcDeviceListService;
import com.motorola.Dlna.service.DlnaCommonService;
import com.motorola.Dlna.service.IDlnaServiceCallbacks;
import com.motorola.MotGallery2.R;
import com.motorola.Dlna.service.IDlnaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Play-On: the renderer list, the remote player and their error dialogs, on the simulated network. */
@RunWith(RobolectricTestRunner.class)
public class PlayOnTest {
    private final DlnaHost host = new DlnaHost();

    @Before
    public void setUp() throws Exception {
        host.wifiUp();
        host.bindable(DlnaCommonService.class, IDlnaService.class.getName());
    }

    @After
    public void tearDown() throws Exception {
        host.shutdown();
    }

    private static String rows(ListView lv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++) {
            s.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.txt1))
                    .getText()).append('\n');
        }
        return s.toString();
    }

    private static ListView list() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : (ListView) d.findViewById(android.R.id.list);
    }

    @Test
    public void anErrorFromTheRendererShowsItsDialog() throws Exception {
        Robolectric.buildActivity(DlnaDmcPlayer.class,
                new Intent().putExtra("renderer", "Living Room TV")).setup();
        DlnaCommonService hub = host.service(DlnaCommonService.class);
        assertTrue(host.pump(() -> hub.getServiceCallback().getRegisteredCallbackCount() > 0));
        // what the player reports when the renderer refuses the media (code -550)
        synchronized (hub) {
            for (int i = hub.getServiceCallback().beginBroadcast(); i > 0; i--) {
                ((IDlnaServiceCallbacks) hub.getServiceCallback().getBroadcastItem(i - 1))
                        .reportError(-550, "Living Room TV");
            }
            hub.getServiceCallback().finishBroadcast();
        }
        assertTrue(host.pump(() -> host.activity(ExceptionHandler.class) != null));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Living Room TV can't play this media.",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }

    /** Wi-Fi lost: the finder stops at once; the list tells the user and, once told, stops the rest. */
    @Test
    public void wifiOffStopsTheServices() throws Exception {
        DlnaDeviceListActivity list = Robolectric.buildActivity(DlnaDeviceListActivity.class, new Intent())
                .setup().get();
        assertTrue(host.pump(() -> rows(list()).contains("Living Room TV")));
        assertTrue(host.running(DlnaBgDmcDeviceListService.class));
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        host.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, down));
        assertTrue(host.pump(() -> DlnaDmcDeviceFinderService.getInstance(host.app) == null
                && host.activity(ExceptionHandler.class) != null));
        ExceptionHandler told = host.activity(ExceptionHandler.class);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app.getString(R.string.wifioff_prompt),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.pump(told::isFinishing));
        shadowOf(list).receiveResult(told.getIntent(), shadowOf(told).getResultCode(), null);
        assertTrue(host.pump(() -> !host.running(DlnaBgDmcDeviceListService.class)));
    }

    @Test
    public void rendererListFillsFromTheDeviceFinder() throws Exception {
        Robolectric.buildActivity(DlnaDeviceListActivity.class, new Intent()).setup();
        assertTrue(rows(list()), host.pump(() -> rows(list()).contains("Living Room TV")));
    }
}
