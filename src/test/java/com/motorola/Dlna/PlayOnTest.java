package com.motorola.Dlna;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.Dlna.service.DlnaCommonService;
import com.motorola.Dlna.service.IDlnaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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
            s.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(com.motorola.MotGallery2.R.id.txt1))
                    .getText()).append('\n');
        }
        return s.toString();
    }

    private static ListView list() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : (ListView) d.findViewById(android.R.id.list);
    }

    @Test
    public void rendererListFillsFromTheDeviceFinder() throws Exception {
        Robolectric.buildActivity(DlnaDeviceListActivity.class, new Intent()).setup();
        assertTrue(rows(list()), host.pump(() -> rows(list()).contains("Living Room TV")));
    }
}
