/*
 * Runs cloud-media operations for the gallery by sending requests through VMMProviderUtils and
 * then waiting for the service's broadcast replies. Each operation (sync, share,
 * progressive-download playback, service-mode pick, delete) registers a matching BroadcastReceiver
 * on the activity, sets a boolean flag recording that registration, and shows a progress dialog.
 * The receiver accepts only replies whose APP_ID and, where present, RECORD_POS path match; it
 * then dismisses the dialog and unregisters itself. The flags let pause, the dialog's cancel
 * listener and the receivers unregister only what is registered. resume re-registers the service
 * error receiver and rebuilds the dialog and receivers of a delete still in progress.
 */
package com.android.gallery3d.vmmsource;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.gallery3d.app.AlbumPage;
import com.android.gallery3d.app.AlbumSetPage;
import com.android.gallery3d.app.GalleryActivity;
import com.android.gallery3d.app.Log;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaExtOperations;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.MenuExecutor;
import com.motorola.MotGallery2.R;
import com.motorola.vzw.vmm.util.VMMAppDefines;
import com.motorola.vzw.vmm.util.VMMAppDefines.VmmResponseResult;
import com.motorola.vzw.vmm.util.VMMDataDefines;
import com.motorola.vzw.vmm.util.VMMProviderUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds one MediaObject plus the activity reference inherited as mActivity, which is read through
 * get() and may yield null, so every path that touches the activity checks it first or runs only
 * after a check has passed.
 */
public class VmmMediaExtOperations extends MediaExtOperations {
    private static final String TAG = "VmmMediaOperations";

    /**
     * Completion action for the album-list request; it is added to the sync filter only when an
     * album set refresh is started.
     */
    private static final String INTENT_ALBUM_SYNC_COMPLETE = "com.motorola.vzw.vmm.VOS_GALLERY_ALBUM_SYNC_COMPLETE";

    /**
     * Static, so one toast is shared by every instance; showToast cancels it before showing the
     * next, so repeated errors replace each other instead of queuing.
     */
    private static Toast mToast = null;
    /*
     * Boolean which determines if the Sync is started from Album Page or
     * Album Set Page
     */
    private boolean isAlbumSetRefresh;
    /**
     * True while mMediaSyncCompleted is registered; every unregister path checks it first, because
     * Android throws IllegalArgumentException when an unregistered receiver is unregistered.
     */
    private boolean misSyncReceiverEnabled = false;
    /**
     * One dialog shared by sync, share, download-for-playback and service-mode requests;
     * displayProgressBar replaces it and the first matching reply dismisses it.
     */
    private ProgressDialog mProgressDialog = null;
    private boolean mIsGetPdlReceiverEnabled = false;
    private boolean mIsShareReceiverEnabled = false;
    /**
     * No initializer, so it starts false like the other flags.
     */
    private boolean mIsSvcModeReceiverEnabled;
    private boolean mIsDeleteCompleteReceiverEnabled = false;
    private boolean mIsDeleteProgressReceiverEnabled = false;
    /**
     * Separate determinate dialog for delete, filled by the progress broadcast and kept apart from
     * mProgressDialog so a delete and a fetch can show at once.
     */
    private ProgressDialog mDeleteDialog;
    /**
     * Kept across pause so resume can rebuild the delete dialog at the same position.
     */
    private int mTotalDelCount = 0;
    private int mCurrDelCount = 0;

    /**
     * Set by delete and cleared only by the delete-complete receiver; pause leaves it set, which
     * is what lets resume restore the delete UI.
     */
    private boolean mIsDeleteOnProgress = false;

    /**
     * Target intent saved by share and completed with the media stream by mMediaShareReceiver once
     * the service reports the file.
     */
    private Intent mShareIntent = null;

    protected MediaObject mMediaObject;

    public VmmMediaExtOperations(Activity ctx, MediaObject item) {
        super(ctx);
        mMediaObject = item;
    }

