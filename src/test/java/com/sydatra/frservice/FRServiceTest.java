package com.sydatra.frservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;

import com.sydatra.frserviceinterface.FRCloud;
import com.sydatra.frserviceinterface.FRMedia;
import com.sydatra.frserviceinterface.FRPerson;
import com.sydatra.frserviceinterface.FRServiceAPI;
import com.sydatra.frserviceinterface.FRServiceProcessingListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The bound face-recognition service finds, groups and names faces in pictures made here. */
@RunWith(RobolectricTestRunner.class)
public class FRServiceTest {
    private FRServiceAPI api;
    private final List<String> events = new ArrayList<>();
    private CountDownLatch stopped;

    private final FRServiceProcessingListener.Stub listener = new FRServiceProcessingListener.Stub() {
        @Override public void onProcessingStarted() { events.add("started"); }
        @Override public void onProcessingStopped() { events.add("stopped"); stopped.countDown(); }
        @Override public void onProcessingProgress(String path, double progress, double fps) { }
        @Override public void onItemProcessed(long mediaId, String path) { events.add(new File(path).getName()); }
        @Override public void onItemProcessingError(String path) { events.add("error " + new File(path).getName()); }
        @Override public void onClustersTagChanged(long[] clusterIds, long personId) { events.add("tagged " + personId); }
    };

    @Before
    public void bindService() throws Exception {
        // The host stands in for a phone that has the engine, with room on its storage.
        ShadowBuild.setDevice("kinzie");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        api = FRServiceAPI.Stub.asInterface(Robolectric.buildService(FRService.class).create().get().onBind(new Intent()));
        for (int i = 0; i < 100 && api.getStatus() < 3; i++) Thread.sleep(50);
        api.clearDatabase();
        api.addProcessingListener(listener);
    }

    /** Face A: round eyes and a wide mouth; face B: small close eyes, a long nose, a small mouth. */
    private static String picture(String name, boolean faceA, RectF face, int background) throws Exception {
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(background);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (face != null) {
            p.setColor(Color.rgb(224, 172, 105));
            c.drawOval(face, p);
            p.setColor(Color.rgb(40, 30, 30));
            float w = face.width(), h = face.height(), x = face.left, y = face.top;
            if (faceA) {
                c.drawCircle(x + 0.3f * w, y + 0.35f * h, 0.1f * w, p);
                c.drawCircle(x + 0.7f * w, y + 0.35f * h, 0.1f * w, p);
                c.drawRect(x + 0.25f * w, y + 0.7f * h, x + 0.75f * w, y + 0.76f * h, p);
            } else {
                c.drawCircle(x + 0.4f * w, y + 0.5f * h, 0.05f * w, p);
                c.drawCircle(x + 0.6f * w, y + 0.5f * h, 0.05f * w, p);
                c.drawRect(x + 0.46f * w, y + 0.55f * h, x + 0.54f * w, y + 0.75f * h, p);
                c.drawRect(x + 0.42f * w, y + 0.82f * h, x + 0.58f * w, y + 0.86f * h, p);
            }
        }
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f.getPath();
    }

    private String[] faces() throws Exception {
        return new String[] {
                picture("a1.jpg", true, new RectF(100, 80, 300, 340), Color.rgb(60, 100, 200)),
                picture("b1.jpg", false, new RectF(300, 100, 460, 320), Color.rgb(50, 150, 60)),
                picture("a2.jpg", true, new RectF(380, 200, 500, 356), Color.GRAY),
                picture("b2.jpg", false, new RectF(60, 60, 330, 420), Color.rgb(60, 100, 200)),
                picture("sea.jpg", true, null, Color.rgb(60, 100, 200))};
    }

    private void process(String... paths) throws Exception {
        stopped = new CountDownLatch(1);
        api.processFiles(paths, 0);
        assertTrue(stopped.await(20, TimeUnit.SECONDS));
    }

    private long mediaId(String name) throws Exception {
        for (FRMedia m : api.getMediaList()) if (m.getSource().endsWith("/" + name)) return m.getId();
        return -1;
    }

    private FRCloud cloudOf(List<FRCloud> clouds, String name) throws Exception {
        long cluster = api.getClustersIdsForMediaId(mediaId(name))[0];
        for (FRCloud c : clouds) if (c.getClusterIds().contains(cluster)) return c;
        return null;
    }

    @Test
    public void processingABatchReportsStartEachItemAndStop() throws Exception {
        String[] paths = faces();
        process(paths);
        assertEquals("started", events.get(0));
        assertEquals("stopped", events.get(events.size() - 1));
        assertEquals(new HashSet<>(List.of("a1.jpg", "b1.jpg", "a2.jpg", "b2.jpg", "sea.jpg")), new HashSet<>(events.subList(1, events.size() - 1)));
        assertEquals(5, api.getMediaList().length);
    }

    @Test
    public void cloudsGroupPicturesOfTheSameFace() throws Exception {
        process(faces());
        List<FRCloud> clouds = List.of(api.getPeopleClouds(0));
        assertEquals(2, clouds.size());
        assertEquals(0, api.getPeopleClouds(1).length);
        assertEquals(cloudOf(clouds, "a1.jpg"), cloudOf(clouds, "a2.jpg"));
        assertEquals(cloudOf(clouds, "b1.jpg"), cloudOf(clouds, "b2.jpg"));
        assertNotEquals(cloudOf(clouds, "a1.jpg"), cloudOf(clouds, "b1.jpg"));
        assertEquals(0, api.getClustersIdsForMediaId(mediaId("sea.jpg")).length);
    }
}
