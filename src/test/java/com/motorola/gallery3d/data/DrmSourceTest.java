/*
 * Checks that the "/drm/all" set gathers protected media from two providers. Protected pictures
 * come from the DRM store and protected videos from the media provider. Both providers are
 * registered, two pictures go into the store, and two videos go into the media provider, one plain
 * and one marked with drm_type. The set is then loaded and its two sub-sets checked: paging,
 * resolving a store Uri to its item, and a deletion reaching the set once the main looper has run.
 */
package com.motorola.gallery3d.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.providers.media.MediaProvider;
import com.motorola.android.provider.MotoDrmProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Protected pictures from the DRM store and protected videos from the media provider. */
@RunWith(RobolectricTestRunner.class)
public class DrmSourceTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    /**
     * Writes 120 zero bytes under the given name in the app's files directory, replacing any
     * earlier file of that name, and returns it; only the files' presence and names matter here.
     */
    private File file(String name) throws IOException {
        File file = new File(mContext.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[120]);
        }
        return file;
    }

    @Test
    public void secureSetHoldsProtectedPicturesAndVideos() throws IOException {
        System.gc();
        // Both providers are registered before any insert, so the inserts below and the data
        // manager's queries reach them.
        MediaProvider.register();
        MotoDrmProvider.register();
        DataManager dataManager = ((GalleryApp) mContext).getDataManager();
        Uri picture = MotoDrmProvider.addImage(mContext, file("ticket.jpg"), "image/jpeg");
        MotoDrmProvider.addImage(mContext, file("poster.jpg"), "image/jpeg");
        // An unmarked video, added so the test can show that the videos sub-set leaves it out.
        MediaProvider.addFile(mContext, file("plain.mp4"), 1000L);
        ContentValues video = new ContentValues();
        video.put("_data", file("movie.mp4").getPath());
        video.put("mime_type", "video/mp4");
        // The drm_type value 1 is what marks this row as protected, unlike plain.mp4 above.
        video.put("drm_type", 1);
        mContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);

        // The set is fetched by path and must be reloaded before its name, counts or items are
        // read.
        MediaSet secure = dataManager.getMediaSet("/drm/all");
        secure.reload();
        assertEquals("Secure", secure.getName());
        assertTrue(secure.isDrm());
        assertEquals(2, secure.getSubMediaSetCount());
        // Sub-set order is fixed by the test: index 0 holds pictures and index 1 holds videos.
        MediaSet pictures = secure.getSubMediaSet(0);
        MediaSet videos = secure.getSubMediaSet(1);
        assertEquals("Secure pictures", pictures.getName());
        assertEquals(2, pictures.getMediaItemCount());
        // Only the video marked as protected is in the set.
        assertEquals(1, videos.getMediaItemCount());
        // The call asks for up to 5 items from index 0, and only one comes back; the item's name
        // is the file name without its extension.
        assertEquals("movie", videos.getMediaItem(0, 5).get(0).getName());

        // A page of pictures, and the item of a store Uri.
        MediaItem second = pictures.getMediaItem(1, 1).get(0);
        // getMediaItem(1, 1) returns one item starting at index 1, so the test expects the
        // pictures in the order they were added, with poster second.
        assertEquals("poster", second.getName());
        // findPathByUri maps the store Uri and its MIME type to a data-manager path, and
        // getMediaObject turns that path back into the item.
        MediaItem ticket = (MediaItem) dataManager.getMediaObject(
                dataManager.findPathByUri(picture, "image/jpeg"));
        assertEquals("ticket", ticket.getName());
        assertEquals(picture, ticket.getContentUri());

        // Deleting a picture reaches the album and the set through the observers.
        ticket.delete();
        // Running the main looper delivers the change notifications posted by the delete; the
        // reload below depends on them to see one picture instead of two.
        shadowOf(Looper.getMainLooper()).idle();
        secure.reload();
        assertEquals(1, pictures.getMediaItemCount());
        assertEquals("poster", pictures.getMediaItem(0, 5).get(0).getName());
    }
}
