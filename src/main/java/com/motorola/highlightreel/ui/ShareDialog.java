/*
 * Full-screen bottom-sheet dialog offered after a video is produced. It loads a thumbnail off the
 * main thread and opens the file in a viewer when the preview is tapped. On Share, it hands the
 * content Uri to a ShareProviderDialog. The file path is used for playback and the thumbnail, and
 * the Uri for sharing. mShareInProgress stops the listener's onDismiss when this dialog closes for
 * sharing; the share dialog's own dismissal reports it instead. The listener must be set through
 * setOnDismissListener(Listener) to get that filtering.
 */
package com.motorola.highlightreel.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.motorola.MotGallery2.R;
import com.motorola.gallery3d.ui.ShareProviderDialog;

import java.io.File;

public class ShareDialog extends Dialog {

    /**
     * Shared by the frame, the play icon and, once loaded, the thumbnail, so every tap on the
     * preview does the same thing.
     */
    private View.OnClickListener mOnClickListener;
    private final String mTitle;
    private final String mPath;
    private Listener mListener;
    private final Context mContext;
    /**
     * Set on Share and never cleared, so later dismissals of this dialog stay silent.
     */
    private boolean mShareInProgress = false;
    private final Uri mUri;
    private static final String mMediaType = "video/*";

    public interface Listener {
        public void onDismiss();
    }

    public ShareDialog(Context context, String title, String path, Uri uri) {
        super(context, R.style.BottomSheet_Dialog);
        mTitle = title;
        mPath = path;
        mUri = uri;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hlr_dialog_share);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Decoding runs in the background, and onPostExecute fills the thumbnail view on the main
        // thread.
        VideoThumbnail task = new VideoThumbnail();
        task.execute(mPath);

        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoTent = new Intent(android.content.Intent.ACTION_VIEW);
                // Opens the video from its file path in a viewer, then closes this dialog.
                videoTent.setDataAndType(Uri.fromFile(new File(mPath)), "video/*");
                mContext.startActivity(videoTent);
                dismiss();
            }
        };
        FrameLayout fl = (FrameLayout) findViewById(R.id.hlr_share_video_layout);
        fl.setOnClickListener(mOnClickListener);
        ImageView playImage = (ImageView) findViewById(R.id.hlr_share_play_icon);
        playImage.setOnClickListener(mOnClickListener);

        View noOption = findViewById(R.id.btn_not_now);
        noOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View yesOption = findViewById(R.id.btn_share);
        yesOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss below so the filtering dismiss listener sees it and skips its
                // callback.
                mShareInProgress = true;
                Intent intent = ShareProviderDialog.generateShareIntent(mContext, mUri, mMediaType);
                intent.putExtra(ShareProviderDialog.VIDEO_COUNT, 1);
                intent.putExtra(ShareProviderDialog.HLR_COUNT, 1);
                ShareProviderDialog dlg = new ShareProviderDialog(mContext, intent);
                // The listener's onDismiss comes from here once the share picker closes.
                dlg.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mListener != null) {
                            mListener.onDismiss();
                        }
                    }
                });
                // This sheet is closed before the share picker is shown.
                dismiss();
                dlg.show();
            }
        });

        View decor = getWindow().getDecorView();
        final int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decor.setSystemUiVisibility(uiOptions);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(lp);
    }

    /**
     * Overload by parameter type; it replaces any DialogInterface dismiss listener set earlier and
     * reports dismissal only when no share has started.
     */
    public void setOnDismissListener(Listener listener) {
        mListener = listener;
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!mShareInProgress) {
                    if (mListener != null) mListener.onDismiss();
                }
            }
        });
    }

    /**
     * Fetches a MINI_KIND frame from mPath; a null result leaves the layout's default image in
     * place.
     */
    class VideoThumbnail extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                ImageView videoThumb = (ImageView) findViewById(R.id.hlr_share_video_thumbnail);
                videoThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                videoThumb.setImageBitmap(result);
                videoThumb.setOnClickListener(mOnClickListener);
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // params[0] is the file path passed in onCreate.
            return ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Video.Thumbnails.MINI_KIND);
        }

    }
}
