package com.android.gallery3d.data;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Marks a media set dirty when the provider's content under a Uri changes, and tells the set's
 * listeners. A set asks isDirty() in reload(), which also clears the mark.
 */
public class ChangeNotifier {
    private final MediaSet mMediaSet;
    private final AtomicBoolean mContentDirty = new AtomicBoolean(true);

    public ChangeNotifier(MediaSet set, Uri uri, GalleryApp application) {
        mMediaSet = set;
        application.getDataManager().registerChangeNotifier(uri, this);
    }

    public ChangeNotifier(MediaSet set, Uri[] uris, GalleryApp application) {
        mMediaSet = set;
        for (Uri uri : uris) {
            application.getDataManager().registerChangeNotifier(uri, this);
        }
    }

    /** True once after each change (and at first). */
    public boolean isDirty() {
        return mContentDirty.compareAndSet(true, false);
    }

    /** Acts as if the content had changed, for changes that no observer sees. */
    public void fakeChange() {
        onChange(false);
    }

    protected void onChange(boolean selfChange) {
        if (mContentDirty.compareAndSet(false, true)) {
            mMediaSet.notifyContentChanged();
        }
    }
}
