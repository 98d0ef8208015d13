/*
 * Runs BackgroundJobService over camera pictures registered in the media provider and checks the
 * notification it posts. Three pictures from three days ago give none, and six pictures from two
 * days ago give exactly one. That notification's first action opens HighlightReelActivity with
 * those six paths. event() writes and registers the pictures. runBackgroundJobs() calls the
 * service's handler on a worker thread while idling the main looper.
 */
package com.sydatra.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.android.providers.media.MediaProvider;
import com.motorola.highlightreel.HighlightReelActivity;
import com.motorola.highlightreel.utils.Constants;
import com.sydatra.frservice.FRService;
import com.sydatra.frservicegateway.FRServiceGateway;
import com.sydatra.frserviceinterface.FRHighlightReelMediaList;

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
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The background job finds the camera's recent events and offers a reel of the first big one. */
@RunWith(RobolectricTestRunner.class)
public class HighlightReelsJobTest {
    /**
     * The L makes the constant long, so products such as 3 * DAY are also computed in long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Camera pictures taken a minute apart from the given time on; gives their paths. */
    private static List<String> event(String name, int count, long from) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            // Each picture's fill is the base colour plus i * 0x1010, so no two files are
            // identical.
            new Canvas(b).drawColor(0xff204080 + i * 0x1010);
            File f = new File(dir, name + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Picture i is dated from + i * 60000, so the six party pictures span five minutes.
            MediaProvider.addFile(app, f, from + i * 60000L);
            paths.add(f.getPath());
        }
        return paths;
    }

    /** What the phone does on charge: the background service runs its jobs off the main thread. */
    private static void runBackgroundJobs() throws Exception {
        BackgroundJobService service = Robolectric.buildService(BackgroundJobService.class).create().get();
        // The handler is called directly on a new thread, since no intent is delivered through the
        // system here.
        Thread t = new Thread(() -> service.onHandleIntent(new Intent()));
        t.start();
        // Up to 1200 rounds of 50 ms, about a minute.
        for (int i = 0; i < 1200 && t.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            t.join(50);
        }
        assertFalse(t.isAlive());
    }

    @Test
    public void aRecentBigEventGetsOneNotificationWhosePreviewOpensItsReel() throws Exception {
        // Clears the gateway's static instance so that it binds this test's service.
        ReflectionHelpers.setStaticField(FRServiceGateway.class, "mSingleton", null);
        // A phone that has the engine, with room on its storage.
        ShadowBuild.setDevice("kinzie");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
        MediaProvider.register();
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.buildService(FRService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FRService.class), binder);
        // The gallery holds the face service, so the gateway's idle release (an unbind, which this
        // host answers with a disconnect) stays out of the test.
        FRServiceGateway.GetMe(app).connect(new FRServiceGateway.ServiceStatusListener() {
            @Override public void onServiceConnected() { }
            @Override public void onServiceDisconnected() { }
        });
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();

        event("small", 3, now - 3 * DAY);
        runBackgroundJobs();
        // The three-picture event must not lead to a notification.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        List<String> big = event("party", 6, now - 2 * DAY);
        runBackgroundJobs();
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // After both runs exactly one notification exists, so the small event still gives none.
        assertEquals(1, posted.size());

        posted.get(0).actions[0].actionIntent.send();
        // Idling delivers the PendingIntent's send, so the started activity is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent reel = shadowOf(app).getNextStartedActivity();
        assertEquals(HighlightReelActivity.class.getName(), reel.getComponent().getClassName());
        ArrayList<FRHighlightReelMediaList> media = reel.getParcelableArrayListExtra(Constants.HLR_EXTRA_PATH);
        // The reel's first media list must hold exactly the six party paths, compared as sets.
        assertEquals(new HashSet<>(big), new HashSet<>(Arrays.asList(media.get(0).getMediaPaths())));
    }
}
