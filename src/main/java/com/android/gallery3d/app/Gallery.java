/*
 * Starts the gallery's first page from the launching intent, and lets a navigation drawer switch
 * the page shown. onCreate builds the drawer from a fixed list of row codes and wires the two sort
 * buttons to the AlbumPage on top of the stack. It then calls startDefaultPage, which picks an
 * album set for GET_CONTENT or PICK, a PhotoPage for VIEW, and the camera roll otherwise.
 * onItemClick maps a drawer code to a media path, marks it selected in the adapter and hands it to
 * showOnly with the matching page class. The drawer adapter follows the activity's lifecycle: it
 * is resumed in onResume and destroyed in onDestroy.
 */
package com.android.gallery3d.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.PeopleCloudsSource;
import com.android.gallery3d.data.PeopleSource;
import com.android.gallery3d.ui.GLRoot;
import com.android.gallery3d.util.GalleryUtils;
import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.ui.PeopleTaggingOptDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The launcher. It opens the camera roll's timeline, with the navigation drawer beside it; picks
 * an item for GET_CONTENT and PICK (the albums first), and shows the item of a VIEW intent.
 */
public class Gallery extends AbstractGalleryActivity implements AdapterView.OnItemClickListener {
    /**
     * Put as true in a page's data when that page is started to pick an item: the GET_CONTENT/PICK
     * album set here, the tag-someone clouds, and PeopleAlbumPage's Add faces.
     */
    public static final String KEY_GET_CONTENT = "get-content";
    /**
     * Shared-preference flag that is set to true once the user answers yes in the opt-in dialog;
     * from then on, tag someone opens the clouds without asking.
     */
    private static final String PEOPLE_TAGGING_OPT_IN = "people_tagging_opt_in";