    /**
     * Updates the delete dialog from the service's progress broadcast; for example counter 3 with
     * total_items 10 moves the bar to 3 of 10. If pause dismissed the dialog, a new one is built
     * with the reported total as its maximum.
     */
    private BroadcastReceiver mMediaDeleteProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: GOT MEDIA DELETE PROGRESS BROADCAST");
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            // Bundle.getInt returns 0 for an absent key, so a partial bundle shows zero progress
            // rather than failing.
            mCurrDelCount = bundle.getInt("counter");
            mTotalDelCount = bundle.getInt("total_items");
            Log.d(TAG, "Update the progress dialog for index=" + mCurrDelCount + " total_items" + mTotalDelCount);
            if (mDeleteDialog != null) {
                mDeleteDialog.setProgress(mCurrDelCount);
            } else {
                Log.d(TAG, "Delete diaglog is gone, invoke again for total items=" + mTotalDelCount);
                mDeleteDialog = showProgressDialog(R.string.delete, mTotalDelCount);
            }
        }
    };

    /**
     * Ends a delete when the service reports completion for the gallery app id: clears counters
     * and the in-progress flag, then closes the dialog and both delete receivers.
     */
    private BroadcastReceiver mMediaDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: GOT MEDIA DELETE COMPLETE BROADCAST");
            int appId = intent.getExtras().getInt("APP_ID");
            Activity activity = mActivity.get();
            if ((appId == VMMAppDefines.APP_ID_GALLERY) && (activity != null)) {
                // The completion is sticky, so removing it keeps the next registration from
                // receiving this old completion at once and ending a new delete early.
                activity.removeStickyBroadcast(new Intent("com.motorola.vzw.vmm.VOS_MEDIA_DELETE_COMPLETE"));
                Log.d(TAG, "All the items for this operation are processed, reset the flags");
                mTotalDelCount = mCurrDelCount = 0;
                mIsDeleteOnProgress = false;
                if (mDeleteDialog != null) {
                    Log.d(TAG, "Dismiss the dialog");
                    mDeleteDialog.dismiss();
                    mDeleteDialog = null;
                }
                // The dialog is already null here, so this call only unregisters the progress and
                // completion receivers.
                unregisterDelRcvrrsAndDismissDialog();
            }
        }
    };

    /** Receiver for Sync completed case **/
    private BroadcastReceiver mMediaSyncCompleted = new BroadcastReceiver() {
        // These flags live in the receiver object and persist between broadcasts, so completions
        // that arrive separately accumulate; all three are reset together only once every one is
        // true.
        private boolean isPicturesSyncDone;
        private boolean isVideosSyncDone;
        private boolean isAlbumSyncDone;

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: GOT SYNC COMPLETED SUCCESFULLY BROADCAST");
            Activity activity = mActivity.get();
            String groupId = null;
            Log.d(TAG, "Received sticky broadcast, now remove it");
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Log.d(TAG, "Bundle Dataa -> " + extras);
                groupId = extras.getString("GroupUID");
            }

            // A media-for-album completion: on an album set refresh it marks pictures or videos by
            // GroupUID; on an album page refresh a single completion covers both, since only one
            // album was requested.
            if ("com.motorola.vzw.vmm.VOS_GALLERY_MEDIA_FOR_ALBUM_SYNC_COMPLETE".equals(intent.getAction())
                    && (activity != null)) {
                if (isAlbumSetRefresh && groupId != null) {
                    if (groupId.equals("BUA_ALL_MOVIE_ALBUM_ID")) {
                        Log.d(TAG, "Video Sync done");
                        isVideosSyncDone = true;
                    }
                    if (groupId.equals("BUA_ALL_PICTURE_ALBUM_ID")) {
                        Log.d(TAG, "Pictures Sync done");
                        isPicturesSyncDone = true;
                    }
                } else {
                    // This branch casts mMediaObject to VmmAlbum, so a sync started from an album
                    // page requires the held object to be one.
                    Log.d(TAG, "Refresh called for Album with groupID: " + ((VmmAlbum) mMediaObject).mUid);
                    Log.d(TAG, "Setting is isVideosSyncDone and isPicturesSyncDone to true");
                    isVideosSyncDone = true;
                    isPicturesSyncDone = true;
                }
            }

            // On an album page no album-list request was sent, so any delivered broadcast counts
            // as the album part being done.
            if (isAlbumSetRefresh) {
                if (INTENT_ALBUM_SYNC_COMPLETE.equals(intent.getAction())) {
                    Log.d(TAG, "Album Sync done");
                    isAlbumSyncDone = true;
                }
            } else {
                Log.d(TAG, "Refresh called for Album with groupID: " + ((VmmAlbum) mMediaObject).mUid);
                Log.d(TAG, "Setting is AlbumSyncDone to true");
                isAlbumSyncDone = true;
            }

            // Trace for an album set: a picture-group broadcast sets pictures, the album-list
            // broadcast sets albums, a movie-group broadcast sets videos, and only then is the
            // sync finished. An album page finishes on its first broadcast.
            Log.d(TAG, "isVideosSyncDone: " + isVideosSyncDone + " isPicturesSyncDone: " + isPicturesSyncDone
                    + " isAlbumSyncDone: " + isAlbumSyncDone);
            if (isAlbumSyncDone && isPicturesSyncDone && isVideosSyncDone) {
                isVideosSyncDone = isPicturesSyncDone = isAlbumSyncDone = false;
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                /** Unregister Receiver **/
                if (misSyncReceiverEnabled && (activity != null)) {
                    // Unregistering from inside its own onReceive is allowed, and clearing the
                    // flag keeps pause and cancel from unregistering it a second time.
                    activity.unregisterReceiver(mMediaSyncCompleted);
                    misSyncReceiverEnabled = false;
                }
            }
        }
    };

    /**
     * Service Error Receiver
     */
    private BroadcastReceiver mServiceError = new BroadcastReceiver() {
        // Handles error reports for the gallery app id only; a bundle without the code reads as
        // ERROR_NONE and lands in the default branch.
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity activity = mActivity.get();
            if ((intent == null) || (activity == null)) {
                return;
            }
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            int appId = extras.getInt("APP_ID");
            if (appId != VMMAppDefines.APP_ID_GALLERY) {
                Log.w(TAG, "App ID does not match Gallery");
                return;
            }

            int responseCode = extras.getInt("VMM_SERVICE_ERROR_CODE", VmmResponseResult.ERROR_NONE);
            String responseMsg = extras.getString("com.motorola.vzw.vmm.VMM_SERVICE_ERROR");
            // Each flag names the request that failed; they decide whether the error is shown,
            // only logged, or also ends a running sync.
            boolean isDeleteMediaError = extras.getBoolean("ERROR_DELETE_VOS_MEDIA_CONTENT", false);
            boolean isPdlFetchError = extras.getBoolean("ERROR_DOWNLOAD_MEDIA_PDL", false);
            boolean isMediaForAlbumsFetchError = extras.getBoolean("ERROR_GET_ALL_MEDIA_FOR_ALBUMS", false);
            boolean isAlbumFetchError = extras.getBoolean("ERROR_GET_ALL_ALBUMS", false);

            // Which page is on top decides whether a fetch error belongs to the sync it started;
            // the album set page sends album-list and media requests, the album page only media
            // requests.
            boolean isAlbumSetPage = false;
            if (((GalleryActivity) activity).getStateManager().getTopState() instanceof AlbumSetPage) {
                isAlbumSetPage = true;
            }
            boolean isAlbumPage = false;
            if (((GalleryActivity) activity).getStateManager().getTopState() instanceof AlbumPage) {
                isAlbumPage = true;
            }

            Log.d(TAG, "onReceive: Received Error from Service: respCode:" + responseCode + " responseMsg: "
                    + responseMsg);
            switch (responseCode) {
            case VmmResponseResult.ERROR_UPLOAD_CANCELLED:
                Log.e(TAG, "Condition should not occur. Logging the error");
                break;

            // Missing file: a playback fetch shows a toast, a delete is only logged, and a fetch
            // error for the current page closes the sync dialog and receiver before the toast.
            case VmmResponseResult.ERROR_FILENOTFOUND:
                if (isPdlFetchError) {
                    showToast(R.string.vmm_fetch_error);
                } else if (isDeleteMediaError) {
                    Log.e(TAG, "ERROR_FILENOTFOUND: Delete media error. Not shown to user");
                } else if ((isAlbumSetPage && (isMediaForAlbumsFetchError || isAlbumFetchError))
                        || (isAlbumPage && isMediaForAlbumsFetchError)) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    /** Unregister Receiver **/
                    if (misSyncReceiverEnabled) {
                        activity.unregisterReceiver(mMediaSyncCompleted);
                        misSyncReceiverEnabled = false;
                    }
                    showToast(R.string.vmm_fetch_error);
                }
                break;

            // Same handling as above, except a playback fetch failure shows the network error
            // message instead of the fetch error.
            case VmmResponseResult.ERROR_UNKNOWN:
            case VmmResponseResult.ERROR_GENERAL_NO_CONNECTION:
            case VmmResponseResult.ERROR_GENERAL_IO:
                if (isPdlFetchError) {
                    showToast(R.string.vmm_network_error);
                } else if (isDeleteMediaError) {
                    Log.e(TAG, "ERROR_GENERAL_IO: Delete media error. Not shown to user");
                } else if ((isAlbumSetPage && (isMediaForAlbumsFetchError || isAlbumFetchError))
                        || (isAlbumPage && isMediaForAlbumsFetchError)) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    /** Unregister Receiver **/
                    if (misSyncReceiverEnabled) {
                        activity.unregisterReceiver(mMediaSyncCompleted);
                        misSyncReceiverEnabled = false;
                    }
                    showToast(R.string.vmm_fetch_error);
                }
                break;

            // Account, sign-in and Wi-Fi setup errors are forwarded as a broadcast carrying the
            // code and message; no dialog or receiver is touched here.
            case VmmResponseResult.ERROR_NO_EMAIL_SET:
            case VmmResponseResult.ERROR_GENERAL_NOT_REGISTERED_PROVISIONING_NEEDED:
            case VmmResponseResult.ERROR_SSO_EXCEPTION_IN_LOGIN_CLIENT:
            case VmmResponseResult.ERROR_SSO_SUCCESSIVE_AUTH_FAIL:
            case VmmResponseResult.ERROR_SSO_MISSING_SSO:
            case VmmResponseResult.ERROR_WIFI_DIALOG_NEEDED:
            case VmmResponseResult.ERROR_WIFI_INVALID_CREDENS:
            case VmmResponseResult.ERROR_WIFI_ACCOUNT_LOCKED:
            case VmmResponseResult.ERROR_WIFI_LOGIN_NOT_COMPLETED:
            case VmmResponseResult.ERROR_WIFI_USER_NEEDS_SPG:
            case VmmResponseResult.ERROR_SSO_LOG_IN_NOT_COMPLETED:
            case VmmResponseResult.ERROR_SSO_NOT_IN_FOREGROUND:
            case VmmResponseResult.ERROR_SSO_NOT_LTE_DEVICE:
                Intent intent2 = new Intent("com.motorola.intent.action.LAUNCH_HUXVMMSETUPACTIVITY");
                intent2.putExtra("invoker", "VMMGallery");
                intent2.putExtra("errorCode", responseCode);
                intent2.putExtra("errorMsg", responseMsg);
                context.sendBroadcast(intent2);
                break;

            default:
                Log.e(TAG, "Unknown Error code sent to App. Ignoring...");
                break;
            }
        }
    };

    /**
     * Set by resume and handleServiceError and cleared by pause, so the error receiver is
     * registered only while the activity is in the foreground.
     */
    boolean mIsServiceErrorReceiverEnabled = false;

    @Override
    public void sync() {
        IntentFilter intFilterMediaForAlbumsSync = new IntentFilter(
                "com.motorola.vzw.vmm.VOS_GALLERY_MEDIA_FOR_ALBUM_SYNC_COMPLETE");
        Activity activity = mActivity.get();
        if (activity != null) {
            if (((GalleryActivity) activity).getStateManager().getTopState() instanceof AlbumPage) {
                // Album page: one request for the held album's media, sorted by creation_date.
                VMMProviderUtils.getAllMediaFromAlbum(activity, VMMAppDefines.APP_ID_GALLERY,
                        ((VmmAlbum) mMediaObject).mUid, VmmUtils.MediaHelper.VMM_MEDIA_PROJECTION, "creation_date",
                        false, true, true);
                // Stale sticky completions are removed before registering, or the receiver would
                // get an old one on registration and end this sync early.
                activity.removeStickyBroadcast(new Intent("com.motorola.vzw.vmm.VOS_GALLERY_MEDIA_FOR_ALBUM_SYNC_COMPLETE"));
                // The flag is raised just before registering, so a completion fired during
                // registration can clear it correctly.
                misSyncReceiverEnabled = true;
                activity.registerReceiver(mMediaSyncCompleted, intFilterMediaForAlbumsSync);
                isAlbumSetRefresh = false;
            } else {
                // Album set: requests the album list plus the two fixed picture and movie groups,
                // so three completions are expected.
                VMMProviderUtils.getAllAlbums(activity, VMMAppDefines.APP_ID_GALLERY,
                        VmmUtils.AlbumHelper.VMM_ALBUM_PROJECTION, "creation_date", false, true, true);
                VMMProviderUtils.getAllMediaFromAlbum(activity, VMMAppDefines.APP_ID_GALLERY,
                        "BUA_ALL_PICTURE_ALBUM_ID", VmmUtils.MediaHelper.VMM_MEDIA_PROJECTION, "creation_date",
                        false, true, true);
                VMMProviderUtils.getAllMediaFromAlbum(activity, VMMAppDefines.APP_ID_GALLERY,
                        "BUA_ALL_MOVIE_ALBUM_ID", VmmUtils.MediaHelper.VMM_MEDIA_PROJECTION, "creation_date", false,
                        true, true);
                // One filter carries both actions, so a single receiver counts all three
                // completions.
                intFilterMediaForAlbumsSync.addAction(INTENT_ALBUM_SYNC_COMPLETE);
                Intent intent1 = new Intent("com.motorola.vzw.vmm.VOS_GALLERY_MEDIA_FOR_ALBUM_SYNC_COMPLETE");
                activity.removeStickyBroadcast(intent1);
                Intent intent2 = new Intent("com.motorola.vzw.vmm.VOS_GALLERY_ALBUM_SYNC_COMPLETE");
                activity.removeStickyBroadcast(intent2);
                misSyncReceiverEnabled = true;
                activity.registerReceiver(mMediaSyncCompleted, intFilterMediaForAlbumsSync);
                isAlbumSetRefresh = true;
            }
            displayProgressBar();
        }
    }

    @Override
    public void getMediaUri() {
        Activity activity = mActivity.get();
        if (activity != null) {
            // Media type 2 is an image
            if (mMediaObject.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE) {
                IntentFilter intFilterShr = new IntentFilter("com.motorola.vzw.vmm.MEDIA_DOWNLOAD_COMPLETE");
                activity.registerReceiver(mSvcModeReceiver, intFilterShr);
                mIsSvcModeReceiverEnabled = true;
            } else {
                IntentFilter intFilterShr = new IntentFilter("com.motorola.vzw.vmm.MEDIA_SHARE_COMPLETE");
                activity.registerReceiver(mMediaShareReceiver, intFilterShr);
                mIsShareReceiverEnabled = true;
            }
            displayProgressBar();
        }
    }

    /**
     * Receiver for the MEDIA_SHARE_COMPLETE intent -- from service to the app
     */
    private BroadcastReceiver mMediaShareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "onReceive: GOT INTENT_MEDIA_SHARE_COMPLETE intent in PhotoPage");
            Bundle extras = intent.getExtras();
            if (extras == null) {
                Log.e(TAG, "mMediaShareReceiver: ERROR : Did not get the extras in Service Mode");
                return;
            }
            int appId = extras.getInt("APP_ID");

            String currItemPath = extras.getString("RECORD_POS");
            Uri MediaUri = (Uri) intent.getExtras().getParcelable("SINGLE_UPLOAD_URI");
            // Read once into a local, so this handler works on a single value of the field.
            Intent shareIntent = mShareIntent;
            String modfiedPath = mMediaObject.getPath().toString();
            Log.e(TAG, "Current  Media Path " + modfiedPath);
            Log.e(TAG, "Obtained Media Path " + currItemPath);
            Log.e(TAG, "Obtained Share Intent " + shareIntent);
            Log.e(TAG, "mMediaShareReceiver:" + appId);
            Activity activity = mActivity.get();
            // The broadcast is open to any app: only a file Uri, the VMM app's local copy, is taken,
            // so no Uri that the gallery's own rights would open is passed on.
            if ((appId == VMMAppDefines.APP_ID_GALLERY || appId == VMMAppDefines.APP_ID_GALLERY_SERVICE_MODE)
                    && (modfiedPath.compareTo(currItemPath) == 0) && (activity != null)
                    && (MediaUri == null || ContentResolver.SCHEME_FILE.equals(MediaUri.getScheme()))) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                /** Unregister Receiver **/
                if (mIsShareReceiverEnabled) {
                    activity.unregisterReceiver(mMediaShareReceiver);
                    mIsShareReceiverEnabled = false;
                }

                if (MediaUri == null) {
                    Log.e(TAG, "mMediaShareReceiver : MediaUri is NULL");
                    Toast.makeText(activity, activity.getString(R.string.uri_null),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Log.e(TAG, "mMediaShareReceiver: MediaUri to be shared = " + MediaUri.toString());
                    // From the gallery with a saved target, the file is attached as EXTRA_STREAM
                    // with a MIME type from the media type and the chosen app is started;
                    // otherwise the Uri is returned as the activity result and the activity
                    // closes.
                    if (appId == VMMAppDefines.APP_ID_GALLERY && shareIntent != null) {
                        int type = mMediaObject.getMediaType();
                        shareIntent.setType(MenuExecutor.getMimeType(type));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, MediaUri);
                        Log.e(TAG, "Triggering the intent " + shareIntent);
                        activity.startActivity(shareIntent);
                    } else {
                        // An intent with no action whose data is the media Uri, the usual form for
                        // returning picked content to a caller.
                        Intent result = new Intent(null, MediaUri);
                        activity.setResult(Activity.RESULT_OK, result);
                        activity.finish();
                    }
                }
            }
        }
    };

    @Override
    public void shareLink() {
        Log.d(TAG, "Invoking ShareLink from VmmImage");
        Intent intentShareLink = new Intent();
        String idPathFile = ((VmmMediaItem) mMediaObject).idPathFile;
        intentShareLink.putExtra("id_path_file", idPathFile);
        intentShareLink.setClassName("com.motorola.vzw.vmm",
                "com.motorola.vzw.vmm.activities.ComposeMessageActivity");

        Activity activity = mActivity.get();
        if (activity != null) {
            activity.startActivity(intentShareLink);
        }
    }

    @Override
    public void download(ArrayList<Path> dnldPathIds) {
        Log.d(TAG, "Invoking download, Download Count: " + dnldPathIds.size());
        ArrayList<VMMDataDefines> downloadList = new ArrayList<VMMDataDefines>();
        int totalDownloadCount = dnldPathIds.size();
        Activity activity = mActivity.get();

        if ((totalDownloadCount > 0) && (activity != null)) {
            DataManager dataManager = ((GalleryActivity) activity).getDataManager();
            for (Path id : dnldPathIds) {
                MediaObject mediaObj = dataManager.getMediaObject(id);
                if (mediaObj != null) {
                    VMMDataDefines downloadObject = ((VmmMediaItem) mediaObj).getDownloadDataObjectFromCursor();
                    downloadList.add(downloadObject);
                }
            }
            Log.d(TAG, "Invoke downloadMedia");
            VMMProviderUtils.downloadMedia(activity, VMMAppDefines.APP_ID_GALLERY, downloadList);
        }
    }

    @Override
    public boolean share(Intent intent) {
        Log.d(TAG, "Invoking Share usecase from VmmImage for intent : " + intent);

        String reqPkg = intent.getComponent().getPackageName();

        Activity activity = mActivity.get();

        if (activity != null) {
            if (reqPkg.equals("com.motorola.vzw.vmm")) {
                Toast.makeText(activity, activity.getString(R.string.content_already_present),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The flag is raised before registration so the receiver and pause agree on
                // whether it is registered.
                mIsShareReceiverEnabled = true;
                mShareIntent = intent;
                displayProgressBar();

                IntentFilter intFilterShr = new IntentFilter("com.motorola.vzw.vmm.MEDIA_SHARE_COMPLETE");
                activity.registerReceiver(mMediaShareReceiver, intFilterShr);

                VMMDataDefines dnloadObject = null;
                String mediaPath = mMediaObject.getPath().toString();

                // Only VmmImage and VmmVideo yield a descriptor; any other type leaves it null for
                // the request.
                if (mMediaObject instanceof VmmImage) {
                    dnloadObject = ((VmmImage) mMediaObject).getDownloadDataObjectFromCursor();
                }
                if (mMediaObject instanceof VmmVideo) {
                    dnloadObject = ((VmmVideo) mMediaObject).getDownloadDataObjectFromCursor();
                }

                Bundle appBundle = new Bundle();
                // RECORD_POS is sent with the request and echoed back, and mMediaShareReceiver
                // compares it with the held item's path to match the reply.
                appBundle.putString("RECORD_POS", mediaPath);
                Log.d(TAG, "getShareMedia : position" + mediaPath);
                appBundle.putParcelable("SHARE_INTENT", intent);
                VMMProviderUtils.getShareMediaUri(activity, dnloadObject, VMMAppDefines.APP_ID_GALLERY, appBundle);
            }
        }

        return true;
    }

    private BroadcastReceiver mMediaPdlReceiver = new BroadcastReceiver() {
        // Handles the download-complete reply for playback: on a gallery app id and matching path
        // it closes the dialog and receiver, then plays LOCAL_FILEPATH as video or shows the fetch
        // error if no path came back.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w(TAG, "onReceive: GOT INTENT_MEDIA_DOWNLOAD_COMPLETE For PDL");
            Bundle extras = intent.getExtras();
            Activity activity = mActivity.get();
            if (extras == null) {
                Log.w(TAG, "mMediaShareReceiver: ERROR : Did not get the extras in Service Mode");
                return;
            }
            MediaItem mediaItem = (MediaItem) mMediaObject;
            int appId = extras.getInt("APP_ID");
            String currItemPath = extras.getString("RECORD_POS", null);
            String pdlUrl = extras.getString("LOCAL_FILEPATH");

            if (appId == VMMAppDefines.APP_ID_GALLERY && (mediaItem.getPath().toString().compareTo(currItemPath) == 0)) {

                /** Unregister Receiver **/
                if (mIsGetPdlReceiverEnabled && (activity != null)) {
                    activity.unregisterReceiver(mMediaPdlReceiver);
                    mIsGetPdlReceiverEnabled = false;
                }
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                if (pdlUrl == null) {
                    Log.w(TAG, "mMediaPdlReceiver: pdlUrl is NULL");
                    showToast(R.string.vmm_fetch_error);
                } else {
                    Uri MediaUri = Uri.parse(pdlUrl);
                    if (activity != null) {
                        playVideo(activity, MediaUri, mediaItem.getName());
                    }
                }
            }
        }
    };

    @Override
    public void getPdlLink() {
        Activity activity = mActivity.get();
        if (activity != null) {
            IntentFilter intFilterShr = new IntentFilter("com.motorola.vzw.vmm.MEDIA_DOWNLOAD_COMPLETE");
            activity.registerReceiver(mMediaPdlReceiver, intFilterShr);
            mIsGetPdlReceiverEnabled = true;
            displayProgressBar();
        }
    }

    /**
     * Replaces any open shared dialog with a new indeterminate, cancelable one. Cancelling
     * unregisters the playback, share, service-mode and sync receivers if registered; the error
     * and delete receivers are left alone.
     */
    private void displayProgressBar() {
        Activity activity = mActivity.get();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        if (activity != null) {
            // Arguments are context, no title, message, indeterminate, cancelable and the cancel
            // listener.
            mProgressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.vmm_fetch), true, true,
                    new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Activity activity = mActivity.get();
                    /** Unregister Receiver **/
                    if (mIsGetPdlReceiverEnabled) {
                        activity.unregisterReceiver(mMediaPdlReceiver);
                        mIsGetPdlReceiverEnabled = false;
                    }
                    if (mIsShareReceiverEnabled) {
                        activity.unregisterReceiver(mMediaShareReceiver);
                        mIsShareReceiverEnabled = false;
                    }
                    if (mIsSvcModeReceiverEnabled) {
                        activity.unregisterReceiver(mSvcModeReceiver);
                        mIsSvcModeReceiverEnabled = false;
                    }
                    if (misSyncReceiverEnabled) {
                        activity.unregisterReceiver(mMediaSyncCompleted);
                        misSyncReceiverEnabled = false;
                    }
                    dialog.dismiss();
                }
            });
            if (mProgressDialog != null) {
                // Only back or an explicit dismiss cancels it; touches outside the dialog are
                // ignored.
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The first search key press is consumed so the dialog stays; repeats and
                        // all other keys return false and get default handling, so back still
                        // cancels.
                        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        }
    }

    public static void playVideo(Activity activity, Uri uri, String title) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*");
            intent.putExtra(Intent.EXTRA_TITLE, title);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.video_err), Toast.LENGTH_SHORT)
            .show();
        }
    }

    /**
     * SvcMode Receiver, returns the downloaded media to the caller
     */
    private BroadcastReceiver mSvcModeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w(TAG, "onReceive: GOT INTENT_MEDIA_DOWNLOAD_COMPLETE intent in Service mode");
            Bundle extras = intent.getExtras();
            Activity activity = mActivity.get();
            if ((extras == null) || (activity == null)) {
                Log.w(TAG, "mSvcModeReceiver: ERROR : Did not get the extras in Service Mode");
                return;
            }
            int appId = extras.getInt("APP_ID");
            String currItemPath = extras.getString("RECORD_POS", null);
            if ((appId == VMMAppDefines.APP_ID_GALLERY_SERVICE_MODE)
                    && (((MediaItem) mMediaObject).getPath().toString().compareTo(currItemPath) == 0)) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                /** Unregister Receiver **/
                if (mIsSvcModeReceiverEnabled) {
                    activity.unregisterReceiver(mSvcModeReceiver);
                    mIsSvcModeReceiverEnabled = false;
                }

                // The file path is turned into a file Uri so the caller receives it directly.
                String local_filePath = extras.getString("LOCAL_FILEPATH");
                if (local_filePath != null) {
                    File media = new File(local_filePath);
                    Uri MediaUri = Uri.fromFile(media);
                    if (MediaUri != null) {
                        Log.w(TAG, "returnChosenContent - Sent Uri = " + local_filePath);
                        Bundle data = ((GalleryActivity) activity).getStateManager().getTopState().getData();
                        // When the top page's data asks for a crop, the crop activity is started
                        // with FLAG_ACTIVITY_FORWARD_RESULT so its result reaches the original
                        // caller; without an output target it is asked to return the data itself.
                        if (data.getString("crop") != null) {
                            Intent intent2 = new Intent("com.android.camera.action.CROP")
                            .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT).putExtras(data);
                            intent2.setDataAndType(MediaUri, "image/*");
                            if (data.getParcelable("output") == null) {
                                intent2.putExtra("return-data", true);
                            }
                            activity.startActivity(intent2);
                        } else {
                            Intent result = new Intent(null, MediaUri);
                            activity.setResult(Activity.RESULT_OK, result);
                        }
                        // Both branches finish here, so the toast below is reached only when no
                        // file path came back.
                        activity.finish();
                        return;
                    }
                }
                // Execution should not reach here if MediaUri is not null
                Log.w(TAG, "mSvcModeReceiver: MediaStoreUri is NULL");
                Toast.makeText(activity, activity.getString(R.string.uri_null), Toast.LENGTH_SHORT)
                .show();
            } else {
                Log.e(TAG, "mSvcModeReceiver: ERROR :appId does not match Gallery Service Mode"
                        + " or item path does not match");
            }
        }
    };

    @Override
    public void pause() {
        Activity activity = mActivity.get();
        /** Unregister Receiver **/
        if (activity != null) {
            if (mIsGetPdlReceiverEnabled) {
                activity.unregisterReceiver(mMediaPdlReceiver);
                mIsGetPdlReceiverEnabled = false;
            }
            if (mIsSvcModeReceiverEnabled) {
                Log.e(TAG, "pause called for service mode");
                activity.unregisterReceiver(mSvcModeReceiver);
                mIsSvcModeReceiverEnabled = false;
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            /** Unregister Receiver **/
            if (mIsServiceErrorReceiverEnabled) {
                activity.unregisterReceiver(mServiceError);
                mIsServiceErrorReceiverEnabled = false;
            }
            if (misSyncReceiverEnabled) {
                activity.unregisterReceiver(mMediaSyncCompleted);
                misSyncReceiverEnabled = false;
            }
            if (mIsShareReceiverEnabled) {
                activity.unregisterReceiver(mMediaShareReceiver);
                mIsShareReceiverEnabled = false;
            }
        }
        unregisterDelRcvrrsAndDismissDialog();
    }

    @Override
    public void resume() {
        Activity activity = mActivity.get();

        if (!mIsServiceErrorReceiverEnabled && (activity != null)) {
            IntentFilter intFilterShr = new IntentFilter("com.motorola.vzw.vmm.VMM_SERVICE_ERROR");
            activity.registerReceiver(mServiceError, intFilterShr);
            mIsServiceErrorReceiverEnabled = true;
        }

        if (mIsDeleteOnProgress) {
            if (mDeleteDialog != null) {
                mDeleteDialog.setProgress(mCurrDelCount);
            } else {
                Log.d(TAG, "Delete diaglog is gone, invoke again for total items=" + mTotalDelCount);
                // showProgressDialog returns null when the activity is gone, so progress is set
                // only on a created dialog.
                mDeleteDialog = showProgressDialog(R.string.delete, mTotalDelCount);
                // Sync up with previous case
                if (mDeleteDialog != null) {
                    mDeleteDialog.setProgress(mCurrDelCount);
                }
            }
            registerDelRcvr();
        }
    }

    /**
     * Cancels the shared toast before showing the new one; nothing is shown when the activity is
     * gone.
     */
    private synchronized void showToast(int resid) {
        if (mToast != null) {
            mToast.cancel();
        }

        Activity activity = mActivity.get();
        if (activity != null) {
            mToast = Toast.makeText(activity, resid, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    @Override
    public void handleServiceError() {
        Activity activity = mActivity.get();
        if (activity != null) {
            IntentFilter intFilterShr = new IntentFilter("com.motorola.vzw.vmm.VMM_SERVICE_ERROR");
            activity.registerReceiver(mServiceError, intFilterShr);
            mIsServiceErrorReceiverEnabled = true;
        }
    }

    @Override
    public void invokeSettings() {
        Log.d(TAG, "Cloud Settings clicked, start Hux Setting activity...");
        Intent invokeSettingsIntent = new Intent();
        invokeSettingsIntent.setClassName("com.motorola.huxvmm.setting", "com.motorola.huxvmm.setting.HuxVmmSettingActivity");
        Activity activity = mActivity.get();
        if (activity != null) {
            activity.startActivity(invokeSettingsIntent);
        }
    }

    @Override
    public boolean delete(ArrayList<Path> delPathIds) {
        Log.d(TAG, "Invoking Delete from VmmImage");
        ArrayList<VMMDataDefines> deleteList = new ArrayList<VMMDataDefines>();
        mTotalDelCount = delPathIds.size();
        Activity activity = mActivity.get();

        if ((mTotalDelCount > 0) && (activity != null)) {
            Log.d(TAG, "Start displaying the progress dialog for mTotalDelCount = " + mTotalDelCount);
            mDeleteDialog = showProgressDialog(R.string.delete, mTotalDelCount);
            if (activity != null) {
                DataManager dataManager = ((GalleryActivity) activity).getDataManager();
                for (Path id : delPathIds) {
                    Log.d(TAG, "Processing mediaObj for path=" + id);
                    MediaObject mediaObj = dataManager.getMediaObject(id);
                    if (mediaObj != null) {
                        VMMDataDefines deleteObject = ((VmmMediaItem) mediaObj).getDownloadDataObjectFromCursor();
                        deleteList.add(deleteObject);
                    }
                }
                /**
                 * Remove any stale sticky broadcast, as the same broadcast is
                 * used for all the operations
                 */
                activity.removeStickyBroadcast(new Intent("com.motorola.vzw.vmm.VOS_MEDIA_DELETE_COMPLETE"));
                // Receivers are registered only after the stale sticky completion is gone, and
                // before the request, so no reply for this delete is missed.
                registerDelRcvr();
                // Set before the request so a pause during the delete keeps the state that resume
                // needs.
                mIsDeleteOnProgress = true;
                Log.d(TAG, "Invoke the deleteVosMedia");
                VMMProviderUtils.deleteVosMedia(activity, VMMAppDefines.APP_ID_GALLERY, deleteList);
            }
        }
        return true;
    }

    /**
     * Builds and shows a non-cancelable determinate dialog, and also stores progressMax as
     * mTotalDelCount. One item gets the default spinner style, while 5 items get a horizontal bar
     * from 0 to 5. Returns null when the activity is gone.
     */
    private ProgressDialog showProgressDialog(int titleId, int progressMax) {
        ProgressDialog dialog;
        Context context = mActivity.get();

        if (context == null) {
            return null;
        } else {
            dialog = new ProgressDialog(context);
            mTotalDelCount = progressMax;

            dialog.setTitle(titleId);
            dialog.setMax(progressMax);
            dialog.setCancelable(false);
            dialog.setIndeterminate(false);

            if (progressMax > 1) {
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            }
            dialog.show();
            return dialog;
        }
    }

    /**
     * Safe to call repeatedly: each receiver is registered only when its flag is false, which is
     * why both delete and resume can call it.
     */
    private void registerDelRcvr() {
        Activity activity = mActivity.get();

        if (!mIsDeleteCompleteReceiverEnabled && (activity != null)) {
            Log.d(TAG, "Register mMediaDeleteReceiver");
            IntentFilter intFilterDel = new IntentFilter("com.motorola.vzw.vmm.VOS_MEDIA_DELETE_COMPLETE");
            activity.registerReceiver(mMediaDeleteReceiver, intFilterDel);
            mIsDeleteCompleteReceiverEnabled = true;
        }

        if (!mIsDeleteProgressReceiverEnabled && (activity != null)) {
            Log.d(TAG, "Register mMediaDeleteProgress");
            IntentFilter intFilterDelProgress = new IntentFilter("com.motorola.vzw.vmm.VOS_MEDIA_DELETE_PROGRESS");
            activity.registerReceiver(mMediaDeleteProgress, intFilterDelProgress);
            mIsDeleteProgressReceiverEnabled = true;
        }
    }

    /**
     * Dismisses the delete dialog and unregisters both delete receivers; it leaves
     * mIsDeleteOnProgress alone, so after pause a later resume can rebuild them.
     */
    private void unregisterDelRcvrrsAndDismissDialog() {
        Activity activity = mActivity.get();
        if (mDeleteDialog != null) {
            Log.d(TAG, "Dismiss the progress dialog for delete op");
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }
        if (mIsDeleteCompleteReceiverEnabled && (activity != null)) {
            Log.d(TAG, "De-Register mMediaDeleteReceiver");
            activity.unregisterReceiver(mMediaDeleteReceiver);
            mIsDeleteCompleteReceiverEnabled = false;
        }
        if (mIsDeleteProgressReceiverEnabled && (activity != null)) {
            Log.d(TAG, "De-Register mMediaDeleteProgress");
            activity.unregisterReceiver(mMediaDeleteProgress);
            mIsDeleteProgressReceiverEnabled = false;
        }
    }
}
