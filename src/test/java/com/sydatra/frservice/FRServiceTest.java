/*
 * Drives the face-recognition service end to end under Robolectric. bindService clears the
 * engine's static instances, sets the device and storage, registers the media provider and binds
 * FRService. It then waits for the status to reach 3 and adds the recording listener. Tests draw
 * JPEGs of two synthetic faces into DCIM/Camera and feed them through processFiles or the
 * background ProcessingJob. They then check the listener's events, the media list and the clusters
 * and clouds the service forms. The events list and the stopped latch are shared by the listener
 * and the tests, and process() re-arms the latch before each batch.
 */
package com.sydatra.frservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.sydatra.camlistener.CameraStateInformer;
import com.sydatra.frservicegateway.FRCloudsManager;
import com.sydatra.frservicegateway.FRPeopleManager;
import com.sydatra.frservicegateway.FRServiceGateway;
import com.sydatra.frserviceinterface.FRCloud;
import com.sydatra.frserviceinterface.FRMedia;
import com.sydatra.frserviceinterface.FRServiceAPI;
import com.sydatra.frserviceinterface.FRServiceProcessingListener;
import com.sydatra.media.ProcessingJob;
import com.sydatra.vbe.FRConfig;
import com.sydatra.vbe.FRResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The bound face-recognition service finds, groups and names faces in pictures made here. */
@RunWith(RobolectricTestRunner.class)
public class FRServiceTest {
    private FRServiceAPI api;
    private IBinder binder;
    /**
     * Filled by the listener in arrival order: started, stopped, each processed item's file name,
     * "error " plus a name, or "tagged " plus a person id.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * A one-count latch made anew for each batch, so waiting on it returns only after that batch's
     * stop callback.
     */
    private CountDownLatch stopped;

    /**
     * Implemented as the AIDL stub so it can be handed to addProcessingListener. Progress
     * callbacks are dropped, and every other callback appends to events.
     */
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
        // A fresh process: the face classes' singletons start empty.
        ReflectionHelpers.setStaticField(FRServiceGateway.class, "mSingleton", null);
        ReflectionHelpers.setStaticField(FRCloudsManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(FRPeopleManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(FRResources.class, "m_singleton", null);
        ReflectionHelpers.setStaticField(FRConfig.class, "mInstance", null);
        // The camera informer's native listener set is replaced by a new empty set rather than set
        // to null.
        ReflectionHelpers.setStaticField(CameraStateInformer.class, "mNativeListeners", new HashSet<>());
        // The host stands in for a phone that has the engine, with room on its storage, and binds
        // the app's service for it.
        ShadowBuild.setDevice("kinzie");
        // The arguments are block count, free blocks and available blocks, 100000 each, for both
        // external storage and the app's files folder.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
        // Lets content Uris under MediaStore's authority resolve for the whole test.
        MediaProvider.register();
        Application app = RuntimeEnvironment.getApplication();
        // The service is created directly and its binder taken from onBind. The next line makes
        // later bindService calls for that component receive this same binder.
        binder = Robolectric.buildService(FRService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FRService.class), binder);
        // As on Android, unbinding does not call the client's onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // For a binder in the same process, asInterface gives the service object itself, so these
        // calls skip marshalling.
        api = FRServiceAPI.Stub.asInterface(binder);
        // Polls up to 100 times, 50 ms apart (about 5 seconds), for getStatus() to reach 3. No
        // assertion checks the status after the loop.
        for (int i = 0; i < 100 && api.getStatus() < 3; i++) Thread.sleep(50);
        api.addProcessingListener(listener);
    }