    private CustomArrayAdapter mDrawerAdapter;
    private DrawerLayout mDrawerLayout;
    /**
     * Package-visible so that other code in the package can reach the sort buttons' controller.
     */
    FloatingActionButtonController mFabController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Camera roll, highlight reels, videos, albums (CustomArrayAdapter's codes).
        mDrawerAdapter = new CustomArrayAdapter(this,
                new ArrayList<Integer>(Arrays.asList(1, 2, 3, 11)));
        // getActionBar() returns null under a theme without an action bar, so both action-bar
        // calls are guarded.
        if (getActionBar() != null) getActionBar().setHomeButtonEnabled(true);
        ListView drawer = (ListView) findViewById(R.id.left_drawer);
        drawer.setAdapter(mDrawerAdapter);
        drawer.setOnItemClickListener(this);
        mDrawerAdapter.create();
        if (getActionBar() != null) getActionBar().setDisplayHomeAsUpEnabled(true);
        // The sort button of the timeline (AlbumPage shows it): by event or by time.
        mFabController = new FloatingActionButtonController(this, this);
        findViewById(R.id.fab_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFabController.onAddButtonClicked(v);
            }
        });
        findViewById(R.id.fab_button_event).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFabController.onFabEventSelected();
                // The controller updates its buttons first, then the top timeline switches to
                // grouping by event.
                setGroupByTime(false);
            }
        });
        findViewById(R.id.fab_button_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFabController.onFabTimeSelected();
                setGroupByTime(true);
            }
        });
        mFabController.hide(false);
        startDefaultPage(); // the page stack keeps no saved state: a recreated activity starts afresh
    }

    /**
     * Does nothing unless the top page is an AlbumPage, so a sort tap over any other page is
     * ignored. The render-thread lock keeps frames from being drawn while the page regroups, and
     * the finally block releases it even if setGroupByTime throws.
     */
    private void setGroupByTime(boolean byTime) {
        ActivityState top = getStateManager().getTopState();
        if (!(top instanceof AlbumPage)) return;
        GLRoot root = getGLRoot();
        root.lockRenderThread();
        try {
            ((AlbumPage) top).setGroupByTime(byTime);
        } finally {
            root.unlockRenderThread();
        }
    }

    /**
     * The action bar's home button opens the drawer (at once: it needs no frames to slide in), or
     * closes it when it is open.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) return super.onOptionsItemSelected(item);
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START, false);
        }
        return true;
    }

    /**
     * Returns false here, so only an ACTION_VIEW intent reaches the view branch of
     * startDefaultPage; because the method is public and not final, a subclass can override it to
     * force that branch.
     */
    public boolean isGalleryInViewMode() {
        return false;
    }

    private void startDefaultPage() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action)) {
            String type = intent.resolveType(this);
            int typeBits = type == null ? DataManager.INCLUDE_ALL
                    : type.startsWith("image/") ? DataManager.INCLUDE_IMAGE
                    : type.startsWith("video/") ? DataManager.INCLUDE_VIDEO : DataManager.INCLUDE_ALL;
            Bundle data = new Bundle();
            data.putBoolean(KEY_GET_CONTENT, true);
            data.putString(AlbumSetPage.KEY_MEDIA_PATH, getDataManager().getTopSetPath(typeBits));
            getStateManager().startState(AlbumSetPage.class, data);
        } else if (Intent.ACTION_VIEW.equals(action) || isGalleryInViewMode()) {
            Uri uri = intent.getData();
            // A VIEW intent with no data Uri gives a null path, which takes the finish() branch
            // below.
            Path path = uri == null ? null : getDataManager().findPathByUri(uri, intent.getType());
            // A Uri that names no item (no source knows it, or no such row) ends the activity.
            if (path == null || getDataManager().getMediaObject(path) == null) {
                finish();
                return;
            }
            Bundle data = new Bundle();
            data.putString(PhotoPage.KEY_MEDIA_ITEM_PATH, path.toString());
            getStateManager().startState(PhotoPage.class, data);
        } else {
            // The camera roll row is marked selected before launching, so the drawer highlights
            // the page that is shown.
            mDrawerAdapter.setSelectedPath(Path.fromString(GalleryUtils.getCameraRollPath(this)));
            launchCameraRoll(null);
        }
    }

    /** A drawer row opens the page its code names (CustomArrayAdapter's codes). */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Turns the clicked row into its code; the switch below branches on that code, not on the
        // row position.
        int item = mDrawerAdapter.getItem(position);
        String path = null;
        switch (item) {
            case 1: // camera roll
                path = GalleryUtils.getCameraRollPath(this);
                break;
            case 2: // highlight reels
                path = GalleryUtils.getHLRPath(this);
                break;
            case 3: // videos
                path = GalleryUtils.getFilteredBucketPath(this, Integer.MAX_VALUE, false);
                break;
            case 11: // albums
                path = GalleryUtils.ALBUM_SET_PATH.toString();
                break;
            // Returns before the drawer closes and before any selection change, so the drawer
            // stays open while the people rows expand or collapse.
            case 5: // people header: shows or hides the people rows
                mDrawerAdapter.onPeopleHeaderClicked();
                return;
            case 6: // tag someone, once the user has opted in to people tagging
                // The drawer closes on both paths, whether or not the opt-in dialog is shown.
                mDrawerLayout.closeDrawers();
                if (GalleryUtils.getPreferencesFlag(this, PEOPLE_TAGGING_OPT_IN)) {
                    tagSomeone();
                    return;
                }
                // Choosing "not now" leaves the preference unset, so the dialog appears again on
                // the next tap.
                new PeopleTaggingOptDialog(this, new PeopleTaggingOptDialog.Listener() {
                    @Override
                    public void onYesImIn() {
                        // apply() writes in the background; tagSomeone does not read the flag, so
                        // it can run at once.
                        PreferenceManager.getDefaultSharedPreferences(Gallery.this).edit()
                                .putBoolean(PEOPLE_TAGGING_OPT_IN, true).apply();
                        tagSomeone();
                    }

                    @Override
                    public void onNotNow() {
                    }
                }).show();
                return;
            case 7: // people
                path = GalleryUtils.getPeoplePath(this);
                break;
            case 8: // people clouds
                path = PeopleCloudsSource.getBasePath();
                break;
            default: // a person
                // Codes outside the fixed ones are people rows. A row with no valid person id does
                // nothing and leaves the drawer open.
                if (mDrawerAdapter.getPersonId(item) == CustomArrayAdapter.INVALID_PEOPLE_ID) return;
                path = PeopleSource.getPathForId(mDrawerAdapter.getPersonId(item)).toString();
        }
        // Only rows that produced a path reach this point; the row becomes the drawer's selection,
        // and the drawer closes before the page changes.
        mDrawerAdapter.setSelectedPath(Path.fromString(path));
        mDrawerLayout.closeDrawers();
        Bundle data = new Bundle();
        // Page class by code: 11 (albums) and 7 (people) open an AlbumSetPage; 8 opens the clouds
        // set page; codes above 11 (people) open PeopleAlbumPage under a parent set path; every
        // other code, such as 1, 2 or 3, opens an AlbumPage on the unified-cluster form of the
        // path.
        if (item == 11 || item == 7) {
            data.putString(AlbumSetPage.KEY_MEDIA_PATH, path);
            showOnly(AlbumSetPage.class, data);
        } else if (item == 8) {
            data.putString(AlbumSetPage.KEY_MEDIA_PATH, path);
            showOnly(PeopleCloudSetPage.class, data);
        } else if (item > 11) {
            data.putString(AlbumPage.KEY_MEDIA_PATH, path);
            data.putString(AlbumPage.KEY_PARENT_MEDIA_PATH, getDataManager().getTopSetPath(7));
            showOnly(PeopleAlbumPage.class, data);
        } else {
            data.putString(AlbumPage.KEY_MEDIA_PATH,
                    FilterUtils.switchClusterPath(path, FilterUtils.CLUSTER_BY_UNIFIED));
            showOnly(AlbumPage.class, data);
        }
    }

    /** Opens the untagged face clouds over this page, to pick and name as a new person. */
    private void tagSomeone() {
        // Uses startState rather than showOnly, so the clouds page is pushed over the current page
        // and back returns to it; KEY_GET_CONTENT opens it for picking.
        Bundle data = new Bundle();
        data.putString(AlbumSetPage.KEY_MEDIA_PATH, PeopleCloudsSource.getPathForUntagged());
        data.putBoolean(KEY_GET_CONTENT, true);
        getStateManager().startState(PeopleCloudSetPage.class, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDrawerAdapter.resume();
    }

    @Override
    protected void onDestroy() {
        // The adapter is released before the activity's own teardown.
        mDrawerAdapter.destroy();
        super.onDestroy();
    }
}
