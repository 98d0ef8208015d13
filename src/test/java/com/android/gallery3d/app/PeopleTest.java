/*
 * Robolectric tests that take face grouping from the face service to the gallery's pages. Before
 * and after each test, freshProcess clears static state held in singletons and on cached paths.
 * processFaces then binds the face service through the shadow application, adds the sample face
 * pictures to the media provider and runs one processing job on a worker thread. The tests read
 * clouds and person albums through the data manager, or drive the gallery activity's drawer,
 * pages, dialogs and GL view, polling with waitFor for work that ends later. The reel test uses a
 * second proxy to act as the restarted service.
 */
package com.android.gallery3d.app;

import static com.android.gallery3d.app.GalleryStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.PeopleCloudAlbum;
import com.android.gallery3d.data.PeopleCloudsSource;
import com.android.gallery3d.data.PeopleSource;
import com.android.providers.media.MediaProvider;
import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.ui.TagPersonDialog;
import com.sydatra.camlistener.CameraStateInformer;
import com.sydatra.frservice.FRService;
import com.sydatra.frservice.FRServiceTest;
import com.sydatra.frservicegateway.FRCloudsManager;
import com.sydatra.frservicegateway.FRPeopleManager;
import com.sydatra.frservicegateway.FRServiceGateway;
import com.sydatra.frserviceinterface.FRServiceAPI;
import com.sydatra.media.ProcessingJob;
import com.sydatra.vbe.FRConfig;
import com.sydatra.vbe.FRResources;
import com.sydatra.vbe.HighlightReelProxy;
import com.sydatra.vbe.bfg.Cloud;
import com.sydatra.vbe.bfg.HighlightReelIndex;
import com.sydatra.vbe.bfg.HighlightReelMedias;
import com.sydatra.vbe.bfg.HighlightReelParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** People: face clouds and person albums through the data manager, and naming a cloud on its page. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    /**
     * Set in processFaces; tests that need the data manager cast it to GalleryApp.
     */
    private Application app;

    /** A fresh process: no media objects on the paths yet, the face classes' singletons empty. */
    @Before
    @After
    public void freshProcess() {
        // Clears the children cached under the root path, so objects a previous test created on a
        // path are not handed out again.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(Path.class, "sRoot"), "mChildren", null);
        // With each singleton nulled, the next getInstance call builds a new one for this test's
        // application instead of reusing the previous test's.
        ReflectionHelpers.setStaticField(FRServiceGateway.class, "mSingleton", null);
        ReflectionHelpers.setStaticField(FRCloudsManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(FRPeopleManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(FRResources.class, "m_singleton", null);
        ReflectionHelpers.setStaticField(FRConfig.class, "mInstance", null);
        // An empty set rather than null, so listeners registered in earlier tests are gone but the
        // field is still usable.
        ReflectionHelpers.setStaticField(CameraStateInformer.class, "mNativeListeners", new HashSet<>());
    }

    /** The face service, bound as the phone binds it, has looked through two faces' pictures. */
    @Before
    public void processFaces() throws Exception {
        // The device name and the large free-space figures for external storage and the files
        // directory are set before any service or job reads them.
        ShadowBuild.setDevice("kinzie");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
        MediaProvider.register();
        app = RuntimeEnvironment.getApplication();
        // As on Android, an unbind calls no onServiceDisconnected (Robolectric's default does).
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // The service is created by Robolectric and its binder taken directly; the next line makes
        // a bindService to that component return this same binder, so the app's own binding
        // reaches this instance.
        IBinder binder = Robolectric.buildService(FRService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FRService.class), binder);
        FRServiceAPI api = FRServiceAPI.Stub.asInterface(binder);
        // Polls the status at most 100 times, 50 ms apart, so about five seconds, until it reaches
        // 3; if it never does, the loop ends without failing.
        for (int i = 0; i < 100 && api.getStatus() < 3; i++) Thread.sleep(50);
        // Every sample face picture is in the provider, with dateTaken 0, before the job starts,
        // so the job sees all of them.
        for (String path : FRServiceTest.faces()) MediaProvider.addFile(app, new File(path), 0);
        // Runs on a worker thread, and the helper returns only once the job ends, so each test
        // starts with the faces already processed.
        onWorker(() -> new ProcessingJob().run(app));
    }

    /** Runs a job off the main thread as the app does, while the main looper runs what it posts. */
    private static void onWorker(Runnable job) {
        Thread t = new Thread(job);
        t.start();
        // Waits with waitFor rather than Thread.join; a join would hold the main thread until the
        // job ended.
        waitFor(() -> !t.isAlive());
    }

    /** The camera-folder file names of a set's pictures. */
    private static Set<String> names(MediaSet set) {
        Set<String> names = new HashSet<>();
        // Reads every item in one call, from 0 to the set's count. Keeping only file names makes
        // the result independent of folder and order, and duplicate names collapse into one entry.
        for (MediaItem item : set.getMediaItem(0, set.getMediaItemCount())) {
            names.add(new File(item.getFilePath()).getName());
        }
        return names;
    }

    /**
     * The clouds set, reloaded off the main thread, must list the two faces' clouds, resolve a
     * cloud by its own path and give its cover a thumbnail.
     */
    @Test
    public void cloudsComeThroughTheDataManager() throws Exception {
        DataManager dm = ((GalleryApp) app).getDataManager();
        MediaSet clouds = dm.getMediaSet(PeopleCloudsSource.getBasePath());
        onWorker(clouds::reload);
        // Two clouds, one for each face in the sample pictures.
        assertEquals(2, clouds.getSubMediaSetCount());
        PeopleCloudAlbum cloud = (PeopleCloudAlbum) clouds.getSubMediaSet(0);
        // The cloud's own path must give back an object equal to the one the parent set listed.
        assertEquals(cloud, dm.getMediaSet(PeopleCloudsSource.getPathForCloud(cloud.getId())));
        List<Object> face = new ArrayList<>();
        // The micro-thumbnail job runs on a worker with a null job context; the list carries its
        // result back to the test thread.
        onWorker(() -> face.add(cloud.getCoverMediaItem().requestImage(MediaItem.TYPE_MICROTHUMBNAIL).run(null)));
        assertNotNull(face.get(0));
    }

    /** The face service reports a change while the clouds are read: the next reload rebuilds. */
    @Test
    public void changeDuringReloadReachesTheNextReload() {
        MediaSet clouds = ((GalleryApp) app).getDataManager().getMediaSet(PeopleCloudsSource.getBasePath());
        FRCloudsManager manager = FRCloudsManager.getInstance(app);
        // An array, so the lambdas can hand back the two versions that reload returns.
        long[] versions = new long[2];
        Thread t = new Thread(() -> versions[0] = clouds.reload());
        // While the test holds the manager's monitor, the started reload blocks on it (the wait
        // checks for BLOCKED), so onContentDirty is called in the middle of that reload.
        synchronized (manager) {
            t.start();
            waitFor(() -> t.getState() == Thread.State.BLOCKED);
            manager.onContentDirty();
        }
        // After the lock is released, the first reload ends with the version it read; a second
        // reload must return a different one, showing the dirty mark was kept.
        waitFor(() -> !t.isAlive());
        onWorker(() -> versions[1] = clouds.reload());
        assertNotEquals(versions[0], versions[1]);
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals the given text,
     * checking the view itself before its children; returns null if there is none.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** A tap at x,y on the gallery's GL view, after a frame as the display draws it. */
    private static void tap(View gl, int x, int y) {
        // Draws one frame into a bitmap of the view's size, which is then dropped, before the
        // touch events arrive.
        gl.draw(new Canvas(Bitmap.createBitmap(gl.getWidth(), gl.getHeight(), Bitmap.Config.ARGB_8888)));
        // DOWN then UP at the same point with event times of 0 and meta state 0, so a plain tap
        // with no movement.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            gl.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    /**
     * The drawer's tag someone row opens the untagged clouds to pick from, once opted in; a tap picks one, it is named
     * through TagPersonDialog and its person album opens; the drawer's row for that person opens it again.
     */
    @Test
    public void drawerTagsSomeoneAndOpensThePersonAlbum() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        ListView drawer = gallery.findViewById(R.id.left_drawer);
        CustomArrayAdapter rows = (CustomArrayAdapter) drawer.getAdapter();
        // getPosition(6) finds the row whose item is 6; the drawer's rows fill in later, so the
        // test waits for that row before clicking it with 6 as its id.
        waitFor(() -> rows.getPosition(6) >= 0);
        drawer.performItemClick(null, rows.getPosition(6), 6);
        // Not opted in yet: the opt-in prompt comes first.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        PeopleCloudSetPage page = (PeopleCloudSetPage) gallery.getStateManager().getTopState();
        // Both clouds are loaded once the page has a set at index 1.
        waitFor(() -> page.getMediaSet(1) != null);
        Button next = button(gallery.getWindow().getDecorView(), gallery.getString(R.string.next));
        // Next stays disabled until a cloud is picked.
        assertTrue(!next.isEnabled());
        View gl = gallery.findViewById(R.id.gl_root_view);
        // The y coordinate is one pixel below the action bar, at the horizontal centre.
        tap(gl, gl.getWidth() / 2, gallery.getGalleryActionBar().getHeight() + 1); // the first cloud
        assertTrue(next.isEnabled());
        next.performClick();

        // The naming dialog is the newest one; the name goes into its text field, then OK confirms
        // it.
        TagPersonDialog dialog = (TagPersonDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.hlr_dialog_text)).setText("Cem");
        dialog.findViewById(R.id.btn_ok).performClick();
        // The person album replaces the cloud page only some time after OK, so the test polls for
        // it.
        waitFor(() -> gallery.getStateManager().getTopState() instanceof PeopleAlbumPage);
        PeopleAlbumPage album = (PeopleAlbumPage) gallery.getStateManager().getTopState();
        // Two items: the named face's two pictures.
        waitFor(() -> album.mLoader.withoutHeaderSize() == 2);
        assertEquals("Cem", album.mMediaSet.getName());
        assertEquals(2, gallery.getStateManager().getStateCount());
        // The people set holds the person with that face's pictures, and the other cloud stays untagged.
        MediaSet people = gallery.getDataManager().getMediaSet("/" + PeopleSource.PREFIX);
        MediaSet untagged = gallery.getDataManager().getMediaSet(PeopleCloudsSource.getPathForUntagged());
        // Both sets reload in one worker run before their children are read.
        onWorker(() -> { people.reload(); untagged.reload(); });
        assertEquals("Cem", people.getSubMediaSet(0).getName());
        Set<String> pictures = names(people.getSubMediaSet(0));
        // Which face became the first cloud is not fixed, so either face's pair of pictures is
        // accepted.
        assertTrue(pictures.equals(Set.of("a1.jpg", "a2.jpg")) || pictures.equals(Set.of("b1.jpg", "b2.jpg")));
        assertEquals(1, untagged.getSubMediaSetCount());
        // A negative person id marks the cloud left over as untagged.
        assertTrue(((PeopleCloudAlbum) untagged.getSubMediaSet(0)).getPersonId() < 0);

        // The drawer gains a row for the new person, eight in all; row 6 is then clicked with its
        // item as the id argument.
        waitFor(() -> rows.getCount() == 8);
        drawer.performItemClick(null, 6, rows.getItem(6));
        PeopleAlbumPage again = (PeopleAlbumPage) gallery.getStateManager().getTopState();
        // Opened from the drawer, the album is the only page on the stack, where the naming flow
        // left two.
        assertEquals(1, gallery.getStateManager().getStateCount());
        waitFor(() -> again.mLoader.withoutHeaderSize() == 2);
        assertEquals(album.mMediaSet, again.mMediaSet);
    }

    /**
     * The person album's Add faces opens the person's clouds (picked) and the untagged ones; the untagged cloud picked
     * and Done, its pictures join the person's album.
     */
    @Test
    public void addFacesJoinsACloudToThePersonAlbum() {
        // Writing the opt-in flag directly skips the prompt that the drawer test had to answer.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("people_tagging_opt_in", true).commit();
        List<Long> cloud = new ArrayList<>();
        // The first cloud's cluster ids, read on a worker, become the new album's faces.
        onWorker(() -> cloud.addAll(FRCloudsManager.getInstance(app).getClouds().get(0).getClusterIds()));
        long[] person = {0};
        // person starts at 0; the wait below ends when the finished callback stores the new id.
        FRPeopleManager.getInstance(app).createAlbum("Bea", cloud, new FRPeopleManager.CreateAlbumListener() {
            @Override public void onAlbumCreationStarted() { }
            @Override public void onAlbumCreationFinished(long personId) { person[0] = personId; }
        });
        waitFor(() -> person[0] != 0);
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        Bundle data = new Bundle();
        // The page finds its set through the person's path, given as a string under the album
        // page's key.
        data.putString(AlbumPage.KEY_MEDIA_PATH, PeopleSource.getPathForId(person[0]).toString());
        gallery.showOnly(PeopleAlbumPage.class, data);
        PeopleAlbumPage album = (PeopleAlbumPage) gallery.getStateManager().getTopState();
        // The album loaded, the action bar shows the person's name.
        waitFor(() -> album.mLoader.withoutHeaderSize() == 2 && "Bea".contentEquals(gallery.getActionBar().getTitle()));

        shadowOf(gallery).clickMenuItem(R.id.action_add_faces);
        PeopleCloudSetPage page = (PeopleCloudSetPage) gallery.getStateManager().getTopState();
        waitFor(() -> page.getMediaSet(1) != null);
        // The person's cloud and the untagged one come in no fixed order, so the untagged one's
        // index is found from its negative person id.
        int untagged = ((PeopleCloudAlbum) page.getMediaSet(0)).getPersonId() < 0 ? 0 : 1;
        View gl = gallery.findViewById(R.id.gl_root_view);
        // For index 0 this taps at a sixth of the view's height, and for index 1 at half of it.
        tap(gl, gl.getWidth() / 2, gl.getHeight() * (2 * untagged + 1) / 6);
        button(gallery.getWindow().getDecorView(), gallery.getString(R.string.done)).performClick();
        // Back on the album page, 4 items: the person's 2 pictures plus the 2 of the joined cloud.
        waitFor(() -> gallery.getStateManager().getTopState() == album && album.mLoader.withoutHeaderSize() == 4);
    }

    /** A person's rate set on a reel after the face service restarted (its reels read back from storage) remakes it. */
    @Test
    public void aReelsPersonRateAfterARestartRemakesTheReel() {
        // Synchronized, because waitFor reads its size while the listener adds reels to it.
        List<HighlightReelParameters> made = Collections.synchronizedList(new ArrayList<>());
        HighlightReelProxy.HighlightReelListener listener = new HighlightReelProxy.HighlightReelListener() {
            @Override public void onGenerationStarted(int sessionId) { }
            @Override public void onGenerationFinished(int sessionId, HighlightReelParameters params, HighlightReelIndex tracks) { made.add(params); }
        };
        HighlightReelProxy first = new HighlightReelProxy(app);
        first.setHighlightReelListener(listener);
        // The first proxy makes a reel from an empty media array; its session id is then used by
        // the second proxy.
        int session = first.createHighlightReel(new HighlightReelMedias[0], 0);
        waitFor(() -> made.size() == 1);
        // A new proxy with the same listener acts as the restarted service.
        HighlightReelProxy restarted = new HighlightReelProxy(app);
        restarted.setHighlightReelListener(listener);
        Cloud bea = new Cloud(1, new long[] {1}, 1, 1f);
        restarted.updateHighlightReelPersons(session, new Cloud[] {bea});
        waitFor(() -> made.size() == 2);
        // The second reel made must list exactly the cloud that was passed in as its people.
        assertEquals(List.of(bea), made.get(1).getPersonAppearanceList());
    }
}