    /** The service's binder as another process sees it: every call goes through Parcels. */
    private FRServiceAPI acrossProcesses() {
        // A bare Binder has no local interface attached, so asInterface returns a proxy. Every
        // argument and result, including FRMedia and FRCloud, is then written to and read back
        // from Parcels.
        return FRServiceAPI.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        });
    }

    /** Runs a job off the main thread as the app does, while the main looper delivers what it posts. */
    private static void onWorker(Runnable job) throws Exception {
        Thread t = new Thread(job);
        t.start();
        // Up to 600 rounds of 50 ms, about 30 seconds, after which the job must have finished.
        for (int i = 0; i < 600 && t.isAlive(); i++) {
            // Runs whatever the worker has posted to the main looper, which a worker waiting on
            // such a post needs in order to go on.
            shadowOf(Looper.getMainLooper()).idle();
            t.join(50);
        }
        assertFalse(t.isAlive());
    }

    /** Face A: round eyes and a wide mouth; face B: small close eyes, a long nose, a small mouth. */
    private static String picture(String name, boolean faceA, RectF face, int background) throws Exception {
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(background);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A null box gives a plain background with no face, as for sea.jpg.
        if (face != null) {
            p.setColor(Color.rgb(224, 172, 105));
            c.drawOval(face, p);
            p.setColor(Color.rgb(40, 30, 30));
            // Feature positions are fractions of the face box. For a1 (box 100,80 to 300,340, so w
            // = 200 and h = 260), the A eyes are centred at (160,171) and (240,171) with radius
            // 20.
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
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f.getPath();
    }

    /** Four pictures of two faces (A in a1, a2; B in b1, b2) and one without a face, in the camera folder. */
    public static String[] faces() throws Exception {
        // Callers rely on this order: index 3 is b2 and index 4 is sea.jpg. a1 and b2 share a
        // background but are expected in different clouds.
        return new String[] {
                picture("a1.jpg", true, new RectF(100, 80, 300, 340), Color.rgb(60, 100, 200)),
                picture("b1.jpg", false, new RectF(300, 100, 460, 320), Color.rgb(50, 150, 60)),
                picture("a2.jpg", true, new RectF(380, 200, 500, 356), Color.GRAY),
                picture("b2.jpg", false, new RectF(60, 60, 330, 420), Color.rgb(60, 100, 200)),
                picture("sea.jpg", true, null, Color.rgb(60, 100, 200))};
    }

    private void process(String... paths) throws Exception {
        // The latch is armed before processFiles, so a stop that arrives at once still counts down
        // this batch's latch.
        stopped = new CountDownLatch(1);
        api.processFiles(paths, 0);
        // Fails the test if no stop callback comes within 20 seconds.
        assertTrue(stopped.await(20, TimeUnit.SECONDS));
    }

    private long mediaId(String name) throws Exception {
        // Matching on the "/name" suffix keeps a1.jpg from matching a longer name ending in it.
        // The result is -1 when the service lists no such media.
        for (FRMedia m : api.getMediaList()) if (m.getSource().endsWith("/" + name)) return m.getId();
        return -1;
    }

    private FRCloud cloudOf(List<FRCloud> clouds, String name) throws Exception {
        // Uses the first cluster id of the picture, so callers pass only pictures that hold a
        // face. Gives the cloud containing that cluster, or null.
        long cluster = api.getClustersIdsForMediaId(mediaId(name))[0];
        for (FRCloud c : clouds) if (c.getClusterIds().contains(cluster)) return c;
        return null;
    }

    @Test
    public void processingABatchReportsStartEachItemAndStop() throws Exception {
        // Only calls from here on go through Parcels, because the listener was added in setup on
        // the direct interface.
        api = acrossProcesses();
        String[] paths = faces();
        process(paths);
        assertEquals("started", events.get(0));
        assertEquals("stopped", events.get(events.size() - 1));
        // Everything between the first and last event is compared as a set, so the five items may
        // report in any order.
        assertEquals(new HashSet<>(List.of("a1.jpg", "b1.jpg", "a2.jpg", "b2.jpg", "sea.jpg")), new HashSet<>(events.subList(1, events.size() - 1)));
        assertEquals(5, api.getMediaList().length);
        // The clouds come back through the proxy, and a2's cloud must have a representative face
        // with a thumbnail.
        FRCloud a = cloudOf(List.of(api.getPeopleClouds(0)), "a2.jpg");
        assertNotNull(api.getFaceThumbnail(a.getRepresentativeFaceId()));
    }

    @Test
    public void aBusyCameraHoldsProcessingUntilItIsFree() throws Exception {
        String[] paths = faces();
        // sea.jpg is processed alone first, so exactly one media item exists before the camera
        // state changes.
        process(paths[4]);
        // Per this test, state 1 for camera 0 must hold processing back and state 0 must release
        // it.
        CameraStateInformer.onCameraStateChanged(0, 1);
        stopped = new CountDownLatch(1);
        api.processFiles(paths, 0);
        // No stop within one second and still one media item means the new batch did not run while
        // the state was 1.
        assertFalse(stopped.await(1, TimeUnit.SECONDS));
        assertEquals(1, api.getMediaList().length);
        CameraStateInformer.onCameraStateChanged(0, 0);
        // The same latch must trip within 10 seconds of release. Five media result, because
        // sea.jpg, passed again, is still listed once.
        assertTrue(stopped.await(10, TimeUnit.SECONDS));
        assertEquals(5, api.getMediaList().length);
    }

    @Test
    public void cloudsGroupPicturesOfTheSameFace() throws Exception {
        process(faces());
        List<List<FRCloud>> clouds = new ArrayList<>();
        // getClouds runs on a worker as the app calls it, and the result leaves the lambda through
        // a list because a lambda cannot assign a local.
        onWorker(() -> clouds.add(FRCloudsManager.getInstance(RuntimeEnvironment.getApplication()).getClouds()));
        // Two clouds are expected, one for the A pictures and one for the B pictures.
        assertEquals(2, clouds.get(0).size());
        assertEquals(cloudOf(clouds.get(0), "a1.jpg"), cloudOf(clouds.get(0), "a2.jpg"));
        assertEquals(cloudOf(clouds.get(0), "b1.jpg"), cloudOf(clouds.get(0), "b2.jpg"));
        assertNotEquals(cloudOf(clouds.get(0), "a1.jpg"), cloudOf(clouds.get(0), "b1.jpg"));
        // sea.jpg has no face, so it gets no cluster.
        assertEquals(0, api.getClustersIdsForMediaId(mediaId("sea.jpg")).length);
    }

    @Test
    public void backgroundJobProcessesCameraPicturesAndDropsDeletedOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] paths = faces();
        // The pictures go only into the media provider and processFiles is never called, so the
        // five media listed afterwards come from the job's run.
        for (String path : paths) MediaProvider.addFile(app, new File(path), 0);
        onWorker(() -> new ProcessingJob().run(app));
        assertEquals(5, api.getMediaList().length);
        String b2 = paths[3];
        // Both the file and its MediaStore row go, yet the service still knows b2 until the job
        // runs again.
        new File(b2).delete();
        app.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[] {b2});
        assertNotNull(api.getMediaByPath(b2));
        onWorker(() -> new ProcessingJob().run(app));
        assertNull(api.getMediaByPath(b2));
        // Once b2 is dropped, b1's cluster is expected to hold a single face id.
        assertEquals(1, api.getFaceIdsByClusterIds(api.getClustersIdsForMediaId(mediaId("b1.jpg"))).length);
    }
}
