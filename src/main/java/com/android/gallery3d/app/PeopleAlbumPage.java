package com.android.gallery3d.app;

import android.os.Bundle;

/**
 * The pictures of one tagged person (KEY_MEDIA_PATH "/people/<id>"), shown as the events timeline
 * of that album.
 */
public class PeopleAlbumPage extends AlbumPage {
    @Override
    protected void onCreate(Bundle data, Bundle storedState) {
        Bundle unified = new Bundle(data);
        unified.putString(KEY_MEDIA_PATH, FilterUtils.switchClusterPath(
                data.getString(KEY_MEDIA_PATH), FilterUtils.CLUSTER_BY_UNIFIED));
        super.onCreate(unified, storedState);
    }
}
