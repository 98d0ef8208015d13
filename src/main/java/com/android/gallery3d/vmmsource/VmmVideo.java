/*
 * Represents a cloud movie. It is built either from its id, by querying the album map and reading
 * the first row, or from a cursor the caller has already positioned. Either way, loadFromCursor
 * fills the shared fields. The thumbnail is decoded from smallImageUrl, a large image is refused,
 * and playback asks the VMM app for a link using the item's download data. A single ext-operations
 * object is kept per item and reused.
 */
package com.android.gallery3d.vmmsource;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.os.Bundle;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.DecodeUtils;
import com.android.gallery3d.data.MediaExtOperations;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.ThreadPool;
import com.motorola.vzw.vmm.util.VMM;
import com.motorola.vzw.vmm.util.VMMAppDefines;
import com.motorola.vzw.vmm.util.VMMProviderUtils;

/**
 * A movie of a cloud album. It shows its cloud thumbnail and plays from the link the VMM app
 * answers to a progressive download request (VmmMediaExtOperations.getPdlLink waits for it).
 */
public class VmmVideo extends VmmMediaItem {
    /**
     * VmmSource maps children of this path, such as "/vmm/video/item/7", to VmmVideo.
     */
    static final Path ITEM_PATH = Path.fromString("/vmm/video/item");

    private final GalleryApp mApplication;

    public VmmVideo(Path path, GalleryApp application, int id) {
        super(path, nextVersionNumber());
        mApplication = application;
        ContentResolver resolver = application.getContentResolver();
        Cursor cursor = VmmAlbum.getItemCursor(resolver, VMM.VMMGallery.VOSAlbumMap.CONTENT_URI,
                VmmUtils.MediaHelper.VMM_MEDIA_PROJECTION, id);
        if (cursor == null) throw new RuntimeException("cannot get cursor for: " + path);
        try {
            // On a fresh cursor moveToNext lands on the first row, so an empty result throws. The
            // cursor is closed in every case.
            if (!cursor.moveToNext()) throw new RuntimeException("cannot find data for: " + path);
            loadFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * The caller positions the cursor and still owns it, so it is left open here.
     */
    public VmmVideo(Path path, GalleryApp application, Cursor cursor) {
        super(path, nextVersionNumber());
        mApplication = application;
        loadFromCursor(cursor);
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(final int type) {
        return new ThreadPool.Job<Bitmap>() {
            public Bitmap run(ThreadPool.JobContext jc) {
                // With no thumbnail URL the job yields a null bitmap instead of failing.
                if (smallImageUrl == null) return null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The requested type picks the target size through VmmImage.getTargetSize, and the
                // image is decoded in ARGB_8888.
                return DecodeUtils.requestDecode(jc, smallImageUrl, options,
                        VmmImage.getTargetSize(type));
            }
        };
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        // A movie has no tiled large image, so this always throws.
        throw new UnsupportedOperationException("Cannot request a large image of a video");
    }

    /** Asks the VMM app for the movie's streaming link; the answer comes by broadcast. */
    @Override
    public Uri getPlayUri() {
        Bundle appBundle = new Bundle();
        // The bundle carries this item's path string, for example "/vmm/video/item/7", alongside
        // the request.
        appBundle.putString("RECORD_POS", mPath.toString());
        return VMMProviderUtils.getMedia(mApplication.getAndroidContext(), VMMAppDefines.APP_ID_GALLERY,
                getDownloadDataObjectFromCursor(), appBundle);
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_VIDEO;
    }

    @Override
    public int getSupportedOperations() {
        // Delete and share rely on the VMM app through the download data, which is why no edit,
        // rotate or crop flag is offered.
        return SUPPORT_DELETE | SUPPORT_SHARE | SUPPORT_PLAY | SUPPORT_INFO;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public MediaExtOperations getMediaExtOperations(Activity context) {
        // The first call creates the object; later calls reuse it and only point it at the current
        // activity, so it does not keep acting on an earlier one.
        if (mMediaExtOperations == null) {
            mMediaExtOperations = new VmmMediaExtOperations(context, this);
        } else {
            mMediaExtOperations.setContext(context);
        }
        return mMediaExtOperations;
    }
}
