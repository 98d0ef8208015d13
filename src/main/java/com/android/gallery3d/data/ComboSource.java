package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;

/**
 * Albums made of several sets: /combo/item/{<path>,<path>,...} holds the items of all of them,
 * newest first.
 */
public class ComboSource extends MediaSource {
    private static final int COMBO_ALBUM = 0;

    private final GalleryApp mApplication;
    private final PathMatcher mMatcher = new PathMatcher();

    public ComboSource(GalleryApp application) {
        super("combo");
        mApplication = application;
        mMatcher.add("/combo/item/*", COMBO_ALBUM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        if (mMatcher.match(path) != COMBO_ALBUM) throw new RuntimeException("bad path: " + path);
        String[] paths = Path.splitSequence(mMatcher.getVar(0));
        MediaSet[] sets = new MediaSet[paths.length];
        for (int i = 0; i < paths.length; i++) {
            sets[i] = mApplication.getDataManager().getMediaSet(paths[i]);
        }
        return new LocalMergeAlbum(path, sets, 0);
    }
}
