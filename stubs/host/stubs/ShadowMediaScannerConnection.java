package stubs;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.android.providers.media.MediaProvider;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in: the system's media scanner, which Robolectric only records. A scanned file goes into the
 * media-provider stand-in, and the caller hears its content Uri (null for a file the provider doesn't take).
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            Uri uri = MediaProvider.addFile(context, new File(path), System.currentTimeMillis());
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
