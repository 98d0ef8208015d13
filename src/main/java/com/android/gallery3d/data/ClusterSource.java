package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;

/**
 * Sets made by clustering another set: /cluster/{<base path>}/unified is the base set's items
 * grouped into events (UnifiedClusterAlbumSet), and /cluster/{<base path>}/unified/<i> its i-th
 * event.
 */
public class ClusterSource extends MediaSource {
    private static final int CLUSTER_UNIFIED_SET = 0;
    private static final int CLUSTER_UNIFIED_ALBUM = 1;

    private final GalleryApp mApplication;
    private final PathMatcher mMatcher = new PathMatcher();

    public ClusterSource(GalleryApp application) {
        super("cluster");
        mApplication = application;
        mMatcher.add("/cluster/*/unified", CLUSTER_UNIFIED_SET);
        mMatcher.add("/cluster/*/unified/*", CLUSTER_UNIFIED_ALBUM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        DataManager dataManager = mApplication.getDataManager();
        switch (mMatcher.match(path)) {
            case CLUSTER_UNIFIED_SET: {
                String[] base = Path.splitSequence(mMatcher.getVar(0));
                return new UnifiedClusterAlbumSet(path, mApplication,
                        dataManager.getMediaSet(base[0]));
            }
            case CLUSTER_UNIFIED_ALBUM: {
                // The events are made when their set reloads.
                dataManager.getMediaSet(path.getParent()).reload();
                MediaObject album = path.getObject();
                if (album == null) throw new RuntimeException("no such event: " + path);
                return album;
            }
            default:
                throw new RuntimeException("bad path: " + path);
        }
    }
}
