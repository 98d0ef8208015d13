package com.android.gallery3d.app;

/**
 * Paths of a media set seen through a clustering: by album the set itself, by event (unified) the
 * set grouped into dated events with a header each, "/cluster/{base}/unified".
 */
public class FilterUtils {
    public static final int CLUSTER_BY_ALBUM = 1;
    public static final int CLUSTER_BY_UNIFIED = 1024;

    /** The base path clustered by kind (an unknown kind keeps the base). */
    public static String switchClusterPath(String base, int kind) {
        return kind == CLUSTER_BY_UNIFIED ? "/cluster/{" + base + "}/unified" : base;
    }
}
