package com.android.gallery3d.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.PeopleCloudsSource;
import com.motorola.MotGallery2.R;

/**
 * The pictures of one tagged person (KEY_MEDIA_PATH "/people/<id>"), shown as the events timeline
 * of that album under the person's name. Its menu's Add faces picks more clouds for the person.
 */
public class PeopleAlbumPage extends AlbumPage {
    private long mPersonId;

    @Override
    protected void onCreate(Bundle data, Bundle storedState) {
        String[] segments = Path.fromString(data.getString(KEY_MEDIA_PATH)).split();
        // A face cloud's page ("/peopleclouds/cloud/<id>") is handed its person, if any, in its data.
        mPersonId = segments[0].equals("people") ? Long.parseLong(segments[1])
                : data.getLong(PeopleCloudSetPage.PERSON_ID, -1);
        Bundle unified = new Bundle(data);
        unified.putString(KEY_MEDIA_PATH, FilterUtils.switchClusterPath(
                data.getString(KEY_MEDIA_PATH), FilterUtils.CLUSTER_BY_UNIFIED));
        super.onCreate(unified, storedState);
    }

    @Override
    public void onLoadingFinished(boolean loadingFailed) {
        super.onLoadingFinished(loadingFailed);
        mActivity.setTitle(mMediaSet.getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivity.setTitle(R.string.app_name);
    }

    @Override
    protected boolean onCreateActionBar(Menu menu) {
        mActivity.getMenuInflater().inflate(R.menu.people_album, menu);
        return true;
    }

    /** Add faces: the person's clouds (picked) and the untagged ones, to pick more of that face. */
    @Override
    protected boolean onItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_add_faces) return false;
        Bundle data = new Bundle();
        data.putString(AlbumSetPage.KEY_MEDIA_PATH, PeopleCloudsSource.getPathForPerson(mPersonId));
        data.putBoolean(Gallery.KEY_GET_CONTENT, true);
        data.putLong(PeopleCloudSetPage.PERSON_ID, mPersonId);
        data.putString(PeopleCloudSetPage.PERSON_NAME, mMediaSet.getName());
        mActivity.getStateManager().startState(PeopleCloudSetPage.class, data);
        return true;
    }
}
