/*
 * Checks that the face job turns a small, day-old event into a reel banner on the timeline, and
 * that tapping the banner opens the reel screen with exactly that event's pictures. The test makes
 * the face service reachable, writes six pictures into the camera folder and registers them with
 * the media provider. It then runs the processing job on its own thread while pumping the main
 * looper, starts the gallery, waits for the banner and clicks it. The reel screen is never
 * actually launched: the test reads the intent the click started.
 */
package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.android.providers.media.MediaProvider;
import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.HighlightReelActivity;
import com.motorola.highlightreel.utils.Constants;
import com.sydatra.frservice.FRService;
import com.sydatra.frservicegateway.FRServiceGateway;
import com.sydatra.frserviceinterface.FRHighlightReelMediaList;
import com.sydatra.media.ProcessingJob;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

/** The timeline's reel banner over a big recent event. */
@RunWith(RobolectricTestRunner.class)
public class AutoHighlightReelBannerTest {

    @Test
    public void bannerTapOpensTheReelScreenWithTheEventsMedia() throws Exception {
        // A phone with the reel engine, the face service bound and held by the gallery.
        ShadowBuild.setDevice("kinzie");
        // Both the external storage and the app's files folder are given 100000 blocks, all free
        // and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
        MediaProvider.register();
        Application app = RuntimeEnvironment.getApplication();
        // The service is created in-process and its binder is kept, so binding to it needs no
        // separate process.
        IBinder binder = Robolectric.buildService(FRService.class).create().get().onBind(new Intent());
        // Robolectric hands back this binder when the component is bound, so the gateway's connect
        // below reaches the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FRService.class), binder);
        FRServiceGateway.GetMe(app).connect(new FRServiceGateway.ServiceStatusListener() {
            @Override public void onServiceConnected() { }
            @Override public void onServiceDisconnected() { }
        });
        // An event of six camera pictures a minute apart, yesterday, which the face job processes.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        // One day in milliseconds is 24 * 60 * 60 * 1000 = 86,400,000. The six pictures then get
        // the times from, from + 60000, up to from + 300000, five minutes in all.
        long from = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        for (int i = 0; i < 6; i++) {
            Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            // Each picture gets a different fill colour, so no two files are identical.
            new Canvas(b).drawColor(0xff204080 + i * 0x1010);
            File f = new File(dir, "party" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            MediaProvider.addFile(app, f, from + i * 60000L);
            paths.add(f.getPath());
        }
        // The job runs on a separate thread so that the main looper can be idled meanwhile, and
        // work the job posts to it can run.
        Thread t = new Thread(() -> new ProcessingJob().run(app));
        t.start();
        // Each round idles the looper and then waits up to 50 ms for the thread. 1200 rounds cap
        // the joins at about 60 s before the assertion below fails.
        for (int i = 0; i < 1200 && t.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            t.join(50);
        }
        assertFalse(t.isAlive());

        Gallery gallery = Robolectric.buildActivity(Gallery.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ViewGroup banner = gallery.findViewById(R.id.timeline_banner);
        // The gallery gets 20 s, polled every 50 ms, to put a view into the banner container.
        long end = SystemClock.uptimeMillis() + 20000;
        while (banner.getChildCount() == 0) {
            assertTrue("no banner", SystemClock.uptimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Activities started before the click are cleared, so the next started activity is the one
        // the tap launched.
        shadowOf(app).clearNextStartedActivities();
        banner.getChildAt(0).performClick();

        Intent reel = shadowOf(app).getNextStartedActivity();
        assertEquals(HighlightReelActivity.class.getName(), reel.getComponent().getClassName());
        ArrayList<FRHighlightReelMediaList> media = reel.getParcelableArrayListExtra(Constants.HLR_EXTRA_PATH);
        // The first media list is compared as a set, so the order of its paths does not matter,
        // only that it holds all six pictures.
        assertEquals(new HashSet<>(paths), new HashSet<>(Arrays.asList(media.get(0).getMediaPaths())));
    }
}
