/*
 * Looks up and loads album art through a ContentResolver, addressing the media store either by
 * album id or, when the album id is negative, by song id. isAlbumArtExist only tries to open a
 * file descriptor and closes it again. getAlbumArt decodes the art as an RGB_565 bitmap and
 * rescales it to a fixed square thumbnail. When the stream path throws, it falls back to
 * getArtworkFromFile, which reads through a file descriptor instead. Every path returns false or
 * null, not an exception, when no art can be opened.
 */
package com.motorola.Dlna;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MusicUtil {
    private static final String TAG = "MusicUtil";
    private static final boolean DEBUG = false;

    /**
     * A song id plus "/albumart" is appended to this base, e.g. song 42 gives
     * ".../audio/media/42/albumart".
     */
    private static final String BASE_URI_STRING =
        "content://media/external/audio/media/";

    /**
     * An album id is appended to this URI as a path segment by ContentUris.withAppendedId.
     */
    private static final Uri ARTWORK_URI =
        Uri.parse("content://media/external/audio/albumart");

    /**
     * Decoded art is scaled to exactly this width and height.
     */
    public static final int THUMBNAIL_TARGET_SIZE = 96;

    /**
     * Check whether album art can be opened for a given album.
     *
     * @param songId the song ID
     * @param albumId the album ID
     * @return true if the album art of the given album can be opened.
     */
    public static boolean isAlbumArtExist(ContentResolver cr, long songId, long albumId) {
        ParcelFileDescriptor pfd = null;

        // A negative id means "not given"; at least one of the two ids must be non-negative.
        if (songId < 0 && albumId < 0) {
            Log.e(TAG, "Must specify an album or a song id");
            return false;
        }

        try {
            // A non-negative album id takes precedence; the song-based URI is used only when the
            // album id is negative.
            if (albumId < 0) {
                Uri uri = Uri.parse(BASE_URI_STRING + songId + "/albumart");
                pfd = cr.openFileDescriptor(uri, "r");
                if (pfd != null) {
                     return true;
                }
            } else {
                Uri uri = ContentUris.withAppendedId(ARTWORK_URI, albumId);
                Log.i(TAG, "URI is" + uri);
                pfd = cr.openFileDescriptor(uri, "r");
                if (pfd != null) {
                     return true;
                }
            }

        } catch (FileNotFoundException ex) {
            // A missing art file is reported as false; other exceptions are not caught here.
            return false;

        } finally {
            // The descriptor is closed even on the true paths, because finally runs after the
            // return value is chosen.
            try {
                if (pfd != null)
                    pfd.close();

            } catch (IOException ex) {
            }
        }

        return false;
    }


    public static Bitmap getAlbumArt(ContentResolver cr, long songId, long albumId) {
        Bitmap bm = null;

        if (songId < 0 && albumId < 0) {
            Log.e(TAG, "Must specify an album or a song id");
            return null;
        }

        // With no album id, the file-descriptor reader is used directly and the stream path is
        // skipped.
        if (albumId < 0) {
            return getArtworkFromFile(cr, songId, albumId);
        } else {
            Uri uri = ContentUris.withAppendedId(ARTWORK_URI, albumId);
            Log.i(TAG, "URI here getalbuart is" + uri);
            InputStream in = null;
            try {
                in = cr.openInputStream(uri);
                // Decoding uses the shared RGB_565, non-dithered options defined at the bottom of
                // the class.
                bm = BitmapFactory.decodeStream(in, null, sBitmapOptions);
                if (bm != null) {
                    // Any size other than 96x96 is stretched to 96x96 without keeping the aspect
                    // ratio, e.g. 200x100 becomes 96x96. The source is recycled only when scaling
                    // returned a different bitmap, so a returned bitmap is never one that was
                    // recycled.
                    if (bm.getHeight() != THUMBNAIL_TARGET_SIZE || bm.getWidth() != THUMBNAIL_TARGET_SIZE) {
                        Bitmap bm1 = Bitmap.createScaledBitmap(bm, THUMBNAIL_TARGET_SIZE, THUMBNAIL_TARGET_SIZE, true);
                        if (bm1 != null) {
                            if (bm1 !=bm) {
                                bm.recycle();
                            }
                            bm = bm1;
                        }
                    }
                    return bm;
                }
                // A stream that opens but does not decode gives null, with no fallback to the
                // descriptor path.
                return null;
            } catch (Exception ex) {
                // Any failure while opening or decoding the stream retries the same art through a
                // file descriptor.
                return getArtworkFromFile(cr, songId, albumId);
            } finally {
                try {
                    if (in != null)
                        in.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    // Reads album art through a file descriptor, scaled to the thumbnail size
    private static Bitmap getArtworkFromFile(ContentResolver cr, long songId, long albumId) {
        ParcelFileDescriptor pfd = null;


        try {
            Uri uri;
            // Chooses the URI the same way as isAlbumArtExist: album id when non-negative,
            // otherwise the song id.
            if (albumId < 0) {
                uri = Uri.parse(BASE_URI_STRING + songId + "/albumart");
            } else {
                uri = ContentUris.withAppendedId(ARTWORK_URI, albumId);
            }
            Log.i(TAG, "URI here getartwork is" + uri);
            pfd = cr.openFileDescriptor(uri, "r");
            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                Bitmap bm = BitmapFactory.decodeFileDescriptor(fd, null, sBitmapOptions);
                if (bm != null) {
                    if (bm.getHeight() != THUMBNAIL_TARGET_SIZE || bm.getWidth() != THUMBNAIL_TARGET_SIZE) {
                        Bitmap bm1 = Bitmap.createScaledBitmap(bm, THUMBNAIL_TARGET_SIZE, THUMBNAIL_TARGET_SIZE, true);
                        // The original is recycled and replaced only when scaling produced a new
                        // bitmap; otherwise the unscaled bitmap is returned as it is.
                        if (bm1 != null && bm1 != bm) {
                            bm.recycle();
                            bm = bm1;
                        }
                    }
                    return bm;
                }
            }

        } catch (Exception ex) {
            Log.i(TAG, "artwork not present or unable to open db");
        } finally {
            try {
                if (pfd != null) {
                    pfd.close();
                    pfd = null;
                }
            } catch (IOException ex) {
                /* ignore */
            }
        }
        return null;
    }

    /**
     * Shared by all decodes in this class; RGB_565 stores two bytes per pixel instead of four,
     * which halves the memory a thumbnail takes.
     */
    private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
    static {
        sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        sBitmapOptions.inDither = false;
    }
}
