/*
 * Installs VmmApp over a "cloud" folder in the app's files directory. The folder holds an album
 * "trip" with two JPEGs and one movie under VmmApp.ALL_MOVIES, and a gallery activity is created
 * over it. The tests reach the items through the DataManager's /vmm sets and drive their media ext
 * operations. Playing a video starts a VIEW intent on the cloud file, and a missing file ends in a
 * toast. Sync shows a progress dialog until the looper has run, and share starts the send intent
 * with a local copy.
 */
package com.android.gallery3d.vmmsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.android.gallery3d.app.AbstractGalleryActivity;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaExtOperations;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.motorola.vzw.vmm.VmmApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The cloud's own operations, answered by the VMM app. */
@RunWith(RobolectricTestRunner.class)
public class VmmMediaExtOperationsTest {
    /**
     * The cloud's storage folder; the tests build expected URIs from files under it and delete one
     * of them.
     */
    private final File mCloud = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cloud");
    private Activity mActivity;

    /** A JPEG picture of the given size. */
    private static File picture(File folder, String name, int width, int height) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The JPEG's pixel size is the width and height given; quality 90.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Before
    public void setUp() throws IOException {
        System.gc();
        VmmApp vmm = VmmApp.install(RuntimeEnvironment.getApplication(), mCloud);
        // The album "trip" gets lake.jpg dated 2000 and hill.jpg dated 1000; the clip goes to the
        // all-movies album.
        vmm.addAlbum("trip", "Trip", 1);
        // Source files sit in a "camera" folder beside the cloud folder, not inside it.
        File camera = new File(mCloud.getParentFile(), "camera");
        vmm.addMedia("trip", picture(camera, "lake.jpg", 32, 20), 2000L);
        vmm.addMedia("trip", picture(camera, "hill.jpg", 10, 8), 1000L);
        File clip = new File(camera, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[64]);
        }
        vmm.addMedia(VmmApp.ALL_MOVIES, clip, 3000L);
        mActivity = Robolectric.buildActivity(AbstractGalleryActivity.class).create().get();
    }

    /**
     * Reloads the top-level set so it reflects the VMM app's albums before taking the sub-set at
     * index.
     */
    private MediaSet album(String setPath, int index) {
        MediaSet set = ((GalleryApp) mActivity.getApplication()).getDataManager()
                .getMediaSet(setPath);
        set.reload();
        return set.getSubMediaSet(index);
    }

    @Test
    public void cloudVideoStreamsFromItsLinkAndAMissingOneIsReported() {
        // The first item of the first video sub-set, the only clip.
        MediaItem clip = album("/vmm/video", 0).getMediaItem(0, 1).get(0);
        MediaExtOperations operations = clip.getMediaExtOperations(mActivity);
        operations.handleServiceError();
        operations.getPdlLink();
        clip.getPlayUri();
        // Replies arrive through the main looper, so the started activity is read only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The VIEW intent points at the clip's file inside the cloud's all-movies folder.
        assertEquals(Uri.fromFile(new File(mCloud, VmmApp.ALL_MOVIES + "/clip.mp4")), play.getData());

        // Gone from the cloud: the VMM app's service error reaches the page as a message.
        new File(mCloud, VmmApp.ALL_MOVIES + "/clip.mp4").delete();
        // The same request sequence, now with the file gone.
        operations.getPdlLink();
        clip.getPlayUri();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Couldn't get it from the cloud.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncWaitsForTheAlbumsAndBothAllAlbums() {
        MediaSet cloud = ((GalleryApp) mActivity.getApplication()).getDataManager()
                .getMediaSet("/vmm/all");
        // sync on the top-level set shows a progress dialog at once.
        cloud.getMediaExtOperations(mActivity).sync();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // Running the looper lets the sync finish and dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareSendsTheFetchedCopy() {
        // Takes the first item of the image sub-set at index 1.
        MediaItem lake = album("/vmm/image", 1).getMediaItem(0, 1).get(0);
        // An explicit send intent; share must accept it and return true.
        Intent send = new Intent(Intent.ACTION_SEND).setClassName("org.mail", "org.mail.Compose");
        assertTrue(lake.getMediaExtOperations(mActivity).share(send));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("image/*", started.getType());
        // EXTRA_STREAM carries a file URI, and the copy must exist on disk.
        Uri copy = started.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(copy.getPath()).exists());
    }
}
