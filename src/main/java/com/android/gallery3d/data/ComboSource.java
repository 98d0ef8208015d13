/*
 * Turns /combo paths into combined sets. The matched kind picks the result: a merged album for
 * /combo/item/{...}, or a ComboAlbumSet for /combo/{...}. Each path in the braces is first
 * resolved through the DataManager.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;

/**
 * Albums made of several sets: /combo/item/{<path>,<path>,...} holds the items of all of them,
 * newest first; /combo/{<path>,<path>,...} the albums of several album sets.
 */
public class ComboSource extends MediaSource {
    private static final int COMBO_ALBUM = 0;
    private static final int COMBO_ALBUMSET = 1;

    private final GalleryApp mApplication;
    private final PathMatcher mMatcher = new PathMatcher();

    public ComboSource(GalleryApp application) {
        super("combo");
        mApplication = application;
        mMatcher.add("/combo/item/*", COMBO_ALBUM);
        mMatcher.add("/combo/*", COMBO_ALBUMSET);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        int kind = mMatcher.match(path);
        if (kind == PathMatcher.NOT_FOUND) throw new RuntimeException("bad path: " + path);
        // The one wildcard holds the brace sequence, which is split into its member paths in their
        // written order.
        String[] paths = Path.splitSequence(mMatcher.getVar(0));
        MediaSet[] sets = new MediaSet[paths.length];
        for (int i = 0; i < paths.length; i++) {
            sets[i] = mApplication.getDataManager().getMediaSet(paths[i]);
        }
        return kind == COMBO_ALBUM ? new LocalMergeAlbum(path, sets, 0)
                : new ComboAlbumSet(path, sets);
    }
}
