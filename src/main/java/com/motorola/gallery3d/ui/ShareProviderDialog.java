/*
 * Shows the apps that can handle a share Intent in a full-screen bottom-sheet dialog and launches
 * the one the user taps. onCreate inflates a ShareFrameLayout, wires its slide-close callback to
 * dismiss, queries the package manager with the Intent and fills a grid with the matches. A grid
 * tap calls share, which records check-in counts from the Intent's count extras, points the Intent
 * at the chosen activity and starts it. The dialog closes only when that launch succeeds. The same
 * Intent object is kept and modified in place across taps.
 */
package com.motorola.gallery3d.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.motorola.MotGallery2.R;
import com.motorola.checkin.GalleryCheckInSharedPreference;
import com.motorola.gallery3d.adapters.ShareMediaAdapter;

import java.util.List;

public class ShareProviderDialog extends Dialog {

    private static final String TAG = "ShareProviderDialog";

    public static final String IMAGE_MIME_TYPE = "image/*";
    public static final String VIDEO_MIME_TYPE = "video/*";
    /**
     * Extra keys that share reads; callers put image, video and highlight counts under them, and a
     * missing key counts as 0.
     */
    public static final String IMAGE_COUNT = ShareProviderDialog.class.getPackage()+".IMAGE_COUNT";
    public static final String VIDEO_COUNT = ShareProviderDialog.class.getPackage()+".VIDEO_COUNT";
    public static final String HLR_COUNT = ShareProviderDialog.class.getPackage()+".HLR_COUNT";

    private Context mContext;
    private Intent mShareIntent;
    private ShareMediaAdapter mShareMediaAdapter;
    private GridView mGridView;

    /**
     * Dismisses when ShareFrameLayout reports a close.
     */
    private ShareFrameLayout.SliderInterface mSlideListener = new ShareFrameLayout.SliderInterface() {
        @Override
        public void onClose() {
            dismiss();
        }
    };

    public ShareProviderDialog(Context ctx, Intent intent) {
        super(ctx, R.style.BottomSheet_Dialog);
        // onCreate and share both dereference the Intent, so a null one is rejected up front.
        if (intent == null) throw new IllegalArgumentException("Intent cannot be null");
        mContext = ctx;
        mShareIntent = intent;
    }

    /** Generate default share Intent. */
    public static Intent generateShareIntent(Context ctx, Uri uri, String contentType) {
        // The count extras aren't set here, so share records zero counts for an Intent built this
        // way unless the caller adds them.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(contentType);
        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = this.getWindow();
        // Fullscreen plus the MATCH_PARENT size set below lets the frame layout cover the screen,
        // so taps above the panel reach it.
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ShareFrameLayout mDialogView = (ShareFrameLayout) View.inflate(mContext,
                R.layout.frame_share, null);
        // Gives the layout the window so it can turn off window animations when the panel slides
        // out.
        mDialogView.setWindow(win);
        mDialogView.setSlideListener(mSlideListener);
        setContentView(mDialogView);

        // Lists the activities matching the share Intent; the grid shows one cell per match.
        List<ResolveInfo> shareApps = mContext.getPackageManager()
                .queryIntentActivities(mShareIntent, 0);
        mShareMediaAdapter = new ShareMediaAdapter(mContext, shareApps);
        mGridView = (GridView) mDialogView.findViewById(R.id.frame_gridview_share);
        mGridView.setAdapter(mShareMediaAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog stays open after a failed launch so another app can be picked.
                if (share((ResolveInfo)mShareMediaAdapter.getItem(position))) {
                    dismiss();
                }
            }
        });

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    private boolean share(ResolveInfo shareApp) {
        boolean shareSuccessful = true;
        final int imageShareCount = mShareIntent.getIntExtra(IMAGE_COUNT, 0);
        final int videoShareCount = mShareIntent.getIntExtra(VIDEO_COUNT, 0);
        final int highlightShareCount = mShareIntent.getIntExtra(HLR_COUNT, 0);
        // Highlight counts are recorded but left out of this total, so 2 images and 0 videos count
        // as a multiple share, while 1 image plus 1 highlight does not.
        final int totalShareCount = imageShareCount + videoShareCount;

        GalleryCheckInSharedPreference.updateCheckinCount(mContext,
                "prefShareImageKey", imageShareCount);
        GalleryCheckInSharedPreference.updateCheckinCount(mContext,
                "prefShareVideoKey", videoShareCount);
        GalleryCheckInSharedPreference.updateCheckinCount(mContext,
                "prefShareHlrKey", highlightShareCount);

        if (totalShareCount > 1) {
            GalleryCheckInSharedPreference.updateCheckinCount(mContext,
                    "prefShareMultipleCountKey", 1);
        }

        // Targets the chosen activity directly; because mShareIntent is reused, a later tap
        // overwrites this component.
        mShareIntent.setClassName(shareApp.activityInfo.packageName, shareApp.activityInfo.name);
        try {
            mShareIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            mContext.startActivity(mShareIntent);
        } catch (Exception e) {
            // Any exception from the launch is logged and shown as a toast, and share returns
            // false.
            Log.e(TAG, e.getMessage());
            Toast.makeText(mContext, mContext.getResources().getString(R.string.share_media_error),
                    Toast.LENGTH_SHORT).show();
            shareSuccessful = false;
        }

        return shareSuccessful;
    }
}
