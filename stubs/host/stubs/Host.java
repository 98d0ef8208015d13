package stubs;

import android.content.Context;

import java.io.File;

/** Host stand-in: what the phone holds before the app starts (media files, other apps' providers). */
public final class Host {

    private Host() {
    }

    /** Puts the media files of a folder into the media provider, as the phone's media scanner does. */
    public static void loadMedia(Context context, File folder) {
        throw new UnsupportedOperationException("no media provider stand-in yet: " + folder);
    }
}
