/*
 * Tests the drawer's albums page, and a cloud album's pictures on the photo page and on deletion.
 * Before each test the static path tree is cleared, the media and protected-picture providers are
 * registered, one protected picture is added, and a cloud album "trip" named Trip is installed
 * under the files folder. Trip holds beach at time 2000 and park at 1000. Then the gallery is
 * started. The helpers go from the drawer's albums row to Trip, then to its newest picture, each
 * waiting through GalleryStartTest.waitFor.
 */
package com.android.gallery3d.app;

import static com.android.gallery3d.app.GalleryStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.providers.media.MediaProvider;
import com.motorola.MotGallery2.R;
import com.motorola.android.provider.MotoDrmProvider;
import com.motorola.vzw.vmm.VmmApp;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The drawer's albums with a protected picture and a cloud album of two pictures. */
@RunWith(RobolectricTestRunner.class)
public class CloudAlbumSetTest {
    /**
     * The cloud's files live under this folder; the delete test checks trip/beach.jpg there.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final File mCloud = new File(mApp.getFilesDir(), "cloud");
    private Gallery mGallery;

    @Before
    public void setUp() throws Exception {
        // Paths keep their objects: each test starts from fresh ones.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(Path.class, "sRoot"),
                "mChildren", null);
        MediaProvider.register();
        MotoDrmProvider.register();
        // The one protected picture that the secure set's count of 1 expects.
        MotoDrmProvider.addImage(mApp, new File("src/test/resources/media/picnic.jpg"),
                "image/jpeg");
        VmmApp vmm = VmmApp.install(mApp, mCloud);
        vmm.addAlbum("trip", "Trip", 1);
        // beach's time 2000 is later than park's 1000, so beach is the album's newest item, which
        // is the one openCloudPicture opens.
        vmm.addMedia("trip", new File("src/test/resources/media/beach.jpg"), 2000L);
        vmm.addMedia("trip", new File("src/test/resources/media/park.jpg"), 1000L);
        mGallery = Robolectric.buildActivity(Gallery.class, new Intent(Intent.ACTION_MAIN))
                .setup().get();
    }

    private ActivityState top() {
        return mGallery.getStateManager().getTopState();
    }

    /** The drawer's albums row: the secure pictures, the cloud's two all-albums, then Trip. */
    private AlbumSetPage openAlbums() {
        ListView drawer = mGallery.findViewById(R.id.left_drawer);
        // The row's position is looked up in the adapter rather than fixed, so the test follows
        // the drawer's ordering.
        int albums = ((CustomArrayAdapter) drawer.getAdapter()).getPosition(11);
        drawer.performItemClick(null, albums, albums);
        AlbumSetPage set = (AlbumSetPage) top();
        // Waiting for set 3, Trip, means all four sets ahead of it have loaded too.
        waitFor(() -> set.getMediaSet(3) != null);
        return set;
    }

    /** Opens the newest picture of the cloud album Trip on the photo page. */
    private PhotoPage openCloudPicture() {
        openAlbums().onClick(3);
        AlbumPage album = (AlbumPage) top();
        // The album must report both cloud pictures and have slot 1 loaded before the tap. Slot 1
        // holds the newest item, beach.
        waitFor(() -> album.mLoader.withoutHeaderSize() == 2 && album.mLoader.get(1) != null);
        album.onSingleTapUp(1, -1);
        return (PhotoPage) top();
    }

    @Test
    public void albumsShowTheSecureSetAndTheCloudAlbum() {
        AlbumSetPage set = openAlbums();
        assertEquals("Secure pictures", set.getMediaSet(0).getName());
        assertEquals(1, set.getMediaSet(0).getMediaItemCount());
        assertEquals("Trip", set.getMediaSet(3).getName());
        assertEquals(2, set.getMediaSet(3).getMediaItemCount());
    }

    @Test
    public void openingACloudPictureDownloadsAndShowsIt() {
        PhotoPage photo = openCloudPicture();
        // The photo page's path string is resolved back to its media item through the data
        // manager.
        MediaItem beach = (MediaItem) mGallery.getDataManager()
                .getMediaObject(photo.getData().getString(PhotoPage.KEY_MEDIA_ITEM_PATH));
        assertEquals("beach", beach.getName());
        // First the cloud's small picture, enlarged, then the downloaded one.
        waitFor(() -> photo.mTexture != null && photo.mTexture.getWidth() == 320);
        // The download leaves a local file at the item's file path.
        assertTrue(new File(beach.getFilePath()).exists());
        // The next reader finds the downloaded copy in the provider.
        String copy = beach.getFilePath();
        // getMediaItem(0, 1) fetches one item from the start of Trip, beach again. A fresh albums
        // page must report the same local path.
        assertEquals(copy, openAlbums().getMediaSet(3).getMediaItem(0, 1).get(0).getFilePath());
    }

    @Test
    public void deletingACloudPictureReportsProgressAndRemovesIt() {
        openCloudPicture();
        // Deleting from the photo page shows a progress dialog sized to the single picture on the
        // page, hence a max of 1.
        shadowOf(mGallery).clickMenuItem(R.id.action_delete);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, dialog.getMax());
        // Idling the main looper lets the deletion finish, and the dialog closes.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        AlbumPage album = (AlbumPage) top();
        // After the delete the album page is on top, with only park left in Trip.
        waitFor(() -> album.mLoader.withoutHeaderSize() == 1);
        assertFalse(new File(mCloud, "trip/beach.jpg").exists());
    }
}
