/*
 * Shows face clouds as an album set from which the user picks clouds, either to create a new
 * person album or to add them to an existing person. onCreate reads the selection-mode flag,
 * person id and name from the state bundle, and onResume then enters selection mode and shows a
 * header whose button drives the flow. mSelectedList mirrors the selection manager through
 * onSelectionChange, and onDataLoadingFinished restores it once data has loaded, guarded by
 * isSelectionUpToDate. The button either updates the existing person with the selected cluster
 * ids, or checks the contacts permission, opens a tag dialog, creates an album from the entered
 * name and switches to it.
 */
package com.android.gallery3d.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.PeopleCloudAlbum;
import com.android.gallery3d.data.PeopleCloudAlbumSet;
import com.android.gallery3d.data.PeopleSource;
import com.android.gallery3d.ui.FaceSelectionHeader;
import com.android.gallery3d.util.GalleryUtils;
import com.motorola.MotGallery2.R;
import com.motorola.checkin.GalleryCheckInSharedPreference;
import com.motorola.highlightreel.ui.TagPersonDialog;
import com.sydatra.frservicegateway.FRPeopleManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PeopleCloudSetPage extends AlbumSetPage{

    /**
     * Keys read from the state bundle in onCreate; callers put the existing person's id and
     * display name under them.
     */
    public static final String PERSON_ID                = "person-id";
    public static final String PERSON_NAME                = "person-name";
    /**
     * mPersonId uses the same -1 to mean no existing person, which makes the header show the
     * selection title and a "next" button leading to the create dialog.
     */
    public static final int UNTAGGED_ID = -1;

    private long mPersonId = -1;
    private String mPersonName = "";

    /**
     * False until onDataLoadingFinished has re-applied mSelectedList; while false the header
     * button stays disabled in onSelectionChange and addHeader.
     */
    boolean isSelectionUpToDate = false;
    /**
     * Paths of the selected clouds, kept in step with the selection manager by onSelectionChange
     * and pushed back into it after each load.
     */
    private final Set<Path> mSelectedList = new HashSet<Path>();

    private boolean mSelectionMode = false;

    private FaceSelectionHeader mCustomHeader;

    private TagPersonDialog mTagDialog;

    private ProgressDialog mProgressDialog;

    private View mEmptyPlaceholderView;

    /**
     * Set in onResume and cleared in onPause so that loads finishing while paused don't touch the
     * selection.
     */
    private volatile boolean mIsActive = false;

    @Override
    protected Config.AlbumSetPage getConfig(Context context) {
        return Config.FaceCloudsPage.get(context);
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);
        // Only with "get-content" set does the page add the header and enter selection mode.
        mSelectionMode = data.getBoolean("get-content", false);
        mPersonId = data.getLong(PERSON_ID, -1);
        mPersonName = data.getString(PERSON_NAME, "");
        // With no existing person there is nothing to restore, so the selection counts as current
        // from the start.
        if (mPersonId == -1) {
            isSelectionUpToDate = true;
        } else {
            // The selection of an existing person is restored once the data has loaded
            isSelectionUpToDate = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Selection mode is entered here and left in onPause, so the header and selection exist
        // only while the page is shown.
        if (mSelectionMode) {
            addHeader();
            mSelectionManager.setAutoLeaveSelectionMode(false);
            mSelectionManager.enterSelectionMode();
        }
        mIsActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mSelectionMode) {
            removeHeader();
            dismissCreateAlbumDialog();
            mSelectionManager.leaveSelectionMode();
            // Forces the next finished load to re-apply mSelectedList after the selection manager
            // has left selection mode.
            isSelectionUpToDate = false;
        }
        mIsActive = false;
    }

    /**
     * Updates selection in onDataLoadingFinished() after album set has been loaded
     */
    @Override
    protected void onDataLoadingFinished() {

        // Runs once per resume cycle, because the flag is set true at the end and reset only in
        // onPause.
        if (mIsActive && !isSelectionUpToDate) {
            // An empty set leaves the flag false, so a later load retries the restore.
            if (getMediaSet().getMediaItemCount() == 0) {
                return;
            }
            if (isFinishing()) {
                return;
            }

            // For an existing person, every cloud carrying that person id is preselected; for
            // example person 5 with clouds at slots 0 and 3 adds both paths.
            if (!isSelectionUpToDate && mPersonId != UNTAGGED_ID
                    && getMediaSet() instanceof PeopleCloudAlbumSet) {
                PeopleCloudAlbumSet cloudSet = ((PeopleCloudAlbumSet) getMediaSet());
                for (int i = 0; i < cloudSet.getMediaItemCount(); i++) {
                    PeopleCloudAlbum album = (PeopleCloudAlbum) cloudSet.getSubMediaSet(i);
                    if (album.getPersonId() == mPersonId) {
                        mSelectedList.add(album.getPath());
                    }
                }
            }
            // Clear the manager, then toggle each remembered path on; iterating a copy keeps the
            // loop unaffected by changes made to mSelectedList while toggling.
            mSelectionManager.deSelectAll();
            // Set selection for items from selection list
            Set<Path> list = new HashSet<Path>(mSelectedList); // clone list
            for (Path p : list) {
                if (!mSelectionManager.isItemSelected(p)) {
                    mSelectionManager.toggle(p);
                }
            }

            // The button is enabled only when at least one cloud ended up selected.
            if (mCustomHeader != null) {
                mCustomHeader.setBtnEnabled(!mSelectedList.isEmpty());
            }

            isSelectionUpToDate = true;
        }
    }

    @Override
    public void onSelectionModeChange(int mode) {
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        // Button stays disabled until the restored selection is in place, even if the user selects
        // earlier.
        if (selected) {
            mSelectedList.add(path);
        } else {
            mSelectedList.remove(path);
        }
        if (mCustomHeader != null) {
            mCustomHeader.setBtnEnabled(!mSelectedList.isEmpty() && isSelectionUpToDate);
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes without setting a result, unlike the header's back action, which sets
        // result 0 first.
        mActivity.getStateManager().finishState(this);
    }

    @Override
    protected boolean onCreateActionBar(Menu menu) {
        return true;
    }

    @Override
    protected void onDataSetEmpty() {
        showEmptyPlaceholder();
    }

    /**
     * Opens the tapped cloud in PeopleCloudPage with request code 1, passing a copy of this page's
     * data plus that cloud's media path.
     */
    @Override
    protected void onClick(int slotIndex) {
        MediaSet targetSet = getMediaSet(slotIndex);

        if (targetSet != null) {
            String mediaPath = targetSet.getPath().toString();
            Bundle data = new Bundle(getData());
            data.putString("media-path", mediaPath);
            mActivity.getStateManager().startStateForResult(PeopleCloudPage.class, 
                    1, data);
        }
    }

    /**
     * The header is built once and reused; title, message and button text are reset on each resume
     * to match whether a person id was given.
     */
    private void addHeader() {
        if (mCustomHeader == null) {
            mCustomHeader = new FaceSelectionHeader(mActivity, new FaceSelectionHeader.Listener() {

                @Override
                public void onBtnClick() {
                    if (mPersonId > -1) {
                        onUpdatePersonAlbum(mPersonId);
                    } else {
                        showCreateAlbumDialog();
                    }
                }

                @Override
                public void onBackClick() {
                    // Posted to the handler so finishing the state happens after the header's
                    // click callback returns.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            onCancelCreatePersonAlbum();
                        }
                    });
                }
            });
        }
        mCustomHeader.setTitle(mPersonId == -1 ? mActivity.getString(R.string.people_album_face_selection_title)
                : mActivity.getString(R.string.people_album_face_add_title));
        mCustomHeader.setMessage(mPersonId == -1 ? mActivity.getString(R.string.people_album_face_selection_hint)
                : mActivity.getString(R.string.people_album_face_add_hint, mPersonName));
        mCustomHeader.setBtnText(mPersonId > -1 ? R.string.done : R.string.next);
        mCustomHeader.setBtnEnabled(mSelectionManager.inSelectionMode() && isSelectionUpToDate);
        mCustomHeader.show();
    }

    private void removeHeader() {
        if (mCustomHeader != null) {
            mCustomHeader.hide();
        }
    }

    private void showCreateAlbumDialog() {
        // Nothing selected means no dialog, so no album can be created from an empty selection.
        if (mSelectionManager.getSelectedCount() == 0) {
            return;
        }

        dismissCreateAlbumDialog();

        // On newer platforms contacts access is a runtime permission: if granted, the dialog
        // opens; if a rationale is due, an explanation dialog is shown first; otherwise the
        // request goes out directly, and in both of the last two cases onRequestPermissionResult
        // continues with request code 2.
        if (GalleryUtils.isM()) {
            if (mActivity.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                showTagDialog();
            } else if (mActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.no_permission_title)
                    .setView(R.layout.contacts_permission)
                    .setPositiveButton(R.string.cont_text, null)
                    .create();

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialogInterface) {
                        // The positive button exists only once the dialog is shown, so its
                        // listener is attached in onShow; it requests the permission and then
                        // dismisses the dialog itself.
                        Button b = dialog.getButton(Dialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mActivity.requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 2);
                                dialog.dismiss();
                            }
                        });
                    }
                });

                dialog.show();

                // Views from the dialog's layout can be looked up only after show() has inflated
                // them.
                TextView t = (TextView) dialog.findViewById(R.id.dot);
                t.setText(Html.fromHtml("&#8226;"));
            } else {
                mActivity.requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 2);
            }
        } else {
            showTagDialog();
        }
    }

    private void showTagDialog() {
        // The entered name is handed to onCreatePersonAlbum through the handler, so creation runs
        // after the dialog callback returns.
        mTagDialog = new TagPersonDialog(mActivity, new TagPersonDialog.Listener() {
            @Override
            public void onCancel() {
                mTagDialog = null;
            }

            @Override
            public void onTag(final String name) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onCreatePersonAlbum(name);
                    }
                });
            }
        });
        mTagDialog.show();
    }

    private void dismissCreateAlbumDialog() {
        if (mTagDialog != null) {
            mTagDialog.dismiss();
            mTagDialog = null;
        }
    }

    private void onCancelCreatePersonAlbum() {
        // Result code 0 with no data tells the caller that no album was made.
        setStateResult(0, null);
        mActivity.getStateManager().finishState(this);
    }

    /**
     * Gathers the cluster ids of every selected cloud, skipping paths the set no longer resolves;
     * for example clouds holding [3, 4] and [7] give [3, 4, 7] in HashSet iteration order.
     */
    private List<Long> getSelectedClusterIds() {
        PeopleCloudAlbumSet cloudSet = (PeopleCloudAlbumSet) getMediaSet();
        List<Long> clusterIds = new ArrayList<Long>();
        if (!mSelectedList.isEmpty()) {
            for (Path p : mSelectedList) {
                PeopleCloudAlbum cloudAlbum = cloudSet.getCloud(p);
                if (cloudAlbum != null) {
                    clusterIds.addAll(cloudAlbum.getClusterIds());
                }
            }
        }
        return clusterIds;
    }

    private void onCreatePersonAlbum(String name) {
        // Disabled at once so a second tap can't start another creation while this one runs.
        mCustomHeader.setBtnEnabled(false);
        // create person and show progressbar
        List<Long> clusterIds = getSelectedClusterIds();
        FRPeopleManager.getInstance(mActivity).createAlbum(name, clusterIds,
                new FRPeopleManager.CreateAlbumListener() {

                    @Override
                    public void onAlbumCreationStarted() {
                        showProgressBar();
                    }

                    @Override
                    public void onAlbumCreationFinished(long personId) {
                        hideProgressBar();
                        showPersonAlbum(personId);
                    }
                });

        // Adds 1 to the "pac" check-in counter for each creation request.
        GalleryCheckInSharedPreference.updateCheckinCount(mActivity, "pac", 1);
    }

    /** A spinner while the new person album is made. */
    private void showProgressBar() {
        mProgressDialog = ProgressDialog.show(mActivity, null, null, true);
    }

    private void hideProgressBar() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void onUpdatePersonAlbum(long personId) {
        List<Long> clusterIds = getSelectedClusterIds();
        // The update is requested and the page finishes without waiting for any completion
        // callback.
        FRPeopleManager.getInstance(mActivity).updateAlbum(personId, clusterIds);
        finishState();
    }

    /**
     * Posted so the state is finished after the current callback has returned.
     */
    private void finishState() {
        final PeopleCloudSetPage page = this;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mActivity.getStateManager().finishState(page);
            }
        });
    }

    private void showPersonAlbum(final long personId) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Keep the render thread locked while switching to the person album
                mActivity.getGLRoot().lockRenderThread();
                final Bundle data = new Bundle();
                // The new person's path becomes the media path, and top set path 7 is passed as
                // its parent.
                data.putString("media-path", PeopleSource.getPathForId(personId).toString());
                data.putString("parent-media-path",
                        mActivity.getDataManager().getTopSetPath(7));
                // Replaces the current top state with PeopleAlbumPage, then queues removal of this
                // page through finishState.
                mActivity.getStateManager().switchState(mActivity.getStateManager().getTopState(),
                        PeopleAlbumPage.class, data);
                finishState();
                mActivity.getGLRoot().unlockRenderThread();
            }
        });
    }


    @Override
    protected void showEmptyPlaceholder() {
        // Shown only if the gallery root exists; the header button is hidden while the set is
        // empty.
        if (setupPlaceholder()) {
            mEmptyPlaceholderView.setVisibility(View.VISIBLE);
            mCustomHeader.setBtnVisible(false);
        }
    }

    @Override
    protected void removeEmptyPlaceholder() {
        if (mEmptyPlaceholderView != null) {
            mEmptyPlaceholderView.setVisibility(View.GONE);
        }
        // The header button comes back whenever the placeholder is removed, even if it was never
        // shown.
        mCustomHeader.setBtnVisible(true);
    }

    /**
     * Inflates the placeholder once, fills its image and texts if present, and centers it in the
     * gallery root; it returns false only when the root can't be found, and later calls reuse the
     * view.
     */
    private boolean setupPlaceholder() {
        boolean setUsed = true;
        if (mEmptyPlaceholderView == null) {
            final RelativeLayout galleryRoot = (RelativeLayout) mActivity.findViewById(R.id.gallery_root);
            if (galleryRoot == null) {
                setUsed = false;
            } else {
                mEmptyPlaceholderView = mActivity.getLayoutInflater().inflate(R.layout.hlr_empty_placeholder, null);

                ImageView image = (ImageView) mEmptyPlaceholderView.findViewById(R.id.placeholder_image);
                if (image != null) {
                    image.setImageResource(R.drawable.ic_photo_generic_large);
                }

                TextView title = (TextView) mEmptyPlaceholderView.findViewById(R.id.placeholder_title);
                if (title != null) {
                    title.setText(R.string.hlr_tagging_empty_title);
                }

                TextView text = (TextView) mEmptyPlaceholderView.findViewById(R.id.placeholder_text);
                if (text != null) {
                    text.setText(R.string.hlr_tagging_empty_text);
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                galleryRoot.addView(mEmptyPlaceholderView, params);
            }
        }
        return setUsed;
    }

    @Override
    protected void onRequestPermissionResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 matches both permission requests in showCreateAlbumDialog; on grant the tag
            // dialog opens directly, and a denial does nothing.
            case 2: {
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showTagDialog();
                }
                break;
            }
        }
    }
}
